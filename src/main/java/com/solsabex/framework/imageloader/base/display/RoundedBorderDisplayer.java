package com.solsabex.framework.imageloader.base.display;

import android.widget.ImageView;

import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;

/**
 * A round image with a ring under an older name: the same as RoundDisplayTarget.
 */
public class RoundedBorderDisplayer extends RoundDisplayTarget {

    public RoundedBorderDisplayer(ImageView imageView, int borderColor, int borderWidth) {
        super(imageView, borderColor, borderWidth);
    }
}
