/*
 * Static helpers that each post a Bundle through the given fragment's notifyFriendsDataChange,
 * with the action name stored under BroadcastActions.ACTION_KEY. LivingMainFragment handles
 * "action_switch_to_course_tab".
 */
package com.cyvorio.rc.modules.living;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.LivingAddressInfo;
import com.cyvorio.rc.modules.util.BroadcastActions;

public class LivingActions {

    public static void sendPlayResult(BaseFragment fragment){
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.ACTION_KEY, "action_play_result");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void sendSwitchToCourseTab(BaseFragment fragment){
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.ACTION_KEY, "action_switch_to_course_tab");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void sendCoinAwardReceived(BaseFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.ACTION_KEY, "action_has_get_coin_award");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void sendLocationUpdate(BaseFragment fragment, LivingAddressInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.ACTION_KEY, "action_updata_location");
        // Only the location action carries a payload; receivers read it back under the "INFO" key.
        bundle.putSerializable("INFO", info);
        fragment.notifyFriendsDataChange(bundle);
    }
}
