/*
 * Shows the textbooks for one school grade and sends the chosen textbook to the server. When the
 * view is created, the grade index is restored from the fragment arguments and the full textbook
 * grid is requested as action 1. The response is kept in bookData, and the adapter receives only
 * the slice for selectedIndex. The grade dialog changes selectedIndex and re-slices the kept grid
 * without a new request. Tapping a book posts it as action 2; on success the callbacks and the
 * friend page are notified and the page closes.
 */
package com.cyvorio.exercise;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.common.BgAudioUtil;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.ResourceHelper;
import com.cyvorio.exercise.dialog.GradeListDialog;
import com.cyvorio.exercise.model.TextbookGridResponse;
import com.cyvorio.exercise.pk.ExercisePkHomeFragment;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.service.Analytics;

import java.util.Map;

/**
 * 教材选择页面
 */
public class ExerciseBookListFragment extends AutoAttachFragment {
    /**
     * The string ids in these annotations name the same views that clickListener later matches by
     * R.id, so renaming one side breaks click routing.
     */
    @AttachViewStrId("iv_exercise_book_back")
    public View backView; // 返回按钮
    @AttachViewStrId("rl_exercise_select_grade")
    public View gradeSelectView; // 选择年级按钮
    @AttachViewStrId("tv_exercise_select_grade")
    public TextView gradeText; // 年级文本

    @AttachViewStrId("lv_exercise_book_list")
    public ListView bookListView; // 教材列表
    @AttachViewStrId("empty_view")
    public View emptyView; // 空白布局
    protected BookAdapter adapter; // 教材列表适配器
    @AttachViewStrId("exercise_bg_view")
    public View backgroundView; // 背景

