/*
 * Shows PreviewFragment alone in a NavigateActivity with two fake photos as its arguments, opened
 * on the second. It checks that ticking the check view picks only that photo, sets the index text
 * and enables apply. The pick limit is raised to 2 for the test, and reset clears the picks and
 * puts maxCount back to 1 afterwards.
 */
package cn.cyvorio.scanthing.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.model.MediaItem;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.BaseApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class PreviewFragmentTest {

    private final SelectionManager selection = SelectionManager.getInstance();

    @After
    public void reset() {
        selection.clear();
        AlbumConfig.getInstance().maxCount = 1;
    }

    /** In the preview the pupil picks the photo shown; the count and the confirm button follow. */
    @Test
    public void checkInPreviewPicksThePhotoShown() {
        AlbumConfig.getInstance().maxCount = 2;
        selection.setMaxCount(2);
        ArrayList<MediaItem> photos = new ArrayList<MediaItem>();
        photos.add(new MediaItem("/sdcard/DCIM/a.jpg"));
        photos.add(new MediaItem("/sdcard/DCIM/b.jpg"));
        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        PreviewFragment preview = BaseFragment.newFragment(activity, PreviewFragment.class);
        Bundle args = new Bundle();
        // Arguments go under the keys the fragment reads: the whole list, the item to open on, and
        // the preview type; MediaItem goes in as a Serializable.
        args.putSerializable("extra_album_media", photos);
        args.putSerializable("extra_item", photos.get(1));
        args.putString("extra_type", "preview_type_media");
        preview.setArguments(args);
        activity.showFragment(preview);
        // Running the main looper's queue lets the fragment transaction and view creation finish,
        // so getView() below is not null.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) preview.getView().findViewById(R.id.pager);
        TextView apply = (TextView) preview.getView().findViewById(R.id.button_apply);
        // The pager opens on index 1, the position of the extra_item photo in the list.
        assertEquals(1, pager.getCurrentItem());
        assertFalse(apply.isEnabled());

        preview.getView().findViewById(R.id.check_view).performClick();

        assertTrue(selection.isSelected(photos.get(1)));
        assertFalse(selection.isSelected(photos.get(0)));
        // With one pick and a limit of 2, the index text is expected to read 1/2.
        assertEquals("1/2", ((TextView) preview.getView().findViewById(R.id.tv_index)).getText().toString());
        assertTrue(apply.isEnabled());
    }
}
