/*
 * Shows a coupon pop-up over the live-class screen, with falling confetti, the coupon's name,
 * expiry date, subtitle and limit text, and "use now" and close buttons. When the view is created,
 * a zero-length animation snaps the card to a shrunk, transparent spot near the bottom of the
 * screen, and the card then grows back to its laid-out place. Closing plays that motion in reverse
 * and then finishes the fragment. One shared animating flag stops either animation from starting
 * while the other runs. The optional listener hears onShow once the card has arrived and onDismiss
 * when it leaves.
 */
package com.cyvorio.rc.modules.living;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.RedPacketInfo;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class RedPacketBoxFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {
    private static final String TAG = RedPacketBoxFragment.class.getName();
    @AttachViewId(com.cyvorio.exercise.R.id.rl_content)
    private View contentView;
    @AttachViewId(R.id.spill_flower_view)
    private SnowFall snowView;
    @AttachViewId(R.id.card_title)
    private TextView titleView;
    @AttachViewId(R.id.tv_limit)
    private TextView limitView;
    @AttachViewId(R.id.card_time)
    private TextView timeView;
    @AttachViewId(R.id.card_text)
    private TextView textView;
    @AttachViewId(R.id.btn_ok)
    private Button okButton;
    @AttachViewId(com.cyvorio.dotread.R.id.btn_close)
    private ImageView closeButton;
    @AttachViewId(com.cyvorio.dotread.R.id.root_view)
    private View rootView;
    /**
     * The coupon that fillData displays and whose courseId the OK button passes on. Neither place
     * checks it for null, so setRedPacket must be called before the view is created.
     */
    private RedPacketInfo.RedPacket redPacket;
    /**
     * Holds one listener only; a new addPlayerListener call replaces any earlier one.
     */
    private RedPacketListener listener;


    @Override
    protected Animation getAnimationIn() {
        // Fades the whole fragment in over 300 ms, apart from the card's own scale-and-slide
        // entrance.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f,1f);
        alphaAnimation.setDuration(300);
        return alphaAnimation;
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle arguments) {
        return new Class[]{MainFragment.class};
    }

    @Override
    protected Animation getAnimationOut() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f,0f);
        alphaAnimation.setDuration(300);
        return alphaAnimation;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Confetti and click handlers are set up before the card animation is scheduled. fillData
        // runs after them and reads redPacket, so a missing coupon fails here at view creation.
        initViews();
        slideInFromTop();
        fillData();
        // The load event is recorded each time the view is created, not each time the card
        // finishes its entrance.
        AnalyticsUtils.trackEventName("b_liveclass_coupon_popup_load");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_living_redpacket_box,null);
    }

    public void setRedPacket(RedPacketInfo.RedPacket redPacket) {
        this.redPacket = redPacket;
    }

    @Override
    public void onClick(View v) {
        // Close first plays the exit animation and finishes at its end. OK opens the course detail
        // page and finishes at once, with no exit animation.
        switch (v.getId()) {
            case com.cyvorio.dotread.R.id.btn_close:
                animateOut();
                break;
            case R.id.btn_ok:
                if(listener != null ) {
                    // The listener hears onDismiss before the detail page is shown, because this
                    // path skips animateOut, which would otherwise send it.
                    listener.onDismiss();
                }
                AnalyticsUtils.trackEventName("b_liveclass_coupon_popup_submit_click");
                // The course detail fragment gets the coupon's course id under
                // "living_task_course_id" and opens with no transition.
                Bundle arg = new Bundle();
                arg.putString("living_task_course_id", redPacket.courseId);
                LivingCourseDetailFragment test = BaseFragment.newFragment(getActivity(), LivingCourseDetailFragment.class);
                test.setArguments(arg);
                test.setAnimationType(AnimationType.ANIM_NONE);
                showFragment(test);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means the pop-up can only be left through its close or OK
        // buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops the confetti started in initViews, so it does not keep running after the view is
        // gone.
        snowView.stop();
    }

    public void initViews() {
        int[] resList = new int[]{R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3,
                R.drawable.piece_4, R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8};
        snowView.setSnowRes(resList);
        // Starts the confetti as soon as the views are wired, before the card's entrance begins.
        snowView.start(2);
        okButton.setOnClickListener(this);
        okButton.setText("现在使用");
        closeButton.setOnClickListener(this);
    }


    private void slideInFromTop() {
        // This offset moves the card's centre to 50 dp above the bottom of the screen. It is the
        // screen height, minus the card's top, minus 50 dp, minus half the card's height. For
        // example, with a 1920 px screen, a 400 px card top, 50 dp equal to 150 px and a 600 px
        // card, the offset is 1920 - 400 - 150 - 300 = 1070 px.
        int top = DensityUtils.getScreenHeight(getActivity()) - contentView.getTop() - DensityUtils.dip2px(50f) - contentView.getHeight() / 2;
        // A duration of 0 applies this start state at once. Its end callback then chains into
        // animateIn.
        ViewPropertyAnimator.animate(contentView).translationY(top).scaleX(0.1f).scaleY(0.1f).alpha(0f).setDuration(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Cleared here so that animateIn's guard lets the entrance start.
                animating = false;
                animateIn();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    private void fillData() {
        titleView.setText(redPacket.name);
        timeView.setText("有效期:" + redPacket.expireDate);
        textView.setText(redPacket.subTitle);
        limitView.setText(redPacket.limitText);
    }

    /**
     * True while animateIn or animateOut is running. Both return without doing anything while it
     * is set, so a close tap during the entrance is ignored.
     */
    private boolean animating = false;

    public void animateIn() {
        if (!animating) {
            contentView.setVisibility(View.VISIBLE);
            animating = true;
            // Brings the card back to its laid-out position, full size and opaque, over 500 ms.
            // The anticipate-overshoot interpolator pulls it back first, then carries it past the
            // target before it settles.
            ViewPropertyAnimator.animate(contentView).translationY(0).scaleX(1f).scaleY(1f).alpha(1f).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    logPosition("上行开始");
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                    logPosition("上行结束");
                    if(listener != null) {
                        // onShow fires only after the entrance has finished, not when the fragment
                        // is created.
                        listener.onShow();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }
            }).start();
        }
    }

    public void animateOut() {
        if (!animating) {
            // Uses the same formula as slideInFromTop, with the current layout values, so the card
            // shrinks toward the same point it grew from.
            int top = DensityUtils.getScreenHeight(getActivity()) - contentView.getTop() - DensityUtils.dip2px(50f) - contentView.getHeight() / 2;
            logPosition("下行开始时" + top);
            animating = true;
            ViewPropertyAnimator.animate(contentView).translationY(top).scaleX(0.1f).scaleY(0.1f).alpha(0f).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The root background is cleared when the exit starts, so only the shrinking
                    // card is left visible.
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                    logPosition("下行结束");
                    // The card is hidden and the listener told of the dismissal before the
                    // fragment finishes.
                    contentView.setVisibility(View.GONE);
                    if(listener != null) {
                        listener.onDismiss();
                    }
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }
            }).start();
        }
    }

    private void logPosition(String from) {
        // Logs the card's position next to the screen height, for comparison with the computed
        // offset.
        Logger.d(TAG, from + " -->   getX():" + contentView.getX() + " getY():" + contentView.getY()+" getTop():" + contentView.getTop() + " getWindowHeight():" + DensityUtils.getScreenHeight(getActivity()));
    }

    public interface RedPacketListener {
        void onShow();
        void onDismiss();
    }

    /**
     * Stores the single listener used for onShow and onDismiss.
     */
    public void addPlayerListener(RedPacketListener listener) {
        this.listener = listener;
    }

}
