/*
 * Shows one class's sales detail on a two-page vertical pager. Page 0 holds the course info,
 * description images and price; page 1 holds the lesson plan list followed by the teacher list.
 * onViewCreatedImpl requests the detail as type 1. onProcess fetches a ProductDetail for that type
 * and preloads its images, then onGet stores it in detail and calls initTabViews, which inflates
 * both pages and binds their views, so nothing reading detail's contents may run before then. The
 * three top tabs follow the scroll position through currentSection, which updateTabSelection
 * recomputes from the pager page and page 1's scroll offset, both on user scrolls and every 300 ms
 * from scrollHandler.
 */
package com.cyvorio.rc.modules.living;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.bumptech.glide.Glide;
import com.solsabex.coretext.model.Units;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.framework.app.widget.AccuracListView;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.rc.base.bean.ProductDetail;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.modules.ability.live.ShareDialog;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CoverRelativeLayout;
import com.cyvorio.rc.widgets.VerticalViewPager.InnerScrollView;
import com.cyvorio.rc.widgets.VerticalViewPager.InnerScrollViewPager;
import com.cyvorio.rc.widgets.VerticalViewPager.ScrollListener;
import com.cyvorio.rc.widgets.VerticalViewPager.InnerScrollAdapter;
import com.cyvorio.rc.widgets.VerticalViewPager.VerticalPagerAdapter;
import com.cyvorio.rc.widgets.VerticalViewPager.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

// 课程详情
public class LivingCourseFragment extends BaseFragment<MainNavigationFragment> {
    private final int initialSection = 1;

    /**
     * Looked up by name in onCreateImpl and used by the share dialog's listener to send the
     * content to the chosen target.
     */
    private ShareService2 shareService;

    @AttachViewId(R.id.viewPager)
    private InnerScrollViewPager viewPager;

    @AttachViewId(R.id.living_detail_top)
    private View topView;
    @AttachViewId(R.id.living_detail_top_name)
    private TextView titleText;

    @AttachViewId(R.id.living_detail_top_back)
    private View backButton;

    /**
     * Unlike the annotated views, this is found in the page 0 layout by initTabViews, so it stays
     * null until the detail has loaded.
     */
    private CoverRelativeLayout joinLayout;

    @AttachViewId(R.id.living_detail_top_share)
    private ImageView shareButton;
    @AttachViewId(R.id.living_detail_top_intro)
    private View introTab;
    @AttachViewId(R.id.living_detail_top_plan)
    private View planTab;
    @AttachViewId(R.id.living_detail_top_teacher)
    private View teacherTab;
    @AttachViewId(R.id.tv_pull_down)
    private TextView pullDownText;
    @AttachViewId(R.id.iv_note)
    private ImageView noteImage;
    @AttachViewId(R.id.tv_tab_outline)
    private TextView outlineTabText;
    @AttachViewId(R.id.living_detail_buy)
    private TextView buyButton;

    /**
     * Visible only while page 0 is current; onPageSelected hides it on page 1 with INVISIBLE, so
     * the layout keeps its space.
     */
    private TextView hintText; // 上拉查看课程计划

    // Tab课程
    private View courseTabView;
    private RelativeLayout courseInfoLayout;
    private ImageView courseBackButton; // 返回
    private ImageView courseShareButton; // 分享
    private TextView joinersCountText; // 加入人数文本
    private TextView nameText; // 课程名称
    private TextView timeText; // 上课时间文本
    private LinearLayout imageContainer;
    private TextView priceText;
    private View courseEndTip;

    // Tab计划、老师
    private View outlineTabView;
    private AccuracListView courseList; //课程计划
    private AccuracListView teacherList; //老师列表
    private TextView coursePlanText; // 课程计划标题
    private View teacherView; // 老师标题

    /**
     * Read from the fragment arguments in onCreateImpl and sent as the only parameter of the type
     * 1 load.
     */
    private String classId;
    /**
     * Null until onGet. goToBuy, showShareDialog and the audio methods check for null, so they do
     * nothing before the load finishes; initTabViews and showPrice assume it is set.
     */
    private ProductDetail detail;

    /**
     * Built in startNoteRotation but started only by startNoteAudio. Its running state is what the
     * note click treats as music playing. onDestroyViewImpl sets it back to null.
     */
    private ObjectAnimator rotationAnimator;

    /**
     * Created in initTabViews. getScrollView(0) and getScrollView(1) return the scroll containers
     * of the course page and the plan/teacher page.
     */
    private VerticalPagerAdapter pagerAdapter;

