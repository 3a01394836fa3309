/*
 * A RelativeLayout that passes each size change to an optional listener after the superclass has
 * handled it. Its only constructor is the two-argument form used when the layout is inflated.
 */
package com.cyvorio.rc.modules.living.switchcity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeRelativeLayout extends RelativeLayout {

    private OnResizeListener resizeListener;

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != resizeListener) {
            // Forwards the new and previous sizes unchanged; with no listener set, size changes
            // are not reported.
            resizeListener.onResize(w, h, oldw, oldh);
        }
    }

    public void setOnResizeRelativeListener(OnResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    /**
     * 尺寸变化监听接口
     */
    public interface OnResizeListener {
        public void onResize(int w, int h, int oldw, int oldh);
    }
}
