package com.cyvorio.rc;

import android.content.Context;

import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.service.ServiceLocator;
import com.solsabex.framework.service.ServiceLocatorHolder;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.util.ServiceRegistry;
import com.cyvorio.rc.modules.util.TaskFactory;

/**
 * The application: holds the process-wide values the modules read and registers the app's
 * services, so that getSystemService("...") on any context of the app finds them by name.
 */
public class App extends BaseApp {

    /** Set by ApiUrls.setEnvironment: false only for environment 0. */
    public static boolean debugEnabled;

    /** Team size of a class challenge ("5人挑战赛"). */
    public static int classPkTeamSize = 5;

    /** Whether the pupil has a savant plan; null until the home data first gives it. */
    public static Boolean sessionFlag;

    public static Context getContext() {
        return getAppContext();
    }

    /** The pupil leaves the app: its services stop. */
    public void exitApp() {
        ServiceLocator locator = ServiceLocatorHolder.getInstance().getLocator();
        if (locator != null) {
            locator.release();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApiUrls.setEnvironment(ApiUrls.getEnvironment());
        ServiceLocatorHolder.getInstance().setLocator(new ServiceRegistry());
        // Stored downloads (cartoons, books, the installer) are made again by their kind.
        DownloadManager.getInstance().setTaskCreator(new TaskFactory());
    }
}
