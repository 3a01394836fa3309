/*
 * Shows a question's correct answer above the learner's own answer and colours the learner entries
 * that differ from the correct ones. The Question arrives in the arguments as a Serializable and
 * the learner answer as a JSON string; onViewCreatedImpl picks a rendering by questionType. Types
 * 11, 26 and 15 are drawn by question views that are handed the Question after
 * currentHomework.answers has been overwritten. Types 17 and 30 join one entry per sub-question.
 * Every other type builds text from rightAnswers and from a JSON array, each path filling both
 * answer areas.
 */
package com.cyvorio.rc.modules.exercise.answer;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.modules.homework.overview.HWMatchQuestionView;
import com.cyvorio.rc.modules.homework.overview.HWVerticalCalculationQuestionView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述  口算看解析
 */
public class ExerciseAnswerFragment extends BaseFragment {
    // 友盟统计
    protected Analytics umengService;

    /**
     * When this is null, onViewCreatedImpl only wires the back button and leaves both answer views
     * as inflated.
     */
    private Question currentHomework;
    private TextView rightAnswerView;
    private TextView myAnswerView;
    private TextView backButton;
    /**
     * Its shape depends on the type: a JSON object holding stepQuestionList for types 17 and 30, a
     * plain "1" or "0" for types 5 and 27, a JSON array for the other text types, and the input of
     * Question.parseAnswers for type 15.
     */
    private String answerJson;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Must be non-null by onViewCreatedImpl, which calls onEvent on it without a check.
        umengService = (Analytics) getSystemService("service_umeng");

        Bundle arguments = getArguments();
        if (arguments != null) {
            currentHomework = (Question) arguments.getSerializable("bundle_args_current_homework");
            answerJson = arguments.getString("bundle_args_answer");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), com.cyvorio.exercise.R.layout.layout_exercise_answer, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        umengService.onEvent("b_sync_math_basic_answer_view_answer_load");

        rightAnswerView = (TextView) view.findViewById(com.cyvorio.exercise.R.id.tv_exercise_right_answer);
        myAnswerView = (TextView) view.findViewById(com.cyvorio.exercise.R.id.tv_exercise_my_answer);
        backButton = (TextView) view.findViewById(com.cyvorio.exercise.R.id.btn_exercise_back);

