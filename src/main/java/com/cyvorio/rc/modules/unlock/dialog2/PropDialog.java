package com.cyvorio.rc.modules.unlock.dialog2;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

/**
 * The prop found in a map's treasure box: a cartoon page (an image file of the map's cartoon) and
 * its description.
 */
public class PropDialog extends BaseDialog {

    /** Built when the dialog is created (BaseDialog), before the setters are called. */
    private View view;

    public void setDesc(CharSequence desc) {
        ((TextView) view.findViewById(R.id.tv_unlock_title)).setText(desc);
    }

    public void setCartoonUri(String cartoonUri) {
        ((ImageView) view.findViewById(R.id.iv_unlock_picture)).setImageBitmap(BitmapFactory.decodeFile(cartoonUri));
    }

    @Override
    public View onCreateView() {
        view = View.inflate(getActivityIn(), R.layout.dialog_unlock_reward, null);
        view.findViewById(R.id.btn_unlock_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
