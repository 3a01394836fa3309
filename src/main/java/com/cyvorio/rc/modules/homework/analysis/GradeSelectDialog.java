/*
 * Shows a list of six fixed grades, highlights the one last stored under the "pref_analysis_grade"
 * preference, and reports the tapped row's key to a listener. onViewCreatedImpl gives the adapter
 * the stored key before its items. Each click then looks up the pair at that position and passes
 * its name, such as "ThirdGrade", to the listener. The dialog neither stores the choice nor
 * dismisses itself, so the listener has to do both.
 */
package com.cyvorio.rc.modules.homework.analysis;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GradeSelectDialog extends BaseDialog {

    private ListView gradeListView;
    private GradeAdapter gradeAdapter;
    private OnGradeSelectedListener selectListener;

    /**
     * Receives the grade key, not the displayed label, and gets the dialog so it can dismiss it.
     */
    public interface OnGradeSelectedListener {
        void onGradeSelected(GradeSelectDialog dialog, String grade);
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_select_grade, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        gradeListView = (ListView) view.findViewById(R.id.lv_select_grade_list);
        gradeAdapter = new GradeAdapter(getActivity());
        // Null when nothing is stored; then no row matches and none is highlighted.
        String grade = PrefsUtils.getString("pref_analysis_grade", null);
        gradeAdapter.setSelectedGrade(grade);
        gradeListView.setAdapter(gradeAdapter);

        // Each pair's name is the key passed to the listener and compared with the stored value;
        // its value is the text shown in the row.
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("FirstGrade", "一年级"));
        list.add(new BasicNameValuePair("SecondGrade", "二年级"));
        list.add(new BasicNameValuePair("ThirdGrade", "三年级"));
        list.add(new BasicNameValuePair("FourthGrade", "四年级"));
        list.add(new BasicNameValuePair("FifthGrade", "五年级"));
        list.add(new BasicNameValuePair("SixthGrade", "六年级"));
        gradeAdapter.setItems(list);

        gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list has no header, so the click position indexes the adapter items
                // directly.
                NameValuePair item = gradeAdapter.getItem(i);
                // Without a listener a tap does nothing and the dialog stays open.
                if (selectListener != null) {
                    selectListener.onGradeSelected(GradeSelectDialog.this, item.getName());
                }
            }
        });
    }

    public void setOnGradeSelectedListener(OnGradeSelectedListener l) {
        selectListener = l;
    }

    class GradeAdapter extends BaseListAdapter<NameValuePair> {

        private String selectedGrade;

        public GradeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GradeItemHolder holder;
            // A fresh row gets a holder stored in its tag; a recycled row reuses that holder, so
            // the view lookups run once per row view.
            if (view == null) {
                view = View.inflate(context, R.layout.dialog_select_grade_item, null);
                holder = new GradeItemHolder();
                view.setTag(holder);

                holder.nameText = (TextView) view.findViewById(R.id.tv_select_grade_item_name);
                holder.divider = view.findViewById(R.id.v_select_grade_item_divider);
            } else {
                holder = (GradeItemHolder) view.getTag();
            }

            // Hides the divider only under the final row; with six items, position 5 has none.
            // Both branches set visibility because recycled rows keep their old state.
            if (i == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            NameValuePair item = getItem(i);
            holder.nameText.setText(item.getValue());

            // Compares the key, not the label, and clears the flag in the other branch so a
            // recycled row does not stay highlighted.
            if (item.getName().equals(selectedGrade)) {
                holder.nameText.setSelected(true);
            } else {
                holder.nameText.setSelected(false);
            }

            return view;
        }

        public void setSelectedGrade(String grade) {
            selectedGrade = grade;
        }

        private class GradeItemHolder {
            TextView nameText;
            View divider;
        }
    }

}
