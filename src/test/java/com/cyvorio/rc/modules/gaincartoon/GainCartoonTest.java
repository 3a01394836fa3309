/*
 * Drives the whole app through AppRun to check the boxes on a maths map. A test writes a cartoon
 * package into a temporary folder that the backend serves, puts map, level and box records into
 * the backend store, then walks the UI from the games' home through the training plan grid and the
 * map list into GameMapFragment. Map sprites are found by tag on the MapView, which is read by
 * reflection, and are tapped at their centres; box states are read through IdiomMapViewTest.state.
 * One test follows a box from openable to opened and on into the cartoon reader; the other lists a
 * level-less map beside the first.
 */
package com.cyvorio.rc.modules.gaincartoon;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.blockade2.SelectMapFragment;
import com.cyvorio.rc.modules.blockade2.gamemap.view.MapScene;
import com.cyvorio.rc.modules.blockade2.gamemap.view.MapView;
import com.cyvorio.rc.modules.cartoon.CartoonReaderFragment;
import com.cyvorio.rc.modules.homework.HomeworkTest;
import com.cyvorio.rc.modules.idiom.IdiomMapViewTest;
import com.cyvorio.rc.modules.idiom.TrainingPlanFragment;
import com.cyvorio.rc.modules.unlock.dialog2.PropDialog;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.animation.sprite.BaseSprite;
import uk.co.senab.photoview.PhotoViewAttacher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Cartoons earned on a maths map of the training planet: a passed level's box opened gives a page of the map's cartoon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GainCartoonTest {
    /**
     * Created at the start of each test rather than in a Before method; stop shuts it down after
     * every test.
     */
    private AppRun app;

    /**
     * JUnit creates this folder before each test and deletes it after; cartoonPackage writes into
     * it and the backend serves its files.
     */
    @Rule public TemporaryFolder files = new TemporaryFolder();

    @After
    public void stop() {
        app.stop();
    }

    /** The map's cartoon package: the cartoon header ('y', layout, type, 'z', version, a byte, 'c') and a zip of its pages. */
    private void cartoonPackage(String name, int pages) throws Exception {
        // The pages are zipped in memory first so the header can precede them in one file. The
        // header is 'y' (1 byte), a short (2), a byte (1), 'z' (1), a short (2), a byte (1) and
        // 'c' (1): 9 bytes before the zip starts.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Entries are numbered from 1, so 3 pages give cartoon_1.png to cartoon_3.png, each a
            // 10 by 10 PNG. The reader is later expected to list all 3.
            for (int i = 1; i <= pages; i++) {
                out.putNextEntry(new ZipEntry("cartoon_" + i + ".png"));
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // DataOutputStream writes each short big-endian, high byte first.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(files.getRoot(), name)))) {
            out.writeByte('y');
            out.writeShort(1);
            out.writeByte(1);
            out.writeByte('z');
            out.writeShort(1);
            out.writeByte(0);
            out.writeByte('c');
            out.write(zip.toByteArray());
        }
        // The name given here must match the map's package field in the store; it is cartoon1.bin
        // in both tests.
        app.backend.serveFiles(files.getRoot());
    }

    private GameMapFragment openMap() {
        // ListView positions count header views, so the first map row sits at
        // getHeaderViewsCount(). The wait needs the fragment, its MapView and the bag_3 sprite,
        // because the sprites appear only after the page shows; in both tests the first map has a
        // box on level s3.
        ListView maps = list(find(app.activity, SelectMapFragment.class).getView());
        maps.performItemClick(null, maps.getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> find(app.activity, GameMapFragment.class) != null && map() != null && map().findByTag("bag_3") != null));
        return find(app.activity, GameMapFragment.class);
    }

    /**
     * Depth-first search that returns the first ListView found, the view itself included, or null.
     * The loop condition rechecks instanceof ViewGroup, so a leaf view ends the loop at once.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the fragment's private mapView field by reflection and needs a GameMapFragment on
     * screen; openMap's wait checks for one before calling this. Reflection errors become
     * IllegalStateException, so a renamed field fails the test at once.
     */
    private MapView map() {
        try {
            java.lang.reflect.Field field = GameMapFragment.class.getDeclaredField("mapView");
            field.setAccessible(true);
            return (MapView) field.get(find(app.activity, GameMapFragment.class));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Taps the sprite's centre: its position plus half its width and height. A sprite at (100, 40)
     * that is 60 wide and 30 high is tapped at (130, 55).
     */
    private static void tap(MapScene map, String tag) {
        BaseSprite sprite = map.findByTag(tag);
        IdiomMapViewTest.tap(map, sprite.getPosition().x + sprite.getWidth() / 2, sprite.getPosition().y + sprite.getHeight() / 2);
    }

    /** The six levels s1 to s6 of a map. */
    private static JSONArray levels() throws Exception {
        // i = 3 gives levelId s3 and levelNo "3"; the number is stored as a string, not an int.
        JSONArray levels = new JSONArray();
        for (int i = 1; i <= 6; i++) {
            levels.put(new JSONObject().put("levelId", "s" + i).put("levelNo", String.valueOf(i)));
        }
        return levels;
    }

    /** From the games' home, opens the maths maps' list (the first training plan). */
    private void openMapList() {
        // Cell 1 of the games' home leads to the training plans. The grid's first item is clicked
        // only after its adapter holds at least one plan.
        Games.openCell(app, 1);
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 1));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 0, 0);
    }

    @Test
    public void thePassedLevelsBoxOpensAPageOfTheMapsCartoonWhichTheReaderThenShows() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        cartoonPackage("cartoon1.bin", 3);
        JSONArray levels = levels();
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "1").put("name", "奥数地图")));
        // One map of 6 levels whose package is the file just written. Its boxes sit on levels s3
        // and s6, and only s3 is marked passed below.
        app.backend.store().put("maps", new JSONArray().put(new JSONObject().put("mapId", "1").put("title", "星际穿越").put("state", 1)
                .put("totalNum", 6).put("levels", levels).put("package", "cartoon1.bin").put("cartoonCount", 1)
                .put("boxes", new JSONArray()
                        .put(new JSONObject().put("bagId", "bag1").put("boxNo", 1).put("index", 1).put("desc", "获得漫画第2页").put("levelId", "s3"))
                        .put(new JSONObject().put("bagId", "bag2").put("boxNo", 2).put("index", 2).put("desc", "获得漫画第3页").put("levelId", "s6")))));
        // the pupil has passed level 3: the record a map level's hand-in keeps (the stand-in serves no maths level play yet)
        app.backend.store().record("mapLevel", app.pupil, "s3", new JSONObject().put("levelId", "s3"));

        openMapList();
        // The list's adapter is filled only when the map data arrives, so openMap waits until it
        // holds a row.
        assertTrue(app.waitFor(() -> find(app.activity, SelectMapFragment.class) != null
                && list(find(app.activity, SelectMapFragment.class).getView()).getAdapter() != null
                && list(find(app.activity, SelectMapFragment.class).getView()).getAdapter().getCount() >= 1));
        GameMapFragment first = openMap();
        if (find(app.activity, MedalBootFragment.class) != null) { // the map's opening page, shown once
            find(app.activity, MedalBootFragment.class).getView().findViewById(R.id.tv_boot_ok).performClick();
            app.settle(300);
        }
        assertEquals(1, IdiomMapViewTest.state(map(), "bag_3")); // the passed level's box can be opened
        assertEquals(2, IdiomMapViewTest.state(map(), "bag_6")); // the box of a level not passed stays shut

        // The openable box shows a PropDialog with the box's desc as its title and a picture from
        // the cartoon package.
        tap(map(), "bag_3");
        assertTrue(app.waitFor(() -> find(app.activity, PropDialog.class) != null && find(app.activity, PropDialog.class).getView() != null));
        View found = find(app.activity, PropDialog.class).getView();
        assertEquals("获得漫画第2页", Games.text(found, R.id.tv_unlock_title));
        assertNotNull(((ImageView) found.findViewById(R.id.iv_unlock_picture)).getDrawable());
        // The dialog is closed before the next tap so that the tap reaches the map.
        found.findViewById(R.id.btn_unlock_close).performClick();
        app.settle(300);
        // The shut box is tapped as well. The box-detail request count must then stay at 1, which
        // shows that a shut box sends no request.
        tap(map(), "bag_6");
        app.settle(300);
        assertEquals(1, app.backend.asked("/gaincartoon/box-detail"));

        // Going back and reopening gives a new fragment (asserted just below), so bag_3's opened
        // state must come from the backend, not from the first page's memory.
        first.getView().findViewById(R.id.iv_game_map_back).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, GameMapFragment.class) == null));
        GameMapFragment again = openMap();
        assertNotSame(first, again);
        assertEquals(3, IdiomMapViewTest.state(map(), "bag_3")); // opened
        // The cartoon button hands the reader its arguments, which are checked below.
        again.getView().findViewById(R.id.iv_game_map_cartoon).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, CartoonReaderFragment.class) != null
                && find(app.activity, CartoonReaderFragment.class).getView() != null));
        app.settle(500);
        CartoonReaderFragment reader = find(app.activity, CartoonReaderFragment.class);
        // Two pages are open, the first page and the one the box gave, while the file list holds
        // all 3 pages of the package.
        assertEquals(2, reader.getArguments().getInt("key_cartoon_num"));
        assertEquals(3, reader.getArguments().getStringArrayList("key_cartoon_files").size());
        // the first page and the one the box gave are open; the last still waits for its level
        assertFalse(HomeworkTest.texts(reader.getView()).contains("继续闯关,解锁漫画"));
        // Polled because the page pictures load after the reader shows.
        assertTrue(app.waitFor(() -> pictures(reader.getView()) == 2)); // both show their picture
    }

    /** A new map, of an id with no medal of its own and no levels yet, shows in the map list beside the first, which still opens. */
    @Test
    public void aNewMapWithNoLevelsShowsInTheMapListBesideTheFirst() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        cartoonPackage("cartoon1.bin", 3);
        JSONArray levels = levels();
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "1").put("name", "奥数地图")));
        // Map 7 has no levels, package or boxes. It must still show as the second row, with
        // finished text "0/" and no medal drawable.
        app.backend.store().put("maps", new JSONArray().put(new JSONObject().put("mapId", "1").put("title", "星际穿越").put("state", 1)
                .put("levels", levels).put("package", "cartoon1.bin").put("cartoonCount", 1).put("boxes", new JSONArray()
                        .put(new JSONObject().put("bagId", "bag1").put("boxNo", 1).put("index", 1).put("desc", "获得漫画第2页").put("levelId", "s3"))))
                .put(new JSONObject().put("mapId", "7").put("title", "新地图").put("state", 1)));

        openMapList();
        // The wait needs the header views plus two map rows.
        assertTrue(app.waitFor(() -> find(app.activity, SelectMapFragment.class) != null
                && list(find(app.activity, SelectMapFragment.class).getView()).getAdapter() != null
                && list(find(app.activity, SelectMapFragment.class).getView()).getAdapter().getCount()
                        >= list(find(app.activity, SelectMapFragment.class).getView()).getHeaderViewsCount() + 2));
        ListView maps = list(find(app.activity, SelectMapFragment.class).getView());
        // Binds data row 1, the second map, straight from the adapter, so no scrolling is needed.
        View row = maps.getAdapter().getView(maps.getHeaderViewsCount() + 1, null, maps);
        assertEquals("新地图", Games.text(row, R.id.tv_select_map_item_title));
        assertEquals("0/", Games.text(row, R.id.tv_select_map_item_finished));
        assertEquals(null, ((ImageView) row.findViewById(R.id.iv_select_map_item_medal)).getDrawable());
        // The first map must still open with the level-less map in the list.
        openMap();
    }

    /** The cartoon pages showing their picture (the reader gives such a page its zoom). */
    private static int pictures(View view) {
        // An ImageView counts only if its tag holds a PhotoViewAttacher, so only zoomable page
        // pictures count. The recursion sums this over the whole view tree.
        int found = view instanceof ImageView && view.getTag() instanceof PhotoViewAttacher ? 1 : 0;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            found += pictures(((android.view.ViewGroup) view).getChildAt(i));
        }
        return found;
    }
}
