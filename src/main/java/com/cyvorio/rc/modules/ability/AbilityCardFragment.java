/*
 * Shows one ability card full-screen with a pop-in animation and closes it on a tap anywhere on
 * the page. The card arrives as a serializable AbilityCardInfo under the "ability_card_info"
 * argument, which onViewCreatedImpl stores in cardInfo before bindCard fills the views and
 * playEntranceAnimation runs. A card counts as maxed when level has reached levelTotal and current
 * has reached total. Only then is the glow background faded in and the shine image set spinning
 * without end, and onDestroyImpl ends that rotation.
 */
package com.cyvorio.rc.modules.ability;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.AbilityCardInfo;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ExpProgressBar;

public class AbilityCardFragment extends BaseFragment implements View.OnClickListener {
    private ImageView cardImage;
    private ImageView borderImage;
    private TextView levelText;
    private ExpProgressBar expProgressBar;
    private TextView nameText;
    private TextView descText;
    private RelativeLayout maxBgLayout;
    private RelativeLayout cardLayout;
    private ImageView shineImage;
    private TextView closeText;

    private AbilityCardInfo cardInfo;
    /**
     * Kept in a field only so the endless shine rotation can be ended in onDestroyImpl.
     */
    private ObjectAnimator rotateAnimator;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_ability_card, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The argument must be present, because playEntranceAnimation reads cardInfo fields
        // without a null check.
        cardInfo = (AbilityCardInfo) getArguments().getSerializable("ability_card_info");

        cardImage = (ImageView) view.findViewById(R.id.iv_ability_card);
        borderImage = (ImageView) view.findViewById(R.id.iv_border);
        levelText = (TextView) view.findViewById(R.id.tv_level);
        expProgressBar = (ExpProgressBar) view.findViewById(R.id.pb_exp);
        nameText = (TextView) view.findViewById(R.id.tv_ability_card_name);
        descText = (TextView) view.findViewById(R.id.tv_ability_card_desc);
        maxBgLayout = (RelativeLayout) view.findViewById(R.id.rl_ability_card_bg_max);
        cardLayout = (RelativeLayout) view.findViewById(R.id.rl_ability_card);
        shineImage = (ImageView) view.findViewById(R.id.ability_card_bg_shine);
        closeText = (TextView) view.findViewById(R.id.tv_close);
        View pageLayout = view.findViewById(R.id.rl_ability_page);
        // The whole page is the click target, so a tap anywhere plays the click sound and finishes
        // the fragment.
        pageLayout.setOnClickListener(this);

        // Binding comes first so the views, including the glow layout's visibility, are filled
        // before they fade in.
        bindCard(cardInfo);

        playEntranceAnimation();
    }

    private void playEntranceAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();

        AnimatorSet setCardScale = new AnimatorSet();
        // Scale keyframes overshoot to 1.2 before settling at 1, which gives a pop, while alpha
        // rises from 0 to 1 over the same 400 ms with deceleration.
        setCardScale.playTogether(
                ObjectAnimator.ofFloat(cardLayout, "scaleX", 0f, 0.6f, 1.2f, 1f),
                ObjectAnimator.ofFloat(cardLayout, "scaleY", 0f, 0.6f, 1.2f, 1f),
                ObjectAnimator.ofFloat(cardLayout, "alpha", 0, 1f)
        );
        setCardScale.setInterpolator(new DecelerateInterpolator());
        setCardScale.setDuration(400);

        ObjectAnimator closeAnim = ObjectAnimator.ofFloat(closeText, "alpha", 0f, 1f);
        closeAnim.setDuration(600);
        // The close text starts at 300 ms and is fully shown at 900 ms, after the card has settled
        // at 400 ms.
        closeAnim.setStartDelay(300);

        animatorSet.playTogether(setCardScale, closeAnim);
        animatorSet.start();

        // Both parts must hold, as in bindCard. For example, level 5 of 5 with current 80 of 100
        // is not maxed, so it gets no glow or shine.
        if (cardInfo.level >= cardInfo.levelTotal && cardInfo.current >= cardInfo.total) {
            //高级闪光图标动画
            ObjectAnimator maxBgAnimator = ObjectAnimator.ofFloat(maxBgLayout, "alpha", 0f, 1f);
            maxBgAnimator.setDuration(400);
            maxBgAnimator.setStartDelay(200);
            maxBgAnimator.start();

            rotateAnimator = ObjectAnimator.ofFloat(shineImage, "rotation", 0f, 360f);
            rotateAnimator.setDuration(8000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            // One turn every 8 s at constant speed, repeated with no end; it never stops by
            // itself.
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.start();
        }
    }

    /**
     * A null argument returns before any view is touched. The grayscale test and the image URL
     * read the cardInfo field, not the parameter, while everything else uses the parameter; the
     * two match when called from onViewCreatedImpl with the same object.
     */
    public void bindCard(AbilityCardInfo cardInfo) {
        if (cardInfo == null) {
            return;
        }
        expProgressBar.setExpData(cardInfo);

        if (this.cardInfo.type == -1) {
            ColorMatrix cm = new ColorMatrix();
            // Zero saturation shows the card image in grayscale for type -1, and such cards get no
            // level text.
            cm.setSaturation(0);
            cardImage.setColorFilter(new ColorMatrixColorFilter(cm));
        } else {
            // A maxed card also shows the glow layout; the level text is set the same way in both
            // branches.
            if (cardInfo.level >= cardInfo.levelTotal && cardInfo.current >= cardInfo.total) {
                maxBgLayout.setVisibility(View.VISIBLE);
                levelText.setText("" + cardInfo.level);
            } else {
                levelText.setText("" + cardInfo.level);
            }
        }
        ImageLoader.getInstance()
                .loadImage(this.cardInfo.pic, cardImage, R.drawable.ability_card_dialog_image_default);
        nameText.setText(cardInfo.name);
        descText.setText(cardInfo.desc);

        // Orange is the border for every type not listed below, such as 0 or any value above 3.
        int res = R.drawable.ability_card_border_orange;
        switch (cardInfo.type) {
            case -1:
                res = R.drawable.ability_card_border_locked;
                break;
            case 1:
                res = R.drawable.ability_card_border_green;
                break;
            case 2:
                res = R.drawable.ability_card_border_blue;
                break;
            case 3:
                res = R.drawable.ability_card_border_purple;
                break;
        }
        borderImage.setImageResource(res);
    }

    @Override
    public void onClick(View v) {
        AccountManager.playClickSound();
        finish();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // end() stops the infinite rotation; clearing the field makes a later destroy skip this
        // block.
        if (rotateAnimator != null) {
            rotateAnimator.end();
            rotateAnimator = null;
        }
    }
}
