/*
 * Shows a grid of arithmetic practice cards fetched from the server and opens the unit list for
 * the card that is tapped. onViewCreatedImpl builds the adapter and a two-column grid, then calls
 * loadData. The request for that call is built in onProcess, and its result arrives in onGet,
 * which fills in the book name and hands the list to VerticalHomeAdapter. When onFriendsDataChange
 * sees a broadcast for a book change or a submitted exercise, it reloads the same list. The pay
 * status read from the arguments in onCreateImpl is sent as the "status" value of every event that
 * uMengCount logs, and it is passed on to the unit list.
 */
package com.cyvorio.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.common.BgAudioUtil;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.model.TeachingAssistListResponse;

import java.util.HashMap;
import java.util.List;

/**
 * 竖式首页（四则运算选择fragment）
 */
@Scene("exerciseVerticalHome")
public class ExerciseVerticalHomeFragment extends AutoAttachFragment {

    /**
     * View types returned by VerticalHomeAdapter.getItemViewType; the span lookup gives a normal
     * card one of the two grid columns and a mixed card both.
     */
    private static final int ViewTypeNormal = 1;
    private static final int ViewTypeMixed = 2;
    @AttachViewStrId("iv_exercise_vertical_back")
    public View mBackView;
    @AttachViewStrId("tv_exercise_book_name")
    public TextView mBookNameTv;
    @AttachViewStrId("rl_exercise_select_book")
    public View mSelectBookView;
    @AttachViewStrId("rclv_unit_type")
    public RecyclerView mUnitTypeView;
    private VerticalHomeAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * The arguments this fragment was created with; the card click handler also writes into this
     * bundle and reuses it as the next fragment's arguments.
     */
    private Bundle bundle;
    /**
     * The last list response, or null until the first successful load; while it is null, the book
     * picker opens without a current book name.
     */
    private TeachingAssistListResponse verticalHomeInfo;
    private static final int ACTION_GET_UNIT_LIST = 1;

