/*
 * Turns a WindowStyle into the matching bubble subclass, built with the given host fragment,
 * parent layout, margins and word. The window comes back unattached, so the caller must call show
 * to put it on screen.
 */
package com.cyvorio.rc.modules.reading.leadingwords;

import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.reading.level.ReadingWord;

/**
 * 弹窗工厂类
 */

public class LeadingWordsWindowFactory {
    public enum WindowStyle{
        STYLE_PROMPT, STYLE_NORMAL, STYLE_MOOD, STYLE_SPECIAL
    }

    /**
     * 根据类型创建弹窗
     * @param style 类型
     * @param parentLayout 容器
     * @param leftMargin 左边距
     * @param topMargin 上边距
     * @param wordData 文字数据
     * @return 创建的弹窗对象
     */
    public static RoleLeadingWordsWindow create(BaseFragment<MainNavigationFragment> fragment, WindowStyle style, RelativeLayout parentLayout, int leftMargin, int topMargin, ReadingWord wordData){
        RoleLeadingWordsWindow window = null;
        // All four constants are handled, so a non-null style always yields a window. A null style
        // throws a NullPointerException at the switch, as it does for any enum switch in Java.
        switch (style){
            case STYLE_NORMAL:
                window = new NormalLeadingWordsWindow(fragment, parentLayout, leftMargin, topMargin, wordData);
                break;
            case STYLE_PROMPT:
                window = new PromptLeadingWordsWindow(fragment, parentLayout, leftMargin, topMargin, wordData);
                break;
            case STYLE_MOOD:
                window = new MoodLeadingWordsWindow(fragment, parentLayout, leftMargin, topMargin, wordData);
                break;
            case STYLE_SPECIAL:
                window = new SpecialLeadingWordsWindow(fragment, parentLayout, leftMargin, topMargin, wordData);
                break;
        }
        return window;
    }
}
