/*
 * Supplies the GuidePage base with an anchor of 5 and the book guide layout; getGravity is not
 * overridden, so the base class value applies.
 */
package com.cyvorio.rc.modules.reading.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class ReadingBookGuide extends GuidePage {
    @Override
    public int getAnchor() {
        return 5;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // With a null root the inflated view comes back unattached, without parent-generated
        // layout params.
        return inflater.inflate(R.layout.layout_reading_book_guide, null);
    }

}
