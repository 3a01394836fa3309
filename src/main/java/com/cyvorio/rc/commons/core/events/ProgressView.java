/*
 * Progress display that can be reset, bounded and stopped, and that exposes its listener set; the
 * default methods are other names for getListenerSet, getProgress and getMax.
 */
package com.cyvorio.rc.commons.core.events;

import com.solsabex.framework.service.Stoppable;

public interface ProgressView extends Stoppable {
    public void reset();
    public void setProgress(int progress);
    public void setBounds(int lr, int tr, int rr, int br);

    public int getProgress();
    public int getMax();

    public ProgressListenerSet getListenerSet();

    default ProgressListenerSet getObservable() {
        return getListenerSet();
    }

    default ProgressListenerSet getProgressObserver() {
        return getListenerSet();
    }

    default int getCurrent() {
        return getProgress();
    }

    default int getTotal() {
        return getMax();
    }
}
