/*
 * Drives a registration form for name, phone and password, or an info-completion form when an
 * NPSS_USER_ID argument is present. Name and phone are checked with the server while being typed
 * (action 3 and action 1), and the results land in usernameVerified and phoneVerified.
 * validateInput combines those flags with local rules to enable the next button. Next either
 * offers the existing-account dialog or confirms the phone, fills loginService's register request
 * and runs action 2 to request an SMS code. A successful action 2 opens ForgetPwdSmsFragment with
 * the returned code info and the user id; onFail routes failures by raw result code.
 */
package com.cyvorio.rc.modules.login.forgetpwd2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.MobileCodeInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.PhoneValidator;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.login.LoginFragment;
import com.cyvorio.rc.modules.login.account.LoginService;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;

/**
 * 注册/完善信息页面
 */
public class RegisterFragment extends BaseFragment<MainNavigationFragment> {

    private CleanableEditText usernameEdit;
    private CleanableEditText phoneEdit;
    private CleanableEditText passwordEdit;
    private View nextButton;

    /**
     * Set only by a successful action 1; cleared when the typed phone becomes invalid or action 1
     * fails.
     */
    private boolean phoneVerified;
    /**
     * Set only by a successful action 3; cleared when the name leaves the 2 to 10 character range
     * or action 3 fails.
     */
    private boolean usernameVerified;
    /**
     * Set whenever the existing-account dialog is shown; cleared only by the generic branch of
     * onFail.
     */
    private boolean accountExists;

