/*
 * Shows a class group's details from a serialized ClassInfo argument and lets the student leave
 * the group. onCreateImpl reads the "class_info" argument, and onViewCreatedImpl fills the text
 * views and wires the exit row to a confirmation dialog. Confirming calls loadData with id 1, the
 * same id that onProcess, onGet and onFail check: onProcess posts the exit request, onFail shows
 * the mapped error, and onGet broadcasts a class info change and closes the screen.
 */
package com.cyvorio.rc.modules.classpk;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.database.model.ClassInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.arena.ArenaRankPagerFragment;
import com.cyvorio.rc.modules.blockade.rank.AbilityRankFragment2;
import com.cyvorio.rc.modules.homework.HomeworkListFragment;
import com.cyvorio.rc.modules.main.ClassGroupFragment;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 班群信息
 */
public class ClassDetailFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.teacher_name_text)
    private TextView teacherNameText;
    @AttachViewId(R.id.school_name_text)
    private TextView schoolNameText;
    @AttachViewId(R.id.class_name_text)
    private TextView classNameText;
    @AttachViewId(R.id.class_code_text)
    private TextView classCodeText;
    @AttachViewId(R.id.create_time_text)
    private TextView createTimeText;
    @AttachViewId(R.id.block_switch_text)
    private TextView blockSwitchText;

    /**
     * Stays null when the arguments lack "class_info"; the views then keep their layout text and
     * the exit row gets no listener.
     */
    private ClassInfo classInfo;
    /**
     * Kept so a repeated tap can dismiss the earlier confirmation before a new one is built.
     */
    private CommonDialog confirmDialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            if (getArguments().containsKey("class_info")) {
                // The stored value must be a ClassInfo, or this cast throws ClassCastException.
                classInfo = (ClassInfo) getArguments().getSerializable("class_info");
            }
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_class_detail_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("班群信息");

        // Each text field is set only when its value is non-null, so a missing value leaves the
        // layout's own text in place.
        if (classInfo != null) {
            if (classInfo.teacherName != null) {
                teacherNameText.setText(classInfo.teacherName);
            }

            if (classInfo.schoolName != null){
                schoolNameText.setText(classInfo.schoolName);
            }

            if (classInfo.className != null){
                classNameText.setText(classInfo.className);
            }

            if (classInfo.classCode != null) {
                classCodeText.setText(classInfo.classCode);
            }

            // createTime holds seconds and Date wants milliseconds; the long literal keeps the
            // product in long range, since for example 1,600,000,000 times 1000 would overflow an
            // int. The pattern gives year, month and day with Chinese unit characters, in the
            // device's default time zone.
            String time = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE).format(new Date(classInfo.createTime * 1000L));
            if (time != null) {
                createTimeText.setText(time);
            }

            // The text reads "enabled" only when blockSwitch is exactly "1"; a null blockSwitch
            // reads as closed.
            blockSwitchText.setText("1".equals(classInfo.blockSwitch) ? "小队长已开启" : "小队长关闭");


            // The exit listener is attached only inside the classInfo check, so onProcess can read
            // classInfo.classId when the exit request runs.
            view.findViewById(R.id.classdetail_item_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExitConfirmDialog();
                }
            });
        }
    }

    /**
     * 退出班群确认
     */
    private void showExitConfirmDialog() {
        // Only one confirmation stays on screen, because an initialized earlier dialog is closed
        // before it is replaced.
        if (confirmDialog != null && confirmDialog.isInited()) {
            confirmDialog.dismiss();
        }
        confirmDialog = DialogHelper.showMessageDialog(getActivity(), "提示", "确定", "取消",
                "确认要退出该班群吗？", new DialogHelper.OnDialogItemSelectListener() {

                    @Override
                    public void onItemSelected(BaseDialog dialog, int which) {
                        // Only choice 0 starts the exit request; every choice, including 0, then
                        // closes the dialog if it is still shown.
                        if (which == 0) {
                            loadData(1, 0);
                        }
                        if (dialog != null && dialog.isShown()) {
                            dialog.dismiss();
                        }
                    }
                });

        // show is skipped if the helper already returned a dialog that is on screen, so it is not
        // shown twice.
        if (confirmDialog != null && !confirmDialog.isShown()) {
            confirmDialog.show(this);
        }
    }

    @Override
    public DataResponse onProcess(int what, int share, Object... infos) {
        // For id 1 the body is the common parameters plus classID, sent as a JSON string. If
        // building or sending throws, the exception is caught and control falls through to
        // super.onProcess.
        if (what == 1) {
            String address = ApiUrls.getClassExitUrl();
            try {
                JSONObject jsonObject = ApiUrls.buildCommonParams();
                jsonObject.put("classID", classInfo.classId);
                return new RequestBuilder<>().post(address, null, jsonObject.toString(), new DataResponse());
            } catch (Exception e) {
            }
        }
        return super.onProcess(what, share, infos);
    }

    @Override
    public void onGet(int what, int share, DataResponse dataResponse, Object... params) {
        super.onGet(what, share, dataResponse);
        if (what == 1) {
            ToastUtil.showToast(getActivity(), "退出班群成功！");
            // The broadcast goes out before finish so that other screens can refresh their class
            // data.
            BroadcastActions.notifyClassInfoChange(this);
            finish();
        }

    }

    @Override
    public void onFail(int what, int share, DataResponse dataResponse, Object... params) {
        super.onFail(what, share, dataResponse);
        // The content view is restored first, then the toast text comes from ErrorCodeMapper,
        // built from the raw result and the error description.
        showContent();
        String errorMsg = ErrorCodeMapper.getInstance().getErrorHint(dataResponse.getRawResult(), dataResponse.getErrorDescription());
        ToastUtil.showToast(getActivity(), errorMsg);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // A new array of five fragment classes is built on each call; the Bundle is not read.
        return new Class[]{AbilityRankFragment2.class, ArenaRankPagerFragment.class,
                HomeworkListFragment.class, ClassGroupFragment.class, HomeworkFragment.class};
    }
}
