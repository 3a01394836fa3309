/*
 * Checks the size of the bitmap that ScaledBitmapDisplayer puts into an ImageView when it is
 * handed a 200 by 100 cover as if loaded from the network.
 */
package com.cyvorio.rc.modules.graded;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.CacheSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScaledBitmapDisplayerTest {

    /**
     * The task page's backdrop: the middle strip of the cover, as wide as the card, scaled to the
     * screen height with its aspect kept.
     */
    @Test public void showsThePartScaledToTheHeight() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap cover = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.BLUE);
        // With -1f as the last argument, the test expects a 300 by 300 result: the width matches
        // the 300 height.
        new ScaledBitmapDisplayer(view, 0f, 0.25f, 1f, 0.75f, 300, -1f).display(cover, CacheSource.NETWORK);
        // The displayer is expected to set a BitmapDrawable; any other drawable would fail this
        // cast.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(300, shown.getHeight());
        assertEquals(300, shown.getWidth());
    }

    /** A given width is used as it is. */
    @Test public void aGivenWidthIsKept() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap cover = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Here 80f is passed as the width, and the result must be exactly 40 high and 80 wide.
        new ScaledBitmapDisplayer(view, 0f, 0f, 0.5f, 1f, 40, 80f).display(cover, CacheSource.NETWORK);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, shown.getHeight());
        assertEquals(80, shown.getWidth());
    }
}
