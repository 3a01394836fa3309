package com.cyvorio.rc.modules.keyboard;

/**
 * Hears the keys pressed on a keyboard view (BaseKeyBoard): the label of the key.
 */
public interface KeyboardCallback {
    void onKeyClick(String key);
}
