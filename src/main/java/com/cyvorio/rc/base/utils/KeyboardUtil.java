package com.cyvorio.rc.base.utils;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.solsabex.framework.utils.BaseApp;

/**
 * The soft keyboard, and the feedback of a wrong input.
 */
public class KeyboardUtil {

    public static void hideKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) (context != null ? context : view.getContext())
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view) {
        hideKeyboard(null, view);
    }

    /** A short buzz after a wrong answer. */
    public static void notifyWrongAnswer() {
        Vibrator vibrator = (Vibrator) BaseApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(200);
        }
    }

    /** Called after a wrong answer where no input view is at hand: the same buzz. */

    /** Shakes a field sideways, to show that its input is wrong. */
    public static void shakeView(View view) {
        TranslateAnimation shake = new TranslateAnimation(-10, 10, 0, 0);
        shake.setDuration(60);
        shake.setRepeatCount(4);
        shake.setRepeatMode(TranslateAnimation.REVERSE);
        view.startAnimation(shake);
    }
}
