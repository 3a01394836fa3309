package com.cyvorio.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.rc.base.stats.UmengStatistics;
import com.cyvorio.rc.commons.service.ChannelProvider;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.activity.model.AccountInfo;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.service.ServiceLocatorHolder;
import com.solsabex.framework.service.ServiceRegistry;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The exercise task page against a server on this machine (environment 4): the list it loads, and
 * a failed load, which closes the page only when it is the account's failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class ExerciseTaskFragmentTest {

    private static final String TASKS = "{\"code\":\"success\",\"data\":{\"userInfo\":{\"payStatus\":3},"
            + "\"treasureInfo\":{\"hasTreasure\":1,\"integralCnt\":8},"
            + "\"taskList\":[{\"type\":4,\"status\":0,\"pkCnt\":1},{\"type\":5,\"status\":1,\"coinCnt\":10}]}}";
    private static final String BUSY = "{\"code\":\"failure\",\"errorCode\":\"20000\",\"message\":\"busy\"}";

    private HttpServer server;
    private volatile String answer = TASKS;
    private volatile String lastPath;
    private NavigateActivity activity;

    /** The app's channel service, as its start registers one. */
    static class Channel implements ChannelProvider {
        @Override
        public boolean isChannelEnabled() {
            return true;
        }

        @Override
        public String getChannel(Context context) {
            return "test";
        }

        @Override
        public void stop() {
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getPath();
            byte[] bytes = answer.getBytes("utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        ServiceRegistry registry = new ServiceRegistry();
        registry.putService("service_umeng", new UmengStatistics());
        registry.putService("com.cyvorio.security", new Channel());
        ServiceLocatorHolder.getInstance().setLocator(registry);
        ExerciseUrls.setEnvironment(4);
        PrefsUtils.putString("user_http_location_shark", "http://127.0.0.1:" + server.getAddress().getPort());
        BaseApp.setAccountInfo(new AccountInfo("1001", "pupil", "t0k"));
        activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ExerciseUrls.setEnvironment(3);
        BaseApp.setAccountInfo(null);
    }

    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ExerciseTaskFragment open() {
        ExerciseTaskFragment page = BaseFragment.newFragment(activity, ExerciseTaskFragment.class);
        activity.showFragment(page);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void taskListShowsTheServersTasksUnderTheTreasureBox() throws Exception {
        final ExerciseTaskFragment page = open();

        idleUntil(() -> page.mLvTask.getAdapter() != null);

        assertEquals("/exercise/exercise/get-task-list", lastPath);
        assertEquals(2, page.mLvTask.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.mTopBoxView.getVisibility());
        assertEquals(View.INVISIBLE, page.mTopNormalView.getVisibility());
    }

    @Test
    public void failedListStaysWithItsErrorWhileSignedInAndClosesOnceSignedOut() throws Exception {
        answer = BUSY;
        final ExerciseTaskFragment page = open();

        idleUntil(() -> !page.isLoading());
        assertTrue(page.isAdded());
        assertEquals(View.VISIBLE, page.getEmptyView().getVisibility());

        BaseApp.setAccountInfo(null);
        page.loadData(ExerciseTaskFragment.ACTION_LOAD_TASK_LIST, 1);
        idleUntil(() -> page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isAdded());
    }
}
