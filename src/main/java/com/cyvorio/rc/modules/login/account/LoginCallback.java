/*
 * Progress hooks for a login request: onStart first, then onSuccess with the result or onFailure
 * with a readable message.
 */
package com.cyvorio.rc.modules.login.account;

import com.cyvorio.rc.base.bean.LoginResult;

/**
 *
 * 登录回调
 *
 */
public interface LoginCallback {
	public void onStart();
	public void onSuccess(LoginResult loginResult);
	public void onFailure(String failMsg);
}
