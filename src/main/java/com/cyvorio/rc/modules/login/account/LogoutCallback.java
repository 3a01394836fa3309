/*
 * Hooks for logout: onStart when the worker begins, onFinish after class records are deleted.
 */
package com.cyvorio.rc.modules.login.account;

/**
 *
 * 退出回调
 *
 */
public interface LogoutCallback {
	public void onStart();
	public void onFinish();
}
