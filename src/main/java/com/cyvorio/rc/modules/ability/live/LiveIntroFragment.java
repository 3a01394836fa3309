/*
 * Loads the live intro, shows its image scaled to the screen width, and prepares its video for
 * playback. onViewCreatedImpl wires the player, its delegate and the landscape control before it
 * starts the load; onProcess issues the GET, and onGet passes the result to showIntro. The video
 * plays from a local file only if it has already been downloaded, and otherwise a download prompt
 * is shown. detachVideo and attachVideo move the shared videoView between the portrait player and
 * the landscape holder, switching orientation, the title bar and fullscreen together. The pause
 * and release calls follow visibility and the lifecycle.
 */
package com.cyvorio.rc.modules.ability.live;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.LiveInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.video.VideoControl;
import com.cyvorio.rc.base.video.VideoPlayerDelegate;
import com.cyvorio.rc.base.video.VideoPlayerView;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.VideoViewControlViewImpl;

/**
 * Implementing ControlAction lets both the portrait player and the landscape control route
 * attachVideo, detachVideo and back to this fragment.
 */
public class LiveIntroFragment extends BaseFragment<MainNavigationFragment> implements VideoControl.ControlAction {

    @AttachViewId(R.id.image_introduce)
    ImageView introImage;

    @AttachViewId(R.id.video_introduce)
    VideoPlayerView videoPlayer;

    @AttachViewId(R.id.fl_protraio)
    LinearLayout portraitLayout;

    @AttachViewId(com.cyvorio.exercise.R.id.fl_landscape)
    FrameLayout landscapeLayout;

    @AttachViewId(com.cyvorio.exercise.R.id.video_holder_landscape)
    FrameLayout landscapeHolder;

    @AttachViewId(com.cyvorio.exercise.R.id.video_control_landscape)
    VideoViewControlViewImpl landscapeControl;

    /**
     * Holds the file name resolved from the video address, which is used as the key for the
     * download task lookup.
     */
    private String videoUrl;

    /**
     * Created in onViewCreatedImpl and used both by the player and by showIntro for the file path
     * and download state; it is null before the view exists.
     */
    private VideoPlayerDelegate videoDelegate;


