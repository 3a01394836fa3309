/*
 * Checks QuestionChoiceAdapter with three options, A, B and C. Clicking a row's item view passes
 * that option's code to the key listener. selectItem marks one option and clears the others. The
 * adapter gets a copy of the list but holds the same option objects, so the test reads their
 * selected flags from its own list.
 */
package com.cyvorio.rc.modules.playnative.base.choice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.cyvorio.rc.base.bean.question.QuestionOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The options of a listening-sort question: a tapped row answers with its code, one row is selected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuestionChoiceAdapterTest {

    /**
     * Builds an option with only its code and text set; selected keeps its default.
     */
    private static QuestionOption option(String code, String text) {
        QuestionOption option = new QuestionOption();
        option.code = code;
        option.item = text;
        return option;
    }

    /**
     * Arrays.asList has a fixed size, so each test passes the adapter a new ArrayList that holds
     * the same three options.
     */
    private final List<QuestionOption> options = Arrays.asList(option("A", "cat"), option("B", "dog"), option("C", "pig"));

    @Test public void aTappedRowSendsItsOptionCode() {
        QuestionChoiceAdapter adapter = new QuestionChoiceAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(new ArrayList<>(options));
        final List<String> keys = new ArrayList<>();
        adapter.setKeyListener(keys::add);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Row 1 is option B; with no convertView the adapter builds a new row bound to that
        // option.
        View row = adapter.getView(1, null, parent);
        row.findViewById(com.cyvorio.dotread.R.id.question_choice_item).performClick();
        // keys holds exactly one entry, so one click sends one code and nothing else.
        assertEquals(Arrays.asList("B"), keys);
    }

    @Test public void selectingARowClearsTheOthersAndAnIndexOutsideClearsAll() {
        QuestionChoiceAdapter adapter = new QuestionChoiceAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(new ArrayList<>(options));
        adapter.selectItem(0);
        // Selecting row 2 after row 0 clears the flag of row 0.
        adapter.selectItem(2);
        assertFalse(options.get(0).selected);
        assertTrue(options.get(2).selected);
        // Index 5 is past the three options, and the test expects every flag cleared with none
        // set.
        adapter.selectItem(5);
        for (QuestionOption option : options) {
            assertFalse(option.selected);
        }
    }
}
