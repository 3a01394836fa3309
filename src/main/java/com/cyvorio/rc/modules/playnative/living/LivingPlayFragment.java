package com.cyvorio.rc.modules.playnative.living;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.AccountManager;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.KnowledgeResult;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player of a live-class lesson's knowledge point (scene 70 of MainPlayFragment): the loader's
 * questions are answered through the common PlayFragment and handed in together once the last is
 * done; the hand-in's KnowledgeResult goes on to the scene's result page. The contest and daily
 * exercise players hand in the same answers at their own addresses.
 */
public class LivingPlayFragment extends PlayFragment {

    private HomeworkDetail2 lesson;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        lesson = (HomeworkDetail2) getArguments().getSerializable("bundle_args_question_info");
        return View.inflate(getContext(), R.layout.layout_play_exam_native, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        loadQuestionList(0, lesson.questions);
    }

    @Override
    protected void onAllQuestionsDone(boolean isInterrupted) {
        super.onAllQuestionsDone(isInterrupted);
        if (questionContainer != null) {
            questionContainer.removeAllViews();
        }
        loadDefaultData(2);
    }

    @Override
    public DataResponse onProcess(int type, int action, Object... objects) {
        try {
            return submit(buildSubmitJson());
        } catch (JSONException e) {
            return null;
        }
    }

    /** Hands the answers in; the answer is what the scene's result page reads. */
    protected DataResponse submit(String data) {
        return new RequestBuilder<KnowledgeResult>().post(ApiUrls.getSubmitTaskQuestionUrl(), null, data, new KnowledgeResult());
    }

    @Override
    public void onGet(int type, int action, DataResponse result, Object... objects) {
        super.onGet(type, action, result, objects);
        loadData2(result);
    }

    /** The scene's ids as the opener gave them, and each answered question's answer and time. */
    private String buildSubmitJson() throws JSONException {
        JSONObject params = ApiUrls.buildCommonParams();
        params.put("classId", getArguments().getString("class_id", "")).put("knowId", getArguments().getString("know_id", ""))
                .put("courseSectionId", getArguments().getString("course_section_id", ""))
                .put("lessonId", getArguments().getString("lesson_id", "")).put("grade", getArguments().getString("grade", ""));
        JSONArray answerList = new JSONArray();
        for (Question question : lesson.questions) {
            if (answers.get(question.questionId) != null) {
                answerList.put(new JSONObject().put("questionId", question.questionId).put("type", question.questionType)
                        .put("answer", answers.get(question.questionId)).put("spendTime", answerDurations.get(question.questionId)));
            }
        }
        params.put("version", AccountManager.getVersionName(App.getAppContext()));
        return params.put("answerList", answerList).toString();
    }
}
