/*
 * Plays a picture book as a pager of page images kept in step with one narration track, where each
 * lyric line's start time marks where a page begins. Playback progress picks the page through
 * pageIndexAt and turns the pager. A swipe or a seek-bar drag works the other way: once the pager
 * settles, the audio seeks to the chosen page's start time. Shared flags (skipNextPageSelect,
 * ignoreScrollEvents, currentIndex) and one main-looper handler keep the two directions from
 * undoing each other. Reading time and the last page are saved per book and user in preferences
 * and restored after layout, and a result screen opens once when the track ends or the reader
 * swipes past the last page.
 */
package com.cyvorio.rc.modules.reading;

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
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.service.bus.ServiceBusImpl;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.PlaybackListener;
import com.solsabex.framework.service.player.listener.ProgressListener;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.BookInfo;
import com.cyvorio.rc.base.bean.BookPassInfo;
import com.cyvorio.rc.base.lyric.LyricController;
import com.cyvorio.rc.base.lyric.model.Lyric;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.cartoon.CartoonFileUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.modules.reading.guide.ReadingBookGuide;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Views are bound through AttachViewId and services through SystemService annotations;
 * MainNavigationFragment is the BaseFragment type argument.
 */
public class BookReaderFragment extends BaseFragment<MainNavigationFragment> {
    /**
     * Pager with one image per page; its item index equals the lyric line index used for audio
     * timing.
     */
    @AttachViewId(R.id.cartoon_reader_pager)
    private ViewPager cartoonPager;

    @AttachViewId(R.id.read_back)
    private View readBackButton;

    @AttachViewId(R.id.read_play_icon)
    private ImageView playIcon;

    @AttachViewId(R.id.read_bubble)
    private TextView bubbleView;

    @AttachViewId(R.id.cartoon_reader_title)
    private TextView titleView;

    @AttachViewId(R.id.cartoon_reader_progress)
    private TextView progressView;

    @AttachViewId(R.id.cartoon_reader_max)
    private TextView maxView;

    @AttachViewId(R.id.cartoon_reader_seekbar)
    private SeekBar seekBar;

    @AttachViewId(R.id.seek_bar_layout)
    private ViewGroup seekBarLayout;

    @AttachViewId(R.id.cartoon_reader_footer)
    private ViewGroup footerLayout;

    @AttachViewId(R.id.read_top_layout)
    private View topLayout;

    /**
     * Read for the music stream volume by checkSilentMode and by the volume receiver.
     */
    @SystemService("audio")
    private AudioManager audioManager;

    /**
     * Wall-clock millis at the latest resume; each save adds (now - enterTimeMillis) / 1000 to
     * spentTimeSeconds.
     */
    private long enterTimeMillis;
    /**
     * Reading seconds loaded from preferences by restoreProgress and clamped to at least zero; the
     * current session's time is added to this base.
     */
    private long spentTimeSeconds;

    /**
     * Raw x of the last ACTION_DOWN on a page image, set by the adapter's touch listener and
     * compared with the ACTION_UP x in pagerTouchListener.
     */
    private float initialMotionX;
    /**
     * Upper bound passed to computeCurrentVelocity, so the measured fling speed in pixels per
     * second never exceeds the device setting.
     */
    private int maxFlingVelocity;

    /**
     * Tracks whether the top bar and seek bar are showing, so a tap on the page image can toggle
     * them.
     */
    private boolean controlsVisible;
    /**
     * Set while the pager scrolls and cleared when a user-driven scroll settles; while it is set,
     * a queued MSG_SEEK_AUDIO message does not seek.
     */
    private boolean ignoreScrollEvents;
    /**
     * Holds the result of shouldSwitchPage from the last ACTION_UP.
     */
    private boolean pageSwitchPending;

    private final String guideKey = "sp_reading_book_guide";

    private BookPageAdapter pageAdapter;
    private ViewGroup currentPageView;

    private BookInfo bookInfo;
    private ArrayList<String> pagePaths;
    private Lyric lyric;

    /**
     * Path of the narration mp3 built by loadBookInfo and passed to the player in startAudio.
     */
    private String audioPath = "";

    /**
     * Mirrors the player state last reported to updatePlayIcon; the play button pauses when this
     * is true and plays when it is false.
     */
    private boolean playing = false;
    /**
     * Snapshot of playing taken in onStopImpl, so resuming or becoming visible restarts audio only
     * if it was playing before.
     */
    private boolean wasPlayingOnStop = false;

    /**
     * Bubble x in pixels; it starts at the seek bar's window x and then moves by the change in the
     * thumb's left edge inside updatePageText.
     */
    private float bubbleX = 0;
    private float lastThumbLeft = 0;

