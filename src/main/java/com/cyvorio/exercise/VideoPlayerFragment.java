/*
 * Plays video through the VideoPlayFragment base while showing its own layout. A download
 * animation, a default background and a mask are shown from view creation until a pause, when all
 * three are hidden.
 */
package com.cyvorio.exercise;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyvorio.exercise.video.VideoPlayFragment;
import com.cyvorio.exercise.widgets.VideoDowloadView;

public class VideoPlayerFragment extends VideoPlayFragment {

    private VideoDowloadView downloadView;
    private ImageView maskView;
    private ImageView defaultBg;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        super.onCreateViewImpl(savedInstanceState);
        // The view returned by super.onCreateViewImpl is discarded; this inflated layout is the
        // one returned.
        View rootView = View.inflate(getActivity(), R.layout.exercise_video_player_layout,
                null);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        defaultBg = (ImageView) view.findViewById(R.id.iv_default_bg);
        downloadView = (VideoDowloadView) view.findViewById(R.id.video_download);
        maskView = (ImageView) view.findViewById(R.id.iv_mask);
        downloadView.startAnimation();
    }

    @Override
    protected void onPlaying() {
        super.onPlaying();
    }

    @Override
    protected void onPaused() {
        super.onPaused();
        // The views are only looked up in onViewCreatedImpl, so a pause before that throws
        // NullPointerException.
        downloadView.stopAnimation();
        downloadView.setVisibility(View.GONE);
        defaultBg.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
    }


}
