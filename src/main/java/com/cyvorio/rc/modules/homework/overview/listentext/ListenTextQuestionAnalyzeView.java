/*
 * One page of the listen-text view: a background image, hot-area children positioned by
 * percentages, a progress label and a translation bubble for the area that is playing. bindPage
 * stores the page and loads the image, and setData builds one HotAreaView per detail only once the
 * bitmap arrives. A HotAreaView passes its detail to playHotArea, which uses the cached audio file
 * or downloads it on a worker thread. refreshTranslation then shows the translation and starts the
 * DotReadPlayer segment. EventBus events start page-level continuous play (Range) and remove the
 * bubble when playback completes (ModeEvent). Errors are shown through the host fragment's empty
 * and loading views.
 */
package com.cyvorio.rc.modules.homework.overview.listentext;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.io.download.FileDownloader;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.dotread.core.AudioFileUtils;
import com.cyvorio.dotread.core.DotReadPlayer;
import com.cyvorio.dotread.model.Range;
import com.cyvorio.dotread.model.ModeEvent;
import com.cyvorio.dotread.event.NoContentEvent;
import com.cyvorio.dotread.model.Position;
import com.cyvorio.dotread.model2.PageInfo;
import android.support.percent.PercentLayoutHelper;
import com.cyvorio.dotread.widgets.percent.PercentRelativeLayout;
import com.cyvorio.rc.student.pk.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 听文本
 */
public class ListenTextQuestionAnalyzeView extends RelativeLayout {
    /**
     * Zero-based page index set by bindPage; it is matched against event page numbers and stamped
     * into each hot-area detail.
     */
    private int pageIndex;
    // 当前页面
    private PageInfo pageData;
    // 当前热区数据
    private PageInfo.PageDetail hotAreaData;
    /**
     * Host whose empty and loading views show loading state and errors; only bindPage sets it, so
     * image loading and audio playback both need bindPage first.
     */
    private BaseFragment fragment;
    /**
     * Absolute path of the last resolved audio file, handed to the player as the song key.
     */
    private String audioPath;
    /**
     * Holds the hot areas and the translation bubble; children are positioned as percentages of
     * this layout.
     */
    private PercentRelativeLayout contentLayout;
    // 进度view
    private TextView progressView;
    // 点读播放器
    private DotReadPlayer readManager;
    // 翻译view
    private TextView translateView;
    // 背景
    private ImageView background;

    public ListenTextQuestionAnalyzeView(Context context) {
        super(context);
        initViews();
        readManager = DotReadPlayer.getInstance(context);
        // Registers on creation; the isRegistered check in onAttachedToWindow keeps it from
        // registering twice.
        EventBus.getDefault().register(this);
    }

    public ListenTextQuestionAnalyzeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        readManager = DotReadPlayer.getInstance(context);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void playAudioCompletedEvent(ModeEvent modeEvent) {
        // Removes the bubble once a segment on this page finishes, unless the player is paused.
        if (!readManager.paused
                && pageIndex == modeEvent.mode.pageNo) {
            contentLayout.removeView(translateView);
        }
    }

    @Subscribe
    public void playContinueEvent(Range continueEvent) {
        // Range.start selects the page and Range.end the section to start from; for example,
        // Range(2, 1) on page 2 posts Position(2, 1), which the matching HotAreaView plays. A page
        // without details shows a toast and posts NoContentEvent instead.
        if (pageIndex == continueEvent.start) {
            if (pageData.pageDetails.size() > 0) {
                playSection(continueEvent.end);
            } else {
                ToastUtil.showToast(getContext(),
                        "本页没有可点读内容，请选择其它页");
                EventBus.getDefault().post(new NoContentEvent());
            }
        }
    }

    // 播放本页指定热区
    private void playSection(int sectionNo) {
        // Posted instead of called directly, so the HotAreaView with this page and track handles
        // it.
        EventBus.getDefault().post(new Position(pageIndex, sectionNo));
    }

    private void initViews() {
        View contentView = View.inflate(getContext(), R.layout.layout_listen_text, this);
        background = (ImageView) contentView.findViewById(R.id.iv_dot_read_bg);
        contentLayout = (PercentRelativeLayout) contentView.findViewById(R.id.prl_dot_read);
        View playAllView = contentView.findViewById(R.id.iv_play);
        // The play-all button is hidden in this view.
        playAllView.setVisibility(View.GONE);
        progressView = (TextView) contentView.findViewById(R.id.tv_progress);
    }

