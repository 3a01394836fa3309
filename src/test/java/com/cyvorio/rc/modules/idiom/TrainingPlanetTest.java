/*
 * Drives the app under Robolectric from the home screen into the training planet and through its
 * maths map, idiom and science games, checking pages, the pupil's power, coins and points, and
 * what app.backend has stored or been asked. Every test begins from the @Before setup, which seeds
 * the backend store with two servants and a two-level map; tests replace store lists before
 * opening the pages that read them. Flows wait with app.waitFor on conditions over fragments found
 * by class, then act on views by id. Private helpers open pages step by step, zip and serve map
 * packages, read private fragment fields by reflection, search view trees, and tap or drag at
 * screen coordinates.
 */
package com.cyvorio.rc.modules.idiom;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.idiom.dialog.ToolExchangeDialog;
import com.cyvorio.rc.widgets.BadgeView;
import com.cyvorio.rc.modules.play.science.ScienceQuestionFragment;
import com.cyvorio.rc.modules.play.science.widgets.DragPanel;
import com.cyvorio.rc.modules.play.science.widgets.DraggableText;
import com.cyvorio.rc.modules.play.science.widgets.DroppableImage;
import com.cyvorio.rc.modules.science.LevelMapView;
import com.cyvorio.rc.modules.science.ScienceMainFragment;
import com.cyvorio.rc.modules.science.ScienceMapFragment;
import com.cyvorio.rc.modules.science.ScienceMedalFragment;
import com.cyvorio.rc.modules.science.dialog.ScienceBoxDialog;
import com.cyvorio.rc.modules.science.ScienceResultFragment;
import com.cyvorio.rc.modules.science.VideoExplainFragment;
import com.cyvorio.rc.modules.idiom.widget.IdiomGuessCellView;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.cyvorio.rc.modules.blockade2.SelectMapFragment;
import com.cyvorio.rc.modules.gaincartoon.GameMapFragment;
import com.cyvorio.rc.modules.payment.PaymentListFragment;
import com.cyvorio.rc.modules.payment.PaymentListTest;
import com.cyvorio.rc.modules.payment.PaymentResultFragment;
import com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The training planet (the home's second cell): its servants, and through the first the maths maps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TrainingPlanetTest {
    private AppRun app;

    /**
     * JUnit gives each test a new empty directory and deletes it afterwards; mapPackage writes its
     * zips here, and the story test writes an audio file here for the backend to serve.
     */
    @Rule public TemporaryFolder files = new TemporaryFolder();

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        // Servants with index 1 and 3 give the grid at least two cells, which the flows wait for
        // before clicking position 0 for the maths map or position 1 for the idiom game.
        app.backend.store().put("servants", new JSONArray()
                .put(new JSONObject().put("index", "1").put("name", "奥数地图"))
                .put(new JSONObject().put("index", "3").put("name", "成语")));
        // A default list of one map with two levels; tests that enter a level replace it with
        // levels that hold sections and questions.
        app.backend.store().put("maps", new JSONArray()
                .put(new JSONObject().put("mapId", "1").put("title", "星际穿越").put("state", 1).put("totalNum", 2)
                        .put("levels", new JSONArray().put(new JSONObject().put("levelId", "s1").put("levelNo", "1"))
                                .put(new JSONObject().put("levelId", "s2").put("levelNo", "2")))));
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    /**
     * Also called as a step by openMathsLevel and by the maths guide test, so it must still end
     * with GameMapFragment open on map 1 for them.
     */
    @Test
    public void theMathsMapServantOpensALocalMapFromTheMapList() {
        Games.openCell(app, 1);
        // The wait requires both servants to be in the grid's adapter, not just the page to exist,
        // so position 0 is present when it is clicked.
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 2));
        GridView servants = find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan);
        servants.performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> find(app.activity, SelectMapFragment.class) != null && maps().getAdapter() != null
                && maps().getAdapter().getCount() >= 1));
        // List positions count header views first, so getHeaderViewsCount() is the position of the
        // first map row.
        maps().performItemClick(null, maps().getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> find(app.activity, GameMapFragment.class) != null));
        // The map page gets its map as the serializable argument args_mapDetailInfo; mapId 1 is
        // the map seeded in @Before or by the caller.
        assertEquals("1", ((com.cyvorio.rc.base.bean.MapDetailResult) find(app.activity, GameMapFragment.class)
                .getArguments().getSerializable("args_mapDetailInfo")).mapInfo.mapId);
    }

    /** The map list's guide waits half a second; a list left before then shows none over the servants. */
    @Test
    public void theMapListLeftBeforeItsGuideShowsLeavesTheServantsAsTheyWere() {
        Games.openCell(app, 1);
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 2));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> find(app.activity, SelectMapFragment.class) != null));
        // The back key is passed to the activity's onKeyDown directly, as a key press would
        // arrive.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.waitFor(() -> find(app.activity, SelectMapFragment.class) == null));
        // 600 ms outlasts the guide's 500 ms wait, so a guide still scheduled by the map list
        // would have shown by now.
        app.settle(600);
        assertTrue(find(app.activity, TrainingPlanFragment.class) != null);
        // The application shadow reports the popup shown most recently; having none, or one no
        // longer showing, both pass.
        android.widget.PopupWindow guide = org.robolectric.Shadows.shadowOf(app.activity.getApplication()).getLatestPopupWindow();
        assertTrue(guide == null || !guide.isShowing());
    }

    @Test
    public void aMathsMapLevelsSectionIsPlayedAndItsPassKeptForTheLevelList() throws Exception {
        // The answer card costs 20 in openMathsLevel's cardPrices, so 30 coins leave the 10
        // checked after the exchange; playing the section brings power from 20 to the 15 checked
        // later.
        app.pupil.power = 20;
        app.pupil.coins = 30;
        View player = mathsSection(Games.question("mq1", 9, 1), Games.question("mq2", 8, 2));
        // no answer card yet: one is exchanged for the pupil's coins
        player.findViewById(R.id.iv_play_squestion_answer).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, com.cyvorio.rc.modules.play.ExchangeCardDialog.class) != null));
        View exchange = find(app.activity, com.cyvorio.rc.modules.play.ExchangeCardDialog.class).getView();
        assertEquals("当前金币数：30", Games.text(exchange, R.id.total_coins_count_text));
        exchange.findViewById(R.id.exchange_btn).performClick();
        // The player's answer card count reaching 1 shows the exchange is done.
        assertTrue(app.waitFor(() -> "1".equals(Games.text(player, R.id.tv_play_squestion_answer_cnt))));
        assertEquals(10, app.pupil.coins);

        Games.answer(app, com.cyvorio.rc.modules.play.PlaySingleQuestionFragment.class, "10", "10");
        assertTrue(app.waitFor(() -> find(app.activity, com.cyvorio.rc.modules.blockade2.TrainingResultFragment.class) != null));
        View result = find(app.activity, com.cyvorio.rc.modules.blockade2.TrainingResultFragment.class).getView();
        assertEquals("闯关成功", Games.text(result, R.id.tv_tranining_result_title));
        assertEquals("+2", Games.text(result, R.id.tv_tranining_result_score));
        assertEquals(15, app.pupil.power);
        // The store keeps a record under blockade2 for this pupil and section x1, the sectionID
        // that openMathsLevel gives.
        assertTrue(app.backend.store().recorded("blockade2", app.pupil, "x1") != null);
        result.findViewById(R.id.tv_tranining_result_confirm).performClick(); // back on the level, its section shows passed
        // Leaving the result reloads the level page; the first row after the headers is section x1
        // and must now carry status 1.
        assertTrue(app.waitFor(() -> find(app.activity, com.cyvorio.rc.modules.blockade2.TrainingResultFragment.class) == null
                && ((com.cyvorio.rc.base.bean.HomeworkPassInfo.PassSection) passes().getItemAtPosition(passes().getHeaderViewsCount())).status == 1));
        assertEquals(1, all(field(com.cyvorio.rc.modules.blockade2.VideoExplainFragment.class, "challengeTips"), ImageView.class).size()); // reloaded: one marker a section
        // mapRow builds its row anew from the adapter at each check, so the wait sees the passed
        // count once the list's data has been updated rather than a row drawn earlier.
        assertTrue(app.waitFor(() -> "1/".equals(Games.text(mapRow(), R.id.tv_select_map_item_finished)))); // the map list counts the level passed
        assertEquals("1", Games.text(mapRow(), R.id.tv_select_map_item_total));
    }

    /** A spent tip card opens the question's analysis page. */
    @Test
    public void aSpentTipCardOpensTheQuestionsAnalysis() throws Exception {
        // The tip card costs 10, so one exchange takes coins from 30 to the 20 checked at the end.
        app.pupil.power = 20;
        app.pupil.coins = 30;
        View player = mathsSection(Games.question("mq1", 9, 1));
        // The first tap, with no tip card held, opens the exchange; the second, with one held,
        // spends it.
        player.findViewById(R.id.iv_play_squestion_tips).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, com.cyvorio.rc.modules.play.ExchangeCardDialog.class) != null));
        find(app.activity, com.cyvorio.rc.modules.play.ExchangeCardDialog.class).getView().findViewById(R.id.exchange_btn).performClick();
        assertTrue(app.waitFor(() -> "1".equals(Games.text(player, R.id.tv_play_squestion_tips_cnt))));
        player.findViewById(R.id.iv_play_squestion_tips).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, com.cyvorio.rc.modules.blockade.dialog.PromptDialog.class) != null));
        android.webkit.WebView page = find(app.activity, com.cyvorio.rc.modules.blockade.dialog.PromptDialog.class).getView().findViewById(R.id.content_webview);
        String url = org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl(); // the analysis of the question shown
        // The URL must start with the backend's address, name the analysis page and end with
        // questionID=mq1, the question passed to mathsSection.
        assertTrue(url, url.startsWith(app.backend.url()) && url.contains("/page/QuestionDetailAnalyze.html?") && url.endsWith("&questionID=mq1"));
        assertEquals(20, app.pupil.coins);
    }

    /** Gives a maths map whose level's section holds the questions, and opens that level from its map. */
    private void openMathsLevel(JSONObject... questions) throws Exception {
        // These card prices set what ExchangeCardDialog charges in the card tests; the map has one
        // level s1 whose one section x1 holds the given questions.
        app.backend.store().put("cardPrices", new JSONObject().put("tip", 10).put("answer", 20));
        app.backend.store().put("maps", new JSONArray().put(new JSONObject().put("mapId", "1").put("title", "星际穿越")
                .put("levels", new JSONArray().put(new JSONObject().put("levelId", "s1").put("levelNo", "1").put("knowledgePoint", "凑十法")
                        .put("sections", new JSONArray().put(new JSONObject().put("sectionID", "x1").put("sectionName", "第一关")
                                .put("questions", new JSONArray(questions))))))));
        // Runs the map-opening test's steps as a helper to reach GameMapFragment for map 1.
        theMathsMapServantOpensALocalMapFromTheMapList();
        // tapSprite needs the level_1 sprite to exist, so the wait covers both the map view and
        // the tag.
        assertTrue(app.waitFor(() -> mathsMap() != null && mathsMap().findByTag("level_1") != null));
        tapSprite(mathsMap(), "level_1");
        // Exactly one row must follow the headers: the single section x1.
        assertTrue(app.waitFor(() -> find(app.activity, com.cyvorio.rc.modules.blockade2.VideoExplainFragment.class) != null
                && passes().getAdapter() != null && passes().getCount() == passes().getHeaderViewsCount() + 1));
    }

    /** Opens the level of the questions and goes to its section's player. */
    private View mathsSection(JSONObject... questions) throws Exception {
        openMathsLevel(questions);
        // Clicks section x1, then confirms the BreakBlockadeDialog that stands between the level
        // and the player.
        passes().performItemClick(null, passes().getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> find(app.activity, com.cyvorio.rc.modules.blockade.dialog.BreakBlockadeDialog.class) != null));
        find(app.activity, com.cyvorio.rc.modules.blockade.dialog.BreakBlockadeDialog.class).getView().findViewById(R.id.action).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, com.cyvorio.rc.modules.play.PlaySingleQuestionFragment.class) != null));
        return find(app.activity, com.cyvorio.rc.modules.play.PlaySingleQuestionFragment.class).getView();
    }

    @Test
    public void theBackKeyLeavesTheMathsLevelForItsMap() throws Exception {
        openMathsLevel(Games.question("mq1", 9, 1));
        // Back pops only the level page, leaving the map page beneath it.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.waitFor(() -> find(app.activity, com.cyvorio.rc.modules.blockade2.VideoExplainFragment.class) == null));
        assertTrue(find(app.activity, GameMapFragment.class) != null);
    }

    /** The level's guide waits half a second; a level left before then shows none over the map. */
    @Test
    public void aMathsLevelLeftBeforeItsGuideShowsLeavesTheMapAsItWas() throws Exception {
        // The same one-section map as openMathsLevel, but without card prices, which this test
        // never uses.
        app.backend.store().put("maps", new JSONArray().put(new JSONObject().put("mapId", "1").put("title", "星际穿越")
                .put("levels", new JSONArray().put(new JSONObject().put("levelId", "s1").put("levelNo", "1").put("knowledgePoint", "凑十法")
                        .put("sections", new JSONArray().put(new JSONObject().put("sectionID", "x1").put("sectionName", "第一关")
                                .put("questions", new JSONArray().put(Games.question("mq1", 9, 1)))))))));
        theMathsMapServantOpensALocalMapFromTheMapList();
        assertTrue(app.waitFor(() -> mathsMap() != null && mathsMap().findByTag("level_1") != null));
        tapSprite(mathsMap(), "level_1");
        // Waiting for videoExplainData puts the back tap after the level's data has loaded but
        // within the guide's wait.
        assertTrue(app.waitFor(() -> find(app.activity, com.cyvorio.rc.modules.blockade2.VideoExplainFragment.class) != null
                && field(com.cyvorio.rc.modules.blockade2.VideoExplainFragment.class, "videoExplainData") != null));
        find(app.activity, com.cyvorio.rc.modules.blockade2.VideoExplainFragment.class).getView().findViewById(R.id.header_back).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, com.cyvorio.rc.modules.blockade2.VideoExplainFragment.class) == null));
        // As in the map list test, 600 ms passes the 500 ms wait.
        app.settle(600);
        assertTrue(find(app.activity, GameMapFragment.class) != null);
        android.widget.PopupWindow latest = org.robolectric.Shadows.shadowOf(app.activity.getApplication()).getLatestPopupWindow();
        // A popup left from the map list may still be the latest one; only one holding
        // anchor_layout would be the level's guide.
        assertTrue(latest == null || latest.getContentView().findViewById(R.id.anchor_layout) == null); // the map list's guide at most
    }

    /**
     * Reads GameMapFragment's private mapView by reflection; it can be null before the fragment
     * sets it, which the waits allow for.
     */
    private com.cyvorio.rc.modules.blockade2.gamemap.view.MapView mathsMap() {
        return field(GameMapFragment.class, "mapView");
    }

    /**
     * The level page's section list; its rows start after the header views.
     */
    private ListView passes() {
        return find(app.activity, com.cyvorio.rc.modules.blockade2.VideoExplainFragment.class).getView().findViewById(R.id.blockade_list);
    }

    @Test
    public void theIdiomServantShowsTheIdiomPackages() throws Exception {
        // Package p1 is free with one phrase worth 3 coins; p2 has a product id and a price and is
        // marked enabled and passed, yet must still show locked.
        app.backend.store().put("idiomPackages", new JSONArray().put(new JSONObject().put("id", "p1").put("name", "四字成语").put("free", true)
                .put("levels", new JSONArray().put(new JSONObject().put("levelId", 1).put("phrases", new JSONArray().put(new JSONObject()
                        .put("seq", "1").put("name", "一心一意").put("rewardCoin", 3)))))).put(new JSONObject().put("id", "p2").put("name", "歇后语")
                .put("productId", "pk2").put("price", "30").put("packageEnable", true).put("passed", true)));
        Games.openCell(app, 1);
        // The grid click below uses position 1, the second servant (index 3).
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 2));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 1, 0);
        assertTrue(app.waitFor(() -> find(app.activity, IdiomMainFragment.class) != null
                && ((ListView) find(app.activity, IdiomMainFragment.class).getView().findViewById(R.id.lv_idiom_main)).getAdapter() != null
                && ((ListView) find(app.activity, IdiomMainFragment.class).getView().findViewById(R.id.lv_idiom_main)).getAdapter().getCount() == 2));
        ListView list = find(app.activity, IdiomMainFragment.class).getView().findViewById(R.id.lv_idiom_main);
        // Rows are built straight from the adapter with no recycled view, so their texts can be
        // read whether or not the row is on screen.
        View free = list.getAdapter().getView(0, null, list);
        assertEquals("0/1", Games.text(free, R.id.tv_idiom_main_item_progress)); // none guessed yet
        assertEquals("3金币待领取", Games.text(free, R.id.tv_idiom_main_item_coin));
        assertEquals(View.GONE, free.findViewById(R.id.iv_idiom_main_item_medal).getVisibility());
        View sold = list.getAdapter().getView(1, null, list); // on sale, whatever its input says
        assertEquals(View.VISIBLE, sold.findViewById(R.id.tv_idiom_main_item_progress_locked).getVisibility());
        assertEquals(View.GONE, sold.findViewById(R.id.iv_idiom_main_item_medal).getVisibility());
    }

    private ListView maps() {
        // SelectMapFragment's list is found as the first ListView in its view tree instead of by
        // id.
        return firstList(find(app.activity, SelectMapFragment.class).getView());
    }

    private View mapRow() {
        // Builds the first map row after the headers anew at each call.
        return maps().getAdapter().getView(maps().getHeaderViewsCount(), null, maps());
    }

    /**
     * Depth-first in pre-order: returns the view itself if it is a ListView, else the first match
     * among its children in order, else null; a view that is not a ViewGroup ends the loop at
     * once.
     */
    private static ListView firstList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = firstList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A map package: the map file name.xml in MapXmlParser's format and its placeholder pictures, zipped. */
    private void mapPackage(String zip, String name, String xml) throws Exception {
        // try-with-resources closes the zip before it is served, so the archive is complete when
        // the app downloads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(files.getRoot(), zip)))) {
            // The map entry is named after name, e.g. map7.xml for openIdiomMap, and holds the
            // given XML as UTF-8 bytes.
            out.putNextEntry(new ZipEntry(name + ".xml"));
            out.write(xml.getBytes("UTF-8"));
            for (String picture : new String[]{"bg.png", "n.png"}) {
                out.putNextEntry(new ZipEntry(picture));
                // Each picture is a 10 by 10 bitmap compressed as PNG straight into the open
                // entry; putNextEntry closes the entry before it.
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Serves the whole temporary folder, so every zip written in the test, such as
        // science10.zip and science9.zip, can be fetched.
        app.backend.serveFiles(files.getRoot());
    }

    private static void tapSprite(com.cyvorio.rc.modules.blockade2.gamemap.view.MapScene map, String tag) {
        // Callers wait for the tag first, since a missing sprite would fail here; the tap lands at
        // the sprite's position plus half its width and height, its centre.
        BaseSprite sprite = map.findByTag(tag);
        IdiomMapViewTest.tap(map, sprite.getPosition().x + sprite.getWidth() / 2, sprite.getPosition().y + sprite.getHeight() / 2);
    }

    /** Opens the map of the idiom package 7 (with the given fields and levels after its first), from the training planet's idiom game. */
    private void openIdiomMap(JSONObject pack, JSONObject... moreLevels) throws Exception {
        // Entering a level costs power; openGuess's test checks 15 after starting from 20.
        app.pupil.power = 20;
        // The map layout is IdiomMapViewTest.MAP, zipped as map7.xml inside idiom7.zip, the file
        // named by the pack's package field.
        mapPackage("idiom7.zip", "map7", IdiomMapViewTest.MAP);
        // Three tools, of which only t3 has a cost, 5, which the tool test pays from 12 coins to
        // reach 7.
        app.backend.store().put("idiomTools", new JSONArray().put(new JSONObject().put("id", "t1").put("name", "提示"))
                .put(new JSONObject().put("id", "t2").put("name", "去错")).put(new JSONObject().put("id", "t3").put("name", "冰冻").put("cost", 5)));
        // The pack passed in is changed in place: id 7, status 1, the zip name, and a first level
        // whose phrase rewards 3 coins and 2 points and offers 24 characters in guessWords.
        app.backend.store().put("idiomPackages", new JSONArray().put(pack.put("id", "7").put("name", "四字成语").put("status", "1")
                .put("package", "idiom7.zip").put("levels", new JSONArray()
                        .put(new JSONObject().put("levelId", 1).put("phrases", new JSONArray().put(new JSONObject().put("seq", "1")
                                .put("name", "一心一意").put("fixWord", "一心一意").put("rewardCoin", 3).put("rewardIntegral", 2)
                                .put("guessWords", "一心一意天地人和山水日月春夏秋冬东南西北金木水火")))))));
        // Extra levels are appended to this same pack's levels array, after level 1.
        for (JSONObject level : moreLevels) {
            pack.getJSONArray("levels").put(level);
        }
        Games.openCell(app, 1);
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 2));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 1, 0);
        // Exactly one package row, this pack, must be listed before position 0 is clicked.
        assertTrue(app.waitFor(() -> find(app.activity, IdiomMainFragment.class) != null
                && ((ListView) find(app.activity, IdiomMainFragment.class).getView().findViewById(R.id.lv_idiom_main)).getAdapter().getCount() == 1));
        ((ListView) find(app.activity, IdiomMainFragment.class).getView().findViewById(R.id.lv_idiom_main)).performItemClick(null, 0, 0);

        // The map is ready once its level_1 sprite exists.
        assertTrue(app.waitFor(() -> find(app.activity, IdiomMapFragment.class) != null && idiomMap() != null
                && idiomMap().findByTag("level_1") != null));
    }

    /** Opens the guess of the idiom package's first phrase. */
    private void openGuess() throws Exception {
        openIdiomMap(new JSONObject().put("free", true));
        tapSprite(idiomMap(), "level_1");
        startGuess();
    }

    /** From the level's phrases, starts the guess of its first. */
    private void startGuess() {
        // Waits until the level's phrases are laid out in item_content before looking one up.
        assertTrue(app.waitFor(() -> find(app.activity, IdiomMapFragment2.class) != null
                && ((ViewGroup) find(app.activity, IdiomMapFragment2.class).getView().findViewById(R.id.item_content)).getChildCount() > 0));
        // findViewWithTag compares with equals, so the tag must be the Integer 0, not the string
        // 0.
        View phrase = find(app.activity, IdiomMapFragment2.class).getView().findViewWithTag(0);
        phrase.performClick();
        assertTrue(app.waitFor(() -> find(app.activity, MessageDialog.class) != null));
        // After the start dialog is confirmed the guess page must show 24 cells, the character
        // count of guessWords in openIdiomMap.
        assertTrue(Games.clickText(find(app.activity, MessageDialog.class).getView(), "确定"));

        assertTrue(app.waitFor(() -> find(app.activity, IdiomGuessFragment.class) != null && cells().size() == 24));
    }

    /** Taps the letters of 一心一意 in turn and waits for the result page. */
    private void guessRight() {
        // For each of the four characters, clicks the first cell holding it with item index 0 and
        // breaks, so one cell is tapped per character; 500 ms between taps lets each tap's
        // handling run before the next.
        for (char c : "一心一意".toCharArray()) {
            for (IdiomGuessCellView cell : cells()) {
                if (cell.getGuessItem().character == c && cell.getGuessItem().index == 0) {
                    cell.performClick();
                    app.settle(500);
                    break;
                }
            }
        }
        assertTrue(app.waitFor(() -> find(app.activity, IdiomResultFragment.class) != null));
    }

    @Test
    public void anIdiomOfTheLevelMapFromThePackageIsGuessedAndKept() throws Exception {
        openGuess();
        // Starting the guess cost 5 power (20 to 15); the right guess then adds the phrase's
        // rewardCoin 3 and rewardIntegral 2.
        assertEquals(15, app.pupil.power);
        guessRight();
        assertEquals(3, app.pupil.coins);
        assertEquals(2, app.pupil.points);
        View result = find(app.activity, IdiomResultFragment.class).getView(); // a win's buttons only, the learn button of a free package's phrase among them
        assertTrue(result.findViewById(R.id.btn_success_exit).isShown());
        assertFalse(result.findViewById(R.id.btn_fail_replay).isShown());
        assertTrue(result.findViewById(R.id.btn_success_booklist).isShown());
        assertEquals("学成语得星星", Games.text(result, R.id.btn_success_booklist));

        // guessed a second time, the phrase is learned: its learn button offers no star
        result.findViewById(R.id.btn_success_exit).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, IdiomMedalFragment.class) != null)); // the level passed wins its medal
        find(app.activity, IdiomMedalFragment.class).getView().findViewById(R.id.idiom_medal_ok).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, IdiomMedalFragment.class) == null));
        // After the medal is closed, the same level is tapped again and its phrase guessed a
        // second time.
        tapSprite(idiomMap(), "level_1");
        startGuess();
        guessRight();
        assertEquals("学成语", Games.text(find(app.activity, IdiomResultFragment.class).getView(), R.id.btn_success_booklist));
    }

    @Test
    public void anIdiomGuessOutOfTimeIsLostWithTheFailButtonsOnly() throws Exception {
        openGuess();
        // 181 seconds is one past the three minutes of 180, so the deadline falls inside the idled
        // time.
        ShadowLooper.idleMainLooper(181, TimeUnit.SECONDS); // the guess's three minutes run out
        assertTrue(app.waitFor(() -> find(app.activity, IdiomResultFragment.class) != null));
        View result = find(app.activity, IdiomResultFragment.class).getView();
        assertTrue(result.findViewById(R.id.btn_fail_replay).isShown());
        assertFalse(result.findViewById(R.id.btn_success_exit).isShown());
    }

    @Test
    public void anIdiomPackageNotMadeFreeOffersItsPurchaseAndStaysUnpaid() throws Exception {
        // The store entry for product pk7 with its prices, which the payment pages list.
        app.backend.store().put("packages", new JSONArray().put(new JSONObject().put("productId", "pk7")
                .put("title", "四字成语").put("discountPrice", "30").put("couponPrice", "25").put("vipPrice", "20").put("withDiscount", true)));
        // Not free: with product pk7 at 30 the map shows its buy button, and a level tap asks to
        // unlock.
        openIdiomMap(new JSONObject().put("productId", "pk7").put("price", "30"));
        assertEquals(View.VISIBLE, find(app.activity, IdiomMapFragment.class).getView().findViewById(R.id.idiom_map_buy).getVisibility());
        tapSprite(idiomMap(), "level_1");
        assertTrue(app.waitFor(() -> find(app.activity, MessageDialog.class) != null));
        assertTrue(Games.clickText(find(app.activity, MessageDialog.class).getView(), "解锁地图"));
        assertTrue(app.waitFor(() -> PaymentListTest.find(app, PaymentListFragment.class, R.id.tv_map_lock) != null));
        PaymentListTest.find(app, PaymentListFragment.class, R.id.tv_map_lock).performClick();
        assertTrue(app.waitFor(() -> PaymentListTest.page(app, PaymentStyleSelectFragment.class) != null));
        app.settle(300);
        // Pays through PaymentListTest.pay with null; the result page then shows no success panel,
        // so the package stays unpaid.
        PaymentListTest.pay(app, null);
        assertTrue(app.waitFor(() -> PaymentListTest.page(app, PaymentResultFragment.class) != null));
        assertEquals(View.GONE, PaymentListTest.find(app, PaymentResultFragment.class, R.id.ll_payment_success_pannel).getVisibility());
    }

    @Test
    public void theBookshelfOfAPackageMadeFreeShowsItsPhrasesUnlocked() throws Exception {
        openIdiomMap(new JSONObject().put("free", true));
        // Before any guess, the map's start button reads 0 of the 1 phrase.
        assertEquals("0/1", Games.text(find(app.activity, IdiomMapFragment.class).getView(), R.id.idiom_map_btn_start)); // the map's learn button as the bookshelf
        find(app.activity, IdiomMapFragment.class).getView().findViewById(R.id.idiom_goto_bookshelf).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, IdiomBookshelfFragment.class) != null && shelf().getCount() == 1));
        View bookshelf = find(app.activity, IdiomBookshelfFragment.class).getView();
        assertEquals("0/1", Games.text(bookshelf, R.id.idiom_learn_progress));
        assertEquals(View.GONE, bookshelf.findViewById(R.id.idiom_unlock_bookshelf_rl).getVisibility());
        assertFalse(bookshelf.findViewById(R.id.idiom_unlock_bookshelf_btn).isShown());
        assertEquals("一心一意", Games.text(shelf().getAdapter().getView(0, null, shelf()), R.id.iv_idiom_bookshelf_item_name));
    }

    /** A phrase learned from the bookshelf before it is guessed is no guess: the next level stays shut, and its guess then pays. */
    @Test
    public void aPhraseLearnedBeforeItIsGuessedOpensNoLevelAndItsGuessThenPays() throws Exception {
        // Level 2's phrase has no reward or guess words; it is here as a second shelf item and as
        // a level that must stay shut.
        openIdiomMap(new JSONObject().put("free", true), new JSONObject().put("levelId", 2).put("phrases", new JSONArray()
                .put(new JSONObject().put("seq", "2").put("name", "三心二意"))));
        find(app.activity, IdiomMapFragment.class).getView().findViewById(R.id.idiom_goto_bookshelf).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, IdiomBookshelfFragment.class) != null && shelf().getCount() == 2));
        shelf().performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> find(app.activity, IdiomLearnFragment.class) != null));
        // Clicking the name row submits progress once to /phrase/guess/submit-progress, and the
        // dialog that follows is confirmed.
        find(app.activity, IdiomLearnFragment.class).getView().findViewById(R.id.rl_idiom_learn_name).performClick(); // its star
        assertTrue(app.waitFor(() -> app.backend.asked("/phrase/guess/submit-progress") == 1 && find(app.activity, MessageDialog.class) != null));
        assertTrue(Games.clickText(find(app.activity, MessageDialog.class).getView(), "确认"));
        // Closes the learn page, then the bookshelf, innermost first, to return to the map.
        find(app.activity, IdiomLearnFragment.class).finish();
        find(app.activity, IdiomBookshelfFragment.class).finish();
        app.settle(500);
        // Learning from the bookshelf paid nothing: coins are still 0.
        assertEquals(0, app.pupil.coins);

        // Level 2 stays shut: its tap shows a dialog, and once that is confirmed no phrase page
        // opens.
        tapSprite(idiomMap(), "level_2");
        assertTrue(app.waitFor(() -> find(app.activity, MessageDialog.class) != null));
        assertTrue(Games.clickText(find(app.activity, MessageDialog.class).getView(), "确认"));
        assertEquals(null, find(app.activity, IdiomMapFragment2.class));
        tapSprite(idiomMap(), "level_1");
        startGuess();
        guessRight();
        // The guess that comes after learning still pays the phrase's 3 coins.
        assertEquals(3, app.pupil.coins);
    }

    /** A phrase's story, not yet on the phone, is fetched on the first tap of its listen button and its page opens. */
    @Test
    public void aPhrasesStoryIsFetchedAndItsPageOpens() throws Exception {
        openIdiomMap(new JSONObject().put("free", true));
        // Writes a three-byte file into the served folder and sets its URL on the stored first
        // phrase after the map is open but before the bookshelf is.
        java.nio.file.Files.write(new File(files.getRoot(), "story1.mp3").toPath(), new byte[]{1, 2, 3});
        app.backend.store().list("idiomPackages").getJSONObject(0).getJSONArray("levels").getJSONObject(0).getJSONArray("phrases")
                .getJSONObject(0).put("storyAudioUrl", app.backend.fileUrl("story1.mp3"));
        find(app.activity, IdiomMapFragment.class).getView().findViewById(R.id.idiom_goto_bookshelf).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, IdiomBookshelfFragment.class) != null && shelf().getCount() == 1));
        shelf().performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> find(app.activity, IdiomLearnFragment.class) != null));
        find(app.activity, IdiomLearnFragment.class).getView().findViewById(R.id.idiom_learn_listen_btn).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, IdiomReadStoryFragment.class) != null));
    }

    private GridView shelf() {
        return find(app.activity, IdiomBookshelfFragment.class).getView().findViewById(R.id.gv_idiom_bookshelf);
    }

    @Test
    public void anIdiomToolIsBoughtWithCoinsThenUsedInTheGuess() throws Exception {
        // Tool t3 costs 5, so 12 coins leave the 7 waited for after the exchange.
        app.pupil.coins = 12;
        openGuess();
        View guess = find(app.activity, IdiomGuessFragment.class).getView();
        guess.findViewById(R.id.iv_idiom_guess_tools_3).performClick(); // none held: the exchange
        assertTrue(app.waitFor(() -> find(app.activity, ToolExchangeDialog.class) != null));
        find(app.activity, ToolExchangeDialog.class).getView().findViewById(R.id.btn_ok).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, ToolExchangeDialog.class) == null && app.pupil.coins == 7));
        // all lists views in pre-order, so index 2 is the third BadgeView on the guess page, read
        // here as tool 3's count.
        BadgeView freezes = all(guess, BadgeView.class).get(2);
        assertEquals("1", freezes.getText().toString());
        guess.findViewById(R.id.iv_idiom_guess_tools_3).performClick(); // one held: used
        assertTrue(app.waitFor(() -> find(app.activity, MessageDialog.class) != null));
        assertTrue(Games.clickText(find(app.activity, MessageDialog.class).getView(), "确定"));
        // Using the only tool held hides its badge rather than showing 0.
        assertTrue(app.waitFor(() -> freezes.getVisibility() == View.GONE));
        guess.findViewById(R.id.iv_idiom_guess_tools_3).performClick(); // none left: the exchange again
        assertTrue(app.waitFor(() -> find(app.activity, ToolExchangeDialog.class) != null));
    }

    /** Opens the science game's map 9 (with the given fields) of one level, whose section s1 has one question. */
    private void openScienceMap(JSONObject map, java.util.concurrent.Callable<?> signedIn) throws Exception {
        // The science test checks 15 after entering, starting from this 20.
        app.pupil.power = 20;
        mapPackage("science9.zip", "map9", IdiomMapViewTest.MAP);
        // The servants are replaced by a single one, index 4, so grid position 0 is the science
        // game.
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "4").put("name", "科学")));
        // The map passed in is changed in place into map 9 of kind science, whose one level's
        // section s1 rewards 4 coins and holds one question with right answer B among options A to
        // C.
        app.backend.store().put("maps", new JSONArray().put(map.put("mapId", "9").put("packageId", "9").put("name", "昆虫世界")
                .put("kind", "science").put("package", "science9.zip").put("levels", new JSONArray().put(new JSONObject()
                        .put("levelId", 1).put("sectionName", "昆虫").put("sections", new JSONArray().put(new JSONObject()
                                .put("sectionId", "s1").put("sectionName", "蝴蝶").put("rewardCount", 4).put("questions", new JSONArray()
                                        .put(new JSONObject().put("questionId", "sq1").put("text", "蝴蝶有几对翅膀").put("rightAnswer", "B")
                                                .put("options", new JSONArray().put(new JSONObject().put("code", "A").put("item", "一对"))
                                                        .put(new JSONObject().put("code", "B").put("item", "两对"))
                                                        .put(new JSONObject().put("code", "C").put("item", "三对")))))))))));
        // Logs in anew to get the home page; signedIn then runs before any science page loads, so
        // the store changes, preferences or posts it makes are in place.
        View home = app.logIn().getView();
        signedIn.call(); // what the pupil did before, through the stand-in's routes
        // The home grid must hold at least two children before child 1 is clicked.
        assertTrue(app.waitFor(() -> ((ViewGroup) home.findViewById(R.id.gl_blockade_grid)).getChildCount() > 1));
        ((ViewGroup) home.findViewById(R.id.gl_blockade_grid)).getChildAt(1).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 1));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 0, 0);
        // The science list must show as many rows as the store has maps, which counts a map that
        // signedIn added.
        assertTrue(app.waitFor(() -> find(app.activity, ScienceMainFragment.class) != null
                && ((ListView) find(app.activity, ScienceMainFragment.class).getView().findViewById(R.id.lv_idiom_main)).getAdapter().getCount() == app.backend.store().list("maps").length()));
        ((ListView) find(app.activity, ScienceMainFragment.class).getView().findViewById(R.id.lv_idiom_main)).performItemClick(null, 0, 0);

        assertTrue(app.waitFor(() -> find(app.activity, ScienceMapFragment.class) != null && scienceMap() != null
                && scienceMap().findByTag("level_1") != null));
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone's height: the player's page stacks its question, options and slot from the top
    public void aScienceSectionOfTheMapFromThePackageIsPlayedToItsResult() throws Exception {
        openScienceMap(new JSONObject().put("free", true), () -> { // a pupil who saw the player's guide before: its clock starts with the question
            // Written inside signedIn, after logIn, so the key joins science_guide_play with the
            // user id AppUtils gives for the logged-in pupil.
            com.solsabex.framework.utils.PrefsUtils.putBoolean("science_guide_play" + com.cyvorio.rc.modules.util.AppUtils.getUserId(), false);
            return null;
        });
        tapSprite(scienceMap(), "level_1");
        assertTrue(app.waitFor(() -> find(app.activity, VideoExplainFragment.class) != null && sections().getAdapter() != null
                && sections().getAdapter().getCount() == sections().getHeaderViewsCount() + 1));
        // Clicks the section's row, the first after the headers, then confirms the dialog that
        // comes before the player.
        sections().performItemClick(null, sections().getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> find(app.activity, MessageDialog.class) != null));
        assertTrue(Games.clickText(find(app.activity, MessageDialog.class).getView(), "确定"));

        // Three DraggableText views, one for each option A to C, show the player is ready.
        assertTrue(app.waitFor(() -> find(app.activity, ScienceQuestionFragment.class) != null
                && all(find(app.activity, ScienceQuestionFragment.class).getView(), DraggableText.class).size() == 3));
        // Entering cost 5 power, 20 to 15.
        assertEquals(15, app.pupil.power);
        View player = find(app.activity, ScienceQuestionFragment.class).getView();
        assertEquals("蝴蝶有几对翅膀", Games.text(player, R.id.tv_play_science_content));
        for (DraggableText option : all(player, DraggableText.class)) {
            if ("B".equals(option.getChoice())) { // the pupil drags the right option onto the answer's slot
                // Drags option B onto the first drop slot inside the first DragPanel.
                drag(all(player, DragPanel.class).get(0), option, all(player, DroppableImage.class).get(0));
            }
        }
        assertTrue(app.waitFor(() -> find(app.activity, ScienceResultFragment.class) != null));
        assertTrue(Games.text(find(app.activity, ScienceResultFragment.class).getView(), R.id.tv_result_usetime).startsWith("用时:00:0"));
        // The section's rewardCount of 4 is paid for the right answer.
        assertEquals(4, app.pupil.coins);
        // Two requests to the level page's endpoint: the first opening and the reload after the
        // result.
        assertTrue(app.waitFor(() -> app.backend.asked("/science/science-video-explain") == 2)); // the result reloads the level's page
        app.settle(300);
        assertEquals(1, all(field(VideoExplainFragment.class, "blockadeLayout"), ImageView.class).size()); // a star a section
    }

    @Test
    public void aSecondScienceMapOpensOnceTheFirstIsLeft() throws Exception {
        // Zips map 10's package first; openScienceMap then adds science9.zip to the same served
        // folder.
        mapPackage("science10.zip", "map10", IdiomMapViewTest.MAP);
        // Copies map 9 through its JSON text, so setting mapId 10, packageId 10 and the zip on the
        // copy leaves map 9 as it was, then appends the copy as a second map.
        openScienceMap(new JSONObject().put("free", true), () -> app.backend.store().list("maps").put(new JSONObject(app.backend.store()
                .list("maps").getJSONObject(0).toString()).put("mapId", "10").put("packageId", "10").put("package", "science10.zip")));
        // The medal page shown on a first visit must be closed before the back key can reach the
        // map page.
        assertTrue(app.waitFor(() -> find(app.activity, ScienceMedalFragment.class) != null)); // the map's medal, on a first visit
        find(app.activity, ScienceMedalFragment.class).getView().findViewById(R.id.medal_boot_enter_btn).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, ScienceMedalFragment.class) == null));
        // Back leaves map 9 for the science list, where row 1 is map 10.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.waitFor(() -> find(app.activity, ScienceMapFragment.class) == null));
        ((ListView) find(app.activity, ScienceMainFragment.class).getView().findViewById(R.id.lv_idiom_main)).performItemClick(null, 1, 0);
        assertTrue(app.waitFor(() -> find(app.activity, ScienceMapFragment.class) != null && scienceMap() != null
                && "10".equals(scienceMap().mapInfo.mapId)));
    }

    /** The science level's guide waits half a second too; a level left before then shows none over the map. */
    @Test
    public void aScienceLevelLeftBeforeItsGuideShowsLeavesTheMapAsItWas() throws Exception {
        openScienceMap(new JSONObject().put("free", true), () -> null);
        tapSprite(scienceMap(), "level_1");
        assertTrue(app.waitFor(() -> find(app.activity, VideoExplainFragment.class) != null
                && field(VideoExplainFragment.class, "videoInfo") != null));
        find(app.activity, VideoExplainFragment.class).getView().findViewById(R.id.header_back).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, VideoExplainFragment.class) == null));
        app.settle(600);
        assertTrue(find(app.activity, ScienceMapFragment.class) != null);
        android.widget.PopupWindow guide = org.robolectric.Shadows.shadowOf(app.activity.getApplication()).getLatestPopupWindow();
        assertTrue(guide == null || !guide.isShowing());
    }

    @Test
    public void aScienceLevelNotBoughtIsUnlockedWithAKey() throws Exception {
        // keyCount 1 and no free flag: the level is locked and the map shows one key.
        openScienceMap(new JSONObject().put("keyCount", 1), () -> null);
        assertEquals("x1", Games.text(find(app.activity, ScienceMapFragment.class).getView(), R.id.idiom_map_key_cnt));
        tapSprite(scienceMap(), "level_1");
        assertTrue(app.waitFor(() -> find(app.activity, MessageDialog.class) != null));
        assertTrue(Games.clickText(find(app.activity, MessageDialog.class).getView(), "确定"));
        // Confirming spends the key, x1 to x0, and the next tap opens the level.
        assertTrue(app.waitFor(() -> "x0".equals(Games.text(find(app.activity, ScienceMapFragment.class).getView(), R.id.idiom_map_key_cnt))));
        tapSprite(scienceMap(), "level_1");
        assertTrue(app.waitFor(() -> find(app.activity, VideoExplainFragment.class) != null));
    }

    @Test
    public void aScienceLevelNotReachedOnAMapWithNoBoxesSaysSo() throws Exception {
        // Adds an empty level 2 after sign-in; with no boxes on the map, tapping it shows the
        // message checked below.
        openScienceMap(new JSONObject().put("free", true), () -> app.backend.store().list("maps").getJSONObject(0).getJSONArray("levels")
                .put(new JSONObject().put("levelId", 2).put("sections", new JSONArray()))); // the map's second level
        tapSprite(scienceMap(), "level_2");
        assertTrue(app.waitFor(() -> find(app.activity, MessageDialog.class) != null));
        assertTrue(Games.shows(find(app.activity, MessageDialog.class).getView(), "前面关卡都三星才能闯关哦"));
    }

    @Test
    public void theBoxAfterAPassedScienceLevelOpensToItsCoins() throws Exception {
        // One box after level 1, of type 3, holding 6; its sprite is tagged bag_1.
        openScienceMap(new JSONObject().put("free", true).put("boxes", new JSONArray().put(new JSONObject().put("afterLevel", "1").put("type", 3).put("count", 6))),
                () -> { // the pupil passed the level's section earlier
                    // Posts the right answer B for sq1 as the signed-in pupil, with the pupil's
                    // token in the query string.
                    java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(app.backend.url()
                            + "/play/submit-science-answers?token=" + app.pupil.token).openConnection();
                    post.setDoOutput(true);
                    post.getOutputStream().write(new JSONObject().put("sectionId", "s1").put("answerList", new JSONArray()
                            .put(new JSONObject().put("questionId", "sq1").put("answer", "B"))).toString().getBytes("UTF-8"));
                    // getResponseCode sends the request and waits for the reply, so the pass is
                    // recorded before the science pages open.
                    return post.getResponseCode();
                });
        // The earlier pass already paid rewardCount 4.
        assertEquals(4, app.pupil.coins);
        ListView maps = find(app.activity, ScienceMainFragment.class).getView().findViewById(R.id.lv_idiom_main);
        View row = maps.getAdapter().getView(0, null, maps); // the map's list counts the level passed and the coins taken
        assertEquals("1/1", Games.text(row, R.id.tv_science_star));
        // 4 coins taken of 10 in all: the section's 4 plus the box's 6.
        assertEquals("4/10", Games.text(row, R.id.tv_science_coin));
        tapSprite(scienceMap(), "bag_1");
        assertTrue(app.waitFor(() -> find(app.activity, ScienceBoxDialog.class) != null));
        assertTrue(Games.shows(find(app.activity, ScienceBoxDialog.class).getView(), "金币 + 6"));
        // The box pays 6 more: 4 + 6 = 10.
        assertEquals(10, app.pupil.coins);
    }

    /** Drags view from its centre to the centre of target within panel, as a finger would. */
    private void drag(View panel, View view, View target) {
        // Window locations are made relative to panel, since the events go to panel: a view at
        // window x 140 in a panel at x 40 with width 80 starts at 140 - 40 + 40 = 140.
        int[] origin = new int[2];
        int[] from = new int[2];
        int[] to = new int[2];
        panel.getLocationInWindow(origin);
        view.getLocationInWindow(from);
        target.getLocationInWindow(to);
        float x = from[0] - origin[0] + view.getWidth() / 2f;
        float y = from[1] - origin[1] + view.getHeight() / 2f;
        float toX = to[0] - origin[0] + target.getWidth() / 2f;
        float toY = to[1] - origin[1] + target.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // Every event shares downTime now; each move is stamped 20 ms after the last.
        panel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves step along a straight line; step 5 is halfway, x + (toX - x) * 5 / 10.
        for (int step = 1; step <= 10; step++) {
            panel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + step * 20, android.view.MotionEvent.ACTION_MOVE,
                    x + (toX - x) * step / 10, y + (toY - y) * step / 10, 0));
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS); // the finger moves on as the screen is drawn
        }
        // UP comes at now + 300, after the last move at now + 200, at the target's centre; the 300
        // ms settle then lets the drop be handled.
        panel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 300, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
        app.settle(300);
    }

    private ListView sections() {
        return find(app.activity, VideoExplainFragment.class).getView().findViewById(R.id.blockade_list);
    }

    /**
     * The map views are private fields read by reflection, so these names must match the
     * fragments' own declarations.
     */
    private IdiomMapView idiomMap() {
        return field(IdiomMapFragment.class, "mapView");
    }

    private LevelMapView scienceMap() {
        return field(ScienceMapFragment.class, "levelMapView");
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Class<?> page, String name) {
        try {
            java.lang.reflect.Field field = page.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(find(app.activity, page));
        } catch (ReflectiveOperationException e) {
            // A missing field or a failed access makes the test fail with the cause attached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every guess cell on the guess page, in view order.
     */
    private java.util.List<IdiomGuessCellView> cells() {
        return all(find(app.activity, IdiomGuessFragment.class).getView(), IdiomGuessCellView.class);
    }

    /**
     * Pre-order: the view itself, then each child's matches in child order; index lookups such as
     * get(0) and get(2) rely on this fixed order.
     */
    private static <T> java.util.List<T> all(View view, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
