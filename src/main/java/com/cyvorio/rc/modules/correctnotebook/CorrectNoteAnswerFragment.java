/*
 * Shows the correct answer and the student's answer for one question, one above the other, and
 * colors the student's wrong entries. onCreateImpl reads the question and the raw answer string
 * from the fragment arguments. onViewCreatedImpl builds both texts by question type, reading the
 * content, choice or combine field of each answer item. It joins the items of each text with two
 * spaces, so the n-th student item can be matched by index against the n-th correct item. Judge
 * types 5 and 27 skip the item lists and turn "1" or "0" into a check or cross mark.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.commons.service.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorrectNoteAnswerFragment extends BaseFragment {
    private Question2 homework;
    /**
     * The raw student answer. For most types it is a JSON array of answer objects, and for judge
     * types it is "1" or "0". It stays null when the arguments are missing.
     */
    private String answer;
    protected Analytics statService;
    private TextView backButton, rightAnswerText, myAnswerText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Fetched here because onViewCreatedImpl logs an event through statService as soon as the
        // view exists.
        statService = (Analytics) getSystemService("service_umeng");
        Bundle bundle = getArguments();
        if (bundle != null) {
            homework = (Question2) bundle.getSerializable("bundle_args_current_homework");
            answer = bundle.getString("bundle_args_answer");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_exercise_answer, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        statService.onEvent("b_sync_math_basic_answer_view_answer_load");
        rightAnswerText = (TextView) view.findViewById(R.id.tv_exercise_right_answer);
        myAnswerText = (TextView) view.findViewById(R.id.tv_exercise_my_answer);
        backButton = (TextView) view.findViewById(R.id.btn_exercise_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //填充答案
        List<String> rightAnswers = new ArrayList<String>();
        // Stays empty when no question was passed, and in that case the right-answer view is never
        // set.
        String rightText = "";
        if (homework != null) {
            // Types 5 and 27 are judged right or wrong, so their answer comes from rightText
            // instead of an item list.
            if (homework.questionType != 5 && homework.questionType != 27) {
                List<BlankAnswer> rightAnswerItems = homework.rightAnswerItems;
                for (int i = 0; i < rightAnswerItems.size(); i++) {
                    BlankAnswer answer = rightAnswerItems.get(i);
                    String mAnswer = "";
                    switch (homework.questionType) {
                        case 0:
                        case 8:
                        case 15:
                        case 23:
                            // Only the part before the first '|' is kept, so "12|twelve" becomes
                            // "12". The trimmed value is written back into the question's own
                            // answer item.
                            if (answer.content.contains("|")) {
                                answer.content = answer.content.split("\\|")[0];
                            }
                            mAnswer = answer.content;
                            break;
                        case 1:
                        case 24:
                            mAnswer = answer.choice;
                            break;
                        case 2:
                        case 28:
                            mAnswer = answer.combine;
                            break;
                        case 3:
                            if (answer.combine != null) {
                                answer.combine = answer.combine.replace("\\|", " ");
                            }
                            mAnswer = answer.combine;
                            break;
                        default:
                            break;
                    }
                    // rightAnswers keeps the items in order so the coloring step below can match
                    // them by index. A type not listed in the switch adds an empty string.
                    rightAnswers.add(mAnswer);
                    rightText = rightText + mAnswer;
                    // The separator goes between items only, so "3" and "5" give "3  5".
                    if (i < homework.rightAnswerItems.size() - 1) {
                        rightText = rightText + "  ";
                    }
                }
            } else {
                if ("1".equals(homework.rightText)) {
                    rightText = "√\uFE0F";
                } else if ("0".equals(homework.rightText)) {
                    rightText = "×\uFE0F";
                }
            }
            rightAnswerText.setText(rightText);
        }
        List<String> myAnswers = new ArrayList<String>();
        String myText = "";
        if (!TextUtils.isEmpty(answer)) {
            try {
                // Without a homework, only the true or false codes "1" and "0" are shown.
                if (homework != null && homework.questionType != 5 && homework.questionType != 27) {
                    String mAnswer = "";
                    // An answer that is not a JSON array throws here. The catch below keeps
                    // whatever myText already holds.
                    JSONArray answerArray = new JSONArray(answer);
                    for (int i = 0; i < answerArray.length(); i++) {
                        JSONObject jsonObject = answerArray.optJSONObject(i);
                        switch (homework.questionType) {
                            case 0:
                            case 8:
                            case 15:
                            case 23:
                                if (jsonObject.optString("content").contains("|")) {
                                    // The same first-part rule as for the correct answers, so both
                                    // sides compare like with like.
                                    mAnswer = jsonObject.optString("content").split("\\|")[0];
                                } else {
                                    mAnswer = jsonObject.optString("content");
                                }
                                break;
                            case 1:
                            case 24:
                                mAnswer = jsonObject.optString("choice");
                                break;
                            case 2:
                            case 28:
                                mAnswer = jsonObject.optString("combine");
                                break;
                            case 3:
                                // The combine value of each object becomes one student item, read
                                // from the same field as the correct answer for this type.
                                mAnswer = jsonObject.optString("combine").replace("\\|", "");
                                break;
                            default:
                                break;
                        }
                        myAnswers.add(mAnswer);
                        myText = myText + mAnswer;
                        if (i < answerArray.length() - 1) {
                            myText = myText + "  ";
                        }
                    }
                } else {
                    if ("1".equals(answer)) {
                        myText = "√\uFE0F";
                    } else if ("0".equals(answer)) {
                        myText = "×\uFE0F";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SpannableString spannableString = new SpannableString(myText);
            String curAnswer = "";
            // The loop walks only the shorter list, so extra student items stay uncolored.
            // curAnswer tracks where item i starts in myText, because both use the same two-space
            // separator. With right ["3","5"] and mine ["3","6"], item 1 starts at "3  ".length()
            // = 3, so the span covers offsets 3 to 4.
            for (int i = 0; i < rightAnswers.size() && i < myAnswers.size(); i++) {
                if (!rightAnswers.get(i).equals(myAnswers.get(i))) {
                    // The highlight color is read from another module's resource set.
                    int color = getResources().getColor(com.cyvorio.dotread.R.color.color_ff683f);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                    spannableString.setSpan(colorSpan, curAnswer.length(), curAnswer.length() + myAnswers.get(i).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                curAnswer = curAnswer + myAnswers.get(i) + "  ";
            }
            myAnswerText.setText(spannableString);
        } else {
            // With no answer, the blank-filling types 0, 8, 15 and 23 show one empty "( )" per
            // expected blank, so three blanks give "( )  ( )  ( )". Every other type shows an
            // empty string.
            if (homework != null && (homework.questionType == 8 || homework.questionType == 0 || homework.questionType == 23 || homework.questionType == 15)) {
                List<BlankAnswer> rightAnswerItems = homework.rightAnswerItems;
                for (int i = 0; i < rightAnswerItems.size(); i++) {
                    myText = myText + "( )";
                    if (i < rightAnswerItems.size() - 1) {
                        myText = myText + "  ";
                    }
                }
            }
            myAnswerText.setText(myText);
        }
    }
}
