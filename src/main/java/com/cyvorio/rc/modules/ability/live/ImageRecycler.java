/*
 * Frees the bitmap behind an ImageView after detaching it from the view; a null view is ignored.
 */
package com.cyvorio.rc.modules.ability.live;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageRecycler {
    public static void recycle2(ImageView iv) {
        if (iv != null) {
            Drawable drawable = iv.getDrawable();
            // Clearing the image first stops the view from drawing the bitmap that is recycled
            // next; drawables that are not bitmaps are left alone.
            iv.setImageResource(0);
            if (drawable != null && drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
        }
    }

}
