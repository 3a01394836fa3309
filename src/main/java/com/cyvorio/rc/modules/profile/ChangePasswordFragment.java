/*
 * Lets the logged-in user change their password. Three masked fields hold the old password, the
 * new one and its confirmation, and one shared watcher enables the title-bar confirm button only
 * while all three hold text. Tapping confirm runs validateInput, which checks for empty fields, a
 * 6-character minimum and that the two new entries match, and reports the first failure with a
 * toast, a shake or a dialog. onProcess then posts the old and new passwords with the session
 * token. onGet stores the new password and the returned token locally before closing the page.
 */
package com.cyvorio.rc.modules.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.LoginResult;
import com.cyvorio.rc.base.database.dao.UserDao;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.KeyboardUtil;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.login.account.LoginService;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * One message dialog is reused across failed match checks, so a copy still showing can be
     * dismissed before a new one opens.
     */
    private CommonDialog confirmDialog;
    /**
     * The three fields are bound in onViewCreatedImpl and then read by the watcher, the validators
     * and onProcess, so none of those may run before the view exists.
     */
    private CleanableEditText sourcePasswordEdt;
    private CleanableEditText newPasswordEdt;
    private CleanableEditText secondPasswordEdt;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("修改密码");
        return View.inflate(getActivity(), R.layout.layout_changepwd, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        sourcePasswordEdt = (CleanableEditText) view.findViewById(R.id.source_password);
        newPasswordEdt = (CleanableEditText) view.findViewById(R.id.new_password);
        secondPasswordEdt = (CleanableEditText) view.findViewById(R.id.secondary_password);


        // Each field gets the same 10dp left padding, converted to pixels for the screen density.
        sourcePasswordEdt.setPadding(DensityUtils.dip2px(10.0f), 0, 0, 0);
        newPasswordEdt.setPadding(DensityUtils.dip2px(10.0f), 0, 0, 0);
        secondPasswordEdt.setPadding(DensityUtils.dip2px(10.0f), 0, 0, 0);

        // All three fields get the same setDigist string of digits and ASCII letters and a masked
        // text input type. Only the two new-password fields are capped at 20 characters; no cap is
        // set here on the old password.
        sourcePasswordEdt.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        sourcePasswordEdt.addTextChangedListener(passwordWatcher);
        sourcePasswordEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        sourcePasswordEdt.setHint("输入原密码");

        newPasswordEdt.addTextChangedListener(passwordWatcher);
        newPasswordEdt.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        newPasswordEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordEdt.setHint("输入6位以上新密码");
        newPasswordEdt.setMaxLength(20);

        secondPasswordEdt.addTextChangedListener(passwordWatcher);
        secondPasswordEdt.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        secondPasswordEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        secondPasswordEdt.setHint("确认新密码");
        secondPasswordEdt.setMaxLength(20);

        // Confirm starts disabled because every field starts empty; the watcher enables it once
        // each field has text.
        updateConfirmState(false);
    }

    @Override
    public List<com.solsabex.framework.app.fragment.bean.MenuItem> getMenuItems() {
        List<com.solsabex.framework.app.fragment.bean.MenuItem> menuItems = new ArrayList<com.solsabex.framework.app.fragment.bean.MenuItem>();
        // This is the only menu item, a confirm icon with id 0, which is why onMenuItemClick does
        // not check which item was tapped.
        menuItems.add(new com.solsabex.framework.app.fragment.bean.MenuItem(0, R.drawable.title_bar_confirm, ""));
        return menuItems;
    }

    @Override
    public void onMenuItemClick(com.solsabex.framework.app.fragment.bean.MenuItem item) {
        super.onMenuItemClick(item);
        // Nothing is sent unless every check passes; the keyboard is hidden before loadDefaultData
        // is called.
        if (validateInput()){
            DensityUtils.hideSoftInput(getActivity());
            loadDefaultData(UPDATE_TYPE_DEFAULT);
        }
    }

    /**
     * One watcher instance is registered on all three fields, so an edit in any field re-checks
     * all of them, not just the one that changed.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String sourcePassword = sourcePasswordEdt.getText().toString();
            String newPassword = newPasswordEdt.getText().toString();
            String secondPassword = secondPasswordEdt.getText().toString();
            // Example: old "abc123", new "abc456", confirm "" keeps confirm disabled. Typing one
            // character into confirm enables it, because length and match are only checked on tap.
            if (TextUtils.isEmpty(sourcePassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(secondPassword)) {
                updateConfirmState(false);
            } else {
                updateConfirmState(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Sets the title bar's enabled state through the UI fragment helper. It is called with false
     * at setup and from the watcher on every text change.
     */
    private void updateConfirmState(boolean state) {
        getUIFragmentHelper().getTitleBar().setTitleMoreEnable(state);
    }


    @Override
    public DataResponse onProcess(int loadType, int pageIndex, Object... data) {
        // If a JSONException interrupts building, whatever jsonObject holds at that point is still
        // sent, and an empty string goes out if it was never assigned.
        JSONObject jsonObject = null;
        try {
            jsonObject = ApiUrls.buildCommonParams();
            jsonObject.put("token", AccountManager.getToken());
            jsonObject.put("transaction", "modifyPassword");
            // Both passwords are trimmed before sending, while validation measured the untrimmed
            // text.
            jsonObject.put("password", sourcePasswordEdt.getText().toString().trim());
            jsonObject.put("newPassword", newPasswordEdt.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> params = new ArrayList<>();
        // The whole payload travels as a single form parameter named data that holds the JSON
        // text.
        params.add(new NameValuePair("data", jsonObject != null ? jsonObject.toString() : ""));
        String url = ApiUrls.getPasswordModifyUrl();
        // The response is parsed into a LoginResult, and onGet reads user.token back from it.
        return new RequestBuilder<>().post(url, null, params, new LoginResult());
    }

    @Override
    public void onGet(int loadType, int pageIndex, final DataResponse result, Object... params) {
        super.onGet(loadType, pageIndex, result);
        // The cast relies on onProcess having handed a new LoginResult to the request builder.
        final LoginResult loginResult = (LoginResult) result;
        // The current account comes from the login service, and its record is updated in place
        // with the new password and the token the server returned.
        LoginService accService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        UserItem item = accService.getCurrentAccount();
        item.password = newPasswordEdt.getText().toString().trim();
        item.token = loginResult.user.token;
        // store the new password and token for the logged-in user
        long saveResult = DataBaseManager.getInstance().getDao(UserDao.class).update(item, "USERID = ?", new String[]{item.userId});
        // Only a database update result other than -1 stores the token in preferences, shows the
        // success toast and closes the page; on -1 the page stays open and shows no message.
        if (saveResult != -1 ) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PrefsUtils.putString("current_account", loginResult.user.token);
                    Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                }
            });
            finish();
        }
    }

    @Override
    public void onFail(int loadType, int pageIndex, final DataResponse errResp, Object... params) {
        // Restores the content view, then shows the message ErrorCodeMapper picks from the raw
        // result code and the error description.
        showContent();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errMsg = ErrorCodeMapper.getInstance().getErrorHint(errResp.getRawResult(), errResp.getErrorDescription());
                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks run in a fixed order (old, new, confirm, then match) and stop at the first failure,
     * so at most one toast or dialog appears per tap. Example: old "abc" with new "abcdef" fails
     * on the old field's length and never reaches the new fields.
     */
    private boolean validateInput() {
        if (isPasswordEmpty(sourcePasswordEdt.getEditText())
                || !isPasswordLengthValid(sourcePasswordEdt.getEditText())) {
            return false;
        }

        if (isPasswordEmpty(newPasswordEdt.getEditText())
                || !isPasswordLengthValid(newPasswordEdt.getEditText())) {
            return false;
        }

        if (isPasswordEmpty(secondPasswordEdt.getEditText())
                || !isPasswordLengthValid(secondPasswordEdt.getEditText())) {
            return false;
        }

        if (!checkPasswordsMatch(newPasswordEdt.getEditText(),
                secondPasswordEdt.getEditText())) {
            return false;
        }

        return true;
    }

    /**
     * Returns true in the failing case (an empty field), whereas isPasswordLengthValid returns
     * true in the passing case, which is why validateInput negates only the latter.
     */
    private boolean isPasswordEmpty(final EditText editText) {
        if (editText.getText().toString().equals("")) {
            // The shake and toast are posted to the UI thread, while the boolean result is
            // returned at once.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.shakeView(editText);
                    Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        }

        return false;
    }

    private boolean isPasswordLengthValid(final EditText editText) {
        // Only the lower bound of 6 is checked here; the 20 named in the toast comes from
        // setMaxLength on the new fields. Example: "abc12" (5) fails, "abc123" (6) passes.
        if (editText.getText().toString().length() < 6) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.shakeView(editText);
                    Toast.makeText(getActivity(), "密码为6-20位字母数字组合", Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }

        return true;
    }

    private boolean checkPasswordsMatch(final EditText editText1, final EditText editText2) {
        // Compares the raw, untrimmed text of the two new-password fields, so they must match
        // exactly.
        if (!editText1.getText().toString().equals(editText2.getText().toString())) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any dialog already showing is dismissed first, so repeated mismatched taps
                    // leave only one dialog on screen.
                    if (confirmDialog != null && confirmDialog.isShown()) {
                        confirmDialog.dismiss();
                    }
                    confirmDialog = DialogHelper.showMessageDialog(getActivity(), "提示", "确认", "", "两次输入密码不一致，请重新输入", new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    });
                    if (!confirmDialog.isShown()) {
                        confirmDialog.show(ChangePasswordFragment.this);
                    }
                }
            });
            return false;
        }

        return true;
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Hides the keyboard when this page's views are destroyed, so it does not stay open
        // afterwards.
        DensityUtils.hideSoftInput(getActivity());
    }
}
