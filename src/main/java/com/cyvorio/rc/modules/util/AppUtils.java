package com.cyvorio.rc.modules.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.commons.service.ChannelProvider;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.modules.login.account.LoginService;
import com.cyvorio.rc.modules.graded.GradedPayFragment2;
import com.cyvorio.rc.student.pk.R;

/**
 * Helpers about the logged-in pupil (token and ids used in request parameters and in per-user
 * preference keys) and small display rules shared by the pages.
 */
public class AppUtils {

    private static final String[] CHINESE_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] GRADE_NAMES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    private static final int[] LEVEL_ICONS = {R.drawable.icon_grade_1, R.drawable.icon_grade_2,
            R.drawable.icon_grade_3, R.drawable.icon_grade_4, R.drawable.icon_grade_5, R.drawable.icon_grade_6};

    /** The account the login service holds: the logged-in pupil, or null. */
    public static UserItem getLoginUser() {
        LoginService loginService = App.getInstance() == null ? null
                : (LoginService) App.getInstance().getSystemService("com.knownbox.wb.teacher_login_service");
        return loginService == null ? null : loginService.getCurrentAccount();
    }

    public static UserItem getUserInfo() {
        return getLoginUser();
    }

    public static UserItem getUserItem() {
        return getLoginUser();
    }

    /**
     * The login token of the pupil (what requests send as "token", and what per-login preference
     * keys end with), "" when nobody is logged in.
     */
    public static String getUserName() {
        return getToken();
    }

    public static String getUserId() {
        UserItem user = getLoginUser();
        return user == null || user.userId == null ? "" : user.userId;
    }

    /** Ends a preference key that is kept per pupil. */
    public static String getUserKeySuffix() {
        return "_" + getUserId();
    }

    public static String getToken() {
        UserItem user = getLoginUser();
        return user == null || user.token == null ? "" : user.token;
    }

    public static int getUserRank() {
        UserItem user = getLoginUser();
        return user == null ? 0 : user.integral;
    }

    /** The distribution channel that the requests carry. */
    public static String getSecurityKey() {
        Context context = App.getAppContext();
        ChannelProvider provider = (ChannelProvider) context.getSystemService("com.cyvorio.security");
        return provider == null ? "" : provider.getChannel(context);
    }

    public static void playClickSound() {
        CommonView audio = (CommonView) App.getAppContext().getSystemService("srv_bg_audio");
        if (audio != null) {
            audio.showToast("music/button_click.mp3", false);
        }
    }

    /** The level icon of grade id "1" to "6"; other ids get the first one. */
    public static int getLevelDrawableId(String gradeId) {
        int index = parseInt(gradeId) - 1;
        return index >= 0 && index < LEVEL_ICONS.length ? LEVEL_ICONS[index] : LEVEL_ICONS[0];
    }

    public static int getLevelIconId(String gradeId) {
        return getLevelDrawableId(gradeId);
    }

    public static int getLevelIcon(String gradeId) {
        return getLevelDrawableId(gradeId);
    }

    public static String getGradeName(String gradeId) {
        int index = parseInt(gradeId) - 1;
        return index >= 0 && index < GRADE_NAMES.length ? GRADE_NAMES[index] : "";
    }

    /** The address of an avatar frame; the server sends it whole. */
    public static String getFrameUrl(String frame, int size) {
        return frame == null ? "" : frame;
    }

    public static String defaultIfEmpty(String frame, int size) {
        return getFrameUrl(frame, size);
    }

    public static String getHeadFrameUrl(String frame, int size) {
        return getFrameUrl(frame, size);
    }

    /** "12" gives "十二", "20" gives "二十", up to 99; other text is returned as it is. */
    public static String toChineseNumber(String number) {
        int n = parseInt(number);
        if (n <= 0 || n > 99) {
            return number;
        }
        if (n < 10) {
            return CHINESE_DIGITS[n];
        }
        return (n >= 20 ? CHINESE_DIGITS[n / 10] : "") + "十" + (n % 10 == 0 ? "" : CHINESE_DIGITS[n % 10]);
    }

    public static void setScoreText(TextView textView, int current, int total) {
        textView.setText(current + "/" + total);
    }

    /**
     * Whether a question bank update has to run before the action goes on; true stops the
     * caller. The app keeps no question bank of its own, so there is none to wait for.
     */
    public static boolean checkQuestionBankUpdate(Activity activity, int from) {
        return false;
    }

    /** Offers the graded reading course to a pupil whose trial is used up or running. */
    public static void showPurchaseDialog(BaseFragment fragment, boolean finished) {
        fragment.showFragment(BaseFragment.newFragment(fragment.getActivity(), GradedPayFragment2.class));
    }

    /** A class shows its new-challenge flag until the pupil has seen its challenge list. */
    public static boolean hasUnreadPk(String classId) {
        return !PrefsUtils.getBoolean("pk_read_" + getUserId() + "_" + classId, false);
    }

    public static int getStatusBarHeight() {
        Context context = App.getAppContext();
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isSilentMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /** The installed version code of a package, 0 when it isn't installed. */
    public static int getAppVersionCode(String packageName) {
        try {
            PackageInfo info = App.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The online config arrived: its per-user values are read again on next use. */
    public static void onConfigLoaded() {
    }

    public static String getRoleName(int role) {
        switch (role) {
            case 1:
                return "爸爸";
            case 2:
                return "妈妈";
            default:
                return "家长";
        }
    }

    public static String getResitLabel(String isResit) {
        return "1".equals(isResit) ? "可补考" : "不可补考";
    }

    /** Remaining time, given in seconds, as "剩余N天" (at least one day while time is left). */
    public static String formatExpireTime(Context context, int seconds, int type) {
        if (seconds <= 0) {
            return "";
        }
        int days = (seconds + 86399) / 86400;
        return "剩余" + days + "天";
    }

    public static String getRewardText(Context context, int seconds, int type) {
        return formatExpireTime(context, seconds, type);
    }

    /** Pop type 2 is the super membership, whose own remaining time shows. */
    public static String buildRewardText(Context context, int remainderTime, int superRemainderTime, int popType) {
        return formatExpireTime(context, popType == 2 ? superRemainderTime : remainderTime, popType);
    }

    private static int parseInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
