/*
 * Contract for the customer-service chat session: setup, login and logout with library callbacks,
 * login state, and access to the connection-listener hub.
 */
package com.cyvorio.rc.modules.cscenter.callcenter;

import android.content.Context;

import com.hyphenate.helpdesk.callback.Callback;

public interface CallCenterService {

    void init(Context context);

    void login(Context context, String username, String password, Callback callback);

    void logout(boolean unbindDeviceToken, Callback callback);

    boolean isLoggedIn();

    CallCenterListenerHub getListenerHub();
}
