/*
 * Declares what a video control overlay must support: showing, hiding, starting, resetting and
 * releasing playback around an IjkVideoView, plus a callback for video show, hide and back events.
 */
package com.cyvorio.exercise.video;

import com.cyvorio.base.video.ijkplayer.IjkVideoView;

public interface VideoControl {
    void hide();

    void start();

    void reset();

    void release();

    void setControlAction(ControlListener listener);

    void setVideoView(IjkVideoView view);

    void setup(String title);

    void setOnStatusChangeListener(VideoStatusListener listener);

    void setZoomStatus(ControlListener.ZoomStatus zoomStatus);

    void setVisibility(int visibility);

    public interface ControlListener {
        void onVideoShow();

        void onVideoHide();

        void back();

        enum ZoomStatus {
            IN, OUT
        }
    }

}
