/*
 * Shows a post-test screen with the user's level, the number of participants, up to six
 * participant avatars, and a retest link with the attempts left this week. onViewCreatedImpl first
 * collects the six avatar views into an ordered list, then reads the MissionDetailInfo from the
 * arguments and binds it. Taps on the start button, the result text and the retest text are
 * forwarded to the GradedActionListener, which must be set through setListener beforehand.
 */
package com.cyvorio.rc.modules.graded;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.MissionDetailInfo;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分级阅读：通测完成，未支付
 */
public class GradedFinishUnfinishFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.tv_user_level)
    TextView levelText;

    @AttachViewId(R.id.tv_result)
    TextView resultText;

    @AttachViewId(R.id.tv_joiners_count)
    TextView joinersCountText;

    @AttachViewId(R.id.iv_joiner_6)
    ImageView joiner6;

    @AttachViewId(R.id.iv_joiner_5)
    ImageView joiner5;

    @AttachViewId(R.id.iv_joiner_4)
    ImageView joiner4;

    @AttachViewId(R.id.iv_joiner_3)
    ImageView joiner3;

    @AttachViewId(R.id.iv_joiner_2)
    ImageView joiner2;

    @AttachViewId(R.id.iv_joiner_1)
    ImageView joiner1;

    @AttachViewId(R.id.tv_retest)
    TextView retestText;

    @AttachViewId(R.id.tv_start)
    TextView startButton;

    private MissionDetailInfo data;

    /**
     * Avatar slots in display order, filled in onViewCreatedImpl before bindData runs; head image
     * i goes to joiner i+1.
     */
    private List<ImageView> joinerViews = new ArrayList<>();

    private GradedActionListener listener;

    public void setListener(GradedActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_finish_test_unfinish_pay, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        StatsReporter.sendStats("399", null, true);

        joinerViews.add(joiner1);
        joinerViews.add(joiner2);
        joinerViews.add(joiner3);
        joinerViews.add(joiner4);
        joinerViews.add(joiner5);
        joinerViews.add(joiner6);

        // The arguments are read without a null check, so the fragment must be created with the
        // 'params_data' argument.
        data = (MissionDetailInfo) getArguments().getSerializable("params_data");
        bindData();
    }

    private void bindData() {
        levelText.setText("Lv" + data.level);
        joinersCountText.setText("" + data.participant);

        if (data.restEvaluation > 0) {
            retestText.setText("重新测试 (本周还有" + data.restEvaluation + "次机会)");
        } else {
            // INVISIBLE rather than GONE keeps the retest line's space in the layout.
            retestText.setVisibility(View.INVISIBLE);
        }

        // Avatars are loaded only when there are at most six: three head images fill joiner1 to
        // joiner3, while seven leave all six slots untouched.
        if (joinerViews != null && data.headImg != null && data.headImg.size() <= 6) {
            for (int i = 0; i < joinerViews.size() && i < data.headImg.size(); i++) {
                ImageLoader.getInstance().loadImage(data.headImg.get(i), new RoundDisplayTarget(joinerViews.get(i), Integer.valueOf(Color.WHITE), Units.ONE_DP * 1), 0, null);
            }
        }


        // Each tap goes straight to the listener, which has no null check, so setListener must
        // come first.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.showJoinDialog();
            }
        });

        resultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openAbilityReport();
            }
        });

        retestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openPractice();
            }
        });
    }

}
