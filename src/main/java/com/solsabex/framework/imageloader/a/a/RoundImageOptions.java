package com.solsabex.framework.imageloader.a.a;

import android.widget.ImageView;

import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;

/**
 * A round image with a ring under an older name: the same as RoundDisplayTarget.
 */
public class RoundImageOptions extends RoundDisplayTarget {

    public RoundImageOptions(ImageView imageView, int borderColor, int borderWidth) {
        super(imageView, borderColor, borderWidth);
    }
}
