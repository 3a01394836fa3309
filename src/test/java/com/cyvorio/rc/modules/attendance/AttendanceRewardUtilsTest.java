/*
 * Checks how reward type codes map to display names and icons: the five codes the app names, and
 * code 3 as a code it does not know.
 */
package com.cyvorio.rc.modules.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AttendanceRewardUtilsTest {

    @Test
    public void namesTheKnownRewardTypes() {
        assertEquals("体力卡", AttendanceRewardUtils.getRewardName(1));
        assertEquals("金币", AttendanceRewardUtils.getRewardName(2));
        assertEquals("护盾", AttendanceRewardUtils.getRewardName(12));
        assertEquals("紫水晶", AttendanceRewardUtils.getRewardName(13));
        assertEquals("学习卡", AttendanceRewardUtils.getRewardName(62));
    }

    @Test
    public void unknownTypesHaveNoNameAndNoIcon() {
        // An unknown type gives an empty name and icon 0, and 0 is the value the known types'
        // icons are checked against.
        assertEquals("", AttendanceRewardUtils.getRewardName(3));
        assertEquals(0, AttendanceRewardUtils.getRewardIcon(3));
    }

    @Test
    public void knownTypesHaveAnIcon() {
        for (int type : new int[]{1, 2, 12, 13, 62}) {
            assertNotEquals(0, AttendanceRewardUtils.getRewardIcon(type));
        }
    }
}
