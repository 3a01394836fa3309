/*
 * A dialog that shows a single picture filling its view and closes when the picture is tapped.
 * showPicture depends on createContentView having run first, because picView is assigned only
 * there.
 */
package com.cyvorio.rc.modules.playnative.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

/**
 * 图片大图
 */
public class PictureDialogFragment extends BaseDialog {

    private ImageView picView;

    @Override
    public View createContentView() {
        View mView = View.inflate(getActivityIn(), R.layout.dialog_en_word_card_img, null);
        picView = (ImageView) mView.findViewById(R.id.iv_big_pic);
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return mView;
    }

    public void showPicture(String picUrl) {
        ImageLoader.getInstance().loadImage(picUrl, picView, 0);
        // MATCH_PARENT on both sides lets the picture take the full size that its parent allows.
        picView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        picView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
