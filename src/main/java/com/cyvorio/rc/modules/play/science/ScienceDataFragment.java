/*
 * Loads the question set for one science section: the section id is read from the fragment
 * arguments at creation, and each data request fetches it with a GET to the science questions URL
 * for that id, parsed into SectionQuestions.
 */
package com.cyvorio.rc.modules.play.science;

import android.os.Bundle;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.SectionQuestions;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.play.HomeworkPlayFragment;

public class ScienceDataFragment extends HomeworkPlayFragment {
    private String sectionId;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        sectionId = getArguments().getString("bundle_args_sectionId");
    }

    @Override
    public DataResponse onProcess(int type, int updateType, Object... objects) {
        String url = ApiUrls.getScienceQuestionsUrl(sectionId);
        return new RequestBuilder<SectionQuestions>().get(url, new SectionQuestions(), -1);
    }

}
