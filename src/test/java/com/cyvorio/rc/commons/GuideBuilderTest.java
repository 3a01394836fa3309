package com.cyvorio.rc.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

/** A guide lays its pages over the screen and goes on a touch, telling its listener. */
@RunWith(RobolectricTestRunner.class)
public class GuideBuilderTest {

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

    private final StringBuilder events = new StringBuilder();

    private View guideLayer(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return content.getChildCount() > 1 ? content.getChildAt(1) : null;
    }

    @Test
    public void showsThePagesAndGoesOnATouch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View target = new View(activity);
        activity.setContentView(new FrameLayout(activity));
        ((ViewGroup) activity.findViewById(android.R.id.content).getRootView()).requestLayout();

        GuideBuilder builder = new GuideBuilder(activity)
                .setTargetView(target)
                .addComponent(new Page())
                .setGuideListener(new GuideBuilder.GuideListener() {
                    @Override
                    public void onShown(String key) {
                        events.append("shown:").append(key).append(';');
                    }

                    @Override
                    public void onDismiss(String key) {
                        events.append("gone:").append(key).append(';');
                    }
                }, "first");
        builder.show(activity);
        View layer = guideLayer(activity);
        assertNotNull(layer);
        assertEquals("tap here", ((TextView) ((ViewGroup) layer).getChildAt(0)).getText().toString());

        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(guideLayer(activity));
        assertEquals("shown:first;gone:first;", events.toString());
    }

    @Test
    public void aGuideThatKeepsItsPlaceIgnoresTouches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        new GuideBuilder(activity).addComponent(new Page()).setAutoDismiss(false).show(activity);
        View layer = guideLayer(activity);
        long t = SystemClock.uptimeMillis();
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
        params.topMargin = 300;
        frame.addView(first, new FrameLayout.LayoutParams(50, 50));
        frame.addView(second, params);
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();

        new GuideBuilder(activity).addTargetView(first).addTargetView(second)
                .addComponent(new ArenaPkGuideSecond().setAnchorView(second)).show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((ViewGroup) guideLayer(activity)).getChildAt(0);
        assertEquals(second.getBottom(), page.getTop());
    }
}
