package com.solsabex.framework.account;

public class LoginManager {
}
