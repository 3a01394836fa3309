/*
 * Shows the logged-in user's name, school and avatar, and turns taps on six of its views into page
 * changes or a logout confirmation. One shared click listener dispatches on the tapped view's id.
 * showUser fills the views once the view is created, and runs again whenever a friend broadcast
 * carries userInfoChangeAction, so a name changed on ModifyUsernameFragment shows up here without
 * reopening the page. Logging out goes through a confirmation dialog before the login service is
 * asked to act.
 */
package com.cyvorio.rc.modules.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.login.account.LoginService;
import com.cyvorio.rc.modules.login.account.LogoutCallback;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

/**
 * The pupil's settings: the name (changed on its own page), the password, the avatar frame, the
 * about page, and logging out, after which the app goes back to the login.
 */
public class ModifyUserInfoFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Each field is tied to the layout view id in its annotation; headImage and schoolText only
     * display data, and the other six each get clickListener.
     */
    @AttachViewId(R.id.title_back)
    private TextView backText;
    @AttachViewId(R.id.modify_info_head)
    private ImageView headImage;
    @AttachViewId(R.id.modify_info_name)
    private TextView nameText;
    @AttachViewId(R.id.modify_info_school)
    private TextView schoolText;
    @AttachViewId(R.id.modify_info_password)
    private TextView passwordText;
    @AttachViewId(R.id.modify_info_frame)
    private TextView frameText;
    @AttachViewId(R.id.modify_info_about)
    private TextView aboutText;
    @AttachViewId(R.id.modify_info_logout)
    private TextView logoutText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_modify_user_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // All six views share one listener that switches on the view id, so a new row needs both a
        // setOnClickListener here and a matching case in clickListener.
        backText.setOnClickListener(clickListener);
        nameText.setOnClickListener(clickListener);
        passwordText.setOnClickListener(clickListener);
        frameText.setOnClickListener(clickListener);
        aboutText.setOnClickListener(clickListener);
        logoutText.setOnClickListener(clickListener);
        // Called after the listeners are set and the view is created, so the views exist when
        // their text and image are filled.
        showUser();
    }

    /**
     * With no logged-in user this returns at once and the views keep what the layout gave them;
     * otherwise the name and school are set and headPhoto is loaded into headImage, with
     * default_student as the image to fall back on.
     */
    private void showUser() {
        UserItem user = AppUtils.getLoginUser();
        if (user == null) {
            return;
        }
        nameText.setText(user.userName);
        schoolText.setText(user.school);
        ImageLoader.getInstance().loadImage(user.headPhoto, headImage, R.drawable.default_student);
    }

    /** The name page tells its friends, this page among them, when the name changed. */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Broadcasts with any other extra action are ignored; putting the constant first means a
        // missing extra compares as false instead of throwing.
        if (BroadcastActions.userInfoChangeAction.equals(intent.getStringExtra(BroadcastActions.extraAction))) {
            showUser();
        }
    }

    private void logout() {
        // The dialog's buttons are reported by index: index 0 ("确定") confirms logout, and any
        // other index only closes the dialog.
        DialogHelper.showMessageDialog(getActivity(), "", "确定", "取消", "确定要退出登录吗？",
                new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int index) {
                        // The dialog is dismissed before the choice is checked, so it closes
                        // whichever button was pressed.
                        dialog.dismiss();
                        if (index == 0) {
                            // The service is found by a string name and cast to LoginService; the
                            // start and finish callbacks passed to logout take no action on this
                            // page.
                            LoginService loginService = (LoginService) getSystemService("com.knownbox.wb.teacher_login_service");
                            loginService.logout(new LogoutCallback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                        }
                    }
                }).show(this);
    }

    /**
     * Initialised when the fragment is constructed, so it already exists when onViewCreatedImpl
     * hands it to the views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back closes this page and logout opens the confirmation; the other cases each build
            // a new fragment and show it over this one, while an unknown id does nothing.
            switch (v.getId()) {
                case R.id.title_back:
                    finish();
                    break;
                case R.id.modify_info_name:
                    showFragment(newFragment(getActivity(), ModifyUsernameFragment.class));
                    break;
                case R.id.modify_info_password:
                    showFragment(newFragment(getActivity(), ChangePasswordFragment.class));
                    break;
                case R.id.modify_info_frame:
                    showFragment(newFragment(getActivity(), HeadFrameFragment.class));
                    break;
                case R.id.modify_info_about:
                    showFragment(newFragment(getActivity(), AboutFragment.class));
                    break;
                case R.id.modify_info_logout:
                    logout();
                    break;
                default:
                    break;
            }
        }
    };
}
