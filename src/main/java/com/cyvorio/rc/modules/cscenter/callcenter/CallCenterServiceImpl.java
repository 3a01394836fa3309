/*
 * Runs the customer-service chat session. init prepares the preferences and the chat client,
 * registers a connection listener, and may start fetchAndLogin. fetchAndLogin fetches chat
 * credentials from the server on a background task and then logs in. Login and logout pass the
 * library's results back through the caller's Callback on the UI thread, and a successful login
 * also tells the listener hub. A loggingOut flag keeps a second unbinding logout from starting
 * while one is still running.
 */
package com.cyvorio.rc.modules.cscenter.callcenter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ThreadUtils;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.cyvorio.rc.modules.cscenter.ServerUrls;
import com.cyvorio.rc.modules.cscenter.bean.AccountInfo;

public class CallCenterServiceImpl implements CallCenterService {

    /**
     * One hub per instance; getListenerHub hands it out so others can subscribe to connect and
     * disconnect events.
     */
    private CallCenterListenerHub listenerHub = new CallCenterListenerHub();

    /**
     * Set only while a logout that unbinds the device token is in flight; every outcome of that
     * logout clears it.
     */
    private boolean loggingOut;

    private ChatClient.ConnectionListener connectionListener = new ChatClient.ConnectionListener() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(int errorCode) {
            // Only these four codes reach the hub's listeners; any other disconnect code is
            // ignored, and onConnected does nothing.
            if (errorCode == 204
                    || errorCode == 206
                    || errorCode == 202
                    || errorCode == 207) {
                listenerHub.notifyDisconnected();
            }
        }
    };


    @Override
    public boolean isLoggedIn() {
        return ChatClient.getInstance().isLoggedInBefore();
    }

    @Override
    public void init(Context context) {
        // Order matters here: the prefs must exist before CallCenterHelper.init writes the app key,
        // and the client must exist before the listener is added.
        KefuPreferences.init(context);
        CallCenterHelper.getInstance().init(context);

        ChatClient.getInstance().addConnectionListener(connectionListener);
        // && binds tighter than ||, so this reads as (user info with a non-empty token) or (not
        // logged in). For example, no token but never logged in still calls fetchAndLogin, while
        // logged in with no token does not.
        if (BaseApp.getUserInfo() != null && !TextUtils.isEmpty(BaseApp.getUserInfo().token) || !isLoggedIn()) {
            fetchAndLogin(context);
        }
    }

    public void fetchAndLogin(final Context context) {
        Logger.d("EMCallCenterServiceImpl", "环信客服 登陆开始 *************" + isLoggedIn());
        // A session that is already logged in skips the request, so the call from init then
        // returns at once.
        if (!isLoggedIn()) {

            // doInBackground runs the blocking request off the main thread; onPostExecute then
            // handles the result on the main thread.
            new AsyncTask<Void, Void, AccountInfo>() {

                @Override
                protected AccountInfo doInBackground(Void... params) {
                    return requestAccount(params);
                }

                @Override
                protected void onPostExecute(AccountInfo accountInfo) {
                    onAccountLoaded(accountInfo);
                }

                protected AccountInfo requestAccount(Void... params) {
                    Logger.d("EMCallCenterServiceImpl", "***** 环信客服 请求开始 ******");
                    // Issues a GET to the registration URL built by ServerUrls, including its
                    // common query string, and passes a fresh AccountInfo to RequestBuilder for
                    // the result.
                    return new RequestBuilder<AccountInfo>().get(ServerUrls.getEasemobRegistUrl(), new AccountInfo(), -1);

                }

                protected void onAccountLoaded(AccountInfo accountInfo) {

                    // A null result, or an empty user name or password, ends the flow with no
                    // login and no callback.
                    if (accountInfo != null) {
                        Logger.d("EMCallCenterServiceImpl", "***** 环信客服 请求结束 ******");
                        if (TextUtils.isEmpty(accountInfo.getUserName()) || TextUtils.isEmpty(accountInfo.getPassWord())) {
                            return;
                        }
                        // The account name is stored before the login attempt, so it is kept even
                        // if the login then fails.
                        KefuPreferences.getInstance().setCustomerAccount(accountInfo.getUserName());
                        login(context, accountInfo.getUserName(), accountInfo.getPassWord(), new Callback() {
                            @Override
                            public void onSuccess() {
                                Logger.d("EMCallCenterServiceImpl", "***** 环信客服 登陆成功 ******");
                            }

                            @Override
                            public void onError(int code, String error) {
                                Logger.d("EMCallCenterServiceImpl", "****** 环信客服 登陆失败 errorCode = " + code + " 错误原因 " + error);
                            }

                            @Override
                            public void onProgress(int i, String s) {

                            }
                        });
                    }
                }
            }.execute();
        }

    }

    @Override
    public void login(Context context, final String username, final String password,
                       final Callback callback) {
        // With no chat manager nothing happens and the callback is never called; a thrown
        // exception is printed, with the same result.
        if (ChatClient.getInstance().chatManager() != null) {
            try {
                ChatClient.getInstance().login(username, password, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Listeners are told directly inside the library's callback, while the
                        // caller's callback is posted through ThreadUtils.runOnUiThread.
                        listenerHub.notifyConnected();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    }

                    @Override
                    public void onError(final int code, final String error) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(code, error);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final int progress, final String status) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(progress, status);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void logout(boolean unbindDeviceToken, final Callback callback) {
        // Returns without calling the callback when not logged in, or when an unbinding logout is
        // still running.
        if (!isLoggedIn()) {
            return;
        }

        if (loggingOut) {
            return;
        }

        try {
            if (unbindDeviceToken) {
                loggingOut = true;
                // First tries to log out while unbinding the device token; progress reports from
                // this attempt are dropped.
                ChatClient.getInstance().logout(true, new Callback() {
                    @Override
                    public void onSuccess() {
                        loggingOut = false;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 两次投递后再回调
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(final int code, final String error) {
                        // If unbinding fails, a plain logout follows, and only its outcome reaches
                        // the caller; the first attempt's code and message are discarded.
                        ChatClient.getInstance().logout(false, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Both outcomes of the fallback clear loggingOut before posting,
                                // so a new logout can start before the caller hears back.
                                loggingOut = false;
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess();
                                    }
                                });
                            }

                            @Override
                            public void onError(final int code, final String error) {
                                loggingOut = false;
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(code, error);
                                    }
                                });
                            }

                            @Override
                            public void onProgress(final int progress, final String status) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(progress, status);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
            } else {
                // The plain path passes no callback, leaves loggingOut untouched and never calls
                // the caller's callback.
                ChatClient.getInstance().logout(false, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CallCenterListenerHub getListenerHub() {
        return listenerHub;
    }

}
