/*
 * Shows a map package's download progress as a striped bar over a percentage label, both built in
 * code rather than from a layout. setProgress turns a count out of a maximum into a whole percent
 * and sets both views. The listener from getProgressListener scales the downloader's 0 to 1
 * fraction to that percent and posts each update to the main looper, so the views are only touched
 * on the UI thread. A finished file is shown as 100%.
 */
package com.cyvorio.exercise.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.widgets.CandyStripesProgressBar;
import com.solsabex.framework.io.download.FileDownloader;

/**
 * Loading panel of the exercise pages while a map package downloads: a striped bar and the
 * percentage. Its listener takes the downloader's progress (0 to 1) from any thread.
 */
public class ExerciseLoadingProgressView extends LinearLayout {
    private final CandyStripesProgressBar progressBar;
    private final TextView percentView;
    /**
     * Bound to the main looper, so its posts run on the UI thread whichever thread the downloader
     * calls from.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public ExerciseLoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new CandyStripesProgressBar(context, null);
        // Converts 16 dp to pixels; at a density of 2.0 the bar is 32 px tall.
        int barHeight = (int) (16 * getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        percentView = new TextView(context);
        percentView.setGravity(Gravity.CENTER);
        addView(percentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows progress out of max; a max of 0 shows nothing done. */
    public void setProgress(int progress, int max) {
        // Integer division truncates, and the result is clamped to 0..100; for example, progress
        // 37 of max 80 gives 3700 / 80 = 46.
        int percent = max <= 0 ? 0 : Math.min(100, Math.max(0, progress * 100 / max));
        // The bar always works in percent, so its max is fixed at 100 whatever max was passed.
        progressBar.setMax(100);
        progressBar.setProgress(percent);
        percentView.setText(percent + "%");
    }

    public FileDownloader.DownloadListener getProgressListener() {
        return new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(final float progress) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A fraction of 0.456 becomes (int) 45.6 = 45, shown as 45%.
                        setProgress((int) (progress * 100), 100);
                    }
                });
            }

            @Override
            public void onFileComplete(String url) {
                // Reuses the progress path so the completed state also reaches the views on the UI
                // thread.
                onProgress(1f);
            }

            @Override
            public void onFailed() {
            }
        };
    }
}
