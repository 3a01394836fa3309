/*
 * Handles the exam alarm broadcast and posts a notification, but only when the alarm's user flag
 * equals the signed-in user name. An alarm that carries "exam_alarm_first" shows the early
 * reminder and schedules a follow-up alarm 15 minutes later, keyed by the exam id. The follow-up
 * has no such extra, so when it fires it shows the exam-start notice and calls
 * BroadcastActions.notifyExamStart().
 */
package com.cyvorio.rc.modules.homework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.base.database.model.BaseBean;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.util.AlarmScheduler;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.NotificationHelper;

public class ExameAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action falls through with no effect.
        if (intent.getAction().equals("com.cyvorio.rc.action.EXAME_ALARM")) {
            String flag = intent.getExtras().getString("exam_user_flag");
            String userName = AppUtils.getUserName();
            // With no flag or no signed-in user, the alarm cannot be matched to an account, so
            // nothing is shown.
            if (TextUtils.isEmpty(flag) || TextUtils.isEmpty(userName)) {
                return;
            }
            // An alarm set for a different account is dropped, for example after the user switches
            // login.
            if (!flag.equals(userName)) {
                return;
            }
            String examId = intent.getExtras().getString("exam_id");
            String examName = intent.getExtras().getString("exam_name");
            Logger.i(HomeworkFragment.TAG, "" + examId);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            String aheadFlag = intent.getExtras().getString("exam_alarm_first");
            BaseBean bean=new BaseBean();
            bean.type=100;
            // Only the presence of this extra matters; its value is never read.
            if (aheadFlag != null) {
                NotificationHelper.showNotification(BaseApp.getAppContext().getString(com.cyvorio.rc.student.pk.R.string.cold_time_end_title), BaseApp.getAppContext().getString(com.cyvorio.rc.student.pk.R.string.push_content_exam_15, examName), largeIcon, bean);
                // The follow-up alarm carries "exam_id", "exam_name" and the user flag, so the flag
                // check above lets it notify.
                Intent alarmIntent = new Intent("com.cyvorio.rc.action.EXAME_ALARM");
                Bundle bundle = new Bundle();
                bundle.putString("exam_id", examId);
                bundle.putString("exam_name", examName);
                bundle.putString("exam_user_flag", flag);
                alarmIntent.putExtras(bundle);
                // The delay is 15 * 60 * 1000 = 900000 ms. The exam id must parse as an int,
                // because Integer.parseInt throws NumberFormatException on null or non-numeric
                // text.
                AlarmScheduler.schedule(Integer.parseInt(examId), 15 * 60 * 1000l, alarmIntent);
            } else {
                NotificationHelper.showNotification(BaseApp.getAppContext().getString(com.cyvorio.rc.student.pk.R.string.push_title_exam), BaseApp.getAppContext().getString(com.cyvorio.rc.student.pk.R.string.push_content_exam_start, examName), largeIcon, bean);
                BroadcastActions.notifyExamStart();
            }
        }
    }
}
