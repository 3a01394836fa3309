/*
 * A rich-text block that plays one sound through its text environment's MediaPlayer and animates
 * its icon according to its state. onClick drives the states: IDLE, then LOADING while
 * prepareAsync runs, PLAYING from onPrepared, and back to IDLE on completion, error or another
 * tap. Every change goes through setState, which resets the frame, starts the frame ticker when
 * leaving IDLE, repaints and notifies the listener. One static weak reference, shared by all
 * instances, remembers the last block that started, so a new start can return it to IDLE when both
 * use the same player.
 */
package com.cyvorio.base.coretext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;

import com.cyvorio.base.service.audio.AudioListener;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * An audio button (an "audio" tag with its "src"): a tap plays the sound through the page's
 * player, a second tap stops it. While the sound loads it cycles the download frames, while it
 * plays the playing frames; at rest it shows the start image. Subclasses give the images.
 */
public abstract class BaseAudioBlock extends Block {

    /**
     * Milliseconds between animation frames.
     */
    private static final int FRAME_TIME = 300;

    private enum State {IDLE, LOADING, PLAYING}

    /**
     * Held weakly so a block on a page that has gone away can still be collected.
     */
    private static WeakReference<BaseAudioBlock> sActive;

    private String mSrc;

    private boolean mDefault = true;

    private AudioListener mListener;

    private State mState = State.IDLE;

    private int mFrame;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            // The ticker reposts itself only while the block is not idle. It is never removed
            // explicitly; it ends on the first tick after the state returns to IDLE.
            if (mState != State.IDLE) {
                mFrame++;
                postInvalidate();
                getTextEnv().getHost().postDelayed(this, FRAME_TIME);
            }
        }
    };

    public BaseAudioBlock(TextBuilder textBuilder, String source) {
        super(textBuilder, source);
    }

    protected abstract Bitmap getStartPlayBitmap();

    protected abstract Bitmap[] getPlayingBitmaps();

    protected abstract Bitmap[] getDownloadBitmaps();

    public void init(String source) {
        init(source, true);
    }

    /**
     * Reads the sound's "src". A default button is drawn as high as a line of text; any other
     * keeps the size of its images.
     */
    public void init(String source, boolean isDefault) {
        mDefault = isDefault;
        try {
            mSrc = new JSONObject(source).optString("src");
        } catch (Exception e) {
            mSrc = null;
        }
    }

    public void setListener(AudioListener listener) {
        mListener = listener;
    }

    private Bitmap currentBitmap() {
        Bitmap[] frames = mState == State.LOADING ? getDownloadBitmaps() : mState == State.PLAYING ? getPlayingBitmaps() : null;
        if (frames != null && frames.length > 0) {
            // The frame counter wraps around its frame array; with 3 playing frames, mFrame 7
            // shows frame 1. An empty or null array falls back to the start image.
            return frames[mFrame % frames.length];
        }
        return getStartPlayBitmap();
    }

    @Override
    public int getWidth() {
        Bitmap bitmap = getStartPlayBitmap();
        // The zero-height check guards the division below; without a usable start image the block
        // becomes a square as wide as it is high.
        if (bitmap == null || bitmap.getHeight() == 0) {
            return getHeight();
        }
        // A default block keeps the image's aspect ratio at a font-based height. For example, with
        // font size 20 the height is 30, and a 40×20 image gives a width of 30 × 40 / 20 = 60.
        return mDefault ? getHeight() * bitmap.getWidth() / bitmap.getHeight() : bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        Bitmap bitmap = getStartPlayBitmap();
        if (mDefault || bitmap == null) {
            // A non-default block with no start image also falls back to 1.5 times the font size.
            return (int) (getTextEnv().getFontSize() * 1.5f);
        }
        return bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = currentBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, getBlockRect(), mPaint);
        }
    }

    @Override
    public boolean onClick() {
        final MediaPlayer player = getTextEnv().getMediaPlayer();
        // Any tap while loading or playing stops the shared player and returns to idle, so a
        // second tap always works as a stop.
        if (mState != State.IDLE) {
            player.reset();
            setState(State.IDLE);
            return true;
        }
        if (mSrc == null || mSrc.length() == 0) {
            return false;
        }
        BaseAudioBlock active = sActive != null ? sActive.get() : null;
        // Only a different block that is still animating on this same player is sent back to IDLE;
        // the player itself is reset just below.
        if (active != null && active != this && active.mState != State.IDLE
                && active.getTextEnv().getMediaPlayer() == player) {
            active.setState(State.IDLE);
        }
        sActive = new WeakReference<BaseAudioBlock>(this);
        try {
            // reset returns the player, which may be in any state after another block used it, to
            // the idle state that setDataSource requires.
            player.reset();
            player.setDataSource(mSrc);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    setState(State.PLAYING);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    setState(State.IDLE);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    setState(State.IDLE);
                    return true;
                }
            });
            // LOADING is set before prepareAsync so the download frames run during preparation. If
            // anything here throws, the block returns to IDLE, yet the tap still counts as
            // handled.
            setState(State.LOADING);
            player.prepareAsync();
        } catch (Exception e) {
            setState(State.IDLE);
        }
        return true;
    }

    private void setState(State state) {
        boolean wasIdle = mState == State.IDLE;
        mState = state;
        mFrame = 0;
        // The ticker is posted only on leaving IDLE, so LOADING to PLAYING reuses the running
        // ticker instead of starting a second one.
        if (wasIdle && state != State.IDLE) {
            getTextEnv().getHost().postDelayed(mNextFrame, FRAME_TIME);
        }
        postInvalidate();
        if (mListener != null) {
            mListener.onAudioEvent();
        }
    }
}
