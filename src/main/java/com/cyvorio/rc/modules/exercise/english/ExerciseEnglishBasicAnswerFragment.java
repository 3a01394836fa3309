/*
 * Answer screen for basic English exercises. It reuses the generic exercise player and swaps in
 * English endpoints, its own submit request and its own statistics. On view creation it first
 * binds annotated view fields by reflection and then hands over to the base setup. Submissions
 * arrive through onProcess with request id 0, which builds the answer JSON and posts it to the
 * exercise URL. Every other request id is left to the base class.
 */
package com.cyvorio.rc.modules.exercise.english;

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

public class ExerciseEnglishBasicAnswerFragment extends PlayExerciseFragment {
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Binding runs before the base setup, so any use of the annotated fields during that setup
        // finds them already set.
        injectViews();
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public DataResponse onProcess(int requestId, int what, Object... params) {
        DataResponse response = null;
        // Request id 0 is the answer submission. The skip flag is read from the first param and
        // defaults to false when params are null, empty or start with null.
        if (requestId == 0) {
            boolean skip = false;
            if (params != null && params.length > 0 && params[0] != null) {
                // This unboxes a Boolean, and any other type in params[0] throws
                // ClassCastException here. Example: onProcess(0, w, true) submits with skip =
                // true.
                skip = (boolean) params[0];
            }
            String postData = buildSubmitJson(skip);
            // When buildSubmitJson yields null or an empty string, no request is sent and
            // onProcess returns null.
            if (!TextUtils.isEmpty(postData)) {
                String url = getExerciseUrl();
                // Posts the JSON body to the English answer URL, with null as the second argument,
                // and parses the reply into a fresh ExerciseInfo.
                response = new RequestBuilder<ExerciseInfo>().post(url, null, postData, new ExerciseInfo());
            }
        } else {
            response = super.onProcess(requestId, what, params);
        }
        return response;
    }

    @Override
    protected String getExerciseUrl() {
        // onProcess above uses this as the submit target.
        return ApiUrls.getEnglishExerciseAnswerUrl();
    }

    @Override
    protected String getHomeworkUrl() {
        return ApiUrls.getEnglishExerciseSecondaryUrl();
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // A fixed list that is the same for any bundle; the bundle argument is never read.
        return new String[]{"exerciseEnglishMap", "exerciseEnglishUnitList", "exerciseEnglishSecondaryHomePage",
                "correctNoteBookDateList", "correctNotebookHomeFragment"};
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // A single entry; the raw Class array goes through an unchecked conversion to the generic
        // return type.
        return new Class[]{CorrectNotebookTotalFragment.class};
    }

    @Override
    protected void sendStatistic(int i, Object... objects) {
        HashMap<String, String> params = new HashMap<>();
        // status defaults to mPayStatus - 1 as text, so mPayStatus 4 gives "3". Cases 2 and 7 send
        // this value unchanged.
        params.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
        switch (i) {
            // Cases 1, 3, 4 and 5 share one rule. status is overwritten to "0" for mPayStatus 1 or
            // to "1" for 3, and for any other pay status nothing is sent.
            case 1:
                if (ExerciseHomePageFragment.mPayStatus == 1){
                    params.put("status", "0");
                    StatsReporter.sendStats("se12", params, false);
                }
                else if (ExerciseHomePageFragment.mPayStatus == 3){
                    params.put("status", "1");
                    StatsReporter.sendStats("se12", params, false);
                }
                break;
            case 2:
                StatsReporter.sendStats("se13", params, false);
                break;
            case 3:
                if (ExerciseHomePageFragment.mPayStatus == 1){
                    params.put("status", "0");
                    StatsReporter.sendStats("se1c", params, false);
                }
                else if (ExerciseHomePageFragment.mPayStatus == 3){
                    params.put("status", "1");
                    StatsReporter.sendStats("se1c", params, false);
                }
                break;
            case 4:
                if (ExerciseHomePageFragment.mPayStatus == 1){
                    params.put("status", "0");
                    StatsReporter.sendStats("se1d", params, false);
                }
                else if (ExerciseHomePageFragment.mPayStatus == 3){
                    params.put("status", "1");
                    StatsReporter.sendStats("se1d", params, false);
                }
                break;
            case 5:
                if (ExerciseHomePageFragment.mPayStatus == 1){
                    params.put("status", "0");
                    StatsReporter.sendStats("se1a", params, false);
                }
                else if (ExerciseHomePageFragment.mPayStatus == 3){
                    params.put("status", "1");
                    StatsReporter.sendStats("se1a", params, false);
                }
                break;
            case 6:
                // Case 6 sends only an event name and does not use params. Values of i that are
                // not listed report nothing.
                AnalyticsUtils.trackEventName("b_sync_chinese_basic_answer_return_popup_confirm_click");
                break;
            case 7:
                StatsReporter.sendStats("se16", params, false);
                break;
        }
    }

    // 将带 @AttachViewId 注解的 public 字段绑定到对应的 View
    private void injectViews() {
        try {
            // getFields returns public fields only, inherited ones included, so non-public
            // annotated fields are never bound.
            Field[] fields = getClass().getFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(AttachViewId.class)) {
                        AttachViewId attachViewId = field.getAnnotation(AttachViewId.class);
                        int resId = attachViewId.value();
                        // Ids of zero or below are skipped and leave the field untouched.
                        if (resId > 0) {
                            field.setAccessible(true);
                            // findViewById on the root view returns null for an id it cannot find,
                            // and that null is stored into the field.
                            field.set(this, this.getView().findViewById(resId));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
