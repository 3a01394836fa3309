/*
 * Checks how AlbumAdapter applies the pick limit in a three-column grid of three fake photo paths
 * under Robolectric. showAlbum builds the adapter on the SelectionManager the test also reads,
 * wires a listener that counts selection changes, and lays the grid out so its cells exist. Each
 * test then clicks the cells' check views through check() and asserts the picks, toasts and
 * enabled states. reset puts back the picks and the AlbumConfig fields the tests change.
 */
package cn.cyvorio.scanthing.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.album.AlbumConfig;
import cn.cyvorio.scanthing.album.SelectionManager;
import cn.cyvorio.scanthing.model.MediaItem;

import com.solsabex.framework.utils.BaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class AlbumAdapterTest {

    private RecyclerView grid;
    private final SelectionManager selection = SelectionManager.getInstance();
    private int changes;

    @Before
    public void showAlbum() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        for (int i = 0; i < 3; i++) {
            items.add(new MediaItem("/sdcard/DCIM/" + i + ".jpg"));
        }
        AlbumAdapter adapter = new AlbumAdapter(activity, items, selection, grid);
        adapter.setSelectionListener(new AlbumAdapter.AlbumAdapterItemListener() {
            @Override
            public void onSelectionChanged() {
                changes++;
            }
        });
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // Measuring and laying out at 900 by 1600 makes the RecyclerView bind its view holders
        // (three 300-pixel cells in one row); without it findViewHolderForAdapterPosition returns
        // null and check() throws.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 1600);
    }

    @After
    public void reset() {
        selection.clear();
        AlbumConfig.getInstance().maxCount = 1;
        AlbumConfig.getInstance().countable = false;
    }

    private View check(int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.check_view);
    }

    /** One photo mode: a second pick is refused until the first is taken back. */
    @Test
    public void singleModeHoldsOnePick() {
        AlbumConfig.getInstance().maxCount = 1;
        selection.setMaxCount(1);
        check(0).performClick();
        check(1).performClick();
        assertEquals("当前仅支持上传一张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(1, selection.size());
        check(0).performClick();
        assertTrue(selection.isEmpty());
        // Two changes: the first pick and its removal; the refused click on cell 1 adds none.
        assertEquals(2, changes);
    }

    /** Several photos: picks count up to the limit, and the other cells are then disabled. */
    @Test
    public void multiModeStopsAtTheLimit() {
        AlbumConfig.getInstance().maxCount = 2;
        selection.setMaxCount(2);
        check(0).performClick();
        check(2).performClick();
        // Picks are numbered in click order: cell 0 got 1, cell 2 got 2.
        assertEquals(2, selection.getCheckedNumber(new MediaItem("/sdcard/DCIM/2.jpg")));
        // With the limit reached, the unpicked cell is disabled, while a picked cell stays enabled
        // so it can still be taken back.
        assertFalse(check(1).isEnabled());
        assertTrue(check(0).isEnabled());
        // performClick reaches the click listener even on a disabled view, so this checks that the
        // adapter's own limit check refuses the pick and shows the toast.
        check(1).performClick();
        assertEquals("多张模式最多选择2张", ShadowToast.getTextOfLatestToast());
        assertEquals(2, selection.size());
    }
}
