package com.cyvorio.rc.modules.login.account;

import com.solsabex.framework.service.Stoppable;
import com.cyvorio.rc.base.database.model.UserItem;

/**
 *
 * 账户服务
 *
 */
public interface LoginService extends Stoppable {

	/**
	 * 用户名密码登录
	 * @param rememberCookie 是否带cookie自动登录
	 */
	void loginWithPassword(String username, String password, String token, boolean rememberCookie, LoginCallback callback);

	/**
	 * 用户token登录
	 */
	void loginWithToken(String token, LoginCallback callback);

	/**
	 * 验证码注册登录
	 */
	void register(RegisterCallback callback);

	/**
	 * 退出登录
	 */
	void logout(LogoutCallback callback);

	/**
	 * 判断当前是否已登录
	 */
	boolean isLoggedIn();

	/**
	 * 获取当前登录的用户
	 */
	UserItem getCurrentAccount();

	/**
	 * 监听登录状态的变化
	 */
	AccountObserverList getAccountObservers();

	/**
	 * 注册用的东西
	 */
	LoginServiceImpl.RegisterRequest getRegisterRequest();

	/**
	 * 登录后更新年级
	 * @param grade 年级
	 */
	void updateLoginState(int grade);

	/**
	 * ticket登录
	 */
	void loginWithTicket(String ticket, LoginCallback loginCallback);
}
