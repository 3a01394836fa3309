/*
 * Base FrameLayout for every speech bubble. It keeps the parent RelativeLayout and margins given
 * at construction, adds itself to that parent at those margins on show, removes itself on hide,
 * and tracks the result in a flag. Subclasses only add their content view in their constructors.
 */
package com.cyvorio.rc.modules.reading.leadingwords;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.reading.level.ReadingWord;

public abstract class RoleLeadingWordsWindow extends FrameLayout {
    private BaseFragment<MainNavigationFragment> fragment;
    private RelativeLayout parentLayout;
    private int leftMargin;
    private int topMargin;

    private boolean attached;

    private ReadingWord wordData;

    /**
     * The view's context is the fragment's activity, so the fragment must be attached when a
     * bubble is built.
     */
    public RoleLeadingWordsWindow(BaseFragment<MainNavigationFragment> fragment,
                                  RelativeLayout parentLayout, int leftMargin, int topMargin, ReadingWord wordData) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.parentLayout = parentLayout;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.wordData = wordData;
    }

    /**
     * Layout-inflation constructors leave fragment and parentLayout null, so show and hide do
     * nothing on such instances.
     */
    public RoleLeadingWordsWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RoleLeadingWordsWindow(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(){
        if(parentLayout != null && fragment != null){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = topMargin;
            layoutParams.leftMargin = leftMargin;
            // Wrap-content size with only the top and left margins set, so the bubble's top-left
            // corner sits at the margins. The view must not already have a parent: calling show
            // twice without hide makes addView throw.
            parentLayout.addView(this,  layoutParams);
            attached = true;
        }
    }

    public void hide(){
        if(parentLayout != null){
            parentLayout.removeView(this);
            // attached reflects only show and hide calls. Removal of the view by other code is not
            // tracked here.
            attached = false;
        }
    }

    public boolean isShowing(){
        return attached;
    }

}
