/*
 * Keeps ProgressListener instances without duplicates and passes each progress and max pair to
 * them in the order they were added.
 */
package com.cyvorio.rc.commons.core.events;

import java.util.ArrayList;
import java.util.List;

public class ProgressListenerSet {
    private List<ProgressListener> listeners = new ArrayList<>();

    public void addListener(ProgressListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener) {
        // Removing a listener that is not held leaves the list unchanged.
        listeners.remove(listener);
    }

    public void notifyProgress(int progress, int max) {
        for (int count = 0; count < listeners.size(); count++) {
            ProgressListener listener = listeners.get(count);
            if (listener != null) {
                listener.onProgress(progress, max);
            }
        }
    }
}
