package com.cyvorio.rc.modules.cscenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the helpdesk's ticket events (a ticket's status changed, a comment was made) on to the
 * customer-service listeners, with the ticket's JSON as the data.
 */
public class TicketEventManager {
    private static TicketEventManager instance;
    private final List<CsEventListener> listeners = new ArrayList<CsEventListener>();

    public static synchronized TicketEventManager getInstance() {
        if (instance == null) {
            instance = new TicketEventManager();
        }
        return instance;
    }

    public synchronized void addListener(CsEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(CsEventListener listener) {
        listeners.remove(listener);
    }

    public void handleEvent(String eventName, Object data) {
        List<CsEventListener> copy;
        synchronized (this) {
            copy = new ArrayList<CsEventListener>(listeners);
        }
        for (CsEventListener listener : copy) {
            listener.onEvent(eventName, data);
        }
    }
}
