/*
 * Chinese PK answering page that binds annotated view fields before the base view setup, supplies
 * scene ids and the Chinese PK submit URL, and maps nine numbered events to AnalyticsUtils event
 * names. The view binding is a reflection pass that behaves the same as the one in the Chinese
 * answer page.
 */
package com.cyvorio.rc.modules.exercise.chinese;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.playnative.play.PkExerciseFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;

import java.lang.reflect.Field;

public class ExerciseChinesePkAnswerFragment extends PkExerciseFragment {
    /**
     * bindAttachedViews must run before super so the annotated view fields are set in time.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        bindAttachedViews();
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"exerciseChinesePkHomePage", "exerciseChineseSecondaryHomePage"};
    }

    /**
     * Returns only the Chinese PK submit URL from ApiUrls and does nothing else.
     */
    @Override
    protected String recordAnswerAndAdvance() {
        return ApiUrls.getChinesePkSubmitUrl();
    }

    @Override
    protected void logEvent(int type, Object... objects) {
        // Types with no case send nothing, and none of these events carries params or pay status.
        switch (type){
            case 1:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_answer_load");
                break;
            case 2:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_answer_return_popup_cancel_load");
                break;
            case 3:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_answer_return_popup_confirm_load");
                break;
            case 4:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_answer_return_popup_load");
                break;
            case 5:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_answer_commit_click");
                break;
            case 6:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_answer_return_click");
                break;
            case 7:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_answer_right_load");
                break;
            case 8:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_answer_wrong_load");
                break;
            case 9:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_answer_bonus_load");
                break;
        }
    }

    /**
     * Sets each public field, own or inherited, that carries AttachViewId with a positive id to
     * the matching view under getView(); the first exception is printed and stops the loop,
     * leaving later fields unset.
     */
    private void bindAttachedViews() {
        try {
            Field[] fields = this.getClass().getFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(AttachViewId.class)) {
                        int viewId = field.getAnnotation(AttachViewId.class).value();
                        // Zero or negative ids are skipped, leaving the field as it was.
                        if (viewId > 0) {
                            field.setAccessible(true);
                            field.set(this, getView().findViewById(viewId));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
