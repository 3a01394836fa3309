/*
 * Fills HomeworkOverviewAdapter2 with two groups of questions, one per exercise kind, and inflates
 * each row through getView with no recycled view. Each row shows the kind's label, a right count
 * over the total, and one cell per question, with cell numbers running on from earlier rows. The
 * mode string set after setData decides whether the right count reads the first answer or the
 * latest one.
 */
package com.cyvorio.rc.modules.homework.overview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The finished homework's overview: a row per exercise kind, its right count, one numbered cell a question. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class HomeworkOverviewAdapter2Test {

    private final HomeworkOverviewAdapter2 adapter = new HomeworkOverviewAdapter2(RuntimeEnvironment.getApplication());

    /**
     * firstRight carries the first attempt and isRight the latest; giving them different values
     * lets the two modes produce different counts.
     */
    private static Question question(String kind, int firstRight, String isRight) throws Exception {
        return new Question(new JSONObject().put("questionType", 1).put("homeworkType", kind)
                .put("firstRight", firstRight).put("isRight", isRight));
    }

    private View row(int position) {
        return adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void setUp(String mode) throws Exception {
        // Kind "1" has one question right at first and both right at last; kind "5" has one
        // question, wrong both times.
        List<Question> basic = Arrays.asList(question("1", 1, "Y"), question("1", 0, "Y"));
        List<Question> fun = Arrays.asList(question("5", 0, "N"));
        adapter.setData(Arrays.asList(basic, fun));
        adapter.setMode(mode);
    }

    @Test public void aHomeworkCountsFirstAnswersAndNumbersCellsAcrossRows() throws Exception {
        // Under mode "01" the first answers count, so the row shows 1 right of 2; the expected
        // texts keep the trailing space and the "/ 2 道正确" form.
        setUp("01");
        View first = row(0);
        assertEquals("基础训练", text(first, R.id.tv_type));
        assertEquals("1 ", text(first, R.id.tv_homework_right_question_count));
        assertEquals("/ 2 道正确", text(first, R.id.tv_homework_total_question_count));
        ViewGroup cells = (ViewGroup) first.findViewById(R.id.container_layout);
        assertEquals(2, cells.getChildCount());

        View second = row(1);
        assertEquals("趣味练习", text(second, R.id.tv_type));
        View cell = ((ViewGroup) second.findViewById(R.id.container_layout)).getChildAt(0);
        // The second row's only cell is numbered 3 because the first row's two cells took 1 and 2.
        assertEquals("3", text(cell, R.id.answer_num));
    }

    @Test public void aRevisedMatchCountsTheLatestAnswers() throws Exception {
        // Under mode "-2" isRight is counted, and both basic questions are "Y", giving 2.
        setUp("-2");
        assertEquals("2 ", text(row(0), R.id.tv_homework_right_question_count));
    }
}
