/*
 * Popup event that collects rewarded AvatarProp items from every instance into one static list and
 * shows them together in a RewardPropDialog. The list is created on first use and filled by each
 * constructor. It is emptied when the dialog panel closes, and the event then finishes one second
 * later through the UI handler.
 */
package com.cyvorio.rc.modules.reading.reward;

import android.view.View;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.popup.event.PopupEvent;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.AvatarProp;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.reading.dialog.RewardPropDialog;

import java.util.ArrayList;
import java.util.List;

public class RewardWordDialogEvent extends PopupEvent {

    private NavigateActivity activity;
    private RewardPropDialog dialog;
    /**
     * Static, so items added by several events before any of them is shown all appear in the first
     * dialog.
     */
    private static List<AvatarProp> pendingWords;

    public RewardWordDialogEvent(NavigateActivity activity, String tag, AvatarProp word) {
        super("RewardPropDialogEvent", tag, 1000);
        this.activity = activity;
        if (pendingWords == null) {
            pendingWords = new ArrayList<>();
        }
        pendingWords.add(word);
    }

    @Override
    protected void onShow() {
        if (activity != null && pendingWords != null && pendingWords.size() != 0) {
            dialog = (RewardPropDialog) BaseDialog.createCenterDialog(activity, RewardPropDialog.class, 0);
            // The dialog receives the same list object, not a copy, so the clear on close also
            // empties dialog.rewardProps.
            dialog.rewardProps = pendingWords;
            dialog.show(null);
            dialog.setPanelSlideListener(new HSlidingPaneLayout.SimplePanelSlideListener() {
                @Override
                public void onPanelClosed(View panel) {
                    super.onPanelClosed(panel);
                    // Clearing rather than nulling keeps the list ready for the next constructor
                    // to add to without recreating it.
                    pendingWords.clear();
                    // 延迟一秒再结束事件
                    ThreadUtils.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RewardWordDialogEvent.this.finish((String) null);
                        }
                    }, 1000);
                }
            });
        }
    }
}
