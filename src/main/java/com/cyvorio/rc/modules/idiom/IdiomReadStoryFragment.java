/*
 * Plays an idiom story's narration audio while showing its picture, a row of characters with
 * pinyin, and a lyric view kept in step with playback. The arguments supply the name, pinyin
 * markup, audio path, lyric URL and picture URL. The lyric file is loaded through the loadData,
 * onProcess, onGet and onFail cycle and cached on disk. Player state callbacks drive the play
 * button and lyric state, while a main-looper Handler asks the player for progress every second.
 * Progress callbacks move the seek bar, time labels and lyric highlight. Listeners added in
 * onViewCreatedImpl are removed in onDestroyViewImpl, and the background audio service is paused
 * and resumed around the view's lifetime.
 */
package com.cyvorio.rc.modules.idiom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.ProgressListener;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.io.download.FileDownloader;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.lyric.LyricController;
import com.cyvorio.rc.base.lyric.LyricTimeDispatcher;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.LyricView;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.io.File;
import java.text.DecimalFormat;

public class IdiomReadStoryFragment extends BaseFragment<MainNavigationFragment> {
    @AttachViewId(R.id.ib_idiom_read_story_back)
    private View backButton;
    @AttachViewId(R.id.ll_idiom_read_story_title_panel)
    private LinearLayout titlePanel;
    @AttachViewId(R.id.iv_idiom_read_story_pic)
    private ImageView picImage;
    @AttachViewId(R.id.lv_idiom_read_story_lyric)
    private LyricView lyricView;
    @AttachViewId(R.id.tv_idiom_read_story_pinyin)
    private View pinyinView;
    @AttachViewId(R.id.iv_idiom_read_story_play_btn)
    private ImageView playButton;
    @AttachViewId(R.id.tv_idiom_read_story_current)
    private TextView currentTimeText;
    @AttachViewId(R.id.tv_idiom_read_story_duration)
    private TextView durationText;
    @AttachViewId(R.id.sb_idiom_read_story_progress)
    private SeekBar progressBar;

    @AttachViewId(R.id.ll_idiom_read_story_retry)
    private View retryPanel;
    @AttachViewId(R.id.tv_idiom_read_story_retry)
    private View retryText;

    /**
     * Toggled by taps on the lyric view; while true the picture is gone and the lyric view is in
     * full-screen mode.
     */
    private boolean fullScreen = false;
    /**
     * These defaults last only when there is no arguments bundle; with a bundle, each field takes
     * its getString value, which is null for an absent key.
     */
    private String lyricUrl = "http";
    private String pictureUrl = "http";
    private String name;
    private String pinyin;
    private String audioPath;

