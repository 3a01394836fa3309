package com.solsabex.framework.utils;

/**
 * Preferences under an older name: the same as PrefsUtils.
 */
public class PreferencesUtils extends PrefsUtils {
}
