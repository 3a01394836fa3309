/*
 * Reads the HomeworkDetail2 stored under "bundle_args_question_info" in its arguments and passes
 * it to notifySuccess as soon as the view is created, after the base setup.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.modules.playnative.base.loading.LoadDataFragment;

public class CorrectNotebookQuestionFragment extends LoadDataFragment {
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        HomeworkDetail2 homeworkDetail2 = (HomeworkDetail2) getArguments().getSerializable("bundle_args_question_info");
        notifySuccess(homeworkDetail2);
    }
}
