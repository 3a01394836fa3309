/*
 * Builds a dialog showing one recognised region of a checked photo and its current judgement. The
 * region comes from the Serializable argument "result_point". setBitmap cuts that region out of
 * the photo, and it needs onCreateView to have run first, because it writes into views found
 * there. Close calls the listener's onCancel and then dismisses the dialog. The change button only
 * passes the region to onRegionSelected and leaves the dialog open.
 */
package com.cyvorio.rc.modules.homeworkCheck.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.ScanRegion;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;

/**
 * Shows one recognised region ("result_point") cut from the checked photo with its judgement; the
 * change button hands the region back so that the judgement is flipped, close cancels.
 */
public class CorrectionDialog extends BaseDialog {

    private ImageView regionImage;
    private TextView resultText;
    private OnCorrectionListener listener;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_homework_change_check_result, null);
        regionImage = (ImageView) view.findViewById(R.id.id_recognized_pic_iv);
        resultText = (TextView) view.findViewById(R.id.id_result_tv);
        view.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel runs before dismiss, and the dialog is dismissed even when no listener
                // is set.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        view.findViewById(R.id.id_change_result_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The region may be null when no arguments were given; the listener must allow
                    // for that.
                    listener.onRegionSelected(getRegion());
                }
            }
        });
        return view;
    }

    private ScanRegion getRegion() {
        // Reads the argument on each call rather than caching it, so both the button and setBitmap
        // see whatever arguments are current.
        return getArguments() == null ? null : (ScanRegion) getArguments().getSerializable("result_point");
    }

    /**
     * Shows the part of the photo that the region covers; a selected region is one judged wrong.
     */
    public void setBitmap(Bitmap bitmap) {
        // A missing region or bitmap leaves the views as they are. Called before onCreateView,
        // regionImage is still null, so a real region and bitmap would throw.
        ScanRegion region = getRegion();
        if (region == null || bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The region's bounds are scaled to this bitmap's pixel size. If they fall outside the
        // bitmap, Bitmap.createBitmap throws IllegalArgumentException.
        regionImage.setImageBitmap(Bitmap.createBitmap(bitmap, region.scaledLeft(width),
                region.scaledTop(height), region.scaledWidth(width), region.scaledHeight(height)));
        // A selected region reads "judged wrong", any other region "judged right".
        resultText.setText(region.selected ? "这道题判为错误" : "这道题判为正确");
    }

    public void setOnCorrectionListener(OnCorrectionListener listener) {
        this.listener = listener;
    }

    public interface OnCorrectionListener {
        void onRegionSelected(ScanRegion point);

        void onCancel();
    }
}
