/*
 * Shows the detail page of a live course whose id comes from the fragment arguments. After the
 * view is created, loadData(1, …) runs onProcess, which fetches a ProductDetail and preloads its
 * description images through Glide; onGet then stores it in courseInfo and calls initTabs, which
 * builds a two-page vertical pager (course intro, then outline and teachers), the lists, the buy
 * and share controls and the rotating music note. The top tabs show which region is in view:
 * currentSection is recomputed from the pager page and the second page's scroll offset on scroll
 * events, after tab jumps and on a 300 ms handler loop. Most methods that touch views or
 * courseInfo assume initTabs has already run.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.bumptech.glide.Glide;
import com.solsabex.coretext.model.Units;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.framework.app.widget.AccuracListView;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.rc.base.bean.ProductDetail;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.modules.ability.live.ShareDialog;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.living.award.ClassOptionPurchaseFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CoverRelativeLayout;
import com.cyvorio.rc.widgets.VerticalViewPager.InnerScrollView;
import com.cyvorio.rc.widgets.VerticalViewPager.InnerScrollViewPager;
import com.cyvorio.rc.widgets.VerticalViewPager.OnScrollListener;
import com.cyvorio.rc.widgets.VerticalViewPager.InnerScrollAdapter;
import com.cyvorio.rc.widgets.VerticalViewPager.VerticalPagerAdapter;
import com.cyvorio.rc.widgets.VerticalViewPager.VerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 直播课程详情页，包含课程介绍、课程大纲、老师介绍三个区域
 */
