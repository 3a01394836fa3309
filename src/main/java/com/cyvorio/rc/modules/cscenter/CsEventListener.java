/*
 * Callback type that receives a named event with an arbitrary data object.
 */
package com.cyvorio.rc.modules.cscenter;

public interface CsEventListener {

    void onEvent(String event, Object data);
}
