/*
 * Before each test, a map XML and two small PNGs are written into a temporary folder, an
 * IdiomMapView loads the map for a 750×1334 screen, and a package detail JSON is applied through
 * updateMapDetail. The listener keeps the last level, treasure and detail that the view reports.
 * The tests read sprite states by tag, tap at screen points inside or outside the nodes of MAP,
 * and try a missing file and a broken one. writeMap, tap and state are public static so they can
 * be reused.
 */
package com.cyvorio.rc.modules.idiom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cyvorio.rc.base.bean.MapPackageDetail;
import com.cyvorio.rc.modules.animation.sprite.MultiStateSprite;
import com.cyvorio.rc.modules.blockade2.gamemap.view.MapScene;
import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** An idiom package's level map: drawn from its file, shown in the states of the package, tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class IdiomMapViewTest {

    /** Two levels and the treasure after level 1, on a 750-wide screen (design units are pixels). */
    static final String MAP = "<map title='m' levelCnt='2'><layer id='l' zindex='1' height='3000'>"
            + "<title id='bg' width='750' height='3000' src='bg.png' x='0' y='0'/>"
            + "<node id='n1' width='100' height='100' src='n.png' unable='n.png' open='n.png' x='100' y='200' level='1'/>"
            + "<node id='n2' width='100' height='100' src='n.png' x='100' y='600' level='2'/>"
            + "<node id='b1' width='80' height='80' src='n.png' bagId='7' x='400' y='400' level='1'/>"
            + "</layer></map>";

    /**
     * Gives each test a fresh folder, which is removed after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private IdiomMapView map;
    private MapPackageDetail.LevelInfo clickedLevel;
    private MapPackageDetail.TreasureInfo clickedTreasure;
    private MapPackageDetail updated;

    /**
     * Lays out root/name/name.xml in UTF-8, with bg.png and n.png beside it, the only pictures MAP
     * refers to. Each picture is a real 10×10 PNG so that it decodes. Returns the XML file.
     */
    public static File writeMap(File root, String name, String xml) throws Exception {
        File dir = new File(root, name);
        dir.mkdirs();
        Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, name + ".xml")), "UTF-8");
        out.write(xml);
        out.close();
        for (String picture : new String[]{"bg.png", "n.png"}) {
            FileOutputStream png = new FileOutputStream(new File(dir, picture));
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            png.close();
        }
        return new File(dir, name + ".xml");
    }

    /**
     * Sends a down and then an up 50 ms later at the same point. For example, (150, 250) falls
     * inside n1, which spans x 100–200 and y 200–300.
     */
    public static void tap(MapScene scene, int x, int y) {
        long now = SystemClock.uptimeMillis();
        scene.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        scene.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static int state(MapScene scene, String tag) {
        return ((MultiStateSprite) scene.findByTag(tag)).getState();
    }

    @Before public void loadMap() throws Exception {
        File file = writeMap(folder.getRoot(), "map7", MAP);
        map = new IdiomMapView(null, new AnimationDirector(RuntimeEnvironment.getApplication()));
        // Set to the name and folder that writeMap used, alongside the file passed to loadMap.
        map.mapName = "map7";
        map.storageRoot = folder.getRoot().getPath();
        map.setMapListener(new IdiomMapView.MapEventListener() {
            @Override public void onLevelClick(MapPackageDetail.LevelInfo levelInfo, BaseSprite sprite) {
                clickedLevel = levelInfo;
            }

            @Override public void onTreasureClick(MapPackageDetail.TreasureInfo treasureInfo, BaseSprite sprite) {
                clickedTreasure = treasureInfo;
            }

            @Override public void onMapDetailUpdate(MapPackageDetail mapDetail) {
                updated = mapDetail;
            }
        });
        assertTrue(map.loadMap(file, 750, 1334));
        MapPackageDetail detail = new MapPackageDetail();
        // Level 1 has status 2 and level 2 has status 0, the current level is 2 with one key, and
        // treasure t1 after level 1 has status 1. org.json accepts the unquoted keys and single
        // quotes.
        detail.parse(new JSONObject("{data:{mapInfo:{packageId:'7',keyCount:1,curLevel:2,"
                + "levelList:[{levelId:1,status:2},{levelId:2,status:0}],"
                + "treasureList:[{id:'t1',afterLevel:'1',status:1}]}}}"));
        map.updateMapDetail(detail);
    }

    @Test public void showsTheLevelsAndTreasuresInTheStatesOfThePackage() {
        // With this detail the sprites are expected in states 3, 2 and 1. The current-level view
        // is level 2's node at its XML place (100, 600), only one level is selectable, the
        // listener got the same detail object, and the map is still scrolled to 0.
        assertEquals(3, state(map, "level_1"));
        assertEquals(2, state(map, "level_2"));
        assertEquals(1, state(map, "bag_1"));
        assertSame(map.findByTag("level_2"), map.currentLevelView);
        assertEquals(100, map.currentLevelView.getX());
        assertEquals(600, map.currentLevelView.getY());
        assertEquals(2, map.getCurrentLevel().levelId);
        assertEquals(1, map.getKeyCount());
        assertEquals(1, map.selectableLevelCount);
        assertSame(map.mapDetail, updated);
        assertEquals(0, map.progressManager.getScrollY());
    }

    @Test public void aTappedNodeReachesTheScreenAsItsLevelOrTreasure() {
        // (150, 250) lies inside n1 and reports level 1. (420, 420) lies inside b1, which spans
        // 400–480 on both axes, and reports treasure t1.
        tap(map, 150, 250);
        assertEquals(1, clickedLevel.levelId);

        tap(map, 420, 420);
        assertEquals("t1", clickedTreasure.treasureId);

        // the treasure opened with a key left: the bag shows opened, the locked current level openable
        map.updateTreasureState(true, true);
        // After that update the bag goes from state 1 to 3 and level 2 from 2 to 1.
        assertEquals(3, state(map, "bag_1"));
        assertEquals(1, state(map, "level_2"));
    }

    @Test public void aTapBesideTheNodesReachesNothing() {
        // (700, 1000) lies outside all three nodes, so neither field is set.
        tap(map, 700, 1000);
        assertEquals(null, clickedLevel);
        assertEquals(null, clickedTreasure);
    }

    @Test public void aMapFileThatIsMissingOrNoMapIsNotDrawn() throws Exception {
        IdiomMapView other = new IdiomMapView(null, new AnimationDirector(RuntimeEnvironment.getApplication()));
        // A path with no file and a truncated XML file both make loadMap return false.
        assertFalse(other.loadMap(new File(folder.getRoot(), "none.xml"), 750, 1334));
        assertFalse(other.loadMap(writeMap(folder.getRoot(), "bad", "<map><layer>"), 750, 1334));
    }

    @Test public void aFingerPutDownBesideTheNodesAndLiftedOnALevelOpensNothing() {
        long now = SystemClock.uptimeMillis();
        // The finger goes down outside every node and comes up on n1, and no level is expected;
        // lifting on a node alone does not count as a tap on it.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 700, 1000, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, 250, 0));
        assertEquals(null, clickedLevel);
    }
}
