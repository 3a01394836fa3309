/*
 * Shows a full-screen guide for a recommended live course: it reads the course from the fragment
 * arguments, fills in its name and remaining unlock time, and plays a chained animation. The chain
 * begins in onViewCreatedImpl with a two-second turn of the light background. When that ends, the
 * light is hidden and the big book flies up, then the small book drops in. The small book's start
 * launches the card-text slide, whose end launches the tie drop, whose end launches the star
 * pulse. Each step reads view positions when its animator is built, and the back key is swallowed,
 * so the close button finishes the screen.
 */
package com.cyvorio.rc.modules.ability.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.AbilityHomeInfo;
import com.cyvorio.rc.base.utils.TimeFormatUtils;

import java.util.List;

/**
 * 能力直播引导界面
 */
public class AbilityLiveGuideDialog extends BaseFragment implements View.OnClickListener {
    @AttachViewId(com.cyvorio.dotread.R.id.btn_close)
    private ImageView closeBtn;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.magic_book_big)
    private ImageView magicBookBig;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.magic_book_small)
    private ImageView magicBookSmall;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tie)
    private ImageView tie;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.gain_magic_card_txt_container)
    private ViewGroup gainMagicCardContainer;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.ability_result_light_bg)
    private ImageView lightBg;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.live_star)
    private ImageView liveStar;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.live_course_name_txt)
    private TextView courseNameTxt;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.live_course_time_txt)
    private TextView courseTimeTxt;

    /**
     * Course read from the "recommand_course_key" argument; when it is null, the name and time
     * texts keep what the layout gives them.
     */
    private AbilityHomeInfo.RecommendCourse mRecommendCourse;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // getArguments() is null for a fragment created without a bundle, so this screen must be
        // given one or this line throws.
        mRecommendCourse = (AbilityHomeInfo.RecommendCourse) getArguments().getSerializable("recommand_course_key");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), com.cyvorio.rc.student.pk.R.layout.dialog_ability_live_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        closeBtn.setOnClickListener(this);
        if (mRecommendCourse != null) {
            courseNameTxt.setText(mRecommendCourse.courseName);
            // A remainder of zero shows the one-time unlock text. Otherwise the first value from
            // splitTime, if positive, is formatted into the unlock string, and a first value of
            // zero or less falls back to the one-time text.
            if (mRecommendCourse.remainderTime == 0) {
                courseTimeTxt.setText(getString(com.cyvorio.rc.student.pk.R.string.ability_live_unlock_once));
            } else {
                List<Integer> timeList = TimeFormatUtils.splitTime(mRecommendCourse.remainderTime);
                if (timeList.get(0) > 0) {
                    courseTimeTxt.setText(String.format(getString(com.cyvorio.rc.student.pk.R.string.ability_live_unlock), timeList.get(0)));
                } else {
                    courseTimeTxt.setText(getString(com.cyvorio.rc.student.pk.R.string.ability_live_unlock_once));
                }
            }
        }

        // Only the first animator is started here; every later step is started from a listener of
        // the step before it.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator objectAnimator = createLightRotateAnimator();
                objectAnimator.start();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so it does not close this screen; other keys go to
        // the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.cyvorio.dotread.R.id.btn_close:
                finish();
                break;
        }
    }

    /**
     * 魔法书大的动画
     */
    public ObjectAnimator createBigBookAnimator() {
        // Moves the big book upward from 0 to minus the sum of the screen height and half its
        // bottom edge. For example, a 1920 px screen with a bottom of 800 gives -2320, which
        // leaves the book's bottom at -1520, above the top of the screen.
        int translationY = DensityUtils.getScreenHeight(getActivity()) + magicBookBig.getBottom() / 2;
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(magicBookBig, "translationY", 0.0F, -translationY);
        objectAnimator2.setDuration(500L);
        objectAnimator2.setInterpolator(new AccelerateInterpolator());
        return objectAnimator2;
    }

    /**
     * 魔法书小的动画
     */
    public ObjectAnimator createSmallBookAnimator() {
        // Starts one full bottom-edge distance above its laid-out place, e.g. a bottom of 600
        // gives -600 to 0, which puts its lower edge at the top of the screen, so it drops into
        // position.
        int h = magicBookSmall.getBottom();
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(magicBookSmall, "translationY", -h, 0.0F);
        objectAnimator2.setDuration(300L);
        objectAnimator2.setInterpolator(new AccelerateInterpolator());
        objectAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                magicBookSmall.setVisibility(View.VISIBLE);
                AbilityLiveGuideDialog.this.createGainCardAnimator().start();
            }
        });
        return objectAnimator2;
    }

    /**
     * 获得魔法牌动画
     */
    public ObjectAnimator createGainCardAnimator() {
        // The start offset is the screen height minus the container's top, e.g. 1920 - 1200 = 720,
        // so the container begins with its top at the screen's bottom edge and slides up to its
        // place.
        int translationY = DensityUtils.getScreenHeight(getActivity()) - gainMagicCardContainer.getTop();
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(gainMagicCardContainer, "translationY", translationY, 0.0F);
        objectAnimator2.setDuration(300L);
        objectAnimator2.setStartDelay(100L);
        objectAnimator2.setInterpolator(new AccelerateInterpolator());
        objectAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                gainMagicCardContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The tie starts only when the card slide ends, which keeps these two steps in
                // sequence.
                super.onAnimationEnd(animation);
                AbilityLiveGuideDialog.this.createTieAnimator().start();
            }
        });
        return objectAnimator2;
    }

    /**
     * 魔法书结扣子的动画
     */
    public ObjectAnimator createTieAnimator() {
        // The tie drops from one bottom-edge distance above its place, in the same way as the
        // small book.
        int h = tie.getBottom();
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(tie, "translationY", -h, 0.0F);
        objectAnimator2.setDuration(200L);
        objectAnimator2.setInterpolator(new AccelerateInterpolator());
        objectAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                tie.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //开启小星星闪闪动画
                PropertyValuesHolder x = PropertyValuesHolder.ofFloat("scaleX", 0.5F, 1.0F, 0.5F, 0.0F);
                PropertyValuesHolder y = PropertyValuesHolder.ofFloat("scaleY", 0.5F, 1.0F, 0.5F, 0.0F);
                ObjectAnimator amplificationAnimator = ObjectAnimator.ofPropertyValuesHolder(liveStar, x, y);
                amplificationAnimator.setDuration(1000L);
                amplificationAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        liveStar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });

                amplificationAnimator.start();
            }
        });

        return objectAnimator2;
    }

    /**
     * 旋转背景图
     */
    public ObjectAnimator createLightRotateAnimator() {
        // One linear full turn over 2000 ms; no repeat is set, so it plays once and then hands
        // over to the book steps.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(lightBg, "rotation", 0.0F, 360.0F);
        objectAnimator2.setDuration(2 * 1000L);
        objectAnimator2.setInterpolator(new LinearInterpolator());
        objectAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A null activity means the fragment is detached, and the book animators need it
                // for the screen height, so the rest of the chain is skipped.
                if (getActivity() == null) {
                    return;
                }
                lightBg.setVisibility(View.GONE);
                AnimatorSet animatorSet = new AnimatorSet();
                // before() makes the small book start only after the 500 ms big-book animation
                // ends.
                animatorSet.play(createBigBookAnimator()).before(createSmallBookAnimator());
                animatorSet.start();
            }
        });
        objectAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Logs each frame's rotation value, from 0 to 360, under the "AnimatorValue" tag;
                // this has no effect on the animation.
                float value = (float) animation.getAnimatedValue();
                Logger.d("AnimatorValue", "" + value);
            }
        });
        return objectAnimator2;
    }
}
