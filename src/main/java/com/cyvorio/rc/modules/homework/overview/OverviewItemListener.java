/*
 * Callbacks for overview interactions: a question icon tap with an index, a reading item tap with
 * a play URL, a fill-answer flag, and click-listener registration.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.view.View;

import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;

public interface OverviewItemListener {
    void onQuestionIconClick(View v, Question question, String index);

    void onReadingItemClick(View v, Question2 parentQuestion, String playUrl);

    void setIsFillAnswer(boolean isFillAnswer);

    void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener listener);
}
