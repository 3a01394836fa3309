/*
 * Starts the training video page with a knowledge point, a file path, a start position and a
 * continue flag as extras. It checks that a VideoView fills the container's first slot and that
 * the controller's first child shows the knowledge point after "< ". Pressing back must broadcast
 * a play-status intent with the given position and leave the activity finishing.
 */
package com.cyvorio.rc.modules.tranining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;
import android.view.ViewGroup;

import com.cyvorio.rc.R;
import com.cyvorio.rc.base.video.VideoController;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The training video page: plays the given file, then reports where it stopped when left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class TVideoPlayActivityTest {

    /**
     * setup() takes the activity through its creation lifecycle up to resumed and visible, with
     * the given intent.
     */
    private ActivityController<TVideoPlayActivity> start(Intent intent) {
        return Robolectric.buildActivity(TVideoPlayActivity.class, intent).setup();
    }

    @Test public void leavingReportsThePositionAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVideoPlayActivity.class)
                .putExtra("knowledgePoint", "Fractions")
                .putExtra("path", "/sdcard/video/fractions.mp4")
                .putExtra("position", 4200)
                .putExtra("continue", true);
        TVideoPlayActivity activity = start(intent).get();

        ViewGroup container = activity.findViewById(R.id.container);
        assertTrue(container.getChildAt(0) instanceof VideoView);
        VideoController controller = activity.findViewById(R.id.controller);
        // The title is "< " followed by the knowledgePoint extra.
        assertEquals("< Fractions", ((TextView) controller.getChildAt(0)).getText().toString());

        activity.onBackPressed();
        // Every broadcast sent through the application is recorded, so the last one is taken as
        // the status sent on back.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent status = sent.get(sent.size() - 1);
        assertEquals("com.cyvorio.rc.modules.tranining.VideoPlayStatus", status.getAction());
        // the page seeks to the position it was given, so that is where it reports having stopped
        assertEquals(4200, status.getIntExtra("position", -1));
        // Back must also close the page, not only report the position.
        assertTrue(activity.isFinishing());
    }
}
