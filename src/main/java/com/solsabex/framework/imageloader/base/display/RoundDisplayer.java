package com.solsabex.framework.imageloader.base.display;

import android.widget.ImageView;

import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;

/**
 * A round image with a ring under an older name: the same as RoundDisplayTarget.
 */
public class RoundDisplayer extends RoundDisplayTarget {

    public RoundDisplayer(ImageView imageView, int borderColor, int borderWidth) {
        super(imageView, borderColor, borderWidth);
    }
}
