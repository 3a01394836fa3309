package com.solsabex.framework.session;

public class SessionManager {
}
