/*
 * Builds and submits the answers of an English-subject practice session. It follows the same flow
 * as the Chinese fragment: inherited questions, answers and durations are turned into one JSON
 * payload and posted to the English commit URL on action 0. Question types 18, 19 and 20 are
 * submitted through their children rather than as one entry. Every answer entry is built by
 * buildAnswer, which catches JSON errors itself, so a malformed voice answer still produces a
 * partly filled entry instead of cancelling the submission.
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
import com.cyvorio.rc.base.bean.SectionTree;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorrectNotebookEnglishFragment extends CorrectNotebookPlayFragment {

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        // Annotated public fields are assigned before the parent's setup runs, so they already
        // hold views when the parent code uses them.
        injectViews();
        super.onViewCreatedImpl(rootView, savedInstanceState);
    }

    @Override
    public DataResponse onProcess(int action, int resultType, Object... objArrays) {
        // 0: 提交答案
        if (action == 0) {
            // The submit flag defaults to false when the first argument is absent or null.
            boolean isConform = false;
            if (objArrays != null && objArrays.length > 0 && objArrays[0] != null) {
                isConform = (boolean) objArrays[0];
            }
            String jsonStr = buildSubmitJson(isConform);
            // An empty string means building threw an exception that was not caught inside
            // buildAnswer. No request is made in that case.
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            RequestBuilder<AccountInfo> dataAcquirer = new RequestBuilder<>();
            AccountInfo info = new AccountInfo();
            // The payload is posted to the English commit URL, and the resulting DataResponse is
            // returned as it is.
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
        return ApiUrls.getEnglishCommitUrl();
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // The bundle is ignored, and the same three identifiers are always returned.
        return new String[]{"correctNoteBookEnglishDateList", "correctNotebookHomeFragment", "exerciseEnglishSecondaryHomePage"};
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
            // Questions are processed in list order, and children follow directly after their
            // parent's position.
            if (homeworkDetail != null && homeworkDetail.questions != null) {
                for (int i = 0; i < homeworkDetail.questions.size(); i++) {
                    Question question = homeworkDetail.questions.get(i);
                    // Types 18, 19 and 20 act as containers. The parent itself is never sent; each
                    // of its children that has both an answer and a duration is sent instead.
                    if (question.questionType == 18 || question.questionType == 19 || question.questionType == 20) {
                        String pre = "";
                        if (question.questionType == 18) {
                            pre = "-1";
                        } else if (question.questionType == 19) {
                            pre = "-2";
                        } else if (question.questionType == 20) {
                            pre = "-3";
                        }

                        String questionId = "";
                        if (question instanceof SectionTree.SectionQuestion) {
                            SectionTree.SectionQuestion rootSectionQuestion = (SectionTree.SectionQuestion) question;
                            String sectionId = rootSectionQuestion.fourthLevelSectionId;
                            int sectionIndex = rootSectionQuestion.questionIndex;
                            int sequence = rootSectionQuestion.sequenceIndex;
                            questionId = pre + sectionId + sectionIndex + sequence;
                        }
                        // Each child's own id is used for the lookups and is the id that is sent.
                        // The parent question is passed to buildAnswer and supplies the type,
                        // score, text and parent link, so children take the voice branch.
                        for (int j = 0; j < question.children.size(); j++) {
                            questionId = question.children.get(j).questionId;
                            Long duration = answerDurations.get(questionId);
                            String answer = this.answers.get(questionId);
                            if (answer == null || duration == null) {
                                continue;
                            }
                            // duration is known to be non-null here, so unboxing it to long is
                            // fine.
                            answers.put(buildAnswer(question, questionId, answer, duration));
                        }
                    } else {
                        String questionId = question.questionId;
                        Long duration = answerDurations.get(questionId);
                        String answer = this.answers.get(questionId);
                        // Type 21 is sent even when unanswered; a missing duration is then sent
                        // as zero.
                        if (question.questionType != 21 && (answer == null || duration == null)) {
                            continue;
                        }
                        // The zero default is needed because buildAnswer takes a primitive long,
                        // and unboxing a null Long would throw.
                        answers.put(buildAnswer(question, questionId, answer, duration == null ? 0L : duration));
                    }
                }
            }
            rootObject.put("homeworkID", homeworkId);
            rootObject.put("answerList", answers);
            // Dereferences homeworkDetail unguarded; if it is null the exception is caught and "" is
            // returned.
            rootObject.put("homeworkId", homeworkDetail.homeworkId);
            // The app's version name is attached to every submission.
            rootObject.put("version", AccountManager.getVersionName(App.getAppContext()));
            jsonStr = rootObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Turns one question and its answer into an answer-list entry. A JSONException, for example
     * from an answer that is not valid JSON, is caught here. The entry then keeps whatever fields
     * were written before the failure and is still added by the caller.
     */
    private JSONObject buildAnswer(Question question, String questionId, String answer, long duration) {
        JSONObject object = new JSONObject();
        try {
            object.put("questionId", questionId);
            object.put("questionID", questionId);
            object.put("isAdapt", question.isAdapt ? 1 : 0);
            // This value is overwritten further down: voice types end with type 1 and every other
            // type with 0.
            object.put("type", question.questionType);
            String colorNote, colorAudio, spellScore;
            int audioScore, answerStage;
            // Types 4, 6, 18, 19, 20 and 22 store their answer as a JSON string holding the audio
            // URL, colour note, appraisal, stage, score, step list and spell scores.
            if (question.questionType == 4 || question.questionType == 6 || question.questionType == 18 || question.questionType == 19 || question.questionType == 20 || question.questionType == 22) {// 语音题
                object.put("analysis", "");
                JSONObject json = new JSONObject(answer);
                object.put("answer", json.optString("audioUrl"));
                // The question text has its line breaks removed, is URL-encoded, and is then
                // followed by the answer's own colour note.
                colorNote = UrlUtils.encode(Question.removeLineBreaks(question.shortQuestion)) + json.optString("colorNote");
                object.put("colorNote", colorNote);
                colorAudio = json.optString("appraise");
                object.put("appraise", colorAudio);
                answerStage = json.optInt("answerStage");
                object.put("answerStage", answerStage);
                // When the preset score is 0, the answer's audioScore is used instead. For
                // example, score 0 with audioScore 72 sends 72, while score 10 sends 10.
                if (question.score == 0) {
                    audioScore = json.optInt("audioScore");
                    object.put("score", audioScore);
                } else {
                    object.put("score", question.score);
                }
                JSONArray array = json.optJSONArray("stepQuestionList");
                object.put("stepQuestionList", array);
                object.put("type", 1);
                // The spell score array is sent as its JSON text in a string field.
                if (json.has("spellScore")) {
                    JSONArray spell = json.optJSONArray("spellScore");
                    spellScore = spell.toString();
                    object.put("spellScore", spellScore);
                }
            } else {
                object.put("answer", answer);
                object.put("type", 0);
            }
            // An absent redo id becomes an empty string.
            object.put("redoAnswerID", question.redoAnswerId == null ? "" : question.redoAnswerId);
            object.put("spendTime", duration);
            // Only children of a type-13 parent carry parentId.
            if (question.parentQuestion != null) {
                if (question.parentQuestion.questionType == 13) {
                    object.put("parentId", question.parentId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    protected void sendStatistics(int position, Object... objArrays) {
        HashMap<String, String> params = new HashMap<>();
        // -1 leaves the status parameter out. Otherwise one is subtracted, so mPayStatus 3 sends
        // "2".
        if (ExerciseHomePageFragment.mPayStatus != -1) {
            int payStatus = ExerciseHomePageFragment.mPayStatus - 1;
            params.put("status", payStatus + "");
        }
        // Positions 3, 4 and 5 send seb3, seb4 and seb5. Other positions report nothing.
        switch (position) {
            case 3:
                StatsReporter.sendStats("seb3", params, false);
                break;
            case 4:
                StatsReporter.sendStats("seb4", params, false);
                break;
            case 5:
                StatsReporter.sendStats("seb5", params, false);
                break;
        }
    }

    private void injectViews() {
        try {
            // Only public fields, including inherited public ones, are visited.
            Field[] fields = this.getClass().getFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(AttachViewId.class)) {
                        AttachViewId attachView = field.getAnnotation(AttachViewId.class);
                        int viewId = attachView.value();
                        // Non-positive ids are ignored, leaving the field as it was.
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
