// Stand-in for ShareSDK's device helper (com.mob.tools), which no registry serves: the device
// key, maker and model that requests carry, read from the system.
package com.mob.tools.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceHelper {
    private final Context context;

    private DeviceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DeviceHelper getInstance(Context context) {
        return new DeviceHelper(context);
    }

    public String getDeviceKey() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }
}
