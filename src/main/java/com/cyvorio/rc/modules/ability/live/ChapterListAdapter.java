/*
 * Backs a RecyclerView of course chapters. Each row shows a 1-based number, the chapter name, a
 * selection cover and, for chapters whose classProgress is 2, a prize status label. The list comes
 * from setChapters, and one highlighted position is kept in selectedIndex. A row tap first reports
 * the item to the registered ChapterClickListener and then moves the highlight, and
 * setSelectedIndex lets outside code move it. Either way the whole list is rebound, so the old row
 * loses its cover and the new row gains it.
 */
package com.cyvorio.rc.modules.ability.live;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.CourseDetail;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ChapterViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<CourseDetail.ClassItem> chapters;
    /**
     * Position of the highlighted row. It starts at the first row and is not checked against the
     * list size, so a value past the end highlights no row.
     */
    private int selectedIndex = 0;

    public ChapterListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setChapters(List<CourseDetail.ClassItem> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row layout params from
        // the RecyclerView, while the RecyclerView does the attaching itself.
        View convertView = inflater.inflate(R.layout.layout_live_chapter_brief_item,
                viewGroup , false);
        return new ChapterViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ChapterViewHolder holder, int position) {
        final CourseDetail.ClassItem item = chapters.get(position);
        // Rows are numbered from 1, so position 0 shows "1". The empty-string prefix makes the int
        // plain text, because setText(int) would treat it as a resource id.
        holder.indexText.setText("" + (position + 1));
        holder.nameText.setText(item.className);
        // Copied into a final local so the click listener below keeps the position this row was
        // bound at.
        final int currentIndex = position;
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onChapterClick(item, currentIndex);
                }
                // Every tap rebinds all rows, even a tap on the row that is already highlighted.
                selectedIndex = currentIndex;
                notifyDataSetChanged();
            }
        });
        // Colour, cover and prize label are set in both branches on every bind because holders are
        // reused. Leaving one branch out would carry the previous row's look over.
        if (item.classProgress == 2) {
            holder.nameText.setTextColor(ContextCompat.getColor(context, com.cyvorio.dotread.R.color.color_a8aaaf));
        } else {
            holder.nameText.setTextColor(ContextCompat.getColor(context, com.cyvorio.dotread.R.color.color_313643));
        }
        if (selectedIndex == currentIndex) {
            holder.selectedCover.setVisibility(View.VISIBLE);
        } else {
            holder.selectedCover.setVisibility(View.GONE);
        }
        if (item.classProgress == 2) {
            holder.prizeStatusText.setVisibility(View.VISIBLE);
            // gainStatus 0, 1 and 2 map to "not attended", "prize not claimed" and "prize
            // claimed". Any other value keeps the text the reused view already had.
            switch (item.gainStatus) {
                case 0:
                    holder.prizeStatusText.setText("未听课");
                    break;
                case 1:
                    holder.prizeStatusText.setText("未领奖");
                    break;
                case 2:
                    holder.prizeStatusText.setText("已领奖");
                    break;
            }
        } else {
            holder.prizeStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds only when the index actually changes, so repeated calls with the same value do
     * nothing.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list, before setChapters is called, counts as empty, so onBindViewHolder is never
        // reached.
        return chapters == null ? 0 : chapters.size();
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        public View parentView;
        public TextView indexText;
        public TextView nameText;
        public View selectedCover;
        public TextView prizeStatusText;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            parentView = itemView.findViewById(R.id.parent);
            indexText = (TextView) itemView.findViewById(R.id.chapter_index);
            nameText = (TextView) itemView.findViewById(R.id.chapter_name);
            selectedCover = itemView.findViewById(R.id.chapter_cover_selected);
            prizeStatusText = (TextView) itemView.findViewById(R.id.chapter_prize_status);
        }
    }

    /**
     * Package-private, so only classes in this package can implement it. It receives the tapped
     * item and its position.
     */
    interface ChapterClickListener {
        void onChapterClick(CourseDetail.ClassItem item, int index);
    }

    private ChapterClickListener clickListener;

    public void setOnChapterClickListener(ChapterClickListener listener) {
        clickListener = listener;
    }
}
