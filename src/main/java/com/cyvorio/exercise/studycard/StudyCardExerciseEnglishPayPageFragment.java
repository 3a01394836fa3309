/*
 * Configures the shared study-card exchange page for the English subject. It overrides the
 * product-list URL, the product type handed to the exchange dialog, subject code 1003 for the
 * card-detail dialog, and the analytics event logged for each numbered step. The base class fires
 * uMengCount with 1 on view inflation, with 6 and 7 around the exchange dialog, and with 8 once
 * the success dialog shows. Cases 2 to 5 here log only and leave the inherited selectItem
 * untouched, so the sku sent for 7 and 8 is always the constant "2".
 */
package com.cyvorio.exercise.studycard;

import android.view.View;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.rc.commons.dialog.BaseDialog;

import java.util.HashMap;

/**
 * 学习卡兑换充值页面
 */
@Scene("studyCardExerciseEnglishPayPageFragment")
public class StudyCardExerciseEnglishPayPageFragment extends StudyCardExercisePayPageFragment {

    @Override
    protected String getPayProductListUrl() {
        return ExerciseUrls.getEnglishStudyCardUrl();
    }

    @Override
    protected StudyCardExchangeDialog.StudyCardProductType getModuleType() {
        return StudyCardExchangeDialog.StudyCardProductType.EXERCISE_ENGLISH;
    }


    @Override
    protected void uMengCount(int type, Object... params) {
        // Cases 1 to 5 log this map with no entries; types without a case log nothing.
        HashMap<String, String> map = new HashMap<String, String>();
        switch (type) {
            case 1:
                StatisticsLogger.logEvent("cp25", map, false);
                break;
            case 2:
                StatisticsLogger.logEvent("cp26", map, false);
                break;
            case 3:
                StatisticsLogger.logEvent("cp27", map, false);
                break;
            case 4:
                StatisticsLogger.logEvent("cp28", map, false);
                break;
            case 5:
                StatisticsLogger.logEvent("cp29", map, false);
                break;
            case 6:
                // Status is "3" for a discounted product, otherwise "1" or "4" depending on the
                // VIP preference keyed by user id; requires mSelectedProduct to be non-null.
                if (mSelectedProduct.withDiscount == 1) {
                    map.put("status", "3");
                } else {
                    if (PrefsUtils.getBoolean("sp_is_vip" + BaseApp.getUserInfo().userId, false)) {
                        map.put("status", "1");
                    } else {
                        map.put("status", "4");
                    }
                }
                StatisticsLogger.logEvent("cp2a", map,false);
                break;
            case 7:
                if (mSelectedProduct.withDiscount == 1) {
                    map.put("status", "3");
                } else {
                    if (PrefsUtils.getBoolean("sp_is_vip" + BaseApp.getUserInfo().userId, false)) {
                        map.put("status", "1");
                    } else {
                        map.put("status", "4");
                    }
                }
                map.put("sku", 2 + "");
                StatisticsLogger.logEvent("cp2b", map, false);
                break;
            case 8:
                map.put("sku", 2 + "");
                StatisticsLogger.logEvent("cp1y", map,false);
                break;
        }

    }


    @Override
    protected void setStudyCardNumClick(View v) {
        // Called by the base onClick for every click, so it must check the id; only the card-count
        // label opens the dialog.
        if (v.getId() == R.id.tv_study_card_num) {
            StudyCardDetailDialog2 dialog = (StudyCardDetailDialog2) BaseDialog.showDropDialog(getActivity(), StudyCardDetailDialog2.class, 0);
            dialog.setSubjectCode(1003);
            dialog.show(this);
        }
    }

}
