/*
 * Full-screen fragment that announces a grade upgrade. The caller passes the grade info and number
 * through setGradeData before the view is created. onViewCreatedImpl fills the text and icon, then
 * starts a falling-pieces animation, which onDestroyViewImpl stops. Tapping OK closes the
 * fragment.
 */
package com.cyvorio.rc.modules.arena;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.OnlinePkArenaMainInfo;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

public class GradeUpgradeDialog  extends BaseFragment<MainNavigationFragment> implements View.OnClickListener{
    private ImageView levelImage;
    private TextView levelText;
    private SnowFall snowFall;

    private OnlinePkArenaMainInfo.GradeInfo gradeInfo;
    private int gradeNum;

    @Override
    protected Animation getAnimationIn() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    @Override
    protected Animation getAnimationOut() {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        levelText = (TextView) view.findViewById(R.id.level_text);
        levelImage = (ImageView) view.findViewById(R.id.level_img);
        // Without grade info, the layout's default text and image stay in place.
        if (gradeInfo != null) {
            // The grade number is turned into a string and inserted into the pk_arena_upgrade
            // format resource.
            levelText.setText(GradeUpgradeDialog.this.getString(R.string.pk_arena_upgrade, "" + gradeNum));
            // pk_arena_grade_icon is passed to the image loader along with the target view.
            ImageLoader.getInstance().loadImage(gradeInfo.iconUrl, levelImage, R.drawable.pk_arena_grade_icon);
        }


        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        snowFall = (SnowFall)view.findViewById(R.id.spill_flower_view);
        // Eight piece drawables are handed to the animation before start is called with 2.
        snowFall.setSnowRes(new int[]{
                R.drawable.piece_1,
                R.drawable.piece_2,
                R.drawable.piece_3,
                R.drawable.piece_4,
                R.drawable.piece_5,
                R.drawable.piece_6,
                R.drawable.piece_7,
                R.drawable.piece_8
        });
        snowFall.start(2);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_arena_grade_upgrade, null);
    }

    public void setGradeData(OnlinePkArenaMainInfo.GradeInfo gradeInfo, int grade) {
        this.gradeInfo = gradeInfo;
        this.gradeNum = grade;
    }

    @Override
    public void onClick(View view) {
        // Only btn_ok is registered with this listener, so finishing on any click means finishing
        // on OK.
        finish();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops the animation started in onViewCreatedImpl, keeping start and stop tied to the
        // view's lifetime.
        snowFall.stop();
    }
}
