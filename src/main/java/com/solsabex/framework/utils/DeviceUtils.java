package com.solsabex.framework.utils;

import android.content.Context;
import android.os.Build;

/**
 * The device, as the app reports it to its server.
 */
public class DeviceUtils {

    /** Maker, model and Android version, such as "Google Pixel 5 Android 13". */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
