package com.cyvorio.rc.modules.unlock.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvorio.rc.modules.gmc.MissionGridFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * Card of a gmc level played before: the stars won and, beside replay (action 1), an analysis
 * button (action 2) that opens the analysis when it was bought and its offer when not.
 */
public class ReplayDialog extends ThroughDialog {

    /**
     * Whether the analysis of the level was bought.
     */
    public boolean isNewRecord;
    public int starCount;

    public void setReplayListener(MissionGridFragment.MissionActionListener listener) {
        setResultListener(listener);
    }

    @Override
    public View onCreateView() {
        View view = super.onCreateView();
        ((TextView) view.findViewById(R.id.tv_unlock_stars)).setText(starCount + "/3");
        Button analysis = (Button) view.findViewById(R.id.btn_unlock_analysis);
        analysis.setVisibility(View.VISIBLE);
        analysis.setText(isNewRecord ? "查看解析" : "购买解析");
        analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (actionListener != null) {
                    actionListener.onAction(2);
                }
            }
        });
        ((Button) view.findViewById(R.id.btn_unlock_play)).setText("再玩一次");
        return view;
    }
}
