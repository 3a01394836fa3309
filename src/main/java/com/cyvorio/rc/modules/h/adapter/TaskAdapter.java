/*
 * Binds rows of task progress. getView reuses a row through TaskViewHolder, picks one of three
 * style methods by item.status (1, 2 or 3) and sets the status label, then fills the progress
 * text, progress bar, name and description. Each style method sets the same views: the stars, the
 * left frame background, four text colors and the label background. So moving a recycled row
 * between these statuses restyles it fully. Done and ongoing rows differ only in progress text
 * color and label background.
 */
package com.cyvorio.rc.modules.h.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.ProgressListResult;
import com.cyvorio.rc.student.pk.R;

public class TaskAdapter extends BaseListAdapter<ProgressListResult.ProgressItem> {
    public TaskAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        TaskViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_gmc_task_item, null);
            holder = new TaskViewHolder();
            holder.starLeftTop = (ImageView) view.findViewById(R.id.iv_gmc_left_top_star);
            holder.starRightBottom = (ImageView) view.findViewById(R.id.iv_gmc_right_bottom_star);
            holder.frameLeft = (ViewGroup) view.findViewById(R.id.rl_gmc_frame_left);
            holder.indexText = (TextView) view.findViewById(R.id.tv_gmc_task_index);
            holder.descText = (TextView) view.findViewById(R.id.tv_gmc_task_desc);
            holder.statusText = (TextView) view.findViewById(R.id.tv_gmc_task_status);
            holder.progressText = (TextView) view.findViewById(R.id.tv_gmc_task_progress);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_gmc_task);
            view.setTag(holder);
        } else {
            holder = (TaskViewHolder) view.getTag();
        }

        ProgressListResult.ProgressItem item = getItem(index);
        // A status other than 1, 2 or 3 matches no case, so the row keeps the style and status
        // text of whatever item it showed before.
        switch (item.status) {
            case 1://已完成
                applyDoneStyle(holder, item);
                holder.statusText.setText("完成");
                break;

            case 2://进行中
                applyOngoingStyle(holder, item);
                holder.statusText.setText("进行中");
                break;

            case 3://未开始
                applyNotStartedStyle(holder, item);
                holder.statusText.setText("未开始");
                break;
        }

        // The text shows item.progress as given, while the bar is driven separately by
        // finishedCount out of totalCount.
        holder.progressText.setText("当前进度:" + item.progress);
        // Max is set before progress because ProgressBar clamps progress to the current max. For
        // example, with an old max of 5, totalCount 10 and finishedCount 8, setting progress first
        // would clamp it to 5, and it would stay 5 after the max rose to 10.
        holder.progressBar.setMax(item.totalCount);
        holder.progressBar.setProgress(item.finishedCount);
        // indexText holds the task name, not a number.
        holder.indexText.setText(item.name);
        holder.descText.setText(item.desc);
        return view;
    }

    /**
     * Shares the stars, frame, and white name and label text with applyOngoingStyle. The progress
     * text is color_feb900 here and color_787878 there, and the label drawables differ.
     */
    private void applyDoneStyle(TaskViewHolder holder, ProgressListResult.ProgressItem item) {
        holder.starLeftTop.setImageResource(R.drawable.gmc_task_star_left_top);
        holder.starRightBottom.setImageResource(R.drawable.gmc_task_star_right_bottom);
        holder.frameLeft.setBackgroundResource(R.drawable.gmc_task_item_left_bg);
        holder.indexText.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
        holder.descText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
        holder.progressText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_feb900));
        holder.statusText.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
        holder.statusText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_corner_5_fecd00));
    }

    private void applyOngoingStyle(TaskViewHolder holder, ProgressListResult.ProgressItem item) {
        holder.starLeftTop.setImageResource(R.drawable.gmc_task_star_left_top);
        holder.starRightBottom.setImageResource(R.drawable.gmc_task_star_right_bottom);
        holder.frameLeft.setBackgroundResource(R.drawable.gmc_task_item_left_bg);
        holder.indexText.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
        holder.descText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
        holder.progressText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
        holder.statusText.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
        holder.statusText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_corner_5_44cdfc));
    }

    /**
     * Uses one gray color for all four texts, gray versions of both stars and the frame, and a
     * gray label background.
     */
    private void applyNotStartedStyle(TaskViewHolder holder, ProgressListResult.ProgressItem item) {
        holder.starLeftTop.setImageResource(R.drawable.gmc_task_star_left_top_gray);
        holder.starRightBottom.setImageResource(R.drawable.gmc_task_star_right_bottom_gray);
        holder.frameLeft.setBackgroundResource(R.drawable.gmc_task_item_left_bg_gray);
        holder.indexText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_black_c1c1c1));
        holder.descText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_black_c1c1c1));
        holder.progressText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_black_c1c1c1));
        holder.statusText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_black_c1c1c1));
        holder.statusText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_corner_5_ebebeb));
    }

    static class TaskViewHolder {
        ImageView starLeftTop;
        ImageView starRightBottom;
        ViewGroup frameLeft;
        TextView indexText;
        TextView descText;
        TextView statusText;
        TextView progressText;
        ProgressBar progressBar;
    }
}
