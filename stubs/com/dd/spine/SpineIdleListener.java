// Stand-in for the com.dd.spine renderer library (served by no registry): called back when the
// skeleton has played out its queued animations and stands idle.
package com.dd.spine;

public interface SpineIdleListener {
    void onIdle();
}
