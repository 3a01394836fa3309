package com.cyvorio.rc.base.utils;

/**
 * The face shown for a reading's emotion score (0-100).
 */
public class EmotionUtils {

    public static int getEmotionIcon(int emotion) {
        return ColorUtils.getResultIconRes(emotion);
    }
}
