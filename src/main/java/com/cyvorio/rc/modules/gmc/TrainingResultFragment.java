/*
 * Shows the score screen after a set of contest questions is submitted, using an ExamResultInfo
 * passed in the arguments. onCreateImpl reads the arguments. onViewCreatedImpl then chooses the
 * pass or fail look, the stars, reward rows, music and falling pieces, and sends the star and
 * medal result to the fragment classes named by getFriendsTags. The confirm button, the back key
 * and finish all route to the OnFinishListener instead of closing the page. The analysis button
 * opens AnalysisFragment only when the analysis was bought or a matching purchase broadcast has
 * set levelFinished; otherwise it shows a purchase dialog.
 */
package com.cyvorio.rc.modules.gmc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.ExamResultInfo;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.analysis.AnalysisFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.unlock.dialog.BuyParserTipsDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.studycard.GmcMissionFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

/**
 * 做完题目提交后, 显示得分的页面
 *
 */
public class TrainingResultFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Lets the host decide how to leave this page. Confirm, the back key and finish all call it,
     * and when none is set, none of them closes anything.
     */
    public interface OnFinishListener {

        void onFinish();
    }

    @AttachViewId(R.id.tv_tranining_result_title)
    private TextView titleView;

    @AttachViewId(R.id.iv_tranining_result_img)
    private ImageView resultImage;

    @AttachViewId(R.id.tv_tranining_result_usetime)
    private TextView useTimeView;

    @AttachViewId(R.id.iv_tranining_result_star_middle)
    private ImageView middleStar;

    @AttachViewId(R.id.iv_tranining_result_star_left)
    private ImageView leftStar;

    @AttachViewId(R.id.iv_tranining_result_star_right)
    private ImageView rightStar;

    @AttachViewId(R.id.tv_tranining_result_fail_tips)
    private View failTips;

    @AttachViewId(R.id.ll_tranining_result_score_panel)
    private LinearLayout scorePanel;

    @AttachViewId(R.id.traing_result_right_count)
    private TextView rightCountView;

    @AttachViewId(R.id.tv_tranining_result_score)
    private TextView scoreView;

    @AttachViewId(R.id.all_through_prize)
    private View allThroughPrize;

    @AttachViewId(com.cyvorio.exercise.R.id.reward_tip)
    private TextView rewardTip;

    @AttachViewId(R.id.tv_tranining_result_first_score_icon)
    private ImageView firstScoreIcon;

    @AttachViewId(R.id.tv_tranining_result_first_score)
    private TextView firstScoreView;

    @AttachViewId(R.id.tv_tranining_result_first_conis_icon)
    private ImageView firstCoinIcon;

    @AttachViewId(R.id.tv_tranining_result_first_conis)
    private TextView firstCoinView;

    @AttachViewId(R.id.tv_tranining_result_first_card_icon)
    private ImageView firstCardIcon;

    @AttachViewId(R.id.tv_tranining_result_first_card)
    private TextView firstCardView;

    @AttachViewId(R.id.all_star_score)
    private View allStarScore;

    @AttachViewId(R.id.all_star_coin)
    private View allStarCoin;

    @AttachViewId(R.id.all_star_card)
    private View allStarCard;

    @AttachViewId(R.id.ll_traninging_result_operator)
    private LinearLayout operatorLayout;

    @AttachViewId(R.id.tv_tranining_result_confirm)
    private TextView confirmButton;

    @AttachViewId(R.id.tv_tranining_result_answer_resolve)
    private TextView resolveButton;

    @AttachViewId(R.id.tranining_result_snowfall)
    private SnowFall snowFall;

    /**
     * Drawable ids for the falling-piece animation, set in onViewCreatedImpl: eight pieces on a
     * pass, four leaves on a fail.
     */
    private int[] pieceResources;

    private OnFinishListener finishListener;

    private ExamResultInfo resultInfo;

    /**
     * Shared by the confirm and analysis buttons and dispatched on the clicked view's id.
     */
    private SafeClickListener clickListener = new SafeClickListener() {

        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.tv_tranining_result_confirm:
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                    break;
                case R.id.tv_tranining_result_answer_resolve:
                    // resultInfo comes from onCreateImpl; levelFinished can only become true
                    // through onFriendsDataChange.
                    if (resultInfo.isBuyAnalysis || levelFinished) {
                        Bundle bundle = new Bundle();
                        // Copies the section id and index from this fragment's own arguments into
                        // the new fragment's "sectionId" and "index" keys.
                        bundle.putString("sectionId", getArguments().getString("bundle_args_sectionId"));
                        bundle.putInt("index", getArguments().getInt("bundle_args_gmc_index"));
                        AnalysisFragment fragment = BaseFragment.newFragment(getActivity(), AnalysisFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    } else {
                        // Without access the purchase dialog opens instead, carrying the "level"
                        // argument and shown on top of this fragment.
                        BuyParserTipsDialog dialog = (BuyParserTipsDialog) BaseDialog.createCenterDialog(getActivity(), BuyParserTipsDialog.class, 35);
                        dialog.level = getArguments().getString("level");
                        dialog.show(TrainingResultFragment.this);
                    }
                // The analysis case has no break and falls into default, which only breaks, so
                // nothing more runs.
                default:
                    break;
            }
        }
    };

    /**
     * Read from the arguments and compared with the section id carried by purchase broadcasts.
     */
    private String level;

    /**
     * Stays false until a purchase broadcast for this level arrives.
     */
    private boolean levelFinished = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Arguments must hold a serializable ExamResultInfo under this key; if it is missing,
        // resultInfo is null and onViewCreatedImpl fails on its first access.
        resultInfo = (ExamResultInfo) getArguments().getSerializable("bundle_args_result_info");
        level = getArguments().getString("level");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_gmc_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        useTimeView.setText(TimeFormatUtils.formatTime(resultInfo.spendTime));

        confirmButton.setOnClickListener(clickListener);
        resolveButton.setOnClickListener(clickListener);
        showStars(resultInfo.stars);
        // Stops any music already playing so it does not overlap the pass or fail sound started
        // below.
        getUIFragmentHelper().stopMusic();
        if (resultInfo.isPass) {
            AnalyticsUtils.trackEventName("b_sony_grade_level_win");
            getUIFragmentHelper().playMusic("music/tranining_success.mp3", false);
            pieceResources = new int[]{R.drawable.piece_1,
                    R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4,
                    R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7,
                    R.drawable.piece_8};
            titleView.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666));
            titleView.setText("闯关成功");
            resultImage.setImageResource(R.drawable.tranining_result_success_icon);
            failTips.setVisibility(View.GONE);

            scorePanel.setVisibility(View.VISIBLE);
            // The star count is formatted into the right-count string, so three stars shows as a
            // count of 3.
            rightCountView.setText(getString(R.string.gmc_right_count, resultInfo.stars));
            scoreView.setText("+" + resultInfo.regularIntegral);

            // Three stars shows the full-star prize area unless allStarsPassed is already set, in
            // which case the whole area is hidden. Each reward row is hidden when its amount is 0
            // or less. Example: awardIntegral 20, coin 0, manualCardNum 1 shows "+20" and "+1",
            // and the coin row is gone.
            if (resultInfo.stars == 3) {
                allThroughPrize.setVisibility(View.VISIBLE);
                rewardTip.setVisibility(View.GONE);
                if (!resultInfo.allStarsPassed) {
                    if (resultInfo.awardIntegral > 0) {
                        firstScoreView.setText("+" + resultInfo.awardIntegral);
                        firstScoreIcon.setImageResource(R.drawable.tranining_result_score_icon);
                    } else {
                        allStarScore.setVisibility(View.GONE);
                    }
                    if (resultInfo.coin > 0) {
                        firstCoinView.setText("+" + resultInfo.coin);
                        firstCoinIcon.setImageResource(R.drawable.tranining_result_gold_icon);
                    } else {
                        allStarCoin.setVisibility(View.GONE);
                    }
                    if (resultInfo.manualCardNum > 0) {
                        firstCardView.setText("+" + resultInfo.manualCardNum);
                        firstCardIcon.setImageResource(R.drawable.tranining_result_physical_icon);
                    } else {
                        allStarCard.setVisibility(View.GONE);
                    }
                } else {
                    allThroughPrize.setVisibility(View.GONE);
                }
            } else {
                // Fewer than three stars shows the server-supplied rewardTips text instead of the
                // prize area.
                allThroughPrize.setVisibility(View.GONE);
                rewardTip.setVisibility(View.VISIBLE);
                rewardTip.setText(resultInfo.rewardTips);
            }
        } else {
            AnalyticsUtils.trackEventName("b_sony_grade_level_lose");
            getUIFragmentHelper().playMusic("music/tranining_fail.mp3", false);
            pieceResources = new int[]{R.drawable.fail_leaf1,
                    R.drawable.fail_leaf2, R.drawable.fail_leaf3,
                    R.drawable.fail_leaf4};
            titleView.setTextColor(getResources().getColor(R.color.color_main));
            titleView.setText("闯关失败");
            resultImage.setImageResource(R.drawable.tranining_result_fail_icon);
            failTips.setVisibility(View.VISIBLE);

            scorePanel.setVisibility(View.GONE);
            // On a fail the score panel is removed and the button row is pushed 102dp from the
            // top; the cast needs the row's parent to use margin-capable layout params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) operatorLayout
                    .getLayoutParams();
            params.topMargin = DensityUtils.dip2px(102.0f);
        }
        // Both branches set pieceResources, so it is never null at this point.
        snowFall.setSnowRes(pieceResources);
        snowFall.start(1);

        // Broadcasts gmcStarChangeAction with the medal and stars to the fragments returned by
        // getFriendsTags, so they can refresh their own star state.
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, BroadcastActions.gmcStarChangeAction);
        bundle.putSerializable("args_gmc_result2", resultInfo.medal);
        bundle.putSerializable("args_gmc_result1", resultInfo.stars);
        notifyFriendsDataChange(bundle);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Fragment classes that receive this page's broadcasts through notifyFriendsDataChange.
        return new Class[]{MissionFragment.class, GmcMissionFragment.class};
    }

    /**
     * 3 fills all three stars, 2 fills left and middle, and 1 fills only the left. Any other value
     * (0, negative, above 3) sets all three to empty. For 1 and 2, the unfilled stars keep
     * whatever image the layout gives them.
     */
    private void showStars(int stars) {
        switch(stars) {
            case 3:
                leftStar.setImageResource(R.drawable.tranining_result_left_star_full);
                middleStar.setImageResource(R.drawable.tranining_result_middle_star_full);
                rightStar.setImageResource(R.drawable.tranining_result_right_star_full);
                break;
            case 2:
                leftStar.setImageResource(R.drawable.tranining_result_left_star_full);
                middleStar.setImageResource(R.drawable.tranining_result_middle_star_full);
                break;
            case 1:
                leftStar.setImageResource(R.drawable.tranining_result_left_star_full);
                break;
            default:
                leftStar.setImageResource(R.drawable.tranining_result_left_star_empty);
                middleStar.setImageResource(R.drawable.tranining_result_middle_star_empty);
                rightStar.setImageResource(R.drawable.tranining_result_right_star_empty);
                break;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops the falling-piece animation when the view is torn down.
        snowFall.stop();
    }

    public void setFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, even when no listener is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (finishListener != null) {
                finishListener.onFinish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Does not call super.finish, so the page closes only if the listener does it.
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Reacts only to gmcBuyAnalysisAction. It sets levelFinished when level is non-empty and
        // the broadcast section id is empty or equal to level. Example: level "5" with id "5" or
        // "" unlocks the analysis; id "6" leaves it locked.
        String key = intent.getStringExtra(BroadcastActions.extraAction);
        if (BroadcastActions.gmcBuyAnalysisAction.equals(key)) {
            String sectionId = intent.getStringExtra(BroadcastActions.gmcSectionIdByLevelKey);
            if (!TextUtils.isEmpty(level)
                    && (TextUtils.isEmpty(sectionId) || level.equals(sectionId))) {
                levelFinished = true;
            }
        }
    }
}
