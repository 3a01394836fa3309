/*
 * Shows a medal award screen from a MapInfo passed in the arguments. The info is read while the
 * view is created, and the setup step then fills the texts and reward icon, loads the medal and
 * background images, plays a sound, starts falling pieces and spins a background view. The OK
 * button closes the screen. medalInfo must be read in onCreateViewImpl before onViewCreatedImpl
 * dereferences it, and the snowfall started during setup is stopped in onDestroyImpl.
 */
package com.cyvorio.rc.modules.science;

import android.graphics.Bitmap;
import com.solsabex.framework.imageloader.base.ImageAware;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.MapInfo;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

/**
 * 文件描述：勋章界面Framgent
 */
public class ScienceMedalFragment2 extends BaseFragment<MainNavigationFragment> implements
        View.OnClickListener {

    @AttachViewId(R.id.idiom_medal_background)
    private ImageView backgroundView;
    @AttachViewId(R.id.science_get_img)
    private ImageView rewardIcon;
    @AttachViewId(R.id.idiom_medal_icon)
    private ImageView medalIcon;
    @AttachViewId(R.id.idiom_medal_desc)
    private TextView descText;
    @AttachViewId(R.id.idiom_medal_name)
    private TextView nameText;
    @AttachViewId(R.id.idiom_medal_name)
    private TextView labelText;
    @AttachViewId(R.id.idiom_medal_ok)
    private View okButton;
    @AttachViewId(R.id.idiom_medal_background_anim)
    private View backgroundAnimView;
    @AttachViewId(R.id.spill_flower_view)
    private SnowFall snowFall;
    /**
     * Comes from the "medal_info" argument; every step of view setup reads from it, so the
     * arguments must carry it.
     */
    private MapInfo medalInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Read here, before the view is returned, because onViewCreatedImpl and showReward use it
        // right away.
        medalInfo = (MapInfo) getArguments().getSerializable("medal_info");
        return View.inflate(getActivity(), R.layout.layout_science_medal, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        okButton.setOnClickListener(this);

        // The formatted reward-count text set here stays only for reward types other than 3, 4 and
        // 5; showReward overwrites descText for those three.
        descText.setText(String.format(getActivity().getString(R.string.idiom_medal_power), medalInfo.passRewardCount));
        labelText.setText(medalInfo.medalTitle);
        // Loaded with no target view so the listener can size the icon itself before showing the
        // bitmap.
        ImageLoader.getInstance().loadImage(medalInfo.reservedText, (ImageAware) null, 0, new ImageLoadListener() {

            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }

            @Override
            public void onLoadComplete(String imageUri, final Bitmap loadedImage, Object object) {
                // A null bitmap leaves the medal icon as it is in the layout.
                if (loadedImage != null) {
                    // The sizing is posted to the icon's own queue, so the layout params change
                    // and setImageBitmap run on the UI thread.
                    medalIcon.post(new Runnable() {

                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) medalIcon
                                    .getLayoutParams();
                            // Half the bitmap's pixel size is taken as dp and converted: a 200x121
                            // bitmap becomes dip2px(100) by dip2px(60), because the integer
                            // division drops the remainder.
                            layoutParams.width = DensityUtils.dip2px(loadedImage.getWidth() / 2);
                            layoutParams.height = DensityUtils.dip2px(loadedImage.getHeight() / 2);
                            medalIcon.setLayoutParams(layoutParams);
                            medalIcon.setImageBitmap(loadedImage);
                        }
                    });
                }
            }
        });
        // The background goes straight into its view, with 0 passed as the placeholder argument.
        ImageLoader.getInstance().loadImage(medalInfo.reservedTextTwo, backgroundView, 0);

        getUIFragmentHelper().playMusic("music/science/science_map_get_medal.mp3", false);

        showReward();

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

        // Pivots at half the view's own width and height, so the view spins about its centre. The
        // linear interpolator, 5000 ms period and infinite restart give a steady, endless
        // rotation.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(5000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        backgroundAnimView.startAnimation(rotateAnimation);


    }

    /**
     * Colours both texts with the map theme's "mapLevelRewardTextColor", which falls back to white
     * when the theme lacks it. Reward types 3, 4 and 5 then choose the description text and reward
     * icon. Any other type keeps the earlier formatted text and the icon from the layout.
     */
    private void showReward() {
        ScienceTheme scienceTheme = new ScienceTheme(medalInfo.mapId);
        descText.setTextColor(scienceTheme.getColor("mapLevelRewardTextColor"));
        nameText.setTextColor(scienceTheme.getColor("mapLevelRewardTextColor"));
        switch (medalInfo.passRewardType) {
            case 3:
                descText.setText("金币" + " + " + medalInfo.passRewardCount);
                rewardIcon.setImageResource(R.drawable.icon_science_dialog_gold);
                break;
            case 4:
                descText.setText("体力卡" + " + " + medalInfo.passRewardCount);
                rewardIcon.setImageResource(R.drawable.icon_science_dialog_power);
                break;
            case 5:

                descText.setText("漫画卡" + " + " + medalInfo.passRewardCount);
                rewardIcon.setImageResource(R.drawable.icon_science_dialog_cartoon_card);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Stops the snowfall started in onViewCreatedImpl.
        snowFall.stop();
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every click, but only the OK button closes the screen.
        getUIFragmentHelper().playMusic("music/science/science_click.mp3", false);
        switch (v.getId()) {
            case R.id.idiom_medal_ok:
                finish();
                break;
            default:
                break;
        }
    }
}
