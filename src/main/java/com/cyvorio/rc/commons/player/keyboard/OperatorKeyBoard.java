/*
 * Shows the four arithmetic signs +, -, × and ÷ in a 2 by 2 grid at text size 34, larger than the
 * digit keys of the other keyboards.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;

import com.solsabex.coretext.model.Units;

/**
 * 运算符号键盘
 */
public class OperatorKeyBoard extends KeyBoardGrid {

    public OperatorKeyBoard(Context context) {
        super(context, 2, 2, 10 * Units.ONE_DP, 6 * Units.ONE_DP, (int)(7.5f * Units.ONE_DP));
    }

    @Override
    public void buildKeys() {
        super.buildKeys();
        addKey(createKey("+", 34), 0, 0);
        addKey(createKey("-", 34), 0, 1);
        addKey(createKey("×", 34), 1, 0);
        addKey(createKey("÷", 34), 1, 1);
    }
}
