/*
 * Plain subclass of AbilityCardView that adds no behaviour of its own; each constructor passes its
 * arguments straight to the matching parent constructor.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class AbilityCard extends AbilityCardView{

    public AbilityCard(Context context) {
        super(context);
    }

    public AbilityCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbilityCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
