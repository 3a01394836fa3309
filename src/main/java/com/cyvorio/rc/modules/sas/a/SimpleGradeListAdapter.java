/*
 * Binds grade progress entries to list rows, showing each grade name and a divider image hidden on
 * the last row. It reuses the same row layout as the subject grade list. A row view is inflated
 * once with a holder stored as its tag, and recycled rows only get the name and the divider
 * visibility rebound.
 */
package com.cyvorio.rc.modules.sas.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.student.pk.R;

public class SimpleGradeListAdapter extends BaseListAdapter<HomeData.GradeProgress> {

    public SimpleGradeListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleGradeHolder gradeHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_sas_grade_list_item, null);
            gradeHolder = new SimpleGradeHolder(convertView);
            convertView.setTag(gradeHolder);
        } else {
            gradeHolder = (SimpleGradeHolder) convertView.getTag();
        }
        HomeData.GradeProgress info = getItem(position);
        // A null gradeName skips setText, so the TextView keeps whatever text it already had.
        if (info.gradeName != null){
            gradeHolder.nameView.setText(info.gradeName);
        }

        // Visibility is set in both branches because a recycled view may previously have been the
        // last row. With 5 items, only position 4 hides the divider. INVISIBLE keeps the divider's
        // space so rows stay the same height.
        if (position == getCount() - 1) {
            gradeHolder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            gradeHolder.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Finds the name and divider views once per inflated row so getView can rebind without
     * lookups.
     */
    class SimpleGradeHolder {

        public TextView nameView;
        public ImageView dividerView;

        SimpleGradeHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.sas_test_grade_name);
            dividerView = (ImageView) view.findViewById(R.id.sas_test_grade_divider);
        }
    }
}
