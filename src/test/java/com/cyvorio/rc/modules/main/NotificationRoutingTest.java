package com.cyvorio.rc.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.MainActivity;
import com.cyvorio.rc.base.database.model.BaseBean;
import com.cyvorio.rc.modules.cscenter.KefuChatFragment;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Method;

/** Notifications start the app's activity with a "pushInfo"; the main page opens its page (the VIP centre with its offers). */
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
        info.targetId = "hw1";
        info.title = "Notice";
        info.webUrl = webUrl;
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(app.activity, new Intent(app.activity, MainActivity.class).putExtra("pushInfo", info));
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
        push(16, app.backend.url() + "/notice.html");
        assertTrue(app.top() instanceof WebFragment);
        assertEquals(app.backend.url() + "/notice.html", app.top().getArguments().getString("weburl"));

        push(37, null);
        assertTrue(app.top() instanceof MainFragment);

        push(-2, null);
        assertTrue(app.top() instanceof KefuChatFragment);

        push(17, null);
        assertTrue(app.top() instanceof VipCenterFragment);
        assertTrue(app.waitFor(() -> app.top().getView().findViewById(R.id.tv_item_vip_center_month) != null));
        assertEquals("1个月", ((TextView) app.top().getView().findViewById(R.id.tv_item_vip_center_month)).getText().toString());

        push(1, null);
        assertTrue(app.waitFor(() -> app.top() instanceof MainPlayFragment));
        assertEquals(1, app.backend.asked("/collection/homework/get-homework-with-question"));
    }
}
