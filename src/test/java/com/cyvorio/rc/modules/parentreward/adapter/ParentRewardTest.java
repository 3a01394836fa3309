/*
 * Tests the parent reward page's two adapters on one parsed page result, outside the app, with
 * Android's plain Application. page parses a fixed JSON answer into a RewardPageResult. row
 * creates and binds one view holder so its views can be read. One test checks the list of subjects
 * with cards not yet given; the other checks where received cards end in the card grid.
 */
package com.cyvorio.rc.modules.parentreward.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.modules.parentreward.beans.RewardPageResult;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The parent reward page: cards not yet given, by subject, and the received cards' grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParentRewardTest {

    private static RewardPageResult page() throws Exception {
        RewardPageResult result = new RewardPageResult();
        // awardMap holds four cards in order: type 1 status 1, type 1 status 1, type 2 status 1,
        // and type 1 status 0. list holds subject 0 with three cards and subject -1 with one card.
        result.parse(new JSONObject("{\"code\":\"success\",\"data\":{\"homeworkId\":\"h1\","
                + "\"card\":{\"integral\":12,\"awardMap\":[{\"type\":1,\"status\":1,\"cardType\":1},"
                + "{\"type\":1,\"status\":1,\"cardType\":2},{\"type\":2,\"status\":1},{\"type\":1,\"status\":0}]},"
                + "\"list\":[{\"subject\":0,\"cards\":[{\"cardType\":1},{\"cardType\":2},{\"cardType\":3}]},"
                + "{\"subject\":-1,\"cards\":[{\"cardType\":1}]}]}}"));
        return result;
    }

    private static View row(UnrewardListAdapter adapter, int position) {
        UnrewardListAdapter.UnrewardViewHolder holder =
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void cardsNotYetGivenAreListedBySubjectAndUnissuedOnesLocked() throws Exception {
        RewardPageResult page = page();
        assertEquals(12, page.getIntegral());
        UnrewardListAdapter adapter = new UnrewardListAdapter(RuntimeEnvironment.getApplication());
        adapter.setSubjectRewards(page.getUnrewardCards());
        // One row for each entry of list: subject 0 first, then subject -1.
        assertEquals(2, adapter.getItemCount());

        View math = row(adapter, 0);
        assertEquals("数学作业", ((TextView) math.findViewById(R.id.unreward_item_subject)).getText().toString());
        assertEquals(View.VISIBLE, math.findViewById(R.id.unreward_item_count).getVisibility());
        // Subject 0's row shows its subject name and a visible count of 3, one for each card in
        // its cards array.
        assertEquals("3", ((TextView) math.findViewById(R.id.unreward_item_count)).getText().toString());

        View locked = row(adapter, 1);
        // Subject -1 gives a row with a locked label in place of a subject name, and its count is
        // hidden.
        assertEquals("未发放", ((TextView) locked.findViewById(R.id.unreward_item_subject)).getText().toString());
        assertEquals(View.GONE, locked.findViewById(R.id.unreward_item_count).getVisibility());
    }

    @Test
    public void theReceivedCardsEndBeforeTheFirstPendingOne() throws Exception {
        RewardCardAdapter adapter = new RewardCardAdapter(RuntimeEnvironment.getApplication());
        adapter.setCards(page().getRewardedCards());
        // The awardMap entries at 0, 1 and 2 have status 1, and the entry at 3 has status 0. So
        // the first pending card is at index 3 and the last received one at 2; the type-2 card at
        // 2 counts as received like the others.
        assertEquals(3, adapter.findFirstPendingIndex());
        assertEquals(2, adapter.findLastRewardedIndex());
    }
}
