/*
 * Shows a list of exercise videos next to one player that moves between a portrait holder and a
 * landscape holder. Loading is done through the framework's loadData: action 1 or 2 fetches the
 * list and action 3 posts a watch record, and onProcess and onGet do the work for each action.
 * After the first fetch, restoreLastWatched chooses the video to open. It uses the preferences
 * saved in onDestroyViewImpl and either plays the video or first posts a status-1 record, whose
 * response starts the video at pendingIndex. List clicks go through handleVideoClick, which plays
 * the video, refuses it, or opens a purchase dialog depending on payStatus, watchStatus and
 * blockAuth. currentIndex names the video being played, pendingIndex names the one asked for, and
 * playVideo(false) copies pendingIndex into currentIndex.
 */
package com.cyvorio.exercise.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.exercise.ExercisePayPageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.dialog.ExerciseBaseDialog;
import com.cyvorio.exercise.dialog.PayGiftDialog;
import com.cyvorio.exercise.model.HomeResponse;
import com.cyvorio.exercise.model.VideoListResponse;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.exercise.widgets.VideoDowloadView;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.dialog.DialogUtils;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.video.VideoProxy;
import com.cyvorio.rc.commons.widgets.RoundedImageDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as the click handler for the back and play buttons and as the control listener for both
 * VideoControl instances. Its statusChangeListener receives player events from both controls.
 */
public class ExerciseVideoFragment extends BaseFragment implements View.OnClickListener, VideoControl.ControlListener {

    /**
     * Read from the fragment arguments in onCreateImpl. payOrShowDialog, buildPayParams and the
     * gift counts in showPurchaseDialog read it without a null check.
     */
    public HomeResponse exerciseInfo;

    // 横向播放时的区域
    @AttachViewStrId("fl_landscape")
    private View landscapeLayout;
    @AttachViewStrId("video_holder_landscape")
    private FrameLayout landscapeHolder;
    @AttachViewStrId("video_control_landscape")
    private VideoControl landscapeControl;

    // 纵向播放时的区域
    @AttachViewStrId("rl_portrait")
    private View portraitLayout;
    @AttachViewStrId("iv_video_back_btn")
    private ImageView backButton;
    @AttachViewStrId("tv_exercise_video_num")
    private TextView videoNumView;
    @AttachViewStrId("tv_video_title")
    private TextView titleView;
    @AttachViewStrId("video_layout")
    private FrameLayout videoLayout;
    @AttachViewStrId("video_holder")
    private FrameLayout videoHolder;
    /**
     * Shares the one ijkVideoView with landscapeControl. onVideoShow and onVideoHide decide which
     * of the two controls is on screen.
     */
    @AttachViewStrId("video_control")
    private VideoControl portraitControl;
    /**
     * Overlay shown over the video area while a cover image or the play button is displayed. The
     * player status callbacks show and hide it.
     */
    @AttachViewStrId("mask_view")
    public View maskView;
    @AttachViewStrId("video_preview")
    private ImageView previewImage;
    @AttachViewStrId("video_play")
    private View playButton;
    @AttachViewStrId("video_download")
    private VideoDowloadView downloadView;

    @AttachViewStrId("lv_videos")
    public ListView videoList;
    /**
     * Holds the same list object as exerciseData.videos until onGet replaces both with the list
     * from the response.
     */
    protected VideoAdapter adapter;

    /**
     * Created in onViewCreatedImpl and moved between videoHolder and landscapeHolder. Only one of
     * the two holders contains it at a time, because a view cannot have two parents.
     */
    private IjkVideoView ijkVideoView;

    /**
     * Starts as an empty response so that size checks on videos work before the first fetch
     * returns. onGet replaces it with the fetched list.
     */
    protected VideoListResponse exerciseData;

    private boolean visibleToUser = false;

    private long pendingSeekPosition = 0;

    /**
     * Index of the video loaded into the player. onDestroyViewImpl saves its id and position, and
     * the adapter marks its row as playing.
     */
    protected int currentIndex = 0;
    /**
     * Index asked for by a list click or by restoreLastWatched. It becomes currentIndex only when
     * playVideo(false) runs, either directly or after the status-1 record posted by action 3
     * returns.
     */
    protected int pendingIndex = 0;

