/*
 * Checks the framework's page stack and lists through the app, using an AppRun created before each
 * test and stopped after. One test opens the about page over the main page and closes all pages
 * from it. The other makes the backend fail the homework list, opens the homework tab and checks
 * that the list was requested exactly once and shows its empty view.
 */
package com.solsabex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.profile.AboutFragment;
import com.cyvorio.rc.student.pk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import backend.BackendServer;

/**
 * The framework's page stack and lists as the app's pages use them, from the start: closing all
 * pages leaves the main page, and a list whose load fails waits for the pupil instead of asking again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PageStackTest {

    private AppRun app;

    @Before
    public void start() throws IOException {
        app = new AppRun();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void closingAllPagesLeavesTheMainPage() {
        MainFragment main = (MainFragment) app.logIn();
        main.showFragment(BaseFragment.newFragment(app.activity, AboutFragment.class));
        app.settle(300);
        BaseFragment<?> about = (BaseFragment<?>) app.top();
        assertTrue(about instanceof AboutFragment);

        // Called from the top page, this must leave main on top and shown.
        about.removeAllFragment();
        app.settle(300);
        assertSame(main, app.top());
        assertTrue(main.isShown());
    }

    @Test
    public void aFailedListLoadIsAskedOnce() {
        // Every request to this path gets a backend failure carrying a message.
        app.backend.on("/collection/main/list", request -> BackendServer.failure("服务器繁忙"));
        MainFragment main = (MainFragment) app.logIn();
        main.getView().findViewById(R.id.main_tab_homework).performClick();
        app.settle(3000);

        // One request after the wait means the failed load was not retried.
        assertEquals(1, app.backend.asked("/collection/main/list"));
        HomeworkFragment list = null;
        // The loop keeps the last HomeworkFragment among main's children, and leaves list null if
        // there is none.
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            list = f instanceof HomeworkFragment ? (HomeworkFragment) f : list;
        }
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }
}
