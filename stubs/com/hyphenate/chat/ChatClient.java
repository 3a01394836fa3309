// Stand-in for the customer-service chat SDK's client (com.hyphenate.chat.ChatClient), which no
// registry serves: it keeps the login state of this device's visitor account and the chat
// manager that holds the conversations. The helpdesk server itself is a hosted service and is not
// rebuilt; messages sent stay in the local conversation.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class ChatClient {
    private static ChatClient instance;

    private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();
    private ChatManager chatManager;
    private String currentUser;

    public static class Options {
        private String appkey;
        private String tenantId;

        public Options setAppkey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        public Options setTenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected(int errorCode);
    }

    public static synchronized ChatClient getInstance() {
        if (instance == null) {
            instance = new ChatClient();
        }
        return instance;
    }

    /** True once the client has an app key; the chat manager exists from then on. */
    public synchronized boolean init(Context context, Options options) {
        if (options == null || options.appkey == null || options.appkey.length() == 0) {
            return false;
        }
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        return true;
    }

    public void setDebugMode(boolean debug) {
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    public ChatManager getChat() {
        return chatManager;
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String currentUserName() {
        return currentUser;
    }

    public synchronized void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    /** Logs the visitor account in; an empty name or password fails with code 202. */
    public void login(String username, String password, Callback callback) {
        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            if (callback != null) {
                callback.onError(202, "invalid user name or password");
            }
            return;
        }
        List<ConnectionListener> listeners;
        synchronized (this) {
            currentUser = username;
            listeners = new ArrayList<ConnectionListener>(connectionListeners);
        }
        for (ConnectionListener listener : listeners) {
            listener.onConnected();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout(boolean unbindToken, Callback callback) {
        synchronized (this) {
            currentUser = null;
        }
        if (chatManager != null) {
            chatManager.clear();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
