/*
 * Lists the classes a teacher runs for one grade, under a scrolling header that holds the
 * teacher's face, name and a six-button grade picker. Each load passes through loadDefaultData
 * into onProcess, which builds the request from teacherId, selectedGrade and classId, and then
 * into onGet or onFail, which fill the adapter or show the empty view. selectGrade is the only
 * place that writes selectedGrade and the picker highlight, so grade taps call it before
 * reloading. Scrolling fades a separate top bar in, and item taps open either a course screen or a
 * web page, depending on the item's guide type.
 */
package com.cyvorio.rc.modules.living;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.target.RoundedCornerTarget;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.ClassList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class TeacherCourseListFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Display labels for grades one to six; grade number n maps to index n - 1, as selectGrade
     * uses it.
     */
    public static final List<String> GRADE_NAMES = new ArrayList<String>();

    static {
        GRADE_NAMES.add(0, "一年级");
        GRADE_NAMES.add(1, "二年级");
        GRADE_NAMES.add(2, "三年级");
        GRADE_NAMES.add(3, "四年级");
        GRADE_NAMES.add(4, "五年级");
        GRADE_NAMES.add(5, "六年级");
    }

    @AttachViewId(R.id.ll_top_view)
    private View topView;
    @AttachViewId(R.id.iv_back)
    private View backView;
    @AttachViewId(R.id.iv_teacher_face_small)
    private ImageView teacherFaceSmall;
    @AttachViewId(R.id.tv_teacher_name)
    private TextView teacherNameSmall;
    @AttachViewId(R.id.listView)
    private ListView listView;
    @AttachViewId(R.id.view_no_result)
    private View noResultView;
    @AttachViewId(R.id.tv_no_result_hint)
    private TextView noResultHint;

    /**
     * Read from the arguments when the view is created; unlike the class and course ids it has no
     * default, so it is null when the argument is absent.
     */
    private String teacherId;

    private String classId;

    private String courseId;

    private ImageView teacherFace;

    private View headCenterView;

    private TextView headTeacherName;

    private TextView selectGradeText;

    private View gradeSwitchParent;

    private TextView gradeOneText;

    private TextView gradeTwoText;

    private TextView gradeThreeText;

    private TextView gradeFourText;

    private TextView gradeFiveText;

    private TextView gradeSixText;

    private TeacherCourseAdapter adapter;

    /**
     * 0 means no grade has been chosen yet; the first request is sent with 0, and the grade in the
     * response is then applied.
     */
    private int selectedGrade = 0;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setEnableScroll(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent; the list header is added separately in initViews.
        return View.inflate(getActivity(), R.layout.layout_living_teacher_course_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // No framework title is used; topView serves as the bar, and updateTopViewAlpha fades it.
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(true);
        setEnableScroll(false);
        classId = getArguments().getString("living_task_class_id", "0");
        teacherId = getArguments().getString("living_task_teacher_id");
        courseId = getArguments().getString("living_task_course_id", "0");
        // Clears a per-user, per-course flag; the key joins the user id, a fixed name and
        // courseId, so with the default courseId of "0" it writes the "0" course key.
        PrefsUtils.putBoolean(AppUtils.getUserInfo().userId + "living_task_info_is_have_continuous" + courseId, false);

        // initViews must run first, because onGet, reached through this load, writes to the header
        // views and to the adapter that initViews creates.
        initViews();
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        // selectedGrade is read at request time, so the request fetches whichever grade
        // selectGrade last stored.
        String url = ApiUrls.getTeacherClassUrl(teacherId, selectedGrade, classId);
        return new RequestBuilder<DataResponse>().get(url, new ClassList(), -1L);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse dataResponse, Object... objects) {
        super.onGet(action, updateType, dataResponse, objects);
        AnalyticsUtils.trackEventName("b_liveclass_classlist_load");
        ClassList classList = (ClassList) dataResponse;
        // Only the default load adopts the grade from the response; a 0 there falls back to the
        // saved preference inside selectGrade.
        if (updateType == UPDATE_TYPE_DEFAULT) {
            selectGrade(classList.grade);
        }
        // Every completed load collapses the picker and unselects its toggle, so a grade tap
        // closes the menu once data arrives.
        gradeSwitchParent.setVisibility(View.GONE);
        selectGradeText.setSelected(false);
        teacherNameSmall.setText(classList.name);
        headTeacherName.setText(classList.name);
        ImageLoader.getInstance().loadImage(classList.avatar, new RoundedCornerTarget(teacherFaceSmall, DensityUtils.dip2px(2.0F)), R.drawable.living_teacher_course_techer_face_def_small_icon, null);
        ImageLoader.getInstance().loadImage(classList.avatar, new RoundedCornerTarget(teacherFace, DensityUtils.dip2px(2.0F)), R.drawable.living_teacher_course_techer_face_def_icon, null);

        // On an empty list the adapter is cleared and the hint is shown; the click listener is
        // removed, so only the failure state offers tap-to-retry.
        if (classList.classes.size() > 0) {
            adapter.setItems(classList.classes);
            noResultView.setVisibility(View.GONE);
        } else {
            adapter.clear();
            noResultView.setVisibility(View.VISIBLE);
            noResultView.setOnClickListener(null);
            noResultHint.setText("老师在这个年级没有开课哦～");
        }
    }

    @Override
    public void onFail(int action, int updateType, DataResponse dataResponse, Object... objects) {
        super.onFail(action, updateType, dataResponse, objects);
        adapter.clear();
        noResultView.setVisibility(View.VISIBLE);
        // Makes the empty view clickable; onClick routes view_no_result to a reload that uses the
        // same selectedGrade.
        noResultView.setOnClickListener(this);
        noResultHint.setText("网络异常, 请点击重试～");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_grade_1:
                AnalyticsUtils.trackEventName("b_liveclass_classlist_grade_click");
                // The grade is stored before the reload so that onProcess sends it; grades 2 to 6
                // below follow the same pattern.
                selectGrade(1);
                loadDefaultData(2);
                break;
            case R.id.tv_grade_2:
                AnalyticsUtils.trackEventName("b_liveclass_classlist_grade_click");
                selectGrade(2);
                loadDefaultData(2);
                break;
            case R.id.tv_grade_3:
                AnalyticsUtils.trackEventName("b_liveclass_classlist_grade_click");
                selectGrade(3);
                loadDefaultData(2);
                break;
            case R.id.tv_grade_4:
                AnalyticsUtils.trackEventName("b_liveclass_classlist_grade_click");
                selectGrade(4);
                loadDefaultData(2);
                break;
            case R.id.tv_grade_5:
                AnalyticsUtils.trackEventName("b_liveclass_classlist_grade_click");
                selectGrade(5);
                loadDefaultData(2);
                break;
            case R.id.tv_grade_6:
                AnalyticsUtils.trackEventName("b_liveclass_classlist_grade_click");
                selectGrade(6);
                loadDefaultData(2);
                break;
            case R.id.tv_select_grade:
                // Toggles the picker; the label's selected state mirrors whether the picker is now
                // visible.
                gradeSwitchParent.setVisibility(gradeSwitchParent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                selectGradeText.setSelected(gradeSwitchParent.getVisibility() == View.VISIBLE);
                break;
            case R.id.view_no_result:
                loadDefaultData(2);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void initViews() {
        backView.setOnClickListener(this);
        adapter = new TeacherCourseAdapter();
        listView.setAdapter(adapter);
        View headerView = View.inflate(getContext(), R.layout.head_living_teacher_course_list_view, null);
        // The header takes list position 0, which onItemClick subtracts before reading the
        // adapter.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(this);

        teacherFace = (ImageView) headerView.findViewById(R.id.iv_teacher_face);
        headTeacherName = (TextView) headerView.findViewById(R.id.tv_teacher_name);
        headCenterView = headerView.findViewById(R.id.ll_head_center);
        selectGradeText = (TextView) headerView.findViewById(R.id.tv_select_grade);
        gradeSwitchParent = headerView.findViewById(R.id.ll_switch_grade_parent);
        gradeOneText = (TextView) headerView.findViewById(R.id.tv_grade_1);
        gradeTwoText = (TextView) headerView.findViewById(R.id.tv_grade_2);
        gradeThreeText = (TextView) headerView.findViewById(R.id.tv_grade_3);
        gradeFourText = (TextView) headerView.findViewById(R.id.tv_grade_4);
        gradeFiveText = (TextView) headerView.findViewById(R.id.tv_grade_5);
        gradeSixText = (TextView) headerView.findViewById(R.id.tv_grade_6);

        // The picker starts hidden, and every grade button shares this fragment as its click
        // listener.
        gradeSwitchParent.setVisibility(View.GONE);
        selectGradeText.setSelected(false);
        selectGradeText.setOnClickListener(this);
        gradeOneText.setOnClickListener(this);
        gradeTwoText.setOnClickListener(this);
        gradeThreeText.setOnClickListener(this);
        gradeFourText.setOnClickListener(this);
        gradeFiveText.setOnClickListener(this);
        gradeSixText.setOnClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The value passed is the header centre's Y inside the list minus its Y on screen;
                // as the header scrolls up, its screen Y falls, so the value grows and the bar
                // becomes more opaque.
                int[] location = new int[2];
                headCenterView.getLocationOnScreen(location);
                updateTopViewAlpha((int) (headCenterView.getY() - location[1]));
            }
        });
    }

    private void resetGradeSelection() {
        gradeOneText.setSelected(false);
        gradeTwoText.setSelected(false);
        gradeThreeText.setSelected(false);
        gradeFourText.setSelected(false);
        gradeFiveText.setSelected(false);
        gradeSixText.setSelected(false);
    }

    private void selectGrade(int grade) {

        // Grade 0, for example when the response carries none, falls back to the saved grade; if
        // that is also 0, the label shows a prompt and selectedGrade and the highlight keep their
        // old values.
        if (grade == 0) {
            grade = PrefsUtils.getInt("living_course_grade", 0);
        }

        if (grade == 0) {
            selectGradeText.setText("选择年级");
        } else {
            // Clearing all six first leaves only the chosen button highlighted; for example, grade
            // 3 sets the label to GRADE_NAMES.get(2) and selects only gradeThreeText.
            resetGradeSelection();
            selectedGrade = grade;
            selectGradeText.setText(GRADE_NAMES.get(selectedGrade - 1));
            switch (grade) {
                case 1:
                    gradeOneText.setSelected(true);
                    break;
                case 2:
                    gradeTwoText.setSelected(true);
                    break;
                case 3:
                    gradeThreeText.setSelected(true);
                    break;
                case 4:
                    gradeFourText.setSelected(true);
                    break;
                case 5:
                    gradeFiveText.setSelected(true);
                    break;
                case 6:
                    gradeSixText.setSelected(true);
                    break;
            }
        }
    }

    // Fades the top bar in as the list header scrolls up.
    private void updateTopViewAlpha(int y) {
        // This is the fraction of the bar's height that the header has scrolled; for example, y of
        // 60 with a 100-pixel bar gives 0.6.
        float alpha = (float) y / (float) topView.getHeight();
        Logger.d("jdoe", " alpha: " + alpha + "  y: " + y + "   mTopView.getHeight(): " + topView.getHeight());

        // Skipped when the alpha is unchanged; above 0.5 the back button switches to its selected
        // state, so 0.6 selects it and 0.4 clears it.
        if (topView.getAlpha() != alpha) {
            if (alpha > 0.5f) {
                if (!backView.isSelected()) {
                    backView.setSelected(true);
                }
            } else {
                if (backView.isSelected()) {
                    backView.setSelected(false);
                }
            }
            ViewCompat.setAlpha(topView, alpha);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int listPosition, long id) {
        if (adapter.getCount() == 0) {
            return;
        }
        // Converts the list position to an adapter index; with one header, a tap on list row 3
        // reads adapter item 2, while a tap on the header gives -1 and is ignored.
        int position = listPosition - listView.getHeaderViewsCount();

        if (position < adapter.getCount() && position >= 0) {
            AnalyticsUtils.trackEventName("b_liveclass_classlist_class_click");
            ClassList.ClassItem item = (ClassList.ClassItem) adapter.getItem(position);
            if (item != null) {
                // guideType 0 opens the native course screen for the item's class id, 1 opens the
                // item's web URL with a token added, and any other value does nothing.
                if (item.guideType == 0) {
                    Bundle args = new Bundle();
                    args.putString("living_task_class_id", item.classId);
                    LivingCourseFragment fragment = BaseFragment.newFragment(getActivity(), LivingCourseFragment.class);
                    fragment.setArguments(args);
                    showFragment(fragment);
                } else if (item.guideType == 1) {
                    Bundle args = new Bundle();
                    args.putString("weburl", ApiUrls.buildUrlWithToken(item.webUrl, new NameValuePair[0]));
                    getUIFragmentHelper().openWebPage(args);
                }
            }
        }
    }

}
