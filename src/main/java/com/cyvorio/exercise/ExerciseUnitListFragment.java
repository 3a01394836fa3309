/*
 * Shows the unit grid for one math textbook in one of two modes, basic practice or midterm review.
 * The mode comes from the fragment arguments and is stored per user in preferences. All work goes
 * through the framework's loadData cycle: onPreAction runs first, onProcess fetches the data, and
 * then onGet or onFail handle the result by action type. Loading the unit list fills a
 * three-column adapter. Tapping a unit records its index, fetches that unit's levels and downloads
 * the matching map package while the loading view shows progress, then opens the map fragment.
 * Choosing another book, or an exercise-submit broadcast, reloads the unit list.
 */
package com.cyvorio.exercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.common.BgAudioUtil;
import com.cyvorio.exercise.common.ExerciseMapFiles;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.dialog.NotArriveDialog;
import com.cyvorio.exercise.model.TextbookGridResponse;
import com.cyvorio.exercise.model.TextbookUnits;
import com.cyvorio.exercise.model.UnitLevels;
import com.cyvorio.exercise.widgets.ExerciseLoadingProgressView;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.core.update.UpdateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Scene("exerciseUnitList")
public class ExerciseUnitListFragment extends AutoAttachFragment {

    @AttachViewStrId("exercise_bg_view")
    public View mExerciseBgView;

    @AttachViewStrId("iv_exercise_unit_back")
    public View mBack;

    @AttachViewStrId("tv_exercise_unit_title")
    public TextView mTitle;

    @AttachViewStrId("empty_view")
    public View mEmptyView;

    @AttachViewStrId("lv_exercise_unit_list")
    public RecyclerView mBookList;

    @AttachViewStrId("tv_exercise_select_book")
    public TextView mBook;

    @AttachViewStrId("tv_exercise_change_book")
    public TextView mChangeBook;

    @AttachViewStrId("rl_exercise_select_book")
    public View mSelectBook;

    @AttachViewStrId("tv_exercise_desc")
    public TextView mDesc;

    @AttachViewStrId("elp_loading")
    public ExerciseLoadingProgressView mLoadingProgressView;

    /**
     * Set only when a TextbookUnits response arrives and null until then, which showBookListDialog
     * checks for.
     */
    protected TextbookUnits unitInfo;
    protected ExerciseUnitListFragment.UnitAdapter unitAdapter;

    protected Analytics mUmengService;

    public UpdateService mUpdateService;

