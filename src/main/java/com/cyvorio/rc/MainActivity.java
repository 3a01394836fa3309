/*
 * Runs the app's navigation from one root page at the bottom of the stack. It starts with the
 * splash, which reports through onMessage and onAction, and its first action replaces it with the
 * login choice or the main page. Login and logout events from the login service's account
 * observers then set or clear the framework's account and swap the root page on the UI thread. New
 * intents are passed only to the main page while it exists. The observer is added in onCreate and
 * removed in onDestroy.
 */
package com.cyvorio.rc;

import android.content.Intent;
import android.os.Bundle;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.activity.model.UserInfo;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.BannerInfo;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.modules.cscenter.callcenter.CallCenterService;
import com.cyvorio.rc.modules.login.SelectLoginFragment;
import com.cyvorio.rc.modules.login.SplashFragment;
import com.cyvorio.rc.modules.login.account.AccountObserver;
import com.cyvorio.rc.modules.login.account.LoginService;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.main.WebFragment;

/**
 * The app's one activity. It opens the splash first, and goes on to the login or the main page
 * as the splash says; later logins and logouts switch between the two and set the framework's
 * account. Notifications start it
 * with a "pushInfo" extra, which the main page routes.
 */
public class MainActivity extends NavigateActivity implements SplashFragment.SplashCallback {

    private LoginService loginService;
    /**
     * Non-null only while the main page is the root, so onNewIntent knows whether anyone can take
     * the intent.
     */
    private MainFragment mainFragment;
    /** The page at the bottom of the stack: the splash, the login choice or the main page. */
    private BaseFragment<?> root;
    /**
     * Text the splash reported, kept until openLogin hands it to the login choice.
     */
    private String loginMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name is looked up through the service registry that App installs when the process
        // starts.
        loginService = (LoginService) getSystemService("com.knownbox.wb.teacher_login_service");
        loginService.getAccountObservers().addObserver(accountObserver);

        SplashFragment splash = BaseFragment.newFragment(this, SplashFragment.class);
        Bundle args = new Bundle();
        // Hands the launch intent's ticket to the splash; it is null when the activity was not
        // started with one.
        args.putString("TICKET", getIntent().getStringExtra("TICKET"));
        splash.setArguments(args);
        splash.setListener(this);
        showRoot(splash);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new extras.
        setIntent(intent);
        if (mainFragment != null) {
            mainFragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        loginService.getAccountObservers().removeObserver(accountObserver);
        super.onDestroy();
    }

    @Override
    public void onMessage(String message) {
        loginMessage = message;
    }

    /** The splash's way on; only its first counts. */
    @Override
    public void onAction(int action) {
        // After the first action the root is no longer the splash, so any later action is dropped
        // here.
        if (!(root instanceof SplashFragment)) {
            return;
        }
        switch (action) {
            case SplashFragment.ACTION_LOGIN:
                openLogin();
                break;
            case SplashFragment.ACTION_MAIN:
                openMain();
                break;
            case SplashFragment.ACTION_BANNER:
                // The main page becomes the root first, and the ad's web page is then stacked
                // above it; with no cached ad or ad URL, only the main page opens.
                openMain();
                SplashFragment.SplashCache cache = new SplashFragment.SplashCache();
                cache.load();
                BannerInfo ad = cache.getAd();
                if (ad != null && ad.url != null) {
                    Bundle args = new Bundle();
                    args.putString("title", ad.openWindowName);
                    args.putString("weburl", ad.url);
                    WebFragment web = BaseFragment.newFragment(this, WebFragment.class);
                    web.setArguments(args);
                    showFragment(web);
                }
                break;
            default:
                break;
        }
    }

    /** Closes every page and shows page as the new root. */
    private void showRoot(BaseFragment<?> page) {
        // Sub pages are cleared and the old root is removed separately, because the root is
        // tracked on its own in this class.
        clearFragments();
        if (root != null) {
            removeFragment(root);
        }
        root = page;
        showFragment(page);
    }

    /** The login choice; the splash's login message goes along as "NPSS_USER_ID". */
    private void openLogin() {
        // Dropped first, so an intent that arrives while the login is showing does not reach a
        // discarded main page.
        mainFragment = null;
        SelectLoginFragment login = BaseFragment.newFragment(this, SelectLoginFragment.class);
        Bundle args = new Bundle();
        args.putString("NPSS_USER_ID", loginMessage);
        login.setArguments(args);
        showRoot(login);
    }

    private void openMain() {
        mainFragment = BaseFragment.newFragment(this, MainFragment.class);
        showRoot(mainFragment);
    }

    private final AccountObserver accountObserver = new AccountObserver() {
        @Override
        public void onLogin(final UserItem account) {
            // The page swap is posted to the UI thread. isFinishing stops it from running page
            // changes on an activity that is closing.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // The account is set before the main page is opened, so the page is
                        // created with the framework already holding the user.
                        setAccountInfo(new UserInfo(account.userId, account.userName, account.token));
                        openMain();
                    }
                }
            });
        }

        @Override
        public void onLogout(UserItem account) {
            ((CallCenterService) getSystemService("service_call_center")).logout(false, null);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        setAccountInfo(null);
                        // Cleared, so a message from the splash is not passed on to a login choice
                        // that a logout opened.
                        loginMessage = null;
                        openLogin();
                    }
                }
            });
        }
    };
}
