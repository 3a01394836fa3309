/*
 * Checks how NotebookPermission.parse reads the permission answer. The parse helper wraps a data
 * fragment in an envelope with code 0, so each case varies only the data. The tests show the
 * allowed flag is set only by the value 1, as a string or a number, and that an answer without
 * data leaves allowed and isExerciseVip false.
 */
package com.cyvorio.rc.modules.correctnotebook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.modules.correctnotebook.model.NotebookPermission;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The correction notebook's permission answer: who may correct, and which offer the home page shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotebookPermissionTest {

    private static NotebookPermission parse(String data) throws Exception {
        NotebookPermission permission = new NotebookPermission();
        // The fragment is spliced into the envelope as raw JSON text, so it must be valid JSON on
        // its own.
        permission.parse(new JSONObject("{\"code\":0,\"data\":" + data + "}"));
        return permission;
    }

    @Test public void onlyAnAllowedFlagOfOneLetsThePupilCorrect() throws Exception {
        assertTrue(parse("{\"isAllowed\":\"1\"}").allowed);
        assertTrue(parse("{\"isAllowed\":1}").allowed);
        // A JSON boolean true does not count, nor does a missing key below.
        assertFalse(parse("{\"isAllowed\":true}").allowed);
        assertFalse(parse("{}").allowed);
    }

    @Test public void anAnswerWithoutDataLeavesEverythingDenied() throws Exception {
        NotebookPermission p = new NotebookPermission();
        // Here the data key is absent altogether rather than empty.
        p.parse(new JSONObject("{\"code\":0}"));
        assertFalse(p.allowed);
        assertFalse(p.isExerciseVip);
    }
}
