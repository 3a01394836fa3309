/*
 * Shows the page for a medal just won. The subclass constructor supplies the medal name,
 * onCreateViewImpl inflates layout_medal_boot, and onViewCreatedImpl fills in the title, the
 * optional cartoon and the OK button.
 */
package com.cyvorio.rc.modules.medal.detail;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * 闯关地图的勋章页：地图全部通关后点勋章进入，显示得到的勋章；有漫画时显示 key_cartoon_uri 指向的最后一页。
 * 每张地图一个子类，给出自己的勋章名
 */
public class MedalDetailFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.tv_boot_title)
    TextView titleText;
    @AttachViewId(R.id.iv_boot_cartoon)
    ImageView cartoonImage;
    @AttachViewId(R.id.tv_boot_ok)
    TextView okButton;

    private final String medalName;

    /**
     * Each subclass passes its fixed name through its own no-argument constructor.
     */
    protected MedalDetailFragment(String medalName) {
        this.medalName = medalName;
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_medal_boot, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        titleText.setText("恭喜获得「" + medalName + "」勋章");
        // With no arguments, or with the key absent, this is null, and the cartoon is then hidden.
        String cartoonUri = getArguments() != null ? getArguments().getString("key_cartoon_uri") : null;
        if (TextUtils.isEmpty(cartoonUri)) {
            cartoonImage.setVisibility(View.GONE);
        } else {
            cartoonImage.setImageURI(Uri.parse(cartoonUri));
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button does nothing but close the page.
                finish();
            }
        });
    }
}