    /**
     * Serves both as a key into GradeListDialog.GRADE_NAMES and as the index into
     * bookData.textbookGrid, so the two must use the same numbering.
     */
    protected int selectedIndex = 0; // 默认年级的index
    /**
     * Written on item click before the choose request is sent, and read in onGet for action 2 when
     * pkCallback is told the result.
     */
    protected String selectedBookName; // 选择的课本名称
    /**
     * Stays null until action 1 returns a TextbookGridResponse; it is kept so a grade switch needs
     * no new request.
     */
    protected TextbookGridResponse bookData; // 数据实体
    /**
     * Either callback may be left unset; onGet checks each for null before calling it.
     */
    protected ExerciseUnitListFragment.OnBookSelectListener unitListCallback; // 选择结果回调
    protected ExercisePkHomeFragment.GradeSelectListener pkCallback; // 选择结果回调
    protected Analytics statService; // 数据埋点

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        // Used both for click events and for the missing-grade report in refreshBookItem.
        statService = (Analytics) getSystemService("service_umeng");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_exercise_book_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Runs before the grade label is set below, so the label shows the restored grade instead
        // of index 0.
        restoreSelectedGrade();
        applyBackground();
        backView.setOnClickListener(clickListener);
        gradeSelectView.setOnClickListener(clickListener);
        gradeText.setText(getGradeName(selectedIndex));
        // The adapter must exist before loadData, because the result of action 1 is written
        // straight into it.
        adapter = new BookAdapter(getActivity());
        bookListView.setAdapter(adapter);
        bookListView.setOnItemClickListener(itemClickListener);
        // The empty view stays visible while the adapter has no items, that is, before data
        // arrives or when the grade has no entry.
        bookListView.setEmptyView(emptyView);
        // Action id 1 matches the first branch in onProcess and the first case in onGet.
        loadData(1, UPDATE_TYPE_DEFAULT);
    }

    /**
     * 设置背景
     */
    public void applyBackground() {
        backgroundView.setBackgroundResource(R.drawable.exercise_normal_bg_math);
    }

    @Override
    public DataResponse onProcess(int actionId, int what, Object... params) {
        // Action 1 fetches the grade-by-textbook grid; action 2 posts the chosen textbook. Any
        // other id returns null.
        if (actionId == 1) {
            String url = getListUrl();
            RequestBuilder<TextbookGridResponse> requestBuilder = new RequestBuilder<TextbookGridResponse>();
            TextbookGridResponse entity = new TextbookGridResponse();
            // -1L asks the server every time instead of answering from the cache.
            return requestBuilder.get(url, entity, -1L);
        } else if (actionId == 2) {
            // params[0] must be a non-null Integer; it comes from item.teachingAssistId in
            // itemClickListener.
            int textbookId = (Integer) params[0];
            String url = buildBooksUrl(textbookId);
            RequestBuilder<DataResponse> requestBuilder = new RequestBuilder<DataResponse>();
            DataResponse entity = new DataResponse();
            // No body or extra parameters are sent; the textbook id travels only in the URL.
            return requestBuilder.post(url, null, null, entity);
        }
        return null;
    }

    /**
     * 获取请求年级列表的URL
     */
    protected String getListUrl() {
        // Subclasses can override this and buildBooksUrl to run the same flow against other
        // endpoints.
        return ExerciseUrls.getExerciseTextbookListUrl();
    }

    /**
     * 根据不同的课本id拼接选择课本接口URL
     */
    protected String buildBooksUrl(int textbookId) {
        return ExerciseUrls.getExerciseChooseTextbookUrl(textbookId);
    }

    @Override
    public void onGet(int actionId, int what, DataResponse result,
                      Object... params) {
        super.onGet(actionId, what, result, params);
        switch (actionId) {
            case 1: // 请求年级列表的返回
                onBookDataLoaded(result);
                break;
            case 2: // 请求教材选择的接口
                // The unit-list callback is passed null, not the book, while the PK callback
                // receives the chosen book name.
                if (unitListCallback != null) {
                    unitListCallback.onBookSelected(null);
                }
                if (pkCallback != null) {
                    pkCallback.onGradeSelected(selectedBookName);
                }
                // The friend action tells the targets named by getFriendsTags and getFriendIds
                // that the textbook selection changed.
                Bundle bundle = new Bundle();
                bundle.putString(ActionConstants.friendAction, ActionConstants.exerciseBookSelectChange);
                notifyFriendsDataChange(bundle);
                // The page closes only after the server accepts the choice; a failed request
                // leaves it open.
                finish();
                break;
        }
    }

    @Override
    public void onFail(int actionId, int what, DataResponse result,
                       Object... params) {
        super.onFail(actionId, what, result, params);
        switch (actionId) {

        }
    }

    /**
     * 获取教材列表并设置到适配器
     */
    protected void onBookDataLoaded(DataResponse response) {
        // Responses of any other type are ignored, and the earlier bookData stays in place.
        if (response instanceof TextbookGridResponse) {
            bookData = (TextbookGridResponse) response;
            // bookData.textbookGrid is indexed by grade; refreshBookItem catches a missing grade,
            // so the list stays empty and the empty view shows.
            refreshBookItem();
        }
    }

    /**
     * 刷新教材列表的UI
     */
    protected void refreshBookItem() {
        try {
            // If this lookup throws after a grade switch, setItems is skipped, so the books of the
            // previous grade stay on screen.
            adapter.setItems(bookData.textbookGrid.get(selectedIndex));
        } catch (Exception e) {
            // The report is sent only when the response names its textbook, and it goes through
            // onPageEnd with a message naming that textbook.
            if (bookData != null && !TextUtils.isEmpty(bookData.textbook)) {
                statService.onPageEnd("请观测同步练 ExerciseBookListFragment页的"
                        + bookData.textbook + "可能缺少某个年级信息！");
            }
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // These targets receive the change notification sent in onGet for action 2.
        return new Class[]{ExerciseSecondaryHomePageFragment.class};
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"exerciseSecondaryHomePage"};
    }

    protected void showGradePicker() {
        // A null dialog means nothing is shown, and the click has no further effect.
        GradeListDialog gradeDialog = (GradeListDialog) BaseDialog.showAlignedDialog(getActivity(),
                GradeListDialog.class, 0, 0, null);
        if (gradeDialog != null) {
            gradeDialog.setAnimStyle(null);
            // Passes the current index so the dialog can mark the grade already chosen.
            gradeDialog.currentGrade = selectedIndex;
            int[] location = new int[2];
            gradeSelectView.getLocationInWindow(location);

            // Places the dialog arrow relative to the grade button. For example, a window y of
            // 300, a status bar of 50, and 35dp at density 2 (70px) give 320.
            gradeDialog.arrowTopMargin =
                    location[1] - ResourceHelper.getStatusBarHeight() + DensityUtils.dip2px(35.0F);
            gradeDialog.setOnGradeSelectedListener(new GradeListDialog.GradeSelectListener() {
                @Override
                public void onGradeSelected(int position) {
                    // A grade change only re-slices the cached bookData; nothing reaches the
                    // server until a book is tapped.
                    selectedIndex = position;
                    gradeText.setText(getGradeName(position));
                    refreshBookItem();
                }
            });
            gradeDialog.show(ExerciseBookListFragment.this);
        }
    }

    /**
     * 根据传入的参数回显用户选择过的年级
     */
    protected void restoreSelectedGrade() {
        // getArguments() must not be null here. The stored id is matched by substring against each
        // grade name.
        String textbookId = getArguments().getString("params_exercise_current_book");
        if (!TextUtils.isEmpty(textbookId)) {
            Map<Integer, String> gradeMap = GradeListDialog.GRADE_NAMES;
            for (Map.Entry<Integer, String> entry : gradeMap.entrySet()) {
                // The first entry whose name appears in the id wins, so the map's iteration order
                // decides ties. If no name matches, selectedIndex keeps its default of 0.
                if (textbookId.contains(entry.getValue())) {
                    selectedIndex = entry.getKey();
                    break;
                }
            }
        } else {
            selectedIndex = 0;
        }
    }

    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The name is saved before the request so onGet can hand it to pkCallback once the
            // server replies.
            TextbookGridResponse.TextbookItem item = adapter.getItem(position);
            selectedBookName = item.textbookName;
            loadData(2, 2, item.teachingAssistId);
        }
    };

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click sound plays for every click, including back.
            BgAudioUtil.playBgAudio("music/exercise/exercise_sfx_click.mp3", false);
            int id = v.getId();
            if (id == R.id.iv_exercise_book_back) { // 返回按钮
                finish();
            } else if (id == R.id.rl_exercise_select_grade) { // 年级选择按钮
                trackGradeClick(1);
                showGradePicker();
            }
        }
    };

    public void setUnitListCallback(ExerciseUnitListFragment.OnBookSelectListener unitListCallback) {
        this.unitListCallback = unitListCallback;
    }

    public void setPkCallback(ExercisePkHomeFragment.GradeSelectListener pkCallback) {
        this.pkCallback = pkCallback;
    }

    /**
     * 获取年级选择框text
     */
    protected String getGradeName(int which) {
        // An index with no name, or an empty name, falls back to the name at index 0.
        return TextUtils.isEmpty(GradeListDialog.GRADE_NAMES.get(which))
                ? GradeListDialog.GRADE_NAMES.get(0) :
                GradeListDialog.GRADE_NAMES.get(which);
    }

    /**
     * 数据埋点
     */
    protected void trackGradeClick(int type, Object... obj) {
        String eventId;
        // Only type 1 sends an event; any other type does nothing.
        switch (type) {
            case 1: // 选择年级
                eventId = "b_sync_math_basic_change_grade_click";
                statService.onEvent(eventId);
                break;
        }
    }

    /**
     * 教材列表的适配器
     */
    protected static class BookAdapter extends BaseListAdapter<TextbookGridResponse.TextbookItem> {
        /**
         * Java runs field initializers after super(context), so this.context is already set when
         * the inflater is created.
         */
        protected LayoutInflater inflater = LayoutInflater.from(this.context);

        public BookAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookItemHolder holder;
            // Recycled rows reuse the holder stored in the view's tag, which saves repeating the
            // findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_exercise_book_list_item, parent, false);
                holder = new BookItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BookItemHolder) convertView.getTag();
            }
            TextbookGridResponse.TextbookItem item = getItem(position);
            holder.nameView.setText(item.textbookName);
            // Icons alternate by position: even rows get blue and odd rows orange, so row 0 is
            // blue and row 1 is orange.
            if (position % 2 == 0) {
                holder.iconView.setImageResource(R.drawable.icon_exercise_book_blue);
            } else {
                holder.iconView.setImageResource(R.drawable.icon_exercise_book_orange);
            }
            // The mark is hidden only on the last row. For example, with 4 items, position 3 hides
            // it and positions 0 to 2 show it.
            if (position == getCount() - 1) {
                holder.markView.setVisibility(View.GONE);
            } else {
                holder.markView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        protected static class BookItemHolder {
            public TextView nameView;
            public ImageView iconView;
            public ImageView markView;

            /**
             * Looks up the three child views once for each newly inflated row.
             */
            public BookItemHolder(View itemView) {
                nameView = (TextView) itemView.findViewById(R.id.book_name);
                iconView = (ImageView) itemView.findViewById(R.id.book_icon);
                markView = (ImageView) itemView.findViewById(R.id.icon);
            }
        }
    }
}
