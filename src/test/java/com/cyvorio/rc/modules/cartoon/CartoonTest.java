package com.cyvorio.rc.modules.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.cartoon.dialog.CartoonBuyDialog;
import com.cyvorio.rc.modules.cartoon.dialog.CartoonNotEnoughCardDialog;
import com.cyvorio.rc.student.pk.R;

import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Cartoons from the level map's banner: the list, exchanging one for cards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CartoonTest {

    private AppRun app;

    @Before
    public void giveTheCartoons() throws Exception {
        app = new AppRun();
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 5).put("group", "a").put("name", "阅读")))
                .put("picList", new JSONArray().put(new JSONObject().put("pic", "").put("type", 1))));
    }

    @After
    public void stop() {
        app.stop();
        // the pages' endless animations would run on into the next tests
        ValueAnimator.clearAllAnimations();
    }

    private CartoonFragment openCartoons(int cards) throws Exception {
        app.backend.store().put("cartoon", new JSONObject().put("cardCount", cards).put("cartoonList", new JSONArray()
                .put(new JSONObject().put("cartoonId", "c1").put("title", "Space").put("episodeName", "Episode 1").put("priceCard", 2))
                .put(new JSONObject().put("cartoonId", "c2").put("title", "Space").put("episodeName", "Episode 2").put("priceCard", 5))));
        View home = app.logIn().getView();
        assertTrue(app.waitFor(() -> home.findViewById(R.id.focus_item_image) != null));
        home.findViewById(R.id.focus_item_image).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof CartoonFragment && app.backend.asked("/prop/cartoon/list") > 0));
        app.settle(300);
        return (CartoonFragment) app.top();
    }

    /** The item view of the list's cartoon at index (the list's first row is its poster). */
    private View item(CartoonFragment page, int index) {
        RecyclerView list = page.getView().findViewById(R.id.cartoon_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    private String cards(CartoonFragment page) {
        return ((TextView) page.getView().findViewById(R.id.cartoon_cardcnt)).getText().toString();
    }

    @Test
    public void aCartoonExchangedForCardsIsBought() throws Exception {
        CartoonFragment page = openCartoons(3);
        assertEquals("3", cards(page));
        assertEquals("漫画卡×2", ((TextView) item(page, 0).findViewById(R.id.cartoon_item_section_cost)).getText().toString());

        item(page, 0).findViewById(R.id.cartoon_item_normal_panel).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof CartoonBuyDialog));
        app.click(R.id.cartoon_bug_confirm);
        assertTrue(app.waitFor(() -> app.top() == page && "1".equals(cards(page))));
        View bought = item(page, 0);
        assertEquals(View.VISIBLE, bought.findViewById(R.id.cartoon_item_section_title).getVisibility());
        assertEquals("Episode 1", ((TextView) bought.findViewById(R.id.cartoon_item_section_title)).getText().toString());
    }

    @Test
    public void tooFewCardsBuyNothing() throws Exception {
        CartoonFragment page = openCartoons(3);
        item(page, 1).findViewById(R.id.cartoon_item_normal_panel).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof CartoonBuyDialog));
        app.click(R.id.cartoon_bug_confirm);
        assertTrue(app.waitFor(() -> app.top() instanceof CartoonNotEnoughCardDialog));
        assertEquals(0, app.backend.asked("/cartoon/exchange-cartoon"));
        assertEquals("3", cards(page));
    }
}
