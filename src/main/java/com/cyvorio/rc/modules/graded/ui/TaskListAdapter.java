/*
 * Lists the steps of a course section as fixed-size rows, each with a name, a cover, and either a
 * lock or a three-star rating. A tap logs an analytics event for step ids 1 to 4, then forwards
 * the section id and row index to the OnTaskClickListener if one is set. Tasks arrive all at once
 * through setTasks. The constructor derives the row width from the screen, so the context must be
 * an Activity.
 */
package com.cyvorio.rc.modules.graded.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.ExperienceMissionInfo;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RatingBar;

import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ExperienceMissionInfo.SectionItem> tasks;
    private int itemWidth;
    private Context context;
    private OnTaskClickListener listener;

    public TaskListAdapter(Context context) {
        this.context = context;
        computeItemWidth();
    }

    private void computeItemWidth() {
        int screenWidth = DensityUtils.getScreenWidth((Activity) context);
        // 20 * 2.875 is 57.5 dp, which is converted to pixels and removed from each side of the
        // screen width. onCreateViewHolder applies the result as the row width.
        itemWidth = screenWidth - DensityUtils.dip2px(20 * 2.875f) * 2;
    }

    public void setTasks(List<ExperienceMissionInfo.SectionItem> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        return tasks != null && tasks.size() > 0 ? tasks.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_graded_task_item, null);
        TaskViewHolder holder = new TaskViewHolder(root);
        View content = root.findViewById(R.id.content_layout);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        // The row size is fixed at the computed width and 44 dp high. The cast needs
        // content_layout's parent to be a LinearLayout.
        lp.width = itemWidth;
        lp.height = DensityUtils.dip2px(44);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TaskViewHolder viewHolder = (TaskViewHolder) holder;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sectionId is a String that must parse as an integer, or parseInt throws inside
                // the click. Ids other than 1 to 4 log nothing but still reach the listener. The
                // position used is the one captured at bind time.
                switch (Integer.parseInt(tasks.get(position).sectionId)) {
                    case 1:
                        AnalyticsUtils.trackEventName("b_book_course_step1_reading");
                        break;
                    case 2:
                        AnalyticsUtils.trackEventName("b_book_course_step2_shengzi");
                        break;
                    case 3:
                        AnalyticsUtils.trackEventName("b_book_course_step3_shengci");
                        break;
                    case 4:
                        AnalyticsUtils.trackEventName("b_book_course_step4_lijie");
                        break;
                }
                if (listener != null) {
                    listener.onTaskClick(tasks.get(position).sectionId, position);
                }
            }
        });
        ExperienceMissionInfo.SectionItem task = tasks.get(position);
        viewHolder.nameView.setText(task.name);
        ImageLoader.getInstance().loadImage(task.imgUrl, viewHolder.coverView, 0);
        // A negative star value means the section is locked. Both branches set lock and star
        // visibility, so a recycled holder shows the current state.
        if (task.star < 0) {
            viewHolder.lockView.setVisibility(View.VISIBLE);
            viewHolder.starsView.setVisibility(View.GONE);
        } else {
            viewHolder.lockView.setVisibility(View.GONE);
            viewHolder.starsView.setVisibility(View.VISIBLE);
            // The rating is first given three stars in total and then set to the task's star
            // value.
            viewHolder.starsView.setStarCount(3);
            viewHolder.starsView.setStar(task.star);
        }

        // Only the last row hides its divider line; INVISIBLE keeps the space the line takes.
        if(position == tasks.size()-1){
            viewHolder.lineView.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnTaskClickListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped row's section id and its position in the list.
     */
    public interface OnTaskClickListener {
        void onTaskClick(String sectionId, int taskIndex);
    }

    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView coverView;
        public RatingBar starsView;
        public ImageView lockView;
        public ImageView lineView;

        public TaskViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.task_name);
            coverView = (ImageView) itemView.findViewById(R.id.task_img);

            lineView = (ImageView) itemView.findViewById(com.cyvorio.dotread.R.id.line);
            starsView = (RatingBar) itemView.findViewById(R.id.task_stars);
            lockView = (ImageView) itemView.findViewById(R.id.lock);
        }
    }
}
