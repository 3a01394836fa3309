/*
 * Shows one page of a read-along book: the page's details are fetched, then its background image
 * is loaded and its audio is cached in the background, and once the image is in, one tapable area
 * per detail is laid out over it in fractions of the page. When the shared DotReadPlayer is
 * playing this page, the fragment posts the first Position to start it, and the player's bus
 * events then step it from one area to the next or on to the next page. Choosing an area through
 * setCurrentItem gets its audio from cache or network, overlays its translation and starts the
 * player on that segment.
 */
package com.cyvorio.dotread.addbook;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.base.ImageAware;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.io.download.FileDownloader;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.dotread.R;
import com.cyvorio.dotread.core.AudioFileUtils;
import com.cyvorio.dotread.core.DotReadPlayer;
import com.cyvorio.dotread.core.DotReadUrls;
import com.cyvorio.dotread.model.ModeEvent;
import com.cyvorio.dotread.model2.PageInfo;
import com.cyvorio.dotread.model.PlaySourceEvent;
import com.cyvorio.dotread.model.Position;
import com.cyvorio.dotread.model.Range;
import com.cyvorio.dotread.model.DotReadConfig;
import com.cyvorio.dotread.widgets.HotAreaView;
import android.support.percent.PercentLayoutHelper;
import com.cyvorio.dotread.widgets.percent.PercentRelativeLayout;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 点读页
 */
public class DotReadPageFragment extends BaseFragment{

    private static final String TAG = DotReadPageFragment.class.getSimpleName();

    private PercentRelativeLayout pageLayout;//图片布局页
    private ImageView bgImage;//背景图片
    /**
     * Page number from the arguments; it only picks which page the detail request fetches.
     */
    private int pageNum;//当前页数
    /**
     * Page index returned by the server; every bus event and player item is matched against this
     * value, so it stays 0 until onGet runs.
     */
    private int pageId;//当前页码
    private String bookId;//书籍ID
    /**
     * Set back to false here when a segment finishes or playback moves on.
     */
    public boolean audioPlaying = false;//正在播放
    private DotReadPlayer readState;//播放
    private View startMarker;//起始图片
    private View endMarker;//终点图片
    /**
     * Written by the download threads and by loadAudio, then handed to the player as its song key
     * in showTranslation.
     */
    private String audioPath;//音频地址
    /**
     * Area last passed to setCurrentItem; showTranslation reads it, so it has to be set before
     * audio finishes loading.
     */
    private PageInfo.PageDetail currentItem;
    /**
     * At most one translation is on the page: showTranslation replaces it and the completion event
     * removes it.
     */
    private TextView translateView;
    /**
     * Null until onGet; buildHotAreas, showTranslation and the continue handler all read it.
     */
    private PageInfo pageData;


    /**
     * 播放完成
     */
    @Subscribe
    public void playAudioCompletedEvent(ModeEvent modeEvent){
        Logger.d(TAG,"" + modeEvent.mode.pageNo);
        // Every page fragment still registered gets this event, so only the one whose pageId
        // matches acts, and only if the player was not paused.
        if(!readState.paused && pageId == modeEvent.mode.pageNo){
            audioPlaying = false;
            pageLayout.removeView(translateView);
        }
    }

    /**
     * 控制播放
     * @param range 播放范围
     */
    @Subscribe
    public void playContinueEvent(Range range){
        // Range.start carries the page and Range.end the section to play next; a page with no
        // areas hands playback on to page start + 1.
        if(pageId == range.start){
            audioPlaying = false;
            if(pageData.pageDetails.size() > 0){
                Logger.d(TAG,"setdataevent:" + System.currentTimeMillis());
                postPlayEvent(range.end);
            }else{
                EventBus.getDefault()
                        .post(new PlaySourceEvent(range.start+1, PlaySourceEvent.PlaySource.FROM_PLAY_AUDIO));
            }
        }


    }

    /**
     * 除去start,end marker
     */
    @Subscribe
    public void againReadOverEvent(DotReadConfig dotConfig){
        // Markers are removed only from the page holding the player's start or end item.
        if(readState.getPreItem().pageNo == pageId){
            pageLayout.removeView(startMarker);
        }

        if(readState.getNextItem().pageNo == pageId){
            pageLayout.removeView(endMarker);
        }
    }

