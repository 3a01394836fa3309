package com.cyvorio.rc.widgets.pinned;

import android.view.View;

/**
 * An adapter whose list pins the header of the section at the top: PinnedHeaderListView asks it
 * how the header stands at a position (0 none, 1 shown, 2 pushed up by the next section) and has
 * it fill the header view.
 */
public interface PinnedHeaderAdapter {

    int getPinnedHeaderState(int position);

    void configurePinnedHeader(View header, int position);
}
