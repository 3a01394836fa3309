/*
 * Screen for the SMS-code step of sign-up. It shows the mobile number from the login service's
 * shared RegisterRequest and accepts a 4-digit code, typed by hand or filled in by an SMS
 * receiver. It then writes the code into that request and calls register. A 60-second countdown
 * keeps the resend link disabled; once it ends, tapping the link runs the framework load cycle,
 * where onProcess posts the verify-code request and onGet or onFail report the outcome. Register
 * callbacks arrive on a worker thread, so each one posts its UI work to the main thread, and
 * leaving the screen needs a confirmation.
 */
package com.cyvorio.rc.modules.login.forgetpwd2;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.utils.LocalBroadcastUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.LoginResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.KeyboardUtil;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.modules.util.DialogHelper.OnDialogItemSelectListener;
import com.cyvorio.rc.modules.login.account.LoginService;
import com.cyvorio.rc.modules.login.account.RegisterCallback;
import com.cyvorio.rc.modules.login.utils.SmsReceiver;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;
import com.cyvorio.rc.widgets.CountdownTimer;
import com.cyvorio.rc.widgets.ResizeLayout;

/**
 *
 * 忘记密码
 *
 */
public class ForgetPwdSmsFragment extends BaseFragment<MainNavigationFragment>{
	private LoginService loginService;
	private ResizeLayout resizeLayout;
	private View customerServiceLayout;
	private TextView customerServicePhone;
	private TextView phoneNumberText;
	private CleanableEditText smsCodeEdit;
	private TextView nextButton;
	private TextView remainTimeText;
	private CommonDialog serviceCallDialog;
	private SmsReceiver smsReceiver;
	private CountdownTimer countdownTimer;
	private String npssUserId;
	private boolean exitConfirmed;
	
	@Override
	public void onCreateImpl(Bundle bundle) {
		super.onCreateImpl(bundle);
		setSlideable(true);
		// The service is fetched as an activity system service; it holds the RegisterRequest that
		// this screen reads and completes.
		loginService = (LoginService) getActivity().getSystemService(
				"com.knownbox.wb.teacher_login_service");
		if (getArguments() != null) {
			// Optional argument that only changes the action button's label below.
			npssUserId = getArguments().getString("NPSS_USER_ID");
		}
	}
	
