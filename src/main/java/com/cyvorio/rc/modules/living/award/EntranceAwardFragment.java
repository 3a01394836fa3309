/*
 * Shows a dimmed entrance-reward dialog with confetti and the power card and coin amounts from an
 * EntranceAlert. setAward should be called before the view is created. Without it, the dialog
 * still opens with confetti, but the two amount texts keep their layout defaults. The close icon
 * and the confirm button both just finish the dialog, and the confetti is stopped when the view is
 * destroyed.
 */
package com.cyvorio.rc.modules.living.award;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.base.bean.CourseInfo;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

public class EntranceAwardFragment extends BaseDialog implements View.OnClickListener {
    public final static String TAG = EntranceAwardFragment.class.getName();

    @AttachViewId(R.id.iv_close)
    private ImageView closeView;
    @AttachViewId(R.id.btn_ensure)
    private TextView ensureButton;
    @AttachViewId(R.id.tv_power_card)
    private TextView powerCardView;
    @AttachViewId(R.id.tv_coin)
    private TextView coinView;

    @AttachViewId(R.id.spill_flower_view)
    private SnowFall snowView;

    private CourseInfo.EntranceAlert award;

    public void setAward(CourseInfo.EntranceAlert award) {
        this.award = award;
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_popover_entrance_award, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_black_60));
        ensureButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        int[] res = new int[8];
        res[0] = R.drawable.piece_1;
        res[1] = R.drawable.piece_2;
        res[2] = R.drawable.piece_3;
        res[3] = R.drawable.piece_4;
        res[4] = R.drawable.piece_5;
        res[5] = R.drawable.piece_6;
        res[6] = R.drawable.piece_7;
        res[7] = R.drawable.piece_8;
        snowView.setSnowRes(res);
        // The confetti starts whether or not an award was set.
        snowView.start(2);
        mRootView.setClickable(true);
        if (award != null) {
            // The amount is appended after the plus sign, so a coin value of 20 shows as "金币 +20".
            powerCardView.setText("体力卡 +" + award.powerCard);
            coinView.setText("金币 +" + award.coin);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Neither button reports to a listener; both only close the dialog.
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_ensure:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Nulling the field after stopping makes a second call skip the stop.
        if (snowView != null) {
            snowView.stop();
            snowView = null;
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }
}
