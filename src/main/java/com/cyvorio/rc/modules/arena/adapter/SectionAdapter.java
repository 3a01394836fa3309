/*
 * Renders each lesson section as a row with a state icon and progress text, plus a shaking reward
 * box or an animated hand guide depending on its state string. getView branches on "Pass", "Ing"
 * and anything else, and sets the views the branches differ on so recycled rows show the right
 * state. The two hand animations are loaded once and shared by all rows. Each passed row with an
 * extra gets its own repeating shake animator, stored on its holder so a rebind cancels it, and in
 * a field that stopEffect uses.
 */
package com.cyvorio.rc.modules.arena.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.text.HtmlUtils;
import com.cyvorio.rc.base.bean.GradeCourseList;
import com.cyvorio.rc.modules.util.ShakeAnimator;
import com.cyvorio.rc.student.pk.R;

public class SectionAdapter extends BaseListAdapter<GradeCourseList.SectionLesson> {

    /**
     * Loaded lazily in startHandAnimation, then reused for every row's hand light.
     */
    private Animation lightAnimation;
    private Animation handAnimation;
    /**
     * The shake animator created most recently by playEffect; stopEffect cancels only this one.
     */
    private ObjectAnimator effectAnimator;

    /**
     * While false, in-progress rows hide the hand guide and clear its animations.
     */
    private boolean guideShown = false;

    public SectionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int p, View v, ViewGroup parent) {
        SectionHolder holder = null;
        if (v == null) {
            v = View.inflate(mContext, R.layout.layout_free_practice_section_item, null);
            holder = new SectionHolder();
            holder.stateImage = (ImageView) v.findViewById(R.id.section_item_state_img);
            holder.progressText = (TextView) v.findViewById(R.id.section_item_progress);
            holder.titleText = (TextView) v.findViewById(R.id.section_item_title);
            holder.boxImage = (ImageView) v.findViewById(R.id.iv_section_item_box);
            holder.handLayout = (FrameLayout) v.findViewById(R.id.hand_layout);
            holder.handLight = (ImageView) v.findViewById(R.id.hand_light);
            holder.hand = (ImageView) v.findViewById(R.id.hand);
            v.setTag(holder);
        } else {
            holder = (SectionHolder) v.getTag();
            // Cancels the shake left from the item this row showed before, so a box that is now
            // hidden or belongs to another section does not keep animating.
            if (holder.boxAnimator != null) {
                holder.boxAnimator.cancel();
                holder.boxAnimator = null;
            }
        }

        GradeCourseList.SectionLesson sectionLesson = getItem(p);

        holder.titleText.setText(sectionLesson.sectionName);
        if ("Pass".equals(sectionLesson.state)) {
            holder.stateImage.setImageResource(R.drawable.free_practice_section_success);
            // The size is in dp rather than sp.
            holder.progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            holder.progressText.setText(HtmlUtils.fromHtml("<font color='#fe834f'>闯关成功</font>"));
            Drawable buttonDrawable = ContextCompat
                    .getDrawable(mContext, R.drawable.free_practice_prism_orange);
            holder.progressText.setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null,
                    buttonDrawable, null);

            holder.handLayout.setVisibility(View.GONE);
            // Only an extra count of exactly 1 shows the box and starts a shake; any other count
            // hides it.
            if (sectionLesson.extraCount == 1) {
                holder.boxImage.setVisibility(View.VISIBLE);
                playEffect(holder);
            } else {
                holder.boxImage.setVisibility(View.GONE);
            }
            // The enabled state is set in every branch because only locked rows are disabled and
            // views are reused.
            v.setEnabled(true);
        } else if ("Ing".equals(sectionLesson.state)) {
            holder.stateImage.setImageResource(R.drawable.free_practice_section_continue);
            v.setEnabled(true);
            holder.boxImage.setVisibility(View.GONE);

            holder.progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // Progress reads passed over total, so 2 of 5 passed shows "2/5" in the grey-blue
            // color.
            holder.progressText.setText(HtmlUtils.fromHtml("<font color='#899fb3'>" + sectionLesson.passedSections + "/"
                    + sectionLesson.totalSections + "</font>"));
            Drawable buttonDrawable = ContextCompat
                    .getDrawable(mContext, R.drawable.free_practice_prism_grey);
            holder.progressText.setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null,
                    buttonDrawable, null);
            if (guideShown) {
                startHandAnimation(holder);
                holder.handLayout.setVisibility(View.VISIBLE);
            } else {
                stopHandAnimation(holder);
                holder.handLayout.setVisibility(View.GONE);
            }
        } else {
            // Any state other than the two above, including null, is treated as locked: the row is
            // disabled and shows no box or hand.
            holder.stateImage.setImageResource(R.drawable.free_practice_section_close);
            holder.boxImage.setVisibility(View.GONE);
            v.setEnabled(false);

            holder.progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            holder.progressText.setText(HtmlUtils.fromHtml("<font color='#899fb3'>未开启</font>"));
            Drawable buttonDrawable = ContextCompat
                    .getDrawable(mContext, R.drawable.free_practice_prism_grey);
            holder.progressText.setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null,
                    buttonDrawable, null);

            holder.handLayout.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Loads each animation on first use, then starts the same shared instances on this row's hand
     * and light.
     */
    private void startHandAnimation(SectionHolder holder) {
        if (handAnimation == null) {
            handAnimation = AnimationUtils.loadAnimation(mContext,
                    R.anim.anim_reading_hand);
        }
        holder.hand.startAnimation(handAnimation);

        if (lightAnimation == null) {
            lightAnimation = AnimationUtils.loadAnimation(mContext,
                    R.anim.anim_ability_btn);
        }
        holder.handLight.startAnimation(lightAnimation);
    }

    /**
     * Clears both animations so that a recycled row no longer plays the guide.
     */
    private void stopHandAnimation(SectionHolder holder) {
        holder.hand.clearAnimation();
        holder.handLight.clearAnimation();
    }

    public void playEffect(SectionHolder holder) {
        // A new shake for the box is created on every call, with 3 passed to ShakeAnimator as
        // given.
        effectAnimator = ShakeAnimator.createShakeAnimator(holder.boxImage, 3);
        holder.boxAnimator = effectAnimator;
        // The shake repeats without end once started.
        effectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        effectAnimator.start();
    }

    /**
     * Cancels only the most recent shake; shakes on other rows stop when those rows are rebound.
     */
    public void stopEffect() {
        if (effectAnimator != null) {
            effectAnimator.cancel();
        }
    }

    static class SectionHolder {
        public ImageView stateImage;
        public TextView progressText;
        public TextView titleText;

        public ImageView boxImage;
        /**
         * Null when no shake runs for this row; playEffect sets it and a rebind cancels and clears
         * it.
         */
        private ObjectAnimator boxAnimator;
        private View handLayout;
        private ImageView handLight;
        private ImageView hand;
    }

}
