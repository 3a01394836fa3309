package com.cyvorio.rc;

import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE;

import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.service.ServiceProvider;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.database.dao.ClassDao;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.login.LoginFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;

import com.hyphenate.chat.ChatClient;
import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * Test support: the backend stand-in on a free port, environment 4's hosts pointed at it, and the
 * app's real start (MainActivity, splash, login choice, login) up to the main page. A test gives the
 * stand-in its input through backend.store() before it logs in.
 */
public class AppRun {
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "secret";

    public final BackendServer backend;
    /** The pupil that logIn() signs in. */
    public final Store.Account pupil;
    public MainActivity activity;
    private ActivityController<MainActivity> controller;

    public AppRun() throws IOException {
        backend = new BackendServer(0).start();
        pupil = backend.store().addAccount(PHONE, PASSWORD, "Pupil");
        for (String host : new String[]{"fe", "pay", "server_new", "shark"}) {
            PrefsUtils.putString("user_http_location_" + host, backend.url() + "/");
        }
        ApiUrls.setEnvironment(4);
        devicePlayers();
        // Robolectric's vsync moves the clock a frame (15 ms) on, and an animation frame of this library that
        // took longer than its frame delay (10 ms) posts the next one at once: an endless animation (the role
        // page's) then kept the main looper running for ever. Its frames come every 20 ms instead.
        ValueAnimator.setFrameDelay(20);
        // the app's kept objects outlive a test in this JVM: the stored classes and the helpdesk login start empty
        DataBaseManager.getInstance().getDao(ClassDao.class).delete(null, null);
        ChatClient.getInstance().logout(false, null);
    }

    /**
     * Media players act as on a device: any clip plays for a tenth of a second, and a call in a wrong
     * state reports an error (Robolectric's default goes on and fails). The background player is made
     * with the app, before this runs.
     */
    private static void devicePlayers() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(EMULATE));
        Object audio = ServiceProvider.getInstance().getService("srv_bg_audio");
        for (Field field : audio == null ? new Field[0] : audio.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                if (field.get(audio) instanceof MediaPlayer) {
                    Shadows.shadowOf((MediaPlayer) field.get(audio)).setInvalidStateBehavior(EMULATE);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Stops the stand-in, the pages' animations and the app, whose pages would otherwise run on into the next tests. */
    public void stop() {
        backend.stop();
        ValueAnimator.clearAllAnimations();
        if (controller != null) {
            // the pages end as they do when the app closes, and let go of what they listen to
            controller.pause().stop().destroy();
        }
    }

    /** Starts the app and waits out the splash. */
    public MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    /** Starts the app, logs in from the login page with password and returns the page then on top. */
    public Fragment logIn(String password) {
        start();
        click(R.id.login_btn);
        View login = top().getView();
        ((CleanableEditText) login.findViewById(R.id.login_phone_edit)).getEditText().setText(PHONE);
        ((CleanableEditText) login.findViewById(R.id.login_password_edit)).getEditText().setText(password);
        login.findViewById(R.id.login_submit_btn).performClick();
        waitFor(() -> !(top() instanceof LoginFragment));
        return top();
    }

    /** Starts the app and logs the pupil in: the main page. */
    public Fragment logIn() {
        return logIn(PASSWORD);
    }

    /** The page on top of the activity's stack. */
    public Fragment top() {
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Clicks the view id of the page on top and lets the main thread run. */
    public void click(int id) {
        top().getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main thread until done holds (requests answer on other threads), for five seconds at most. */
    public boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets requests in flight answer and the main thread run what they post, for about the time given. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
