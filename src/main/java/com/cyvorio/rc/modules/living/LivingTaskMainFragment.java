/*
 * Runs the live-class task screen for one course: it reads the course id and coupon type from its
 * arguments, requests the course info through loadData, and once onGet receives it, sets the
 * title, shows the alert dialogs and teacher toast, and builds a pager with one lesson fragment
 * per lesson id. A "more" popup leads to the schedule, a teacher contact request whose result
 * opens a contact dialog, renewal, a joint-discount web page and the teacher's course list.
 * Opening the joint-discount or course-list entry clears per-user, per-course preference flags
 * that drive the "new" badge and the popup red dots. A main-looper handler repeats the piggy bank
 * shake every 4 seconds after a coin-award broadcast and hides the teacher toast after 7.5
 * seconds. Most paths read taskInfo, which stays null until the first response arrives.
 */
package com.cyvorio.rc.modules.living;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.BaseFragmentPagerAdapter;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.CourseInfo;
import com.cyvorio.rc.base.bean.TeacherContact;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.graded.GradedNoScrollViewPager;
import com.cyvorio.rc.widgets.transformer.ZoomOutPageTransformer;
import com.cyvorio.rc.modules.living.award.EntranceAwardFragment;
import com.cyvorio.rc.modules.living.award.ExitRetainFragment;
import com.cyvorio.rc.modules.living.award.WechatAwardDialog;
import com.cyvorio.rc.modules.living.award.WechatHintFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.SimplePageChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LivingTaskMainFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Both values come from the fragment arguments and stay 0 when no arguments were passed;
     * courseId is part of every request URL and preference key built below.
     */
    private int courseId;
    private int couponType;
    /**
     * Null until the TYPE_LOAD_TASK_INFO response reaches onGet; the click handlers and popup read
     * it after that.
     */
    private CourseInfo taskInfo;
    /**
     * lessonCoverUrl and lessonId follow the selected pager page. setupPager seeds them, and
     * onPageSelected updates them on each swipe.
     */
    private String lessonCoverUrl;
    private String lessonId;
    private ImageView backgroundImage;
    private ImageView piggyBankImage;
    private View newIconView;
    private GradedNoScrollViewPager viewPager;
    /**
     * Holds the lesson fragments that setupPager creates, so setVisibleToUser can reach the
     * fragment on the current page.
     */
    private BaseFragmentPagerAdapter<BaseFragment> pagerAdapter;
    private PopupWindow popupWindow;
    private TextView titleView;
    /**
     * Both red dots belong to the most recently inflated popup; showMorePopup reassigns them each
     * time it builds the popup view.
     */
    private View jointDiscountRedDot;
    private View continuousRedDot;
    /**
     * Refers only to the latest shake; each playPiggyBankShake call replaces it.
     */
    private ObjectAnimator shakeAnimator;
    private Handler handler;

    /**
     * These four views make up the teacher toast that showTeacherToast fills and slides in, and
     * hideTeacherToast slides out.
     */
    @AttachViewId(R.id.rl_teacher_root)
    private RelativeLayout teacherRootView;
    @AttachViewId(R.id.iv_teacher_headImage)
    private ImageView teacherHeadImage;
    @AttachViewId(R.id.tv_teacher_title)
    private TextView teacherTitleView;
    @AttachViewId(R.id.tv_teacher_desc)
    private TextView teacherDescView;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments both ids stay 0, so the task request is then built for course 0.
            courseId = args.getInt("living_task_course_id");
            couponType = args.getInt("living_task_coupon_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_living_task_main, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Click listeners go on the screen-level buttons here; the popup entries get theirs later
        // in showMorePopup.
        backgroundImage = (ImageView) view.findViewById(R.id.iv_lesson_bg);
        view.findViewById(R.id.iv_more).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_back).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_piggy_bank).setOnClickListener(clickListener);
        newIconView = view.findViewById(R.id.iv_new_icon);
        piggyBankImage = (ImageView) view.findViewById(R.id.iv_piggy_bank);
        piggyBankImage.setOnClickListener(clickListener);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        viewPager = (GradedNoScrollViewPager) view.findViewById(R.id.view_pager);
        // With an offscreen page limit equal to the lesson count, pages are kept alive, so this
        // transformer only changes how neighbouring pages are drawn while swiping.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.addOnPageChangeListener(new SimplePageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // 0: the pager has settled, show the background of the selected lesson
                if (state == 0) {
                    ImageLoader.getInstance().loadImage(lessonCoverUrl, backgroundImage, 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // lessonIds and imageUrls are read with the same index, so both arrays must be the
                // same length, one entry per lesson.
                lessonId = taskInfo.lessonIds[position] + "";
                lessonCoverUrl = taskInfo.imageUrls[position];
            }
        });
        // The handler must exist before the task request finishes, because onGet calls
        // showTeacherToast, which posts a delayed hide message on it.
        createHandler();
        // Starts the first request; its result arrives in onGet with what == TYPE_LOAD_TASK_INFO.
        loadData(TYPE_LOAD_TASK_INFO, UPDATE_TYPE_DEFAULT);
        HashMap<String, String> stats = new HashMap<String, String>();
        stats.put("courseID", courseId + "");
        StatsReporter.sendStats("s10a", stats, false);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Runs only when the screen becomes visible after initialisation, such as on return from a
        // pushed fragment, so the badge and current lesson show fresh state.
        if (!isInited() || !visible || null == newIconView) {
            return;
        }
        updateNewIconVisibility();
        if (null != viewPager) {
            int currentItem = viewPager.getCurrentItem();
            // The count check keeps getFragment inside range, for example when setupPager set a
            // null adapter because there were no lessons.
            if (null != pagerAdapter && pagerAdapter.getCount() > currentItem) {
                BaseFragment fragment = pagerAdapter.getFragment(currentItem);
                // setupPager creates LivingLessonFragment when couponType is 2 and
                // LivingLessonItemFragment otherwise, so the type check picks the matching refresh
                // method.
                if (fragment instanceof LivingLessonItemFragment) {
                    LivingLessonItemFragment lessonItemFragment = (LivingLessonItemFragment) fragment;
                    if (null != lessonItemFragment) {
                        lessonItemFragment.reloadData();
                    }
                } else if (fragment instanceof LivingLessonFragment) {
                    LivingLessonFragment lessonFragment = (LivingLessonFragment) fragment;
                    if (null != lessonFragment) {
                        lessonFragment.refreshData();
                    }
                }
            }
        }
    }

    /**
     * Request codes passed through loadData to onProcess, which builds the request, and then to
     * onGet, which handles the result.
     */
    private static final int TYPE_LOAD_TASK_INFO = 1;
    private static final int TYPE_LOAD_TEACHER_CONTACT = 2;

    @Override
    public DataResponse onProcess(int what, int page, Object... params) {
        super.onProcess(what, page, params);
        DataResponse response = null;
        if (what == TYPE_LOAD_TASK_INFO) {
            String requestUrl = ApiUrls.getTaskInfoUrl(courseId);
            response = new RequestBuilder<CourseInfo>().get(requestUrl, new CourseInfo(), -1L);
        } else if (what == TYPE_LOAD_TEACHER_CONTACT && null != taskInfo) {
            String requestUrl = ApiUrls.getZhiboTeacherInfoUrl(taskInfo.classId);
            response = new RequestBuilder<TeacherContact>().get(requestUrl, new TeacherContact(), -1);
        } else {
            response = super.onProcess(what, page, params);
        }
        return response;
    }

    @Override
    public void onGet(int what, int page, DataResponse result, Object... objects) {
        super.onGet(what, page, result, objects);
        if (what == TYPE_LOAD_TASK_INFO) {
            AnalyticsUtils.trackEventName("b_liveclass_task_load");
            // taskInfo must be assigned first, because every call below reads it, either through
            // the argument or through the field.
            taskInfo = (CourseInfo) result;
            updateNewIconVisibility();
            titleView.setText(taskInfo.courseName);
            // These three dialogs each appear only when their alert block exists in the response,
            // so a single response can open none or all of them.
            showTaskNoticeDialog(taskInfo);
            showCourseTipDialog(taskInfo);
            showExtraInfoDialog(taskInfo);
            showTeacherToast(taskInfo);
            // The pager is built last, after the title and overlays, from the lessonIds and
            // imageUrls arrays of the response.
            setupPager();
        } else if (what == TYPE_LOAD_TEACHER_CONTACT) {
            // Reached after the tv_class popup entry started TYPE_LOAD_TEACHER_CONTACT.
            TeacherContact contact = (TeacherContact) result;
            showDiscountDialog(contact);
        }
    }

    // The "new" badge stays visible while an entry of the more menu has not been opened yet
    private void updateNewIconVisibility() {
        if (null != taskInfo && (!TextUtils.isEmpty(taskInfo.jointUrl) || taskInfo.renewable)) {
            // Keys join user id, a fixed text and course id, for example user 42 and course 7 give
            // "42living_task_info_is_have_joint_discount7". The default is true, so a flag counts
            // as unseen until a click stores false.
            boolean isJointDiscountShow = PrefsUtils.getBoolean(AppUtils.getUserInfo().userId + "living_task_info_is_have_joint_discount" + courseId, true);
            boolean isContinuousShow = PrefsUtils.getBoolean(AppUtils.getUserInfo().userId + "living_task_info_is_have_continuous" + courseId, true);
            // The state turns 1 if either offer exists and is still unseen. Example: jointUrl
            // empty, renewable true and the continuous flag still true give 1, so the badge shows;
            // once that flag is false it stays 0 and the badge hides.
            int state = 0;
            if (!TextUtils.isEmpty(taskInfo.jointUrl) && isJointDiscountShow) {
                state = 1;
            }
            if (taskInfo.renewable && isContinuousShow) {
                state = 1;
            }
            newIconView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        } else {
            newIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Only called after showMorePopup has assigned jointDiscountRedDot, both when building the
     * popup and from the ll_joint_discount click.
     */
    private void updateJointDiscountVisibility() {
        if (null != taskInfo && !TextUtils.isEmpty(taskInfo.jointUrl)) {
            boolean isJointDiscountShow = PrefsUtils.getBoolean(AppUtils.getUserInfo().userId + "living_task_info_is_have_joint_discount" + courseId, true);
            jointDiscountRedDot.setVisibility(isJointDiscountShow ? View.VISIBLE : View.GONE);
        } else {
            jointDiscountRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Reads taskInfo without a null check, so it is only called from popup paths, which open only
     * after the task info has loaded.
     */
    private void updateContinuousVisibility() {
        if (!taskInfo.renewable) {
            continuousRedDot.setVisibility(View.GONE);
        } else {
            boolean isContinuousShow = PrefsUtils.getBoolean(AppUtils.getUserInfo().userId + "living_task_info_is_have_continuous" + courseId, true);
            continuousRedDot.setVisibility(isContinuousShow ? View.VISIBLE : View.GONE);
        }
    }

    private void setupPager() {
        if (null != taskInfo.lessonIds && taskInfo.lessonIds.length > 0) {
            // Stays 0 when no entry matches taskInfo.lessonId. Example: lessonIds {101, 102, 103}
            // with lessonId 102 selects position 1 and takes imageUrls[1] as the background.
            int selectPosition = 0;
            lessonId = taskInfo.lessonId + "";
            List<BaseFragment> fragments = new ArrayList<BaseFragment>();
            for (int i = 0; i < taskInfo.lessonIds.length; i++) {
                if (taskInfo.lessonId == taskInfo.lessonIds[i]) {
                    selectPosition = i;
                    // If no id matches, lessonCoverUrl keeps whatever value it already had.
                    lessonCoverUrl = taskInfo.imageUrls[i];
                }
                Bundle args = new Bundle();
                args.putInt("living_task_lesson_id", taskInfo.lessonIds[i]);
                args.putString("living_task_class_id", taskInfo.classId + "");
                args.putString("living_task_course_id", courseId + "");
                args.putString("living_task_teacher_id", taskInfo.teacherId);
                args.putInt("living_task_course_type", taskInfo.courseType);
                args.putString("living_task_course_name", taskInfo.courseName);
                args.putBoolean("living_task_teacher_course_isrenew", taskInfo.renewable);
                // couponType decides the lesson fragment class for every page, and
                // setVisibleToUser uses the same split to choose its refresh call.
                Class<? extends BaseFragment> clazz = couponType == 2 ? LivingLessonFragment.class : LivingLessonItemFragment.class;
                BaseFragment fragment = BaseFragment.newFragment(getActivity(), clazz);
                fragment.setArguments(args);
                fragment.setAnimationType(AnimationType.ANIM_NONE);
                fragments.add(fragment);
            }
            // Loads the background directly here, because the pager listener only loads it after a
            // scroll settles.
            ImageLoader.getInstance().loadImage(lessonCoverUrl, backgroundImage, 0);
            pagerAdapter = new BaseFragmentPagerAdapter<BaseFragment>(getChildFragmentManager());
            pagerAdapter.setItems(fragments);
            viewPager.setAdapter(pagerAdapter);
            // Keeps every lesson page alive. For 5 lessons the limit is 5, so swiping never
            // destroys and rebuilds a lesson fragment.
            viewPager.setOffscreenPageLimit(taskInfo.lessonIds.length);
            viewPager.setCurrentItem(selectPosition);
        } else {
            // With no lessons the adapter is cleared, so a previous set of pages is not left on
            // screen.
            viewPager.setAdapter(null);
        }
    }

    private DebouncedClickListener clickListener = new DebouncedClickListener(0) {
        @Override
        public void onDebouncedClick(View v) {
            super.onDebouncedClick(v);
            switch (v.getId()) {
                case R.id.tv_plan:
                    // tv_plan and the other popup ids below get this listener only in
                    // showMorePopup, so popupWindow already exists when these cases run.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (null != taskInfo) {
                        AnalyticsUtils.trackEventName("b_liveclass_task_popover_schedule_click");
                        Bundle bundle = new Bundle();
                        bundle.putString("params_class_id", "" + taskInfo.classId);
                        bundle.putBoolean("params_show_hint", false);
                        LivingCoursePlanFragment fragment = BaseFragment.newFragment(getActivity(), LivingCoursePlanFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    }
                    break;
                case R.id.tv_class:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    AnalyticsUtils.trackEventName("b_liveclass_tast_popover_QRcode");
                    // The result comes back through onProcess and onGet and opens
                    // showDiscountDialog.
                    loadData(TYPE_LOAD_TEACHER_CONTACT, UPDATE_TYPE_DEFAULT);
                    break;
                case R.id.tv_renew_cost:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    AnalyticsUtils.trackEventName("b_liveclass_tast_popover_renew");
                    Bundle bundle = new Bundle();
                    // Unlike tv_plan this case has no taskInfo check; it relies on the popup
                    // having opened only after taskInfo loaded.
                    bundle.putString("living_task_course_name", taskInfo.courseName);
                    bundle.putInt("living_task_course_id", courseId);
                    bundle.putString("living_task_class_id", taskInfo.classId);
                    bundle.putString("living_task_lesson_id", lessonId);
                    bundle.putString("living_class_teacher_head_photo", taskInfo.teacherAvatar);
                    LivingRenewCostFragment fragment = BaseFragment.newFragment(getActivity(), LivingRenewCostFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                    break;
                case R.id.iv_back:
                    showExitDialog();
                    break;
                case R.id.iv_more:
                    if (null != taskInfo) {
                        showMorePopup(v, taskInfo.courseType, taskInfo);
                    }
                    break;
                case R.id.iv_piggy_bank:
                case R.id.tv_piggy_bank:
                    if (taskInfo == null) {
                        break;
                    }
                    AnalyticsUtils.trackEventName("b_liveclass_tast_box");
                    // Removing all callbacks and messages stops the repeating shake loop, and also
                    // drops a pending MSG_HIDE_TEACHER_TOAST.
                    if (handler != null) {
                        handler.removeMessages(MSG_VIBRATE_PIGGY_BANK);
                        handler.removeCallbacksAndMessages(null);
                    }
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("living_task_class_id", taskInfo.classId);
                    bundle2.putString("living_task_teacher_id", taskInfo.teacherId);
                    bundle2.putString("living_task_course_id", courseId + "");
                    // Passes the lesson of the currently selected page, as tracked by
                    // onPageSelected.
                    bundle2.putString("living_task_lesson_id", lessonId);
                    bundle2.putBoolean("living_task_teacher_course_isrenew", taskInfo.renewable);
                    LivingGoldJarFragment fragment2 = BaseFragment.newFragment(getActivity(), LivingGoldJarFragment.class);
                    fragment2.setArguments(bundle2);
                    fragment2.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                    showFragment(fragment2);
                    break;
                case R.id.ll_joint_discount:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    // The flag is stored as false before the badge and dot are refreshed, so both
                    // hide at once and stay hidden on later visits for this user and course.
                    PrefsUtils.putBoolean(AppUtils.getUserInfo().userId + "living_task_info_is_have_joint_discount" + courseId, false);
                    updateNewIconVisibility();
                    updateJointDiscountVisibility();
                    Bundle data = new Bundle();
                    // jointUrl is non-empty here, because showMorePopup only makes this entry
                    // clickable when it has a value.
                    data.putString("weburl", taskInfo.jointUrl);
                    getUIFragmentHelper().openWebPage(data);
                    break;
                case R.id.ll_continuous:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    AnalyticsUtils.trackEventName("b_liveclass_task_popover_classlist_click");
                    // Same pattern as the joint discount entry: mark the course list as seen,
                    // refresh the indicators, then open TeacherCourseListFragment.
                    PrefsUtils.putBoolean(AppUtils.getUserInfo().userId + "living_task_info_is_have_continuous" + courseId, false);
                    updateNewIconVisibility();
                    updateContinuousVisibility();
                    Bundle data2 = new Bundle();
                    data2.putString("living_task_class_id", taskInfo.classId);
                    data2.putString("living_task_teacher_id", taskInfo.teacherId);
                    data2.putString("living_task_course_id", courseId + "");
                    TeacherCourseListFragment courseListFragment = BaseFragment.newFragment(getActivity(), TeacherCourseListFragment.class);
                    courseListFragment.setArguments(data2);
                    courseListFragment.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                    showFragment(courseListFragment);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Clears the shake loop and the toast timer so no message calls into views after they are
        // destroyed.
        if (null != handler) {
            handler.removeMessages(MSG_VIBRATE_PIGGY_BANK);
            handler.removeCallbacksAndMessages(null);
        }
        if (null != shakeAnimator) {
            // end() jumps the last shake to its final value, 0 translation.
            shakeAnimator.end();
            shakeAnimator = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the exit confirmation, so the screen only closes through
        // the dialog's onExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.EXTRA_ACTION);
        if (TextUtils.equals(action, "com.cyvorio.rc.action_living_pay_success")) {
            // After a payment broadcast courseType becomes 0, so the next showMorePopup takes its
            // non-1 branch.
            taskInfo.courseType = 0;
        } else if (TextUtils.equals(action, "action_has_get_coin_award")) {
            // Shakes once at once, then starts the loop: each MSG_VIBRATE_PIGGY_BANK shakes again
            // and posts itself 4000 ms later, until the piggy bank click or onDestroyViewImpl
            // removes the messages.
            playPiggyBankShake();
            handler.sendEmptyMessageDelayed(MSG_VIBRATE_PIGGY_BANK, 4000);
        }
    }

    /**
     * Message codes for the handler, kept apart from the request codes above because they go to a
     * different dispatch path.
     */
    private static final int MSG_VIBRATE_PIGGY_BANK = 1000;
    private static final int MSG_HIDE_TEACHER_TOAST = 1001;

    private void createHandler() {
        // Bound to the main looper so handleMessage, which starts animations and changes views,
        // runs on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_VIBRATE_PIGGY_BANK:
                        playPiggyBankShake();
                        // Re-posting from inside the handler is what makes the shake repeat. Each
                        // run gives one 1000 ms shake followed by a 3000 ms pause.
                        handler.sendEmptyMessageDelayed(MSG_VIBRATE_PIGGY_BANK, 4000);
                        break;
                    case MSG_HIDE_TEACHER_TOAST:
                        hideTeacherToast();
                        break;
                }
            }
        };
    }

    private void playPiggyBankShake() {
        // Negative translationY moves the image up. The keyframes give three bounces of 8, 5 and 5
        // dp that each return to rest within 1000 ms.
        shakeAnimator = ObjectAnimator.ofFloat(piggyBankImage,
                "translationY", new float[]{0f, -DensityUtils.dip2px(8), 0f, -DensityUtils.dip2px(5), 0f, -DensityUtils.dip2px(5), 0f});
        shakeAnimator.setDuration(1000);
        shakeAnimator.start();
    }

    private void showMorePopup(View v, int courseType, CourseInfo taskInfo) {
        // Tapping "more" while the popup shows closes it instead of stacking a second one.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            AnalyticsUtils.trackEventName("b_liveclass_tast_popover");
            View view = View.inflate(getActivity(), R.layout.dialog_living_task_pop, null);
            View costView = view.findViewById(R.id.tv_renew_cost);
            View classView = view.findViewById(R.id.tv_class);
            View planView = view.findViewById(R.id.tv_plan);
            View divider = view.findViewById(R.id.divider);
            View jointView = view.findViewById(R.id.ll_joint_discount);
            View divider2 = view.findViewById(R.id.divider2);
            jointDiscountRedDot = view.findViewById(R.id.iv_red_dot);
            // Both branches keep the renew cost entry hidden; only the divider depends on
            // courseType.
            if (courseType == 1) {
                divider.setVisibility(View.VISIBLE);
                costView.setVisibility(View.GONE);
                costView.setOnClickListener(clickListener);
            } else {
                divider.setVisibility(View.GONE);
                costView.setVisibility(View.GONE);
            }
            // The joint-discount entry and its divider appear only when the course has a jointUrl.
            // The red dot update must follow the assignment of jointDiscountRedDot above.
            if (TextUtils.isEmpty(taskInfo.jointUrl)) {
                jointView.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            } else {
                jointView.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
                jointView.setOnClickListener(clickListener);
                updateJointDiscountVisibility();
            }
            View continuousView = view.findViewById(R.id.ll_continuous);
            View divider3 = view.findViewById(R.id.divider3);
            continuousRedDot = view.findViewById(R.id.iv_red_dot_continuous);
            // The course-list entry follows the renewable flag in the same way, and its dot is
            // refreshed from the stored preference flag.
            if (taskInfo.renewable) {
                divider3.setVisibility(View.VISIBLE);
                continuousView.setVisibility(View.VISIBLE);
                continuousView.setOnClickListener(clickListener);
                updateContinuousVisibility();
            } else {
                divider3.setVisibility(View.GONE);
                continuousView.setVisibility(View.GONE);
            }
            classView.setOnClickListener(clickListener);
            planView.setOnClickListener(clickListener);
            // The popup is 120 dp wide with wrap-content height. The -10 dp vertical offset raises
            // it so it overlaps the anchor by that amount.
            int width = DensityUtils.dip2px(120);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            popupWindow = DialogHelper.createPopup(view, width, height);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(v, 0, DensityUtils.dip2px(-10));
        }
    }

    private void showExitDialog() {
        ExitRetainFragment fragment = (ExitRetainFragment) BaseDialog.create(getActivity(), ExitRetainFragment.class, 0);
        if (fragment != null) {
            fragment.setAlign(13);
            fragment.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_SCALE);
            fragment.setCanceledOnTouchOutside(false);
            // The prompt starts with the user's name. The two buttons map to onExit and
            // onContinue; only onExit finishes the screen, and onContinue just lets the dialog
            // close.
            fragment.setTexts(AppUtils.getUserInfo().userName + "同学确定要退出吗?", "暂时退出", "继续学习");
            fragment.setListener(new ExitRetainFragment.ExitRetainListener() {
                @Override
                public void onContinue() {

                }

                @Override
                public void onExit() {
                    finish();
                }
            });
            fragment.show(this);
        }
    }

    public void showTaskNoticeDialog(CourseInfo courseInfo) {
        // The notice dialog opens only when the response carries a welcome alert, and it cannot be
        // dismissed by touching outside.
        if (courseInfo != null && courseInfo.alerts != null && courseInfo.alerts.welcome != null) {
            WechatHintFragment dialog = (WechatHintFragment) BaseDialog.create(getActivity(), WechatHintFragment.class, 0);
            if (null != dialog) {
                dialog.setTeacherInfo(courseInfo);
                dialog.setAlign(8);
                dialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show(this);
            }
        }
    }

    public void showDiscountDialog(TeacherContact contact) {
        if (null != contact) {
            WechatHintFragment dialog = (WechatHintFragment) BaseDialog.create(getActivity(), WechatHintFragment.class, 0);
            if (null != dialog) {
                // Reuses the welcome-alert dialog for contact details by copying the contact
                // fields into a fresh CourseInfo. It dereferences alertInfo.alerts directly, so it
                // relies on a new CourseInfo providing a non-null alerts object.
                CourseInfo alertInfo = new CourseInfo();
                alertInfo.alerts.welcome = new CourseInfo.WelcomeAlert(null);
                alertInfo.alerts.welcome.teacherNickname = contact.teacherNickname;
                alertInfo.alerts.welcome.teacherWx = contact.teacherWx;
                alertInfo.alerts.welcome.qrCode = contact.qrCode;
                alertInfo.alerts.welcome.studentCode = contact.studentCode;
                alertInfo.alerts.welcome.cyvoRioId = contact.cyvoRioId;
                alertInfo.alerts.welcome.coin = contact.coin;
                alertInfo.alerts.welcome.powerCard = contact.powerCard;
                dialog.setTeacherInfo(alertInfo);
                dialog.setAlign(8);
                dialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show(this);
            }
        }
    }

    public void showCourseTipDialog(CourseInfo courseInfo) {
        // The add-WeChat award dialog opens only for an addWechat alert; unlike the notice dialog,
        // touching outside dismisses it.
        if (courseInfo != null && courseInfo.alerts != null && courseInfo.alerts.addWechat != null) {
            WechatAwardDialog dialog = (WechatAwardDialog) BaseDialog.create(getActivity(), WechatAwardDialog.class, 0);
            if (dialog != null) {
                dialog.setAwardDetail(courseInfo.alerts.addWechat);
                dialog.setAlign(13);
                dialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show(this);
            }
        }
    }

    private void showExtraInfoDialog(CourseInfo courseInfo) {
        // Same pattern for the entrance award, which opens only when the response has an entrance
        // alert.
        if (courseInfo != null && courseInfo.alerts != null && courseInfo.alerts.entrance != null) {
            EntranceAwardFragment dialog = (EntranceAwardFragment) BaseDialog.create(getActivity(), EntranceAwardFragment.class, 0);
            if (dialog != null) {
                dialog.setAward(courseInfo.alerts.entrance);
                dialog.setAlign(13);
                dialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show(this);
            }
        }
    }

    // Slides the teacher toast in unless the stored show time rules it out; it hides itself after 7.5 seconds
    private void showTeacherToast(CourseInfo info) {
        if (info != null && info.alerts != null && info.alerts.teacher != null) {
            AnalyticsUtils.trackEventName("b_liveclass_task_classlist_toast_load");
            long lastShowTime = PrefsUtils.getLong("sp_teacher_dialog_time" + AppUtils.getUserName(), 0L);
            // Shown at most once per calendar day per user name. A stored 0 (never shown) or a
            // time from an earlier day shows it; a time from earlier today skips it.
            if (lastShowTime <= 0 || !TimeFormatUtils.isSameDay(lastShowTime, System.currentTimeMillis())) {
                teacherRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap only acts for renewable courses. It opens the teacher course
                        // list and then hides the toast, which also cancels the pending timed
                        // hide.
                        if (taskInfo.renewable) {
                            AnalyticsUtils.trackEventName("b_liveclass_task_classlist_toast_submit_click");
                            Bundle data2 = new Bundle();
                            data2.putString("living_task_class_id", taskInfo.classId);
                            data2.putString("living_task_teacher_id", taskInfo.teacherId);
                            data2.putString("living_task_course_id", courseId + "");
                            TeacherCourseListFragment courseListFragment = BaseFragment.newFragment(getActivity(), TeacherCourseListFragment.class);
                            courseListFragment.setArguments(data2);
                            courseListFragment.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                            showFragment(courseListFragment);
                            hideTeacherToast();
                        }
                    }
                });
                getUIFragmentHelper().playAudio("music/living/teacher_word.mp3", false);
                // Reads the taskInfo field rather than the info parameter; onGet passes taskInfo,
                // so both refer to the same object.
                ImageLoader.getInstance().loadImage(taskInfo.alerts.teacher.avatar, new ImageViewTarget(teacherHeadImage), R.drawable.default_teacher_headphoto, null);
                teacherTitleView.setText(taskInfo.alerts.teacher.title + "");
                teacherDescView.setText(taskInfo.alerts.teacher.desc + "");
                handler.sendEmptyMessageDelayed(MSG_HIDE_TEACHER_TOAST, 7500);
                // The time is stored when the toast is shown, so this starts the one-day wait.
                PrefsUtils.putLong("sp_teacher_dialog_time" + AppUtils.getUserName(), System.currentTimeMillis());
                // Starts 71 dp below its resting place and slides up to 0 over 300 ms. The view is
                // made visible right after the animation starts.
                ObjectAnimator animator = ObjectAnimator.ofFloat(teacherRootView, "translationY", new float[]{71 * Units.ONE_DP, 0});
                animator.setDuration(300);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.start();
                teacherRootView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called both by the 7.5 s timer and by the toast click. Removing the pending message keeps a
     * click-hide from being followed by a second timed hide.
     */
    public void hideTeacherToast() {
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_TEACHER_TOAST);
        }
        // Slides the toast 150 dp down, out of view, without changing its visibility, so it stays
        // VISIBLE but moved off its place.
        ObjectAnimator animator = ObjectAnimator.ofFloat(teacherRootView, "translationY", new float[]{0, 50 * 3 * Units.ONE_DP});
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }
}