    /**
     * Injected by the framework. buildPayParams reads it for the studyCard parameter.
     */
    @SystemService("")
    private StudyCardView studyCardService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Logged before the arguments are read. At this point exerciseData and exerciseInfo are
        // both null, so the event map has no status entry.
        recordEvent(1);
        Bundle args = getArguments();
        if (args != null) {
            exerciseInfo = (HomeResponse) args.getSerializable("bundle_param_exercise_secondary_homepage_info");
        }
        // Turns off swipe-to-close and the framework title bar, since the layout brings its own
        // back button.
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.exercise_interesting_video_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        downloadView.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // Created in code rather than inflated, so that onVideoShow and onVideoHide can move the
        // same player between holders. It starts in the portrait holder.
        ijkVideoView = new IjkVideoView(getActivity());
        videoHolder.addView(ijkVideoView);
        landscapeControl.setVideoView(ijkVideoView);
        // The landscape control reports zoom OUT and the portrait control reports zoom IN. Both
        // send their callbacks to this fragment and to statusChangeListener.
        landscapeControl.setZoomStatus(VideoControl.ControlListener.ZoomStatus.OUT);
        landscapeControl.setControlAction(this);
        landscapeControl.setOnStatusChangeListener(statusChangeListener);
        portraitControl.setVideoView(ijkVideoView);
        portraitControl.setZoomStatus(VideoControl.ControlListener.ZoomStatus.IN);
        portraitControl.setControlAction(this);
        portraitControl.setup(null);
        portraitControl.setOnStatusChangeListener(statusChangeListener);
        backButton.setOnClickListener(this);

        // The adapter gets the initial empty list. Rows then appear only after onGet calls setData
        // with the fetched videos.
        exerciseData = new VideoListResponse();
        adapter = new VideoAdapter(getContext(), exerciseData.videos);
        videoList.setAdapter(adapter);

