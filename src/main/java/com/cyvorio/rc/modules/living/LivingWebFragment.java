/*
 * Web page fragment that, after the base class has handled an action, closes any open purchase
 * dialog and then finishes itself when the action is the living pay-success one.
 */
package com.cyvorio.rc.modules.living;

import android.content.Intent;

import com.cyvorio.rc.modules.main.WebFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;

public class LivingWebFragment extends WebFragment {

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (intent != null && "com.cyvorio.rc.action_living_pay_success".equals(
                intent.getStringExtra(BroadcastActions.ACTION_KEY))) {
            if (livingOptionPurchaseDialog != null) {
                livingOptionPurchaseDialog.finish();
            }
            finish();
        }
    }
}
