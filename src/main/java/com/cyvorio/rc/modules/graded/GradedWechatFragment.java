/*
 * Shows the class teacher's nickname, WeChat ID and QR code, plus the pupil's student code.
 * onViewCreatedImpl wires the back button to close the page and calls loadDefaultData. onProcess
 * builds a GET of the teacher-info URL that parses into a TeacherContact. onGet casts the response
 * it receives to that type and fills the three texts and the QR image.
 */
package com.cyvorio.rc.modules.graded;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.TeacherContact;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * 班群：老师的微信号和二维码
 */
public class GradedWechatFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.iv_back)
    View backButton;
    @AttachViewId(R.id.tv_teacher_name)
    TextView teacherNameText;
    @AttachViewId(R.id.tv_teacher_wx)
    TextView teacherWxText;
    @AttachViewId(R.id.tv_student_code)
    TextView studentCodeText;
    @AttachViewId(R.id.iv_qr_code)
    ImageView qrCodeImage;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_wechat, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // UPDATE_TYPE_DEFAULT comes from BaseFragment; the fetch itself is the request that
        // onProcess returns.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int id, int what, Object... params) {
        // id, what and params are ignored, so every load asks for the same teacher info; the fresh
        // TeacherContact is the object the response is parsed into.
        return new RequestBuilder<TeacherContact>().get(ApiUrls.getTeacherInfoUrl(), new TeacherContact(), -1L);
    }

    @Override
    public void onGet(int id, int what, DataResponse response, Object... params) {
        super.onGet(id, what, response, params);
        // The response must be a TeacherContact, as onProcess asks for; any other DataResponse
        // throws ClassCastException here, and a null one fails on the next line.
        TeacherContact contact = (TeacherContact) response;
        teacherNameText.setText(contact.teacherNickname);
        // Each value gets a Chinese label, e.g. a teacherWx of "abc" shows as "微信号：abc"; a null
        // field shows as the text "null".
        teacherWxText.setText("微信号：" + contact.teacherWx);
        studentCodeText.setText("学号：" + contact.studentCode);
        ImageLoader.getInstance().loadImage(contact.qrCode, qrCodeImage, 0);
    }
}
