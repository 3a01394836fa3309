package com.cyvorio.base.video;

import com.cyvorio.base.video.ijkplayer.IjkVideoView;

/**
 * The video player under an older name: the same as IjkVideoPlayer.
 */
public class VideoPlayerImpl extends IjkVideoPlayer {

    public VideoPlayerImpl(IjkVideoView videoView) {
        super(videoView);
    }
}
