/*
 * Small app-wide helpers: choosing a grade badge drawable, telling the student app from the other
 * build by package name, naming the platform from that test, and turning a string map into JSON
 * text. getPlatformName depends on isStudentApp, and AudioFileUtils uses the platform name as its
 * storage folder.
 */
package com.cyvorio.dotread.core;

import android.text.TextUtils;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.dotread.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Grades map to icons in pairs, and isNormal picks the plain (index 0) or light (index 1)
     * variant. For example, grade "7" with isNormal false gives ic_grade_4_light. Any other string
     * returns 0, and a null grade throws NullPointerException at the switch.
     */
    public static int getGradeIcon(String grade, boolean isNormal) {
        int[] grade1Icon = new int[]{R.drawable.ic_grade_1, R.drawable.ic_grade_1_light};
        int[] grade2Icon = new int[]{R.drawable.ic_grade_2, R.drawable.ic_grade_2_light};
        int[] grade3Icon = new int[]{R.drawable.ic_grade_3, R.drawable.ic_grade_3_light};
        int[] grade4Icon = new int[]{R.drawable.ic_grade_4, R.drawable.ic_grade_4_light};
        int[] grade5Icon = new int[]{R.drawable.ic_grade_5, R.drawable.ic_grade_5_light};
        int[] grade6Icon = new int[]{R.drawable.ic_grade_6, R.drawable.ic_grade_6_light};

        int index = isNormal ? 0 : 1;

        switch (grade) {
            case "1":
            case "2":
                return grade1Icon[index];
            case "3":
            case "4":
                return grade2Icon[index];
            case "5":
            case "6":
                return grade3Icon[index];
            case "7":
            case "8":
                return grade4Icon[index];
            case "9":
            case "10":
                return grade5Icon[index];
            case "11":
            case "12":
                return grade6Icon[index];
        }
        return 0;
    }

    public static boolean isStudentApp() {
        // The package name is read and logged on every call; nothing is cached here.
        String appPackage = BaseApp.getAppContext().getApplicationInfo().packageName;
        Logger.d("AppUtils", "appPackageName:" + appPackage);
        return TextUtils.equals(appPackage, "com.cyvorio.rc.student.pk");
    }

    public static String getPlatformName() {
        // Gives "cyvorio_rc" for the student package and "rc_parent" for any other package.
        if (AppUtils.isStudentApp()) {
            return "cyvorio_rc";
        } else {
            return "rc_parent";
        }
    }

    /**
     * convert Map into JSON format string
     */
    public static String toJsonString(HashMap<String, String> map) {
        // JSON text comes back only for a non-null map; a null map or a JSONException both fall
        // through to the empty string.
        try {
            JSONObject obj = new JSONObject();
            if (null != map) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // On Android's org.json, putting a null value removes the key instead of
                    // storing JSON null, so entries with null values are left out.
                    obj.put(entry.getKey(), entry.getValue());
                }

                return obj.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