public class LivingCourseDetailFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * 课程信息TAB
     */
    private View courseTabView;
    /**
     * 大纲和老师信息TAB
     */
    private View outlineTabView;

    @AttachViewId(R.id.living_detail_top)
    private View topView;
    @AttachViewId(R.id.living_detail_top_intro)
    private View introTab;
    @AttachViewId(R.id.living_detail_top_plan)
    private View planTab;
    @AttachViewId(R.id.living_detail_top_teacher)
    private View teacherTab;
    @AttachViewId(R.id.living_detail_top_name)
    private TextView topNameText;
    @AttachViewId(R.id.living_detail_buy)
    private TextView buyButton;
    @AttachViewId(R.id.viewPager)
    private InnerScrollViewPager contentPager;
    @AttachViewId(R.id.living_detail_top_back)
    private View topBackButton;
    @AttachViewId(R.id.living_detail_top_share)
    private ImageView topShareButton;

    private RelativeLayout courseInfoLayout;
    private TextView joinersCountText;
    private ImageView courseBackIcon;
    private ImageView courseShareIcon;

    private CoverRelativeLayout joinLayout;
    private TextView timeText;
    private TextView courseNameText;

    /**
     * 课程介绍图片容器，数据获取后动态添加
     */
    private LinearLayout imageContainer;
    private TextView priceText;
    private AccuracListView courseListView;
    private AccuracListView teacherListView;
    private View teacherSectionView;
    private VerticalPagerAdapter pagerAdapter;
    /**
     * Kept in a field so the back buttons and the pay-success broadcast can dismiss the dialog
     * before the page finishes.
     */
    private ClassOptionPurchaseFragment payDialog;

    /**
     * Null until onGet receives the type-1 result; the share, pay and audio paths check for null,
     * while initTabs and the methods it calls assume it is set.
     */
    private ProductDetail courseInfo;
    private ShareService2 shareService;

    @SystemService("srv_bg_audio")
    private CommonView audioService;

    @AttachViewId(R.id.iv_note)
    private ImageView noteImage;

    @AttachViewId(R.id.tv_pull_down)
    private TextView pullDownText;
    private TextView hintText;

    private View courseEndTipView;

    /**
     * Built in onViewCreatedImpl, started and ended by the note audio methods, and set to null in
     * onDestroyViewImpl; later audio calls skip it when it is null.
     */
    private ObjectAnimator rotateAnimator;

    /**
     * 课程id，由参数传入
     */
    private String courseId;

    private final int defaultSection = 1;

    /**
     * Holds the region last highlighted; updateSectionSelection keeps the previous value to fire
     * the outline analytics event only when that region is first entered.
     */
    private SectionType currentSection = SectionType.SECTION_COURSE;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // getArguments() must be non-null or this throws; if the id key is missing, courseId stays
        // null and is still passed to the request and the pay dialog.
        super.onCreateImpl(savedInstanceState);
        shareService = (ShareService2) getSystemService("service_share");

        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);

        Bundle mBundle = getArguments();
        courseId = mBundle.getString("living_task_course_id");
    }

    /**
     * 定时刷新顶部TAB的选中状态
     */
    private Handler uiHandler = new Handler() {
        // Re-posts message 0 every 300 ms, so the tab highlight catches up after smooth scrolls
        // that finish after scrollToSection's own refresh. The loop is first started at the end of
        // initTabs, once pagerAdapter exists, and is stopped in onDestroyViewImpl.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateSectionSelection();
            uiHandler.sendEmptyMessageDelayed(0, 300);
        }
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.layout_livingcourse_detail, null);

        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The animator is prepared before the data request so that playNoteAudio, reached from
        // initTabs, has something to start.
        startNoteRotation();
        // Type 1 is the only type onProcess and onGet handle; the course id arrives in onProcess
        // as objects[0].
        loadData(1, 2, courseId);
    }

    private void startNoteRotation() {
        // Rotates from the icon's current angle to 360 degrees over 5 s at constant speed and
        // repeats forever; it is only configured here and first started by playNoteAudio.
        rotateAnimator = ObjectAnimator.ofFloat(noteImage, "rotation", new float[]{noteImage.getRotation(), 360.0F});
        rotateAnimator.setDuration(5000L);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    private void updateNoteMargin(int scrollY) {
        // Moves the note down by up to 30 dp as page 0 scrolls, reaching the full shift after 120
        // dp of scroll. Example with ONE_DP = 3: scrollY 180 gives 180 / 90 / 4 = 0.5, so the
        // margin is 210 + 45 = 255 px; scrollY 400 clamps to 1 and gives 300 px.
        float alpha = (scrollY / (Units.ONE_DP * 30f)) / 4;
        if (alpha > 1f) {
            alpha = 1f;
        }
        // The margin is compared first so that requestLayout runs only when the value really
        // changes, not on every scroll event.
        if (((RelativeLayout.LayoutParams) noteImage.getLayoutParams()).topMargin != 70 * Units.ONE_DP + (int) (alpha * (30 * Units.ONE_DP))) {
            ((RelativeLayout.LayoutParams) noteImage.getLayoutParams()).topMargin = 70 * Units.ONE_DP + (int) (alpha * (30 * Units.ONE_DP));
            noteImage.requestLayout();
        }
    }

    private void showShareDialog() {
        // With no share block, a click does nothing; initTabs also hides both share icons in that
        // case.
        if (null == courseInfo || null == courseInfo.share) {
            return;
        }

        final ShareDialog shareDialog = (ShareDialog) BaseDialog.createCenterDialog(getActivity(),
                ShareDialog.class, DensityUtils.dip2px(10.0F));
        shareDialog.setShareListener(new ShareDialog.ShareListener() {
            @Override
            public void onShare(int type) {

                ShareContent mShareContent = new ShareContent();
                mShareContent.title = courseInfo.share.title;
                mShareContent.text = courseInfo.share.content;
                mShareContent.content = courseInfo.share.content;
                mShareContent.url = courseInfo.share.url;
                mShareContent.imageUrl = courseInfo.share.img;
                mShareContent.thumbUrl = courseInfo.share.img;
                mShareContent.siteName = "示例应用学生端";
                mShareContent.siteUrl = "http://www.example";
                // Share types 1 to 4 go to QQ, QQ Zone, WeChat and WeChat Moments; any other type
                // sends nothing but still dismisses the dialog.
                if (type == 1) {
                    shareService.shareToQQ(getActivity(), mShareContent, null);
                } else if (type == 2) {
                    shareService.shareToQQZone(getActivity(), mShareContent, null);
                } else if (type == 3) {
                    shareService.shareToWechat(getActivity(), mShareContent, null);
                } else if (type == 4) {
                    shareService.shareToWechatMoments(getActivity(), mShareContent, null);
                }

                shareDialog.dismiss();
            }
        });
        shareDialog.show(this);
    }

    /**
     * 显示购买页
     */
    private void showPayDialog() {
        // Before the course data arrives, the buy click does nothing; the dialog gets the course
        // id and the list price as its default.
        if (courseInfo != null) {
            payDialog = (ClassOptionPurchaseFragment) BaseDialog.create(getActivity(),
                    ClassOptionPurchaseFragment.class, 0);
            if (payDialog != null) {
                payDialog.setCourseId(courseId);
                payDialog.setDefaultPrice(courseInfo.price);
                payDialog.setFrom("from_course_detail");
                payDialog.setAlign(8);
                payDialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
                payDialog.setCanceledOnTouchOutside(false);
                payDialog.show(this);
            }
        }
    }

    /**
     * 更新价格信息
     */
    private void updatePriceText() {
        String priceString = courseInfo.price;
        // Appends the "from" suffix to the raw price string, so "99" shows as "99元起"; a null price
        // would show as "null元起" by string concatenation.
        priceText.setText(priceString + "元起");
    }

    private void fillCourseInfo() {
        // The count is concatenated with an empty string to pass text rather than an int resource
        // id; the name is wrapped in dashes, so "Math" shows as "- Math -".
        joinersCountText.setText("" + courseInfo.joinNum);
        joinLayout.setCoverSize(DensityUtils.dip2px(30.0F), DensityUtils.dip2px(30.0F), DensityUtils.dip2px(25.0F), 0);
        joinLayout.setCoverImages(courseInfo.joinHeadImg, 6);
        courseNameText.setText("- " + courseInfo.courseName + " -");
        timeText.setText(courseInfo.courseDate);
    }

    /**
     * 更新顶部透明度
     *
     * @param pageScrollY
     */
    private void updateTopAlpha(int pageScrollY) {
        // Fades the top bar in as page 0 scrolls, as the ratio of scroll to bar height. Example:
        // bar 150 px, scrollY 75, alpha 0.5; at 150 px it is fully opaque, and this method does
        // not clamp values past that.
        float alpha = (pageScrollY / (float) topView.getHeight());
        if (topView.getAlpha() != alpha) {
            ViewCompat.setAlpha(topView, alpha);
        }
    }

    private VerticalViewPager.OnPageChangeListener pageChangeListener = new VerticalViewPager.OnPageChangeListener() {
        float lastOffset = 0f;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Drives the pull-down hint on the second page: it is hidden whenever the offset is 0
            // and shown only while the user drags from page 1 back toward page 0, detected by the
            // offset shrinking since the last callback.
            int pagerPosition = contentPager.getCurrentItem();
            if (positionOffset == 0) {
                pullDownText.setAlpha(0f);
            } else if (pagerPosition == 1 && positionOffset < lastOffset) {
                // Example: offset 0.9 gives alpha 0.7; the hint grows stronger as the drag goes
                // on.
                float alpha = Math.max(0f, 1.6f - positionOffset);
                ViewHelper.setAlpha(pullDownText, alpha);
                // With the min page offset of 0.3 set in initTabs the switch point is 0.7: at
                // offset 0.6 the text says releasing goes back to the course details, at 0.8 it
                // says to pull down.
                if (positionOffset < 1f - contentPager.getMinPageOffset()) {
                    pullDownText.setText("释放回到课程详情");
                } else {
                    pullDownText.setText("下拉查看课程详情");
                }
            }

            // Stored after the checks so the next callback can tell the direction of the drag.
            lastOffset = positionOffset;
        }

        @Override
        public void onPageSelected(int position) {
            // INVISIBLE rather than GONE keeps the hint's space on page 0 while the second page is
            // shown.
            if (position == 0) {
                hintText.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                hintText.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private OnScrollListener pageScrollListener = new OnScrollListener() {
        @Override
        public void onScroll(InnerScrollView view, int pagerIndex, boolean isCurrentScroll, int x, int y, int oldx, int oldy) {
            // Page 0 scrolls always update the top bar alpha and note margin, even for scrolls of
            // a page that is not current, but refresh the tabs only for the current page.
            if (pagerIndex == 0) {
                updateTopAlpha(y);
                updateNoteMargin(y);
                if(isCurrentScroll){
                    updateSectionSelection();
                }
            }
            // On the second page only a scroll of the current page refreshes the tab highlight;
            // updateSectionSelection repeats the teacher-threshold check itself.
            if (pagerIndex == 1 && isCurrentScroll) {
                if (y >= teacherSectionView.getTop() - topView.getHeight()) {
                    updateSectionSelection();
                } else {
                    updateSectionSelection();
                }
            }
        }

        @Override
        public void onScrollStateChanged(InnerScrollView view, int pagerIndex, int scrollState) {
        }
    };

    /**
     * 根据当前离页面顶部的距离设置高亮区域
     */
    private void updateSectionSelection() {
        SectionType previousSection = currentSection;
        // Page 0 always means the course region. On page 1 the teacher region starts once the
        // scroll passes the teacher block's top minus the top bar height; example: teacher top
        // 1200 px and bar 150 px, so scrollY 1050 or more selects teachers and anything lower
        // selects the outline.
        if (contentPager.getCurrentItem() == 0) {
            currentSection = SectionType.SECTION_COURSE;
        } else if (pagerAdapter.getScrollView(1).getScrollY() >= teacherSectionView.getTop() - topView.getHeight()) {
            currentSection = SectionType.SECTION_TEACHER;
        } else {
            currentSection = SectionType.SECTION_OUTLINE;
        }
        // The tab views are null-checked because this also runs from the handler loop; exactly one
        // of the three tabs is selected.
        if (introTab != null && planTab != null && teacherTab != null) {
            if (currentSection == SectionType.SECTION_COURSE) {
                introTab.setSelected(true);
                planTab.setSelected(false);
                teacherTab.setSelected(false);
            } else if (currentSection == SectionType.SECTION_OUTLINE) {
                // This fires only when the outline becomes selected, not on each 300 ms timer
                // tick or scroll event while it stays selected.
                if (previousSection != SectionType.SECTION_OUTLINE) {
                    AnalyticsUtils.trackEventName("b_liveclass_intro_outline_load");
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
    }

    /**
     * 滚动到不同区域
     *
     * @param sectionType
     */
    private void scrollToSection(SectionType sectionType) {
        // Jumps to a region by switching pages and scrolling the inner scroll views, then
        // refreshes the tabs at the end; the course case returns early without that refresh when
        // page 0 is already shown.
        switch (sectionType) {
            case SECTION_COURSE:
                if (contentPager.getCurrentItem() == 0) {
                    return;
                }
                // Both pages are reset to their tops so that going back to page 0 and later to the
                // outline starts from a known position.
                pagerAdapter.getScrollView(0).fullScroll(View.FOCUS_UP);
                pagerAdapter.getScrollView(1).fullScroll(View.FOCUS_UP);
                contentPager.setCurrentItem(0);
                break;
            case SECTION_OUTLINE:
                // From page 1 the outline jump only acts when the teacher region is highlighted;
                // if the outline is already selected nothing scrolls.
                if (contentPager.getCurrentItem() == 0) {
                    //显示课程目录，需要先翻一页再滚动
                    pagerAdapter.getScrollView(0).fullScroll(View.FOCUS_DOWN);
                    contentPager.setCurrentItem(1);
                    // Posted so that scrolling page 1 to the top runs after the pager has
                    // processed the page change.
                    contentPager.post(new Runnable() {
                        @Override
                        public void run() {
                            pagerAdapter.getScrollView(1).fullScroll(View.FOCUS_UP);
                        }
                    });
                } else if (contentPager.getCurrentItem() == 1 && currentSection == SectionType.SECTION_TEACHER) {
                    pagerAdapter.getScrollView(0).fullScroll(View.FOCUS_DOWN);
                    pagerAdapter.getScrollView(1).fullScroll(View.FOCUS_UP);
                }
                break;
            case SECTION_TEACHER:
                if (contentPager.getCurrentItem() == 0) {
                    contentPager.setCurrentItem(1);
                    // Posted for the same reason as the outline case; the target offset puts the
                    // teacher block just below the top bar, matching the threshold
                    // updateSectionSelection uses.
                    contentPager.post(new Runnable() {
                        @Override
                        public void run() {
                            pagerAdapter.getScrollView(0).fullScroll(View.FOCUS_DOWN);
                            pagerAdapter.getScrollView(1).smoothScrollTo(0, teacherSectionView.getTop() - topView.getHeight());
                            updateSectionSelection();
                        }
                    });

                } else if (contentPager.getCurrentItem() == 1) {
                    pagerAdapter.getScrollView(0).fullScroll(View.FOCUS_DOWN);
                    pagerAdapter.getScrollView(1).smoothScrollTo(0, teacherSectionView.getTop() - topView.getHeight());
                }
                break;
        }
        // A smooth scroll may still be running here, so this refresh can show the old region; the
        // 300 ms handler loop corrects it.
        updateSectionSelection();
    }

    /**
     * 初始化课程信息页和大纲老师页，并填充数据
     */
    private void initTabs() {
        // Runs once per successful load from onGet and needs courseInfo set; it inflates both
        // pages, looks up their views, then wires adapters, listeners and playback in that order.
        List<View> tabs = new ArrayList<View>();

        courseTabView = View.inflate(getActivity(), R.layout.layout_livingcourse_tab_course, null);

        courseInfoLayout = (RelativeLayout) courseTabView.findViewById(R.id.rl_course_info);

        joinersCountText = (TextView) courseTabView.findViewById(R.id.living_joiners_count);
        joinLayout = (CoverRelativeLayout) courseTabView.findViewById(R.id.living_detail_join);
        courseShareIcon = (ImageView) courseTabView.findViewById(R.id.living_course_share);
        courseBackIcon = (ImageView) courseTabView.findViewById(R.id.living_course_back);
        timeText = (TextView) courseTabView.findViewById(R.id.living_detail_time);
        courseNameText = (TextView) courseTabView.findViewById(R.id.living_detail_name);
        hintText = (TextView) courseTabView.findViewById(R.id.tv_living_hint);

        outlineTabView = View.inflate(getActivity(), R.layout.layout_livingcourse_tab_outline_teacher, null);
        /**
         * 课程已开课，就加一个标签
         */
        courseEndTipView = outlineTabView.findViewById(R.id.tv_detail_course_end_tip);
        // The tag on the outline page is shown only when the course has already started its
        // classes.
        if (courseInfo.hasOpenClass) {
            courseEndTipView.setVisibility(View.VISIBLE);
        } else {
            courseEndTipView.setVisibility(View.GONE);
        }
        imageContainer = (LinearLayout) courseTabView.findViewById(R.id.ll_image_container);
        priceText = (TextView) courseTabView.findViewById(R.id.living_detail_price);

        // Must come after imageContainer and priceText are looked up, because it fills
        // imageContainer.
        loadCoverImages();

        courseListView = (AccuracListView) outlineTabView.findViewById(R.id.living_detail_course_list);
        teacherListView = (AccuracListView) outlineTabView.findViewById(R.id.living_detail_teacher_list);
        teacherSectionView = outlineTabView.findViewById(R.id.living_detail_teacher);

        //添加不同的TAB，将ScrollView添加到列表
        tabs.add(courseTabView);
        tabs.add(outlineTabView);

        // The list order fixes the page indices: 0 is the course intro and 1 is outline plus
        // teachers, which getScrollView(0) and getScrollView(1) rely on throughout.
        pagerAdapter = new InnerScrollAdapter(getContext(), contentPager, tabs);

        contentPager.setAdapter(pagerAdapter);
        pagerAdapter.setScrollListener(pageScrollListener);
        contentPager.setOnPageChangeListener(pageChangeListener);
        // This 0.3 also sets the 0.7 switch point of the pull-down hint text in
        // pageChangeListener.
        contentPager.setMinPageOffset(0.3f);
        contentPager.setOffscreenPageLimit(3);
        // Runs now while the pager is still on page 0, so it selects the course tab without
        // reading the teacher block position.
        updateSectionSelection();

        final TeacherListAdapter teacherAdapter = new TeacherListAdapter(getActivity());
        teacherAdapter.setItems(courseInfo.teacherList);
        teacherListView.setAdapter(teacherAdapter);
        teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductDetail.TeacherInfo teacherInfo = teacherAdapter.getItem(position);
                // Only teachers flagged isRenew open their course list, which receives both the
                // teacher id and this course id; other rows ignore the click.
                if (teacherInfo.isRenew) {
                    Bundle bundle = new Bundle();
                    bundle.putString("living_task_teacher_id", teacherInfo.teacherId);
                    bundle.putString("living_task_course_id", courseId);

                    TeacherCourseListFragment fragment = newFragment(getActivity(), TeacherCourseListFragment.class);
                    fragment.setArguments(bundle);
                    fragment.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                    showFragment(fragment);
                }
            }
        });

        final CourseListAdapter courseAdapter = new CourseListAdapter(getActivity());
        courseAdapter.setItems(courseInfo.classList);
        courseListView.setAdapter(courseAdapter);
        /**==========================更新下方购物栏的信息==============================**/
        ((RelativeLayout.LayoutParams) courseInfoLayout.getLayoutParams()).topMargin =
                contentPager.getHeight()
                        - 120 * Units.ONE_DP
                        - 14 * Units.ONE_DP
                        - 45 * Units.ONE_DP;
        // The margin set just above places the info card 179 dp above the pager's bottom, so it
        // depends on the pager's height at this point; example with ONE_DP = 3 and a 1920 px
        // pager: 1920 − 360 − 42 − 135 = 1383 px.
        fillCourseInfo();
        updatePriceText();

        topNameText.setText("" + courseInfo.courseName);

        // Three exclusive states with grey text for the disabled ones: already bought wins over
        // sold out, and only the remaining case enables buying.
        if (courseInfo.isBuy) {
            buyButton.setEnabled(false);
            buyButton.setText("已购买");
            buyButton.setTextColor(Color.parseColor("#B6C6D4"));
        } else if (courseInfo.sellOut) {
            buyButton.setEnabled(false);
            buyButton.setText("课程被抢光啦,明天再来吧～");
            buyButton.setTextColor(Color.parseColor("#B6C6D4"));
        } else {
            buyButton.setEnabled(true);
            buyButton.setText("立即购买");
            buyButton.setTextColor(Color.parseColor("#ffffff"));
        }

        /**==========================更新下方购物栏的信息结束==============================**/
        /**==========================分享按钮的信息====================================**/
        if (courseInfo.share != null && courseInfo.share.isShow) {
            // Both share entry points, on the intro page and in the top bar, are shown only when a
            // share block exists and its isShow flag is set.
            courseShareIcon.setVisibility(View.VISIBLE);
            topShareButton.setVisibility(View.VISIBLE);
        } else {
            courseShareIcon.setVisibility(View.GONE);
            topShareButton.setVisibility(View.GONE);
        }
        /**==========================分享按钮的信息结束====================================**/
        introTab.setOnClickListener(tabClickListener);
        planTab.setOnClickListener(tabClickListener);
        teacherTab.setOnClickListener(tabClickListener);
        topBackButton.setOnClickListener(tabClickListener);
        buyButton.setOnClickListener(tabClickListener);
        topShareButton.setOnClickListener(tabClickListener);
        noteImage.setOnClickListener(tabClickListener);
        courseBackIcon.setOnClickListener(tabClickListener);
        courseShareIcon.setOnClickListener(tabClickListener);
        topShareButton.setOnClickListener(tabClickListener);

        // Without background music the note is hidden and no playback starts; otherwise playback
        // begins as soon as the page is built.
        if (TextUtils.isEmpty(courseInfo.bgMusic)) {
            noteImage.setVisibility(View.GONE);
        } else {
            noteImage.setVisibility(View.VISIBLE);
            playNoteAudio();
        }
        // Starts the periodic tab refresh loop; pagerAdapter and teacherSectionView are set by
        // now, so updateSectionSelection can read them.
        uiHandler.sendEmptyMessage(0);
    }

    private void playNoteAudio() {
        // Guarded on loaded data with music so it is harmless before onGet and for courses without
        // music; the animator is skipped once onDestroyViewImpl has cleared it.
        if (courseInfo != null && !TextUtils.isEmpty(courseInfo.bgMusic)) {
            if (rotateAnimator != null) {
                rotateAnimator.start();
            }
            // Hands the music value and true to the background audio service injected under
            // "srv_bg_audio".
            audioService.showToast(courseInfo.bgMusic, true);
        }
    }

    private void pauseNoteAudio() {
        if (courseInfo != null && !TextUtils.isEmpty(courseInfo.bgMusic)) {
            if (rotateAnimator != null) {
                // end() stops the rotation; on the next play, start() runs again with the start
                // angle captured in startNoteRotation.
                rotateAnimator.end();
            }
            audioService.onBackPressed();
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Visibility changes only toggle playback after initialisation and when the course has
        // music, so the note stops while the page is hidden and resumes when it returns.
        if (isInited() && courseInfo != null && !TextUtils.isEmpty(courseInfo.bgMusic)) {
            if (isVisibleToUser) {
                playNoteAudio();
            } else {
                pauseNoteAudio();
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        // Runs after onDestroyViewImpl has already nulled the animator, so only the audio service
        // call still takes effect here.
        pauseNoteAudio();
        super.onDestroyImpl();
    }

    /**
     * One listener serves every clickable control on both pages and the top bar, dispatching on
     * view id; it is attached in initTabs, so nothing responds before the data loads.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.living_detail_top_back:
                case R.id.living_course_back:
                    // An open pay dialog is dismissed before finishing, the same as the
                    // pay-success path in onFriendsDataChange.
                    if (payDialog != null && payDialog.isShown()) {
                        payDialog.dismiss();
                    }
                    finish();
                    break;
                case R.id.living_detail_top_share:
                case R.id.living_course_share:
                    showShareDialog();
                    break;
                case R.id.living_detail_top_intro:
                    scrollToSection(SectionType.SECTION_COURSE);
                    AnalyticsUtils.trackEventName("b_liveclass_intro_coursetab");
                    break;
                case R.id.living_detail_top_plan:
                    scrollToSection(SectionType.SECTION_OUTLINE);
                    AnalyticsUtils.trackEventName("b_liveclass_intro_outlinetab");
                    break;
                case R.id.living_detail_top_teacher:
                    scrollToSection(SectionType.SECTION_TEACHER);
                    AnalyticsUtils.trackEventName("b_liveclass_intro_teachertab");
                    break;
                case R.id.iv_note:
                    // The animator's running state is used as the play/pause flag for the music;
                    // this click path assumes rotateAnimator is non-null, which holds while the
                    // view exists.
                    if (rotateAnimator.isRunning()) {
                        pauseNoteAudio();
                    } else {
                        playNoteAudio();
                    }
                    break;
                case R.id.living_detail_buy:
                    AnalyticsUtils.trackEventName("b_liveclass_intro_submit");

                    // Sends the lc31 stats record with the course id before opening the pay
                    // dialog, so the record is sent even if the dialog cannot be shown.
                    HashMap<String, String> lc31Data = new HashMap<>();
                    lc31Data.put("courseid", courseId);
                    StatsReporter.sendStats("lc31", lc31Data, false);
                    showPayDialog();
                    break;
            }
        }
    };

    @Override
    public DataResponse onProcess(int type, int flag, Object... objects) {
        super.onProcess(type, flag, objects);

        ProductDetail result = null;
        // Only type 1 fetches; any other type returns null.
        if (type == 1) {
            String courseId = (String) objects[0];
            String url = ApiUrls.getCourseDetailUrl(courseId);
            RequestBuilder<ProductDetail> builder = new RequestBuilder<>();
            // Fetches and parses the course detail from the URL built for this id; a null result
            // skips the image preloading and is returned as is.
            result = builder.get(url, new ProductDetail(), -1L);
            if (result != null) {
                for (ProductDetail.DetailImage detailImage : result.courseDescImgList) {
                    try {
                        // Glide's get() waits for each description image to load at its declared
                        // size, so they are cached before onGet builds the page; when the fragment
                        // has no context the preload is skipped, and a failed image is logged
                        // while the loop moves on.
                        if (getContext() != null)
                            Glide.with(getContext())
                                    .load(detailImage.url)
                                    .into(detailImage.width, detailImage.height)
                                    .get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onGet(int type, int flag, DataResponse result, Object... objects) {
        super.onGet(type, flag, result, objects);
        // A successful type-1 load records the analytics event, stores the detail and builds the
        // whole page.
        if (type == 1) {

            AnalyticsUtils.trackEventName("b_liveclass_intro_load");
            courseInfo = (ProductDetail) result;
            initTabs();
        }
    }

    @Override
    public void onFail(int type, int flag, DataResponse result, Object... objects) {
        super.onFail(type, flag, result, objects);
    }

    private void loadCoverImages() {
        if (courseInfo != null) {
            // Cleared first so a repeated call does not stack duplicate images.
            imageContainer.removeAllViews();
            for (ProductDetail.DetailImage detailImage : courseInfo.courseDescImgList) {
                ImageView image = new ImageView(getActivity());
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                int newwidth = DensityUtils.getScreenWidth(getActivity());
                // Scales each image to the full screen width and keeps its aspect ratio. Example:
                // 1080 px screen and a 750×1500 image give 1080 × 2.0 = 2160 px; a width of 0
                // makes the float ratio infinite or NaN, which the int cast turns into
                // Integer.MAX_VALUE or 0.
                int newheight = (int) (newwidth * (detailImage.height * 1.0f / detailImage.width));
                image.setLayoutParams(new LinearLayout.LayoutParams(newwidth, newheight));
                Glide.with(getActivity()).load(detailImage.url).into(image);
                imageContainer.addView(image);
            }
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.ACTION_KEY);
        // A pay-success broadcast closes any open pay dialog and leaves the detail page.
        if ("com.cyvorio.rc.action_living_pay_success".equals(action)) {
            if (payDialog != null && payDialog.isShown()) {
                payDialog.dismiss();
            }
            finish();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Removes pending loop messages and drops the handler, so the 300 ms refresh cannot touch
        // views after they are gone.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        // Ended and released here so the infinite animation stops with the view; the audio methods
        // check for null afterwards.
        if(rotateAnimator != null){
            rotateAnimator.end();
            rotateAnimator = null;
        }
        // Asks the UI helper to play the given audio asset as the view is torn down.
        getUIFragmentHelper().playAudio("music/fem_talk.mp3", true);
    }

    /**
     * The three regions mapped to the intro, plan and teacher tabs; the outline and teacher
     * regions share page 1 and are told apart by scroll offset.
     */
    enum SectionType {
        SECTION_COURSE, SECTION_OUTLINE, SECTION_TEACHER,
    }

    private class CourseListAdapter extends BaseListAdapter<ProductDetail.ClassItem> {

        public CourseListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: a new row is inflated and tagged only when there is no
            // recycled view.
            CourseTabHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_living_detail_course_item, null);
                holder = new CourseTabHolder();

                holder.indexText = (TextView) convertView.findViewById(R.id.course_item_no);
                holder.nameText = (TextView) convertView.findViewById(R.id.course_item_name);
                holder.endTag = convertView.findViewById(R.id.course_item_end);
                holder.modsText = (TextView) convertView.findViewById(R.id.course_item_mods);
                convertView.setTag(holder);
            } else {
                holder = (CourseTabHolder) convertView.getTag();
            }
            ProductDetail.ClassItem courseItem = getItem(position);
            holder.nameText.setText(courseItem.name);
            holder.modsText.setText(courseItem.modTag);
            // Shows a 1-based lesson number, so position 0 displays "1".
            holder.indexText.setText("" + (position + 1));
            // Status 0 marks a lesson that has not ended, with the end tag hidden and darker text;
            // every other status shows the tag and lighter text.
            if (courseItem.status == 0) {
                /**
                 * 没有结课
                 */
                holder.endTag.setVisibility(View.GONE);
                holder.nameText.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_728BA3));
                holder.modsText.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_728BA3));
            } else {
                /*课程已上完*/
                holder.nameText.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_B7C6D4));
                holder.modsText.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_B7C6D4));
                holder.endTag.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    private class TeacherListAdapter extends BaseListAdapter<ProductDetail.TeacherInfo> {

        public TeacherListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseTabHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_living_detail_teacher_item, null);
                holder = new CourseTabHolder();
                // Shares CourseTabHolder with the course list, but fills only the teacher fields.
                convertView.setTag(holder);

                holder.teacherBgImage = (ImageView) convertView.findViewById(R.id.teacher_image_bg);
                holder.teacherImage = (ImageView) convertView.findViewById(R.id.teacher_image);
                holder.teacherDescText = (TextView) convertView.findViewById(R.id.teacher_desc);
                holder.teacherNameText = (TextView) convertView.findViewById(R.id.teacher_name);
                holder.label1Text = (TextView) convertView.findViewById(R.id.teacher_label1);
                holder.label2Text = (TextView) convertView.findViewById(R.id.teacher_label2);
                holder.teacherInfoLayout = convertView.findViewById(R.id.teacher_info);
                holder.dividerView = convertView.findViewById(R.id.teacher_divider);
            } else {
                holder = (CourseTabHolder) convertView.getTag();
            }
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.teacherBgImage.getLayoutParams();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.teacherInfoLayout.getLayoutParams();
            RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) holder.teacherImage.getLayoutParams();
            RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams();
            /**
             * 奇偶项左右交替排列，每四项循环一次背景
             */
            if (position % 2 == 0) {
                // Recycled rows may carry the opposite side's rule, so each branch adds its own
                // alignment and clears the other by passing 0. Even rows put the photo right with
                // the text at 14 dp left and 130 dp right margins; odd rows mirror it with a 144
                // dp left margin.
                lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                lp2.leftMargin = DensityUtils.dip2px(14.0F);
                lp2.rightMargin = DensityUtils.dip2px(130.0F);
            } else {
                lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lp2.leftMargin = DensityUtils.dip2px(144.0F);
                lp2.rightMargin = DensityUtils.dip2px(0.0F);
            }
            // The last row hides its divider; every other row shows it, since a recycled last row
            // may have hidden it.
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            // Backgrounds cycle every four rows, so position 5 gets bg_1 and position 6 gets bg_2.
            if (position % 4 == 0) {
                holder.teacherBgImage.setImageResource(R.drawable.bg_living_teacher_bg_0);
            } else if (position % 4 == 1) {
                holder.teacherBgImage.setImageResource(R.drawable.bg_living_teacher_bg_1);
            } else if (position % 4 == 2) {
                holder.teacherBgImage.setImageResource(R.drawable.bg_living_teacher_bg_2);
            } else if (position % 4 == 3) {
                holder.teacherBgImage.setImageResource(R.drawable.bg_living_teacher_bg_3);
            }

            ProductDetail.TeacherInfo teacherInfo = getItem(position);
            holder.teacherNameText.setText(teacherInfo.teacherName);
            holder.teacherDescText.setText(teacherInfo.desc);

            // Up to two tip labels are shown; a missing, empty or absent tip hides its label, and
            // a null or empty list hides both.
            if (teacherInfo.tips == null || teacherInfo.tips.size() == 0) {
                holder.label1Text.setVisibility(View.GONE);
                holder.label2Text.setVisibility(View.GONE);
            } else {
                if (teacherInfo.tips.size() > 0 && !TextUtils.isEmpty(teacherInfo.tips.get(0))) {
                    holder.label1Text.setText(teacherInfo.tips.get(0));
                    holder.label1Text.setVisibility(View.VISIBLE);
                } else {
                    holder.label1Text.setVisibility(View.GONE);
                }
                if (teacherInfo.tips.size() > 1 && !TextUtils.isEmpty(teacherInfo.tips.get(1))) {
                    holder.label2Text.setText(teacherInfo.tips.get(1));
                    holder.label2Text.setVisibility(View.VISIBLE);
                } else {
                    holder.label2Text.setVisibility(View.GONE);
                }
            }
            // Loads the teacher photo with the default teacher icon as the fallback image.
            ImageLoader.getInstance().loadImage(teacherInfo.headImg, holder.teacherImage, R.drawable.icon_living_teacher_default);
            return convertView;
        }
    }

    /**
     * One holder type for both adapters: course rows use the first four fields and teacher rows
     * the rest, leaving the others null.
     */
    public class CourseTabHolder {
        public TextView indexText;
        public TextView nameText;
        public TextView modsText;
        public View endTag;
        public ImageView teacherBgImage;
        public TextView teacherNameText;
        public TextView teacherDescText;
        public TextView label1Text;
        public TextView label2Text;
        public ImageView teacherImage;
        public View teacherInfoLayout;
        public View dividerView;
    }
}
