package com.solsabex.framework.utils;

/**
 * The app's version under an older name: the same as AccountManager.
 */
public class VersionUtils extends AccountManager {
}
