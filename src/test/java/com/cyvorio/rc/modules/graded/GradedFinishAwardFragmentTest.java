/*
 * Shows GradedFinishAwardFragment with a FinishAward argument in a NavigateActivity, drains the
 * main looper, checks that the gold row shows while the zero integral row is gone, then taps the
 * flower view and checks that the page is removed.
 */
package com.cyvorio.rc.modules.graded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.SectionResultInfo;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The award page after a graded task: only the rewards gained show, and a tap closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class GradedFinishAwardFragmentTest {

    @Test public void showsTheGainedRewardsAndClosesOnATap() throws Exception {
        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        GradedFinishAwardFragment page = BaseFragment.newFragment(activity, GradedFinishAwardFragment.class);
        Bundle args = new Bundle();
        // org.json accepts the unquoted keys. coin 5 fills the gold row, and integral 0 is
        // expected to hide its row.
        args.putSerializable("finish_award", new SectionResultInfo.FinishAward(new JSONObject("{coin:5,integral:0}")));
        page.setArguments(args);
        activity.showFragment(page);
        // Runs the fragment transaction so the views exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        View view = page.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_gold).getVisibility());
        assertEquals("金币+5", ((TextView) view.findViewById(R.id.tv_gold)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.ll_integral).getVisibility());

        assertTrue(page.isAdded());
        view.findViewById(R.id.spill_flower_view).performClick();
        // The removal is queued, so the looper must run before isAdded turns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isAdded());
    }
}
