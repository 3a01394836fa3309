package com.solsabex.framework.popup.event;

import com.solsabex.framework.service.event.EventChain;

/**
 * A popup that waits its turn in the EventChain: onShow shows it, and finish hands the turn on.
 * A higher priority comes first; equal ones keep their order.
 */
public abstract class PopupEvent {

    private final String name;
    private final String tag;
    private final int priority;
    private EventChain chain;

    public PopupEvent(String name, String tag, int priority) {
        this.name = name;
        this.tag = tag;
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public int getPriority() {
        return priority;
    }

    /** Shows the popup for chain, which is told when it finishes. */
    public final void show(EventChain chain) {
        this.chain = chain;
        onShow();
    }

    /** Shows the popup; it calls finish when it closes. */
    protected abstract void onShow();

    /** The popup closed (result may be null): the next one shows. */
    public void finish(String result) {
        if (chain != null) {
            EventChain c = chain;
            chain = null;
            c.onEventFinished(this);
        }
    }
}
