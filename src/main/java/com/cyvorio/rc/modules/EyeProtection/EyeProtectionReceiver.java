/*
 * Posts an "eye-protection mode ended" notification when the back-to-app action arrives, which the
 * rest screen schedules as an alarm; other actions are ignored.
 */
package com.cyvorio.rc.modules.EyeProtection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvorio.rc.modules.util.NotificationHelper;

public class EyeProtectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.cyvorio.rc.action.ACTION_BACK_TO_APP".equals(intent.getAction())){
            NotificationHelper.showNotification("护眼模式结束", "小象布克喊你回来做题", null, null);
        }
    }
}
