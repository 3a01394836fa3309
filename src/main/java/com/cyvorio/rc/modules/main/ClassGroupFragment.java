/*
 * Shows a student's class group: a header with the selected class's photo, size, school and code,
 * and a ranking list of classmates that can be filtered by month. Classes come from the server
 * through loadData action 1 and are cached in the ClassDao table. The chosen class id is kept in
 * preferences, and action 2 then loads the ranking for currentClass and selectedMonth.
 * onPreAction, onProcess, onGet and onFail are the framework hooks for each loadData call. Every
 * ranking success also refetches the class list on a new thread, which posts back a redraw without
 * reloading ranks. Online config notices drive a one-time chain of intro and notice dialogs on
 * first show, and one dialog per teacher-change notice after that.
 */
package com.cyvorio.rc.modules.main;

import com.solsabex.framework.app.fragment.BaseDialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FrameDialog;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.AppConfig;
import com.cyvorio.rc.base.bean.ClassListResult;
import com.cyvorio.rc.base.bean.PkRankInfo;
import com.cyvorio.rc.base.database.dao.ClassDao;
import com.cyvorio.rc.base.database.model.ClassInfo;
import com.cyvorio.rc.base.config.ConfigChangeListener;
import com.cyvorio.rc.base.config.OnlineConfigService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.classpk.BlockHistoryFragment;
import com.cyvorio.rc.modules.classpk.ClassDetailFragment;
import com.cyvorio.rc.modules.classpk.JoinClassFragment;
import com.cyvorio.rc.modules.classpk2.RankStudentAdapter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.BlockDescriptionDialog;
import com.cyvorio.rc.modules.base.dialog.ClassPkResultDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.base.dialog.PromoteCaptainDialog;
import com.cyvorio.rc.modules.base.dialog.StudentInfoDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

public class ClassGroupFragment extends BaseFragment<MainNavigationFragment> {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * Holds the ranking members; the list shows them after the header, so list positions are
     * shifted by the header count when read back in itemClickListener.
     */
    private RankStudentAdapter adapter;
    /**
     * Inflated once in onCreateViewImpl and attached to listView only while classes exist;
     * showEmptyState removes it, and refreshClassList or onGet add it back.
     */
    private View headerView;
    private View redPointView;
    private ImageView classHeadImage;
    private TextView studentCountText;
    private TextView classCodeText;
    private View startBlockBtn;
    private View newBlockFlag;
    private View selectMonthLayout;
    private TextView selectMonthText;
    private TextView schoolText;
    /**
     * Hidden at creation and shown by updateContent only when the current class has blockOpen
     * equal to 1.
     */
    private View blockPanel;

    private OnlineConfigService configService;

    /**
     * Class whose header and ranking are shown; null until a class list is found, and written from
     * the class popup, selectClass and the class-list reload.
     */
    private ClassInfo currentClass;
    private PopupWindow classPopup; // 选择班级弹窗
    private PopupWindow monthPopup; // 选择月份弹窗

    /**
     * Month filter sent with the ranking request; "-1" is the value of the "全部" menu item, and any
     * other value is a raw month string from the server's recordMonths.
     */
    private String selectedMonth = "-1";

