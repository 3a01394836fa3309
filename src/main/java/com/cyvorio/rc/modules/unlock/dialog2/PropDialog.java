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

    private CharSequence desc;
    private String cartoonUri;

    public void setDesc(CharSequence desc) {
        this.desc = desc;
    }

    public void setCartoonUri(String cartoonUri) {
        this.cartoonUri = cartoonUri;
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_unlock_reward, null);
        ((TextView) view.findViewById(R.id.tv_unlock_title)).setText(desc);
        if (cartoonUri != null) {
            ((ImageView) view.findViewById(R.id.iv_unlock_picture)).setImageBitmap(BitmapFactory.decodeFile(cartoonUri));
        }
        view.findViewById(R.id.btn_unlock_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