    private LoginService loginService;
    /**
     * Stays null when there are no arguments; forwarded to both the SMS page and the login page.
     */
    private String userId;
    private TextView titleText;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        if (getArguments() != null) {
            userId = getArguments().getString("NPSS_USER_ID");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_regist_account,
                null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleText = (TextView) view.findViewById(R.id.tv_resister_title);
        // A non-empty user id selects the completion title instead of the registration title.
        if (!TextUtils.isEmpty(userId)) {
            titleText.setText("1、完善信息");
        } else {
            titleText.setText("1、填写注册信息");
        }

        view.findViewById(R.id.forgetpwd_back_btn).setOnClickListener(clickListener);

        usernameEdit = (CleanableEditText) view.findViewById(R.id.register_username_edt);
        usernameEdit.setHint("填写学生姓名");
        usernameEdit.setMaxLength(10);
        usernameEdit.setLeftIcon(R.drawable.login_username_icon);
        usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        usernameEdit.addInputFilter(new CleanableEditText.RegexInputFilter());
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lengths outside 2 to 10 clear the flag locally with no request. For example, a
                // one-character name sends nothing, while a two-character name starts the action 3
                // check, as does every further keystroke that stays in range.
                if (TextUtils.isEmpty(s.toString()) || s.length() < 2 || s.length() > 10) {
                    usernameVerified = false;
                    validateInput();
                } else {
                    // Until the reply arrives, usernameVerified keeps its earlier value.
                    loadData(3, 2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneEdit = (CleanableEditText) view.findViewById(R.id.register_phoneNum_edt);
        phoneEdit.setHint("你或者爸爸妈妈的手机号");
        phoneEdit.setMaxLength(11);
        phoneEdit.setLeftIcon(R.drawable.login_phone_icon);
        phoneEdit.setInputType(195);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A well-formed number starts the action 1 check; phoneVerified is not cleared
                // first, so it keeps its earlier value until the reply.
                if (PhoneValidator.isValidPhone(s.toString())) {
                    loadData(1, 2);
                } else {
                    phoneVerified = false;
                    validateInput();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEdit = (CleanableEditText) view.findViewById(R.id.register_pwd_edt);
        passwordEdit.setHint("填写6-20位字符组成的密码");
        passwordEdit.setLeftIcon(R.drawable.login_password_icon);
        passwordEdit.setIsShowEye(true);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setMaxLength(20);
        // The password has no server check; its watcher only reruns validateInput.
        passwordEdit.addTextChangedListener(textWatcher);

        nextButton = view.findViewById(R.id.regist_next_btn);
        nextButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.forgetpwd_back_btn) { // 返回
                finish();
            } else if (i == R.id.regist_next_btn) { // 下一步

                // The keyboard closes before any dialog opens; invalid input stops here, with the
                // button already disabled by validateInput.
                DensityUtils.hideSoftInput(getActivity());
                if (!validateInput()) {
                    return;
                }
                // Once the existing-account dialog has appeared, later taps reopen it instead of
                // sending a code, unless the phone has since passed action 1.
                if (accountExists && !phoneVerified) {
                    showExistingAccountDialog();
                } else {
                    showPhoneConfirmDialog();
                }
            }
        }
    };

    private void showPhoneConfirmDialog() {
        DialogHelper.showMessageDialog(getActivity(),
                "确认手机号码", "确认", "取消",
                "我们将发送验证码短信到这个号码：\n"
                        + phoneEdit.getText(), new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int itemIndex) {
                        // Only item 0 proceeds; every choice dismisses the dialog.
                        if (itemIndex == 0) {
                            // Without a network nothing is sent and a toast is shown instead.
                            if (NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
                                String userId = RegisterFragment.this.userId;
                                // The NPSS_LOGIN_ERROR value, matched ignoring case, becomes an
                                // empty string in the register request only; the field keeps it,
                                // and it is still passed on to the next pages.
                                if ("NPSS_LOGIN_ERROR".equalsIgnoreCase(RegisterFragment.this.userId)) {
                                    userId = "";
                                }
                                // The register request is filled from the form before action 2, so
                                // it holds the values the code was requested for.
                                loginService.getRegisterRequest().setMobile(phoneEdit.getText()).
                                        setPassword(passwordEdit.getText()).
                                        setUsername(usernameEdit.getText()).
                                        setNpssUserId(userId);
                                loadData(2, 0);
                            } else {
                                ToastUtil.showToast(getContext(), "当前无网络");
                            }
                        }
                        dialog.dismiss();

                    }
                }).show(RegisterFragment.this);
    }

    /**
     * 指定验证方式，但是验证不通过不提示，同时返回验证结果
     */
    private boolean validateInput() {
        String username = usernameEdit.getText();
        String password = passwordEdit.getText();
        // Checks run in order and stop at the first failure, disabling the button; the name needs
        // both server acceptance and a length of 2 to 10.
        if (!usernameVerified || username.length() < 2 || username.length() > 10) {
            nextButton.setEnabled(false);
            return false;
        }
        // Either a passed server check or a well-formed number is enough, so a valid number whose
        // action 1 reply is still pending already passes.
        if (!phoneVerified && !PhoneValidator.isValidPhone(phoneEdit.getText())) {
            nextButton.setEnabled(false);
            return false;
        }
        if (!PhoneValidator.isValidPassword(password)) {
            nextButton.setEnabled(false);
            return false;
        }
        // Reaching here means all three checks passed; the click handler uses the return value to
        // decide whether to continue.
        nextButton.setEnabled(true);
        return true;
    }

    /**
     * Attached only to the password field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateInput();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public DataResponse onProcess(int action, int loadType, Object... results) {
        // Read once for both phone-based actions; action 3 uses the name instead.
        String phone = phoneEdit.getText();
        if (action == 1) {
            String url = ApiUrls.getRegisterMobileExistsUrl(phone);
            return new RequestBuilder<DataResponse>().get(url,
                    new DataResponse(),-1L);
        } else {
            String nickname = usernameEdit.getText();
            if (action == 3) {
                String url = ApiUrls.getCheckIllegalInfoUrl(nickname);
                return new RequestBuilder<DataResponse>().get(url, new DataResponse(), -1);
            } else if (action == 2) {
                String url = ApiUrls.getRegisterVerifyCodeUrl(phone);
                // Parsed as MobileCodeInfo so onGet can cast the action 2 response.
                return new RequestBuilder<DataResponse>().get(url,
                        new MobileCodeInfo(), -1);
            }
        }
        // Any other action falls back to the base implementation.
        return super.onProcess(action, loadType, results);
    }

    @Override
    public void onGet(int action, int loadType, DataResponse response,
                      Object... results) {
        super.onGet(action, loadType, response, results);
        // Each successful check sets its flag and re-evaluates the button at once.
        if (action == 1) {
            Toast.makeText(getActivity(), "手机号码可用", Toast.LENGTH_SHORT).show();
            phoneVerified = true;
            validateInput();
        }
        if (action == 3) {
            usernameVerified = true;
            validateInput();
        }
        if (action == 2) {
            // 跳转到短信验证页面
            MobileCodeInfo codeInfo = (MobileCodeInfo) response;
            Toast.makeText(getActivity(), "短信验证码已下发，请注意查收", Toast.LENGTH_SHORT).show();
            // The SMS page receives the code info under sms_code and the same user id this page
            // got.
            Bundle bundle = new Bundle();
            bundle.putSerializable("sms_code", codeInfo);
            bundle.putString("NPSS_USER_ID", userId);
            showFragment((ForgetPwdSmsFragment) Fragment
                    .instantiate(getActivity(), ForgetPwdSmsFragment.class.getName(), bundle));
        }
    }

    @Override
    public void onFail(int action, int loadType, DataResponse response, Object... results) {
        showContent();
        // A failed check clears its flag, so validateInput disables the button.
        if (action == 1) {
            phoneVerified = false;
            validateInput();
        }
        if (action == 3) {
            usernameVerified = false;
            validateInput();
        }
        // The raw result code selects the reaction; codes not listed below fall through to a toast
        // of the mapped hint and reset accountExists.
        String rawResult = response.getRawResult();
        String message = ErrorCodeMapper.getInstance().getErrorHint(rawResult, response.getErrorDescription());
        if ("20029".equals(rawResult)) {
            DialogHelper.showMessageDialog(getActivity(), "提示", "确定", null, message
                    , new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog dialog, int itemIndex) {
                            dialog.dismiss();
                        }
                    }).show(this);
        } else if (rawResult.equals("20002")) {
            // This code opens the existing-account dialog, which also sets accountExists.
            showExistingAccountDialog();
        } else if (rawResult.equals("10002")) {
            // 该错误码不做提示
        } else if (rawResult.equals("10001")) {
            Toast.makeText(getActivity(), "网络信号差，请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            accountExists = false;
            Toast.makeText(getActivity(), message,
                    Toast.LENGTH_SHORT).show();
        }
        // Base failure handling runs for every code except 20002, where only the dialog reacts.
        if (!rawResult.equals("20002")) {
            super.onFail(action, loadType, response, results);
        }
    }

    private void showExistingAccountDialog() {
        // Set before the dialog opens, so the next tap on next comes back here while the phone is
        // unverified.
        accountExists = true;
        DialogHelper.showMessageDialog(getActivity(),
                "手机号码已注册", "直接登录", "取消",
                "该手机号码已注册，请您直接登录",
                new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog,
                                               int itemIndex) {
                        /*登录页*/
                        if (itemIndex == 0) {
                            // Item 0 opens LoginFragment prefilled with the typed phone and the
                            // user id, then finish closes this page.
                            Bundle bundle = new Bundle();
                            bundle.putString("phoneNumber", phoneEdit.getText()
                                    .toString());
                            bundle.putString("NPSS_USER_ID",userId);
                            LoginFragment loginFragment = newFragment(
                                    getActivity(), LoginFragment.class);
                            loginFragment.setArguments(bundle);
                            showFragment(loginFragment);
                            finish();
                        }

                        // Dismissed for both choices.
                        dialog.dismiss();
                    }
                }).show(this);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Closes the soft keyboard when the view is torn down, in case a field still has focus.
        DensityUtils.hideSoftInput(getActivity());
    }
}
