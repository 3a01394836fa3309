/*
 * Opponent-matching screen for English PK, built on the generic matching fragment. Before the base
 * view setup it binds annotated public view fields by reflection. It supplies the English
 * match-player URL to the base class through getMatchUrl.
 */
package com.cyvorio.rc.modules.exercise.english;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.exercise.pk.MatchOpponentFragment;

import java.lang.reflect.Field;

public class ExerciseEnglishPkPageFragment extends MatchOpponentFragment {
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Runs the reflective binding below before the base setup, so the annotated public fields
        // are already set when that setup starts.
        showOpponentInfo();
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    protected String getMatchUrl() {
        return ApiUrls.getEnglishMatchPlayerUrl();
    }

    // 将带 @AttachViewId 注解的 public 字段绑定到对应的 View
    private void showOpponentInfo() {
        try {
            // Only public fields, inherited ones included, are returned here.
            Field[] fields = getClass().getFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(AttachViewId.class)) {
                        AttachViewId attachViewId = field.getAnnotation(AttachViewId.class);
                        int resId = attachViewId.value();
                        // Only ids above zero are bound. A lookup that finds no view stores null.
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
