/*
 * Drives the app from the level-map home into the ability training and through ordering its VIP,
 * checking each page it reaches against an AppRun that the test creates and stops. The backend
 * store is seeded first with a servants list, the ability groups with three chances, and one VIP
 * product. The walk then goes: training plan grid, ability page, buy page, product dialog,
 * membership offer, payment style, pre-payment dialog, charge and result. Each step waits until
 * the next page is on top before it reads or clicks anything.
 */
package com.cyvorio.rc.modules.ability;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static com.cyvorio.rc.modules.payment.PaymentListTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.idiom.TrainingPlanFragment;
import com.cyvorio.rc.modules.payment.PaymentResultFragment;
import com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment;
import com.cyvorio.rc.modules.payment.dialog.PaymentBeforeDialog;
import com.cyvorio.rc.modules.payment.dialog.VipConfirmDialog;
import com.cyvorio.rc.modules.payment.PaymentListTest;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ability training from the training planet: its cards and crystals, and its VIP bought from its VIP page, unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AbilityTrainingTest {

    /**
     * Assigned inside the test, not at declaration; tearDown calls stop on it unconditionally, so
     * it must be set before anything can fail.
     */
    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void theTrainingShowsItsCardsAndItsVipIsOrderedAndStaysUnpaid() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        Games.levels(app);
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "8").put("name", "魔法学院")));
        // The chance of 3 is what the ability page must show in tv_count; both sections sit in the
        // single group 观察力, which the page must show by name.
        app.backend.store().put("ability", new JSONObject().put("chance", 3).put("groups", new JSONArray()
                .put(new JSONObject().put("sectionName", "观察力").put("sectionList", new JSONArray()
                        .put(new JSONObject().put("abilityId", 1).put("name", "找不同").put("total", 10).put("levelTotal", 5).put("type", "1"))
                        .put(new JSONObject().put("abilityId", 2).put("name", "数图形").put("total", 10).put("levelTotal", 5).put("type", "1"))))));
        JSONArray desc = new JSONArray();
        // Three perks whose title and desc are identical; the buy page is checked for the second
        // title in desc_title2, so the order of this array matters.
        for (String title : new String[]{"每天多得水晶", "专属魔法卡片", "学习报告每周送"}) {
            desc.put(new JSONObject().put("title", title).put("desc", title).put("positions", new JSONArray().put("{0, 2}")));
        }
        // Only one product, so position 0 of the product dialog is this one; the sum later asked
        // for is its price 30.00, not the vipPrice 25.00, because membership is declined.
        app.backend.store().put("abilityVip", new JSONObject().put("desc", desc).put("list", new JSONArray()
                .put(new JSONObject().put("productId", "ab30").put("title", "30天").put("price", "30.00").put("vipPrice", "25.00"))));

        // Cell 1 of the home grid leads to the training plan; the wait also needs the grid's
        // adapter set and non-empty before item 0 can be clicked.
        Games.openCell(app, 1);
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && plan().getAdapter() != null && plan().getAdapter().getCount() >= 1));
        plan().performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> app.top() instanceof MainAbilityFragment && text(R.id.tv_count).equals("3")));
        // No ability value was seeded, so the page is expected to show 0.
        assertEquals("0", text(R.id.tv_ability_value));
        assertTrue(Games.shows(app.top().getView(), "观察力"));

        app.click(R.id.rl_crystal_pannel);
        // The wait also checks the buy button's label, so the page has been filled before its
        // other texts are read.
        assertTrue(app.waitFor(() -> app.top() instanceof AbilityBuyFragment && text(R.id.buttom_buy_btn).equals("点击购买")));
        assertEquals("升级魔法学院", text(R.id.ability_buy_vip_btn));
        assertEquals("专属魔法卡片", text(R.id.desc_title2));
        app.click(R.id.buttom_buy_btn);
        assertTrue(app.waitFor(() -> app.top() instanceof AbilityVipBuyDialog));
        ListView products = app.top().getView().findViewById(R.id.dialog_product_list);
        products.performItemClick(null, 0, 0);

        // not a member: the membership is offered first; declined, the training's VIP is paid for at its price
        assertTrue(app.waitFor(() -> app.top() instanceof VipConfirmDialog));
        // Cancel on the membership offer is the decline path that leads to paying for the
        // training's VIP alone.
        app.click(R.id.btn_payment_cancel);
        assertTrue(app.waitFor(() -> page(app, PaymentStyleSelectFragment.class) != null));
        // Gives the payment style page time to fill its confirm label before it is read.
        app.settle(300);
        assertEquals("确认支付 ￥30.00", text(R.id.tv_confirm_buy));
        app.click(R.id.tv_confirm_buy);
        assertTrue(app.waitFor(() -> app.top() instanceof PaymentBeforeDialog));
        app.click(R.id.btn_payment_confirm);
        // Charges with a null argument; the result page must then keep its success panel GONE,
        // which is how the order is seen to stay unpaid.
        PaymentListTest.charge(app, null);
        assertTrue(app.waitFor(() -> page(app, PaymentResultFragment.class) != null));
        assertEquals(View.GONE, page(app, PaymentResultFragment.class).getView().findViewById(R.id.ll_payment_success_pannel).getVisibility());
    }

    private GridView plan() {
        return find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan);
    }

    /**
     * Returns an empty string when the top page has no view yet or lacks the id, so it can be
     * polled inside waitFor without throwing; a view that is found is assumed to be a TextView.
     */
    private String text(int id) {
        View view = app.top().getView() == null ? null : app.top().getView().findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