    /**
     * 绑定页面数据
     *
     * @param pageInfo 页面数据
     * @param index 页码
     * */
    public void bindPage(PageInfo pageInfo, int index, int size, BaseFragment fragment) {
        this.fragment = fragment;
        pageData = pageInfo;
        // Progress is one-based; for example, index 0 of 5 shows "1/5".
        progressView.setText((index + 1) + "/" + size);
        pageIndex = index;
        // 加载图片
        loadImage(background, pageData.pageUrl);
    }

    /***
     * 使用ImageLoader加载image图片
     */
    private void loadImage(final ImageView imageView, final String url) {
        // With no image URL, the page shows an error in the fragment's empty view and no hot areas
        // are built.
        if (TextUtils.isEmpty(url)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.getEmptyView().showEmptyMessage("加载资源失败[图片不存在]");
                }
            });
        } else {
            ImageLoader.getInstance().loadImage(url, null, 0, new ImageLoadListener() {
                @Override
                public void onLoadComplete(String arg0, final Bitmap bitmap, Object arg2) {
                    if (bitmap != null) {
                        // the loader may answer on its own thread: the page's views are set on the main one
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    imageView.setImageBitmap(bitmap);
                                    // Hot areas are built only after the bitmap is set, so they
                                    // appear over the image; any exception here is printed and
                                    // swallowed.
                                    setData(pageData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.getEmptyView().showEmptyMessage("加载图片资源失败，点击重试");
                                // Tapping the empty view retries the same image load.
                                fragment.getEmptyView().setOnClickListener(
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                loadImage(imageView, url);
                                            }
                                        });
                            }
                        });

                    }
                }

                @Override
                public void onProgressUpdate(String imageUri, View view, int current,
                        int total) {
                }

            });
        }
    }

    /**
     * 绑定每个热区内容
     *
     * @param pageInfo 页面数据
     * */
    private void setData(PageInfo pageInfo) {
        // Rebuilds from scratch; this drops the old hot areas and any bubble, and the detached
        // HotAreaViews unregister.
        contentLayout.removeAllViews();
        // 遍历热区下标
        for (int j = 0; j < pageInfo.pageDetails.size(); j++) {
            PageInfo.PageDetail detail = pageInfo.pageDetails.get(j);
            // Stamps this page's index into each detail; HotAreaView compares it against event
            // page numbers.
            detail.pageIndex = pageIndex;
            HotAreaView hotAreaView = new HotAreaView(getContext(), this);
            hotAreaView.bind(detail, pageData.pageDetails.size(),
                    pageIndex);
            PercentRelativeLayout.LayoutParams params1 = new PercentRelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            PercentLayoutHelper.PercentLayoutInfo info = new PercentLayoutHelper.PercentLayoutInfo();
            // Track fields are fractions of the page; for example, left 0.1, right 0.4, top 0.2
            // and bottom 0.25 place a box at 10% and 20% from the left and top edges, 30% wide and
            // 5% high.
            info.leftMarginPercent = detail.trackLeft;
            info.topMarginPercent = detail.trackTop;
            info.heightPercent = detail.trackBottom - detail.trackTop;
            info.widthPercent = detail.trackRight - detail.trackLeft;
            params1.percentInfo = info;
            hotAreaView.setLayoutParams(params1);
            contentLayout.addView(hotAreaView);
        }

    }

    public void playHotArea(PageInfo.PageDetail pageDetail) {
        this.hotAreaData = pageDetail;
        playAudio(pageDetail.mp3Url);
    }

    /**
     * 播放音频
     *
     * @param url 音频地址
     * */
    private void playAudio(final String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(getContext(), "加载资源失败[音频不存在]!");
            return;
        }
        // The cached file is used if present; otherwise the audio downloads to a temp path and is
        // then renamed into the cache path.
        File audioFile = AudioFileUtils.getAudioFile(url);
        if (!audioFile.exists()) {
            File tempFile = AudioFileUtils.createTempAudioFile(url);
            // Removes any leftover temp file so the download starts fresh.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            final File mp3File = tempFile;
            final File finalFile = audioFile;
            fragment.getLoadingView().setBackgroundColor(0);
            fragment.getLoadingView().showLoadingMessage("加载资源中");
            // The download runs off the main thread, and every UI update is posted back through
            // ThreadUtils.runOnUiThread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    FileDownloader.download(url, mp3File.getAbsolutePath(), new FileDownloader.ProgressListener() {

                        @Override
                        public void onStart(long size) {

                        }

                        @Override
                        public void onProgress(long position, long size) {
                            if (fragment.isInited()) {

                            }
                        }

                        @Override
                        public void onFinish(boolean success) {
                            if (success) {
                                // Moving the finished download to the cache path means the next
                                // play of this URL takes the local branch.
                                mp3File.renameTo(finalFile);
                                // 得到音频文件
                                audioPath = finalFile.getAbsolutePath();
                                if (audioPath != null) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            fragment.showContent();
                                            refreshTranslation();
                                        }
                                    });
                                } else {
                                    showRetryError(url, "加载音频资源失败[1]");
                                }
                                // Temp files for this URL are deleted only after a successful
                                // download.
                                AudioFileUtils.deleteTempFiles(url);
                            } else {
                                showRetryError(url, "加载音频资源失败[2]");
                            }
                        }
                    });
                }
            };
            thread.start();
        } else {
            audioPath = audioFile.getAbsolutePath();
            // 得到音频文件
            if (audioPath != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTranslation();
                    }
                });
            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getContext(), "加载音频资源失败[3]");
                    }
                });
            }
        }

    }

    /**
     * Retry calls playAudio again with the same URL, download included.
     */
    private void showRetryError(final String url, final String tips) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.getEmptyView().showEmptyMessage(tips + ",点击重试");
                fragment.getEmptyView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(url);
                    }
                });
            }
        });
    }

    /**
     * 刷新翻译
     */
    private void refreshTranslation() {
        // 删除翻译
        contentLayout.removeView(translateView);
        // The previous bubble is always removed so at most one shows, and a new one is built only
        // when the translation text is not empty.
        if (!hotAreaData.trackTranslate.isEmpty()) {
            // 初始化翻译view
            translateView = new TextView(getContext());
            translateView.setTextColor(getResources().getColor(
                    com.rjsz.booksdk.R.color.white));
            translateView.setTextSize(DensityUtils.dip2px(6.0f));
            translateView
                    .setBackgroundResource(R.drawable.bg_translate);
            translateView.setGravity(Gravity.LEFT);
            translateView
                    .setPadding(DensityUtils.dip2px(5.0f), DensityUtils.dip2px(5.0f),
                            DensityUtils.dip2px(5.0f), DensityUtils.dip2px(5.0f));
            translateView.setText(hotAreaData.trackTranslate);

            PercentRelativeLayout.LayoutParams params1 = new PercentRelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            PercentLayoutHelper.PercentLayoutInfo info = new PercentLayoutHelper.PercentLayoutInfo();
            info.leftMarginPercent = hotAreaData.trackLeft;

            // Areas in the lower half get the bubble above them, anchored to the bottom. For
            // example, trackTop 0.7 gives a bottom margin of 0.3, so the bubble's bottom edge sits
            // at the area's top. In the upper half the bubble starts at the area's bottom edge.
            if (hotAreaData.trackTop > 0.5f) {
                // 底部展示
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                info.bottomMarginPercent = 1.0f - hotAreaData.trackTop;
            } else {
                info.topMarginPercent = hotAreaData.trackBottom;
            }

            // The bubble is as wide as its hot area.
            info.widthPercent = hotAreaData.trackRight
                    - hotAreaData.trackLeft;
            params1.percentInfo = info;
            translateView.setLayoutParams(params1);
            contentLayout.addView(translateView);
        }
        
        // 设置url
        readManager.setSongKey(audioPath);

        // 播放音频
        readManager.startPlay(new DotReadPlayer.PlaySegment(pageData.pageDetails.size(), pageIndex,
                hotAreaData.trackIndex, hotAreaData.audioStart, hotAreaData.audioEnd,
                hotAreaData.audioOffset));
    }
}
