/*
 * Answer screen for English PK matches, layered on the generic PK exercise fragment. View setup
 * binds annotated public view fields by reflection before the base setup runs. The base class
 * receives the English PK answer URL through recordAnswerAndAdvance and a fixed set of identifiers
 * through getFriendIds. logEvent turns numbered actions into statistics keys or named analytics
 * events, reading the pay status shared through ExerciseHomePageFragment.
 */
package com.cyvorio.rc.modules.exercise.english;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.playnative.play.PkExerciseFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ExerciseEnglishPkAnswerFragment extends PkExerciseFragment {

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // This binds the @AttachViewId fields. It must run before super so the bindings exist for
        // the base setup.
        bindAttachedViews();
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // Fixed ids; the bundle is ignored.
        return new String[]{"exerciseEnglishPkHomePage", "exerciseEnglishSecondaryHomePage"};
    }

    @Override
    protected String recordAnswerAndAdvance() {
        // Only supplies the URL. Nothing is recorded or advanced in this method itself.
        return ApiUrls.getEnglishPkAnswerUrl();
    }

    @Override
    protected void logEvent(int i, Object... objects) {
        HashMap<String, String> params = new HashMap<>();
        // status is set only for pay status 1 ("0") or 3 ("1"). Otherwise cases 1, 3, 5 and 6
        // still send their key, but with an empty map.
        if (ExerciseHomePageFragment.mPayStatus == 1) {
            params.put("status", "0");
        } else if (ExerciseHomePageFragment.mPayStatus == 3) {
            params.put("status", "1");
        }
        switch (i) {
            case 1:
                StatsReporter.sendStats("se2n", params, false);
                break;
            // Cases 2, 4, 7, 8 and 9 only track a named event and ignore params. Values that are
            // not listed report nothing.
            case 2:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_answer_return_popup_cancel_load");
                break;
            case 3:
                StatsReporter.sendStats("se2q", params, false);
                break;
            case 4:
                AnalyticsUtils.trackEventName("b_sync_chinese_pk_answer_return_popup_load");
                break;
            case 5:
                StatsReporter.sendStats("se2s", params, false);
                break;
            case 6:
                StatsReporter.sendStats("se2o", params, false);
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

    // 将带 @AttachViewId 注解的 public 字段绑定到对应的 View
    private void bindAttachedViews() {
        try {
            // getFields sees only public fields, inherited ones included.
            Field[] fields = getClass().getFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(AttachViewId.class)) {
                        AttachViewId attachViewId = field.getAnnotation(AttachViewId.class);
                        int resId = attachViewId.value();
                        // A zero or negative id leaves the field as it was.
                        if (resId > 0) {
                            field.setAccessible(true);
                            field.set(this, getView().findViewById(resId));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
