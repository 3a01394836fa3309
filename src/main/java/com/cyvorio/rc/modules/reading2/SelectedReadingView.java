/*
 * Shows a downloaded picture book as swipeable page images with its narration audio, and keeps the
 * visible page in step with playback. createView reads the book URL from the question JSON and
 * starts the download card. On success, loadBook derives the mp3, lyric and page-image paths, and
 * onBookLoaded starts playback and later jumps to the saved page. Player progress maps the audio
 * position to a page through the lyric lines' start times. Swiping or releasing the seek bar goes
 * the other way: the player seeks to that page's start time. A main-looper handler drives the
 * repeating tick, the delayed seeks and the auto-hiding of the controls, and per-book reading time
 * and last page go to preferences.
 */
package com.cyvorio.rc.modules.reading2;

import android.annotation.SuppressLint;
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.service.bus.ServiceBusImpl;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.PlaybackListener;
import com.solsabex.framework.service.player.listener.ProgressListener;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.lyric.LyricController;
import com.cyvorio.rc.base.lyric.model.Lyric;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.modules.cartoon.CartoonFileUtils;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SelectedReadingDownloadCard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugs into the question player as an AnswerableQuestion, but the answer side returns fixed
 * values: always correct, never answered, empty answer, zero score, no builder. The view only
 * presents the book.
 */
public class SelectedReadingView extends RelativeLayout implements AnswerableQuestion<Question> {
    private boolean isInitialized;
    private boolean isRevise;
    private Question question;
    /**
     * Set by any page-scroll callback and cleared when a user-driven scroll settles. While it is
     * true, handler message 2 drops its seek.
     */
    private boolean pageScrolling;
    /**
     * Empty until loadBook builds it from the book URL, so startPlayback must run after loadBook.
     */
    private String mp3Path = "";
    private boolean mPlaying = false;
    /**
     * Lyric loaded from the book's .txt file. Line i's start time is where page i begins in the
     * audio, so pages and lyric lines are matched by index.
     */
    private Lyric bookInfo;
    private PageAdapter adapter;
    /**
     * Milliseconds at setup. The elapsed seconds since then, plus mSpendTime, are what reset,
     * showPage and onPageSelected store as the book's spend time.
     */
    private long startTime;
    private List<Question> questionList;
    private OnIndexChangeListener mOnIndexChangeListener;
    private ArrayList<String> pathList = new ArrayList<>();
    /**
     * Current x of the page bubble. It starts at the seek bar's window x and is then shifted by
     * each thumb movement.
     */
    private float pointX = 0.0F;
    /**
     * Thumb left edge seen at the last indicator update. updatePageIndicator moves the bubble by
     * the difference from this value.
     */
    private float pointXOffset = 0.0F;
    private ViewPager viewPager;
    private ImageView mPlayIcon;
    private TextView readBubble;
    private int mCurrentIndex = 0;
    /**
     * Stays -1 until restoreProgress reads the stored seconds for this book, clamped to at least
     * 0.
     */
    private long mSpendTime = -1L;
    private TextView progressText;
    private TextView maxText;
    private SeekBar seekBar;
    private SelectedReadingDownloadCard downloadCard;
    private ViewGroup footer;
    /**
     * Mirrors whether setControlsVisible last showed the controls. Taps on a page or on the
     * download card flip it.
     */
    private boolean mlsChangedBySelf = false;
    /**
     * True until the silent-mode toast has been shown once. Both warnSilentMode and the volume
     * receiver clear it, so the toast appears at most once per view.
     */
    private boolean silentWarned = true;
    /**
     * Holds showPage's isPlaying argument. True marks a page change caused by playback, so the
     * idle scroll state restarts the tick instead of seeking the player back.
     */
    private boolean isFinished = false;
    /**
     * Holds the last duration reported by the player, not the position. findPageIndex uses it to
     * accept positions after the last line's start.
     */
    private long lastProgress = 0;
    /**
     * The downloadUrl from the question JSON. It is the source of the unzip folder and file names,
     * and it is part of every per-book preference key.
     */
    private String mResourceBookPath;
    private CommonView audioService;
    private PlayerService playerBus;
    private View rootLayout;
    private ReadingDownloadDialog readingDialog;
    private AudioManager audioManager;
    private PlayFragment host;

