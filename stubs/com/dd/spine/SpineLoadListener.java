// Stand-in for the com.dd.spine renderer library (served by no registry): called back once the
// skeleton files have been read.
package com.dd.spine;

import android.view.View;

public interface SpineLoadListener {
    void onLoaded(View binder);
}