    /**
     * Pads minutes and seconds to at least two digits for formatTime.
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");
    /**
     * Created in onViewCreatedImpl, so scheduling or stopping calls made before then are skipped
     * by their null checks.
     */
    private Handler progressHandler;
    /**
     * Mirrors the last state passed to setPlayingState and decides whether a tap on the play
     * button pauses or plays.
     */
    private boolean playing = false;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.iv_idiom_read_story_play_btn:
                    // Acts on the cached flag rather than asking the player, so the button follows
                    // the last state callback.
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
                case R.id.tv_idiom_read_story_pinyin:
                    // The pinyin view's selected state alone decides pinyin visibility; it starts
                    // selected in onViewCreatedImpl, so the first tap hides pinyin.
                    pinyinView.setSelected(!pinyinView.isSelected());
                    lyricView.setPinyinVisible(pinyinView.isSelected());
                    break;
                case R.id.ib_idiom_read_story_back:
                    finish();
                    break;
                case R.id.lv_idiom_read_story_lyric:
                    // Each tap flips between full-screen lyrics and the normal layout with the
                    // picture shown.
                    fullScreen = !fullScreen;
                    picImage.setVisibility(fullScreen? View.GONE : View.VISIBLE);
                    lyricView.setFullScreenMode(fullScreen);
                    break;
                case R.id.tv_idiom_read_story_retry:
                    // Retry only reruns the lyric load; playback is not restarted.
                    reloadData();
                    break;
            }
        }
    };

    /**
     * Set only for user-originated changes, so setProgress calls from onPlayProgress never lead to
     * a seek.
     */
    private boolean seeking = false;
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                seeking = true;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Polling stops during a drag so progress callbacks do not pull the thumb back under
            // the user's finger.
            stopProgressUpdates();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // If the user moved the thumb, the player seeks to its value (the bar's max is the
            // duration, so this is a position in the same units) and polling resumes after one
            // second; a touch with no movement resumes polling at once.
            if (seeking) {
                seeking = false;
                int progress = seekBar.getProgress();
                try {
                    playerBus.seekTo(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scheduleProgressUpdates(true);
            } else {
                scheduleProgressUpdates(false);
            }

        }
    };

    /**
     * Paused when this view is created and resumed when it is destroyed.
     */
    @SystemService("srv_bg_audio")
    CommonView audioService;

    /**
     * Playback commands on this player are each wrapped in try/catch that only prints the stack
     * trace.
     */
    @SystemService("player_bus")
    PlayerService playerBus;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Background audio is paused before this screen's narration starts; onDestroyViewImpl
        // resumes it.
        if (audioService != null) {
            audioService.onPause();
        }
        if (getArguments() != null) {
            name = getArguments().getString("args_name");
            pinyin = getArguments().getString("args_pinyin");
            audioPath = getArguments().getString("args_audio_path");
            lyricUrl = getArguments().getString("args_lyric_url");
            pictureUrl = getArguments().getString("args_picture_url");
        }
        return View.inflate(getActivity(), R.layout.layout_idiom_read_story, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Bound to the main looper so polling messages are handled on the UI thread whichever
        // thread schedules them.
        progressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleProgressMessage(msg);
            }
        };

        // Builds the title row from the pinyin markup before any listener is attached.
        bindWordItems();
        backButton.setOnClickListener(clickListener);
        pinyinView.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        lyricView.setOnClickListener(clickListener);
        retryText.setOnClickListener(clickListener);
        // Starts with pinyin shown; the click handler toggles from here.
        pinyinView.setSelected(true);
        progressBar.setOnSeekBarChangeListener(seekListener);
        // lyricView gets lyric content and time updates from these two singletons until
        // onDestroyViewImpl removes it.
        LyricController.getInstance().addListener(lyricView);
        LyricTimeDispatcher.getInstance().addListener(lyricView);
        // Player listeners are added before playback is requested below, so state changes from
        // that request reach this fragment.
        if (playerBus != null) {
            playerBus.getListeners().addProgressListener(playerProgressListener);
            playerBus.getListeners().addStateListener(playerStateListener);
        }
        // Picture is drawn with rounded corners of radius 4, with icon_default_f2f2f4 as the
        // placeholder.
        ImageLoader.getInstance()
                .loadImage(pictureUrl, new RoundedImageDisplayer(picImage, 4), R.drawable.icon_default_f2f2f4, null);
        // The lyric load and playback start are independent, so audio begins even when the lyric
        // fails and the retry panel appears.
        reloadData();
        startPlayback();
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Polling restarts right away on resume and stops in onStopImpl, so no progress requests
        // are sent while stopped.
        scheduleProgressUpdates(false);
        resumePlayer();
    }

    @Override
    public void onStopImpl() {
        super.onStopImpl();
        stopProgressUpdates();
        pausePlayer();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (audioService != null) {
            audioService.onResume();
        }
        // The lyric is cleared after lyricView is detached from both singletons, leaving no lyric
        // loaded for the next screen.
        LyricController.getInstance().removeListener(lyricView);
        LyricTimeDispatcher.getInstance().removeListener(lyricView);
        LyricController.getInstance().clearLyric();

        if (playerBus != null) {
            playerBus.getListeners().removeProgressListener(playerProgressListener);
            playerBus.getListeners().removeStateListener(playerStateListener);
        }
    }

    /**
     * 绑定值token item
     */
    private void bindWordItems() {
        // Markup pairs each character with its pinyin as "char(!pinyin!)". Example:
        // "一(!yī!)心(!xīn!)" splits on "!)" into "一(!yī" and "心(!xīn" (split drops the trailing
        // empty string), and each part splits on "(!" into character and pinyin. Every part must
        // contain "(!", because index 1 is read directly.
        if (!TextUtils.isEmpty(pinyin)) {
            String[] texts = pinyin.split("!\\)");
            for (int i = 0; i < texts.length; i++) {
                String[] textItems = texts[i].split("\\(!");
                String pinyin = textItems[1];
                String word = textItems[0];
                View itemView = View.inflate(getActivity(),
                        R.layout.layout_idiom_read_story_word_item, null);
                TextView pinyinText = (TextView) itemView.findViewById(R.id.tv_idiom_read_story_word_item_pinyin);
                TextView wordText = (TextView) itemView.findViewById(R.id.tv_idiom_read_story_word_item_word);
                pinyinText.setText(pinyin);
                wordText.setText(word);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // One inflated word item per pair is appended to the title panel in markup order.
                titlePanel.addView(itemView, layoutParams);
            }
        }
    }

    private void reloadData() {
        // Action 1 selects the lyric load in onProcess and its outcome in onGet and onFail.
        loadData(1, 2);
    }

    /**
     * 播放朗读音频
     */
    private void startPlayback() {
        AudioRequest request = new AudioRequest(false,"", audioPath);
        try {
            playerBus.play(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放
     */
    private void resumePlayer() {
        if (playerBus != null) {
            try {
                playerBus.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayer() {
        if (playerBus != null) {
            try {
                playerBus.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... objects) {
        DataResponse result;
        switch (action) {
            case 1:
                result = new DataResponse();
                // check file
                File file = new File(StorageUtils.getLyricDir(), UrlUtils.getFileName(lyricUrl));
                if (file.exists()) {
                    LyricController.getInstance().loadLyric(file);
                    result.setErrorCode(1);
                } else {
                    // download…
                    boolean download = FileDownloader.download(lyricUrl, file.getAbsolutePath(), null);
                    if (download) {
                        LyricController.getInstance().loadLyric(file);
                    }
                    result.setErrorCode(download? 1 : 0);
                }
                return result;
            default:
                // Other actions fall back to the base implementation.
                result = super.onProcess(action, type, objects);
                return result;
        }
    }

    @Override
    public void onGet(int action, int type, DataResponse result, Object... objects) {
        switch (action) {
            case 1:
                // A successful lyric load hides retry and shows the lyrics; the base onGet still
                // runs afterwards.
                retryPanel.setVisibility(View.GONE);
                lyricView.setVisibility(View.VISIBLE);
                break;
        }
        super.onGet(action, type, result, objects);
    }

    @Override
    public void onFail(int action, int type, DataResponse result, Object... objects) {
        switch (action) {
            case 1:
                // A failed lyric load swaps the lyrics for the retry panel and calls showContent
                // in place of the base onFail, which still handles every other action.
                retryPanel.setVisibility(View.VISIBLE);
                lyricView.setVisibility(View.GONE);
                showContent();
                break;
            default:
                super.onFail(action, type, result, objects);
                break;
        }
    }

    private void onPlayProgress(long position, long duration) {
        // The position goes to the lyric dispatcher first, so the highlight follows the same
        // timestamp the labels show.
        LyricTimeDispatcher.getInstance().dispatchTime(position);
        currentTimeText.setText(formatTime((int) position));
        durationText.setText(formatTime((int) duration));
        // Max is set before progress because SeekBar clamps progress to its current max; both
        // longs are cast to int.
        progressBar.setMax((int) (duration));
        progressBar.setProgress((int) position);
    }

    private String formatTime(int millis) {
        // Example: 125000 ms gives 125 s, second 5, minute 2, so "02:05"; minutes never roll into
        // hours, so 6000000 ms reads "100:00".
        int secondTotal = millis / 1000;
        int second = secondTotal % 60;
        int minute = secondTotal / 60;
        return timeFormat.format(minute) + ":" + timeFormat.format(second);
    }

    private void setPlayingState(boolean isPlaying) {
        // Called on the UI thread from state callbacks; the flag, the button icon and the lyric
        // view's playing state change together.
        playing = isPlaying;
        playButton.setImageResource(playing?
                R.drawable.icon_idiom_pause : R.drawable.icon_idiom_play);
        lyricView.setIsPlaying(playing);
    }

    private void scheduleProgressUpdates(boolean delay) {
        if (progressHandler != null) {
            // Any pending message 1 is removed first so only one polling chain exists; delay true
            // waits one second before the first poll.
            progressHandler.removeMessages(1);
            if (delay) {
                progressHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                progressHandler.sendEmptyMessage(1);
            }
        }
    }

    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeMessages(1);
        }
    }

    private void handleProgressMessage(Message msg) {
        switch (msg.what) {
            case 1:
                updateProgress();
                // Each message posts the next one a second later, forming a loop that runs until
                // stopProgressUpdates removes message 1.
                Message message = progressHandler.obtainMessage(1);
                progressHandler.sendMessageDelayed(message, 1000);
                break;
        }
    }

    private void updateProgress() {
        try {
            // Failures are only logged, and the polling loop keeps going regardless.
            playerBus.requestProgress(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ProgressListener playerProgressListener = new ProgressListener() {
        @Override
        public void onProgress(final long position, final long duration) {
            // The callback thread is not assumed; UI changes are posted to the UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPlayProgress(position, duration);
                }
            });
        }
    };

    private StateListener playerStateListener = new StateListener() {
        @Override
        public void onStateChanged(AudioRequest audioRequest, int state) {
            // State 4 restarts polling at once and shows the pause icon; 5, 6 and 8 only switch
            // the UI to not playing; -1 and 7 do the same and also stop playback on the player.
            switch (state) {
                case 4:
                    // Called straight from the callback thread, since the handler posts to the
                    // main looper.
                    scheduleProgressUpdates(false);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPlayingState(true);
                        }
                    });
                    break;
                case 5:
                case 6:
                case 8:
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPlayingState(false);
                        }
                    });
                    break;
                case -1:
                case 7:
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPlayingState(false);
                        }
                    });
                    try {
                        // stopPlayback runs on the callback thread, not inside the posted
                        // runnable.
                        playerBus.stopPlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
