/*
 * Builds a three-row QWERTY letter keypad with a shift key and a delete key on the bottom row, and
 * switches the case of every letter key in place. initViews runs once from both constructors and
 * gives each row weightSum 10, so one weight unit is a tenth of the row width. The class keeps its
 * own listener, set by its setKeyDownListener override and read by its sendKey override, rather
 * than using the inherited field. Each key sends its current label at click time, so when the
 * shift handler rewrites the labels the case change reaches the listener without rebuilding any
 * views.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.R;

/**
 * 英文键盘
 */
public class EnglishKeyBoardView extends KeyBoardView {

    private char[] row1Keys = new char[] {'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p'};
    private char[] row2Keys = new char[] {'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l'};
    /**
     * The hyphen sits among the letters; case conversion leaves it as '-'.
     */
    private char[] row3Keys = new char[] {'z', 'x', 'c', 'v', 'b', 'n', 'm', '-'};

	private LinearLayout rootLayout;

	private LinearLayout row1Layout;
	private LinearLayout row2Layout;
	private LinearLayout row3Layout;

    /**
     * Starts false, so keys are created lowercase and the shift view starts unselected.
     */
    private boolean uppercase;
    /**
     * Listener read by this class's sendKey; the inherited keyDownListener field is never set
     * here, because setKeyDownListener is overridden below.
     */
    private KeyBoard.KeyDownListener keyDownListener2;

    public EnglishKeyBoardView(Context context) {
        super(context);
        initViews();
    }

    public EnglishKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    public View getView() {
        return this;
    }