    /**
     * Services must be fetched first: initView registers listeners on playerBus and reads the
     * volume through audioManager.
     */
    public SelectedReadingView(PlayFragment host) {
        super(host.getContext());
        this.host = host;
        initServices();
        initView(this.host.getContext());
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setIsInit(boolean isInitialized) {
        this.isInitialized = isInitialized;
    }

    /**
     * Looks the services up by name on the application object and casts the results. Only
     * audioService and playerBus get null checks in some later calls; audioManager is used without
     * one.
     */
    @SuppressLint("WrongConstant")
    private void initServices() {
        audioService = (CommonView) App.getInstance().getSystemService("srv_bg_audio");
        playerBus = (PlayerService) App.getInstance().getSystemService("player_bus");
        audioManager = (AudioManager) App.getInstance().getSystemService("audio");
    }

    /**
     * Shown from onBookLoaded just before playback starts. Either button pauses the background
     * audio service and pauses the player, and flips the play icon.
     */
    private void initReadingDialog() {
        readingDialog = new ReadingDownloadDialog(getContext());
        readingDialog.setCallback(new ReadingDownloadDialog.DownloadDialogCallback() {
            @Override
            public void onConfirm() {
                if (audioService != null) {
                    audioService.onPause();
                }
                stopPlayback();
            }

            @Override
            public void onCancel() {
                if (audioService != null) {
                    audioService.onPause();
                }
                stopPlayback();
            }
        });
        readingDialog.show();
    }

    public void setIsRevise(boolean isRevise) {
        this.isRevise = isRevise;
    }

    @Override
    public View createView(Question question) {
        this.question = question;
        if (mOnIndexChangeListener != null) {
            mOnIndexChangeListener.onIndexChanged(-1, 0, true);
        }
        getResourceData();
        return this;
    }

    @Override
    public void reset() {
        recordReadingTime();
        PrefsUtils.putLong("read_spend_time" + mResourceBookPath + AppUtils.getUserKeySuffix(),
                ((System.currentTimeMillis() - startTime) / 1000) + mSpendTime);
        PrefsUtils.putInt("read_last_index" + mResourceBookPath + AppUtils.getUserKeySuffix(), mCurrentIndex);
    }

    @Override
    public boolean isCorrect() {
        return true;
    }

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (audioService != null) {
            audioService.onPause();
        }
        if (readingDialog != null) {
            readingDialog.dismiss();
        }
        // Removing the adapter makes ViewPager call destroyItem on the live pages, which recycles
        // their bitmaps.
        viewPager.setAdapter(null);
        viewPager.addOnPageChangeListener(null);
        LyricController.getInstance().clearLyric();
        if (playerBus != null) {
            playerBus.getListeners().removeProgressListener(playProgressListener);
            playerBus.getListeners().removeStateListener(playStateListener);
            playerBus.getListeners().removePlaybackListener(seekCompleteListener);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        unregisterVolumeReceiver();
        stopPlayback();
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public void setResult(String answer, boolean submitState) {

    }

    @Override
    public String getAnswer() {
        return "";
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public boolean isAnswered() {
        return false;
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return null;
    }

    @Override
    public void attachView(View view) {

    }

    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }

    /**
     * If the JSON cannot be parsed, mResourceBookPath keeps its previous value (null at first),
     * and the log line shows it.
     */
    private void getResourceData() {
        try {
            JSONObject extraObject = new JSONObject(question.question);
            mResourceBookPath = extraObject.optString("downloadUrl");
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d("mResourceUrl: ", mResourceBookPath + "e: " + e.toString());
        }
        downloadCard.setVisibility(VISIBLE);
        // Downloads every question in questionList, not only this one. A false result does
        // nothing, so the card stays on screen and the book is never loaded.
        downloadCard.startBatchDownload(host, questionList, new SelectedReadingDownloadCard.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // Pending handler messages are dropped so nothing queued earlier runs while
                    // the book is being set up.
                    handler.removeCallbacksAndMessages(null);
                    loadBook();
                    onBookLoaded();
                }
            }
        });
    }

    @Override
    public void setIndexChangeListener(OnIndexChangeListener listener) {
        mOnIndexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(OnNextClickListener listener) {

    }

    /**
     * The layout must be inflated before bindViews can find the child views. setupListeners relies
     * on those bound fields.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_selected_reading, this);
        bindViews();
        registerVolumeReceiver();
        warnSilentMode();
        setupListeners();
    }

    /**
     * Shows the first page as 1 of 1 until the book is loaded and the real count is known.
     */
    private void setupListeners() {
        viewPager.setVisibility(VISIBLE);
        downloadCard.setVisibility(VISIBLE);
        mPlayIcon.setOnClickListener(clickListener);
        updatePageIndicator(0, 1, "onCreate..");
        seekBar.setOnSeekBarChangeListener(seekListener);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Posted so it runs after layout, when the seek bar has a real window position. That
        // position is where the bubble starts.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                seekBar.getLocationInWindow(location);
                pointX = location[0];
                com.nineoldandroids.view.ViewHelper.setX(readBubble, pointX);
            }
        });
        playerBus.getListeners().addProgressListener(playProgressListener);
        playerBus.getListeners().addStateListener(playStateListener);
        playerBus.getListeners().addPlaybackListener(seekCompleteListener);
        // The start is stored in seconds, matching the end time and total written by
        // recordReadingTime; startTime keeps it in milliseconds for the per-book time.
        startTime = System.currentTimeMillis();
        long timestamp = System.currentTimeMillis() / 1000;
        PrefsUtils.putLong("sp_reading_book_start_time" + AppUtils.getUserKeySuffix(), timestamp);
    }

    /**
     * Every path comes from the unzip folder and the first parseKey part. Example: for key "b1",
     * the files are b1.mp3 and b1.txt, and the pages are files starting "b1-". The lyric is loaded
     * synchronously here, before the adapter is built.
     */
    private void loadBook() {
        mp3Path = FileUtils2.getUnzipPath(mResourceBookPath) + "/" + FileUtils2.parseKey(mResourceBookPath)[0] + ".mp3";
        pathList = CartoonFileUtils.listPageFiles(FileUtils2.parseKey(mResourceBookPath)[0] + "-", new File(FileUtils2.getUnzipPath(mResourceBookPath)));
        File file = new File(FileUtils2.getUnzipPath(mResourceBookPath) + "/" + FileUtils2.parseKey(mResourceBookPath)[0] + ".txt");
        LyricController.getInstance().loadLyric(file);
        bookInfo = LyricController.getInstance().getLyric();
        adapter = new PageAdapter();
        // One immediate retry when the page listing is empty or null.
        if (pathList == null || pathList.size() == 0) {
            pathList = CartoonFileUtils.listPageFiles(FileUtils2.parseKey(mResourceBookPath)[0] + "-", new File(FileUtils2.getUnzipPath(mResourceBookPath)));
        }
        // If the listing is still null, a final listing is made after 100 ms and only then is the
        // adapter attached. If that listing is also null, the adapter reports zero pages.
        if (pathList == null) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pathList = CartoonFileUtils.listPageFiles(FileUtils2.parseKey(mResourceBookPath)[0] + "-", new File(FileUtils2.getUnzipPath(mResourceBookPath)));
                    Logger.d("BookPathList", mp3Path);
                    Logger.d("BookPathList", String.valueOf(pathList));
                    adapter.setPaths(pathList);
                    viewPager.setAdapter(adapter);
                }
            }, 100);
        } else {
            Logger.d("BookPathList", mp3Path);
            Logger.d("BookPathList", pathList.toString());
            adapter.setPaths(pathList);
            viewPager.setAdapter(adapter);
        }
    }

    /**
     * Order matters. The footer replaces the card, the indicator uses the real page count, the
     * dialog appears, and playback starts. The saved page is then restored 100 ms later, the same
     * delay as loadBook's null-listing retry.
     */
    private void onBookLoaded() {
        viewPager.setVisibility(VISIBLE);
        footer.setVisibility(VISIBLE);
        downloadCard.setVisibility(INVISIBLE);
        playerBus.getListeners().addProgressListener(playProgressListener);
        playerBus.getListeners().addStateListener(playStateListener);
        playerBus.getListeners().addPlaybackListener(seekCompleteListener);
        updatePageIndicator(mCurrentIndex, pathList == null ? 0 : pathList.size(), "onSeekBarProgressChanged..");
        // The card is hidden here, but tapping it still toggles the controls, as tapping a page
        // does.
        downloadCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlsChangedBySelf) {
                    setControlsVisible(false);
                } else {
                    setControlsVisible(true);
                }
            }
        });
        registerVolumeReceiver();
        initReadingDialog();
        startPlayback();
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreProgress();
            }
        }, 100);
        setControlsVisible(true);
    }

    private void restoreProgress() {
        mSpendTime = PrefsUtils.getLong("read_spend_time" + mResourceBookPath + AppUtils.getUserKeySuffix(), 0L);
        if (mSpendTime < 0) {
            mSpendTime = 0;
        }
        mCurrentIndex = PrefsUtils.getInt("read_last_index" + mResourceBookPath + AppUtils.getUserKeySuffix(), 0);
        if (mCurrentIndex < 0) {
            mCurrentIndex = 0;
        }
        Logger.d("mCurrentIndex", "" + mCurrentIndex);

        if (viewPager != null) {
            showPage(mCurrentIndex, false);
        }
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        mPlayIcon = (ImageView) findViewById(R.id.read_play_icon);
        readBubble = (TextView) findViewById(R.id.read_bubble);
        progressText = (TextView) findViewById(R.id.cartoon_reader_progress);
        maxText = (TextView) findViewById(R.id.cartoon_reader_max);
        seekBar = (SeekBar) findViewById(R.id.cartoon_reader_seekbar);
        footer = (ViewGroup) findViewById(R.id.cartoon_reader_footer);
        downloadCard = (SelectedReadingDownloadCard) findViewById(R.id.download_card);
        rootLayout = findViewById(R.id.rl_root_layout);
    }

    /**
     * Static and shared across books; the keys depend only on the user suffix, and times are in
     * seconds. Example: stored start 1000, now 1060, total 300 gives a total of 360. The start is
     * moved to 1060, so a second call counts only the time after this one. A stored total of -1 is
     * treated as 0.
     */
    public static void recordReadingTime() {
        long mReadingBookEndTime = System.currentTimeMillis() / 1000;
        PrefsUtils.putLong("sp_reading_book_end_time" + AppUtils.getUserKeySuffix(), mReadingBookEndTime);
        long mReadingBookStartTime = PrefsUtils.getLong("sp_reading_book_start_time" + AppUtils.getUserKeySuffix(), 0L);
        PrefsUtils.putLong("sp_reading_book_start_time" + AppUtils.getUserKeySuffix(), mReadingBookEndTime);
        long mReadingBookTotalTime = PrefsUtils.getLong("sp_reading_book_total_time" + AppUtils.getUserKeySuffix(), 0L);
        if (mReadingBookTotalTime == -1) {
            mReadingBookTotalTime = 0;
        }
        long current = mReadingBookEndTime - mReadingBookStartTime;
        mReadingBookTotalTime = mReadingBookTotalTime + current;
        PrefsUtils.putLong("sp_reading_book_total_time" + AppUtils.getUserKeySuffix(), mReadingBookTotalTime);
    }

    /**
     * Debounces page seeks. Any pending message 2 is replaced, so only the last page settled
     * within 500 ms seeks. The handler reads only arg1, the start time.
     */
    private void scheduleIndexSwitch(int timestamp) {
        handler.removeMessages(2);
        Message msg = handler.obtainMessage(2, timestamp, 132321);
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Negative indices, such as findPageIndex's -1, are ignored. The saved index is mCurrentIndex,
     * which onPageSelected updates.
     */
    private void showPage(int index, boolean isPlaying) {
        if (viewPager != null && index >= 0) {
            isFinished = isPlaying;
            Logger.d("mCurrentIndex", "showPage " + index);

            viewPager.setCurrentItem(index, true);
            PrefsUtils.putLong("read_spend_time" + mResourceBookPath + AppUtils.getUserKeySuffix(),
                    ((System.currentTimeMillis() - startTime) / 1000) + mSpendTime);
            PrefsUtils.putInt("read_last_index" + mResourceBookPath + AppUtils.getUserKeySuffix(), mCurrentIndex);
        }
    }

    /**
     * Returns the last line whose start time is at or below the timestamp. Example: with starts 0,
     * 5000 and 9000, position 6000 stops at i=2 and returns 1. The i==0 check returns 0 for
     * positions before the first start, where the next check would give -1. Past the last start,
     * the last index is returned only if the timestamp is above 0 and at or below the last
     * duration; otherwise -1.
     */
    private int findPageIndex(long timestamp) {
        if (timestamp == -1
                || bookInfo == null
                || bookInfo.getLines() == null) {
            return -1;
        }
        for (int i = 0; i < bookInfo.getLines().size(); i++) {
            if (i == 0
                    && timestamp < bookInfo.getLines().get(i).getStartTime()) {
                return i;
            }

            if (bookInfo.getLines().get(i).getStartTime() > timestamp) {
                return i - 1;
            }
        }

        if (timestamp > 0 && timestamp <= lastProgress) {
            return bookInfo.getLines().size() - 1;
        }
        return -1;
    }

    /**
     * Returns 0 when there is no lyric or no line for the page, so such pages seek to the start of
     * the audio.
     */
    private long getPageTimestamp(int pageIndex) {
        if (bookInfo == null
                || bookInfo.getLines() == null
                || pageIndex >= bookInfo.getLines().size()
                || bookInfo.getLines().get(pageIndex) == null) {
            return 0;
        }
        return bookInfo.getLines().get(pageIndex).getStartTime();
    }

    /**
     * Indices above total are clamped to total. Text shows index+1, so index 2 of 10 shows "3" and
     * "/10". The bubble is shifted by the thumb's movement since the last call. Example: pointX
     * 40, offset 0, thumb left 100 gives pointX 140 and offset 100. methodName is not read.
     */
    private void updatePageIndicator(int currentIndex, int total, String methodName) {
        if (currentIndex > total) {
            currentIndex = total;
        }
        readBubble.setText("第" + (currentIndex + 1) + "页");
        progressText.setText("" + (currentIndex + 1));
        maxText.setText("/" + total);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Rect bounds = seekBar.getThumb().getBounds();
            pointX = pointX + (bounds.left - pointXOffset);
            com.nineoldandroids.view.ViewHelper.setTranslationX(readBubble, pointX);
            pointXOffset = bounds.left;
        }
    }

    /**
     * The duration is set as the max on every call, and both values are cast to int, which the
     * seek bar requires.
     */
    private void updateProgress(long progress, long duration) {
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) progress);
    }

    /**
     * The flag changes at once on the calling thread. The icon change goes through runOnUiThread,
     * so player callbacks can call this directly.
     */
    private void setPlaying(final boolean playing) {
        mPlaying = playing;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayIcon.setImageResource(playing ? R.drawable.ic_selected_reading_pause : R.drawable.ic_selected_reading_play);
            }
        });
    }

    /**
     * Showing the controls reveals the host's next button and sets the root's bottom margin to -65
     * dp. The footer stays hidden while the download card is visible; otherwise it shows, and
     * message 5 hides everything again after 5 s. Hiding resets the margin to 0 and hides the
     * footer and bubble.
     */
    private void setControlsVisible(boolean visible) {
        mlsChangedBySelf = visible;
        if (visible) {
            host.showNextButton();

            LayoutParams params = (LayoutParams) rootLayout.getLayoutParams();
            params.bottomMargin = DensityUtils.dip2px(-65);
            rootLayout.setLayoutParams(params);
            if (downloadCard.getVisibility() == VISIBLE) {
                Logger.d("showMore", "mDownloadCard VISIBLE");
                footer.setVisibility(INVISIBLE);
                readBubble.setVisibility(INVISIBLE);
            } else {
                Logger.d("showMore", "mDownloadCard INVISIBLE");
                footer.setVisibility(VISIBLE);
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, 5000);
            }
        } else {
            host.hideNextButton();
            LayoutParams params = (LayoutParams) rootLayout.getLayoutParams();
            params.bottomMargin = DensityUtils.dip2px(0);
            rootLayout.setLayoutParams(params);
            footer.setVisibility(INVISIBLE);
            readBubble.setVisibility(INVISIBLE);
        }
    }

    /**
     * Existing tick messages are removed first, so only one 1-second chain runs at a time.
     */
    private void startProgressTick(boolean delayed) {
        if (handler != null) {
            handler.removeMessages(1);
            if (delayed) {
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    private void stopProgressTick() {
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Runs on each tick of message 1: calls stopPlayback on the player bus, and any exception is
     * printed and ignored.
     */
    private void tickPlayer() {
        try {
            playerBus.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a request from mp3Path. On failure the exception is only logged, and the icon keeps
     * its previous state.
     */
    private void startPlayback() {
        AudioRequest request = new AudioRequest(false, "", mp3Path);
        try {
            playerBus.play(request);
            setPlaying(true);
        } catch (Exception e) {
            Logger.e("playSong", e.toString());
        }
    }

    private void stopPlayback() {
        if (playerBus != null) {
            try {
                playerBus.pause();
                setPlaying(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ProgressListener playProgressListener = new ProgressListener() {
        @Override
        public void onProgress(final long position, final long duration) {
            // Stores the duration, not the position; findPageIndex compares against it.
            lastProgress = duration;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The pager moves only when the position falls on a different page. showPage
                    // gets true so that, when the scroll settles, the player is not sent back to
                    // the page start.
                    int index = findPageIndex(position);
                    if (index != mCurrentIndex) {
                        showPage(index, true);
                        updatePageIndicator(index, pathList == null ? 0 : pathList.size(), "onPlayProgressChange");
                    }
                    updateProgress(position, duration);
                }
            });
        }
    };
    /**
     * Runs on the main thread. Message 1 ticks and re-posts itself every second, 2 seeks to arg1
     * unless a scroll is in progress, 4 resumes the background audio service, and 5 hides the
     * controls.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tickPlayer();
                    handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
                    break;
                case 2:
                    try {
                        if (!pageScrolling) {
                            Logger.d("OnPageChangeListener", "msg.arg1 " + msg.arg1);
                            playerBus.seekTo(msg.arg1);
                        }
                    } catch (Exception e) {
                        Logger.e("OnPageChangeListener", e.toString());
                    }
                    break;
                case 4:
                    if (audioService != null) {
                        audioService.onResume();
                    }
                    break;
                case 5:
                    setControlsVisible(false);
                    break;
            }
        }
    };
    private StateListener playStateListener = new StateListener() {
        @Override
        public void onStateChanged(AudioRequest curRequest, int state) {
            // Error and completion end the tick, advance the player with next, and bring back the
            // controls. Only the playing state restarts the tick.
            switch (state) {
                case ServiceBusImpl.STATE_ERROR:
                case ServiceBusImpl.STATE_COMPLETED:
                    try {
                        stopProgressTick();
                        playerBus.next();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setPlaying(false);
                    setControlsVisible(true);
                    break;
                case ServiceBusImpl.STATE_PLAYING:
                    startProgressTick(false);
                    setPlaying(true);
                    break;
                case ServiceBusImpl.STATE_PAUSED:
                case ServiceBusImpl.STATE_STOPPED:
                case ServiceBusImpl.STATE_INTERRUPTED:
                    setPlaying(false);
                    break;
            }

        }
    };
    /**
     * Called after a seek. It puts the seek bar at the current page's start time, refreshes the
     * indicator, and restarts the tick. The bubble stays visible while the user is still holding
     * the bar.
     */
    private PlaybackListener seekCompleteListener = new PlaybackListener() {
        @Override
        public void onResult(boolean success) {
            updateProgress(getPageTimestamp(mCurrentIndex), seekBar.getMax());
            updatePageIndicator(mCurrentIndex, pathList == null ? 0 : pathList.size(), "onSeekComplete..");
            startProgressTick(false);
            if (!seekBar.isPressed()) {
                readBubble.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onPosition(long time) {

        }
    };
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // When the finger lifts, the controls are set to hide in 5 s and the pager jumps to
            // the page for that position. A -1 result leaves the page as it is.
            handler.sendEmptyMessageDelayed(5, 5000);
            int progress = seekBar.getProgress();
            showPage(findPageIndex(progress), false);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While dragging, the bubble is shown, the auto-hide is cancelled, and the tick stops,
            // so the bar is not moved under the finger.
            readBubble.setVisibility(VISIBLE);
            handler.removeMessages(5);
            stopProgressTick();
        }

        @Override
        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Redraws the indicator only after the thumb has moved more than 10 px since the
                // last update. This limits bubble moves during a drag.
                if (Math.abs(pointXOffset - seekBar.getThumb().getBounds().left) > 10) {
                    int pageIndex = findPageIndex(progress);
                    if (pageIndex != mCurrentIndex) {
                        updatePageIndicator(pageIndex, pathList == null ? 0 : pathList.size(), "onSeekBarProgressChanged..");
                    } else {
                        updatePageIndicator(mCurrentIndex, pathList == null ? 0 : pathList.size(), "onSeekBarProgressChanged..");
                    }
                }
            }
        }

    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            // Each newly selected page is saved at once, together with the spend time, so a crash
            // loses at most the current page change.
            mCurrentIndex = position;
            PrefsUtils.putLong("read_spend_time" + mResourceBookPath + AppUtils.getUserKeySuffix(),
                    ((System.currentTimeMillis() - startTime) / 1000) + mSpendTime);
            PrefsUtils.putInt("read_last_index" + mResourceBookPath + AppUtils.getUserKeySuffix(), mCurrentIndex);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            pageScrolling = true;
            stopProgressTick();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A user swipe clears pageScrolling and schedules a seek to the page's start. A
            // playback-driven change only resets isFinished and restarts the tick; pageScrolling
            // is left set in that branch.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (!isFinished) {
                    pageScrolling = false;
                    scheduleIndexSwitch((int) getPageTimestamp(mCurrentIndex));
                } else {
                    isFinished = false;
                    startProgressTick(false);
                }
            }
        }

    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Toggles on mPlaying. Resuming calls play() with no request, so it continues the
                // current audio.
                case R.id.read_play_icon:
                    try {
                        if (mPlaying) {
                            playerBus.pause();
                            setPlaying(false);
                        } else {
                            playerBus.play();
                            setPlaying(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * One page per image path. With no paths set, it reports zero pages.
     */
    class PageAdapter extends PagerAdapter {

        private List<String> paths;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            if (paths == null) {
                return 0;
            }
            return paths.size();
        }

        /**
         * Each page is a grey container with a full-size image that toggles the controls when
         * tapped. The image is loaded asynchronously from the file URI. Adding with -1 and -1
         * makes the container match its parent in both directions.
         */
        public View createPageView(ViewGroup container, final int position) {
            RelativeLayout relativeLayout = new RelativeLayout(container.getContext());
            relativeLayout.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f0f0f0));
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setId(R.id.img);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
            relativeLayout.addView(imageView, lp);
            LayoutParams lparImage = (LayoutParams) imageView.getLayoutParams();
            lparImage.width = LayoutParams.MATCH_PARENT;
            lparImage.height = LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(lparImage);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mlsChangedBySelf) {
                        setControlsVisible(false);
                    } else {
                        setControlsVisible(true);
                    }
                }
            });
            File file = new File(paths.get(position));
            Uri uri = Uri.fromFile(file);
            ImageLoader.getInstance().loadImage(uri.toString(), null, 0, new ImageLoadListener() {

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                }

                @Override
                public void onLoadComplete(final String imageUri, final Bitmap bitmap, final Object data) {
                    // The loader calls back on its worker thread; the page is a view of the main one.
                    if (!ThreadUtils.isMainThread()) {
                        final ImageLoadListener self = this;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                self.onLoadComplete(imageUri, bitmap, data);
                            }
                        });
                        return;
                    }
                    // A missing bitmap shows the default cartoon image, centred on white.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setImageResource(R.drawable.cartoon_default);
                        imageView.setBackgroundColor(Color.WHITE);
                    }
                }
            });
            container.addView(relativeLayout, -1, -1);
            return relativeLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageLoader.getInstance();
            container.removeView((View) object);
            try {
                if (((RelativeLayout) object).findViewById(R.id.img) != null) {
                    ImageView thisImg = (ImageView) ((RelativeLayout) object).getChildAt(0);
                    Drawable d = thisImg.getDrawable();
                    thisImg.setImageBitmap(null);
                    if (d instanceof BitmapDrawable) {
                        if (!((BitmapDrawable) d).getBitmap().isRecycled()) {
                            ((BitmapDrawable) d).getBitmap().recycle();
                        }
                    }
                }
            } catch (Throwable e) {
                Logger.d("SelectedReadingView", e.toString());
            } finally {
                System.gc();
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Stores the list without notifying the pager; loadBook attaches the adapter after this,
         * so the count is read then.
         */
        public void setPaths(ArrayList<String> list) {
            paths = list;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Checks the music stream. A volume of 0 shows the toast once, on creation.
     */
    private void warnSilentMode() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume == 0 && silentWarned) {
            ToastUtil.showToast(getContext(), "静音模式");
            silentWarned = false;
        }
    }

    /**
     * Called from initView and again from onBookLoaded. unregisterReceiver drops every
     * registration of this receiver, and its exception is ignored, so a detach without
     * registration does not throw.
     */
    private void registerVolumeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getContext().registerReceiver(volumeReceiver, filter);
    }

    private void unregisterVolumeReceiver() {
        if (volumeReceiver != null) {
            try {
                getContext().unregisterReceiver(volumeReceiver);
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    private VolumeReceiver volumeReceiver = new VolumeReceiver();

    /**
     * Repeats the silent check on each volume broadcast, but only while the toast has not been
     * shown yet.
     */
    private class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (silentWarned && currentVolume == 0) {
                    ToastUtil.showToast(getContext(), "静音模式");
                    silentWarned = false;
                }
            }

        }
    }
}
