/*
 * Drives the whole app through AppRun and its fake backend, starting each test from
 * HomeworkTest.inClass and stopping it afterwards. One test stores a photo homework with two
 * positioned choice questions and opens it from the homework tab. It passes the guide and the
 * detail screen, photographs and marks the page, re-judges a question, and checks the recorded
 * hand-in and the overview. The other test starts the photo check from the tab with no homework.
 * shootAndMark is the shared path from the shooting screen to a marked check screen.
 */
package com.cyvorio.rc.modules.homeworkCheck;

import static com.cyvorio.rc.modules.homework.HomeworkTest.choice;
import static com.cyvorio.rc.modules.homework.HomeworkTest.clickRow;
import static com.cyvorio.rc.modules.homework.HomeworkTest.homework;
import static com.cyvorio.rc.modules.homework.HomeworkTest.listOf;
import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static com.cyvorio.rc.modules.homework.HomeworkTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import cn.cyvorio.scanthing.ScanRegion;

import com.cyvorio.rc.App;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.homework.HomeworkDetailUndoneFragment;
import com.cyvorio.rc.modules.homework.HomeworkTest;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.homeworkCheck.dialog.CorrectionDialog;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.main.OcrAssignGuideFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;

/** A photo homework from the homework tab: its guide, its detail, the page photographed, checked and handed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PhotoHomeworkTest {

    private AppRun app;

    @Before
    public void start() throws IOException, JSONException {
        // Each test gets its own app instance, which stop shuts down, so no state carries over
        // between tests.
        app = HomeworkTest.inClass();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aPhotographedPageIsCheckedAndHandedIn() throws JSONException {
        // Each choice gets a "pos" array of four values between 0 and 1, and the homework is
        // stored with homeworkType 7 and subject 0.
        app.backend.store().put("homework", new JSONArray().put(homework("p1", "Paper maths",
                choice("q1", "B").put("pos", new JSONArray("[0.1,0.1,0.9,0.3]")),
                choice("q2", "A").put("pos", new JSONArray("[0.1,0.5,0.9,0.7]"))).put("homeworkType", 7).put("subject", 0)));
        HomeworkFragment tab = HomeworkTest.openTab(app);
        clickRow(listOf(tab.getView()), 0);
        // The app is given time to settle before top() is read.
        app.settle(1000);
        assertTrue(app.top() instanceof OcrAssignGuideFragment);
        // Closing the guide is expected to lead on to the undone-homework detail.
        app.click(R.id.close);
        app.settle(1000);
        assertTrue(app.top() instanceof HomeworkDetailUndoneFragment);
        assertTrue(texts(app.top().getView()).containsAll(List.of("Paper maths", "马上拍照提交")));
        app.click(R.id.tv_goto_homework);
        app.settle(500);
        assertTrue(app.top() instanceof PhotoCheckShootFragment);
        shootAndMark();
        SingleHomeworkCheckFragment check = (SingleHomeworkCheckFragment) app.top();
        // nothing written on the plain page: both questions are marked wrong; the pupil has the first re-judged
        assertTrue(texts(check.getView()).containsAll(List.of("对0题，错2题", "确定提交")));
        // The test waits until a view tagged with a ScanRegion is in the check view's tree,
        // because it may not be there when the summary text already is.
        app.waitFor(() -> regionOf(check.getView()) != null);
        regionOf(check.getView()).performClick();
        app.waitFor(() -> app.top() instanceof CorrectionDialog);
        assertTrue(texts(app.top().getView()).contains("这道题判为错误"));
        // Changing the first result moves the summary from 0 right and 2 wrong to 1 and 1. One
        // right out of two is the rightRate of 50 expected in the recorded hand-in.
        app.click(R.id.id_change_result_tv);
        assertTrue(texts(check.getView()).contains("对1题，错1题"));
        // waitFor returns whether its condition came true, so the assertion fails if the hand-in
        // never records 50.
        assertTrue(app.waitFor(() -> app.backend.store().recorded("handIn", app.pupil, "p1").optInt("rightRate") == 50));

        // From the check screen this button is expected to reach the overview, showing the title,
        // rank 第1名 and 1页.
        check.getView().findViewById(R.id.id_retry_tv).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof HomeworkNewOverviewFragment
                && texts(app.top().getView()).containsAll(List.of("Paper maths", "第1名", "1页"))));
    }

    /** The tab's photo check: a page photographed without a homework is marked; no question is known on it. */
    @Test
    public void aPagePhotographedFromTheTabIsMarked() throws JSONException {
        // Config with ocrHomework hidden set to 0, plus the guide flag stored as shown, precede
        // opening the tab; the shoot page is then expected straight after the tap, as asserted
        // below.
        app.backend.store().put("config", new JSONObject().put("ocrHomework", new JSONObject().put("hidden", 0)));
        PrefsUtils.putBoolean("is_photo_guide_showed", true);
        HomeworkTest.openTab(app);
        withText(app.activity.getWindow().getDecorView(), "拍照批改").performClick();
        app.settle(500);
        assertTrue(app.top() instanceof PhotoCheckShootFragment);
        shootAndMark();
        assertTrue(texts(app.top().getView()).containsAll(List.of("0题全对", "如有判错可点击题目进行改判")));
        // Exactly one request to the picture-upload path is expected for the single photo.
        assertEquals(1, app.backend.asked("/homework/ocrpic/upload-question-pic"));
    }

    /** The first question's place drawn over the checked page. */
    /** Takes the page's picture on the shooting page and has it marked. */
    private void shootAndMark() {
        // Takes the picture, waits for the check screen, starts the marking, and waits until the
        // check fragment's status is 1.
        app.click(R.id.iv_take);
        assertTrue(app.waitFor(() -> app.top() instanceof SingleHomeworkCheckFragment));
        app.click(R.id.id_start_start_tv);
        assertTrue(app.waitFor(() -> ((SingleHomeworkCheckFragment) app.top()).status == 1));
    }

    /**
     * Depth-first search in child order that returns the first view tagged with a ScanRegion, or
     * null if there is none. Views that are not groups skip the loop because of its instanceof
     * condition.
     */
    private static View regionOf(View view) {
        if (view.getTag() instanceof ScanRegion) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = regionOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
