/*
 * Builds a four-row calculator-style keypad on BaseKeyBoard, since both constructors call
 * buildKeypad, which adds rows top to bottom. Each row starts with three keys from the digit area
 * that share one divider colour and the default background, followed by keys that share another
 * background resource and a different divider colour. Keys pass true for the divider flag except
 * the rightmost key of each row. Presses report each key's label string, including "Del" for the
 * image key.
 */
package com.cyvorio.rc.modules.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NumericKeyBoard extends BaseKeyBoard {

    public NumericKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildKeypad();
    }

    public NumericKeyBoard(Context context) {
        super(context);
        buildKeypad();
    }

    private void buildKeypad() {
        LinearLayout layout;

        prepareRow();

        layout = addRow();
        layout.addView(createKeyWithBg("1", 1, true, 0xfff4f4f4));
        layout.addView(createKeyWithBg("2", 1, true, 0xfff4f4f4));
        layout.addView(createKeyWithBg("3", 1, true, 0xfff4f4f4));
        // Del is an image key with weight 2, so it spans the width of the two weight-1 right-hand
        // columns in the rows below.
        layout.addView(buildKey("Del", 2130837834, 2130837833, 2, false, 0xffffeca4));

        // 步骤2：数字键盘2
        prepareRow();

        layout = addRow();
        layout.addView(createKeyWithBg("4", 1, true, 0xfff4f4f4));
        layout.addView(createKeyWithBg("5", 1, true, 0xfff4f4f4));
        layout.addView(createKeyWithBg("6", 1, true, 0xfff4f4f4));
        layout.addView(buildKey("+", -1, 2130837833, 1, true, 0xffffeca4));
        layout.addView(buildKey("x", -1, 2130837833, 1, false, 0xffffeca4));

        // 步骤3：数字键盘3
        prepareRow();

        layout = addRow();
        layout.addView(createKeyWithBg("7", 1, true, 0xfff4f4f4));
        layout.addView(createKeyWithBg("8", 1, true, 0xfff4f4f4));
        layout.addView(createKeyWithBg("9", 1, true, 0xfff4f4f4));
        layout.addView(buildKey("-", -1, 2130837833, 1, true, 0xffffeca4));
        layout.addView(buildKey("y", -1, 2130837833, 1, false, 0xffffeca4));

        // 步骤4：数字键盘4
        prepareRow();

        layout = addRow();
        layout.addView(createKeyWithBg("x\u00b2", 1, true, 0xfff4f4f4));
        layout.addView(createKeyWithBg("0", 1, true, 0xfff4f4f4));
        layout.addView(createKeyWithBg(".", 1, true, 0xfff4f4f4));
        layout.addView(buildKey("/", -1, 2130837833, 1, true, 0xffffeca4));
        layout.addView(buildKey("z", -1, 2130837833, 1, false, 0xffffeca4));

        prepareRow();
    }
}
