/*
 * Builds CommonDialog through CommonDialogBuilder with a message, two button labels and a
 * listener, shows it in a Robolectric activity, and presses its buttons. Each callback appends its
 * name to calls, so one string shows both which callbacks ran and how often. The tests check the
 * content view, the callbacks, and that the dialog has closed.
 */
package com.cyvorio.dotread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.dotread.setting.CommonDialog;
import com.cyvorio.dotread.setting.CommonDialogBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dot-read confirmation dialog: its buttons answer through the callback and close the dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonDialogTest {
    private final StringBuilder calls = new StringBuilder();

    private Dialog showDialog() {
        // A started activity gives the dialog a window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new CommonDialogBuilder().withContext(activity)
                .withContent("确定要删除这本书吗？")
                .withButtons("删除", "取消", new CommonDialog.ButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        calls.append("confirm;");
                    }

                    @Override
                    public void onCancel() {
                        calls.append("cancel;");
                    }
                }).build();
        dialog.show();
        return dialog;
    }

    @Test
    public void confirmAnswersAndCloses() {
        Dialog dialog = showDialog();
        TextView content = (TextView) dialog.findViewById(R.id.tvContent);
        // Given content, the content view is expected to be visible and to hold that text.
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("确定要删除这本书吗？", content.getText().toString());

        // performClick returns true only when a click listener is set, so this also checks that
        // the confirm button has one.
        assertTrue(dialog.findViewById(R.id.btnConfirm).performClick());
        assertEquals("confirm;", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelAnswersAndAnotherPressOnAClosedDialogIsHarmless() {
        Dialog dialog = showDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        // a second press after closing still reaches the callback, and dismissing is not repeated
        dialog.findViewById(R.id.btnCancel).performClick();
        assertEquals("cancel;cancel;", calls.toString());
        assertFalse(dialog.isShowing());
    }
}
