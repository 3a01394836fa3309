/*
 * Builds a calculator-style keypad from five vertical columns laid side by side: operators, two
 * digit columns, a third digit column ending in a line-break key, and a bracket column ending in
 * delete. All construction happens once in initViews, which both constructors call. Every key
 * comes from the KeyBoardView factories, so each click reaches the listener through its sendKey.
 * Each column has weightSum 4, so its keys share the column height, and the row divides its width
 * among the columns by weight.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.coretext.model.Units;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.R;

/**
 * 退化键盘：运算符列、数字列、括号列，以及换行键和删除键
 */
public class DegenerateKeyBoardView extends KeyBoardView {

    /**
     * Operator keys send the same characters they show, so multiplication and division go out as
     * the Unicode signs × and ÷ rather than * and /.
     */
    private char[] operatorKeys = new char[] {'+', '-', '\u00D7', '\u00F7'};
    private char[] column1Keys = new char[] {'1', '4', '7', '.'};
    private char[] column2Keys = new char[] {'2', '5', '8', '0'};
    /**
     * Only three digits here; the line-break key added after the loop fills the fourth cell so the
     * column still matches its weightSum of 4.
     */
    private char[] column3Keys = new char[] {'3', '6', '9'};
    /**
     * Two bracket keys at weight 1.5 plus the delete key at weight 1 add up to the column's
     * weightSum of 4, so each bracket is one and a half times as tall as delete.
     */
    private char[] bracketKeys = new char[] {'(', ')'};

	private LinearLayout rowLayout;

    private LinearLayout operatorColumn;
    private LinearLayout column1Layout;
    private LinearLayout column2Layout;
    private LinearLayout column3Layout;
    private LinearLayout bracketLayout;

    /**
     * Both are multiples of Units.ONE_DP: columnGap is the right margin after each of the first
     * four columns, and keyGap is the bottom margin between keys inside a column.
     */
    private int columnGap = 5 * Units.ONE_DP, keyGap = 4 * Units.ONE_DP;

    public DegenerateKeyBoardView(Context context) {
        super(context);
        initViews();
    }

    public DegenerateKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    public View getView() {
        return this;
    }

