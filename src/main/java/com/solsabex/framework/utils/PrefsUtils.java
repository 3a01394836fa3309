/*
 * Keeps the app's settings in one private SharedPreferences file that prefs() opens by PREFS_NAME
 * through BaseApp's application context on every call, so BaseApp.getAppContext() must return a
 * context before first use. Typed getters give back the caller's default for an absent key.
 * Putters write with apply(), and a list of strings is held as the text of a JSON array under one
 * key. The single instance only carries the listener methods; all reading and writing is static.
 */
package com.solsabex.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's preferences, in one shared file.
 */
public class PrefsUtils {

    public static final String PREFS_NAME = "app_prefs";

    private static final PrefsUtils PREFERENCES = new PrefsUtils();

    /** The preference file as an object, to listen for its changes. */
    public static PrefsUtils getPreferences() {
        return PREFERENCES;
    }

    /** listener hears each change of a value; the caller keeps it (the file holds it weakly). */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().unregisterOnSharedPreferenceChangeListener(listener);
    }

    private static SharedPreferences prefs() {
        // Within a process the same name gives back the same SharedPreferences object, so the
        // listeners and the static putters all act on one object.
        return BaseApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() updates memory at once and writes to disk later, so a getter called right after
        // sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The list of strings stored under key (as a JSON array); empty when none. */
    public static List<String> getStringList(String key) {
        List<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(prefs().getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Drops any elements read before a parse failure, so a malformed value gives an empty
            // list; an absent key parses "[]" to the same empty result.
            list.clear();
        }
        return list;
    }

    public static void putStringList(String key, List<String> list) {
        putString(key, new JSONArray(list).toString());
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
