/*
 * A 4 by 3 numeric keypad: digits 1–9 fill the top three rows, then ., 0 and the delete key form
 * the bottom row, all text keys at size 20.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;

import com.solsabex.coretext.model.Units;

/**
 * 数字键盘
 */
public class NumberKeyBoard extends KeyBoardGrid {

    public NumberKeyBoard(Context context) {
        super(context, 4, 3, 5 * Units.ONE_DP, 6 * Units.ONE_DP, (int)(7.5f * Units.ONE_DP));
    }

    @Override
    public void buildKeys() {
        // The base grid's own buildKeys runs before any key is added, as in the other grid
        // keyboards.
        super.buildKeys();
        addKey(createKey("1", 20), 0, 0);
        addKey(createKey("2", 20), 0, 1);
        addKey(createKey("3", 20), 0, 2);

        addKey(createKey("4", 20), 1, 0);
        addKey(createKey("5", 20), 1, 1);
        addKey(createKey("6", 20), 1, 2);

        addKey(createKey("7", 20), 2, 0);
        addKey(createKey("8", 20), 2, 1);
        addKey(createKey("9", 20), 2, 2);

        addKey(createKey(".", 20), 3, 0);
        addKey(createKey("0", 20), 3, 1);
        addKey(createDeleteKey(), 3, 2);
    }
}
