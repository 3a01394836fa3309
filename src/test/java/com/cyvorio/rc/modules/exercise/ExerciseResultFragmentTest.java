/*
 * Checks the exercise result page against one parsed result. open builds an ExerciseInfo from JSON
 * in which only payStatus varies, passes it to a fresh ExerciseResultFragment in the arguments
 * bundle, shows it in a NavigateActivity, and drains the main looper so the views are bound before
 * the asserts read them. The two tests compare payStatus 1, where the base rewards and the member
 * rewards show beside a buy image, with payStatus 3, where both the buy image and the member
 * layout are gone.
 */
package com.cyvorio.rc.modules.exercise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.ExerciseInfo;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An exercise's result: the rewards earned, and what a member would have got besides. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExerciseResultFragmentTest {

    /**
     * Each call builds its own activity and page, so the two tests share no state.
     */
    private static ExerciseResultFragment open(int payStatus) throws Exception {
        ExerciseInfo result = new ExerciseInfo();
        // Each reward is a distinct number (base 10 and 4, pay 20 and 8, vip 5 and 2), so a
        // failing assert shows which field a text view read.
        result.parse(new JSONObject("{\"code\":\"success\",\"data\":{\"payStatus\":" + payStatus + ",\"myStar\":2,"
                + "\"baseRewardCoin\":10,\"baseRewardScore\":4,\"payRewardCoin\":20,\"payRewardScore\":8,"
                + "\"vipCoin\":5,\"vipScore\":2,\"nextCourseSectionId\":\"s2\",\"thisCourseSectionId\":\"s1\","
                + "\"resultType\":1,\"knowledgeList\":[{\"knowledgeName\":\"加法\",\"knowledgeStar\":2}]}}"));
        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        ExerciseResultFragment page = BaseFragment.newFragment(activity, ExerciseResultFragment.class);
        Bundle args = new Bundle();
        // The page reads its result under this key. The arguments are set before showFragment,
        // while the fragment is not yet added, which Android requires.
        args.putSerializable("bundle_args_exam_result", result);
        page.setArguments(args);
        activity.showFragment(page);
        // Runs the queued fragment transaction, so the page's views exist when the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void aPupilWhoIsNoMemberSeesWhatAMemberWouldGet() throws Exception {
        ExerciseResultFragment page = open(1);
        // With payStatus 1 the main texts show the base rewards 10 and 4 with an x prefix, and the
        // member row shows the pay rewards 20 and 8, not the vip values.
        assertEquals("x10", page.coinText.getText().toString());
        assertEquals("x4", page.scoreText.getText().toString());
        assertEquals(View.VISIBLE, page.buyImage.getVisibility());
        assertEquals(View.VISIBLE, page.rewardVipLayout.getVisibility());
        assertEquals("x20", page.coinVipText.getText().toString());
        assertEquals("x8", page.scoreVipText.getText().toString());
    }

    @Test
    public void aMemberIsOfferedNoPurchase() throws Exception {
        ExerciseResultFragment page = open(3);
        assertEquals(View.GONE, page.buyImage.getVisibility());
        assertEquals(View.GONE, page.rewardVipLayout.getVisibility());
    }
}
