/*
 * Backs an expandable list of a book's units, with each unit as a group and each of its pages as a
 * child, and highlights the child whose page range holds a given page. The constructor takes the
 * units from the read record, locates the selected unit and page once, and copies the unit names
 * into a title list that sets the group count. Tapping a page posts a PlaySourceEvent carrying its
 * pageIndex on the default EventBus. The adapter itself does not move the highlight.
 */
package com.cyvorio.dotread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.dotread.R;
import com.cyvorio.dotread.model.PlaySourceEvent;
import com.cyvorio.dotread.model2.ReadRecord;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseExpandableListAdapter {

    private final Context context;

    private final LayoutInflater inflater;

    /**
     * Starts as an empty list, so a null record gives an adapter with no groups.
     */
    private List<ReadRecord.BookUnit> groups = new ArrayList<ReadRecord.BookUnit>();

    private List<String> groupTitles;

    /**
     * pageIndex of the child to highlight; it stays 0 when there are no pages.
     */
    private int selectedPageId;

    /**
     * Group and child located by the constructor are public so other code can read them; both stay
     * 0 when no page is found.
     */
    public int groupIndex;

    public int childIndex;

    public CategoryAdapter(Context context,ReadRecord record,int pageId){
        this.context = context;
        if (record != null){
            this.groups = record.bookItems;
        }
        locateSelected(pageId,groups);
        buildGroupTitles(groups);
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Finds the group and child whose page range contains the given page and marks that page as selected.
    private void locateSelected(int page,List<ReadRecord.BookUnit> groups) {
        // Walks the pages in order and compares the target with each page and the one after it,
        // which may be the first page of the next unit. For units [2, 5] and [8]: page 1 is below
        // 2, so the first page is chosen. Page 6 lies between 5 and 8, so unit 0, child 1 is
        // chosen with 5 selected. Page 8 equals the lookahead from 5 and moves to unit 1, child 0.
        // Page 10 reaches the last page and selects 8.
        for (int i = 0;i<groups.size();i++){
            for (int j = 0;j<groups.get(i).pages.size();j++){

                int pageIndex = groups.get(i).pages.get(j).pageIndex;
                int nextVal = pageIndex;
                boolean isNewGroup = false;
                // A target below the current page selects that page; when pages ascend, this only
                // fires on the very first one.
                if (page < pageIndex){
                    selectedPageId = pageIndex;
                    childIndex = j;
                    groupIndex = i;
                    return;
                }
                // The final page of the last unit has no successor, so it catches every target
                // that reaches it.
                if (i == groups.size()-1 && j == groups.get(i).pages.size() - 1){
                    selectedPageId = pageIndex;
                    childIndex = j;
                    groupIndex = i;
                    return;
                }
                if (groups.get(i).pages.size() > j+1){
                    nextVal = groups.get(i).pages.get(j+1).pageIndex;
                } else if (groups.size() > i+1){
                    isNewGroup = true;
                    nextVal = groups.get(i+1).pages.get(0).pageIndex;
                }

                if (page == pageIndex){
                    selectedPageId = pageIndex;
                    childIndex = j;
                    groupIndex = i;
                    return;
                }else if (page == nextVal){
                    selectedPageId = nextVal;
                    if (isNewGroup){
                        childIndex = 0;
                        groupIndex = i+1;
                    }else{
                        childIndex = j;
                        groupIndex = i;
                    }
                    return;
                }else if(page > pageIndex && page < nextVal){
                    groupIndex = i;
                    childIndex = j;
                    selectedPageId = pageIndex;
                    return;
                }
            }
        }
    }

    private void buildGroupTitles(List<ReadRecord.BookUnit> groups) {
        // Built once, so group count and titles reflect the record as it was passed to the
        // constructor.
        groupTitles = new ArrayList<>();
        for (int i = 0;i<groups.size();i++){
            groupTitles.add(groups.get(i).unitName);
        }
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).pages.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).pages.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group and are unique only within a group, which is
        // consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_categary_group, parent, false);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (GroupHolder) convertView.getTag();
        }

        String title = groupTitles.get(groupPosition);
        holder.title.setText(title);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.layout_categary_child,parent,false);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ChildHolder) convertView.getTag();
        }
        final ReadRecord.BookUnit.UnitPage page = groups.get(groupPosition).pages.get(childPosition);

        holder.chapterTitle.setText(page.title);
        holder.pageNum.setText("第"+page.page+"页");
        // The highlight is keyed by pageIndex rather than position, so the page stays marked in
        // whichever row shows it. Every field is set in both branches because rows are recycled.
        if (page.pageIndex == selectedPageId ){
            holder.selectedMark.setVisibility(View.VISIBLE);
            holder.container.setBackgroundResource(R.drawable.bg_categary_child_selected);
            holder.chapterTitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.pageNum.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            holder.selectedMark.setVisibility(View.GONE);
            holder.container.setBackgroundResource(R.drawable.bg_categary_child);
            holder.chapterTitle.setTextColor(context.getResources().getColor(R.color.color_899fb3));
            holder.pageNum.setTextColor(context.getResources().getColor(R.color.color_899fb3));
        }
        // A new listener is set on every bind, so a recycled row posts the page it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PlaySourceEvent(page.pageIndex,PlaySourceEvent.PlaySource.FROM_CATEGARY));
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupHolder {
        TextView title;
        public GroupHolder(View convertView){
            title = (TextView) convertView.findViewById(R.id.tv_group_title);
        }
    }

    private class ChildHolder {
        TextView chapterTitle;
        TextView pageNum;
        View selectedMark;
        LinearLayout container;

        public ChildHolder(View convertView) {
            chapterTitle = (TextView) convertView.findViewById(R.id.tv_chapter_title);
            pageNum = (TextView) convertView.findViewById(R.id.tv_page_num);
            selectedMark = convertView.findViewById(R.id.v_elephant);
            container = (LinearLayout) convertView.findViewById(R.id.ll_categary_child);
        }
    }
}
