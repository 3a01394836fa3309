/*
 * Shows a reward popup with falling picture pieces behind two reward lines. The lines are filled
 * from the AddWechatAlert passed to setAwardDetail. The detail must be set before the view is
 * created, because the texts are written only in onViewCreatedImpl; when it is null, the two
 * TextViews keep their layout text. Both the close icon and the confirm button finish the dialog,
 * and onDestroyViewImpl releases the SnowFall view.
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

/**
 * 加微信奖励弹出对话框
 */
public class WechatAwardDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = WechatAwardDialog.class.getName();

    @AttachViewId(R.id.iv_close)
    private ImageView closeView;

    @AttachViewId(R.id.btn_ensure)
    private TextView confirmButton;

    @AttachViewId(R.id.tv_power_card)
    private TextView powerCardText;

    @AttachViewId(R.id.tv_coin)
    private TextView coinText;

    @AttachViewId(R.id.spill_flower_view)
    private SnowFall snowFall;

    // 奖励的详情
    private CourseInfo.AddWechatAlert awardDetail;


    public void setAwardDetail(CourseInfo.AddWechatAlert awardDetail) {
        this.awardDetail = awardDetail;
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_popover_add_wechat_award, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_black_60));
        confirmButton.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // The whole array is passed to setSnowRes, so the drawables SnowFall is given are exactly
        // the ones listed here.
        int[] resIds = {
                R.drawable.piece_1,
                R.drawable.piece_2,
                R.drawable.piece_3,
                R.drawable.piece_4,
                R.drawable.piece_5,
                R.drawable.piece_6,
                R.drawable.piece_7,
                R.drawable.piece_8,
        };

        snowFall.setSnowRes(resIds);
        snowFall.start(2);
        // A clickable root consumes touches, so taps do not fall through to the screen behind the
        // dialog.
        mRootView.setClickable(true);
        if(awardDetail!=null){
            // The values are concatenated as they are. For example, powerCard 3 and coin 50 read
            // "体力卡 +3" and "金币 +50".
            powerCardText.setText("体力卡 +" + awardDetail.powerCard);
            coinText.setText("金币 +" + awardDetail.coin);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_ensure:
                finish();
                break;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Released after the parent's teardown, and the field is nulled so a second call finds
        // nothing to release.
        if (snowFall != null) {
            snowFall.release();
            snowFall = null;
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }


}
