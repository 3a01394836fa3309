/*
 * Renders each CourseDetail.ClassItem as one outline row. getView inflates a row only when no
 * recycled view is given, keeps an OutlineItemHolder in the view's tag, and then has the holder
 * fill in the item's number, prize tag, time range and name. The holder caches the four TextViews,
 * so the views are looked up once per inflated row rather than once per bind.
 */
package com.cyvorio.rc.modules.ability.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.CourseDetail;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.student.pk.R;

public class CourseOutlineAdapter extends BaseListAdapter<CourseDetail.ClassItem> {

    public CourseOutlineAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView must be a row this adapter built, because its tag is cast
        // straight to OutlineItemHolder.
        OutlineItemHolder outlineItemHolder = null;
        View view = convertView;
        if (view == null) {
            view = View.inflate(mContext, R.layout.layout_zlivedetail_course_outline_item, null);
            outlineItemHolder = new OutlineItemHolder();
            outlineItemHolder.bindViews(view);
            view.setTag(outlineItemHolder);
        } else {
            outlineItemHolder = (OutlineItemHolder) convertView.getTag();
        }
        outlineItemHolder.bindItem(getItem(position), position);
        return view;
    }

    private class OutlineItemHolder {
        private TextView numView;

        private TextView prizeView;

        private TextView timeView;

        private TextView nameView;


        private void bindViews(View view) {
            numView = (TextView) view.findViewById(R.id.item_num);
            prizeView = (TextView) view.findViewById(R.id.has_prize_tag);
            timeView = (TextView) view.findViewById(R.id.item_course_time);
            nameView = (TextView) view.findViewById(R.id.item_course_name);
        }

        private void bindItem(CourseDetail.ClassItem item, int position) {
            // The number shown is 1-based: position 0 shows "1、" and position 4 shows "5、".
            numView.setText((position + 1) + "、");
            // The prize tag appears only when classProgress is 2. gainStatus 0 picks the first
            // label, 1 picks the second, and any other value picks the third.
            if (item.classProgress == 2) {
                prizeView.setVisibility(View.VISIBLE);
                prizeView.setText(item.gainStatus == 0 ? "未听课" : (item.gainStatus == 1 ? "未领奖" : "已领奖"));
            } else {
                // The tag is hidden explicitly so that a recycled row does not keep a tag that was
                // shown for an earlier item.
                prizeView.setVisibility(View.GONE);
            }
            timeView.setText(TimeFormatUtils.formatTimeRange(item.beginTime, item.endTime));
            nameView.setText(item.className);
        }
    }
}
