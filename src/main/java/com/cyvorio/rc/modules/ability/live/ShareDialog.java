/*
 * A dialog with four share buttons that all route clicks to one handler, which reports a fixed
 * position to the registered listener. The weixin button sends 1, friends circle 2, qq 3 and qq
 * zone 4. Clicks are ignored while no listener is set.
 */
package com.cyvorio.rc.modules.ability.live;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;

public class ShareDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Receives the position of the tapped button, from 1 to 4.
     */
    public interface ShareListener {
        void onShare(int position);
    }

    private View shareWeixinButton;
    private View shareFriendsButton;
    private View shareQzoneButton;
    private View shareQqButton;

    /**
     * May be set or replaced at any time; when null, clicks have no effect.
     */
    private ShareListener shareListener;

    @Override
    public View onCreateView() {
        View contentView = View.inflate(getActivityIn(), com.cyvorio.rc.student.pk.R.layout.dialog_share, null);
        shareQqButton = contentView.findViewById(com.cyvorio.rc.student.pk.R.id.share_qq_btn);
        shareQzoneButton = contentView.findViewById(com.cyvorio.rc.student.pk.R.id.share_qq_zone_btn);
        shareWeixinButton = contentView.findViewById(com.cyvorio.rc.student.pk.R.id.share_weixin_btn);
        shareFriendsButton = contentView.findViewById(com.cyvorio.rc.student.pk.R.id.share_friends_circle_btn);
        shareQqButton.setOnClickListener(this);
        shareQzoneButton.setOnClickListener(this);
        shareWeixinButton.setOnClickListener(this);
        shareFriendsButton.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.cyvorio.rc.student.pk.R.id.share_weixin_btn:
                if (shareListener != null) {
                    shareListener.onShare(1);
                }
                break;
            case com.cyvorio.rc.student.pk.R.id.share_friends_circle_btn:
                if (shareListener != null) {
                    shareListener.onShare(2);
                }
                break;
            case com.cyvorio.rc.student.pk.R.id.share_qq_btn:
                if (shareListener != null) {
                    shareListener.onShare(3);
                }
                break;
            case com.cyvorio.rc.student.pk.R.id.share_qq_zone_btn:
                if (shareListener != null) {
                    shareListener.onShare(4);
                }
                break;
        }
    }

    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }
}
