/*
 * Offers a choice between signing in and registering, and forwards the NPSS_USER_ID argument to
 * whichever fragment is opened. When that id is non-empty, both buttons are relabelled for binding
 * an existing account or completing a new one. Back finishes the activity.
 */
package com.cyvorio.rc.modules.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.SimpleFragment;
import com.cyvorio.rc.modules.login.forgetpwd2.RegisterFragment;
import com.cyvorio.rc.student.pk.R;

public class SelectLoginFragment extends SimpleFragment {
	private TextView loginButton;
	private TextView registButton;

	private String userId;

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_select_login_regist, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		loginButton = (TextView) view.findViewById(R.id.login_btn);
		loginButton.setOnClickListener(clickListener);
		registButton = (TextView) view.findViewById(R.id.regist_btn);
		registButton.setOnClickListener(clickListener);

		updateButtons();
	}

	/**
	 * getArguments() must be non-null here, since the id is read without a check. userId is kept
	 * for the click handler.
	 */
	private void updateButtons() {
	    Bundle args = getArguments();
		userId = args.getString("NPSS_USER_ID");
        if (!TextUtils.isEmpty(userId)) {
            loginButton.setText("已有星火学堂账号,绑定");
            registButton.setText("新账号,完善信息");
        } else {
            loginButton.setText("登    录");
            registButton.setText("免费注册");
        }
	}

	/**
	 * Each click creates a new fragment with a new Bundle carrying userId, which is null when the
	 * argument lacked it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.regist_btn:
					RegisterFragment registerFragment = (RegisterFragment) Fragment.instantiate(getActivity(), RegisterFragment.class.getName());
					Bundle bundle = new Bundle();
					bundle.putString("NPSS_USER_ID", userId);
					registerFragment.setArguments(bundle);
					showFragment(registerFragment);
					break;
				case R.id.login_btn:
					LoginFragment fragment = (LoginFragment) Fragment.instantiate(getActivity(), LoginFragment.class.getName());
					Bundle bundle2 = new Bundle();
					bundle2.putString("NPSS_USER_ID", userId);
					fragment.setArguments(bundle2);
					showFragment(fragment);
					break;
			}
		}
	};
	/**
	 * Back on its first press, not on auto-repeat, finishes the whole activity instead of popping
	 * this fragment; other keys are left unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			getActivity().finish();
			consumed = true;
		}

		return consumed;
	}
}
