/*
 * Fetches the app config on a background thread and keeps the last successful result in a volatile
 * field that every getter reads. The string getters all route to getString, which looks the key up
 * in the config's settings table, and getIntValue parses that string. A successful load replaces
 * the config and then tells the listeners on that same background thread. getListeners and
 * getConfigObservable return the one shared Listeners object.
 */
package com.cyvorio.rc.base.config;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.AppConfig;
import com.cyvorio.rc.base.utils.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Loads the app's config from the notice list request and keeps the last one in memory.
 */
public class OnlineConfigServiceImpl implements OnlineConfigService {

    private volatile AppConfig config;
    private final Listeners listeners = new Listeners();

    @Override
    public AppConfig getConfig() {
        return config;
    }

    @Override
    public boolean hasConfig() {
        return config != null;
    }

    @Override
    public boolean isConfigReady() {
        return hasConfig();
    }

    @Override
    public String getString(String key) {
        // Reading the volatile field once keeps the null check and the lookup on the same config,
        // even if a load replaces it meanwhile.
        AppConfig c = config;
        if (c == null || key == null) {
            return null;
        }
        Hashtable<String, String> settings = c.getSettings();
        return settings == null ? null : settings.get(key);
    }

    @Override
    public String getValue(String key) {
        return getString(key);
    }

    @Override
    public String getConfig(String key) {
        return getString(key);
    }

    @Override
    public int getIntValue(String key, int defaultValue) {
        String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12. A value such as "12a", or an
            // empty one, falls back to defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public void loadConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfig loaded = new RequestBuilder<AppConfig>().get(ApiUrls.getTransferNoticeUrl(), new AppConfig(), -1);
                // A failed load keeps the old config and notifies nobody. On success the config is
                // set before the listeners run, so they read the new one.
                if (loaded != null && loaded.isAvailable()) {
                    config = loaded;
                    listeners.notifyChanged();
                }
            }
        }).start();
    }

    @Override
    public void deleteNotice(final String noticeId) {
        AppConfig c = config;
        if (c != null && c.noticeList != null) {
            for (Iterator<AppConfig.NoticeBase> it = c.noticeList.iterator(); it.hasNext(); ) {
                if (noticeId != null && noticeId.equals(it.next().noticeId)) {
                    it.remove();
                }
            }
        }
        // The removal request goes to the server on its own thread whether or not the notice was
        // found locally. Its response is not checked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    body.put("noticeID", noticeId);
                } catch (JSONException e) {
                    return;
                }
                new RequestBuilder<DataResponse>().post(ApiUrls.getNoticeRemoveUrl(), null, body.toString(), new DataResponse());
            }
        }).start();
    }

    @Override
    public Listeners getListeners() {
        return listeners;
    }

    @Override
    public Listeners getConfigObservable() {
        return listeners;
    }

    @Override
    public void stop() {
    }
}
