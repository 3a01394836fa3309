/*
 * Shows an earned prize in two stages. When the view is created, every reveal element is hidden
 * and a looping gift animation plays: a frame-swapped gift image over a spinning background.
 * Tapping the gift layout tears that stage down and runs the reveal. The reveal scales the prize
 * icon in, then shows the title, name, claim button and a spinning halo with pulsing stars while
 * snow falls. The AwardInfo passed to setPrize fills the texts and icon, so it has to be set
 * before onViewCreatedImpl runs. Afterwards either the backdrop or the claim button closes the
 * fragment.
 */
package com.cyvorio.rc.modules.sas;

import android.os.Bundle;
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
import com.cyvorio.rc.base.bean.AwardInfo;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

public class PrizeFragment extends BaseFragment<FragmentHost> {

    @AttachViewId(R.id.prize_content_root_layout)
    RelativeLayout contentRootLayout;

    @AttachViewId(R.id.prize_title_text)
    TextView titleText;
    @AttachViewId(R.id.prize_icon_img)
    private ImageView iconImage;
    @AttachViewId(R.id.prize_name_text)
    TextView nameText;
    @AttachViewId(R.id.get_prize_btn)
    private TextView getPrizeButton;

    @AttachViewId(R.id.sas_prize_gift_anim)
    private ImageView giftAnimImage;
    @AttachViewId(R.id.sas_prize_gift_desc)
    private TextView giftDescText;
    @AttachViewId(R.id.sas_prize_gift_background_anim)
    private ImageView giftBackgroundImage;
    @AttachViewId(R.id.rl_sas_prize_gift_anim)
    private RelativeLayout giftAnimLayout;

    @AttachViewId(R.id.prize_icon_img_background_anim)
    ImageView iconBackgroundImage;
    @AttachViewId(R.id.iv_star1)
    ImageView star1Image;
    @AttachViewId(R.id.iv_star2)
    ImageView star2Image;

    @AttachViewId(R.id.spill_flower_view)
    private SnowFall snowFallView;

    /**
     * Running reveal set, kept so stopRevealAnimation can cancel its endlessly repeating
     * animators; null while no reveal is playing.
     */
    private AnimatorSet prizeAnimSet;
    /**
     * Running gift-stage set, handled the same way: it is cancelled and nulled by
     * hideGiftAnimation, or before startGiftAnimation builds a new one.
     */
    private AnimatorSet giftAnimSet;

    /**
     * Award supplied through setPrize; it is read only once, in onViewCreatedImpl, so setting it
     * later does not update the views.
     */
    private AwardInfo prize;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(this.getActivity(),
                R.layout.layout_sas_prize, null);

        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // setOnClickListener makes a view clickable, so clickable is switched off afterwards; the
        // backdrop can only close the fragment once the reveal's scale animation ends and turns it
        // back on.
        contentRootLayout.setOnClickListener(clickListener);
        contentRootLayout.setClickable(false);
        getPrizeButton.setOnClickListener(clickListener);
        giftAnimLayout.setOnClickListener(clickListener);

        // Reveal elements start INVISIBLE rather than GONE, so they keep their place in the layout
        // while the gift stage plays on top.
        titleText.setVisibility(View.INVISIBLE);
        iconImage.setVisibility(View.INVISIBLE);
        nameText.setVisibility(View.INVISIBLE);
        getPrizeButton.setVisibility(View.INVISIBLE);
        iconBackgroundImage.setVisibility(View.INVISIBLE);
        giftBackgroundImage.setVisibility(View.INVISIBLE);
        star1Image.setVisibility(View.INVISIBLE);
        star2Image.setVisibility(View.INVISIBLE);

        //设置雪花
        int[] snowRes = {
                R.drawable.piece_1,
                R.drawable.piece_2,
                R.drawable.piece_3,
                R.drawable.piece_4,
                R.drawable.piece_5,
                R.drawable.piece_6,
                R.drawable.piece_7,
                R.drawable.piece_8,
        };
        // The snow view gets its eight piece drawables here, but falling only starts in
        // playRevealAnimation.
        snowFallView.setSnowRes(snowRes);

        // With no prize set, the title, icon and name keep whatever the layout defines.
        if (prize != null) {
            setTitleText();
            setPrizeIcon();
            setPrizeName();
        }

