/*
 * Shows the result of a one-on-one challenge from a PkResult passed in the arguments. onCreateImpl
 * reads the result and the section name, and onCreateViewImpl fills both players' name, school,
 * level, accuracy, time and rank and styles each side as winner or loser. onViewCreatedImpl may
 * then open a treasure box in a child fragment. A single listener set through addPlayerListener
 * hears about the outcome when the user taps the exit text, presses back, or the fragment
 * finishes. The win styling starts looping reward animations and the graded entry starts a looping
 * shake, and onDestroyViewImpl cancels all of them.
 */
package com.cyvorio.rc.modules.arena.freepractice;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.common.ShakeAnimationUtil;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.base.bean.PkResult;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.blockade.BlockadeCallbacks;
import com.cyvorio.rc.modules.blockade.LevelUpgradeFragment;
import com.cyvorio.rc.modules.blockade.treasure.TreasureBoxFragment;
import com.cyvorio.rc.modules.graded.GradedMainFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * 挑战结果界面
 */
public class FreePracticeResultFragment extends BaseFragment<MainNavigationFragment> {

    private TextView titleText;

    private TextView rewardText;
    private TextView integralText;
    private TextView exitText;

    private ImageView backImage;

    private ImageView hintImage;
    // 星星闪烁动画
    private ImageView rewardStarsImage;
    // 旋转光效动画
    private ImageView rewardShiningImage;

    private View panelView;

    private ImageView myIconView;
    private TextView myNameText;
    private ImageView myLevelImage;
    private TextView myAddressText;
    private TextView myRateText;
    private TextView myTimeText;

    // 我的排名
    private TextView myRankText;
    private ImageView myRankIcon;
    private View myRateLayout;
    private View myRankLayout;
    private ImageView myWinImage;

    private ImageView otherIconView;
    private TextView otherNameText;
    private ImageView otherLevelImage;
    private TextView otherAddressText;
    private TextView otherRateText;
    private TextView otherTimeText;

    // 对手的排名
    private TextView otherRankText;
    private ImageView otherRankIcon;
    private View otherRateLayout;
    private View otherRankLayout;
    private ImageView otherWinImage;

    private ImageView monkeyImage;
    /**
     * Created only when the result offers the graded entry, and cancelled and cleared in
     * onDestroyViewImpl.
     */
    private ObjectAnimator monkeyAnimator;

    /**
     * Set only once a treasure box has been opened in onViewCreatedImpl; onKeyDown uses it so that
     * back closes the box first.
     */
    private TreasureBoxFragment prizeFragment;
    /**
     * Set from the arguments in onCreateImpl and read by every later step that fills the views or
     * opens the treasure box.
     */
    private PkResult resultInfo;
    /**
     * Only one listener is kept, and addPlayerListener replaces any earlier one. While it is null,
     * exit taps do nothing and back falls through to the default handling.
     */
    private BlockadeCallbacks.Callback2<PkResult> resultListener;

