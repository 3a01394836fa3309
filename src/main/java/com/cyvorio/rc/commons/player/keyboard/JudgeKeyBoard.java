/*
 * Shows two icon keys for a true/false answer, built with the strings √ and ×, side by side in the
 * first row; the grid is sized 2 by 2 but only row 0 gets keys.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;

import com.solsabex.coretext.model.Units;
import com.cyvorio.rc.commons.R;

/**
 * 判断题键盘
 */
public class JudgeKeyBoard extends KeyBoardGrid {

    public JudgeKeyBoard(Context context) {
        super(context, 2, 2, 25 * Units.ONE_DP, 0, 25 * Units.ONE_DP);
    }

    @Override
    public void buildKeys() {
        super.buildKeys();

        addKey(createIconKey("√", R.drawable.icon_judge_question_right, R.drawable.bg_judge_keyboard_selector), 0, 0);
        addKey(createIconKey("×", R.drawable.icon_judge_question_wrong, R.drawable.bg_judge_keyboard_selector), 0, 1);
    }
}
