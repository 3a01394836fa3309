/*
 * Builds a horizontal row of an icon, an EditText that takes the spare width, a clear button and a
 * password toggle, all made in code. A TextWatcher on the field reruns updateButtons after each
 * edit, so the clear button shows exactly while text is present, and the toggle's visibility comes
 * from showEye. Input limits go through addInputFilter, which keeps its own list and hands the
 * whole list to the field, so filters added here accumulate instead of replacing each other.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An input field with an optional icon on its left, a button that clears it while it holds
 * text, and for passwords a button that shows or hides them.
 */
public class CleanableEditText extends LinearLayout {

    /** Lets through only Chinese characters, letters and digits. */
    public static class RegexInputFilter implements InputFilter {
        private final String regex;

        public RegexInputFilter() {
            this("[\\u4e00-\\u9fa5a-zA-Z0-9]*");
        }

        public RegexInputFilter(String regex) {
            this.regex = regex;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only the inserted span is checked, not the whole text. Returning null accepts it
            // unchanged and "" drops all of it, so pasting "ab!" with the default pattern inserts
            // nothing.
            return source.subSequence(start, end).toString().matches(regex) ? null : "";
        }
    }

    protected final ImageView leftIcon;
    protected final EditText editText;
    protected final TextView clearButton;
    protected final TextView eyeButton;
    private final List<InputFilter> filters = new ArrayList<InputFilter>();
    private boolean showEye;
    private boolean passwordShown;

    public CleanableEditText(Context context) {
        this(context, null);
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftIcon = new ImageView(context);
        leftIcon.setVisibility(GONE);
        addView(leftIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setBackgroundColor(0);
        editText.setSingleLine(true);
        // Width 0 with weight 1 gives the field all the width left after the icon and buttons.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearButton = button(context, "×");
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        // setPasswordShown swaps this button's text to match the shown state.
        eyeButton = button(context, "显示");
        eyeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordShown(!passwordShown);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtons();
            }
        });
        // This runs once so both buttons start hidden, because the field is empty and showEye is
        // false.
        updateButtons();
    }

    private TextView button(Context context, String text) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The padding is given in raw pixels, not dp.
        b.setPadding(16, 8, 16, 8);
        // Each button is added as it is made, so the order of creation in the constructor fixes
        // the buttons' order in the row.
        addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return b;
    }

    private void updateButtons() {
        clearButton.setVisibility(editText.length() > 0 ? VISIBLE : GONE);
        eyeButton.setVisibility(showEye ? VISIBLE : GONE);
    }

    private void setPasswordShown(boolean shown) {
        passwordShown = shown;
        // Changing the input type can move the cursor, so its end is saved first and restored
        // afterwards, clamped to the text length.
        int selection = editText.getSelectionEnd();
        // This replaces the whole input type, so any type set earlier through setInputType is lost
        // once the toggle is used.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (shown ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        eyeButton.setText(shown ? "隐藏" : "显示");
        editText.setSelection(Math.max(0, Math.min(selection, editText.length())));
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        // The cursor is placed after the new text.
        editText.setSelection(editText.length());
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(VISIBLE);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    /** Accepts only the given characters. */
    public void setDigist(String digits) {
        // The key listener replaces the field's current one and limits typed keys; the filters
        // from addInputFilter stay in place.
        editText.setKeyListener(DigitsKeyListener.getInstance(digits));
    }

    public void setMaxLength(int maxLength) {
        // The loop walks backwards so that removing an entry doesn't shift the ones still to be
        // checked. Dropping the old LengthFilters leaves the newest limit as the only one.
        for (int i = filters.size() - 1; i >= 0; i--) {
            if (filters.get(i) instanceof InputFilter.LengthFilter) {
                filters.remove(i);
            }
        }
        addInputFilter(new InputFilter.LengthFilter(maxLength));
    }

    public void addInputFilter(InputFilter filter) {
        filters.add(filter);
        // setFilters replaces the field's whole filter array, so the full list is passed each
        // time; filters set on editText directly by other code are overwritten.
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    public void addRegexInputFilter(String regex) {
        addInputFilter(new RegexInputFilter(regex));
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /** Shows the button that reveals a password; the text starts hidden. */
    public void setIsShowEye(boolean show) {
        // The flag is stored so that updateButtons, which also runs after every edit, keeps
        // honouring it.
        showEye = show;
        updateButtons();
    }
}
