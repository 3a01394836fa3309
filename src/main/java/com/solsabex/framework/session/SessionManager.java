package com.solsabex.framework.session;

import com.solsabex.framework.utils.BaseApp;

/**
 * Whether someone is signed in: the account the host activity was told of (setAccountInfo).
 */
public class SessionManager {

    private static SessionManager instance;
    private final Session session = new Session();

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public Session getLoginService() {
        return session;
    }

    /** The sign-in state. */
    public static class Session {
        public boolean isLogin() {
            return BaseApp.getUserInfo() != null;
        }
    }
}
