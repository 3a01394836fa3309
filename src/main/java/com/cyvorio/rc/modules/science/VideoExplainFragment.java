/*
 * Shows a science section page: a list of levels under a header that holds a power readout, a row
 * of stars and a 16:9 video area whose video must be downloaded before it can be played.
 * onViewCreatedImpl finds the views, loads the theme images and adapter, and registers the power
 * and download listeners before asking for data. onProcess fetches the section info and onGet
 * fills the title, level list and stars, then picks between a play preview and a download prompt
 * from the download task's status and the file on disk. One IjkVideoView is moved between the
 * portrait and landscape holders by attachVideo and detachVideo, which also switch orientation and
 * fullscreen mode. Tapping a level opens a confirm dialog that starts PlaySceneFragment once an
 * energy check passes.
 */
package com.cyvorio.rc.modules.science;

import android.annotation.TargetApi;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.base.bean.OnlineScienceVideoExplainInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.base.video.VideoControl;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.events.ProgressListener;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade.PowerInfoDialog;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.unlock.dialog2.DeblockNextLevelDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.modules.science.adapter.ScienceVideoExplainAdapter;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.VideoDowloadView;
import com.cyvorio.rc.widgets.VideoViewControlViewImpl;

import java.io.File;
import java.util.HashMap;

