/*
 * Binds one row per HomeworkInfo item, and each row shows a weekday label, the day of month and a
 * status icon styled by the item's displayState. The adapter keeps a single selected position. It
 * starts at -1. The first time today's row (HomeworkDateUtils.todayPosition) binds, it is selected
 * and reported through the data listener. After that, taps move the selection and report it
 * through the date select listener. Both listeners must be set before rows bind or are tapped.
 */
package com.cyvorio.rc.modules.homework;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseRecyclerAdapter;
import com.solsabex.framework.service.Callbacks;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.HomeworkList;
import com.cyvorio.rc.student.pk.R;

public class HomeworkDateAdapter extends BaseRecyclerAdapter {
    /**
     * Index of the highlighted row. -1 means nothing is selected yet, which lets the first bind of
     * today's row claim the selection.
     */
    private int selectedPosition = -1;
    /**
     * Receives the item when a tap moves the selection to a new row.
     */
    private HolidayHomeworkFragment.HomeworkSelectCallback dateSelectListener;
    /**
     * Receives the item that is auto-selected when today's row first binds.
     */
    private Callbacks.Listener<HomeworkList.HomeworkInfo> dataListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDateItem((RecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return buildViewHolder(viewGroup, viewType);
    }

    public HomeworkDateAdapter(Context context) {
        super(context);
    }

    /**
     * Every row uses one layout, so the view type is ignored. Registering the four ids up front
     * means bind-time lookups hit the holder's cache instead of searching the view tree.
     */
    public RecyclerViewHolder buildViewHolder(ViewGroup viewGroup, int i) {
        View itemView = View.inflate(context, R.layout.item_holiday_date_layout, null);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(itemView);
        viewHolder.registerView(R.id.id_day_in_week);
        viewHolder.registerView(R.id.id_date_background);
        viewHolder.registerView(R.id.id_date_tv);
        viewHolder.registerView(R.id.id_homework_status);
        return viewHolder;
    }

    public void bindDateItem(RecyclerViewHolder viewHolder, final int position) {
        final HomeworkList.HomeworkInfo homeworkInfo = (HomeworkList.HomeworkInfo) getItem(position);
        TextView dayInWeekTxv = (TextView) viewHolder.getView(R.id.id_day_in_week);
        LinearLayout dateBg = (LinearLayout) viewHolder.getView(R.id.id_date_background);
        TextView dayInMonthTxv = (TextView) viewHolder.getView(R.id.id_date_tv);
        ImageView statusIconIv = (ImageView) viewHolder.getView(R.id.id_homework_status);
        // pubTime is scaled by 1000 because the date helpers build a Date from milliseconds, so a
        // pubTime of 86,400 becomes 86,400,000 ms. Today's row gets a fixed label in place of the
        // weekday name.
        if (HomeworkDateUtils.isToday(homeworkInfo.pubTime * 1000L)) {
            dayInWeekTxv.setText("今日");
        } else {
            dayInWeekTxv.setText(HomeworkDateUtils.getWeekDayName(homeworkInfo.pubTime * 1000L));
        }
        dayInMonthTxv.setText(HomeworkDateUtils.getDayOfMonth(homeworkInfo.pubTime * 1000L));

        // Auto-selection runs only while nothing is selected and only for today's row. It happens
        // during binding, so it fires when that row is first bound, not when the data is set.
        // Example: with todayPosition 4 and no selection, binding row 4 sets selectedPosition to 4
        // and passes its item to the data listener.
        if (selectedPosition == -1 && HomeworkDateUtils.todayPosition == position) {
            this.selectedPosition = position;
            dataListener.onResult(homeworkInfo);
        }

        boolean isSelected = this.selectedPosition == position;

        applyStatusStyle(homeworkInfo.displayState, isSelected, dayInWeekTxv, dateBg, dayInMonthTxv, statusIconIv);
        // A new listener is attached on every bind so the captured position and item always match
        // what this holder currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States 3 and 4 only show a toast and return, leaving the selection and both
                // listeners untouched.
                if (homeworkInfo.displayState == 3) {
                    ToastUtil.showToast(context, "当日没有作业哦，好好享受假期吧");
                    return;
                }
                if (homeworkInfo.displayState == 4) {
                    ToastUtil.showToast(context, "作业还未发布，作业当天完成会有奖励哦");
                    return;
                }
                // Tapping the already selected row does nothing. Otherwise the whole list is
                // rebound, so the old row loses its highlight and the new one gains it.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    dateSelectListener.onHomeworkSelected(homeworkInfo);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Every branch sets the icon visibility, the background and both text colours. Without that, a
     * recycled holder would keep styling from the item it showed before. The icon image is set
     * only where the icon is made visible. States 0, 1, 2, 5 and 6 switch to the highlighted
     * background with white date text when selected. States 3, 4 and unknown values ignore
     * selection, in line with the click handler refusing taps on 3 or 4.
     */
    private void applyStatusStyle(int status, boolean selected, TextView dayTxv, LinearLayout dayBgLlt, TextView dateTxv, ImageView statusIv) {
        switch (status) {
            case 0:
                statusIv.setVisibility(View.GONE);
                if (selected) {
                    dayBgLlt.setBackgroundResource(R.drawable.bg_holiday_homework_choosed);
                    dateTxv.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
                    dayTxv.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_5ebaff));
                } else {
                    dayBgLlt.setBackgroundResource(0);
                    dateTxv.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_728ca3));
                    dayTxv.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
                }
                break;
            case 1:
                statusIv.setVisibility(View.VISIBLE);
                statusIv.setImageResource(R.drawable.homework_unfinished_pen);
                if (selected) {
                    dayBgLlt.setBackgroundResource(R.drawable.bg_holiday_homework_choosed);
                    dateTxv.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
                    dayTxv.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_5ebaff));
                } else {
                    dayBgLlt.setBackgroundResource(0);
                    dateTxv.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_5ebaff));
                    dayTxv.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
                }
                break;
            case 2:
                statusIv.setVisibility(View.VISIBLE);
                statusIv.setImageResource(R.drawable.homework_finished_nike);
                if (selected) {
                    dayBgLlt.setBackgroundResource(R.drawable.bg_holiday_homework_choosed);
                    dateTxv.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
                    dayTxv.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_5ebaff));
                } else {
                    // Unselected state 2 is the only unselected case with a non-empty background,
                    // and it greys both texts.
                    dayBgLlt.setBackgroundResource(R.drawable.bg_holiday_homework_unchoosed);
                    dateTxv.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
                    dayTxv.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
                }
                break;
            case 3:
                statusIv.setVisibility(View.GONE);
                dayBgLlt.setBackgroundResource(0);
                dateTxv.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_728ca3));
                dayTxv.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
                break;
            case 4:
                statusIv.setVisibility(View.VISIBLE);
                dayBgLlt.setBackgroundResource(0);
                dateTxv.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_5ebaff));
                dayTxv.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
                statusIv.setImageResource(R.drawable.homework_unfinished_pen);
                break;
            // States 5 and 6 share exactly the styling of state 1.
            case 5:
            case 6:
                statusIv.setVisibility(View.VISIBLE);
                statusIv.setImageResource(R.drawable.homework_unfinished_pen);
                if (selected) {
                    dayBgLlt.setBackgroundResource(R.drawable.bg_holiday_homework_choosed);
                    dateTxv.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
                    dayTxv.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_5ebaff));
                } else {
                    dayBgLlt.setBackgroundResource(0);
                    dateTxv.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_5ebaff));
                    dayTxv.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
                }
                break;
            default:
                statusIv.setVisibility(View.GONE);
                dayBgLlt.setBackgroundResource(0);
                dateTxv.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_728ca3));
                dayTxv.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
                break;

        }
    }

    /**
     * Returns -1 until a row has been selected, either by a tap or by today's auto-selection.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setDateSelectListener(HolidayHomeworkFragment.HomeworkSelectCallback dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    public void setDataListener(Callbacks.Listener<HomeworkList.HomeworkInfo> dataListener) {
        this.dataListener = dataListener;
    }

    /** A holder that finds its views once, by id, and hands them out again. */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Maps view id to view. It is filled eagerly by registerView and lazily by getView.
         */
        private final android.util.SparseArray<View> views = new android.util.SparseArray<View>();

        public RecyclerViewHolder(View itemView) {
            super(itemView);
        }

        public void registerView(int id) {
            views.put(id, itemView.findViewById(id));
        }

        /**
         * An id that was not registered is looked up on its first request and then cached, so
         * getView works for any id in the row layout.
         */
        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
