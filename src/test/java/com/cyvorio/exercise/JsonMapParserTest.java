package com.cyvorio.exercise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cyvorio.exercise.map.MapData;
import com.cyvorio.exercise.map.MapStatusNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The exercise map: map.json, drawn on a 750-pixel canvas, becomes MapData scaled to the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonMapParserTest {
    private static final String MAP = "{"
            + "\"head_map\":{\"width\":750,\"height\":400,\"src\":\"head.png\","
            + "  \"mission_node\":[{\"x\":100,\"y\":50,\"w\":60,\"h\":30,\"status_lock\":\"lock.png\","
            + "    \"pic_node\":{\"x\":10,\"y\":20,\"w\":30,\"h\":40,\"src_prefix\":\"star\",\"src_count\":3}}],"
            + "  \"user_node\":[{\"x\":375,\"y\":0,\"w\":75,\"h\":75,\"src_girl\":\"g.mp3\",\"src_boy\":\"b.mp3\"}]},"
            + "\"body_map\":{\"width\":750,\"height\":0,\"src\":\"body.png\"},"
            + "\"tail_map\":{\"height\":300,\"src\":\"tail.png\"},"
            + "\"mission_tip\":{\"x\":30,\"y\":60,\"w\":90,\"h\":120}"
            + "}";

    @Test
    public void mapIsParsedAndScaledToTheScreenWidth() {
        MapData map = new JsonMapParser().createMap(MAP, 1500, 2000);

        assertEquals("head.png", map.sectionTwo.title);
        assertEquals(800, map.sectionTwo.type);
        MapStatusNode node = map.sectionTwo.statusNodes.get(0);
        assertEquals("lock.png", node.lockStatus);
        assertEquals(200, node.left);
        assertEquals(100, node.top);
        assertEquals(120, node.width);
        assertEquals(60, node.height);
        // the node's own animation is scaled too, and its frame names come from prefix and count
        assertEquals(20, node.picNode.left);
        assertEquals(80, node.picNode.height);
        assertArrayEquals(new String[]{"star0", "star1", "star2"}, node.picNode.frameNames);
        assertEquals("b.mp3", map.sectionTwo.voiceNodes.get(0).boySrc);
        assertEquals(750, map.sectionTwo.voiceNodes.get(0).left);

        assertEquals(1500, map.icon.width);
        assertEquals(600, map.icon.height);
        assertEquals(240, map.imageNode.height);
        assertNull(map.reviewNodeOne);
    }

    @Test
    public void incompleteSectionsAndEmptyInputGiveNothing() {
        MapData map = new JsonMapParser().createMap(MAP, 750, 1334);
        // body_map has no height, so it is treated as absent
        assertNull(map.sectionOne);
        assertNotNull(map.sectionTwo);
        // a section without frame animations keeps a null list rather than an empty one
        assertNull(map.sectionTwo.frameAnimations);

        assertNull(new JsonMapParser().createMap("", 750, 1334));
    }
}
