/*
 * Any Exception thrown by onSafeClick is caught and printed, so it does not propagate out of
 * onClick.
 */
package com.cyvorio.rc.modules.callback;

import android.view.View;

/**
 * 避免点击事件因异常中断
 */

public abstract class SafeClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        try {
            onSafeClick(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onSafeClick(View view);
}
