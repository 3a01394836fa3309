/*
 * Configures the shared study-card exchange page for the Chinese subject by overriding the hooks
 * its base class calls. These supply the product-list URL, the product type handed to the exchange
 * dialog, subject code 1002 for the card-detail dialog, and the analytics event for each numbered
 * step. The base class fires uMengCount with 1 when the view is inflated, with 6 and 7 around the
 * exchange dialog, and with 8 after the success dialog. Cases 2 to 5 here only log an event, so
 * the inherited selectItem keeps its value, and the sku sent for 7 and 8 is the constant "2".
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
@Scene("studyCardExerciseChinesePayPageFragment")
public class StudyCardExerciseChinesePayPageFragment extends StudyCardExercisePayPageFragment {

    @Override
    protected String getPayProductListUrl() {
        return ExerciseUrls.getChineseStudyCardUrl();
    }

    @Override
    protected void setStudyCardNumClick(View v) {
        // Runs for every click after the base onClick has handled it; only the card-count label
        // opens the detail dialog.
        if (v.getId() == R.id.tv_study_card_num) {
            StudyCardDetailDialog2 dialog = (StudyCardDetailDialog2) BaseDialog.showDropDialog(getActivity(), StudyCardDetailDialog2.class, 0);
            dialog.setSubjectCode(1002);
            dialog.show(this);
        }
    }

    @Override
    protected StudyCardExchangeDialog.StudyCardProductType getModuleType() {
        return StudyCardExchangeDialog.StudyCardProductType.EXERCISE_CHINESE;
    }


    @Override
    protected void uMengCount(int type, Object... params) {
        // Cases 1 to 5 send this map empty; a type with no case logs nothing at all.
        HashMap<String, String> map = new HashMap<String, String>();
        switch (type) {
            case 1:
                StatisticsLogger.logEvent("cp1p", map, false);
                break;
            case 2:
                StatisticsLogger.logEvent("cp1q", map, false);
                break;
            case 3:
                StatisticsLogger.logEvent("cp1r", map, false);
                break;
            case 4:
                StatisticsLogger.logEvent("cp1s", map, false);
                break;
            case 5:
                StatisticsLogger.logEvent("cp1t", map, false);
                break;
            case 6:
                // Status is "3" for a discounted product, otherwise "1" or "4" from the VIP
                // preference keyed with the user id. mSelectedProduct must be set before type 6 or
                // 7 is fired.
                if (mSelectedProduct.withDiscount == 1) {
                    map.put("status", "3");
                } else {
                    if (PrefsUtils.getBoolean("sp_is_vip" + BaseApp.getUserInfo().userId, false)) {
                        map.put("status", "1");
                    } else {
                        map.put("status", "4");
                    }
                }
                StatisticsLogger.logEvent("cp1u", map, false);
                break;
            case 7:
                if(mSelectedProduct.withDiscount == 1) {
                    map.put("status","3");
                }else {

                    if (PrefsUtils.getBoolean("sp_is_vip" + BaseApp.getUserInfo().userId, false)) {
                        map.put("status", "1");
                    } else {
                        map.put("status", "4");
                    }
                }
                map.put("sku", 2 + "");
                StatisticsLogger.logEvent("cp1v", map,false);
                break;
            case 8:
                map.put("sku", 2 + "");
                StatisticsLogger.logEvent("cp1y", map, false);
                break;

        }

    }
}
