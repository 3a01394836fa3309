/*
 * Where an inner scroll view's content sits; IDLE means it cannot scroll.
 */
package com.cyvorio.rc.widgets.VerticalViewPager;

enum ScrollPosition{
    POSITION_TOP(1),POSITION_MIDDLE(2),POSITION_BOTTOM(3),POSITION_IDLE(4);

    int value;
    private ScrollPosition(int v){
        value = v;
    }
}
