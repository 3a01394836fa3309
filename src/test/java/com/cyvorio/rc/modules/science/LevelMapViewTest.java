/*
 * Loads a small science level map into a LevelMapView and scrolls it, then taps its sprites and
 * checks which listener callback fires. A BaseUIFragment subclass supplies the animation director,
 * and MapInfo is parsed from JSON with one level and one treasure placed after level 1. The map
 * XML is written into a temporary folder by IdiomMapViewTest.writeMap and loaded at 750 by 1334.
 * The test scrolls the map 50 pixels and checks the bag's position, then taps the bag and the
 * title.
 */
package com.cyvorio.rc.modules.science;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.base.bean.MapInfo;
import com.cyvorio.rc.modules.idiom.IdiomMapViewTest;
import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A science map: its treasure moves as the map scrolls, and its title opens the map's medal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class LevelMapViewTest {

    /** The bag after level 1 rises from 500 to 300 while the map scrolls its first 100 pixels. */
    private static final String MAP = "<map><layer id='l' height='3000'>"
            + "<title id='t' width='300' height='100' src='n.png' x='0' y='0' tag='title'/>"
            + "<node id='n1' width='100' height='100' src='n.png' x='100' y='1000' level='1'/>"
            + "<node id='b1' width='80' height='80' src='n.png' bagId='1' x='400' y='500' level='1'"
            + " dragType='3' startP='0' endP='100' startT='500' endT='300'/>"
            + "</layer></map>";

    /**
     * Holds the written map files and is removed after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Slot 0 receives the MapInfo from a map click and slot 1 the TreasureItem from a treasure
     * click. An array field lets the anonymous listener store them.
     */
    private final Object[] clicked = new Object[2];

    @Test public void theTreasureFollowsTheScrollAndTheTitleOpensTheMedal() throws Exception {
        final AnimationDirector director = new AnimationDirector(RuntimeEnvironment.getApplication());
        LevelMapView map = new LevelMapView(new BaseUIFragment() {
            @Override public AnimationDirector getDirector() {
                return director;
            }
        }, null);
        map.setLevelClickListener(new LevelMapView.LevelClickListener() {
            @Override public void onMapClick(MapInfo mapDetail) {
                clicked[0] = mapDetail;
            }

            @Override public void onTreasureClick(MapInfo.TreasureItem treasureItem, BaseSprite bagSprite) {
                clicked[1] = treasureItem;
            }

            @Override public void onLevelClick(MapInfo.LevelItem levelItem, BaseSprite levelSprite) {
            }
        });
        MapInfo info = new MapInfo();
        // Treasure x comes after level 1 with status 0. Its afterLevel '1' matches the bag node's
        // bagId 1 and level 1 in the XML.
        info.parse(new JSONObject("{data:{mapId:'3',keyCount:0,curLevel:1,levelList:[{levelId:1,status:1}],"
                + "treasureList:[{id:'x',afterLevel:'1',type:3,status:0,count:20}]}}"));
        map.mapInfo = info;
        // load must return true for the map to be usable. 750 and 1334 are passed as the view's
        // width and height.
        assertTrue(map.load(IdiomMapViewTest.writeMap(folder.getRoot(), "map3", MAP), 750, 1334));

        // The node with level='1' is tagged level_1 and has to be the very sprite kept as
        // levelBounds.
        assertSame(map.findByTag("level_1"), map.levelBounds);
        assertEquals(2, IdiomMapViewTest.state(map, "bag_1"));
        BaseSprite bag = map.findByTag("bag_1");

        // Worked example: dragType 3 moves the bag from startT 500 to endT 300 over scroll 0 to
        // 100. A scroll of 50 is halfway, so y = 500 + (300 - 500) * 50 / 100 = 400. x stays at
        // 400.
        map.scrollHelper.setOffset(0, -50);
        map.scrollHelper.update(16);
        assertEquals(-50, map.scrollHelper.getScrollY());
        assertEquals(400, bag.getPosition().y);
        assertEquals(400, bag.getPosition().x);

        // on screen the bag is now 50 pixels higher than on the map
        IdiomMapViewTest.tap(map, 420, 370);
        assertEquals("x", ((MapInfo.TreasureItem) clicked[1]).id);

        // The point (100, 30) maps back to map y 80, which is inside the 300 by 100 title. The map
        // click receives the same MapInfo object that was assigned.
        IdiomMapViewTest.tap(map, 100, 30);
        assertSame(info, clicked[0]);
    }
}
