/*
 * A one-column keyboard of the variable letters x, y and z at text size 20, stacked in grid
 * positions 0 to 2 like CompareKeyBoard.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;

import com.solsabex.coretext.model.Units;

/**
 * 变量字母键盘
 */
public class VariableKeyBoard extends KeyBoardGrid {

    public VariableKeyBoard(Context context) {
        super(context, 3, 1, 0, 6 * Units.ONE_DP, (int)(7.5f * Units.ONE_DP));
    }

    @Override
    public void buildKeys() {
        super.buildKeys();
        addKey(createKey("x", 20), 0, 0);
        addKey(createKey("y", 20), 1, 0);
        addKey(createKey("z", 20), 2, 0);
    }
}
