package com.cyvorio.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.rc.base.audio.AudioPlayer;
import com.cyvorio.rc.base.stats.UmengStatistics;
import com.cyvorio.rc.commons.service.ChannelProvider;
import com.nineoldandroids.animation.ValueAnimator;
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
 * Exercise pages against a server on this machine (environment 4): the task list and its failed
 * load, which closes the page only when it is the account's failure; the rank page's header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class ExercisePagesTest {

    private static final String TASKS = "{\"code\":\"success\",\"data\":{\"userInfo\":{\"payStatus\":3},"
            + "\"treasureInfo\":{\"hasTreasure\":1,\"integralCnt\":8},"
            + "\"taskList\":[{\"type\":4,\"status\":0,\"pkCnt\":1},{\"type\":5,\"status\":1,\"coinCnt\":10}]}}";
    private static final String RANK = "{\"code\":\"success\",\"data\":{\"payStatus\":1,\"score\":-1,"
            + "\"nickName\":\"Li Lei\",\"schoolRank\":5,\"provinceRank\":350,\"countryRank\":40000,\"isProvince\":0,"
            + "\"rankList\":[{\"studentId\":1,\"score\":90,\"relation\":2},{\"studentId\":2,\"score\":80}]}}";
    private static final String BUSY = "{\"code\":\"failure\",\"errorCode\":\"20000\",\"message\":\"busy\"}";

    private HttpServer server;
    private volatile String answer = TASKS;
    private volatile String lastPath;
    private volatile String lastQuery;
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
            lastQuery = exchange.getRequestURI().getQuery();
            byte[] bytes = (lastPath.endsWith("get-rank-page") ? RANK : answer).getBytes("utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        ServiceRegistry registry = new ServiceRegistry();
        registry.putService("service_umeng", new UmengStatistics());
        registry.putService("com.cyvorio.security", new Channel());
        registry.putService("srv_bg_audio", new AudioPlayer());
        ServiceLocatorHolder.getInstance().setLocator(registry);
        ExerciseUrls.setEnvironment(4);
        PrefsUtils.putString("user_http_location_shark", "http://127.0.0.1:" + server.getAddress().getPort());
        BaseApp.setAccountInfo(new AccountInfo("1001", "pupil", "t0k"));
        activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        // The pages animate without end; frames a second apart keep the looper from running
        // frame after frame when a frame takes longer than the usual delay here.
        ValueAnimator.setFrameDelay(1000);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The pages' endless animations would run on in the tests after this one.
        ValueAnimator.clearAllAnimations();
        ValueAnimator.setFrameDelay(10);
        ExerciseUrls.setEnvironment(3);
        BaseApp.setAccountInfo(null);
    }

    /** Runs the main looper 10 ms at a time until condition holds. */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i > 1000) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private <F extends BaseFragment<?>> F open(Class<F> clz) {
        F page = BaseFragment.newFragment(activity, clz);
        activity.showFragment(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return page;
    }

    @Test
    public void taskListShowsTheServersTasksUnderTheTreasureBox() throws Exception {
        final ExerciseTaskFragment page = open(ExerciseTaskFragment.class);

        idleUntil(() -> page.mLvTask.getAdapter() != null);

        assertEquals("/exercise/exercise/get-task-list", lastPath);
        assertEquals(2, page.mLvTask.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.mTopBoxView.getVisibility());
        assertEquals(View.INVISIBLE, page.mTopNormalView.getVisibility());
    }

    @Test
    public void failedListStaysWithItsErrorWhileSignedInAndClosesOnceSignedOut() throws Exception {
        answer = BUSY;
        final ExerciseTaskFragment page = open(ExerciseTaskFragment.class);

        idleUntil(() -> !page.isLoading());
        assertTrue(page.isAdded());
        assertEquals(View.VISIBLE, page.getEmptyView().getVisibility());

        BaseApp.setAccountInfo(null);
        page.loadData(ExerciseTaskFragment.ACTION_LOAD_TASK_LIST, 1);
        idleUntil(() -> page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isAdded());
    }

    @Test
    public void rankHeaderShowsTheRanksWithinTheirCutoffsAndAsksUnpaidPupilsToPay() throws Exception {
        final ExerciseRankFragment page = open(ExerciseRankFragment.class);

        idleUntil(() -> page.rankInfo != null);

        assertTrue(lastQuery.endsWith("&type=1"));
        assertEquals("Li Lei", page.nickName.getText().toString());
        assertEquals("未记录分数", page.pkScore.getText().toString());
        assertEquals("5名", rank(page.selfSchoolLayout));
        assertEquals("300名以外", rank(page.selfProvinceLayout));
        assertEquals("3万名外", rank(page.selfCountryLayout));
        assertEquals("全市", page.allProvinceRegion.getText().toString());
        assertEquals(2, page.adapter.getCount());
        assertEquals(View.GONE, page.clearTip.getVisibility());
        assertEquals("开通完整功能才能参与排名哦，马上开通", page.bottomButton.getText().toString());
    }

    private static String rank(View self) {
        return ((android.widget.TextView) self.findViewById(R.id.tv_exercise_rank_self_number)).getText().toString();
    }
}
