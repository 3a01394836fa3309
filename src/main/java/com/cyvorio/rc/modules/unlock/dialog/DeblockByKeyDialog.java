/*
 * Shows a one-key unlock prompt built on MessageDialog, whose OK button either passes the click to
 * a caller's listener or calls loadDefaultData. That load runs the request built in onProcess and
 * hands its answer to onGet. On success, onGet shows a toast, notifies the fragment classes named
 * by getFriendsTags that the gmc missions changed, and dismisses the dialog. Set level before OK
 * is pressed, since the unlock address is built from it only when the request runs.
 */
package com.cyvorio.rc.modules.unlock.dialog;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.gmc.MissionFragment;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.studycard.GmcMissionFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;

/**
 * Unlocks a level with one key. A caller that does the unlock itself sets a confirm listener;
 * otherwise the dialog unlocks the gmc checkpoint named by level and tells the mission pages to
 * reload.
 */
public class DeblockByKeyDialog extends MessageDialog {

    /**
     * The section id of the checkpoint to unlock.
     */
    public String level;

    /**
     * Null by default, in which case the dialog runs its own checkpoint request.
     */
    private View.OnClickListener confirmListener;

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public View onCreateView() {
        setTitle("钥匙解锁");
        setDesc("使用一把钥匙解锁这一关");
        setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOkButton("解锁", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener replaces the request entirely, so the dialog then neither
                // unlocks, shows a toast nor dismisses itself; the listener must do whatever of
                // that is needed.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                } else {
                    loadDefaultData(UPDATE_TYPE_DEFAULT);
                }
            }
        });
        return super.onCreateView();
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... params) {
        // level goes into the address as it stands at request time, so a value changed after the
        // dialog is shown still takes effect.
        return new RequestBuilder<DataResponse>().get(ApiUrls.getUnlockCheckpointUrl(level), new DataResponse(), -1);
    }

    @Override
    public void onGet(int action, int type, DataResponse result, Object... params) {
        super.onGet(action, type, result, params);
        ToastUtil.showToast(getActivity(), "当前关卡解锁成功");
        Bundle bundle = new Bundle();
        // Receiving pages read this extra to tell that the gmc missions changed and need a reload.
        bundle.putString(BroadcastActions.extraAction, BroadcastActions.gmcMissionChangeAction);
        notifyFriendsDataChange(bundle);
        dismiss();
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        // notifyFriendsDataChange reaches exactly these pages: the gmc mission page and the study
        // card mission page.
        return new Class[]{MissionFragment.class, GmcMissionFragment.class};
    }
}
