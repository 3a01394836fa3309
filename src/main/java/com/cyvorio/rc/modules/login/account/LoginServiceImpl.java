/*
 * Implements the account service: it keeps the logged-in user in memory and restores it from the
 * user table by matching the token saved under the current_account preference. Each login,
 * registration and logout request runs on a new background thread. Results reach callers through
 * the supplied callbacks on that worker thread, so UI code must switch threads itself. Successful
 * password or ticket logins and grade updates are also broadcast through the shared
 * AccountObserverList. Registration reads the single RegisterRequest held by this service, so its
 * fields must be filled before register is called.
 */
package com.cyvorio.rc.modules.login.account;

import android.text.TextUtils;

import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.manager.ServiceManager;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.LoginResult;
import com.cyvorio.rc.base.database.dao.ClassDao;
import com.cyvorio.rc.base.database.dao.UserDao;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 账户服务
 *
 */
public class LoginServiceImpl implements LoginService {
	/**
	 * Cached logged-in user; null means not yet loaded or logged out, and getCurrentAccount
	 * refills it lazily.
	 */
	private UserItem currentAccount;
	private AccountObserverList accountObservers = new AccountObserverList();
	/**
	 * One shared request object: screens fill it in, and register serialises whatever it holds at
	 * call time.
	 */
	private RegisterRequest registerRequest = new RegisterRequest();

	/**
	 * Only drops the in-memory cache; the preference and database rows stay, so the next
	 * getCurrentAccount call can restore the same user.
	 */
	@Override
	public void stop() {
		currentAccount = null;
	}

	@Override
	public boolean isLoggedIn() {
		// Called for its side effect of loading currentAccount from storage when the cache is
		// empty.
		getCurrentAccount();
		return currentAccount != null;
	}

