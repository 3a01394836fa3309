/*
 * Builds an on-screen QWERTY keyboard in code as three horizontal rows of equal-weight keys
 * stacked in a vertical container. The bottom row has a shift key before its letters and a delete
 * key after them. Letter keys send their current label through dispatchKey, so once shift turns on
 * uppercase the same key sends the capital letter. The delete key sends "del", which dispatchKey
 * renames before calling the listener set with setKeyDownListener; with no listener, key presses
 * are dropped. The constructor builds the whole view tree, so the row fields are set before any
 * click handler reads them.
 */
package com.cyvorio.rc.modules.play.question;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.player.keyboard.KeyBoard;
import com.cyvorio.rc.student.pk.R;

/**
 * 英文键盘
 */
public class EnglishKeyBoardView extends KeyBoardView {

    /**
     * Receives each key press; it stays null until setKeyDownListener is called.
     */
    private KeyBoard.KeyDownListener keyDownListener;

    private LinearLayout topRow;
    private LinearLayout middleRow;
    private LinearLayout bottomRow;

    /**
     * Labels in display order, with each char becoming one TextView key. The '-' has no case, so
     * toggling shift leaves it unchanged.
     */
    private char[] topRowKeys = new char[]{'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p'};
    private char[] middleRowKeys = new char[]{'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l'};
    private char[] bottomRowKeys = new char[]{'z', 'x', 'c', 'v', 'b', 'n', 'm', '-'};

    /**
     * Shared case state: it is read when the shift key is created and flipped by that key's click
     * handler, which then relabels the letter keys.
     */
    private boolean uppercase = false;

    private LinearLayout keyboardContainer;

    public EnglishKeyBoardView(Context context) {
        super(context);
        initView();
    }

    public EnglishKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        keyboardContainer = new LinearLayout(getContext());
        keyboardContainer.setOrientation(LinearLayout.VERTICAL);
        // The same 3.5dp value serves as the keyboard's outer padding and as each key's side
        // margin.
        int padding = DensityUtils.dip2px(3.5f);
        setPadding(padding, padding, padding, padding);

        topRow = new LinearLayout(getContext());
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        // With a weight sum of 10 and weight 1 per key, the top row's 10 keys fill the width. The
        // middle row's 9 keys take nine tenths of it and are centered by the gravity. The bottom
        // row's shift, 8 keys and delete also make 10.
        topRow.setWeightSum(10);
        topRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < topRowKeys.length; i++) {
            View keyView = createKeyView(topRowKeys[i]);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The end keys get a margin only on their inner side, so the row's edges line up with
            // the padding; inner keys get margins on both sides, leaving about 7dp between
            // neighbours.
            if (i == 0) {
                lp.setMargins(0, 0, padding, 0);
            } else if (i == topRowKeys.length - 1) {
                lp.setMargins(padding, 0, 0, 0);
            } else {
                lp.setMargins(padding, 0, padding, 0);
            }
            lp.weight = 1;
            topRow.addView(keyView, lp);
        }

        middleRow = new LinearLayout(getContext());
        middleRow.setOrientation(LinearLayout.HORIZONTAL);
        middleRow.setWeightSum(10);
        middleRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < middleRowKeys.length; i++) {
            View keyView = createKeyView(middleRowKeys[i]);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(padding, 0, padding, 0);
            lp.weight = 1;
            middleRow.addView(keyView, lp);
        }

        bottomRow = new LinearLayout(getContext());
        bottomRow.setWeightSum(10);
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);
        bottomRow.setGravity(Gravity.CENTER);
        // The shift and delete keys get a fixed height of 45 * Units.ONE_DP, while letter keys
        // wrap their text.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                45 * Units.ONE_DP);
        lp.weight = 1;
        lp.setMargins(padding, 0, padding, 0);
        bottomRow.addView(createShiftKey(), lp);
        for (int i = 0; i < bottomRowKeys.length; i++) {
            View keyView = createKeyView(bottomRowKeys[i]);
            // Each key gets a new LayoutParams object, so no two children share margin or weight
            // settings.
            lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(padding, 0, padding, 0);
            lp.weight = 1;
            bottomRow.addView(keyView, lp);
        }
        lp = new LinearLayout.LayoutParams(0,
                45 * Units.ONE_DP);
        lp.weight = 1;
        lp.setMargins(padding, 0, padding, 0);
        bottomRow.addView(createDeleteKey(), lp);

        LinearLayout.LayoutParams topLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        keyboardContainer.addView(topRow, topLp);
        LinearLayout.LayoutParams middleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Puts a 5dp gap above the middle row; the bottom row gets the same gap.
        middleLp.setMargins(0, DensityUtils.dip2px(5), 0, 0);
        keyboardContainer.addView(middleRow, middleLp);
        LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomLp.setMargins(0, DensityUtils.dip2px(5), 0, 0);
        keyboardContainer.addView(bottomRow, bottomLp);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(keyboardContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private View createKeyView(final char key) {
        final TextView keyView = new TextView(getContext());
        keyView.setText("" + key);
        keyView.setTextSize(17);
        keyView.setTextColor(Color.parseColor("#333333"));
        keyView.setBackgroundResource(R.drawable.keyboard_selector);
        keyView.setGravity(Gravity.CENTER);

        keyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the label at click time rather than the captured char, so after shift the
                // key sends "Q" instead of "q".
                dispatchKey(keyView.getText() + "");
            }
        });

        return keyView;
    }

    private void updateKeyCase(TextView keyView) {
        // Uses only the first character, which is the whole label for every letter key.
        char key = keyView.getText().charAt(0);
        keyView.setText("" + (uppercase ? Character.toUpperCase(key) : Character.toLowerCase(key)));
    }

    private View createShiftKey() {
        final ImageView keyView = new ImageView(getContext());
        // The selected state mirrors uppercase, so the selector drawable can show when shift is
        // active.
        keyView.setSelected(uppercase);
        keyView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        keyView.setImageResource(R.drawable.keyboard_uppercase_selector);
        keyView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        keyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                uppercase = !uppercase;
                keyView.setSelected(uppercase);

                // The top and middle rows hold only TextViews. The bottom row also holds the shift
                // and delete ImageViews, which the instanceof check skips.
                for (int i = 0; i < topRow.getChildCount(); i++) {
                    updateKeyCase((TextView) topRow.getChildAt(i));
                }
                for (int i = 0; i < middleRow.getChildCount(); i++) {
                    updateKeyCase((TextView) middleRow.getChildAt(i));
                }
                for (int i = 0; i < bottomRow.getChildCount(); i++) {
                    if (bottomRow.getChildAt(i) instanceof TextView) {
                        updateKeyCase((TextView) bottomRow.getChildAt(i));
                    }
                }
            }
        });

        return keyView;
    }

    private View createDeleteKey() {
        ImageView keyView = new ImageView(getContext());
        keyView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        keyView.setImageResource(R.drawable.keyboard_del_selector);
        keyView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        keyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchKey("del");
            }
        });
        return keyView;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Key text goes to the listener unchanged, except "del", which is sent as "delete".
     */
    protected void dispatchKey(String key) {
        if (this.keyDownListener != null) {
            //删除键以"delete"上报
            if ("del".equals(key)) {
                key = "delete";
            }
            this.keyDownListener.onKeyDown(key);
        }
    }

    @Override
    public void setKeyDownListener(KeyBoard.KeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }
}
