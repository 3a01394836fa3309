package com.solsabex.framework.service.event;

import com.solsabex.framework.popup.event.PopupEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup queue ("svs_event_chain"): popups posted from anywhere show one at a time, the
 * highest priority first.
 */
public class EventChain {

    private final List<PopupEvent> queue = new ArrayList<PopupEvent>();
    private PopupEvent showing;

    public synchronized void post(PopupEvent event) {
        int i = 0;
        while (i < queue.size() && queue.get(i).getPriority() >= event.getPriority()) {
            i++;
        }
        queue.add(i, event);
        showNext();
    }

    /** Drops the waiting popups; the one showing stays. */
    public synchronized void release() {
        queue.clear();
    }

    public synchronized void onEventFinished(PopupEvent event) {
        if (event == showing) {
            showing = null;
            showNext();
        }
    }

    private void showNext() {
        if (showing != null || queue.isEmpty()) {
            return;
        }
        showing = queue.remove(0);
        showing.show(this);
    }
}
