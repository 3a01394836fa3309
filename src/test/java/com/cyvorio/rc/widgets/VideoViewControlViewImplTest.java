/*
 * Inflates the video explain page's layout inside a bare Robolectric activity and checks that the
 * landscape control's top and bottom bars are each 44 pixels high.
 */
package com.cyvorio.rc.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The video page's control: both bars take the control bar height, 44 pixels unless set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class VideoViewControlViewImplTest {

    @Test
    public void theBarsTakeTheControlBarHeight() {
        // The activity provides a themed context, so the layout can be inflated.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout is inflated with no parent, so only the root loses its layout params. The
        // nested bars keep theirs, and those are what the test reads.
        View page = LayoutInflater.from(activity).inflate(R.layout.fragment_video_explain, null);
        View control = page.findViewById(R.id.video_control_landscape);
        assertEquals(44, control.findViewById(R.id.top).getLayoutParams().height);
        assertEquals(44, control.findViewById(R.id.bottom).getLayoutParams().height);
    }
}
