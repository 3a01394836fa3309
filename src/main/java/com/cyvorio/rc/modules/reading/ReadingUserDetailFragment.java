/*
 * Shows one student's profile: avatar, name, city and school, reading totals, a pager of roles and
 * a paged grid of achievements. The student id comes from the "student_id" argument.
 * onViewCreatedImpl wires the buttons, pull-to-refresh, role pager and scroll listener before the
 * first load. onProcess requests pages of 20 achievements, restarting from page 0 unless what is
 * 3, and onGet either appends the page or rebinds everything. Touch handlers on the pager and the
 * grid share the outer scroll view, using atBottom and the recorded down positions to decide which
 * view takes a drag.
 */
package com.cyvorio.rc.modules.reading;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.StudentAchieveInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.reading.adapter.RolePagerAdapter;
import com.cyvorio.rc.modules.reading.adapter.UserAchieveAdapter;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.EventStats;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;
import com.cyvorio.rc.widgets.TopScrollView;

public class ReadingUserDetailFragment extends BaseUIFragment {
    private String studentId;
    /**
     * Zero-based page of achievements last requested; raised before each what-3 load and reset to
     * 0 by any other load.
     */
    private int pageIndex = 0;
    private StudentAchieveInfo userDetail;
    /**
     * True while the outer scroll view is at its bottom, as reported to initScrollView's listener.
     */
    private boolean atBottom = false;
    private float downX;
    private float downY;
    /**
     * Set once a page comes back with fewer than 20 achievements; blocks further what-3 loads
     * until a non-3 load clears it.
     */
    private boolean noMoreData = false;
    /**
     * Refreshed from the pager at every click before it is changed.
     */
    private int currentPage = 0;

