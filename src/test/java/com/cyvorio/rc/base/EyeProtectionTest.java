/*
 * Exercises EyeProtectionServiceImpl's switch and timers. Values set on one instance are read back
 * from a fresh one, so the service keeps them beyond the object itself. The timing test moves the
 * start time into the past to cross the time-of-use limit, and shows that a rest is asked for only
 * while that rest would still be running.
 */
package com.cyvorio.rc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.base.eye.EyeProtectionService;
import com.cyvorio.rc.base.eye.EyeProtectionServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Eye protection: time of use, the rest it asks for, and the pupil's switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class EyeProtectionTest {

    @Test
    public void restIsDueOnceTheTimeOfUseRunsOut() {
        EyeProtectionService eye = new EyeProtectionServiceImpl();
        assertFalse(eye.isEnabled());
        eye.setLocalEnabled(true);
        // A new instance sees the switch turned on, so the setting is stored and not just held in
        // the object.
        assertTrue(new EyeProtectionServiceImpl().isEnabled());

        eye.setStartAtTime(System.currentTimeMillis());
        assertFalse(eye.isTimeUp());

        long now = System.currentTimeMillis();
        // 31 minutes ago is past the time of use but still inside the rest that follows. The
        // hour-old start below is past both, so a rest is no longer needed.
        eye.setStartAtTime(now - 31 * 60 * 1000L);
        assertTrue(eye.isTimeUp());
        assertTrue(eye.needRest());

        eye.setStartAtTime(now - 60 * 60 * 1000L);
        assertTrue(eye.isTimeUp());
        assertFalse("the rest would already be over", eye.needRest());
    }

    @Test
    public void anEarlyEndIsRememberedAcrossInstances() {
        EyeProtectionService eye = new EyeProtectionServiceImpl();
        eye.setEndEarlyAtTime(42L);
        // A fresh instance reads back 42, showing the early end is kept outside the object.
        assertEquals(42L, new EyeProtectionServiceImpl().getEndEarlyAtTime());
        eye.setColdAtTime(1000L);
        assertEquals(1000L, eye.getColdAtTime());
    }
}
