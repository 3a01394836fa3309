/*
 * Plays audio on two MediaPlayer instances: a primary track that restarts itself on completion
 * while sound is enabled and nothing has paused it, and a secondary player for one-off sounds. The
 * CommonView callbacks serve as playback controls, flipping the soundOn, paused, userPaused and
 * stopped flags that decide whether queued work may start. Loading and starting a file happens on
 * a dedicated HandlerThread through MSG_PRIMARY_PATH and MSG_SINGLE_PATH messages, while pause,
 * resume and stop act directly on the calling thread.
 */
package com.cyvorio.rc.base.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.commons.service.CommonView;

public class AudioPlayer implements CommonView {

    private Handler handler;

    private MediaPlayer primaryPlayer;

    private MediaPlayer secondaryPlayer;

    /**
     * String forms of the app files directory and the external storage root, which playFile uses
     * as path prefixes to tell real files from asset names.
     */
    private static final String filesDirPath = BaseApp.getAppContext().getFilesDir() + "";

    private static final String externalDirPath = Environment.getExternalStorageDirectory() + "";

    /**
     * Requeues currentPath when the primary track finishes, so the track loops. The secondary
     * player has no listener and plays once. After onPause clears currentPath, the queued empty
     * path is ignored by playFile.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (canAutoPlay()) {
                queuePrimary();
            }
        }
    };

    private boolean soundOn = true;

    /**
     * Set only by hideLoading and cleared only by showLoading. While it is set, neither new
     * primary tracks nor onResume start playback, but secondary sounds still play.
     */
    private boolean userPaused = false;

    /**
     * Set by onBackPressed, so it also holds after sound is switched off. It is cleared by
     * showLoading, by onResume and by a primary showToast.
     */
    private boolean paused = false;

    private String currentPath = "";

    /**
     * Set by stop and cleared only when a primary message is actually played. While it is set,
     * showToast with the current path reloads the file instead of resuming it.
     */
    private boolean stopped = false;

    public AudioPlayer() {
        // The looper thread serialises all prepare and start work, so the blocking prepare() call
        // never runs on the caller's thread.
        HandlerThread thread = new HandlerThread("audio_thread");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AudioPlayer.this.dispatchMessage(msg);
            }
        };
        primaryPlayer = new MediaPlayer();
        primaryPlayer.setOnCompletionListener(completionListener);
        secondaryPlayer = new MediaPlayer();
        // Restores the setting from the same key that setLoadingVisible writes.
        soundOn = PrefsUtils.getBoolean("isSoundOn", true);
    }


    @Override
    public void showLoading() {
        // Clears both pause flags and requeues the remembered primary path, which restarts it from
        // the beginning rather than resuming.
        if (soundOn) {
            userPaused = false;
            paused = false;
            if (!TextUtils.isEmpty(currentPath)) {
                queuePrimary();
            }
        }
    }

    @Override
    public void hideLoading() {
        // Marks the pause as user-driven, so later showToast calls and completion events cannot
        // restart the primary track until showLoading runs.
        userPaused = true;
        onBackPressed();
    }

    @Override
    public void showToast(String path, boolean asPrimary) {
        if (!TextUtils.isEmpty(path)) {
            if (asPrimary) {
                // When the same path is loaded and not stopped, playback resumes where it left
                // off: calling showToast("a", true) twice restarts nothing on the second call.
                if (TextUtils.equals(currentPath, path) && !stopped) {
                    onResume();
                    return;
                } else {
                    // The path is remembered even when playback is blocked below, so a later
                    // showLoading plays it.
                    currentPath = path;
                }
            }
            // A user pause blocks only primary tracks; secondary sounds pass whenever soundOn is
            // true.
            if (soundOn && (!userPaused || !asPrimary)) {
                if (!TextUtils.isEmpty(currentPath) && asPrimary) {
                    paused = false;
                    queuePrimary();
                } else {
                    // Only the newest pending secondary sound survives; an older one still waiting
                    // in the queue is dropped.
                    handler.removeMessages(MSG_SINGLE_PATH);
                    Message message = new Message();
                    message.what = MSG_SINGLE_PATH;
                    message.obj = path;
                    handler.sendMessage(message);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        paused = true;
        if (null != primaryPlayer && primaryPlayer.isPlaying()) {
            primaryPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        if (userPaused || !soundOn) {
            return;
        } else {
            paused = false;
            // Runs on the caller's thread, unlike playFile.
            primaryPlayer.start();
        }
    }

    @Override
    public void onPause() {
        // Forgets the primary path, so showLoading and the completion listener have nothing to
        // replay; the track already loaded keeps its current state.
        currentPath = "";
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // The flag is persisted before it is applied, so the choice survives into a new
        // AudioPlayer.
        PrefsUtils.putBoolean("isSoundOn", visible);
        soundOn = visible;
        if (visible) {
            onResume();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void stop() {
        stopped = true;
        primaryPlayer.stop();
        secondaryPlayer.stop();
    }

    private static final int MSG_PRIMARY_PATH = 1;

    private static final int MSG_SINGLE_PATH = 2;

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_PRIMARY_PATH: {
                // The flags are checked again here because they may change between queueing and
                // handling.
                if (canAutoPlay()) {
                    stopped = false;
                    String path = (String) msg.obj;
                    playFile(primaryPlayer, path, true);
                }
                break;
            }
            case MSG_SINGLE_PATH:
                if (soundOn) {
                    playFile(secondaryPlayer, (String) msg.obj, false);
                }
                break;
        }
    }

    private boolean canAutoPlay() {
        return soundOn && !paused && !userPaused;
    }

    private void queuePrimary() {
        // Replaces any primary request not yet handled, so rapid changes play only the latest
        // path, captured from currentPath at queue time.
        handler.removeMessages(MSG_PRIMARY_PATH);
        Message message = new Message();
        message.what = MSG_PRIMARY_PATH;
        message.obj = currentPath;
        handler.sendMessage(message);
    }

    /**
     * 因为有asset中的文件，不能使用setDataSource(path)的方式。
     */
    private void playFile(MediaPlayer player, String path, boolean checkPaused) {
        try {
            if (!TextUtils.isEmpty(path)) {
                // Stopping and resetting returns the player to the idle state that setDataSource
                // requires.
                player.stop();
                player.reset();
                // Paths under the files directory or external storage, or starting with http, are
                // passed as strings; anything else is opened as a name inside the app assets.
                if (path.startsWith(filesDirPath) || path.startsWith(externalDirPath)) {
                    player.setDataSource(path);
                } else if (path.startsWith("http")) {
                    player.setDataSource(path);
                } else {
                    AssetFileDescriptor assetFileDescriptor = BaseApp.getAppContext().getAssets().openFd(path);
                    player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    // the player holds its own copy of the descriptor; this one is closed, or each play of a
                    // looping track would keep one more file open
                    assetFileDescriptor.close();
                }
                player.prepare();
                player.start();
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or an unreachable URL, is printed and
            // swallowed, and playback does not start.
            e.printStackTrace();
        }
    }
}
