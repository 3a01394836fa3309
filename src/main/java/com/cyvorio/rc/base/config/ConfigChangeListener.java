package com.cyvorio.rc.base.config;

/**
 * Told when the online config has been loaded again. Both calls come on every change, off the UI
 * thread; a listener overrides the one it uses.
 */
public abstract class ConfigChangeListener {

    public void onChanged() {
    }

    public void onConfigChanged() {
    }
}
