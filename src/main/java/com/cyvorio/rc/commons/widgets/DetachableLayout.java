/*
 * Linear layout of EditText rows that starts with one row and grows as addEditText inserts a new
 * row right after the focused one. Each new row gets a generated id, the text "=" and a cursor
 * after it. setText edits only the focused row: it appends text, or for "delete" drops the last
 * character and removes the row when only one character is left. addEditText uses an index in
 * editViews as a child index, so the list must stay in child order.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DetachableLayout extends LinearLayout{

    /**
     * Shared by all instances and starting at 1, so the first id handed out is 1.
     */
    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    private List<EditText> editViews = new ArrayList<>();

    private List<Integer> imeIds = new ArrayList<>();

    private List<Integer> extraIds = new ArrayList<>();

    private Context context;

    public DetachableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addEditText();
    }

    public void addEditText(){

        EditText newEditText = new EditText(context);

        int imeId = 0;
        // On SDK 18 and above the id comes from the platform's View.generateViewId, which counts
        // the same way as generateId below.
        if (Build.VERSION.SDK_INT > 17) {
            imeId = View.generateViewId();
        } else {
            imeId = generateId();
        }
        if (imeId > 0) {
            newEditText.setId(imeId);
            imeIds.add(imeId);
            newEditText.setText("=");
            newEditText.setSelection(1);
        }
        if (editViews.size() <= 0){
            addView(newEditText);
            editViews.add(newEditText);
        }else{
            // With no focused row the position is 0, so the new row goes second; with rows A, B, C
            // and B focused, it goes between B and C.
            int editPos = getFocusEditPosition();
            this.addView(newEditText, editPos + 1);
            editViews.add(editPos + 1, newEditText);
        }

        this.postInvalidate();
    }

    public void removeEditText(EditText editText){
        editViews.remove(editText);
        this.removeView(editText);
        this.postInvalidate();
    }

    public void setText(String text){
        EditText editText = getFocusEdit();
        if ("delete".equals(text)){
            // A one-character row, such as a fresh "=", is removed rather than emptied.
            if (editText.getText().length() == 1){
                removeEditText(editText);
            }else{
                editText.setText(editText.getText().subSequence(0, editText.getText().length()-1));
            }
        }else {
            editText.setText(editText.getText() + text);

        }
    }

    public void setTextColor(List<Integer> colorIds) {

    }

    /**
     * Returns 0 both when the first row has focus and when none has; in that second case
     * getFocusEdit returns null and getFocusEditId returns -1.
     */
    public int getFocusEditPosition() {
        int result = 0;
        for (int i=0; i<editViews.size(); i++) {
            if (editViews.get(i).isFocused()) {
                result = i;
                break;
            }
        }
        return result;
    }

    public EditText getFocusEdit(){
        EditText result = null;
        for (int i=0; i<editViews.size(); i++) {
            if (editViews.get(i).isFocused()) {
                result = editViews.get(i);
                break;
            }
        }
        return result;
    }

    public int getFocusEditId() {
        int result = -1;
        for (int i=0; i<editViews.size(); i++) {
            if (editViews.get(i).isFocused()) {
                result = editViews.get(i).getId();
                break;
            }
        }
        return result;
    }

    /**
     * Hands out the current value and advances the shared counter with compare-and-set, retrying
     * if another thread moved it first; after 0x00FFFFFF it wraps to 1, so results stay between 1
     * and 0x00FFFFFF.
     */
    public static int generateId() {

        for (;;) {
            final int result = idGenerator.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (idGenerator.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
