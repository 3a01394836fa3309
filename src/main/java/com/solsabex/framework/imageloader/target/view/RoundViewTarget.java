package com.solsabex.framework.imageloader.target.view;

import android.widget.ImageView;

import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;

/**
 * A round image without a ring: RoundDisplayTarget with no border.
 */
public class RoundViewTarget extends RoundDisplayTarget {

    public RoundViewTarget(ImageView imageView) {
        super(imageView);
    }
}
