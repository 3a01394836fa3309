/*
 * Checks how a bound HotAreaView reacts when the player reports a finished section. Each test
 * binds a view for one page and track, posts a ModeEvent on the default EventBus as the player
 * would, and collects every Position posted back. The shared DotReadPlayer singleton is put in
 * mode 1 before each test and returned to 0 afterwards. The collector and all bound views are
 * unregistered again, so no test's subscribers react to another test's posts.
 */
package com.cyvorio.rc.modules.homework.overview.listentext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvorio.dotread.core.DotReadPlayer;
import com.cyvorio.dotread.model.ModeEvent;
import com.cyvorio.dotread.model.Position;
import com.cyvorio.dotread.model2.PageInfo;
import com.solsabex.framework.utils.BaseApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Continuous reading of a listening text: a finished section moves on to the next, up to the page's last. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class HotAreaViewTest {

    public static class Positions {
        final List<Position> posted = new ArrayList<>();

        @Subscribe public void onPosition(Position p) {
            posted.add(p);
        }
    }

    private final Positions positions = new Positions();
    private final List<HotAreaView> views = new ArrayList<>();
    private DotReadPlayer player;

    @Before public void setUp() {
        // The player is a singleton shared across tests, so the mode set here is reset in
        // tearDown.
        player = DotReadPlayer.getInstance(RuntimeEnvironment.getApplication());
        player.setMode(1);
        EventBus.getDefault().register(positions);
    }

    @After public void tearDown() {
        EventBus.getDefault().unregister(positions);
        for (HotAreaView view : views) {
            // Views that stayed registered on the shared default bus would react to events from
            // later tests.
            EventBus.getDefault().unregister(view);
        }
        player.setMode(0);
    }

    private void hotArea(int page, int track, int areasOnPage) {
        // PageDetail is an inner class, so it needs a PageInfo instance to be created.
        PageInfo.PageDetail detail = new PageInfo().new PageDetail();
        detail.pageIndex = page;
        detail.trackIndex = track;
        HotAreaView view = new HotAreaView(RuntimeEnvironment.getApplication(), null);
        view.bind(detail, areasOnPage, page);
        views.add(view);
    }

    /** The player ends a section with the segment it played, whose type is the page's hot-area count. */
    private static ModeEvent finished(int page, int track, int areasOnPage) {
        // Only the type, page and track vary; the remaining arguments are fixed for every finished
        // event.
        return new ModeEvent(new DotReadPlayer.PlaySegment(areasOnPage, page, track, 1.0, 2.0, 0));
    }

    @Test public void aFinishedSectionPlaysTheNextOnTheSamePage() {
        hotArea(0, 2, 3);
        EventBus.getDefault().post(finished(0, 2, 3));
        // Page 0, track 2 and three areas on the page give exactly one Position, with left 0 and
        // top 3.
        assertEquals(1, positions.posted.size());
        assertEquals(0, positions.posted.get(0).left);
        assertEquals(3, positions.posted.get(0).top);
    }

    @Test public void readingStopsAfterThePagesLastSection() {
        hotArea(0, 3, 3);
        // Here the track equals the page's area count of 3, and nothing is posted.
        EventBus.getDefault().post(finished(0, 3, 3));
        assertTrue(positions.posted.isEmpty());
    }
}
