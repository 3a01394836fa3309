/*
 * Supplies the grid adapter's group and item counts from a list of BookLevel groups, with each
 * level's books as its grid items; subclasses still build the views and choose column counts.
 */
package com.cyvorio.rc.widgets.ExpandableGridView;

import com.cyvorio.rc.base.bean.BookLevelList.BookItem;
import com.cyvorio.rc.base.bean.BookLevelList.BookLevel;

import java.util.List;

/**
 * 分组样式Adapter
 *
 * */
public abstract class GroupedGridAdapter extends ExpandableGridAdapter {

    public GroupedGridAdapter(List<BookLevel> grps){
        this.groups = grps;
    }

    @Override
    public int countGroups() {
        // A null list gives zero groups.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int countChildren(int groupPosition) {
        List<BookItem> items = groups.get(groupPosition).books;
        // A level whose books list is null counts as an empty group, giving an empty grid.
        return items == null ? 0 : items.size();
    }

    public BookItem getChildItem(int groupPosition,int childPosition){
         // Looks up the book by group, then by index inside that group's books, for subclasses
         // building item views.
         return groups.get(groupPosition).books.get(childPosition);
    }


    private List<BookLevel> groups;
}
