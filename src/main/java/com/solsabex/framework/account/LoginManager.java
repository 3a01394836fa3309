package com.solsabex.framework.account;

import com.solsabex.framework.session.SessionManager;

/**
 * The sign-in state under an older name: the same as SessionManager.
 */
public class LoginManager extends SessionManager {
}