    private String sectionName;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);

        // Both values come from the arguments Bundle, so the caller must set them before the
        // fragment is shown. sectionName may be absent, and then the layout's own title stays.
        sectionName = getArguments().getString("bundle_args_sectionName");
        resultInfo = (PkResult) getArguments().getSerializable("bundle_args_result_info");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View rootView = View.inflate(getActivity(), R.layout.layout_pk_free_practice_result, null);
        myIconView = (ImageView) rootView.findViewById(R.id.pk_result_myicon);
        myNameText = (TextView) rootView.findViewById(R.id.pk_result_myname);
        myLevelImage = (ImageView) rootView.findViewById(R.id.pk_result_mylevel_img);
        myAddressText = (TextView) rootView.findViewById(R.id.pk_result_myaddress);
        myRateText = (TextView) rootView.findViewById(R.id.pk_result_myrate);
        myTimeText = (TextView) rootView.findViewById(R.id.pk_result_mytime);
        myRankLayout = rootView.findViewById(R.id.pk_result_myrank_layout);
        myRankText = (TextView) rootView.findViewById(R.id.pk_result_myrank);
        myRankIcon = (ImageView) rootView.findViewById(R.id.pk_result_myrank_icon);
        myRateLayout = rootView.findViewById(R.id.pk_result_rate_layout_my);
        myWinImage = (ImageView) rootView.findViewById(R.id.pk_result_mywin);

        otherIconView = (ImageView) rootView.findViewById(R.id.pk_result_othericon);
        otherNameText = (TextView) rootView.findViewById(R.id.pk_result_othername);
        otherLevelImage = (ImageView) rootView.findViewById(R.id.pk_result_otherlevel_img);
        otherAddressText = (TextView) rootView.findViewById(R.id.pk_result_otheraddress);
        otherRateText = (TextView) rootView.findViewById(R.id.pk_result_otherrate);
        otherTimeText = (TextView) rootView.findViewById(R.id.pk_result_othertime);
        otherRankLayout = rootView.findViewById(R.id.pk_result_otherrank_layout);
        otherRankText = (TextView) rootView.findViewById(R.id.pk_result_otherrank);
        otherRankIcon = (ImageView) rootView.findViewById(R.id.pk_result_otherrank_icon);
        otherRateLayout = rootView.findViewById(R.id.pk_result_rate_layout_other);
        otherWinImage = (ImageView) rootView.findViewById(R.id.pk_result_otherwin);
        rewardStarsImage = (ImageView) rootView.findViewById(
                R.id.iv_pk_result_reward_stars);
        rewardShiningImage = (ImageView) rootView.findViewById(
                R.id.iv_pk_result_reward_shining);
        backImage = (ImageView) rootView.findViewById(R.id.iv_free_practice_back);
        titleText = (TextView) rootView.findViewById(R.id.tv_free_practice_title);
        rewardText = (TextView) rootView.findViewById(R.id.tv_pk_result_reward);
        integralText = (TextView) rootView.findViewById(R.id.tv_pk_result_integral);
        View myRankPanel = rootView.findViewById(R.id.pk_result_myrank_panel);
        View otherRankPanel = rootView.findViewById(R.id.pk_result_otherrank_panel);
        // The rank panels are hidden when the caller passed the class PK source flag, and they are
        // shown otherwise.
        myRankPanel.setVisibility(isFromClassPk() ? View.GONE : View.VISIBLE);
        otherRankPanel.setVisibility(isFromClassPk() ? View.GONE : View.VISIBLE);
        panelView = rootView.findViewById(R.id.pk_result_panel);
        hintImage = (ImageView) rootView.findViewById(R.id.pk_result_hint);
        exitText = (TextView) rootView.findViewById(R.id.pk_result_exit);
        monkeyImage = (ImageView) rootView.findViewById(R.id.iv_monkey);

        // When the result offers the graded entry, tapping the monkey opens GradedMainFragment;
        // otherwise the monkey is hidden and no animator is created.
        if (resultInfo.showGraded) {
            monkeyImage.setVisibility(View.VISIBLE);
            monkeyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GradedMainFragment fragment = newFragment(
                            getActivity(), GradedMainFragment.class);
                    showFragment(fragment);
                }
            });
            monkeyAnimator = ShakeAnimationUtil.createShakeAnimator(monkeyImage, 3);
            // The shake repeats without end, so it keeps going until onDestroyViewImpl
            // stops it.
            monkeyAnimator.setRepeatCount(ValueAnimator.INFINITE);
            monkeyAnimator.start();
        } else {
            monkeyImage.setVisibility(View.GONE);
        }

        if (sectionName != null) {
            titleText.setText(sectionName);
        }
        // finish is overridden below to notify the listener, so this back button also reports
        // onSuccess.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (resultInfo != null) {
            // Exactly "Y" gives the continue label, and any other value, null included, gives the
            // retry label. This test is case-sensitive, while the tests below ignore case.
            exitText.setText(TextUtils.equals(resultInfo.isWin, "Y") ? "继续挑战" : "重新挑战");
            exitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resultListener != null) {
                        // On a win the listener gets onFailure first and then onSuccess; on any
                        // other result only onSuccess is called.
                        if (resultInfo != null && "Y".equalsIgnoreCase(resultInfo.isWin)) {
                            resultListener.onFailure();
                        }
                        resultListener.onSuccess();
                    }
                }
            });

            // 我的信息
            if (resultInfo.userName != null) {
                myNameText.setText(resultInfo.userName);
            }
            ImageLoader.getInstance().loadImage(
                    resultInfo.headPhoto, new ImageViewTarget(myIconView),
                    R.drawable.default_student, null);
            if (resultInfo.school != null) {
                myAddressText.setText(resultInfo.school);
            }
            // The grade id is turned into a String by concatenation before the drawable lookup,
            // e.g. 3 becomes "3".
            myLevelImage.setImageResource(AppUtils.getLevelDrawableId("" + resultInfo.gradeId));
            // The rate is shown as given with a percent sign and is not rounded here, e.g. 85
            // shows "85%".
            myRateText.setText(resultInfo.rightRate + "%");
            String myTime = TimeFormatUtils.formatTime(resultInfo.spendTime);
            // formatTime may return null, and then "未知" is shown instead.
            myTimeText.setText(myTime == null ? "未知" : myTime);
            myRankText.setText(resultInfo.rank + "");

            // 对手信息
            if (resultInfo.pkUserName != null) {
                otherNameText.setText(resultInfo.pkUserName);
            }
            ImageLoader.getInstance().loadImage(
                    resultInfo.pkHeadPhoto, new ImageViewTarget(otherIconView),
                    R.drawable.default_student, null);
            if (resultInfo.pkSchool != null) {
                otherAddressText.setText(resultInfo.pkSchool);
            }
            otherLevelImage.setImageResource(AppUtils.getLevelDrawableId(""
                    + resultInfo.pkGradeId));
            otherRateText.setText(resultInfo.pkRightRate + "%");
            String otherTime = TimeFormatUtils.formatTime(resultInfo.pkSpendTime);
            otherTimeText.setText(otherTime == null ? "未知" : otherTime);
            otherRankText.setText(resultInfo.pkRank + "");
            // This runs after every text is set because it restyles the same views for the win or
            // loss case. The win test ignores case.
            onVisibilityChanged("Y".equalsIgnoreCase(resultInfo.isWin));
            // Zero leaves the reward and integral texts at their layout visibility. Any other
            // value shows both, e.g. 20 gives "积分+20".
            if (resultInfo.addIntegral != 0) {
                rewardText.setVisibility(View.VISIBLE);
                integralText.setVisibility(View.VISIBLE);
                integralText.setText("积分+" + resultInfo.addIntegral);
            }
        }
        // The fl_id_empty container is added to the base fragment's root rather than to rootView.
        // It must exist before onViewCreatedImpl commits the treasure box into it, and it is added
        // only when the result carries a box.
        if (getRootView() != null && resultInfo.box != null) {
            FrameLayout fl = new FrameLayout(getActivity());
            fl.setId(com.cyvorio.exercise.R.id.fl_id_empty);
            getRootView().addView(fl);
        }
        rootView.setBackgroundResource(R.drawable.bg_free_practice);
        return rootView;

    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The treasure box is skipped when the per-user pure setting is on. Its key joins the
        // setting name with the current user name.
        if (!PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false)) {
            if (resultInfo.box != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("prize_key", resultInfo.box);
                prizeFragment = newFragment(getActivity(),
                        TreasureBoxFragment.class);
                prizeFragment.setArguments(bundle);

                prizeFragment.setAnimationType(AnimationType.ANIM_NONE);
                // When the box closes with a level-up result, the upgrade screen is shown. A null
                // level or a result without an upgrade shows nothing further.
                prizeFragment.setListener(new TreasureBoxFragment.PrizeClosedListener() {
                    @Override
                    public void onClosed(IntegralLevel integralLevel) {
                        if (integralLevel != null && integralLevel.isUpgrade) {
                            LevelUpgradeFragment fragment = newFragment(
                                    getActivity(), LevelUpgradeFragment.class);
                            fragment.setAnimationType(AnimationType.ANIM_NONE);
                            fragment.setUpgradeInfo(integralLevel);
                            showFragment(fragment);
                        }
                    }
                });
                // replace targets the container added in onCreateViewImpl. The child fragment
                // manager ties the box to this fragment's lifecycle.
                FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction();
                mTransaction.replace(com.cyvorio.exercise.R.id.fl_id_empty, prizeFragment);
                mTransaction.commit();
            }
        }
    }

    /**
     * Applies the win or loss look to both columns and plays the matching sound. On a win the rank
     * icons show up and down arrows and the reward animations start. On a loss both rank icons are
     * hidden and no reward animation runs.
     */
    private void onVisibilityChanged(boolean resultSuccess) {
        if (resultSuccess) {
            getUIFragmentHelper().playAudio("music/winwinwin.mp3", false);
            hintImage.setImageResource(R.drawable.free_practice_pk_result_success);
            myRateLayout.setBackgroundResource(R.drawable.pk_result_layout_win);
            myRateText.setBackgroundResource(R.drawable.pk_result_rate_win);
            myTimeText.setBackgroundResource(R.drawable.pk_result_rate_win);
            myRankLayout.setBackgroundResource(R.drawable.pk_result_rate_win);
            myRankIcon.setImageResource(R.drawable.pk_result_myrank_icon_up);
            otherRateLayout.setBackgroundResource(R.drawable.pk_result_layout_fail);
            otherRateText.setBackgroundResource(R.drawable.pk_result_rate_fail);
            otherTimeText.setBackgroundResource(R.drawable.pk_result_rate_fail);
            otherRankLayout.setBackgroundResource(R.drawable.pk_result_rate_fail);
            otherRankIcon.setImageResource(R.drawable.pk_result_myrank_icon_down);
            myWinImage.setImageResource(R.drawable.classpk_win);
            otherWinImage.setImageResource(R.drawable.classpk_failure);
            // Starts the looping reward star and shining animations.
            detachVideo();

        } else {
            getUIFragmentHelper().playAudio("music/battle_lost_02.mp3", false);
            hintImage.setImageResource(R.drawable.free_practice_pk_result_fail);
            myRateLayout.setBackgroundResource(R.drawable.pk_result_layout_fail);
            otherRateLayout.setBackgroundResource(R.drawable.pk_result_layout_win);
            myRateLayout.setBackgroundResource(R.drawable.pk_result_layout_fail);
            myRateText.setBackgroundResource(R.drawable.pk_result_rate_fail);
            myTimeText.setBackgroundResource(R.drawable.pk_result_rate_fail);
            myRankLayout.setBackgroundResource(R.drawable.pk_result_rate_fail);
            myRankIcon.setVisibility(View.GONE);
            otherRateLayout.setBackgroundResource(R.drawable.pk_result_layout_win);
            otherRateText.setBackgroundResource(R.drawable.pk_result_rate_win);
            otherTimeText.setBackgroundResource(R.drawable.pk_result_rate_win);
            otherRankLayout.setBackgroundResource(R.drawable.pk_result_rate_win);
            otherRankIcon.setVisibility(View.GONE);
            myWinImage.setImageResource(R.drawable.classpk_failure);
            otherWinImage.setImageResource(R.drawable.classpk_win);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true when back is handled here without the default handling.
        boolean keyUp = true;
        // Back closes an open treasure box first. Otherwise it
        // hands the result to the listener, and only with no listener does it fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (prizeFragment != null && !prizeFragment.isFinishing()) {
                prizeFragment.finish();
            } else if (resultListener != null) {
                resultListener.onSuccess();
            } else {
                keyUp = super.onKeyDown(keyCode, event);
            }
        } else {
            keyUp = super.onKeyDown(keyCode, event);
        }
        return keyUp;
    }

    @Override
    public void onDestroyViewImpl() {
        // It also hides the reward images, so it runs before super tears down the view.
        this.stopAnimations();
        if (monkeyAnimator != null) {
            monkeyAnimator.cancel();
            monkeyAnimator = null;
        }
        super.onDestroyViewImpl();
    }

    @Override
    public void finish() {
        // The listener is notified after the base finish completes.
        super.finish();
        if (resultListener != null) {
            resultListener.onSuccess();
        }
    }

    /**
     * Must be called for exit taps and back presses to report the outcome. A later call replaces
     * the earlier listener.
     */
    public void addPlayerListener(BlockadeCallbacks.Callback2<PkResult> listener) {
        this.resultListener = listener;
    }

    /**
     * True only when the "bundle_args_from" argument equals the class PK marker; a missing
     * argument gives false.
     */
    private boolean isFromClassPk() {
        return "params_from_classPk".equals(
                getArguments().getString("bundle_args_from"));
    }

    /**
     * These are kept in fields so that stopAnimations can cancel them; null means that animator is
     * not running.
     */
    private ObjectAnimator starsAnimator;
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator scaleXAnimator;

    private ObjectAnimator scaleYAnimator;

    /**
     * Starts the reward effects. The stars fade 0→1→0 every 2000 ms, and the shining image turns a
     * full 360 degrees every 5000 ms; both restart endlessly with linear timing. The shining image
     * also grows from scale 0 to 1 once, over 250 ms. stopAnimations runs first so a second call
     * never leaves earlier endless animators running.
     */
    private void detachVideo() {
        stopAnimations();
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", new
                float[]{0.0f, 1.0f, 0.0f});
        PropertyValuesHolder rotationValueHolder = PropertyValuesHolder.ofFloat("rotation",
                new float[]{0f, 360f});

        PropertyValuesHolder scaleXValueHolder = PropertyValuesHolder.ofFloat("scaleX",
                new float[]{0f, 1f});
        PropertyValuesHolder scaleYValueHolder = PropertyValuesHolder.ofFloat("ScaleY", new
                float[]{0f, 1f});

        starsAnimator = ObjectAnimator.ofPropertyValuesHolder(rewardStarsImage, new PropertyValuesHolder[]{alphaHolder});
        starsAnimator.setDuration(2000L);
        starsAnimator.setRepeatCount(ValueAnimator.INFINITE);
        starsAnimator.setRepeatMode(ValueAnimator.RESTART);
        starsAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(rewardShiningImage,
                new PropertyValuesHolder[]{rotationValueHolder});
        rotateAnimator.setDuration(5000L);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        scaleXAnimator = ObjectAnimator.ofPropertyValuesHolder(rewardShiningImage,
                new PropertyValuesHolder[]{scaleXValueHolder});
        scaleXAnimator.setDuration(250L);
        scaleXAnimator.setInterpolator(new AccelerateInterpolator());
        scaleYAnimator = ObjectAnimator.ofPropertyValuesHolder(rewardShiningImage,
                new PropertyValuesHolder[]{scaleYValueHolder});
        scaleYAnimator.setDuration(250L);
        scaleYAnimator.setInterpolator(new AccelerateInterpolator());
        starsAnimator.start();
        rotateAnimator.start();
        scaleXAnimator.start();
        scaleYAnimator.start();
        // These are made visible again here because stopAnimations above hid them.
        rewardStarsImage.setVisibility(View.VISIBLE);
        rewardShiningImage.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both reward images, then cancels and clears each animator. The null checks let it run
     * when nothing was started, as happens in onDestroyViewImpl after a loss.
     */
    private void stopAnimations() {
        rewardStarsImage.setVisibility(ImageView.INVISIBLE);
        rewardShiningImage.setVisibility(ImageView.INVISIBLE);
        if (starsAnimator != null) {
            starsAnimator.cancel();
            starsAnimator = null;
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (scaleXAnimator != null) {
            scaleXAnimator.cancel();
            scaleXAnimator = null;
        }
        if (scaleYAnimator != null) {
            scaleYAnimator.cancel();
            scaleYAnimator = null;
        }
    }
}
