/*
 * Parses five frames from a server-shaped JSON response, binds each to the adapter, and reads its
 * status text. The frames differ in inUse, isGet, expireTime and frameId, and each combination
 * must yield its own label.
 */
package com.cyvorio.rc.modules.profile;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.base.bean.FrameList;
import com.cyvorio.rc.modules.profile.headframe.HeadFrameAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The avatar frame list labels each frame by whether it is worn, owned, or can be got. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class HeadFrameAdapterTest {

    /**
     * Creates a new holder on every call, using a bare FrameLayout as parent and view type 0, so
     * no bind sees state left by an earlier one.
     */
    private static String status(HeadFrameAdapter adapter, int position) {
        HeadFrameAdapter.HeadFrameHolder holder = (HeadFrameAdapter.HeadFrameHolder)
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.statusText.getText().toString();
    }

    @Test
    public void statusTellsWornOwnedObtainableAndMissingFrames() throws Exception {
        HeadFrameAdapter adapter = new HeadFrameAdapter(RuntimeEnvironment.getApplication());
        FrameList list = new FrameList();
        // The five frames: 1 in use and owned; 5 in use and owned with expireTime 3; 4 owned only;
        // 2 and 6 with no flags. The last two differ only in frameId, yet their labels must
        // differ.
        list.parse(new JSONObject("{\"code\":\"success\",\"data\":{\"frameList\":["
                + "{\"frameId\":\"1\",\"inUse\":1,\"isGet\":1},"
                + "{\"frameId\":\"5\",\"inUse\":1,\"isGet\":1,\"expireTime\":3},"
                + "{\"frameId\":\"4\",\"isGet\":1},"
                + "{\"frameId\":\"2\"},"
                + "{\"frameId\":\"6\"}]}}"));
        List<FrameList.Frame> frames = list.frames;
        adapter.setItems(frames);
        assertEquals(5, adapter.getItemCount());
        assertEquals("使用中", status(adapter, 0));
        // expireTime 3 shows up as the remaining-days count 3.
        assertEquals("使用中 剩余3天", status(adapter, 1));
        assertEquals("使用 今日到期", status(adapter, 2));
        assertEquals("去获取", status(adapter, 3));
        assertEquals("未获得", status(adapter, 4));
    }
}
