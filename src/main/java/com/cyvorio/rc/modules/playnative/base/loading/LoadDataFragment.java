/*
 * Shows a screen with no title and no slide gesture that starts a default data load once its view
 * exists and leaves processing to the base class. A failure hides the loading view, passes the
 * result to notifyFailure and shows a toast. When the network is unavailable, the fragment also
 * closes itself.
 */
package com.cyvorio.rc.modules.playnative.base.loading;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.modules.playnative.base.NativeBaseFragment;

public class LoadDataFragment extends NativeBaseFragment{

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Starting the load here means the view, including the loading view that onFail hides,
        // already exists.
        loadDefaultData(2);
    }

    @Override
    public DataResponse onProcess(int type, int loadType, Object... objArgs) {
        return super.onProcess(type, loadType, objArgs);
    }

    @Override
    public void onFail(int type, int loadType, DataResponse result, Object... objArgs) {
        getLoadingView().setVisibility(View.GONE);
        notifyFailure(result);
        // Checks run in priority order: no network shows a message and closes the screen;
        // otherwise a mapped error hint is shown if the raw result exists; otherwise a generic
        // failure message appears.
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            ToastUtil.showToast(getActivity(), "暂无网络请稍后再试!");
            finish();
        } else if (result != null && !TextUtils.isEmpty(result.getRawResult())) {
            String errorMsg = ErrorCodeMapper.getInstance().getErrorHint(
                    result.getRawResult(),
                    result.getErrorDescription());
            // If the mapper returns no hint for this error, no toast is shown for it.
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtil.showToast(getActivity(), errorMsg);
            }
        } else {
            ToastUtil.showToast(getActivity(), "获取数据失败!");
        }
    }
}
