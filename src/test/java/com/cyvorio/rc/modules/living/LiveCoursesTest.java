/*
 * Drives the app through AppRun against a backend store to check the live tab. It checks that the
 * listed course follows the pupil's grade and the grade picker. It checks that a red packet for
 * the grade opens a box whose course is then ordered at the packet's discount, and that a failed
 * packet load shows the server's message as a toast. Each test starts a fresh AppRun seeded with
 * two courses, one per grade, and stops it afterwards. The static helpers course, shown and one
 * are reused by the other living tests.
 */
package com.cyvorio.rc.modules.living;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.base.bean.CourseItem;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The live tab from the start: the courses of the pupil's grade, another grade, and the red packet, taken off the price. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LiveCoursesTest {

    /**
     * Made fresh in each setUp and stopped in tearDown, so no backend state or activity carries
     * between tests.
     */
    private AppRun app;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        // Grade 3 matches course 11, so that is the course the tab is expected to list first.
        app.pupil.grade = 3;
        // The two courses differ only in id, name and grade, so the id the list shows tells which
        // grade the app asked for.
        app.backend.store().put("liveCourses", new JSONArray()
                .put(course(11, "Math live", 3))
                .put(course(12, "Chinese live", 4)));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A course of a grade: one class with seats, priced 99 less 20 off for a while. */
    static JSONObject course(int id, String name, int grade) throws Exception {
        // The class price works out as originPrice 99 less timeLimitDiscount 20, which is 79,
        // matching the course price that the order screens expect. There are 30 seats with 3
        // taken, which gives the "3位小朋友" count; tests set taken to 30 to make the class full, or
        // set isOnlyNeedMobile to 0 to make the order ask for an address.
        return new JSONObject().put("courseId", id).put("courseName", name).put("grade", grade).put("price", "79")
                .put("onClassTime", "40").put("classes", new JSONArray().put(new JSONObject()
                        .put("classId", "c" + id).put("productId", "p" + id).put("type", 0).put("dayKey", "6")
                        .put("day", "周六").put("timeKey", "9").put("time", "09:00").put("originPrice", 99)
                        .put("timeLimitDiscount", 20).put("totalClass", "12").put("seats", 30).put("taken", 3)
                        .put("isOnlyNeedMobile", 1)));
    }

    /** The views with id under root that are shown. */
    public static List<View> shown(View root, int id) {
        // Walks depth-first, adding the root before its children, so the list follows layout
        // order. A view counts only when isShown is true, that is, when it and every ancestor are
        // visible and attached to a window.
        List<View> found = new ArrayList<>();
        if (root.getId() == id && root.isShown()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /**
     * Searches the whole window and returns the last match in depth-first order, or null when none
     * is shown; callers that click the result must first wait for it to be non-null.
     */
    public static View one(Activity activity, int id) {
        List<View> found = shown(activity.getWindow().getDecorView(), id);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Returns the courseId of the first CourseItem row in lm_list, skipping rows of other types.
     * It returns 0 when the list is not shown yet, has no adapter, or has no course row. The null
     * checks in the loop condition let waitFor poll this before the list exists.
     */
    private int shownCourse() {
        ListView list = (ListView) one(app.activity, R.id.lm_list);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof CourseItem) {
                return ((CourseItem) list.getAdapter().getItem(i)).courseId;
            }
        }
        return 0;
    }

    @Test
    public void theTabListsTheGradesCoursesAndThePickerSwitchesGrade() {
        app.logIn();
        app.click(R.id.main_tab_read);
        // Waits until the grade-3 course 11 is listed, not merely until the tab opens.
        assertTrue(app.waitFor(() -> shownCourse() == 11));
        assertEquals("三年级", ((TextView) one(app.activity, R.id.tv_grade)).getText().toString());

        // Opens the grade picker; settle gives it 300 ms to appear before its entries are
        // collected.
        one(app.activity, R.id.tv_grade).performClick();
        app.settle(300);
        // The test relies on the fourth shown tv_name being the grade-four entry, which the next
        // assert checks before it is tapped.
        List<View> grades = shown(app.activity.getWindow().getDecorView(), R.id.tv_name);
        assertEquals("四年级", ((TextView) grades.get(3)).getText().toString());
        grades.get(3).performClick();
        // Picking grade four reloads the list with course 12, and the header label follows the
        // pick.
        assertTrue(app.waitFor(() -> shownCourse() == 12));
        assertEquals("四年级", ((TextView) one(app.activity, R.id.tv_grade)).getText().toString());
    }

    @Test
    public void aRedPacketOfTheGradeOpensOnTheTab() throws Exception {
        // A packet for grade 3 tied to course 11 with a discount of 10, so it applies to the pupil
        // set in setUp.
        app.backend.store().put("redPackets", new JSONArray().put(new JSONObject().put("boxId", "b1")
                .put("name", "Packet").put("grade", 3).put("courseId", "11").put("numberDiscount", "10")));
        app.logIn();
        app.click(R.id.main_tab_read);
        // The box opens on its own when the tab loads, with no tap.
        assertTrue(app.waitFor(() -> app.top() instanceof RedPacketBoxFragment));
        assertEquals("Packet", ((TextView) app.top().getView().findViewById(R.id.card_title)).getText().toString());

        // used: the packet's course, whose class costs 79, is ordered 10 less
        app.click(R.id.btn_ok);
        // Accepting the packet opens the detail of course 11, the packet's course.
        assertTrue(app.waitFor(() -> app.top() instanceof LivingCourseDetailFragment && shown(R.id.living_detail_top_name).equals("Math live")));
        app.click(R.id.living_detail_buy);
        // The class picker is ready once its time label is found.
        assertTrue(app.waitFor(() -> LiveSignUpTest.text(app.top().getView(), "09:00") != null));
        LiveSignUpTest.text(app.top().getView(), "周六").performClick();
        LiveSignUpTest.text(app.top().getView(), "09:00").performClick();
        app.click(R.id.tv_start_buy);
        // The price is 79 less the packet's 10, which is 69, and tv_burse shows the amount taken
        // off.
        assertTrue(app.waitFor(() -> app.top() instanceof LiveOrderFragment && "69".equals(shown(R.id.tv_price))));
        assertEquals("-¥10", shown(R.id.tv_burse));
    }

    @Test
    public void aFailedRedPacketLoadShowsTheServersMessage() {
        // Only the red-packet route fails; the course list still loads from the store.
        app.backend.on("/zhibo/course/get-redpacket", r -> BackendServer.failure("服务器繁忙"));
        app.logIn();
        app.click(R.id.main_tab_read);
        // Waits for exactly one request to the packet route, then settles so the toast has time to
        // post before it is read.
        assertTrue(app.waitFor(() -> app.backend.asked("/zhibo/course/get-redpacket") == 1));
        app.settle(300);
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the text of the view with this id in the top fragment, or "" when the fragment has no
     * view or no such id. The view must be a TextView.
     */
    private String shown(int id) {
        View view = app.top().getView() == null ? null : app.top().getView().findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
