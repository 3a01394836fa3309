/*
 * Shows a dimmed popup list of six grade names and reports the chosen index to a listener.
 * GRADE_NAMES is both the data and the row count: adapter position n shows the name stored under
 * key n, and the same n is passed to onGradeSelected. The keys must therefore stay contiguous from
 * 0. Tapping the outer parent view dismisses without a selection, while tapping a row reports it
 * and then dismisses.
 */
package com.cyvorio.exercise.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.widgets.AccuracListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:选择年级的弹出框
 */
public class GradeListDialog extends BaseDialog implements View.OnClickListener{
    /**
     * The map is static and shared by every instance. Keys 0 to 5 double as list positions and as
     * the grade id handed to the listener.
     */
    public static final Map<Integer, String> GRADE_NAMES = new HashMap<>();
    static {
        GRADE_NAMES.put(0, "一年级");
        GRADE_NAMES.put(1, "二年级");
        GRADE_NAMES.put(2, "三年级");
        GRADE_NAMES.put(3, "四年级");
        GRADE_NAMES.put(4, "五年级");
        GRADE_NAMES.put(5, "六年级");
    }

    private ListView gradeListView;
    private View parentView;
    private View arrowView;
    public int currentGrade = 0;
    /**
     * This must be set before the view is created, since it is copied into the arrow's margin only
     * during onViewCreatedImpl.
     */
    public int arrowTopMargin = 0;

    private GradeSelectListener listener;
    public void setOnGradeSelectedListener(GradeSelectListener listener) {
        this.listener = listener;
    }

    public interface GradeSelectListener {
        void onGradeSelected(int gradeID);
    }

    /**
     * Closes the dialog on any click routed to this object as a listener.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View createContentView() {
        return View.inflate(getActivityIn(), R.layout.layout_exercise_grade_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        parentView = view.findViewById(R.id.parent);
        arrowView = view.findViewById(R.id.arrow_top);
        gradeListView = (AccuracListView) view.findViewById(R.id.lv);

        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The cast requires the arrow's parent in the layout to be a LinearLayout. The margin is
        // written onto the existing params object before the first layout pass.
        LinearLayout.LayoutParams arrowLayoutParams = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
        arrowLayoutParams.topMargin = arrowTopMargin;

        final GradeAdapter gradeAdapter = new GradeAdapter(getActivityIn());
        gradeListView.setAdapter(gradeAdapter);
        gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position i is the grade id, so tapping the third row reports 2.
                listener.onGradeSelected(i);
                dismiss();
            }
        });
    }


    private static class GradeAdapter extends BaseListAdapter {
        private LayoutInflater inflater;

        public GradeAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_exercise_grade_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The lookup is by position, and getCount keeps every position inside the key range 0
            // to 5.
            viewHolder.nameView.setText(GRADE_NAMES.get(position));
            return convertView;
        }

        @Override
        public int getCount() {
            return GRADE_NAMES.size();
        }

        private static class ViewHolder {
            public View contentView;
            public TextView nameView;

            public ViewHolder(View rootView) {
                contentView = rootView.findViewById(R.id.content_layout);
                nameView = (TextView) contentView.findViewById(R.id.live_grade_name);
            }
        }
    }
}
