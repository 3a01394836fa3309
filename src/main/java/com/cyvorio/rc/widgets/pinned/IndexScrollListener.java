package com.cyvorio.rc.widgets.pinned;

/** Told by IndexBarView which section a touch on the letter index selects. */
public interface IndexScrollListener {

    void onIndexChanged(float touchY, int position, String letter);
}
