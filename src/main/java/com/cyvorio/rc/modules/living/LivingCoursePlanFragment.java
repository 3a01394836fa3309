/*
 * Shows the lesson plan of one class as a numbered list under a "课程计划" title bar. The class id and
 * a hint switch come from the fragment arguments. The plan is requested once the view is created:
 * onProcess builds the request for classId, and onGet fills PlanAdapter from the returned
 * CourseClassList and shows or hides the hint.
 */
package com.cyvorio.rc.modules.living;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.CourseClassList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

public class LivingCoursePlanFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.listView)
    private ListView listView;

    @AttachViewId(R.id.tv_hint)
    private TextView hintView;

    /**
     * Read from "params_class_id"; it stays null when the fragment has no arguments.
     */
    private String classId;

    /**
     * Defaults to true when arguments exist but lack "params_show_hint", and stays false when
     * there are no arguments at all.
     */
    private boolean showHint;

    private PlanAdapter adapter;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_living_course_plan, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getTitleBar().setTitle("课程计划");
        getUIFragmentHelper().getTitleBar().setTitleColor(0xFF405D74);
        getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.graded_course_back);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(0xFFFFFFFF);

        if (getArguments() != null) {
            classId = getArguments().getString("params_class_id");
            showHint = getArguments().getBoolean("params_show_hint", true);
        }

        adapter = new PlanAdapter(getActivity());
        listView.setAdapter(adapter);
        // Requests the plan right after the list and adapter are ready, so onGet always has an
        // adapter to fill.
        loadDefaultData(2);
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... objects) {
        String url = ApiUrls.getCoursePlanUrl(classId);
        return new RequestBuilder<>().get(url, new CourseClassList(), -1L);
    }

    @Override
    public void onGet(int action, int type, DataResponse dataResponse, Object... objects) {
        super.onGet(action, type, dataResponse, objects);

        CourseClassList listResp = (CourseClassList) dataResponse;
        adapter.setItems(listResp.classList);
        // The hint shows only when the server reports an open class and the caller allowed the
        // hint.
        if (listResp.hasOpenClass && showHint) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    private static class PlanViewHolder {
        TextView indexView;
        TextView nameView;
        TextView timeView;
        TextView statusView;
    }

    private class PlanAdapter extends SingleTypeAdapter<CourseClassList.ClassItem> {

        public PlanAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlanViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_living_course_plan, null);
                holder = new PlanViewHolder();

                holder.indexView = (TextView) convertView.findViewById(R.id.tv_index);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);

                convertView.setTag(holder);
            } else {
                holder = (PlanViewHolder) convertView.getTag();
            }

            CourseClassList.ClassItem item = getItem(position);
            // Rows are numbered from 1: position 0 shows "1".
            holder.indexView.setText("" + (position + 1));
            // A non-empty modTag is shown before the name in brackets. Example: modTag "A" and
            // name "B" show "【A】B".
            if (TextUtils.isEmpty(item.modTag)) {
                holder.nameView.setText(item.name + "");
            } else {
                holder.nameView.setText("【" + item.modTag + "】" + item.name);
            }
            // Visibility is set in both branches because recycled rows keep the last state they
            // were given.
            if (item.status == 1) {
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
            holder.timeView.setText(item.courseDuration+"");

            return convertView;
        }
    }
}
