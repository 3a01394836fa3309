/*
 * Loads a small XML map into MapView, binds a parsed MapDetailResult to it, and then taps at
 * screen points to check which listener callback fires and with which record. The listener writes
 * the kind of click and its payload into the shared clicked array. Each tap overwrites that array,
 * so the checks read it right after each tap. Tapping, writing the map file and reading a sprite's
 * state all go through static helpers of IdiomMapViewTest.
 */
package com.cyvorio.rc.modules.blockade2.gamemap.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.base.bean.MapDetailResult;
import com.cyvorio.rc.modules.idiom.IdiomMapViewTest;
import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A math game's map: its boxes found by bag, the badge among them, and the levels by number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MapViewTest {

    /**
     * There are four 100 by 100 nodes on one layer: levels 1 and 2 at (100,100) and (100,500), box
     * bag1 at (400,300), and the badge-tagged medal bag at (400,900). Each tap below lands 50 px
     * right of and below one node's x and y.
     */
    private static final String MAP = "<map><layer id='l' height='2000'>"
            + "<node id='n1' width='100' height='100' src='n.png' x='100' y='100' level='1'/>"
            + "<node id='n2' width='100' height='100' src='n.png' x='100' y='500' level='2'/>"
            + "<node id='b' width='100' height='100' src='n.png' bagId='bag1' x='400' y='300' level='1'/>"
            + "<node id='m' width='100' height='100' src='n.png' bagId='medal' x='400' y='900' tag='badge'/>"
            + "</layer></map>";

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Slot 0 holds "level", "box" or "badge"; slot 1 holds the record that came with that click.
     */
    private final Object[] clicked = new Object[2];

    @Test public void boxesBadgeAndLevelsReachTheGameWithTheirData() throws Exception {
        MapView map = new MapView(null, new AnimationDirector(RuntimeEnvironment.getApplication()));
        map.setListener(new MapView.MapListener() {
            @Override public void onLevelClick(MapDetailResult.LevelInfo level, BaseSprite sprite) {
                clicked[0] = "level";
                clicked[1] = level;
            }

            @Override public void onBoxClick(MapDetailResult.BoxInfo box, BaseSprite sprite) {
                clicked[0] = "box";
                clicked[1] = box;
            }

            @Override public void onBadgeClick(MapDetailResult mapDetail, MapDetailResult.BoxInfo box) {
                clicked[0] = "badge";
                clicked[1] = box;
            }
        });
        // The map is loaded into a 750 by 1334 view; loadMap's result must be true before data is
        // bound.
        assertTrue(map.loadMap(writeMap(), 750, 1334));
        MapDetailResult detail = new MapDetailResult();
        // Level a (number 1) has status 2, and level b (number 2) has status 0. Box bag1 is box
        // number 1, and the medal bag has status 2.
        detail.parse(new JSONObject("{data:{keyCount:2,curLevel:2,"
                + "levelList:[{levelId:'a',levelNo:1,status:2},{levelId:'b',levelNo:2,status:0}],"
                + "boxList:[{bagId:'bag1',boxNo:1,status:1},{bagId:'medal',status:2}]}}"));
        map.bindMapData(detail);

        assertEquals(2, map.getKeyCount());
        assertEquals(2, map.getCurrentLevel());
        // One of the two levels is counted as locked; only level b has status 0.
        assertEquals(1, map.lockedLevelCount);
        // No level is selected until something on the map is tapped.
        assertNull(map.getSelectedLevel());

        // The tap at (450,350) falls on the bag1 node, which the map gives level 1.
        IdiomMapViewTest.tap(map, 450, 350);
        assertEquals("box", clicked[0]);
        assertEquals(1, ((MapDetailResult.BoxInfo) clicked[1]).boxNo);
        // the box follows level 1, which becomes the selected level
        assertEquals("a", map.getSelectedLevel().levelId);

        IdiomMapViewTest.tap(map, 450, 950);
        assertEquals("badge", clicked[0]);
        assertEquals("medal", ((MapDetailResult.BoxInfo) clicked[1]).bagId);

        // The tap at (450,550) falls on level 2's node, whose bound record is level b.
        IdiomMapViewTest.tap(map, 150, 550);
        assertEquals("level", clicked[0]);
        assertEquals("b", ((MapDetailResult.LevelInfo) clicked[1]).levelId);
        // Sprite states are read by name after all the taps, one for the level-2 sprite and one
        // for box 1.
        assertEquals(2, IdiomMapViewTest.state(map, "level_2"));
        assertEquals(1, IdiomMapViewTest.state(map, "bag_1"));
    }

    private java.io.File writeMap() throws Exception {
        return IdiomMapViewTest.writeMap(folder.getRoot(), "game", MAP);
    }
}
