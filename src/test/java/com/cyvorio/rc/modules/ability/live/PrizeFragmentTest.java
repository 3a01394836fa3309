/*
 * Shows a PrizeFragment holding two prizes in a bare NavigateActivity and steps through it with
 * clicks, checking the name text and the visibilities at each step. The order matters: the prizes
 * are set before the fragment is shown, and the main looper is idled so the view exists. Then the
 * gift is tapped to reveal the first prize, one content tap moves to the second, and another
 * closes the page.
 */
package com.cyvorio.rc.modules.ability.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.rc.base.bean.CourseDetail;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A finished course's prizes: the gift opens on the first, each tap shows the next, the last tap closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class PrizeFragmentTest {

    /**
     * The name label is expected to read name, X and value joined together: 金币 and 5 give 金币X5.
     */
    private static CourseDetail.CoursePrize prize(String type, String name, int value) throws JSONException {
        return new CourseDetail.CoursePrize(new JSONObject().put("prizeType", type).put("prizeName", name)
                .put("prizeValue", value));
    }

    /** The page's looping animations would otherwise run on into the next tests. */
    @After public void stopAnimations() {
        ValueAnimator.clearAllAnimations();
    }

    @Test public void thePrizesShowOneATapUntilTheLastClosesThePage() throws JSONException {
        List<CourseDetail.CoursePrize> prizes = new ArrayList<CourseDetail.CoursePrize>();
        prizes.add(prize("coin", "金币", 5));
        prizes.add(prize("abilityChance", "钻石", 2));
        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        PrizeFragment page = BaseFragment.newFragment(activity, PrizeFragment.class);
        page.setPrizes(prizes);
        activity.showFragment(page);
        // Idling completes the fragment transaction so that getView is non-null.
        shadowOf(Looper.getMainLooper()).idle();
        View root = page.getView();
        TextView name = (TextView) root.findViewById(R.id.prize_name_text);
        View content = root.findViewById(R.id.prize_content_root_layout);
        // Before the gift is opened, the name is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, name.getVisibility());

        root.findViewById(R.id.rl_sas_prize_gift_anim).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.rl_sas_prize_gift_anim).getVisibility());
        assertEquals("金币X5", name.getText().toString());
        // the page takes taps again only once the prize has grown in
        assertFalse(content.isClickable());

        // performClick calls the listener whatever isClickable says, so the test can go on without
        // waiting for the grow-in animation.
        content.performClick();
        assertEquals("钻石X2", name.getText().toString());
        assertTrue(page.isShown());

        // A tap on the last prize hides the page instead of advancing, since there is no third
        // prize.
        content.performClick();
        assertFalse(page.isShown());
    }
}
