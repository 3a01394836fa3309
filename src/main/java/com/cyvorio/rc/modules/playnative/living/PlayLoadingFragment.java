package com.cyvorio.rc.modules.playnative.living;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.modules.playnative.base.loading.LoadDataFragment;

/**
 * Loader of the live-class scenes of MainPlayFragment: a lesson's knowledge point (70, by class, know
 * id and lesson), the grade's contest (71, by grade) and a lesson's daily exercise (72, by class,
 * course section and lesson). Its question list goes on to the scene's player.
 */
public class PlayLoadingFragment extends LoadDataFragment {

    @Override
    public DataResponse onProcess(int type, int loadType, Object... args) {
        String classId = getArguments().getString("class_id");
        String lessonId = getArguments().getString("lesson_id");
        String url;
        switch (getArguments().getInt("bundle_args_scene")) {
            case MainPlayFragment.SCENE_LIVING_EVALUATE:
                url = ApiUrls.getZhiboTestUrl(getArguments().getString("grade"));
                break;
            case MainPlayFragment.SCENE_LIVING_HOMEWORK:
                url = ApiUrls.getDayPracticeQuestionUrl(classId, getArguments().getString("course_section_id"), lessonId);
                break;
            default:
                url = ApiUrls.getTaskQuestionUrl(classId, getArguments().getString("know_id"), lessonId);
                break;
        }
        return new RequestBuilder<HomeworkDetail2>().get(url, new HomeworkDetail2(), -1);
    }

    @Override
    public void onGet(int type, int loadType, DataResponse response, Object... args) {
        super.onGet(type, loadType, response, args);
        HomeworkDetail2 info = (HomeworkDetail2) response;
        if (info.questions == null || info.questions.isEmpty()) {
            completeWithArgs();
            ToastUtil.showToast(getContext(), "获取数据失败");
            return;
        }
        notifySuccess(response);
    }
}
