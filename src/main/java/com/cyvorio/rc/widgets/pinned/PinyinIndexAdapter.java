/*
 * Adapter for a list where the positions in sectionPositions are section rows and the other
 * positions are entries. It builds two row layouts with fixed heights and disables the section
 * rows. For the pinned header, it finds a row's section by looking up the row whose first letter
 * matches, then finds the following section row. PinnedHeaderListView asks it for the header state
 * and text. As a scroll listener, it sends the first visible position back to that list.
 */
package com.cyvorio.rc.widgets.pinned;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.PinyinIndexModel;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

public class PinyinIndexAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderAdapter {
    List<PinyinIndexModel> items;
    /**
     * List positions of the section rows. contains and indexOf scan it linearly on every lookup.
     */
    ArrayList<Integer> sectionPositions;
    LayoutInflater inflater;
    Context context;
    /**
     * Scratch results, written and read inside getPinnedHeaderState and configurePinnedHeader.
     * They carry nothing between calls.
     */
    int sectionIndex = 0;
    int nextSectionPosition = 0;


    public PinyinIndexAdapter(Context context, List<PinyinIndexModel> items, ArrayList<Integer> sectionPositions) {
        this.context = context;
        this.items = items;
        this.sectionPositions = sectionPositions;

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean areAllItemsEnabled() {

        // False makes ListView check isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section rows cannot be clicked or selected.
        return !sectionPositions.contains(position);
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a section row and 0 an entry. These must stay below the count of 2 returned
        // above so view recycling works.
        return sectionPositions.contains(position) ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the model's hashCode, not the position.
        return items.get(position).hashCode();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View view = convertView;

        // ListView only passes back a recycled view of the same type, so a reused view already has
        // this row's layout.
        if (view == null) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            // Entries are 44dp tall and section rows 23dp, scaled by the display density. At
            // density 3, that is 132 and 69 pixels.
            float density = context.getResources().getDisplayMetrics().density;
            switch (type) {
                case 0:
                    // Inflated with no parent, so the layout params are set here by hand.
                    view = inflater.inflate(R.layout.dialog_choose_school_row_view, null);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            (int) (44 * density)));
                    break;
                case 1:
                    view = inflater.inflate(R.layout.dialog_choose_school_section_row_view, null);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            (int) (23 * density)));
                    break;
            }
            holder.title = (TextView) view.findViewById(R.id.row_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both layouts must contain a TextView with id row_title, because the holder uses it for
        // either row type.
        holder.title.setText(items.get(position).getName());

        return view;

    }

    /**
     * Returns 0 when no pinned header is shown, 2 when the header is pushed
     * up by the next section row and 1 otherwise.
     */
    @Override
    public int getPinnedHeaderState(int position) {

        // An empty list or a negative position hides the header.
        if (getCount() == 0 || position < 0) {
            return 0;
        }
        // Section rows themselves get no pinned header.
        if (sectionPositions.indexOf(position) != -1) {
            return 0;
        }


        // Example with sections at 0, 5 and 9: position 4 is just before section 5, so it gets
        // state 2 and the header can be pushed; position 3 gets 1. In the last section, the next
        // position is that section's own row, so state 2 never occurs there.
        sectionIndex = getSectionStart(position);
        nextSectionPosition = getNextSectionPosition(sectionIndex);


        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            return 2;
        } else {
            return 1;
        }

    }


    public int getSectionStart(int position) {
        int sectionIndex;
        // indexOf compares with PinyinIndexModel.equals against a model with an empty name and
        // this row's first letter. The first match is taken, or -1 if none.
        PinyinIndexModel model = new PinyinIndexModel("", items.get(position).getFirstLetter());
        sectionIndex = items.indexOf(model);
        return sectionIndex;
    }

    public int getNextSectionPosition(int sectionIndex) {
        int nextSectionPositionIndex = 0;
        int nextSectionPosition = 0;
        // Steps to the next entry in sectionPositions. For the last section, that section's own
        // position is returned. If sectionIndex is not in the list, indexOf gives -1 and the first
        // section's position is returned.
        nextSectionPositionIndex = sectionPositions.indexOf(sectionIndex);
        if (nextSectionPositionIndex + 1 < sectionPositions.size()) {
            nextSectionPositionIndex = nextSectionPositionIndex + 1;
            nextSectionPosition = sectionPositions.get(nextSectionPositionIndex);
        } else {
            nextSectionPosition = sectionPositions.get(nextSectionPositionIndex);
        }
        return nextSectionPosition;
    }

    /**
     * Shows the letter of the section that contains the given position
     * in the pinned header.
     *
     * @param header   the pinned header view
     * @param position list position whose section is shown
     */
    @Override
    public void configurePinnedHeader(View header, int position) {

        // The header must be a TextView. It shows the first letter of the section row for this
        // position.
        TextView textView = (TextView) header;
        sectionIndex = getSectionStart(position);
        textView.setText(items.get(sectionIndex).getFirstLetter());


    }

    /**
     * Keeps the pinned header in sync with the first visible item.
     *
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView is updated; other list views are ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Kept in the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView title;
    }

}
