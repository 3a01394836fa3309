/*
 * Shows a cartoon's page images in a ViewPager with a seek bar and page labels, plus header and
 * footer controls that hide themselves three seconds after the last interaction. onCreateImpl
 * reads the page paths, free page count and flags from the arguments, and onViewCreatedImpl binds
 * the adapter and listeners. Page selection, seek-bar drags and taps on pages all go through
 * setControlsVisible. One main-looper Handler carries both the delayed auto-hide and the delayed
 * jump to a dragged page. When the "key_cartoon_from" flag is set, the adapter adds one page after
 * the last image holding a questionnaire entry; on that page the header stays fixed and the footer
 * is hidden.
 */
package com.cyvorio.rc.modules.cartoon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 漫画阅读页面
 */
public class CartoonReaderFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * 漫画标题
     */
    @AttachViewId(R.id.cartoon_reader_title)
    private TextView titleText;
    /**
     * 集数名称
     */
    @AttachViewId(R.id.cartoon_reader_episodeName)
    private TextView episodeNameText;
    /**
     * 当前页
     */
    @AttachViewId(R.id.cartoon_reader_progress)
    private TextView progressText;
    /**
     * 当前页
     */
    @AttachViewId(R.id.cartoon_reader_progress1)
    private TextView progressTextAlt;
    /**
     * 最大页
     */
    @AttachViewId(R.id.cartoon_reader_max)
    private TextView maxText;
    /**
     * 最大页
     */
    @AttachViewId(R.id.cartoon_reader_max1)
    private TextView maxTextAlt;
    /**
     * 滑动进度
     */
    @AttachViewId(R.id.cartoon_reader_seekbar)
    private SeekBar seekBar;
    /**
     * 漫画列表
     */
    @AttachViewId(R.id.cartoon_reader_pager)
    private ViewPager viewPager;
    /**
     * 引导页
     */
    @AttachViewId(R.id.cartoon_reader_guider)
    private View guiderView;
    /**
     * Shown together with footerView while the controls are visible; bottomView is shown in their
     * place when they are hidden.
     */
    @AttachViewId(R.id.cartoon_reader_header)
    private View headerView;
    @AttachViewId(R.id.cartoon_reader_back)
    private View backView;
    @AttachViewId(R.id.cartoon_reader_footer)
    private View footerView;
    @AttachViewId(R.id.cartoon_reader_bottom)
    private View bottomView;

    /**
     * 漫画文件
     */
    private ArrayList<String> imageFiles;

    /**
     * 漫画标题
     */
    private String cartoonTitle;

    /**
     * 当前阅读集数
     */
    private String episodeName;

    /**
     * 免费页码数
     */
    private int freePageCount;
    /**
     * 是否显示引导页
     */
    private boolean showGuide;
    /**
     * 问卷调查Url
     */
    private String questionnairesUrl;
    /**
     * 为true时在末尾追加问卷页
     */
    private boolean fromLesson;

    /**
     * Built once per view in onViewCreatedImpl and detached in onDestroyViewImpl.
     */
    private CartoonPagerAdapter adapter;

    /**
     * Message code for the delayed hide posted by setControlsVisible(true).
     */
    private static final int MSG_HIDE_ACTION = 1;
    /**
     * Message code for the delayed jump posted while the seek bar is dragged; arg1 holds the
     * target page index.
     */
    private static final int MSG_CHANGE_PAGE = 2;
    /**
     * Tracks the last value passed to setControlsVisible; showEndPageControls changes the views
     * without updating it.
     */
    private boolean controlsVisible = false;

    /**
     * Shared by the back view, the questionnaire page's root layout and its enter button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.questionnaires_enter_btn:
                    Bundle bundle = new Bundle();
                    // The web page is opened with "title" and "weburl" keys in the bundle.
                    bundle.putString("title", "漫画问卷调查");
                    bundle.putString("weburl", questionnairesUrl);
                    getUIFragmentHelper().openWebPage(bundle);
                    break;
                case R.id.root_layout:
                    // Index imageFiles.size() is the extra questionnaire page, so taps there are
                    // ignored and the end-page layout from showEndPageControls stays as it is.
                    if (fromLesson && viewPager.getCurrentItem() == imageFiles.size()) {
                        break;
                    }

                    if (controlsVisible) {
                        setControlsVisible(false);
                    } else {
                        setControlsVisible(true);
                    }
                    break;
                case R.id.cartoon_reader_back:
                    finish();
                    break;
            }
        }
    };


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float position0ffset, int position0ffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateProgress(position, imageFiles.size());
            if (fromLesson && position == imageFiles.size()) {
                showEndPageControls();
            } else {
                // Any other page re-shows the controls, which also restarts the three-second hide
                // timer.
                setControlsVisible(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            setControlsVisible(true);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            setControlsVisible(true);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // updateProgress also moves the seek bar, and that reports fromUser false, so only
            // drags by the user schedule a page change.
            if (fromUser) {
                setControlsVisible(true);
                progressText.setText("" + (progress + 1));
                progressTextAlt.setText("" + (progress + 1));
                // Each drag step cancels the pending jump and posts a new one, so the pager moves
                // only after 500 ms without further movement; dragging quickly from 3 to 7 runs
                // only setCurrentItem(7), while the labels follow every step.
                hideHandler.removeMessages(MSG_CHANGE_PAGE);
                Message msg = hideHandler.obtainMessage(MSG_CHANGE_PAGE, progress, progress);
                hideHandler.sendMessageDelayed(msg, 500);
            }
        }
    };

    /**
     * Bound to the main looper, so both messages touch views on the UI thread.
     */
    private Handler hideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_ACTION:
                    setControlsVisible(false);
                    break;
                case MSG_CHANGE_PAGE:
                    viewPager.setCurrentItem(msg.arg1);
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // Reading the arguments: a missing page count becomes 0, which locks every page, and a
        // missing file list leaves imageFiles null.
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        cartoonTitle = getArguments().getString("key_cartoon_title");
        episodeName = getArguments().getString("key_cartoon_episode");
        imageFiles = getArguments().getStringArrayList("key_cartoon_files");
        freePageCount = getArguments().getInt("key_cartoon_num");
        showGuide = getArguments().getBoolean("key_cartoom_guide", false);
        fromLesson = getArguments().getBoolean("key_cartoon_from", false);
        questionnairesUrl = getArguments().getString("bundle_key_questionnaires_url");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_cartoon_reader, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // With no images the maximum is set to 1, so the seek bar max becomes 0 rather than -1 and
        // the labels read 1 and /1.
        if (imageFiles != null && !imageFiles.isEmpty()) {
            updateProgress(0, imageFiles.size());
        } else {
            updateProgress(0, 1);
        }
        titleText.setText("" + cartoonTitle);
        episodeNameText.setText("" + episodeName);
        adapter = new CartoonPagerAdapter();
        adapter.setImagePaths(imageFiles);
        viewPager.setAdapter(adapter);
        // Only one page on each side is kept alive; pages farther away pass through destroyItem,
        // which frees their bitmaps.
        viewPager.setOffscreenPageLimit(1);
        backView.setOnClickListener(clickListener);
        viewPager.setOnPageChangeListener(pageChangeListener);
        setControlsVisible(true);
        // The guide appears only while the "isFirstReadCartoon" preference is still true and the
        // caller asked for it; dismissing it writes false, so it is not shown again.
        if (PrefsUtils.getBoolean("isFirstReadCartoon", true) && showGuide) {
            guiderView.setVisibility(View.VISIBLE);
            guiderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putBoolean("isFirstReadCartoon", false);
                    guiderView.setVisibility(View.GONE);
                }
            });
        }

    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Listeners and adapter are detached when the view goes away, so no callback runs against
        // the destroyed views.
        seekBar.setOnSeekBarChangeListener(null);
        viewPager.setAdapter(null);
        viewPager.setOnPageChangeListener(null);
    }

    /**
     * 显示关闭操作
     */
    private void setControlsVisible(boolean enabled) {
        controlsVisible = enabled;
        if (enabled) {
            headerView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
            ObjectAnimator.ofFloat(headerView, "scaleY", 0, 1f);
            ObjectAnimator.ofFloat(footerView, "scaleY", 0, 1f);
            // Removing before sending makes the timer count from the latest call instead of
            // letting hides pile up.
            hideHandler.removeMessages(MSG_HIDE_ACTION);
            hideHandler.sendEmptyMessageDelayed(MSG_HIDE_ACTION, 3000);
        } else {
            headerView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Used on the questionnaire page: it keeps the header, hides footer and bottom bar, and
     * cancels the pending hide so the header stays up.
     */
    private void showEndPageControls() {
        headerView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        hideHandler.removeMessages(MSG_HIDE_ACTION);
    }

    /**
     * progress is a 0-based page index and maxIndex is a page count; with 12 images at position 4
     * the seek bar gets 4 with max 11, and the labels read "5" and "/12".
     */
    private void updateProgress(int progress, int maxIndex) {
        if (progress > maxIndex) {
            progress = maxIndex;
        }
        seekBar.setProgress(progress);
        seekBar.setMax(maxIndex - 1);
        progressText.setText("" + (progress + 1));
        progressTextAlt.setText("" + (progress + 1));
        maxText.setText("/" + maxIndex);
        maxTextAlt.setText("/" + maxIndex);
    }

    /**
     * One page per image path, plus the questionnaire page when fromLesson is set; pages are built
     * fresh in instantiateItem and released in destroyItem.
     */
    class CartoonPagerAdapter extends PagerAdapter {

        private List<String> imagePaths;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            // A null path list gives no pages at all, even when fromLesson is set.
            return imagePaths == null ? 0 : (fromLesson ? imagePaths.size() + 1 : imagePaths.size());
        }

        /**
         * Builds one of three pages: a locked placeholder, a zoomable image loaded from its file,
         * or the questionnaire view past the last image.
         */
        public View createPageView(final ViewGroup container, final int position) {
            RelativeLayout pageLayout = new RelativeLayout(container.getContext());
            pageLayout.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f0f0f0));
            if (position < imagePaths.size()) {
                final ImageView pageImage = new ImageView(container.getContext());
                // destroyItem finds the image through this id, and the lock text is placed below
                // it.
                pageImage.setId(R.id.iv_payment_success_answer_img);
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                pageLayout.addView(pageImage, imageParams);
                // Pages at or past freePageCount are locked; with freePageCount 3, indices 0 to 2
                // load their files and index 3 onward shows the lock icon and text.
                if (position >= freePageCount) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView textView = new TextView(container.getContext());
                    textView.setText("继续闯关,解锁漫画");
                    textView.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.black_default));
                    textView.setId(R.id.tv_payment_success_answer_num);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.BELOW,
                            R.id.iv_payment_success_answer_img);
                    layoutParams.topMargin = DensityUtils.dip2px(22);
                    pageLayout.addView(textView, layoutParams);

                    // 未解锁页显示锁定图标
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cartoon_disable_icon);
                    pageImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    pageImage.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f0f0f0));
                    pageImage.setImageBitmap(bitmap);
                    // Locked pages get no PhotoViewAttacher, so a plain click listener toggles the
                    // controls here instead.
                    pageImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (controlsVisible) {
                                setControlsVisible(false);
                            } else {
                                setControlsVisible(true);
                            }
                        }
                    });
                } else {
                    // Free pages switch the image to fill the whole page before the bitmap
                    // arrives, giving the zoom view its full area.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pageImage.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    pageImage.setLayoutParams(layoutParams);

                    File file = new File(imagePaths.get(position));
                    // The file URI is the load source; with no target, only the listener gets the
                    // bitmap.
                    ImageLoader.getInstance().loadImage(Uri.fromFile(file).toString(), null, 0, new ImageLoadListener() {
                        @Override
                        public void onProgressUpdate(String url, View view, int current, int total) {

                        }

                        @Override
                        public void onLoadComplete(final String url, final Bitmap bitmap, final Object extraInfo) {
                            // The loader calls back on its worker thread; the page is a view of the main one.
                            if (!ThreadUtils.isMainThread()) {
                                // Re-posts the same call to the UI thread and returns, so the code
                                // below runs only on the main thread.
                                final ImageLoadListener self = this;
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        self.onLoadComplete(url, bitmap, extraInfo);
                                    }
                                });
                                return;
                            }
                            // On success a PhotoViewAttacher adds pinch zoom; it is kept in the
                            // view's tag so destroyItem can call cleanup on it.
                            if (bitmap != null) {
                                pageImage.setImageBitmap(bitmap);
                                // Lets attach some behaviour to the view
                                PhotoViewAttacher mAttacher = new PhotoViewAttacher(pageImage);
                                // 设置PhotoView的属性
                                mAttacher.update();
                                // The attacher receives the taps on the image, so the control
                                // toggle is hooked here rather than on the view.
                                mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                                    @Override
                                    public void onPhotoTap(View view, float x, float y) {
                                        if (controlsVisible) {
                                            setControlsVisible(false);
                                        } else {
                                            setControlsVisible(true);
                                        }
                                    }
                                });
                                pageImage.setTag(mAttacher);
                            } else {
                                // A failed load shows the default cartoon image on white instead
                                // of an empty page.
                                pageImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                pageImage.setImageResource(R.drawable.cartoon_default);
                                pageImage.setBackgroundColor(Color.WHITE);
                            }
                        }
                    });

                }
            } else {
                // Questionnaire page: a tap on its root goes to clickListener, which ignores it
                // here, and the button opens the web page only when a URL was given.
                View questionView = View.inflate(getActivity(), R.layout.layout_cartoon_questionnaires, null);
                questionView.findViewById(R.id.root_layout).setOnClickListener(clickListener);
                TextView questionBtn = (TextView) questionView.findViewById(R.id.questionnaires_enter_btn);
                if (TextUtils.isEmpty(questionnairesUrl)) {
                    questionBtn.setOnClickListener(null);
                    questionBtn.setText("暂无活动");
                } else {
                    questionBtn.setOnClickListener(clickListener);
                    questionBtn.setText("参与漫画问答活动");
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                pageLayout.addView(questionView, layoutParams);
            }


            // The same layout is added to the container and returned as the page key, matching the
            // identity check in isViewFromObject.
            container.addView(pageLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return pageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed first; then the attacher is cleaned up, the tag is cleared and
            // the page's bitmap is recycled. Any error during this release is swallowed, and a
            // collection is requested each time.
            container.removeView((View) object);
            try {
                View subView = ((RelativeLayout) object).findViewById(R.id.iv_payment_success_answer_img);
                if (subView instanceof ImageView) {
                    ImageView imageView = (ImageView) subView;

                    Object tag = imageView.getTag();
                    if (tag != null && tag instanceof PhotoViewAttacher) {
                        ((PhotoViewAttacher) tag).cleanup();
                    }
                    imageView.setTag(null);

                    // The drawable is read before the image is cleared so its bitmap can still be
                    // reached and recycled, including the decoded lock icon.
                    Drawable drawable = imageView.getDrawable();
                    imageView.setImageBitmap(null);
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                        if (!b.isRecycled()) {
                            b.recycle();
                        }
                    }
                }
            } catch (Throwable e) {
                // 忽略回收时的异常
            } finally {
                System.gc();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own root view, as returned from createPageView.
            return view == object;
        }

        /**
         * Keeps the given list itself; it must be set before the adapter is attached, because
         * getCount and createPageView read it.
         */
        public void setImagePaths(ArrayList<String> imagePaths) {
            this.imagePaths = imagePaths;
        }
    }

}
