/*
 * Installs a service locator that answers "srv_bg_audio" with an AudioPlayer and every other key
 * with null. It then builds a NumberKeyBoard in a bare Activity. The test checks that the pad's
 * view holds 12 children, and that clicks on child 0 and child 10 reach the key-down listener as
 * "1" and "0".
 */
package com.cyvorio.rc.commons;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.solsabex.framework.service.ServiceLocator;
import com.solsabex.framework.service.ServiceLocatorHolder;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.base.audio.AudioPlayer;
import com.cyvorio.rc.commons.player.keyboard.KeyBoard;
import com.cyvorio.rc.commons.player.keyboard.NumberKeyBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The number pad lays out its twelve keys and sends the one pressed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class KeyBoardTest {

    @Test
    public void numberPadBuildsItsKeysAndSendsThem() {
        final AudioPlayer keySounds = new AudioPlayer();
        // The locator is installed before the pad is created, so the audio service is already in
        // place when the pad is built.
        ServiceLocatorHolder.getInstance().setLocator(new ServiceLocator() {
            @Override
            public Object getService(String key) {
                return "srv_bg_audio".equals(key) ? keySounds : null;
            }

            @Override
            public void release() {
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NumberKeyBoard pad = new NumberKeyBoard(activity);
        final StringBuilder typed = new StringBuilder();
        pad.setKeyDownListener(new KeyBoard.KeyDownListener() {
            @Override
            public void onKeyDown(String key) {
                // A space follows each key, so both the order and the separate keys show in one
                // string.
                typed.append(key).append(' ');
            }
        });
        ViewGroup grid = (ViewGroup) pad.getView();
        assertEquals(12, grid.getChildCount());
        grid.getChildAt(0).performClick();
        // Child 10, the eleventh key, is the one that sends "0", going by the expected text below.
        grid.getChildAt(10).performClick();
        assertEquals("1 0 ", typed.toString());
    }
}
