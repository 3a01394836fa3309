/*
 * Contract shared by the keyboards here: each exposes its view and reports key presses as strings
 * to one KeyDownListener.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.view.View;

/**
 * 键盘
 */
public interface KeyBoard {
    /**
     * 获取键盘视图
     */
    public View getView();

    /**
     * 设置从键盘输入的监听
     */
    public void setKeyDownListener(KeyDownListener listener);

    public static interface KeyDownListener {
        /**
         * 点击
         */
        public void onKeyDown(String key);
    }
}
