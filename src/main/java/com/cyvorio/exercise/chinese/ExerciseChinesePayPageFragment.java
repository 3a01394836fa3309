/*
 * Specialises the shared pay page for the Chinese subject. It provides the product-list and
 * parent-letter URLs, the come-from code put into the payment bundle, and the parent-reading scene
 * to open. It also maps analytics flags to events, taking the default status from the home page's
 * static mPayStatus.
 */
package com.cyvorio.exercise.chinese;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExercisePayPageFragment;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：语文支付页面
 */
@Scene("exerciseChinesePayPage")
public class ExerciseChinesePayPageFragment extends ExercisePayPageFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    protected String getPayProductListUrl() {
        return ExerciseUrls.getChineseProductListUrl();
    }

    @Override
    protected String getExerciseParentLetterUrl() {
        return ExerciseUrls.getParentsChineseLetterUrl();
    }

    @Override
    protected void setComeFromType(Bundle bundle) {
        // Tags the payment bundle with come-from code 24 under the key payment_come_from.
        bundle.putInt("payment_come_from",24);
    }

    @Override
    protected void jumpToParentReadingFragment(Bundle bundle) {
        try {
            getUIFragmentHelper().openScene("exerciseChineseParentReading", bundle);
        } catch (FragmentNotFoundException e) {
            // A missing scene only prints the trace; no page opens.
            e.printStackTrace();
        }
    }

    @Override
    protected void uMengCount(int flag, Object... extra) {
        Map<String, String> values = new HashMap<String, String>();
        // The default status is the home page's mPayStatus minus one; flags 10–12 overwrite it
        // with a value taken from the loaded product list.
        values.put("status", (ExerciseHomePageFragment.mPayStatus - 1)+"" );
        switch (flag) {
            case 1:
                StatisticsLogger.logEvent("sc1k", values, false);
                break;
            case 2:
                StatisticsLogger.logEvent("sc1m", values, false);
                break;
            case 3:
                StatisticsLogger.logEvent("sc1n", values, false);
                break;
            case 4:
                StatisticsLogger.logEvent("sc1o", values, false);
                break;
            case 5:
                StatisticsLogger.logEvent("sc1p", values, false);
                break;
            case 6:
                StatisticsLogger.logEvent("sc1q", values, false);
                break;
            case 7:
                StatisticsLogger.logEvent("sc1r", values, false);
                break;
            case 8:
                mUmengService.onEvent("b_sync_chinese_pay_return_click");
                break;
            case 9:
                StatisticsLogger.logEvent("sc3u", values, false);
                break;
            case 10:
                // Flags 10–12 dereference mExercisePayProductList, so the product list must be
                // loaded first. Flag 10 subtracts 1 and flags 11–12 subtract 3: payStatus 4 sends
                // "3" for flag 10 and "1" for flags 11 and 12.
                values.put("status", (String.valueOf(mExercisePayProductList.payStatus-1)));
                StatisticsLogger.logEvent("scaa", values, false);
                break;
            case 11:
                values.put("status", (String.valueOf(mExercisePayProductList.payStatus-3)));
                StatisticsLogger.logEvent("scab", values, false);
                break;
            case 12:
                values.put("status", (String.valueOf(mExercisePayProductList.payStatus-3)));
                StatisticsLogger.logEvent("scac", values, false);
                break;
        }
    }
}