    //成就展示stub
    private RecyclerView recyclerView;
    @AttachViewId(R.id.empty_layout)
    private View emptyLayout;
    @AttachViewId(R.id.go_role_info_page)
    private View goRoleInfoButton;
    @AttachViewId(R.id.back)
    private View backButton;
    @AttachViewId(R.id.pre)
    private View prevButton;
    @AttachViewId(R.id.next)
    private View nextButton;
    @AttachViewId(R.id.user_img)
    private ImageView userImage;
    @AttachViewId(R.id.user_name)
    private TextView userNameView;
    @AttachViewId(R.id.user_city_and_school)
    private TextView userCityAndSchoolView;
    @AttachViewId(R.id.read_book_count)
    private TextView readBookCountView;
    @AttachViewId(R.id.read_word_count)
    private TextView readWordCountView;
    @AttachViewId(R.id.read_min)
    private TextView readMinView;
    @AttachViewId(R.id.title_text)
    private TextView titleTextView;
    @AttachViewId(com.airbnb.lottie.R.id.title)
    private View titleBar;
    @AttachViewId(R.id.role_view_pager)
    private ViewPager rolePager;
    private RolePagerAdapter pagerAdapter;
    @AttachViewId(R.id.achieve_stub)
    private ViewStub achieveStub;
    private UserAchieveAdapter achieveAdapter;
    @AttachViewId(R.id.main_refresh_layout)
    private SwipeRefreshLayout refreshLayout;
    @AttachViewId(R.id.scroll_view)
    private TopScrollView scrollView;
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{
                EventStats.class
        };
    }

    /**
     * True only when the list has laid-out children, the last visible position is the last adapter
     * position and scrolling has stopped; with 40 items that means position 39 visible while idle.
     * The layout manager must be a LinearLayoutManager or a subclass, such as the
     * GridLayoutManager used here.
     */
    public static boolean isScrolledToEnd(RecyclerView recyclerView) {
        // Cast to LinearLayoutManager class
        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastItemVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();
        int childCount = mLinearLayoutManager.getChildCount();
        int itemCount = mLinearLayoutManager.getItemCount();
        // Get the scroll state of recycler view
        int recyclerViewScrollState = recyclerView.getScrollState();
        return (childCount > 0 && lastItemVisiblePosition == (--itemCount) && recyclerViewScrollState == RecyclerView.SCROLL_STATE_IDLE);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            studentId = getArguments().getString("student_id");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_reading_user_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton.setOnClickListener(clickListener);
        initRefresh();
        initViewPager();
        initScrollView();
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reading the pager first keeps prev and next relative to the page shown, including
            // one reached by swiping.
            currentPage = rolePager.getCurrentItem();
            switch (view.getId()) {
                case R.id.back: {
                    finish();
                    break;
                }
                case R.id.pre: {
                    // Clamped at the first page, so prev on page 0 stays on 0.
                    rolePager.setCurrentItem((currentPage - 1 < 0) ? 0 : --currentPage);
                    break;
                }
                case R.id.next: {
                    // Clamped at the last page: with 3 roles, next on page 2 stays on 2.
                    rolePager.setCurrentItem((currentPage + 1 > pagerAdapter.getCount() - 1) ? pagerAdapter.getCount() - 1 : ++currentPage);
                    break;
                }
            }
        }
    };

    @Override
    public DataResponse onProcess(int what, int pageNo, Object... objects) {
        getLoadingView().setBackgroundColor(Color.TRANSPARENT);
        // Any load other than the what-3 page load restarts paging, so a refresh replaces the list
        // from page 0.
        if (what != 3) {
            pageIndex = 0;
            noMoreData = false;
        }
        // 20 is the page size; onGet compares the returned count with it to detect the last page.
        String url = ApiUrls.getStudentAchieveInfoUrl(studentId, pageIndex, 20);
        RequestBuilder<StudentAchieveInfo> requestBuilder = new RequestBuilder<>();
        StudentAchieveInfo info = new StudentAchieveInfo();
        return requestBuilder.get(url, info, -1L);
    }

    @Override
    public void onGet(int what, int pageNo, DataResponse dataResponse, Object... objects) {
        super.onGet(what, pageNo, dataResponse, objects);
        userDetail = (StudentAchieveInfo) dataResponse;
        // A short page, e.g. 7 items, marks the end; a full page of 20 allows another load.
        if (userDetail.roleAchieveList.size() < 20) noMoreData = true;
        if (what == 3) {
            // what 3 is the next-page load started from the grid's touch handler, so its items are
            // appended.
            achieveAdapter.addItems(userDetail.roleAchieveList);
        } else {
            // The grid is set up only when the student has achievements and this page holds some;
            // otherwise the empty layout is left as it is.
            if (userDetail.allAchieveCount > 0 && userDetail.roleAchieveList.size() > 0) {
                showAchieveList();
            }
            bindUserInfo();
        }
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 500ms the spinner is stopped and the data reloaded with what 2, which
                // resets paging in onProcess.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        loadDefaultData(2);
                    }
                }, 500l);
            }
        });
    }

    private void initViewPager() {
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        pagerAdapter = new RolePagerAdapter(getContext());
        rolePager.setOffscreenPageLimit(1);
        rolePager.setAdapter(pagerAdapter);
        rolePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    downX = motionEvent.getX();
                }
                // A horizontal drag of more than 60 pixels from the down point counts as a page
                // swipe: refresh is disabled and the scroll view stops intercepting, so the pager
                // keeps the gesture.
                if (action == MotionEvent.ACTION_MOVE && Math.abs(motionEvent.getX() - downX) > 60) {
                    refreshLayout.setEnabled(false);
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Lifting the finger hands control back to the refresh layout and the scroll view.
                if (action == MotionEvent.ACTION_UP) {
                    refreshLayout.setEnabled(true);
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }

    private void initScrollView() {
        scrollView.setScrollToBottomListener(new TopScrollView.ScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                atBottom = true;
            }

            @Override
            public void onScrollAwayFromBottom() {
                atBottom = false;
            }
        });
    }

    private void showAchieveList() {
        emptyLayout.setVisibility(View.GONE);
        if (recyclerView == null) {
            // A ViewStub can be inflated only once, so the null check limits this block to the
            // first call.
            recyclerView = (RecyclerView) achieveStub.inflate();
            // The grid's maximum height is the screen height minus the city line's translationY
            // and height and the title bar's height and top, computed on the UI thread and written
            // to the grid's layout params.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int maxHeight = (int) (DensityUtils.getScreenHeight(getActivity())
                            - com.nineoldandroids.view.ViewHelper.getTranslationY(userCityAndSchoolView)
                            - userCityAndSchoolView.getMeasuredHeight()
                            - titleBar.getMeasuredHeight()
                            - titleBar.getTop());
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    lp.height = maxHeight;
                }
            });
            recyclerView.setVisibility(View.VISIBLE);
            achieveAdapter = new UserAchieveAdapter(getContext());
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            recyclerView.addItemDecoration(new ReadingItemDecoration2());
            recyclerView.setAdapter(achieveAdapter);
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        downY = motionEvent.getY();
                    }
                    if (action == MotionEvent.ACTION_MOVE) {
                        RecyclerView recycle = (RecyclerView) view;
                        View topView = recycle.getChildAt(0);
                        int top = topView.getTop();
                        float upDistance = motionEvent.getY();
                        // While the outer scroll view is not at its bottom, it may take the drag
                        // so the page scrolls first.
                        if (!atBottom) {
                            scrollView.requestDisallowInterceptTouchEvent(false);
                        } else if (top == DensityUtils.dip2px(10f)
                                && upDistance - downY > 0) {
                            // When the first visible item sits at the 10dp top offset that
                            // ReadingItemDecoration2 adds and the finger moves down, the grid is
                            // at its top, so the outer scroll view gets the drag back.
                            scrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            // Otherwise the grid keeps the gesture, and reaching its end while
                            // idle loads the next page if no load is running and more data may
                            // exist.
                            scrollView.requestDisallowInterceptTouchEvent(true);
                            boolean isEnd = isScrolledToEnd(recyclerView);
                            // pageIndex is raised before the call and onProcess keeps it for what
                            // 3, so after page 0 the request asks for page 1.
                            if (isEnd && !isLoading() && !noMoreData) loadData(3, ++pageIndex);
                        }
                    }
                    return false;
                }
            });
        }
        achieveAdapter.setItems(userDetail.roleAchieveList);
    }

    private void bindUserInfo() {
        pagerAdapter.setRoles(userDetail.roleList);

        ImageLoader.getInstance().loadImage(userDetail.headPhoto, new RoundedImageDisplayer(userImage, DensityUtils.dip2px(74f)), R.drawable.default_student, null);
        userNameView.setText(userDetail.userName);
        userCityAndSchoolView.setText(userDetail.cityName + "   " + userDetail.school);
        // Fills the book, word and minute views from indexes 0, 1 and 2 of commonAchieveNums.
        readBookCountView.setText(userDetail.commonAchieveNums[0]);
        readWordCountView.setText(userDetail.commonAchieveNums[1]);
        readMinView.setText(userDetail.commonAchieveNums[2]);

        // The owned count and slash are coloured orange and followed by the total, e.g. an orange
        // 5/ then 30.
        Spanned html = Html.fromHtml("最近获得成就 <font color='#ff6536'>" + userDetail.haveAchieveCount + "/</font>"
                + userDetail.allAchieveCount);
        titleTextView.setText(html);
        // The role button is shown and wired only on the logged-in student's own page; its
        // visibility is not changed otherwise.
        if (TextUtils.equals(studentId, AppUtils.getUserInfo().userId)) {
            goRoleInfoButton.setVisibility(View.VISIBLE);
            // themeType "2" selects the blue button, and any other value the red one.
            if (TextUtils.equals(AppUtils.getUserInfo().themeType, "2"))
                goRoleInfoButton.setBackgroundResource(R.drawable.read_btn_blue_small);
            else goRoleInfoButton.setBackgroundResource(R.drawable.read_btn_red_small);
            goRoleInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the go-back-to-role-info notice through ReadingFriendsNotifier, then
                    // closes this page.
                    ReadingFriendsNotifier.notifyGoBackToRoleInfo(ReadingUserDetailFragment.this);
                    finish();
                }
            });
        }
    }
}
