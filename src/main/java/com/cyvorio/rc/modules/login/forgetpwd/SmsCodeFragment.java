/*
 * Second step of password recovery: the user enters the 4-digit code sent to the number passed in
 * key_phone_num. An SmsReceiver fills the field from incoming SMS, and a 60-second CountdownTimer
 * keeps the resend link disabled until it finishes. The click listener issues loadData actions:
 * onProcess picks the request URL from the action, and onGet either restarts the timer or opens
 * ResetPasswordFragment with the phone and code. Leaving is guarded by finish, which asks for
 * confirmation until finishAllowed is set. onDestroyViewImpl cancels the timer and unregisters the
 * receiver that onViewCreatedImpl set up.
 */
package com.cyvorio.rc.modules.login.forgetpwd;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.LocalBroadcastUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.KeyboardUtil;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.login.utils.SmsReceiver;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;
import com.cyvorio.rc.widgets.CountdownTimer;
import com.cyvorio.rc.widgets.ResizeLayout;

/**
 * 手机验证码
 */

public class SmsCodeFragment extends BaseFragment<MainNavigationFragment> {

    private ResizeLayout rootLayout;
    private String phoneNumber;
    private TextView phoneText;
    private TextView countdownText;
    private CleanableEditText codeEdit;
    private View nextButton;

    private View serviceLayout;
    private TextView servicePhoneText;

    private CountdownTimer countdown;
    private SmsReceiver smsReceiver;
    private CommonDialog dialog;

