/*
 * Shows the result report after a science level. onCreateImpl reads the result, the section's
 * questions and the map id from the arguments, and view setup then builds the screen from them.
 * That setup loads themed backgrounds, shows the time spent capped at five minutes, and wires
 * three analysis buttons to open ScienceAnalysisFragment for the matching question. It also picks
 * the title, star, reward, sound and falling pieces by pass or fail. Closing goes only through
 * ResultCloseListener: finish is overridden and the back key is consumed, so the screen stays
 * until whoever set the listener reacts.
 */
package com.cyvorio.rc.modules.science;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.QuestionAnalysisResult;
import com.cyvorio.rc.base.bean.SectionQuestions;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

/**
 * 文件描述：战报
 */
public class ScienceResultFragment extends BaseFragment<MainNavigationFragment> {
    @AttachViewId(R.id.tv_result_usetime)
    private TextView useTimeText;
    /**
     * Read from "bundle_args_result_info"; supplies spendTime in milliseconds, passed, the reward
     * fields and analysisList.
     */
    private QuestionAnalysisResult resultInfo;
    @AttachViewId(R.id.tv_result_title)
    private TextView titleText;
    @AttachViewId(R.id.iv_result_star)
    private ImageView starImage;
    @AttachViewId(com.cyvorio.exercise.R.id.iv_result_bg)
    private ImageView bgImage;
    @AttachViewId(R.id.iv_success_reward)
    private ImageView rewardImage;
    @AttachViewId(R.id.tv_success_reward)
    private TextView rewardText;
    /**
     * Null until setResultListener is called; while it is null, the back key and the bottom button
     * have no closing effect.
     */
    private ResultCloseListener listener;
    @AttachViewId(R.id.btn_bottom_2)
    private TextView bottomButton;
    @AttachViewId(R.id.btn_analyse_1)
    private TextView analyseButton1;
    @AttachViewId(R.id.btn_analyse_2)
    private TextView analyseButton2;
    @AttachViewId(R.id.btn_analyse_3)
    private TextView analyseButton3;
    /**
     * Question list for the section; the analysis buttons read entries 0, 1 and 2 of it.
     */
    private SectionQuestions questionInfo;
    @AttachViewId(R.id.tranining_result_snowfall)
    private SnowFall snowFall;
    /**
     * Filled in onViewCreatedImpl: eight piece drawables on a pass, four leaf drawables on a fail.
     */
    private int[] snowResIds;
    @AttachViewId(R.id.iv_sunshine)
    private ImageView sunshineImage;
    private String mapId;

    @AttachViewId(R.id.iv_result_left_top)
    private ImageView bgTopLeft;
    @AttachViewId(R.id.iv_result_right_top)
    private ImageView bgTopRight;
    @AttachViewId(R.id.iv_result_left_middle)
    private ImageView bgMiddleLeft;
    @AttachViewId(R.id.iv_result_right_middle)
    private ImageView bgMiddleRight;
    @AttachViewId(R.id.iv_result_left_bottom)
    private ImageView bgBottomLeft;
    @AttachViewId(R.id.iv_result_right_bottom)
    private ImageView bgBottomRight;