	@Override
	public View onCreateViewImpl(Bundle bundle) {
		View view = View.inflate(getActivity(), R.layout.fragment_forgetpsd_smscode, null);
		return view;
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		resizeLayout = (ResizeLayout) view.findViewById(R.id.forgetpwd_sms_code_layout);
		// When the layout shrinks, the customer-service block is hidden; when it grows back, the
		// block reappears after 200 ms.
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				if (h < oldh) {
					customerServiceLayout.setVisibility(View.GONE);
				} else {
					ThreadUtils.postDelayed(new Runnable() {
						@Override
						public void run() {
							customerServiceLayout.setVisibility(View.VISIBLE);
						}
					}, 200);
				}
			}
		});
		view.findViewById(R.id.forgetpwd_back_btn).setOnClickListener(clickListener);
		phoneNumberText = (TextView) view.findViewById(R.id.phone_number_text);
		phoneNumberText.setText("验证码已发送到手机：" +  loginService.getRegisterRequest().getMobile());

		//下一步
		nextButton = (TextView) view.findViewById(R.id.forgetpwd_next_btn);
		// A non-empty id shows the verify label, otherwise the register label is shown. The
		// NPSS_LOGIN_ERROR marker is cleared only after the label is chosen, so it still counts as
		// non-empty here.
		if (!TextUtils.isEmpty(npssUserId)) {
			nextButton.setText("验    证");
			if ("NPSS_LOGIN_ERROR".equalsIgnoreCase(npssUserId)) {
				npssUserId = "";
			}
		} else {
			nextButton.setText("注    册");
		}
		nextButton.setOnClickListener(clickListener);
		
		smsCodeEdit = (CleanableEditText) view.findViewById(R.id.forgetpwd_sms_code_edit);
		smsCodeEdit.setMaxLength(4);
		smsCodeEdit.setHint("输入4位验证码");
		smsCodeEdit.setLeftIcon(R.drawable.login_vcode_icon);
		smsCodeEdit.setInputType(195);
		smsCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Next is enabled only at exactly 4 characters, matching the length cap; for
				// example, 3 or 0 digits keep it disabled.
				nextButton.setEnabled(s.length() == 4);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		remainTimeText = (TextView) view.findViewById(R.id.remain_time_text);
		remainTimeText.setOnClickListener(clickListener);
		
		customerServiceLayout = view.findViewById(R.id.customer_service_layout);
		customerServicePhone = (TextView) view.findViewById(R.id.customer_service_phone);
		customerServicePhone.setText(Html.fromHtml("<u>400-123-4567</>"));
		customerServicePhone.setOnClickListener(clickListener);
		
		//读验证码
		smsReceiver = new SmsReceiver();
		// The receiver writes the code into the inner EditText, which triggers the watcher above
		// and can enable Next.
		smsReceiver.setSmsCodeView(smsCodeEdit.getEditText());

		IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		smsFilter.setPriority(800);
		// Registered through LocalBroadcastUtils and unregistered in onDestroyViewImpl.
		LocalBroadcastUtils.registerReceiver(smsReceiver, smsFilter);
		
		//开始计时
		countdownTimer = new CountdownTimer();
		// Starts as soon as the view is built; the listener disables the resend link until
		// onFinish.
		countdownTimer.setRemainingSeconds(60);
		countdownTimer.setListener(countdownListener);
		countdownTimer.start();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//返回
			case R.id.forgetpwd_back_btn:
				finish();
				break;
			//下一步
			case R.id.forgetpwd_next_btn:
				DensityUtils.hideSoftInput(getActivity());
				// The code must be stored in the shared request before register, because register
				// serialises that object on its worker thread.
				loginService.getRegisterRequest().setCode(smsCodeEdit.getText());
				loginService.register(registerCallback);
				break;
			// 重计时
			case R.id.remain_time_text:
				// Resend goes through loadDefaultData, which drives onProcess and then onGet or
				// onFail.
				loadDefaultData(UPDATE_TYPE_DEFAULT);
				break;
			// 呼叫400电话
			case R.id.customer_service_phone:
				callCustomerService();
				break;
			default:
				break;
			}
		}
	};
	
	private void callCustomerService() {
		// The dialog is built once and reused, and the isShown check keeps it from being shown
		// twice.
		if (serviceCallDialog == null) {
			serviceCallDialog = DialogHelper.showMessageDialog(getActivity(), "客服电话", 
					"拨打", "取消", customerServicePhone.getText().toString(), new OnDialogItemSelectListener() {
				@Override
				public void onItemSelected(BaseDialog dialog, int which) {
					// Choice 0 is the dial button: dashes and spaces are stripped from the shown
					// number to form the tel: URI. The dialog closes whichever button was pressed.
					if (which == 0) {
						String phone = customerServicePhone.getText().toString()
								.replace("-", "").replace(" ", "");
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						getActivity().startActivity(intent);
					}
					dialog.dismiss();
				}
			});
		}
		if (!serviceCallDialog.isShown()) {
			serviceCallDialog.show(this);
		}
	}

	private RegisterCallback registerCallback = new RegisterCallback() {
		@Override
		public void onStart() {
			// Callbacks come from LoginServiceImpl's worker thread, so view work is posted to the
			// UI thread.
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getLoadingView().showLoadingMessage("正在注册...");
				}
			});
		}
		
		@Override
		public void onSuccess(LoginResult loginResult) {
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showContent();
					ToastUtil.showToast(getActivity(), "注册成功");

					// After success, the grade-selection screen is shown with no arguments.
					GradeSelectFragment gradeSelectFragment = (GradeSelectFragment) Fragment.instantiate(
							getActivity(), GradeSelectFragment.class.getName(), null);
					showFragment(gradeSelectFragment);
				}
			});
			
		}
		
		@Override
		public void onFailure(final String msg) {
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showContent();
					// The toast shows the message the service chose, usually the mapped error
					// hint.
					ToastUtil.showToast(getActivity(), msg);
				}
			});
		}
	};
	
	private CountdownTimer.CountdownListener countdownListener = new CountdownTimer.CountdownListener() {
		@Override
		public void onStart(int seconds) {
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					remainTimeText.setEnabled(false);
				}
			});
		}
		
		@Override
		public void onTick(final int seconds) {
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each tick rewrites the text with the remaining seconds in the blue span
					// between two grey spans; for example, 42 appears as the highlighted number.
					remainTimeText.setText(Html.fromHtml("<font color='#c1c1c1'>将在</font>" +
							"<font color='#48c2ff'>" + seconds + "</font>" +
							"<font color='#c1c1c1'>秒内发送到手机</font>"));
				}
			});
		}
		
		@Override
		public void onFinish(int seconds) {
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					remainTimeText.setText(Html.fromHtml("<font color='#44cdfc'>重新获取验证码</font>"));
					// The resend link becomes clickable only here, so a resend can start only
					// after the previous countdown has finished.
					remainTimeText.setEnabled(true);
				}
			});
		}
	};
	
	@Override
	public DataResponse onProcess(int taskId, int lastViewIndex, Object... params) {
		// Requests a new code for the mobile number in the shared RegisterRequest; the response
		// decides whether onGet or onFail runs.
		String url = ApiUrls.getRegisterVerifyCodeUrl(loginService.getRegisterRequest().getMobile());
		DataResponse response = new RequestBuilder<DataResponse>().post(url, null, null, new DataResponse());
		return response;
	}
	
	@Override
	public void onGet(int taskId, int lastViewIndex, DataResponse response, Object... params) {
		super.onGet(taskId, lastViewIndex, response, params);
		//发送短信成功，重新计时
		String msg = "短信验证码已下发";
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		
		//重新计时
		countdownTimer = new CountdownTimer();
		countdownTimer.setRemainingSeconds(60);
		countdownTimer.setListener(countdownListener);;
		countdownTimer.start();
	}

	@Override
	public void onFail(int taskId, int lastViewIndex, DataResponse response, Object... params) {
		super.onFail(taskId, lastViewIndex, response, params);
		KeyboardUtil.hideKeyboard(getActivity(), smsCodeEdit);
		showContent();
		// Shows the hint mapped from the response's raw result and description.
		String msg = ErrorCodeMapper.getInstance().getErrorHint(response.getRawResult(), response.getErrorDescription());
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		// The countdown and SMS receiver stop with the view, so their callbacks do not touch views
		// that are gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		if (smsReceiver != null) {
			LocalBroadcastUtils.unregisterReceiver(smsReceiver);
		}
	}

	@Override
	public void finish() {
		KeyboardUtil.hideKeyboard(getActivity(), smsCodeEdit);
		// The back button goes through here. The first call only asks for confirmation, and
		// choosing option 0 sets exitConfirmed and calls finish again, which then closes the
		// screen. Cancelling leaves the flag false, so the next back press asks again.
		if (exitConfirmed) {
			super.finish();
		} else {
			OnDialogItemSelectListener listener = new OnDialogItemSelectListener() {
				@Override
				public void onItemSelected(BaseDialog dialog, int which) {
					dialog.dismiss();
					if (which == 0) {
						exitConfirmed = true;
						finish();
					}
				}
			};
			DialogHelper.showMessageDialog(getActivity(), "", "确定", "取消", "验证码短信可能略有延迟，确定返回并重新开始吗？", 
					listener).show(this);
		}
	}
}
