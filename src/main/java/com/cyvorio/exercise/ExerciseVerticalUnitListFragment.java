/*
 * Shows the units of one arithmetic practice type and opens the map screen for a tapped unit.
 * Arguments choose the type (1 to 5) and the teaching assist id. After the view is created,
 * loadData fetches the unit list in onProcess, and onGet hands it to the adapter. A tap records
 * the unit's position and loads ACTION_GET_MAP_INFO, which fetches the level data, submits the map
 * package to the update service and, when state is 1 or 3, opens ExerciseVerticalMapFragment. A
 * progress view covers the screen during that load and is hidden 1.5 s after the result, or at
 * once on failure.
 */
package com.cyvorio.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.common.BgAudioUtil;
import com.cyvorio.exercise.common.ExerciseMapFiles;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.dialog.NotArriveDialog;
import com.cyvorio.exercise.model.UnitLevels;
import com.cyvorio.exercise.model.UnitListResponse;
import com.cyvorio.exercise.widgets.ExerciseLoadingProgressView;
import com.cyvorio.rc.commons.core.update.UpdateService;

import java.util.HashMap;
import java.util.List;

@Scene("exerciseVerticalUnitList")
public class ExerciseVerticalUnitListFragment extends AutoAttachFragment{

    /**
     * Argument keys read in onCreateImpl; the type selects title and background in initUnitType,
     * the id goes into the unit list URL.
     */
    protected static String BUNDLE_KEY_VERTICAL_TYPE = "bundle_key_vertical_type";
    protected static String BUNDLE_KEY_TEACHING_ASSISTID = "bundle_key_teaching_assistid";
    /**
     * 数据加载：单元列表
     */
    protected static final int ACTION_GET_UNIT_LIST = 0x01;
    /**
     * 数据加载：单元的地图信息
     */
    protected static final int ACTION_GET_MAP_INFO = 0x02;
    /**
     * 消除加载动画msg
     */
    protected static final int MSG_DISMISS_LOADING_VIEW = 0x11;


    /**
     * These fields must stay public because AutoAttachFragment only sees public fields; each
     * string is a layout id name resolved at runtime.
     */
    @AttachViewStrId("elp_loading")
    public ExerciseLoadingProgressView mLoadingProgressView;
    @AttachViewStrId("iv_exercise_book_back")
    public View mBackView;
    @AttachViewStrId("tv_exercise_unit_title")
    public TextView mUnitTitleTv;
    @AttachViewStrId("tv_bookname")
    public TextView mBooknameTv;
    @AttachViewStrId("rlv_exercise_unit_list")
    public RecyclerView mUnitListView;
    /**
     * Set during super.onCreateImpl through the SystemService annotation, before any map download
     * can be submitted.
     */
    @SystemService("com.cyvorio.wb_update")
    public UpdateService mUpdateService;

    private UnitListAdapter mAdapter;

    /**
     * Ordered to match types 1 to 5 in initUnitType, so type n uses entry n-1.
     */
    private int[] mItemBgIDs = new int[]{R.drawable.exercise_math_add_bg, R.drawable.exercise_math_subtract_bg, R.drawable.exercise_math_multiply_bg, R.drawable.exercise_math_division_bg, R.drawable.exercise_math_mixed_bg};
    private int mItemBgID = mItemBgIDs[0];

    /**
     * 习题本单元列表页传递参数
     */
    private int mVerticalType;
    private String mTeachingAssistId;

    private UnitListResponse unitListInfo;
    private String mUnitTitle;

    /**
     * 付费状态
     */
    private int mPayStatus;

    /**
     * 当前单元列表中，用户点击的是第几个单元
     */
    protected int mCurrentUnitIndex = 0;