    /**
     * Page index last selected in the pager; it is saved to preferences and compared with the
     * audio-derived page to decide whether to turn.
     */
    private int currentIndex = 0;
    private int activePointerId = -1;

    /**
     * Position and offset from the latest onPageScrolled, which shouldSwitchPage uses to predict
     * where a slow drag will settle; both are -1 until the first scroll.
     */
    private int lastScrollPosition = -1;
    private float lastScrollOffset = -1;

    /**
     * True when the pending page turn came from audio progress, so the settle at SCROLL_STATE_IDLE
     * restarts the refresh instead of seeking the audio back.
     */
    private boolean skipNextPageSelect = false;
    /**
     * Starts true and is cleared after the first silent-mode toast, so that toast shows at most
     * once per fragment instance.
     */
    private boolean silentWarningShown = true;
    /**
     * Guards showPlayResult so the result screen opens only once, whether the end of playback or a
     * swipe past the last page triggers it.
     */
    private boolean playResultShown = false;
    /**
     * Created on the first touch and reused for every later gesture.
     */
    private VelocityTracker velocityTracker;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Loads the book, page files and lyric before any view exists, because onViewCreatedImpl
        // reads bookInfo and pagePaths.
        loadBookInfo();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_read_book, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Registered here and unregistered in onDestroyViewImpl on the same activity.
        registerVolumeReceiver();
        checkSilentMode();

        // Analytics event tagged with the role id stored for this user, or an empty string when
        // none is stored.
        HashMap<String, String> map = new HashMap<>();
        map.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
        AnalyticsUtils.trackEvent("new_books_read", map);

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        //init data
        if (pagePaths != null && !pagePaths.isEmpty()) {
            // The page count falls back to 1 when no page files were found, so the footer reads 1
            // /1 rather than /0.
            updatePageText(0, pagePaths.size(), "onCreate..");
        } else {
            updatePageText(0, 1, "onCreate..");
        }

        // A sex value of "2" selects the _boy drawables; any other value, null included, selects
        // the _girl ones.
        if (TextUtils.equals(AppUtils.getLoginUser().sex, "2")) {
            footerLayout.setBackgroundResource(R.drawable.read_seekbar_layout_bg_boy);
            bubbleView.setBackgroundResource(R.drawable.icon_read_bubble_boy);
        } else {
            footerLayout.setBackgroundResource(R.drawable.read_seekbar_layout_bg_girl);
            bubbleView.setBackgroundResource(R.drawable.icon_read_bubble_girl);
        }

        titleView.setText(bookInfo.bookName);
        // The adapter holds the same pagePaths list, so its item count matches the page total
        // shown in the footer.
        pageAdapter = new BookPageAdapter();
        pageAdapter.setPagePaths(pagePaths);
        cartoonPager.setAdapter(pageAdapter);
        // Keeps one page on each side of the current one; pages beyond that are destroyed and
        // their bitmaps recycled in destroyItem.
        cartoonPager.setOffscreenPageLimit(1);

        playIcon.setOnClickListener(clickListener);
        readBackButton.setOnClickListener(clickListener);
        cartoonPager.setOnPageChangeListener(pageChangeListener);

        // Used later in pagerTouchListener to cap the velocity measured at finger lift.
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();

        cartoonPager.setOnTouchListener(pagerTouchListener);

        // Posted so it runs after layout, when getLocationInWindow returns the seek bar's real
        // position; the bubble starts at the bar's left edge.
        seekBar.post(new Runnable() {

            @Override
            public void run() {
                final int[] location = new int[2];
                seekBar.getLocationInWindow(location);
                bubbleX = location[0];
                ViewHelper.setX(bubbleView, bubbleX);

            }
        });

        // Listeners are attached before startAudio is called and removed again in
        // onDestroyViewImpl.
        if (playerBus != null) {
            playerBus.getListeners().addProgressListener(playProgressListener);
            playerBus.getListeners().addStateListener(playStateListener);
            playerBus.getListeners().addPlaybackListener(seekCompleteListener);
        }

        startAudio();
        // 显示导航信息和进度条
        setControlsVisible(true);

        // 还原上次看到的页面
        cartoonPager.post(new Runnable() {

            @Override
            public void run() {
                // Posted after layout so the pager can scroll to the saved page; it is queued
                // before the guide runnable, so the saved page is restored first.
                restoreProgress();
            }
        });

        // 初始化的时候，如果需要显示引导页，则在页面布局完成后显示
        if (PrefsUtils.getBoolean("sp_reading_book_guide" + AppUtils.getUserId(), true)) {
            cartoonPager.post(new Runnable() {

                @Override
                public void run() {
                    // 显示引导
                    showGuide();
                }
            });
        }


