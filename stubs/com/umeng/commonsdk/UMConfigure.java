// Plain stand-in for the Umeng common SDK (com.umeng.commonsdk), which no registry serves: the
// device id it gives is the system's Android id.
package com.umeng.commonsdk;

import android.content.Context;
import android.provider.Settings;

public class UMConfigure {
    public static String getUMIDString(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
