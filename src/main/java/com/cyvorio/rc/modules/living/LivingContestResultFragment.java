/*
 * Shows contest results in the inherited web view under a custom title bar, and calls onBack on
 * whichever ResultListener was registered when the fragment is destroyed. It also closes the
 * inherited purchase dialog, if one is open, and then closes itself when a broadcast with the
 * living-pay-success action arrives through onFriendsDataChange.
 */
package com.cyvorio.rc.modules.living;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.main.WebFragment;
import com.cyvorio.rc.modules.playnative.base.FragmentResultHost;
import com.cyvorio.rc.modules.util.BroadcastActions;

public class LivingContestResultFragment extends WebFragment implements FragmentResultHost  {

    private ResultListener resultListener;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Title colours are ARGB ints with a full alpha byte, so both the text and the white
        // background are opaque.
        getUIFragmentHelper().getTitleBar().setTitle("竞赛结果");
        getUIFragmentHelper().getTitleBar().setTitleColor(0xFF4F6171);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(0xFFFFFFFF);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The listener is optional; onBack fires only if setResultListener was called before
        // teardown.
        if (resultListener != null) {
            resultListener.onBack();
        }
    }

    @Override
    public void onFriendsDataChange(Intent friendsIntent) {
        super.onFriendsDataChange(friendsIntent);
        String action = friendsIntent.getStringExtra(BroadcastActions.ACTION_KEY);
        // Any other action delivered here is ignored once the superclass has handled it.
        if ("com.cyvorio.rc.action_living_pay_success".equals(action)) {
            if (livingOptionPurchaseDialog != null) {
                livingOptionPurchaseDialog.finish();
            }
            finish();
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[] {LivingLessonItemFragment.class, MyCourseListFragment.class};
    }

    @Override
    public void setResultListener(ResultListener callback) {
        this.resultListener = callback;
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }
}
