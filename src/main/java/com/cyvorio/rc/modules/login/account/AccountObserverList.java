/*
 * Keeps AccountObserver listeners without duplicates and forwards each login or logout event,
 * carrying the UserItem involved, to every registered observer in the order they were added.
 */
package com.cyvorio.rc.modules.login.account;

import com.cyvorio.rc.base.database.model.UserItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 账户事件监听器列表
 * 
 *
 */
public class AccountObserverList {
	private List<AccountObserver> observers = new ArrayList<AccountObserver>();

	/**
	 * Duplicates are judged by equals, so adding the same observer twice still gives one call per
	 * event.
	 */
	public void addObserver(AccountObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(AccountObserver observer) {
		observers.remove(observer);
	}
	
	public void notifyLogin(UserItem currentAccount) {
		for (AccountObserver observer : observers) {
			observer.onLogin(currentAccount);
		}
	}

	public void notifyLogout(UserItem currentAccount) {
		for (int i = 0; i < observers.size(); i++) {
			AccountObserver observer = observers.get(i);
			if (observer != null) {
				observer.onLogout(currentAccount);
			}
		}
	}
}
