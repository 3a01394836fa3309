/*
 * Shows a picture book as a swipeable pager of page images while playing its narration, keeping
 * page and audio in step through a lyric file whose line start times mark where each page begins.
 * Book data from the fragment arguments gives the page image paths, the audio path and the lyric;
 * once the view is built, listeners are attached to the player service and a default load is
 * started whose result begins playback. A main-thread handler asks for progress every second, and
 * each progress callback turns the pager to the page whose start time was last passed, while a
 * swipe or seek-bar drag instead seeks the player to the new page's start once the scroll settles.
 * The suppressPageCallback, pageScrolling and currentPage fields are shared by these paths so that
 * a playback-driven turn does not seek back into the audio. When the audio ends, or the reader
 * swipes forward on the last page, a one-time request submits the reading time and opens a result
 * fragment.
 */
package com.cyvorio.rc.modules.graded;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.PlaybackListener;
import com.solsabex.framework.service.player.listener.ProgressListener;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.BookPassInfo;
import com.cyvorio.rc.base.bean.ExperienceMissionInfo;
import com.cyvorio.rc.base.bean.SectionResultInfo;
import com.cyvorio.rc.base.lyric.LyricController;
import com.cyvorio.rc.base.lyric.model.Lyric;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.cartoon.CartoonFileUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.reading.guide.ReadingBookGuide;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartoonReaderFragment extends BaseFragment<MainNavigationFragment>{

    @SystemService("srv_bg_audio")
    CommonView  audioService;
    @SystemService("player_bus")
    PlayerService playerBus;
    @AttachViewId(R.id.cartoon_reader_pager)
    private ViewPager pager;
    private PageAdapter pageAdapter;
    @AttachViewId(R.id.read_back)
    private View       backButton;
    @AttachViewId(R.id.read_top_layout)
    private View       topLayout;
    @AttachViewId(R.id.read_play_icon)
    private ImageView  playIcon;
    @AttachViewId(R.id.read_bubble)
    private TextView   bubble;
    @AttachViewId(R.id.cartoon_reader_title)
    private TextView   titleView;
    @AttachViewId(R.id.cartoon_reader_progress)
    private TextView   progressView;
    @AttachViewId(R.id.cartoon_reader_max)
    private TextView   maxView;
    @AttachViewId(R.id.cartoon_reader_seekbar)
    private SeekBar    seekBar;
    @AttachViewId(R.id.seek_bar_layout)
    private ViewGroup  seekBarLayout;
    @AttachViewId(R.id.cartoon_reader_footer)
    private ViewGroup  footer;
    @SystemService("audio")
    private AudioManager audioManager;
    /**
     * Lyric lines double as the page table: line i's start time is where page i begins in the
     * audio, so pageForTime and timeForPage both index into these lines.
     */
    private Lyric bookPages;
    /**
     * Local file paths of the page images, in pager order; the same list is handed to PageAdapter,
     * so its size is the page count.
     */
    private ArrayList<String>  imagePaths;
    private ExperienceMissionInfo.ReadBookItem  bookInfo;
    /**
     * Set on each touch release from shouldTurnPage; only read right after being set, to decide
     * whether a forward fling on the last page finishes the book.
     */
    private boolean needsNextPage;
    private final String guideSpKey = "sp_reading_book_guide";
    private String     audioPath = "";
    //是否正在播放
    private boolean playing = false;
    /**
     * Snapshot of playing taken in onStopImpl, so that resume and visibility changes restart audio
     * only if it was running before the stop.
     */
    private boolean resumePlaying = false;
    //记录bubble x轴坐标最新值
    private float seekThumbX = 0;
    //记录上一次拖动条thumb的x坐标
    private float lastThumbX = 0;
    //当前显示的page
    private int currentPage = 0;
    private int activePointerId = -1;
    /**
     * Last position and offset reported by onPageScrolled; shouldTurnPage combines them to judge
     * whether a slow or short drag will land on another page. Both start at -1 until the first
     * scroll.
     */
    private int scrollPage = -1;
    private float scrollOffset = -1f;
    //翻页结束时是否跳过播放器定位(由播放进度驱动翻页时为true)
    private boolean suppressPageCallback = false;
    /**
     * Set on every resume and used by onProcess to report whole seconds spent reading.
     */
    private long openTime;
    private boolean controlsVisible;//控件是否显示
    private boolean loadingNext = false;//是否已请求阅读结果
    //ViewPager是否正在滑动
    private boolean pageScrolling;
    /**
     * Main-looper handler running four timed jobs keyed by what: 1 polls progress and reschedules
     * itself, 2 seeks the player, 4 pauses the background audio service, 5 hides the controls.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //每秒刷新一次播放进度
                    requestPlayProgress();
                    // Rescheduling here keeps the one-second poll chain alive until message 1 is
                    // removed by stopProgressPolling or onDestroyViewImpl.
                    Message nextMsg = handler.obtainMessage(1);
                    handler.sendMessageDelayed(nextMsg, 1000);
                    break;
                // Delayed seek posted by seekPlayerDelayed, with arg1 holding the target
                // millisecond; it is skipped while pageScrolling is still set.
                case 2:
                    try {
                        if (!pageScrolling) {
                            playerBus.seekTo(msg.arg1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Posted from onResumeImpl; the matching onResume call in onDestroyViewImpl undoes
                // it when the view goes away.
                case 4:
                    if (audioService != null) {
                        audioService.onPause();
                    }
                    break;
                case 5:
                    setControlsVisible(false);
                    break;
            }
        }
    };
    /**
     * Maps player status codes to UI work; the icon updates are posted to the UI thread because
     * the callback thread is not assumed to be the main one.
     */
    private StateListener stateListener = new StateListener() {
        @Override
        public void onStateChanged(AudioRequest audioRequest, final int status) {
            switch (status) {
                // Status -1 only shows an error toast; the play icon and polling are left as they
                // are.
                case -1:
                    ToastUtil.showToast(getContext(), "播放错误");
                    break;
                // Statuses 5, 6 and 8 only switch the icon to play and clear the playing flag;
                // polling keeps running.
                case 5:
                case 6:
                case 8:
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayButton(false);
                        }
                    });
                    break;
                // Status 4 is treated as playback running: polling starts at once and the icon
                // switches to pause, which also sets playing to true.
                case 4:
                    startProgressPolling(false);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayButton(true);
                        }
                    });
                    break;
                // Status 7 ends the session: polling stops, the player is stopped, and the
                // one-time result request is sent, the same path as a forward fling on the last
                // page.
                case 7:
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayButton(false);
                        }
                    });

                    try {
                        stopProgressPolling();
                        playerBus.stop();
                        requestReadResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private PlaybackListener seekCompleteListener = new PlaybackListener(){
        @Override
        public void onPosition(long audioId) {
        }

        // Runs when the player reports a seek result; it moves the seek bar to the current page's
        // start time and restarts polling, so progress resumes from the sought point.
        @Override
        public void onResult(boolean bPlayOrPause) {
            updateProgress(timeForPage(currentPage), seekBar.getMax());
            updatePageIndicator(currentPage, imagePaths.size(), "onSeekComplete..");
            startProgressPolling(false);
            // The bubble is hidden only if the finger is no longer on the seek bar, so a drag
            // still in progress keeps its page label.
            if (Build.VERSION.SDK_INT >= 14
                    && !seekBar.isPressed())
                bubble.setVisibility(View.INVISIBLE);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Releasing the thumb re-arms the five-second auto-hide that onStartTrackingTouch
            // cancelled.
            handler.sendEmptyMessageDelayed(5, 5000);
            int progress = bar.getProgress();
            // Seek-bar progress is in milliseconds, because updateProgress sets max and progress
            // from player times, so it converts straight to a page.
            int page = pageForTime((long) progress);
            // The pager clamps -1 to item 0. When the page does not change, no page turn follows
            // to seek and restart polling, so polling restarts here.
            if (Math.max(page, 0) == pager.getCurrentItem()) {
                startProgressPolling(false);
            }
            // The page turn is not suppressed, so when the scroll settles,
            // onPageScrollStateChanged seeks the player to the start of that page rather than to
            // the exact thumb position.
            goToPage(page, false);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            bubble.setVisibility(View.VISIBLE);
            handler.removeMessages(5);
            stopProgressPolling();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // The label refreshes only after the thumb has moved more than 10 px since the last
            // refresh; updatePageIndicator then records the new thumb left edge as lastThumbX. For
            // example, with lastThumbX 100, thumb left edges of 105 and 110 are ignored, but 111
            // updates the label.
            if (Build.VERSION.SDK_INT >= 16 && Math.abs(lastThumbX - seekBar.getThumb().getBounds().left) > 10f) {
                int page = pageForTime((long) progress);
                if (page != currentPage) {
                    updatePageIndicator(page, imagePaths.size(), "onSeekBarProgressChanged..");
                } else {
                    updatePageIndicator(currentPage, imagePaths.size(), "onSeekBarProgressChanged..");
                }
            }
        }
    };

    /**
     * Total length in milliseconds from the last progress callback; pageForTime needs it to place
     * times after the last line's start on the last page.
     */
    private long playDuration = 0l;
    private ProgressListener playProgressListener = new ProgressListener() {
        @Override
        public void onProgress(final long now, final long max) {
            // Stored before the UI post so pageForTime below already sees the current duration.
            playDuration = max;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int page = pageForTime(now);
                    if (page != currentPage) {
                        // Passing true marks this as a playback-driven turn, so the settled scroll
                        // does not seek the player back to the page start.
                        goToPage(page, true);
                        updatePageIndicator(page, imagePaths.size(), "onPlayProgressChange");
                    }
                    updateProgress(now, max);
                }
            });
        }
    };

    /**
     * Created lazily on the first touch and kept for the fragment's life, so it accumulates every
     * movement passed to the pager.
     */
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    /**
     * Written by each page image's touch listener on ACTION_DOWN, so the swipe distance is
     * measured from where the finger landed on the image.
     */
    private float touchDownX;//用户按下时的x坐标
    private ViewGroup currentPageView;
    /**
     * Watches pager touches only to judge, on release, whether a swipe turns the page; it returns
     * false so the ViewPager still handles the scroll itself.
     */
    private View.OnTouchListener pagerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            // The pointer id is taken from the action index of every event, so on ACTION_UP it
            // names the lifted pointer.
            activePointerId = event.getPointerId(android.support.v4.view.MotionEventCompat.getActionIndex(event));
            velocityTracker.addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    final VelocityTracker velocityTracker = CartoonReaderFragment.this.velocityTracker;
                    // Velocity is in pixels per second (units 1000) and capped at the system's
                    // maximum fling velocity; a negative value means a leftward swipe, that is,
                    // towards the next page.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int initialVelocity =
                            (int) android.support.v4.view.VelocityTrackerCompat.getXVelocity(velocityTracker, activePointerId);
                    // Distance in pixels from touch-down to release along x; for example, a press
                    // at 600 and release at 420 gives -180.
                    final int deltaX = (int) (event.getX(event.findPointerIndex(activePointerId)) - touchDownX);
                    needsNextPage = shouldTurnPage(initialVelocity, deltaX);
                    if (needsNextPage) {
                        // Only a forward swipe on the final page finishes the book; a backward
                        // swipe there, or any swipe on an earlier page, just lets the pager turn.
                        if (pager.getCurrentItem() == pageAdapter.getCount() - 1 && initialVelocity < 0) {
                            requestReadResult();
                        }
                    }
                    break;
                }
            }
            return false;
        }
    };
    /**
     * 音量变化监听
     */
    private class VolumeChangeReceiver extends BroadcastReceiver {
        /**
         * Only the first silence seen after the fragment opens shows the mute toast; silentWarned
         * is shared with checkSilentMode, so at most one warning appears between the two paths.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (silentWarned && vol == 0) {
                    ToastUtil.showToast(getContext(), "静音模式");
                    silentWarned = false;
                }
            }
        }
    }
    /**
     * Created with the fragment, registered in onViewCreatedImpl and unregistered in
     * onDestroyViewImpl, so it lives only as long as the view.
     */
    private VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver();

    private boolean silentWarned = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Book data is loaded before any view exists, because onViewCreatedImpl reads bookInfo,
        // imagePaths and bookPages straight away.
        initBookData();
        GradedNotifier.notifyRefreshTaskCanScroll(CartoonReaderFragment.this);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_read_book, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // The receiver is registered before the first check, so a mute that happens right after
        // the check is still caught.
        registerVolumeReceiver();
        checkSilentMode();

        HashMap<String, String> map = new HashMap<>();
        map.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
        AnalyticsUtils.trackEvent("new_books_read", map);
        //触摸seekbar，与手指对应位置
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        //总页数
        if (imagePaths != null && !imagePaths.isEmpty()) {
            // With no page images, the indicator still shows page 1 of 1 instead of dividing by an
            // empty list.
            updatePageIndicator(0, imagePaths.size(), "onCreate..");
        } else {
            updatePageIndicator(0, 1, "onCreate..");
        }
        footer.setBackgroundResource(R.drawable.read_seekbar_layout_bg_girl);
        bubble.setBackgroundResource(R.drawable.icon_read_bubble_girl);

        //设置标题
        titleView.setText(bookInfo.name);
        // The adapter reads imagePaths directly, so the pager shows exactly the files found in
        // initBookData.
        pageAdapter = new PageAdapter();
        pageAdapter.setPagePaths(imagePaths);
        pager.setAdapter(pageAdapter);
        // One page on each side is kept built, so a neighbouring image is already loaded when a
        // swipe starts.
        pager.setOffscreenPageLimit(1);

        playIcon.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        //页面切换监听
        pager.setOnPageChangeListener(pageChangeListener);
        //事件
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        pager.setOnTouchListener(pagerTouchListener);
        // Runs after layout, when the seek bar has a window position, to place the bubble at the
        // bar's left edge as the origin that updatePageIndicator later offsets.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                int[]pos = new int[2];
                seekBar.getLocationInWindow(pos);
                seekThumbX = pos[0];
                com.nineoldandroids.view.ViewHelper.setX(bubble,seekThumbX);
            }
        });

        // The player listeners are attached before loadDefaultData below, whose result starts
        // playback, so the first state and progress callbacks are not missed.
        if (playerBus != null) {
            playerBus.getListeners().addProgressListener(playProgressListener);
            playerBus.getListeners().addStateListener(stateListener);
            playerBus.getListeners().addPlaybackListener(seekCompleteListener);
        }
        // Shows the controls and starts the five-second auto-hide timer.
        setControlsVisible(true);
        //定位到起始页
        pager.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the first page turn happens after the pager has laid out its pages.
                showInitialPage();
            }
        });
        // The guide flag is stored per user name and defaults to true, so each user sees the guide
        // until they dismiss it once.
        if (PrefsUtils.getBoolean(guideSpKey+AppUtils.getUserName(), true)) {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            });
        }

        // This default load is what eventually starts the audio, through onGet.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int type, int page, Object... objects) {
        // Type 456 submits the finished reading with the elapsed seconds and marker "2", parsed as
        // a SectionResultInfo; every other type submits 0 seconds with marker "1" as a plain
        // DataResponse.
        if (type==456) {
            // Integer division drops the remainder: 95,400 ms since resume gives 95.
            long spendTime = (System.currentTimeMillis()-openTime)/1000;
            return new RequestBuilder<>().get(ApiUrls.getSubmitBookUrl(bookInfo.bookId, bookInfo.readTaskList.get(0).sectionId,""+spendTime,"2"), new SectionResultInfo(), -1);
        }
        // Both requests use only the first task's section id, so readTaskList must hold at least
        // one entry.
        return new RequestBuilder<>().get(ApiUrls.getSubmitBookUrl(bookInfo.bookId, bookInfo.readTaskList.get(0).sectionId,""+0,"1"), new DataResponse(), -1);
    }

    @Override
    public void onGet(int type, int page, final DataResponse result, Object... objects) {
        super.onGet(type, page, result, objects);
        // The result screen gets a copy of this fragment's arguments plus the section result and a
        // SKIP_FROM_TYPE of 1, then this reader closes.
        if (type==456) {
            SectionResultInfo sectionResultInfo = (SectionResultInfo) result;
            Bundle args = new Bundle(getArguments());
            args.putInt("SKIP_FROM_TYPE",1);
            args.putSerializable("params_result_info", sectionResultInfo);
            GradedTaskResultFragment resultFragment = newFragment(
                    this.getActivity(), GradedTaskResultFragment.class);
            resultFragment.setArguments(args);
            this.showFragment(resultFragment);
            finish();
            return;
        }

        // Audio starts after any other load result, including the initial loadDefaultData call.
        // After type 456 it does not run.
        playBookAudio();
    }

    /**
     * All three resources come from one folder and one key derived from bagUrl: the audio is
     * "<folder>/<key>.mp3", the pages are files in the folder named with the prefix "<key>-", and
     * the page timings are "<folder>/<key>.txt".
     */
    private void initBookData() {
        bookInfo = (ExperienceMissionInfo.ReadBookItem) getArguments().getSerializable("params_book_info");
        audioPath = FileUtils2.getUnzipPath(bookInfo.bagUrl)+"/"+ FileUtils2.parseKey(bookInfo.bagUrl)[0]+".mp3";
        imagePaths = CartoonFileUtils.listPageFiles(FileUtils2.parseKey(bookInfo.bagUrl)[0]+"-",
                new File(FileUtils2.getUnzipPath(bookInfo.bagUrl)));

        File file = new File(FileUtils2.getUnzipPath(bookInfo.bagUrl)+"/"+ FileUtils2.parseKey(bookInfo.bagUrl)[0]+".txt");
        LyricController lyricController = LyricController.getInstance();
        lyricController.loadLyric(file);

        // The lyric is read back from the shared controller right after loading, so the timings
        // belong to this book until clearLyric runs in onDestroyViewImpl.
        bookPages = lyricController.getLyric();
    }

    /**
     * Moves the pager to the starting page without suppressing the callback, so the settled scroll
     * also seeks the player to that page's start time.
     */
    private void showInitialPage() {
        currentPage = PrefsUtils.getInt("read_last_index" + bookInfo.bookId + AppUtils.getUserName(), 0);
        currentPage = 0;
        if (pager != null) {
            goToPage(currentPage, false);
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // The background audio service is paused 100 ms after resume through handler message 4.
        handler.sendEmptyMessageDelayed(4, 100);
        if (resumePlaying) {
            resumePlay();
        }
        // Resetting openTime on every resume means the submitted reading time counts only from the
        // last resume.
        openTime = System.currentTimeMillis();
    }

    /**
     * Visibility changes pause playback when hidden and resume it when shown, but only if it was
     * playing at the last stop; exceptions are printed and ignored.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        try {
            if (isVisibleToUser) {
                if (resumePlaying) {
                    resumePlay();
                }
            } else {
                pausePlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopImpl() {
        super.onStopImpl();

        // Captured before pausing, so it records whether audio was running at the moment of the
        // stop.
        resumePlaying = playing;
        stopProgressPolling();
        pausePlay();
    }

    /**
     * Tears down everything onViewCreatedImpl set up: background audio is resumed, the pager is
     * detached, the shared lyric is cleared, player listeners are removed, every pending handler
     * job is dropped and the volume receiver is unregistered.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (audioService != null) {
            audioService.onResume();
        }
        if (pager != null) {
            pager.setAdapter(null);
            pager.setOnPageChangeListener(null);
        }
        LyricController.getInstance().clearLyric();
        if (playerBus != null) {
            playerBus.getListeners().removeProgressListener(playProgressListener);
            playerBus.getListeners().removeStateListener(stateListener);
            playerBus.getListeners().removePlaybackListener(seekCompleteListener);
        }
        // Removing every message ends the poll chain and drops pending seeks and auto-hides that
        // would otherwise touch the released views.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        unregisterVolumeReceiver();
    }

    /**
     * 请求阅读结果(只请求一次)
     */
    private void requestReadResult() {
        // Both triggers, audio completion and a forward fling on the last page, can fire in one
        // session; the flag makes only the first one submit.
        if (loadingNext == false) {
            loadingNext = true;
            loadData(456, 2);
        }
    }

    /**
     * 延迟让播放器跳转到指定位置
     * @param currentMilisecnd 当前页对应的毫秒值
     */
    private void seekPlayerDelayed(int currentMilisecnd) {
        // Only the most recent seek within 500 ms survives, so several quick page turns end in a
        // single player seek.
        handler.removeMessages(2);
        // arg2 is not read by the handler; only arg1 carries the target time.
        Message msg = handler.obtainMessage(2, currentMilisecnd, 132321);
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * The flag is stored before the smooth scroll starts, and onPageScrollStateChanged reads it
     * once the scroll goes idle; if the page does not change, no idle callback clears it.
     */
    private void goToPage(int page, boolean suppresCallback) {
        if (pager != null) {
            //为true时，翻页结束后不再让播放器跳转到该页对应的时间点
            suppressPageCallback = suppresCallback;
            pager.setCurrentItem(page, true);
        }
    }

    /**
     * Returns the index of the last lyric line whose start time is not after the given time, or -1
     * when time is -1, no lyric is loaded, or the time lies past the known duration.
     */
    private int pageForTime(long time) {
        int page = -1;
        if (time == -1 || bookPages == null || bookPages.getLines() == null) {
            return page;
        }
        for (int i = 0; i < bookPages.getLines().size(); i++) {
            if (i == 0 && time < bookPages.getLines().get(i).getStartTime()) {
                //音频播放进度小于第一句对应的时间时，默认为第一页
                return 0;
            }
            // The first line later than the time ends the search, so the page is the line just
            // before it.
            if (bookPages.getLines().get(i).getStartTime() > time) {
                return i - 1;
            }
        }
        // Times at or past the last line's start stay on the last page only while they are within
        // playDuration; with duration 10000 and starts 0, 3000, 7000, time 8000 gives 2 but 12000
        // gives -1.
        if (time > 0 && time <= playDuration) {
            return bookPages.getLines().size() - 1;
        }
        return page;
    }

    /**
     * Inverse of pageForTime: the start time in milliseconds of the line at this page index, or 0
     * when no lyric is loaded.
     */
    private long timeForPage(int page) {
        if (bookPages == null || bookPages.getLines() == null
                || bookPages.getLines().get(page) == null) {
            return 0;
        }
        return bookPages.getLines().get(page).getStartTime();
    }

    /**
     * Writes the one-based page label into the bubble and counter, and slides the bubble by
     * however far the seek-bar thumb has moved since the last call.
     */
    private void updatePageIndicator(int currentpage, int total, String tag) {
        // Clamps the index to total, so an overshooting index still shows a page number of at most
        // total + 1.
        if (currentpage > total) {
            currentpage = total;
        }
        bubble.setText("第" + (currentpage + 1) + "页");
        progressView.setText("" + (currentpage + 1));
        maxView.setText("/" + total);
        if (Build.VERSION.SDK_INT >= 16) {
            Rect rect = seekBar.getThumb().getBounds();//拖动条所在x轴位置
            // Only the change in thumb position is added; for example, a thumb moving from 100 to
            // 140 moves the bubble right by 40 px from where it was.
            seekThumbX += rect.left - lastThumbX;//拖动条移动距离
            com.nineoldandroids.view.ViewHelper.setTranslationX(bubble, seekThumbX);//跟随拖动条移动
            lastThumbX = rect.left;
        }
    }

    /**
     * Both values are player milliseconds cast to int, so the seek bar's progress is a time, not a
     * page index.
     */
    private void updateProgress(long currentmillinSecond, long total) {
        seekBar.setMax((int) total);
        seekBar.setProgress((int) currentmillinSecond);
    }

    /**
     * Keeps the playing flag and the icon together; the play button's click handler decides
     * between pause and play from this flag.
     */
    private void updatePlayButton(boolean isPlaying) {
        playing = isPlaying;
        playIcon.setImageResource(isPlaying? R.drawable.icon_read_pause_girl: R.drawable.icon_read_play_girl);
    }

    /**
     * 显示/隐藏底部按钮，顶部，seekbar等
     * @param isShow   是否显示底部按钮
     */
    private void setControlsVisible(boolean isShow){
        controlsVisible = isShow;
        if (isShow) {
            topLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            // Each show restarts the five-second countdown, so repeated taps keep the controls up.
            handler.removeMessages(5);
            handler.sendEmptyMessageDelayed(5, 5000);
        }else {
            topLayout.setVisibility(View.INVISIBLE);
            seekBarLayout.setVisibility(View.INVISIBLE);
            bubble.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 是否应该翻页
     */
    private boolean shouldTurnPage(int initialVelocity, int deltaX) {
        // Thresholds scale with screen density; at density 2.0 a swipe needs more than 50 px of
        // travel and more than 800 px/s to count as a fling.
        final DisplayMetrics outMetrics = getContext().getResources().getDisplayMetrics();
        // The value is truncated to int before being stored as a float, so fractional pixel
        // thresholds are dropped.
        final float distanceInfluenceForSnapDuration = (int) (25 * outMetrics.density);
        final int minFlingVelocity = (int) (400 * outMetrics.density);
        boolean result = false;
        if (Math.abs(deltaX) > distanceInfluenceForSnapDuration &&
                Math.abs(initialVelocity) > minFlingVelocity) {
            //滑动距离和速度都满足,手势尺度大
            result = true;
        } else {
            //距离或速度不满足时,按页面偏移比例判断是否翻页
            final float pageOffset = scrollPage >= currentPage? 0.4f: 0.6f;
            // A drag forward (scrollPage at currentPage) needs an offset of at least 0.6 to reach
            // the next page, while a drag back needs an offset below 0.4. For example, scrollPage
            // 3 on page 3 with offset 0.7 gives 3 + (int)1.1 = 4, a turn; offset 0.5 gives 3 + 0 =
            // 3, no turn.
            final int targetPage = scrollPage + (int) (scrollOffset + pageOffset);
            result = Math.abs(targetPage - currentPage) > 0;
        }
        Logger.d("reader", "mInitialMotionX = " + touchDownX + ", result = " + result);
        return result;
    }

    /**
     * With delayFirstPoll true the first poll waits 1 s; with false it polls at once.
     */
    private void startProgressPolling(boolean delayFirstPoll) {
        if (handler != null) {
            // Any pending poll is removed first, so repeated starts never leave two
            // self-rescheduling chains running.
            handler.removeMessages(1);
            if (delayFirstPoll) {
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Removing the queued message breaks the chain, because each poll only reschedules itself when
     * it runs.
     */
    private void stopProgressPolling() {
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Player exceptions are printed and swallowed, so a failed request does not stop the poll
     * chain.
     */
    private void requestPlayProgress() {
        try {
            playerBus.requestProgress(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the book's audio from audioPath set in initBookData; the request is built with false
     * and an empty string, and failures are printed only.
     */
    private void playBookAudio() {
        AudioRequest m = new AudioRequest(false, "", audioPath);
        try {
            playerBus.play(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resume and pause both check playerBus for null and only print exceptions, so they can be
     * called from lifecycle callbacks without extra guards.
     */
    private void resumePlay() {
        if (playerBus != null) {
            try {
                playerBus.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pausePlay() {
        if (playerBus != null) {
            try {
                playerBus.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs once when the view is created; later changes are caught by the volume receiver.
     */
    private void checkSilentMode() {
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 && silentWarned) {
            ToastUtil.showToast(getContext(), "静音模式");
            silentWarned = false;
        }
    }

    private void registerVolumeReceiver() {
        //监听音量变化
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getActivity().registerReceiver(volumeReceiver, filter);
    }

    private void unregisterVolumeReceiver() {
        if (volumeReceiver != null) {
            getActivity().unregisterReceiver(volumeReceiver);
        }
    }

    /**
     * Playback pauses while the guide overlay is up; dismissing it stores false under the per-user
     * key so the guide is not shown again, and resumes playback.
     */
    private void showGuide() {
        pausePlay();
        new GuideBuilder(getActivity())
                .setTargetView(null)
                .setAlpha(180).setOverlayTarget(true).setHighlightPadding(10).setShape(2)
                .addComponent(new ReadingBookGuide())
                .setGuideListener(new GuideBuilder.GuideListener() {
                    @Override
                    public void onShown(String s) {

                    }

                    @Override
                    public void onDismiss(String s) {
                        PrefsUtils.putBoolean(guideSpKey+AppUtils.getUserName(), false);
                        resumePlay();
                    }
                }, null)
                .show(CartoonReaderFragment.this);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageSelected(int position) {
            // Every later comparison (progress-driven turns, seek targets, the swipe test) uses
            // this index, so it must follow the pager's selection.
            currentPage = position;
        }

        /**
         * This method will be invoked when the current page is scrolled, either as part
         * of a programmatically initiated smooth scroll or a user initiated touch scroll.
         *
         * @param position             Position index of the first page currently being displayed.
         *                             Page position+1 will be visible if positionOffset is nonzero.
         * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // These values feed shouldTurnPage when the finger lifts.
            scrollPage = position;
            scrollOffset = positionOffset;
            pageScrolling = true;
            // Polling stops during any scroll, including playback-driven ones, so progress
            // callbacks do not request another page mid-animation; the idle handler below restarts
            // or replaces it.
            stopProgressPolling();
        }

        /**
         * @param state The new scroll state.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            // The idle state is reached when a page turn settles. A turn made by the user
            // has the player seek to the new page's time. A turn driven by playback must not seek
            // back into the audio, so it only clears the flag and restarts polling.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // pageScrolling is cleared only on this user-turn path; handler message 2 skips
                // its seek while it is still set.
                if (!suppressPageCallback) {
                    pageScrolling = false;
                    seekPlayerDelayed((int)timeForPage(currentPage));//让播放器跳到当前页
                } else {
                    suppressPageCallback = false;
                    startProgressPolling(false);
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back button plays a click sound and closes the reader; the play icon toggles
            // playback according to the playing flag, which the state listener keeps in step with
            // the player.
            switch (v.getId()) {
                case R.id.root_layout:
                    if (pager.getCurrentItem() == imagePaths.size()) {
                        return;
                    }
                    break;
                case R.id.read_back:
                    getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                    finish();
                    break;
                case R.id.read_play_icon:
                    AnalyticsUtils.trackEventName("new_books_record");
                    getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                    if (playing) {
                        try {
                            playerBus.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            playerBus.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Closes the reader when a reading-result broadcast reports the book passed and the prop
     * obtained; any other action or a null result is ignored.
     */
    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        String action = data.getStringExtra(BroadcastActions.extraAction);
        if ("friend_action_reading_get_result".equals(action)){
            BookPassInfo bookPassInfo = (BookPassInfo) data.getSerializableExtra("friend_data_reading_get_result");
            if (bookPassInfo != null && bookPassInfo.isPass && bookPassInfo.isGetProp){
            finish();
            }
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{GradedTaskFragment.class};
    }

    /**
     * Builds one image page per entry of the shared imagePaths list, loads each image from its
     * file, and recycles the bitmap when a page leaves the pager's window.
     */
    class PageAdapter extends android.support.v4.view.PagerAdapter{
        private List<String> pagePaths;
        /**
         * The returned object is the page view itself, which isViewFromObject relies on by
         * comparing with ==.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            return createPageView(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * An unset list counts as zero pages, so the pager shows nothing rather than failing.
         */
        @Override
        public int getCount() {
            return pagePaths == null ? 0 : pagePaths.size();
        }

        /**
         * 生成一个Page页面的view，加上事件控制
         * @param container pager
         * @param position 对应位置
         * @return 一个page页
         */
        public View createPageView(ViewGroup container, final int position) {
            // Each page is a grey RelativeLayout holding one ImageView that fills it; destroyItem
            // depends on the ImageView being the layout's only child.
            final RelativeLayout rlWrap = new RelativeLayout(container.getContext());
            rlWrap.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f0f0f0));
            final ImageView ivCartoon = new ImageView(container.getContext());
            // The fixed id lets destroyItem find the image inside a page it receives only as an
            // Object.
            ivCartoon.setId(R.id.img);
            //居中对齐
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            rlWrap.addView(ivCartoon, params);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivCartoon.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ivCartoon.setLayoutParams(layoutParams);
            //获取点击的x坐标
            ivCartoon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the down position is recorded; returning false lets the pager and the
                    // click listener below still receive the same touch.
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = event.getX();
                            break;
                    }
                    return false;
                }
            });
            ivCartoon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the image toggles the top bar and seek bar; showing them also
                    // starts the five-second auto-hide.
                    if (controlsVisible == true) {
                        setControlsVisible(false);
                    }else {
                        setControlsVisible(true);
                    }
                }
            });
            final File file = new File(pagePaths.get(position));
            // The file path becomes a file URI for the image loader; no target view is passed, so
            // the result is applied by hand in the callback.
            ImageLoader.getInstance().loadImage(Uri.fromFile(file).toString(), null, 0, new ImageLoadListener() {
                @Override
                public void onProgressUpdate(String imageUrl, View view, int current, int total) {
                }

                @Override
                public void onLoadComplete(final String imageUrl, final Bitmap bitmap, final Object bindData) {
                    // The loader calls back on its worker thread; the page is a view of the main one.
                    if (!ThreadUtils.isMainThread()) {
                        // Re-invokes this same callback on the UI thread, where the main-thread
                        // check passes and the image is applied.
                        final ImageLoadListener self = this;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                self.onLoadComplete(imageUrl, bitmap, bindData);
                            }
                        });
                        return;
                    }
                    if (bitmap != null)
                        ivCartoon.setImageBitmap(bitmap);
                    else {
                        // A null bitmap shows a default image centred inside a white background
                        // instead of an empty page.
                        ivCartoon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ivCartoon.setImageResource(R.drawable.cartoon_default);
                        ivCartoon.setBackgroundColor(Color.WHITE);
                    }
                }
            });

            container.addView(rlWrap, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return rlWrap;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageLoader.getInstance();
            // The view is detached before its bitmap is released, so the pager no longer draws it.
            container.removeView((View) object);
            try {
                if (((RelativeLayout)object).findViewById(R.id.img) instanceof ImageView) {
                    ImageView img = (ImageView) ((RelativeLayout)object).getChildAt(0);
                    Drawable d = img.getDrawable();
                    img.setImageBitmap(null);
                    // Only a bitmap that is not yet recycled is recycled, and the ImageView is
                    // cleared first so it no longer references the bitmap.
                    if (d != null && d instanceof BitmapDrawable && !((BitmapDrawable)d).getBitmap().isRecycled())
                        ((BitmapDrawable)d).getBitmap().recycle();
                }
            } catch (Throwable t) {
                // Any error while releasing, including a cast failure, is swallowed; the finally
                // block still asks for garbage collection.
                return;
            } finally {
                System.gc();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The list is kept as given, not copied, so it stays the same object as imagePaths.
         */
        public void setPagePaths(ArrayList<String> pagePaths) {
            this.pagePaths = pagePaths;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {//当前(primary)page的回调
            super.setPrimaryItem(container, position, object);
            // Tracks the page view the pager currently treats as primary, updated on every
            // primary-item callback.
            currentPageView = (ViewGroup) object;
        }
    }
}
