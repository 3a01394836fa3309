/*
 * Parses a three-package list from JSON, binds it to MainItemAdapter and checks each row's views.
 * An open package shows its name, its progress as progress/totalProgress and its leftCoins as
 * coins waiting to be claimed, with no medal. A passed package shows the medal and the
 * all-coins-gained string. A disabled package shows the locked label and hides the progress text.
 */
package com.cyvorio.rc.modules.idiom.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.MapPackageList;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The idiom packages: progress and coins to claim while open, the medal once passed, locked ones marked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MainItemAdapterTest {

    @Test public void eachPackageShowsItsProgressCoinsMedalOrLock() throws Exception {
        MapPackageList list = new MapPackageList();
        // The JSON keys are unquoted and the strings single-quoted, which the lenient org.json
        // parser accepts. packageEnable false on the third package makes it the locked row.
        list.parse(new JSONObject("{data:{packageCount:3,packageList:["
                + "{id:'1',name:'春',packageEnable:true,progress:3,totalProgress:10,leftCoins:5},"
                + "{id:'2',name:'夏',packageEnable:true,passed:true,progress:10,totalProgress:10},"
                + "{id:'3',name:'秋',packageEnable:false}]}}"));
        MainItemAdapter adapter = new MainItemAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(list.packages);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // A null convertView makes getView inflate a fresh row for each position, so no view state
        // carries over from one row to the next.
        View open = adapter.getView(0, null, parent);
        assertEquals("春", text(open, R.id.tv_idiom_main_item_name));
        assertEquals("3/10", text(open, R.id.tv_idiom_main_item_progress));
        assertEquals("5金币待领取", text(open, R.id.tv_idiom_main_item_coin));
        assertEquals(View.GONE, open.findViewById(R.id.iv_idiom_main_item_medal).getVisibility());

        View passed = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, passed.findViewById(R.id.iv_idiom_main_item_medal).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.idiom_has_gain_all_coins),
                text(passed, R.id.tv_idiom_main_item_coin));

        View locked = adapter.getView(2, null, parent);
        assertEquals("未解锁", text(locked, R.id.tv_idiom_main_item_progress_locked));
        // The progress text is INVISIBLE rather than GONE, so it keeps its layout space while the
        // locked label shows.
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.tv_idiom_main_item_progress).getVisibility());
    }

    /**
     * Casts to TextView, so the id must name a text view in the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