    /**
     * Set only after the user confirms leaving, so the next finish call goes through.
     */
    private boolean finishAllowed = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle bundle = getArguments();
        // phoneNumber stays null when the key is missing, and both requests would then carry null.
        if(bundle != null && bundle.containsKey("key_phone_num")) {
            phoneNumber = bundle.getString("key_phone_num");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_forgetpsd_smscode, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        rootLayout = (ResizeLayout) view.findViewById(R.id.forgetpwd_sms_code_layout);
        rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int l, int t, int oldl, int oldt) {
                if( t < oldt ) { //键盘展示
                    serviceLayout.setVisibility(View.GONE);
                } else { //键盘隐藏 稍微延迟展示服务电话
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            serviceLayout.setVisibility(View.VISIBLE);
                        }
                    },200);
                }
            }
        });

        view.findViewById(R.id.forgetpwd_back_btn).setOnClickListener(clickListener);
        phoneText = (TextView) view.findViewById(R.id.phone_number_text);
        phoneText.setText("验证码已发送到手机：" + phoneNumber);

        nextButton = view.findViewById(R.id.forgetpwd_next_btn);
        nextButton.setOnClickListener(clickListener);
        codeEdit = (CleanableEditText) view.findViewById(R.id.forgetpwd_sms_code_edit);
        // The code is exactly four characters; the next button is enabled only at length 4.
        codeEdit.setMaxLength(4);
        codeEdit.setHint("输入4位验证码");
        codeEdit.setLeftIcon(R.drawable.login_vcode_icon);
        codeEdit.setInputType(195);

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                nextButton.setEnabled(charSequence.length() == 4);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        countdownText = (TextView) view.findViewById(R.id.remain_time_text);
        countdownText.setOnClickListener(clickListener);

        serviceLayout = view.findViewById(R.id.customer_service_layout);
        servicePhoneText = (TextView) view.findViewById(R.id.customer_service_phone);
        // Shows the service number underlined; callCustomerService later reads this same text to
        // dial it.
        servicePhoneText.setText(Html.fromHtml("<u>400-555-0100</>"));
        servicePhoneText.setOnClickListener(clickListener);

        smsReceiver = new SmsReceiver();
        // The receiver writes into the code field's EditText; it is registered here and
        // unregistered in onDestroyViewImpl.
        smsReceiver.setSmsCodeView(codeEdit.getEditText());
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(800);
        LocalBroadcastUtils.registerReceiver(smsReceiver, filter);

        countdown = new CountdownTimer();
        // The countdown starts as soon as the view exists, covering the code the previous screen
        // asked for.
        countdown.setRemainingSeconds(60);
        countdown.setListener(countdownCallback);
        countdown.start();
    }

    private void callCustomerService() {
        // Dismisses an earlier dialog so repeated taps do not stack dialogs.
        if (dialog != null && dialog.isInited()) {
            dialog.dismiss();
        }

        dialog = DialogHelper.showMessageDialog(getActivity(), "客服电话", "拨打",
                "取消", servicePhoneText.getText().toString(), new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog baseDialog, int which) {
                        // Choice 0 places the call; every choice dismisses the dialog.
                        if (which == 0) {
                            String number = servicePhoneText.getText().toString();

                            // Dashes and spaces are removed for the tel: URI. ACTION_CALL dials
                            // directly, which Android allows only with the CALL_PHONE permission.
                            number = number.replace("-", "");
                            number = number.replace(" ", "");
                            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
                            getActivity().startActivity(intent);
                        }
                        baseDialog.dismiss();
                    }
                });

        if (!dialog.isShown()) {
            dialog.show(this);
        }
    }

    @Override
    public void onPreAction(int actionType,int taskType) {
        if(actionType == 1) {
            getLoadingView().showLoadingMessage("正在获取短信验证码...");
        }
        // Action 1 resends the code and action 2 checks it; the click listener issues them as
        // loadData(1,UPDATE_TYPE_DEFAULT) and loadData(2,UPDATE_TYPE_DEFAULT).
        if(actionType == 2) {
            getLoadingView().showLoadingMessage("验证中请稍候...");
        }
    }

    @Override
    public DataResponse onProcess(int actionType,int taskType, Object... objects) {
        // Only actions 1 and 2 set a URL.
        String url = null;
        if(actionType == 1) {
            url = ApiUrls.getForgetVerifyCodeUrl(phoneNumber);
        }
        if(actionType == 2) {
            // The check sends the phone number together with the code currently in the field.
            url = ApiUrls.getForgetCheckVerifyCodeUrl(phoneNumber, codeEdit.getText());
        }
        DataResponse baseObject = new RequestBuilder<>().get(url, new DataResponse(), -1);
        return baseObject;
    }

    @Override
    public void onGet(int actionType,int taskType, DataResponse object, Object... items) {
        super.onGet(actionType,taskType,object, items);
        KeyboardUtil.hideKeyboard(getActivity(), codeEdit);
        if(actionType == 1) {
            Toast.makeText(getActivity(), "短信验证码已下发", Toast.LENGTH_SHORT).show();
            // A successful resend starts a fresh 60-second timer, whose onStart disables the
            // resend link again.
            countdown = new CountdownTimer();
            countdown.setRemainingSeconds(60);
            countdown.setListener(countdownCallback);
            countdown.start();
        }

        if(actionType == 2) {
            // Reuses this fragment's own arguments, so the reset screen receives both
            // key_phone_num and key_sms_code.
            Bundle bundle = getArguments();
            bundle.putString("key_sms_code", codeEdit.getText());
            showFragment((BaseFragment)Fragment.instantiate(getActivity(), ResetPasswordFragment
                    .class.getName(),bundle));
        }
    }

    @Override
    public void onFail(int actionType,int taskType, DataResponse object, Object... items) {
        super.onFail(actionType,taskType, object, items);
        KeyboardUtil.hideKeyboard(getActivity(), codeEdit);
        // Clears the loading view and shows the mapped error hint, the same way as on the phone
        // screen.
        showContent();
        String errMsg = ErrorCodeMapper.getInstance().getErrorHint(object.getRawResult(), object
                .getErrorDescription());
        Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Cancelling the timer stops its callbacks from updating views after the view is gone.
        if(countdown != null) {
            countdown.cancel();
        }
        if(smsReceiver != null) {
            LocalBroadcastUtils.unregisterReceiver(smsReceiver);
        }
    }

    @Override
    public void finish() {
        KeyboardUtil.hideKeyboard(getActivity(), codeEdit);
        if (finishAllowed) {
            super.finish();
        } else {
            DialogHelper.showMessageDialog(getActivity(), "",
                    "确定", "取消", "验证码短信可能略有延迟，确定返回并重新开始吗？",
                    new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog baseDialog, int which) {
                            baseDialog.dismiss();

                            if (which == 0) {
                                finishAllowed = true;
                                finish();
                            }
                        }
                    }).show(this);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.forgetpwd_back_btn:
                    finish();
                    break;
                case R.id.forgetpwd_next_btn:
                    // Next runs action 2 (check); the countdown text runs action 1 (resend) and
                    // can only be tapped once the timer has enabled it.
                    loadData(2,UPDATE_TYPE_DEFAULT);
                    break;
                case R.id.remain_time_text:
                    loadData(1,UPDATE_TYPE_DEFAULT);
                    break;
                case R.id.customer_service_phone:
                    callCustomerService();
                    break;
            }
        }
    };

    /**
     * Each callback posts to the UI thread, so the view changes run there whatever thread the
     * timer reports from.
     */
    private CountdownTimer.CountdownListener countdownCallback = new CountdownTimer.CountdownListener() {
        @Override
        public void onStart(int time) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The resend link is disabled while counting down.
                    countdownText.setEnabled(false);
                }
            });
        }

        @Override
        public void onTick(final int time) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each tick shows the remaining seconds in the link text.
                    countdownText.setText(
                            Html.fromHtml("<font color='#c1c1c1'>" + "将在" + "</font><font color='#48c2ff'>"
                                    + time + "</font><font color='#c1c1c1'>" + "秒内发送到手机"
                                    + "</font>"));
                }
            });
        }

        @Override
        public void onFinish(int time) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the countdown ends, the text becomes the resend prompt and is enabled,
                    // so a tap issues action 1.
                    countdownText.setText(
                            Html.fromHtml("<font color='#44cdfc'>" + "重新获取验证码"
                                    + "</font>"));
                    countdownText.setEnabled(true);
                }
            });
        }
    };
}
