/*
 * Shows a map's medal and pass reward from the MapInfo in the arguments, with a button that plays
 * a click sound and closes the fragment. The arguments are read in onCreateViewImpl, so mapDetail
 * and isFirst are set before onViewCreatedImpl fills the views. When isFirst is true, the map's
 * audio plays if the map id yields a non-empty path. The button text also depends on isFirst, and
 * the reward line is filled only for reward types 3, 4 and 5.
 */
package com.cyvorio.rc.modules.science;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.MapInfo;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

public class ScienceMedalFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.map_name_text)
    private TextView titleText;
    @AttachViewId(R.id.medal_img)
    private ImageView medalImage;
    @AttachViewId(R.id.map_reward)
    private TextView rewardText;
    @AttachViewId(R.id.medal_name_text)
    private TextView medalNameText;
    @AttachViewId(R.id.map_reward_desc)
    private TextView rewardDescText;
    @AttachViewId(R.id.medal_boot_enter_btn)
    private TextView enterButton;

    /**
     * Read from the arguments in onCreateViewImpl; it must be present, because every view setter
     * below dereferences it.
     */
    private MapInfo mapDetail;
    private boolean isFirst;

    private String audioPath;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        mapDetail = (MapInfo) getArguments().getSerializable("args_mapDetailInfo");
        // Defaults to true when the key is missing, so audio plays and the start text shows unless
        // a caller passes false.
        isFirst = getArguments().getBoolean("args_is_first", true);
        return View.inflate(getActivity(), R.layout.fragment_science_medal_boot, null);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        if (isFirst) {
            if (!TextUtils.isEmpty(mapDetail.mapId)) {
                // With an empty mapId, audioPath stays null and the check below skips playback.
                audioPath = StorageUtils.getMapAudioPath(mapDetail.mapId);
            }
            if (!TextUtils.isEmpty(audioPath)) {
                getUIFragmentHelper().playMusic(audioPath, true);
            }
        }

        titleText.setText(mapDetail.mapName);
        if (isFirst) enterButton.setText("开始闯关");
        else enterButton.setText("继续闯关");
        // The medal title is wrapped in double quotes and then inserted into the string resource's
        // format.
        medalNameText.setText(String.format(this.getResources().getString(R.string.science_map_boot_medal_name_text), "\"" + mapDetail.medalTitle + "\""));
        rewardDescText.setText(mapDetail.mapPlot);

        // The medal image is a file inside the map's own directory, located by the map id.
        String medalPath = StorageUtils.getMapFilePath(mapDetail.mapId, "achieve_guide.png");
        ImageLoader.getInstance().loadImage(medalPath, medalImage, 0);
        enterButton.setOnClickListener(closeClickListener);
        // Each handled type sets the count text and a matching left-side icon; any other type
        // leaves rewardText as laid out.
        switch (mapDetail.passRewardType) {
            case 3:
                rewardText.setText("金币 + " + mapDetail.passRewardCount);
                rewardText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_science_dialog_gold), null, null, null);
                break;
            case 4:
                rewardText.setText("体力卡 + " + mapDetail.passRewardCount);
                rewardText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_science_dialog_power), null, null, null);
                break;
            case 5:
                rewardText.setText("漫画卡 + " + mapDetail.passRewardCount);
                rewardText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_science_dialog_cartoon_card), null, null, null);
                break;
        }
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ScienceMedalFragment.this.getUIFragmentHelper().playMusic("music/science/science_click.mp3", false);
            finish();
        }
    };
}
