/*
 * Builds each choice of a ScrollPickerView as a white, centred TextView holding the given text.
 */
package com.cyvorio.rc.modules.homeworkCheck.scrollpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Picker of text choices, such as the photo-check modes.
 */
public class StringScrollPicker extends ScrollPickerView<CharSequence> {

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createItemView(CharSequence item) {
        TextView view = new TextView(getContext());
        view.setText(item);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
