/*
 * First step of password recovery: the user enters a phone number, and the request for a
 * verification code is sent to it. The next button is enabled only while the number, with dashes
 * removed, passes PhoneValidator. Tapping it runs the framework load cycle: onPreAction hides the
 * keyboard and shows a loading message, and onProcess requests the code. onGet then opens
 * SmsCodeFragment with the number, or onFail shows a mapped error toast.
 */
package com.cyvorio.rc.modules.login.forgetpwd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.KeyboardUtil;
import com.cyvorio.rc.commons.dialog.PhoneValidator;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;

/**
 * 手机验证
 */

public class PhoneInputFragment extends BaseFragment<MainNavigationFragment> {

    private CleanableEditText phoneEdit;
    private View nextButton;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_forgetpsd_phone, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        phoneEdit = (CleanableEditText) view.findViewById(R.id.forgetpwd_phone_edit);
        phoneEdit.setHint("你或者爸爸妈妈的手机号");
        // Limits input to 11 characters; the input type is set as a raw constant.
        phoneEdit.setMaxLength(11);
        phoneEdit.setLeftIcon(R.drawable.login_phone_icon);
        phoneEdit.setInputType(195);

        phoneEdit.addTextChangedListener(phoneWatcher);
        nextButton = view.findViewById(R.id.forgetpwd_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the load cycle that runs onPreAction, onProcess and then onGet or onFail.
                loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        });
        view.findViewById(R.id.forgetpwd_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void loadData(int actionType, int taskType, Object... items) {
        // Only delegates to the base class.
        super.loadData(actionType, taskType, items);
    }

    @Override
    public void onPreAction(int actionType,int taskType) {
        KeyboardUtil.hideKeyboard(getActivity(), phoneEdit);
        getLoadingView().showLoadingMessage("正在验证手机号码...");
    }

    @Override
    public DataResponse onProcess(int actionType,int taskType, Object... objects) {
        // The number is read from the field when the request is built.
        String url = ApiUrls.getForgetVerifyCodeUrl(phoneEdit.getText());
        DataResponse baseObject = new RequestBuilder<>().get(url, new DataResponse(), -1);
        return baseObject;
    }

    @Override
    public void onGet(int actionType,int taskType, DataResponse object, Object... items) {
        super.onGet(actionType,taskType,object, items);
        Bundle bundle = new Bundle();
        // Stored under key_phone_num, which SmsCodeFragment reads in onCreateImpl.
        bundle.putString("key_phone_num", phoneEdit.getText());
        showFragment((BaseFragment)Fragment.instantiate(getActivity(), SmsCodeFragment.class
                .getName(),bundle));
    }

    @Override
    public void onFail(int actionType,int taskType, DataResponse object, Object... items) {
        super.onFail(actionType,taskType, object, items);
        // Clears the loading view, then turns the raw result and error description into a
        // user-facing hint.
        showContent();
        KeyboardUtil.hideKeyboard(getActivity(), phoneEdit);
        String errMsg = ErrorCodeMapper.getInstance().getErrorHint(object.getRawResult(), object
                .getErrorDescription());
        Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
    }

    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // Dashes are stripped before validation, so a number typed with separators can still
            // enable the button.
            if(PhoneValidator.isValidPhone(phoneEdit.getText().replace("-", ""))){
                nextButton.setEnabled(true);
            }else {
                nextButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