        ViewGroup ll_right_answer = (ViewGroup) view.findViewById(com.cyvorio.exercise.R.id.ll_right_answer);
        ViewGroup ll_my_answer = (ViewGroup) view.findViewById(com.cyvorio.exercise.R.id.ll_my_answer);
        LinearLayout ll_right_answer_view_container = (LinearLayout) view.findViewById(com.cyvorio.exercise.R.id.ll_right_answer_view_container);
        LinearLayout ll_my_answer_view_container = (LinearLayout) view.findViewById(com.cyvorio.exercise.R.id.ll_my_answer_view_container);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (null != currentHomework) {
            // currentHomework.answers is rewritten before each view is built: rightAnswers for the
            // view given "0" in the right-answer container, then lastWrongAnswers for the view
            // given "1" in the learner container. The Question is left holding lastWrongAnswers
            // afterwards.
            if (currentHomework.questionType == 11 || currentHomework.questionType == 26) {
                //连线题
                currentHomework.answers = currentHomework.rightAnswers;
                HWMatchQuestionView hwQuestionView1 = new HWMatchQuestionView(getContext());
                hwQuestionView1.onQuestionIconClick(ll_right_answer_view_container, currentHomework, "0");
                ll_right_answer_view_container.addView(hwQuestionView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                currentHomework.answers = currentHomework.lastWrongAnswers;
                HWMatchQuestionView hwQuestionView2 = new HWMatchQuestionView(getContext());
                hwQuestionView2.onQuestionIconClick(ll_my_answer_view_container, currentHomework, "1");
                ll_my_answer_view_container.addView(hwQuestionView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Returns before the text path, so rightAnswerView and myAnswerView keep their
                // inflated text.
                return;
            } else if (currentHomework.questionType == 15) {
                //竖式计算题
                HWVerticalCalculationQuestionView hwQuestionView1 = new HWVerticalCalculationQuestionView(getContext());
                currentHomework.answers = currentHomework.rightAnswers;
                hwQuestionView1.onQuestionIconClick(ll_right_answer_view_container, currentHomework, "0");
                ll_right_answer_view_container.addView(hwQuestionView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                HWVerticalCalculationQuestionView hwQuestionView2 = new HWVerticalCalculationQuestionView(getContext());
                // Type 15 builds the learner view from answers parsed out of answerJson rather
                // than lastWrongAnswers, and the Question keeps those parsed answers.
                currentHomework.answers = Question.parseAnswers(answerJson);
                hwQuestionView2.onQuestionIconClick(ll_my_answer_view_container, currentHomework, "1");
                ll_my_answer_view_container.addView(hwQuestionView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                return;
            }

            // Both lists hold one display entry per position; the colouring loops compare them
            // index by index up to the shorter list's length.
            List<String> rightList = new ArrayList<String>();
            List<String> myList = new ArrayList<String>();

            if (currentHomework.questionType == 17 || currentHomework.questionType == 30) {
                //多个子题串联的处理方式
                String rightText = "";
                // Builds one entry per sub-question. For example, sub-questions [judgement "1",
                // blank "A", blank "B"] give rightText "√ A  B" and rightList [√, A, B]; the
                // judgement's "√ " carries its own space, and a blank is followed by two spaces
                // unless it is the last sub-question.
                for (int i = 0; i < currentHomework.subQuestions.size(); i++) {
                    Question subQuestion = currentHomework.subQuestions.get(i);
                    if (subQuestion.questionType == 5 || subQuestion.questionType == 27) {//subQuestion.rightAnswer判断题的答案
                        String result = "1".equals(subQuestion.rightAnswer) ? "√ " : "0".equals(subQuestion.rightAnswer) ? "× " : "";
                        rightText += result;
                        if ("1".equals(subQuestion.rightAnswer)) {
                            rightList.add("√");
                        } else if ("0".equals(subQuestion.rightAnswer)) {
                            rightList.add("×");
                        } else {
                            rightText = "";
                        }
                    } else {
                        List<BlankAnswer> answers = subQuestion.rightAnswers;
                        // Needs at least one right answer per non-judgement sub-question, since
                        // only the first one's choice is shown.
                        rightText += answers.get(0).choice;
                        rightList.add(answers.get(0).choice);
                        if (i < currentHomework.subQuestions.size() - 1) {
                            rightText += "  ";
                        }
                    }
                }
                rightAnswerView.setText(rightText);

                String myText = "";
                List<Integer> myStarts = new ArrayList<Integer>();
                // Without a learner answer, the learner view is set to empty text.
                if (!TextUtils.isEmpty(answerJson)) {
                    try {
                        JSONObject answerObjects = new JSONObject(answerJson);
                        // Entries of stepQuestionList are matched to subQuestions by index, so the
                        // array must not be longer than subQuestions.
                        JSONArray answerArray = answerObjects.optJSONArray("stepQuestionList");
                        for (int i = 0; i < answerArray.length(); i++) {
                            JSONObject answerObject = answerArray.optJSONObject(i);
                            Question subQuestion = currentHomework.subQuestions.get(i);
                            if (subQuestion.questionType == 5 || subQuestion.questionType == 27) {//判断题的答案
                                // A learner judgement of "1" or "0" becomes "√ " or "× "; any
                                // other value adds empty text and an empty list entry, which never
                                // equals a right entry of √ or ×.
                                String result = "1".equals(answerObject.optString("answer")) ? "√ " : "0".equals(answerObject.optString("answer")) ? "× " : "";
                                myStarts.add(myText.length());
                                myText += result;
                                if ("1".equals(answerObject.optString("answer"))) {
                                    myList.add("√");
                                } else if ("0".equals(answerObject.optString("answer"))) {
                                    myList.add("×");
                                } else {
                                    myList.add("");
                                }
                            } else {
                                JSONArray blankChoices = answerObject.optJSONArray("answer");
                                myStarts.add(myText.length());
                                // Only the choices field of the first blank object is shown for
                                // each sub-question.
                                myText += blankChoices.optJSONObject(0).optString("choices");
                                myList.add(blankChoices.optJSONObject(0).optString("choices"));
                                if (i < answerArray.length() - 1) {
                                    myText += "  ";
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SpannableString spanableInfo = new SpannableString(myText);
                    String text = "";
                    // Span offsets are the start positions recorded in myStarts while myText was
                    // built, so each entry is coloured where it appears in myText.
                    for (int i = 0; i < myList.size() && i < rightList.size(); i++) {
                        // Example: right [√, A] and learner [×, A] give myText "× A" with myStarts
                        // [0, 2]; only index 0 differs, so characters 0 to 1, the "×", are
                        // coloured.
                        if (!rightList.get(i).equals(myList.get(i))) {
                            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(com.cyvorio.dotread.R.color.color_ff683f));
                            spanableInfo.setSpan(span, myStarts.get(i), myStarts.get(i) + myList.get(i).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        text += (myList.get(i) + " ");
                    }
                    myAnswerView.setText(spanableInfo);
                    return;
                } else {
                    myAnswerView.setText(myText);
                    return;
                }
            }

            String rightText = "";
            // Judgement types show √ or × from rightAnswer. Other types join one entry per
            // rightAnswers item, two spaces apart; a type that matches no branch adds an empty
            // entry that still counts in rightList.
            if (currentHomework.questionType == 5 || currentHomework.questionType == 27) {
                String result = "1".equals(currentHomework.rightAnswer) ? "√ " : "0".equals(currentHomework.rightAnswer) ? "× " : "";
                rightText += result;
            } else {
                List<BlankAnswer> answers = currentHomework.rightAnswers;
                for (int i = 0; i < answers.size(); i++) {
                    BlankAnswer answer = answers.get(i);
                    String content = "";
                    if (currentHomework.questionType == 0 || currentHomework.questionType == 8
                            || currentHomework.questionType == 23) {//只取"|"之前的内容
                        // Cuts at the first "|" and writes the result back into the BlankAnswer,
                        // so the Question is changed in place; "12|twelve" becomes "12".
                        if (answer.content.contains("|")) {
                            int index = answer.content.indexOf("|");
                            answer.content = answer.content.substring(0, index);
                        }
                        content = answer.content;
                    } else if (currentHomework.questionType == 2 || currentHomework.questionType == 28) {//连一连填空
                        content = answer.combine;
                    } else if (currentHomework.questionType == 1 || currentHomework.questionType == 16
                            || currentHomework.questionType == 24 || currentHomework.questionType == 25) {//选择传入choices
                        // Each "|" in a choice becomes a space, so "A|B" is shown as "A B".
                        content = answer.choice.replace("|", " ");
                    } else if (currentHomework.questionType == 3) {
                        // Type 3 also rewrites combine in place when it is present.
                        if (answer.combine != null) {
                            answer.combine = answer.combine.replace("|", " ");
                        }
                        content = answer.combine;
                    }

                    rightText += content;
                    rightList.add(content);
                    if (i < currentHomework.rightAnswers.size() - 1) {
                        rightText += "  ";
                    }
                }
            }
            rightAnswerView.setText(rightText);

            String myText = "";
            String content = "";
            if (!TextUtils.isEmpty(answerJson)) {
                try {
                    if (currentHomework.questionType == 5 || currentHomework.questionType == 27) {
                        // For judgement types the whole answerJson is compared with "1" and "0",
                        // and nothing is added to myList, so the colouring loop colours nothing.
                        String result = "1".equals(answerJson) ? "√ " : "0".equals(answerJson) ? "× " : "";
                        myText += result;
                    } else {
                        // Other types read one JSON object per blank, applying the same per-type
                        // rules as the right answers but to the keys content, combine and choice.
                        JSONArray answers = new JSONArray(answerJson);
                        for (int i = 0; i < answers.length(); i++) {
                            JSONObject answerObject = answers.optJSONObject(i);
                            if (currentHomework.questionType == 0 || currentHomework.questionType == 8
                                    || currentHomework.questionType == 23) {//只取"|"之前的内容
                                if (answerObject.optString("content").contains("|")) {
                                    int index = answerObject.optString("content").indexOf("|");
                                    content = answerObject.optString("content").substring(0, index);
                                } else {
                                    content = answerObject.optString("content");
                                }
                            } else if (currentHomework.questionType == 2 || currentHomework.questionType == 28) {//连一连填空
                                content = answerObject.optString("combine");
                            } else if (currentHomework.questionType == 1 || currentHomework.questionType == 16
                                    || currentHomework.questionType == 24 || currentHomework.questionType == 25) {//选择传入choices
                                content = answerObject.optString("choice").replace("|", " ");
                            } else if (currentHomework.questionType == 3) {//连一连填空
                                content = answerObject.optString("combine").replace("|", " ");
                            }

                            myList.add(content);
                            myText += content;
                            if (i < answers.length() - 1) {
                                myText += "  ";
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SpannableString spanableInfo = new SpannableString(myText);
                String text = "";
                // The span start is text.length(), the summed length of earlier entries each
                // followed by two spaces, which matches their positions in myText. With learner
                // [3, 5] and right [3, 4], text is "3  " when index 1 is reached, so the "5" at
                // offset 3 of "3  5" is coloured.
                for (int i = 0; i < myList.size() && i < rightList.size(); i++) {
                    if (!TextUtils.equals(rightList.get(i), myList.get(i))) {
                        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(com.cyvorio.dotread.R.color.color_ff683f));
                        spanableInfo.setSpan(span, text.length(), text.length() + myList.get(i).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    text += (myList.get(i) + "  ");
                }
                myAnswerView.setText(spanableInfo);
            } else {
                // With no learner answer, these blank-type questions show one "( )" per right
                // answer, two spaces apart, so two answers give "( )  ( )"; other types show empty
                // text.
                if (currentHomework.questionType == 8 || currentHomework.questionType == 0
                        || currentHomework.questionType == 23 || currentHomework.questionType == 15) {
                    List<BlankAnswer> answers = currentHomework.rightAnswers;
                    for (int i = 0; i < answers.size(); i++) {
                        myText += "( )";
                        if (i < answers.size() - 1) {
                            myText += "  ";
                        }
                    }
                }
                myAnswerView.setText(myText);
            }
        }
    }
}
