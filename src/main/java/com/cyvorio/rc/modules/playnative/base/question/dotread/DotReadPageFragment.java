/*
 * Shows one page of a dot-read book: a background image overlaid with tappable hot areas placed by
 * fractional page coordinates, plus an optional translation bubble and repeat-range start and end
 * markers. Page data comes either from the fragment arguments or from a network request through
 * the base fragment's loadData, onProcess and onGet chain. Either way, the background image is
 * loaded and the page audio is fetched in the background, and once the image arrives
 * renderHotAreas builds one HotAreaView per area. Playback goes through the shared DotReadPlayer
 * and the default EventBus: Range requests become Position events, the matching HotAreaView turns
 * that into a tap, and the tap calls back into playArea, loadAudio and showTranslation to start
 * the segment. The fragment registers for events in onCreateImpl, unregisters in onDestroyImpl,
 * and each handler filters events by pageId.
 */
package com.cyvorio.rc.modules.playnative.base.question.dotread;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.io.download.FileDownloader;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.dotread.core.AudioFileUtils;
import com.cyvorio.dotread.core.DotReadPlayer;
import com.cyvorio.dotread.core.DotReadUrls;
import com.cyvorio.dotread.model.DotReadConfig;
import com.cyvorio.dotread.model.ModeEvent;
import com.cyvorio.dotread.model.Position;
import com.cyvorio.dotread.model.Range;
import com.cyvorio.dotread.model.ReadEvent;
import com.cyvorio.dotread.model2.PageInfo;
import android.support.percent.PercentLayoutHelper;
import com.cyvorio.dotread.widgets.percent.PercentRelativeLayout;
import com.cyvorio.rc.student.pk.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DotReadPageFragment extends BaseFragment {
    private static final String TAG = DotReadPageFragment.class.getSimpleName();

    /**
     * bookId and pageNumber come from the arguments and are used only to build the page-detail
     * request URL when no PageInfo was passed in.
     */
    private String bookId;
    private int pageNumber;
    /**
     * Absolute path of the most recently downloaded or cached audio file; showTranslation hands it
     * to the player as the song key, so it must be set before playback starts.
     */
    private String audioPath;

    private ImageView bgImage;
    private PercentRelativeLayout dotReadLayout;

    private PageInfo pageInfo;    //当前页面信息
    private DotReadPlayer readController;

    private TextView translateView;
    private View startMarker, endMarker;
    /**
     * Last area passed to playArea; showTranslation reads it once that area's audio is ready and
     * returns at once while it is null.
     */
    private PageInfo.PageDetail clickedArea;
    /**
     * Index of this page, taken from pageInfo.pageIndex; every event handler compares against it,
     * and renderHotAreas copies it into each area so HotAreaView matches events by the same
     * number.
     */
    private int pageId;

    /**
     * Cleared when a Range request for this page arrives before the hot areas exist;
     * renderHotAreas then starts playback itself.
     */
    private boolean autoPlay = true;
    /**
     * Set at the end of renderHotAreas; until then playContinueEvent defers, because no
     * HotAreaView is registered yet to receive a Position.
     */
    private boolean pageLoaded;

    /**
     * 再次播放
     */
    @Subscribe
    public void playContinueEvent(Range event) {
        // Range is read with start as the target page and end as the area number; for example,
        // Range(3, 2) received on page 3 posts Position(3, 2).
        if (pageId == event.start) {
            if (!pageLoaded) {
                // The hot areas are not built yet, so the request is only recorded; renderHotAreas
                // replays it by playing area 1 rather than event.end.
                autoPlay = false;
            } else {
                if (pageInfo.pageDetails.size() > 0) {
                    postPlayAudio(event.end);
                } else {
                    ToastUtil.showToast(getContext(), "本页没有可点读内容，请选择其它页");
                    // A page with no areas cannot be played, so the user is told and a ReadEvent
                    // is posted instead of a Position.
                    EventBus.getDefault().post(new ReadEvent());
                }
            }
        }
    }

    @Subscribe
    public void playAudioCompletedEvent(ModeEvent event) {
        Logger.d(TAG, event.mode.pageNo + "");
        // Fires for every finished segment; the translation bubble is removed only on the page
        // that finished and only while the player is not paused, so a paused segment keeps its
        // bubble.
        if (!readController.paused) {
            if (pageId == event.mode.pageNo) {
                dotReadLayout.removeView(translateView);
            }
        }
    }

    @Subscribe
    public void againReadOverEvent(DotReadConfig event) {
        // On DotReadConfig, the start and end markers are removed from whichever page holds them,
        // while each HotAreaView resets its own background for the same event.
        if (readController.getPreItem().pageNo == pageId) {
            dotReadLayout.removeView(startMarker);
        }
        if (readController.getNextItem().pageNo == pageId) {
            dotReadLayout.removeView(endMarker);
        }
    }


    /**
     * 发送播放事件
     *
     * @param areaInfo 热区序号
     */
    private void postPlayAudio(int areaInfo) {
        // Position carries a page and an area number; only the HotAreaView whose pageIndex and
        // trackIndex both match reacts, by simulating a tap.
        EventBus.getDefault().post(new Position(pageId, areaInfo));
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Arguments may carry a ready PageInfo; without one, onViewCreatedImpl fetches it using
        // bookId and pageNumber.
        if (getArguments() != null) {
            bookId = getArguments().getString("intent_dotread_book_id");
            pageNumber = getArguments().getInt("intent_dotread_page");
            pageInfo = (PageInfo) getArguments().getSerializable("intent_dotread_pageinfo");
        }
        // The player is a shared instance, so the mode, range items and pause state read here are
        // the same ones every HotAreaView reads.
        readController = DotReadPlayer.getInstance(getContext());
        // Registration happens before any view or page data exists, so events can arrive early;
        // playContinueEvent uses pageLoaded to defer in that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_dot_read_item_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        bgImage = (ImageView) view.findViewById(R.id.iv_dot_read_bg);
        dotReadLayout = (PercentRelativeLayout) view.findViewById(R.id.prl_dot_read);
        // With no passed-in page, action 0 is requested, and onGet repeats the steps of the else
        // branch once the data arrives.
        if (pageInfo == null) {
            loadData(0, UPDATE_TYPE_DEFAULT);
        } else {
            pageId = pageInfo.pageIndex;
            // The background image and the page audio load independently; hot areas are built only
            // when the image arrives.
            loadBackground(bgImage, pageInfo.pageUrl);
            downloadAudio(pageInfo.mp3Url);
        }
    }

    @Override
    public void onPreAction(int action, int updateType) {
        super.onPreAction(action, updateType);
        // Action 1 shows the content view at once, and onFail does the same for it instead of
        // showing an error.
        if (action == 1)
            showContent();
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        super.onProcess(action, updateType, objects);
        // Only action 0 has a request: a GET for this book and page, parsed into a PageInfo and
        // delivered to onGet. Other actions fall through to the base class.
        if (action == 0)
            return new RequestBuilder<PageInfo>()
                    .get(DotReadUrls.getPageDetailUrl(bookId, pageNumber), new PageInfo(), -1);
        return super.onProcess(action, updateType, objects);
    }

    /**
     * 下载资源
     *
     * @param audioUrl 音频文件地址
     */
    private void downloadAudio(String audioUrl) {
        // Prefetches the whole page audio with no loading UI; an empty URL is only logged.
        if (TextUtils.isEmpty(audioUrl)) {
            Logger.d(TAG, "音频不存在");
        } else {
            final File audioFile = AudioFileUtils.getAudioFile(audioUrl);
            // When the cached file already exists, nothing is done here.
            if (!audioFile.exists()) {
                // The download is written to a temporary file and renamed into place only on
                // success, so an interrupted download leaves nothing at the cached path; any stale
                // temporary file is deleted first.
                final File tempFile = AudioFileUtils.createTempAudioFile(audioUrl);
                if (tempFile.exists())
                    tempFile.delete();
                // Runs on a separate thread because the download call returns only when it
                // finishes; showLoadError posts its own work to the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        boolean isSucess = FileDownloader.download(audioUrl, tempFile.getAbsolutePath(), null);
                        Logger.d(TAG, "isSucess:" + isSucess);
                        if (isSucess) {
                            tempFile.renameTo(audioFile);
                            audioPath = audioFile.getAbsolutePath();
                            AudioFileUtils.deleteTempFiles(audioUrl);
                        } else {
                            // On failure, a retry view is shown; clicking it calls loadAudio with
                            // this same URL.
                            showLoadError(audioUrl, "加载音频资源失败[2]");
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Ensures the given area's audio file is on disk and then starts playback through
     * showTranslation on the UI thread. Unlike downloadAudio, it shows a loading view while
     * downloading and reports a missing URL to the user.
     */
    private void loadAudio(final String audioUrl) {
        if (TextUtils.isEmpty(audioUrl)) {
            ToastUtil.showToast(getContext(), "加载资源失败[音频不存在]!");
        } else {
            final File audioFile = AudioFileUtils.getAudioFile(audioUrl);
            if (!audioFile.exists()) {
                final File tempFile = AudioFileUtils.createTempAudioFile(audioUrl);
                if (tempFile.exists())
                    tempFile.delete();
                // A background colour of 0 makes the loading overlay transparent, so the page
                // stays visible behind it.
                getLoadingView().setBackgroundColor(0);
                getLoadingView().showLoadingMessage("加载资源中");
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        FileDownloader.download(audioUrl, tempFile.getAbsolutePath(), new FileDownloader.ProgressListener() {
                                    @Override
                                    public void onStart(long total) {

                                    }

                                    @Override
                                    public void onProgress(long current, long total) {
                                        if (isInited()) {

                                        } else {

                                        }
                                    }

                                    @Override
                                    public void onFinish(boolean isSuccessForce) {
                                        Logger.d(TAG, "isSuccessForce:" + isSuccessForce);
                                        // On success, the temporary file becomes the cached file,
                                        // and the view work is posted to the UI thread because
                                        // this callback runs inside the download thread.
                                        if (isSuccessForce) {
                                            tempFile.renameTo(audioFile);
                                            audioPath = audioFile.getAbsolutePath();
                                            if (audioPath != null) {
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showContent();
                                                        showTranslation();
                                                    }
                                                });
                                            } else {
                                                showLoadError(audioUrl, "加载音频资源失败[1]");
                                            }
                                            // Temporary files for this URL are cleared after the
                                            // rename.
                                            AudioFileUtils.deleteTempFiles(audioUrl);
                                        } else {
                                            showLoadError(audioUrl, "加载音频资源失败[2]");
                                        }
                                    }
                                }
                        );
                    }
                }.start();
            } else {
                // Cached audio is used directly: playback starts without touching the loading
                // view.
                audioPath = audioFile.getAbsolutePath();
                if (audioPath != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTranslation();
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
    }

    /**
     * Work is posted to the UI thread because this can be called from a download thread; the retry
     * click goes through loadAudio, which shows a loading view.
     */
    private void showLoadError(final String audioUrl, final String error) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoadingView().setVisibility(View.GONE);
                getEmptyView().showEmptyMessage(error + ",点击重试");
                getEmptyView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAudio(audioUrl);
                    }
                });
            }
        });
    }

    private void loadBackground(final ImageView bgImage, final String bgImgUrl) {
        // An empty image URL is final: the empty view is shown without any retry handler.
        if (TextUtils.isEmpty(bgImgUrl)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLoadingView().setVisibility(View.GONE);
                    getEmptyView().showEmptyMessage("加载资源失败[图片不存在]");
                }
            });
        } else {
            // No target view is given to the loader; the bitmap is handled in the callback so the
            // hot areas can be built right after the image is set.
            ImageLoader.getInstance().loadImage(bgImgUrl, null, 0, new ImageLoadListener() {
                @Override
                public void onProgressUpdate(String url, View view, int currentSize, int totalSize) {
                }

                @Override
                public void onLoadComplete(String url, final Bitmap bitmap, Object object) {
                    if (bitmap != null) {
                        // the loader may answer on its own thread: the page's views are set on the main one
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showContent();
                                    bgImage.setImageBitmap(bitmap);
                                    // Any exception from setting the image or building the areas
                                    // is caught and printed, so it does not escape the runnable on
                                    // the main thread.
                                    renderHotAreas(pageInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getLoadingView().setVisibility(View.GONE);
                                getEmptyView().showEmptyMessage("加载图片资源失败，点击重试");
                                getEmptyView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The retry reloads only the image; audio is not fetched
                                        // again.
                                        loadBackground(bgImage, bgImgUrl);
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onGet(int cacheType, int updateType, DataResponse dataResponse, Object... objects) {
        // Only cacheType 0 is handled; pageId is set here, before the image callback reaches
        // renderHotAreas, which tags the areas with it.
        if (cacheType == 0) {
            pageInfo = (PageInfo) dataResponse;
            pageId = pageInfo.pageIndex;
            loadBackground(bgImage, pageInfo.pageUrl);
            downloadAudio(pageInfo.mp3Url);
        }
    }

    @Override
    public void onFail(int action, int updateType, DataResponse dataResponse, Object... objects) {
        if (action == 1) {
            showContent();
        } else
            super.onFail(action, updateType, dataResponse, objects);
    }


    /**
     * Builds one HotAreaView per area, sized and placed by percentages of dotReadLayout; for
     * example, an area with left 0.10, top 0.20, right 0.40 and bottom 0.35 gets margins of 10%
     * and 20% and a size of 30% by 15%.
     */
    private void renderHotAreas(PageInfo pageInfo) {
        // Clearing first removes old hot areas, markers and the translation bubble, so a retry
        // does not stack duplicates.
        dotReadLayout.removeAllViews();
        for (int i = 0; i < pageInfo.pageDetails.size(); i++) {
            PageInfo.PageDetail areaInfo = pageInfo.pageDetails.get(i);
            // Areas are tagged with this page's index so HotAreaView can match Position and Offset
            // events and the range items by page.
            areaInfo.pageIndex = pageId;
            HotAreaView hotAreaView = new HotAreaView(getContext(), DotReadPageFragment.this);
            // bind runs before the view is added and, in mode 2, may already start the range-start
            // area.
            hotAreaView.bind(areaInfo, this.pageInfo.pageDetails.size());
            PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            PercentLayoutHelper.PercentLayoutInfo info = new PercentLayoutHelper.PercentLayoutInfo();
            info.leftMarginPercent = areaInfo.trackLeft;
            info.topMarginPercent = areaInfo.trackTop;
            info.heightPercent = areaInfo.trackBottom - areaInfo.trackTop;
            info.widthPercent = areaInfo.trackRight - areaInfo.trackLeft;
            params.percentInfo = info;
            hotAreaView.setLayoutParams(params);
            dotReadLayout.addView(hotAreaView);
            // In mode 2, the range endpoints are matched by 1-based list position: the area at
            // index i is section i + 1.
            if (readController.getMode() == 2) {
                if (readController.getPreItem().pageNo == pageId && readController.getPreItem().sectionNo == i + 1) {
                    showStartMarker(areaInfo.trackLeft, areaInfo.trackTop);
                    hotAreaView.setBackgroundResource(R.drawable.hot_area_select_start_positon);
                }
                if (readController.getNextItem().pageNo == pageId && readController.getNextItem().sectionNo == i + 1) {
                    showEndMarker(areaInfo.trackLeft, areaInfo.trackTop);
                    hotAreaView.setBackgroundResource(R.drawable.hot_area_select_end_position);
                }
            }
        }
        // From here on, playContinueEvent plays directly instead of deferring.
        pageLoaded = true;
        // 页面加载完成前已收到播放请求
        if (!autoPlay) {
            if (readController.getMode() == 1 || readController.getMode() == 2) {
                // The deferred request is honoured only in modes 1 and 2, and only when this page
                // is the player's current play index.
                if (this.pageInfo.pageIndex == readController.getPlayIndex()) {
                    if (this.pageInfo.pageDetails.size() > 0) {
                        postPlayAudio(1);
                    } else {
                        ToastUtil.showToast(getContext(), "本页没有可点读内容，请选择其它页");
                        EventBus.getDefault().post(new ReadEvent());
                    }
                }
            }
        }
    }

    /**
     * Called by HotAreaView when a tap is accepted; the area is remembered because playback can
     * only start once its audio file is ready.
     */
    public void playArea(PageInfo.PageDetail areaInfo) {
        clickedArea = areaInfo;
        loadAudio(areaInfo.mp3Url);
    }

    private void showTranslation() {
        if (clickedArea == null)
            return;
        // Any previous bubble is removed first, so this fragment shows at most one bubble.
        dotReadLayout.removeView(translateView);
        // The bubble is optional: pref_show_translate defaults to true, and an empty translation
        // shows no bubble. Playback below runs either way.
        if (PrefsUtils.getBoolean("pref_show_translate", true)
                && !clickedArea.trackTranslate.isEmpty()) {
            translateView = new TextView(getContext());
            translateView.setTextColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
            translateView.setTextSize(DensityUtils.dip2px(6.0F));
            translateView.setBackgroundResource(R.drawable.bg_translate);
            translateView.setGravity(Gravity.LEFT);
            translateView.setPadding(DensityUtils.dip2px(5.0F), DensityUtils.dip2px(5.0F), DensityUtils.dip2px(5.0F), DensityUtils.dip2px(5.0F));
            translateView.setText(clickedArea.trackTranslate);

            PercentRelativeLayout.LayoutParams translateParams = new PercentRelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            PercentLayoutHelper.PercentLayoutInfo info = new PercentLayoutHelper.PercentLayoutInfo();
            info.leftMarginPercent = clickedArea.trackLeft;
            // Areas in the lower half get the bubble above them, anchored to the parent bottom;
            // for example, top 0.7 gives a 30% bottom margin, so the bubble ends where the area
            // begins. Other areas get it below, starting at the area's bottom edge.
            if (clickedArea.trackTop > 0.5) {
                translateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                info.bottomMarginPercent = 1.0F - clickedArea.trackTop;
            } else {
                info.topMarginPercent = clickedArea.trackBottom;
            }
            // The bubble is as wide as the area; its height wraps the text.
            info.widthPercent = clickedArea.trackRight - clickedArea.trackLeft;
            translateParams.percentInfo = info;
            translateView.setLayoutParams(translateParams);

            dotReadLayout.addView(translateView);
        }

        // The song key is the file just loaded; the segment carries the area count, the page and
        // area numbers, and the area's audio timing.
        readController.setSongKey(audioPath);
        readController.startPlay(
                new DotReadPlayer.PlaySegment(pageInfo.pageDetails.size(), clickedArea.pageIndex, clickedArea.trackIndex,
                        clickedArea.audioStart, clickedArea.audioEnd, clickedArea.audioOffset));
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregistering here stops events from reaching a destroyed fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.d(TAG, "userVisiblePage:" + pageId);
        }
    }

    /**
     * Places a 29dp start icon shifted 2% left and up from the area's top-left corner; for
     * example, left 0.10 and top 0.20 give margins of 8% and 18%. The old marker is removed first,
     * so this fragment keeps a single start marker.
     */
    public void showStartMarker(float left, float top) {
        dotReadLayout.removeView(startMarker);
        startMarker = new View(getContext());
        startMarker.setBackgroundResource(R.drawable.ic_start);
        PercentRelativeLayout.LayoutParams startParams = new PercentRelativeLayout.LayoutParams(
                DensityUtils.dip2px(29.0F), DensityUtils.dip2px(29.0F));
        PercentLayoutHelper.PercentLayoutInfo info = new PercentLayoutHelper.PercentLayoutInfo();
        info.leftMarginPercent = (float) (left - 0.02);
        info.topMarginPercent = (float) (top - 0.02);
        startParams.percentInfo = info;
        startMarker.setLayoutParams(startParams);
        dotReadLayout.addView(startMarker);
    }

    /**
     * Same placement and replacement as showStartMarker, with the end icon.
     */
    public void showEndMarker(float left, float top) {
        dotReadLayout.removeView(endMarker);
        endMarker = new View(getContext());
        endMarker.setBackgroundResource(R.drawable.ic_end);
        PercentRelativeLayout.LayoutParams endParams = new PercentRelativeLayout.LayoutParams(
                DensityUtils.dip2px(29.0F), DensityUtils.dip2px(29.0F));
        PercentLayoutHelper.PercentLayoutInfo info = new PercentLayoutHelper.PercentLayoutInfo();
        info.leftMarginPercent = (float) (left - 0.02);
        info.topMarginPercent = (float) (top - 0.02);
        endParams.percentInfo = info;
        endMarker.setLayoutParams(endParams);
        dotReadLayout.addView(endMarker);
    }
}
