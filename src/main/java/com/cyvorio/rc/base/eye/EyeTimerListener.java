package com.cyvorio.rc.base.eye;

/**
 * Told by the eye-protection timer, both calls at once, when a rest is over. A listener overrides
 * the call it uses.
 */
public abstract class EyeTimerListener {

    public void onTimerEvent() {
    }

    public void onTimeUp() {
    }
}
