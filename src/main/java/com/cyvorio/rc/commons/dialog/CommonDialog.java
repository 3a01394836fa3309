/*
 * Builds a white, vertical message dialog in code, with a centred title, a centred message and a
 * row of two equally wide buttons. setup writes into the views that createContentView creates, so
 * createContentView must run first. setup stores the click listener and hides each part whose text
 * is null or empty. A button tap passes the dialog and the button's index (0 for the first, 1 for
 * the second) to the listener. The dialog dismisses itself only when no listener was given, so a
 * listener has to dismiss it.
 */
package com.cyvorio.rc.commons.dialog;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a title and up to two buttons; button 0 is the first (confirm), 1 the second.
 */
public class CommonDialog extends BaseDialog {

    private TextView titleView;
    private TextView messageView;
    private Button okButton;
    private Button cancelButton;
    private DialogUtils.ButtonClickListener listener;

    @Override
    public View createContentView() {
        LinearLayout root = new LinearLayout(getActivityIn());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(40, 40, 40, 40);
        titleView = new TextView(getActivityIn());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        messageView = new TextView(getActivityIn());
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 30, 0, 30);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(getActivityIn());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        okButton = button(buttons, 0);
        cancelButton = button(buttons, 1);
        root.addView(buttons);
        return root;
    }

    private Button button(LinearLayout parent, final int which) {
        Button b = new Button(getActivityIn());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CommonDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
        // Width 0 with weight 1 splits the row evenly; when setup hides one button (GONE), the
        // other takes the whole row.
        parent.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    /** Empty texts leave out the title or a button. */
    public void setup(String title, String okText, String cancelText, String message,
                      DialogUtils.ButtonClickListener listener) {
        this.listener = listener;
        show(titleView, title);
        show(messageView, message);
        show(okButton, okText);
        show(cancelButton, cancelText);
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        // GONE rather than INVISIBLE, so an empty title or message takes no space in the layout.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
