/*
 * Robolectric tests that drive the whole app through an AppRun harness and check the treasure
 * boxes on the level-map home. Each test first puts JSON into the harness backend's store, then
 * logs in or navigates, clicks views, and waits for the expected fragment to appear. Two tests
 * take their box from the "orientedBox" list of the stored config. The third attaches a box to the
 * first level in the stored "blockade" list and passes that level. A new harness is built before
 * each test and stopped after it.
 */
package com.cyvorio.rc.modules.treasurebox;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static com.cyvorio.rc.modules.blockade.Games.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.blockade.ThroughResultFragment;
import com.cyvorio.rc.modules.blockade.treasure.TreasureBoxFragment;
import com.cyvorio.rc.modules.idiom.IdiomMainFragment;
import com.cyvorio.rc.modules.payment.PaymentMapsFragment;
import com.cyvorio.rc.modules.play.PlayThroughFragment2;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The level-map home's boxes: the online config's box on the home, and the box a passed level gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TreasureBoxTest {
    /**
     * Built again before every test and stopped after it, so each test starts on a harness of its
     * own.
     */
    private AppRun app;

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
    }

    @After
    public void stopTheBackend() {
        // Runs after every test, including a failed one, because JUnit calls @After methods in
        // either case.
        app.stop();
    }

    @Test
    public void theConfigsBoxShowsOnTheHomeAndOpensItsCardWhichLeadsToItsGame() throws Exception {
        // The config goes into the store before logIn, so it is already there when the home loads.
        // This single entry's "desc" is the text the detail card must show in card_time.
        app.backend.store().put("config", new JSONObject().put("orientedBox", new JSONArray().put(new JSONObject()
                .put("type", 2).put("productType", 33).put("state", 1).put("desc", "成语地图一张"))));
        View home = app.logIn().getView();
        // The boolean from waitFor is asserted, so a box that never becomes visible fails the test
        // here instead of at the click.
        assertTrue(app.waitFor(() -> home.findViewById(R.id.lav_treasure_box).getVisibility() == View.VISIBLE));
        home.findViewById(R.id.lav_treasure_box).performClick();
        // The detail card is found by its fragment class anywhere in the activity, not inside the
        // home view.
        assertTrue(app.waitFor(() -> find(app.activity, TreasureBoxDetailFragment.class) != null));
        View card = find(app.activity, TreasureBoxDetailFragment.class).getView();
        assertEquals("成语地图一张", text(card, R.id.card_time));
        assertEquals("现在使用", text(card, R.id.btn_ok));
        card.findViewById(R.id.btn_ok).performClick();
        // Pressing "现在使用" on a card for this entry must open the idiom game's main fragment.
        assertTrue(app.waitFor(() -> find(app.activity, IdiomMainFragment.class) != null));
    }

    @Test
    public void aDiscountBoxOfTheConfigOpensAtStartupAndLeadsToItsPayment() throws Exception {
        // This entry has a different type and state from the first test's entry, and carries a
        // "reason" and a "discount". The "reason" text is what the entry fragment must show.
        app.backend.store().put("config", new JSONObject().put("orientedBox", new JSONArray().put(new JSONObject()
                .put("type", 1).put("productType", 1).put("state", 0).put("reason", "闯关八折券").put("discount", 8))));
        app.logIn();
        // Here the box appears only after the blockade tab is opened, not right after login.
        app.click(R.id.main_tab_blockade);
        assertTrue(app.waitFor(() -> find(app.activity, TreasureBoxEntryFragment.class) != null));
        View entry = find(app.activity, TreasureBoxEntryFragment.class).getView();
        assertEquals("闯关八折券", text(entry, R.id.treasure_box_text));
        assertEquals("立即领取", text(entry, R.id.btn_ok));
        entry.findViewById(R.id.btn_ok).performClick();
        // Both conditions are checked in one wait: the entry fragment has closed and the detail
        // card has replaced it.
        assertTrue(app.waitFor(() -> find(app.activity, TreasureBoxEntryFragment.class) == null
                && find(app.activity, TreasureBoxDetailFragment.class) != null));
        find(app.activity, TreasureBoxDetailFragment.class).getView().findViewById(R.id.btn_ok).performClick();
        // The card's button for this entry leads to the payment maps page.
        assertTrue(app.waitFor(() -> find(app.activity, PaymentMapsFragment.class) != null));
    }

    @Test
    public void theBoxOfALevelPassedFirstOpensToItsPrizeWhichThePupilKeeps() throws Exception {
        Games.home(app, 0);
        Games.levels(app);
        // The starting values are set by hand, so the coin total after the prize can be worked
        // out: 5 here plus the prize's 20 gives the 25 asserted at the end.
        app.pupil.power = 20;
        app.pupil.coins = 5;
        // The path runs from the first blockade through its first "Stone", and then down two
        // nested "list" arrays to the first level. That level gets a box whose prize is 20 "金币".
        app.backend.store().list("blockade").getJSONObject(0).getJSONArray("Stone").getJSONObject(0).getJSONArray("list")
                .getJSONObject(0).getJSONArray("list").getJSONObject(0)
                .put("box", new JSONObject().put("boxType", 1).put("prizeType", 2).put("prizeName", "金币").put("prizeCount", 20));
        Games.openLevels(app);
        // Tapping the unfinished button on row 0 starts the level whose box was set above.
        Games.levelRow(app, 0).findViewById(R.id.mission_list_item_unfinish_btn).performClick();
        // These answers pass the level, which the wait below needs before the result and box
        // fragments can appear.
        Games.answer(app, PlayThroughFragment2.class, "3", "7");
        assertTrue(app.waitFor(() -> find(app.activity, ThroughResultFragment.class) != null
                && find(app.activity, TreasureBoxFragment.class) != null));
        View box = find(app.activity, TreasureBoxFragment.class).getView();
        assertTrue(app.waitFor(() -> box.findViewById(R.id.iv_box).hasOnClickListeners())); // once it has dropped in
        box.findViewById(R.id.iv_box).performClick();
        // The title is built from the prize name and count, giving "金币 +20" from prizeName and
        // prizeCount.
        assertTrue(app.waitFor(() -> "金币 +20".equals(text(box, R.id.tv_box_title))));
        assertEquals(25, app.pupil.coins);
    }
}
