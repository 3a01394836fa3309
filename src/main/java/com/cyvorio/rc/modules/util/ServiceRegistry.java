/*
 * Fills the framework's service registry with this app's implementations, each stored under a
 * string key that other code passes to getService to fetch it. The constructor runs the inherited
 * registerServices before registerServices2, so the entries below are put after whatever that
 * method registers. Most entries are plain instances. A few are anonymous subclasses that answer
 * framework callbacks from app state: the current user, the security key, URL builders in ApiUrls,
 * and a UI helper that wraps fragments in MainNavigationFragment.
 */
package com.cyvorio.rc.modules.util;

import android.text.TextUtils;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FragmentHost;
import com.solsabex.framework.app.fragment.UIFragment;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.service.ui.UIHelperService;
import com.cyvorio.base.bean.UploadResult;
import com.cyvorio.base.service.log.LogServiceBase;
import com.cyvorio.base.service.push.PushServiceBase;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.base.service.upload.UploadParams;
import com.cyvorio.base.service.upload.UploadServiceBase;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.EncryptedTokenInfo;
import com.cyvorio.rc.base.audio.AudioPlayer;
import com.cyvorio.rc.base.services.audio.SoundService;
import com.cyvorio.rc.base.speech.LanvatiaEvaluator;
import com.cyvorio.rc.base.speech.LanvatiaRecorder;
import com.cyvorio.rc.base.service.redpoint.TreeManagerImpl;
import com.cyvorio.rc.base.service.redpoint.VersionUpdater;
import com.cyvorio.rc.base.config.OnlineConfigServiceImpl;
import com.cyvorio.rc.base.eye.EyeProtectionServiceImpl;
import com.cyvorio.rc.base.cache.CachedConfigServiceImpl;
import com.cyvorio.rc.base.constants.ExamConstants;
import com.cyvorio.rc.base.restore.RestoreServiceImpl;
import com.cyvorio.rc.base.channel.ApkValidator;
import com.cyvorio.rc.base.stats.UmengStatistics;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.blockade.cards.CardDataManager;
import com.cyvorio.rc.modules.blockade.cards.CardObservableImpl;
import com.cyvorio.rc.modules.blockade.cards.ManualSyncScheduler;
import com.cyvorio.rc.modules.cscenter.callcenter.CallCenterServiceImpl;
import com.cyvorio.rc.modules.login.account.LoginServiceImpl;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;

/**
 * 系统服务注册类
 */
public class ServiceRegistry extends com.solsabex.framework.service.ServiceRegistry {

    public ServiceRegistry() {
        registerServices();
        registerServices2();
    }

    /**
     * Both overrides only delegate to the framework registry and add no behaviour of their own.
     */
    @Override
    public Object getService(String name) {
        return super.getService(name);
    }

    @Override
    public void release() {
        super.release();
    }

    private void registerServices2() {
        // Keys are the lookup names that callers pass to getService, so renaming one breaks every
        // lookup that still uses the old string.
        putService("com.knownbox.wb.teacher_login_service", new LoginServiceImpl());
        putService("com.cyvorio.wb_update", new VersionUpdater());
        putService("com.cyvorio.wb_manual", new ManualSyncScheduler());
        // The player is kept in a final local so that the anonymous sound service below can
        // capture it; srv_bg_audio and service_audioservice therefore share one instance.
        final AudioPlayer audioPlayer = new AudioPlayer();
        putService("srv_bg_audio", audioPlayer);
        // Key sounds go to the same player, as one-off sounds beside its background track.
        putService("service_audioservice", new SoundService() {
            @Override
            public void playSound(String path, boolean asPrimary) {
                audioPlayer.showToast(path, asPrimary);
            }
        });
        putService("com.cyvorio.wb_integral", new CardObservableImpl());
        putService("service_config", new OnlineConfigServiceImpl());
        putService("service_share", new ShareService());
        putService("com.cyvorio.card", new CardDataManager());
        putService("com.cyvorio.security", new ApkValidator());
        putService("srv_log", new LogServiceBase() {
            @Override
            public String getUserId() {
                // An empty string stands for no user while App.getUserInfo() returns null.
                if (App.getUserInfo() != null) {
                    return App.getUserInfo().userId;
                }
                return "";
            }

            @Override
            public String getAppType() {
                // getAppType and getSource return constants that do not depend on the user or the
                // device.
                return "2";
            }

            @Override
            public String getSource() {
                return "androidRCStudent";
            }

            @Override
            public String getToken() {
                // The key is read from AppUtils on every call, so the token follows whatever
                // security key is current.
                return AppUtils.getSecurityKey();
            }
        });
        putService("com.cyvorio.service.upload_qiniu", new UploadServiceBase() {
            @Override
            public String getTokenUrl() {
                return ApiUrls.getQiniuAccessTokenUrl();
            }

            @Override
            public String getUploadUrl() {
                return ApiUrls.getQiniuAccessTokenUrl();
            }

            @Override
            public UploadResult requestToken(UploadParams uploadParams) {
                // A new EncryptedTokenInfo is passed to buildEncryptedTokenRequest, and the string
                // that method returns goes to post as the security key; the result of posting to
                // the token URL is returned as the UploadResult.
                EncryptedTokenInfo eti = new EncryptedTokenInfo();
                String securityKey = ApiUrls.buildEncryptedTokenRequest(eti);
                String url = ApiUrls.getQiniuAccessTokenUrl();
                return new RequestBuilder<EncryptedTokenInfo>()
                        .post(url, null, securityKey, eti);
            }
        });
        putService("com.jens.base.push", new PushServiceBase() {
            @Override
            public String getUnbindUrl(String deviceId) {
                // Unbinding needs only the device id, with no delay and no user check.
                return ApiUrls.getLogoutUrl(deviceId);
            }

            @Override
            public String getBindUrl(String deviceId) {
                try {
                    // Blocks the calling thread for five seconds before building the bind URL; an
                    // interrupt is only printed, and the method carries on.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // When no user name is stored, the method returns an empty bind URL instead of one
                // built for deviceId.
                if (TextUtils.isEmpty(AppUtils.getUserName())) {
                    return "";
                }
                return ApiUrls.getPushRegisterCodeUrl(deviceId);
            }
        });
        putService("com.cyvorio.rc.service_questionRestore", new RestoreServiceImpl());
        putService("com.cyvorio.eye", new EyeProtectionServiceImpl());
        putService("srv_preload", new CachedConfigServiceImpl());
        putService("service_umeng", new UmengStatistics());
        putService("com.cyvorio.redpoint", new TreeManagerImpl());
        putService("service_call_center", new CallCenterServiceImpl());
        putService("ui_helper_svs", new UIHelperService() {
            @Override
            public <T extends FragmentHost> T createUIHelper(UIFragment fragment) {
                // fragment must be a BaseFragment, or the cast throws ClassCastException. The
                // result is cast unchecked to whatever FragmentHost type the caller expects, so a
                // caller expecting something other than a MainNavigationFragment fails at its own
                // assignment.
                return (T) new MainNavigationFragment((BaseFragment) fragment);
            }
        });
        putService("com.cyvorio.questionType", new ExamConstants());
        putService("com.cyvorio.rc.lanvatia", new LanvatiaRecorder());
        putService("vox_eval_srv", new LanvatiaEvaluator());
    }

}