        // 记录本次阅读的开始时间（秒）
        long currentTime = System.currentTimeMillis() / 1000;
        // Per-user start time in seconds, which recordReadingEnd reads back and advances.
        PrefsUtils.putLong("sp_reading_book_start_time" + AppUtils.getUserId(), currentTime);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Hides the background audio loading view 100 ms after resume through MSG_GET_FOCUS.
        handler.sendEmptyMessageDelayed(MSG_GET_FOCUS, 100);
        if (wasPlayingOnStop) {
            resumeAudio();
        }
        // Restarts the session clock that saved reading time is measured from.
        enterTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        // Pausing when hidden leaves wasPlayingOnStop untouched, so showing the fragment again
        // resumes only if audio was playing at the last onStopImpl.
        super.setVisibleToUser(visibleToUser);
        try {
            if (visibleToUser) {
                if (wasPlayingOnStop) {
                    resumeAudio();
                }
            } else {
                pauseAudio();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopImpl() {
        super.onStopImpl();
        // Captured before pauseAudio changes the state, so onResumeImpl knows whether to resume.
        wasPlayingOnStop = playing;
        // Removes any pending MSG_REFRESH_AUDIO message so no refresh runs while stopped.
        cancelHideTimer();
        pauseAudio();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Closes the per-user reading session and adds it to the running total.
        recordReadingEnd();
        // Saves reading time as seconds since the last resume plus the restored base; for example,
        // 90,000 ms since resume with a base of 120 stores 210.
        PrefsUtils.putLong("read_spend_time" + bookInfo.bookId + AppUtils.getUserId(),
                        (System.currentTimeMillis() - enterTimeMillis) / 1000 + spentTimeSeconds);
        PrefsUtils.putInt("read_last_index" + bookInfo.bookId + AppUtils.getUserId(), currentIndex);
        if (bgAudioService != null) {
            bgAudioService.showLoading();
        }
        // Detaching the adapter lets the pager destroy its remaining pages through destroyItem,
        // which recycles their bitmaps.
        if (cartoonPager != null) {
            cartoonPager.setAdapter(null);
            cartoonPager.setOnPageChangeListener(null);
        }
        LyricController.getInstance().clearLyric();
        if (playerBus != null) {
            playerBus.getListeners().removeProgressListener(playProgressListener);
            playerBus.getListeners().removeStateListener(playStateListener);
            playerBus.getListeners().removePlaybackListener(seekCompleteListener);
        }
        // Drops every queued message, including the repeating refresh and any delayed seek or
        // hide, so none of them runs after the view is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        unregisterVolumeReceiver();
    }

    // 获取书本信息
    private void loadBookInfo() {
        Bundle args = getArguments();
        bookInfo = (BookInfo) args.getSerializable("bundle_args_book_info");
        // The first parsed key of the book bag names all three files under the bag's unzip path:
        // key.mp3 for audio, key.txt for the lyric, and page images listed with the prefix "key-".
        audioPath = FileUtils2.getUnzipPath(bookInfo.bookBag) + "/" + FileUtils2.parseKey(bookInfo.bookBag)[0] + ".mp3";
        pagePaths = CartoonFileUtils.listPageFiles(FileUtils2.parseKey(bookInfo.bookBag)[0] + "-", new File(FileUtils2.getUnzipPath(bookInfo.bookBag)));

        File lyricFile = new File(FileUtils2.getUnzipPath(bookInfo.bookBag) + "/" + FileUtils2.parseKey(bookInfo.bookBag)[0] + ".txt");
        // The lyric is loaded into the shared LyricController and this fragment keeps the result;
        // its lines give one start time per page.
        LyricController.getInstance().loadLyric(lyricFile);
        lyric = LyricController.getInstance().getLyric();

        // These checks run only when ApiUrls reports environment 1 and a context is attached. Each
        // failure shows an error code and finishes. The first match wins, in this order: missing
        // lyric file, no page list, empty page list, no lyric lines, and a lyric line count that
        // differs from the page count.
        if (ApiUrls.getEnvironment() == 1 && getContext() != null) {
            if (!lyricFile.exists()) {
                ToastUtil.showToast(getContext(), "error_90001");
                finish();
            } else if (pagePaths == null) {
                ToastUtil.showToast(getContext(), "error_90002");
                finish();
            } else if (pagePaths != null && pagePaths.size() == 0) {
                ToastUtil.showToast(getContext(), "error_90002");
                finish();
            } else if (lyric == null || lyric.getLines() == null || lyric.getLines().size() == 0) {
                ToastUtil.showToast(getContext(), "error_90003");
                finish();
            } else if (lyric != null && lyric.getLines() != null && lyric.getLines().size() == 0) {
                ToastUtil.showToast(getContext(), "error_90003");
                finish();
            } else if (lyric.getLines().size() != pagePaths.size()) {
                ToastUtil.showToast(getContext(), "error_90004");
                finish();
            }
        }
    }

    // 恢复上次看到的页码
    private void restoreProgress() {
        // Negative stored values are clamped to zero, both for the time and for the index.
        spentTimeSeconds = PrefsUtils.getLong("read_spend_time" + bookInfo.bookId + AppUtils.getUserId(), 0);
        if (spentTimeSeconds < 0) {
            spentTimeSeconds = 0;
        }
        currentIndex = PrefsUtils.getInt("read_last_index" + bookInfo.bookId + AppUtils.getUserId(), 0);
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (cartoonPager != null) {
            // Scrolls to the saved page without marking the move as audio-driven, so if the pager
            // actually scrolls, its settle seeks the audio to that page's start time.
            gotoPage(currentIndex, false);
        }
    }

    // 阅读完成，跳转到结算页面
    private void showPlayResult() {
        if (playResultShown) {
            return;
        }
        playResultShown = true;
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_args_scene", 15);
        // Uses the restored base when it is positive, otherwise the seconds since the last resume.
        if (spentTimeSeconds > 0) {
            bundle.putLong("msg_user_read_time", spentTimeSeconds);
        } else {
            bundle.putLong("msg_user_read_time", (System.currentTimeMillis() - enterTimeMillis) / 1000);
        }
        bundle.putSerializable("bundle_args_book_info", bookInfo);
        PlaySceneFragment playSceneFragment = BaseFragment.newFragment(getActivity(), PlaySceneFragment.class);
        playSceneFragment.setArguments(bundle);
        // When the result scene reports that it finished, the reader closes as well; the score is
        // not read.
        playSceneFragment.setOnSceneFinishListener(new PlaySceneFragment.OnSceneFinishListener() {

            @Override
            public void onSceneFinished(int score) {
                finish();
            }
        });
        showFragment(playSceneFragment);
    }


    /**
     * Static, so it can run without a reader instance; it uses only per-user preference keys.
     * Resetting the start key to now means a second call adds only the time since the first.
     * Example: start 1000, now 1300 and total 50 store a total of 350; a stored total of -1 counts
     * as 0.
     */
    public static void recordReadingEnd() {

        // 记录结束时间，并把本次阅读时长累加到总时长（秒）
        long currentTime = System.currentTimeMillis() / 1000;
        PrefsUtils.putLong("sp_reading_book_end_time" + AppUtils.getUserId(), currentTime);
        long startTime = PrefsUtils.getLong("sp_reading_book_start_time" + AppUtils.getUserId(), 0L);
        PrefsUtils.putLong("sp_reading_book_start_time" + AppUtils.getUserId(), currentTime);
        long totalTime = PrefsUtils.getLong("sp_reading_book_total_time" + AppUtils.getUserId(), 0L);
        totalTime = totalTime == -1 ? 0 : totalTime;
        totalTime = totalTime + (currentTime - startTime);
        PrefsUtils.putLong("sp_reading_book_total_time" + AppUtils.getUserId(), totalTime);

    }

    /**
     * Debounces seeks: a new request removes any queued one and waits 500 ms, so only the last of
     * several quick page settles reaches the player. The target millis travel in arg1, and the
     * handler skips the seek if a scroll has started again by then.
     */
    private void seekAudioDelayed(int seekTime) {
        handler.removeMessages(MSG_SEEK_AUDIO);
        Message message = handler.obtainMessage(MSG_SEEK_AUDIO, seekTime, 132321);
        handler.sendMessageDelayed(message, 500);
    }

    /**
     * A negative index, which is how pageIndexAt signals no page, is ignored. fromAudio goes into
     * skipNextPageSelect before scrolling, so the settle that follows knows whether to seek. Time
     * and index are saved on every turn with the same formula as onDestroyViewImpl, not only when
     * the view is destroyed.
     */
    private void gotoPage(int index, boolean fromAudio) {
        boolean canGotoPage = (cartoonPager != null && index >= 0);
        if (canGotoPage) {
            skipNextPageSelect = fromAudio;
            cartoonPager.setCurrentItem(index, true);
            PrefsUtils.putLong("read_spend_time" + bookInfo.bookId + AppUtils.getUserId(),
                            (System.currentTimeMillis() - enterTimeMillis) / 1000 + spentTimeSeconds);
            PrefsUtils.putInt("read_last_index" + bookInfo.bookId + AppUtils.getUserId(), currentIndex);
        }
    }

    /**
     * Maps an audio position in ms to the page whose lyric line started last at or before it. With
     * start times 0, 5000 and 12000, position 7000 stops at i=2 and returns 1. A position before
     * the first start returns 0. A position past the last start returns the last page only if it
     * is positive and within durationMs, else -1, as do -1 and a missing lyric.
     */
    private int pageIndexAt(long position) {
        if (position == -1 || lyric == null || lyric.getLines() == null) {
            return -1;
        }
        for (int i = 0; i < lyric.getLines().size(); i++) {
            if (i == 0) {
                if (position < lyric.getLines().get(i).getStartTime()) {
                    return 0;
                }
            }
            if (lyric.getLines().get(i).getStartTime() > position) {
                return i - 1;
            }
        }

        if (position > 0 && (position <= durationMs)) {
            return lyric.getLines().size() - 1;
        }
        return -1;
    }

    /**
     * Start time in ms of a page's lyric line. It is 0 when the lyric, its lines or that line is
     * missing, or when the page is past the end, so the seek goes to the start of the track.
     */
    private long pageTimeMs(int page) {
        if (lyric == null || lyric.getLines() == null || page >= lyric.getLines().size() || lyric.getLines().get(page) == null) {
            return 0;
        }

        return lyric.getLines().get(page).getStartTime();
    }

    /**
     * Labels are 1-based: page 0 of 12 shows 第1页 in the bubble and "1" "/12" in the footer. An
     * index above pageCount is clamped to pageCount.
     */
    private void updatePageText(int currentPage, int pageCount, String calledBy) {
        if (currentPage > pageCount) {
            currentPage = pageCount;
        }
        bubbleView.setText("第" + (currentPage + 1) + "页");
        progressView.setText("" + (currentPage + 1));
        maxView.setText("/" + pageCount);

        // SeekBar.getThumb exists only from API 16, so on older devices the bubble stays where it
        // is.
        if (Build.VERSION.SDK_INT < 16) {
            return;
        }
        // The bubble moves by how far the thumb's left edge moved since the last call; if the edge
        // went from 40 to 100 px, bubbleX grows by 60.
        final Rect bounds = seekBar.getThumb().getBounds();
        final float deltaX = bounds.left - lastThumbLeft;
        bubbleX += deltaX;
        ViewHelper.setTranslationX(bubbleView, bubbleX);
        lastThumbLeft = bounds.left;
    }

    private void updateSeekBar(long currentPos, long duration) {
        // Both values are ms narrowed to int, so seek-bar progress is an audio position that
        // pageIndexAt can map back to a page.
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) currentPos);
    }

