/*
 * Shows an English read-aloud question. EnVoiceView receives the question and the per-word scores
 * parsed from item.colorNote. When fillAnswer is on, the student's recording is loaded into the
 * mini audio player and a score label is set, with its text and colour taken from ColorUtils. In
 * exam mode, the item's score is replaced by faceScore before it is shown. ScoreList and WordScore
 * are the parsed form of colorNote: a JSON array of objects with beginindex, endindex and score.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.base.utils.ColorUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.MiniAudioView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HWEnAudioQuestionView extends LinearLayout implements OverviewItemListener {

    private EnVoiceView voiceView;

    private View myAnswerLayout;

    private MiniAudioView audioView;

    private TextView levelView;

    public HWEnAudioQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWEnAudioQuestionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    boolean fillAnswer = true;

    @Override
    public void setIsFillAnswer(boolean isFillAnswer) {
        this.fillAnswer = isFillAnswer;
    }

    protected void initViews() {
        View view = View.inflate(getContext(), R.layout.hw_question_en_audio, null);
        addView(view);

        voiceView = (EnVoiceView) findViewById(R.id.rl_en_voice);
        myAnswerLayout = findViewById(R.id.rl_hw_bottom_my_answer);
        audioView = (MiniAudioView) findViewById(R.id.miniAudioView);
        levelView = (TextView) findViewById(R.id.tv_level);
    }

    /**
     * Set through setIsExam before binding. When true, onQuestionIconClick writes item.faceScore
     * into item.score on the bean itself, so later readers of that item see the replaced score.
     */
    private boolean exam;

    public void setIsExam(boolean exam) {
        this.exam = exam;
    }

    @Override
    public void onQuestionIconClick(View view, Question item, String cacheId) {
        try {
            ScoreList scoreList = new ScoreList(item.colorNote);
            voiceView.setQuestion(item);
            voiceView.setScores(scoreList);
            if (fillAnswer) {
                audioView.setData(item.answer);
                if(exam){
                    item.score = item.faceScore;
                }
                // The my-answer block is made visible only here. With fillAnswer off, it keeps the
                // visibility it has in the layout.
                myAnswerLayout.setVisibility(VISIBLE);
                levelView.setText(ColorUtils.getScoreText(item.score));
                levelView.setTextColor(ColorUtils.getScoreColor(item.score));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReadingItemClick(View view, Question2 item, String cacheId) {

    }

    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener itemClickListener) {

    }


    public static class ScoreList {

        public List<WordScore> items = new ArrayList<>();

        /**
         * Null or empty data gives an empty list, and keys missing from an object read as 0
         * through optInt. A parse failure is printed and leaves the list empty, because the array
         * is parsed before any item is added. For example,
         * [{"beginindex":0,"endindex":4,"score":1}] gives one WordScore spanning 0 to 4 with score
         * 1.
         */
        public ScoreList(String data) {
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        WordScore wordScore = new WordScore();
                        wordScore.beginIndex = jsonObject.optInt("beginindex");
                        wordScore.endIndex = jsonObject.optInt("endindex");
                        wordScore.score = jsonObject.optInt("score");
                        items.add(wordScore);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Maps a word score to a text colour. Scores 0 and 1 each have their own colour, and every
         * other value, negatives included, gets the third.
         */
        public int getColor(int score) {
            if (score == 0) {
                return Color.parseColor("#262626");
            } else if (score == 1) {
                return Color.parseColor("#00b0ff");
            } else {
                return Color.parseColor("#fd5464");
            }
        }
    }

    public static class WordScore {
        public int beginIndex;
        public int endIndex;
        public int score;
    }

}
