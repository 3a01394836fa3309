/*
 * Builds the homework ranking list, one row per RankItem. Each row shows placement, avatar, name,
 * VIP badge and level icon, then either accuracy with time spent or an unsubmitted label. The top
 * three submitted places get medal images instead of numbers, and the signed-in student's row is
 * highlighted and uses their own profile photo. Views are recycled through a ViewHolder tag, so
 * each bind sets every visibility and background explicitly to clear what an earlier row left
 * behind.
 */
package com.cyvorio.rc.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class RankListAdapter extends BaseListAdapter<HomeworkRankInfo.RankItem> {
    public RankListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(mContext, R.layout.layout_homework_rank_item, null);
            holder = new ViewHolder();
            holder.panel = (LinearLayout) view.findViewById(R.id.ll_rank_pannel);
            holder.index = (TextView) view.findViewById(R.id.homework_rank_item_index);
            holder.userIcon = (ImageView) view.findViewById(R.id.homework_rank_item_usericon);
            holder.userName = (TextView) view.findViewById(R.id.homework_rank_item_username);
            holder.vipIcon = view.findViewById(R.id.is_vip_img);
            holder.level = (ImageView) view.findViewById(R.id.homework_rank_item_level);
            holder.rightRate = (TextView) view.findViewById(R.id.homework_rank_item_rightrate);
            holder.timeCost = (TextView) view.findViewById(R.id.homework_rank_item_timecost);
            holder.unsubmit = (TextView) view.findViewById(R.id.tv_homework_rank_item_unsubmit);
            holder.top3 = (ImageView) view.findViewById(R.id.homework_rank_item_top3);
            holder.line = view.findViewById(com.cyvorio.dotread.R.id.v_line);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        HomeworkRankInfo.RankItem item = getItem(position);
        // For positions 0 to 2 the number is hidden, and a medal shows only if that entry has
        // submitted (rightRate is not -1). Otherwise neither number nor medal appears.
        if (position < 3) {
            holder.index.setVisibility(View.GONE);
            holder.top3.setVisibility(View.VISIBLE);
            if (position == 0 && item.rightRate != -1f) {
                holder.top3.setImageResource(R.drawable.homework_rank_top1);
            } else if (position == 1 && item.rightRate != -1f) {
                holder.top3.setImageResource(R.drawable.homework_rank_top2);
            } else if (position == 2 && item.rightRate != -1f) {
                holder.top3.setImageResource(R.drawable.homework_rank_top3);
            } else {
                holder.top3.setVisibility(View.GONE);
            }
        } else {
            // From the fourth row on, the medal is hidden and the 1-based position is shown in a
            // fixed ARGB color, so position 3 shows "4".
            holder.index.setVisibility(View.VISIBLE);
            holder.top3.setVisibility(View.GONE);
            holder.index.setText("" + (position + 1));
            holder.index.setTextColor(0xFFC1C1C1);
        }
        UserItem userItem = AppUtils.getUserInfo();
        // On the current student's row the avatar comes from the user record that AppUtils returns
        // rather than from the ranking entry, and both the avatar and the row panel get a
        // highlight background. Other rows clear both with resource 0.
        if (userItem.studentId.equalsIgnoreCase(item.studentId)) {
            ImageLoader.getInstance().loadImage(userItem.headPhoto, new ImageViewTarget(holder.userIcon), R.drawable.default_student, null);
            holder.userIcon.setBackgroundResource(R.drawable.bg_homework_rank_headphoto);
            holder.panel.setBackgroundResource(com.cyvorio.dotread.R.color.color_f0f0f0);
        } else {
            ImageLoader.getInstance().loadImage(item.headPhoto, new ImageViewTarget(holder.userIcon), R.drawable.default_student, null);
            holder.userIcon.setBackgroundResource(0);
            holder.panel.setBackgroundResource(0);
        }
        holder.userName.setText(item.userName);
        holder.vipIcon.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
        // The level icon resource is looked up from the entry's gradeId.
        holder.level.setImageResource(AppUtils.getLevelDrawableId(item.gradeId));
        if (item.rightRate != -1f) {
            // The int cast truncates the rate, so 87.9 shows as "87%正确".
            holder.rightRate.setText((int) item.rightRate + "%正确");
            String spendText = TimeFormatUtils.formatDuration(item.spendTime);
            holder.timeCost.setText("用时：" + spendText);
            holder.rightRate.setVisibility(View.VISIBLE);
            holder.timeCost.setVisibility(View.VISIBLE);
            holder.unsubmit.setVisibility(View.GONE);
        } else {
            holder.rightRate.setVisibility(View.GONE);
            holder.timeCost.setVisibility(View.GONE);
            holder.unsubmit.setVisibility(View.VISIBLE);
            holder.unsubmit.setText("未提交");
            // Unsubmitted rows also blank the index text, which only shows from the fourth row,
            // where the index is visible.
            holder.index.setText("");
        }
        // Unlike HomeworkRankAdapter, this list hides the divider on the last row rather than the
        // first.
        if (position == getCount() - 1)
            holder.line.setVisibility(View.GONE);
        else
            holder.line.setVisibility(View.VISIBLE);
        return view;
    }

    private class ViewHolder {
        public LinearLayout panel;
        public TextView index;
        public ImageView userIcon;
        public TextView userName;
        public View vipIcon;
        public ImageView level;
        public TextView rightRate;
        public TextView timeCost;
        public TextView unsubmit;
        public ImageView top3;
        public View line;
    }
}
