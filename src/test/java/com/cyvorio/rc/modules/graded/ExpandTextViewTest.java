/*
 * Builds ExpandTextView straight from Robolectric attribute sets in a plain Activity, then reads
 * back its inner text view and maxLines; one test gives all four attributes and the other gives
 * none, to see the defaults.
 */
package com.cyvorio.rc.modules.graded;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;

import com.cyvorio.rc.student.pk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExpandTextViewTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The view reads its attributes by index: 0 size, 1 colour, 2 max lines, 3 text. */
    @Test public void attributesReachTheTextInTheirOrder() {
        // Sizes in px are not scaled by density, so 21px reads back as 21; #ff0000 equals
        // Color.RED.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.expandTextSize, "21px")
                .addAttribute(R.attr.expandTextColor, "#ff0000")
                .addAttribute(R.attr.expandMaxLines, "2")
                .addAttribute(R.attr.expandText, "hello")
                .build();
        ExpandTextView view = new ExpandTextView(activity, attrs);
        assertEquals(21f, view.getTextView().getTextSize(), 0.01f);
        assertEquals(Color.RED, view.getTextView().getCurrentTextColor());
        assertEquals("hello", view.getTextView().getText().toString());
        assertEquals(2, view.maxLines);
    }

    /** Without attributes the defaults apply: black text of 12 px and three lines. */
    @Test public void missingAttributesFallBackToTheDefaults() {
        // An empty attribute set gives the defaults: 12 px, black, 3 lines.
        ExpandTextView view = new ExpandTextView(activity, Robolectric.buildAttributeSet().build());
        assertEquals(12f, view.getTextView().getTextSize(), 0.01f);
        assertEquals(Color.BLACK, view.getTextView().getCurrentTextColor());
        assertEquals(3, view.maxLines);
    }
}