    private void initViews() {
        rowLayout = new LinearLayout(getContext());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Horizontal padding only; the row has no top or bottom inset.
        setPadding(DensityUtils.dip2px(4), 0, DensityUtils.dip2px(4), 0);

        //操作符列
        operatorColumn = new LinearLayout(getContext());
        operatorColumn.setOrientation(LinearLayout.VERTICAL);
        operatorColumn.setWeightSum(4);
        operatorColumn.setGravity(Gravity.CENTER);

        for (int i=0; i<operatorKeys.length; i++) {
            // Styled keys send the given string instead of reading their text; here the displayed
            // and sent values are the same operator character.
            View keyView = createStyledKeyView("" + operatorKeys[i], "" + operatorKeys[i],
                    0xff4c4c4c, R.drawable.keyboard_delete_selector, 20);
            LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            // The last key gets no bottom margin, so gaps appear only between keys and not under
            // the column.
            if (i != operatorKeys.length -1) {
                tvparams.setMargins(0, 0, 0, keyGap);
            }
            tvparams.weight = 1;

            operatorColumn.addView(keyView, tvparams);
        }

        //1 4 7 .列
        column1Layout = new LinearLayout(getContext());
        column1Layout.setOrientation(LinearLayout.VERTICAL);
        column1Layout.setWeightSum(4);
        column1Layout.setGravity(Gravity.CENTER);
        for (int i=0; i<column1Keys.length; i++) {
            View keyView = createKeyView(column1Keys[i]);
            LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            if (i != column1Keys.length -1) {
                tvparams.setMargins(0, 0, 0, keyGap);
            }
            tvparams.weight = 1;
            column1Layout.addView(keyView, tvparams);
        }

        //2 5 8 0列
        column2Layout = new LinearLayout(getContext());
        column2Layout.setOrientation(LinearLayout.VERTICAL);
        column2Layout.setWeightSum(4);
        column2Layout.setGravity(Gravity.CENTER);
        for (int i=0; i<column2Keys.length; i++) {
            View keyView = createKeyView(column2Keys[i]);
            LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            if (i != column2Keys.length -1) {
                tvparams.setMargins(0, 0, 0, keyGap);
            }
            tvparams.weight = 1;
            column2Layout.addView(keyView, tvparams);
        }

        //3 6 9列
        column3Layout = new LinearLayout(getContext());
        column3Layout.setWeightSum(4);
        column3Layout.setOrientation(LinearLayout.VERTICAL);
        column3Layout.setGravity(Gravity.CENTER);
        for(int i=0; i<column3Keys.length; i++) {
            View keyView = createKeyView(column3Keys[i]);
            LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            // Every digit here keeps the gap, including 9, because the line-break key still
            // follows below it.
            tvparams.setMargins(0, 0, 0, keyGap);
            tvparams.weight = 1;
            column3Layout.addView(keyView, tvparams);
        }
        // The line-break key shows a Chinese label but sends the token "break_line", so listeners
        // must match that string, not the label.
        View keyView = createStyledKeyView("换行", "break_line" ,
                0xffff9e2b, R.drawable.keyboard_delete_selector, 17);
        LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        tvparams.setMargins(0, 0, 0, 0);
        tvparams.weight = 1;
        column3Layout.addView(keyView, tvparams);

        //括号列
        bracketLayout = new LinearLayout(getContext());
        bracketLayout.setWeightSum(4);
        bracketLayout.setOrientation(LinearLayout.VERTICAL);
        bracketLayout.setGravity(Gravity.CENTER);

        for (int i=0; i<bracketKeys.length; i++) {
            View bracket = createStyledKeyView("" + bracketKeys[i], "" + bracketKeys[i],
                    0xff4c4c4c, R.drawable.keyboard_delete_selector, 20);
            LinearLayout.LayoutParams bracketparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            // Both brackets keep the bottom gap because the delete key comes after them.
            bracketparams.setMargins(0, 0, 0, keyGap);
            bracketparams.weight = 1.5f;
            bracketLayout.addView(bracket, bracketparams);
        }

        LinearLayout.LayoutParams deleteparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        deleteparams.weight = 1;
        deleteparams.setMargins(0, 0, 0, 0);
        // createDeleteView sends "del", which sendKey renames to "delete" before the listener sees
        // it.
        bracketLayout.addView(createDeleteView(), deleteparams);

        LinearLayout.LayoutParams operatorParam = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams c1Param = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams c2Param = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams c3Param = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Unlike the other columns, the bracket column is MATCH_PARENT high, so it stretches to
        // the row's height instead of wrapping its keys.
        LinearLayout.LayoutParams bracketParam = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Width weights 1, 1.6, 1.6, 1.6 and 1 total 6.8. After margins, the operator and bracket
        // columns each get 1/6.8, about 14.7 percent, of the width, and each digit column gets
        // 1.6/6.8, about 23.5 percent.
        operatorParam.weight = 1;
        operatorParam.setMargins(0, 0, columnGap, 0);
        c1Param.weight = 1.6f;
        c1Param.setMargins(0, 0, columnGap, 0);
        c2Param.weight = 1.6f;
        c2Param.setMargins(0, 0, columnGap, 0);
        c3Param.weight = 1.6f;
        c3Param.setMargins(0, 0, columnGap, 0);
        // No right margin on the last column, so no gap is left before the right padding.
        bracketParam.weight = 1;

        rowLayout.addView(operatorColumn, operatorParam);
        rowLayout.addView(column1Layout, c1Param);
        rowLayout.addView(column2Layout, c2Param);
        rowLayout.addView(column3Layout, c3Param);
        rowLayout.addView(bracketLayout, bracketParam);

        // Sets this view's own params to full width and content height; the row inside is added
        // with the same sizing.
        FrameLayout.LayoutParams vparams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(vparams);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rowLayout, params);
    }

}
