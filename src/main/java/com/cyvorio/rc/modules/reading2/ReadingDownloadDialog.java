/*
 * Confirmation dialog whose two buttons both report to an optional callback and then close it: a
 * tap on tv_confirm calls onConfirm, and a tap on any other view with this listener calls
 * onCancel.
 */
package com.cyvorio.rc.modules.reading2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cyvorio.rc.student.pk.R;

/**
 * 精选阅读播放时的确认弹窗：确认和取消都交给回调处理，然后关闭
 */
public class ReadingDownloadDialog extends Dialog implements View.OnClickListener {

    private DownloadDialogCallback callback;

    public ReadingDownloadDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_reading_download);
        // A touch outside does not close the dialog, so closing goes through its buttons or the
        // back key, which skips the callback.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setCallback(DownloadDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            if (v.getId() == R.id.tv_confirm) {
                callback.onConfirm();
            } else {
                callback.onCancel();
            }
        }
        // The dialog closes even when no callback was set.
        dismiss();
    }

    public interface DownloadDialogCallback {
        void onConfirm();

        void onCancel();
    }
}
