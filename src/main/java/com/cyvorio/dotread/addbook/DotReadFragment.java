/*
 * Runs the reading screen for one book: it loads the book's page list by id, builds one page
 * fragment per page in a swipeable pager, and moves a shared player between idle (0), auto-play
 * (1), again-play (2) and start/end selection (3) modes. Button clicks and pager callbacks set the
 * player's mode, change the two mode buttons and post EventBus messages such as Range, ModeEvent
 * and DotReadConfig. Subscriber methods receive playback progress, selection progress and
 * end-of-playback events and update the pager and buttons. Numbered actions link loadData,
 * onProcess, onGet and onFail: 0 loads the book, 1 saves the current page and then closes, 2 adds
 * the book to the shelf.
 */
package com.cyvorio.dotread.addbook;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.app.adapter.BaseFragmentPagerAdapter;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.base.service.log.LogService;
import com.cyvorio.dotread.R;
import com.cyvorio.dotread.core.AppUtils;
import com.cyvorio.dotread.core.DotReadConstants;
import com.cyvorio.dotread.core.DotReadPlayer;
import com.cyvorio.dotread.core.DotReadUrls;
import com.cyvorio.dotread.model.DotReadConfig;
import com.cyvorio.dotread.model.DotReadTag;
import com.cyvorio.dotread.model.HotAreaEvent;
import com.cyvorio.dotread.model.ModeEvent;
import com.cyvorio.dotread.model.PlaySourceEvent;
import com.cyvorio.dotread.model.Range;
import com.cyvorio.dotread.model.ReadEvent;
import com.cyvorio.dotread.model.SelectEvent;
import com.cyvorio.dotread.guide.DotReadStepOneGuide;
import com.cyvorio.dotread.guide.DotReadStepThreeGuide;
import com.cyvorio.dotread.guide.DotReadStepTwoGuide;
import com.cyvorio.dotread.model2.ReadRecord;
import com.cyvorio.dotread.setting.BaseDialog;
import com.cyvorio.dotread.setting.CategaryDialog;
import com.cyvorio.dotread.setting.ReadSettingDialog;
import com.cyvorio.dotread.widgets.ForbidSlideViewPager;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class DotReadFragment extends BaseFragment {
    private static final String TAG = DotReadFragment.class.getSimpleName();
    //返回布局
    private LinearLayout backLayout;
    //目录布局
    private ImageView categoryView;
    /**
     * Click target that enters or leaves again-play; its width is animated when that mode's button
     * expands or collapses.
     */
    private TextView againTextView;
    //自动播放布局
    private TextView continueTextView;
    private ImageView settingView;
    /**
     * Shown only while the loaded record says the book is not on the shelf, and hidden after a
     * successful add.
     */
    private ImageView addBookView;
    //下载的本书资料
    private ReadRecord bookData;
    //请求的当前页数
    private int currentPage;
    //翻页的手势状态记录
    private int scrollState;
    //播放结束后置位，下次点击自动播放时跳过按钮展开
    private boolean skipPlayToggle;
    /**
     * Swiping is turned off while an auto-play or again-play button is expanded, and turned back
     * on when the button collapses.
     */
    private ForbidSlideViewPager pageViewPager;
    /**
     * Holds one DotReadPageFragment per entry of the loaded page range, in the same order.
     */
    private BaseFragmentPagerAdapter<DotReadPageFragment> pagerAdapter;
    //播放和暂停的按钮
    private ImageView playButton;
    //标题栏布局
    private LinearLayout titleLayout;
    /**
     * Banner shown in place of the title bar during mode 3; its text and background switch between
     * the start and end prompts.
     */
    private RelativeLayout selectPositionLayout;
    private View selectCloseView;
    private TextView selectDescView;
    /**
     * Read from the fragment arguments and sent in each request; it stays null if no arguments
     * were given.
     */
    private String bookId;
    //播放或寻学播放状态的控制类，播放状态：0空闲，1自动播放，2寻学播放，3选择开始位置
    private DotReadPlayer readState;
    //自动播放的布局和背景图标
    private ImageView continueIcon;
    //寻学播放的布局和背景图标
    private ImageView againIcon;
    //旋转的小图标
    private ImageView continueRotateIcon;
    //旋转的小图标
    private ImageView againRotateIcon;
    //自动播放旋转动画
    private LottieAnimationView continueAnimView;
    //寻学播放旋转动画
    private LottieAnimationView againAnimView;
    //自动播放布局
    private RelativeLayout continueLayout;
    //寻学播放布局
    private RelativeLayout againLayout;
    //自动播放根布局
    private RelativeLayout continueRootLayout;
    //寻学播放根布局
    private RelativeLayout againRootLayout;
    /**
     * Created only when an expand animation reaches its last frame, and later reused by
     * startIconAnim to restart the spin after a pause.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Holds the most recent expand animator only, so onDestroyImpl can cancel it.
     */
    private ValueAnimator valueAnimator;
    /**
     * Both services are looked up by string key and receive one event for each button press.
     */
    private Analytics umengService;
    private LogService logService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Mode is reset to idle so a new screen never starts in a playback or selection mode that
        // the player object held before.
        readState = DotReadPlayer.getInstance(getContext());
        readState.setMode(0);
        // Must stay paired with the unregister call in onDestroyImpl, or the bus would keep
        // calling into a destroyed fragment.
        EventBus.getDefault().register(this);
        umengService = (Analytics) getSystemService("service_umeng");
        logService = (LogService) getSystemService("srv_log");
        if (getArguments() != null) {
            // This key is also used to pass the book id on to each page fragment.
            bookId = getArguments().getString("intent_dotread_book_id");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_dot_read_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        bindViews(view);
        // Action 0 falls through to the default branches below, which fetch the book's page list
        // and build the pager.
        loadData(0, UPDATE_TYPE_DEFAULT);
    }

    private void bindViews(View view) {
        backLayout = (LinearLayout) view.findViewById(R.id.iv_dot_read_back);
        categoryView = (ImageView) view.findViewById(R.id.iv_dot_read_catagory);
        againTextView = (TextView) view.findViewById(R.id.tv_dot_read_again);
        continueTextView = (TextView) view.findViewById(R.id.tv_dot_read_continue);
        settingView = (ImageView) view.findViewById(R.id.iv_dot_read_setting);
        addBookView = (ImageView) view.findViewById(R.id.iv_dotread_add);
        pageViewPager = (ForbidSlideViewPager) view.findViewById(R.id.vp_dotread);
        playButton = (ImageView) view.findViewById(R.id.iv_dot_read_play);
        titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
        selectPositionLayout = (RelativeLayout) view.findViewById(R.id.rl_select_position);
        selectCloseView = view.findViewById(R.id.v_select_close);
        selectDescView = (TextView) view.findViewById(R.id.tv_select_desc);
        continueIcon = (ImageView) view.findViewById(R.id.iv_dot_read_continue);
        againIcon = (ImageView) view.findViewById(R.id.iv_dot_read_again);
        continueRotateIcon = (ImageView) view.findViewById(R.id.iv_cotinue_roatate);
        againRotateIcon = (ImageView) view.findViewById(R.id.iv_again_roatate);
        continueAnimView = (LottieAnimationView) view.findViewById(R.id.lav_continue);
        againAnimView = (LottieAnimationView) view.findViewById(R.id.lav_again);
        continueLayout = (RelativeLayout) view.findViewById(R.id.rl_continue);
        againLayout = (RelativeLayout) view.findViewById(R.id.rl_again);
        againRootLayout = (RelativeLayout) view.findViewById(R.id.rl_again_root);
        continueRootLayout = (RelativeLayout) view.findViewById(R.id.rl_continue_root);
        backLayout.setOnClickListener(clickListener);
        categoryView.setOnClickListener(clickListener);
        againTextView.setOnClickListener(clickListener);
        continueTextView.setOnClickListener(clickListener);
        settingView.setOnClickListener(clickListener);
        addBookView.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        selectCloseView.setOnClickListener(clickListener);
        // The child fragment manager makes the page fragments belong to this fragment's lifecycle.
        pagerAdapter = new BaseFragmentPagerAdapter<>(getChildFragmentManager());
        pageViewPager.setAdapter(pagerAdapter);
        pageViewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onPreAction(int action, int id) {
        super.onPreAction(action, id);
    }

    @Override
    public DataResponse onProcess(int action, int id, Object... objs) {
        DataResponse response;
        // Action 1 posts the book id and the pager position held in currentPage; onGet or onFail
        // then closes the screen.
        if (action == 1) {
            JSONObject json = new JSONObject();
            try {
                json.put("bookid", bookId);
                json.put("page", currentPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            response = new RequestBuilder<DataResponse>().post(DotReadUrls.getRecordProgressUrl(), null, json.toString(), new DataResponse());
        } else if (action == 2) {
            JSONObject json = new JSONObject();
            try {
                json.put("bookid", bookId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            response = new RequestBuilder<DataResponse>().post(DotReadUrls.getAddBookUrl(), null, json.toString(), new DataResponse());
        } else {
            // Any other action, here 0, fetches the page list and parses it into a ReadRecord,
            // which onGet casts back.
            response = new RequestBuilder<DataResponse>().get(DotReadUrls.getBookItemsUrl(bookId), new ReadRecord(), -1L);
        }
        return response;
    }

    @Override
    public void onGet(int action, int id, DataResponse dataResponse, Object... objs) {
        super.onGet(action, id, dataResponse, objs);
        // Result handling mirrors onProcess, branch by branch, on the same action number.
        if (action == 1) {
            Logger.d(TAG, "initedexit");
            getLoadingView().setVisibility(View.GONE);
            // The screen closes only after the progress save answers, so a back press waits for
            // the network round trip.
            finish();
        } else if (action == 2) {
            ToastUtil.showToast(getContext(), "添加成功！");
            addBookView.setVisibility(View.GONE);
            // Two events are posted so other parts of the app can learn that the shelf changed.
            EventBus.getDefault().post(new DotReadTag());
            EventBus.getDefault().post(new HotAreaEvent());
        } else {
            bookData = (ReadRecord) dataResponse;
            // The add button is only visible for a book not yet on the shelf.
            addBookView.setVisibility(bookData.hadAddedToShelf ? View.GONE : View.VISIBLE);
            List<DotReadPageFragment> pageList = new ArrayList<>();
            // Each page fragment gets the real page number from the range, while the pager uses
            // positions; a range of {3, 4, 5} yields positions 0, 1, 2 carrying pages 3, 4, 5.
            for (int i = 0; i < bookData.pageRange.length; i++) {
                Bundle arg = new Bundle();
                arg.putString("intent_dotread_book_id", bookData.bookId);
                arg.putInt("intent_dotread_page", bookData.pageRange[i]);
                DotReadPageFragment read = BaseFragment.newFragment(getActivity(), DotReadPageFragment.class);
                read.setAnimationType(AnimationType.ANIM_NONE);
                read.setArguments(arg);
                pageList.add(read);
            }
            pagerAdapter.setItems(pageList);
            pagerAdapter.notifyDataSetChanged();
            // lastReadPage is used as a pager position, not as a page number from the range.
            pageViewPager.setCurrentItem(bookData.lastReadPage);
            //展示引导页
            if (PrefsUtils.getBoolean("dot_read_guide_step_one" + BaseApp.getUserInfo().userId, true)) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGuide("one");
                    }
                });
            }
        }
    }

    //展示引导页
    private void showGuide(String tag) {
        GuidePage guidePage;
        ImageView anchor;
        // The first step points at the catalog button; the second and third point at the auto-play
        // and again-play icons.
        if (tag.equals("one")) {
            guidePage = new DotReadStepOneGuide();
            anchor = categoryView;
        } else if (tag.equals("two")) {
            guidePage = new DotReadStepTwoGuide();
            anchor = continueIcon;
        } else {
            guidePage = new DotReadStepThreeGuide();
            anchor = againIcon;
        }
        GuideBuilder builder = new GuideBuilder(getActivity());
        builder.setTargetView(anchor)
                .setAlpha(180)
                .setHighlightPadding(20)
                .addComponent(guidePage)
                .setGuideListener(new GuideBuilder.GuideListener() {
                    @Override
                    public void onShown(String key) {
                    }

                    @Override
                    public void onDismiss(String key) {
                        // Dismissing a step opens the next one, so the tour runs one, two, three;
                        // dismissing step three ends it.
                        if (key.equals("one")) {
                            showGuide("two");
                        } else if (key.equals("two")) {
                            showGuide("three");
                        }
                    }
                }, tag).show(this);
        // The flag is cleared as soon as any step is shown, so a tour closed midway is not offered
        // again.
        PrefsUtils.putBoolean("dot_read_guide_step_one" + BaseApp.getUserInfo().userId, false);
    }

    @Override
    public void onFail(int action, int id, DataResponse dataResponse, Object... objs) {
        super.onFail(action, id, dataResponse, objs);
        // A failed progress save still closes the screen, so the back action never leaves the user
        // stuck on this page.
        if (action == 1) {
            Logger.d(TAG, "记录页面失败");
            finish();
        } else {
            super.onFail(action, id, dataResponse, objs);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        EventBus.getDefault().unregister(this);
        // Cancelling stops further update callbacks from resizing views after the fragment is
        // gone.
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
        if (readState != null) {
            // The player is released and the reference cleared so a later callback on this
            // fragment cannot drive it.
            readState.release();
            readState = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, and the screen closes later through the action 1 save in onGet
        // or onFail.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //返回
    private void exitPage() {
        // Starts the action 1 progress save; closing happens in that request's result callback.
        loadData(1, 2);
    }

    //各按钮的点击回调
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_dot_read_back) {
                exitPage();

            } else if (id == R.id.iv_dot_read_catagory) {
                umengService.onEvent("dot_read_click_categary");
                logService.logEvent(DotReadConstants.EVENT_CATEGORY, "", null, null);
                //目录
                if (readState.getMode() == 2) {
                    showAgainState();
                } else if (readState.getMode() == 1) {
                    showContinueState();
                } else {
                    readState.stop();
                }
                CategaryDialog dialog = (CategaryDialog) BaseDialog.createDialog(DotReadFragment.this.getActivity(),
                        CategaryDialog.class, 0);
                Logger.d(TAG, "pageIndex:" + currentPage);
                // bookData and currentPage are handed over as they are; bookData is set only after
                // action 0 succeeds.
                dialog.bindData(bookData, currentPage);
                dialog.show(DotReadFragment.this);
            } else if (id == R.id.tv_dot_read_continue) {
                umengService.onEvent("dot_read_continue");
                logService.logEvent(DotReadConstants.EVENT_CONTINUE, "", null, null);
                //自动播放
                if (readState.getMode() == 2) {
                    showAgainState();
                }
                if (readState.getMode() == 1) {
                    showContinueState();
                } else {
                    readState.setMode(1);
                    // After a finish event sets the flag, this tap starts playback without
                    // expanding the button, showing the pause icon or locking swipes, and clears
                    // the flag; turning a page also clears it.
                    if (!skipPlayToggle) {
                        animateButtonExpand(continueIcon, continueRotateIcon, continueAnimView,
                                continueLayout,
                                continueRootLayout, continueTextView);
                        playButton.setVisibility(View.VISIBLE);
                        playButton.setBackgroundResource(R.drawable.ic_dot_read_pause);
                        pageViewPager.setScrollable(false);
                    } else {
                        skipPlayToggle = false;
                    }
                    // A segment still playing, for example from tapping in idle mode, is flagged
                    // to stop and announced with a ModeEvent before the new segment is queued.
                    if (readState.isPlaying()) {
                        readState.stopRequested = true;
                        EventBus.getDefault().post(new ModeEvent(readState.getCurrentItem()));
                    }
                    // Auto-play always starts at section 1 of the page now shown.
                    startPlaying();
                }
            } else if (id == R.id.tv_dot_read_again) {
                umengService.onEvent("dot_read_again");
                logService.logEvent(DotReadConstants.EVENT_AGAIN, "", null, null);
                //寻学播放
                if (readState.getMode() == 1) {
                    showContinueState();
                }
                if (readState.getMode() == 2) {
                    showAgainState();
                } else {
                    if (readState.isPlaying()) {
                        readState.stop();
                    }
                    selectPositionLayout.setBackgroundResource(R.drawable.bg_select_start_position);
                    selectDescView.setText(getString(R.string.tv_select_start_position));
                    // Mode 3 waits for the page fragments to report the chosen start and end
                    // through SelectEvent, handled in selectEndEvent.
                    readState.setMode(3);
                    // false shows the selection banner and hides the title bar.
                    setSelectMode(false);
                }
            } else if (id == R.id.iv_dot_read_setting) {
                umengService.onEvent("dot_read_setting");
                logService.logEvent(DotReadConstants.EVENT_SETTING, "", null, null);
                //设置
                ReadSettingDialog dialog = (ReadSettingDialog) BaseDialog.createDialog(DotReadFragment.this.getActivity(),
                        ReadSettingDialog.class, 40);
                dialog.show(DotReadFragment.this);
            } else if (id == R.id.iv_dotread_add) {
                umengService.onEvent("dot_read_add_book");
                HashMap<String, String> stringStringHashMap = new HashMap<>();
                stringStringHashMap.put("bookId", bookId);
                // The book id is sent as a JSON string map with the add event.
                logService.logEvent(DotReadConstants.EVENT_ADD_BOOK, AppUtils.toJsonString(stringStringHashMap), null, null);
                // The outcome arrives in onGet action 2, which hides this button.
                loadData(2, 2);

            } else if (id == R.id.iv_dot_read_play) {
                // The play button flips between pause and resume from the player's paused flag;
                // both paths call togglePlayPause, and only the icon and the spinner differ.
                if (!readState.paused) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }

            } else if (id == R.id.v_select_close) {
                // Cancelling selection returns to idle and restores the title bar; DotReadConfig
                // lets listeners refresh after the mode change.
                readState.setMode(0);
                setSelectMode(true);
                EventBus.getDefault().post(new DotReadConfig());

            }
        }
    };

    //连续播放结束的回调
    @Subscribe
    public void finishContinueEvent(ReadEvent read) {
        // Any mode other than 1 is handled as again-play, so the again button is collapsed and
        // DotReadConfig is posted.
        if (readState.getMode() == 1) {
            showContinueState();
        } else {
            showAgainState();
        }
        // Set after the reset so the next auto-play tap on this page skips the expand step.
        skipPlayToggle = true;
    }

    //页面翻页指示
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int mPage) {
            Logger.d(TAG, "PageSelected:" + mPage);
            // Pager position, not page number; it is also what action 1 saves.
            currentPage = mPage;
            // Leaving a page cancels the skip left by an earlier finish event.
            skipPlayToggle = false;
            // In idle mode a page turn stops any sound started by tapping; in mode 3 nothing is
            // posted.
            if (readState.getMode() == 0 && readState.isPlaying()) {
                //空闲状态下翻页时停止播放
                readState.stop();
            } else if (readState.getMode() == 2) {
                //翻到起始页时从起始段落播放
                if (readState.getPreItem().pageNo == currentPage) {
                    // Landing on the start page resumes at the chosen section; with a start of
                    // page 4, section 3, reaching position 4 posts Range(4, 3), and any other
                    // position posts Range(p, 1).
                    EventBus.getDefault().post(new Range(mPage, readState.getPreItem().sectionNo));
                } else {
                    EventBus.getDefault().post(new Range(mPage, 1));
                }
            } else if (readState.getMode() == 1) {
                //播放的时候也要换页
                EventBus.getDefault().post(new Range(mPage, 1));
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 1 is dragging and 0 is idle; a drag that goes straight to idle without
            // settling, as at either end, shows the edge toast.
            if (scrollState == 1 && state == 0 && currentPage == 0) {
                ToastUtil.showToast(getContext(), "已是第一页");
            } else if (scrollState == 1 && state == 0 && currentPage == bookData.pageRange.length - 1) {
                // In a one-page book position 0 is also the last page, but only the first-page
                // toast is shown because the first check wins.
                ToastUtil.showToast(getContext(), "已是最后一页");
            }
            scrollState = state;
        }
    };

    //选择开始结束位置的回调
    @Subscribe
    public void selectEndEvent(SelectEvent event) {
        // A finished start pick switches the banner to the end prompt; the selection stays in mode
        // 3.
        if (event.selectType == SelectEvent.SelectState.SELECT_START_END) {
            selectPositionLayout.setBackgroundResource(R.drawable.bg_select_end_position);
            selectDescView.setText(getString(R.string.tv_select_end_position));
        } else if (event.selectType == SelectEvent.SelectState.SELECT_END_END) {
            // Finishing the end pick locks swiping, restores the title bar and expands the again
            // button before the mode change below.
            pageViewPager.setScrollable(false);
            setSelectMode(true);
            animateButtonExpand(againIcon, againRotateIcon, againAnimView,
                    againLayout, againRootLayout, againTextView);
            // Mode 2 must be set before setCurrentItem, so onPageSelected takes its again-play
            // branch and posts the start section.
            readState.setMode(2);
            readState.selecting = false;
            // setCurrentItem to the page already shown fires no onPageSelected, so the start Range
            // is posted here directly.
            if (currentPage == readState.getPreItem().pageNo) {
                EventBus.getDefault().post(new Range(readState.getPreItem().pageNo, readState.getPreItem().sectionNo));
            } else {
                pageViewPager.setCurrentItem(readState.getPreItem().pageNo);
            }
            playButton.setVisibility(View.VISIBLE);
            playButton.setBackgroundResource(R.drawable.ic_dot_read_pause);
            // The banner is put back to the start prompt for the next selection.
            selectPositionLayout.setBackgroundResource(R.drawable.bg_select_start_position);
            selectDescView.setText(getString(R.string.tv_select_start_position));
        } else if (event.selectType == SelectEvent.SelectState.SELECT_FINISH) {
            // Same jump or post as above, but without changing buttons or mode.
            readState.selecting = false;
            if (currentPage == readState.getPreItem().pageNo) {
                EventBus.getDefault().post(new Range(readState.getPreItem().pageNo, readState.getPreItem().sectionNo));
            } else {
                pageViewPager.setCurrentItem(readState.getPreItem().pageNo);
            }
        }
    }

    //切换页面的回调
    @Subscribe
    public void changePageEvent(PlaySourceEvent playSource) {
        if (playSource.source == PlaySourceEvent.PlaySource.FROM_PLAY_AUDIO) {
            // An index past the last position means the audio ran off the end; with 10 pages,
            // index 10 fails 10 <= 9 and resets the buttons.
            if (playSource.index <= pageViewPager.getAdapter().getCount() - 1) {
                Logger.d(TAG, "mPage:" + playSource.index);
                // The player's index is updated before the page turn so both agree when
                // onPageSelected posts the next Range.
                readState.setPlayIndex(playSource.index);
                pageViewPager.setCurrentItem(playSource.index);
            } else {
                if (readState.getMode() == 1) {
                    //播放完再切换自动播放按钮UI
                    showContinueState();
                } else {
                    //播放完再切换寻学播放按钮UI
                    showAgainState();
                }
            }
        } else if (playSource.source == PlaySourceEvent.PlaySource.FROM_CATEGARY) {
            // A catalog pick only moves the pager; onPageSelected then handles the current mode.
            pageViewPager.setCurrentItem(playSource.index);
        }
    }

    //从当前页开始播放
    private void startPlaying() {
        // Queues section 1 of the current pager position.
        readState.postPlayEvent(new DotReadPlayer.PlaySegment(currentPage, 1));
    }

    //继续播放
    private void resumePlayback() {
        // Only the expanded button of modes 1 and 2 has animations; in other modes only the play
        // button and the player change.
        if (readState.getMode() == 1) {
            startIconAnim(continueRotateIcon, continueAnimView);
        } else if (readState.getMode() == 2) {
            startIconAnim(againRotateIcon, againAnimView);
        }
        playButton.setVisibility(View.VISIBLE);
        playButton.setBackgroundResource(R.drawable.ic_dot_read_pause);
        // The same toggle is used to resume and to pause; the state of the paused flag decides
        // which one happens.
        readState.togglePlayPause();
    }

    //点击暂停播放
    private void pausePlayback() {
        if (readState.getMode() == 1) {
            stopIconAnim(continueRotateIcon, continueAnimView);
        } else if (readState.getMode() == 2) {
            stopIconAnim(againRotateIcon, againAnimView);
        }
        playButton.setVisibility(View.VISIBLE);
        playButton.setBackgroundResource(R.drawable.ic_dot_read_play);
        readState.togglePlayPause();
    }

    //开始旋转动画
    private void startIconAnim(ImageView rotateView, LottieAnimationView view) {
        view.playAnimation();
        // rotateAnimation is null until some expand animation has finished, so a resume before
        // that restarts only the Lottie animation.
        if (rotateAnimation != null) {
            rotateView.startAnimation(rotateAnimation);
        }
    }

    //停止旋转动画
    private void stopIconAnim(ImageView rotateView, LottieAnimationView view) {
        view.cancelAnimation();
        rotateView.clearAnimation();
    }

    private void setSelectMode(boolean isSelect) {
        // true hides the banner and shows the title bar; false does the reverse.
        selectPositionLayout.setVisibility(isSelect ? View.GONE : View.VISIBLE);
        titleLayout.setVisibility(isSelect ? View.VISIBLE : View.GONE);
    }

    //恢复寻学播放按钮的UI
    private void showAgainState() {
        // Setting mode 0 first makes any running expand animator skip its remaining frames, so
        // they cannot overwrite the collapsed widths set below.
        readState.setMode(0);
        playButton.setVisibility(View.GONE);
        resetButtonLayout(againIcon, againRotateIcon, againAnimView,
                againLayout, againRootLayout, againTextView);
        pageViewPager.setScrollable(true);
        readState.stop();
        // Only the again-play reset posts DotReadConfig; the auto-play reset does not.
        EventBus.getDefault().post(new DotReadConfig());
    }

    //恢复自动播放的UI
    private void showContinueState() {
        readState.setMode(0);
        resetButtonLayout(continueIcon, continueRotateIcon, continueAnimView,
                continueLayout, continueRootLayout, continueTextView);
        playButton.setVisibility(View.GONE);
        pageViewPager.setScrollable(true);
        // Stop comes after the UI reset, so the player is idle by the time any later callback
        // looks at its mode.
        readState.stop();
    }

    //恢复按钮的布局
    private void resetButtonLayout(ImageView icon, ImageView rotateView,
                                   LottieAnimationView animView, RelativeLayout childLayout,
                                   RelativeLayout layout, TextView desc) {
        // Collapsed sizes: 50 dp for the text and icon, 65 dp for both containers.
        desc.getLayoutParams().width = DensityUtils.dip2px(50);
        desc.requestLayout();
        icon.getLayoutParams().width = DensityUtils.dip2px(50);
        icon.requestLayout();
        childLayout.getLayoutParams().width = DensityUtils.dip2px(65);
        childLayout.requestLayout();
        layout.getLayoutParams().width = DensityUtils.dip2px(65);
        layout.requestLayout();
        // Both animations are stopped and hidden so a collapsed button never keeps spinning.
        animView.cancelAnimation();
        animView.setVisibility(View.GONE);
        rotateView.clearAnimation();
        rotateView.setVisibility(View.GONE);
    }

    //展开自动播放和寻学播放的按钮
    private void animateButtonExpand(final ImageView icon, final ImageView rotateView,
                                     final LottieAnimationView animView, final RelativeLayout childLayout,
                                     final RelativeLayout layout, final TextView desc) {
        // Runs the values 1 to 100 over 1000 ms; each frame widens the views a bit toward their
        // expanded sizes.
        valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // One evaluator per animation, shared by its frames.
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //空闲状态下不再展开
                if (readState.getMode() == 0) {
                    return;
                }
                // Maps 1..100 to a fraction of 0.01..1.0; the final value 100 gives exactly 1.0f.
                float value = (int) valueAnimator.getAnimatedValue() / 100.0f;
                // Each frame starts from the view's current width, so it covers a fraction of the
                // remaining gap; from 50 dp toward 66 dp the first frame adds about 0.16 dp.
                icon.getLayoutParams().width = evaluator.evaluate(value, icon.getWidth(),
                        DensityUtils.dip2px(66));
                icon.requestLayout();
                desc.getLayoutParams().width = evaluator.evaluate(value, desc.getWidth(),
                        DensityUtils.dip2px(46));
                desc.requestLayout();
                childLayout.getLayoutParams().width = evaluator.evaluate(value, childLayout.getWidth(),
                        DensityUtils.dip2px(66));
                childLayout.requestLayout();
                layout.getLayoutParams().width = evaluator.evaluate(value, againRootLayout.getWidth(),
                        DensityUtils.dip2px(76));
                layout.requestLayout();

                // Only the last frame starts the spinning icon and the Lottie animation; a
                // cancelled animator never reaches it.
                if (value == 1.0f) {
                    rotateView.setVisibility(View.VISIBLE);
                    // Turns a full circle about the view's center every 2000 ms at constant speed.
                    rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF,
                            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(2000);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    // An INFINITE repeat count repeats forever, so the icon keeps turning every 2000
                    // ms until clearAnimation is called in stopIconAnim or resetButtonLayout.
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setRepeatMode(Animation.RESTART);
                    rotateView.startAnimation(rotateAnimation);
                    animView.setVisibility(View.VISIBLE);
                    animView.playAnimation();
                }
            }
        });
        // The animator is started without a listener for its end, so the setup at value 1.0 is
        // what marks completion.
        valueAnimator.setDuration(1000).start();
    }
}
