/*
 * Supplies device details for request parameters: a fixed channel name and the device serial, read
 * by reflection from the hidden android.os.SystemProperties class.
 */
package com.cyvorio.rc.modules.cscenter;

import android.os.Build;

import java.lang.reflect.Method;

public class DeviceUtils {
    public static String getChannel() {
        return "DemoVendor";
    }

    private static String cachedSerial;

    public static String getCachedSerial() {
        return cachedSerial;
    }

    public static String getSystemSerial(){
        String serial = null;
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                // Invokes the static get with "unknown" as the default for a missing property; any
                // Throwable, such as a failed reflective lookup, leaves serial null.
                serial = (String) (get.invoke(c, "ro.serialno", "unknown"));
            } catch (Throwable ignored) {
            }
        }
        return serial;
    }
}
