/*
 * Lists students in completion-rank order for a homework, one row per RankItem. getView numbers
 * rows by list position, marks the signed-in student's own row and loads each avatar through
 * ImageLoader. It then shows either a relative completion time or a not-done label. Rows are
 * recycled through a ViewHolder tag, so each styled field is set in both branches.
 */
package com.cyvorio.rc.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class HomeworkRankAdapter extends BaseListAdapter<HomeworkRankInfo.RankItem> {
    public HomeworkRankAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(mContext, R.layout.layout_homework_complete_rank_item, null);
            holder = new ViewHolder();
            holder.index = (TextView) view.findViewById(R.id.homework_rank_item_index);
            holder.userIcon = (ImageView) view.findViewById(R.id.homework_rank_item_usericon);
            holder.userName = (TextView) view.findViewById(R.id.homework_rank_item_username);
            holder.time = (TextView) view.findViewById(R.id.homework_rank_item_time);
            holder.line = view.findViewById(com.cyvorio.dotread.R.id.v_line);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        HomeworkRankInfo.RankItem item = getItem(position);
        holder.index.setText("" + (position + 1));
        // The first three positions take the theme's main color and the rest a fixed ARGB color.
        // The fixed color must be set explicitly because a recycled view could still carry the
        // main color.
        if (position < 3) {
            holder.index.setTextColor(mContext.getResources().getColor(R.color.color_main));
        } else {
            holder.index.setTextColor(0xFFC1C4C9);
        }
        UserItem userItem = AppUtils.getUserInfo();
        // Student ids are compared ignoring case. Only the matching row gets the avatar
        // background, and resource 0 clears it on reused rows.
        if (userItem.studentId.equalsIgnoreCase(item.studentId)) {
            holder.userIcon.setBackgroundResource(R.drawable.bg_homework_rank_headphoto);
        } else {
            holder.userIcon.setBackgroundResource(0);
        }
        ImageLoader.getInstance().loadImage(item.headPhoto, new ImageViewTarget(holder.userIcon), R.drawable.default_student, null);
        holder.userName.setText(item.userName);
        // A rightRate of -1 marks an unfinished entry. The current time is passed in seconds,
        // divided down from milliseconds, alongside addTime.
        if (item.rightRate != -1f) {
            holder.time.setText(TimeFormatUtils.formatRelativeTime(item.addTime, System.currentTimeMillis() / 1000) + "完成");
        } else {
            holder.time.setText("未完成");
            // Unfinished rows drop their rank number, so an entry at position 4 shows an empty
            // index instead of "5".
            holder.index.setText("");
        }
        // The divider view is hidden on the first row and shown on all others.
        if (position == 0)
            holder.line.setVisibility(View.GONE);
        else
            holder.line.setVisibility(View.VISIBLE);
        return view;
    }

    private class ViewHolder {
        public TextView index;
        public ImageView userIcon;
        public TextView userName;
        public TextView time;
        public View line;
    }
}
