/*
 * Stores customer-service settings in the private "kefu_info" shared preferences through one
 * static instance and one shared editor. init must run before getInstance returns anything, and
 * each setter writes its key and commits at once.
 */
package com.cyvorio.rc.modules.cscenter.callcenter;

import android.content.Context;
import android.content.SharedPreferences;

public class KefuPreferences {

    private static final String TAG = KefuPreferences.class.getSimpleName();

    private static KefuPreferences instance = null;

    private static String PREFS_NAME = "kefu_info";

    private static String KEY_APP_KEY = "appkey";

    private static String KEY_CUSTOMER_ACCOUNT = "customer_account";
    private static String KEY_NICKNAME = "nickname";
    private static String KEY_TENANT_ID = "tenantId";

    private static String KEY_PROJECT_ID = "projectId";

    private SharedPreferences prefs = null;
    /**
     * Created once in init and reused by every setter.
     */
    private SharedPreferences.Editor editor = null;

    public static KefuPreferences getInstance() {
        return instance;
    }

    /**
     * A null context keeps the previous instance, which is still null on a first call; each
     * non-null call replaces it with a fresh one.
     */
    public static void init(Context context) {
        if (context != null) {
            instance = new KefuPreferences();
            instance.prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            if (instance.prefs != null) {
                instance.editor = instance.prefs.edit();
            }
        }
    }

    public synchronized boolean isFlagEnabled(String flagName) {
        // Missing keys read as true.
        return prefs.getBoolean(flagName, true);
    }


    public synchronized void setConversationOver(boolean isOver) {
        // The stored key is "kefu_info_conversation_over", built from the preferences file name.
        editor.putBoolean(PREFS_NAME + "_" + "conversation_over", isOver);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }


    public synchronized void setAppKey(String appKey) {
        editor.putString(KEY_APP_KEY, appKey);
        editor.commit();
    }


    public synchronized void setTenantId(String tenantId) {
        editor.putString(KEY_TENANT_ID, tenantId);
        editor.commit();
    }


    public void setCustomerAccount(String account) {
        editor.putString(KEY_CUSTOMER_ACCOUNT, account);
        editor.commit();
    }
}