    /**
     * Shared by the header's class photo, start-block button and month row, dispatching on the
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the block history page for the current class, then stamps the current time
                // for that class through markPkTime, which redraws the title and the new-block
                // flag.
                case R.id.start_block_btn:
                    Bundle args = new Bundle();
                    args.putSerializable("class_info", currentClass);
                    BlockHistoryFragment fragment = (BlockHistoryFragment)
                            Fragment.instantiate(getActivity(), BlockHistoryFragment.class.getName(), args);
                    showFragment(fragment);
                    markPkTime(currentClass.classId);
                    AnalyticsUtils.trackEventName("b_class_fight");
                    break;
                case R.id.class_head_image:
                    if (currentClass != null) {
                        args = new Bundle();
                        args.putSerializable("class_info", currentClass);
                        ClassDetailFragment detail = (ClassDetailFragment)
                                Fragment.instantiate(getActivity(), ClassDetailFragment.class.getName(), args);
                        showFragment(detail);
                        AnalyticsUtils.trackEventName("b_class_info");
                    }
                    break;
                // Ends with the month popup shown below the month row: a showing popup is
                // dismissed first and then shown again. Nothing happens until showMonthMenu has
                // built the popup after a ranking load.
                case R.id.select_month_layout:
                    if (monthPopup != null && monthPopup.isShowing()) {
                        monthPopup.dismiss();
                    }
                    if (monthPopup != null && !monthPopup.isShowing()) {
                        monthPopup.showAsDropDown(selectMonthLayout);
                    }
                    AnalyticsUtils.trackEventName("b_class_ChangeMonth");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called when the online config changes; it does nothing while firstShow is still true, then
     * opens one dialog for each type 4 notice.
     */
    private ConfigChangeListener configListener = new ConfigChangeListener() {
        @Override
        public void onChanged() {
            if (firstShow) {
                return;
            }

            final List<AppConfig.NoticeBase> list =
                    configService.getConfig().filterNoticesByType(4);
            if (list == null || list.isEmpty()) {
                return;
            }

            for (int i = 0; i < list.size(); i++) {
                // Each type 4 entry is cast to StudentNotice; the message names its class and the
                // dialog icon loads its head photo.
                final AppConfig.StudentNotice notice = (AppConfig.StudentNotice) list.get(i);
                final String msg = "Hello! 你所在的" + notice.className + "已经转移任课老师！\n"
                        + "新老师今后与你们一同使用作业盒子！";
                // Dialog creation is posted through ThreadUtils.runOnUiThread, so the listener's
                // calling thread does not matter for the views touched here.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonDialog dlg = DialogHelper.showMessageDialogAt(getActivity(), null,
                                R.drawable.default_teacher_headphoto, "知道啦", null, msg, new DialogHelper.OnDialogItemSelectListener() {
                                    @Override
                                    public void onItemSelected(BaseDialog dialog, int position) {
                                        // The notice is deleted only when the user confirms; the
                                        // dialog is made not cancelable, so confirming is the only
                                        // way to close it.
                                        configService.deleteNotice(notice.noticeId);
                                        if (dialog != null && dialog.isShown()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        ImageView iconView = (ImageView) dlg.getContentView()
                                .findViewById(com.cyvorio.dotread.R.id.dialog_common_icon);
                        ImageLoader.getInstance().loadImage(notice.headPhoto, iconView, R.drawable.default_teacher_headphoto);
                        dlg.setCancelable(false);
                        dlg.show(ClassGroupFragment.this);
                    }
                });
            }
        }
    };

    /**
     * True until the fragment is first visible; checkFirstShow clears it once, and configListener
     * ignores config changes while it is true.
     */
    private boolean firstShow = true;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        configService = (OnlineConfigService) getActivity().getSystemService("service_config");
        configService.getListeners().addListener(configListener);

