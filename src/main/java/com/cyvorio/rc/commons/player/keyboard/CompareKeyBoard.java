/*
 * A one-column keyboard offering the comparison signs >, < and = at text size 24, stacked in grid
 * positions 0 to 2.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;

import com.solsabex.coretext.model.Units;

/**
 * 比较符号键盘
 */
public class CompareKeyBoard extends KeyBoardGrid {

    public CompareKeyBoard(Context context) {
        super(context, 3, 1, 0, 6 * Units.ONE_DP, (int)(7.5f * Units.ONE_DP));
    }

    @Override
    public void buildKeys() {
        super.buildKeys();
        addKey(createKey(">", 24), 0, 0);
        addKey(createKey("<", 24), 1, 0);
        addKey(createKey("=", 24), 2, 0);
    }
}
