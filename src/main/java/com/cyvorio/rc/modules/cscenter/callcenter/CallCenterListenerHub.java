/*
 * Keeps the registered connection-state listeners in insertion order and calls each of them on
 * connect or disconnect.
 */
package com.cyvorio.rc.modules.cscenter.callcenter;

import java.util.ArrayList;
import java.util.List;

public class CallCenterListenerHub {

    private List<CallCenterStateListener> listeners = new ArrayList<CallCenterStateListener>();

    public void addListener(CallCenterStateListener listener) {
        // contains uses equals, so the same listener is never added twice; a null can be added
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CallCenterStateListener listener) {
        listeners.remove(listener);
    }

    public void notifyConnected() {
        // Listeners must not add or remove entries from inside onConnected, because the for-each
        // iterator would then throw ConcurrentModificationException.
        for (CallCenterStateListener listener : listeners) {
            listener.onConnected();
        }
    }

    public void notifyDisconnected() {
        for (int i = 0; i < listeners.size(); i++) {
            CallCenterStateListener listener = listeners.get(i);
            if (listener == null) {
                continue;
            }
            listener.onDisconnected();
        }
    }
}
