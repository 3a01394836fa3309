/*
 * Shows the live-course tab: a swipe-to-refresh list of course cards under a header with an
 * auto-scrolling banner pager. Refreshes and loads go through loadDefaultData, which the adapter
 * and refresh listener trigger. onProcess builds the list request from pageSize, pageIndex and the
 * grade stored under "living_course_grade", and onGet or onFail updates the list, the banners and
 * the empty views. pageIndex and lastPageReached are the paging state shared by those methods. The
 * banner scrolls through bannerHandler messages of what 1 every 3000 ms; touches, tab visibility
 * and view destruction start and stop it.
 */
package com.cyvorio.rc.modules.living;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.CourseListInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.List;

import org.apache.http.NameValuePair;

public class LivingCourseFragment2 extends BaseFragment<MainNavigationFragment> {
    private static final String TAG = LivingCourseFragment2.class.getName();
    @AttachViewId(R.id.ll_empty)
    private View emptyView;
    @AttachViewId(R.id.ll_all_buy)
    private View allBuyView;
    @AttachViewId(R.id.lm_list)
    private LoadMoreListView listView;
    @AttachViewId(R.id.srl_refresh)
    private SwipeRefreshLayout refreshLayout;
    private ViewPager bannerPager;


    private View footerView;
    private LivingCourseAdapter adapter;

    /**
     * Next page to request; reset to 0 on pull-to-refresh and on loads of what 1, and incremented
     * after every page that has courses.
     */
    private int pageIndex = 0;
    /**
     * A page with fewer courses than this is treated as the last one.
     */
    private int pageSize = 100;
    /**
     * Once true, loads of what 2 return early; every other load clears it before requesting.
     */
    private boolean lastPageReached = false;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Checked after each banner tick to decide whether to schedule the next tick.
     */
    private boolean autoScroll = true;

    /**
     * Notified once the grade stored under "living_course_grade" is first filled in from the
     * server response.
     */
    public GradeChangeListener listener;

    public void setListener(GradeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_living_course_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initListView();
        initHeaderView();
        initFooterView();
        StatsReporter.sendStats("s02a", null, false);
    }

