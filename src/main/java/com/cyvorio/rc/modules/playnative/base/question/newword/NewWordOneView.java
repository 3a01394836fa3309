/*
 * A word card that shows the spelling, an optional audio button, and either an animated GIF or the
 * word's first-letter text. A GIF URL maps to a file under the cache root: an existing file is
 * shown directly, otherwise it is downloaded on a background thread. The download result comes
 * back to the UI thread as either the GIF or the text fallback. Going offline or having no GIF URL
 * leads straight to the text. Detaching frees the GIF, and later download callbacks then do
 * nothing.
 */
package com.cyvorio.rc.modules.playnative.base.question.newword;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.io.download.FileDownloader;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.WordDetail;
import com.cyvorio.rc.base.utils.NetworkUtils;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.commons.widgets.WordPlayView;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NewWordOneView extends NewWordBaseView {
    private GifImageView gifImage;
    private WordPlayView audioView;
    private ImageView gifBackground;

    public NewWordOneView(Context context) {
        super(context);
    }

    public NewWordOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewWordOneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gifImage = (GifImageView) findViewById(R.id.word_gif);
        audioView = (WordPlayView) findViewById(R.id.word_audio);
        spellView = (TextView) findViewById(R.id.word_spell);
        contentView = (TextView) findViewById(R.id.word_content);
        gifBackground = (ImageView) findViewById(R.id.word_gif_bg);
        // The spelling view doubles as the title, so showScoreTip anchors its guide to it.
        titleView = spellView;
        applyTypeface();
    }

    @Override
    public void setWordInfo(WordDetail wordDetail) {
        wordInfo = wordDetail;
        spellView.setText(wordInfo.spellNote);
        // A null or empty audio URL hides the audio button entirely.
        if (TextUtils.isEmpty(wordInfo.audioUrl)) {
            audioView.setVisibility(GONE);
        } else {
            audioView.setVisibility(VISIBLE);
            audioView.setAudioUrl(wordInfo.audioUrl);
        }
        if (!TextUtils.isEmpty(wordInfo.wordGifUrl)) {
            // The network check comes before the cache check, so offline the text is shown even
            // when the GIF file is already cached.
            if (!NetworkUtils.isNetworkAvailable(BaseApp.getAppContext())) {
                showContentText();
            } else {
                String wordGifUrl = wordInfo.wordGifUrl;
                // The file name comes from the URL, so the same URL resolves to the same path and
                // a later call reuses the downloaded file.
                final String filePath = StorageUtils.getCacheRoot().getAbsolutePath() + UrlUtils.getFileName(wordGifUrl) + ".gif";
                if (new File(filePath).exists()) {
                    showGif(filePath);
                } else {
                    // Downloading runs off the UI thread, and both outcomes return through
                    // runOnUiThread because views may only be changed there; a failed download
                    // shows the text instead.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            FileDownloader.download(wordGifUrl, filePath,
                                    new FileDownloader.ProgressListener() {
                                        @Override
                                        public void onStart(long totalSize) {

                                        }

                                        @Override
                                        public void onProgress(long total, long finished) {

                                        }

                                        @Override
                                        public void onFinish(final boolean status) {
                                            if (status) {
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showGif(filePath);
                                                    }
                                                });
                                            } else {
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showContentText();
                                                    }
                                                });
                                            }
                                        }
                                    });
                        }
                    }.start();
                }
            }
        } else {
            showContentText();
        }
    }

    /**
     * Kept as a field so onDetachedFromWindow can stop and recycle the animation.
     */
    GifDrawable gifDrawable;

    private void showGif(String filePath) {
        // gifImage is cleared on detach, so a download that finishes after detaching returns here
        // without touching views.
        if (null == gifImage) {
            return;
        }
        try {
            gifDrawable = new GifDrawable(filePath);
            // Rounds the GIF corners by 23dp converted to pixels; an unreadable file is only
            // logged, leaving the view as it was.
            gifDrawable.setCornerRadius(DensityUtils.dip2px(23.0F));
            gifImage.setImageDrawable(gifDrawable);
            gifDrawable.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showContentText() {
        // gifImage may already be null after detach; the background and content views are used
        // unchecked.
        if (null != gifImage) {
            gifImage.setVisibility(GONE);
        }
        gifBackground.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
        contentView.setText(wordInfo.firstLetter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops and recycles the drawable to free its frame memory, then drops both references so
        // showGif becomes a no-op.
        if (null != gifDrawable) {
            gifDrawable.stop();
            gifDrawable.recycle();
            gifDrawable = null;
        }
        if (null != gifImage) {
            gifImage.setImageDrawable(null);
            gifImage = null;
        }
        System.gc();
    }
}
