package com.cyvorio.rc.modules.reading;

import android.text.TextUtils;

import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.download.listener.DownloadTaskListener;
import com.solsabex.framework.download.params.DownloadParams;
import com.solsabex.framework.download.task.BaseDownloadTask;
import com.solsabex.framework.io.DownloadResult;
import com.solsabex.framework.codec.UrlUtils;
import com.cyvorio.rc.base.utils.FileUtils2;

import java.io.File;

/**
 * 描述 阅读书籍下载任务
 */
public class ReadingBookDownloadTask extends BaseDownloadTask {

    private String resourceName;

    private String savePath;

    public ReadingBookDownloadTask(DownloadParams downloadParams) {
        super(downloadParams);
    }

    /**
     * 创建下载任务实例
     *
     * @param downloadParams 下载参数
     */
    public static ReadingBookDownloadTask create(DownloadParams downloadParams) {
        // Name and path are copied from the params at creation, so later changes to downloadParams
        // do not affect this task.
        ReadingBookDownloadTask task = new ReadingBookDownloadTask(downloadParams);
        task.resourceName = downloadParams.resourceName;
        task.savePath = downloadParams.savePath;
        return task;
    }

    /**
     * 获取文件的本地名称
     */
    @Override
    public String getFileName() {
        return resourceName;
    }

    /**
     * 获取文件保存路径
     */
    @Override
    public String getLocalPath() {
        return savePath;
    }


    @Override
    public int getPriority() {
        return super.getPriority();
    }

    @Override
    public int getStorageType() {
        return storageType;
    }

    @Override
    public void onDownloadResult(DownloadTask task, DownloadResult response) {
        super.onDownloadResult(task, response);
        // 删除已经下载的文件
        FileUtils2.deleteFile(savePath);
    }

    @Override
    public void onComplete(DownloadTask task) {
        // 校验文件MD5，不匹配则删除本地文件并通知失败，匹配则解压
        DownloadTaskListener listener = getListener();
        // Status 7 is set before the check-and-unzip step starts.
        setStatus(7);
        String md5 = UrlUtils.getFileDigest(savePath);
        // The expected MD5 is the second entry of the resource info for this name. The array must
        // have at least two entries.
        String remoteMd5 = FileUtils2.parseKey(resourceName)[1];
        if (!TextUtils.equals(md5, remoteMd5)) {
            FileUtils2.deleteFile(savePath);
            if (listener != null) {
                // On an MD5 mismatch the file is deleted and listeners get error code 2. The base
                // completion never runs.
                finish(STATUS_FAILED, REASON_FILE);
            }
        } else {
            File file = new File(FileUtils2.getUnzipPath(resourceName));
            String unZipedPath = file.getAbsolutePath();
            // Unzips from the zip path derived from the resource name, not directly from savePath.
            boolean unzipSuccess = FileUtils2.unzip(new File(FileUtils2.getZipPath(resourceName)),
                    unZipedPath);
            if (unzipSuccess) {
                // Base completion is reported only after the MD5 check and the unzip both succeed.
                super.onComplete(task);
            } else {
                // 删除本地文件
                FileUtils2.deleteFile(savePath);
                if (listener != null) {
                    finish(STATUS_FAILED, REASON_FILE);
                }
            }
        }

    }

}
