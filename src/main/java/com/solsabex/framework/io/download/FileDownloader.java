/*
 * Downloads files through Downloader into FileSink subclasses and checks each result against the
 * reported content length. The static download fetches one file, reports byte counts to a
 * ProgressListener and deletes the file unless it arrived complete. The instance download fetches
 * several items in turn and reports one combined progress value, to which each item contributes
 * its weight. Between items, the progress field holds the summed weights of the items already
 * flushed. The instance download stops at the first item that fails.
 */
package com.solsabex.framework.io.download;

import com.solsabex.framework.io.DownloadResult;
import com.solsabex.framework.io.Downloader;
import com.solsabex.framework.io.sink.FileSink;

import java.io.File;

/**
 * 文件下载器
 */
public class FileDownloader {

    /**
     * 下载监听器
     */
    public interface DownloadListener {

        void onProgress(float progress);

        void onFileComplete(String url);

        void onFailed();
    }

    public static class DownloadItem {
        public String url;
        public String path;
        public float weight;

        public DownloadItem(String url, String path, float weight) {
            this.url = url;
            this.path = path;
            this.weight = weight;
        }
    }

    /**
     * 单个文件下载的进度监听器
     */
    public interface ProgressListener {

        void onStart(long total);

        void onProgress(long current, long total);

        void onFinish(boolean success);
    }

    /**
     * Downloads url to path on the calling thread; returns true when the whole file arrived. An
     * old file at path is replaced, and a failed download leaves none. listener may be null.
     */
    public static boolean download(String url, String path, final ProgressListener listener) {
        final File file = new File(path);
        DownloadResult result = new Downloader().download(url, 10, new FileSink(path) {

            private long current = 0;
            private long total = 0;

            @Override
            public boolean open(String p) {
                // Deleting first means every attempt starts from an empty file.
                if (getFile().exists()) {
                    getFile().delete();
                }
                return super.open(p);
            }

            @Override
            public boolean prepare(long offset, long totalSize) {
                total = totalSize;
                if (listener != null) {
                    listener.onStart(totalSize);
                }
                return super.prepare(offset, totalSize);
            }

            @Override
            public boolean write(byte[] data, int offset, int count) {
                // current counts the bytes written so far; total is the size given to prepare, or
                // 0 if prepare has not run.
                current += count;
                if (listener != null) {
                    listener.onProgress(current, total);
                }
                return super.write(data, offset, count);
            }
        });
        // Success needs a successful result and a file exactly contentLength bytes long; otherwise
        // the partial file is removed before onFinish is called.
        boolean success = result != null && result.isSuccess() && file.length() == result.contentLength;
        if (!success) {
            file.delete();
        }
        if (listener != null) {
            listener.onFinish(success);
        }
        return success;
    }

    /**
     * Holds the sum of the weights of items whose sink has flushed, and is reset to 0 at the start
     * of each multi-item download.
     */
    private float progress = 0;

    public boolean download(final DownloadListener listener, DownloadItem... downloadItems) {
        // A null array returns false without calling the listener, and an empty array returns
        // true.
        if (downloadItems == null) return false;
        progress = 0;
        Downloader downloader = new Downloader();
        for (final DownloadItem downloadItem : downloadItems) {
            DownloadResult result = downloader.download(downloadItem.url, 10,
                    new FileSink(downloadItem.path) {

                        private long currentLen = 0;
                        // totalLen starts at 1, so progress reported before prepare does not
                        // divide by zero.
                        private long totalLen = 1;

                        @Override
                        public boolean open(String path) {
                            if (getFile().exists()) {
                                getFile().delete();
                            }
                            return super.open(path);
                        }

                        @Override
                        public boolean prepare(long offset, long total) {
                            totalLen = total;
                            return super.prepare(offset, total);
                        }

                        @Override
                        public boolean write(byte[] data, int offset, int count) {
                            currentLen += count;

                            if (listener != null) {
                                // Example: with weights 0.3 and 0.7 and the second item half
                                // written, the reported value is 0.3 + 0.5 * 0.7 = 0.65.
                                listener.onProgress(progress + (currentLen + 0.0f) * downloadItem.weight / totalLen);
                            }

                            return super.write(data, offset, count);
                        }

                        @Override
                        public boolean flush() {
                            // Adds this item's weight to the base that later items build on.
                            progress += downloadItem.weight;
                            return super.flush();
                        }
                    });

            // Here a zero or negative content length counts as failure, unlike in the static
            // download.
            if (result == null || !result.isSuccess() || result.contentLength <= 0) {
                if (listener != null) {
                    listener.onFailed();
                }
                return false;
            }

            File file = new File(downloadItem.path);
            // An item counts only when the file on disk is exactly contentLength bytes; each such
            // item gets onFileComplete, and a short file ends the whole call with onFailed.
            if (file.length() == result.contentLength) {
                if (listener != null) {
                    listener.onFileComplete(downloadItem.url);
                }
            } else {
                if (listener != null) {
                    listener.onFailed();
                }
                return false;
            }
        }
        return true;
    }

}
