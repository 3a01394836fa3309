package com.solsabex.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.session.SessionManager;

/**
 * The app's version, the key that tells this account's settings apart, and failures that come
 * from the account.
 */
public class AccountManager {

    private static final String NOT_SIGNED_IN = "请先登录";

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** The signed-in user's id, for keys of settings that belong to one account; "" when none. */
    public static String getAccountKey(Context context) {
        return BaseApp.getUserInfo() == null || BaseApp.getUserInfo().userId == null ? "" : BaseApp.getUserInfo().userId;
    }

    /**
     * Whether a request that failed with result code was the account's failure: nobody is signed
     * in any more (SessionManager). Then the pupil is told why, and true tells the page to close;
     * any other failure is left to the page.
     */
    public static boolean handleAccountError(Activity activity, String code) {
        if (SessionManager.getInstance().getLoginService().isLogin()) {
            return false;
        }
        if (activity != null) {
            ToastUtil.showToast(activity, ErrorCodeMapper.getInstance().getErrorHint(code, NOT_SIGNED_IN));
        }
        return true;
    }
}
