/*
 * Shows a list of grades over a translucent dark backdrop. The selected grade is moved to the top
 * and marked with an icon. Tapping the content of any other row plays a click sound, hands that
 * grade to the GradeSelectListener and closes the dialog. Tapping elsewhere on a row only
 * dismisses. onCreateView records the screen size and returns null, and showGradeList then fills
 * the container panel in onViewCreatedImpl.
 */
package com.cyvorio.rc.modules.sas.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

public class GradeSelectDialog extends BaseDialog implements View.OnClickListener {
    public HomeData gradeInfo;

    private GradeSelectListener listener;
    /**
     * Filled from the display metrics in onCreateView.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    public void setGradeSelectListener(GradeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View onCreateView() {
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        getActivityIn().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        return null;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        showGradeList(view, gradeInfo.selectedGrade);
        // #b2000000 is ARGB: black at alpha 0xb2 out of 0xff, about 70% opaque.
        getRootView().setBackgroundColor(Color.parseColor("#b2000000"));

    }

    private void showGradeList(View rootView, final HomeData.GradeProgress selectGrade) {
        if (gradeInfo == null || gradeInfo.gradeProgressList == null) return;
        LinearLayout container = (LinearLayout) getContainerPanel();
        // A copy is reordered, so gradeInfo's own list keeps its order.
        ArrayList<HomeData.GradeProgress> gradeProgressList = new ArrayList();
        gradeProgressList.addAll(gradeInfo.gradeProgressList);
        // The first equal entry is removed and selectGrade is put at index 0. If selectGrade was
        // not in the list, the copy gains one row.
        gradeProgressList.remove(selectGrade);
        gradeProgressList.add(0, selectGrade);
        for (int i = 0; i < gradeProgressList.size(); i++) {
            View itemView = View.inflate(getActivityIn(), R.layout.layout_sas_select_grade_item, null);
            itemView.setOnClickListener(this);
            final RelativeLayout contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

            TextView gradeName = (TextView) contentLayout.findViewById(R.id.sas_grade_name);
            // Row 0 is the selected grade. It gets the icon and no content listener, so a tap on
            // it only reaches the row's dismiss handler.
            if (i == 0) {
                contentLayout.findViewById(com.rjsz.booksdk.R.id.icon).setVisibility(View.VISIBLE);
            } else {
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener, a tap on the content does nothing, since the content
                        // view takes the click and the row's dismiss handler never runs.
                        if (listener != null) {
                            getUIFragmentHelper().playAudio("music/sas_play_click.mp3", false);
                            // The grade comes back from the tag set further down for this row.
                            listener.onGradeSelected(((HomeData.GradeProgress) contentLayout.getTag()));
                            dismiss();
                        }
                    }
                });
            }
            // This compares against the original list's size. That equals the copy's size only
            // when selectGrade was in the list, and then it marks the last row, which gets a 500
            // dp bottom margin.
            if (i == gradeInfo.gradeProgressList.size() - 1) {
                params.bottomMargin = DensityUtils.dip2px(500);
            }
            gradeName.setText(gradeProgressList.get(i).gradeName);
            contentLayout.setLayoutParams(params);
            contentLayout.setTag(gradeProgressList.get(i));
            container.addView(itemView);
        }

    }

    public interface GradeSelectListener {
        public void onGradeSelected(HomeData.GradeProgress gradeProgress);
    }

}
