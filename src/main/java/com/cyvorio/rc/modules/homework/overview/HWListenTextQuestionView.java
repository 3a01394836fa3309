/*
 * Shows a listen-text entry whose only behaviour is a tap. onQuestionIconClick stores the Question
 * and its key, and tapping tv_listen_text passes both to the listener given through
 * setOnItemClickListener. The listener must be set before the tap, and the tap sends the bean
 * stored last, or null if none was stored.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.student.pk.R;

public class HWListenTextQuestionView extends FrameLayout implements OverviewItemListener {

    private HomeworkOverviewAdapter.ItemClickListener itemClickListener;

    private Question questionBean;

    private String questionKey;

    boolean fillAnswer = true;

    public HWListenTextQuestionView(Context context) {
        super(context);
        initView();
    }

    public HWListenTextQuestionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public void setIsFillAnswer(boolean fillAnswer) {
        this.fillAnswer = fillAnswer;
    }

    /**
     * Inflates hw_listen_text and wires the tap; the click handler reads the fields when it runs,
     * not when it is created.
     */
    private void initView() {
        View view = View.inflate(getContext(), R.layout.hw_listen_text, null);
        addView(view);
        view.findViewById(R.id.tv_listen_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(questionBean, questionKey);
            }
        });

    }

    @Override
    public void onQuestionIconClick(View view, Question questionBean, String yhdXml) {
        this.questionBean = questionBean;
        this.questionKey = yhdXml;
    }

    /**
     * Question2 binds are ignored, so they never replace the stored bean or key.
     */
    @Override
    public void onReadingItemClick(View view, Question2 questionBean, String yhdXml) {

    }

    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}