    /**
     * Pay status from the arguments, or 0 when the key is absent because Bundle.getInt defaults to
     * 0; uMengCount logs it minus one, so 0 becomes "-1" and 1 becomes "0".
     */
    private int mPayStatus; //付费状态
    /**
     * Key under which both this fragment and the unit list fragment receive the pay status.
     */
    public static final String BUNDLE_ARGS_PAY_STATUS = " bundle_args_pay_status";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        bundle = getArguments();
        if (bundle != null) {
            mPayStatus = bundle.getInt(BUNDLE_ARGS_PAY_STATUS);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.exercise_vertical_home_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Event 1 records that the page was shown, and it is logged each time the view is created.
        uMengCount(1);
        BgAudioUtil.playBgAudio("music/exercise/exercise_music_jiemian.mp3", true);
        setListener();
        mAdapter = new VerticalHomeAdapter();
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        // RecyclerView only asks for spans at positions below getItemCount, which is zero until
        // items are set, so the adapter's list is already filled whenever this lookup runs.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with five items where only the last has index 5, the first four fill
                // two rows of two and the mixed card takes a whole row.
                int span = -1;
                switch (mAdapter.getItemViewType(position)) {
                    case ViewTypeNormal:
                        span = 1;
                        break;
                    case ViewTypeMixed:
                        span = 2;
                        break;
                }
                return span;
            }
        });
        mUnitTypeView.setLayoutManager(mLayoutManager);
        mUnitTypeView.setAdapter(mAdapter);

        // The first load uses the default update type; reloads after broadcasts pass 2 instead.
        loadData(ACTION_GET_UNIT_LIST, UPDATE_TYPE_DEFAULT);
    }

    private void setListener() {
        // Back logs event 2 and closes this fragment.
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uMengCount(2);
                finish();
            }
        });

        // The book picker logs event 3 and, once a list has loaded, receives the current textbook
        // name under params_exercise_current_book.
        mSelectBookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uMengCount(3);

                Bundle args = new Bundle();
                if (verticalHomeInfo != null) {
                    args.putString("params_exercise_current_book", verticalHomeInfo.textbookName);
                }
                ExerciseBookListFragment2 homeFragment = BaseFragment.newFragment(getActivity(), ExerciseBookListFragment2.class);
                homeFragment.setArguments(args);
                showFragment(homeFragment);
            }
        });
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... items) {
        switch (action) {
            case ACTION_GET_UNIT_LIST:
                RequestBuilder<TeachingAssistListResponse> builder = new RequestBuilder<TeachingAssistListResponse>();
                return builder.get(ExerciseUrls.getVerticalPageUrl(), new TeachingAssistListResponse(), -1L);
        }
        return null;
    }

    @Override
    public void onGet(int action, int type, DataResponse response, Object... objs) {
        super.onGet(action, type, response, objs);
        switch (action) {
            case ACTION_GET_UNIT_LIST:
                if (response != null && (response instanceof TeachingAssistListResponse)) {
                    verticalHomeInfo = (TeachingAssistListResponse) response;
                    mBookNameTv.setText(verticalHomeInfo.textbookName);
                    mAdapter.setItems(verticalHomeInfo.assistants);
                }
                break;
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (intent != null) {
            String action = intent.getStringExtra(ActionConstants.friendAction);
            if (ActionConstants.exerciseVerticalBookSelectChange.equals(action)) {
                uMengCount(4);
                loadData(ACTION_GET_UNIT_LIST, 2);
            } else if (ActionConstants.exerciseSubmit.equals(action)) {
                loadData(ACTION_GET_UNIT_LIST, 2);
            }
        }
    }

    /**
     * Each item's index chooses its layout, its background drawable and the event logged on click.
     */
    class VerticalHomeAdapter extends RecyclerView.Adapter {
        private List<TeachingAssistListResponse.TeachingAssist> items;
        /**
         * Backgrounds in index order: index 1 is add, 2 subtract, 3 multiply, 4 division and 5
         * mixed.
         */
        private int[] itemIcons;

        public VerticalHomeAdapter() {
            itemIcons = new int[]{
                    R.drawable.exercise_math_add,
                    R.drawable.exercise_math_subtract,
                    R.drawable.exercise_math_multiply,
                    R.drawable.exercise_math_division,
                    R.drawable.exercise_math_mixed
            };
        }

        /**
         * Replaces the list reference and redraws every card; passing null empties the grid,
         * because getItemCount then returns 0.
         */
        public void setItems(List<TeachingAssistListResponse.TeachingAssist> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            TeachingAssistListResponse.TeachingAssist assist = items.get(position);

            // Only index 5 counts as mixed; every other index uses the one-column layout.
            return assist.index == 5 ? ViewTypeMixed : ViewTypeNormal;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Both view types share ItemViewHolder, so the item1 and item2 layouts must both
            // contain rl_vertical_bg, img_jifen and tv_star.
            if (viewType == ViewTypeMixed) {
                holder = new ItemViewHolder(View.inflate(parent.getContext(), R.layout.exercise_vertical_home_item2, null));
            } else {
                holder = new ItemViewHolder(View.inflate(parent.getContext(), R.layout.exercise_vertical_home_item1, null));
            }
            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder == null || !(holder instanceof ItemViewHolder)) {
                return;
            }

            // The background is itemIcons[index - 1], so index 3 shows the multiply drawable. The
            // reward icon is shown only when existPayCoins is true. The star text is myStar
            // followed by "/" and totalStar; for example, "2" and 9 give "2/9", with only the "2"
            // colored.
            final TeachingAssistListResponse.TeachingAssist assist = items.get(position);
            ((ItemViewHolder) holder).backgroundView.setBackgroundResource(itemIcons[assist.index - 1]);
            ((ItemViewHolder) holder).rewardIcon.setVisibility(assist.existPayCoins ? View.VISIBLE : View.GONE);
            ((ItemViewHolder) holder).starText.setText(getChapterProgressString(assist.myStar, "/" + assist.totalStar));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Card events are offset by four: index 1 logs event 5 and index 5 logs event
                    // 9, which matches cases 5 to 9 in uMengCount.
                    uMengCount(assist.index + 4);

                    // The fragment's own argument bundle is written to and then handed to the next
                    // fragment, so the keys set here stay in this fragment's arguments too. If
                    // this fragment was created without arguments, a new bundle is used instead.
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt(ExerciseVerticalUnitListFragment.BUNDLE_KEY_VERTICAL_TYPE, assist.index);
                    bundle.putString(ExerciseVerticalUnitListFragment.BUNDLE_KEY_TEACHING_ASSISTID, assist.teachingAssistId);
                    bundle.putInt(ExerciseVerticalHomeFragment.BUNDLE_ARGS_PAY_STATUS, mPayStatus);
                    ExerciseVerticalUnitListFragment unitListFragment = BaseFragment
                            .newFragment(getActivity(), ExerciseVerticalUnitListFragment.class);
                    unitListFragment.setArguments(bundle);
                    showFragment(unitListFragment);
                }
            });
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            public View backgroundView;
            public View rewardIcon;
            public TextView starText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                backgroundView = itemView.findViewById(R.id.rl_vertical_bg);
                rewardIcon = itemView.findViewById(R.id.img_jifen);
                starText = (TextView) itemView.findViewById(R.id.tv_star);
            }
        }
    }

    /**
     * Colors the whole first string with color_728ca3 and appends the second string without
     * styling.
     */
    protected CharSequence getChapterProgressString(String star, String all) {

        SpannableString totalScore = new SpannableString(star);
        totalScore.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_728ca3)), 0, star.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString explainScore = new SpannableString(all);

        SpannableStringBuilder styled = new SpannableStringBuilder();
        styled.append(totalScore).append(explainScore);
        return styled;
    }

    /**
     * 上报统计事件
     */
    protected void uMengCount(int eventId, Object... objs) {
        // Every event carries the pay status minus one as "status"; an eventId outside 1 to 9
        // falls through the switch and logs nothing.
        HashMap<String, String> valueExt = new HashMap<>();
        valueExt.put("status", String.valueOf(mPayStatus - 1));
        switch (eventId) {
            case 1: {
                StatisticsLogger.logEvent("sm92", valueExt, false);
                break;
            }
            case 2: {
                StatisticsLogger.logEvent("sm93", valueExt, false);
                break;
            }
            case 3: {
                StatisticsLogger.logEvent("sm94", valueExt, false);
                break;
            }
            case 4: {
                StatisticsLogger.logEvent("sm95", valueExt, false);
                break;
            }
            case 5: {
                StatisticsLogger.logEvent("sm96", valueExt, false);
                break;
            }
            case 6: {
                StatisticsLogger.logEvent("sm97", valueExt, false);
                break;
            }
            case 7: {
                StatisticsLogger.logEvent("sm98", valueExt, false);
                break;
            }
            case 8: {
                StatisticsLogger.logEvent("sm99", valueExt, false);
                break;
            }
            case 9: {
                StatisticsLogger.logEvent("sm9a", valueExt, false);
                break;
            }
        }
    }
}
