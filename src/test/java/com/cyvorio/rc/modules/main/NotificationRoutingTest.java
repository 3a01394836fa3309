/*
 * Delivers notification pushes to the running MainActivity and checks which page opens for each
 * push type. The push helper builds a BaseBean with the type, a fixed target id and an optional
 * web address. It calls the activity's protected onNewIntent through reflection, then settles. The
 * tests seed the store with the homework, VIP offers or maps that the opened page needs. loadedUrl
 * and list reach into the top fragment's view for the web view's last loaded address and for the
 * first ListView.
 */
package com.cyvorio.rc.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.MainActivity;
import com.cyvorio.rc.base.database.model.BaseBean;
import com.cyvorio.rc.modules.blockade2.SelectMapFragment;
import com.cyvorio.rc.modules.cscenter.KefuChatFragment;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Method;

/** Notifications start the app's activity with a "pushInfo"; the main page opens its page (the VIP centre with its offers, the map list). */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NotificationRoutingTest {

    private AppRun app;

    @Before
    public void pointAtTheBackend() throws IOException {
        app = new AppRun();
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    /** What a notification does: the activity (single task) gets a new intent with the push. */
    private void push(int type, String webUrl) throws Exception {
        BaseBean info = new BaseBean();
        info.type = type;
        // hw1 matches the homework the first test stores, so a type 1 push opens that homework.
        info.targetId = "hw1";
        info.title = "Notice";
        info.webUrl = webUrl;
        // onNewIntent is protected on Activity, so it is looked up there and made accessible
        // before invoke.
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(app.activity, new Intent(app.activity, MainActivity.class).putExtra("pushInfo", info));
        // The settle lets the main page act on the push before the caller checks the top fragment.
        app.settle(300);
    }

    @Test
    public void eachPushOpensItsPage() throws Exception {
        app.backend.store().addClass(new JSONObject().put("classId", "c1").put("className", "Class 1"));
        app.pupil.classId = "c1";
        app.backend.store().put("homework", new JSONArray().put(new JSONObject().put("homeworkId", "hw1")
                .put("classId", "c1").put("homeworkType", 0).put("subject", 1).put("sectionName", "Maths")
                .put("pubTime", System.currentTimeMillis() / 1000).put("endTime", -1)
                .put("questions", new JSONArray().put(new JSONObject().put("questionID", "q1").put("questionType", 1)
                        .put("question", "1+1=?").put("rightAnswer", "[{\"blank_id\":1,\"choice\":\"B\"}]")
                        .put("questionItem", "[{\"code\":\"A\",\"item\":\"1\"},{\"code\":\"B\",\"item\":\"2\"}]")))));
        app.backend.store().put("vip", new JSONObject().put("vipPackageList", new JSONArray().put(new JSONObject()
                .put("product_id", "p1").put("title", "1个月").put("discount_price", "30").put("vip_price", "20"))));
        app.logIn();
        // Type 16 opens a web page, and the push's address arrives in the weburl argument.
        push(16, app.backend.url() + "/notice.html");
        assertTrue(app.top() instanceof WebFragment);
        assertEquals(app.backend.url() + "/notice.html", app.top().getArguments().getString("weburl"));

        // Type 37 leaves the main page on top.
        push(37, null);
        assertTrue(app.top() instanceof MainFragment);

        push(-2, null);
        assertTrue(app.top() instanceof KefuChatFragment);

        // Type 17 opens the VIP centre, whose rows come from the store's vipPackageList.
        push(17, null);
        assertTrue(app.top() instanceof VipCenterFragment);
        assertTrue(app.waitFor(() -> app.top().getView().findViewById(R.id.tv_item_vip_center_month) != null));
        assertEquals("1个月", ((TextView) app.top().getView().findViewById(R.id.tv_item_vip_center_month)).getText().toString());
        // a pupil who is no member is offered the first month's price
        assertEquals("￥20", ((TextView) app.top().getView().findViewById(R.id.tv_item_vip_center_price)).getText().toString());

        // Type 1 opens the homework player after one request for the homework with its questions.
        push(1, null);
        assertTrue(app.waitFor(() -> app.top() instanceof MainPlayFragment));
        assertEquals(1, app.backend.asked("/collection/homework/get-homework-with-question"));
    }

    @Test
    public void theLiveCourseListPushLeavesTheTabsAsTheyAreWhenLiveCoursesAreHidden() throws Exception {
        // A showCourse value of 0 is saved before log-in.
        PrefsUtils.putInt("showCourse", 0);
        app.logIn();
        push(37, null);
        assertTrue(app.top() instanceof MainFragment);
        // The pager stays on item 1, and the homework tab stays selected.
        assertEquals(1, ((ViewPager) app.top().getView().findViewById(R.id.main_pagers)).getCurrentItem());
        assertTrue(app.top().getView().findViewById(R.id.main_tab_homework).isSelected());
    }

    @Test
    public void aNoticeOnAnotherSiteOpensWithoutThePupilsToken() throws Exception {
        app.logIn();
        push(16, app.backend.url() + "/notice.html");
        // On the backend's own host, the pupil's token is appended as a query parameter. The other
        // host below gets the address unchanged.
        assertEquals(app.backend.url() + "/notice.html?token=" + app.pupil.token, loadedUrl());
        ((WebFragment) app.top()).finish();
        app.settle(300);
        push(16, "https://news.example/notice.html");
        assertTrue(app.top() instanceof WebFragment);
        assertEquals("https://news.example/notice.html", loadedUrl());
    }

    private String loadedUrl() {
        return Shadows.shadowOf(ProfileWebPagesTest.webView(app.top().getView())).getLastLoadedUrl();
    }

    @Test
    public void theMapListOfPush18KeepsEachMapOnce() throws Exception {
        app.backend.store().put("maps", new JSONArray().put(new JSONObject().put("mapId", "1").put("title", "Forest"))
                .put(new JSONObject().put("mapId", "2").put("title", "Sea")));
        app.logIn();
        push(18, null);
        assertTrue(app.top() instanceof SelectMapFragment);
        ListView maps = list(app.top().getView());
        assertTrue(app.waitFor(() -> maps.getAdapter() != null && maps.getAdapter().getCount() >= 2));
        // Records how many map-list requests have been made so far, so the wait below can spot a
        // new one.
        int asked = app.backend.asked("/student/game/map-list");
        // the list's end shows: its next page is asked for, and it adds nothing new
        maps.setSelection(maps.getAdapter().getCount() - 1);
        assertTrue(app.waitFor(() -> app.backend.asked("/student/game/map-list") > asked));
        app.settle(500);
        // Header and footer views are subtracted, so only the two maps count, and the second page
        // added no repeats.
        assertEquals(2, maps.getAdapter().getCount() - maps.getHeaderViewsCount() - maps.getFooterViewsCount());
    }

    private static ListView list(View view) {
        // Depth-first search for the first ListView. A ListView returns itself at once, a group's
        // children are searched in order, and anything else yields null.
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }
}
