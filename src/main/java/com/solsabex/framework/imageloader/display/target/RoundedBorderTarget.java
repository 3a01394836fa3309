package com.solsabex.framework.imageloader.display.target;

import android.widget.ImageView;

import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;

/**
 * A round image with a ring under an older name: the same as RoundDisplayTarget.
 */
public class RoundedBorderTarget extends RoundDisplayTarget {

    public RoundedBorderTarget(ImageView imageView, int borderColor, int borderWidth) {
        super(imageView, borderColor, borderWidth);
    }
}
