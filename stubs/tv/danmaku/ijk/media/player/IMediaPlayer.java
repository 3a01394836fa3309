package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's player interface (no registry serves ijkplayer): only the listener
 * types the app's video views take. The app's IjkVideoView plays through Android's own player and
 * hands these listeners a view of it.
 */
public interface IMediaPlayer {

    long getCurrentPosition();

    long getDuration();

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
