/*
 * Plays a reward reveal over a queue of prizes given to setPrizes, which must be called before the
 * gift is tapped. The view opens on a looping gift animation. Tapping the gift hides it, shows the
 * head of the queue, removes it and starts the prize animations. Each later tap on the root layout
 * shows the next queued prize the same way, or closes the fragment when the queue is empty. Root
 * taps are accepted only after the icon or ability-card animations finish, and onDestroyImpl stops
 * the snowfall and both animator sets.
 */
package com.cyvorio.rc.modules.ability.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FragmentHost;
import com.cyvorio.rc.base.bean.CourseDetail;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.AbilityResultCard;
import com.cyvorio.rc.widgets.SnowFall;

import java.util.List;

public class PrizeFragment extends BaseFragment<FragmentHost> {
    @AttachViewId(R.id.prize_icon_img)
    private ImageView prizeIcon;
    @AttachViewId(R.id.prize_name_text)
    TextView prizeNameText;
    @AttachViewId(R.id.get_prize_btn)
    private TextView getPrizeButton;
    @AttachViewId(R.id.sas_prize_gift_anim)
    private ImageView giftAnimView;
    @AttachViewId(R.id.sas_prize_gift_desc)
    private TextView giftDescText;
    @AttachViewId(R.id.sas_prize_gift_background_anim)
    private ImageView giftBackgroundAnimView;
    @AttachViewId(R.id.rl_sas_prize_gift_anim)
    private RelativeLayout giftAnimLayout;
    @AttachViewId(R.id.prize_icon_img_background_anim)
    ImageView prizeIconBackgroundAnim;
    @AttachViewId(R.id.iv_star1)
    ImageView star1;
    @AttachViewId(R.id.iv_star2)
    ImageView star2;
    @AttachViewId(R.id.spill_flower_view)
    private SnowFall snowFall;
    @AttachViewId(R.id.prize_content_root_layout)
    RelativeLayout rootLayout;
    @AttachViewId(R.id.prize_title_text)
    TextView titleText;
    @AttachViewId(R.id.prize_ability_img)
    private AbilityResultCard abilityResultCard;

