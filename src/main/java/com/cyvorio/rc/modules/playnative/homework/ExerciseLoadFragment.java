/*
 * Loads a homework's question list from the server and checks it before the player gets it.
 * onProcess picks one of four URLs from two arguments, the "from" value and the subject type, and
 * fetches the list into a GroupedQuestionList. onGet then either passes the response on through
 * notifySuccess or, when the list came back empty, ends the load and shows a failure toast.
 */
package com.cyvorio.rc.modules.playnative.homework;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.GroupedQuestionList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.playnative.base.loading.LoadDataFragment;

/**
 * Loads a homework's questions before its player starts: only the wrong ones on the wrong-note
 * path, and the English lists for subject 2.
 */
public class ExerciseLoadFragment extends LoadDataFragment {

    @Override
    public DataResponse onProcess(int type, int loadType, Object... args) {
        String hwId = getArguments().getString("bundle_args_homeworkId");
        // Only subject type 2 selects the English URLs; any other value, including a missing key
        // (which Bundle.getInt reads as 0), selects the general ones.
        boolean english = getArguments().getInt("bundle_args_subject_type") == 2;
        String url;
        if ("params_from_wrong".equals(getArguments().getString("bundle_args_from"))) {
            url = english ? ApiUrls.getHomeworkWrongQuestionsEnglishUrl(hwId) : ApiUrls.getHomeworkWrongQuestionUrl(hwId);
        } else {
            url = english ? ApiUrls.getHomeworkWithQuestionsEnglishUrl(hwId) : ApiUrls.getHomeworkWithQuestionUrl(hwId);
        }
        // The reply is parsed into the GroupedQuestionList created here for this homework id.
        return new RequestBuilder<GroupedQuestionList>().get(url, new GroupedQuestionList(false, hwId), -1);
    }

    @Override
    public void onGet(int type, int loadType, DataResponse response, Object... args) {
        super.onGet(type, loadType, response, args);
        GroupedQuestionList questionList = (GroupedQuestionList) response;
        // A null or empty question list is treated as a failure: completeWithArgs ends the load
        // and the return means notifySuccess is not reached for this response.
        if (questionList.questions == null || questionList.questions.isEmpty()) {
            completeWithArgs();
            ToastUtil.showToast(getContext(), "获取数据失败");
            return;
        }
        notifySuccess(response);
    }
}
