/*
 * Follows the maths exercise from the level map into its hub, then to the membership pay page by
 * two routes. One route is a membership task in the task list; the other is the gift dialog that
 * the PK home shows when no PK matches are left. hub seeds the backend with one map cell and an
 * exercise with four products, logs in and walks to the secondary home page. Each test passes in
 * its own exercise fields. The purchase goes through PaymentListTest.pay and ends on the result
 * page with the success panel gone.
 */
package com.cyvorio.rc.modules.payment;

import static com.cyvorio.rc.modules.payment.PaymentListTest.find;
import static com.cyvorio.rc.modules.payment.PaymentListTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExercisePayPageFragment;
import com.cyvorio.exercise.ExerciseSecondaryHomePageFragment;
import com.cyvorio.exercise.ExerciseTaskFragment;
import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.widgets.BlockadeGridView;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The maths exercise's membership, bought from its pay page, pays as a VIP product and ends unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExercisePaymentTest {

    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    /** Gives the maths practice (not paid) its products and the rest of maths, and goes from the start to its hub. */
    private void hub(JSONObject maths) throws Exception {
        // hub creates the AppRun itself, so every test must call hub before using app, and
        // tearDown needs it to have run.
        app = new AppRun();
        // Only one cell is stored, so the level map's grid is expected to hold exactly one child
        // below.
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 7).put("group", "a").put("name", "数学"))));
        JSONArray products = new JSONArray();
        // Each row holds an id, a subtitle and a price. The price is sent as a string with .00 for
        // the discount and as an int for the original, so w becomes 9.00 and 9, and m becomes
        // 30.00 and 30.
        for (String[] p : new String[][]{{"w", "7天", "9"}, {"m", "30天", "30"}, {"q", "90天", "80"}, {"y", "365天", "298"}}) {
            products.put(new JSONObject().put("productId", p[0]).put("subTitle", p[1]).put("discountPrice", p[2] + ".00")
                    .put("originPrice", Integer.parseInt(p[2])).put("isVip", "0").put("productType", "1"));
        }
        // The caller's JSON object is changed in place: payStatus 1 and the products are added to
        // it before it is stored under exercise.
        app.backend.store().put("exercise", new JSONObject().put("exercise", maths.put("payStatus", 1).put("products", products)));
        // logIn returns the page it lands on. Its grid is looked up once, and the wait then polls
        // the grid's child count while the cells load.
        BlockadeGridView grid = app.logIn().getView().findViewById(R.id.gl_blockade_grid);
        assertTrue(app.waitFor(() -> grid.getChildCount() == 1));
        grid.getChildAt(0).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseHomePageFragment));
        // The result of this wait is not asserted. It only lets the home page's request happen
        // before start_study is clicked.
        app.waitFor(() -> app.backend.asked("/exercise/exercise/home-page") > 0);
        app.click(R.id.start_study);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseSecondaryHomePageFragment
                && app.backend.asked("/exercise/exercise/section-page-new") > 0));
        app.settle(300);
    }

    @Test
    public void theExerciseMembershipIsOrderedAndStaysUnpaid() throws Exception {
        hub(new JSONObject().put("tasks", new JSONArray()
                .put(new JSONObject().put("type", 1).put("title", "会员礼包").put("coinCnt", 10))));
        app.click(R.id.task_view);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseTaskFragment
                && ((ExerciseTaskFragment) app.top()).mLvTask.getAdapter() != null));
        ListView tasks = ((ExerciseTaskFragment) app.top()).mLvTask;
        // Builds row 0 through the adapter's getView instead of using the list's laid-out child,
        // then clicks that row's do-task button.
        tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.tv_do_task).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExercisePayPageFragment
                && app.backend.asked("/exercise/exercise/get-product-list-new") > 0));
        app.settle(300);

        // After month_item is chosen, the confirm text reads 30.00, the discount price of the m
        // product. price_bg_img then opens the payment choice.
        app.click(R.id.month_item);
        app.click(R.id.price_bg_img);
        assertTrue(app.waitFor(() -> find(app, PaymentStyleSelectFragment.class, R.id.tv_confirm_buy) != null));
        app.settle(300);
        assertEquals("确认支付 ￥30.00", ((TextView) find(app, PaymentStyleSelectFragment.class, R.id.tv_confirm_buy)).getText().toString());
        assertFalse(find(app, PaymentStyleSelectFragment.class, R.id.tv_payment_origin_price).isShown());
        // null leaves the billing activity's own answer in place.
        PaymentListTest.pay(app, null);

        assertTrue(app.waitFor(() -> page(app, PaymentResultFragment.class) != null));
        // The order goes exactly once to the VIP pay endpoint, not to a package one.
        assertEquals(1, app.backend.asked("/ss/vip/pay-vip"));
        assertEquals(View.GONE, find(app, PaymentResultFragment.class, R.id.ll_payment_success_pannel).getVisibility());
    }

    /** With no PK points left, the PK home's gift dialog offers the membership: a tap on its "去开通" opens the pay page. */
    @Test
    public void theGiftDialogsOpenButtonOpensThePayPage() throws Exception {
        // pkNum 0 leaves no PK matches, which is the case in which match_btn brings up the gift
        // dialog.
        hub(new JSONObject().put("pkNum", 0).put("textbook", "人教版").put("gradeName", "一年级").put("teachingAssistId", "11"));
        app.click(R.id.pk_view);
        assertTrue(app.waitFor(() -> app.top() instanceof com.cyvorio.exercise.pk.ExercisePkHomeFragment
                && "0".equals(((com.cyvorio.exercise.pk.ExercisePkHomeFragment) app.top()).mPkNum.getText().toString())));
        app.click(R.id.match_btn);
        assertTrue(app.waitFor(() -> app.top() instanceof com.cyvorio.exercise.dialog.PayGiftDialog));
        app.settle(300);
        View dialog = app.top().getView();
        TextView open = dialog.findViewById(R.id.pay_btn);
        assertEquals("去开通", open.getText().toString());
        // (x, y) is the button's centre in the dialog's coordinates: the button's window position
        // minus the dialog's, plus half the button's width and height.
        int[] at = new int[2];
        int[] root = new int[2];
        open.getLocationInWindow(at);
        dialog.getLocationInWindow(root);
        float x = at[0] - root[0] + open.getWidth() / 2f;
        float y = at[1] - root[1] + open.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later at the same point make one tap. It is dispatched from
        // the dialog's root, so it passes through the dialog's view tree and not just the button's
        // click listener.
        dialog.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        dialog.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(app.waitFor(() -> app.top() instanceof ExercisePayPageFragment));
    }
}
