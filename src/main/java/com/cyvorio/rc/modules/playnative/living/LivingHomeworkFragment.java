package com.cyvorio.rc.modules.playnative.living;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.utils.ApiUrls;

/**
 * Player of a lesson's daily exercise (scene 72 of MainPlayFragment): answered as a lesson's
 * questions are; after the hand-in the overview asks for its own result.
 */
public class LivingHomeworkFragment extends LivingPlayFragment {

    @Override
    protected DataResponse submit(String data) {
        return new RequestBuilder<DataResponse>().post(ApiUrls.getSubmitDayPracticeQuestionUrl(), null, data, new DataResponse());
    }
}
