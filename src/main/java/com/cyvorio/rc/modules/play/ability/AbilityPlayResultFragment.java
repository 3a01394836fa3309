/*
 * Shows the result screen after an ability round and animates the user's ability card from its old
 * progress to its new one. onCreateImpl reads two serialized arguments: resultInfo holds the round
 * outcome and the card after the round, and abilityInfo holds the card before it.
 * onViewCreatedImpl fills the texts, picks art through applyResultStyle, may store a new-card flag
 * in preferences, starts playEntryAnimation and sends a cardChange bundle to MainAbilityFragment.
 * The entry animation plays the paper, then the rate texts, then the card. Its end listener calls
 * showResultCard, which chains progress, experience and reward animations through listeners.
 * lightRotationAnimator holds the endless light spin so onDestroyViewImpl can cancel it.
 */
package com.cyvorio.rc.modules.play.ability;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.AnimatorCallbacks;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.AbilityCardInfo;
import com.cyvorio.rc.base.bean.AbilityResultInfo;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.ability.AbilityBuyFragment;
import com.cyvorio.rc.modules.ability.MainAbilityFragment;
import com.cyvorio.rc.modules.ability.UpgradeLabDialog;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.AbilityCard;
import com.cyvorio.rc.widgets.AbilityResultCard;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

public class AbilityPlayResultFragment extends BaseFragment<MainNavigationFragment> {
    /**
     * Every AttachViewId field is dereferenced from onViewCreatedImpl onward with no null checks,
     * so all of them must be set before that method runs.
     */
    @AttachViewId(R.id.iv_ability_result_house)
    private ImageView houseImage;
    @AttachViewId(R.id.iv_ability_play_result_elephant)
    private ImageView elephantImage;
    @AttachViewId(R.id.iv_ability_play_result_paper)
    private ImageView paperImage;
    @AttachViewId(R.id.iv_ability_play_result_status)
    private ImageView statusImage;
    @AttachViewId(R.id.ac_ability_play_result_card_failed)
    private AbilityCard failedCard;
    @AttachViewId(R.id.ac_ability_play_result_card_success)
    private AbilityResultCard successCard;
    @AttachViewId(R.id.rl_ability_play_result_paper_panel)
    private View paperPanel;
    @AttachViewId(R.id.tv_ability_play_result_right_rate)
    private TextView rightRateText;
    @AttachViewId(R.id.tv_ability_play_result_cost)
    private TextView costText;
    @AttachViewId(R.id.tv_ability_play_result_experience)
    private TextView experienceText;
    @AttachViewId(R.id.v_ability_play_result_reward_bg)
    private View rewardBg;
    @AttachViewId(R.id.ll_ability_play_result_reward_vip)
    private View rewardVipPanel;
    @AttachViewId(R.id.ll_ability_play_result_reward_normal)
    private View rewardNormalPanel;
    @AttachViewId(R.id.rl_ability_play_result_reward_panel)
    private View rewardPanel;
    @AttachViewId(R.id.tv_ability_play_result_reward_coins)
    private TextView rewardCoinsText;
    @AttachViewId(R.id.tv_ability_play_result_reward_txt)
    private TextView rewardHintText;
    @AttachViewId(R.id.iv_ability_play_result_reward_mountain)
    private View rewardMountain;
    @AttachViewId(R.id.icon_new_white)
    private ImageView newIconWhite;
    @AttachViewId(R.id.icon_new)
    private ImageView newIcon;

    @AttachViewId(R.id.gain_new_card_txt)
    private TextView gainNewCardText;

    @AttachViewId(R.id.ability_result_light_bg)
    private ImageView lightBg;

