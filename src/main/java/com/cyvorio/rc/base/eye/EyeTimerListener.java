package com.cyvorio.rc.base.eye;

/**
 * Told by the eye-protection timer: on each tick, and when the time of use has run out. A
 * listener overrides the call it uses.
 */
public abstract class EyeTimerListener {

    public void onTimerEvent() {
    }

    public void onTimeUp() {
    }
}
