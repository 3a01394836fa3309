/*
 * Callback contract through which AccountObserverList tells listeners about an account's login or
 * logout.
 */
package com.cyvorio.rc.modules.login.account;

import com.cyvorio.rc.base.database.model.UserItem;

/**
 * 
 * 登录、退出观察者
 * 
 *
 */
public interface AccountObserver {
	public void onLogout(UserItem account);
	public void onLogin(UserItem account);
}
