/*
 * Shows a phone-and-password sign-in screen that can also sign in with a stored token for a
 * previously used account. Edits in either field run textWatcher. It enables submit only for a
 * valid phone and a non-empty password, and it drops any token mode. The submit button or Enter
 * calls login() or ticketLogin(), chosen by loginMode. Both hand off to LoginService after a 500
 * ms delay, and the callbacks clear WebView cookies, save the account to preferences and the user
 * table, then restore the screen. On first resume, a dropdown of stored accounts is built and
 * filled by loadAccountsTask, which may prefill the fields and switch to token mode.
 */
package com.cyvorio.rc.modules.login;

import com.solsabex.framework.network.NetworkProvider;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.LoginResult;
import com.cyvorio.rc.base.database.dao.UserDao;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.KeyboardUtil;
import com.cyvorio.rc.commons.dialog.PhoneValidator;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.login.account.LoginCallback;
import com.cyvorio.rc.modules.login.account.LoginService;
import com.cyvorio.rc.modules.login.forgetpwd.PhoneInputFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableChosenEditText;
import com.cyvorio.rc.widgets.CleanableEditText;
import com.cyvorio.rc.widgets.ResizeLayout;

import java.util.List;

/**
 * Session state lives in fields shared by the listeners and callbacks. loginMode picks the submit
 * path, selectedUser supplies the token in token mode, and userId is sent with password login.
 */
public class LoginFragment extends BaseFragment<MainNavigationFragment> {
    private LoginService loginService;
    private CleanableChosenEditText phoneEdit;
    private CleanableEditText passwordEdit;
    private TextView submitButton;
    private ResizeLayout resizeLayout;
    /**
     * Comes from the NPSS_USER_ID argument; onViewCreatedImpl may blank it.
     */
    private String userId;
    private AppCompatCheckBox rememberCheckBox;
    private PopupWindow accountPopup;
    private ListView accountList;
    /**
     * The account whose token ticketLogin() sends; set by loadAccountsTask from the last_account
     * preference, or by picking a row in the dropdown.
     */
    private UserItem selectedUser;

    /**
     * Switched to 1 only when a chosen account has a token, and set back to 0 by the next text
     * change in either field.
     */
    private int loginMode = 0;//0:password 1:ticket

