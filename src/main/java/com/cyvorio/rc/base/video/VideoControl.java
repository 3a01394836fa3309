/*
 * Contract for a video control layer that wraps an IjkVideoView and is told to play, pause, reset,
 * release, show or hide, and zoom. Its nested ControlAction is the callback for back, attach and
 * detach requests.
 */
package com.cyvorio.rc.base.video;

import com.cyvorio.base.video.ijkplayer.IjkVideoView;

public interface VideoControl {
    public interface ControlAction{
        public enum ZoomStatus{
            IN,OUT
        }
        public void back();
        public void attachVideo();
        public void detachVideo();
    }
     void setup(String config);
     void play();
     void pause();
     void reset();
     void release();
     void setControlAction(ControlAction controlAction);
     void setZoomStatus(ControlAction.ZoomStatus zoomStatus);
     void setVisibility(int visibility);
     void setVideoView(IjkVideoView videoView);
}
