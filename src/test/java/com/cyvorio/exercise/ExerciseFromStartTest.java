package com.cyvorio.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.exercise.chinese.ExerciseChineseHomePageFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseSecondaryHomePageFragment;
import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.widgets.BlockadeGridView;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The practice module from the app's start: the level-map grid's cells 7, 8, 9 and the pages they lead to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExerciseFromStartTest {
    private AppRun app;

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
        app.pupil.coins = 120;
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 7).put("group", "a").put("name", "数学"))
                .put(new JSONObject().put("index", 8).put("group", "b").put("name", "语文"))
                .put(new JSONObject().put("index", 9).put("group", "c").put("name", "英语"))));
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    /** Logs in, clicks the grid's cell at position and waits for the page of kind. */
    private <T> T open(int position, Class<T> kind) {
        View home = app.logIn().getView();
        BlockadeGridView grid = home.findViewById(R.id.gl_blockade_grid);
        assertTrue(app.waitFor(() -> grid.getChildCount() == 3));
        grid.getChildAt(position).performClick();
        assertTrue(app.waitFor(() -> kind.isInstance(app.top())));
        return kind.cast(app.top());
    }

    private String text(int id) {
        return ((TextView) app.top().getView().findViewById(id)).getText().toString();
    }

    /** Gives the maths module its input, opens its home from the grid and its hub with start_study. */
    private ExerciseSecondaryHomePageFragment hub(JSONObject maths) throws Exception {
        app.backend.store().put("exercise", new JSONObject().put("exercise", maths));
        open(0, ExerciseHomePageFragment.class);
        app.waitFor(() -> app.backend.asked("/exercise/exercise/home-page") > 0);
        app.click(R.id.start_study);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseSecondaryHomePageFragment
                && app.backend.asked("/exercise/exercise/section-page-new") > 0));
        app.settle(300);
        return (ExerciseSecondaryHomePageFragment) app.top();
    }

    private static JSONObject product(String id, String subTitle, String price) throws Exception {
        return new JSONObject().put("productId", id).put("subTitle", subTitle).put("discountPrice", price + ".00")
                .put("isVip", "0").put("productType", "1");
    }

    private static JSONArray products() throws Exception {
        return new JSONArray().put(product("w", "7天", "9")).put(product("m", "30天", "30"))
                .put(product("q", "90天", "80")).put(product("y", "365天", "298"));
    }

    @Test
    public void theRanksPlaceThePupilAmongTheRivalsByScore() throws Exception {
        hub(new JSONObject().put("payStatus", 3).put("rivals", new JSONArray()
                .put(new JSONObject().put("studentId", 1).put("nickName", "Li Lei").put("score", 30))
                .put(new JSONObject().put("studentId", 2).put("nickName", "Han Meimei").put("score", 0))));
        app.click(R.id.rank_view);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseRankFragment
                && ((ExerciseRankFragment) app.top()).rankInfo != null));
        ExerciseRankFragment ranks = (ExerciseRankFragment) app.top();
        app.settle(200);
        assertEquals("2名", ((TextView) ranks.selfSchoolLayout.findViewById(R.id.tv_exercise_rank_self_number))
                .getText().toString());
        assertEquals(3, ranks.adapter.getCount());
    }

    @Test
    public void aMembersDailyGiftIsTakenOnceAndAddsItsCoins() throws Exception {
        hub(new JSONObject().put("payStatus", 3).put("tasks", new JSONArray()
                .put(new JSONObject().put("type", 1).put("title", "会员礼包").put("coinCnt", 10))
                .put(new JSONObject().put("type", 6).put("title", "基础训练").put("coinCnt", 5))));
        app.click(R.id.task_view);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseTaskFragment
                && ((ExerciseTaskFragment) app.top()).mLvTask.getAdapter() != null));
        ListView tasks = ((ExerciseTaskFragment) app.top()).mLvTask;
        assertEquals("去做任务", button(tasks, 1).getText().toString());
        assertEquals("领取奖励", button(tasks, 0).getText().toString());

        button(tasks, 0).performClick();
        assertTrue(app.waitFor(() -> "已领取".equals(button(tasks, 0).getText().toString())));
        assertEquals(130, app.pupil.coins);
    }

    @Test
    public void anUnpaidPupilIsOfferedTheProductsAndStaysUnpaid() throws Exception {
        hub(new JSONObject().put("payStatus", 1).put("expiredDay", 2).put("products", products())
                .put("tasks", new JSONArray().put(new JSONObject().put("type", 1).put("title", "会员礼包").put("coinCnt", 10))));
        app.click(R.id.task_view);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseTaskFragment
                && ((ExerciseTaskFragment) app.top()).mLvTask.getAdapter() != null));
        TextView gift = button(((ExerciseTaskFragment) app.top()).mLvTask, 0);
        assertEquals("开通并领取", gift.getText().toString());

        gift.performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExercisePayPageFragment
                && ((ExercisePayPageFragment) app.top()).mExercisePayProductList != null));
        ExercisePayPageFragment pay = (ExercisePayPageFragment) app.top();
        assertEquals("开通学习", pay.mTitle.getText().toString());
        assertTrue(pay.mMonth.getText().toString().startsWith("30天"));
        assertEquals(1, pay.mExercisePayProductList.payStatus);
    }

    private static TextView button(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.tv_do_task);
    }

    @Test
    public void eachSubjectsHomeShowsThePupilsTrialAndLeadsToItsHub() throws Exception {
        app.backend.store().put("exercise", new JSONObject()
                .put("chinese", new JSONObject().put("payStatus", 1).put("expiredDay", 3)
                        .put("modules", new JSONArray().put(new JSONObject().put("index", 1).put("title", "同步练习")))));
        open(1, ExerciseChineseHomePageFragment.class);
        assertTrue(app.waitFor(() -> "试用期还剩3天".equals(text(R.id.pay_status_text))));

        app.click(R.id.start_study);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseChineseSecondaryHomePageFragment));
        assertTrue(app.waitFor(() -> "120".equals(text(R.id.coin_count))));
    }
}
