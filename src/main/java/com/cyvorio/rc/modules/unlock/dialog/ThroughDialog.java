/*
 * Fills the through-level layout from three public text fields, which callers must set before the
 * view is created, and routes the play and close buttons to onClick. Any click dismisses first,
 * and only play then reports action 1. ReplayDialog reuses this view and adds its own analysis
 * button.
 */
package com.cyvorio.rc.modules.unlock.dialog;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.gmc.MissionGridFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * Start card of a gmc level not played yet: its number, level and grade name, and a start button
 * that reports action 1 (play) to the mission grid.
 */
public class ThroughDialog extends BaseDialog implements View.OnClickListener {

    public String indexText;
    public String title;
    public String subtitle;

    /**
     * Protected so that ReplayDialog's analysis button can report through the same listener; if it
     * stays null, every click only dismisses.
     */
    protected MissionGridFragment.MissionActionListener actionListener;

    public void setResultListener(MissionGridFragment.MissionActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_unlock_through, null);
        ((TextView) view.findViewById(R.id.tv_unlock_index)).setText(indexText);
        ((TextView) view.findViewById(R.id.tv_unlock_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_unlock_subtitle)).setText(subtitle);
        view.findViewById(R.id.btn_unlock_play).setOnClickListener(this);
        view.findViewById(R.id.btn_unlock_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the check means every button closes the card whether or not a listener
        // is set.
        dismiss();
        if (v.getId() == R.id.btn_unlock_play && actionListener != null) {
            actionListener.onAction(1);
        }
    }
}