    /**
     * These two values serve as loadData action types and, for the first load and for map
     * requests, also as the flag argument.
     */
    protected static final int ACTION_GET_UNIT_LIST = 0x01;
    protected static final int ACTION_GET_MAP_INFO = 0x02;
    /**
     * Grid position of the last tapped unit; it picks which map package to download and is handed
     * to the map fragment.
     */
    protected int mCurrentUnitIndex = 0;
    public static final String EXERCISE_TYPE_FLAG = "exercise_type_flag";
    public static final String EXERCISE_TYPE_IS_NORMAL_EXERCISE = "exercise_type_is_normal_exercise";
    /**
     * True for basic practice and false for midterm review; it selects the URLs, title, analytics
     * event names and whether the book can be changed.
     */
    protected boolean isNormalExercise = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        mUmengService = (Analytics) getSystemService("service_umeng");
        mUpdateService = (UpdateService) getSystemService("com.cyvorio.wb_update");
        if(getArguments()!=null){
            // Missing arguments or a missing key leave the basic-practice default in place.
            isNormalExercise = getArguments().getBoolean(EXERCISE_TYPE_FLAG, true);
        }
        // The key is the constant followed by the user id, so a user id of 42 gives
        // "exercise_type_is_normal_exercise42" and each user keeps their own last mode.
        PrefsUtils.putBoolean(EXERCISE_TYPE_IS_NORMAL_EXERCISE+BaseApp.getUserInfo().userId, isNormalExercise);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_exercise_unit_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BgAudioUtil.playBgAudio("music/exercise/exercise_music_jiemian.mp3", true);
        mBack.setOnClickListener(mClickListener);
        setBgImg();
        unitAdapter = new ExerciseUnitListFragment.UnitAdapter(getActivity());
        unitAdapter.setUnitClickListener(mUnitClickListener);
        // Three units per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        mBookList.setLayoutManager(manager);
        mBookList.setAdapter(unitAdapter);
        // Only basic practice lets the user open the book list; midterm review removes the click
        // listener and hides the change-book label.
        if(isNormalExercise){
            mTitle.setText("基础练习");
            mSelectBook.setOnClickListener(mClickListener);
            mChangeBook.setVisibility(View.VISIBLE);
            mDesc.setText(getDescString());
        }else{
            mTitle.setText("期中复习");
            mSelectBook.setOnClickListener(null);
            mChangeBook.setVisibility(View.GONE);
            mDesc.setText("根据易错的重点考点，布克为你定制\n了专属期中复习题包哦!");
        }
        uMengCount(1);
        // Starts the unit list request; its result reaches onGetUnitList through onGet.
        loadData(ACTION_GET_UNIT_LIST, ACTION_GET_UNIT_LIST);
    }

    protected boolean mVisible = false;

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        mVisible = isVisibleToUser;
    }

    public void setBgImg() {
        mExerciseBgView
                .setBackgroundResource(R.drawable.exercise_normal_bg_math);
    }

    @Override
    public void onPreAction(int actionType, int flag) {
        // Map requests show the custom progress view, starting from 0 of 100, instead of going
        // through the base pre-action handling.
        if(actionType == ACTION_GET_MAP_INFO){
            showExerciseLoadingView();
        }else{
            super.onPreAction(actionType, flag);
        }
    }

    protected void showExerciseLoadingView() {
        mLoadingProgressView.setProgress(0, 100);
        mLoadingProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Posts to the UI thread, so it can be called from onProcess as well as from UI code.
     */
    protected void updateDownloadProgress(final int progress, final int maxProgress) {
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mLoadingProgressView.setProgress(progress, maxProgress);
            }
        });
    }

    /**
     * Uses the same UI-thread posting, so both the delayed handler message and onFail can hide the
     * view.
     */
    protected void dissExerciseLoadingView() {
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mLoadingProgressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs the request for the given action and returns the response that onGet or onFail then
     * receive.
     */
    @Override
    public DataResponse onProcess(int actionType, int flag, Object... objects) {
        DataResponse response = null;
        if(actionType == ACTION_GET_UNIT_LIST){
            final String url = getUnitListUrl();
            RequestBuilder<TextbookUnits> builder = new RequestBuilder<TextbookUnits>();
            // This local shadows the field; the field is assigned only later, in onGetUnitList.
            TextbookUnits unitInfo = new TextbookUnits();
            response = builder.get(url, unitInfo, -1);
        }else if(actionType == ACTION_GET_MAP_INFO){
            // The unit id arrives as the first extra argument that the unit click passes to
            // loadData.
            final int unitId = (Integer) objects[0];
            final String url = getMapInfoUrl(unitId);
            RequestBuilder<UnitLevels> builder = new RequestBuilder<UnitLevels>();
            UnitLevels levels = builder.get(url, new UnitLevels(), -1);
            response = levels;
            if(levels.isAvailable()){
                // Units cycle through the available maps; with three map URLs, for example, unit
                // index 4 uses map 1.
                int index = mCurrentUnitIndex % levels.mapUrls.size();
                UnitLevels.MapUrl map = levels.mapUrls.get(index);
                // The target directory and the zip path both derive from the map's MD5, so
                // different packages never share a path; the update service reports progress to
                // the loading view's listener.
                int downloadStatus = mUpdateService.submitUpdateWithCallback(
                        ExerciseMapFiles.getExerciseMapFile() + "/map" + map.mapMd5,
                        ExerciseMapFiles.getExerciseMapFile() + "/map" + map.mapMd5 + ".zip",
                                map.mapUrl, map.mapMd5, "exercise_map" + map.mapUrl + "Version_" + BaseApp.getUserInfo().userId,
                        null, map.mapVersion, 1,
                        mLoadingProgressView.getProgressListener());
                // statuses 1 and 3 mean the map package is ready to use
                if (downloadStatus == 3
                        || downloadStatus == 1) {
                    updateDownloadProgress(100, 100);
                }
                // Any other download status makes the method return null instead of the levels, so
                // onGetMapInfo's type check fails and no map screen opens from this result.
                if (downloadStatus != 1
                        && downloadStatus != 3) {
                    response = null;
                }
            }
        }

        return response;
    }

    /**
     * Midterm review uses its own endpoints for units and levels.
     */
    protected String getUnitListUrl(){
        return isNormalExercise ? ExerciseUrls.getExerciseUnitListUrl() : ExerciseUrls.getMidtermReviewUnitListUrl();
    }

    protected String getMapInfoUrl(int unitId){
        return isNormalExercise ? ExerciseUrls.getExerciseLevelListUrl(unitId) : ExerciseUrls.getMidtermReviewLevelListUrl(unitId);
    }

    @Override
    public void onGet(int actionType, int flag, DataResponse result,
                      Object... objects) {
        super.onGet(actionType, flag, result, objects);
        // For map requests, objects still holds the unit id that was passed to loadData.
        switch (actionType) {
            case ACTION_GET_UNIT_LIST:
                onGetUnitList(result);
                break;
            case ACTION_GET_MAP_INFO:
                onGetMapInfo(result, (Integer)objects[0]);
                // The loading view stays up for 1.5 s after success.
                myHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING_VIEW, 1500);
                break;
        }
    }

    @Override
    public void onFail(int actionType, int flag, DataResponse result,
                       Object... objects) {
        switch (actionType) {
            case ACTION_GET_UNIT_LIST:
                // The raw server reply decides whether NotArriveDialog takes over; when it does,
                // the fragment closes instead of running the base failure handling.
                String json = result.getRawResult();
                if(NotArriveDialog.showForCode(getActivity(), json)){
                    finish();
                }else {
                    super.onFail(actionType, flag, result, objects);
                }
                break;
            case ACTION_GET_MAP_INFO:
                // Map failures also hide the loading view, because no delayed dismiss is scheduled
                // on this path.
                super.onFail(actionType, flag, result, objects);
                dissExerciseLoadingView();
                break;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Drops pending dismiss messages so none of them fires after the view is gone.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
    }

    protected static final int MSG_DISMISS_LOADING_VIEW = 0x11;

    /**
     * Handles only the delayed loading-view dismissal that onGet schedules.
     */
    protected Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DISMISS_LOADING_VIEW:
                    dissExerciseLoadingView();
                    break;
            }
        }
    };

    protected void onGetUnitList(DataResponse dataResponse){
        if(dataResponse instanceof TextbookUnits){
            unitInfo = (TextbookUnits) dataResponse;
            mBook.setText(unitInfo.textbook);
            // An empty or missing unit list leaves the grid's current units in place, while the
            // book title is still updated.
            if (unitInfo.unitList != null && unitInfo.unitList.size() > 0) {
                unitAdapter.setUnits(unitInfo.unitList);
            }
        }
    }

    protected void onGetMapInfo(DataResponse dataResponse, int unitId){
        if(dataResponse instanceof UnitLevels){
            UnitLevels mapInfo = (UnitLevels) dataResponse;
            // With no levels the map screen is not opened; the loading view still closes through
            // the delayed message from onGet.
            if (mapInfo.levelList == null || mapInfo.levelList.size() == 0) {
                return;
            }
            jump2Map(unitId, mapInfo);
        }
    }

    protected void refreshUnitList() {
        // Uses flag 2, whereas the first load passes 1.
        loadData(ACTION_GET_UNIT_LIST, 2);
    }

    protected View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every tap plays the click sound before the view id is checked.
            BgAudioUtil.playBgAudio("music/exercise/exercise_sfx_click.mp3", false);
            int id = v.getId();
            if (id == R.id.iv_exercise_unit_back) {
                uMengCount(2);
                finish();
            } else if (id == R.id.rl_exercise_select_book) {
                uMengCount(3);
                showBookListDialog();
            }
        }
    };


    protected void showBookListDialog() {
        Bundle bundle = new Bundle();
        // Before the unit list arrives (or after it failed) no current book is marked.
        bundle.putString("params_exercise_current_book", unitInfo != null ? unitInfo.textbook : null);
        ExerciseBookListFragment fragment = newFragment(getActivity(),
                ExerciseBookListFragment.class);
        fragment.setArguments(bundle);
        // The book choice comes back through mOnBookSelectListener, which reloads the units.
        fragment.setUnitListCallback(mOnBookSelectListener);
        showFragment(fragment);
    }

    protected OnBookSelectListener mOnBookSelectListener = new OnBookSelectListener() {
        @Override
        public void onBookSelected(TextbookGridResponse.TextbookItem selectedBook) {
            // selectedBook is not read; the reload fetches the unit list again from the same URL.
            uMengCount(4);
            refreshUnitList();
        }
    };

    protected ExerciseUnitListFragment.OnUnitClickListener mUnitClickListener =
            new ExerciseUnitListFragment.OnUnitClickListener() {

        @Override
        public void onUnitClick(View view, TextbookUnits.UnitItem currentUnit, int unitIndex) {
            uMengCount(5, currentUnit.existPayCoins);
            // Stored before the request because onProcess uses it to choose the map package.
            mCurrentUnitIndex = unitIndex;
            loadData(ACTION_GET_MAP_INFO, ACTION_GET_MAP_INFO, currentUnit.unitId);

        }
    };

    protected void jump2Map(int unitId, UnitLevels mapInfo){
        Bundle args = new Bundle();
        // The levels travel in the arguments bundle as a Serializable, while the unit id, index
        // and mode are set directly on the new fragment's fields.
        args.putSerializable("params_exercise_map_info", mapInfo);

        ExerciseMapFragment fragment = newFragment(getActivity(),
                ExerciseMapFragment.class);
        fragment.setArguments(args);
        fragment.mUnitId = unitId;
        fragment.mCurrentUnitIndex = mCurrentUnitIndex;
        fragment.isNormalExercise = isNormalExercise;
        showFragment(fragment);
    }

    protected class UnitAdapter extends RecyclerView.Adapter<ExerciseUnitListFragment.UnitAdapter.UnitViewHolder> {
        protected Context context;
        protected LayoutInflater inflater;

        /**
         * Holds its own list, so the clear in setUnits never touches the caller's list.
         */
        protected List<TextbookUnits.UnitItem> units = new ArrayList<>();

        protected OnUnitClickListener unitClickListener;

        public class UnitViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public View medalView;
            public TextView nameView;
            public TextView progressView;
            public View coinView;

            public UnitViewHolder(View itemView) {
                super(itemView);
                rootView = itemView.findViewById(R.id.item_root);
                medalView = itemView.findViewById(R.id.iv_unit_medal);
                nameView = (TextView) itemView.findViewById(R.id.tv_unit_name);
                progressView = (TextView) itemView.findViewById(R.id.tv_unit_progress);
                coinView = itemView.findViewById(R.id.iv_exercise_unit_item_has_coin);
            }
        }

        public UnitAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the whole content and redraws every item.
         */
        public void setUnits(List<TextbookUnits.UnitItem> units) {
            this.units.clear();
            this.units.addAll(units);
            notifyDataSetChanged();
        }

        public void setUnitClickListener(OnUnitClickListener listener) {
            this.unitClickListener = listener;
        }

        @Override
        public int getItemCount() {
            return units.size();
        }

        @Override
        public ExerciseUnitListFragment.UnitAdapter.UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.layout_exercise_unit_list_item, parent, false);
            return new ExerciseUnitListFragment.UnitAdapter.UnitViewHolder(view);
        }


        public void onBindViewHolder(ExerciseUnitListFragment.UnitAdapter.UnitViewHolder viewHolder, int index) {
            final int position = index;
            final TextbookUnits.UnitItem item = units.get(index);
            // The medal shows only when the two star strings match exactly: "9" and "9" match, "9"
            // and "09" do not, and two nulls also match.
            if (TextUtils.equals(item.myStar, item.totalStars)) {
                viewHolder.medalView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.medalView.setVisibility(View.INVISIBLE);
            }
            viewHolder.nameView.setText(item.unitName);
            // For myStar "7" and totalStars "9" this gives "7/9", with the 7 in white.
            viewHolder.progressView.setText(getChapterProgressString(item.myStar, "/" + item.totalStars));
            // The listener captures the item and position at bind time, and a new one is set on
            // every bind so that recycled views report their current unit.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (unitClickListener != null) {
                        unitClickListener.onUnitClick(v, item, position);
                    }
                }
            });

            // The coin icon follows existPayCoins; GONE takes the icon out of the layout rather
            // than leaving an empty gap.
            if (item.existPayCoins) {
                viewHolder.coinView.setVisibility(View.VISIBLE);
            } else  {
                viewHolder.coinView.setVisibility(View.GONE);
            }
        }
    }

    public interface OnBookSelectListener {
        public void onBookSelected(TextbookGridResponse.TextbookItem selectedBook);
    }

    public interface OnUnitClickListener {
        public void onUnitClick(View view, TextbookUnits.UnitItem currentUnit, int unitIndex);
    }

    /**
     * Only the first part is colored white; the second keeps the TextView's own color.
     */
    protected CharSequence getChapterProgressString(String progress1, String progress2) {
        SpannableString span1 = new SpannableString(progress1);
        span1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)),
                0, progress1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString span2 = new SpannableString(progress2);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(span1).append(span2);
        return builder;
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(ActionConstants.friendAction);
        // Only an exercise-submit action reloads the units.
        if(ActionConstants.exerciseSubmit.equals(action)){
            refreshUnitList();
        }
    }

    /**
     * Maps checkpoint numbers to analytics events: 1 is screen load, 2 is back, 3 is the
     * change-book tap, 4 is a book changed and 5 is a unit tap.
     */
    protected void uMengCount(int checkpoint, Object... objs) {
        switch (checkpoint){
            case 1:
                mUmengService.onEvent(isNormalExercise?"b_sync_math_basic_load":"b_sync_math_midreview_load");
                break;
            case 2:
                mUmengService.onEvent(isNormalExercise?"b_sync_math_basic_return_click":"b_sync_math_midreview_return_click");
                break;
            case 3:
                // Checkpoints 3 and 4 can occur only in basic practice, since only that mode
                // enables the book list, so they use fixed basic event names.
                mUmengService.onEvent("b_sync_math_basic_change_book_click");
                break;
            case 4:
                mUmengService.onEvent("b_sync_math_basic_change_success_load");
                break;
            case 5:
                // A unit click is logged only when the first extra is a Boolean; the coin flag is
                // sent as "1" or "0".
                if(objs!=null&&objs.length>0&&(objs[0] instanceof Boolean)){
                    boolean hasCoin = (Boolean) objs[0];
                    HashMap<String, String> map = new HashMap<>();
                    if (hasCoin) {
                        map.put("coin", "1");
                    }else {
                        map.put("coin", "0");
                    }
                    mUmengService.onEventWithParams(isNormalExercise?"b_sync_math_basic_unit_click":"b_sync_math_midreview_unit_click", map);
                }
                break;
        }
    }

    protected String getDescString(){
        // This text is shown only in basic-practice mode.
        return "传说，每天任意完成一个练习并拿到三星，\n就可以获得家长奖励哦";
    }
}
