/*
 * Shows the first screen of a treasure box: an icon picked by product type, the box's reason text
 * and one button. Tapping the button opens TreasureBoxDetailFragment with the same box info and
 * closes this screen. setBoxInfo should be called before the view is created; a null box still
 * gets the common icon and leaves the layout's text unchanged.
 */
package com.cyvorio.rc.modules.treasurebox;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.TreasureBoxInfo;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

public class TreasureBoxEntryFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    private TreasureBoxInfo boxInfo;
    /**
     * A new detail fragment is created on every click; this field only holds the latest one.
     */
    private TreasureBoxDetailFragment detailFragment;

    private Button okButton;
    private ImageView boxImageView;
    private TextView titleView;

    @Override
    protected Animation getAnimationIn() {
        AlphaAnimation outAlphaAnimation = new AlphaAnimation(0f, 1f);
        outAlphaAnimation.setDuration(300);
        outAlphaAnimation.setInterpolator(new AccelerateInterpolator());
        return outAlphaAnimation;
    }

    @Override
    protected Animation getAnimationOut() {
        AlphaAnimation outAlphaAnimation = new AlphaAnimation(1f, 0f);
        outAlphaAnimation.setDuration(300);
        outAlphaAnimation.setInterpolator(new AccelerateInterpolator());
        return outAlphaAnimation;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        boxImageView = (ImageView) view.findViewById(R.id.treasure_box_img);
        okButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.treasure_box_text);
        // A null boxInfo falls through to the common box icon.
        switch (boxInfo == null ? 0 : boxInfo.productType) {
            case 3:
            case 99:
                boxImageView.setImageResource(R.drawable.icon_box_reading);
                break;
            case 10:
            case 41:
                boxImageView.setImageResource(R.drawable.icon_box_vip);
                break;
            case 123:
            case 124:
            case 125:
                boxImageView.setImageResource(R.drawable.icon_box_excerice);
                break;
            default:
                boxImageView.setImageResource(R.drawable.icon_box_common);
                break;
        }
        if (boxInfo != null) {
            // An empty or null reason is shown as an empty string. Type 1 and all other types get
            // different button labels.
            titleView.setText(TextUtils.isEmpty(boxInfo.reason) ? "" : boxInfo.reason);
            if (boxInfo.type == 1) {
                okButton.setText("立即领取");
            } else {
                okButton.setText("去看看");
            }
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_treasure_box_entry, null);
    }

    public void setBoxInfo(TreasureBoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }


    @Override
    public void onClick(View v) {
        detailFragment = newFragment(getActivity(), TreasureBoxDetailFragment.class);
        detailFragment.setBoxInfo(boxInfo);
        showFragment(detailFragment);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }
}
