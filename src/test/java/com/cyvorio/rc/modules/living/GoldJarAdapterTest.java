/*
 * Builds GoldJarAdapter over one group title (type 3) and one reward (type 1), then adds a head
 * view and a foot view. It checks that positions run head first, then the items in order, then the
 * foot. It then creates and binds the reward's holder to check its name and coin text.
 */
package com.cyvorio.rc.modules.living;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvorio.rc.base.bean.RewardInfo;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The gold jar page's list: a head, a title row per reward group (type 3), a row per reward, a foot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class GoldJarAdapterTest {

    @Test public void groupsTitlesAndRewardsBetweenHeadAndFoot() {
        GoldJarAdapter adapter = new GoldJarAdapter(RuntimeEnvironment.getApplication());
        RewardInfo.RewardItem title = new RewardInfo.RewardItem(3, "作业奖励");
        RewardInfo.RewardItem reward = new RewardInfo.RewardItem(1, "按时完成");
        reward.coin = 20;
        adapter.setItems(Arrays.asList(title, reward));
        adapter.setHeadView(new View(RuntimeEnvironment.getApplication()));
        adapter.setFootView(new View(RuntimeEnvironment.getApplication()));

        // Two items plus the head and the foot make four positions, and each item sits one
        // position later because of the head.
        assertEquals(4, adapter.getItemCount());
        assertEquals(100, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(101, adapter.getItemViewType(3));

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // onCreateViewHolder receives the type of position 2, so it must return a DescViewHolder
        // for the cast below to succeed.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2));
        adapter.onBindViewHolder(row, 2);
        GoldJarAdapter.DescViewHolder desc = (GoldJarAdapter.DescViewHolder) row;
        assertEquals("按时完成", desc.nameView.getText().toString());
        // The coin value 20 is shown with a leading plus sign.
        assertEquals("+20", desc.numberView.getText().toString());
    }
}
