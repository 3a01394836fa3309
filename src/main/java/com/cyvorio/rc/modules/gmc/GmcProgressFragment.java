/*
 * Reuses the treasure-box screen to collect a progress award identified by requestKey, which
 * callers must set before loading. onProcess requests the award for that key. onGet broadcasts the
 * mission change to MissionFragment, stores the new totals on the result and then hands it to the
 * superclass.
 */
package com.cyvorio.rc.modules.gmc;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.AwardResult;
import com.cyvorio.rc.base.bean.BoxInfo2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.blockade.treasure.TreasureBoxFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;

public class GmcProgressFragment extends TreasureBoxFragment {

    public String requestKey;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // This is assigned after the superclass call, so it takes precedence over any boxInfo the
        // superclass sets.
        boxInfo = new BoxInfo2(1);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Both views are hidden before the parent's view setup runs.
        cancelButton.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public DataResponse onProcess(int action, int loadType, Object... objects) {
        String url = ApiUrls.getReceiveAwardUrl(requestKey);
        return new RequestBuilder<>().get(url, new AwardResult(), -1);
    }

    @Override
    public void onGet(int action, int loadType, DataResponse response, Object... objects) {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.ACTION_KEY, BroadcastActions.gmcMissionChangeAction);
        notifyFriendsDataChange(args);
        AwardResult result = (AwardResult) response;
        // Type 2 stores the reward count plus prizeCount in coin, and type 1 stores the study
        // cards plus prizeCount in powerCount. For example, 10 study cards and a prize of 2 give a
        // powerCount of 12. The card service's own counts are not changed here.
        if (result.prizeType == 2) {
            result.coin = cardService.getRewardCount() + result.prizeCount;
        }
        if (result.prizeType == 1) {
            result.powerCount = cardService.getStudyCards() + result.prizeCount;
        }
        super.onGet(action, loadType, result, objects);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle arguments) {
        return new Class[]{
                MissionFragment.class
        };
    }
}
