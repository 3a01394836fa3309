package com.cyvorio.rc.modules.playnative.living;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.TestIdInfo;
import com.cyvorio.rc.base.utils.ApiUrls;

/**
 * Player of a grade's live-class contest (scene 71 of MainPlayFragment): answered as a lesson's
 * questions are; its hand-in names the test whose result page comes next.
 */
public class LivingEvaluateFragment extends LivingPlayFragment {

    @Override
    protected DataResponse submit(String data) {
        return new RequestBuilder<TestIdInfo>().post(ApiUrls.getPostTestSubmitUrl(), null, data, new TestIdInfo());
    }
}
