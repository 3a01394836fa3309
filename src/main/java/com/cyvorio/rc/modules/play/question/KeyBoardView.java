/*
 * Abstract FrameLayout base for on-screen keyboards that implement KeyBoard. getView returns the
 * view itself, and setKeyDownListener does nothing here, so subclasses override it to deliver key
 * presses.
 */
package com.cyvorio.rc.modules.play.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvorio.rc.commons.player.keyboard.KeyBoard;

/**
 * 键盘基类，通用功能在此实现
 */
public abstract class KeyBoardView extends FrameLayout implements KeyBoard {


    public KeyBoardView(Context context) {
        super(context);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setKeyDownListener(KeyDownListener keyDownListener) {

    }
}
