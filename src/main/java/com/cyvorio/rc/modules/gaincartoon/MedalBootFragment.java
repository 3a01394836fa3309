/*
 * Shows the map's opening page or medal-explanation page, built from its arguments: a title naming
 * the map, an optional cartoon image, and an OK button that only closes the page.
 */
package com.cyvorio.rc.modules.gaincartoon;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.MapDetailResult;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * 地图的开场页（key_boot_type 1，第一次进入地图）和勋章未得时的说明页（key_boot_type 2）；
 * 有漫画时显示 key_cartoon_uri 指向的那一页
 */
public class MedalBootFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.tv_boot_title)
    TextView titleText;
    @AttachViewId(R.id.iv_boot_cartoon)
    ImageView cartoonImage;
    @AttachViewId(R.id.tv_boot_ok)
    TextView okButton;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_medal_boot, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        Bundle args = getArguments();
        // key_map_info may be absent. The map name then falls back to empty, and the title carries
        // no name.
        MapDetailResult.MapInfo mapInfo = (MapDetailResult.MapInfo) args.getSerializable("key_map_info");
        String mapName = mapInfo != null ? mapInfo.mapName : "";
        // Only type 2 gets the medal text. Type 1, a missing key (read as 0) or any other value
        // gets the welcome title.
        if (args.getInt("key_boot_type") == 2) {
            titleText.setText("通过" + mapName + "的全部关卡，就能获得勋章");
        } else {
            titleText.setText("欢迎来到" + mapName);
        }
        String cartoonUri = args.getString("key_cartoon_uri");
        // With no cartoon uri, the image is taken out of the layout with GONE rather than left as
        // empty space.
        if (TextUtils.isEmpty(cartoonUri)) {
            cartoonImage.setVisibility(View.GONE);
        } else {
            cartoonImage.setImageURI(Uri.parse(cartoonUri));
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
