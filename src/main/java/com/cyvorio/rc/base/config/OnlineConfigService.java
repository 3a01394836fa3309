package com.cyvorio.rc.base.config;

import com.solsabex.framework.service.Stoppable;
import com.cyvorio.rc.base.bean.AppConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The config that the server hands the app (notices, settings, boxes), registered as
 * "service_config".
 */
public interface OnlineConfigService extends Stoppable {

    /** The last loaded config, or null before the first load. */
    AppConfig getConfig();

    boolean hasConfig();

    boolean isConfigReady();

    /** A value of the config's settings, or null. */
    String getString(String key);

    String getValue(String key);

    String getConfig(String key);

    int getIntValue(String key, int defaultValue);

    /** Loads the config from the server in the background, then tells the listeners. */
    void loadConfig();

    /** Removes a notice from the config and tells the server. */
    void deleteNotice(String noticeId);

    Listeners getListeners();

    Listeners getConfigObservable();

    class Listeners {
        private final List<ConfigChangeListener> listeners = new CopyOnWriteArrayList<ConfigChangeListener>();

        public void addListener(ConfigChangeListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(ConfigChangeListener listener) {
            listeners.remove(listener);
        }

        public void notifyChanged() {
            for (ConfigChangeListener listener : listeners) {
                listener.onChanged();
                listener.onConfigChanged();
            }
        }
    }
}
