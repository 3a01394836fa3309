/*
 * Lets the user edit their display name. The field is prefilled with the saved name, and confirm
 * is enabled only for a changed name of at least two characters. Confirm hides the keyboard and
 * triggers onProcess, which posts the new name and writes it to the locally saved login user once
 * the response is available. onGet then broadcasts the user-info change, shows a success toast and
 * closes the page. onFail shows one of two toasts depending on the raw result code.
 */
package com.cyvorio.rc.modules.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.LoginResult;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.arena.freepractice.FreePracticeFragment;
import com.cyvorio.rc.modules.blockade.EraPageFragment;
import com.cyvorio.rc.modules.blockade.rank.RankListFragment;
import com.cyvorio.rc.modules.extra.RankFragment;
import com.cyvorio.rc.modules.extra.SchoolRankFragment;
import com.cyvorio.rc.modules.homework.HomeworkRankFragment;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.main.ProfileFragment;
import com.cyvorio.rc.modules.reading.ReadingRankFragment2;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;

import java.util.ArrayList;
import java.util.List;

public class ModifyUsernameFragment extends BaseFragment<MainNavigationFragment> {
    /**
     * Bound in onViewCreatedImpl; the watcher reads it to toggle confirm, and onProcess reads it
     * for the value to send.
     */
    private CleanableEditText usernameEdt;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("修改姓名");
        return View.inflate(getActivity(), R.layout.layout_modify_username, null);
    }

    @Override
    public List<MenuItem> getMenuItems() {
        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(0, R.drawable.title_bar_confirm, ""));
        return menuItems;
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        super.onMenuItemClick(item);
        // There is no validation here; the watcher's enabled state is the only gate before the
        // request.
        DensityUtils.hideSoftInput(getActivity());
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Confirm starts disabled, and prefilling the saved name never enables it, because an
        // unchanged name fails the watcher's check.
        getUIFragmentHelper().getTitleBar().setTitleMoreEnable(false);
        // item is captured by the watcher as the saved name that edits are compared against.
        final UserItem item = AccountManager.getLoginUser();
        usernameEdt = (CleanableEditText) view.findViewById(R.id.modify_username_usernameEdt);
        usernameEdt.getEditText().setText(item.userName);
        usernameEdt.setHint("你的名字");
        // Names are capped at 10 characters and pass through CleanableEditText's RegexInputFilter.
        usernameEdt.setMaxLength(10);
        usernameEdt.setPadding(DensityUtils.dip2px(10.0f), 0, 0, 0);
        usernameEdt.setInputType(InputType.TYPE_CLASS_TEXT);
        usernameEdt.addInputFilter(new CleanableEditText.RegexInputFilter());
        usernameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = usernameEdt.getText();
                // Enabled only for a non-empty name longer than one character that differs from
                // the saved one. Example with saved "Li": "L" disabled (length 1), "Li" disabled
                // (unchanged), "Lin" enabled.
                if (!TextUtils.isEmpty(name) && !name.equals(item.userName) && name.length() > 1) {
                    getUIFragmentHelper().getTitleBar().setTitleMoreEnable(true);
                } else {
                    getUIFragmentHelper().getTitleBar().setTitleMoreEnable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public DataResponse onProcess(int loadType, int pageIndex, Object... data) {
        String url = ApiUrls.getProfileModifyUrl();
        ArrayList<NameValuePair> params = new ArrayList<>();
        // buildModifyInfoJson wraps the new name under the userName key, and it is sent as the
        // single data form parameter.
        params.add(new NameValuePair("data", ApiUrls.buildModifyInfoJson("userName", usernameEdt.getText())));
        LoginResult result = new RequestBuilder<>().post(url, null, params, new LoginResult());
        // The local login user is updated only when the result is available. Because this happens
        // in onProcess, the stored name has already changed by the time onGet sends its broadcast.
        if (result.isAvailable()) {
            UserItem item = AccountManager.getLoginUser();
            item.userName = usernameEdt.getText();
            AccountManager.saveLoginUser(item);
        }
        return result;
    }

    @Override
    public void onGet(int loadType, int pageIndex, DataResponse result, Object... params) {
        super.onGet(loadType, pageIndex, result);
        BroadcastActions.notifyUserInfoChanged(this);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "用户名修改成功", Toast.LENGTH_SHORT).show();
            }
        });
        finish();
    }

    @Override
    public void onFail(int loadType, int pageIndex, DataResponse errResp, Object... params) {
        // Returns early when the activity is gone or finishing, so no content switch or toast is
        // attempted on it.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showContent();
        // A raw result of "10002" gets the name-unavailable toast; every other failure gets the
        // generic failure toast.
        if (errResp.getRawResult().equals("10002")) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "姓名不可用", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        DensityUtils.hideSoftInput(getActivity());
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{EraPageFragment.class,
                FreePracticeFragment.class,
                HomeworkRankFragment.class,
                BlockadeFragment.class,
                ProfileFragment.class,
                ModifyUserInfoFragment.class,
                RankListFragment.class,
                ReadingRankFragment2.class,
                RankFragment.class,
                SchoolRankFragment.class};
    }
}
