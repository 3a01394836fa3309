/*
 * Looks up the object the app context registers as "srv_bg_audio" and casts it to CommonView. It
 * forwards the source and loop flag to showToast to play, or calls onBackPressed to stop.
 */
package com.cyvorio.exercise.common;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.service.CommonView;

/** 背景音乐工具类
 */
public class BgAudioUtil {

    public static void playBgAudio(String src, boolean isLoop) {
        CommonView bgAudioView = (CommonView) BaseApp.getAppContext().getSystemService("srv_bg_audio");
        bgAudioView.showToast(src, isLoop);
    }

    public static void stopBgAudio() {
        CommonView bgAudioView = (CommonView) BaseApp.getAppContext().getSystemService("srv_bg_audio");
        bgAudioView.onBackPressed();
    }
}
