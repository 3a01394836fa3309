/*
 * Holds the red-point listeners and calls each one, in registration order, with the id of the node
 * that changed. A listener already present by equals is not added twice, and null entries are
 * skipped.
 */
package com.cyvorio.rc.base.service.redpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:红点监听组合
 */
public class NodeListenerGroup {

    private List<NodeListener> listeners = new ArrayList<NodeListener>();

    public void addListener(NodeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NodeListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(int nodeId) {
        for (int i = 0; i < listeners.size(); i++) {
            NodeListener listener = listeners.get(i);
            if (listener != null) {
                listener.onChanged(nodeId);
            }
        }
    }
}
