/*
 * Shows graded levels in a horizontal index and the course list for the selected level, loading
 * data through the framework's onProcess/onGet pair. The first load (type 1) requests level -1,
 * then adopts the returned user level as the selection. Later loads (type 2), started by tapping
 * an unlocked level, request that level. Each result is stored in courseData, then refreshViews
 * pushes it into both adapters, the level label and the exam button. Trial accounts get a purchase
 * dialog instead of switching level or opening the exam. Two broadcast action values close the
 * screen.
 */
package com.cyvorio.rc.modules.graded;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.ClassLevelInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.graded.ui.GradedCourseAdapter;
import com.cyvorio.rc.modules.graded.ui.LevelIndexAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.HorizontalListView;

public class GradedCourseFragment extends BaseFragment<MainNavigationFragment> {
    @AttachViewId(R.id.iv_back)
    ImageView backButton;
    @AttachViewId(R.id.hl_index)
    HorizontalListView indexList;
    @AttachViewId(R.id.lv_course)
    ListView courseList;
    @AttachViewId(R.id.iv_lock)
    ImageView lockView;
    @AttachViewId(R.id.tv_start_exam)
    TextView startExamView;
    @AttachViewId(R.id.tv_level)
    TextView levelView;

    /**
     * Latest server response. It is null until the first onGet, and the item-click and exam
     * handlers read it.
     */
    private ClassLevelInfo courseData;
    private LevelIndexAdapter indexAdapter;
    private GradedCourseAdapter courseAdapter;

    /**
     * Level sent in the request and highlighted in the index. The initial 1 is overwritten by -1
     * on the first load and then by the user level.
     */
    private int selectedLevel = 1;

    /**
     * Dispatches on view id. The start-exam branch only applies until the first result arrives,
     * because bindExamButton replaces that view's listener.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener(3) {
        @Override
        public void onDebouncedClick(View v) {
            super.onDebouncedClick(v);
            switch (v.getId()) {
                case R.id.iv_back:
                    GradedCourseFragment.this.finish();
                    break;
                case R.id.tv_start_exam:
                    AnalyticsUtils.trackEventName("b_book_booklist_check_exam");
                    GradedPlayNavigator.openReviewScene(GradedCourseFragment.this);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Trial accounts never switch level; they are sent to purchase instead.
            if (courseData.isExperience) {
                AppUtils.showPurchaseDialog(GradedCourseFragment.this, false);
            } else {
                ClassLevelInfo.LevelItem levelItem = indexAdapter.getItem(position);
                // Only levels up to userLevel can be opened. With userLevel 3, tapping level 4
                // shows a not-unlocked toast. Tapping level 2 sets selectedLevel to 2 and reloads
                // with type 2, so onProcess keeps the 2 rather than resetting to -1.
                if (levelItem.level <= courseData.userLevel) {
                    selectedLevel = levelItem.level;
                    loadData(2, 2);
                    indexList.setSelection(position);
                    // indexAdapter.currentLevel is only updated when refreshViews runs after the
                    // reload completes.
                    indexAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(getActivity(), "还未解锁此课程");
                }
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_graded_course, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton.setOnClickListener(clickListener);
        startExamView.setOnClickListener(clickListener);

        // Gap of 32dp between index entries.
        indexList.setDividerWidth(Units.ONE_DP * 32);
        indexAdapter = new LevelIndexAdapter(getActivity());
        indexList.setAdapter(indexAdapter);
        indexList.setOnItemClickListener(itemClickListener);
        // Posted so courseList has been laid out and getWidth returns its real width, which the
        // adapter uses for sizing along with a 25dp value.
        courseList.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                courseAdapter = new GradedCourseAdapter(GradedCourseFragment.this,
                        courseList.getWidth(), Units.ONE_DP * 25);
                courseList.setAdapter(courseAdapter);
            }
        });
        // Load type 1 marks the first load, which onProcess and onGet both check.
        loadData(1, 2);
    }

    @Override
    public DataResponse onProcess(int loadType, int pageNum, Object... objects) {
        // 首次加载时传 -1，返回后再以用户等级作为选中等级
        if (loadType == 1) {
            selectedLevel = -1;
        }
        String url = ApiUrls.getClassBookListUrl(selectedLevel);
        // The empty ClassLevelInfo is the target type that the response is parsed into.
        return new RequestBuilder<ClassLevelInfo>().get(url, new ClassLevelInfo(), -1L);
    }

    @Override
    public void onGet(int loadType, int pageNum, DataResponse result, Object... objects) {
        super.onGet(loadType, pageNum, result, objects);
        courseData = (ClassLevelInfo) result;
        if (loadType == 1) {
            // For example, if the server reports userLevel 4, selectedLevel becomes 4 and the
            // index highlights level 4.
            selectedLevel = courseData.userLevel;
        }
        refreshViews();
    }

    /**
     * 刷新所有的页面数据
     */
    private void refreshViews() {
        // Unlocked and current levels are set before setItems, so the item views built from the
        // new list draw lock and highlight state from these values.
        indexAdapter.unlockedLevel = courseData.userLevel;
        indexAdapter.currentLevel = selectedLevel;
        // 选中当前等级对应的索引
        for (int i = 0; i < courseData.levelList.size(); i++) {
            if (courseData.levelList.get(i).level == selectedLevel) {
                indexList.setSelection(i);
            }
        }
        indexAdapter.setItems(courseData.levelList);
        courseAdapter.setInfo(courseData);
        courseAdapter.setItems(courseData.classInfo);
        // Shows the user's level, not the selected one; for example userLevel 5 gives "Lv5".
        levelView.setText("Lv" + courseData.userLevel);
        bindExamButton();
    }

    /**
     * Runs after every load. It enables the lock and start views and replaces the click listener
     * set in onViewCreatedImpl.
     */
    private void bindExamButton() {
        lockView.setEnabled(true);
        startExamView.setEnabled(true);
        startExamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseData.isExperience) {
                    AppUtils.showPurchaseDialog(GradedCourseFragment.this, false);
                } else {
                    // Non-trial users open the upgrade-condition screen on top of this one.
                    GradedUpgradeConditionFragment f = newFragment(getActivity(), GradedUpgradeConditionFragment.class);
                    showFragment(f);
                }
            }
        });
    }

    @Override
    public void onFriendsDataChange(Intent it) {
        super.onFriendsDataChange(it);
        // Both action values close this screen. If the extra is missing, getStringExtra yields
        // null and equals returns false.
        if ("action_exam_result".equals(it.getStringExtra(BroadcastActions.ACTION_KEY))) {
            finish();
        }
        if ("action_change_book".equals(it.getStringExtra(BroadcastActions.ACTION_KEY))) {
            finish();
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle savedInstanceState) {
        // Raw array because a generic array cannot be created directly; the unchecked conversion
        // is to the declared wildcard type.
        return new Class[]{GradedTaskFragment.class};
    }
}
