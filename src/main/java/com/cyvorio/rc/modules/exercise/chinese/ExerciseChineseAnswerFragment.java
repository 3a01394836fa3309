/*
 * Chinese answering page built on PlayExerciseFragment that binds annotated public view fields by
 * reflection before the base view setup, submits answers to the Chinese exercise URL, and maps
 * numbered events to two stats back ends. onProcess handles only request type 0 itself, building a
 * JSON body and posting it; every other type goes to the base. The statistics read the shared
 * static pay status in ExerciseHomePageFragment, so their tags depend on whatever value it holds
 * at call time.
 */
package com.cyvorio.rc.modules.exercise.chinese;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.rc.base.bean.ExerciseInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.correctnotebook.CorrectNotebookTotalFragment;
import com.cyvorio.rc.modules.playnative.play.PlayExerciseFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ExerciseChineseAnswerFragment extends PlayExerciseFragment {

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        // Binding runs first so the annotated fields are already set when the base setup runs.
        injectAttachViews();
        super.onViewCreatedImpl(view, bundle);
    }

    @Override
    public DataResponse onProcess(int type, int updateType, Object... objects) {
        DataResponse dataResponse = null;
        // Type 0 is a submit: the first extra argument, when present and non-null, is the Boolean
        // timeout flag, otherwise false; a non-Boolean value there would fail the cast.
        if (type == 0) {
            boolean isTimeout = objects != null && objects.length > 0
                    && objects[0] != null ? (Boolean) objects[0] : false;
            String submitContent = buildSubmitJson(isTimeout);
            // An empty or null body means nothing is posted and null is returned.
            if (!TextUtils.isEmpty(submitContent)) {
                String recoreURL = getExerciseUrl();
                // The post goes to getExerciseUrl(), the Chinese exercise URL, and the reply is
                // parsed into an ExerciseInfo.
                dataResponse = new RequestBuilder<ExerciseInfo>().post(recoreURL, null, submitContent, new ExerciseInfo());
            }
        } else {
            dataResponse = super.onProcess(type, updateType, objects);
        }
        return dataResponse;
    }

    @Override
    protected String getExerciseUrl() {
        return ApiUrls.getChineseExerciseUrl();
    }

    @Override
    protected String getHomeworkUrl() {
        return ApiUrls.getChineseSubmitUrl();
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{
                "exerciseChineseMap", "exerciseChineseUnitList",
                "exerciseChineseSecondaryHomePage", "correctNoteBookDateList", "correctNotebookHomeFragment"};
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Raw array creation, so the generic element type is unchecked.
        return new Class[]{CorrectNotebookTotalFragment.class};
    }

    @Override
    protected void sendStatistic(int type, Object... objects) {
        HashMap<String, String> params = new HashMap<>();
        // The default status is pay status minus one, e.g. 3 gives "2"; cases 1, 3, 4 and 5
        // overwrite it with "0" for 1 or "1" for 3, while cases 2 and 7 keep the default.
        params.put("status", "" + (ExerciseHomePageFragment.mPayStatus - 1));
        // Types with no case, including 0 and anything above 11, send nothing.
        switch (type) {
            case 1:
                if (ExerciseHomePageFragment.mPayStatus == 1) {
                    params.put("status", "0");
                } else if (ExerciseHomePageFragment.mPayStatus == 3) {
                    params.put("status", "1");
                }
                StatsReporter.sendStats("sc12", params,
                        false);
                break;
            case 2:
                StatsReporter.sendStats("sc13", params,
                        false);
                break;
            case 3:
                if (ExerciseHomePageFragment.mPayStatus == 1) {
                    params.put("status", "0");
                } else if (ExerciseHomePageFragment.mPayStatus == 3) {
                    params.put("status", "1");
                }
                StatsReporter.sendStats("sc1c", params,
                        false);
                break;
            case 4:
                if (ExerciseHomePageFragment.mPayStatus == 1) {
                    params.put("status", "0");
                } else if (ExerciseHomePageFragment.mPayStatus == 3) {
                    params.put("status", "1");
                }
                StatsReporter.sendStats("sc1d", params,
                        false);
                break;
            case 5:
                if (ExerciseHomePageFragment.mPayStatus == 1) {
                    params.put("status", "0");
                } else if (ExerciseHomePageFragment.mPayStatus == 3) {
                    params.put("status", "1");
                }
                StatsReporter.sendStats("sc1a", params,
                        false);
                break;
            // Cases 6 and 8 to 11 ignore params and send a named event through AnalyticsUtils
            // instead.
            case 6:
                AnalyticsUtils.trackEventName("b_sync_chinese_basic_answer_return_popup_confirm_click");
                break;
            case 7:
                StatsReporter.sendStats("sc16", params,
                        false);
                break;
            case 8:
                AnalyticsUtils.trackEventName("b_sync_chinese_basic_answer_return_popup_load");
                break;
            case 9:
                AnalyticsUtils.trackEventName("b_sync_chinese_basic_answer_right_load");
                break;
            case 10:
                AnalyticsUtils.trackEventName("b_sync_chinese_basic_answer_wrong_load");
                break;
            case 11:
                AnalyticsUtils.trackEventName("b_sync_chinese_basic_answer_overtime_load");
                break;
        }
    }

    /**
     * Walks getFields(), which returns public fields only, inherited ones included, and assigns
     * each field annotated with AttachViewId the view found under its id; ids of zero or below are
     * skipped.
     */
    private void injectAttachViews() {
        //通过反射为带AttachViewId注解的公共字段绑定View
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
            // A failure anywhere, such as a type mismatch on set, is printed and ends the loop, so
            // later fields stay unbound.
            e.printStackTrace();
        }
    }
}
