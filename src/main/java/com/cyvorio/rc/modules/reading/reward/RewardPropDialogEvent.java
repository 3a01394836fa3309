/*
 * Popup event that adds up reward prop counts from every instance into one static total and shows
 * it in a single CardRewardDialog. Constructing an event adds to the total. onShow opens the
 * dialog only if the activity is set and the total is non-zero. Closing the dialog panel resets
 * the total and finishes the event.
 */
package com.cyvorio.rc.modules.reading.reward;

import android.view.View;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.popup.event.PopupEvent;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.reading.dialog.CardRewardDialog;

public class RewardPropDialogEvent extends PopupEvent {

    private NavigateActivity activity;
    private CardRewardDialog dialog;
    /**
     * Shared by all instances: events created with 2 and then 3 leave 5 pending, and the first one
     * shown displays 5.
     */
    private static int pendingPropCount;

    public RewardPropDialogEvent(NavigateActivity activity, String tag, int propCount) {
        super("RewardPropDialogEvent", tag, 1000);
        this.activity = activity;
        pendingPropCount += propCount;
    }

    @Override
    protected void onShow() {
        if (activity != null && pendingPropCount != 0) {
            dialog = (CardRewardDialog) BaseDialog.createCenterDialog(activity, CardRewardDialog.class, 0);
            dialog.cardCount = pendingPropCount;
            dialog.show(null);
            dialog.setPanelSlideListener(new HSlidingPaneLayout.SimplePanelSlideListener() {
                @Override
                public void onPanelClosed(View panel) {
                    super.onPanelClosed(panel);
                    // Reset before finishing, so an event shown after this one finds 0 and opens
                    // no dialog.
                    pendingPropCount = 0;
                    RewardPropDialogEvent.this.finish((String) null);
                }
            });
        }
    }
}
