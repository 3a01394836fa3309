/*
 * Supplies the puzzle card's guide page: its inflated layout, a span count of 4 and a height of
 * 48; the offsets are not overridden, so GuidePage's own versions apply.
 */
package com.cyvorio.rc.modules.sas.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class PuzzleCardGuide extends GuidePage {
    @Override
    public View createView(LayoutInflater inflater) {
        return (LinearLayout) inflater.inflate(R.layout.layout_sas_main_guid_puzzle, null);
    }

    @Override
    public int getSpanCount() {
        return 4;
    }

    @Override
    public int getHeight() {
        return 48;
    }
}