    /**
     * Slot i holds the button for question i, so markWrongButtons can use the analysis index
     * directly.
     */
    private View[] analyseButtons = new View[3];

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Read at creation so they are ready before onViewCreatedImpl runs.
        resultInfo = (QuestionAnalysisResult) getArguments().getSerializable("bundle_args_result_info");
        questionInfo = (SectionQuestions) getArguments().getSerializable("bundle_args_science_question_info");
        mapId = getArguments().getString("bundle_args_science_map_id");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_science_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Music is stopped 300 ms after view creation, earlier than the 500 ms delay before the
        // pass or fail sound below.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                getUIFragmentHelper().stopMusic();
            }
        },300);

        loadBackgrounds(mapId);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUIFragmentHelper().playMusic("music/science/science_click.mp3", false);
                finish();
            }
        });
        getUIFragmentHelper().stopAudio();
        // Anything over 5 * 60 * 1000 = 300000 ms is shown as exactly 300000 ms; for example,
        // 420000 ms displays the five-minute value.
        if(resultInfo.spendTime > 5 * 60 * 1000) {
            useTimeText.setText("用时" + ":" + TimeFormatUtils.formatMillis(5 * 60 * 1000));
        } else {
            useTimeText.setText("用时" + ":" + TimeFormatUtils.formatMillis(resultInfo.spendTime));
        }

        View.OnClickListener analyseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUIFragmentHelper().playMusic("music/science/science_click.mp3", false);
                AnalyticsUtils.trackEventName("b_science_level_mission_answer_analyze");
                // Copies this fragment's own arguments, so the analysis screen also gets the
                // result, the questions and the map id, plus the chosen question id.
                Bundle bundle = new Bundle(getArguments());
                switch (v.getId()) {
                    case R.id.btn_analyse_1:
                        // Button n maps to question n-1. A null entry leaves the question id out
                        // of the bundle, but the analysis fragment still opens.
                        if (questionInfo.questions.get(0) != null) {
                            bundle.putString("bundle_args_science_question_id", questionInfo.questions.get(0).questionId);
                        }
                        break;
                    case R.id.btn_analyse_2:

                        if (questionInfo.questions.get(1) != null) {
                            bundle.putString("bundle_args_science_question_id", questionInfo.questions.get(1).questionId);
                        }
                        break;
                    case R.id.btn_analyse_3:

                        if (questionInfo.questions.get(2) != null) {
                            bundle.putString("bundle_args_science_question_id", questionInfo.questions.get(2).questionId);
                        }
                        break;
                    default:
                        break;
                }
                ScienceAnalysisFragment fragment = newFragment(getActivity(),
                        ScienceAnalysisFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        };
        analyseButton1.setOnClickListener(analyseClickListener);
        analyseButton2.setOnClickListener(analyseClickListener);
        analyseButton3.setOnClickListener(analyseClickListener);

        // Pass branch: starts the rotating sunshine, schedules the success sound after 500 ms, and
        // shows the success title, star and reward.
        if (resultInfo.passed) {
            Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            sunshineImage.startAnimation(operatingAnim);
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getUIFragmentHelper().playMusic("music/science/science_result_success.mp3", false);
                }
            },500);

            titleText.setText("闯关成功");
            starImage.setImageResource(R.drawable.science_star_success);
            showRewardItem(rewardImage, rewardText, resultInfo.rewardType, resultInfo.rewardCount);
            snowResIds = new int[]{
                    R.drawable.piece_1,
                    R.drawable.piece_2,
                    R.drawable.piece_3,
                    R.drawable.piece_4,
                    R.drawable.piece_5,
                    R.drawable.piece_6,
                    R.drawable.piece_7,
                    R.drawable.piece_8
            };
        } else {
            // Fail branch: the sunshine is hidden rather than animated, and the reward text
            // becomes an encouragement instead of a reward.
            sunshineImage.setVisibility(View.INVISIBLE);
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getUIFragmentHelper().playMusic("music/science/science_result_fail.mp3", false);
                }
            },500);

            starImage.setImageResource(R.drawable.science_star_fail);
            titleText.setText("闯关失败");
            rewardText.setText("别灰心，继续加油");
            snowResIds = new int[]{
                    R.drawable.fail_leaf1,
                    R.drawable.fail_leaf2,
                    R.drawable.fail_leaf3,
                    R.drawable.fail_leaf4
            };
        }

        // The array must be filled before markWrongButtons, which indexes it.
        analyseButtons[0] = analyseButton1;
        analyseButtons[1] = analyseButton2;
        analyseButtons[2] = analyseButton3;
        markWrongButtons();
        snowFall.setSnowRes(snowResIds);
        snowFall.start(2);
        // Sent with an empty bundle; the related fragment classes are the ones returned by
        // getFriendsTags.
        notifyFriendsDataChange(new Bundle());
    }

    private void markWrongButtons() {
        // Walks analysisList rather than the button array. Entry i with isRight other than 1 turns
        // button i red, and right answers keep the layout background; isRight values 1, 0, 1 mark
        // only the second button.
        for (int i = 0; i < resultInfo.analysisList.size(); i++) {
            if (resultInfo.analysisList.get(i).isRight != 1) {
                analyseButtons[i].setBackgroundResource(R.drawable.science_result_button_red);
            }
        }
    }

    /**
     * Every path is resolved through the map's theme directory. The main background falls back to
     * the science_plant_bg placeholder, while the six side pieces pass 0 as the placeholder.
     */
    private void loadBackgrounds(String mapId) {
        ScienceTheme theme = new ScienceTheme(mapId);
        String detailBg = theme.getImagePath("science_detail_bg.png");
        ImageLoader.getInstance().loadImage(detailBg, bgImage, R.drawable.science_plant_bg);

        String bgTopLeft = theme.getImagePath("science_result_bgTopLeft.png");
        String bgTopRight = theme.getImagePath("science_result_bgTopRight.png");
        String bgMiddleLeft = theme.getImagePath("science_result_bgMiddleLeft.png");
        String bgMiddleRight = theme.getImagePath("science_result_bgMiddleRight.png");
        String bgBottomLeft = theme.getImagePath("science_result_bgBottomLeft.png");
        String bgBottomRight = theme.getImagePath("science_result_bgBottomRight.png");
        // The local path strings share their names with the view fields, so the this. prefix is
        // needed to reach the ImageViews.
        ImageLoader.getInstance().loadImage(bgTopLeft, this.bgTopLeft, 0);
        ImageLoader.getInstance().loadImage(bgTopRight, this.bgTopRight, 0);
        ImageLoader.getInstance().loadImage(bgMiddleLeft, this.bgMiddleLeft, 0);
        ImageLoader.getInstance().loadImage(bgMiddleRight, this.bgMiddleRight, 0);
        ImageLoader.getInstance().loadImage(bgBottomLeft, this.bgBottomLeft, 0);
        ImageLoader.getInstance().loadImage(bgBottomRight, this.bgBottomRight, 0);
    }

    /**
     * Reward types 3, 4 and 5 each set an icon and a count text. Other types leave both as they
     * are in the layout.
     */
    private void showRewardItem(ImageView rewardImage, TextView rewardText, int rewardType, int rewardCount) {
        switch (rewardType) {
            case 4:
                rewardImage.setImageResource(R.drawable.science_power_card_result);
                rewardText.setText("体力卡" + "+" + rewardCount);
                break;
            case 3:
                rewardImage.setImageResource(R.drawable.science_gold_result);
                rewardText.setText("金币" + "+" + rewardCount);
                break;
            case 5:
                rewardImage.setImageResource(R.drawable.science_icon_cartoon_result);
                rewardText.setText("漫画卡" + "+" + rewardCount);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Stops any music still playing when the fragment pauses, including the delayed result
        // sound if it has begun.
        getUIFragmentHelper().stopMusic();
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle arguments) {
        // A new array of the main, video explanation and map fragment classes is built on each
        // call.
        return new Class[]{
                ScienceMainFragment.class,
                VideoExplainFragment.class,
                ScienceMapFragment.class,
        };
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    public void setResultListener(ResultCloseListener resultListener) {
        listener = resultListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returns true) whether or not a listener is set; all other keys
        // go to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onClose();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public interface ResultCloseListener {
        public void onClose();
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
    }

}
