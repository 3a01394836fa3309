/*
 * Callbacks the hub fires when the chat session connects or disconnects.
 */
package com.cyvorio.rc.modules.cscenter.callcenter;

public interface CallCenterStateListener {

    public void onConnected();

    public void onDisconnected();
}
