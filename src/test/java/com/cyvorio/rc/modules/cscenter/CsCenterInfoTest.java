/*
 * Checks how CsCenterInfo.parse builds its tabs and hot questions from a customer-service answer,
 * and what it leaves when data is not an object.
 */
package com.cyvorio.rc.modules.cscenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.modules.cscenter.bean.CsCenterInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CsCenterInfoTest {

    @Test
    public void tabsAndHotQuestionsComeFromTheAnswersData() throws Exception {
        CsCenterInfo info = new CsCenterInfo();
        // The second element of q_tags is a bare string, not an object; parse skips it, so only
        // one tab results. The hot question's picUrl array holds two entries.
        info.parse(new JSONObject("{\"code\":\"success\",\"data\":{"
                + "\"q_tags\":[{\"q_tab\":\"账号\",\"icon\":\"i.png\",\"q_list\":[{\"title\":\"忘记密码\",\"content\":\"找回\"}]},"
                + "\"skip\"],"
                + "\"q_hots\":{\"q_list\":[{\"title\":\"怎么做作业\",\"content\":\"点作业\",\"picUrl\":[\"a.png\",\"b.png\"]}]}}}"));
        assertTrue(info.isAvailable());
        assertEquals(1, info.getTabs().size());
        assertEquals("账号", info.getTabs().get(0).getName());
        assertEquals("忘记密码", info.getTabs().get(0).getQuestions().get(0).getTitle());
        assertEquals(1, info.getHotItems().size());
        assertEquals("点作业", info.getHotItems().get(0).getContent());
        assertEquals(2, info.getHotItems().get(0).getPicUrls().size());
    }

    @Test
    public void dataThatIsNoObjectLeavesBothListsEmpty() throws Exception {
        CsCenterInfo info = new CsCenterInfo();
        // data is a string here, so neither the tabs nor the hot items are filled.
        info.parse(new JSONObject("{\"code\":\"success\",\"data\":\"none\"}"));
        assertTrue(info.getTabs().isEmpty());
        assertTrue(info.getHotItems().isEmpty());
    }
}
