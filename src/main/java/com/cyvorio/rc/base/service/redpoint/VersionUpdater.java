/*
 * Checks a server for a newer app version on a background thread, keeps the latest answer, and
 * downloads update packages. checkUpdate starts a thread that runs doCheckUpdate, which fetches a
 * DialogCallback from the version-check URL and compares its dotted version with the installed
 * version code. It stores the outcome in versionInfo and in the "versionInfo" preference, then
 * reports a result code to the caller's callback and afterwards to the shared UpdateDispatcher.
 * The two submit methods run the download on the calling thread and pass its result code to the
 * dispatcher.
 */
package com.cyvorio.rc.base.service.redpoint;

import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.AccountManager;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.io.download.FileDownloader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.commons.core.update.CheckCallback;
import com.cyvorio.rc.commons.core.update.DialogCallback;
import com.cyvorio.rc.commons.core.update.UpdateDispatcher;
import com.cyvorio.rc.commons.core.update.UpdateService;

import java.util.concurrent.atomic.AtomicBoolean;

public class VersionUpdater implements UpdateService {

    /**
     * Holds the last fetched info only while it names a newer version. It is set to null when a
     * fetched answer shows no update or has no version, and is left as is when the fetch itself
     * fails.
     */
    private DialogCallback versionInfo;

    private AtomicBoolean checking = new AtomicBoolean(false);

    private UpdateDispatcher reporter = new UpdateDispatcher();

    private boolean updating = false;

    @Override
    public DialogCallback getUpdateInfo() {
        return versionInfo;
    }
    @Override
    public void stop() {
    }

    @Override
    public void checkUpdate(final boolean user, final CheckCallback callback) {
        // A request made while a check thread is running is dropped without any callback.
        if (!updating) {
            new Thread(){
                @Override
                public void run() {
                    updating = true;
                    try {
                        doCheckUpdate(user, callback);
                    } catch (Exception e) {
                    }
                    updating = false;
                }
            }.start();
        }
    }

    @Override
    public UpdateDispatcher getUpdateListeners() {
        return reporter;
    }

    // 检查结果: 1 无新版本, 2 检查失败, 3 有新版本
    private void doCheckUpdate(boolean user, CheckCallback callback) {
        DialogCallback updateInfo = null;
        String url = ApiUrls.getVersionCheckUrl();
        RequestBuilder<DialogCallback> builder = new RequestBuilder<DialogCallback>();
        updateInfo = builder.get(url, new DialogCallback(), -1);
        int appVersion = AccountManager.getVersionCode(BaseApp.getAppContext());
        if(updateInfo.isAvailable()){
            if(updateInfo.version != null){
                int net = -1;
                try{
                    // Dots are stripped and the rest is read as one integer, e.g. "2.1.0" becomes
                    // 210, which is then compared with the installed version code. A value that
                    // does not parse leaves net at -1 and is reported as no new version.
                    net = Integer.valueOf(updateInfo.version.replace(".",""));
                }catch (Exception e){
                }
                if(net<0){
                    versionInfo = null;
                    PrefsUtils.putString("versionInfo", "");
                    if (callback != null) {
                        callback.onCheckResult(user, 1);
                    }
                    getUpdateListeners().dispatchCheckResult(user, 1);
                }else if(appVersion<net){
                    PrefsUtils.putString("versionInfo", updateInfo.toString());
                    versionInfo = updateInfo;
                    // The caller's callback gets each notice before the dispatcher's listeners,
                    // and the update details are sent before result code 3.
                    if (callback != null) {
                        callback.onCheckUpdate(user, versionInfo);
                    }
                    getUpdateListeners().dispatchCheckUpdate(user, versionInfo);
                    if (callback != null) {
                        callback.onCheckResult(user, 3);
                    }
                    getUpdateListeners().dispatchCheckResult(user, 3);
                } else {
                    PrefsUtils.putString("versionInfo", "");
                    versionInfo = null;
                    if (callback != null) {
                        callback.onCheckResult(user, 1);
                    }
                    getUpdateListeners().dispatchCheckResult(user, 1);
                }
            }else{
                PrefsUtils.putString("versionInfo", "");
                versionInfo = null;
                if (callback != null) {
                    callback.onCheckResult(user, 2);
                }
                getUpdateListeners().dispatchCheckResult(user, 2);
            }
        }else{
            // When the fetch is not available, versionInfo and the stored preference keep their
            // earlier values, and only code 2 is sent.
            if (callback != null) {
                callback.onCheckResult(user, 2);
            }
            getUpdateListeners().dispatchCheckResult(user, 2);
        }
    }

    @Override
    public int submitUpdate(String apkname, String apkmd5, String apkurl,
                            String savepath, String newversion, String certresult, String localname,int from) {
        // Stays 3 if downloadApk throws, in which case dispatchProgress is not called.
        int result = 3;
        try{
            result = FileUtils2.downloadApk(apkname,apkmd5,apkurl,savepath,newversion,certresult,localname,null);
            reporter.dispatchProgress(result, from);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public int submitUpdateWithCallback(String apkname, String apkmd5, String apkurl,String savepath, String newversion, String certresult, String localname, int from, final FileDownloader.DownloadListener listener){
        // Same as submitUpdate, except that the listener is passed through to the download.
        int result = 3;
        try{
            result = FileUtils2.downloadApk(apkname,apkmd5,apkurl,savepath,newversion,certresult,localname,listener);
            reporter.dispatchProgress(result, from);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
}
