package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A {@link CleanableEditText} with an arrow that opens a list to choose from (the accounts used
 * before); the listener opens and closes the list.
 */
public class CleanableChosenEditText extends CleanableEditText {

    public interface HandleWindowListener {
        void onHandleWindow();
    }

    private final TextView arrow;
    private HandleWindowListener handleWindowListener;
    private boolean open;

    public CleanableChosenEditText(Context context) {
        this(context, null);
    }

    public CleanableChosenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrow = new TextView(context);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        arrow.setPadding(16, 8, 16, 8);
        arrow.setText("▼");
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open = !open;
                arrow.setText(open ? "▲" : "▼");
                if (handleWindowListener != null) {
                    handleWindowListener.onHandleWindow();
                }
            }
        });
    }

    public void setHandleWindowListener(HandleWindowListener listener) {
        handleWindowListener = listener;
    }

    public void setIsShowArrow(boolean show) {
        arrow.setVisibility(show ? VISIBLE : GONE);
    }

    /** Shows the arrow closed again, once the list is gone. */
    public void resetArrow() {
        open = false;
        arrow.setText("▼");
    }
}
