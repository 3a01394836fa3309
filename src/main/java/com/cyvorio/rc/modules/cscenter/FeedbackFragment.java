/*
 * Collects a suggestion typed by the pupil and posts it to the feedback address. A tap on submit
 * checks the trimmed text, disables the button and starts the framework load, which calls
 * onProcess to build and send the request. On success, onGet thanks the pupil and closes the page;
 * on failure, onFail turns the button back on so the pupil can try again. The edit text is read
 * once to validate and again in onProcess, so whatever it holds when the request is built is what
 * gets sent.
 */
package com.cyvorio.rc.modules.cscenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The pupil's suggestion to the service team ("建议" on the customer centre): the text is sent to
 * the feedback address with the common parameters, and the page closes once it is taken.
 */
public class FeedbackFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.title_back)
    private TextView backText;
    @AttachViewId(R.id.feedback_content)
    private EditText contentEdit;
    @AttachViewId(R.id.feedback_submit)
    private TextView submitText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_feedback, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backText.setOnClickListener(clickListener);
        submitText.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both the back and submit views, and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.title_back) {
                finish();
            } else if (v.getId() == R.id.feedback_submit) {
                // Trimming first means text of only spaces or newlines counts as empty, so the
                // pupil gets the prompt and no request is made.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    ToastUtil.showToast(getActivity(), "请输入你的建议");
                    return;
                }
                // Disabling the button before the load stops a second tap from sending the same
                // suggestion while the request is in flight. Only onFail turns it back on, since
                // success closes the page.
                submitText.setEnabled(false);
                loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        }
    };

    @Override
    public DataResponse onProcess(int action, int updateType, Object... params) {
        // Starts empty, so if building the JSON throws, the post still goes out with an empty data
        // value instead of stopping here.
        String data = "";
        try {
            JSONObject json = ApiUrls.buildCommonParams();
            json.put("content", contentEdit.getText().toString().trim());
            data = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole JSON travels as a single form field named data.
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new NameValuePair("data", data));
        return new RequestBuilder<>().post(ApiUrls.getFeedbackUrl(), null, list, new DataResponse());
    }

    @Override
    public void onGet(int action, int updateType, DataResponse result, Object... params) {
        super.onGet(action, updateType, result, params);
        ToastUtil.showToast(getActivity(), "感谢你的建议");
        finish();
    }

    @Override
    public void onFail(int action, int updateType, DataResponse result, Object... params) {
        super.onFail(action, updateType, result, params);
        submitText.setEnabled(true);
        ToastUtil.showToast(getActivity(), "提交失败，请稍后再试");
    }
}
