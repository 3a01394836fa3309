/*
 * Lists a role's books grouped by level in an expandable grid, and decides for each tapped book
 * whether to open its detail screen or explain why it is locked. The arguments supply roleId for
 * the request, roleName to pick the group expanded on load, and level as the highest group the
 * reader may open. The fragment and BookGridAdapter share the items list: onGet refills it in
 * place and notifies the adapter. onProcess and onGet branch on action 1001, which fetches one
 * book's info for the locked-book dialog, while other actions fetch the level list; an unlock
 * notification reloads the list.
 */
package com.cyvorio.rc.modules.reading;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.BookInfo;
import com.cyvorio.rc.base.bean.BookLevelList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.reading.dialog.CrossRankReadingDialog;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.BookCardView;
import com.cyvorio.rc.widgets.ExpandableGridView.ExpandableGridView;
import com.cyvorio.rc.widgets.ExpandableGridView.GroupedGridAdapter;
import com.cyvorio.rc.widgets.ExpandableGridView.OnChildClickListener;
import com.cyvorio.rc.widgets.RatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookListFragment extends BaseFragment<MainNavigationFragment> {
    /**
     * The same list instance the adapter was built with. Replace its contents rather than the
     * reference, because getGroupItemView, getChildItemView and onGroupExpanded read this field.
     */
    public List<BookLevelList.BookLevel> items;
    private ScrollView scrollView;
    private ExpandableGridView gridView;
    private GroupedGridAdapter gridAdapter;
    private String roleId;
    private String roleName;
    /**
     * Highest group level the reader may open. Books in groups above it trigger the locked-book
     * dialog instead of the detail screen.
     */
    private int level;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_booklist, null);
        view.findViewById(R.id.book_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUIFragmentHelper().playAudio("music/reading/reading_click.mp3", false);
                finish();
            }
        });
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        HashMap<String, String> map = new HashMap<>();
        map.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
        AnalyticsUtils.trackEvent("b_books_list_preview", map);
        // getArguments must be non-null here. roleId, roleName and level all come from the
        // caller's bundle, and level is 0 if absent.
        roleId = getArguments().getString("roleId");
        roleName = getArguments().getString("roleName");
        level = getArguments().getInt("level");
        scrollView = (ScrollView) view.findViewById(R.id.book_expandableScrollView);
        gridView = (ExpandableGridView) view.findViewById(R.id.book_expandableGridView);
        items = new ArrayList<>();
        gridAdapter = new BookGridAdapter(items);
        gridView.setExpandableGridAdapter(gridAdapter);
        gridView.setGroupIndicator(null);
        gridView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView exListView, View view, int groupPosition, long id) {
                getUIFragmentHelper().playAudio("music/reading/reading_click.mp3", false);
                // Returning false lets ExpandableListView carry out its normal expand or collapse
                // after the click sound.
                return false;
            }
        });
        gridView.setOnGridItemClickListener(new OnChildClickListener() {
            @Override
            public void onChildClick(View v, int groupPosition, int childPosition) {
                getUIFragmentHelper().playAudio("music/reading/reading_click.mp3", false);
                BookLevelList.BookLevel group = items.get(groupPosition);
                BookLevelList.BookItem bookItem = gridAdapter.getChildItem(groupPosition, childPosition);
                // Example: with level 2, a book in a level 1 or 2 group opens BookDetailFragment,
                // while one in a level 3 group goes through the 1001 load.
                if(group.level <= level) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("bookId", bookItem.bookId);
                    BookDetailFragment detailFragment = BaseFragment.newFragment(getActivity(), BookDetailFragment.class);
                    detailFragment.setArguments(bundle);
                    showFragment(detailFragment);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
                    AnalyticsUtils.trackEvent("b_books_listall_details", map);
                } else {
                    // Locked level: load the book info to show it in a dialog
                    loadData(1001, 2, bookItem.bookId);
                }

            }
        });
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    /**
     * Group rows show the level name, rating and read count, and child cells show a book card.
     * onGroupExpanded keeps a single group open.
     */
    class BookGridAdapter extends GroupedGridAdapter {

        public BookGridAdapter(List<BookLevelList.BookLevel> groups) {
            super(groups);
        }

        @Override
        public View getGroupItemView(int groupPosition, boolean isExpand, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.layout_book_rack_expandble_title, parent, false);
            }
            // With no items, the inflated row is returned unfilled.
            if(items == null ||items.size() <= 0) return convertView;
            BookLevelList.BookLevel bookGroup = items.get(groupPosition);
            TextView gradeName = (TextView) convertView.findViewById(R.id.book_rack_show_grade_name);
            gradeName.setText(bookGroup.levelName);
            RatingBar rate = (RatingBar) convertView.findViewById(R.id.book_rack_show_grade_rate);
            // The bar gets maxLevel as its star count and the group's level as its stars. The
            // title shows readBookCnt and allBookCnt through reading_list_title.
            rate.setStarCount(bookGroup.maxLevel);
            rate.setStar(bookGroup.level);
            TextView title = (TextView) convertView.findViewById(R.id.book_track_read_title);
            title.setText(getString(R.string.reading_list_title, bookGroup.readBookCnt, bookGroup.allBookCnt));
            LinearLayout expanderLayout = (LinearLayout) convertView.findViewById(R.id.book_rack_expand_title);
            // The arrow and background change with the expanded state. The collapsed background
            // comes from the exercise module's resources.
            if (isExpand) {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.book_rack_arrow_up, 0);
                expanderLayout.setBackgroundResource(R.drawable.bg_top_corner_5_ffffff);
            } else {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.book_rack_arrow_down, 0);
                expanderLayout.setBackgroundResource(com.cyvorio.exercise.R.drawable.bg_corner_5_ffffff);
            }
            return convertView;
        }

        @Override
        public View getChildItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            BookItemHolder holder = null;
            if(convertView == null){
                holder = new BookItemHolder();
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.layout_book_rack_expandble_item, parent, false);
                holder.passIcon = convertView.findViewById(R.id.pass_icon);
                holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
                holder.book = (BookCardView) convertView.findViewById(R.id.book);
                convertView.setTag(holder);
            } else {
                holder = (BookItemHolder) convertView.getTag();
            }
            // Guards against a null books list before getChildItem is called for that group.
            if(items == null ||items.size() <= 0 || items.get(groupPosition).books == null) return convertView;
            BookLevelList.BookItem bookItem = getChildItem(groupPosition, childPosition);
            holder.bookName.setText(bookItem.bookName);
            // Status 3 shows the pass icon, and the full status is also passed to the card as its
            // card type.
            holder.passIcon.setVisibility(bookItem.status == 3 ? View.VISIBLE : View.GONE);
            holder.book.setImageUrl(bookItem.cover);
            holder.book.setCardType(bookItem.status);
            return convertView;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            // Collapses every other group so at most one stays open, and scrolls back to the top
            // whenever any other group exists.
            for (int i = 0; i < items.size(); i++) {
                if (i != groupPosition) {
                    gridView.collapseGroup(i);
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        }

        @Override
        public int getColumnCount(int groupPosition) {
            // Every group lays its books out in three columns.
            return 3;
        }
    }

    static class BookItemHolder {
        View passIcon;
        TextView bookName;
        BookCardView book;
    }


    @Override
    public DataResponse onProcess(int action, int updateType, Object... args) {
        super.onProcess(action, updateType, args);
        DataResponse result = null;
        // Action 1001 comes from the locked-book tap, with the book id boxed in args[0]. Every
        // other action, including the default load and the type-2 reload, fetches the role's level
        // list.
        if(action == 1001) {
            String url = ApiUrls.getBookInfoUrl((int)( args[0]));
            result = new RequestBuilder<DataResponse>().get(url, new BookInfo(), -1L);
        } else {
            String url = ApiUrls.getRoleBookListUrl(roleId);
            result = new RequestBuilder<DataResponse>().get(url, new BookLevelList(), -1L);
        }
        return result;
    }

    /**
     * Last level-list response; BookInfo responses are not stored here.
     */
    private BookLevelList data;
    @Override
    public void onGet(int action, int updateType, DataResponse result, Object... args) {
        super.onGet(action, updateType, result, args);
        if(action != 1001) {
            data = (BookLevelList) result;
            // A null response or null items is treated as an empty list of groups.
            List<BookLevelList.BookLevel> groups = (data != null && data.items != null) ? data.items : new ArrayList<BookLevelList.BookLevel>();
            // Expands the first group whose levelName equals roleName, before the new groups are
            // copied into items.
            for (int i = 0; i < groups.size(); i++) {
                if (TextUtils.equals(groups.get(i).levelName, roleName)) {
                    gridView.expandGroup(i);
                    break;
                }
            }
            // A null response leaves the current groups as they were, while a response without
            // items clears them.
            if (data != null) {
                this.items.clear();
                this.items.addAll(groups);
                gridAdapter.notifyDataSetChanged();
            }
        } else {
            BookInfo bookInfo = (BookInfo) result;
            if(bookInfo != null) {
                // Fills a centered CrossRankReadingDialog with the book's name, its category and
                // read count, description, cover, card type and the level name it needs. Null name
                // and description show as empty strings.
                final CrossRankReadingDialog dialog = (CrossRankReadingDialog) BaseDialog.createCenterDialog(getActivity(), CrossRankReadingDialog.class, 40);
                dialog.setTitle(TextUtils.isEmpty(bookInfo.bookName) ? "" : bookInfo.bookName);
                dialog.setMidTitle(getString(R.string.cross_dialog_grade_count, bookInfo.category, bookInfo.readCnt));
                dialog.setSubTitle(TextUtils.isEmpty(bookInfo.bookDesc) ? "" : bookInfo.bookDesc);
                dialog.setBookCoverUrl(bookInfo.imgUrl);
                dialog.setBookCardType(bookInfo.status);
                dialog.setLevelName(bookInfo.needLevelName);
                dialog.setOkButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show(this);
            } else {
                ToastUtil.showToast(getActivity(), "加载失败");
            }
        }
        // Reached on both branches, so the content is shown even after a failed load.
        showContent();
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        // Only the book-unlock action reloads the list; any other action is ignored.
        if ("action_book_unlock".equals(action)) {
            loadDefaultData(2);
        }
    }
}