    /**
     * Index is a 1-based section number, as buildHotAreas passes i + 1 values and 1.
     */
    private void postPlayEvent(int index){
        EventBus.getDefault()
                .post(new Position(pageId,index));
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments bookId stays null and pageNum 0, and both still go into the request
        // URL.
        if (getArguments() != null) {
            bookId = getArguments().getString("intent_dotread_book_id");
            pageNum = getArguments().getInt("intent_dotread_page");
            Logger.d(TAG,"mPage=" + pageNum);
        }

        // The player is fetched before registering because every event handler dereferences
        // readState.
        readState = DotReadPlayer.getInstance(getContext());
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_dot_read_item_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle mBundle) {
        super.onViewCreatedImpl(view, mBundle);
        bgImage = (ImageView) view.findViewById(R.id.iv_dot_read_bg);
        pageLayout = (PercentRelativeLayout) view.findViewById(R.id.prl_dot_read);
        // Action 0 is the page-detail request built in onProcess; its result arrives in onGet.
        loadData(0,UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onPreAction(int action, int requestType) {
        super.onPreAction(action, requestType);
        // For action 1 the content is shown here, and onFail also just shows content for it.
        if(action == 1){
            showContent();
        }
    }

    @Override
    public DataResponse onProcess(int action, int requestType, Object... args) {
        super.onProcess(action, requestType, args);
        if(action == 0){
            return new RequestBuilder<PageInfo>().get(DotReadUrls.getPageDetailUrl(bookId,pageNum),
                    new PageInfo(), -1L);
        }
        return super.onProcess(action, requestType, args);
    }

    /**
     * 静默下载音频
     * @param mp3Url url
     */
    private void cacheAudioSilently(final String mp3Url){
        // Caches the page-level audio with no loading UI; only a failed download shows anything.
        if(TextUtils.isEmpty(mp3Url)){
            Logger.d(TAG,"音频不存在");
            return;
        }
        final File audioFile = AudioFileUtils.getAudioFile(mp3Url);
        if(audioFile.exists()){
            return;
        }
        // Audio goes to a temp file and is renamed only on success, so the exists() check above
        // never sees a partly written file as cached.
        final File tempFile = AudioFileUtils.createTempAudioFile(mp3Url);
        if(tempFile.exists()){
            tempFile.delete();
        }
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                boolean isSucess = FileDownloader.download(mp3Url,tempFile.getAbsolutePath(),null);
                Logger.d(TAG,"isSucess:" + isSucess);
                if(isSucess){
                    tempFile.renameTo(audioFile);
                    audioPath = audioFile.getAbsolutePath();
                    AudioFileUtils.deleteTempFiles(mp3Url);
                }else{
                    // The retry shown here calls loadAudio, so tapping it downloads and also
                    // plays.
                    showLoadError(mp3Url,"加载音频资源失败[2]");
                }
            }
        };
        thread.start();
    }



