package com.cyvorio.rc.modules.ability.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a_2;
import com.b.a.b_2;
import com.b.a.c_2;
import com.b.a.j;
import com.b.a.l;
import com.b.a.n;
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
    /**
     * Only this button closes the guide, because the back key is swallowed in onKeyDown.
     */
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

    private AbilityHomeInfo.RecommendCourse mRecommendCourse;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The key spelling "recommand_course_key" must match the one the caller uses. A missing
        // value leaves the field null, and onViewCreatedImpl guards against that.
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
            // A remainderTime of 0 shows the one-time unlock text instead of a duration.
            if (mRecommendCourse.remainderTime == 0) {
                courseTimeTxt.setText(getString(com.cyvorio.rc.student.pk.R.string.ability_live_unlock_once));
            } else {
                List<Integer> timeList = TimeFormatUtils.toDurationParts(mRecommendCourse.remainderTime);
                // Only the first duration part is shown. When it is 0, the text falls back to the
                // same one-time unlock text as remainderTime 0.
                if (timeList.get(0) > 0) {
                    courseTimeTxt.setText(String.format(getString(com.cyvorio.rc.student.pk.R.string.ability_live_unlock), timeList.get(0)));
                } else {
                    courseTimeTxt.setText(getString(com.cyvorio.rc.student.pk.R.string.ability_live_unlock_once));
                }
            }
        }

        // The chain reads getBottom()/getTop(), which stay 0 until the views are laid out. Posting
        // the start defers it past the current pass.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                j objectAnimator = createLightRotateAnimator();
                objectAnimator.a();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the guide cannot be left except by the close button.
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
    public j createBigBookAnimator() {
        // Moves the big book upward by the screen height plus half its bottom edge, well past the
        // top. For example, a 1920 screen and bottom 400 give 0 to -2120.
        int translationY = DensityUtils.getScreenHeight(getActivity()) + magicBookBig.getBottom() / 2;
        j objectAnimator2 = j.a(magicBookBig, "translationY", 0.0F, -translationY);
        objectAnimator2.b(500L);
        objectAnimator2.a(new AccelerateInterpolator());
        return objectAnimator2;
    }

    /**
     * 魔法书小的动画
     */
    public j createSmallBookAnimator() {
        // Starts one bottom-height above its laid-out place and ends there. For example, bottom
        // 300 gives -300 to 0.
        int h = magicBookSmall.getBottom();
        j objectAnimator2 = j.a(magicBookSmall, "translationY", -h, 0.0F);
        objectAnimator2.b(300L);
        objectAnimator2.a(new AccelerateInterpolator());
        objectAnimator2.a(new b_2() {
            @Override
            public void a(a_2 animation) {
                super.a(animation);
                magicBookSmall.setVisibility(View.VISIBLE);
                // The gain-card animation is started from this listener, so the chain order
                // depends on it and not on the set built in createLightRotateAnimator.
                AbilityLiveGuideDialog.this.createGainCardAnimator().a();
            }
        });
        return objectAnimator2;
    }

    /**
     * 获得魔法牌动画
     */
    public j createGainCardAnimator() {
        // Starts the container just below the screen bottom. For example, 1920 - top 1200 = 720,
        // which then slides to 0.
        int translationY = DensityUtils.getScreenHeight(getActivity()) - gainMagicCardContainer.getTop();
        j objectAnimator2 = j.a(gainMagicCardContainer, "translationY", translationY, 0.0F);
        objectAnimator2.b(300L);
        objectAnimator2.e(100L);
        objectAnimator2.a(new AccelerateInterpolator());
        objectAnimator2.a(new b_2() {
            @Override
            public void a(a_2 animation) {
                super.a(animation);
                gainMagicCardContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void b(a_2 animation) {
                super.b(animation);
                // The tie animation follows the card, so the full order is light, books, card,
                // tie, star.
                AbilityLiveGuideDialog.this.createTieAnimator().a();
            }
        });
        return objectAnimator2;
    }

    /**
     * 魔法书结扣子的动画
     */
    public j createTieAnimator() {
        int h = tie.getBottom();
        // Same offset rule as the small book: from minus its bottom up to 0.
        j objectAnimator2 = j.a(tie, "translationY", -h, 0.0F);
        objectAnimator2.b(200L);
        objectAnimator2.a(new AccelerateInterpolator());
        objectAnimator2.a(new b_2() {
            @Override
            public void a(a_2 animation) {
                super.a(animation);
                tie.setVisibility(View.VISIBLE);
            }

            @Override
            public void b(a_2 animation) {
                super.b(animation);
                //开启小星星闪闪动画
                l x = l.a("scaleX", 0.5F, 1.0F, 0.5F, 0.0F);
                l y = l.a("scaleY", 0.5F, 1.0F, 0.5F, 0.0F);
                j amplificationAnimator = j.a(liveStar, x, y);
                amplificationAnimator.b(1000L);
                amplificationAnimator.a(new b_2() {
                    @Override
                    public void a(a_2 animation) {
                        super.a(animation);
                        liveStar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void b(a_2 animation) {
                        super.b(animation);
                    }
                });

                amplificationAnimator.a();
            }
        });

        return objectAnimator2;
    }

    /**
     * 旋转背景图
     */
    public j createLightRotateAnimator() {
        // One full turn, linear, over 2000 ms.
        j objectAnimator2 = j.a(lightBg, "rotation", 0.0F, 360.0F);
        objectAnimator2.b(2 * 1000L);
        objectAnimator2.a(new LinearInterpolator());
        objectAnimator2.a(new b_2() {
            @Override
            public void b(a_2 animation) {
                super.b(animation);
                // The light is hidden before the book sequence starts, so it is not shown behind
                // the books.
                lightBg.setVisibility(View.GONE);
                c_2 animatorSet = new c_2();
                animatorSet.a(createBigBookAnimator()).b(createSmallBookAnimator());
                animatorSet.a();
            }
        });
        objectAnimator2.a(new n.b_2() {
            @Override
            public void a(n animation) {
                // The value is only logged and has no effect on the animation.
                float value = (float) animation.n();
                Logger.log("AnimatorValue", "" + value);
            }
        });
        return objectAnimator2;
    }
}
