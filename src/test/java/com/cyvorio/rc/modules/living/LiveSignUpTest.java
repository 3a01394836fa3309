/*
 * Walks from the live tab through a course's detail and class picker to the order and payment. The
 * course is put in the backend store before each test, so a test can change its class (posted
 * delivery, full seats) before the flow opens. text finds views by their exact text, shown reads
 * the top fragment's text, openSignUp brings a test up to the class picker, and pickRegion walks
 * the region lists. The tests check the order price, the lesson plan, that the payment result has
 * no success panel, the address a posted course needs, and the sold-out button.
 */
package com.cyvorio.rc.modules.living;

import static com.cyvorio.rc.modules.living.LiveCoursesTest.course;
import static com.cyvorio.rc.modules.living.LiveCoursesTest.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.living.award.ClassOptionPurchaseFragment;
import com.cyvorio.rc.modules.living.switchcity.WriteLocationFragment;
import com.cyvorio.rc.modules.payment.PaymentResultFragment;
import com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment;
import com.cyvorio.rc.modules.payment.PaymentListTest;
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

/**
 * A course's detail, its class time, the order (the pupil's mobile, the check) and paying through the
 * payment SDK's stand-in: the purchase stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LiveSignUpTest {

    private AppRun app;
    /**
     * Tests change this object after setUp has put it in the store and before openSignUp, and
     * expect the app to load the changed class.
     */
    private JSONObject course;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        app.pupil.grade = 3;
        // The course's onClassTime "40" and this lesson's span from 0 to 2400 both come to 40
        // minutes, so the plan's "40分钟" holds either way.
        course = course(11, "Math live", 3).put("lessons", new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "Lesson one").put("startTime", 0).put("endTime", 2400)));
        app.backend.store().put("liveCourses", new JSONArray().put(course));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Depth-first search for the first TextView, or subclass such as an EditText, whose whole text
     * equals the given text. Unlike shown, it ignores visibility. It returns null when nothing
     * matches, so it can be used inside waitFor.
     */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Same reading as in LiveCoursesTest: "" when the top fragment has no view or lacks the id.
     */
    private String shown(int id) {
        View view = app.top().getView() == null ? null : app.top().getView().findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** From the live tab to the sign-up form of the first course. */
    private void openSignUp() {
        // Taps the first course row (rl_root) once it is shown, then waits for the detail of
        // course 11 before tapping buy.
        app.logIn();
        app.click(R.id.main_tab_read);
        assertTrue(app.waitFor(() -> one(app.activity, R.id.rl_root) != null));
        one(app.activity, R.id.rl_root).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof LivingCourseDetailFragment
                && "Math live".equals(shown(R.id.living_detail_top_name))));
        app.click(R.id.living_detail_buy);
        // Not asserted on purpose: for a full course the picker never opens, and
        // aFullCourseCantBeBought checks that the detail page is still on top instead. settle then
        // gives the picker 500 ms to load its classes.
        app.waitFor(() -> app.top() instanceof ClassOptionPurchaseFragment);
        app.settle(500);
    }

    @Test
    public void aPupilSignsUpAndThePaymentStaysUnpaid() {
        openSignUp();
        // The 3 taken seats from the course builder.
        assertEquals("3位小朋友加入学堂", shown(R.id.tv_first_desc));
        assertFalse(app.top().getView().findViewById(R.id.tv_type_price).isShown()); // its one type is taken, not a button to untick
        // Picks the class's day and then its time; tv_start_buy is only tapped after both are
        // chosen.
        text(app.top().getView(), "周六").performClick();
        text(app.top().getView(), "09:00").performClick();
        app.click(R.id.tv_start_buy);
        // Full price 79, since no red packet is in the store.
        assertTrue(app.waitFor(() -> app.top() instanceof LiveOrderFragment && "79".equals(shown(R.id.tv_price))));

        app.click(R.id.rl_course_plan);
        assertTrue(app.waitFor(() -> app.top() instanceof LivingCoursePlanFragment
                && text(app.top().getView(), "Lesson one") != null));
        // The duration label sits in the same row as the lesson name, so it is found through the
        // name view's parent.
        assertEquals("40分钟", ((TextView) ((View) text(app.top().getView(), "Lesson one").getParent()).findViewById(R.id.tv_time)).getText().toString());
        // The back key goes through the activity, and the order must be on top again afterwards.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.waitFor(() -> app.top() instanceof LiveOrderFragment));

        app.click(R.id.tv_ok);
        assertTrue(app.waitFor(() -> app.top() instanceof PaymentStyleSelectFragment));
        // Confirms the order, then starts paying; charge is answered with null, and the asserts
        // below expect a result page with no success panel.
        app.click(R.id.tv_confirm_buy);
        app.click(R.id.tv_start);
        PaymentListTest.charge(app, null);

        assertTrue(app.waitFor(() -> app.top() instanceof PaymentResultFragment));
        assertEquals(View.GONE, app.top().getView().findViewById(R.id.ll_payment_success_pannel).getVisibility());
        // The unlock route is still asked once on this path.
        assertEquals(1, app.backend.asked("/ss/parse-package/unlock"));

        app.settle(500); // the result page comes in; its button closes it onto the order, where back works
        app.click(R.id.tv_payment_result_confirm);
        assertTrue(app.waitFor(() -> app.top() instanceof LiveOrderFragment));
        // Back from the order lands on the class picker, which shows the result page has already
        // left the stack.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.waitFor(() -> app.top() instanceof ClassOptionPurchaseFragment));
    }

    /** Picks the first entry of the region list on top, until the address page is back. */
    private void pickRegion() {
        // Each pass taps row 0 of the list on top and waits for a different fragment to come up.
        // The loop ends when the address form is back; a tap that opens nothing fails the waitFor
        // assert instead of looping forever.
        while (!(app.top() instanceof WriteLocationFragment)) {
            Fragment page = app.top();
            ((ListView) page.getView().findViewById(R.id.lv_view)).performItemClick(null, 0, 0);
            assertTrue(app.waitFor(() -> app.top() != page));
        }
    }

    @Test
    public void aCourseSentByPostTakesTheAddressWritten() throws Exception {
        // A class that is not mobile-only is posted, so the order hides the phone field and asks
        // for an address.
        course.getJSONArray("classes").getJSONObject(0).put("isOnlyNeedMobile", 0);
        openSignUp();
        text(app.top().getView(), "周六").performClick();
        text(app.top().getView(), "09:00").performClick();
        app.click(R.id.tv_start_buy);
        assertTrue(app.waitFor(() -> app.top() instanceof LiveOrderFragment && "79".equals(shown(R.id.tv_price))));
        assertFalse(app.top().getView().findViewById(R.id.tv_phone_number).isShown());
        app.click(R.id.tv_ok);
        // With no address written, ok shows this toast instead of going on to payment.
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());

        app.click(R.id.rl_address_unfinish);
        // the region area takes a tap once the page's regions have loaded (in the background)
        assertTrue(app.waitFor(() -> app.top() instanceof WriteLocationFragment
                && app.top().getView().findViewById(R.id.rl_city_parent).hasOnClickListeners()));
        // Name and street are typed before the region is picked, and the form must keep them
        // across the region pages.
        View form = app.top().getView();
        ((EditText) form.findViewById(R.id.tv_name)).setText("Pupil's mother");
        ((EditText) form.findViewById(R.id.tv_location)).setText("Long Street 5");
        app.click(R.id.rl_city_parent);
        pickRegion();
        app.click(R.id.tv_save);
        assertTrue(app.waitFor(() -> app.top() instanceof LiveOrderFragment));
        // The saved address shows the picked region names, then a space, then the typed street.
        assertEquals("北京市东城区 Long Street 5", shown(R.id.tv_user_address));

        app.click(R.id.tv_ok);
        assertTrue(app.waitFor(() -> app.top() instanceof PaymentStyleSelectFragment));
    }

    @Test
    public void aFullCourseCantBeBought() throws Exception {
        // Taken now equals the 30 seats, so the class is full.
        course.getJSONArray("classes").getJSONObject(0).put("taken", 30);
        openSignUp();
        assertTrue(app.top() instanceof LivingCourseDetailFragment);
        assertEquals("课程被抢光啦,明天再来吧～", shown(R.id.living_detail_buy));
    }
}