    /**
     * Only MSG_DISMISS_LOADING_VIEW is handled; the handler uses the Looper of the thread that
     * constructs the fragment.
     */
    protected Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_DISMISS_LOADING_VIEW) {
                dissExerciseLoadingView();
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields 0, which uMengCount logs as status "-1".
            mPayStatus = bundle.getInt(" bundle_args_pay_status");
            mVerticalType = bundle.getInt(BUNDLE_KEY_VERTICAL_TYPE);
            mTeachingAssistId = bundle.getString(BUNDLE_KEY_TEACHING_ASSISTID);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.exercise_vertical_unitlist_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Logs the page view before the views are attached.
        uMengCount(1);
        super.onViewCreatedImpl(view, savedInstanceState);
        BgAudioUtil.playBgAudio("music/exercise/exercise_music_jiemian.mp3", true);

        // Must run before the adapter creates holders, because each UnitViewHolder reads mItemBgID
        // once when constructed.
        initUnitType(mVerticalType);
        mUnitTitleTv.setText(mUnitTitle);

        mAdapter = new UnitListAdapter();
        mUnitListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mUnitListView.setAdapter(mAdapter);
        loadData(ACTION_GET_UNIT_LIST, UPDATE_TYPE_DEFAULT);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPreAction(int action, int typeFlags) {
        // Map loading shows the custom progress view; every other action keeps the base pre-action
        // handling.
        if(action == ACTION_GET_MAP_INFO) {
            showExerciseLoadingView();
        } else {
            super.onPreAction(action, typeFlags);
        }
    }

    @Override
    public DataResponse onProcess(int action, int typeFlags, Object... objects) {
        // Stays null for any action other than the two handled here.
        DataResponse response = null;
        if(action == ACTION_GET_UNIT_LIST) {// 获取章节列表
            String url = getUnitListUrl();
            RequestBuilder<UnitListResponse> builder = new RequestBuilder<>();
            response = builder.get(url, new UnitListResponse(), -1L);

        } else if(action == ACTION_GET_MAP_INFO) {
            // objects[0] is the unit id passed by the item click.
            String url = getMapInfoUrl((int) objects[0]);
            RequestBuilder<UnitLevels> builder = new RequestBuilder<>();
            response = builder.get(url, new UnitLevels(), -1L);
            if(response.isAvailable()) {
                // Wraps the clicked position onto the available map URLs, e.g. position 5 with 3
                // URLs uses entry 2.
                int index = mCurrentUnitIndex % ((UnitLevels) response).mapUrls.size();
                UnitLevels.MapUrl mapUrl = ((UnitLevels) response).mapUrls.get(index);
                // This runs on the onProcess thread and blocks until submitUpdateWithCallback returns a state.
                // The unpack directory and the zip path are both keyed by the map's md5.
                int state = mUpdateService.submitUpdateWithCallback(ExerciseMapFiles.getExerciseMapFile() + "/" + "map" + mapUrl.mapMd5, ExerciseMapFiles.getExerciseMapFile() + "/" + "map" + mapUrl.mapMd5 + ".zip",
                        mapUrl.mapUrl, mapUrl.mapMd5, "exercise_map" + mapUrl.mapUrl + "Version_" + com.solsabex.framework.utils.AccountManager.getVersionName(BaseApp.getAppContext()), null, mapUrl.mapVersion, 1, mLoadingProgressView.getProgressListener());
                // States 1 and 3 count as success, so the bar is forced to full.
                if(state == 3 || state == 1) {
                    updateDownloadProgress(100, 100);
                }
                // Any other state drops the response; a null result never passes onGetMapInfo's
                // instanceof check, so no map opens.
                if((state != 1) && (state != 3)) {
                    response = null;
                }
            }
        }
        return response;
    }

    /**
     * Overridable hooks so subclasses can point both loads at other endpoints.
     */
    protected String getUnitListUrl(){
        return ExerciseUrls.getVerticalUnitListUrl(mTeachingAssistId);
    }
    protected String getMapInfoUrl(int unitId){
        return ExerciseUrls.getVerticalLevelListUrl(unitId);
    }

    @Override
    public void onGet(int action, int typeFlags, DataResponse result, Object... objects) {
        super.onGet(action, typeFlags, result, objects);
        switch (action){
            case ACTION_GET_UNIT_LIST:
                onGetUnitList(result);
                break;
            case ACTION_GET_MAP_INFO:
                onGetMapInfo(result, (int)objects[0]);
                // The loading view is hidden 1500 ms later whether or not a map was opened.
                myHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING_VIEW, 1500);
                break;
        }
    }

    @Override
    public void onFail(int action, int typeFlags, DataResponse dataResponse, Object... objects) {
        switch (action) {
            case ACTION_GET_UNIT_LIST: {
                // For the unit list, when NotArriveDialog shows a dialog for the raw result, the
                // page closes without the base failure handling; otherwise it falls through to
                // super.onFail below.
                String resultStr = dataResponse.getRawResult();
                if (NotArriveDialog.showForCode(getActivity(), resultStr)) {
                    // 返回结果需要提示时, 页面退出
                    finish();
                    return;
                }
                break;
            }
            case ACTION_GET_MAP_INFO:
                // Map failures get the base handling and hide the progress view at once.
                super.onFail(action, typeFlags, dataResponse, objects);
                dissExerciseLoadingView();
                return;
            // Other actions skip the base failure handling entirely.
            default:
                return;
        }
        super.onFail(action, typeFlags, dataResponse, objects);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (intent == null)
            return;
        String action = intent.getStringExtra(ActionConstants.friendAction);
        // A submitted exercise reloads the list so star counts are refreshed.
        if (ActionConstants.exerciseSubmit.equals(action)) {
            refreshUnitList();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if(myHandler != null) {
            // Dropping pending messages keeps the delayed dismiss from touching the view after
            // destroy.
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
    }

    protected void refreshUnitList() {
        loadData(ACTION_GET_UNIT_LIST, 2);
    }

    protected void onGetUnitList(DataResponse response){
        if(response != null && response instanceof UnitListResponse){
            // Keeps the response, shows the textbook name and replaces all list items.
            unitListInfo = (UnitListResponse) response;
            mBooknameTv.setText(unitListInfo.textbookName);
            mAdapter.setItems(unitListInfo.units);
        }
    }

    protected void onGetMapInfo(DataResponse response, int unitId){
        if(response instanceof UnitLevels){
            UnitLevels mMapInfo = (UnitLevels) response;
            // Jumps only when the level list has at least one entry.
            if(mMapInfo.levelList != null && mMapInfo.levelList.size() != 0){
                jump2Map(unitId, mMapInfo);
            }
        }
    }

    protected void jump2Map(int mUnitId, UnitLevels mMapInfo){
            // Reuses this fragment's argument Bundle, so the map fragment also receives the type,
            // the teaching assist id and now the serialized level data.
            Bundle bundle = getArguments();
            bundle.putSerializable("params_exercise_map_info", mMapInfo);
            ExerciseVerticalMapFragment fragment = newFragment(getActivity(), ExerciseVerticalMapFragment.class);
            fragment.setArguments(bundle);

            // These fields are set directly on the new instance before it is shown.
            fragment.mUnitId = mUnitId;
            fragment.mCurrentUnitIndex = mCurrentUnitIndex;
            fragment.isNormalExercise = true;
            showFragment(fragment);
    }

    protected void showExerciseLoadingView() {
        // Resets to 0 of 100 so a previous download's progress is not shown.
        mLoadingProgressView.setProgress(0, 100);
        mLoadingProgressView.setVisibility(View.VISIBLE);
    }

    protected void updateDownloadProgress(final int progress, final int totle) {
        // Called from onProcess, so the update is posted to the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingProgressView.setProgress(progress, totle);
            }
        });
    }

    protected void dissExerciseLoadingView() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingProgressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Colours only the first part, e.g. "3" and "/10" give "3/10" with "3" in color_728ca3.
     */
    protected CharSequence getChapterProgressString(String curProgress, String totalProgress){
        SpannableString current = new SpannableString(curProgress);
        current.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_728ca3)), 0, curProgress.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString total = new SpannableString(totalProgress);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(current).append(total);
        return stringBuilder;
    }

    /**
     * Types outside 1 to 5 leave mUnitTitle null and the background at the first entry.
     */
    private void initUnitType(int type) {
        switch (type) {
            case 1:
                mUnitTitle = "加法练习";
                mItemBgID = mItemBgIDs[0];
                break;
            case 2:
                mUnitTitle = "减法练习";
                mItemBgID = mItemBgIDs[1];
                break;
            case 3:
                mUnitTitle = "乘法练习";
                mItemBgID = mItemBgIDs[2];
                break;
            case 4:
                mUnitTitle = "除法练习";
                mItemBgID = mItemBgIDs[3];
                break;
            case 5:
                mUnitTitle = "混合运算练习";
                mItemBgID = mItemBgIDs[4];
                break;
        }
    }

    protected void uMengCount(int id, Object... object) {
        HashMap<String, String> hashMap = new HashMap();
        // Status is the pay status minus one, e.g. 2 logs "1".
        hashMap.put("status", String.valueOf(mPayStatus - 1));
        switch (id) {
            // Id 1 logs a page view, id 2 a unit tap with its integration flag; other ids log
            // nothing.
            case 1: {
                StatisticsLogger.logEvent("sm9b", hashMap, false); // 页面浏览
                break;
            }
            case 2: {
                hashMap.put("integration", (String) object[0]); // 积分
                StatisticsLogger.logEvent("sm9c", hashMap, false); // 点击某一个单元
                break;
            }
        }
    }

    public class UnitListAdapter extends RecyclerView.Adapter {
        private List<UnitListResponse.Unit> items;
        /**
         * Replaces the list and redraws every row.
         */
        public void setItems(List<UnitListResponse.Unit> items){
            this.items = items;
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return this.items != null ? items.size() : 0;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = View.inflate(viewGroup.getContext(), R.layout.exercise_vertical_item_layout, null);
            return new UnitViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            if(viewHolder == null || !(viewHolder instanceof UnitViewHolder)){
                return;
            }
            UnitViewHolder holder = (UnitViewHolder) viewHolder;
            // Each row shows the unit name, a coin icon only when existPayCoins is set, the star
            // progress and the unit image.
            final UnitListResponse.Unit unit = items.get(i);
            holder.titleView.setText(unit.unitName);
            holder.jifenIconView.setVisibility(unit.existPayCoins ? View.VISIBLE : View.GONE);
            holder.progressView.setText(getChapterProgressString(unit.myStar, "/" + unit.totalStars));
            ImageLoader.getInstance().loadImage(unit.url, holder.iconView, 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs "0" for units with pay coins and "1" otherwise.
                    uMengCount(2, unit.existPayCoins ? "0" : "1"); // 积分
                    // The bound position is kept for the map URL choice and handed to the map
                    // fragment.
                    mCurrentUnitIndex = i;
                    // The unit id travels as objects[0] to onProcess and onGet.
                    loadData(ACTION_GET_MAP_INFO, 2, unit.unitId);
                }
            });
        }

        public class UnitViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            View jifenIconView;
            TextView progressView;
            View itemBgView;
            ImageView iconView;

            public UnitViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_exercise_title);
                progressView = itemView.findViewById(R.id.tv_exercise_progress);
                jifenIconView = itemView.findViewById(R.id.img_has_jifen);
                itemBgView = itemView.findViewById(R.id.rl_exercise_bg);
                iconView = itemView.findViewById(R.id.img_exercise_icon);
                // The background is fixed per holder when it is created, not on each bind.
                itemBgView.setBackgroundResource(mItemBgID);
            }
        }
    }
}