    /**
     * Slides the fragment out horizontally by its own width: X goes from 0 to 1f relative to
     * itself while Y stays at 0, at a linear pace over 300 ms.
     */
    @Override
    protected Animation getAnimationOut() {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_BAR);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_ability_course_introduction, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("布克学堂简介");
        getUIFragmentHelper().getTitleBar().setBackBtnResource(com.cyvorio.dotread.R.drawable.title_bar_back);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(com.cyvorio.dotread.R.color.live_title_bar_color));
        getContentView().setBackgroundColor(getResources().getColor(com.rjsz.booksdk.R.color.white));

        // The delegate must exist before the load starts below, because showIntro calls it to
        // resolve the file and find the download task.
        videoDelegate = new VideoPlayerDelegate(getActivity(),videoPlayer);
        videoPlayer.setVideoPlayerDelegate(videoDelegate);

        videoPlayer.setmActivity(getActivity());
        videoPlayer.setControlAction(this);


        landscapeControl.setControlAction(this);
        // The landscape control gets the same title as the title bar and starts with the OUT zoom
        // status.
        landscapeControl.setup("布克学堂简介");
        landscapeControl.setZoomStatus(VideoControl.ControlAction.ZoomStatus.OUT);


        // Called last so that the player, the delegate and both controls are ready before any
        // result reaches showIntro through onGet.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }


    @Override
    public DataResponse onProcess(int loadType, int loadId, Object... params) {
        super.onProcess(loadType, loadId, params);
        // A GET on the intro URL whose response is parsed into a new LiveInfo.
        return new RequestBuilder<>().get(ApiUrls.getLiveIntroUrl(), new LiveInfo(), -1);
    }

    @Override
    public void onGet(int loadType, int loadId, DataResponse result, Object... params) {
        super.onGet(loadType, loadId, result);
        // The cast assumes that the response is a LiveInfo; a null result is handled in showIntro.
        LiveInfo liveInfo = (LiveInfo) result;
        showIntro(liveInfo);
    }

    private void showIntro(LiveInfo liveInfo) {
        // Without the info or its intro section, neither the image nor the video is touched.
        if (liveInfo == null || liveInfo.liveIntro == null) {
            return;
        }
        String url = liveInfo.liveIntro.img;

        // Glide decodes the image as a Bitmap so that its real pixel size can be read in the
        // listener before it is set into introImage.
        Glide.with(this)
                .load(url)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    // Returning false leaves failure handling to Glide's default behavior.
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    // Returning false after the layout params are resized lets Glide go on to set
                    // the bitmap into introImage.
                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        int imageWidth = resource.getWidth();
                        int imageHeight = resource.getHeight();
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) introImage.getLayoutParams();
                        // Width is the screen width minus 15 dp on each side. For example, on a
                        // 1080 px screen at density 3, that is 1080 - 45 * 2 = 990.
                        params.width = DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(15.0F) * 2;
                        // Height keeps the image's aspect ratio. An 800 x 400 bitmap at width 990
                        // gives 400 / 800 * 990 = 495 px; the 1.0f factor keeps the division in
                        // floating point.
                        params.height = (int)(1.0f * imageHeight / imageWidth * params.width);
                        return false;
                    }
                })
                .into(introImage);
        // The intro's audio field is the source given to the video player.
        videoPlayer.setVideoUrl(liveInfo.liveIntro.audio);
        videoUrl = videoDelegate.resolveFileName(liveInfo.liveIntro.audio);
        // The local file is used only when the task is in the finished state and the delegate also
        // reports the file as downloaded; a missing task or any other status leads to the download
        // prompt.
        DownloadTask task = videoDelegate.getDownloadManager().getTask(videoUrl);
        // 6: download finished
        if (task != null && task.getStatus() == 6 && videoDelegate.isFileDownloaded()) {
            videoPlayer.videoView.setVideoPath(videoDelegate.getFilePath());
            videoPlayer.showPreview();
        } else {
            videoPlayer.showDownloadPrompt();
        }

    }


    /**
     * Pauses both players when the fragment is hidden; becoming visible again does not resume
     * playback.
     */
    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        if (!visibleToUser) {
            videoPlayer.pausePlayer();
            landscapeControl.pause();
        }
    }

    /**
     * Pauses both the portrait player and the landscape control so that nothing keeps playing
     * while the fragment is paused.
     */
    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        videoPlayer.pausePlayer();
        landscapeControl.pause();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();

    }

    /**
     * Restores portrait orientation before releasing so that the activity is not left in landscape
     * if the fragment is destroyed during fullscreen.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoPlayer.releasePlayer();
        landscapeControl.release();
    }

    /**
     * Leaves fullscreen. It reverses detachVideo step by step: portrait orientation, visible title
     * bar, the portrait layout shown, the landscape layout hidden, and fullscreen cleared.
     */
    @Override
    public void attachVideo() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getUIFragmentHelper().getTitleBar().setVisibility(View.VISIBLE);
        portraitLayout.setVisibility(View.VISIBLE);
        landscapeLayout.setVisibility(View.GONE);
        // The view is removed from landscapeHolder before the player takes it back, because an
        // Android view can have only one parent at a time.
        landscapeHolder.removeView(videoPlayer.videoView);
        videoPlayer.attachVideo();
        setFullscreenFlags(false, landscapeHolder);
    }

    /**
     * Enters fullscreen by switching to landscape, hiding the title bar and portrait layout, and
     * moving the shared videoView into the landscape holder.
     */
    @Override
    public void detachVideo() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getUIFragmentHelper().getTitleBar().setVisibility(View.GONE);
        portraitLayout.setVisibility(View.GONE);
        landscapeLayout.setVisibility(View.VISIBLE);
        // The player must let go of videoView before it is added to landscapeHolder; adding a view
        // that still has a parent throws.
        videoPlayer.detachVideo();
        landscapeHolder.addView(videoPlayer.videoView);
        landscapeControl.setVisibility(View.VISIBLE);
        // From here on the landscape control drives the same videoView that the portrait player
        // used.
        landscapeControl.setVideoView(videoPlayer.videoView);
        setFullscreenFlags(true, landscapeHolder);
    }

    /**
     * Back in fullscreen is handled as leaving fullscreen, not as closing the fragment.
     */
    @Override
    public void back() {
        attachVideo();
    }

    /**
     * Below Honeycomb it toggles window flags on the activity; from Honeycomb on it sets the
     * system UI visibility of the given view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setFullscreenFlags(boolean enable, @NonNull View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // 全屏播放，横屏
            if (enable) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                // OR-ing the flag in adds fullscreen while keeping the window's other flags.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            // 非全屏播放，竖屏
            else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                // AND-ing with the inverse clears only the fullscreen bit and leaves the other
                // flags as they were.
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            // 全屏播放，横屏
            if (enable) {
                // setSystemUiVisibility replaces the view's whole flag set, so this leaves only
                // SYSTEM_UI_FLAG_FULLSCREEN set.
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            // 非全屏播放，竖屏
            else {
                // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI flag on the view.
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }
}
