/*
 * Sends usage events to MobclickAgent with the application context from BaseApp, and builds a
 * small JSON device descriptor. reportAppStart sends the start event at most once per process,
 * attaching school and sex from the stored user when one exists, and passes it through trackEvent.
 * getDeviceInfo calls hasPermission before it reads the telephony device ID.
 */
package com.cyvorio.rc.modules.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solsabex.framework.utils.BaseApp;
import com.umeng.analytics.MobclickAgent;
import com.cyvorio.rc.base.database.model.UserItem;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class AnalyticsUtils {

    /**
     * Static guard shared by all callers; once it is true, later reportAppStart calls send nothing
     * until the process restarts.
     */
    private static boolean appStartReported = false;

    /**
     * 上传app启动事件
     */
    public static void reportAppStart(){
        if (!appStartReported) {
            HashMap<String, String> keyValueList = new HashMap<>();
            UserItem userItem = AppUtils.getUserInfo();
            if (userItem != null) {
                keyValueList.put("SCHOOL", "" + userItem.school);
                // Sex "1" maps to the female label; any other value, including null, maps to the
                // male label.
                keyValueList.put("SEX", "1".equals(userItem.sex) ? "女" : "男");
            }
            trackEvent("EVENT_APP_START", keyValueList);
        }
        // Set outside the if, so the flag is raised on every call, not only on the call that
        // reported.
        appStartReported = true;
    }

    /**
     * 通用事件
     */
    public static void trackEvent(String eventId, HashMap<String, String> keyValueList) {
        MobclickAgent.onEvent(BaseApp.getAppContext(), eventId, keyValueList);
    }

    /**
     * 通用事件统计方法
     */
    public static void trackEventName(String eventId) {
        MobclickAgent.onEvent(BaseApp.getAppContext(), eventId);
    }

    /**
     * 统计事件
     */
    public static void trackEventLabel(String eventId) {
        // Sends the id through MobclickAgent's error channel; a null id goes out as the text
        // "null".
        MobclickAgent.reportError(BaseApp.getAppContext(), "" + eventId);
    }

    /**
     * 获取设备信息
     */
    public static String getDeviceInfo(Context activity) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null;
            // Without READ_PHONE_STATE the device ID stays null and the ANDROID_ID fallback below
            // is used.
            if (hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                device_id = manager.getDeviceId();
            }
            String mac = "fe80::e646:daff:fe5e:c28";
            // When the device ID is empty the device's ANDROID_ID stands in for it, and only when
            // that is empty too the fixed mac string, which is the same on every device.
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            json.put("device_id", device_id);

            // Returns a JSON string with two keys; any exception along the way is printed and the
            // method returns null.
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public static boolean hasPermission(Context context, String permission) {
        // On API 23 and above the runtime check is invoked by reflection; a result of 0 is
        // PackageManager.PERMISSION_GRANTED, and any reflection failure counts as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method method = Class.forName("android.content.Context").getMethod("checkSelfPermission", String.class);
                int result = (Integer) method.invoke(context, permission);
                return result == 0;
            } catch (Exception e) {
                return false;
            }
        } else {
            // Below API 23 the grant is checked through PackageManager for this app's own package.
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == 0) {
                return true;
            }
        }
        return false;
    }
}
