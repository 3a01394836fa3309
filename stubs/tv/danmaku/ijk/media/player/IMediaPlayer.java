// Plain stand-in for ijkplayer's player interface (tv.danmaku.ijk.media.player), which no registry
// serves: a video player is a device, so only the members the app calls are here. The app's
// IjkVideoView plays through Android's own player and hands this interface to its listeners.
package tv.danmaku.ijk.media.player;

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
