/*
 * Binds AnswerGridAdapter holders one position at a time under Robolectric and reads back each
 * cell's result icon, its number and its passage mark. The adapter is built once per test instance
 * with a click listener that records both tags of each clicked view, so clicks pile up in order as
 * pairs. The listening test feeds it a passage's sub-questions. The scored test feeds it
 * standalone questions whose icon follows their score.
 */
package com.cyvorio.rc.modules.homework.overview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The answer strip of a finished homework: one cell a question, its result icon and number, the passage mark. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class AnswerGridAdapterTest {

    /**
     * Gets two entries per click, tag_first and then tag_second, so it always holds pairs in click
     * order.
     */
    private final List<Object> clicks = new ArrayList<>();
    private final AnswerGridAdapter adapter = new AnswerGridAdapter(RuntimeEnvironment.getApplication(),
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    clicks.add(v.getTag(R.id.tag_first));
                    clicks.add(v.getTag(R.id.tag_second));
                }
            });

    /**
     * Each call creates a fresh holder with a throwaway parent and view type 0, then binds it from
     * whatever setItems last supplied, so setItems must come first.
     */
    private AnswerGridAdapter.ItemViewHolder bind(int position) {
        AnswerGridAdapter.ItemViewHolder holder = adapter.createAnswerHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindAnswerItem(holder, position);
        return holder;
    }

    /**
     * Compares by the resource id the drawable was created from, read through the Robolectric
     * shadow, rather than by pixels.
     */
    private static int icon(AnswerGridAdapter.ItemViewHolder holder) {
        ImageView icon = (ImageView) holder.getView(R.id.answer_icon_iv);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static String text(AnswerGridAdapter.ItemViewHolder holder, int id) {
        return ((TextView) holder.getView(id)).getText().toString();
    }

    @Test public void aListeningPassageIsMarkedAtItsFirstQuestionAndNumberedWithin() throws Exception {
        Question passage = new Question(new JSONObject("{\"homeworkType\":\"13\",\"subQuestions\":["
                + "{\"questionID\":\"a\",\"firstRight\":1},{\"questionID\":\"b\",\"firstRight\":0}]}"));
        // A readingIndex of 1 is expected to show as 第2篇 below, so the label is the index plus
        // one.
        passage.readingIndex = 1;
        adapter.setItems(passage.subQuestions);

        AnswerGridAdapter.ItemViewHolder first = bind(0);
        AnswerGridAdapter.ItemViewHolder second = bind(1);
        assertEquals(View.VISIBLE, first.getView(R.id.read_index).getVisibility());
        assertEquals("第2篇", text(first, R.id.read_num));
        assertEquals(View.GONE, second.getView(R.id.read_index).getVisibility());
        // The second sub-question is numbered 2, its position plus one.
        assertEquals("2", text(second, R.id.answer_num));
        assertEquals(R.drawable.right_answer, icon(first));
        assertEquals(R.drawable.wrong_answer, icon(second));

        // The passage picture opens the passage, the result icon the question, both by position.
        first.getView(R.id.read_bg_iv).performClick();
        second.getView(R.id.answer_icon_iv).performClick();
        // The first tag is true for the passage picture and false for the result icon. The second
        // tag is the bound position, giving (true, 0) and then (false, 1).
        assertEquals(Arrays.<Object>asList(true, 0, false, 1), clicks);
    }

    /**
     * Builds a type-29 question with one right answer; only the first-attempt score changes
     * between calls.
     */
    private static Question scored(int score) throws Exception {
        return new Question(new JSONObject().put("questionType", 29).put("firstCorrectScore", score)
                .put("rightAnswer", "[{\"content\":\"x=3\"}]"));
    }

    /**
     * Scores 50, 80 and 0 expect the half-right, right and wrong icons. The cell at position 2 is
     * numbered 3.
     */
    @Test public void aScoredQuestionShowsHalfRightAtFifty() throws Exception {
        Question half = scored(50);
        Question full = scored(80);
        Question none = scored(0);
        adapter.setItems(Arrays.asList(half, full, none));
        assertEquals(R.drawable.half_right_answer, icon(bind(0)));
        assertEquals(R.drawable.right_answer, icon(bind(1)));
        assertEquals(R.drawable.wrong_answer, icon(bind(2)));
        assertEquals("3", text(bind(2), R.id.answer_num));
    }
}
