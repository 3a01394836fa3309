/*
 * Builds and submits the answers of a Chinese-subject practice session. It reads the inherited
 * question list (homeworkDetail), the answer map (answers) and the time map (answerDurations),
 * turns them into one JSON payload, and posts that payload to the Chinese commit URL when
 * onProcess gets action 0. Other actions go to the parent class. The fragment also sends analytics
 * events for positions 3 to 5. Before the parent's view setup runs, it fills annotated public view
 * fields by reflection.
 */
package com.cyvorio.rc.modules.correctnotebook;

import com.solsabex.framework.data.DataResponse;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.network.BaseObject;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.utils.AccountManager;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.AccountInfo;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only the submit path, the statistics event names and the friend ids are overridden here. The
 * remaining behaviour comes from CorrectNotebookPlayFragment.
 */
public class CorrectNotebookChineseFragment extends CorrectNotebookPlayFragment {

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        // Injection runs before the parent's setup, so annotated fields already hold their views
        // by the time the parent code runs.
        injectViews();
        super.onViewCreatedImpl(rootView, savedInstanceState);
    }

    @Override
    public DataResponse onProcess(int action, int resultType, Object... objArrays) {
        // 0: 提交答案
        if (action == 0) {
            // The flag is false when no arguments are passed or the first one is null. It is
            // forwarded to buildSubmitJson.
            boolean isConform = false;
            if (objArrays != null && objArrays.length > 0 && objArrays[0] != null) {
                isConform = (boolean) objArrays[0];
            }
            String jsonStr = buildSubmitJson(isConform);
            // buildSubmitJson returns an empty string when any exception is thrown while building.
            // In that case no request is sent and the caller gets null.
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            RequestBuilder<AccountInfo> dataAcquirer = new RequestBuilder<>();
            AccountInfo info = new AccountInfo();
            // The JSON is sent as the POST body to the Chinese commit URL, with a fresh
            // AccountInfo as the response holder. The DataResponse from post is returned
            // unchanged.
            return dataAcquirer.post(getSubmitUrl(), null, jsonStr, info);
        }
        return super.onProcess(action, resultType, objArrays);
    }

    /**
     * 提交答案并获取下一题
     *
     * @return 提交地址
     */
    @Override
    protected String getSubmitUrl() {
        return ApiUrls.getChineseCommitUrl();
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // Returns the same three identifiers whatever bundle is passed. The bundle is not read.
        return new String[]{"correctNoteBookChineseDateList", "correctNotebookHomeFragment", "exerciseChineseSecondaryHomePage"};
    }

    /**
     * 将题目答案包装成JSON串
     *
     * @return JSON串
     */
    @Override
    protected String buildSubmitJson(boolean submit) {
        String jsonStr = "";
        try {
            JSONObject rootObject = ApiUrls.buildCommonParams();
            JSONArray answers = new JSONArray();
            // Questions are visited in list order, so answerList keeps the session's question
            // order. A null detail or a null list leaves answerList empty.
            if (homeworkDetail != null && homeworkDetail.questions != null) {
                for (int i = 0; i < homeworkDetail.questions.size(); i++) {
                    Question question = homeworkDetail.questions.get(i);
                    String questionId = question.questionId;
                    Long duration = answerDurations.get(questionId);
                    String answer = this.answers.get(questionId);
                    // A question is skipped unless it has both an answer and a recorded duration.
                    // Type 21 passes regardless, so its answer and duration may be null from here
                    // on.
                    if (question.questionType != 21 && (answer == null || duration == null)) {
                        continue;
                    }
                    JSONObject object = new JSONObject();
                    // The same id is written under both key spellings.
                    object.put("questionId", questionId);
                    object.put("questionID", questionId);
                    object.put("isAdapt", question.isAdapt ? 1 : 0);
                    // This value is replaced below, because a later put under the same key
                    // overwrites it. Voice types end with type 1 and all other types end with type
                    // 0.
                    object.put("type", question.questionType);
                    String colorNote, colorAudio, spellScore;
                    int audioScore, answerStage;
                    // For voice types 4, 6 and 22, the stored answer is itself a JSON string. If
                    // it does not parse, the exception reaches the outer catch and the whole
                    // payload becomes an empty string.
                    if (question.questionType == 4 || question.questionType == 6 || question.questionType == 22) {// 语音题
                        object.put("analysis", "");
                        JSONObject json = new JSONObject(answer);
                        object.put("answer", json.optString("audioUrl"));
                        // The colour note is the question text with line breaks removed and
                        // URL-encoded, followed by the note from the answer.
                        colorNote = UrlUtils.encode(Question.removeLineBreaks(question.shortQuestion)) + json.optString("colorNote");
                        object.put("colorNote", colorNote);
                        colorAudio = json.optString("appraise");
                        object.put("appraise", colorAudio);
                        answerStage = json.optInt("answerStage");
                        object.put("answerStage", answerStage);
                        // A nonzero preset score wins. Only a score of 0 falls back to the
                        // answer's audioScore. For example, score 0 with audioScore 85 sends 85,
                        // and score 5 sends 5.
                        if (question.score == 0) {
                            audioScore = json.optInt("audioScore");
                            object.put("score", audioScore);
                        } else {
                            object.put("score", question.score);
                        }
                        JSONArray array = json.optJSONArray("stepQuestionList");
                        object.put("stepQuestionList", array);
                        object.put("type", 1);
                        // Spell scores go out as the array's JSON text, a string value rather than
                        // a nested array.
                        if (json.has("spellScore")) {
                            JSONArray spell = json.optJSONArray("spellScore");
                            spellScore = spell.toString();
                            object.put("spellScore", spellScore);
                        }
                    } else {
                        object.put("answer", answer);
                        object.put("type", 0);
                    }
                    // A missing redo id is sent as an empty string.
                    object.put("redoAnswerID", question.redoAnswerId == null ? "" : question.redoAnswerId);
                    object.put("spendTime", duration);
                    // parentId is added only for questions whose parent has type 13.
                    if (question.parentQuestion != null) {
                        if (question.parentQuestion.questionType == 13) {
                            object.put("parentId", question.parentId);
                        }
                    }
                    answers.put(object);
                }
            }
            // Both homeworkID (from homeworkId) and homeworkId (from homeworkDetail.homeworkId) are sent;
            // the latter throws if homeworkDetail is null, yielding "".
            rootObject.put("homeworkID", homeworkId);
            rootObject.put("answerList", answers);
            rootObject.put("homeworkId", homeworkDetail.homeworkId);
            rootObject.put("version", AccountManager.getVersionName(App.getAppContext()));
            jsonStr = rootObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    @Override
    protected void sendStatistics(int position, Object... objArrays) {
        HashMap<String, String> params = new HashMap<>();
        // A value of -1 means no status parameter is sent. Any other value is shifted down by one,
        // so mPayStatus 2 sends "1".
        if (ExerciseHomePageFragment.mPayStatus != -1) {
            int payStatus = ExerciseHomePageFragment.mPayStatus - 1;
            params.put("status", payStatus + "");
        }
        // Positions 3, 4 and 5 map to the events scb3, scb4 and scb5. Any other position sends
        // nothing.
        switch (position) {
            case 3:
                StatsReporter.sendStats("scb3", params, false);
                break;
            case 4:
                StatsReporter.sendStats("scb4", params, false);
                break;
            case 5:
                StatsReporter.sendStats("scb5", params, false);
                break;
        }
    }

    private void injectViews() {
        try {
            // getFields lists public fields only, inherited public ones included, so annotated
            // fields that are not public are never assigned.
            Field[] fields = this.getClass().getFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(AttachViewId.class)) {
                        AttachViewId attachView = field.getAnnotation(AttachViewId.class);
                        int viewId = attachView.value();
                        // A view id of 0 or below is skipped, and the field keeps its current
                        // value.
                        if (viewId > 0) {
                            field.setAccessible(true);
                            field.set(this, getView().findViewById(viewId));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
