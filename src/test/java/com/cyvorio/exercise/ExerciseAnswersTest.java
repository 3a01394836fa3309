/*
 * Parses canned server answers into HomeResponse and TaskCenter and checks that each JSON key ends
 * up in the field the pages read. Several of those fields carry other names than their keys, such
 * as healthCnt in cartoonCount, accompanyPayStatus in payType and integralCnt in punchIntegral or
 * scoreCount. The tests run under Robolectric with a plain Application, so no app start-up code is
 * involved.
 */
package com.cyvorio.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvorio.exercise.model.HomeResponse;
import com.cyvorio.exercise.model.TaskCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The server's answers for the exercise home and task pages, read under the names the pages use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExerciseAnswersTest {
    /**
     * One home answer that fills every section the first test reads; the companion gift's values
     * are strings ("2", "20") while the content counts are numbers, and the assertions expect each
     * to keep its JSON type. The giftPackage and pkRankInfo sections are left out on purpose.
     */
    private static final String HOME = "{\"data\":{\"payStatus\":3,\"type\":2,"
            + "\"moduleList\":[{\"index\":0,\"title\":\"口算\",\"type\":3}],"
            + "\"content\":{\"pkCnt\":2,\"coinCnt\":30,\"healthCnt\":5},"
            + "\"autoWindowInfo\":{\"showWindow\":1,\"windowType\":2,\"rankListWindow\":{\"awardType\":\"7\"}},"
            + "\"giftInfo\":{\"showWindow\":1,\"giftStatus\":2,\"accompanyInfo\":{\"accompanyPayStatus\":\"2\","
            + "  \"isJoinInGroup\":\"1\",\"isAllowed\":\"0\",\"integralCnt\":\"20\",\"punchEnabled\":\"1\","
            + "  \"awardInfo\":{\"pkCnt\":\"3\",\"coinCnt\":\"50\",\"healthCnt\":\"4\"},"
            + "  \"productInfo\":{\"productId\":\"p1\",\"awardList\":{\"headFrameCnt\":7}}}},"
            + "\"payConfig\":{\"payType\":3,\"payDetail\":{\"webPayOpen\":\"1\",\"gifts\":{\"pkCount\":\"3\"},"
            + "  \"product\":{\"productId\":\"p1\",\"price\":\"99\"}}}}}";

    @Test
    public void homeAnswerGivesTheGiftRewardsAndPayConfig() throws Exception {
        HomeResponse home = new HomeResponse();
        // parse is handed the whole envelope, "data" included, not the inner object.
        home.parse(new JSONObject(HOME));

        assertEquals(3, home.modules.get(0).type);
        assertEquals(2, home.content.pkCount);
        assertEquals(30, home.content.coinCount);
        // The key healthCnt (5) is read into cartoonCount.
        assertEquals(5, home.content.cartoonCount);
        assertEquals(2, home.autoWindowInfo.windowType);
        assertEquals("7", home.autoWindowInfo.rankListWindow.awardType);
        assertEquals(2, home.giftInfo.giftStatus);
        // The companion section (giftInfo.accompanyInfo) is read into giftDetail;
        // accompanyPayStatus "2" becomes payType.
        assertEquals("2", home.giftInfo.giftDetail.payType);
        assertEquals("1", home.giftInfo.giftDetail.joinGroup);
        assertEquals("0", home.giftInfo.giftDetail.allowFull);
        assertEquals("20", home.giftInfo.giftDetail.punchIntegral);
        assertEquals("1", home.giftInfo.giftDetail.punchEnabled);
        // awardInfo is read into pkCounts, so this is the companion's coinCnt "50", not the home
        // content's 30.
        assertEquals("50", home.giftInfo.giftDetail.pkCounts.coinCnt);
        assertEquals(7, home.giftInfo.giftDetail.productInfo.awardList.headFrameCnt);
        assertEquals(3, home.payConfig.payType);
        assertEquals("99", home.payConfig.payDetail.product.price);
        assertEquals("3", home.payConfig.payDetail.gifts.pkCount);
        // sections the answer leaves out stay empty
        assertNull(home.giftPackage);
        // A section missing from the answer leaves its field null rather than an empty object.
        assertNull(home.pkRankInfo);
    }

    @Test
    public void taskCenterNeedsAttentionUnlessTheMemberHasNothingWaiting() throws Exception {
        TaskCenter member = new TaskCenter();
        // A paid member (payStatus 3) about to expire, with one task and no treasure section: the
        // parse must not flag the page.
        member.parse(new JSONObject("{\"data\":{\"userInfo\":{\"payStatus\":3,\"isWillExpire\":1},"
                + "\"taskList\":[{\"type\":4,\"status\":1,\"pkCnt\":1,\"coinCnt\":10,\"integralCnt\":6}]}}"));
        assertFalse(member.needsAttention);
        assertEquals(3, member.user.status);
        // isWillExpire 1 turns on showContinuePay.
        assertTrue(member.user.showContinuePay);
        TaskCenter.TaskItem task = member.taskList.get(0);
        assertEquals(1, task.pkCount);
        assertEquals(10, task.coinCount);
        // The task's integralCnt 6 is read into scoreCount.
        assertEquals(6, task.scoreCount);

        TaskCenter withBox = new TaskCenter();
        // Same paid state, no tasks, but hasTreasure 1: the treasure alone sets needsAttention.
        withBox.parse(new JSONObject("{\"data\":{\"userInfo\":{\"payStatus\":3},"
                + "\"treasureInfo\":{\"hasTreasure\":1,\"integralCnt\":8},\"taskList\":[]}}"));
        assertTrue(withBox.needsAttention);
        assertEquals(8, withBox.treasureInfo.scoreCount);

        TaskCenter notMember = new TaskCenter();
        // payStatus 1 with nothing else in the answer also sets needsAttention.
        notMember.parse(new JSONObject("{\"data\":{\"userInfo\":{\"payStatus\":1},\"taskList\":[]}}"));
        assertTrue(notMember.needsAttention);
    }
}
