/*
 * Lets the user pick a textbook version for their grade, then routes to the next step. Action 1
 * downloads the grade and subject list, finds the grade named by the HomeData argument and lists
 * its subjects. Tapping a subject and confirming the dialog stores its id per user in preferences.
 * It then starts action 2, which asks the server whether an evaluation is needed. The answer opens
 * either SasTestGuideFragment or SasMainFragment, and both get a copy of this fragment's
 * arguments. Action 2 reads the grade and subject that action 1 left in bookData.
 */
package com.cyvorio.rc.modules.sas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.EvaluationFlag;
import com.cyvorio.rc.base.bean.GradeSubjectInfo;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.sas.a.GradeListAdapter;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

public class SasSelectGradeFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.sas_select_grade_title_bar_back)
    private ImageView backButton;
    @AttachViewId(R.id.sas_select_grade_title_bar_title)
    private TextView titleView;
    /**
     * Found in onViewCreatedImpl with findViewById rather than by annotation, so it is null before
     * the view exists.
     */
    private ListView gradeList;
    /**
     * Set from the latest action 1 reply. Its defaultGrade and defaultSubject are filled in here
     * and read when building the action 2 URL.
     */
    private GradeSubjectInfo bookData;
    private GradeListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The HomeData argument whose selectedGrade picks which grade's subjects to list. When it or
     * its selectedGrade is null, the list stays empty and action 2 sends no request.
     */
    private HomeData onlineGrade;
    //下拉刷新
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads with type 1, which rebuilds the adapter.
            loadData(1, UPDATE_TYPE_DEFAULT);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracting the header count maps the list position to an adapter index; with no
            // headers the two are equal.
            final GradeSubjectInfo.SubjectInfo subject = adapter.getItem(position - gradeList.getHeaderViewsCount());
            // The tapped subject is stored before the dialog, so it stays in bookData even if the
            // user cancels.
            bookData.defaultGrade.defaultSubject = subject;
            DialogHelper.showMessageDialog(getActivity(),
                    "确认选择", "确认", "取消",
                    "教材选定以后不可再更改，请确认当前学习的教材版本",
                    new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog dialog, int index) {
                            if (dialog != null && dialog.isShown()) {
                                // Only index 0 saves the subject id under a key ending in the user
                                // name and starts the evaluation check. Either choice dismisses
                                // the dialog.
                                if (index == 0) {
                                    PrefsUtils.putString("sp_args_jiao_cai_id" + AppUtils.getUserName(), "" + subject.subjectId);
                                    loadData(2, UPDATE_TYPE_DEFAULT);

                                }
                                dialog.dismiss();
                            }
                        }
                    }).show(SasSelectGradeFragment.this);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Read in onCreateImpl so it is ready before the first load in onViewCreatedImpl.
        onlineGrade = (HomeData) getArguments().getSerializable("bundle_args_online_grade");
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_sas_select_grade,
                null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(R.string.sas_select_book_title);
        gradeList = (ListView) view.findViewById(R.id.sas_grade_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sas_select_grade_swipelayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));

        gradeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe refresh is enabled only when the first row is at the very top. A downward
                // drag elsewhere then scrolls the list instead of starting a refresh, and an empty
                // list leaves refresh disabled.
                boolean enable = false;
                if (gradeList != null && gradeList.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = gradeList.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = gradeList.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                refreshLayout.setEnabled(enable);
            }
        });
        // The first load uses type 1 so the adapter gets built.
        loadData(1, UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onPreAction(int action, int type) {
        // While the swipe spinner is already active, the base pre-action is skipped for that load.
        if (!refreshLayout.isRefreshing()) {
            super.onPreAction(action, type);
        }
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... params) {
        DataResponse result = null;
        // Action 1 fetches the grade and subject list. Action 2 sends the selected grade and
        // chosen subject id, and returns null when no selected grade is known.
        if (action == 1) {
            String url = ApiUrls.getGradeSubjectUrl();
            result = new RequestBuilder<GradeSubjectInfo>().get(url, new GradeSubjectInfo(), -1);
        } else if (action == 2) {
            if (onlineGrade != null && onlineGrade.selectedGrade != null) {
                String url = ApiUrls.getEvaluationFlagUrl(onlineGrade.selectedGrade.grade, bookData.defaultGrade.defaultSubject.subjectId + "");
                result = new RequestBuilder<EvaluationFlag>().get(url, new EvaluationFlag(), -1);
            }
        }

        return result;
    }

    @Override
    public void onGet(int action, int type, DataResponse resultObj,
                      Object... params) {
        super.onGet(action, type, resultObj, params);
        switch (action) {
            case 1: {
                bookData = (GradeSubjectInfo) resultObj;
                if (type == 1) {
                    // Clearing the old adapter first means a grade that is not found leaves the
                    // list empty instead of showing old subjects.
                    gradeList.setAdapter(null);
                    adapter = new GradeListAdapter(getActivity());
                    GradeSubjectInfo.GradeInfo info = new GradeSubjectInfo.GradeInfo();
                    // The grade lookup relies on GradeInfo equality by grade; without a selected
                    // grade, or when it is not in the list, the list stays empty.
                    int index = -1;
                    if (onlineGrade != null && onlineGrade.selectedGrade != null) {
                        info.grade = onlineGrade.selectedGrade.grade;
                        index = bookData.gradeList.indexOf(info);
                    }
                    if (index >= 0) {
                        // The matched entry becomes defaultGrade and its subject list fills the
                        // adapter. The click listener is attached only when a grade matched.
                        bookData.defaultGrade = bookData.gradeList.get(index);
                        adapter.setItems(bookData.defaultGrade.subjectList);
                        gradeList.setAdapter(adapter);
                        gradeList.setOnItemClickListener(itemClickListener);
                    }
                }
                // The refresh listener is attached only after a successful reply, so
                // pull-to-refresh does nothing before the first load. The spinner is stopped for
                // both types.
                refreshLayout.setOnRefreshListener(refreshListener);
                refreshLayout.setRefreshing(false);
                break;
            }
            case 2: {
                EvaluationFlag result = (EvaluationFlag) resultObj;
                // The next fragment gets a copy of this fragment's arguments, so the HomeData and
                // other keys pass on.
                Bundle bundle = new Bundle(getArguments());
                if (result.isNeedEvaluation()) {
                    SasTestGuideFragment fragment = newFragment(getActivity(), SasTestGuideFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                } else {
                    //新建学练赛
                    SasMainFragment fragment = newFragment(getActivity(), SasMainFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
                break;
            }
        }
    }

    @Override
    public void onFail(int action, int type, DataResponse resultObj,
                       Object... params) {
        super.onFail(action, type, resultObj, params);
        // Stops the spinner on failure as well, so it does not keep turning.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onFriendsDataChange(Intent fxIntent) {
        super.onFriendsDataChange(fxIntent);
        String action = fxIntent.getStringExtra(BroadcastActions.ACTION_KEY);
        // A mission change notice reloads the list. Any other notice, including one with no action
        // extra, closes this fragment.
        if (BroadcastActions.missionChangeAction.equals(action)) {
            loadData(1, UPDATE_TYPE_DEFAULT);
        } else {
            finish();
        }
    }
}
