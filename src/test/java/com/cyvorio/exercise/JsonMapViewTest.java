/*
 * Checks JsonMapView with plain views under Robolectric. Pieces given to addMapView land in the
 * inner container ll_json_map, with the one added last at index 0, and getMapCount counts them. A
 * frame animation held by an ImageView that was passed to recordPicNodeView is started and stopped
 * through the view's own start and stop calls. The view is built directly from the application
 * context, so no activity or page inflation is involved.
 */
package com.cyvorio.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvorio.exercise.map.JsonMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The map shell: map pieces stack with the newest on top, and their frame animations run together. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonMapViewTest {
    @Test
    public void mapsStackNewestFirstAndTheirAnimationsStartAndStop() {
        Application context = RuntimeEnvironment.getApplication();
        JsonMapView mapView = new JsonMapView(context);
        View body = new View(context);
        View head = new View(context);
        mapView.addMapView(body);
        mapView.addMapView(head);

        // Order is checked on the inner LinearLayout, not on the shell: body went in first, so
        // head, added second, must come before it.
        LinearLayout container = (LinearLayout) mapView.findViewById(R.id.ll_json_map);
        assertSame(head, container.getChildAt(0));
        assertSame(body, container.getChildAt(1));
        assertEquals(2, mapView.getMapCount());

        // Two frames of 100 ms each give the ImageView a real AnimationDrawable, whose isRunning
        // state is what startPicNodeAnimations and stopPicNodeAnimations must flip.
        AnimationDrawable frames = new AnimationDrawable();
        frames.addFrame(new ColorDrawable(Color.RED), 100);
        frames.addFrame(new ColorDrawable(Color.BLUE), 100);
        ImageView star = new ImageView(context);
        star.setImageDrawable(frames);
        mapView.recordPicNodeView(star);

        mapView.startPicNodeAnimations();
        assertTrue(frames.isRunning());
        mapView.stopPicNodeAnimations();
        assertFalse(frames.isRunning());
    }
}