    /**
     * Card state after the round, plus the round outcome (success, VIP flag, coins, rate, time).
     * Read-only after onCreateImpl.
     */
    private AbilityResultInfo resultInfo;
    /**
     * Card state before the round. Its progress is shown first so the later animation can move it
     * to resultInfo.currentAbilityCard. A type of -1 here means no card was held yet.
     */
    private AbilityCardInfo abilityInfo;
    /**
     * Set true only when the round turned a type -1 card into a real one. It chooses between the
     * two showResultCard paths.
     */
    private boolean isNewCard = false;
    /**
     * The most recent rotation made by createLightRotation. Each call overwrites it, so only the
     * last spin is cancelled on view destroy.
     */
    private Animator lightRotationAnimator;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        // Both keys must be present. A missing argument leaves the field null, and
        // onViewCreatedImpl would then fail dereferencing it.
        this.resultInfo = (AbilityResultInfo) getArguments().getSerializable("bundle_args_result_info");
        this.abilityInfo = (AbilityCardInfo) getArguments().getSerializable("abilityInfo");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_ability_play_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Both card widgets are configured alike because either one may be shown, depending on
        // isNewCard.
        failedCard.setScale(2);
        successCard.setScale(2);

        // The int cast drops any fractional part of the rate before it is shown as a whole
        // percentage.
        rightRateText.setText("正确率：" + (int) resultInfo.rightRate + "%");
        // spendTime is divided by 1000 and truncated to whole seconds before formatting. For
        // example, 65400 becomes 65.4 and then 65 seconds.
        costText.setText("用时：" + TimeFormatUtils.formatSeconds((int) (resultInfo.spendTime / 1000.0F)));
        rewardCoinsText.setText("金币+" + resultInfo.coin);

        // Both cards load the post-round picture. The pre-round state only affects their progress
        // and type until showResultCard runs.
        failedCard.setImageUrl(resultInfo.currentAbilityCard.pic);
        successCard.setImageUrl(resultInfo.currentAbilityCard.pic);

        if (resultInfo.success) {
            getUIFragmentHelper().playMusic("music/ability/ability_success.MP3", false);
        } else {
            getUIFragmentHelper().playMusic("music/ability/ability_fail.MP3", false);
        }
        // Runs before playEntryAnimation. That method hides rewardPanel and the texts whatever
        // visibility this call set, and the fade-ins reveal them later.
        applyResultStyle(resultInfo.isAbilityVip, resultInfo.success);
        rewardPanel.setOnClickListener(clickListener);
        view.findViewById(R.id.rl_ability_result_panel).setOnClickListener(clickListener);

        // A new card is detected when the stored card had type -1 and the result card does not.
        // Only true is written, under a key built from a fixed prefix, the abilityId and the
        // current user name.
        if (abilityInfo.type == -1 && resultInfo.currentAbilityCard.type != -1) {
            isNewCard = true;
            PrefsUtils.putBoolean("ability_card_new_flag" + resultInfo.currentAbilityCard.abilityId + AppUtils.getUserName(),isNewCard);
        }

        playEntryAnimation();

