/*
 * Shows guides with GuideBuilder over a bare Activity. The guide layer is found as the second
 * child of the content frame, since the first child is the test's own layout. One test sends a
 * touch to a guide built with auto-dismiss off and checks the layer is still there. The other
 * places a page anchored to a chosen view and checks that the page's top lines up with that view's
 * bottom. The main looper is idled after setting the content and again after showing, so layout
 * has run before any position is read.
 */
package com.cyvorio.rc.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;

import android.os.Looper;

import com.cyvorio.rc.modules.arena.guide.ArenaPkGuideSecond;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A guide that keeps its place stays on a touch; a page sits by its own anchor. */
@RunWith(RobolectricTestRunner.class)
public class GuideBuilderTest {

    /**
     * A minimal page, a single text view that reports ANCHOR_TOP; it is used only by the touch
     * test.
     */
    private static class Page extends GuidePage {
        @Override
        public View createView(LayoutInflater inflater) {
            TextView text = new TextView(inflater.getContext());
            text.setText("tap here");
            return text;
        }

        @Override
        public int getAnchor() {
            return ANCHOR_TOP;
        }
    }

    private View guideLayer(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Returns null while no guide is shown, because then the content frame holds only the
        // activity's own layout.
        return content.getChildCount() > 1 ? content.getChildAt(1) : null;
    }

    @Test
    public void aGuideThatKeepsItsPlaceIgnoresTouches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        new GuideBuilder(activity).addComponent(new Page()).setAutoDismiss(false).show(activity);
        View layer = guideLayer(activity);
        long t = SystemClock.uptimeMillis();
        // Sends the layer an ACTION_UP at (5, 5), with both down time and event time set to the
        // current uptime.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNotNull(guideLayer(activity));
    }

    @Test
    public void aPageSitsByItsOwnAnchorView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        View first = new View(activity);
        View second = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50, 50);
        // The first view's bottom is 50 and the second's is 300 + 50 = 350. A page placed by the
        // wrong target would be 300 pixels off and fail the equality below.
        params.topMargin = 300;
        frame.addView(first, new FrameLayout.LayoutParams(50, 50));
        frame.addView(second, params);
        activity.setContentView(frame);
        // Layout has to run before show so that both target views have real bounds.
        shadowOf(Looper.getMainLooper()).idle();

        new GuideBuilder(activity).addTargetView(first).addTargetView(second)
                .addComponent(new ArenaPkGuideSecond().setAnchorView(second)).show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The page is the layer's first child, and its top must equal the second view's bottom,
        // 350 here.
        View page = ((ViewGroup) guideLayer(activity)).getChildAt(0);
        assertEquals(second.getBottom(), page.getTop());
    }
}
