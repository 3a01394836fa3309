/*
 * Loads the package list for one course section. onProcess issues a GET built from the section id
 * in the fragment arguments and parses the reply into a PackageListResult. onGet reports success
 * only when that list has entries.
 */
package com.cyvorio.rc.modules.playnative.play;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.PackageListResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.playnative.base.loading.LoadDataFragment;

/***
 * 获取课程章节包列表
 */
public class CourseSectionFragment extends LoadDataFragment {

    @Override
    public DataResponse onProcess(int type, int loadType, Object... objects) {
        String sectionId = getArguments().getString("bundle_args_course_section_id");
        String url = ApiUrls.getCourseSectionUrl(sectionId);
        return new RequestBuilder<DataResponse>().get(url, new PackageListResult(), -1);
    }

    @Override
    public void onGet(int type, int loadType, DataResponse result, Object... objects) {
        super.onGet(type, loadType, result, objects);
        PackageListResult listResult = (PackageListResult) result;
        // A null or empty packageList counts as failure: completeWithArgs runs instead of
        // notifySuccess and a toast is shown, so notifySuccess is only reached with at least one
        // package.
        if (listResult.packageList != null && !listResult.packageList.isEmpty()) {
            notifySuccess(result);
        } else {
            completeWithArgs();
            ToastUtil.showToast(getContext(), "获取数据失败");
        }
    }

    @Override
    public void onFail(int type, final int loadType, DataResponse result, Object... objects) {
        super.onFail(type, loadType, result, objects);
    }
}
