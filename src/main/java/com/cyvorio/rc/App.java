package com.cyvorio.rc;

import android.content.Context;

import com.solsabex.framework.service.ServiceLocatorHolder;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.login.account.LoginService;
import com.cyvorio.rc.modules.util.ServiceRegistry;

/**
 * The application: holds the process-wide values the modules read and registers the app's
 * services, so that getSystemService("...") on any context of the app finds them by name.
 */
public class App extends BaseApp {

    /** Set by ApiUrls.setEnvironment: false only for environment 0. */
    public static boolean debugEnabled;

    /** Team size of a class challenge ("5人挑战赛"). */
    public static int maxRetryCount = 5;

    /** Whether the pupil has a savant plan; null until the home data first gives it. */
    public static Boolean sessionFlag;

    public static Context getContext() {
        return getAppContext();
    }

    /**
     * The account the login service holds, or null when nobody is logged in: the stored account
     * (UserItem) of the framework's signed-in user (BaseApp.getUserInfo).
     */
    public static UserItem getLoginUser() {
        LoginService loginService = getInstance() == null ? null
                : (LoginService) getInstance().getSystemService("com.knownbox.wb.teacher_login_service");
        return loginService == null ? null : loginService.getCurrentAccount();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApiUrls.setEnvironment(ApiUrls.getEnvironment());
        ServiceLocatorHolder.getInstance().setLocator(new ServiceRegistry());
    }
}
