/*
 * Shows a medal award screen built from a MapPackageDetail passed in the arguments. It fills in
 * the reward count, medal title, icon and background, plays a sound, and starts falling confetti
 * plus an endlessly spinning background. Back and OK both close the screen, and the confetti is
 * stopped in onDestroyImpl.
 */
package com.cyvorio.rc.modules.idiom;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.MapPackageDetail;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

public class IdiomMedalFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    @AttachViewId(R.id.idiom_medal_back)
    private View backButton;

    @AttachViewId(R.id.idiom_medal_icon)
    private ImageView medalIcon;
    @AttachViewId(R.id.idiom_medal_power)
    private TextView powerText;
    @AttachViewId(R.id.idiom_medal_name)
    private TextView nameText;
    @AttachViewId(R.id.idiom_medal_ok)
    private View okButton;
    @AttachViewId(R.id.idiom_medal_background)
    private ImageView backgroundImage;

    @AttachViewId(R.id.idiom_medal_background_anim)
    private View backgroundAnimView;

    @AttachViewId(R.id.spill_flower_view)
    private SnowFall snowView;

    private MapPackageDetail medalInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // medal_info must be supplied in the arguments, since onViewCreatedImpl reads its fields
        // directly.
        medalInfo = (MapPackageDetail) getArguments().getSerializable("medal_info");
        return View.inflate(getActivity(), R.layout.layout_idiom_medal, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // The reward count is inserted into the format of the idiom_medal_power string resource.
        powerText.setText(String.format(getActivity().getString(R.string.idiom_medal_power), medalInfo
                .passRewardCount));
        nameText.setText(medalInfo.medalTitle);

        // The icon URL comes from mapSubtitle and the background URL from mapNote, both falling
        // back to default_student.
        ImageLoader.getInstance().loadImage(medalInfo.mapSubtitle, medalIcon, R.drawable.default_student);
        ImageLoader.getInstance().loadImage(medalInfo.mapNote, backgroundImage, R.drawable.default_student);

        getUIFragmentHelper().playMusic("music/idiom_map_get_medal.mp3", false);

        int[] drawables = new int[]{R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3,
                R.drawable.piece_4, R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7,
                R.drawable.piece_8};
        // Eight piece drawables feed the confetti view before it starts.
        snowView.setSnowRes(drawables);
        snowView.start(2);

        // Makes one full turn around the view's centre every 5 seconds; with a linear interpolator
        // and endless restarts, the spin keeps a constant speed.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(5 * 1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        backgroundAnimView.startAnimation(animation);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Stops the confetti started in onViewCreatedImpl.
        snowView.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.idiom_medal_back:
            // Back and OK share the same close action.
            case R.id.idiom_medal_ok:
                finish();
                break;
        }
    }

}
