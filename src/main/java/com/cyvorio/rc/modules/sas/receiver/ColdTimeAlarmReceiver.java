/*
 * Turns the cold-time-end alarm broadcast into a system notification, but only for the user who
 * scheduled it: the user flag carried in the intent extras must match the current account's user
 * name.
 */
package com.cyvorio.rc.modules.sas.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.base.bean.UserBean;
import com.cyvorio.rc.modules.sas.GradInfoStore;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.modules.util.NotificationHelper;

public class ColdTimeAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.cyvorio.rc.action.COLD_TIME_END_ALARM")) {
            Bundle bundle = intent.getExtras();
            String userFlag = bundle.getString("cold_time_user_flag");
            String userName = AccountManager.getUserName();
            // Both values must be non-empty and equal, so a broadcast tagged with another account,
            // or arriving with no user name available, posts nothing.
            if (!TextUtils.isEmpty(userFlag) && !TextUtils.isEmpty(userName)
                    && userFlag.equals(userName)) {
                Bitmap largeIcon = BitmapFactory.decodeResource(BaseApp.getAppContext().getResources(), R.drawable.ic_launcher);
                // The notification carries a UserBean of type 99 whose data is the grad info
                // loaded at the moment the alarm fires.
                UserBean userBean = new UserBean();
                userBean.type = 99;
                userBean.data = GradInfoStore.loadGradInfo();
                NotificationHelper.showNotification(BaseApp.getAppContext().getString(com.cyvorio.rc.student.pk.R.string.cold_time_end_title),
                        BaseApp.getAppContext().getString(com.cyvorio.rc.student.pk.R.string.cold_time_end), largeIcon, userBean);
            }
        }
    }
}
