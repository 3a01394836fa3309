/*
 * Displays the result of an arena PK match from the ArenaPkResultInfo passed in the arguments. It
 * fills the user and opponent panels, picks the win or fail artwork and sound, and starts an
 * endless spinning glow and a shaking gold box. On the first resume after the view is created, it
 * plays an intro that shrinks the logo and lifts it upward; its listener then fades in the
 * head-to-head panel, the gold box and the back button. Tapping the box either requests the box
 * reward, for VIP users, or offers a VIP purchase dialog. Leaving through the back button or the
 * back key goes through handleBack, which may ask the user to confirm giving up an unopened box,
 * then finishes the fragment and notifies ArenaPkModeFragment.
 */
package com.cyvorio.rc.modules.arena;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.AddCoinResult;
import com.cyvorio.rc.base.bean.ArenaPkResultInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade.BlockadeCallbacks;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.ActionUtils;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PkResultFragment extends BaseUIFragment<MainNavigationFragment> {

    @AttachViewId(R.id.result_logo_center)
    private ImageView logoCenter;

    @AttachViewId(R.id.result_blink)
    private ImageView blinkImage;

    /**
     * Frame animation taken from the win logo drawable; it stays null on a loss, so
     * onDestroyViewImpl only stops it after a win.
     */
    private AnimationDrawable logoAnimation;

    /**
     * Endless linear rotation of the glow image behind the logo; it must be cancelled when the
     * view is destroyed.
     */
    private ObjectAnimator blinkAnimator;

    /**
     * Endless shake of the closed gold box, built by createShakeAnimator and cancelled in
     * onDestroyViewImpl.
     */
    private ObjectAnimator bounceAnimator;

    /**
     * Top of logoCenter, measured in the delayed intro runnable; the head-to-head panel later
     * slides in from this offset, and the value is 0 until that runnable has run.
     */
    private int logoTop;

    /**
     * Read from the "arena_pk_result" argument and may be null; in that case the panels keep their
     * layout defaults and onProcess falls back to super.
     */
    private ArenaPkResultInfo resultInfo;

    private BlockadeCallbacks.Callback2<ArenaPkResultInfo> finishCallback;

    /**
     * Gates the intro animation to a single run per created view; onViewCreatedImpl sets it back
     * to true, so a recreated view replays the intro.
     */
    private boolean firstResume = true;

    /**
     * Set once either the VIP purchase dialog or the give-up confirmation has been shown; nothing
     * here resets it, so later back presses skip the confirmation.
     */
    private boolean dialogShown = false;

    /**
     * Set when the box response arrives; it is one of the conditions handleBack checks before
     * asking for confirmation.
     */
    private boolean goldBoxOpened = false;

    @AttachViewId(R.id.gold_box_closed)
    private ImageView goldBoxClosed;

    @AttachViewId(R.id.add_cup)
    private TextView addCupText;

    @AttachViewId(R.id.add_integral)
    private TextView addIntegralText;

    @AttachViewId(R.id.sub_shield)
    private TextView subShieldText;

    @AttachViewId(R.id.user_opponent_info)
    private ViewGroup userOpponentInfo;

    @AttachViewId(R.id.user_crown)
    private ImageView userCrown;

    @AttachViewId(R.id.user_img)
    private ImageView userImage;

    @AttachViewId(com.cyvorio.exercise.R.id.user_name)
    private TextView userName;

    @AttachViewId(com.cyvorio.exercise.R.id.user_school)
    private TextView userSchool;

    @AttachViewId(R.id.user_right_rate)
    private TextView userRightRate;

    @AttachViewId(R.id.user_time)
    private TextView userTime;

    @AttachViewId(R.id.user_vip_icon)
    private ImageView userVipIcon;

    @AttachViewId(R.id.opponent_crown)
    private ImageView opponentCrown;

    @AttachViewId(R.id.opponent_img)
    private ImageView opponentImage;

    @AttachViewId(R.id.opponent_name)
    private TextView opponentName;

    @AttachViewId(R.id.opponent_school)
    private TextView opponentSchool;

    @AttachViewId(R.id.opponent_right_rate)
    private TextView opponentRightRate;

    @AttachViewId(R.id.opponent_time)
    private TextView opponentTime;

    @AttachViewId(R.id.opponent_vip_icon)
    private ImageView opponentVipIcon;

    @AttachViewId(R.id.win_info_container_center)
    private ViewGroup winInfoContainerCenter;

    @AttachViewId(R.id.win_info_container)
    private ViewGroup winInfoContainer;

    @AttachViewId(R.id.integral_container_center)
    private ViewGroup integralContainerCenter;

    @AttachViewId(R.id.shield_container_center)
    private ViewGroup shieldContainerCenter;

    @AttachViewId(R.id.back_but)
    private View backButton;

    @AttachViewId(R.id.reward_container)
    private LinearLayout rewardContainer;

    @AttachViewId(R.id.gold_box_reward_txt)
    private TextView goldBoxRewardText;

    /**
     * Coin reward parsed from the box request; it is passed to GoldBoxDetailFragment and its
     * addCoin value is shown in the reward text.
     */
    private AddCoinResult goldBoxInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The cast assumes the argument was stored as an ArenaPkResultInfo; a missing key
            // leaves resultInfo null.
            resultInfo = (ArenaPkResultInfo) bundle.getSerializable("arena_pk_result");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated with a null parent, so the framework attaches the returned view itself.
        return View.inflate(getContext(), R.layout.layout_arena_pk_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (resultInfo != null) {
            userName.setText(resultInfo.userName);
            userSchool.setText(resultInfo.userSchool);
            userRightRate.setText(resultInfo.userRightRate + "%");
            userTime.setText(TimeFormatUtils.formatTime(resultInfo.userSpentTime));
            userVipIcon.setVisibility(resultInfo.userVip ? View.VISIBLE : View.INVISIBLE);
            opponentName.setText(resultInfo.opponentName);
            opponentSchool.setText(resultInfo.opponentSchool);
            opponentRightRate.setText(resultInfo.opponentRightRate + "%");
            opponentTime.setText(TimeFormatUtils.formatTime(resultInfo.opponentSpentTime));
            opponentVipIcon.setVisibility(resultInfo.opponentVip ? View.VISIBLE : View.INVISIBLE);
            // Any pkResult other than "win" is treated as a loss, which shows the fail art, crowns
            // the opponent and shows the shield loss instead of the integral gain.
            if (resultInfo.pkResult.equals("win")) {
                logoCenter.setImageDrawable(getResources().getDrawable(R.drawable.anim_arena_win));
                blinkImage.setImageDrawable(getResources().getDrawable(R.drawable.arena_blink_win));
                userCrown.setVisibility(View.VISIBLE);
                // The cast relies on anim_arena_win being an AnimationDrawable; the frames only
                // play once start is called.
                logoAnimation = (AnimationDrawable) logoCenter.getDrawable();
                if (logoAnimation != null) {
                    logoAnimation.start();
                }
                // The cup count is prefixed with a sign by outcome: for cups = 12, a win shows
                // "+12" and a loss shows "-12".
                addCupText.setText("+" + resultInfo.cups);
                addIntegralText.setText("+" + resultInfo.prizeIntegral);
                integralContainerCenter.setVisibility(View.VISIBLE);
                getUIFragmentHelper().playAudio("music/arena/bg_pk_success.mp3", false);
            } else {
                logoCenter.setImageDrawable(getResources().getDrawable(R.drawable.arena_fail_cup));
                blinkImage.setImageDrawable(getResources().getDrawable(R.drawable.arena_blink_fail));
                opponentCrown.setVisibility(View.VISIBLE);
                addCupText.setText("-" + resultInfo.cups);
                // The absolute value makes the display independent of the stored sign: shield = -3
                // and shield = 3 both show "-3".
                subShieldText.setText("-" + Math.abs(resultInfo.shield));
                shieldContainerCenter.setVisibility(View.VISIBLE);
                getUIFragmentHelper().playAudio("music/arena/bg_pk_fail.mp3", false);
            }
            //装载头像
            ImageLoader.getInstance().loadImage(resultInfo.userHeadPhoto, new RoundDisplayTarget(
                            userImage,
                            getContext().getResources().getColor(com.rjsz.booksdk.R.color.white),
                            DensityUtils.dip2px(3.0F)),
                    R.drawable.default_student, null);
            // Both avatars use a round target with a white border of 3 dp, and the default_student
            // image is used while loading or on failure.
            ImageLoader.getInstance().loadImage(resultInfo.opponentHeadPhoto, new RoundDisplayTarget(
                            opponentImage,
                            getContext().getResources().getColor(com.rjsz.booksdk.R.color.white),
                            DensityUtils.dip2px(3.0F)),
                    R.drawable.default_student, null);
        }
        // A single listener serves both views and tells them apart by view id.
        goldBoxClosed.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // One full turn every 10 seconds with a linear interpolator gives a constant spin speed
        // that repeats forever.
        blinkAnimator = ObjectAnimator.ofFloat(blinkImage, "rotation", 0f, 360f);
        blinkAnimator.setDuration(10000);
        blinkAnimator.setInterpolator(new LinearInterpolator());
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.start();

        // A shakeCount of 3 swings the box between -6 and 6 degrees; each 1-second cycle ends back
        // at rest, so the infinite repeat has no visible jump.
        bounceAnimator = createShakeAnimator(goldBoxClosed, 3);

        bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bounceAnimator.start();

        // Rearms the intro so that the next onResumeImpl plays it for this new view.
        firstResume = true;
    }

    /**
     * Ignores actionId and resultType; whenever resultInfo is present, it posts the box receive
     * request for resultInfo.prizeBox. The token and box id are wrapped in a JSON object sent as a
     * single "data" form field.
     */
    @Override
    public DataResponse onProcess(int actionId, int resultType, Object... results) {
        if (resultInfo != null) {
            String url = ApiUrls.getBoxReceiveUrl(resultInfo.prizeBox);
            JSONObject params = null;
            try {
                params = ApiUrls.buildCommonParams();
                params.put("token", AppUtils.getToken());
                params.put("box-id", resultInfo.prizeBox);
            } catch (Exception e) {

            }
            List<NameValuePair> postData = new ArrayList<>();
            // If building the parameters throws before params is assigned, params stays null and
            // "data" is sent as an empty string.
            postData.add(new NameValuePair("data", params != null ? params.toString() : ""));
            // The response is parsed into a new AddCoinResult, which onGet then receives as its
            // data.
            return new RequestBuilder<AddCoinResult>().post(url, null, postData, new AddCoinResult());
        }
        return super.onProcess(actionId, resultType, results);
    }

    /**
     * Treats any response as the box result without checking actionId. Hiding the closed box also
     * makes goldBoxClosed.isShown() false, so handleBack stops asking for confirmation.
     */
    @Override
    public void onGet(int actionId, int resultType, DataResponse data, Object... results) {
        super.onGet(actionId, resultType, data, results);
        goldBoxInfo = (AddCoinResult) data;
        goldBoxOpened = true;
        goldBoxClosed.setVisibility(View.INVISIBLE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("gold_box_info", goldBoxInfo);
        final GoldBoxDetailFragment goldBoxFragment = newFragment(getActivity(), GoldBoxDetailFragment.class);
        goldBoxFragment.setArguments(bundle);
        // No transition animation is used, so the detail overlay appears over this screen at once.
        goldBoxFragment.setAnimationType(AnimationType.ANIM_NONE);
        goldBoxFragment.setOpenListener(new GoldBoxDetailFragment.OnOpenListener() {
            @Override
            public void onOpen() {
                // Opening inside the detail fragment only closes that fragment; the reward row was
                // already made visible below when the detail fragment was shown.
                goldBoxFragment.finish();
            }
        });
        showFragment(goldBoxFragment);
        getUIFragmentHelper().playAudio("music/arena/sound_pk_open_gift.mp3", false);
        rewardContainer.setVisibility(View.VISIBLE);
        // The reward text is a fixed label followed by addCoin, so addCoin = 50 shows the label
        // followed by "50".
        goldBoxRewardText.setText("金币+" + goldBoxInfo.addCoin);
    }

    /**
     * Builds a 1-second wobble that combines rotation and horizontal sway. Rotation alternates
     * between -2 and 2 times shakeCount degrees at each tenth of the cycle, and is held at the
     * minus value from 0.1 to 0.2. translationX alternates between -2 and 2 pixels every 0.16 of
     * the cycle, from 0.1 to 0.9. Both start and end at 0, so chained repeats are seamless.
     */
    private ObjectAnimator createShakeAnimator(View shakeVew, int shakeCount) {
        PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe("rotation",
                Keyframe.ofFloat(0F, 0),
                Keyframe.ofFloat(0.1F, -2F * shakeCount),
                Keyframe.ofFloat(0.2F, -2F * shakeCount),
                Keyframe.ofFloat(0.3F, 2F * shakeCount),
                Keyframe.ofFloat(0.4F, -2F * shakeCount),
                Keyframe.ofFloat(0.5F, 2F * shakeCount),
                Keyframe.ofFloat(0.6F, -2F * shakeCount),
                Keyframe.ofFloat(0.7F, 2F * shakeCount),
                Keyframe.ofFloat(0.8F, -2F * shakeCount),
                Keyframe.ofFloat(0.9F, 2F * shakeCount),
                Keyframe.ofFloat(1F, 0F));

        PropertyValuesHolder translateX = PropertyValuesHolder.ofKeyframe("translationX",
                Keyframe.ofFloat(0F, 0),
                Keyframe.ofFloat(0.1F, -2F),
                Keyframe.ofFloat(0.26F, 2F),
                Keyframe.ofFloat(0.42F, -2F),
                Keyframe.ofFloat(0.58F, 2F),
                Keyframe.ofFloat(0.74F, -2F),
                Keyframe.ofFloat(0.9F, 2F),
                Keyframe.ofFloat(1F, 0F));
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(shakeVew,
                rotation,
                translateX);
        objectAnimator.setDuration(1000);
        return objectAnimator;
    }

    /**
     * Cancels the two infinite animators so they do not keep driving detached views. It also
     * detaches the frame animation callback and clears logoCenter's image and background.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (logoAnimation != null) {
            logoAnimation.stop();
            logoAnimation.setCallback(null);
        }
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
        }
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
        }
        logoCenter.setImageDrawable(null);
        logoCenter.setBackgroundDrawable(null);
    }

    /**
     * Attached only to the intro AnimatorSet built in onResumeImpl; its start and end hooks
     * schedule the follow-up reveals.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Starts 200 ms after the intro begins, so the panel appears while the logo is still
            // moving up.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //显示直接对抗的信息
                    userOpponentInfo.setVisibility(View.VISIBLE);
                    PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                    // The panel fades in and slides from logoTop pixels below its layout position
                    // back to 0 over 400 ms.
                    PropertyValuesHolder transY = PropertyValuesHolder.ofFloat("translationY", logoTop, 0f);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(userOpponentInfo, alpha, transY);
                    objectAnimator.setDuration(400);
                    objectAnimator.start();
                }
            }, 200);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The box is made visible only on a win with a nonzero prizeBox; the alpha
                    // fade below runs in every case, but an invisible box stays hidden.
                    if (resultInfo != null && resultInfo.pkResult.equals("win")) {
                        if (resultInfo.prizeBox != 0) {
                            goldBoxClosed.setVisibility(View.VISIBLE);
                        }
                    }
                    // The back button appears only after the intro has ended, 100 ms later, and
                    // fades in together with the box over 300 ms.
                    backButton.setVisibility(View.VISIBLE);
                    ObjectAnimator goldAnim = ObjectAnimator.ofFloat(goldBoxClosed, "alpha", 0, 1);
                    ObjectAnimator cupAnim = ObjectAnimator.ofFloat(backButton, "alpha", 0, 1);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(cupAnim, goldAnim);
                    animatorSet.setDuration(300);
                    animatorSet.start();
                }
            }, 100);

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Both taps play the same click sound before acting.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gold_box_closed:
                    getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                    AnalyticsUtils.trackEventName("b_arena_level_box");
                    openGoldBox();
                    break;
                case R.id.back_but:
                    getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                    handleBack();
                    break;
            }
        }
    };

    /**
     * Reads resultInfo.userVip without a null check, and the box can only be tapped once it has
     * been made visible on a win. VIP users go straight to loadData, while others get the purchase
     * dialog. dialogShown is set even when createCenterDialog returns null.
     */
    private void openGoldBox() {
        if (resultInfo.userVip) {
            loadData(1, 2);
        } else {
            BaseDialog dialog = BaseDialog.createCenterDialog(getActivity(), BuyVipDialog.class, 20);
            if (dialog != null) {
                dialog.show(PkResultFragment.this);
            }
            dialogShown = true;
        }
    }

    /**
     * The callback runs after super.finish, and its onSuccess is called without the result.
     */
    @Override
    public void finish() {
        super.finish();
        if (finishCallback != null) {
            finishCallback.onSuccess();
        }
    }

    public void setFinishCallback(BlockadeCallbacks.Callback2<ArenaPkResultInfo> callback) {
        finishCallback = callback;
    }

    /**
     * Declares ArenaPkModeFragment as the friend that receives the bundle sent by
     * sendResultToFriends.
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{ArenaPkModeFragment.class};
    }

    /**
     * Sends the full result under "pk_arena_result_info", tagged with ActionUtils.friendActionName
     * as the friend action.
     */
    private void sendResultToFriends() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("pk_arena_result_info", resultInfo);
        bundle.putString("friend_action", ActionUtils.friendActionName);
        notifyFriendsDataChange(bundle);
    }

    /**
     * Confirmation is needed only when all of these hold: it was a win, the box is unopened and
     * visible, and no dialog has been shown yet. Cancelling only dismisses the dialog, but
     * dialogShown stays true, so the next back press leaves without asking.
     */
    private void handleBack() {
        if (resultInfo != null && resultInfo.pkResult.equals("win") && !goldBoxOpened && goldBoxClosed.isShown() && !dialogShown) {
            final ArenaRewardDialog rewardDialog = (ArenaRewardDialog) BaseDialog.createCenterDialog(getActivity(), ArenaRewardDialog.class, 30);
            rewardDialog.setDesc(getResources().getString(R.string.confirm_give_up_gold_box));
            rewardDialog.setIconResource(R.drawable.arena_dialog_icon_pk_cup);
            rewardDialog.setOkButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                    rewardDialog.dismiss();
                    sendResultToFriends();
                    // On confirm, the dialog is dismissed, friends are notified and then the
                    // fragment finishes, which is the reverse of the order in the else branch.
                    finish();
                }
            });
            rewardDialog.setCancelButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                    rewardDialog.dismiss();
                }
            });
            rewardDialog.show(PkResultFragment.this);
            dialogShown = true;
        } else {
            // With no box to lose, the fragment finishes and then notifies friends.
            finish();
            sendResultToFriends();
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // When the action extra names the VIP payment success action, userVip is set on the shared
        // result. This lets the next tap on the box load the reward directly, and the flag also
        // travels in the bundle later sent to friends.
        if (null != intent && intent.getExtras() != null && "com.cyvorio.rc.action_pk_vip_pay_success"
                .equals(intent.getExtras().getString(ActionUtils.extraAction))) {
            resultInfo.userVip = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // The back key is always consumed here, so it never reaches the default handling and
        // always goes through handleBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            consumed = true;
            handleBack();
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Plays the intro once per created view. firstResume is cleared right away rather than inside
     * the runnable, so a second resume within the 1-second delay does not schedule it twice.
     */
    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (firstResume) {

            // The 1-second delay gives layout time to finish, so the tops and sizes read below are
            // real measurements rather than 0.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logoTop = logoCenter.getTop();
                    float blinkTop = blinkImage.getTop();
                    // With the blink's default centre pivot, scaling it to 0.7 moves its top edge
                    // down by 0.15 of its height, which this value adds back. For top = 100 and
                    // height = 400 it gives 160, so the blink moves by -220 and its top lands 60
                    // px above the parent's top.
                    float blinkTransY = blinkTop + blinkImage.getHeight() * 0.3f / 2;

                    // A top-centre pivot keeps the logo's top edge fixed while it scales.
                    // Translating by -(logoTop + 60) therefore also puts its top 60 px above the
                    // parent's top, matching the blink.
                    ViewHelper.setPivotY(logoCenter, 0f);
                    ViewHelper.setPivotX(logoCenter, logoCenter.getWidth() / 2);
                    PropertyValuesHolder scaleSX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.7f);
                    PropertyValuesHolder scaleSY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.7f);
                    PropertyValuesHolder transY = PropertyValuesHolder.ofFloat("translationY", 0, -(logoTop + 60));
                    PropertyValuesHolder blinkTransY1 = PropertyValuesHolder.ofFloat("translationY", 0, -(blinkTransY + 60));

                    ObjectAnimator objectAnimatorI1 = ObjectAnimator.ofPropertyValuesHolder(logoCenter, scaleSX, scaleSY, transY);

                    // The same scale holders are reused for the blink, so both views shrink in
                    // step over the shared 500 ms duration.
                    ObjectAnimator objectAnimatorB1 = ObjectAnimator.ofPropertyValuesHolder(blinkImage, scaleSX, scaleSY, blinkTransY1);

                    // The win info block moves up by the gap between its top and
                    // winInfoContainer's bottom, plus 100. For a top of 800 and a bottom of 300,
                    // it moves by -600.
                    ObjectAnimator objectAnimatorC = ObjectAnimator.ofFloat(winInfoContainerCenter, "translationY", 0f, -(winInfoContainerCenter.getTop() - winInfoContainer.getBottom() + 100));
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(objectAnimatorI1, objectAnimatorB1, objectAnimatorC);
                    animatorSet.addListener(animatorListener);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                }
            }, 1000);
            firstResume = false;
        }
    }
}