public class VideoExplainFragment extends BaseFragment<MainNavigationFragment> implements
        View.OnClickListener, AdapterView.OnItemClickListener, VideoControl.ControlAction {
    /**
     * The key is built once, when the class is initialised, from the user name at that moment. A
     * missing value reads as true, which means the guide popup in onGet has not yet been shown for
     * that key.
     */
    private static final String BOOT_KEY = "key_video_boot_" + AppUtils.getUserName();

    private ViewGroup landscapeContainer;
    private ViewGroup landscapeHolder;
    private VideoControl landscapeControl;
    private TextView titleText;

    private ViewGroup portraitContainer;
    private ListView blockadeList;
    private ScienceVideoExplainAdapter blockadeAdapter;
    private ViewGroup headerView;
    private View headerBack;
    private TextView powerText;
    private ViewGroup videoLayout;
    private ViewGroup videoHolder;
    private IjkVideoView videoView;
    private VideoControl portraitControl;
    private ImageView videoPreview;
    private VideoDowloadView downloadView;
    private TextView downloadTipsText;
    private ViewGroup playLayout;
    private ImageView knowledgeBg;

    private String sectionId;
    private String mapId;
    /**
     * Starts as the "video_url" argument and is replaced by the server value in onGet. The
     * download task id and file path are derived from it.
     */
    private String videoUrl;
    private OnlineScienceVideoExplainInfo videoInfo;

    private boolean pendingLevelDialog;

    private ProgressView manualService;
    private StudyCardView cardService;
    private CommonView audioService;

    private ImageView wholeBgView;
    private String bgUrl, topUrl;
    private Drawable bgDrawable;
    private LinearLayout blockadeLayout;
    private boolean needsAdapterReset;
    private String sectionTip;
    private DownloadManager downloadManager;
    /**
     * Cached by getVideoPath and kept for the fragment's life once set, so it reflects the key in
     * use at its first call.
     */
    private String videoPath;
    /**
     * Cached by getVideoKey from whichever videoUrl is set at the first call, and reused
     * afterwards. Every download callback compares its task id against this value.
     */
    private String videoKey;
    /**
     * Mirrors the last value passed to setVisibleToUser. A finished download only jumps to
     * fullscreen playback while this is true, and otherwise shows the play preview.
     */
    private boolean isVisibleToUser = false;
    private int downloadProgress = 0;

    /**
     * DownloadManager is a shared singleton, so this listener receives events for every task. Each
     * callback acts only when the task id equals getVideoKey(), and it changes views only inside a
     * ThreadUtils post with no delay. It is added in onViewCreatedImpl and removed in
     * onDestroyImpl.
     */
    private DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {

        @Override
        public void onReady(DownloadTask task) {
        }

        @Override
        public void onStart(final DownloadTask task, long offset, long total) {
            if (task != null && TextUtils.equals(task.getTaskId(), getVideoKey())) {
                downloadProgress = 0;
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadTipsText.setVisibility(View.VISIBLE);
                    }
                }, 0);
            }
        }

        @Override
        public void onProgress(DownloadTask task, final long offset, final long total) {
            // Progress is shown only while the task reports itself running, so a late event after
            // a pause cannot overwrite the prompt text. A total of 0 is dropped too.
            if (task != null && TextUtils.equals(task.getTaskId(), getVideoKey())
                    && task.isRunning() && total != 0) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The percentage is computed in long arithmetic and then truncated to int.
                        // For example, offset 3,000,000 of total 12,000,000 gives 300,000,000 /
                        // 12,000,000 = 25, and 999 of 1000 gives 99 rather than 100.
                        downloadTipsText.setText(Html.fromHtml(String
                                .format(getString(R.string.video_download_progress_tips),
                                        (int) (offset * 100 / total))));
                    }
                }, 0);
            }
        }

        @Override
        public void onComplete(DownloadTask task, final int status) {
            if (task != null && TextUtils.equals(task.getTaskId(), getVideoKey())) {
                Logger.d("TVideoExplainFragment", "onComplete " + status);
                // The view is stopped inside the UI post, and status 2 stops it again there.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadView.stop();
                        // Status 0 points the player at the downloaded file and plays it or shows
                        // the preview. Status 2 falls back to the download prompt. Any other
                        // status is reported to analytics with its number as "reason" and also
                        // returns to the prompt after a toast.
                        if (status == 0) {
                            videoView.setVideoPath(getVideoPath());
                            if (isVisibleToUser) {
                                playFullscreen();
                            } else {
                                showPlayPreview();
                            }
                        } else if (status == 2) {
                            downloadView.stop();
                            showDownloadPrompt();
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("reason", String.valueOf(status));
                            AnalyticsUtils.trackEvent("t_dl_v_e_r", map);
                            ToastUtil.showToast(getActivity(), "下载失败,请重新下载!");
                            showDownloadPrompt();
                        }
                    }
                }, 0);
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle args) {
        super.onCreateImpl(args);

        manualService = (ProgressView) getActivity().getSystemService(
                "com.cyvorio.wb_manual");
        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        audioService = (CommonView) getActivity().getSystemService("srv_bg_audio");
        downloadManager = DownloadManager.getInstance();
    }

    @Override
    public View onCreateViewImpl(Bundle args) {
        return View.inflate(getActivity(), R.layout.fragment_science_video_explain, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        landscapeContainer = (ViewGroup) view.findViewById(R.id.landscape);
        landscapeHolder = (ViewGroup) view.findViewById(com.cyvorio.exercise.R.id.video_holder_landscape);
        landscapeControl = (VideoControl) view.findViewById(com.cyvorio.exercise.R.id.video_control_landscape);
        titleText = (TextView) view.findViewById(R.id.tv_title);

        portraitContainer = (ViewGroup) view.findViewById(R.id.portrait);
        wholeBgView = (ImageView) view.findViewById(R.id.iv_whole);
        headerView = (ViewGroup) View.inflate(getActivity(),
                R.layout.layout_science_video_explain_header, null);
        headerBack = view.findViewById(R.id.header_back);
        headerBack.setOnClickListener(this);

        powerText = (TextView) view.findViewById(R.id.power);
        powerText.setOnClickListener(this);

        knowledgeBg = (ImageView) headerView.findViewById(R.id.knowledge_point_bg);

        blockadeLayout = (LinearLayout) headerView.findViewById(R.id.blockade);

        videoLayout = (ViewGroup) headerView.findViewById(com.cyvorio.dotread.R.id.video_layout);
        // Sizing waits for a posted run so that it happens after the view is attached. Width is
        // the screen width minus 10dp and height is width × 9/16. On a 1080 px screen at density
        // 3: 1080 − 30 = 1050 wide, and 1050 × 9 / 16 = 590.625, truncated to 590. The existing
        // params object is changed in place.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                params.width = DensityUtils.getScreenWidth(getActivity())
                        - DensityUtils.dip2px(10);
                params.height = (int) (params.width * 9f / 16);
            }
        });
        videoHolder = (ViewGroup) headerView.findViewById(com.cyvorio.exercise.R.id.video_holder);
        videoPreview = (ImageView) headerView.findViewById(com.cyvorio.exercise.R.id.video_preview);
        portraitControl = (VideoViewControlViewImpl) headerView.findViewById(com.cyvorio.exercise.R.id.video_control);
        downloadView = (VideoDowloadView) headerView.findViewById(R.id.video_download);
        downloadView.setOnClickListener(this);
        downloadTipsText = (TextView) headerView.findViewById(com.cyvorio.exercise.R.id.video_download_progress_tips);
        playLayout = (ViewGroup) headerView.findViewById(R.id.video_play);
        playLayout.setOnClickListener(this);
        // The single player view is built on the application context and starts in the portrait
        // holder. attachVideo and detachVideo move this same instance between holders, so both
        // controls drive one playback.
        videoView = new IjkVideoView(getActivity().getApplicationContext());
        videoHolder.addView(videoView);
        // Arguments must be present and carry these keys. sectionId is later passed to
        // Integer.parseInt when a level is opened, so it must be numeric.
        mapId = getArguments().getString("map_id");
        sectionId = getArguments().getString("section_id");

        powerText.setText(Html.fromHtml(String.format(
                getString(R.string.user_power_video),
                manualService.getProgress(), manualService.getMax())));

        videoUrl = getArguments().getString("video_url");

        // Both controls share the one video view. The landscape control is marked OUT and the
        // portrait one IN, and both report back through this fragment's attachVideo, detachVideo
        // and back.
        landscapeControl.setVideoView(videoView);
        landscapeControl.setZoomStatus(VideoControl.ControlAction.ZoomStatus.OUT);
        landscapeControl.setControlAction(this);

        portraitControl.setVideoView(videoView);
        portraitControl.setZoomStatus(VideoControl.ControlAction.ZoomStatus.IN);
        portraitControl.setControlAction(this);
        portraitControl.setup(null);

        blockadeList = (ListView) view.findViewById(R.id.blockade_list);
        blockadeList.setOnItemClickListener(this);
        // The header is added as a ListView header, so it scrolls with the levels, and item
        // positions in onItemClick are offset by the header count.
        blockadeList.addHeaderView(headerView);
        // loadDetail creates blockadeAdapter, so it must run before level data reaches onGet,
        // which calls setItems on that adapter.
        loadDetail(mapId);
        manualService.getListenerSet().addListener(powerListener);
        downloadManager.addListener(downloadListener);
        loadDefaultData(UPDATE_TYPE_DEFAULT);

        super.onViewCreatedImpl(view, savedInstanceState);
    }

    private void loadDetail(String mapId) {
        // Resolves the background, top image and rounded background for this map through
        // ScienceTheme. It builds the level adapter with the same theme and plays the map's audio
        // when StorageUtils returns a non-empty path.
        ScienceTheme theme = new ScienceTheme(mapId);
        bgUrl = theme.getImagePath("science_detail_bg.png");
        topUrl = theme.getImagePath("science_detail_top.png");
        bgDrawable = theme.createRoundedBackground("mapLevelRoundCornerBgColor",
                5, 0);
        ImageLoader.getInstance().loadImage(bgUrl, wholeBgView, 0);

        ImageLoader.getInstance().loadImage(topUrl, new ImageViewTarget(knowledgeBg), 0, new ImageLoadListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }

            @Override
            public void onLoadComplete(String uri, final Bitmap bm, Object displayData) {
                if (bm != null) {
                    knowledgeBg.post(new Runnable() {
                        @Override
                        public void run() {
                            // Keeps the top image's aspect ratio at the view's measured width. A
                            // 750×300 bitmap gives scale 0.4, so a view 1000 px wide is set to 400
                            // px high. The height is set after a post so that the measured width
                            // is known.
                            float scale = ((float) bm.getHeight()) / bm.getWidth();
                            knowledgeBg.getLayoutParams().height = (int) (scale * knowledgeBg.getMeasuredWidth());
                        }
                    });
                }
            }
        });
        blockadeLayout.setBackgroundDrawable(bgDrawable);

        blockadeAdapter = new ScienceVideoExplainAdapter(getActivity()
                .getApplicationContext(), theme);
        blockadeList.setAdapter(blockadeAdapter);

        sectionTip = StorageUtils.getMapAudioPath(mapId);
        if (!TextUtils.isEmpty(sectionTip)) {
            getUIFragmentHelper().playAudio(sectionTip, true);
        }
    }

    @Override
    public DataResponse onProcess(int flag, int tag, Object... params) {
        super.onProcess(flag, tag, params);
        OnlineScienceVideoExplainInfo info = null;
        String url = ApiUrls.getScienceVideoExplainUrl(mapId, sectionId);
        if (url != null) {
            info = new RequestBuilder<OnlineScienceVideoExplainInfo>().get(url,
                    new OnlineScienceVideoExplainInfo(), -1);
        }
        return info;
    }

    @Override
    public void onGet(int flag, int tag, DataResponse dataResponse, Object... params) {
        super.onGet(flag, tag, dataResponse, params);
        if (dataResponse instanceof OnlineScienceVideoExplainInfo) {
            videoInfo = (OnlineScienceVideoExplainInfo) dataResponse;
            titleText.setText(videoInfo.sectionName);
            videoUrl = videoInfo.videoUrl;
            landscapeControl.setup(videoInfo.sectionName);
            blockadeAdapter.setItems(videoInfo.levelList);
            showStars(videoInfo.totalStar, videoInfo.star);

            DownloadTask task = downloadManager.getTask(getVideoKey());
            // The preview is shown only when the task has status 6 and the file exists on disk. In
            // every other case the download prompt is shown, and that prompt also drops a status-6
            // task whose file is missing.
            if (task != null && task.getStatus() == 6 && isVideoDownloaded()) {
                videoView.setVideoPath(getVideoPath());
                showPlayPreview();
            } else {
                showDownloadPrompt();
            }

            // The flag is cleared before the delayed guide runs. The guide therefore appears at
            // most once per key, even if the page closes before the 500 ms elapse.
            if (PrefsUtils.getBoolean(BOOT_KEY, true)) {
                PrefsUtils.putBoolean(BOOT_KEY, false);
                // The delay lets the header lay out, because showBootGuide reads videoLayout's
                // window position and measured height. A page that is closing or gone by then
                // shows no guide.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isContentValid()) {
                            showBootGuide();
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onFail(int flag, int errorNo, DataResponse dataResponse, Object... params) {
        super.onFail(flag, errorNo, dataResponse, params);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();

        // Re-setting the adapter through null forces the list to rebuild its rows from the current
        // adapter.
        if (needsAdapterReset) {
            blockadeList.setAdapter(null);
            blockadeList.setAdapter(blockadeAdapter);
        }
        // A hidden portrait container means the landscape player is active. Its control is reset
        // after 100 ms.
        if (portraitContainer.getVisibility() != View.VISIBLE) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    landscapeControl.reset();
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every click routed here, including ids that match no case.
        getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
        switch (v.getId()) {
            case R.id.power:
                showBlockadeDialog();
                break;
            case R.id.video_play:
                playFullscreen();
                break;
            case R.id.video_download:
                onDownloadClick();
                break;
            case R.id.header_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows come first in the ListView, so a tap on the header gives a negative index
        // and is ignored. With one header, list position 3 maps to level index 2.
        final int index = position - blockadeList.getHeaderViewsCount();
        if (index >= 0) {
            getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
            final OnlineScienceVideoExplainInfo.SectionLevel level = blockadeAdapter.getItem(index);
            // Status 1 and status 2 open the same kind of confirm dialog, differing in icon, text,
            // button label and analytics event. Any other status shows a locked-level toast.
            if (level.status == 1) {
                final MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(),
                        MessageDialog.class, 20);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setIconResource(R.drawable.science_dialog_play_icon);
                dialog.setTitle(level.sectionName);
                dialog.setDesc(Html.fromHtml("<font color =\"#333333\">限时: </font><font color=\"#27b8f4\">5分钟 </font>" +
                        "<font color=\"#333333\">体力: </font><font color=\"#27b8f4\">-5</font>"));
                dialog.setOkButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                        // When checkEnergy(5) fails, the dialog stays open and nothing is started.
                        // On success the bundle carries scene 14, the source, the map and section
                        // ids, and whether this is the last level. For example, index 4 of a
                        // five-level list gives true.
                        if (getUIFragmentHelper().checkEnergy(5)) {
                            AnalyticsUtils.trackEventName("b_science_level_mission");
                            Bundle bundle = new Bundle();
                            bundle.putInt("bundle_args_scene", 14);
                            bundle.putString("bundle_args_from", "params_from_science");
                            bundle.putString("bundle_args_sectionId", level.sectionId);
                            bundle.putString("bundle_args_science_map_id", mapId);

                            bundle.putString("bundle_args_science_map_id", mapId);
                            bundle.putBoolean("science_is_last_level",
                                    index == videoInfo.levelList.size() - 1);
                            bundle.putInt("science_level", Integer.parseInt(sectionId));
                            PlaySceneFragment playFragment = BaseFragment
                                    .newFragment(getActivity(), PlaySceneFragment.class);
                            playFragment.setArguments(bundle);
                            showFragment(playFragment);
                            // Lowers the card count by 5 through setCardGiveNum after the play
                            // fragment is shown. The dialog is dismissed only on this success
                            // path.
                            cardService.setCardGiveNum(cardService.getStudyCards() - 5);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                        dialog.dismiss();
                    }
                });
                dialog.show(this);

            } else if (level.status == 2) {

                final MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(),
                        MessageDialog.class, 20);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setIconResource(R.drawable.dialog_science_play);
                dialog.setTitle(level.sectionName);
                dialog.setDesc(Html.fromHtml("<font color =\"#333333\">限时: </font><font color=\"#27b8f4\">5分钟 </font>" +
                        "<font color=\"#333333\">体力: </font><font color=\"#27b8f4\">-5</font><br/><font color =\"#333333\">重复闯关不再获得奖励</font>"));
                dialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                        dialog.dismiss();
                    }
                });
                dialog.setOkButton("重新闯关", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                        // Same gate, bundle and card deduction as the status-1 dialog, sent under
                        // the replay analytics event.
                        if (getUIFragmentHelper().checkEnergy(5)) {
                            AnalyticsUtils.trackEventName("b_science_level_remission");
                            Bundle bundle = new Bundle();
                            bundle.putInt("bundle_args_scene", 14);
                            bundle.putString("bundle_args_from", "params_from_science");
                            bundle.putString("bundle_args_science_map_id", mapId);
                            bundle.putString("bundle_args_sectionId", level.sectionId);
                            bundle.putBoolean("science_is_last_level",
                                    index == videoInfo.levelList.size() - 1);
                            bundle.putInt("science_level", Integer.parseInt(sectionId));
                            PlaySceneFragment playFragment = BaseFragment
                                    .newFragment(getActivity(), PlaySceneFragment.class);
                            playFragment.setArguments(bundle);
                            showFragment(playFragment);
                            cardService.setCardGiveNum(cardService.getStudyCards() - 5);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show(this);
            } else {
                ToastUtil.showToast(getActivity(),
                        "该关未解锁，先去完成前面闯关吧");
            }
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            if (videoInfo != null && videoInfo.star == videoInfo.totalStar
                    && pendingLevelDialog) {
                DeblockNextLevelDialog dialog = (DeblockNextLevelDialog) BaseDialog.createCenterDialog(
                        getActivity(), DeblockNextLevelDialog.class, 20);
                dialog.setNextClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                        finish();
                    }
                });
                dialog.show(this);
                pendingLevelDialog = false;
            }
        } else {
            if (portraitContainer.getVisibility() == View.VISIBLE) {
                portraitControl.pause();
            } else {
                landscapeControl.pause();
            }
        }
        super.setVisibleToUser(isVisibleToUser);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (portraitContainer.getVisibility() == View.VISIBLE) {
            portraitControl.pause();
        } else {
            landscapeControl.pause();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        portraitControl.release();
        landscapeControl.release();
        manualService.getListenerSet().removeListener(powerListener);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        downloadManager.removeListener(downloadListener);
    }

    @Override
    protected Animation getAnimationOut() {
        TranslateAnimation outAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        outAnim.setDuration(300);
        outAnim.setInterpolator(new LinearInterpolator());
        return outAnim;
    }

    /**
     * Ignores the callback arguments and rereads progress and max from manualService inside a
     * post, so the text always shows the service's current values.
     */
    private ProgressListener powerListener = new ProgressListener() {
        @Override
        public void onProgress(int progress, int max) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    powerText.setText(Html.fromHtml(String.format(
                            getString(R.string.user_power_video),
                            manualService.getProgress(),
                            manualService.getMax())));
                }
            }, 0);
        }
    };

    @Override
    public void attachVideo() {
        landscapeContainer.setVisibility(View.GONE);
        portraitContainer.setVisibility(View.VISIBLE);
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        landscapeHolder.removeView(videoView);
        videoHolder.addView(videoView);
        portraitControl.setVisibility(View.VISIBLE);
        portraitControl.setVideoView(videoView);
        setFullscreenUi(false, landscapeHolder);
    }

    @Override
    public void detachVideo() {
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        landscapeContainer.setVisibility(View.VISIBLE);
        portraitContainer.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoHolder.removeView(videoView);
        landscapeHolder.addView(videoView);
        landscapeControl.setVisibility(View.VISIBLE);
        landscapeControl.setVideoView(videoView);
        setFullscreenUi(true, landscapeHolder);
    }

    @Override
    public void back() {
        attachVideo();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        Logger.e("TVideoExplainFragment", "", e);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && landscapeContainer.getVisibility() == View.VISIBLE) {
            attachVideo();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void showStars(int total, int star) {
        // Keeps the first child as a title and rebuilds the stars behind it. With total 3 and star
        // 2, the row gets two filled stars and one empty star, each 18dp, with a 9dp left margin
        // on the first and 7dp on the rest. A total of 0 leaves only the title.
        if (blockadeLayout.getChildCount() > 1) {
            View titleView = blockadeLayout.getChildAt(0);
            blockadeLayout.removeAllViews();
            blockadeLayout.addView(titleView);
        }
        for (int i = 0; i < total; i++) {
            ImageView imageView = new ImageView(getActivity());
            if (i < star) {
                imageView.setImageResource(R.drawable.science_star);
            } else {
                imageView.setImageResource(R.drawable.science_unstar);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtils.dip2px(18), DensityUtils.dip2px(18));
            if (i == 0) {
                params.leftMargin = DensityUtils.dip2px(9);
            } else {
                params.leftMargin = DensityUtils.dip2px(7);
            }
            blockadeLayout.addView(imageView, params);
        }
    }

    private void showBlockadeDialog() {
        // BaseDialog.create may return null, and in that case no dialog is shown.
        BaseDialog dialog = BaseDialog.create(getActivity(),
                PowerInfoDialog.class, 35);
        if (dialog != null) {
            dialog.setAlign(13);
            dialog.show(this);
        }
    }

    private String getVideoKey() {
        // Derived once from videoUrl through the download manager. An empty cached value is
        // recomputed on the next call.
        if (TextUtils.isEmpty(videoKey)) {
            videoKey = downloadManager.getTaskId(videoUrl);
        }
        return videoKey;
    }

    private String getVideoPath() {
        // The file is named by the task key inside StorageUtils' video directory, so the same URL
        // always maps to the same path.
        if (TextUtils.isEmpty(videoPath)) {
            videoPath = new File(StorageUtils.getVideoDir(), getVideoKey()).getAbsolutePath();
        }
        return videoPath;
    }

    private boolean isVideoDownloaded() {
        // Any exception while checking the file counts as not downloaded.
        boolean override = false;
        try {
            File file = new File(getVideoPath());
            if (file.isFile() && file.exists()) {
                override = true;
            }
        } catch (Exception e) {
        }
        return override;
    }

    private void showPlayPreview() {
        // Preview state: hides the download views and the control, and shows the play button over
        // the preview image. showVideoPlayer and showDownloadPrompt each set the same five views,
        // so only one state is visible at a time.
        downloadTipsText.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
        playLayout.setVisibility(View.VISIBLE);
        videoPreview.setVisibility(View.VISIBLE);
        portraitControl.setVisibility(View.GONE);
    }

    private void showVideoPlayer() {
        downloadTipsText.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
        playLayout.setVisibility(View.GONE);
        videoPreview.setVisibility(View.GONE);
        portraitControl.setVisibility(View.VISIBLE);
    }

    private void showDownloadPrompt() {
        downloadTipsText.setVisibility(View.VISIBLE);
        // The prompt text switches to the resume wording only when the task's status is 3.
        downloadTipsText.setText(isDownloadPaused() ? "继续下载" : "闯关前请先观看通关视频");
        downloadView.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
        videoPreview.setVisibility(View.GONE);
        portraitControl.setVisibility(View.GONE);
        // Removes a status-6 task whose file no longer exists, so the next download click starts a
        // fresh task instead of trying to play a missing file.
        resumeDownloadIfNeeded();
    }

    private void onDownloadClick() {
        // The click is logged with the URL before any check is made. An empty URL or the literal
        // string "null" only shows a toast.
        HashMap<String, String> map = new HashMap<>();
        map.put("click", videoUrl);
        AnalyticsUtils.trackEvent("b_science_level_video", map);
        if (isValidUrl(videoUrl)) {
            try {
                DownloadTask task = downloadManager.getTask(getVideoKey());
                if (task != null) {
                    int status = task.getStatus();
                    // Status 4, 1 or 2 pauses the task. Status 6 stops the download view, points
                    // the player at the file, and plays only while the page is visible. Any other
                    // status, or no task at all, starts a download. Any exception falls back to
                    // the prompt with a toast.
                    if (status == 4
                            || status == 1
                            || status == 2) {
                        task.pause();
                    } else {
                        if (task.getStatus() == 6) {
                            downloadView.stop();
                            videoView.setVideoPath(getVideoPath());
                            if (isVisibleToUser) {
                                playFullscreen();
                            }
                        } else {
                            startDownload();
                        }
                    }
                } else {
                    startDownload();
                }
            } catch (Exception e) {
                showDownloadPrompt();
                ToastUtil.showToast(getActivity(), "下载失败，请稍后重试");
            }
        } else {
            ToastUtil.showToast(getActivity(), "视频地址错误，请稍后重试");
        }
    }

    private void startDownload() {
        // On a mobile network the user is asked first, and only flag 0 starts the task. The dialog
        // is dismissed whichever choice is made. On other networks the download starts at once.
        // Exceptions from addTask are printed.
        if (NetworkUtil.isMobileNetwork(getActivity())) {
            DialogHelper.showMessageDialog(getActivity(), "提示", "确定", "取消", "当前是移动网络，确定要继续下载?",
                    new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog baseDialog, int flag) {
                            getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
                            if (flag == 0) {
                                downloadView.start();
                                try {
                                    downloadManager.addTask(getVideoKey(),
                                            "video_explain", videoUrl, getVideoPath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            baseDialog.dismiss();
                        }
                    }).show(this);
        } else {
            downloadView.start();
            try {
                downloadManager.addTask(getVideoKey(),
                        "video_explain", videoUrl, getVideoPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && !"null".equals(url);
    }

    private void resumeDownloadIfNeeded() {
        DownloadTask task = downloadManager.getTask(getVideoKey());
        if (!isVideoDownloaded() && task != null
                && task.getStatus() == 6) {
            downloadManager.removeTask(getVideoKey());
        }
    }

    /**
     * True only for a task with status 3.
     */
    private boolean isDownloadPaused() {
        DownloadTask task = downloadManager.getTask(getVideoKey());
        return task != null && task.getStatus() == 3;
    }

    private void playFullscreen() {
        // The overlay is hidden and the video is moved to the landscape holder before play is
        // called, because landscapeControl drives the view only once detachVideo has reattached it
        // there.
        showVideoPlayer();
        detachVideo();
        landscapeControl.play();
    }

    @TargetApi(11)
    private void setFullscreenUi(boolean fullscreen, @NonNull View view) {
        // Below API 11 the window's FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are toggled. From
        // API 11 the given view's system UI visibility is set instead; both callers pass
        // landscapeHolder.
        if (Build.VERSION.SDK_INT < 11) {
            if (fullscreen) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            if (fullscreen) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private void showBootGuide() {
        // Covers the screen with a focusable popup and places its anchor relative to the portrait
        // video area's bottom edge. For example, a top of 200 px plus a height of 590 px minus
        // 287dp (861 px at density 3) gives y = −71. A tap anywhere on the content dismisses the
        // popup.
        View contentView = View.inflate(getActivity(),
                R.layout.layout_science_video_boot, null);
        View anchorView = contentView.findViewById(R.id.anchor_layout);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation((View) landscapeHolder.getParent(),
                Gravity.CENTER, 0, 0);

        int[] location = new int[2];
        videoLayout.getLocationInWindow(location);
        int marginTop = location[1] + videoLayout.getMeasuredHeight()
                - DensityUtils.dip2px(287);
        ((AbsoluteLayout.LayoutParams) anchorView.getLayoutParams()).y = marginTop;
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

}