    private AccountAdapter accountAdapter;
    /**
     * Makes onResumeImpl build the popup only once, which also keeps loadAccountsTask from running
     * twice; an AsyncTask instance throws if executed a second time.
     */
    private boolean popupShown = false;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // The host activity must answer this service name; login() and ticketLogin() use
        // loginService without a null check.
        loginService = (LoginService) getActivity().getSystemService(
                "com.knownbox.wb.teacher_login_service");
        if (getArguments() != null) {
            userId = getArguments().getString("NPSS_USER_ID");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_login, null);
    }

    @Override
    public void onViewCreatedImpl(final View view, Bundle savedInstanceState) {
        view.findViewById(R.id.login_back_btn).setOnClickListener(
                clickListener);
        phoneEdit = (CleanableChosenEditText) view.findViewById(R.id.login_phone_edit);
        phoneEdit.setHint("手机号码");
        phoneEdit.setMaxLength(11);
        phoneEdit.setIsShowArrow(false);
        phoneEdit.setLeftIcon(R.drawable.login_phone_icon);
        phoneEdit.getEditText().setTextColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
        phoneEdit.getEditText().setHintTextColor(Color.parseColor("#c1c1c1"));
        phoneEdit.getEditText().setOnKeyListener(keyListener);
        phoneEdit.setInputType(195);
        phoneEdit.addTextChangedListener(textWatcher);
        // Arrow taps toggle the account dropdown; until onResumeImpl has built accountPopup, a tap
        // does nothing.
        phoneEdit.setHandleWindowListener(new CleanableChosenEditText.HandleWindowListener() {
            @Override
            public void onHandleWindow() {
                if (accountPopup != null) {
                    if (accountPopup.isShowing()) {
                        dismissPopup();
                    } else {
                        showPopup();
                    }
                }
            }
        });

        passwordEdit = (CleanableEditText) view.findViewById(R.id.login_password_edit);
        passwordEdit.setHint("密码");
        passwordEdit.setLeftIcon(R.drawable.login_password_icon);
        passwordEdit.setIsShowEye(true);
        passwordEdit.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setMaxLength(20);
        passwordEdit.addTextChangedListener(textWatcher);
        passwordEdit.getEditText().setTextColor(getActivity().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
        passwordEdit.getEditText().setHintTextColor(Color.parseColor("#c1c1c1"));
        passwordEdit.getEditText().setOnKeyListener(keyListener);

        submitButton = (TextView) view.findViewById(R.id.login_submit_btn);
        submitButton.setOnClickListener(clickListener);
        // A non-empty userId means this screen binds an account to that id, so the label changes.
        // The NPSS_LOGIN_ERROR marker still gets the bind label, but it is cleared so
        // loginWithPassword receives an empty id.
        if (!TextUtils.isEmpty(userId)) {
            submitButton.setText("绑    定");
            if ("NPSS_LOGIN_ERROR"
                    .equalsIgnoreCase(userId)) {
                userId = "";
            }
        } else {
            submitButton.setText("登    录");
        }
        rememberCheckBox = (AppCompatCheckBox) view.findViewById(R.id.preview_checkbox);


        // Starts unchecked; loadAccountsTask or a dropdown pick may check it later.
        rememberCheckBox.setChecked(false);

        view.findViewById(R.id.login_forget_password_txt).setOnClickListener(
                clickListener);
        resizeLayout = (ResizeLayout) view.findViewById(R.id.login_layout);
        // Touching the background hides the keyboard, and returning true consumes the touch.
        resizeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DensityUtils.hideSoftInput(getActivity());
                return true;
            }
        });
        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int i, int i1, int i2, int i3) {
            }
        });

        // A phoneNumber argument prefills the phone field; loadAccountsTask runs later on first
        // resume and may overwrite it with a remembered or last-used account.
        if (getArguments() != null) {
            String phoneNumber = getArguments().getString("phoneNumber");
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneEdit.getEditText().setText(phoneNumber);
            }
        }
    }

    /**
     * Returning false reports every key as not handled by this fragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }


    /**
     * Both fields share this watcher, so editing either one re-evaluates the submit button against
     * both values.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //手机号验证
            if (PhoneValidator.isValidPhone(phoneEdit.getText()) &&
                    passwordEdit.getText().length() >= 1) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }

            // An edit made in token mode leaves token mode: the password is cleared and the eye
            // toggle comes back, so changed input is never sent with the stored token. loginMode
            // is reset before the clear, so if that setText re-enters the watcher, this branch
            // does not run again. Example: picking a token account sets loginMode to 1; typing one
            // digit in the phone field sets it to 0 and empties the password.
            if (loginMode == 1) {
                loginMode = 0;
                passwordEdit.setText("");
                passwordEdit.setIsShowEye(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Submit chooses the password or token path from loginMode at click time.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.login_back_btn:
                    finish();
                    break;
                case R.id.login_submit_btn:
                    if (loginMode == 0) {
                        login();
                    } else {
                        ticketLogin();
                    }
                    break;
                case R.id.login_forget_password_txt:
                    // The keyboard is hidden before PhoneInputFragment is pushed, so it does not
                    // stay over the next screen.
                    KeyboardUtil.hideKeyboard(getActivity(), phoneEdit);
                    PhoneInputFragment fragment = (PhoneInputFragment) Fragment
                            .instantiate(getActivity(),
                                    PhoneInputFragment.class.getName());
                    showFragment(fragment);
                    break;
            }
        }
    };

    /**
     * Acts only on Enter key-up, so the down and up events of one press cannot submit twice. The
     * field is found through the parent of the inner EditText, which is the widget that carries
     * the layout id.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                switch (((View) v.getParent()).getId()) {
                    case R.id.login_phone_edit:
                        // From the phone field, an empty phone shows a toast and keeps focus
                        // there. An empty password only moves focus to it, with no message.
                        // Otherwise the submission follows loginMode.
                        if (TextUtils.isEmpty(phoneEdit.getText())) {
                            Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                            phoneEdit.getEditText().requestFocus();
                            return true;
                        }
                        if (TextUtils.isEmpty(passwordEdit.getText())) {
                            passwordEdit.getEditText().requestFocus();
                            return true;
                        }

                        if (loginMode == 0) {
                            login();
                        } else {
                            ticketLogin();
                        }
                        break;
                    case R.id.login_password_edit:
                        // The password field mirrors the phone field: its own emptiness gets the
                        // toast, and an empty phone only takes focus.
                        if (TextUtils.isEmpty(passwordEdit.getText())) {
                            Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
                            passwordEdit.getEditText().requestFocus();
                            return true;
                        }
                        if (TextUtils.isEmpty(phoneEdit.getText())) {
                            phoneEdit.getEditText().requestFocus();
                            return true;
                        }
                        if (loginMode == 0) {
                            login();
                        } else {
                            ticketLogin();
                        }
                        break;
                }
                // Reached after a submit, or when the parent matches neither field; in both cases
                // the Enter is reported as consumed.
                consumed = true;
            }

            return consumed;
        }
    };


    /**
     * Both fields are trimmed and captured before the delay, so edits made during the 500 ms are
     * not sent. When offline, only a toast is shown and the service is never called. The keyboard
     * is hidden first.
     */
    private void login() {
        final String account = phoneEdit.getText().trim();
        final String password = passwordEdit.getText().trim();

        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            ToastUtil.showToast(getActivity(), "网络连接异常");
        } else {

            DensityUtils.hideSoftInput(getActivity());

            ThreadUtils.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loginService.loginWithPassword(account, password, userId, false, passwordCallback);
                }

            }, 500);
        }
    }

    /**
     * Same offline check and 500 ms delay as login(). If selectedUser is null when the delay ends,
     * nothing is sent and no callback runs.
     */
    private void ticketLogin() {
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            ToastUtil.showToast(getActivity(), "网络连接异常");
        } else {
            DensityUtils.hideSoftInput(getActivity());

            ThreadUtils.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (selectedUser != null)
                        loginService.loginWithTicket(selectedUser.token, ticketCallback);
                }

            }, 500);
        }
    }


    /**
     * Callbacks may arrive off the UI thread, so each view change is posted with
     * ThreadUtils.runOnUiThread. onStart disables submit and shows loading; onSuccess and
     * onFailure enable it again and call showContent().
     */
    private LoginCallback ticketCallback = new LoginCallback() {

        @Override
        public void onStart() {
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    submitButton.setEnabled(false);
                    getLoadingView().showLoadingMessage("正在加载");
                }
            });
        }

        @Override
        public void onSuccess(final LoginResult result) {
            // CookieSyncManager must be created before getInstance() can be used. Errors from
            // either step are printed and ignored, so saving the account still proceeds.
            try {
                CookieSyncManager.createInstance(getActivity());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The remember flag is stored per login name. For example, login name abc with the box
            // checked stores true under remember_accountabc, and loadAccountsTask reads that key
            // later.
            if (result != null && result.user != null) {
                if (rememberCheckBox.isChecked()) {
                    PrefsUtils.putBoolean("remember_account" + result.user.loginName, true);
                }
                else
                    PrefsUtils.putBoolean("remember_account" + result.user.loginName, false);
                // current_account keeps the token and last_account keeps the login name; the next
                // loadAccountsTask run prefills the form from last_account.
                PrefsUtils.putString("current_account", result.user.token);
                PrefsUtils.putString("last_account", result.user.loginName);
                DataBaseManager.getInstance().getDao(UserDao.class).updateUser(result.user);

                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        submitButton.setEnabled(true);
                        showContent();
                        Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT)
                                .show();
                    }

                });
            }
        }

        @Override
        public void onFailure(final String result) {
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    submitButton.setEnabled(true);
                    showContent();
                    CommonDialog dialog = DialogHelper.showMessageDialog(getActivity(), null, "确认", "", result, new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog baseDialog, int which) {
                            baseDialog.dismiss();
                        }
                    });
                    // The dialog is shown against this fragment only if the helper has not already
                    // shown it.
                    if (!dialog.isShown()) {
                        dialog.show(LoginFragment.this);
                    }
                }

            });
        }
    };

    /**
     * Same UI flow as ticketCallback; the only difference is how the user row is saved.
     */
    private LoginCallback passwordCallback = new LoginCallback() {

        @Override
        public void onStart() {
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    submitButton.setEnabled(false);
                    getLoadingView().showLoadingMessage("正在加载");
                }
            });
        }

        @Override
        public void onSuccess(final LoginResult result) {
            try {
                CookieSyncManager.createInstance(getActivity());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (result != null && result.user != null) {
                if (rememberCheckBox.isChecked()) {
                    PrefsUtils.putBoolean("remember_account" + result.user.loginName, true);
                }
                else
                    PrefsUtils.putBoolean("remember_account" + result.user.loginName, false);
                PrefsUtils.putString("current_account", result.user.token);
                PrefsUtils.putString("last_account", result.user.loginName);
                // The row is looked up by login name. An existing row is updated where LOGINNAME
                // matches; otherwise updateUser stores the user.
                UserDao dao = DataBaseManager.getInstance().getDao(UserDao.class);
                UserItem dbItem = dao.findByLoginName(result.user.loginName);
                if (dbItem != null) {
                    dao.update(result.user, "LOGINNAME = ? ", new String[]{result.user.loginName});
                } else {
                    dao.updateUser(result.user);
                }

                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        submitButton.setEnabled(true);
                        showContent();
                        Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT)
                                .show();
                    }

                });
            }
        }

        @Override
        public void onFailure(final String result) {
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    submitButton.setEnabled(true);
                    showContent();
                    CommonDialog dialog = DialogHelper.showMessageDialog(getActivity(), null, "确认", "", result, new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog baseDialog, int which) {
                            baseDialog.dismiss();
                        }
                    });
                    if (!dialog.isShown()) {
                        dialog.show(LoginFragment.this);
                    }
                }

            });
        }
    };

    /**
     * Posting to phoneEdit runs the setup after layout, when getMeasuredWidth() returns the
     * field's real width for the popup.
     */
    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (!popupShown) {
            phoneEdit.post(new Runnable() {
                @Override
                public void run() {
                    initAccountPopup();
                    popupShown = true;
                }
            });
        }

    }

    /**
     * The dropdown is as wide as the phone field and is filled asynchronously by loadAccountsTask.
     * Being focusable and outside-touchable, it closes on a tap outside, and each dismissal resets
     * the field's arrow.
     */
    private void initAccountPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.layout_login_popup_account, null);
        accountList = (ListView) popupView.findViewById(R.id.id_accounts_lv);
        int popupWidth = phoneEdit.getMeasuredWidth();
        accountAdapter = new AccountAdapter(getActivity(), deleteListener);
        accountList.setAdapter(accountAdapter);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a row checks the remember box and fills the phone field.
                UserItem user = accountAdapter.getItem(i);
                rememberCheckBox.setChecked(true);
                if (!user.loginName.equals(phoneEdit.getEditText())) {
                    phoneEdit.setText(user.loginName);
                }
                // A row without a token goes to password mode with an empty password. A row with a
                // token gets fixed text in the password field, so the field is non-empty and
                // submit can enable; it also hides the eye toggle and switches to token mode.
                // loginMode is set after the text, so a watcher call triggered by that text does
                // not see the new mode.
                if (TextUtils.isEmpty(user.token)) {
                    passwordEdit.setText("");
                    passwordEdit.setIsShowEye(true);
                    loginMode = 0;
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setText("1234567");
                    passwordEdit.setIsShowEye(false);
                    loginMode = 1;
                }

                // Set after the field updates; ticketLogin() reads it when the submit delay ends.
                selectedUser = user;

                dismissPopup();
            }
        });
        accountPopup = new PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setOutsideTouchable(true);
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (phoneEdit != null)
                    phoneEdit.resetArrow();
            }
        });

        loadAccountsTask.execute();
    }

    /**
     * Shows the list under phoneEdit, raised by 3 px. initAccountPopup must have run first, or
     * accountPopup is null.
     */
    public void showPopup() {
        accountPopup.showAsDropDown(phoneEdit, 0, -3);
    }

    /**
     * The same rule applies here: accountPopup must already exist.
     */
    public void dismissPopup() {
        accountPopup.dismiss();
    }

    /**
     * Lists stored accounts by login name. Each row has a delete icon that passes its UserItem to
     * the listener given at construction.
     */
    public static class AccountAdapter extends BaseListAdapter<UserItem> {
        public interface OnAccountDeleteListener {
            void onDelete(UserItem user);
        }

        private OnAccountDeleteListener deleteListener;

        public AccountAdapter(Context context, OnAccountDeleteListener deleteListener) {
            super(context);
            this.deleteListener = deleteListener;
        }

        private class AccountViewHolder {
            TextView phoneText;
            ImageView deleteIcon;
        }

        /**
         * Row views are reused through a holder stored in the tag. The delete listener is bound
         * again on every call, so a recycled row reports the user it now shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AccountViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_login_account_item, null);
                holder = new AccountViewHolder();
                holder.phoneText = (TextView) convertView.findViewById(R.id.id_phone_num);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.id_delete_num);
                convertView.setTag(holder);
            } else {
                holder = (AccountViewHolder) convertView.getTag();
            }

            final UserItem user = getItem(position);
            holder.phoneText.setText(user.loginName);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.onDelete(user);
                }
            });
            return convertView;
        }
    }


    /**
     * Removes the account from the visible list at once. When none remain, it closes the dropdown
     * and hides the arrow. The LOGINNAME row is then deleted on a new thread, so the UI thread
     * does not wait on the database.
     */
    private AccountAdapter.OnAccountDeleteListener deleteListener = new AccountAdapter.OnAccountDeleteListener() {
        @Override
        public void onDelete(final UserItem user) {
            if (accountAdapter != null) {
                accountAdapter.getItems().remove(user);
                accountAdapter.notifyDataSetChanged();

                if (accountAdapter.getCount() <= 0) {
                    dismissPopup();
                    phoneEdit.setIsShowArrow(false);
                }
            }

            new Thread() {
                @Override
                public void run() {
                    UserDao dao = DataBaseManager.getInstance().getDao(UserDao.class);

                    dao.delete("LOGINNAME = ? ", new String[]{user.loginName});
                }
            }.start();
        }
    };

    /**
     * Reads all stored users and the last_account row off the UI thread; selectedUser is set here,
     * before onPostExecute reads it.
     */
    private AsyncTask<Void, Void, List<UserItem>> loadAccountsTask = new AsyncTask<Void, Void, List<UserItem>>() {
        @Override
        protected List<UserItem> doInBackground(Void... voids) {
            UserDao dao = DataBaseManager.getInstance().getDao(UserDao.class);
            List<UserItem> users = dao.findAll();

            String lastAccount = PrefsUtils.getString("last_account", "");

            selectedUser = dao.findByLoginName(lastAccount);

            return users;
        }

        @Override
        protected void onPostExecute(List<UserItem> users) {
            // The list is replaced, and the arrow shows only when at least one account exists.
            if (accountAdapter != null) {
                accountAdapter.setItems(users);
            }

            if (phoneEdit != null) {
                phoneEdit.setIsShowArrow(users.size() > 0);
            }

            // If the last account is marked remembered, a stored token selects token mode with
            // fixed password text, and a missing token selects password mode with an empty
            // password. Either way the method returns here.
            if (selectedUser != null
                    && PrefsUtils.getBoolean("remember_account" + selectedUser.loginName, false)) {
                if (TextUtils.isEmpty(selectedUser.token)) {
                    phoneEdit.setText(selectedUser.loginName);
                    passwordEdit.setText("");
                    passwordEdit.setIsShowEye(true);
                    loginMode = 0;
                    rememberCheckBox.setChecked(true);
                } else {
                    rememberCheckBox.setChecked(true);
                    phoneEdit.setText(selectedUser.loginName);
                    passwordEdit.setText("1234567");
                    passwordEdit.setIsShowEye(false);
                    loginMode = 1;
                }

                return;
            }

            // Otherwise a non-empty last_account only fills the phone field in password mode, and
            // the box follows that account's flag. Example: last_account abc with
            // remember_accountabc false shows abc with an empty password and an unchecked box.
            String lastAccount = PrefsUtils.getString("last_account", "");
            if (!TextUtils.isEmpty(lastAccount)) {
                phoneEdit.setText(lastAccount);
                passwordEdit.setText("");
                passwordEdit.setIsShowEye(true);
                loginMode = 0;
                rememberCheckBox.setChecked(PrefsUtils.getBoolean("remember_account" + lastAccount, false));
            }
        }
    };
}