        getUIFragmentHelper().getTitleBar().setBackBtnVisible(false);
        getUIFragmentHelper().getTitleBarWidget().setTitle("班群", R.drawable.white_arrow_down, titleClickListener);
        getUIFragmentHelper().getTitleBarWidget().setRightButton(R.drawable.icon_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinClassFragment fragment = (JoinClassFragment) Fragment.instantiate(getActivity(), JoinClassFragment.class.getName());
                showFragment(fragment);
                AnalyticsUtils.trackEventName("b_class_add");
            }
        });

        headerView = View.inflate(getActivity(), R.layout.layout_classgroup_header, null);
        redPointView = headerView.findViewById(R.id.class_group_red_point);
        classHeadImage = (ImageView) headerView.findViewById(R.id.class_head_image);
        classHeadImage.setOnClickListener(clickListener);
        studentCountText = (TextView) headerView.findViewById(R.id.student_count_text);
        classCodeText = (TextView) headerView.findViewById(R.id.class_code_text);
        startBlockBtn = headerView.findViewById(R.id.start_block_btn);
        startBlockBtn.setOnClickListener(clickListener);
        // Sizes the start button from the screen width minus 30dp, keeping a 580:96 image ratio.
        // With a 1000 px content width the image part is 1000*96/580 = 165 px after integer
        // division, and 26dp is added for the rest of the button.
        int contentWidth = DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(30.0F);
        int height = contentWidth * 96 / 580; //根据图片的宽高比例，得到其他内容高度
        startBlockBtn.getLayoutParams().width = contentWidth;
        startBlockBtn.getLayoutParams().height = height + DensityUtils.dip2px(26.0F);
        newBlockFlag = headerView.findViewById(R.id.has_new_block_flag);
        selectMonthLayout = headerView.findViewById(R.id.select_month_layout);
        selectMonthLayout.setOnClickListener(clickListener);
        selectMonthText = (TextView) headerView.findViewById(R.id.select_month_text);
        // This default label matches selectedMonth "-1"; showMonthMenu rewrites it once months
        // arrive.
        selectMonthText.setText("积分排名  全部");
        schoolText = (TextView) headerView.findViewById(R.id.classgroup_school);
        blockPanel = headerView.findViewById(R.id.classgroup_block_panel);
        blockPanel.setVisibility(View.GONE);

        View view = View.inflate(getActivity(), R.layout.layout_classgroup, null);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.classgroup_swiperefresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        // Pull to refresh: without cached classes it loads the class list, otherwise it redraws
        // from the cache and reloads the ranking through updateContent(true).
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        List<ClassInfo> list = DataBaseManager.getInstance().getDao(ClassDao.class).findAll();
                        if (list == null || list.isEmpty()) {
                            loadData(1, UPDATE_TYPE_DEFAULT);
                        } else {
                            updateContent(true);
                        }
                    }
                });

        //班级排名列表
        adapter = new RankStudentAdapter(getActivity());
        listView = (ListView) view.findViewById(R.id.student_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        refreshClassList();

        return view;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        if (isInited()) {
            refreshClassList();
        }
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (visible) {
            if (redPointView != null) {
                if (PrefsUtils.getBoolean("PREFERENCE_SHOW_RED_POINT_1" + AppUtils.getUserId(), true)) {
                    redPointView.setVisibility(View.VISIBLE);
                } else {
                    redPointView.setVisibility(View.GONE);
                }
            }

            AnalyticsUtils.trackEventName("class_active");
            StatsReporter.sendStats("1184", null, false);
        }
        checkFirstShow();
    }

    /**
     * Runs the first-show chain at most once per fragment instance: it returns unless the fragment
     * is visible and firstShow is still true, then clears the flag.
     */
    public void checkFirstShow() {
        if (!isVisible() || !firstShow) {
            return;
        }

        firstShow = !firstShow;
        showFirstStartDialog();
    }

    /**
     * Shows the block description dialog only while the is_first_start preference is true. The
     * preference is written false before the dialog opens, so it is not shown again even if it is
     * never cancelled. Cancelling it moves on to showGroupNoticeDialog.
     */
    private void showFirstStartDialog() {
        boolean isFirstStart = PrefsUtils.getBoolean("is_first_start", true);
        if (!isFirstStart) {
            return;
        }

        PrefsUtils.putBoolean("is_first_start", false);
        BaseDialog dialog = BaseDialog.createCenterDialog(getActivity(), BlockDescriptionDialog.class, 35);
        dialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
            @Override
            public void onCancel(BaseDialogFragment<?> frameDialog) {
                showGroupNoticeDialog();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(this);
    }

    /**
     * Second step: shows the first type 12 notice in a PromoteCaptainDialog, or skips to
     * showTeacherNoticeDialog when there is none. On cancel the notice is deleted and the chain
     * moves on; if the dialog cannot be created, the chain stops here.
     */
    private void showGroupNoticeDialog() {
        if (configService == null || configService.getConfig() == null) {
            return;
        }

        List<AppConfig.NoticeBase> list = configService.getConfig().filterNoticesByType(12);
        if (list == null || list.isEmpty()) {
            showTeacherNoticeDialog();
            return;
        }

        final AppConfig.ClassPkNotice notice = (AppConfig.ClassPkNotice) list.get(0);
        PromoteCaptainDialog dialog = (PromoteCaptainDialog) BaseDialog.create(getActivity(), PromoteCaptainDialog.class, 20);
        if (dialog != null) {
            dialog.setData(notice);
            dialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
                @Override
                public void onCancel(BaseDialogFragment<?> frameDialog) {
                    configService.deleteNotice(notice.noticeId);
                    showTeacherNoticeDialog();
                }
            });
            dialog.show(this);
        }
    }

    /**
     * Last step: shows only the first type 11 notice in a pk result dialog and deletes it on
     * cancel. It is reached only through showGroupNoticeDialog, after that method has checked
     * configService and its config.
     */
    private void showTeacherNoticeDialog() {
        List<AppConfig.NoticeBase> list = configService.getConfig().filterNoticesByType(11);
        if (list == null || list.isEmpty()) {
            return;
        }
        final AppConfig.PkResultNotice notice = (AppConfig.PkResultNotice) list.get(0);
        ClassPkResultDialog dialog = (ClassPkResultDialog) BaseDialog.create(getActivity(), ClassPkResultDialog.class, 20);
        if (dialog != null) {
            dialog.bindResult(notice);
            dialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
                @Override
                public void onCancel(BaseDialogFragment<?> frameDialog) {
                    configService.deleteNotice(notice.noticeId);
                }
            });
            dialog.show(this);
        }
    }

    /**
     * With no cached classes it starts a server load (action 1) and leaves the view to onGet.
     * Otherwise it attaches the header, picks the class to show and redraws with a ranking reload.
     * Returns true on every path.
     */
    private boolean refreshClassList() {

        List<ClassInfo> list = DataBaseManager.getInstance().getDao(ClassDao.class).findAll();
        if (list == null || list.isEmpty()) {
            loadData(1, UPDATE_TYPE_DEFAULT);
        } else {

            if (listView != null && listView.getHeaderViewsCount() == 0) {
                // The adapter is detached around addHeaderView because older Android releases
                // reject adding a header to a ListView that already has an adapter; the
                // header-count check keeps the header from being added twice.
                listView.setAdapter(null);
                listView.addHeaderView(headerView);
                listView.setAdapter(adapter);
            }

            currentClass = selectClass(list);
            updateContent(true);
        }

        return true;
    }

    /**
     * Picks the class saved in preferences and falls back to the first class when nothing is saved
     * or the saved id is not in the list. For example, a saved id absent from a new server list
     * yields list.get(0). Returns null only for a null or empty list.
     */
    private ClassInfo selectClass(List<ClassInfo> list) {

        if (list == null || list.isEmpty()) {
            return null;
        } else {
            String classId = PrefsUtils.getString("classgroup_selected_classId", "");
            Logger.e("devuser", "classId in Preference: " + classId);
            if (TextUtils.isEmpty(classId)) {
                classId = list.get(0).classId;
            }

            ClassInfo classInfo = findClassById(list, classId);
            if (classInfo == null) {
                classInfo = list.get(0);
                Logger.e("devuser", "not found classId in db: " + classId);
            }
            return classInfo;
        }
    }

    /**
     * 更新显示内容
     */
    private void updateContent(boolean refresh) {

        // Reads the cached list again. If no class is chosen yet, the first cached class is used;
        // with no class at all, the empty view is shown.
        List<ClassInfo> list = DataBaseManager.getInstance().getDao(ClassDao.class).findAll();

        if (currentClass == null && list != null && !list.isEmpty()) {
            currentClass = list.get(0);
        }

        if (currentClass == null) {
            showEmptyState();
        } else {

            showContent();
            // With a current class but an empty cache, content is shown but the header is not
            // updated and no ranking load starts.
            if (list == null || list.isEmpty()) {
                return;
            }

            // 判断列表中是否有新的战练，有，则在标题添加战练提示；没有，则去除提示
            boolean hasNewPk = false;
            // The title gets the new icon if any cached class, not only the current one, has an
            // unread PK and newBlock equal to 1. For example, a read current class plus an unread
            // class with newBlock 1 gives the new title icon while the header flag stays hidden.
            for (int i = 0; i < list.size(); i++) {
                ClassInfo item = list.get(i);
                if (AppUtils.hasUnreadPk(item.classId)) {
                    if (item.newBlock == 1) {
                        hasNewPk = true;
                        break;
                    }
                }
            }

            if (hasNewPk) {
                getUIFragmentHelper().getTitleBarWidget().setTitle(currentClass.className, R.drawable.tab_icon_new, titleClickListener);
            } else {
                getUIFragmentHelper().getTitleBarWidget().setTitle(currentClass.className, R.drawable.white_arrow_down, titleClickListener);
            }

            if (currentClass.newBlock == 1 && AppUtils.hasUnreadPk(currentClass.classId)) {
                newBlockFlag.setVisibility(View.VISIBLE);
            } else {
                newBlockFlag.setVisibility(View.GONE);
            }

            if (!hasNewPk && currentClass.newBlock == 1 && AppUtils.hasUnreadPk(currentClass.classId)) {
            }

            if (currentClass.headUrl != null) {
                ImageLoader.getInstance().loadImage(currentClass.headUrl,
                        classHeadImage, R.drawable.default_class_headphoto);
            }
            studentCountText.setText(currentClass.studentCount + "人");
            schoolText.setText(currentClass.schoolName);
            blockPanel.setVisibility(currentClass.blockOpen == 1 ? View.VISIBLE : View.GONE);
            if (currentClass.classCode != null) {
                classCodeText.setText("班群号：" + currentClass.classCode);
            }
            startBlockBtn.setVisibility(View.VISIBLE);

            // 更新数据
            if (refresh) {
                // Callers that only need a redraw, such as onClassListLoaded and markPkTime, pass
                // false so that no other ranking load starts.
                loadData(2, UPDATE_TYPE_DEFAULT);
            }
        }
    }

    @Override
    public void onPreAction(int action, int type) {
        if (action == 1) {
            if (type == 1) {
                refreshLayout.setRefreshing(false);
                super.onPreAction(action, type);
            } else {
                List<ClassInfo> list = DataBaseManager.getInstance().getDao(ClassDao.class).findAll();
                if (list == null || list.isEmpty()) {
                    refreshLayout.setRefreshing(false);
                    super.onPreAction(action, type);
                } else {
                    refreshLayout.setRefreshing(true);
                }
                Logger.e("devuser", "preload show " + action);
            }
        } else { //刷新中
            refreshLayout.setRefreshing(true);
            Logger.e("devuser", "preload show " + action);
        }
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... params) {
        DataResponse response;
        if (action == 1) {
            String url = ApiUrls.getClassListUrl();
            ClassListResult listResult = new RequestBuilder<>().get(url, new ClassListResult(), -1);
            response = listResult;
            // Saves the list to the cache and picks the current class here, so later reads of the
            // cache, such as refreshClassList in onGet, see the new list.
            onClassListLoaded(listResult);
        } else if (action == 2 && currentClass != null) {
            String url = ApiUrls.getClassRankUrl(currentClass.classId, selectedMonth);
            response = new RequestBuilder<>().get(url, new PkRankInfo(), -1L);
        } else {
            response = super.onProcess(action, type, params);
        }
        return response;
    }

    @Override
    public void onGet(int action, int type, DataResponse result, Object... params) {

        super.onGet(action, type, result);

        if (action == 1) { //加载班级列表

            ClassListResult listResult = (ClassListResult) result;

            List<ClassInfo> list = listResult.classList;
            // An empty server list stops the spinner, clears the ranking and shows the empty
            // state.
            if (list == null || list.isEmpty()) {
                refreshLayout.setRefreshing(false);
                showEmptyState();
            } else {

                showContent();
                if (!refreshClassList()) {
                    refreshLayout.setRefreshing(false);
                }

                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(headerView);
                }
            }
        } else if (action == 2) { //加载班级排名
            refreshLayout.setRefreshing(false);
            PkRankInfo rankInfo = (PkRankInfo) result;
            adapter.setItems(rankInfo.members);

            // The month menu is rebuilt only when the response names a month and lists record
            // months; otherwise the previous menu stays.
            if (!TextUtils.isEmpty(rankInfo.month) && rankInfo.recordMonths != null && rankInfo.recordMonths.size() > 0) {
                showMonthMenu(rankInfo.recordMonths);
            }
            // Every ranking success refetches the class list on a background thread. That path
            // redraws with updateContent(false), so it does not start another ranking load.
            loadClassInfoAsync();
        }
    }


    @Override
    public void onFail(int action, int type, DataResponse result, Object... params) {
        super.onFail(action, type, result);

        refreshLayout.setRefreshing(false);
        if (action == 1) {

            List<ClassInfo> list = DataBaseManager.getInstance().getDao(ClassDao.class).findAll();
            if (list != null && !list.isEmpty()) {
                currentClass = selectClass(list);
                updateContent(true);
            } else {
                showEmptyState();
            }
        } else if (action == 2) {
            showContent();
            String errorText = ErrorCodeMapper.getInstance().getErrorHint(
                    result.getRawResult(), result.getErrorDescription());
            ToastUtil.showToast(getActivity(), errorText);
        }

    }

    /**
     * Resets the screen for a user with no classes: removes the header, clears the ranking, drops
     * the title icon and click handler, and shows the default empty view.
     */
    private void showEmptyState() {
        listView.removeHeaderView(headerView);
        adapter.setItems(null);
        getUIFragmentHelper().getTitleBarWidget().setTitle("班群", 0, null);
        getUIFragmentHelper().getEmptyView().showDefaultEmpty();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (configService != null) {
            configService.getListeners().removeListener(configListener);
        }
    }

    /**
     * Tapping the title toggles the class popup, anchored to the title bar.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsUtils.trackEventName("b_class_ChangeClass");
            showClassPopup(getTitleBar());
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (getFragmentManager() != null) { // 只有当attach时，才能调用本方法。
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser && !isLoading()) {
                loadData(1, 2);
            }
        }
    }

    /**
     * Works as a toggle: a showing class popup is dismissed and the title arrow is set back to
     * down. Otherwise any month popup is closed and a new popup is built from the cached classes.
     * The title arrow points up while it is open, and the dismiss listener turns it back down.
     */
    private void showClassPopup(View parent) {
        if (classPopup != null && classPopup.isShowing()) {
            getUIFragmentHelper().getTitleBarWidget().setTitle(currentClass.className, R.drawable.white_arrow_down, titleClickListener);
            classPopup.dismiss();

            return;
        }

        if (monthPopup != null && monthPopup.isShowing()) {
            monthPopup.dismiss();
            getUIFragmentHelper().getTitleBarWidget().setTitle(currentClass.className, R.drawable.white_arrow_down, titleClickListener);
        }
        List<ClassInfo> list = DataBaseManager.getInstance().getDao(ClassDao.class).findAll();
        if (list != null && !list.isEmpty()) {
            classPopup = DialogHelper.showClassListPopup(getActivity(), -1, list, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    // Choosing a class saves its id so that selectClass restores it later, then
                    // redraws and reloads the ranking for it.
                    currentClass = (ClassInfo) parent.getItemAtPosition(position);
                    if (currentClass != null) {
                        PrefsUtils.putString("classgroup_selected_classId", currentClass.classId);
                        updateContent(true);
                        if (classPopup != null && classPopup.isShowing()) {
                            classPopup.dismiss();
                        }
                    }
                }
            });

            classPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getUIFragmentHelper().getTitleBarWidget().setTitle(currentClass.className, R.drawable.white_arrow_down, titleClickListener);
                }
            });
            classPopup.setAnimationStyle(R.style.PopupWindowAnim);
            classPopup.showAsDropDown(parent, 0, 0);
        }

        if (currentClass != null) {
            getUIFragmentHelper().getTitleBarWidget().setTitle(currentClass.className, R.drawable.white_arrow_up, titleClickListener);
        }
    }

    //选择显示月份菜单
    private void showMonthMenu(List<String> months) {
        // The menu is rebuilt on every ranking load and the label follows selectedMonth.
        selectMonthText.setText("积分排名  全部");
        // The first item, "全部", carries "-1". Each month string of at least six characters adds an
        // item titled with its fifth and sixth characters plus 月, keeping the full string as desc;
        // shorter strings are skipped. For example, a six-character string ending in 07 gives the
        // title 07月.
        final List<DialogHelper.DialogListItem> items = new ArrayList<>();
        items.add(new DialogHelper.DialogListItem("全部", "-1"));
        for (int i = 0; i < months.size(); i++) {
            String month = months.get(i);
            if (month.length() >= 6) {
                items.add(new DialogHelper.DialogListItem(month.substring(4, 6) + "月", "" + month));
            }
        }
        // If selectedMonth matches no item, the "全部" label set above stays, although selectedMonth
        // itself is not reset.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).desc.equals(selectedMonth)) {
                selectMonthText.setText("积分排名  " + items.get(i).title);
                break;
            }
        }
        monthPopup = DialogHelper.showMonthPopup(getActivity(), items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Selecting an item stores its desc as the month filter and reloads only the
                // ranking.
                monthPopup.dismiss();
                if (selectMonthText != null) {
                    selectMonthText.setText("积分排名  " + items.get(position).title);
                }
                selectedMonth = items.get(position).desc;
                loadData(2, UPDATE_TYPE_DEFAULT);

            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row positions count header views, so they are shifted: with one header, list
            // position 3 is adapter item 2, and taps on the header itself are ignored.
            if (position >= listView.getHeaderViewsCount()) {
                PkRankInfo.MemberRank rankInfo = adapter.getItem(position - listView.getHeaderViewsCount());
                if (rankInfo != null) {
                    StudentInfoDialog dialog = (StudentInfoDialog) BaseDialog.createCenterDialog(getActivity(), StudentInfoDialog.class, 35);
                    dialog.bindStudent(rankInfo);
                    dialog.show(ClassGroupFragment.this);
                }
            }

        }
    };


    /**
     * 根据班级列表的classId获取班级
     */
    private ClassInfo findClassById(List<ClassInfo> list, String classId) {
        // A linear scan that returns the first class whose id equals classId, or null. classId
        // must not be null, because equals is called on it.
        ClassInfo tmpClassInfo = null;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                ClassInfo item = list.get(i);
                Logger.e("devuser", "My classId: " + item.classId);
                if (classId.equals(item.classId)) {
                    tmpClassInfo = item;
                    break;
                }
            }
        }
        return tmpClassInfo;
    }

    /**
     * Fetches the class list on a new plain thread and hands it to onClassListLoaded, which posts
     * its UI work through ThreadUtils.runOnUiThread.
     */
    private void loadClassInfoAsync() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = ApiUrls.getClassListUrl();
                ClassListResult listResult = new RequestBuilder<>().get(url, new ClassListResult(), -1);
                onClassListLoaded(listResult);
            }
        }.start();
    }

    /**
     * Uses only an available result: it is saved to the cache, the current class is picked again,
     * and each class's lastPkTime is stored under a per-class preference key. The redraw is posted
     * to the UI thread with refresh false, since this method can run on a worker thread.
     */
    private void onClassListLoaded(ClassListResult listResult) {
        if (listResult.isAvailable()) {
            DataBaseManager.getInstance().getDao(ClassDao.class).saveAll(listResult.classList);

            currentClass = selectClass(listResult.classList);

            if (listResult.classList != null && !listResult.classList.isEmpty()) {

                for (int i = 0; i < listResult.classList.size(); i++) {
                    ClassInfo item = listResult.classList.get(i);
                    long lastPkTime = item.lastPkTime;
                    PrefsUtils.putLong("status_last_pk_time_" + item.classId, lastPkTime);
                }
            }

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateContent(false);
                }
            });
        }
    }

    /**
     * Stores the current time in seconds (milliseconds divided by 1000) under a per-class key. It
     * then posts a redraw without a ranking reload, so the title icon and the new-block flag,
     * which depend on hasUnreadPk, are recomputed.
     */
    public void markPkTime(String classId) {
        long currentTime = System.currentTimeMillis() / 1000;
        PrefsUtils.putLong("status_mark_pk_time_" + classId, currentTime);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateContent(false);
            }
        });
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (BroadcastActions.classInfoChangeAction.equals(intent.getStringExtra(BroadcastActions.extraAction))) {
            loadData(1, 2);
        }
    }
}
