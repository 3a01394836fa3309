/*
 * Checks that MapXmlParser turns a map XML string into MapData for a 1080 by 1920 screen. The
 * parsed data holds the map's title, level count and styles, its layers with their heights, and
 * each layer's children as typed elements whose sizes and positions are scaled from a 750-wide
 * design. The second test covers the drag values read from node attributes, and the third checks
 * that text which is not well-formed XML gives no map.
 */
package com.cyvorio.rc.modules.idiom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvorio.rc.modules.blockade2.core.map.MapData;
import com.cyvorio.rc.modules.paper.layout.Style;
import com.cyvorio.rc.modules.paper.question.Choice;
import com.cyvorio.rc.modules.paper.question.Layout2;
import com.cyvorio.rc.modules.paper.question.MapImageElement;
import com.cyvorio.rc.modules.paper.question.Question;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The level map file: levels, bags and images on layers, in 750-wide design units scaled to the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MapXmlParserTest {

    /**
     * One layer with four children in this order: title, level node, bag node and anchor, so the
     * tests read the elements list by index 0 to 3; the level node nests a star and a text of its
     * own.
     */
    private static final String MAP = "<map title='成语岛' levelCnt='2'>"
            + "<style id='big' color='#ff0000'/>"
            + "<layer id='ground' zindex='2' height='func(HEIGHT*2)'>"
            + "<title id='t' width='750' height='100' src='title.png' x='0' y='20' xoffset='10' starSrc='star.png' tag='title'/>"
            + "<node id='n1' width='100' height='50' src='l1.png' unable='l1_lock.png' open='l1_done.png' x='75' y='150' level='1'>"
            + "<star id='s' width='20' height='20' style='star.png' count='3'/>"
            + "<text id='x' width='40' height='20' text='1' style='big' x='5' y='6'/></node>"
            + "<node id='b1' width='60' height='60' src='bag.png' bagId='7' x='300' y='12.7' level='1' scale='0.5'/>"
            + "<anchor id='a' width='80' height='80' src='head.png' outborder='4' inborder='2' bordercolor='#ffffff' corner='40'/>"
            + "</layer></map>";

    @Test public void readsLayersLevelsBagsAndImagesAtScreenScale() {
        // A screen 1080 wide scales design units by 1080 / 750 = 1.44 and cuts each result to an
        // integer, e.g. y 20 gives 28.8, then 28.
        MapData map = new MapXmlParser().parse(MAP, 1080, 1920);

        assertEquals("成语岛", map.title);
        assertEquals(2, map.levelCount);
        assertEquals("#ff0000", map.getStyle("big").get("color"));
        Layout2 layer = map.getLayouts().get(0);
        // The expected kind 2 is the layer's zindex attribute.
        assertEquals(2, layer.getKind());
        assertEquals(1.0f, layer.getRatio(), 0f);
        // func(HEIGHT*2) uses the real height, then scales from the 750-wide design: 3840 * 1080 / 750
        assertEquals(5529, layer.getHeight());
        assertEquals(4, layer.getElements().size());

        MapImageElement title = (MapImageElement) layer.getElements().get(0);
        assertEquals("title.png", title.src);
        assertEquals("star.png", title.starSrc);
        assertEquals(14, title.getLeft()); // x 0 + xoffset 10 * 1080 / 750
        assertEquals(28, title.getTop());

        Question level = (Question) layer.getElements().get(1);
        // Size and position land in question fields: width 100 gives code 144, height 50 gives
        // weight 72, x 75 gives start index 108 and y 150 gives end index 216, each at 1.44.
        assertEquals(144, level.getCode());
        assertEquals(72, level.getWeight());
        assertEquals(108, level.getStartIndex());
        assertEquals(216, level.getEndIndex());
        assertEquals(1, level.getLevel());
        // The lock image is read back from analysis and the done image from type; the star's count
        // becomes the first score, and the nested text's own x 5 scales to 7.2, cut to 7.
        assertEquals("l1_lock.png", level.analysis);
        assertEquals("l1_done.png", level.type);
        assertEquals("3", level.getScores().get(0).rawScore);
        assertEquals("1", level.getOptions().get(0).label);
        assertEquals(7, level.getOptions().get(0).getStartIndex());

        Question bag = (Question) layer.getElements().get(2);
        // The bag's bagId is kept as the string in source.
        assertEquals("7", bag.source);
        assertEquals(17, bag.getEndIndex()); // 12.7 is cut to 12 before scaling
        assertEquals(0.5f, bag.getScaleX(), 0f);

        Choice anchor = (Choice) layer.getElements().get(3);
        assertEquals("head.png", anchor.label);
        // outborder 4 scales to 4 × 1.44 = 5.76, cut to 5.
        assertEquals(5, anchor.x);
        assertEquals(40, anchor.score); // the corner is not scaled
    }

    @Test public void dragValuesAreScaledPositionsOrRawNegatedValues() {
        String map = "<map><layer id='l' height='100'>"
                + "<node id='a' width='10' height='10' x='0' y='0' startP='0' endP='750' dragType='2' startT='100' endT='200'/>"
                + "<node id='b' width='10' height='10' x='0' y='0' startP='0' endP='750' dragType='1' startT='30' endT='90'/>"
                + "<node id='c' width='10' height='10' x='0' y='0'/>"
                + "</layer></map>";
        Layout2 layer = new MapXmlParser().parse(map, 1080, 1920).getLayouts().get(0);

        // For node a, left holds dragType 2, right is endP 750 scaled to the full 1080 width,
        // bottom and gap are startT 100 and endT 200 at 1.44 (144 and 288), and fontName carries
        // the node id.
        Style moveX = (Style) layer.getElements().get(0).getShapes().get(0);
        assertEquals(1000, moveX.getWidth());
        assertEquals("a", moveX.fontName);
        assertEquals(2, moveX.left);
        assertEquals(1080, moveX.right);
        assertEquals(144, moveX.bottom);
        assertEquals(288, moveX.gap);

        // With dragType 1, startT and endT are not scaled but negated: 30 and 90 become -30 and
        // -90.
        Style value = (Style) layer.getElements().get(1).getShapes().get(0);
        assertEquals(-30, value.bottom);
        assertEquals(-90, value.gap);

        // without startP the node has no drag
        assertNull(layer.getElements().get(2).getShapes());
    }

    @Test public void textThatIsNoXmlGivesNoMap() {
        // The map and layer tags are never closed, so parse returns null rather than a partial
        // map.
        assertNull(new MapXmlParser().parse("<map><layer>", 1080, 1920));
    }
}
