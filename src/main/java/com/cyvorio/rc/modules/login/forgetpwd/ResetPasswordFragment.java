/*
 * Lets the user enter a new password twice and submits it together with a phone number and SMS
 * code taken from the fragment arguments. One TextWatcher, attached to both fields, keeps the next
 * button enabled only while both entries pass PhoneValidator.isValidPassword. Equality is checked
 * only when the button is tapped. A match starts loadDefaultData; the request is built in
 * onProcess and its outcome arrives in onGet or onFail. Success shows a toast, hides the keyboard
 * and calls removeAllFragment; failure restores the content and shows a hint mapped from the error
 * code.
 */
package com.cyvorio.rc.modules.login.forgetpwd;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.KeyboardUtil;
import com.cyvorio.rc.commons.dialog.PhoneValidator;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 设置密码页面
 */
public class ResetPasswordFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Each field's watcher reads both of these fields, so an edit in either one re-evaluates the
     * button from both values.
     */
    private CleanableEditText passwordEdit, confirmEdit;
    private View nextButton;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(),
                R.layout.fragment_forgetpsd_updatepsd, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.forgetpwd_back_btn).setOnClickListener(
                clickListener);

        // Assigned before decorateEditText attaches the watchers, because the watcher dereferences
        // nextButton on the first text change.
        nextButton = view.findViewById(R.id.forgetpwd_next_btn);
        nextButton.setOnClickListener(clickListener);

        passwordEdit = (CleanableEditText) view
                .findViewById(R.id.forgetpwd_pass_edit);
        passwordEdit.setHint("填写6-20位字符组成的密码");
        decorateEditText(passwordEdit);

        confirmEdit = (CleanableEditText) view
                .findViewById(R.id.forgetpwd_pass_again_edit);
        confirmEdit.setHint("再次输入新密码");
        decorateEditText(confirmEdit);
    }

    /**
     * Gives a field the shared password setup: icon, show-password eye, a 20-character cap, masked
     * text input, a character whitelist and the watcher that drives nextButton.
     */
    private void decorateEditText(CleanableEditText editText) {
        editText.setLeftIcon(R.drawable.login_password_icon);
        editText.setIsShowEye(true);
        editText.setMaxLength(20);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // A whitelist of 62 characters: the ten digits plus the 26 lower-case and 26 upper-case
        // ASCII letters.
        editText.setDigist("1234567890qwertyuiopasdfghjklzxcvbnm" + "QWERTYUIOPASDFGHJKLZXCVBNM");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks format only, never equality; for example "abc123" and "abc124" both pass,
                // so the button enables and the mismatch is caught in onClick.
                nextButton.setEnabled(PhoneValidator.isValidPassword(passwordEdit.getText())
                        && PhoneValidator.isValidPassword(confirmEdit.getText()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.forgetpwd_next_btn:// 下一步
                    // On a mismatch nothing is sent: the keyboard is closed from both fields,
                    // since either may hold focus, and a toast asks for re-entry.
                    if (passwordEdit.getText().equals(confirmEdit.getText())) {
                        loadDefaultData(UPDATE_TYPE_DEFAULT);
                    } else {
                        KeyboardUtil.hideKeyboard(passwordEdit);
                        KeyboardUtil.hideKeyboard(confirmEdit);
                        Toast.makeText(getActivity(), "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.forgetpwd_back_btn: // 返回
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onPreAction(int action, int loadtype) {
        getLoadingView().showLoadingMessage("正在验证手机号码...");
    }

    @Override
    public DataResponse onProcess(int action, int loadType, Object... results) {
        String url = ApiUrls.getForgetModifyPasswordUrl();
        JSONObject jsonObject = null;
        try {
            jsonObject = ApiUrls.buildCommonParams();
            jsonObject.put("token", AppUtils.getUserName());
            jsonObject.put("transaction","forgotPassword");
            // Arguments must carry key_phone_num and key_sms_code; a missing key makes getString
            // return null for mobile or passwordCode.
            jsonObject.put("mobile", getArguments().getString("key_phone_num")); // 手机号
            jsonObject.put("passwordCode", getArguments().getString("key_sms_code"));
            jsonObject.put("newPassword", passwordEdit.getText()); // 新密码
        } catch (Exception e) {
        }
        // If buildCommonParams throws, jsonObject stays null and data is posted as an empty
        // string; if a later put throws, the fields added so far are still sent.
        ArrayList<NameValuePair> postList = new ArrayList<NameValuePair>();
        // The JSON travels as the text of a single form field named data.
        postList.add(new NameValuePair("data", jsonObject != null ? jsonObject.toString() : ""));
        return new RequestBuilder<DataResponse>().post(url, null, postList, new DataResponse());
    }

    @Override
    public void onGet(int action, int loadType, DataResponse response, Object... results) {
        super.onGet(action, loadType, response, results);
        Toast.makeText(getActivity(), "密码重置成功", Toast.LENGTH_SHORT).show();
        KeyboardUtil.hideKeyboard(getActivity(), confirmEdit);
        removeAllFragment();
    }

    @Override
    public void onFail(int action, int loadType, DataResponse response, Object... results) {
        super.onFail(action, loadType, response, results);
        // showContent replaces the loading view from onPreAction so the form can be used again.
        showContent();
        KeyboardUtil.hideKeyboard(getActivity(), confirmEdit);
        // The raw result code and the server description go to ErrorCodeMapper, which picks the
        // hint shown in the toast.
        String message = ErrorCodeMapper.getInstance().getErrorHint(response.getRawResult(), response.getErrorDescription());
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
