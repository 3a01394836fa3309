/*
 * Chinese PK matching page that overrides only the match URL and, before the base view setup,
 * fills public AttachViewId-annotated fields with views by reflection.
 */
package com.cyvorio.rc.modules.exercise.chinese;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.exercise.pk.MatchOpponentFragment;

import java.lang.reflect.Field;

public class ExerciseChinesePkBaseFragment extends MatchOpponentFragment {

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Runs before super so those fields are bound when the base setup runs.
        showOpponentInfo();
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    protected String getMatchUrl() {
        return ApiUrls.getChineseMatchPlayerUrl();
    }

    /**
     * Shows nothing: it assigns views to annotated public fields with positive ids, and the first
     * exception is printed and stops further binding.
     */
    private void showOpponentInfo() {
        try {
            Field[] fields = this.getClass().getFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(AttachViewId.class)) {
                        int viewId = field.getAnnotation(AttachViewId.class).value();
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