        // Action 1 marks the first load. Only this action makes onGet call restoreLastWatched,
        // which can start playback on its own.
        loadData(1, UPDATE_TYPE_DEFAULT);
        recordEvent(2);
        // Posted to the UI thread, and it reads the screen width rather than the layout's measured
        // width, so it does not have to wait for a layout pass.
        adjustVideoHeight();
    }

    /**
     * Runs the network call for each action and hands the result to onGet or onFail. Actions 1 and
     * 2 GET the video list. Action 3 POSTs a watch record whose status is params[0].
     */
    @Override
    public DataResponse onProcess(int action, int taskId, Object... params) {
        DataResponse swipeResponse = null;
        if (action == 1 || action == 2) {
             swipeResponse = new RequestBuilder<VideoListResponse>().get(ExerciseUrls.getExerciseVideoListUrl(), new VideoListResponse(), -1L);
        } else if (action == 3 && params != null && params.length > 0) {
            int status = (int)params[0];
            // Status 2 records the video being played (from onReplay). Any other status, in
            // practice 1 from restoreLastWatched or handleVideoClick, records the requested
            // pendingIndex. For example, currentIndex 0, pendingIndex 3 and status 1 post the
            // videoId of item 3.
            int videoIndex = status == 2 ? currentIndex : pendingIndex;
            String body = buildStatusJson((int)params[0], videoIndex);
            // The status is sent twice, once in the URL built by getVideoWatchRecordUrl and once
            // in the JSON body from buildStatusJson. Both use the same videoIndex.
            swipeResponse = new RequestBuilder<DataResponse>().post(ExerciseUrls.getVideoWatchRecordUrl((int) params[0], exerciseData.videos.get(videoIndex).videoId), null, body, new DataResponse());
        } else {
            swipeResponse = super.onProcess(action, taskId, params);
        }
        return swipeResponse;
    }

    /**
     * Receives the result of onProcess. A list result replaces the data and updates the count
     * text. A watch-record result may start playback and always reloads the list so that the watch
     * states shown are current.
     */
    @Override
    public void onGet(int action, int taskId, DataResponse results, Object... params) {
        super.onGet(action, taskId, results, params);
        if (action == 1 || action == 2) {
            if (results instanceof VideoListResponse) {
                exerciseData = (VideoListResponse) results;
                if (exerciseData != null) {
                    adapter.setData(exerciseData.videos);
                    videoNumView.setText(String.format(getString(R.string.exercise_video_num), exerciseData.videos.size()));
                    // Action 2 reloads after a payment or a watch record only refresh the list.
                    // They never change which video is chosen.
                    if (action == 1) {
                        restoreLastWatched();
                    }
                }
            }
        } else if (action == 3) {
            // A status-1 record was posted for a video at pendingIndex, so it is played now with
            // fromPositive false, which makes that index current. A status-2 record from onReplay
            // starts nothing.
            if (params != null && params.length > 0 && (int)params[0] == 1) {
                playVideo(false);
            }
            // Reloads with action 2, which updates lock and played marks without calling
            // restoreLastWatched again.
            loadData(2, 2);
        }
    }

    @Override
    public void onFail(int action, int taskId, DataResponse results, Object... params) {
        super.onFail(action, taskId, results, params);
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        return new String[]{"mainAbility", "mainLiveCourse"};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        if (TextUtils.equals(intent.getStringExtra(ActionConstants.friendAction),
                "com.cyvorio.rc.action_exercise_pay_success")) {
            loadData(2, 2);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_video_back_btn) {
            finish();
        } else if (viewId == R.id.video_play) {
            playVideo(true);
        }
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
        if(!visibleToUser){
            if(portraitLayout.getVisibility() == View.VISIBLE) {
                portraitControl.reset();
            } else {
                landscapeControl.reset();
            }
        }
        super.setVisibleToUser(visibleToUser);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if(portraitLayout.getVisibility() == View.VISIBLE) {
            portraitControl.release();
        } else {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    landscapeControl.release();
                }
            }, 100);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (portraitLayout.getVisibility() == View.VISIBLE) {
            portraitControl.reset();
        } else {
            landscapeControl.reset();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Forces the activity back to portrait, so a screen closed during landscape playback does
        // not leave the host in landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Saves the id of the current video so that restoreLastWatched can find it on the next
        // visit. With an empty list nothing is written and the previous value stays.
        if (exerciseData.videos.size() > 0) {
            PrefsUtils.putString("last_watch_video_id", exerciseData.videos.get(currentIndex).videoId);
        }
        // Saves the playback position under a key made of the prefix plus the videoId.
        // playVideo(true) reads it back and seeks there when it is non-zero.
        if (ijkVideoView != null && exerciseData.videos.size() > 0) {
            PrefsUtils.putInt("sp_video_watch_position_prefix_" + exerciseData.videos.get(currentIndex).videoId, ijkVideoView.getCurrentPosition());
        }
        portraitControl.hide();
        landscapeControl.hide();
        // Releases the player last, after the controls are hidden and the position has been read.
        ijkVideoView.release(true);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onVideoShow() {
        recordEvent(23);
        landscapeLayout.setVisibility(View.GONE);
        portraitLayout.setVisibility(View.VISIBLE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        landscapeHolder.removeView(ijkVideoView);
        videoHolder.addView(ijkVideoView);
        portraitControl.setVisibility(View.VISIBLE);
        portraitControl.setVideoView(ijkVideoView);
        // Takes the landscape holder out of fullscreen. On API 11 and above this clears its system
        // UI flags.
        setFullscreen(false, landscapeHolder);
        Logger.d("ExerciseVideoFragment", "zoomIn videoLayoutHeight: " + videoLayout.getHeight());
    }

    @Override
    public void onVideoHide() {
        recordEvent(9);
        landscapeLayout.setVisibility(View.VISIBLE);
        portraitLayout.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoHolder.removeView(ijkVideoView);
        landscapeHolder.addView(ijkVideoView);
        landscapeControl.setVisibility(View.VISIBLE);
        landscapeControl.setVideoView(ijkVideoView);
        setFullscreen(true, landscapeHolder);
        Logger.d("ExerciseVideoFragment", "zoomOut videoLayoutHeight: " + videoLayout.getHeight());
    }

    @Override
    public void back() {
        onVideoShow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (landscapeLayout.getVisibility() == View.VISIBLE) {
                onVideoShow();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gets player events from both controls. Each analytics event has a landscape code and a
     * portrait code, chosen by whether landscapeLayout is visible.
     */
    private VideoStatusListener statusChangeListener = new VideoStatusListener() {
        @Override
        public void onPlay() {
            refreshVideo();
            if (landscapeLayout.getVisibility() == View.VISIBLE) {
                recordEvent(17);
            } else {
                recordEvent(3);
            }
        }

        @Override
        public void onPause() {
            if (landscapeLayout.getVisibility() == View.VISIBLE) {
                recordEvent(21);
            } else {
                recordEvent(7);
            }
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onComplete() {
            hideControls();
            if (landscapeLayout.getVisibility() == View.VISIBLE) {
                recordEvent(22);
            } else {
                recordEvent(8);
            }
        }

        @Override
        public void onReplay() {
            maskView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            if (exerciseData.videos.get(currentIndex).watchStatus != 3) {
                loadData(3, 2, 2);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPlayEnded() {
            hidePlayback();
            adapter.notifyDataSetChanged();
            if (landscapeLayout.getVisibility() == View.VISIBLE) {
                recordEvent(18);
            } else {
                recordEvent(4);
            }
        }

        @Override
        public void onSeekComplete() {
            if (landscapeLayout.getVisibility() == View.VISIBLE) {
                recordEvent(20);
            } else {
                recordEvent(6);
            }
        }

        @Override
        public void onFullscreenChange(boolean isFull) {
            if (landscapeLayout.getVisibility() == View.VISIBLE) {
                recordEvent(19);
            } else {
                recordEvent(5);
            }
        }
    };

    /**
     * Titles use a one-based number. For example, currentIndex 2 gives the format argument 3. The
     * control and the mask are hidden and the cover is shown with the download animation until
     * onPlayEnded calls hidePlayback.
     */
    private void refreshVideo() {
        titleView.setText(String.format(getString(R.string.exercise_video_title), (currentIndex + 1)));
        landscapeControl.setup(String.format(getString(R.string.exercise_video_title), (currentIndex + 1)));
        portraitControl.setVisibility(View.GONE);
        maskView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().loadImage(exerciseData.videos.get(currentIndex).videoCover, previewImage, 0);
        previewImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        downloadView.setVisibility(View.VISIBLE);
        downloadView.startAnimation();
    }

    /**
     * Undoes what refreshVideo shows. Setting resource 0 drops the cover bitmap from previewImage.
     */
    private void hidePlayback() {
        maskView.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
        previewImage.setImageResource(0);
        downloadView.setVisibility(View.GONE);
        portraitControl.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the mask, the play button and the preview, but not the download view or the portrait
     * control.
     */
    private void hideControls() {
        maskView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
    }

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    back();
                }
            });
        }
    };

    /**
     * Returns the proxy URL for the video at currentIndex. It returns null when the list is empty,
     * when the index is out of range, or when VideoProxy returns an empty string.
     */
    private String getVideoUrl() {
        if (exerciseData != null && exerciseData.videos.size() > 0 && currentIndex < exerciseData.videos.size()) {
            String proxyUrl = VideoProxy.getProxyUrl(exerciseData.videos.get(currentIndex).videoUrl);
            if (!TextUtils.isEmpty(proxyUrl)) {
                return proxyUrl;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * fromPositive true plays currentIndex, as restoreLastWatched and onClick do. fromPositive
     * false first makes pendingIndex current, as after a list click or a status-1 record. With an
     * empty list it does nothing.
     */
    private void playVideo(final boolean fromPositive) {
        if (exerciseData.videos.size() == 0) {
            return;
        }
        // The cache check uses the video that is about to play. Only an uncached video on a mobile
        // network asks for confirmation. A cached video or a non-mobile network plays at once.
        if (!VideoProxy.isCached(exerciseData.videos.get(fromPositive ? currentIndex : pendingIndex).videoUrl) &&
                NetworkUtil.isMobileNetwork(getActivity())) {
            recordEvent(11);
            DialogUtils.showMessage(getActivity(), "", "", "", "当前是移动网络，确定要继续播放?",
                    new DialogUtils.ButtonClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, int which) {
                            // Button index 0 plays the video and any other button only closes the
                            // dialog. Unlike the direct path, this path does not seek to a saved
                            // position.
                            if (which == 0) {
                                if (!fromPositive) {
                                    currentIndex = pendingIndex;
                                }
                                ijkVideoView.setVideoPath(getVideoUrl());
                                portraitControl.start();
                            }
                            dialog.dismiss();
                        }
                    }).show(ExerciseVideoFragment.this);
        } else {
            if (!fromPositive) {
                currentIndex = pendingIndex;
            }
            ijkVideoView.setVideoPath(getVideoUrl());
            // The saved position is restored only for fromPositive calls and only when the video's
            // watchStatus is not 3. A stored 0, which is also the default, means the video starts
            // from the beginning.
            if (fromPositive && exerciseData.videos.get(currentIndex).watchStatus != 3) {
                int pos = PrefsUtils.getInt("sp_video_watch_position_prefix_" + exerciseData.videos.get(currentIndex).videoId, 0);
                if (pos != 0) {
                    ijkVideoView.seekTo(pos);
                }
            }
            portraitControl.start();
        }
    }

    /**
     * Chooses the first video after the list loads. For payStatus 2 or 4 it always starts at index
     * 0. Otherwise it finds the saved last-watched id and picks that video or one after it, then
     * either plays currentIndex or posts a status-1 record whose response plays pendingIndex.
     */
    private void restoreLastWatched() {
        if (exerciseData.payStatus == 2 ||
                exerciseData.payStatus == 4) {
            currentIndex = 0;
            playVideo(true);
            return;
        }
        if (exerciseData != null) {
            // An empty saved id, as on a first visit, skips the search and plays currentIndex,
            // which is still 0 at that point.
            String prevId = PrefsUtils.getString("last_watch_video_id", "");
            if (!TextUtils.isEmpty(prevId)) {
                for (int i = 0; i < exerciseData.videos.size(); ++i) {
                    VideoListResponse.VideoItem video = exerciseData.videos.get(i);
                    if (TextUtils.equals(video.videoId, prevId)) {
                        // With watchStatus 2, the saved video becomes current and is played after
                        // the loop.
                        if (video.watchStatus == 2) {
                            currentIndex = i;
                            adapter.notifyDataSetChanged();
                            break;
                        } else if (video.watchStatus == 1) {
                            // With watchStatus 1 and blockAuth 1, a status-1 record is posted and
                            // the method returns. onGet plays the video when the response arrives.
                            // With any other blockAuth the loop goes on without a break and ends
                            // by playing currentIndex unchanged.
                            if (exerciseData.blockAuth == 1) {
                                pendingIndex = i;
                                loadData(3, 2, 1);
                                return;
                            }
                        } else if (video.watchStatus == 3) {
                            // 从上次观看的视频之后依次寻找下一个可播放的视频
                            for (int j = 1; j < exerciseData.videos.size(); ++j) {
                                // The modulo wraps the search past the end of the list. For
                                // example, with 5 videos and the saved one at i=3, j=1 to 4 checks
                                // indexes 4, 0, 1 and 2, and never the saved video itself.
                                int index = (i + j) % exerciseData.videos.size();
                                if (exerciseData.videos.get(index).watchStatus == 2) {
                                    currentIndex = index;
                                    adapter.notifyDataSetChanged();
                                    break;
                                } else if (exerciseData.videos.get(index).watchStatus == 1 && exerciseData.blockAuth == 1) {
                                    pendingIndex = index;
                                    loadData(3, 2, 1);
                                    return;
                                }
                            }
                            // If no later video qualifies, currentIndex keeps its earlier value, 0
                            // on a fresh fragment, and that video is played.
                            break;
                        }
                    }
                }
            }
        }
        // Reached after a match with status 2 or 3, or when no id matched. It plays whatever
        // currentIndex holds now.
        playVideo(true);
    }

    /**
     * Builds one row per video and marks the free, locked, played and playing states. Each row's
     * click goes back to the fragment through pendingIndex and handleVideoClick.
     */
    public class VideoAdapter extends SingleTypeAdapter<VideoListResponse.VideoItem> {
        private ArrayList<VideoListResponse.VideoItem> videoItems;

        public VideoAdapter(Context context, ArrayList<VideoListResponse.VideoItem> items) {
            super(context.getApplicationContext());
            videoItems = items;
        }

        /**
         * Stores the given list rather than a copy and redraws. onGet passes the same list it
         * assigns to exerciseData.videos.
         */
        public void setData(ArrayList<VideoListResponse.VideoItem> items) {
            videoItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (videoItems == null ? 0 : videoItems.size());
        }

        /**
         * Reuses convertView together with the ViewHolder kept in its tag. Every visibility is set
         * on both branches, so a reused row never keeps the state of an earlier position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.exercise_interesting_video_item, null);
                holder = new ViewHolder();
                holder.freeIcon = convertView.findViewById(R.id.tv_free_icon);
                holder.durationView = (TextView) convertView.findViewById(R.id.tv_video_time);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.img_video_cover);
                holder.lockIcon = convertView.findViewById(R.id.img_video_lock);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_video_tittle);
                holder.playedMark = convertView.findViewById(R.id.tv_video_statu_played);
                holder.playingMark = convertView.findViewById(R.id.tv_video_statu_playing);
                holder.themeContainer = convertView.findViewById(R.id.rl_video_theme_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VideoListResponse.VideoItem videoItem = videoItems.get(position);
            holder.durationView.setText(videoItem.videoTime);
            holder.titleText.setText(videoItem.videoName);
            holder.titleText.setTextColor(getResources().getColor(R.color.color_4F6171));
            ImageLoader.getInstance().loadImage(videoItem.videoCover,
                    new RoundedImageDisplayer(holder.coverImage, DensityUtils.dip2px(2.0F)),
                    R.drawable.exercise_interesting_video_item_default_bg, null);

            // Only the first row gets the free icon. The same position 0 never shows a lock and
            // always plays in handleVideoClick.
            if (position == 0) {
                holder.freeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.freeIcon.setVisibility(View.GONE);
            }

            if (videoItem.watchStatus == 3) {
                holder.playedMark.setVisibility(View.VISIBLE);
            } else {
                holder.playedMark.setVisibility(View.GONE);
            }

            // Rows with watchStatus 1 show a lock, except row 0.
            if (videoItem.watchStatus == 1 && position != 0) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }

            // The playing mark needs both the current index and a player that is playing. It also
            // hides the played mark and recolours the title, which would otherwise keep the
            // default colour set above.
            if (currentIndex == position && ijkVideoView.isPlaying()) {
                holder.playedMark.setVisibility(View.GONE);
                holder.playingMark.setVisibility(View.VISIBLE);
                holder.titleText.setTextColor(getResources().getColor(R.color.color_9dd15a));
            } else {
                holder.playingMark.setVisibility(View.GONE);
            }

            // The position is captured per row. pendingIndex is set before handleVideoClick runs,
            // because that method and recordEvent(10) read it.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordEvent(10);
                    pendingIndex = position;
                    handleVideoClick();
                }
            };
            holder.themeContainer.setOnClickListener(l);
            holder.titleText.setOnClickListener(l);
            return convertView;
        }

        public class ViewHolder {
            public View freeIcon;
            public TextView durationView;
            public TextView titleText;
            public ImageView coverImage;
            public View playedMark;
            public View playingMark;
            public View lockIcon;
            public View themeContainer;
        }
    }

    /**
     * Shows a gift dialog with a different title and text and different event codes for payStatus
     * 4 than for any other status. Its pay button calls payOrShowDialog. Without an attached
     * activity it does nothing.
     */
    private void showPurchaseDialog() {
        if (getActivity() != null) {
            String title;
            String msg;
            String msg2;
            if (exerciseData.payStatus == 4) {
                recordEvent(14);
                title="这个功能到期了";
                msg = "现在续费示例练习·数学，就能继续\n观看趣味视频，更有以下惊喜礼包拿！";
                msg2 = "";
            } else {
                recordEvent(12);
                title = "功能还未开通";
                msg = "现在开通示例练习·数学，就能继续\n观看趣味视频，更有以下惊喜礼包拿！";
                msg2 = "";
            }
            // The dialog is made through BaseDialog.showDropDialog and cast to PayGiftDialog, then
            // filled in before show is called.
            final PayGiftDialog dialog = (PayGiftDialog) BaseDialog.showDropDialog(getActivity(), PayGiftDialog.class, 0);
            dialog.setHeader(R.drawable.icon_exercise_gift_title_buy_vip, title, msg, msg2);
            dialog.setPayClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (exerciseData.payStatus == 4) {
                        recordEvent(15);
                    } else {
                        recordEvent(13);
                    }
                    dialog.dismiss();
                    payOrShowDialog();
                }
            });
            dialog.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The reward counts come from exerciseInfo.giftPackage, not from exerciseData.
            dialog.setRewardCounts(exerciseInfo.giftPackage.pkCount, exerciseInfo.giftPackage.coinCount, exerciseInfo.giftPackage.healthCount);
            dialog.show(this);
        }
    }

    private void handleVideoClick() {
        // Index 0 always plays. For payStatus 1 or 3, a video with watchStatus 1 either posts a
        // status-1 record (blockAuth 1), whose response plays it, or shows a one-button notice
        // dialog. Other watch states play at once. Any other payStatus opens the purchase dialog.
        if (pendingIndex == 0) {
            playVideo(false);
            adapter.notifyDataSetChanged();
        } else if (exerciseData.payStatus == 1 ||
                exerciseData.payStatus == 3) {
            if (exerciseData.videos.get(pendingIndex).watchStatus == 1) {
                if (exerciseData.blockAuth == 1) {
                    loadData(3, 2, 1);
                } else {
                    recordEvent(16);
                    final ExerciseBaseDialog dialog = (ExerciseBaseDialog) BaseDialog.showDropDialog(getActivity(), ExerciseBaseDialog.class, 0);
                    // Both the close button and the single button only dismiss the dialog, so
                    // nothing plays from this branch.
                    dialog.setupSingleButton(R.drawable.exercise_dialog_positive_icon,
                            null,
                            "今天已经看过1个新视频啦，明天再来吧",
                            getString(R.string.confirm),
                            getResources().getDrawable(R.drawable.exercise_dialog_confirm_bg),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int id = v.getId();
                                    if (id == R.id.btn_close) {
                                        dialog.dismiss();
                                    } else if (id == R.id.btn_single) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                    dialog.show(this);
                }
            } else {
                playVideo(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            showPurchaseDialog();
        }
    }

    /**
     * Only payType 3 with a payDetail can go to the web pay scene. Even then, a webPayOpen or
     * webPayAvailable of "0" falls back to the native pay page, as does any other pay
     * configuration.
     */
    protected void payOrShowDialog() {
        if (exerciseInfo.payConfig != null && exerciseInfo.payConfig.payDetail != null &&
                exerciseInfo.payConfig.payType == 3) {
            if (("0".equals(exerciseInfo.payConfig.payDetail.webPayOpen) || "0".equals(exerciseInfo.payConfig.payDetail.webPayAvailable))) {
                showPayPage();
                return;
            }
            Bundle params = new Bundle();
            // The query for the pay URL comes from buildPayParams. A FragmentNotFoundException
            // from openScene is only printed, so no page opens in that case.
            params.putString("weburl", ExerciseUrls.getPayUrl(buildPayParams()));
            try {
                getUIFragmentHelper().openScene("doPay", params);
            } catch (FragmentNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            showPayPage();
        }
    }

    /**
     * The boolean preference isStudyCardUser chooses between the study-card pay page and the
     * standard one.
     */
    private void showPayPage() {
        if(PrefsUtils.getBoolean("isStudyCardUser", false)){
            showFragment(BaseFragment.newFragment(getActivity(), StudyCardExercisePayPageFragment.class));
        }else{
            showFragment(BaseFragment.newFragment(getActivity(), ExercisePayPageFragment.class));
        }

    }

    /**
     * Fills exactly 18 name/value pairs from exerciseInfo.payConfig.payDetail. The caller has
     * already checked payConfig and payDetail for null, but not gifts or product.
     */
    private NameValuePair[] buildPayParams() {
        NameValuePair[] params = new NameValuePair[18];
        params[0] = new BasicNameValuePair("pkCnt", exerciseInfo.payConfig.payDetail.gifts.pkCount);
        params[1] = new BasicNameValuePair("coinCnt", exerciseInfo.payConfig.payDetail.gifts.coinCount);
        params[2] = new BasicNameValuePair("healthCnt", exerciseInfo.payConfig.payDetail.gifts.healthCount);
        params[3] = new BasicNameValuePair("productID", exerciseInfo.payConfig.payDetail.product.productId);
        params[4] = new BasicNameValuePair("title", exerciseInfo.payConfig.payDetail.product.title);
        params[5] = new BasicNameValuePair("subTitle", exerciseInfo.payConfig.payDetail.product.subTitle);
        params[6] = new BasicNameValuePair("productDesc", exerciseInfo.payConfig.payDetail.product.productDesc);
        params[7] = new BasicNameValuePair("withDiscount", exerciseInfo.payConfig.payDetail.product.withDiscount);
        params[8] = new BasicNameValuePair("vipPrice", exerciseInfo.payConfig.payDetail.product.vipPrice);
        params[9] = new BasicNameValuePair("discountPrice", exerciseInfo.payConfig.payDetail.product.discountPrice);
        params[10] = new BasicNameValuePair("applePrice", exerciseInfo.payConfig.payDetail.product.applePrice);
        params[11] = new BasicNameValuePair("price", exerciseInfo.payConfig.payDetail.product.price);
        // isVip is "1" only when payStatus is 3.
        params[12] = new BasicNameValuePair("isVip", exerciseInfo.payStatus == 3 ? "1" : "0");
        params[13] = new BasicNameValuePair("integralCnt", exerciseInfo.payConfig.payDetail.integralCount);
        // Maps payStatus as 1→0, 2→1 and 4→4, and 3→3 when bindInfo equals "" or 3→2 otherwise.
        // Any other value stays -1.
        int payStatus = -1;
        switch (exerciseInfo.payStatus) {
            case 1:
                payStatus = 0;
                break;
            case 2:
                payStatus = 1;
                break;
            case 3:
                if ("".equals(exerciseInfo.payConfig.payDetail.bindInfo)) {
                    payStatus = 3;
                } else {
                    payStatus = 2;
                }
                break;
            case 4:
                payStatus = 4;
                break;
            default:
                break;
        }
        params[14] = new BasicNameValuePair("payStatus", payStatus + "");
        params[15] = new BasicNameValuePair("hideTitleBar", "true");
        params[16] = new BasicNameValuePair("isJoinInGroup", exerciseInfo.payConfig.payDetail.isJoinInGroup);
        params[17] = new BasicNameValuePair("studyCard", studyCardService.getStudyCards()+"");
        return params;
    }

    /**
     * Returns {"videoId":…,"status":…} for the video at videoIndex. If building the JSON fails,
     * the body stays the empty string.
     */
    private String buildStatusJson(int status, int videoIndex) {
        String body = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("videoId", exerciseData.videos.get(videoIndex).videoId);
            jsonObject.put("status", status);
            body = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Gives the portrait video area a 16:9 shape from the screen width. For example, a width of
     * 1080 gives 1080 * 9 / 16 = 607.5, which the cast truncates to 607.
     */
    private void adjustVideoHeight() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int width = DensityUtils.getScreenWidth(getActivity());
                ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                double height = width * 9.0 / 16;
                params.height = (int) height;
                params.width = width;
                videoLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * Below API 11 it changes window flags, adding or clearing FLAG_FULLSCREEN and
     * FLAG_LAYOUT_NO_LIMITS. From API 11 on it sets system UI visibility on the given view
     * instead.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setFullscreen(boolean enabled, @NonNull View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (enabled) {
                WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
                attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attr);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
                attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attr);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            return;
        }
        if (enabled) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Logs one statistics event for the given code. Every code gets a status of payStatus - 1,
     * from exerciseData when it is set and otherwise from exerciseInfo. Codes 1 and 2 send only
     * that status. Codes 10 to 16 add pendingIndex as "video", and the other numbered codes add
     * currentIndex.
     */
    protected void recordEvent(int action, Object ...params) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (exerciseData != null) {
            map.put("status", (exerciseData.payStatus - 1) + "");
        } else if (exerciseInfo != null) {
            map.put("status", (exerciseInfo.payStatus - 1) + "");
        }
        switch (action) {
            case 1:
                StatisticsLogger.logEvent("", map, false);
                break;
            case 2:
                StatisticsLogger.logEvent("", map, false);
                break;
            case 3:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 4:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 5:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 6:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 7:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 8:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 9:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 10:
                map.put("video", "" + pendingIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 11:
                map.put("video", "" + pendingIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 12:
                map.put("video", "" + pendingIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 13:
                map.put("video", "" + pendingIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 14:
                map.put("video", "" + pendingIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 15:
                map.put("video", "" + pendingIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 16:
                map.put("video", "" + pendingIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 17:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 18:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 19:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 20:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 21:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 22:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
            case 23:
                map.put("video", "" + currentIndex);
                StatisticsLogger.logEvent("", map, false);
                break;
        }
    }
}
