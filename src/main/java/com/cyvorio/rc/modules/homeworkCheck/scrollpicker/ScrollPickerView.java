/*
 * Lays out one equal-width child per item, built by a subclass through createItemView, and marks
 * one child selected. Selection is shown by the selected state and by alpha: 1 for the chosen
 * child and 0.5 for the others. A tap selects that child and then tells the listener. Setting data
 * copies the items, rebuilds the children and selects position 0 without telling the listener.
 */
package com.cyvorio.rc.modules.homeworkCheck.scrollpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of choices of which one is selected; tapping another selects it and tells the listener.
 */
public abstract class ScrollPickerView<T> extends LinearLayout {

    /**
     * A copy of the items given to setData; later changes to the caller's list do not reach it.
     */
    private final List<T> data = new ArrayList<>();
    private int selectedPosition;
    private OnSelectedListener listener;

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER);
    }

    protected abstract View createItemView(T item);

    public void setData(List<T> items) {
        data.clear();
        data.addAll(items);
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // A final copy of the loop index for the click listener to capture.
            final int position = i;
            View view = createItemView(items.get(i));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(position);
                    if (listener != null) {
                        listener.onSelected(ScrollPickerView.this, position);
                    }
                }
            });
            // A width of 0 with weight 1 gives every item the same share of the row.
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The first item is selected after each setData, and the listener is not called for it.
        // With an empty list, no child is selected but selectedPosition is still 0.
        setSelectedPosition(0);
    }

    public List<T> getData() {
        return data;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // There is no range check: a position outside the children selects none of them and is
        // still stored. The listener is not called here.
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }
}
