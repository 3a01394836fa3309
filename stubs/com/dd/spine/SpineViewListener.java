// Stand-in for the com.dd.spine renderer library (served by no registry): called back with the view
// that shows the skeleton once it exists.
package com.dd.spine;

import android.view.View;

public interface SpineViewListener {
    void onSpineView(View binder);
}