    /**
     * The prize on screen. setPrizes sets it to the first queued entry, and each root-layout tap
     * moves it to the next one.
     */
    private CourseDetail.CoursePrize currentPrize;
    /**
     * Prizes not yet shown. The head is removed right after it is displayed, so while a prize is
     * on screen this list holds only the prizes after it.
     */
    private List<CourseDetail.CoursePrize> prizeQueue;
    /**
     * Kept so the next prize can cancel the running set and onDestroyImpl can stop it.
     */
    private AnimatorSet prizeAnimatorSet;
    private AnimatorSet giftAnimatorSet;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_sas_prize, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        rootLayout.setOnClickListener(clickListener);
        // Root taps stay off until the icon animation in startPrizeAnimations ends, so only the
        // gift and the button respond at first.
        rootLayout.setClickable(false);
        getPrizeButton.setOnClickListener(clickListener);
        giftAnimLayout.setOnClickListener(clickListener);
        // Every prize element starts hidden. The icon animation's end listener and showPrizeIcon
        // make them visible later.
        titleText.setVisibility(View.INVISIBLE);
        prizeIcon.setVisibility(View.INVISIBLE);
        prizeNameText.setVisibility(View.INVISIBLE);
        getPrizeButton.setVisibility(View.INVISIBLE);
        prizeIconBackgroundAnim.setVisibility(View.INVISIBLE);
        giftBackgroundAnimView.setVisibility(View.INVISIBLE);
        star1.setVisibility(View.INVISIBLE);
        star2.setVisibility(View.INVISIBLE);
        int[] snowRes = {R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4,
                R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8};
        snowFall.setSnowRes(snowRes);
        startGiftAnimation();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.get_prize_btn:
                    //领取奖励
                    finish();
                    break;
                case R.id.rl_sas_prize_gift_anim:  //隐藏礼物动画  跳到奖品界面
                    hideGiftAnimation();
                    showCurrentPrize();
                    // The prize just shown is removed. With prizes A, B and C, the gift tap shows
                    // A and leaves B and C, and the next root taps show B and then C. One more tap
                    // with the list empty closes the fragment.
                    prizeQueue.remove(0);
                    startPrizeAnimations();
                    break;
                case R.id.prize_content_root_layout:
                    if (prizeQueue.isEmpty()) {
                        finish();
                    } else {
                        currentPrize = prizeQueue.get(0);
                        showCurrentPrize();
                        prizeQueue.remove(0);
                        startPrizeAnimations();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showCurrentPrize() {
        // Nothing is shown without a current prize, and setPrizes sets one from the list head.
        if (currentPrize != null) {
            showPrizeTitle();
            showPrizeIcon();
            showPrizeName();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The prize and gift animators repeat without end, so they are cancelled here along with
        // the snowfall.
        snowFall.stop();
        if (prizeAnimatorSet != null) {
            prizeAnimatorSet.cancel();
        }
        if (giftAnimatorSet != null) {
            giftAnimatorSet.cancel();
        }
    }

    /**
     * Each call builds new animators and cancels the star and background animators started for the
     * previous prize.
     */
    private void startPrizeAnimations() {
        if (prizeAnimatorSet != null) {
            prizeAnimatorSet.cancel();
        }

        // The icon grows from 20% to full size over 500 ms. When it ends, the name, title,
        // rotating background and stars appear, and the root starts accepting taps.
        PropertyValuesHolder iconScaleX = PropertyValuesHolder
                .ofFloat("scaleX", new float[]{0.2f, 1f});
        PropertyValuesHolder iconScaleY = PropertyValuesHolder
                .ofFloat("scaleY", new float[]{0.2f, 1f});
        ObjectAnimator iconAnim = ObjectAnimator
                .ofPropertyValuesHolder(prizeIcon, new PropertyValuesHolder[]{iconScaleX, iconScaleY});
        iconAnim.setDuration(500L);
        iconAnim.addListener(new PrizeAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                prizeNameText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                rootLayout.setClickable(true);
                prizeIconBackgroundAnim.setVisibility(View.VISIBLE);
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
            }
        });

        // 应用背景转动动画
        PropertyValuesHolder backgroundRotate = PropertyValuesHolder.ofFloat("rotation", new float[]{0f, 360f});
        // The background turns once every 5 seconds, at constant speed and without end.
        ObjectAnimator backgroundAnim = ObjectAnimator.ofPropertyValuesHolder(prizeIconBackgroundAnim, new PropertyValuesHolder[]{backgroundRotate});
        backgroundAnim.setInterpolator(new LinearInterpolator());
        backgroundAnim.setRepeatCount(ObjectAnimator.INFINITE);
        backgroundAnim.setDuration(5000L);

        // Shared by both stars: each 1-second cycle shrinks a star to nothing and back while
        // turning it once.
        PropertyValuesHolder pvhScaleX_1 = PropertyValuesHolder.ofFloat("scaleX", new float[]{1f, 0f, 1f});
        PropertyValuesHolder pvhScaleY_1 = PropertyValuesHolder.ofFloat("scaleY", new float[]{1f, 0f, 1f});
        PropertyValuesHolder pvhRotate_1 = PropertyValuesHolder.ofFloat("rotation", new float[]{0f, 360f});

        // 第一颗星星的动画
        ObjectAnimator star1Anim = ObjectAnimator.ofPropertyValuesHolder(star1, new PropertyValuesHolder[]{pvhRotate_1, pvhScaleY_1, pvhScaleX_1});
        star1Anim.setRepeatCount(ObjectAnimator.INFINITE);
        star1Anim.setRepeatMode(ObjectAnimator.RESTART);
        star1Anim.setDuration(1000L);
        star1Anim.setInterpolator(new LinearInterpolator());
        star1Anim.start(); // 带旋转缩放动画播放开始

        // 第二颗星星的动画
        ObjectAnimator star2Anim = ObjectAnimator.ofPropertyValuesHolder(star2, new PropertyValuesHolder[]{pvhRotate_1, pvhScaleY_1, pvhScaleX_1});
        star2Anim.setRepeatCount(ObjectAnimator.INFINITE);
        star2Anim.setRepeatMode(ObjectAnimator.RESTART);
        star2Anim.setDuration(1000L);
        // The 500 ms delay puts the second star half a cycle behind the first, so the two pulse
        // alternately.
        star2Anim.setStartDelay(500L);
        star2Anim.setInterpolator(new LinearInterpolator());
        star2Anim.start(); // 带旋转缩放动画播放开始

        AnimatorSet animatorSet = new AnimatorSet();
        // The icon scale runs first, then the background spin together with both stars.
        animatorSet.play(iconAnim).before(backgroundAnim);
        animatorSet.play(backgroundAnim).with(star1Anim).with(star2Anim);
        // Reads prizeType directly, so currentPrize must be set by now. Ability prizes hide the
        // plain icon because showPrizeIcon shows the ability card for them instead.
        if (TextUtils.equals(currentPrize.prizeType, "ability")) {
            prizeIcon.setVisibility(View.GONE);
        } else {
            prizeIcon.setVisibility(View.VISIBLE);
        }
        snowFall.start(2);
        animatorSet.start();
        prizeAnimatorSet = animatorSet;
    }

