/*
 * Shows an analysis tips dialog whose done button dismisses it. The view is inflated against the
 * activity returned by getActivityIn.
 */
package com.cyvorio.rc.modules.homework.analysis;

import android.view.View;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class AnalysisTipsDialog extends BaseDialog{

    @Override
    public View onCreateView() {
        View rootView = View.inflate(getActivityIn(), R.layout.dialog_analysis_tips, null);
        rootView.findViewById(R.id.tv_analysis_tips_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }

}
