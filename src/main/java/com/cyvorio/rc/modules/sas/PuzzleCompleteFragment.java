/*
 * Shows the puzzle-complete screen and, when the view is created, sets up four things: it sizes
 * the square puzzle image, the star layer and three shine rings to the screen width; it fills the
 * name, description and picture from the PuzzleInfo given through setPuzzleInfo; it starts the
 * prize request; and it plays a chained entrance animation. The prize request runs through the
 * base fragment's onPreAction, onProcess and onGet hooks, and onGet keeps the prize in rewardInfo
 * and may add to the study-card count. Tapping the prize button opens PrizeFragment with that
 * prize, and closing that page finishes this one. Audio is paused on entry and resumed on destroy,
 * and the looping animations are cancelled when the view is destroyed.
 */
package com.cyvorio.rc.modules.sas;

import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.AwardInfo;
import com.cyvorio.rc.base.bean.PrizeResult2;
import com.cyvorio.rc.base.bean.PuzzleInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

public class PuzzleCompleteFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Looked up from the activity by a custom service name in onViewCreatedImpl, before the prize
     * request starts, so onGet can add rewarded cards to its count.
     */
    private StudyCardView cardService;
    /**
     * Set by setPuzzleInfo and read once by bindPuzzleInfo during view creation; if it is null,
     * the name, description and image stay unfilled.
     */
    private PuzzleInfo puzzleInfo;
    /**
     * Prize from the latest response; it stays null until onGet runs, and while it is null
     * openRewardPage shows an error toast instead of opening the prize page.
     */
    private PrizeResult2.Prize rewardInfo;
    /**
     * The entrance set that is currently running, kept so cancelAnimation can stop its endlessly
     * repeating star and shine animators.
     */
    private AnimatorSet animatorSet;

    @AttachViewId(R.id.sas_puzzle_complete_title)
    TextView completeTitle;
    @AttachViewId(R.id.sas_puzzle_complete_puzzle)
    ImageView puzzleImage;
    @AttachViewId(R.id.rl_sas_puzzle_complete_puzzle_name)
    RelativeLayout puzzleNameLayout;
    @AttachViewId(R.id.sas_puzzle_complete_puzzle_name)
    private TextView puzzleName;
    @AttachViewId(R.id.sas_puzzle_complete_puzzle_description)
    TextView puzzleDescription;
    @AttachViewId(R.id.sas_puzzle_complete_get_prize)
    TextView prizeButton;

    /**
     * Gets the puzzle image's size in onViewCreatedImpl and holds the six stars that twinkle after
     * the entrance sequence.
     */
    @AttachViewId(R.id.rl_sas_puzzle_complete_puzzle_stars)
    private RelativeLayout starsLayout;
    @AttachViewId(R.id.sas_puzzle_complete_star1)
    private ImageView star1;
    @AttachViewId(R.id.sas_puzzle_complete_star2)
    private ImageView star2;
    @AttachViewId(R.id.sas_puzzle_complete_star3)
    private ImageView star3;
    @AttachViewId(R.id.sas_puzzle_complete_star4)
    private ImageView star4;
    @AttachViewId(R.id.sas_puzzle_complete_star5)
    private ImageView star5;
    @AttachViewId(R.id.sas_puzzle_complete_star6)
    private ImageView star6;

    /**
     * Three rings sized progressively larger in onViewCreatedImpl; ring 1 is faded in once, and
     * rings 2 and 3 flash in a loop.
     */
    @AttachViewId(R.id.rl_sas_puzzle_complete_puzzle_shine_1)
    private RelativeLayout shineLayout1;
    @AttachViewId(R.id.rl_sas_puzzle_complete_puzzle_shine_2)
    private RelativeLayout shineLayout2;
    @AttachViewId(R.id.rl_sas_puzzle_complete_puzzle_shine_3)
    private RelativeLayout shineLayout3;

    public PuzzleCompleteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Turns off the base fragment's sliding for this screen.
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_sas_puzzle_complete, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");

        // Pausing the current audio here pairs with resumeAudio in onDestroyImpl.
        getUIFragmentHelper().pauseAudio();
        getUIFragmentHelper().playMusic("music/sas_puzzle_complete.mp3", false);

        // These views are hidden but still take layout space, so each keeps its position and
        // appears only when its own animator starts.
        completeTitle.setVisibility(View.INVISIBLE);
        puzzleImage.setVisibility(View.INVISIBLE);
        puzzleNameLayout.setVisibility(View.INVISIBLE);
        puzzleDescription.setVisibility(View.INVISIBLE);
        prizeButton.setVisibility(View.INVISIBLE);

        prizeButton.setOnClickListener(clickListener);

        // The square side is the screen width minus 15 dp on each side; for example, if
        // dip2px(15f) returns 45 on a 1080-pixel screen, the side is 1080 - 90 = 990 pixels.
        int width = DensityUtils.getScreenWidth(getActivity())
                - 2 * DensityUtils.dip2px(15f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) puzzleImage.getLayoutParams();
        params.width = width;
        params.height = params.width;
        puzzleImage.setLayoutParams(params);
        // The star layer receives the same LayoutParams object as the image, so both get the same
        // size and rules, and a later change to that object affects both views.
        starsLayout.setLayoutParams(params);

        // The ring margins shrink from 10 to 5 to 0 dp per side; if dip2px(1f) returns 3 on a
        // 1080-pixel screen, the rings measure 1020, 1050 and 1080 pixels square.
        params = (RelativeLayout.LayoutParams) shineLayout1.getLayoutParams();
        params.width = DensityUtils.getScreenWidth(getActivity())
                - 2 * DensityUtils.dip2px(10f);
        params.height = params.width;
        shineLayout1.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) shineLayout2.getLayoutParams();
        params.width = DensityUtils.getScreenWidth(getActivity())
                - 2 * DensityUtils.dip2px(5f);
        params.height = params.width;
        shineLayout2.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) shineLayout3.getLayoutParams();
        params.width = DensityUtils.getScreenWidth(getActivity());
        params.height = params.width;
        shineLayout3.setLayoutParams(params);

        // Binding happens here, so setPuzzleInfo must be called before the view is created or the
        // fields stay empty.
        bindPuzzleInfo();

        // Starts the prize request, whose result reaches onGet; the entrance animation below does
        // not wait for it.
        loadDefaultData(UPDATE_TYPE_DEFAULT);

        playEntranceAnimation();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Restores the audio that was paused in onViewCreatedImpl.
        getUIFragmentHelper().resumeAudio();
    }

    @Override
    public void onPreAction(int actionType, int loaderId) {
        super.onPreAction(actionType, loaderId);
        // Switches the base fragment to its content view as soon as the request begins.
        showContent();
    }

    @Override
    public DataResponse onProcess(int actionType, int loaderId, Object... params) {
        // Fills a fresh PrizeResult2 from a GET on the puzzle prize URL; the returned response is
        // handed to onGet.
        String url = ApiUrls.getPuzzlePrizeUrl();
        PrizeResult2 result2 = new PrizeResult2();
        return new RequestBuilder<PrizeResult2>().get(url, result2, -1L);
    }

    @Override
    public void onGet(int actionType, int loaderId, DataResponse result, Object... params) {
        super.onGet(actionType, loaderId, result, params);

        PrizeResult2 result2 = (PrizeResult2) result;

        rewardInfo = result2.prize;
        // 体力卡奖励累加到体力卡数量
        if (rewardInfo != null && rewardInfo.goodsName != null && rewardInfo.goodsName.equals("体力卡")) {
            // Adds gainNum to the stored count, so holding 3 cards with a gainNum of 2 gives 5;
            // any other goods name leaves the count unchanged.
            cardService.setStudyCards(cardService.getStudyCards() + rewardInfo.gainNum);
        }
    }

    public void setPuzzleInfo(PuzzleInfo info) {
        // Only stores the value; it is applied when bindPuzzleInfo runs during view creation.
        this.puzzleInfo = info;
    }

    private void bindPuzzleInfo() {
        if (puzzleInfo != null) {
            puzzleName.setText(puzzleInfo.puzzleName);
            puzzleDescription.setText(puzzleInfo.puzzleDesc);

            // The image is drawn with corners rounded by dip2px(20f) pixels, and a color resource
            // serves as the placeholder.
            ImageLoader.getInstance().loadImage(puzzleInfo.puzzlePic, new RoundedImageDisplayer(puzzleImage,
                    DensityUtils.dip2px(20f)), com.cyvorio.dotread.R.color.color_analysis_a, null);
        }
    }

    /**
     * 播放入场动画
     */
    private void playEntranceAnimation() {
        // The title fades in and then settles at alpha 0.7 rather than full opacity.
        PropertyValuesHolder titleAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 0.7f);

        PropertyValuesHolder puzzleNameTranslationY = PropertyValuesHolder.ofFloat("translationY",
                DensityUtils.dip2px(8f), 0f);

        // The image, description and button rise from 200 dp below, overshoot 10 dp above their
        // resting place and settle at 0.
        PropertyValuesHolder puzzleTranslationY = PropertyValuesHolder.ofFloat("translationY",
                DensityUtils.dip2px(200f), -DensityUtils.dip2px(10f), 0f);
        PropertyValuesHolder puzzleAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        PropertyValuesHolder descriptionTranslationY = PropertyValuesHolder.ofFloat("translationY",
                DensityUtils.dip2px(200f), -DensityUtils.dip2px(10f), 0f);

        PropertyValuesHolder buttonTranslationY = PropertyValuesHolder.ofFloat("translationY",
                DensityUtils.dip2px(200f), -DensityUtils.dip2px(10f), 0f);

        ObjectAnimator titleAnimator = ObjectAnimator.ofPropertyValuesHolder(completeTitle, titleAlpha);
        titleAnimator.setDuration(250L);
        titleAnimator.setInterpolator(new DecelerateInterpolator());
        // Visibility is switched in onAnimationStart, so a view scheduled later in the set stays
        // hidden until its turn comes.
        titleAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                completeTitle.setVisibility(View.VISIBLE);
            }
        });

        // Each listener reveals the view its own animator moves.
        ObjectAnimator nameAnimator = ObjectAnimator.ofPropertyValuesHolder(puzzleNameLayout, puzzleNameTranslationY);
        nameAnimator.setDuration(250L);
        nameAnimator.setInterpolator(new DecelerateInterpolator());
        nameAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                puzzleNameLayout.setVisibility(View.VISIBLE);
            }
        });

        // The image fades from 0 to 1 while rising, over 750 ms.
        ObjectAnimator imageAnimator = ObjectAnimator.ofPropertyValuesHolder(puzzleImage, puzzleTranslationY, puzzleAlpha);
        imageAnimator.setDuration(750L);
        imageAnimator.setInterpolator(new DecelerateInterpolator());
        imageAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                puzzleImage.setVisibility(View.VISIBLE);
            }
        });

        // puzzleAlpha is reused here and for the button, so the image, description and button all
        // fade from 0 to 1 the same way.
        ObjectAnimator descAnimator = ObjectAnimator.ofPropertyValuesHolder(puzzleDescription, descriptionTranslationY, puzzleAlpha);
        descAnimator.setDuration(750L);
        descAnimator.setInterpolator(new DecelerateInterpolator());
        descAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                puzzleDescription.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator buttonAnimator = ObjectAnimator.ofPropertyValuesHolder(prizeButton, buttonTranslationY, puzzleAlpha);
        buttonAnimator.setDuration(750L);
        buttonAnimator.setInterpolator(new DecelerateInterpolator());
        buttonAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                prizeButton.setVisibility(View.VISIBLE);
            }
        });

        // Each star pulses from 0 to 1 to 0 and restarts forever; star2, at 1000 ms per cycle,
        // peaks at 500 ms. Start delays from 0 to 2500 ms in 500 ms steps, counted from the end of
        // the button animation, stagger the stars.
        PropertyValuesHolder starAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 0f);
        // star1
        ObjectAnimator star1Animator = ObjectAnimator.ofPropertyValuesHolder(star1, starAlpha);
        star1Animator.setInterpolator(new LinearInterpolator());
        star1Animator.setRepeatCount(ValueAnimator.INFINITE);
        star1Animator.setRepeatMode(ValueAnimator.RESTART);
        star1Animator.setDuration(2000L);
        //star2
        ObjectAnimator star2Animator = ObjectAnimator.ofPropertyValuesHolder(star2, starAlpha);
        star2Animator.setInterpolator(new LinearInterpolator());
        star2Animator.setRepeatCount(ValueAnimator.INFINITE);
        star2Animator.setRepeatMode(ValueAnimator.RESTART);
        star2Animator.setDuration(1000L);
        star2Animator.setStartDelay(500L);
        //star3
        ObjectAnimator star3Animator = ObjectAnimator.ofPropertyValuesHolder(star3, starAlpha);
        star3Animator.setInterpolator(new LinearInterpolator());
        star3Animator.setRepeatCount(ValueAnimator.INFINITE);
        star3Animator.setRepeatMode(ValueAnimator.RESTART);
        star3Animator.setDuration(650L);
        star3Animator.setStartDelay(1000L);
        //star4
        ObjectAnimator star4Animator = ObjectAnimator.ofPropertyValuesHolder(star4, starAlpha);
        star4Animator.setInterpolator(new LinearInterpolator());
        star4Animator.setRepeatCount(ValueAnimator.INFINITE);
        star4Animator.setRepeatMode(ValueAnimator.RESTART);
        star4Animator.setDuration(700L);
        star4Animator.setStartDelay(1500L);
        //star5
        ObjectAnimator star5Animator = ObjectAnimator.ofPropertyValuesHolder(star5, starAlpha);
        star5Animator.setInterpolator(new LinearInterpolator());
        star5Animator.setRepeatCount(ValueAnimator.INFINITE);
        star5Animator.setRepeatMode(ValueAnimator.RESTART);
        star5Animator.setDuration(1300L);
        star5Animator.setStartDelay(2000L);
        //star6
        ObjectAnimator star6Animator = ObjectAnimator.ofPropertyValuesHolder(star6, starAlpha);
        star6Animator.setInterpolator(new LinearInterpolator());
        star6Animator.setRepeatCount(ValueAnimator.INFINITE);
        star6Animator.setRepeatMode(ValueAnimator.RESTART);
        star6Animator.setDuration(900L);
        star6Animator.setStartDelay(2500L);

        // 光圈1直接显示
        PropertyValuesHolder shineAlpha = PropertyValuesHolder.ofFloat("alpha", 1f);
        // With a single value, the animator runs from the view's current alpha to 1, and the 1 ms
        // duration makes it effectively a jump.
        ObjectAnimator shine1Animator = ObjectAnimator.ofPropertyValuesHolder(shineLayout1, shineAlpha);
        shine1Animator.setDuration(1L);

        // 光圈2，3
        ValueAnimator frameAnimator = ValueAnimator.ofInt(0, 3);
        // With linear timing the integer value truncates to 0 for the first 200 ms, 1 for the next
        // 200 ms and 2 for the last 200 ms, reaching 3 only at the very end, which the listener
        // ignores. Each 600 ms cycle therefore shows ring 2, adds ring 3, then hides both.
        frameAnimator.setInterpolator(new LinearInterpolator());
        frameAnimator.setRepeatCount(ValueAnimator.INFINITE);
        frameAnimator.setDuration(600L);
        frameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer index = (Integer) animation.getAnimatedValue();
                if (index == 0) {
                    shineLayout2.setVisibility(View.VISIBLE);
                }
                if (index == 1) {
                    shineLayout3.setVisibility(View.VISIBLE);
                }
                if (index == 2) {
                    shineLayout2.setVisibility(View.INVISIBLE);
                    shineLayout3.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Stops any earlier set first, so two sets started by this method never drive the same
        // views at once.
        cancelAnimation();
        animatorSet = new AnimatorSet();
        // The order is name (250 ms), then image and title together, then description, then
        // button; with these durations the button finishes at 250 + 750 + 750 + 750 = 2500 ms.
        animatorSet.play(imageAnimator).with(titleAnimator).after(nameAnimator).before(descAnimator);
        animatorSet.play(buttonAnimator).after(descAnimator);
        // The looping animators all start after the button finishes; because they repeat forever
        // the set never ends by itself and has to be stopped through cancelAnimation.
        animatorSet.play(star1Animator).after(buttonAnimator);
        animatorSet.play(star2Animator).after(buttonAnimator);
        animatorSet.play(star3Animator).after(buttonAnimator);
        animatorSet.play(star4Animator).after(buttonAnimator);
        animatorSet.play(star5Animator).after(buttonAnimator);
        animatorSet.play(star6Animator).after(buttonAnimator);
        animatorSet.play(shine1Animator).after(buttonAnimator);
        animatorSet.play(frameAnimator).after(buttonAnimator);

        animatorSet.start();
    }

    /**
     * Cancels the set and drops it; does nothing when no set exists.
     */
    private void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        // Stops the endless animators before the base class releases the views.
        cancelAnimation();
        super.onDestroyViewImpl();
    }

    /**
     * Dispatches by view id; in this class only the prize button is registered with this listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sas_puzzle_complete_get_prize:
                    openRewardPage();
                    break;
            }
        }
    };

    private void openRewardPage() {
        if (rewardInfo != null) {
            // Maps the prize onto an AwardInfo for PrizeFragment, passing the type value 4 through
            // unchanged.
            AwardInfo info = new AwardInfo();
            info.awardValue = rewardInfo.gainNum;
            info.awardName = rewardInfo.goodsName;
            info.awardType = 4;

            PrizeFragment fragment = newFragment(getActivity(), PrizeFragment.class);
            fragment.setAnimationType(AnimationType.ANIM_NONE);
            fragment.setPrize(info);
            // Only the close callback acts: when the prize page's panel closes, this fragment
            // finishes as well.
            fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }

                @Override
                public void onPanelOpened(View panel) {

                }

                @Override
                public void onPanelClosed(View panel) {
                    finish();
                }
            });
            showFragment(fragment);
        } else {
            // rewardInfo is still null if the request has not returned or carried no prize; the
            // toast reports a server connection error and says to check later under my rewards.
            ToastUtil.showToast(getActivity(), "服务器连接错误,请稍后在我的奖励中查看!");
        }
    }

    /**
     * No-op listener, so the animators above override only onAnimationStart.
     */
    class EmptyAnimatorListener implements Animator.AnimatorListener {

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
    }
}
