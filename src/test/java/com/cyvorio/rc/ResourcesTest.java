/*
 * Checks under Robolectric that the hand-written R classes agree on app_name: the handwriting and
 * app classes resolve it to the same string through the loaded resource table, and the framework
 * and app classes hold the same id number.
 */
package com.cyvorio.rc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    /** The R classes written by hand keep their numbers: aapt's resource table must agree with them. */
    @Test public void handWrittenIdsReachTheResourceTable() {
        String name = RuntimeEnvironment.getApplication().getString(com.solsabex.handwriting.R.string.app_name);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.cyvorio.rc.student.pk.R.string.app_name), name);
        assertEquals(com.solsabex.framework.R.string.app_name, com.cyvorio.rc.student.pk.R.string.app_name);
    }
}
