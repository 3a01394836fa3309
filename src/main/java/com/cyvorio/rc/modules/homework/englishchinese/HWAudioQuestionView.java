/*
 * Displays one audio question. Both constructors inflate a layout holding a question text view, a
 * mini audio player and an image view, and setData then fills all three from a single
 * QuestionData. setQuestionTag only forwards a tag to the text view's environment, so it does not
 * depend on setData having run.
 */
package com.cyvorio.rc.modules.homework.englishchinese;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.HomeworkQuestion.QuestionData;
import com.cyvorio.rc.base.utils.EmotionUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.MiniAudioView;

public class HWAudioQuestionView extends FrameLayout implements QuestionView {

    private QuestionTextView questionView;

    private ImageView emotionView;

    private MiniAudioView audioView;

    public HWAudioQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWAudioQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        // Inflating with no parent and then adding the result makes the layout root a direct child
        // of this FrameLayout.
        this.addView(View.inflate(getContext(), R.layout.hw_question_audio, null));
        questionView = (QuestionTextView) findViewById(R.id.question_content);
        audioView = (MiniAudioView) findViewById(R.id.miniAudioView);
        emotionView = (ImageView) findViewById(R.id.iv_emotion);
    }

    @Override
    public void setData(QuestionData questionData) {
        // An exception in any step is printed and swallowed, so the views after the failing step
        // keep whatever they showed before.
        try {
            questionView.getTextEnv().setFontScale(0.8F);
            questionView.getBuilder().setEditable(false).setText(questionData.content).build();
            audioView.setData(questionData.audio);
            int emotionRes = EmotionUtils.getEmotionIcon(questionData.emotion);
            emotionView.setImageResource(emotionRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setQuestionTag(String tag) {
        questionView.getTextEnv().setTag(tag);
    }
}
