/*
 * Shows a role level-up result from levelInfo, which must be set before the view is created. The
 * star bar has maxLevel stars with level of them filled and cannot be clicked. The level name and
 * avatar are filled in, and the done text appears only at the top level. If levelInfo is null, the
 * views stay as inflated. A tap on the parent layout dismisses the dialog through a debounced
 * listener.
 */
package com.cyvorio.rc.modules.reading.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.reading.level.RoleInfo;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.RatingBar;

public class UpgradeSuccessDialog extends BaseDialog {

    @AttachViewId(R.id.rl_parent)
    RelativeLayout parentLayout;
    @AttachViewId(R.id.iv_role)
    ImageView roleIcon;
    @AttachViewId(R.id.tv_level)
    TextView levelText;
    @AttachViewId(R.id.rb_star)
    RatingBar starBar;
    @AttachViewId(R.id.tv_done)
    TextView doneText;

    public RoleInfo levelInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.fragment_reading_upgrade_success, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        if(levelInfo!=null){
            starBar.setStarCount(levelInfo.maxLevel);
            // The concatenation turns a null levelName into the text "null" rather than throwing.
            levelText.setText(""+levelInfo.levelName);
            starBar.setStar(levelInfo.level);
            starBar.setClickable(false);
            ImageLoader.getInstance().loadImage(levelInfo.getAvatarUrl(), roleIcon, 0);
            // For example, level 5 with maxLevel 5 shows the done text, while level 4 hides it.
            if(levelInfo.level==levelInfo.maxLevel){
                doneText.setVisibility(View.VISIBLE);
            }else{
                doneText.setVisibility(View.GONE);
            }
        }

        parentLayout.setOnClickListener(new DebouncedClickListener(2){
            @Override
            public void onDebouncedClick(View v) {
                super.onDebouncedClick(v);
                dismiss();
            }
        });
    }

}