    /**
     * Service registered as "srv_bg_audio". startNoteAudio passes it the music value through
     * showToast, and stopNoteAudio calls its onBackPressed.
     */
    @SystemService("srv_bg_audio")
    private CommonView bgAudioService;

    /**
     * Written only by updateTabSelection. switchSection reads it to know whether page 1 is
     * currently scrolled into the teacher part.
     */
    private Section currentSection = Section.SECTION_COURSE; //默认选中第一个

    // 定时刷新分段选中状态
    private Handler scrollHandler = new Handler() {
        // Each message recomputes the tab highlight and posts the next one 300 ms later. A single
        // sendEmptyMessage in initTabViews therefore starts a loop that ends only when
        // onDestroyViewImpl removes the pending messages. The loop also catches positions reached
        // without a gesture, such as the end of a smooth scroll.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateTabSelection();
            scrollHandler.sendEmptyMessageDelayed(0, 300);
        }
    };

    /**
     * One listener serves both the top bar and the page 0 buttons, so back and share behave the
     * same from either place. Each tab click records its analytics event after switching.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.living_detail_top_back: // 返回
                case R.id.living_course_back:
                    finish();
                    break;
                case R.id.living_detail_top_share: // 分享
                case R.id.living_course_share:
                    showShareDialog();
                    break;
                case R.id.living_detail_top_intro: // 课程
                    switchSection(Section.SECTION_COURSE);
                    AnalyticsUtils.trackEventName("b_liveclass_intro_coursetab");
                    break;
                case R.id.living_detail_top_plan: // 计划
                    switchSection(Section.SECTION_OUTLINE);
                    AnalyticsUtils.trackEventName("b_liveclass_intro_outlinetab");
                    break;
                case R.id.living_detail_top_teacher: // 老师
                    switchSection(Section.SECTION_TEACHER);
                    AnalyticsUtils.trackEventName("b_liveclass_intro_teachertab");
                    break;
                case R.id.iv_note: // 播放或暂停音乐
                    // A running rotation stands for playing music, so the same icon toggles
                    // between stopNoteAudio and startNoteAudio.
                    if (rotationAnimator.isRunning()) { //正在旋转
                        stopNoteAudio();
                    } else {
                        startNoteAudio();
                    }
                    break;
                case R.id.living_detail_buy: // 购买
                    AnalyticsUtils.trackEventName("b_liveclass_classintro_submit_click");
                    goToBuy();
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        shareService = (ShareService2) getSystemService("service_share");

        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        // getArguments() is null when the fragment was created without a Bundle, and the id must
        // be stored under "living_task_class_id".
        classId = getArguments().getString("living_task_class_id");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_livingcourse_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The animator is created here, before the load, so the startNoteAudio call inside
        // initTabViews finds it ready. It does not start until music is known to exist.
        startNoteRotation();
        // Type 1 is the request type that onProcess and onGet branch on; onProcess reads the class
        // id back as params[0].
        loadData(1, 2, classId);
    }

    private void startNoteRotation() {
        // Turns from the current angle to 360 degrees, taking 5 s per cycle at a constant rate and
        // repeating without end. Starting from 0, each cycle is one full turn.
        rotationAnimator = ObjectAnimator.ofFloat(noteImage, "rotation", new float[]{noteImage.getRotation(), 360.0F});
        rotationAnimator.setDuration(5000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    private void adjustNoteMargin(int scrollY) {
        // Maps the page 0 scroll onto 0..1 over the first 120 dp (30 dp times 4), then clamps it.
        // With ONE_DP of 3 px, scrollY 180 gives 180 / 90 / 4 = 0.5, so the margin is 210 + 45 =
        // 255 px. Any scroll of 360 px or more gives the full 300 px.
        float scrollPercent = scrollY / (Units.ONE_DP * 30.0F) / 4.0F; // 滑动范围 0~1   0~120
        if (scrollPercent > 1) scrollPercent = 1;
        int marginTop = 70 * Units.ONE_DP + (int) (30 * Units.ONE_DP * scrollPercent);
        // Writing the margin and requesting layout only when it changes keeps repeated scroll
        // callbacks at the same offset from forcing relayouts.
        if (((RelativeLayout.LayoutParams) noteImage.getLayoutParams()).topMargin != marginTop) {
            ((RelativeLayout.LayoutParams) noteImage.getLayoutParams()).topMargin = marginTop;
            noteImage.requestLayout();
        }
    }

    private void showShareDialog() {
        // Without share data there is nothing to send, so the tap is ignored. initTabViews also
        // shows the share buttons only when share exists and its isShow is true.
        if (detail != null && detail.share != null) {
            final ShareDialog dialog = (ShareDialog) BaseDialog.createCenterDialog(getActivity(), ShareDialog.class, DensityUtils.dip2px(10));
            dialog.setShareListener(new ShareDialog.ShareListener() {
                @Override
                public void onShare(int type) {
                    ShareContent shareContent = new ShareContent();
                    shareContent.title = detail.share.title;
                    shareContent.content = detail.share.content;
                    shareContent.summary = detail.share.content;
                    shareContent.imageUrl = detail.share.img;
                    shareContent.imageUrl = detail.share.img;
                    shareContent.thumbUrl = detail.share.img;
                    shareContent.appName = "学习助手";
                    shareContent.url = "http://share.example";

                    // Types 1 to 4 pick the share target. Any other value shares nothing but still
                    // dismisses the dialog.
                    if (type == 1) {
                        shareService.shareToWechat(getActivity(), shareContent, null);
                    } else if (type == 2) {
                        shareService.shareToWechatMoments(getActivity(), shareContent, null);
                    } else if (type == 3) {
                        shareService.shareToQQ(getActivity(), shareContent, null);
                    } else if (type == 4) {
                        shareService.shareToQQZone(getActivity(), shareContent, null);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show(this);
        }
    }

    private void goToBuy() {
        // Before the detail loads, the buy tap does nothing. Afterwards the order screen receives
        // the three ids plus a marker of where the purchase started.
        if (detail != null) {
            Bundle bundle = new Bundle();
            bundle.putString("params_class_id", detail.classId);
            bundle.putString("params_course_id", detail.courseId);
            bundle.putString("params_product_id", detail.productId);
            bundle.putString("params_from", "from_class_detail");

            LiveOrderFragment courseOrderFragment = newFragment(getActivity(), LiveOrderFragment.class);
            courseOrderFragment.setArguments(bundle);
            showFragment(courseOrderFragment);
        }
    }

    private void showPrice() {
        String price = detail.price;
        // Appends the yuan unit to the server's price text, so "99" shows as "99元".
        priceText.setText(price + "元");
    }

    private void showCourseInfo() {
        // Concatenating with "" turns the count into a String for setText.
        joinersCountText.setText("" + detail.joinNum);
        joinLayout.setCoverSize(DensityUtils.dip2px(30), DensityUtils.dip2px(30), DensityUtils.dip2px(25), 0);
        joinLayout.setCoverImages(detail.joinHeadImg, 6);

        // Wraps the name in dashes, so "Math" shows as "- Math -".
        nameText.setText("- " + detail.courseName + " -");
        timeText.setText(detail.courseDate);
    }

    // 更新标题栏透明度
    private void updateTitleAlpha(int scrollY) {
        // Fades the top bar in as page 0 scrolls. With a 150 px bar, scrollY 75 gives alpha 0.5;
        // scrollY 150 or more gives 1 or higher, because the ratio is not clamped here.
        float alpha = (float) scrollY / topView.getHeight();
        if (topView.getAlpha() != alpha) {
            ViewCompat.setAlpha(topView, alpha);
        }
    }

    // 更新顶部分段选中区域
    private void updateTabSelection() {
        // Remembered so the outline analytics event below fires only on the transition into that
        // section.
        Section previousSection = currentSection;
        // Page 0 always means the course section; on page 1 the choice depends on how far that
        // page is scrolled.
        if (viewPager.getCurrentItem() == 0) {
            currentSection = Section.SECTION_COURSE;
        } else {
            int curRootHeight = pagerAdapter.getScrollView(1).getScrollY();
            // The teacher header counts as reached once it is within one top-bar height of the
            // top. With the header at 1200 px and a 150 px bar, the threshold is 1050, so scrollY
            // 1050 selects teachers and 1049 selects the plan.
            if (curRootHeight >= teacherView.getTop() - topView.getHeight()) {
                currentSection = Section.SECTION_TEACHER;
            } else {
                currentSection = Section.SECTION_OUTLINE;
            }
        }

        // The section is stored before this check, so currentSection stays up to date even when
        // the tab views are missing.
        if (introTab == null || planTab == null || teacherTab == null) {
            return;
        }

        if (currentSection == Section.SECTION_COURSE) {
            introTab.setSelected(true);
            planTab.setSelected(false);
            teacherTab.setSelected(false);
        } else if (currentSection == Section.SECTION_OUTLINE) {
            // This event is sent once each time the outline section becomes current.
            if (previousSection != Section.SECTION_OUTLINE) {
                AnalyticsUtils.trackEventName("b_liveclass_classintro_schedule_load");
            }
            introTab.setSelected(false);
            planTab.setSelected(true);
            teacherTab.setSelected(false);
        } else {
            introTab.setSelected(false);
            planTab.setSelected(false);
            teacherTab.setSelected(true);
        }

    }

    /**
     * Scrolls or pages to the chosen section, then refreshes the highlight. Tapping the course tab
     * while already on page 0 returns before the refresh.
     */
    private void switchSection(Section section) {
        switch (section) {
            case SECTION_COURSE:
                if (viewPager.getCurrentItem() == 0) {
                    return;
                } else {
                    // Both pages are reset to their tops, so returning to page 1 later starts at
                    // the plan rather than the old offset.
                    pagerAdapter.getScrollView(0).fullScroll(ScrollView.FOCUS_UP);
                    pagerAdapter.getScrollView(1).fullScroll(ScrollView.FOCUS_UP);
                    viewPager.setCurrentItem(0);
                }
                break;
            case SECTION_OUTLINE:
                if (viewPager.getCurrentItem() == 0) {
                    // Page 0 is scrolled to its bottom before paging. The page 1 reset is posted
                    // so that it runs after the pager has handled the page change.
                    pagerAdapter.getScrollView(0).fullScroll(ScrollView.FOCUS_DOWN);
                    viewPager.setCurrentItem(1);
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            pagerAdapter.getScrollView(1).fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                } else if (viewPager.getCurrentItem() == 1) {
                    // Already on page 1: page 1 is scrolled back to the plan only when the teacher
                    // part is showing. Inside the plan part, nothing moves.
                    if (currentSection == Section.SECTION_TEACHER) {
                        pagerAdapter.getScrollView(0).fullScroll(ScrollView.FOCUS_DOWN);
                        pagerAdapter.getScrollView(1).fullScroll(ScrollView.FOCUS_UP);
                    }
                }
                break;

            case SECTION_TEACHER:
                if (viewPager.getCurrentItem() == 0) { //第一页，切换至第二页后滚动至老师位置
                    viewPager.setCurrentItem(1);
                    // The scroll to the teacher header waits until the page switch is processed.
                    // The extra updateTabSelection reflects the state at that moment, and the 300
                    // ms loop catches the end of the smooth scroll.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            pagerAdapter.getScrollView(0).fullScroll(ScrollView.FOCUS_DOWN);
                            pagerAdapter.getScrollView(1).smoothScrollTo(0, teacherView.getTop() - topView.getHeight());
                            updateTabSelection();
                        }
                    });
                } else if (viewPager.getCurrentItem() == 1) { //在第二页，直接滚动至老师位置
                    pagerAdapter.getScrollView(0).fullScroll(ScrollView.FOCUS_DOWN);
                    pagerAdapter.getScrollView(1).smoothScrollTo(0, teacherView.getTop() - topView.getHeight());
                }
                break;

        }

        // Runs right after the scroll and page calls. During a smooth scroll it may still show the
        // old section until a later refresh.
        updateTabSelection();
    }

    /**
     * Builds both pages from detail, so it must run only after detail is set, as onGet does. Each
     * step that uses a view found here comes after that view's lookup.
     */
    private void initTabViews() {
        List<View> viewList = new ArrayList<View>();

        // 课程
        courseTabView = View.inflate(getActivity(), R.layout.layout_livingcourse_tab_course, null);
        courseInfoLayout = (RelativeLayout) courseTabView.findViewById(R.id.rl_course_info);
        joinersCountText = (TextView) courseTabView.findViewById(R.id.living_joiners_count);
        joinLayout = (CoverRelativeLayout) courseTabView.findViewById(R.id.living_detail_join);
        courseShareButton = (ImageView) courseTabView.findViewById(R.id.living_course_share);
        courseBackButton = (ImageView) courseTabView.findViewById(R.id.living_course_back);
        timeText = (TextView) courseTabView.findViewById(R.id.living_detail_time);
        nameText = (TextView) courseTabView.findViewById(R.id.living_detail_name);
        hintText = (TextView) courseTabView.findViewById(R.id.tv_living_hint);

        // 计划、老师
        outlineTabView = View.inflate(getActivity(), R.layout.layout_livingcourse_tab_outline_teacher, null);

        courseEndTip = outlineTabView.findViewById(R.id.tv_detail_course_end_tip);
        // When hasOpenClass is true, page 1 shows the course-end tip; otherwise the tip is removed
        // from layout with GONE.
        if (detail.hasOpenClass) {
            courseEndTip.setVisibility(View.VISIBLE);
        } else {
            courseEndTip.setVisibility(View.GONE);
        }

        imageContainer = (LinearLayout) courseTabView.findViewById(R.id.ll_image_container);
        priceText = (TextView) courseTabView.findViewById(R.id.living_detail_price);

        // Needs imageContainer, assigned just above, and detail's image list.
        loadDetailImages();

        courseList = (AccuracListView) outlineTabView.findViewById(R.id.living_detail_course_list);
        teacherList = (AccuracListView) outlineTabView.findViewById(R.id.living_detail_teacher_list);
        coursePlanText = (TextView) outlineTabView.findViewById(R.id.living_detail_course_plan);
        teacherView = outlineTabView.findViewById(R.id.living_detail_teacher);

        viewList.add(courseTabView);
        viewList.add(outlineTabView);

        // The pager gets its adapter here. getScrollView and the page callbacks only work from
        // this point on, which is why scrollHandler is started at the end of this method.
        pagerAdapter = new InnerScrollAdapter(getContext(), viewPager, viewList);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setScrollListener(scrollListener);

        viewPager.setOnPageChangeListener(pageChangeListener);
        // pageChangeListener reads this value back and switches the pull-down text at an offset of
        // 1 - 0.3 = 0.7.
        viewPager.setMinPageOffset(0.3f);
        viewPager.setOffscreenPageLimit(3);

        updateTabSelection();

        // 老师
        TeacherItemAdapter teacherAdapter = new TeacherItemAdapter(getActivity());
        // Each teacher row's side and background depend on its position; see TeacherItemAdapter.
        teacherAdapter.setItems(detail.teacherList);
        teacherList.setAdapter(teacherAdapter);

        //课程计划
        CourseItemAdapter adapter = new CourseItemAdapter(getActivity());
        adapter.setItems(detail.classList);
        // After the plan list is bound, the course info block's top margin is set to the pager
        // height minus 179 dp (120 + 14 + 45). With ONE_DP of 3 px and a 1800 px pager, that gives
        // 1800 - 537 = 1263 px. getHeight() returns 0 if the pager has not been laid out yet.
        courseList.setAdapter(adapter);

        ((RelativeLayout.LayoutParams) courseInfoLayout.getLayoutParams()).topMargin =
                viewPager.getHeight() - Units.ONE_DP * 120 - Units.ONE_DP * 14 - Units.ONE_DP * 45;

        showCourseInfo();
        showPrice();
        outlineTabText.setText("计划");
        hintText.setText("上拉查看课程计划");
        coursePlanText.setText("- 课程计划 -");
        titleText.setText("" + detail.courseName);

        // Bought takes priority over sold out. Either state disables the button and greys its
        // text; otherwise the button is enabled with white text.
        if (detail.isBuy) {
            buyButton.setEnabled(false);
            buyButton.setText("已购买");
            buyButton.setTextColor(Color.parseColor("#B6C6D4"));
        } else if (detail.sellOut) {
            buyButton.setEnabled(false);
            buyButton.setText("已售罄");
            buyButton.setTextColor(Color.parseColor("#B6C6D4"));
        } else {
            buyButton.setEnabled(true);
            buyButton.setText("立即购买");
            buyButton.setTextColor(Color.parseColor("#ffffff"));
        }

        // 是否能分享
        if (detail.share != null && detail.share.isShow) {
            courseShareButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            courseShareButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }

        // Listeners are attached only here, so taps on these views do nothing until the detail has
        // loaded.
        introTab.setOnClickListener(clickListener);
        planTab.setOnClickListener(clickListener);
        teacherTab.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        noteImage.setOnClickListener(clickListener);

        courseBackButton.setOnClickListener(clickListener);
        courseShareButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        //播放音乐
        if (TextUtils.isEmpty(detail.bgMusic)) {
            // Without music the note icon is hidden, so it cannot be tapped to play.
            noteImage.setVisibility(View.GONE);
        } else {
            noteImage.setVisibility(View.VISIBLE);
            // When the class has music, it starts playing as soon as the detail is shown.
            startNoteAudio();
        }

        // Starts the 300 ms highlight loop in scrollHandler. From here on, updateTabSelection
        // keeps running until the view is destroyed.
        scrollHandler.sendEmptyMessage(0);
    }

    /**
     * Toggles the page 0 hint and fades the pull-down prompt while the user drags from page 1 back
     * toward page 0.
     */
    private VerticalViewPager.PageChangeListener pageChangeListener = new VerticalViewPager.PageChangeListener() {
        // The last offset seen. A smaller new value means the drag is moving back toward page 0.
        private float previousOffset = 0;

        @Override
        public void onPageSelected(final int position) {
            if (position == 0) {
                hintText.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                hintText.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int curItem = viewPager.getCurrentItem();

            // An offset of 0 means the pager has settled on a page, so the prompt is hidden.
            if (positionOffset == 0) {
                pullDownText.setAlpha(0);
            } else if ((curItem == 1) && (positionOffset < previousOffset)) {
                // Alpha grows as the offset falls: offset 0.9 gives 0.7, and offset 0.6 gives 1.0.
                float scale = 1.6f - positionOffset;
                scale = Math.max(0, scale);
                ViewHelper.setAlpha(pullDownText, scale);
                // With a min page offset of 0.3, offsets below 0.7 show the release prompt, and
                // 0.7 or more show the pull prompt.
                if (positionOffset < 1 - viewPager.getMinPageOffset()) {
                    pullDownText.setText("释放回到课程详情");
                } else {
                    pullDownText.setText("下拉查看课程详情");
                }
            }
            previousOffset = positionOffset;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Page 0 scrolls update the bar fade and the note position on every callback, but the tab
     * highlight only on gestures. Programmatic scrolls are left to the 300 ms loop.
     */
    private ScrollListener scrollListener = new ScrollListener() {
        @Override
        public void onScrolled(InnerScrollView scrollView, int pagePos, boolean gesture, int scrollX, int scrollY,
                               int oldScrollX, int oldScrollY) {
            if (pagePos == 0) {
                // 如果处于第一页，更新titleBar的透明度
                updateTitleAlpha(scrollY);

                //调整播放动画位置
                adjustNoteMargin(scrollY);
                if (gesture) {
                    updateTabSelection();
                }
            }
            if (pagePos == 1) {
                // Both branches refresh the highlight, so any gesture scroll on page 1 recomputes
                // it; updateTabSelection applies the teacher threshold itself.
                if (gesture) { //手势滑动时刷新
                    if (scrollY >= teacherView.getTop() - topView.getHeight()) {
                        updateTabSelection();
                    } else {
                        updateTabSelection();
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(InnerScrollView scrollView, int pagePos, int currentScrollState) {

        }
    };

    /**
     * Does nothing before the load or for classes without music. The animator check covers calls
     * made after onDestroyViewImpl has cleared it.
     */
    private void startNoteAudio() {
        if (detail != null && !TextUtils.isEmpty(detail.bgMusic)) {
            if (rotationAnimator != null) {
                rotationAnimator.start();
            }
            bgAudioService.showToast(detail.bgMusic, true);
        }
    }

    /**
     * Uses the same guards as startNoteAudio. end() stops the rotation and jumps the note to its
     * final angle.
     */
    private void stopNoteAudio() {
        if (detail != null && !TextUtils.isEmpty(detail.bgMusic)) {
            if (rotationAnimator != null) {
                rotationAnimator.end();
            }
            bgAudioService.onBackPressed();
        }
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // Needs isInited, a loaded detail and music. Otherwise, visibility changes leave the audio
        // alone.
        if (isInited() && detail != null && !TextUtils.isEmpty(detail.bgMusic)) {
            if (visibleToUser) {
                startNoteAudio();
            } else {
                stopNoteAudio();
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        stopNoteAudio();
        super.onDestroyImpl();
    }

    @Override
    public DataResponse onProcess(int type, int what, Object... params) {
        super.onProcess(type, what, params);
        DataResponse returnObj = null;
        if (type == 1) {
            // params[0] is the class id passed to loadData and must be a String.
            String url = ApiUrls.getClassDetailsUrl((String) params[0]);
            returnObj = new RequestBuilder<ProductDetail>().get(url, new ProductDetail(), -1L);
            ProductDetail result = (ProductDetail) returnObj;
            if (result != null) {
                // Fetches each description image with Glide's blocking get() at its declared width
                // and height, so the images load before onGet builds the views. A failed or
                // interrupted image is printed and skipped, and the rest continue.
                for (ProductDetail.DetailImage img : result.courseDescImgList) {
                    // 同步预加载课程图片
                    try {
                        Glide.with(getContext()).load(img.url).into(img.width, img.height).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Null for any type other than 1.
        return returnObj;
    }

    @Override
    public void onGet(int type, int what, DataResponse result, Object... params) {
        super.onGet(type, what, result, params);
        if (type == 1) {
            AnalyticsUtils.trackEventName("b_liveclass_classintro_load");
            // Stores the result before initTabViews, which reads detail throughout.
            detail = (ProductDetail) result;
            initTabViews();
        }
    }

    @Override
    public void onFail(int type, int what, DataResponse result, Object... params) {
        super.onFail(type, what, result, params);
    }

    /**
     * Each image spans the screen width and keeps its aspect ratio: on a 1080 px screen, a 750 ×
     * 500 image gets a height of 1080 × 500 / 750 = 720 px. Clearing the container first keeps a
     * second call from adding duplicates.
     */
    private void loadDetailImages() {
        if (detail != null) { // 课程图片
            imageContainer.removeAllViews();
            for (ProductDetail.DetailImage image : detail.courseDescImgList) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                int screenWidth = DensityUtils.getScreenWidth(getActivity());
                int height = (int) (screenWidth * (1.f * image.height / image.width));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));

                Glide.with(getActivity()).load(image.url).into(imageView);

                imageContainer.addView(imageView);
            }
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        // A successful purchase broadcast closes this detail screen.
        if ("com.cyvorio.rc.action_living_pay_success".equals(action)) { //购买成功
            finish();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();

        // Removing the pending messages ends the 300 ms loop before the field is cleared.
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
            scrollHandler = null;
        }

        // end() stops the endless rotation. Clearing the field makes startNoteAudio and
        // stopNoteAudio skip the animator from then on.
        if (rotationAnimator != null) {
            rotationAnimator.end();
            rotationAnimator = null;
        }
        // Plays a bundled audio file through the fragment helper when the view is torn down.
        getUIFragmentHelper().playAudio("music/fem_talk.mp3", true);
    }

    // 课程、课程计划、老师分段区域
    enum Section {
        /**
         * Same order as the three top tabs: intro, plan, teacher.
         */
        SECTION_COURSE,
        SECTION_OUTLINE,
        SECTION_TEACHER;
    }

    /**
     * Binds teacher rows whose image side alternates from row to row.
     */
    private class TeacherItemAdapter extends BaseListAdapter<ProductDetail.TeacherInfo> {
        public TeacherItemAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // Each row's views are inflated and looked up once, then reused through the ViewHolder
            // tag.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.layout_living_detail_teacher_item, null);
                holder = new ViewHolder();
                view.setTag(holder);

                holder.teacherImageBg = (ImageView) view.findViewById(R.id.teacher_image_bg);
                holder.teacherImage = (ImageView) view.findViewById(R.id.teacher_image);
                holder.teacherDescText = (TextView) view.findViewById(R.id.teacher_desc);
                holder.teacherName = (TextView) view.findViewById(R.id.teacher_name);
                holder.teacherLabel1 = (TextView) view.findViewById(R.id.teacher_label1);
                holder.teacherLabel2 = (TextView) view.findViewById(R.id.teacher_label2);
                holder.teacherInfoView = view.findViewById(R.id.teacher_info);
                holder.teacherDividerView = view.findViewById(R.id.teacher_divider);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) holder.teacherImageBg.getLayoutParams();
            RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) holder.teacherInfoView.getLayoutParams();
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.teacherImage.getLayoutParams();
            RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) holder.teacherDividerView.getLayoutParams();

            // Even rows put the image, background and divider on the right and indent the text 130
            // dp from the right. Odd rows mirror this with a 144 dp left indent. Setting the
            // opposite rule to 0 clears it, because a recycled view may still carry the other
            // side's rule.
            if (position % 2 == 0) {
                bgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dividerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                bgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                dividerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

                infoParams.leftMargin = DensityUtils.dip2px(14);
                infoParams.rightMargin = DensityUtils.dip2px(130);
            } else {
                bgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                dividerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                bgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                dividerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

                infoParams.leftMargin = DensityUtils.dip2px(144);
                infoParams.rightMargin = DensityUtils.dip2px(0);
            }

            if (position == getCount() - 1) { //最后一条不显示分割线
                holder.teacherDividerView.setVisibility(View.GONE);
            } else {
                holder.teacherDividerView.setVisibility(View.VISIBLE);
            }

            // Backgrounds cycle every four rows, so position 5 reuses position 1's background (5 %
            // 4 = 1).
            if (position % 4 == 0) {
                holder.teacherImageBg.setImageResource(R.drawable.bg_living_teacher_bg_0);
            } else if (position % 4 == 1) {
                holder.teacherImageBg.setImageResource(R.drawable.bg_living_teacher_bg_1);
            } else if (position % 4 == 2) {
                holder.teacherImageBg.setImageResource(R.drawable.bg_living_teacher_bg_2);
            } else if (position % 4 == 3) {
                holder.teacherImageBg.setImageResource(R.drawable.bg_living_teacher_bg_3);
            }

            ProductDetail.TeacherInfo info = getItem(position);
            holder.teacherName.setText(info.teacherName);
            holder.teacherDescText.setText(info.desc);

            // Shows up to two tags. Each label appears only if its tag exists and is non-empty,
            // and any tags after the second are ignored.
            if ((info.tips == null) || (info.tips.size() == 0)) {
                holder.teacherLabel1.setVisibility(View.GONE);
                holder.teacherLabel2.setVisibility(View.GONE);
            } else {
                if (info.tips.size() > 0 && !TextUtils.isEmpty(info.tips.get(0))) {
                    holder.teacherLabel1.setText(info.tips.get(0));
                    holder.teacherLabel1.setVisibility(View.VISIBLE);
                } else {
                    holder.teacherLabel1.setVisibility(View.GONE);
                }
                if (info.tips.size() > 1 && !TextUtils.isEmpty(info.tips.get(1))) {
                    holder.teacherLabel2.setText(info.tips.get(1));
                    holder.teacherLabel2.setVisibility(View.VISIBLE);
                } else {
                    holder.teacherLabel2.setVisibility(View.GONE);
                }
            }

            // 加载老师头像
            ImageLoader.getInstance().loadImage(info.headImg, holder.teacherImage, R.drawable.icon_living_teacher_default);
            return view;
        }
    }


    /**
     * Binds the lesson plan rows.
     */
    private class CourseItemAdapter extends BaseListAdapter<ProductDetail.ClassItem> {
        public CourseItemAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.layout_living_detail_course_item, null);
                holder = new ViewHolder();

                holder.numberText = (TextView) view.findViewById(R.id.course_item_no);
                holder.courseNameText = (TextView) view.findViewById(R.id.course_item_name);
                holder.courseEndView = view.findViewById(R.id.course_item_end);
                holder.courseModsText = (TextView) view.findViewById(R.id.course_item_mods);
                holder.courseTimeText = (TextView) view.findViewById(R.id.course_item_time);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ProductDetail.ClassItem info = getItem(position);
            holder.courseNameText.setText(info.name);
            holder.courseModsText.setText(info.modTag);
            // Numbers are 1-based, so position 0 shows "1".
            holder.numberText.setText("" + (position + 1));

            // Status 0 shows the lesson in the darker colour without the end mark. Any other
            // status greys the lesson out and shows the end mark.
            if (info.status == 0) {
                holder.courseEndView.setVisibility(View.GONE);
                holder.courseNameText.setTextColor(LivingCourseFragment.this.getResources().getColor(com.cyvorio.dotread.R.color.color_728BA3));
                holder.courseModsText.setTextColor(LivingCourseFragment.this.getResources().getColor(com.cyvorio.dotread.R.color.color_728BA3));
            } else {
                holder.courseNameText.setTextColor(LivingCourseFragment.this.getResources().getColor(com.cyvorio.dotread.R.color.color_B7C6D4));
                holder.courseModsText.setTextColor(LivingCourseFragment.this.getResources().getColor(com.cyvorio.dotread.R.color.color_B7C6D4));
                holder.courseEndView.setVisibility(View.VISIBLE);
            }
            // An empty or missing duration hides the time text instead of showing it blank.
            if (!TextUtils.isEmpty(info.courseDuration)) {
                holder.courseTimeText.setText(info.courseDuration);
                holder.courseTimeText.setVisibility(View.VISIBLE);
            } else {
                holder.courseTimeText.setVisibility(View.GONE);
            }

            return view;
        }

    }

    /**
     * Shared by both adapters. A teacher row fills only the teacher fields and a lesson row only
     * the course fields; the rest stay null.
     */
    public class ViewHolder {
        public TextView numberText; //序号
        public TextView courseNameText;
        public View courseEndView;
        public TextView courseModsText;
        public TextView courseTimeText;
        public ImageView teacherImageBg;
        public ImageView teacherImage;
        public TextView teacherName;
        public TextView teacherDescText;
        public TextView teacherLabel1, teacherLabel2;
        public View teacherInfoView;
        public View teacherDividerView;
    }

}
