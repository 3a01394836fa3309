/*
 * Holds CardListener instances and calls each one's onCardsChanged, in the order they were added,
 * when notifyCardsChanged runs.
 */
package com.cyvorio.rc.commons.core.cards;

import java.util.ArrayList;
import java.util.List;

public class CardListenerSet {
    /**
     * Created on the first add, so it stays null until then.
     */
    private List<CardListener> listeners;

    public void addListener(CardListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are found by equals; a null listener can be stored once and is skipped at
        // notify time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CardListener listener) {
        if (listener != null && listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void notifyCardsChanged() {
        if (listeners != null && listeners.size() > 0) {
            for (int count = 0; count < listeners.size(); count++) {
                CardListener listener = listeners.get(count);
                if (listener != null) {
                    listener.onCardsChanged();
                }
            }
        }
    }
}
