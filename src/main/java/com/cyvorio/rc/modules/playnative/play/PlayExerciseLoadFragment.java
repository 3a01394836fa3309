/*
 * Loads the question set for one course section before the exercise is played. onProcess reads the
 * section id from the arguments and sends a GET to the mid-review URL or the exercise URL,
 * depending on the scene. onGet ends the load with a toast when no questions come back; otherwise
 * it passes the response on through notifySuccess.
 */
package com.cyvorio.rc.modules.playnative.play;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.modules.playnative.base.loading.LoadDataFragment;

public class PlayExerciseLoadFragment extends LoadDataFragment {
    private int levelType;

    @Override
    public DataResponse onProcess(int taskId, int requestId, Object... params) {
        String courseSectionId = getArguments().getString("bundle_args_course_section_id");
        // Stored on each load, although nothing shown here reads it.
        levelType = getArguments().getInt("params_exercise_level_type");

        RequestBuilder requestBuilder = new RequestBuilder();
        return requestBuilder.get(getRequestUrl(courseSectionId), new HomeworkDetail2(), -1);
    }

    @Override
    public void onGet(int taskId, int requestId, DataResponse response, Object... params) {
        super.onGet(taskId, requestId, response, params);
        HomeworkDetail2 detail2 = (HomeworkDetail2) response;
        // A null or empty question list ends loading through completeWithArgs, so an empty
        // exercise is never started.
        if (detail2.questions == null || detail2.questions.isEmpty()) {
            completeWithArgs();
            ToastUtil.showToast(getContext(), "获取数据失败");
            return;
        }
        notifySuccess(response);
    }

    @Override
    public void onFail(int taskId, int requestId, DataResponse response, Object... params) {
        super.onFail(taskId, requestId, response, params);
    }

    public boolean isMidReviewScene() {
        return MainPlayFragment.SCENE_EXERCISE_MIDTERM == getArguments().getInt("bundle_args_scene");
    }

    protected String getRequestUrl(String courseSectionId) {
        return isMidReviewScene() ? ApiUrls.getMidReviewQuestionsUrl(courseSectionId) :
                ApiUrls.getExerciseQuestionsUrl(courseSectionId);
    }
}
