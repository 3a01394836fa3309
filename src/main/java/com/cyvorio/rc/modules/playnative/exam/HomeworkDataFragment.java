/*
 * Loads a homework's detail for the loading screen. onProcess fetches it, using the preload cache
 * to choose the start URL and to fill in questions that did not come back. onGet reports the
 * result as a success or, when there are still no questions, finishes with a toast.
 */
package com.cyvorio.rc.modules.playnative.exam;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.CollectionUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.PaperListInfo;
import com.cyvorio.rc.base.cache.CachedConfigService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.playnative.base.loading.LoadDataFragment;

/**
 * 作业预加载数据
 */
public class HomeworkDataFragment extends LoadDataFragment {

    @Override
    public DataResponse onProcess(int type, int loadType, Object... args) {
        // The homework id is read from the arguments under bundle_args_homeworkId and is also the
        // key for the cache lookup.
        String hwId = getArguments().getString("bundle_args_homeworkId");
        //判断是否有缓存
        CachedConfigService cachedService = (CachedConfigService) getUIFragmentHelper().
                getService("srv_preload");
        PaperListInfo.Paper item = null;
        if (cachedService != null) {
            item = cachedService.getCachedItem(hwId);
        }
        // The flag is true when there is no cached paper or when the cached paper has no
        // questions.
        String fetchUrl = ApiUrls.getExamStartUrl(hwId, item == null || CollectionUtils.isEmpty(item.questions));

        HomeworkDetail2 response = new RequestBuilder<>().get(fetchUrl, new HomeworkDetail2(true, hwId), -1);
        // Cached questions are used only when the response has none. For example, a cached paper
        // with 10 questions and an empty response gives the response those 10.
        if (item != null && CollectionUtils.isEmpty(response.questions)) {
            response.questions = item.questions;
        }
        return response;
    }


    @Override
    public void onGet(int type, int loadType, DataResponse response, Object... args) {
        super.onGet(type, loadType, response, args);
        HomeworkDetail2 homeworkDetail2 = (HomeworkDetail2) response;
        // With no questions, completeWithArgs reports onFinish and closes before the toast is
        // shown, and notifySuccess is skipped.
        if (homeworkDetail2.questions == null || homeworkDetail2.questions.isEmpty()) {
            completeWithArgs();
            ToastUtil.showToast(getContext(), "获取数据失败");
            return;
        }
        notifySuccess(response);
    }

    @Override
    public void onFail(int type, int loadType, DataResponse response, Object... args) {
        super.onFail(type, loadType, response, args);
    }
}