    private void initViews() {
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        setPadding(DensityUtils.dip2px(3.5f), DensityUtils.dip2px(3.5f),
                DensityUtils.dip2px(3.5f), DensityUtils.dip2px(3.5f));

        row1Layout = new LinearLayout(getContext());
        row1Layout.setOrientation(LinearLayout.HORIZONTAL);
        // Ten keys at weight 1 fill the whole weightSum of 10.
        row1Layout.setWeightSum(10);
        row1Layout.setGravity(Gravity.CENTER);
        for(int i=0; i<row1Keys.length; i++) {
            View keyView = createKeyView(row1Keys[i]);
            LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first and last keys drop their outer margin, so this row reaches the padding on
            // both sides. Inner keys get dip2px(3.5f) on each side, which puts neighbours twice
            // that far apart.
            if (i == 0) {
                tvparams.setMargins(0, 0, DensityUtils.dip2px(3.5f), 0);
            } else if (i == row1Keys.length - 1) {
                tvparams.setMargins(DensityUtils.dip2px(3.5f), 0, 0, 0);
            } else {
                tvparams.setMargins(DensityUtils.dip2px(3.5f), 0, DensityUtils.dip2px(3.5f), 0);
            }
            tvparams.weight = 1;
            row1Layout.addView(keyView, tvparams);
        }

        row2Layout = new LinearLayout(getContext());
        row2Layout.setOrientation(LinearLayout.HORIZONTAL);
        // Nine keys at weight 1 use only 9 of the 10 weight units. With center gravity the row is
        // inset by half a key width on each side, which staggers it under row 1.
        row2Layout.setWeightSum(10);
        row2Layout.setGravity(Gravity.CENTER);
        for(int i=0; i<row2Keys.length; i++) {
            View keyView = createKeyView(row2Keys[i]);
            LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvparams.setMargins(DensityUtils.dip2px(3.5f), 0, DensityUtils.dip2px(3.5f), 0);
            tvparams.weight = 1;
            row2Layout.addView(keyView, tvparams);
        }

        row3Layout = new LinearLayout(getContext());
        row3Layout.setWeightSum(10);
        row3Layout.setOrientation(LinearLayout.HORIZONTAL);
        row3Layout.setGravity(Gravity.CENTER);
        // Shift and delete have a fixed height of 45 * Units.ONE_DP, while letter keys wrap their
        // content. The shift key, eight keys and delete make 10 weight units, so this row is full
        // as well.
        LinearLayout.LayoutParams upperParams = new LinearLayout.LayoutParams(0,
                45 * Units.ONE_DP);
        upperParams.weight = 1;
        upperParams.setMargins(DensityUtils.dip2px(3.5f), 0, DensityUtils.dip2px(3.5f), 0);
        row3Layout.addView(createShiftView(), upperParams);
        for(int i=0; i<row3Keys.length; i++) {
            View keyView = createKeyView(row3Keys[i]);
            LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvparams.setMargins(DensityUtils.dip2px(3.5f), 0, DensityUtils.dip2px(3.5f), 0);
            tvparams.weight = 1;
            row3Layout.addView(keyView, tvparams);
        }
        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(0,
                45 * Units.ONE_DP);
        deleteParams.weight = 1;
        deleteParams.setMargins(DensityUtils.dip2px(3.5f), 0, DensityUtils.dip2px(3.5f), 0);
        row3Layout.addView(createDeleteView(), deleteParams);

        LinearLayout.LayoutParams row1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(row1Layout, row1Params);

        LinearLayout.LayoutParams row2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows 2 and 3 get a dip2px(5) top margin; row 1 sits directly under the top padding.
        row2Params.setMargins(0, DensityUtils.dip2px(5), 0, 0);
        rootLayout.addView(row2Layout, row2Params);

        LinearLayout.LayoutParams row3Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        row3Params.setMargins(0, DensityUtils.dip2px(5), 0, 0);
        rootLayout.addView(row3Layout, row3Params);

        FrameLayout.LayoutParams vparams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(vparams);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootLayout, params);
    }

    @Override
    protected View createKeyView(final char key) {
        // Same wiring as the base factory but with smaller, darker text. The single-argument
        // setTextSize takes 17 in scaled pixels, not in dip as the base class does.
        final TextView keyView = new TextView(getContext());
        keyView.setText("" + key);
        keyView.setTextSize(17);
        keyView.setTextColor(Color.parseColor("#333333"));
        keyView.setBackgroundResource(R.drawable.keyboard_selector);
        keyView.setGravity(Gravity.CENTER);
        keyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the label at click time, so after a shift toggle the key sends the current
                // case: 'q' sends "Q" once uppercase is on.
                sendKey("" + keyView.getText());
            }
        });
        return keyView;
    }

    /**
     * Rewrites the one-character label to match uppercase; the text must be non-empty because
     * charAt(0) is read.
     */
    private void updateKeyCase(TextView view) {
        char key = view.getText().charAt(0);
        String show = "" + (uppercase ? Character.toUpperCase(key) : Character.toLowerCase(key));
        view.setText(show);
    }

    private View createShiftView() {
        final ImageView shiftView = new ImageView(getContext());
        // The selected state drives the selector drawables, showing whether uppercase is active.
        shiftView.setSelected(uppercase);
        shiftView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        shiftView.setImageResource(R.drawable.keyboard_uppercase_selector);
        shiftView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        shiftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode, then relabels every letter. Rows 1 and 2 hold only TextViews
                // from createKeyView, so those casts hold.
                uppercase = !uppercase;
                shiftView.setSelected(uppercase);
                for(int i=0; i<row1Layout.getChildCount(); i++) {
                    updateKeyCase((TextView)row1Layout.getChildAt(i));
                }
                for(int i=0; i<row2Layout.getChildCount(); i++) {
                    updateKeyCase((TextView)row2Layout.getChildAt(i));
                }
                for(int i=0; i<row3Layout.getChildCount(); i++) {
                    // Row 3 also holds the shift and delete ImageViews, so only TextViews are
                    // relabelled; casting the others would throw ClassCastException.
                    if (row3Layout.getChildAt(i) instanceof TextView) {
                        updateKeyCase((TextView)row3Layout.getChildAt(i));
                    }
                }
            }
        });
        return shiftView;
    }

    @Override
    protected View createDeleteView() {
        ImageView deleteView = new ImageView(getContext());
        deleteView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        deleteView.setImageResource(R.drawable.keyboard_del_selector);
        deleteView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendKey renames "del" to "delete".
                sendKey("del");
            }
        });
        return deleteView;
    }

    @Override
    protected void sendKey(String key) {
        // Until a listener is set through setKeyDownListener, key presses are dropped.
        if (keyDownListener2 != null) {
            if ("del".equals(key)) {
                key = "delete";
            }
            keyDownListener2.onKeyDown(key);
        }
    }

    @Override
    public void setKeyDownListener(KeyBoard.KeyDownListener keyDownListener) {
        // Stores into this class's own field, which is the one its sendKey reads.
        keyDownListener2 = keyDownListener;
    }
}
