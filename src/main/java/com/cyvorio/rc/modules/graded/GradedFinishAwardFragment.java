/*
 * Shows a reward popup after finishing a section. The FinishAward is read from the "finish_award"
 * argument in onCreateImpl. When the view is created, a falling-pieces animation starts, and the
 * coin and points rows are shown only when their values are positive. Tapping the animation view
 * closes the screen, and the animation is stopped when the view is destroyed.
 */
package com.cyvorio.rc.modules.graded;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.SectionResultInfo;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

public class GradedFinishAwardFragment extends BaseFragment {
    @AttachViewId(R.id.ll_gold)
    private LinearLayout goldLayout;
    @AttachViewId(R.id.ll_integral)
    private LinearLayout integralLayout;
    @AttachViewId(R.id.tv_gold)
    private TextView goldText;
    @AttachViewId(R.id.tv_integral)
    private TextView integralText;
    @AttachViewId(R.id.spill_flower_view)
    private SnowFall snowView;

    /**
     * Read in onCreateImpl, which runs before onViewCreatedImpl dereferences it.
     */
    private SectionResultInfo.FinishAward award;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Swiping to close is turned off for this screen.
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        if (null != getArguments()) {
            award = (SectionResultInfo.FinishAward) getArguments().getSerializable("finish_award");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.dialog_layout_graded_finish_award, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Eight piece drawables feed the falling animation; they are set before start is called.
        snowView.setSnowRes(new int[]{R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4
                , R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8});
        snowView.start(2);

        // Zero or negative amounts hide the row. For example, coin 0 and integral 20 show only the
        // points row, with the text "积分+20".
        if (award.coin > 0) {
            goldLayout.setVisibility(View.VISIBLE);
            goldText.setText("金币+" + award.coin);
        } else {
            goldLayout.setVisibility(View.GONE);
        }
        if (award.integral > 0) {
            integralLayout.setVisibility(View.VISIBLE);
            integralText.setText("积分+" + award.integral);
        } else {
            integralLayout.setVisibility(View.GONE);
        }
        // Tapping the animation view closes the popup.
        snowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops the animation here, after super, so it does not keep running once the view is
        // gone.
        snowView.stop();
    }
}