        // The bundle carries both cards and the increase so the receiver can update without
        // reloading. The receiver is named by getFriendsTags and getFriendIds below.
        Bundle bundle = new Bundle();
        bundle.putSerializable(BroadcastActions.extraAction, "cardChange");
        bundle.putSerializable("currentCard", resultInfo.currentAbilityCard);
        bundle.putSerializable("nextCard", resultInfo.nextAbilityCard);
        bundle.putInt("abilityIncrease", resultInfo.abilityIncrease);
        notifyFriendsDataChange(bundle);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{MainAbilityFragment.class};
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"mainAbility"};
    }

    /**
     * Three of the branches below cast experienceText's background to GradientDrawable, so the
     * layout must give it that background type or a ClassCastException follows. The final block
     * sets the VIP or normal reward panel from isAdvanced alone, whatever the success state.
     */
    private void applyResultStyle(final boolean isAdvanced, final boolean isSuccess) {
        if (isSuccess) {
            if (!isAdvanced) {
                paperImage.setImageResource(R.drawable.bg_ability_result_paper_normal_success);
                elephantImage.setImageResource(R.drawable.icon_ability_result_elephant_normal_success);
                ((GradientDrawable) experienceText.getBackground()).setColor(0xFF8C01BA);

                // Html.fromHtml turns each img tag into a call to the ImageGetter below, which
                // maps the source names "gold" and "stone" to small icons.
                rewardHintText.setText(Html.fromHtml("每日获得更多<img src=\"gold\"/>和<img src=\"stone\"/>", new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable den = null;
                        if ("gold".equals(source)) {
                            den = getResources().getDrawable(R.drawable.icon_ability_coin_small);
                        } else if ("stone".equals(source)) {
                            den = getResources().getDrawable(R.drawable.icon_ability_stone_small);
                        }
                        if (den != null) {
                            // Bounds must be set on a drawable returned to Html, otherwise it is
                            // laid out with zero size. An unknown source returns null.
                            den.setBounds(0, 0, den.getIntrinsicWidth(), den.getIntrinsicHeight());
                        }
                        return den;
                    }
                }, null));
                rewardMountain.setVisibility(View.VISIBLE);
            } else {
                elephantImage.setImageResource(R.drawable.icon_ability_result_elephant_vip_success);
                paperImage.setImageResource(R.drawable.bg_ability_result_paper_vip_success);
                ((GradientDrawable) experienceText.getBackground()).setColor(0xFFEB9518);
                rewardMountain.setVisibility(View.GONE);
                rightRateText.setTextColor(0xFF5E3423);
                costText.setTextColor(0xFF5E3423);
            }

            // Success shows the reward panel in both the VIP and normal cases. The rate and time
            // colours are set to white here after the branch above.
            rewardPanel.setVisibility(View.VISIBLE);
            statusImage.setImageResource(R.drawable.icon_ability_result_txt_success);
            experienceText.setText("能力 +" + resultInfo.abilityIncrease);

            rightRateText.setTextColor(0xFFFFFFFF);
            costText.setTextColor(0xFFFFFFFF);
        } else {
            elephantImage.setImageResource(R.drawable.icon_ability_result_elephant_fail);
            paperImage.setImageResource(R.drawable.bg_ability_result_paper_fail);
            statusImage.setImageResource(R.drawable.icon_ability_result_txt_fail);
            ((GradientDrawable) experienceText.getBackground()).setColor(0xFFC89F89);
            // On failure the experience badge shows a "practice more" message in place of the
            // ability gain.
            experienceText.setText("正确率太低，多多练习吧");

            rightRateText.setTextColor(0xFFFFFFFF);
            costText.setTextColor(0xFFFFFFFF);

            // A failing VIP round hides the reward panel, and showResultCard's VIP-fail path never
            // fades it in. A failing normal round still shows the panel, with a hint that lists
            // only the stone icon.
            if (isAdvanced) {
                rewardPanel.setVisibility(View.GONE);
            } else {
                rewardMountain.setVisibility(View.VISIBLE);
                rewardPanel.setVisibility(View.VISIBLE);
                rewardHintText.setText(Html.fromHtml("每日获得更多<img src=\"stone\"/>", new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable den = null;
                        if ("gold".equals(source)) {
                            den = getResources().getDrawable(R.drawable.icon_ability_coin_small);
                        } else if ("stone".equals(source)) {
                            den = getResources().getDrawable(R.drawable.icon_ability_stone_small);
                        }
                        if (den != null) {
                            den.setBounds(0, 0, den.getIntrinsicWidth(), den.getIntrinsicHeight());
                        }
                        return den;
                    }
                }, null));
            }
        }

        if (isAdvanced) {
            rewardVipPanel.setVisibility(View.VISIBLE);
            rewardNormalPanel.setVisibility(View.GONE);
            rewardBg.setBackgroundResource(R.drawable.bg_ability_result_reward);
        } else {
            rewardVipPanel.setVisibility(View.GONE);
            rewardNormalPanel.setVisibility(View.VISIBLE);

            rewardBg.setBackgroundResource(R.drawable.bg_ability_play_result_reward_fail);
        }
    }

    private void playEntryAnimation() {
        // Hides every element that a later fade-in reveals. Each fade-in sets VISIBLE in its own
        // start listener.
        rewardPanel.setVisibility(View.INVISIBLE);

        rightRateText.setVisibility(View.INVISIBLE);
        costText.setVisibility(View.INVISIBLE);
        experienceText.setVisibility(View.INVISIBLE);

        paperPanel.setVisibility(View.INVISIBLE);
        houseImage.setVisibility(View.INVISIBLE);

        // Both cards start at the pre-round progress with no animation (false, no listener).
        // showResultCard then animates from here to the result values.
        failedCard.setCardType(abilityInfo.type);
        failedCard.animateProgress(abilityInfo.level, abilityInfo.current, abilityInfo.total, abilityInfo.levelTotal, false, null);
        successCard.animateProgress(abilityInfo.level, abilityInfo.current, abilityInfo.total, abilityInfo.levelTotal, false, null);

        AnimatorSet enteringAnimator = new AnimatorSet();
        // The chain runs in order from the 480 ms start delay: paper 300, pause 300, rates 480,
        // pause 180, card 300, pause 180. showResultCard therefore fires about 2220 ms after
        // start.
        enteringAnimator.playSequentially(createPaperFadeIn(),
                createDelay(300),
                createRateFadeIn(),
                createDelay(180),
                createCardScaleIn(),
                createDelay(180));
        enteringAnimator.setStartDelay(480L);

        enteringAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only on normal end. An empty onAnimationCancel means a cancelled chain
                // never reaches the result card.
                showResultCard();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        enteringAnimator.start();
    }

    private Animator createDelay(int time) {
        // A targetless 0-to-1 animator used purely as a timed gap inside sequential or before()
        // chains.
        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(time);
        return animator;
    }

    private void showResultCard() {
        // A card the user already had animates failedCard from the old progress to the new one. A
        // newly gained card hides failedCard and reveals successCard.
        if (!isNewCard) {
            failedCard.setCardType(resultInfo.currentAbilityCard.type);
            failedCard.animateProgress(resultInfo.currentAbilityCard.level, resultInfo.currentAbilityCard.current, resultInfo.currentAbilityCard.total, resultInfo.currentAbilityCard.levelTotal, true, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A failing VIP round fades in only the experience text, so the reward panel
                    // stays invisible. Every other result fades in the experience text together
                    // with a 60 ms pause followed by the 480 ms reward fade.
                    if (resultInfo.isAbilityVip && !resultInfo.success) {
                        createExperienceFadeIn().start();
                    } else {
                        AnimatorSet keepAnimator = new AnimatorSet();
                        AnimatorSet rewardAnimator = new AnimatorSet();
                        rewardAnimator.play(createDelay(60)).before(createRewardPanelFadeIn());
                        keepAnimator.play(createExperienceFadeIn()).with(rewardAnimator);
                        keepAnimator.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            successCard.setCardType(resultInfo.currentAbilityCard.type);
            successCard.setVisibility(View.VISIBLE);
            failedCard.setVisibility(View.INVISIBLE);
            AnimatorSet a = new AnimatorSet();
            // The 500 ms reveal runs first, then the 300 ms text zoom. The reveal's last update
            // also starts the icon pulse and the progress animation.
            a.play(createCardRevealAnimator()).before(createGainTextZoom());
            a.start();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap anywhere on the result panel closes the screen through finish. A tap on the
            // reward panel is handled separately below.
            switch (v.getId()) {
                case R.id.rl_ability_result_panel:
                    finish();
                    break;
                case R.id.rl_ability_play_result_reward_panel:
                    // The event and click sound fire for every reward-panel tap. Only non-VIP
                    // users then get the upgrade dialog.
                    AnalyticsUtils.trackEventName("b_magic_level_box");
                    AppUtils.playClickSound();
                    if (!resultInfo.isAbilityVip) {
                        UpgradeLabDialog dialog = (UpgradeLabDialog) BaseDialog.createCenterDialog(getActivity(), UpgradeLabDialog.class, 10);
                        dialog.setListener(new UpgradeLabDialog.UpgradeListener() {
                            @Override
                            public void onLookUpClick() {
                                AnalyticsUtils.trackEventName("b_magic_box_purchase");
                                // Looking up from the dialog opens the purchase screen on top of
                                // this fragment.
                                showFragment(AbilityBuyFragment.newFragment(getActivity(), AbilityBuyFragment.class));
                            }
                        });
                        dialog.show(AbilityPlayResultFragment.this);
                    }
                    break;
            }
        }
    };

    private Animator createExperienceFadeIn() {
        // A 360 ms alpha fade. The start listener sets visibility because playEntryAnimation left
        // the text invisible.
        Animator experienceAnimator = createPropertyAnimator("alpha", 0f, 1f, 360, experienceText);
        experienceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                experienceText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return experienceAnimator;
    }

    private Animator createRewardPanelFadeIn() {
        // A 480 ms fade that makes rewardPanel visible at start. It is always preceded by a 60 ms
        // createDelay.
        Animator rewardAnimator = createPropertyAnimator("alpha", 0f, 1f, 480, rewardPanel);
        rewardAnimator.addListener(new AnimatorCallbacks.Callback() {
            @Override
            public void onAnimationStart(Animator animation) {
                rewardPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

            }
        });
        return rewardAnimator;
    }

    private Animator createCardScaleIn() {
        // Grows failedCard from half size to full while fading it from transparent, all over the
        // 300 ms set duration.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(failedCard, "scaleX", new float[]{0.5f, 1f});
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(failedCard, "scaleY", new float[]{0.5f, 1f});
        ObjectAnimator animatorA = ObjectAnimator.ofFloat(failedCard, "alpha", new float[]{0f, 1f});

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorX, animatorY, animatorA);
        set.setDuration(300L);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                failedCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return set;
    }


    private Animator createRateFadeIn() {
        // One call animates both the rate and time texts together because createPropertyAnimator
        // accepts several views.
        Animator rightRateAnimator = createPropertyAnimator("alpha", 0f, 1f, 480, rightRateText, costText);
        rightRateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rightRateText.setVisibility(View.VISIBLE);
                costText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return rightRateAnimator;
    }

    private Animator createPaperFadeIn() {
        // The paper panel fades and scales from half size while the house image only fades. All
        // three animators run 300 ms in parallel.
        Animator paperAlphaAnimator = createPropertyAnimator("alpha", 0f, 1f, 300, paperPanel, houseImage);
        Animator paperScaleXAnimator = createPropertyAnimator("scaleX", 0.5f, 1f, 300, paperPanel);
        Animator paperScaleYAnimator = createPropertyAnimator("scaleY", 0.5f, 1f, 300, paperPanel);

        AnimatorSet paperAnimator = new AnimatorSet();
        paperAnimator.play(paperAlphaAnimator).with(paperScaleXAnimator).with(paperScaleYAnimator);
        paperAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                paperPanel.setVisibility(View.VISIBLE);
                houseImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return paperAnimator;
    }

    private Animator createPropertyAnimator(String propertyName, float startValue, float endValue, long duration, Object... views) {
        // Builds one ObjectAnimator per view, each with the same property, range, duration and
        // easing, and plays them all together with the first. An empty or null views array returns
        // an empty set that ends at once.
        AnimatorSet animator = new AnimatorSet();
        if (views != null) {
            AnimatorSet.Builder builder = null;
            for (int i = 0; i < views.length; i++) {
                ObjectAnimator viewAnimator = ObjectAnimator.ofFloat(views[i], propertyName, new float[]{startValue, endValue});
                viewAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                viewAnimator.setDuration(duration);
                if (i == 0) {
                    builder = animator.play(viewAnimator);
                } else {
                    if (builder != null) {
                        builder.with(viewAnimator);
                    }
                }
            }
        }
        return animator;
    }

    public Animator playNewIconPulse() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 2, 1);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 2, 1);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.3f, 1f);
        // The white icon shrinks from double size to normal while fading in over 1 s. At the end
        // the plain icon appears, the white one fades out in 100 ms, and the light spin starts.
        ObjectAnimator newIconAnimator = ObjectAnimator.ofPropertyValuesHolder(newIconWhite, new PropertyValuesHolder[]{scaleX, scaleY, alpha});
        newIconAnimator.setDuration(1000);
        newIconAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                newIconWhite.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                newIcon.setVisibility(View.VISIBLE);
                ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(newIconWhite, "alpha", new float[]{1f, 0f});
                fadeAnimator.setDuration(100);
                fadeAnimator.start();
                createLightRotation().start();
            }
        });
        return newIconAnimator;
    }

    public ValueAnimator createCardRevealAnimator() {
        // The value runs from 1 to 0 over 500 ms and is passed to successCard.setExposeAlpha on
        // every frame.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(500);
        animator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) new AnimatorCallbacks.Callback() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Float alpha = (Float) animator.getAnimatedValue();
                successCard.setExposeAlpha(alpha);
                // The value equals 0 on the final frame, so this block acts as the end hook for
                // the reveal. From showResultCard only new cards get here, so the pulse path runs
                // there.
                if (alpha == 0f) {
                    if (isNewCard) {
                        playNewIconPulse().start();
                    } else {
                        createLightRotation().start();
                    }
                    // Once the reveal is done, the progress animates from the pre-round state to
                    // the result. The experience text and reward fades then follow, as in the
                    // non-VIP-fail path of showResultCard.
                    successCard.animateProgress(resultInfo.currentAbilityCard.level, resultInfo.currentAbilityCard.current, resultInfo.currentAbilityCard.total, resultInfo.currentAbilityCard.levelTotal, true, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            AnimatorSet keepAnimator = new AnimatorSet();
                            AnimatorSet rewardAnimator = new AnimatorSet();
                            rewardAnimator.play(createDelay(60)).before(createRewardPanelFadeIn());
                            keepAnimator.play(createExperienceFadeIn()).with(rewardAnimator);
                            keepAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        });
        return animator;
    }

    private Animator createGainTextZoom() {
        // The text starts at five times its size and semi-transparent, then shrinks to normal over
        // 300 ms with accelerating easing.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 5, 1);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 5, 1);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.3f, 1f);
        ObjectAnimator newIconAnimator = ObjectAnimator.ofPropertyValuesHolder(gainNewCardText, new PropertyValuesHolder[]{scaleX, scaleY, alpha});
        newIconAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                gainNewCardText.setVisibility(View.VISIBLE);
            }
        });
        newIconAnimator.setInterpolator(new AccelerateInterpolator());
        newIconAnimator.setDuration(300);
        return newIconAnimator;
    }

    /**
     * One full turn every 5 s, repeating with no end, until the view is destroyed.
     */
    private Animator createLightRotation() {
        // The linear interpolator keeps the spin at a constant speed across repeats.
        ObjectAnimator lightAnimator = ObjectAnimator.ofFloat(lightBg, "rotation", new float[]{0f, 360f});
        lightAnimator.setDuration(5000L);
        lightAnimator.setInterpolator(new LinearInterpolator());
        lightAnimator.setRepeatCount(ValueAnimator.INFINITE);
        lightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                lightBg.setVisibility(View.VISIBLE);
            }
        });
        // Kept in the field so onDestroyViewImpl can stop the endless repeat.
        lightRotationAnimator = lightAnimator;
        return lightAnimator;
    }

    @Override
    public void onPanelOpened(final View panel) {
        // Defers the base panel-opened handling by one second through handlePanelOpened.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePanelOpened(panel);
            }
        }, 1000L);
    }

    @Override
    public void finish() {
        // Closes through the parent rather than the base implementation. With no parent, nothing
        // happens.
        if(getParent()!=null){
            getParent().finish();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The rotation repeats without end, so it is cancelled here. Null means no rotation was
        // ever started.
        if (lightRotationAnimator != null) {
            lightRotationAnimator.cancel();
        }
    }

    private void handlePanelOpened(View panel) {
        // Lets the delayed runnable in onPanelOpened reach the superclass version.
        super.onPanelOpened(panel);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key straight to the base class with no handling of its own.
        return super.onKeyDown(keyCode, event);
    }
}
