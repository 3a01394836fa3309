/*
 * Shows the result of a finished training level from a GameResult passed in the arguments. A win
 * shows the success panel with the score and a typed reward, an animated badge and a falling-piece
 * effect. A loss shows the fail panel with replay and back buttons. At view creation the outcome
 * is broadcast to GameMapFragment, VideoExplainFragment and SelectMapFragment as
 * "tranining_result", and on a win a "reason" string is added too. The host learns about replay
 * and closing through a ResultListener set with setResultListener. Without a listener the buttons
 * still close the page, but no callback runs.
 */
package com.cyvorio.rc.modules.blockade2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.GameResult;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.modules.gaincartoon.GameMapFragment;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrainingResultFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Callbacks to the host. onReplay receives the homework info from the arguments, and
     * onFinished runs after finish().
     */
    public interface ResultListener {
        void onReplay(HomeworkDetail2 homeworkInfo);

        void onFinished();
    }

    @AttachViewId(R.id.tv_tranining_result_title)
    private TextView titleText;

    @AttachViewId(R.id.iv_tranining_result_img)
    private ImageView resultImage;

    @AttachViewId(R.id.tv_tranining_result_usetime)
    private TextView useTimeText;

    @AttachViewId(R.id.tv_tranining_result_score)
    private TextView scoreText;

    @AttachViewId(R.id.tv_tranining_result_reward)
    private TextView rewardText;

    @AttachViewId(R.id.tv_tranining_result_reward_icon)
    private TextView rewardIconText;

    @AttachViewId(R.id.ll_traninging_result_success)
    private LinearLayout successPanel;

    @AttachViewId(R.id.tv_tranining_result_confirm)
    private TextView confirmButton;

    @AttachViewId(R.id.tv_tranining_result_answer_resolve)
    private TextView answerButton;

    @AttachViewId(R.id.rl_tranining_result_fail)
    private LinearLayout failPanel;

    @AttachViewId(R.id.tv_tranining_result_replay)
    private TextView replayButton;

    @AttachViewId(R.id.tv_tranining_result_backpaly)
    private TextView backButton;

    @AttachViewId(R.id.ll_tranining_result_score_panel)
    private LinearLayout scorePanel;

    @AttachViewId(R.id.ll_tranining_result_reward_panel)
    private LinearLayout rewardPanel;

    @AttachViewId(R.id.tranining_result_snowfall)
    private SnowFall snowFall;

    @AttachViewId(R.id.tv_reward_text)
    private TextView rewardBadgeText;

    private ProgressView manualService;

    /**
     * Used only for a type-4 reward, to show the card details.
     */
    private StudyCardView cardService;

    private GameResult resultInfo;

    private HomeworkDetail2 homeworkInfo;

    /**
     * On a win, selects the broadcast reason: "nextLevel" when true, "refresh_star_num" otherwise.
     */
    private boolean lastSection;

    private String sectionId;

    /**
     * Images for the falling effect: eight pieces on a win, four leaves on a loss.
     */
    private int[] pieceResIds;

    private ResultListener resultListener;
    private SafeClickListener clickListener = new SafeClickListener() {

        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.tv_tranining_result_replay:
                    // Replay only reaches the host when the helper reports enough energy.
                    // Otherwise the click does nothing here.
                    if (getUIFragmentHelper().hasEnoughEnergy()) {
                        if (resultListener != null) {
                            resultListener.onReplay(homeworkInfo);
                        }
                    }
                    break;
                case R.id.tv_tranining_result_confirm:
                case R.id.tv_tranining_result_backpaly:
                    // Both buttons go through finish(), which also notifies the listener.
                    finish();
                    break;
                case R.id.tv_tranining_result_answer_resolve:
                    // Opens the answer-analysis web page for this section, passing sectionId as
                    // the "sectionID" query parameter.
                    String url = ApiUrls.buildUrl("page/QuestionMyAnswer.html", new NameValuePair[]{
                            new BasicNameValuePair("sectionID", sectionId)});
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "作答解析");
                    bundle.putString("weburl", url);
                    bundle.putString("song", "music/look_analysis.mp3");
                    bundle.putInt("args_title_bar_style", 1);
                    getUIFragmentHelper().openWebPage(bundle);
                    break;
            }
        }
    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The arguments must be present. resultInfo in particular is read without a null check
        // when the view is created.
        homeworkInfo = (HomeworkDetail2) getArguments().getSerializable(
                "bundle_args_homework_info");
        lastSection = getArguments().getBoolean("bundle_args_last_section");
        sectionId = getArguments().getString("bundle_args_sectionId");
        resultInfo = (GameResult) getArguments().getSerializable("bundle_args_result_info");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        manualService = (ProgressView) getActivity()
                .getSystemService("com.cyvorio.wb_manual");
        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        return View.inflate(getActivity(), R.layout.layout_tranining_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        Bundle bundle = new Bundle();
        useTimeText.setText(TimeFormatUtils.formatTime(resultInfo.spendTime));
        getUIFragmentHelper().stopMusic();
        if (resultInfo.success) {
            AnalyticsUtils.trackEventName("b_aoshu_grade_level_win");
            getUIFragmentHelper().playMusic("music/tranining_success.mp3", false);
            pieceResIds = new int[]{R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3,
                    R.drawable.piece_4, R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7,
                    R.drawable.piece_8};
            rewardBadgeText.setVisibility(View.VISIBLE);
            successPanel.setVisibility(View.VISIBLE);
            failPanel.setVisibility(View.GONE);
            // Only the buttons of the visible panel get the click listener.
            confirmButton.setOnClickListener(clickListener);
            answerButton.setOnClickListener(clickListener);
            scorePanel.setVisibility(View.VISIBLE);
            rewardPanel.setVisibility(View.VISIBLE);
            titleText.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666));
            titleText.setText("闯关成功");
            resultImage.setImageResource(R.drawable.tranining_result_success2_icon);
            // Values are prefixed with a plus sign; for example, an integral of 30 shows as "+30".
            scoreText.setText("+" + resultInfo.integral);
            rewardText.setText("+" + resultInfo.rewardNum);
            Drawable drawable = null;
            // Reward type 1 is a prompt card, 2 an answer card, 3 gold and 4 an energy card that
            // also shows the card info. Any other value shows "--" with the answer icon. Every
            // branch assigns a drawable, so it is never null below.
            if (resultInfo.rewardType == 1) {
                drawable = getResources().getDrawable(R.drawable.tranining_result_prompt_icon);
                rewardIconText.setText("提示卡");
            } else if (resultInfo.rewardType == 2) {
                drawable = getResources().getDrawable(R.drawable.tranining_result_answer_icon);
                rewardIconText.setText("答题卡");
            } else if (resultInfo.rewardType == 3) {
                drawable = getResources().getDrawable(R.drawable.tranining_result_gold_icon);
                rewardIconText.setText("金    币");
            } else if (resultInfo.rewardType == 4) {
                cardService.showCardInfo(resultInfo.cardInfo);
                drawable = getResources().getDrawable(R.drawable.tranining_result_physical_icon);
                rewardIconText.setText("体力卡");
            } else {
                rewardIconText.setText("--");
                drawable = getResources().getDrawable(R.drawable.tranining_result_answer_icon);
            }
            // setCompoundDrawables draws using the drawable's bounds, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rewardIconText.setCompoundDrawables(drawable, null, null, null);
            rewardIconText.setCompoundDrawablePadding(DensityUtils.dip2px(5.0F));
            // Only a win adds a reason. A loss sends the success flag alone.
            if (lastSection) {
                bundle.putString("reason", "nextLevel");
            } else {
                bundle.putString("reason", "refresh_star_num");
            }
            // The badge shrinks from 10x to normal size on both axes over 500 ms. When that ends,
            // the reward panel plays the shake animation.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(rewardBadgeText, "scaleX", new float[]{10f,
                    1f});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(rewardBadgeText, "scaleY", new float[]{10f,
                    1f});
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleX, scaleY);
            animatorSet.setDuration(500L);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    rewardPanel.startAnimation(anim);
                }
            });
            animatorSet.start();
        } else {
            AnalyticsUtils.trackEventName("b_aoshu_grade_level_lose");
            getUIFragmentHelper().playMusic("music/tranining_fail.mp3", false);
            pieceResIds = new int[]{R.drawable.fail_leaf1, R.drawable.fail_leaf2,
                    R.drawable.fail_leaf3, R.drawable.fail_leaf4};
            rewardBadgeText.setVisibility(View.GONE);
            successPanel.setVisibility(View.GONE);
            failPanel.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(clickListener);
            replayButton.setOnClickListener(clickListener);
            scorePanel.setVisibility(View.GONE);
            rewardPanel.setVisibility(View.GONE);
            titleText.setTextColor(getResources().getColor(R.color.color_main));
            titleText.setText("闯关失败");
            resultImage.setImageResource(R.drawable.tranining_result_fail2_icon);
        }
        snowFall.setSnowRes(pieceResIds);
        snowFall.start(1);
        // SelectMapFragment reloads its list when this flag is true.
        bundle.putBoolean("tranining_result", resultInfo.success);
        notifyFriendsDataChange(bundle);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        // The fragments that receive notifyFriendsDataChange from this page.
        return new Class[]{GameMapFragment.class, VideoExplainFragment.class,
                SelectMapFragment.class};
    }

    @Override
    public void finish() {
        // The base finish runs before the host's onFinished callback.
        super.finish();
        if (resultListener != null) {
            resultListener.onFinished();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The falling effect is stopped together with the view.
        snowFall.stop();
    }

    public void setResultListener(ResultListener resultListener) {
        // The listener is read only when a button is clicked or finish() runs, so it can be set
        // any time before then.
        this.resultListener = resultListener;
    }
}
