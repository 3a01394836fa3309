/*
 * Plays the video named in the launching intent in a VideoView that is added to the layout's
 * container at runtime, with a VideoController as the on-screen controls. Lifecycle callbacks are
 * forwarded to the controller. When playback finishes or back is pressed, the current position and
 * playing flag are broadcast, and then the activity closes.
 */
package com.cyvorio.rc.modules.tranining;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.cyvorio.rc.R;
import com.cyvorio.rc.base.video.ControllerMode;
import com.cyvorio.rc.base.video.VideoController;
import com.cyvorio.rc.base.video.VideoControllerListener;
import com.cyvorio.rc.modules.media.player.VideoPlayer;

public class TVideoPlayActivity extends Activity implements VideoControllerListener {
    private VideoController controller;

    private VideoView videoView;

    private ViewGroup containerView;
    private String knowledgePoint;
    private String videoPath;
    private int position;
    private boolean continuePlay;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        containerView = (ViewGroup) findViewById(R.id.container);

        // Built with the application context and added in code, so the layout supplies only the
        // container and the controller.
        videoView = new VideoView(this.getApplicationContext());
        containerView.addView(videoView);
        controller = (VideoController) findViewById(R.id.controller);
        Intent intent = getIntent();
        if (intent != null) {
            knowledgePoint = intent.getStringExtra("knowledgePoint");
            videoPath = intent.getStringExtra("path");
            // Missing extras default to offset 0 and no resume; a position of 30000 seeks to 30 s
            // before playback starts.
            position = getIntent().getIntExtra("position", 0);
            continuePlay = getIntent().getBooleanExtra("continue", false);
            videoView.setVideoPath(videoPath);
            videoView.seekTo(position);
            controller.setTitle(knowledgePoint);
            // The controller drives the view through the player that wraps it.
            VideoPlayer player = new VideoPlayer(videoView);
            player.setDataSource(videoPath);
            controller.setVideoPlayer(player);
            controller.setVisibility(View.VISIBLE);
            // The listener is set before startPlay, so completion reaches onVideoFinished.
            controller.setListener(this);
            controller.setMode(ControllerMode.OUT);
            controller.setVisibility(View.VISIBLE);
            controller.startPlay();
        } else {
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding the lifecycle lets the controller pause and resume playback with the
        // activity.
        controller.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.release();
    }

    @Override
    public void onVideoFinished() {
        // Natural completion reports status the same way as a back press.
        finishWithStatus();
    }

    @Override
    public void onPlayReset() {

    }

    @Override
    public void onPlayPrepared() {

    }

    /** Reports the current playback state to the caller, then closes the player. */
    @Override
    public void finishWithStatus() {
        // The broadcast reuses the "position" and "continue" keys this activity reads, so a
        // receiver can relaunch it to resume.
        Intent intent = new Intent("com.cyvorio.rc.modules.tranining.VideoPlayStatus");
        intent.putExtra("position", videoView.getCurrentPosition());
        intent.putExtra("continue", videoView.isPlaying());
        sendBroadcast(intent);
        // Position and state are read before stopPlayback, which releases the media player.
        videoView.stopPlayback();
        finish();
    }
}
