/*
 * Tests PurchaseInfoFragment on its own in a NavigateActivity, against a local JDK HttpServer that
 * answers every path with the JSON held in answer. setUp points the app at the server through a
 * preference key and sets an account; tearDown stops the server and resets the environment and the
 * account. open wraps a data object in a success envelope, shows the fragment with course and
 * class ids, and pumps the main looper until it stops loading. Each test then checks the toast,
 * the lesson-length label, or that signing up closes the form.
 */
package com.cyvorio.rc.modules.living;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.util.ServiceRegistry;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.activity.model.UserInfo;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.service.ServiceLocatorHolder;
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
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The live course's sign-up form: a full course closes with a notice, an open one shows its lesson length, a pupil with a class signs up with the number typed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class PurchaseInfoFragmentTest {

    private HttpServer server;
    /**
     * Written on the test thread and read on the server's handler thread, so volatile makes the
     * latest answer visible there.
     */
    private volatile String answer;

    @Before public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is stored; a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request gets the same body, so answer must be set by open before the fragment
            // sends anything.
            byte[] bytes = answer.getBytes("utf-8");
            // The length is known, so the response is sent with a fixed length and closing the
            // stream ends it.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        // A fresh registry for each test, set before any fragment is created.
        ServiceLocatorHolder.getInstance().setLocator(new ServiceRegistry());
        // tearDown puts this back to 3, so other tests run in that environment.
        ApiUrls.setEnvironment(4);
        // The server's base URL, built from the port it was given, is stored under the key the app
        // reads its host from.
        PrefsUtils.putString("user_http_location_shark", "http://127.0.0.1:" + server.getAddress().getPort());
        // An account is set for the fragment's requests and cleared in tearDown.
        BaseApp.setAccountInfo(new UserInfo("1001", "pupil", "t0k"));
    }

    @After public void tearDown() {
        server.stop(0);
        ApiUrls.setEnvironment(3);
        BaseApp.setAccountInfo(null);
    }

    private PurchaseInfoFragment open(String data) throws Exception {
        // The fragment's data is wrapped as {"code":"success","data":...}, so each test passes
        // only the data object.
        answer = "{\"code\":\"success\",\"data\":" + data + "}";
        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        PurchaseInfoFragment page = BaseFragment.newFragment(activity, PurchaseInfoFragment.class);
        Bundle args = new Bundle();
        args.putString("params_course_id", "7");
        args.putString("params_class_id", "3");
        // Arguments must be set before showFragment, since the fragment reads the course and class
        // ids when it loads.
        page.setArguments(args);
        activity.showFragment(page);
        // A short idle runs the posted start-up work, so the request goes out before the wait
        // begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor(() -> !page.isLoading());
        return page;
    }

    /** Runs the main thread until done holds (requests answer on other threads), for five seconds at most. */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 passes, each sleeping 10 ms and then running 10 ms of looper time. The
        // request is answered on another thread and its callback waits on the main looper, so both
        // steps are needed. The final check is returned so the caller can assert on it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return done.getAsBoolean();
    }

    @Test public void aFullCourseSaysSoAndCloses() throws Exception {
        // With sellOut 1 the form shows the full-course toast and removes itself.
        PurchaseInfoFragment page = open("{\"sellOut\":1,\"productList\":[],\"dayList\":[],\"timeList\":[]}");
        assertEquals("本期课程报名已满, 敬请期待下期课程", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isShown());
    }

    @Test public void anOpenCourseShowsItsLessonLength() throws Exception {
        // classMinutes 45 shows as "(课时45分钟)" in the second time label.
        PurchaseInfoFragment page = open("{\"sellOut\":0,\"classMinutes\":45,\"productList\":[],\"dayList\":[],\"timeList\":[]}");
        assertEquals("(课时45分钟)", ((TextView) page.getView().findViewById(R.id.tv_switch_time2)).getText().toString());
    }

    @Test public void aPupilWithAClassSignsUpWithTheNumberTyped() throws Exception {
        // One product that needs only a mobile number, so the typed number is enough to sign up.
        PurchaseInfoFragment page = open("{\"sellOut\":0,\"productList\":[{\"title\":\"Math\",\"isOnlyNeedMobile\":1,\"dayList\":[]}],\"dayList\":[],\"timeList\":[]}");
        ((EditText) page.getView().findViewById(R.id.tv_phone_number)).setText("13800000000");
        page.getView().findViewById(R.id.tv_start_buy).performClick();
        assertTrue(waitFor(() -> !page.isShown())); // the number is taken and the form closes
    }
}
