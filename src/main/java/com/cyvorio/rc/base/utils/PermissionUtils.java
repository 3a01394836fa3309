/*
 * Checks whether the app holds the microphone permission, asking through the application context,
 * so no activity is needed.
 */
package com.cyvorio.rc.base.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import com.solsabex.framework.utils.BaseApp;

public class PermissionUtils {

    public static boolean hasRecordPermission() {
        return BaseApp.getAppContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
