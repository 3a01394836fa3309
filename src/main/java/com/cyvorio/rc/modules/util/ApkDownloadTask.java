/*
 * Copies the body at a URL into a file on a background thread, then on the main thread opens the
 * file with ACTION_VIEW as an APK. doInBackground returns the file, or null after any failure.
 * onPostExecute turns null, or a failed launch of the installer, into a toast made of the title
 * followed by 失败.
 */
package com.cyvorio.rc.modules.util;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an installer (execute(url, savePath)) and hands it to the system installer when done.
 */
public class ApkDownloadTask extends AsyncTask<String, Integer, File> {
    /**
     * Placed in front of 失败 in both failure toasts; for example, the title 下载 gives 下载失败.
     */
    private final String title;

    public ApkDownloadTask(String title) {
        this.title = title;
    }

    @Override
    protected File doInBackground(String... params) {
        // execute must be given the address first and the save path second.
        File file = new File(params[1]);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // The streams close before the file is returned, so the file is complete when
            // onPostExecute uses it; a file already at the path is overwritten.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream; with a non-empty buffer it never
                // returns 0, so the loop ends only at the end of the stream or on an error.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            // The partial file is removed, so a failed download leaves nothing behind to install.
            file.delete();
            return null;
        } finally {
            // connection is still null if building the URL or opening it threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            ToastUtil.showToast(App.getAppContext(), title + "失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // from Android 7 on a file address may not leave the app: the installer reads the file through the app's provider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setDataAndType(FileProvider.getUriForFile(App.getAppContext(),
                        App.getAppContext().getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
                // Lets the installer read the provider address it is given.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            // If no app handles the intent, or the file lies outside the provider's paths, the
            // catch below shows the failure toast.
            App.getAppContext().startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(App.getAppContext(), title + "失败");
        }
    }
}