        startGiftAnimation();
    }

    @Override
    public void onDestroyViewImpl() {
        // The reveal and gift animators repeat indefinitely, so both sets and the snow are stopped
        // before the views are torn down.
        stopRevealAnimation();
        hideGiftAnimation();
        snowFallView.stop();
        super.onDestroyViewImpl();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Backdrop and claim button both close the fragment; the backdrop only gets here
                // after the reveal has made it clickable.
                case R.id.prize_content_root_layout:
                    finish();
                    break;
                case R.id.get_prize_btn:
                    finish();
                    break;
                // Tapping the gift box swaps the gift stage for the reveal; hideGiftAnimation also
                // hides this layout, so the tap can happen only once.
                case R.id.rl_sas_prize_gift_anim:
                    hideGiftAnimation();
                    playRevealAnimation();
                    break;
            }
        }
    };

    /**
     * Builds and starts the reveal. Inside the set, the icon first scales from 0.2 to full size
     * over 500 ms; only then do the halo rotation and both star animators start together. star2
     * waits a further 500 ms, so the two stars pulse half a cycle apart. The halo and stars repeat
     * forever, so the set never ends on its own and must be cancelled through stopRevealAnimation.
     */
    private void playRevealAnimation() {
        PropertyValuesHolder iconScaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1.0f);
        PropertyValuesHolder iconScaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1.0f);
        ObjectAnimator prizeScaleAnim = ObjectAnimator.ofPropertyValuesHolder(iconImage, iconScaleXHolder, iconScaleYHolder);
        prizeScaleAnim.setDuration(500L);
        // When the scale-in ends, the title, name, button, halo and stars appear, and the backdrop
        // becomes clickable for closing.
        prizeScaleAnim.addListener(new PrizeAnimatorListener() {
            // 缩放动画结束后显示奖励信息
            @Override
            public void onAnimationEnd(Animator animation) {
                nameText.setVisibility(View.VISIBLE);
                getPrizeButton.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                contentRootLayout.setClickable(true);
                iconBackgroundImage.setVisibility(View.VISIBLE);
                star1Image.setVisibility(View.VISIBLE);
                star2Image.setVisibility(View.VISIBLE);
            }
        });

        PropertyValuesHolder iconRotationHolder = PropertyValuesHolder.ofFloat("rotation", 0.0f, 360.0f);
        ObjectAnimator iconAnim = ObjectAnimator.ofPropertyValuesHolder(iconBackgroundImage, iconRotationHolder);
        iconAnim.setInterpolator(new LinearInterpolator());
        iconAnim.setRepeatCount(ValueAnimator.INFINITE);
        iconAnim.setDuration(5000L);

        // Each star shrinks to nothing and grows back while turning a full circle every second;
        // both star animators share these holders.
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f, 1.0f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f, 1.0f);
        PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofFloat("rotation", 0.0f, 360.0f);
        ObjectAnimator star1Anim = ObjectAnimator.ofPropertyValuesHolder(star1Image, rotationHolder, scaleYHolder, scaleXHolder);
        star1Anim.setRepeatCount(ValueAnimator.INFINITE);
        star1Anim.setRepeatMode(ValueAnimator.RESTART);
        star1Anim.setDuration(1000L);
        star1Anim.setInterpolator(new LinearInterpolator());

        ObjectAnimator star2Anim = ObjectAnimator.ofPropertyValuesHolder(star2Image,rotationHolder, scaleYHolder, scaleXHolder);
        star2Anim.setRepeatCount(ValueAnimator.INFINITE);
        star2Anim.setRepeatMode(ValueAnimator.RESTART);
        star2Anim.setDuration(1000L);
        star2Anim.setStartDelay(500L);
        star2Anim.setInterpolator(new LinearInterpolator());

        // An earlier reveal is cancelled first so that repeated calls do not stack running sets.
        stopRevealAnimation();
        prizeAnimSet = new AnimatorSet();
        prizeAnimSet.play(iconAnim).with(star1Anim).with(star2Anim);
        prizeAnimSet.play(prizeScaleAnim).before(iconAnim);

        // Only the icon becomes visible before the start, since the scale animation acts on it;
        // the other elements wait for the scale-end callback.
        iconImage.setVisibility(View.VISIBLE);

        snowFallView.start(2);

        prizeAnimSet.start();
    }

    private void stopRevealAnimation() {
        if (prizeAnimSet != null) {
            prizeAnimSet.cancel();
            prizeAnimSet = null;
        }
    }

    /**
     * Plays the closed-gift stage. A ValueAnimator runs from 0 to 6 every 330 ms, and each update
     * swaps giftAnimImage to the matching frame drawable, giving a seven-frame loop. Meanwhile the
     * background behind it spins once every 5 s. Both repeat forever until hideGiftAnimation
     * cancels the set.
     */
    private void startGiftAnimation() {
        ValueAnimator giftFrameAnim = ValueAnimator.ofInt(0, 6);
        giftFrameAnim.setDuration(330L);
        giftFrameAnim.setRepeatCount(ValueAnimator.INFINITE);
        giftFrameAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The int animator only produces values from 0 to 6, so each value matches one of
                // the cases.
                int value = (Integer) animator.getAnimatedValue();
                switch (value) {
                    case 0:
                        giftAnimImage.setImageResource(R.drawable.sas_gift_big_0);
                        break;
                    case 1:
                        giftAnimImage.setImageResource(R.drawable.sas_gift_big_1);
                        break;
                    case 2:
                        giftAnimImage.setImageResource(R.drawable.sas_gift_big_2);
                        break;
                    case 3:
                        giftAnimImage.setImageResource(R.drawable.sas_gift_big_3);
                        break;
                    case 4:
                        giftAnimImage.setImageResource(R.drawable.sas_gift_big_4);
                        break;
                    case 5:
                        giftAnimImage.setImageResource(R.drawable.sas_gift_big_5);
                        break;
                    case 6:
                        giftAnimImage.setImageResource(R.drawable.sas_gift_big_6);
                        break;
                }
            }
        });

        PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofFloat("rotation", 0.0f, 360f);
        ObjectAnimator giftBackgroundAnim = ObjectAnimator.ofPropertyValuesHolder(giftBackgroundImage, rotationHolder);
        giftBackgroundAnim.setInterpolator(new LinearInterpolator());
        giftBackgroundAnim.setRepeatCount(ValueAnimator.INFINITE);
        giftBackgroundAnim.setDuration(5000L);

        // A previous gift set is cancelled so that a second call does not leave two loops updating
        // the same views.
        if(giftAnimSet != null) {
            giftAnimSet.cancel();
            giftAnimSet = null;

        }

        giftAnimSet = new AnimatorSet();
        giftAnimSet.play(giftFrameAnim).with(giftBackgroundAnim);
        giftAnimImage.setVisibility(View.VISIBLE);
        giftDescText.setVisibility(View.VISIBLE);
        giftBackgroundImage.setVisibility(View.VISIBLE);
        giftAnimSet.start();
    }

    /**
     * Hides the whole gift stage, including its clickable layout, drops the background drawable
     * and cancels the looping set. The null check lets it run a second time, as onDestroyViewImpl
     * does after a tap has already called it.
     */
    private void hideGiftAnimation() {
        giftAnimImage.setVisibility(View.GONE);
        giftDescText.setVisibility(View.GONE);
        giftBackgroundImage.setImageResource(0);
        giftBackgroundImage.setVisibility(View.GONE);
        giftAnimLayout.setVisibility(View.GONE);

        if (giftAnimSet != null) {
            giftAnimSet.cancel();
            giftAnimSet = null;
        }
    }

    /**
     * Must be called before the view is created, because onViewCreatedImpl is the only place that
     * reads the prize.
     */
    public void setPrize(AwardInfo prize) {
        this.prize = prize;
    }

    private void setTitleText() {
        // The title is set only when the award has a name; otherwise the layout's text stays.
        if (prize.awardName != null) {
            titleText.setText("获得奖励");
        }
    }

    private void setPrizeIcon() {
        int iconRes;
        // awardType values 1 to 4 pick the tips card, answer card, coins or power card icon; any
        // other value leaves the icon from the layout.
        switch (prize.awardType) {
            case 1:
                iconRes = R.drawable.treasure_type_tips_card;
                iconImage.setImageResource(iconRes);
                break;
            case 2:
                iconRes = R.drawable.treasure_type_answer_card;
                iconImage.setImageResource(iconRes);
                break;
            case 3:
                iconRes = R.drawable.treasure_type_coins;
                iconImage.setImageResource(iconRes);
                break;
            case 4:
                iconRes = R.drawable.treasure_type_power_card;
                iconImage.setImageResource(iconRes);
                break;
        }
    }

    private void setPrizeName() {
        if (prize.awardName != null) {
            // Joins name and amount with X and no spaces; for example a name of Coins with value
            // 50 becomes CoinsX50.
            nameText.setText(prize.awardName+"X"+prize.awardValue);
        }
    }

    /**
     * No-op listener, so anonymous subclasses override only the callbacks they need, as the reveal
     * does with onAnimationEnd.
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
