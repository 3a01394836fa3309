/*
 * Shows a level-up screen for an IntegralLevel passed in through setUpgradeInfo, which must happen
 * before the view is created. When the view is built it fills in the old and new level icons and a
 * prize line, then runs two 800 ms animations on the icons. The old-icon animation starts the
 * new-icon animation from its own start callback. When the new-icon animation ends, the background
 * and falling pieces appear and the root starts accepting taps. A tap on the enter button, or on
 * the root once it is live, calls finish, which also notifies an optional FinishListener. If no
 * upgrade info was set, nothing is filled in and no animation runs.
 */
package com.cyvorio.rc.modules.blockade;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

public class LevelUpgradeFragment extends BaseFragment implements View.OnClickListener {
    private ImageView oldLevelImage;
    private ImageView newLevelImage;
    private View levelImageBg;
    private TextView levelPrizeText;
    private SnowFall spillFlowerView;
    private View rootView;

    private IntegralLevel upgradeInfo;

    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The screen cannot be swiped away and shows no title bar, so it closes only through
        // finish.
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.dialog_layout_level_upgrade, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The root is looked up through the com.cyvorio.dotread R class, unlike the other ids
        // here, which use the pk R class.
        rootView = view.findViewById(com.cyvorio.dotread.R.id.root_view);
        // The root stays unclickable until the new-icon animation ends. This keeps taps on the
        // background during the animation from closing the screen early.
        rootView.setClickable(false);

        oldLevelImage = (ImageView) view.findViewById(R.id.old_level_img);
        newLevelImage = (ImageView) view.findViewById(R.id.new_level_img);
        levelImageBg = view.findViewById(R.id.level_img_bg);
        levelPrizeText = (TextView) view.findViewById(R.id.level_prize_text);
        spillFlowerView = (SnowFall) view.findViewById(R.id.spill_flower_view);
        // The falling-pieces view is given eight piece drawables to draw from when it is started
        // later.
        spillFlowerView.setSnowRes(new int[]{R.drawable.piece_1, R.drawable.piece_2,
                R.drawable.piece_3, R.drawable.piece_4,
                R.drawable.piece_5, R.drawable.piece_6,
                R.drawable.piece_7, R.drawable.piece_8});

        view.findViewById(R.id.enter_btn).setOnClickListener(this);

        // upgradeInfo is only set by setUpgradeInfo. If that was not called before this point, the
        // icons keep their layout defaults, the prize text is left alone and neither animation
        // starts.
        if (upgradeInfo != null) {
            if (upgradeInfo.newGradeId > 0) {
                if (newLevelImage != null) {
                    newLevelImage.setImageResource(AppUtils.getLevelIconId("" + upgradeInfo.newGradeId));
                }
                if (oldLevelImage != null) {
                    // The old icon is taken as exactly one grade below the new one. For example,
                    // newGradeId 5 looks up icons for "5" and "4", and newGradeId 1 looks up "0"
                    // for the old icon. Neither icon is set when newGradeId is 0 or less.
                    oldLevelImage.setImageResource(AppUtils.getLevelIconId("" + (upgradeInfo.newGradeId - 1)));
                }
            }

            if (upgradeInfo.message != null) {
                // Produces "奖励" + message + "*" + productNum + " 前往我的奖励查看". For example, message
                // "X" with productNum 3 gives "奖励X*3 前往我的奖励查看". With a null message the text is
                // not touched.
                levelPrizeText.setText("奖励" + upgradeInfo.message + "*" +
                        upgradeInfo.productNum + " 前往我的奖励查看");
            }

            animateOldLevelOut();
        }
    }

    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Releases the falling-pieces view whenever the view is torn down. It was started in the
        // new-icon end callback.
        spillFlowerView.release();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    public void setUpgradeInfo(IntegralLevel info) {
        upgradeInfo = info;
    }

    private void animateOldLevelOut() {
        // The old icon moves from its place to 120 dp left while shrinking to 30% on both axes,
        // over 800 ms.
        PropertyValuesHolder transDistanceHolder = PropertyValuesHolder.ofFloat("translationX", 0, -DensityUtils.dip2px(120));
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.3f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.3f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(oldLevelImage, scaleXHolder, scaleYHolder, transDistanceHolder);
        animator.setDuration(800);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The old icon is hidden once it has shrunk, so no small copy stays on screen.
                oldLevelImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                oldLevelImage.setVisibility(View.VISIBLE);
                // The new-icon animation is started from this start callback, so both icons
                // animate at the same time rather than one after the other.
                animateNewLevelIn();
            }
        });
        animator.start();
    }

    private void animateNewLevelIn() {
        // This mirrors the old icon's motion. The new icon starts 120 dp to the right at 30% size
        // and ends at its layout position at full size.
        PropertyValuesHolder transDistanceHolder = PropertyValuesHolder.ofFloat("translationX", DensityUtils.dip2px(120), 0);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1.0f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(newLevelImage, scaleXHolder, scaleYHolder, transDistanceHolder);
        animator.setDuration(800);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only after the new icon has landed do the background, the falling pieces and
                // tap-to-close on the root become active.
                levelImageBg.setVisibility(View.VISIBLE);
                spillFlowerView.start(2);
                rootView.setClickable(true);
                rootView.setOnClickListener(LevelUpgradeFragment.this);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                newLevelImage.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    @Override
    public void finish() {
        // The screen is closed first, then the listener is told, for both the enter button and
        // root taps.
        super.finish();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    /**
     * This field is optional. When it is null, finish only closes the screen.
     */
    private FinishListener finishListener;

    public interface FinishListener {
        void onFinish();
    }

    public void setFinishListener(FinishListener listener) {
        finishListener = listener;
    }
}
