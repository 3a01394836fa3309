/*
 * A 4 by 4 keyboard whose first column holds the operator keys +, -, x and ÷ on the
 * keyboard_delete_selector background, beside digit rows 1–3, 4–6 and 7–9 and a last row of ., 0
 * and delete.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;

import com.solsabex.coretext.model.Units;
import com.cyvorio.rc.commons.R;

/**
 * 数字和运算符号键盘
 */
public class FormulaKeyBoard extends KeyBoardGrid {

	public FormulaKeyBoard(Context context) {
		super(context, 4, 4, 5 * Units.ONE_DP, 8 * Units.ONE_DP, 6 * Units.ONE_DP);
	}

	@Override
	public void buildKeys() {
		super.buildKeys();
		addKey(createStyledKey("+", "+", R.drawable.keyboard_delete_selector, 20), 0, 0);
		addKey(createKey("1", 20), 0, 1);
		addKey(createKey("2", 20), 0, 2);
		addKey(createKey("3", 20), 0, 3);

		addKey(createStyledKey("-", "-", R.drawable.keyboard_delete_selector, 20), 1, 0);
		addKey(createKey("4", 20), 1, 1);
		addKey(createKey("5", 20), 1, 2);
		addKey(createKey("6", 20), 1, 3);

		// The multiplication key uses the letter "x", unlike the "×" used by ExtendedKeyBoard and
		// OperatorKeyBoard.
		addKey(createStyledKey("x", "x", R.drawable.keyboard_delete_selector, 20), 2, 0);
		addKey(createKey("7", 20), 2, 1);
		addKey(createKey("8", 20), 2, 2);
		addKey(createKey("9", 20), 2, 3);

		addKey(createStyledKey("÷", "÷", R.drawable.keyboard_delete_selector, 20), 3, 0);
		addKey(createKey(".", 20), 3, 1);
		addKey(createKey("0", 20), 3, 2);
		addKey(createDeleteKey(), 3, 3);
	}
}