    private void updatePlayIcon(boolean playing) {
        this.playing = playing;
        if (TextUtils.equals(AppUtils.getLoginUser().sex, "2")) {
            playIcon.setImageResource(playing ? R.drawable.icon_read_pause_boy : R.drawable.icon_read_play_boy);
        } else {
            playIcon.setImageResource(playing ? R.drawable.icon_read_pause_girl : R.drawable.icon_read_play_girl);
        }
    }

    /**
     * Showing restarts a 5000 ms auto-hide. Hiding also hides the bubble, which only a seek-bar
     * drag shows again.
     */
    private void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        if (visible) {
            topLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            handler.removeMessages(MSG_HIDE_CONTROLS);
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);
        } else {
            topLayout.setVisibility(View.INVISIBLE);
            seekBarLayout.setVisibility(View.INVISIBLE);
            bubbleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Predicts whether lifting the finger will change the page. A swipe longer than 25 dp and
     * faster than 400 dp/s counts as a switch; with density 2 those limits are 50 px and 800 px/s.
     * Otherwise the last scroll decides: 0.4 is added when scrolling from the current page or
     * beyond, 0.6 otherwise. From page 3 at offset 0.5 the target is (int)0.9 + 3 = 3, so no
     * switch; at offset 0.7 it is 4, a switch.
     */
    private boolean shouldSwitchPage(int initialVelocity, int mInitialMotionX) {
        boolean handled = true;

        final float density = getContext().getResources().getDisplayMetrics().density;

        if (Math.abs(mInitialMotionX) <= (int) (25 * density)
                || Math.abs(initialVelocity) <= (int) (400 * density)) {

            final float f = lastScrollPosition >= currentIndex ? 0.4f : 0.6f;
            final int targetPage = (int) (f + lastScrollOffset) + lastScrollPosition;
            handled = Math.abs(targetPage - currentIndex) > 0;
        }
        Logger.d("reader", "mInitialMotionX = " + initialMotionX + ", result = " + handled);
        return handled;
    }

    /**
     * Message codes for the single handler; MSG_SEEK_AUDIO carries the target time in arg1.
     */
    private static final int MSG_GET_FOCUS = 4;
    private static final int MSG_HIDE_CONTROLS = 5;
    private static final int MSG_SEEK_AUDIO = 2;
    private static final int MSG_REFRESH_AUDIO = 1;

    /**
     * Returns false so the pager still receives every event and pages by itself; this listener
     * only measures the gesture.
     */
    private View.OnTouchListener pagerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            // Read from every event's action index, so at ACTION_UP it names the lifting pointer.
            activePointerId = event.getPointerId(MotionEventCompat.getActionIndex(event));

            velocityTracker.addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    final VelocityTracker velocityTracker = BookReaderFragment.this.velocityTracker;
                    // Velocity in px/s, capped at maxFlingVelocity; a negative x velocity is a
                    // leftward swipe toward the next page.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, activePointerId);

                    final int activePointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(activePointerIndex);

                    // Horizontal travel since the page image saw ACTION_DOWN.
                    final int mInitialMotionX = (int) (x - initialMotionX);

                    pageSwitchPending = shouldSwitchPage(initialVelocity, mInitialMotionX);

                    // A switch predicted on the last page while moving left has no next page, so
                    // it opens the result screen instead.
                    if (pageSwitchPending && cartoonPager.getCurrentItem() == pageAdapter.getCount() - 1 && initialVelocity < 0) {
                        showPlayResult();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Track length in ms from the latest progress callback; pageIndexAt uses it to accept
     * positions past the last lyric start.
     */
    private long durationMs = 0;

    // PlayerService callbacks
    private ProgressListener playProgressListener = new ProgressListener() {

        @Override
        public void onProgress(final long currentMs, final long durationMs) {
            BookReaderFragment.this.durationMs = durationMs;
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int page = pageIndexAt(currentMs);
                    if (page != currentIndex) {
                        gotoPage(page, true);
                        updatePageText(page, pagePaths.size(), "onPlayProgressChange");
                    }
                    updateSeekBar(currentMs, durationMs);
                }
            });
        }
    };

    /**
     * Bound to the main looper, so every message runs on the UI thread whichever thread posted it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_AUDIO:
                    // Reposts itself every 1000 ms until MSG_REFRESH_AUDIO is removed;
                    // startUpdateTimer replaces any pending message, so only one chain runs at a
                    // time.
                    refreshAudioTimer();
                    Message message = handler.obtainMessage(MSG_REFRESH_AUDIO);
                    handler.sendMessageDelayed(message, 1000);
                    break;
                case MSG_SEEK_AUDIO:
                    try {
                        int seekTime = msg.arg1;
                        // Skipped if a new scroll began after the seek was queued; the next user
                        // settle queues a fresh seek.
                        if (!ignoreScrollEvents) {
                            playerBus.seekTo(seekTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
                case MSG_GET_FOCUS:
                    if (bgAudioService != null) {
                        bgAudioService.hideLoading();
                    }
                    break;
                case MSG_HIDE_CONTROLS:
                    setControlsVisible(false);
                    break;
            }
        }
    };

    /**
     * Completion and error both end the session: the icon switches to play, the refresh stops, the
     * player moves on with next() and the result screen opens once. The paused, stopped and
     * interrupted states only switch the icon.
     */
    private StateListener playStateListener = new StateListener() {

        @Override
        public void onStateChanged(AudioRequest request, int state) {
            switch (state) {
                case ServiceBusImpl.STATE_ERROR:
                case ServiceBusImpl.STATE_COMPLETED:
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updatePlayIcon(false);
                        }
                    });
                    try {
                        cancelHideTimer();
                        playerBus.next();
                        showPlayResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ServiceBusImpl.STATE_PAUSED:
                case ServiceBusImpl.STATE_STOPPED:
                case ServiceBusImpl.STATE_INTERRUPTED:
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updatePlayIcon(false);
                        }
                    });
                    break;
                case ServiceBusImpl.STATE_PLAYING:
                    // Playing restarts the refresh chain at once.
                    startUpdateTimer(false);
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updatePlayIcon(true);
                        }
                    });
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Re-arms the auto-hide that was removed when the drag started.
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);
            int progress = seekBar.getProgress();
            // The thumb position is an audio ms value, so it maps straight to a page; gotoPage
            // with fromAudio false makes the settle seek audio to that page's start.
            int index = pageIndexAt(progress);
            // The refresh restarts only when a page turn settles, so it restarts here when the
            // page does not change.
            if (index == cartoonPager.getCurrentItem()) {
                startUpdateTimer(false);
            }
            gotoPage(index, false);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The bubble shows only during a drag; the drag also stops the auto-hide and the
            // refresh chain until it ends.
            bubbleView.setVisibility(View.VISIBLE);
            handler.removeMessages(MSG_HIDE_CONTROLS);
            cancelHideTimer();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (Build.VERSION.SDK_INT < 16) {
                return;
            }

            // Labels refresh only once the thumb has moved more than 10 px from where
            // updatePageText last placed the bubble, which limits text updates during a drag.
            final float deltaX = lastThumbLeft - seekBar.getThumb().getBounds().left;
            if (Math.abs(deltaX) > 10) {
                final int page = pageIndexAt(progress);
                if (page != currentIndex) {
                    updatePageText(page, pagePaths.size(), "onSeekBarProgressChanged..");
                } else {
                    updatePageText(currentIndex, pagePaths.size(), "onSeekBarProgressChanged..");
                }
            }
        }
    };

    /**
     * Runs after the player's seek. The seek bar is set to the exact start time of the current
     * page, keeping its max, and the refresh restarts.
     */
    private PlaybackListener seekCompleteListener = new PlaybackListener() {

        @Override
        public void onPosition(long position) {
        }

        @Override
        public void onResult(boolean result) {
            updateSeekBar(pageTimeMs(currentIndex), seekBar.getMax());
            updatePageText(currentIndex, pagePaths.size(), "onSeekComplete..");
            startUpdateTimer(false);
            if (Build.VERSION.SDK_INT < 14) {
                return;
            }
            // The bubble stays visible while the seek bar is still pressed.
            if (!seekBar.isPressed()) {
                bubbleView.setVisibility(View.INVISIBLE);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            // currentIndex follows every selection, whether the user or the audio caused it.
            currentIndex = index;
        }

        @Override
        public void onPageScrolled(int page, float offset, int pixelsOffset) {
            lastScrollPosition = page;
            lastScrollOffset = offset;
            // Any scroll blocks queued seeks and stops the refresh chain until the pager settles.
            ignoreScrollEvents = true;
            cancelHideTimer();
        }

        @Override
        public void onPageScrollStateChanged(int status) {
            // On settle, a user turn re-allows seeks and queues one to the page's start time. An
            // audio turn only clears the flag and restarts the refresh, because the audio is
            // already at that page.
            if (status == ViewPager.SCROLL_STATE_IDLE) {
                if (!skipNextPageSelect) {
                    ignoreScrollEvents = false;
                    seekAudioDelayed((int) pageTimeMs(currentIndex));
                } else {
                    skipNextPageSelect = false;
                    startUpdateTimer(false);
                }
            }
        }
    };

    /**
     * Replaces any pending refresh with one sent now or after 1000 ms; every caller here passes
     * false.
     */
    private void startUpdateTimer(boolean delay) {
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH_AUDIO);
            if (delay) {
                handler.sendEmptyMessageDelayed(MSG_REFRESH_AUDIO, 1000);
            } else {
                handler.sendEmptyMessage(MSG_REFRESH_AUDIO);
            }
        }
    }

    private void cancelHideTimer() {
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH_AUDIO);
        }
    }

    private void refreshAudioTimer() {
        try {
            playerBus.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the book's mp3 by path; player failures are only printed.
     */
    private void startAudio() {
        AudioRequest request = new AudioRequest(false, "", audioPath);
        try {
            playerBus.play(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resumeAudio() {
        if (playerBus != null) {
            try {
                playerBus.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pauseAudio() {
        if (playerBus != null) {
            try {
                playerBus.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back plays a click sound and closes the reader. The play icon toggles by the playing flag,
     * which follows player state callbacks rather than the tap itself.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.root_layout:
                    if (cartoonPager.getCurrentItem() == pagePaths.size()) {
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
     * Injected through the SystemService annotation; its loading view is hidden shortly after
     * resume and shown again when the view is destroyed.
     */
    @SystemService("srv_bg_audio")
    CommonView bgAudioService;

    @SystemService("player_bus")
    PlayerService playerBus;

    /**
     * Builds each page on demand from pagePaths: a grey RelativeLayout holding a full-size
     * ImageView that is filled asynchronously from the page file. The page view itself is the item
     * key, so isViewFromObject compares by identity.
     */
    class BookPageAdapter extends PagerAdapter {
        private List<String> pagePaths;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return pagePaths == null ? 0 : pagePaths.size();
        }

        /**
         * The image's touch listener records the ACTION_DOWN x for swipe measurement and returns
         * false, so clicks and paging still work; a click toggles the controls.
         */
        public View createPage(ViewGroup container, final int variablePosition) {
            View v = null;
            final int position = variablePosition;

            RelativeLayout pagerImageView = new RelativeLayout(container.getContext());
            pagerImageView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f0f0f0));

            final ImageView imageView = new ImageView(container.getContext());
            imageView.setId(R.id.img);

            RelativeLayout.LayoutParams c = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            c.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            pagerImageView.addView(imageView, c);

            RelativeLayout.LayoutParams cc = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            cc.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            cc.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(cc);
            v = pagerImageView;
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        initialMotionX = event.getX();
                    }
                    return false;
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (controlsVisible) {
                        setControlsVisible(false);
                    } else {
                        setControlsVisible(true);
                    }
                }
            });

            // Loads by file URI; a null bitmap shows the default image centred on white.
            File fi = new File(pagePaths.get(position));
            Uri uri = Uri.fromFile(fi);
            ImageLoader.getInstance().loadImage(uri.toString(), null, 0, new ImageLoadListener() {

                @Override
                public void onProgressUpdate(String url, View view, int current, int total) {

                }

                @Override
                public void onLoadComplete(final String url, final Bitmap bmp, final Object obj) {
                    // The loader calls back on its worker thread; the page is a view of the main one.
                    if (!ThreadUtils.isMainThread()) {
                        final ImageLoadListener self = this;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                self.onLoadComplete(url, bmp, obj);
                            }
                        });
                        return;
                    }
                    if (bmp != null) {
                        imageView.setImageBitmap(bmp);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setImageResource(R.drawable.cartoon_default);
                        imageView.setBackgroundColor(Color.WHITE);
                    }
                }
            });
            // The view is added to the container and also returned as the item key.
            container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return v;
        }

        /**
         * Removes the page, clears its image, and recycles the bitmap if it is a BitmapDrawable
         * not yet recycled, which frees memory for pages beyond the offscreen limit.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, final Object object) {
            ImageLoader.getInstance();
            container.removeView((View) object);
            try {
                ImageView view = (ImageView) ((RelativeLayout) object).findViewById(R.id.img);
                if (view instanceof ImageView) {
                    ImageView img = (ImageView) ((RelativeLayout) object).getChildAt(0);
                    if (img == null) {
                        return;
                    }

                    Drawable d = img.getDrawable();
                    img.setImageBitmap(null);
                    if (d == null || !(d instanceof BitmapDrawable)) {
                        return;
                    }
                    if (((BitmapDrawable) d).getBitmap() == null) {
                        return;
                    }
                    if (!((BitmapDrawable) d).getBitmap().isRecycled()) {
                        ((BitmapDrawable) d).getBitmap().recycle();
                    }
                }
            } catch (Throwable e) {
            } finally {
                System.gc();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void setPagePaths(ArrayList<String> pagePaths) {
            this.pagePaths = pagePaths;
        }

        /**
         * Records the view of the page that the pager treats as current.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentPageView = (ViewGroup) object;
        }
    }

    // 音量变为 0 时提示静音模式
    private class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the music stream volume on every volume broadcast. The toast appears only the
            // first time it reaches 0, because this shares silentWarningShown with
            // checkSilentMode.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (silentWarningShown && streamVolume == 0) {
                    ToastUtil.showToast(getContext(), "静音模式");
                    silentWarningShown = false;
                }
            }
        }
    }

    /**
     * One receiver instance, registered in onViewCreatedImpl and unregistered in
     * onDestroyViewImpl.
     */
    private VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver();

    /**
     * Runs once at view creation, so a volume already at 0 is reported without waiting for a
     * change.
     */
    private void checkSilentMode() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume == 0 && silentWarningShown) {
            ToastUtil.showToast(getContext(), "静音模式");
            silentWarningShown = false;
        }
    }

    private void registerVolumeReceiver() {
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
     * Pauses narration while the overlay is up. Dismissing stores the per-user flag as false, so
     * the guide is not shown again, and resumes audio.
     */
    private void showGuide() {
        pauseAudio();
        new GuideBuilder(getActivity()).setTargetView(null).setAlpha(180).setOverlayTarget(true).setHighlightPadding(10).setHighlightCorner(2)
                .addComponent(new ReadingBookGuide())
                .setGuideListener(new GuideBuilder.GuideListener() {

                    @Override
                    public void onDismiss(String controller) {
                        PrefsUtils.putBoolean("sp_reading_book_guide" + AppUtils.getUserId(), false);
                        resumeAudio();
                    }

                    @Override
                    public void onShown(String controller) {

                    }
                }, null).show(this);
    }


    /**
     * Closes the reader when a result broadcast says the book was passed and the prop was granted;
     * other actions or a missing payload are ignored.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if ("friend_action_reading_get_result".equals(action)) {
            BookPassInfo bookPassInfo = (BookPassInfo) intent.getSerializableExtra("friend_data_reading_get_result");
            if (bookPassInfo != null && bookPassInfo.isPass && bookPassInfo.isGetProp) {
                finish();
            }
        }
    }
}
