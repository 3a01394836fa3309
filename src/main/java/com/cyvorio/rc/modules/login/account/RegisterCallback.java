/*
 * Hooks for registration: onStart, then onSuccess with the server result or onFailure with a
 * message.
 */
package com.cyvorio.rc.modules.login.account;

import com.cyvorio.rc.base.bean.LoginResult;

/**
 *
 * 注册回调
 *
 */
public interface RegisterCallback {
	public void onStart();
	public void onSuccess(LoginResult loginResult);
	public void onFailure(String failMsg);
}