    /**
     * 加载音频
     * @param mp3Url mp3url
     */
    private void loadAudio(final String mp3Url){
        // A cached file plays at once on the UI thread; otherwise a loading message is shown, the
        // file is downloaded on a worker thread and then played.
        if(TextUtils.isEmpty(mp3Url)){
            ToastUtil.showToast(getContext(),"加载资源失败[音频不存在]!");
            return;
        }

        final File audioFile = AudioFileUtils.getAudioFile(mp3Url);
        if(audioFile.exists()){
            audioPath = audioFile.getAbsolutePath();
            if(audioPath != null){
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTranslation();
                    }
                });

            }else{
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getContext(),"加载音频资源失败[3]");
                    }
                });
            }

        }else{
            final File tempFile = AudioFileUtils.createTempAudioFile(mp3Url);
            if(tempFile.exists()){
                tempFile.delete();
            }
            // A transparent loading view keeps the page visible behind the message.
            getLoadingView().setBackgroundColor(Color.TRANSPARENT);
            getLoadingView().showLoadingMessage("加载资源中");
            Thread thread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    FileDownloader.download(mp3Url, tempFile.getAbsolutePath(), new FileDownloader.ProgressListener() {
                        @Override
                        public void onStart(long total) {

                        }

                        @Override
                        public void onProgress(long bytesCurrent, long byteTotal) {
                            // If the fragment is no longer initialised mid-download, the loading
                            // view is hidden and finish() called.
                            if(!isInited()){
                                Logger.d(TAG,"not inited");
                                getLoadingView().setVisibility(View.GONE);
                                finish();
                            }

                        }

                        @Override
                        public void onFinish(boolean isSuccess) {
                            Logger.d(TAG,"isSuccessForce:" + isSuccess);
                            if(isSuccess){
                                // Same temp-then-rename order as cacheAudioSilently, so the final
                                // file exists only when complete.
                                tempFile.renameTo(audioFile);
                                audioPath = audioFile.getAbsolutePath();
                                if(audioPath != null){
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again because the fragment may have gone
                                            // while downloading; if so nothing is shown or played.
                                            if(isInited()){
                                                Logger.d(TAG,"isInited");
                                                showContent();
                                                showTranslation();
                                            }

                                        }
                                    });
                                }else{
                                    showLoadError(mp3Url,"加载音频资源失败[1]");
                                }
                                AudioFileUtils.deleteTempFiles(mp3Url);
                            }else{
                                showLoadError(mp3Url,"加载音频资源失败[2]");
                            }
                        }
                    });

                }
            };
            thread.start();
        }
    }

    /**
     * 加载失败，点击重新加载音频
     */
    private void showLoadError(final String url, final String msg){
        // Called from worker threads, so all view work is posted to the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoadingView().setVisibility(View.GONE);
                getEmptyView().showEmptyMessage(msg + ",点击重试");
                getEmptyView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAudio(url);
                    }
                });
            }
        });
    }

    /**
     * 加载背景图片
     */
    private void loadBackground(final ImageView imageView,final String url){
        // An empty image URL shows a message with no retry, as retrying could not succeed.
        if(TextUtils.isEmpty(url)){
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLoadingView().setVisibility(View.GONE);
                    getEmptyView().showEmptyMessage("加载资源失败[图片不存在]");
                }
            });
            return;
        }
        // No target view is given; the bitmap is applied by hand in the listener so the areas can
        // be built after it.
        ImageLoader.getInstance().loadImage(url, (ImageAware) null, 0, new ImageLoadListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }

            @Override
            public void onLoadComplete(String imageUri, final Bitmap bitmap, Object tag) {
                if(bitmap != null){
                    // the loader may answer on its own thread: the page's views are set on the main one
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception while showing the image or building areas is printed
                            // and swallowed, leaving the page as far as it got.
                            try{
                                showContent();
                                imageView.setImageBitmap(bitmap);
                                buildHotAreas(pageData);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getLoadingView().setVisibility(View.GONE);
                            getEmptyView().showEmptyMessage("加载图片资源失败，点击重试");
                            // This retry reloads only the image; the page details are not fetched
                            // again.
                            getEmptyView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadBackground(imageView,url);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onGet(int action, int requestType, DataResponse dataResponse, Object... args) {
        if(action == 0){
            // pageId is set before loadBackground because buildHotAreas, run after the image
            // loads, compares player items against it.
            pageData = (PageInfo)dataResponse;
            pageId = pageData.pageIndex;
            loadBackground(bgImage, pageData.pageUrl);
            // Audio caching runs at the same time as the image load, not after it.
            cacheAudioSilently(pageData.mp3Url);
        }
    }

    @Override
    public void onFail(int action, int requestType, DataResponse errorResponse, Object... args) {
        if(action == 1){
            showContent();
        }else{
            super.onFail(action, requestType, errorResponse, args);
        }
    }

    /**
     * 布局HotAreaView
     */
    private void buildHotAreas(PageInfo data){
        // Clears every child first, so a rebuild after retry does not stack duplicate areas,
        // markers or translation.
        pageLayout.removeAllViews();
        for(int i=0; i<data.pageDetails.size();i++){
            PageInfo.PageDetail item = data.pageDetails.get(i);
            HotAreaView areaView = new HotAreaView(this);
            areaView.bind(item,pageData.pageDetails.size());
            PercentRelativeLayout.LayoutParams layoutParams = new PercentRelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            PercentLayoutHelper.PercentLayoutInfo percentInfo = new PercentLayoutHelper.PercentLayoutInfo();
            // Track values are fractions of the page: trackLeft 0.1 and trackRight 0.4 give a left
            // margin of 10% and a width of 30%.
            percentInfo.leftMarginPercent = item.trackLeft;
            percentInfo.topMarginPercent = item.trackTop;
            percentInfo.heightPercent = item.trackBottom - item.trackTop;
            percentInfo.widthPercent = item.trackRight - item.trackLeft;
            layoutParams.percentInfo = percentInfo;
            areaView.setLayoutParams(layoutParams);
            pageLayout.addView(areaView);

            // In mode 2 the player's start (pre) and end (next) items are marked; sectionNo is
            // 1-based, so section 1 is the area at i = 0.
            if(readState.getMode() == 2){
                if((readState.getPreItem().pageNo == pageId) && (readState.getPreItem().sectionNo) == (i+1)){
                    showStartMarker(item.trackLeft, item.trackTop);
                    areaView.setBackgroundResource(R.drawable.hot_area_select_start_positon);
                }

                if((readState.getNextItem().pageNo) == pageId && (readState.getNextItem().sectionNo) == (i+1)){
                    showEndMarker(item.trackLeft, item.trackTop);
                    areaView.setBackgroundResource(R.drawable.hot_area_select_end_position);
                }
            }
        }

        // && binds tighter than ||, so the page range applies only in mode 2: with pre on page 3
        // and next on page 5, pages 3 to 5 start playing and others do not, while mode 1 starts
        // whenever this is the play page.
        if(pageData.pageIndex == readState.getPlayIndex() && (readState.getMode() == 1 ||
              readState.getMode() == 2 && pageId >= readState.getPreItem().pageNo && pageId <= readState.getNextItem().pageNo)){
            if(pageData.pageDetails.size() > 0){
                Logger.d(TAG,"setdatahotarea");
                // The start page of a mode 2 range begins at the pre item's section, e.g. section
                // 4; any later page starts at section 1.
                if(readState.getMode() == 2 && readState.getPreItem().pageNo == pageId){
                    postPlayEvent(readState.getPreItem().sectionNo);
                }else{
                    postPlayEvent(1);
                }
            }else{
                // A page with no areas skips straight to the next page.
                EventBus.getDefault()
                        .post(new PlaySourceEvent(pageId + 1, PlaySourceEvent.PlaySource.FROM_PLAY_AUDIO));
            }
        }
    }

    public void setCurrentItem(PageInfo.PageDetail currentItem){
        this.currentItem = currentItem;//选中的单独热区
        // The area's own audio URL is loaded; its translation and playback follow from loadAudio.
        loadAudio(currentItem.mp3Url);
    }

    private void showTranslation(){
        // The previous translation goes first, so a new tap never leaves two on the page.
        pageLayout.removeView(translateView);
        // Translation shows unless the preference is set to false; playback below starts either
        // way.
        boolean translateState = PrefsUtils.getBoolean("pref_show_translate",true);
        if(translateState && !currentItem.trackTranslate.isEmpty()){
            translateView = new TextView(getContext());
            translateView.setTextColor(getResources().getColor(R.color.white));
            translateView.setTextSize(DensityUtils.dip2px(6));
            translateView.setBackgroundResource(R.drawable.bg_translate);
            translateView.setGravity(Gravity.LEFT);
            translateView.setPadding(DensityUtils.dip2px(3),DensityUtils.dip2px(3),
                  DensityUtils.dip2px(3),DensityUtils.dip2px(3));
            translateView.setText(currentItem.trackTranslate);
            PercentRelativeLayout.LayoutParams layoutParams = new PercentRelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            PercentLayoutHelper.PercentLayoutInfo layoutInfo = new PercentLayoutHelper.PercentLayoutInfo();
            layoutInfo.leftMarginPercent = currentItem.trackLeft;
            //热区位于下半部分时，译文显示在热区上方
            if(currentItem.trackTop > 0.5){
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Example: trackTop 0.7 gives a bottom margin of 0.3, so the text's bottom edge
                // sits on the area's top edge; an upper-half area instead gets a top margin of
                // trackBottom and the text sits just below it.
                layoutInfo.bottomMarginPercent = 1 - currentItem.trackTop;
            }else{
                layoutInfo.topMarginPercent = currentItem.trackBottom;
            }
            layoutInfo.widthPercent = currentItem.trackRight - currentItem.trackLeft;
            layoutParams.percentInfo = layoutInfo;
            translateView.setLayoutParams(layoutParams);
            pageLayout.addView(translateView);
        }
        // The song key is set before startPlay so the segment plays from this area's file.
        readState.setSongKey(audioPath);
        // The segment carries the page's area count, the area's page and track index, and its
        // start, end and offset in the audio.
        readState.startPlay(new DotReadPlayer.PlaySegment(pageData.pageDetails.size(),
                currentItem.pageIndex,currentItem.trackIndex,
              currentItem.audioStart,currentItem.audioEnd,currentItem.audioOffset));
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        Logger.d(TAG,"onDestroy:" + pageId);
        // Undoes the register in onCreateImpl; otherwise the bus would keep this fragment and
        // still call its handlers after destruction.
        EventBus.getDefault().unregister(this);
        recycleBackground();
    }

    private void recycleBackground(){
        //回收已加载图片资源
        if(bgImage != null && bgImage.getDrawable() != null){
            // The cast holds because the image is only set through setImageBitmap in
            // loadBackground.
            Bitmap bitmap = ((BitmapDrawable)bgImage.getDrawable()).getBitmap();
            // The view drops the drawable before the bitmap is recycled, so it never draws a
            // recycled bitmap.
            bgImage.setImageDrawable(null);
            bitmap.recycle();
            // Clearing bgImage makes a second call a no-op.
            bgImage = null;
        }
        System.gc();
    }

    /**
     * 显示开始图片
     */
    public void showStartMarker(float x,float y){
        pageLayout.removeView(startMarker);
        startMarker = new View(getContext());
        startMarker.setBackgroundResource(R.drawable.ic_start);
        PercentRelativeLayout.LayoutParams layoutParams = new PercentRelativeLayout.LayoutParams(DensityUtils.dip2px(29),DensityUtils.dip2px(29));
        PercentLayoutHelper.PercentLayoutInfo layoutInfo = new PercentLayoutHelper.PercentLayoutInfo();
        // The 29dp marker is pulled up and left by 2% of the page: an area at x 0.10, y 0.30 gives
        // margins of 0.08 and 0.28.
        layoutInfo.leftMarginPercent = (float)(x - 0.02);
        layoutInfo.topMarginPercent = (float)(y - 0.02);
        layoutParams.percentInfo = layoutInfo;
        startMarker.setLayoutParams(layoutParams);
        pageLayout.addView(startMarker);
    }

    /**
     * 显示结束图片
     */
    public void showEndMarker(float x,float y){
        // Same placement as the start marker, with the end icon; any earlier end marker is removed
        // first so only one is shown.
        pageLayout.removeView(endMarker);
        endMarker = new View(getContext());
        endMarker.setBackgroundResource(R.drawable.ic_end);
        PercentRelativeLayout.LayoutParams layoutParams = new PercentRelativeLayout.LayoutParams(DensityUtils.dip2px(29),DensityUtils.dip2px(29));
        PercentLayoutHelper.PercentLayoutInfo layoutInfo = new PercentLayoutHelper.PercentLayoutInfo();
        layoutInfo.leftMarginPercent = (float)(x - 0.02);
        layoutInfo.topMarginPercent = (float)(y - 0.02);
        layoutParams.percentInfo = layoutInfo;
        endMarker.setLayoutParams(layoutParams);
        pageLayout.addView(endMarker);
    }


}