    private void startGiftAnimation() {
        // The value steps from 0 to 6 over 330 ms and repeats, and each value picks the matching
        // gift frame, like a seven-frame flip-book.
        ValueAnimator valueAnim = ValueAnimator.ofInt(new int[]{0, 6});
        valueAnim.setDuration(330L);
        valueAnim.setRepeatCount(ValueAnimator.INFINITE);
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                switch (currentValue) {
                    case 0:
                        giftAnimView.setImageResource(R.drawable.sas_gift_big_0);
                        break;
                    case 1:
                        giftAnimView.setImageResource(R.drawable.sas_gift_big_1);
                        break;
                    case 2:
                        giftAnimView.setImageResource(R.drawable.sas_gift_big_2);
                        break;
                    case 3:
                        giftAnimView.setImageResource(R.drawable.sas_gift_big_3);
                        break;
                    case 4:
                        giftAnimView.setImageResource(R.drawable.sas_gift_big_4);
                        break;
                    case 5:
                        giftAnimView.setImageResource(R.drawable.sas_gift_big_5);
                        break;
                    case 6:
                        giftAnimView.setImageResource(R.drawable.sas_gift_big_6);
                        break;
                    default:
                        break;
                }

            }
        });
        // 礼物背景转动动画
        PropertyValuesHolder backgroundRotate = PropertyValuesHolder.ofFloat("rotation", new float[]{0f, 360f});
        ObjectAnimator giftBackgroundAnim = ObjectAnimator.ofPropertyValuesHolder(giftBackgroundAnimView, new PropertyValuesHolder[]{backgroundRotate});
        giftBackgroundAnim.setInterpolator(new LinearInterpolator());
        giftBackgroundAnim.setRepeatCount(ObjectAnimator.INFINITE);
        giftBackgroundAnim.setDuration(5000L);

        // 加入组合动画中
        AnimatorSet animatorSet = new AnimatorSet();

        // Frames and the background spin start together and loop until the set is cancelled.
        animatorSet.play(valueAnim).with(giftBackgroundAnim);

        giftAnimView.setVisibility(View.VISIBLE);
        giftDescText.setVisibility(View.VISIBLE);
        giftBackgroundAnimView.setVisibility(View.VISIBLE);
        animatorSet.start();
        giftAnimatorSet = animatorSet;
    }

    private void hideGiftAnimation() {
        giftAnimView.setVisibility(View.GONE);
        giftDescText.setVisibility(View.GONE);
        // The drawable is cleared as well as the view hidden, so the background image is dropped
        // once the gift is gone.
        giftBackgroundAnimView.setImageResource(0);
        giftBackgroundAnimView.setVisibility(View.GONE);
        giftAnimLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps the caller's list and takes its first entry as the current prize. An empty list makes
     * get(0) throw, and later taps remove entries from this same list.
     */
    public void setPrizes(List<CourseDetail.CoursePrize> prizes) {
        prizeQueue = prizes;
        currentPrize = prizeQueue.get(0);
    }

    private void showPrizeTitle() {
        // The title is set only when the prize has a name; otherwise it keeps whatever text it
        // already had.
        if (currentPrize.prizeName != null) {
            titleText.setText("获得奖励");
        }
    }

    private void showPrizeIcon() {
        // Switching on a String throws on a null prizeType. Unknown types leave both the icon and
        // the ability card as they were.
        switch (currentPrize.prizeType) {
            case "coin":
                prizeIcon.setVisibility(View.VISIBLE);
                abilityResultCard.setVisibility(View.GONE);
                prizeIcon.setImageResource(R.drawable.live_course_prize_gold);
                break;
            case "abilityChance":
                prizeIcon.setVisibility(View.VISIBLE);
                abilityResultCard.setVisibility(View.GONE);
                prizeIcon.setImageResource(R.drawable.live_course_prize_diamond);
                break;
            case "ability":
                prizeIcon.setVisibility(View.GONE);
                abilityResultCard.setVisibility(View.VISIBLE);
                abilityResultCard.setImageUrl(currentPrize.abilityImage);
                abilityResultCard.resetProgress();
                // Root taps are blocked while the card's progress animation runs and allowed again
                // when it ends.
                abilityResultCard.animateProgress(currentPrize.level, currentPrize.current,
                        currentPrize.total, currentPrize.levelTotal, true, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                rootLayout.setClickable(false);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                rootLayout.setClickable(true);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                // Root taps are also turned off here, and turned back on when the card's expose
                // animation ends.
                rootLayout.setClickable(false);
                abilityResultCard.startExposeAnimation(new AbilityResultCard.OnExposeEndListener() {
                    @Override
                    public void onExposeEnd() {
                        rootLayout.setClickable(true);
                    }
                });
                break;
            default:
                break;
        }

    }

    private void showPrizeName() {
        if (currentPrize.prizeName != null) {
            // Shown as the name, an "X" and the value, so a prize named Coins worth 5 reads
            // "CoinsX5".
            prizeNameText.setText(currentPrize.prizeName + "X" + currentPrize.prizeValue);
        }
    }

    /**
     * Empty AnimatorListener, so callers override only the callbacks they need, as the icon
     * animation does with onAnimationEnd.
     */
    class PrizeAnimatorListener implements Animator.AnimatorListener {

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
