package com.cyvorio.rc.base.utils;

import android.graphics.Color;

import com.cyvorio.rc.student.pk.R;

/**
 * Colours, icons and words of a speech score (0-100): above 90 good, above 80 fine, above 55
 * passed, else not passed.
 */
public class ColorUtils {

    private static final int GOOD = 0, FINE = 1, PASS = 2, UNPASS = 3;

    private static int level(int score) {
        if (score > 90) {
            return GOOD;
        } else if (score > 80) {
            return FINE;
        } else if (score > 55) {
            return PASS;
        }
        return UNPASS;
    }

    private static final int[] COLORS = {Color.parseColor("#3cbf3c"), Color.parseColor("#149dfd"),
            Color.parseColor("#ff9d1e"), Color.parseColor("#f93a52")};
    private static final String[] TEXTS = {"优秀", "良好", "及格", "加油"};
    private static final int[] ICONS = {R.drawable.icon_voice_score_good, R.drawable.icon_voice_score_fine,
            R.drawable.icon_voice_score_pass, R.drawable.icon_voice_score_unpass};

    public static int getScoreColor(int score) {
        return COLORS[level(score)];
    }

    public static String getScoreText(int score) {
        return TEXTS[level(score)];
    }

    public static int getResultIconRes(int score) {
        return ICONS[level(score)];
    }

    /** The colour of a sound of a word by its mark: 0 right, 1 nearly, 2 wrong. */
    public static int getPhoneColor(int mark) {
        return mark <= 0 ? COLORS[GOOD] : mark == 1 ? COLORS[PASS] : COLORS[UNPASS];
    }

    /** The teacher's appraisal code ("1" to "4") as a word; anything else is shown as it is. */
    public static String getAppraiseText(String appraise) {
        if (appraise == null) {
            return "";
        }
        switch (appraise) {
            case "1":
                return TEXTS[GOOD];
            case "2":
                return TEXTS[FINE];
            case "3":
                return TEXTS[PASS];
            case "4":
                return TEXTS[UNPASS];
            default:
                return appraise;
        }
    }
}
