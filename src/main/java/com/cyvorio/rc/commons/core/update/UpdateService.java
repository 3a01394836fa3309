/*
 * Update service: checks for updates with an optional toast and a CheckCallback, submits a
 * download with md5, prize and extra key fields, and exposes the UpdateDispatcher that fans out
 * check and progress events.
 */
package com.cyvorio.rc.commons.core.update;

import com.solsabex.framework.service.Stoppable;
import com.solsabex.framework.io.download.FileDownloader;

public interface UpdateService extends Stoppable {
    public DialogCallback getUpdateInfo();
    public int submitUpdate(final String url, final String md5, final String info, final String prizeType, final String prizeNum, final String downManager, final String extraKey, final int extraValue);
    /**
     * Same submission, with a FileDownloader listener for download events.
     */
    public int submitUpdateWithCallback(final String url, final String md5, final String info, final String prizeType, final String prizeNum, final String downManager, final String extraKey, final int extraValue, final FileDownloader.DownloadListener listener);
    public void checkUpdate(final boolean showToast, final CheckCallback checkCallback);
    public UpdateDispatcher getUpdateListeners();
}
