/*
 * Binds subject entries to list rows, each showing the subject name and a divider image that is
 * hidden on the last row. A row view is inflated once with a GradeHolder stored as its tag. When
 * the list recycles that view, getView only reads the holder back and rebinds the name and the
 * divider's visibility.
 */
package com.cyvorio.rc.modules.sas.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.GradeSubjectInfo;
import com.cyvorio.rc.student.pk.R;

public class GradeListAdapter extends BaseListAdapter<GradeSubjectInfo.SubjectInfo> {

    public GradeListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GradeHolder gradeHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_sas_grade_list_item, null);
            gradeHolder = new GradeHolder(convertView);
            convertView.setTag(gradeHolder);
        } else {
            gradeHolder = (GradeHolder) convertView.getTag();
        }
        GradeSubjectInfo.SubjectInfo info = getItem(position);
        // A null name skips setText, so the TextView keeps whatever text it already had.
        if (info.name != null){
            gradeHolder.nameView.setText(info.name);
        }

        // Both branches set visibility because a recycled view may have been the last row before.
        // With 4 items, only position 3 hides the divider. INVISIBLE keeps the divider's space, so
        // row heights stay equal.
        if (position == getCount() - 1) {
            gradeHolder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            gradeHolder.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Looks up the two child views once per inflated row so rebinding needs no findViewById calls.
     */
    class GradeHolder {

        public TextView nameView;
        public ImageView dividerView;

        GradeHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.sas_test_grade_name);
            dividerView = (ImageView) view.findViewById(R.id.sas_test_grade_divider);
        }
    }
}
