package com.cyvorio.rc.modules.studycard;

import static com.cyvorio.rc.modules.living.LiveCoursesTest.one;
import static com.cyvorio.rc.modules.payment.PaymentListTest.find;
import static com.cyvorio.rc.modules.payment.PaymentListTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.lang.reflect.Field;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The level map's study cards: the pupil's count, its popup, and the cards on sale. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StudyCardTest {

    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    /** The pupil pulls the level map down: its refresh listener runs. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void thePupilsCardsShowAndTheCardsOnSaleOpen() throws Exception {
        app = new AppRun();
        PrefsUtils.putBoolean("isStudyCardUser", true);
        app.backend.store().put("studyCards", new JSONArray().put(new JSONObject().put("loginName", AppRun.PHONE).put("given", 3)));
        app.backend.store().put("studyCardProducts", new JSONArray().put(new JSONObject().put("productId", "1")
                .put("title", "10张学习卡").put("discountPrice", "60")));
        app.logIn();
        app.click(R.id.main_tab_blockade);
        app.settle(1000);
        pullToRefresh((SwipeRefreshLayout) one(app.activity, R.id.srl_blockade_refresh));
        assertTrue(app.waitFor(() -> one(app.activity, R.id.tv_study_card) != null
                && "3".equals(((TextView) one(app.activity, R.id.tv_study_card)).getText().toString())));

        one(app.activity, R.id.tv_study_card).performClick();
        assertTrue(app.waitFor(() -> page(app, BuyStudyCardDialog.class) != null));
        app.settle(300);
        assertEquals("3", ((TextView) find(app, BuyStudyCardDialog.class, R.id.tv_study_card_num)).getText().toString());
        find(app, BuyStudyCardDialog.class, R.id.btn_buy_study_card).performClick();
        assertTrue(app.waitFor(() -> page(app, StudyCardPaymentFragment.class) != null
                && app.backend.asked("/studycard/study-card-payment") == 1));
    }
}
