/*
 * Builds an ExerciseBaseDialog through BaseDialog.showDropDialog on a Robolectric activity, calls
 * one of its setup methods, then reads the content view the dialog built before it is shown. Each
 * test checks the views' visibility and texts, and that clicks reach the shared listener, which
 * stores the id of the clicked view in clicked.
 */
package com.cyvorio.exercise;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvorio.exercise.dialog.ExerciseBaseDialog;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.solsabex.framework.app.fragment.BaseDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The exercise notice dialog: its texts and buttons follow the setup chosen, and every button answers one listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExerciseBaseDialogTest {
    /**
     * Id of the last view passed to the listener; tests compare it with R ids.
     */
    private int clicked;

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clicked = v.getId();
        }
    };

    /** The panel content the dialog builds for itself; it is placed when the dialog shows. */
    private static View contentOf(ExerciseBaseDialog dialog) throws Exception {
        // The content view is a private field of BaseDialogFragment, read by reflection; renaming
        // that field breaks these tests.
        java.lang.reflect.Field content = BaseDialogFragment.class.getDeclaredField("content");
        content.setAccessible(true);
        return (View) content.get(dialog);
    }

    private ExerciseBaseDialog newDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is created and set up fresh for each dialog, so the tests share no view
        // state.
        return (ExerciseBaseDialog) BaseDialog.showDropDialog(activity, ExerciseBaseDialog.class, 0);
    }

    @Test
    public void dualButtonsShowTheirTextsAndAnswerTheListener() throws Exception {
        ExerciseBaseDialog dialog = newDialog();
        // An empty title hides the title view, while the sub-title text is shown.
        dialog.setupDualButtons(0, "", "确定要退出吗？", "狠心退出", "再想想", listener);
        View root = contentOf(dialog);

        assertEquals(View.GONE, root.findViewById(R.id.title).getVisibility());
        TextView subTitle = (TextView) root.findViewById(R.id.sub_title);
        assertEquals(View.VISIBLE, subTitle.getVisibility());
        assertEquals("确定要退出吗？", subTitle.getText().toString());
        Button cancel = (Button) root.findViewById(R.id.btn_cancel);
        assertEquals("狠心退出", cancel.getText().toString());

        cancel.performClick();
        assertEquals(R.id.btn_cancel, clicked);
        // The close button, given no text in the setup, answers the same listener as the cancel
        // button.
        root.findViewById(R.id.btn_close).performClick();
        assertEquals(R.id.btn_close, clicked);
    }

    @Test
    public void singleButtonHidesThePairAndAnEmptyLabelHidesItself() throws Exception {
        ExerciseBaseDialog dialog = newDialog();
        // With an empty sub-title and an empty label, and null for the remaining text, the single
        // button and the sub-title hide as well as the button pair; only the title stays.
        dialog.setupSingleButton(0, "关卡未解锁", "", "", null, listener);
        View root = contentOf(dialog);

        assertEquals(View.GONE, root.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_ok).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_single).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.sub_title).getVisibility());
    }
}
