/*
 * Contract shared by the question views: createView builds a view from its data, the answer
 * methods read, restore and check the user's input, and the two nested listeners let a host hear
 * about blank index changes and next clicks.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;

import com.solsabex.coretext.CYSinglePageView;

public interface AnswerableQuestion<T> {

    View createView(T data);

    CYSinglePageView.CoreTextBuilder getBuilder();

    void attachView(View contentView);

    boolean isAnswered();

    void setAnswer(String answer);

    boolean validate();

    boolean isCorrect();

    String getAnswer();

    void setResult(String answer, boolean correct);

    void reset();

    int getCorrectScore();

    void setIndexChangeListener(OnIndexChangeListener listener);

    void setNextClickListener(OnNextClickListener listener);

    interface OnIndexChangeListener {
        void onIndexChanged(int index, int fixme, boolean showNext);
    }

    interface OnNextClickListener {

        void onNextClick();
    }
}
