/*
 * Shows the books of a graded reading mission in a lockable pager, with a background image of the
 * selected book. Loading runs through the base fragment: onProcess requests mission info for
 * classId and bookId, and onGet fills the adapter and title, picks the page and may open the
 * purchase dialog. Page selection and broadcasts update bookId and classId, so the next load
 * targets the current book. A book action locks swiping until a load completes or a can-scroll
 * broadcast arrives.
 */
package com.cyvorio.rc.modules.graded;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.ExperienceMissionInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.graded.ui.TaskPagerAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.transformer.ZoomOutPageTransformer;

public class GradedTaskFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.book_view_pager)
    private GradedNoScrollViewPager bookViewPager;
    @AttachViewId(R.id.book_img_back)
    private ImageView bookBackButton;
    @AttachViewId(R.id.class_menu)
    private View classMenu;
    @AttachViewId(com.cyvorio.dotread.R.id.back)
    private View backButton;
    @AttachViewId(com.airbnb.lottie.R.id.title)
    private TextView titleView;
    /**
     * Defaults used when there are no arguments; with arguments, a missing key sets the field to
     * null.
     */
    private String classId = "5";
    private String bookId = "15";

    private TaskPagerAdapter pagerAdapter;
    private boolean visibleToUser;

    private ExperienceMissionInfo taskData = new ExperienceMissionInfo();

    /**
     * -1 until data loads or a page is selected; getBookIdByPosition treats it as 0.
     */
    private int currentPosition = -1;

    private float startOffset;
    private float endOffset;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(true);
        if(getArguments() != null) {
            classId = getArguments().getString("class_id");
            bookId = getArguments().getString("params_book_id");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_task, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle bundle) {
        super.onViewCreatedImpl(rootView, bundle);
        classMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEventName("b_book_course_booklist");
                Bundle bundle = new Bundle();
                bundle.putString("class_id", classId);

                GradedCourseFragment gradedCoursePieFragment = BaseFragment.newFragment(getActivity(), GradedCourseFragment.class);
                gradedCoursePieFragment.setArguments(bundle);
                showFragment(gradedCoursePieFragment);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pagerAdapter = new TaskPagerAdapter(getContext(), getChildFragmentManager());
        // The adapter gets scrollLockListener, the callback that locks swiping on a book action.
        pagerAdapter.setPageFactory(scrollLockListener);
        bookViewPager.setAdapter(pagerAdapter);
        bookViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        bookViewPager.setOffscreenPageLimit(3);
        bookViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping bookId in step with the visible page makes later reloads request this
                // book.
                currentPosition = position;
                bookId = getBookIdByPosition(currentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once scrolling settles, loads the current book's image into bookBackButton using
                // the horizontal offsets computed in onGet.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    ImageLoader.getInstance().loadImage(taskData.bookList.get(currentPosition).imgUrl, new ScaledBitmapDisplayer(bookBackButton, 0f, startOffset, 1f, endOffset, DensityUtils.getScreenHeight(getActivity()), -1f), 0, null);
                }
            }
        });

        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int action, int what, Object... params) {
        super.onProcess(action, what, params);
        // String concatenation turns a null bookId into the text null.
        String url = ApiUrls.getBookerBookInfoUrl(classId, "" + bookId);
        return new RequestBuilder<ExperienceMissionInfo>().get(url, new ExperienceMissionInfo(), -1L);
    }

    @Override
    public void onGet(int action, int what, DataResponse data, Object... params) {
        super.onGet(action, what, data, params);
        // Any completed load re-enables swiping locked by scrollLockListener.
        bookViewPager.setCanScroll(true);
        taskData = (ExperienceMissionInfo) data;
        titleView.setText("Lv" + taskData.level + taskData.missionName);
        pagerAdapter.setTaskInfo(taskData);
        // Fraction of screen width on each side of a centred 328 dp area: a 984 px area on a 1080
        // px screen gives startOffset (1 - 0.911) / 2 ≈ 0.044 and endOffset ≈ 0.956.
        startOffset = (1f - (float)DensityUtils.dip2px(328f) / DensityUtils.getScreenWidth(getActivity())) / 2f;
        endOffset = 1f - startOffset;
        // If parsing throws, currentPosition falls back to the default position.
        try {
            // A positive id selects the matching book, or page 0 if none matches; zero or below
            // selects the default page.
            if (Integer.parseInt(bookId) <= 0) {
                currentPosition = findDefaultPosition();
            } else {
                currentPosition = findPositionByBookId(bookId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentPosition = findDefaultPosition();
        }
        // With an empty list no image is loaded, but setCurrentItem still runs with the fallback
        // position.
        if (!taskData.bookList.isEmpty()) {
            ImageLoader.getInstance().loadImage(taskData.bookList.get(currentPosition).imgUrl, new ScaledBitmapDisplayer(bookBackButton, 0f, startOffset, 1f, endOffset, DensityUtils.getScreenHeight(getActivity()), -1f), 0, null);
        }
        bookViewPager.setCurrentItem(currentPosition);

        // The purchase dialog opens only while the fragment is visible and the experience is
        // finished.
        if (visibleToUser && taskData.isFinishExperience) {
            AppUtils.showPurchaseDialog(this, true);
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // Reloads only after isInited reports true.
        if (isInited()) {
            loadDefaultData(UPDATE_TYPE_DEFAULT);
        }
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // Stored for onGet, which checks it before offering the purchase dialog.
        this.visibleToUser = visibleToUser;
    }

    private int findPositionByBookId(String bookId) {
        // Linear search returning the first match, or 0 when none matches or the list is empty.
        for(int i = 0; i < taskData.bookList.size(); i ++) {
            if(TextUtils.equals(taskData.bookList.get(i).bookId, bookId)) {
                return i;
            }
        }
        return 0;
    }

    private int findDefaultPosition() {
        // Priority: first required unfinished book, then first optional unfinished book, else the
        // last book; an empty list yields -1.
        for (int i = 0; i < taskData.bookList.size(); i++) {
            ExperienceMissionInfo.ReadBookItem item = taskData.bookList.get(i);
            if (item.isMust && !item.isFinish) {
                return i;
            }
        }
        for (int i = 0; i < taskData.bookList.size(); i++) {
            ExperienceMissionInfo.ReadBookItem item = taskData.bookList.get(i);
            if (!item.isMust && !item.isFinish) {
                return i;
            }
        }
        return taskData.bookList.size() - 1;
    }

    private String getBookIdByPosition(int position) {
        // Clamps the initial -1 to the first book.
        if (position < 0) {
            position = 0;
        }
        return taskData.bookList.get(position).bookId;
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // The three reload actions set bookId, and for a book change also classId, then reload
        // with update type 2; a missing extra leaves the field null, which leads onGet to the
        // default page. The can-scroll action only unlocks swiping.
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if (TextUtils.equals(action, "action_resfresh_main")) {
            bookId = intent.getStringExtra("params_book_id");
            loadDefaultData(2);
        } else if (TextUtils.equals(action, "action_refresh_task")) {
            bookId = intent.getStringExtra("params_book_id");
            loadDefaultData(2);
        } else if (TextUtils.equals(action, "action_change_book")) {
            classId = intent.getStringExtra("class_id");
            bookId = intent.getStringExtra("params_book_id");
            loadDefaultData(2);
        } else if (TextUtils.equals(action, "action_refresh_task_can_scroll")) {
            bookViewPager.setCanScroll(true);
        }
    }

    /**
     * Locks swiping whatever the action string; only onGet or the can-scroll broadcast unlock it.
     */
    private GradedBookItemFragment.OnBookActionListener scrollLockListener = new GradedBookItemFragment.OnBookActionListener() {
        @Override
        public void onBookAction(String action) {
            bookViewPager.setCanScroll(false);
        }
    };
}