    private void initListView() {
        adapter = new LivingCourseAdapter(getActivity(), this);
        // The adapter sizes each card from the full screen width.
        adapter.setWidth(DensityUtils.getScreenWidth(getActivity()));
        listView.setAdapter(adapter);
        // Load status starts false; onGet turns it true after a page with courses and false again
        // when a page comes back short.
        listView.setLoadStatus(false);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color_main));//设置色值
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                // The refresh only requests data when a user name is stored.
                if (!TextUtils.isEmpty(AppUtils.getUserName())) {
                    loadDefaultData(UPDATE_TYPE_DEFAULT);

                }
            }
        });

    }

    private void initHeaderView() {
        View headerView = View.inflate(getContext(), R.layout.head_view_living_course_list, null);
        bannerPager = (ViewPager) headerView.findViewById(R.id.viewPager);
        // Pager width is the screen minus 10 dp on each side, with a 335:110 ratio. Example: 1080
        // px at density 3 gives 1080 - 60 = 1020 px wide and 1020 * 110 / 335 = 334 px tall.
        int viewPagerWidth = DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(10.0f) * 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                viewPagerWidth, (int) (viewPagerWidth * 110.0f / 335.0f));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // A negative page margin lets neighbouring banner pages overlap by 6 dp.
        bannerPager.setPageMargin(DensityUtils.dip2px(-6.0f));
        bannerPager.setLayoutParams(params);
        bannerPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // Disabling the refresh layout stops a horizontal swipe from being taken as a
                    // pull-to-refresh.
                    case MotionEvent.ACTION_MOVE:
                        // 拖动时暂停下拉刷新和自动轮播
                        refreshLayout.setEnabled(false);
                        stopAutoScroll();
                        break;

                    // ACTION_UP falls through to ACTION_CANCEL, so both restore refresh and
                    // restart scrolling.
                    case MotionEvent.ACTION_UP:
                        // 手指离开屏幕
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        startAutoScroll();
                        break;
                }
                // Returning false leaves the event to the pager so swiping still works.
                return false;
            }

        });
        listView.addHeaderView(headerView);
    }

    private void initFooterView() {

        // The footer is only inflated here; onGet adds it to the list when there are enough rows.
        footerView = View.inflate(getContext(), R.layout.foot_view_living_course_list, null);

    }

    @Override
    public void loadDefaultData(int what, Object... objects) {
        // A load of what 2 past the last page does nothing; a load of what 1 restarts from the
        // first page.
        if (2 == what && lastPageReached) {
            return;
        }
        if (1 == what) {
            pageIndex = 0;
        }
        lastPageReached = false;
        super.loadDefaultData(what, objects);
    }

    @Override
    public void onPreAction(int action, int type) {
        // The spinner is shown for type 1 loads only when the list already has items.
        if (type == 1) {
            if (adapter.getCount() > 0) {
                refreshLayout.setRefreshing(true);
            }
        }
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... objects) {
        super.onProcess(action, type, objects);
        // A grade of 0 is passed when the user has not chosen one yet.
        String url = ApiUrls.getLivingCourseListUrl(pageSize, pageIndex,PrefsUtils.getInt("living_course_grade",0));//传入直播grade
        return new RequestBuilder<>().get(url, new CourseListInfo(), -1L);
    }

    @Override
    public void onGet(int action, int type, DataResponse dataResponse, Object... objects) {
        super.onGet(action, type, dataResponse, objects);
        // When the per-user flag "config_setting_is_pure" plus the user name is set, the response
        // is ignored: the list and refresh layout are hidden and only the empty view shows.
        if(PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false)){
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            allBuyView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }else {
            refreshLayout.setRefreshing(false);
            refreshLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            CourseListInfo courseListInfo = (CourseListInfo) dataResponse;
            if (type == 1) {
                // The server's grade is stored only when none is stored yet and the server sends
                // one above 0, so a grade the user picked is never overwritten here.
                int grade = PrefsUtils.getInt("living_course_grade", 0);//记录当前页面用户选择的年级
                //默认第一次进入页面时
                if (grade == 0 && courseListInfo.grade > 0) {
                    //获取到接口返回的年级
                    PrefsUtils.putInt("living_course_grade", courseListInfo.grade);
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            }
            // The banner adapter is rebuilt on every response. Auto-scroll starts only when
            // getCount is above 1, which with the guard above means two or more banners.
            if (courseListInfo.banners != null && courseListInfo.banners.size() > 0) {
                bannerPager.setVisibility(View.VISIBLE);
                bannerAdapter = new BannerPagerAdapter(getActivity(), courseListInfo.banners);
                bannerPager.setAdapter(bannerAdapter);
                if (bannerAdapter.getCount() > 1) {
                    startAutoScroll();
                }
            } else {
                bannerPager.setVisibility(View.GONE);
            }
            //最终有数据
            if (courseListInfo.courses.size() > 0) {
                // Loads other than what 2 scroll back to the top. The scroll is posted so it runs
                // after the list has taken the new items.
                if (type != 2) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPosition(0);
                        }
                    });
                }
                listView.setLoadStatus(true);
                emptyView.setVisibility(View.GONE);
                allBuyView.setVisibility(View.GONE);

                // An append load adds to the existing rows, but replaces them when the list is
                // empty.
                if (type == 2) {
                    if (adapter.getCount() > 0) {
                        adapter.addItems(courseListInfo.courses);
                    } else {
                        adapter.setItems(courseListInfo.courses);
                    }
                } else {
                    adapter.setItems(courseListInfo.courses);
                }
                //没有下一页
                if (courseListInfo.courses.size() < pageSize) {
                    lastPageReached = true;
                    listView.setLoadStatus(false);
                }
                pageIndex++;
            } else {   //暂无直播课
                //也无直播课
                if (type == 2) {
                    if (adapter.getCount() > 0) {
                        showContent();
                        lastPageReached = true;
                        listView.setLoadStatus(false);
                        emptyView.setVisibility(View.GONE);
                        allBuyView.setVisibility(View.GONE);
                    } else {
                        adapter.setItems(null);
                        updateEmptyView("1".equals(courseListInfo.isAllBuy));
                    }
                } else {
                    adapter.setItems(null);
                    updateEmptyView("1".equals(courseListInfo.isAllBuy));
                }
            }
            //移除布局尾
            listView.removeFooterView(footerView);
            Logger.d(TAG,"adapter.getCount():" + adapter.getCount() +" mlistView.getFooterViewsCount():" + listView.getFooterViewsCount());
            if (adapter.getCount() > 1 && footerView != null && listView.getFooterViewsCount()< 2) {
                listView.addFooterView(footerView);
            }
        }
    }

    /**
     * Shows exactly one of the two empty-state views: the all-bought view when allBought is true,
     * otherwise the plain empty view.
     */
    private void updateEmptyView(boolean allBought) {
        if (allBought) {
            emptyView.setVisibility(View.GONE);
            allBuyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            allBuyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onFail(int action, int type, DataResponse dataResponse, Object... objects) {
        // On failure the spinner stops; rows already loaded stay visible, and an empty list shows
        // the empty view.
        showContent();
        refreshLayout.setRefreshing(false);
        if (adapter.getCount() > 0) {
            showContent();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            allBuyView.setVisibility(View.GONE);
        }
    }


    /**
     * Bound to the main looper so the page changes in handleBannerMessage run on the UI thread.
     */
    private Handler bannerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleBannerMessage(msg);
        }
    };

    /**
     * Each message of what 1 moves the pager one page forward and then schedules the next tick.
     * With a single banner the count is 1, so from page 0 the next value 1 equals the count and
     * the pager jumps back to 0 without animation.
     */
    private void handleBannerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    // Once the activity is gone the loop ends here, because no next tick is
                    // scheduled.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    int value = bannerPager.getCurrentItem();
                    value++;
                    if (bannerPager.getAdapter() != null) {
                        if (value == bannerPager.getAdapter().getCount()) {
                            bannerPager.setCurrentItem(0, false);
                        } else {
                            bannerPager.setCurrentItem(value, true);
                        }
                    } else {
                        bannerPager.setCurrentItem(value, true);
                    }
                    // Removing pending ticks before sending keeps at most one scheduled, so
                    // scrolling does not speed up.
                    bannerHandler.removeMessages(1);
                    if (autoScroll) {
                        bannerHandler.sendEmptyMessageDelayed(1, 3000);
                    }
                } catch (Exception e) {
                    Logger.e("yangzc", e.toString(), e);
                }
                break;
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // isInited guards against toggling scrolling before the views exist.
        if (bannerHandler != null && isInited()) {
            if (isVisibleToUser) {
                startAutoScroll();
            } else {
                stopAutoScroll();
            }
        }
    }

    /**
     * Clears any pending tick before posting one, so calling this repeatedly still gives one tick
     * per 3000 ms.
     */
    private void startAutoScroll() {
        autoScroll = true;
        bannerHandler.removeMessages(1);
        bannerHandler.sendMessageDelayed(bannerHandler.obtainMessage(1), 3000);
    }

    /**
     * Clearing the flag also stops a tick already running from scheduling another.
     */
    private void stopAutoScroll() {
        autoScroll = false;
        bannerHandler.removeMessages(1);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops ticks so the handler does not move a pager whose view has been destroyed.
        stopAutoScroll();
    }

    /**
     * Banner pages for the header pager; with more than one banner it acts as an endless loop by
     * repeating the list.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private Context context;
        private List<CourseListInfo.BannerItem> items;

        public BannerPagerAdapter(Context context, List<CourseListInfo.BannerItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // Any size other than 1 reports Integer.MAX_VALUE pages, and instantiateItem maps each
            // page back with modulo. Example: 3 banners, page 7 gives 7 % 3 = 1, the second
            // banner.
            return items.size() != 1 ? Integer.MAX_VALUE : 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the data set changes.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView item = new ImageView(getActivity());
            item.setScaleType(ImageView.ScaleType.FIT_XY);
            final CourseListInfo.BannerItem banner = items.get(position % items.size());
            // The corner radius is 15 times Units.ONE_DP; 0 is passed as the placeholder resource.
            ImageLoader.getInstance().loadImage(banner.bannerImg, new RoundedImageDisplayer(item, Units.ONE_DP * 15), 0, null);
            item.setBackgroundResource(R.drawable.living_course_item_bg);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // guideType 0 opens the course detail page with the banner's courseId string,
                    // and 1 opens webUrl with the token through the UI helper. Any other value
                    // does nothing on tap.
                    if (banner.guideType == 0) {
                        Bundle args = new Bundle();
                        args.putString("living_task_course_id", banner.courseId);
                        LivingCourseDetailFragment fragment = BaseFragment.newFragment(getActivity(),
                                LivingCourseDetailFragment.class);
                        fragment.setArguments(args);
                        showFragment(fragment);
                    } else if (banner.guideType == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("weburl", ApiUrls.buildUrlWithToken(banner.webUrl, new NameValuePair[0]));
                        getUIFragmentHelper().openWebPage(bundle);
                    }
                }
            });
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Implemented by whoever must react when the stored live-course grade is first set from the
     * server.
     */
    public interface GradeChangeListener {
        void onChanged();
    }
}
