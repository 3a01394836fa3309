/*
 * Drives SectionAdapter directly under Robolectric with four sections built by lesson, builds each
 * row and checks its title, progress text, box icon and enabled state. Rows 0 and 1 are both
 * passed and differ only in extraCount, so together they show that the box icon depends on that
 * value. stopEffect is called after the first row is checked, before the other rows are built.
 */
package com.cyvorio.rc.modules.arena.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.GradeCourseList;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Free practice's sections: passed (with a box to claim), in progress, and not yet open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class SectionAdapterTest {

    /**
     * Builds one section whose title is made from total, so every row here reads "第10节"; box goes
     * into extraCount, and the test expects the box icon shown for 1 and gone for 2.
     */
    private static GradeCourseList.SectionLesson lesson(String state, int passed, int total, int box) {
        GradeCourseList.SectionLesson lesson = new GradeCourseList.SectionLesson();
        lesson.sectionName = "第" + total + "节";
        lesson.state = state;
        lesson.passedSections = passed;
        lesson.totalSections = total;
        lesson.extraCount = box;
        return lesson;
    }

    @Test public void eachSectionShowsItsStateProgressAndBox() {
        SectionAdapter adapter = new SectionAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(Arrays.asList(lesson("Pass", 10, 10, 1), lesson("Pass", 10, 10, 2),
                lesson("Ing", 3, 10, 0), lesson("Lock", 0, 10, 0)));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // Null as the convert view asks the adapter for a new row rather than a reused one, so
        // nothing carries over from an earlier position.
        View passed = adapter.getView(0, null, parent);
        assertEquals("第10节", text(passed, R.id.section_item_title));
        assertEquals("闯关成功", text(passed, R.id.section_item_progress));
        assertEquals(View.VISIBLE, passed.findViewById(R.id.iv_section_item_box).getVisibility());
        assertTrue(passed.isEnabled());
        adapter.stopEffect();

        View claimed = adapter.getView(1, null, parent);
        assertEquals(View.GONE, claimed.findViewById(R.id.iv_section_item_box).getVisibility());

        // A section in progress shows passed over total, here 3 of 10 as "3/10", and stays
        // clickable.
        View going = adapter.getView(2, null, parent);
        assertEquals("3/10", text(going, R.id.section_item_progress));
        assertTrue(going.isEnabled());

        View closed = adapter.getView(3, null, parent);
        assertEquals("未开启", text(closed, R.id.section_item_progress));
        assertFalse(closed.isEnabled());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
