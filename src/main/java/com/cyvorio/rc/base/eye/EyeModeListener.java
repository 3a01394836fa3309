package com.cyvorio.rc.base.eye;

/**
 * Told whether eye-protection mode goes on.
 */
public interface EyeModeListener {
    void onEnabledChanged(boolean enabled);
}
