/*
 * Lays out a 4 by 5 key grid: digits 1–9 and then . and 0 fill the first columns, the four
 * operator signs sit in column 3 on the keyboard_delete_selector background, and column 4 holds
 * the base's X, Y and Z keys above the delete key.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;

import com.solsabex.coretext.model.Units;
import com.cyvorio.rc.commons.R;

/**
 * 扩展键盘
 */
public class ExtendedKeyBoard extends KeyBoardGrid {

	public ExtendedKeyBoard(Context context) {
		super(context, 4, 5, 5 * Units.ONE_DP, 6 * Units.ONE_DP, (int)(7.5f * Units.ONE_DP));
	}

	@Override
	public void buildKeys() {
		super.buildKeys();
		addKey(createKey("1", 20), 0, 0);
		addKey(createKey("2", 20), 0, 1);
		addKey(createKey("3", 20), 0, 2);
		addKey(createStyledKey("+", "+", R.drawable.keyboard_delete_selector, 20), 0, 3);
		addKey(createXKey(), 0, 4);

		addKey(createKey("4", 20), 1, 0);
		addKey(createKey("5", 20), 1, 1);
		addKey(createKey("6", 20), 1, 2);
		addKey(createStyledKey("-", "-", R.drawable.keyboard_delete_selector, 20), 1, 3);
		addKey(createYKey(), 1, 4);

		addKey(createKey("7", 20), 2, 0);
		addKey(createKey("8", 20), 2, 1);
		addKey(createKey("9", 20), 2, 2);
		addKey(createStyledKey("×", "×", R.drawable.keyboard_delete_selector, 20), 2, 3);
		addKey(createZKey(), 2, 4);

		addKey(createKey(".", 20), 3, 0);
		addKey(createKey("0", 20), 3, 1);
		// createSquareKey takes the spot where NumberKeyBoard puts delete; here delete moves to
		// the last column.
		addKey(createSquareKey(), 3, 2);
		addKey(createStyledKey("÷", "÷", R.drawable.keyboard_delete_selector, 20), 3, 3);
		addKey(createDeleteKey(), 3, 4);

	}
}