	@Override
	public UserItem getCurrentAccount() {
		if (currentAccount != null) {
			return currentAccount;
		}
		UserDao dao = ServiceManager.getInstance().getService(UserDao.class);
		// The token stored under current_account is compared with each saved user's token, and the
		// first match is cached and returned. Users with an empty token are skipped, so once
		// logout clears the preference and blanks the row's token, nothing is restored. With no
		// UserDao service the result is null.
		String currentToken = PrefsUtils.getString("current_account", "");
		if (dao != null) {
			List<UserItem> accountArray = dao.findAll();
			for (int i = 0; i < accountArray.size(); i++) {
				UserItem item = accountArray.get(i);
				if (null != item
						&& !TextUtils.isEmpty(item.token)
						&& item.token.equals(currentToken)) {
					currentAccount = item;
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public void loginWithPassword(final String username, final String password, final String token,
							final boolean rememberCookie,
							final LoginCallback callback) {
		// Network work runs on a fresh thread, so onStart and the later callback fire off the
		// caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				String url = ApiUrls.getLoginUrl();

				JSONObject json = null;
				try {
					// If building the common parameters throws, json stays null and an empty data
					// value is sent; if a later put throws, the fields added so far are sent.
					json = ApiUrls.buildCommonParams();
					json.put("transaction", "login");
					json.put("loginName", username);
					json.put("password", password);
					json.put("npssUserId", token);
					json.put("deviceToken", "");
					// The cookie flag requests cookie-based automatic login; it also overrides the
					// failure message below.
					if(rememberCookie){
						json.put("cookie", "1");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				ArrayList params = new ArrayList();
				params.add(new NameValuePair("data", json != null ? json.toString() : ""));

				Logger.d("Url:", url);

				RequestBuilder<LoginResult> requestBuilder = new RequestBuilder<LoginResult>();
				LoginResult loginResult = requestBuilder.post(url, null, params, new LoginResult());

				if (loginResult.isAvailable()) {
					try {
						// The server's user is tagged with the name that was typed; an exception
						// here is ignored so the login still counts as successful.
						loginResult.user.loginName = username;
					} catch (Exception e) {
					}
					// On this path only the memory cache is updated; preferences and the user
					// table are left as they are.
					currentAccount = loginResult.user;
					if (callback != null) {
						// The caller hears of success before observers are notified.
						callback.onSuccess(loginResult);
					}
					getAccountObservers().notifyLogin(currentAccount);
				} else {
					// Message choice: an empty raw result gives the network-error text, a raw
					// result gives the mapped server hint, and with rememberCookie true any
					// failure reads as automatic-login failed.
					String errMsg = "网络连接异常，请稍候再试";
					if (!TextUtils.isEmpty(loginResult.getRawResult())) {
						errMsg = ErrorCodeMapper.getInstance().getErrorHint(loginResult.getRawResult(),
								loginResult.getErrorDescription());
					}
					if(rememberCookie){
						errMsg = "自动登录失败";
					}
					if (callback != null) {
						callback.onFailure(errMsg);
					}
					StringBuilder sb = new StringBuilder();
					sb.append("(statusCode = ").append(loginResult.getStatusCode());
					if (!TextUtils.isEmpty(loginResult.getRawResult())) {
						sb.append(" , rawCode = ").append(loginResult.getRawResult()).append(")");
					} else {
						sb.append(")");
					}
				}
			}
		}).start();
	}

	@Override
	public void loginWithToken(final String token, final LoginCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				RequestBuilder<LoginResult> requestBuilder = new RequestBuilder<LoginResult>();
				// The token is put into the ticket-login URL itself, and the POST carries no body
				// parameters.
				String url = ApiUrls.getTicketLoginUrl(token);
				LoginResult loginResult = requestBuilder.post(url, null, null, new LoginResult());

				if (loginResult.isAvailable()) {
					// A result lacking userId or studentId is passed to onSuccess as it is,
					// without caching or storing the user, so the caller must check these fields.
					if (TextUtils.isEmpty(loginResult.user.userId)
							|| TextUtils.isEmpty(loginResult.user.studentId)) {
						if (callback != null) {
							callback.onSuccess(loginResult);
						}
						return;
					} else {
						try {
							// A complete user is cached and saved. The remember flag for this
							// login name is set to false, which makes logout blank this user's
							// token, and the current token and last login name are stored. The row
							// for that login name is then updated, or a new one is written.
							// Exceptions are swallowed and onSuccess still follows.
							currentAccount = loginResult.user;
							PrefsUtils.putBoolean("remember_account"
									+ loginResult.user.loginName, false);
							PrefsUtils.putString("current_account",
									loginResult.user.token);
							PrefsUtils.putString("last_account",
									loginResult.user.loginName);

							UserDao dao = ServiceManager.getInstance()
									.getService(UserDao.class);
							if (dao.findByLoginName(loginResult.user.loginName) != null) {
								dao.updateWhere(loginResult.user,
										"LOGINNAME = ? ", new String[]{loginResult.user.loginName});
							} else {
								dao.updateUser(loginResult.user);
							}
						} catch (Exception e) {
						}
					}
					// Observers are not notified on this path.
					if (callback != null) {
						callback.onSuccess(loginResult);
					}
				} else {
					String errMsg = "网络连接异常，请稍候再试!";
					if (!TextUtils.isEmpty(loginResult.getRawResult())) {
						errMsg = ErrorCodeMapper.getInstance().getErrorHint(
								loginResult.getRawResult(),
								loginResult.getErrorDescription());
					}
					if (callback != null) {
						callback.onFailure(errMsg);
					}
				}
			}
		}).start();
	}

