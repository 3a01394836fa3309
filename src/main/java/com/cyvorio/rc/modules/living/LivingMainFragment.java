/*
 * Hosts the live-class screen. It holds a two-page ViewPager with purchasedFragment at index 0 and
 * courseFragment at index 1, two tab views kept in step with the page, a grade label that opens a
 * grade picker, and red-packet display. The chosen grade (1 to 6, or 0 for none) is kept in the
 * living_course_grade preference and read back by the picker, the page-0 callback and onProcess,
 * which builds the red-packet URL from it. onGet stores the response in courseData, and
 * refreshRedPacket picks the packet for courseGrade and hands it to the RedPacketListener. Actions
 * arriving through onFriendsDataChange switch pages and reload the child fragments.
 */
package com.cyvorio.rc.modules.living;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.BaseFragmentPagerAdapter;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.RedPacketInfo;
import com.cyvorio.rc.base.config.ConfigChangeListener;
import com.cyvorio.rc.base.config.OnlineConfigService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.living.award.CourseSwitchDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.SimplePageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class LivingMainFragment extends BaseFragment<MainNavigationFragment> {
    private final static String LOG_TAG = LivingMainFragment.class.getName();

    private RelativeLayout leftTab;
    private RelativeLayout rightTab;

    private ViewPager viewPager;
    private BaseFragmentPagerAdapter<BaseFragment> pagerAdapter;
    private MyCourseListFragment courseFragment;
    private LivingCourseFragment2 purchasedFragment;

    /**
     * -1 means no tab recorded yet; updateTabState sets it and switchTab compares against it.
     */
    private int currentTab = -1;

    private RedPacketInfo courseData;

    private RedPacketListener redPacketListener;

    /**
     * Set by the first refreshTabData pass that finds courseFragment ready; it picks
     * UPDATE_TYPE_DEFAULT for that pass and 2 for later ones.
     */
    private boolean courseLoaded ;

    /**
     * Set when online config "isPure" is "1"; it then keeps the grade label hidden on page 0 as
     * well. Nothing in this class sets it back to false.
     */
    private boolean isPure ;

    /**
     * Makes setVisibleToUser start this fragment's own load only once per instance.
     */
    private boolean needsInitialLoad = true;

    @SystemService("service_config")
    private OnlineConfigService configService;

    private int courseGrade = 0;
    /**
     * The index is the grade minus one, so grade 1 is index 0 and grade 6 is index 5. The picker's
     * indices 0 to 5 map back to grades 1 to 6.
     */
    public final static List<String> GRADE_NAMES = new ArrayList<String>();

    static {
        GRADE_NAMES.add(0, "一年级");
        GRADE_NAMES.add(1, "二年级");
        GRADE_NAMES.add(2, "三年级");
        GRADE_NAMES.add(3, "四年级");
        GRADE_NAMES.add(4, "五年级");
        GRADE_NAMES.add(5, "六年级");
    }

    private TextView gradeText;

    public void setRedPacketListener(RedPacketListener redPacketListener) {
        this.redPacketListener = redPacketListener;
    }

    /**
     * refreshRedPacket always calls removeRedPacket before addRedPacket, so the host shows at most
     * one packet at a time.
     */
    public interface RedPacketListener {
        //删除红包
        void removeRedPacket();

        //添加红包
        void addRedPacket(RedPacketInfo.RedPacket data);

        //打开开箱dialog
        void showOpenBoxDialog(RedPacketInfo.RedPacket data);
}

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        // Registered here so isPure can change before the view exists; the listener then touches
        // gradeText only when it is set.
        configService.getListeners().addListener(configListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_living_main, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        leftTab = (RelativeLayout) view.findViewById(R.id.rl_tab_left);
        rightTab = (RelativeLayout)view.findViewById(R.id.rl_tab_right);
        gradeText = (TextView) view.findViewById(R.id.tv_grade);

        leftTab.setSelected(true);
        rightTab.setSelected(false);

        leftTab.setOnClickListener(tabClickListener);
        rightTab.setOnClickListener(tabClickListener);

        // 0 means no grade chosen and the label keeps its layout text; a stored 4 shows
        // GRADE_NAMES.get(3).
        courseGrade = PrefsUtils.getInt("living_course_grade", 0);
        if (courseGrade > 0) {
            gradeText.setText(GRADE_NAMES.get(courseGrade - 1));
        }

        gradeText.setOnClickListener(gradeClickListener);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        pagerAdapter = new BaseFragmentPagerAdapter<BaseFragment>(getChildFragmentManager());

        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        purchasedFragment = LivingCourseFragment2.newFragment(
                getActivity(), LivingCourseFragment2.class);
        purchasedFragment.setAnimationType(BaseSubFragment.ANIM_NONE);
        // The page-0 fragment reports grade changes. The grade is re-read from prefs, the label is
        // updated, and the packet is re-picked from the current courseData without a new fetch.
        purchasedFragment.setListener(new LivingCourseFragment2.GradeChangeListener() {
            @Override
            public void onChanged() {
                courseGrade = PrefsUtils.getInt("living_course_grade", 0);
                if (courseGrade > 0) {
                    gradeText.setText(GRADE_NAMES.get(courseGrade - 1));
                }
                refreshRedPacket(true);
            }
        });
        courseFragment = MyCourseListFragment.newFragment(
                getActivity(), MyCourseListFragment.class);
        courseFragment.setAnimationType(BaseSubFragment.ANIM_NONE);
        fragments.add(purchasedFragment);
        fragments.add(courseFragment);
        pagerAdapter.setItems(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        updateTabState(0);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Both are cleared with the view; onViewCreatedImpl builds new ones if the view is created
        // again.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.removeAllViews();
            viewPager = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter.setItems(null);
            pagerAdapter = null;
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (redPacketListener != null) {
            redPacketListener = null;
        }
    }

    @Override
    protected void  onLazyLoad() {
        super.onLazyLoad();
        if (isInited()) {
            refreshTabData();
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.ACTION_KEY);
        // The switch action moves to index 0 only from index 1. Pay success moves to index 1 only
        // from index 0, then reloads both children whatever the page.
        if (TextUtils.equals(action, "action_switch_to_course_tab")) {
            if (viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0);
                updateTabState(0);
            }
        } else if (TextUtils.equals(action, "com.cyvorio.rc.action_living_pay_success")) {
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(1);
                updateTabState(1);
            }
            refreshTabData();
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // The first time the fragment is inited and visible, it loads with type 2; the flag stops
        // later visibility changes from repeating this.
        if (isInited() && isVisibleToUser && needsInitialLoad) {
            loadDefaultData(2);
            needsInitialLoad = false;
        }
    }

    @Override
    public void onPreAction(int action, int pageNo) {
    }

    @Override
    public DataResponse onProcess(int action, int pageNo, Object... objects) {
        super.onProcess(action, pageNo, objects);
        // Re-read so the URL uses the latest grade, including one stored by the picker or by the
        // page-0 fragment; unset gives 0.
        courseGrade = PrefsUtils.getInt("living_course_grade", 0);
        String url = ApiUrls.getRedpacketUrl(courseGrade);
        RequestBuilder<RedPacketInfo> request = new RequestBuilder<RedPacketInfo>();
        return request.get(url, new RedPacketInfo(), -1L);
    }

    @Override
    public void onGet(int requestType, int pageNo, DataResponse result, Object... objArrays) {
        super.onGet(requestType, pageNo, result, objArrays);
        // The cast matches the RedPacketInfo instance passed to the request in onProcess.
        courseData = (RedPacketInfo) result;
        refreshRedPacket(true);
    }

    private void refreshRedPacket(boolean show) {
        // No data or an empty list removes any shown packet and stops. When courseData is present,
        // redPackets must be non-null.
        if (courseData == null || courseData.redPackets.size() == 0) {
            if (redPacketListener != null) {
                redPacketListener.removeRedPacket();
            }
            return;
        }
        RedPacketInfo.RedPacket redPacket = null;
        // Keeps the last packet whose grade equals courseGrade. With grades [1,3,3] and
        // courseGrade 3 it picks index 2; with courseGrade 2 it finds none, so only the removal
        // happens.
        for (int i=0; i< courseData.redPackets.size(); i++) {
            redPacket = courseGrade == courseData.redPackets.get(i).grade ? courseData.redPackets.get(i) : redPacket;
        }

        if (redPacketListener != null) {
            redPacketListener.removeRedPacket();
        }

        //显示红包
        if (redPacket!= null && !TextUtils.isEmpty(redPacket.name)) {
            if (redPacketListener != null && show) {
                redPacketListener.addRedPacket(redPacket);
            }

            //是否第一次显示，默认值为true
            boolean first = PrefsUtils.getBoolean(AppUtils.getUserInfo().userId + "living_first_show_redpacket"
                    + redPacket.boxId, true);
            // The first-show flag is keyed by user id and boxId, so each box opens its dialog once
            // per user. The show argument gates only addRedPacket, not this dialog, and the flag
            // is cleared only while a listener is attached.
            if (redPacketListener != null && first) {
                //更改prefs值
                PrefsUtils.putBoolean(AppUtils.getUserInfo().userId + "living_first_show_redpacket"
                        + redPacket.boxId, false);
                //显示开箱dialog
                redPacketListener.showOpenBoxDialog(redPacket);
            }
        }
    }

    private void switchTab(int selection) {
        // Compares with currentTab rather than the pager; the page-change listener then updates
        // the tabs.
        if (currentTab != selection) {
            viewPager.setCurrentItem(selection, true);
        }
    }

    /**
     * Page 0 shows the grade label unless isPure is set, and page 1 always hides it. Any other
     * value only stores currentTab.
     */
    private void updateTabState(int position) {
        currentTab = position;
        switch (currentTab) {
            case 0:
                leftTab.setSelected(true);
                rightTab.setSelected(false);
                if (isPure) {
                    gradeText.setVisibility(View.GONE);
                } else {
                    gradeText.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                leftTab.setSelected(false);
                rightTab.setSelected(true);
                gradeText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void refreshTabData() {
        // Each child loads only once inited, when not already loading, and with a non-empty user
        // name. courseLoaded flips on the first ready pass even when the name is empty, so every
        // later pass uses type 2.
        if (courseFragment != null && courseFragment.isInited() && !courseFragment.isLoading()) {
            if (courseLoaded) {
                if (!TextUtils.isEmpty(AppUtils.getUserName())) {
                    courseFragment.loadDefaultData(2);
                }
            } else {
                if (!TextUtils.isEmpty(AppUtils.getUserName())) {
                    courseFragment.loadDefaultData(UPDATE_TYPE_DEFAULT);
                }
                courseLoaded = true;
            }
        }

        if (purchasedFragment != null && purchasedFragment.isInited() && !purchasedFragment.isLoading()) {
            if (!TextUtils.isEmpty(AppUtils.getUserName())) {
                purchasedFragment.loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        }
    }

    /**
     * Left tab goes to page 0 and right tab to page 1, each after sending its own stats code.
     */
    DebouncedClickListener tabClickListener = new DebouncedClickListener(0) {
        @Override
        public void onDebouncedClick(View v) {
            super.onDebouncedClick(v);
            switch (v.getId()) {
                case R.id.rl_tab_left:
                    StatsReporter.sendStats("lc02", null, false);
                    switchTab(0);
                    break;
                case R.id.rl_tab_right:
                    StatsReporter.sendStats("lc01", null, false);
                    switchTab(1);
                    break;
                default:
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new SimplePageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Index 0 logs the purchased event and any other index the course event; the tab state
            // follows either way.
            if (position == 0) {
                AnalyticsUtils.trackEventName("p_liveclass_purchased");
            } else {
                AnalyticsUtils.trackEventName("p_liveclass_course");
            }
            updateTabState(position);
        }
    };

    private ConfigChangeListener configListener = new ConfigChangeListener() {
        @Override
        public void onConfigChanged() {
            // Only "1" changes isPure. The view change goes through runOnUiThread so it runs on
            // the UI thread whichever thread delivers the callback.
            String isDebugStr = configService.getString("isPure");
            if (!TextUtils.isEmpty(isDebugStr) && TextUtils.equals("1", isDebugStr)) {
                isPure = true;
                if (gradeText != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gradeText.setVisibility(View.GONE);                    }
                    });

                }
            }
        }
    };

    private void showGradePicker() {
        // create may return null; then nothing is shown, but the label is still re-enabled below.
        CourseSwitchDialog dialog = (CourseSwitchDialog) BaseDialog.create(getActivity(), CourseSwitchDialog.class, 0);
        if (dialog != null) {
            dialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_DROP);
            dialog.setMargin(0);
            dialog.setClassNames(LivingMainFragment.GRADE_NAMES);
            dialog.setOnClassSelectListener(new CourseSwitchDialog.OnClassSelectListener() {
                @Override
                public void onClassSelected(int index, long classId) {
                    // The picker index is 0-based, so index 2 means grade 3. Only a different
                    // grade is stored and reloads page 0 (when a user name exists). The label and
                    // red packet are refreshed either way, from the existing courseData.
                    if (index + 1 != courseGrade) {
                        courseGrade = index + 1;
                        PrefsUtils.putInt("living_course_grade", courseGrade);
                        if (!TextUtils.isEmpty(AppUtils.getUserName())) {
                            purchasedFragment.loadDefaultData(UPDATE_TYPE_DEFAULT);
                        }
                    }
                    if (courseGrade > 0) {
                        gradeText.setText(GRADE_NAMES.get(courseGrade - 1));
                    }
                    refreshRedPacket(true);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show(this);
        }
        gradeText.setEnabled(true);
    }

    /**
     * Only clicks on tv_grade open the picker.
     */
    private DebouncedClickListener gradeClickListener = new DebouncedClickListener(0) {
        @Override
        public void onDebouncedClick(View v) {
            super.onDebouncedClick(v);
            switch (v.getId()) {
                case R.id.tv_grade:
                    showGradePicker();
                    break;
                default:
                    break;
            }
        }
    };
}