	@Override
	public void loginWithTicket(final String ticket, final LoginCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				// Fetches login info with a GET built from the ticket; on success the user is
				// cached in memory and observers are notified after the callback, as in the
				// password path.
				String url = ApiUrls.getLoginInfoUrl(ticket);
				RequestBuilder<LoginResult> requestBuilder = new RequestBuilder<LoginResult>();
				LoginResult loginResult = requestBuilder.get(url, new LoginResult(), -1);
				if (loginResult.isAvailable()) {
					currentAccount = loginResult.user;
					if (callback != null) {
						callback.onSuccess(loginResult);
					}
					getAccountObservers().notifyLogin(currentAccount);
				} else {
					// Failure message: network text by default, or the mapped hint when a raw
					// result exists.
					String errMsg = "网络连接异常，请稍候再试";
					if (!TextUtils.isEmpty(loginResult.getRawResult())) {
						errMsg = ErrorCodeMapper.getInstance().getErrorHint(loginResult.getRawResult(),
								loginResult.getErrorDescription());
					}
					callback.onFailure(errMsg);
					StringBuilder sb = new StringBuilder();
					sb.append("(statusCode = ").append(loginResult.getStatusCode());
					if (!TextUtils.isEmpty(loginResult.getRawResult())) {
						sb.append(" , rawCode = ").append(loginResult.getRawResult()).append(")");
					} else {
						sb.append(")");
					}
				}
			}
		}).start();

	}

	@Override
	public void register(final RegisterCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				String url = ApiUrls.getRegisterCreateUrl();

				ArrayList params = new ArrayList();
				// The body is the shared RegisterRequest serialised at this moment, so the SMS
				// code and other fields must already be set.
				params.add(new NameValuePair("data", getRegisterRequest().toJson()));

				RequestBuilder<LoginResult> requestBuilder = new RequestBuilder<LoginResult>();
				LoginResult loginResult = requestBuilder.post(url, null, params, new LoginResult());

				if (loginResult.isAvailable()) {
					try {
						// The server's user gets the mobile number as login name and the password
						// from the request.
						loginResult.user.loginName = getRegisterRequest().getMobile();
						loginResult.user.password = getRegisterRequest().getPassword();
					} catch (Exception e) {
					}
                    // The user is stored and its token is written to current_account, so
                    // getCurrentAccount can restore this account later.
                    UserDao userDao = ServiceManager.getInstance().getService(UserDao.class);
                    currentAccount = loginResult.user;
                    userDao.updateUser(currentAccount);
                    PrefsUtils.putString("current_account", currentAccount.token);
                    if (callback != null) {
						callback.onSuccess(loginResult);
					}
                } else {
					if (callback != null) {
						// There is no network fallback text here: the mapped hint is used even
						// when the raw result is empty.
						String errMsg = ErrorCodeMapper.getInstance().getErrorHint(loginResult.getRawResult(),
								loginResult.getErrorDescription());
						callback.onFailure(errMsg);
					}
				}
			}
		}).start();
	}

	@Override
	public void logout(final LogoutCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				// getCurrentAccount is used so that a user restored only from storage can still be
				// logged out; when no user is found, only onStart fires.
				if (getCurrentAccount() != null) {
					// Unless the remember flag for this login name is true, the saved row keeps
					// its name but its token is blanked, so getCurrentAccount can no longer match
					// it.
					if (!PrefsUtils.getBoolean("remember_account" + currentAccount.loginName, false)) {
						UserDao dao = ServiceManager.getInstance().getService(UserDao.class);
						UserItem userItem = new UserItem();
						userItem.loginName = currentAccount.loginName;
						userItem.token = "";
						dao.updateWhere(userItem, "LOGINNAME = ?", new String[]{currentAccount.loginName});
					}
					// Class records are deleted before onFinish runs.
					DataBaseManager.getInstance().getDao(ClassDao.class).delete(null, null);
					if (callback != null) {
						callback.onFinish();
					}
					// The preference is cleared and observers are told before the cache is nulled,
					// so they still receive the departing user.
					PrefsUtils.putString("current_account", "");
					getAccountObservers().notifyLogout(currentAccount);
					currentAccount = null;
				}
			}
		}).start();
	}

	@Override
	public AccountObserverList getAccountObservers() {
		return accountObservers;
	}

	@Override
	public RegisterRequest getRegisterRequest() {
		return registerRequest;
	}

	@Override
	public void updateLoginState(int grade) {
		// Runs on the calling thread: it saves the grade, then resends onLogin with the cached
		// user so that observers refresh.
		UserDao dao = ServiceManager.getInstance().getService(UserDao.class);
		dao.updateGrade(grade);
		getAccountObservers().notifyLogin(currentAccount);
	}

	/**
	 * Fluent holder for registration fields; each setter returns this so calls can chain, and
	 * toJson turns the current values into the request body.
	 */
	public static class RegisterRequest {
		private String mobile;
		private String password;
		private String npssUserId;
		private String username;

		public String getMobile() {
			return mobile;
		}

		public String getPassword() {
			return password;
		}

		public RegisterRequest setMobile(String mobile) {
			this.mobile = mobile;
			return this;
		}

		public RegisterRequest setPassword(String password) {
			this.password = password;
			return this;
		}

		public RegisterRequest setUsername(String username) {
			this.username = username;
			return this;
		}

		public RegisterRequest setCode(String code) {
			this.code = code;
			return this;
		}

		public RegisterRequest setNpssUserId(String npssUserId) {
			this.npssUserId = npssUserId;
			return this;
		}

		private String code;

		/**
		 * Adds transaction register and the five fields to the common parameters; any exception
		 * yields null instead of a string.
		 */
		public String toJson() {
			String data = null;

			JSONObject json = null;
			try {
				json = ApiUrls.buildCommonParams();
				json.put("transaction", "register");
				json.put("username", username);
				json.put("mobile", mobile);
				json.put("password", password);
				json.put("npssUserId", npssUserId);
				json.put("code", code);
				data = json.toString();
			} catch (Exception e) {
			}
			return data;
		}
	}
}
