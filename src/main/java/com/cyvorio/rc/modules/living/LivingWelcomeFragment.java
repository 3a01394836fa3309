/*
 * Shows the welcome page after a course purchase. It reads the class id, course id and source from
 * its arguments and logs an event for the source. For the payment source it also opens the
 * purchase-info page on top straight away. It then asks for the welcome data: onProcess builds the
 * request from the two ids, and onGet stores the reply in data and fills in the colored welcome
 * text, the red-packet animation and the two buttons. Clicks and the later class-selected
 * broadcast both read that stored reply, and the broadcast can fill in a missing class id and
 * reload.
 */
package com.cyvorio.rc.modules.living;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.ContactInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

/**
 * <p/>
 * 课程购买成功后的欢迎页面
 */
public class LivingWelcomeFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    private static final String TAG = LivingWelcomeFragment.class.getName();

    @AttachViewId(R.id.tv_name)
    private TextView tvName;
    @AttachViewId(R.id.tv_desc)
    private TextView tvDesc;
    @AttachViewId(R.id.iv_close)
    private View ivClose;
    @AttachViewId(R.id.iv_red_packet)
    private LottieAnimationView ivRedPacket;
    @AttachViewId(R.id.tv_course_plan)
    private TextView tvCoursePlan;
    @AttachViewId(R.id.tv_fill_info)
    private TextView tvFillInfo;

    /**
     * Last reply from onGet. It is null until the first load ends, which is why the two page
     * buttons check it before use.
     */
    private ContactInfo data;
    private String courseId;
    /**
     * Comes from the arguments. It may be null, empty or "0", and all three count as "no class
     * yet"; onFriendsDataChange may fill it in later.
     */
    private String classId;
    private String from;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.living_order_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        AnalyticsUtils.trackEventName("b_liveclass_welcome_load");

        // Without arguments all three fields stay null, so no source branch below matches and no
        // class counts as assigned.
        if (getArguments() != null) {
            classId = getArguments().getString("params_class_id");
            courseId = getArguments().getString("params_course_id", "");
            from = getArguments().getString("params_from");
        }
        if("from_course_detail".equals(from)){
            AnalyticsUtils.trackEventName("b_liveclass_intro_payed");
        }else if("from_renew".equals(from)){
            AnalyticsUtils.trackEventName("b_liveclass_renew_payed");
        }else if("from_payment".equals(from)) {
            // This branch is reached only when arguments exist, because from is null otherwise.
            // The copy keeps every other argument and restates the two ids before the
            // purchase-info page opens on top of this one.
            Bundle bundle = new Bundle(getArguments());
            bundle.putString("params_class_id", classId);
            bundle.putString("params_course_id",courseId);
            BaseFragment liveFragment = PurchaseInfoFragment.newFragment(getActivity(), PurchaseInfoFragment.class);
            liveFragment.setArguments(bundle);
            showFragment(liveFragment);
        }

        ivClose.setOnClickListener(this);
        tvCoursePlan.setOnClickListener(this);
        tvFillInfo.setOnClickListener(this);

        tvName.setText("亲爱的" + AppUtils.getUserInfo().userName + ":");
        // Starts the welcome request. The button states set below are provisional, and
        // updateButtonVisibility replaces them once the reply arrives.
        loadDefaultData(2);

        if (TextUtils.isEmpty(classId) || "0".equals(classId)) {
            tvCoursePlan.setVisibility(View.GONE);
        } else {
            tvCoursePlan.setVisibility(View.VISIBLE);
        }

        // The fill-info button stays hidden until the reply says whether an address is needed.
        tvFillInfo.setVisibility(View.GONE);

        // Only a known course id is broadcast to the friend fragments named in getFriendsTags,
        // under the pay-success-to-red-packet action.
        if(!TextUtils.isEmpty(courseId)){
            Bundle args = new Bundle();
            args.putString("living_task_course_id", courseId);
            args.putString(BroadcastActions.ACTION_KEY, "action_living_pay_success_to_redpacket");
            notifyFriendsDataChange(args);
        }
    }

    @Override
    public DataResponse onProcess(int loadType, int cacheType, Object... objects) {
        // The URL uses whatever classId and courseId hold at load time, so a class id filled in by
        // onFriendsDataChange is used on the reload.
        String url = ApiUrls.getWelcomeUrl(classId, courseId);
        return new RequestBuilder<ContactInfo>().get(url, new ContactInfo(), -1L);
    }

    @Override
    public void onGet(int loadType, int cacheType, DataResponse result, Object... objects) {
        super.onGet(loadType, cacheType, result, objects);
        // The cast assumes the reply is the ContactInfo passed as the template in onProcess.
        // bindWelcomeText reads its fields without a null check.
        data = (ContactInfo) result;
        bindWelcomeText();
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{MainFragment.class};
    }


    private void bindWelcomeText() {
        String phone;
        // A null telephone prints as "null。". The full stop belongs to the phone segment, so it
        // takes the phone's color.
        phone = data.telephone + "。";
        String text = "          欢迎你加入星河学堂大家庭！我们会联系你进行分班，请注意接听来电" + phone + "分班后你会获得星河学堂为你准备的入学礼包~";
        // Four spans split the text into lead-in, phone, middle and closing gift phrase,
        // alternating the first and second colors. With telephone "12345" the lead-in is 41 chars
        // (ten spaces plus 31), the phone part "12345。" covers 41–47, the 16-char middle covers
        // 47–63 and the last five chars cover 63–68.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
        spanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#783313")), 0, "          欢迎你加入星河学堂大家庭！我们会联系你进行分班，请注意接听来电".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fc575c")), "          欢迎你加入星河学堂大家庭！我们会联系你进行分班，请注意接听来电".length(),
                ("          欢迎你加入星河学堂大家庭！我们会联系你进行分班，请注意接听来电" + phone).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#783313")), ("          欢迎你加入星河学堂大家庭！我们会联系你进行分班，请注意接听来电" + phone).length(),
                ("          欢迎你加入星河学堂大家庭！我们会联系你进行分班，请注意接听来电" + phone + "分班后你会获得星河学堂为你准备的").length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fc575c")), ("          欢迎你加入星河学堂大家庭！我们会联系你进行分班，请注意接听来电" + phone + "分班后你会获得星河学堂为你准备的").length(),
                text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvDesc.setText(spanBuilder);


        // The red packet is shown and made clickable only when there is a web URL, so its click
        // case in onClick always finds data set.
        if (TextUtils.isEmpty(data.webUrl)) {
            ivRedPacket.setVisibility(View.GONE);
        } else {
            ivRedPacket.setVisibility(View.VISIBLE);
            ivRedPacket.setScale(0.5f);
            ivRedPacket.setOnClickListener(this);
        }

        // Runs after every reply, so the buttons follow the latest data together with the current
        // classId.
        updateButtonVisibility();

    }

    private void updateButtonVisibility() {
        // An empty or "0" class id means no class yet: the plan button is hidden and fill-info is
        // shown whatever needAddAddress says. Otherwise the plan button is shown and fill-info
        // follows needAddAddress.
        if (TextUtils.isEmpty(classId) || "0".equals(classId)) {
            tvCoursePlan.setVisibility(View.GONE);
            tvFillInfo.setVisibility(View.VISIBLE);
        } else {
            if (data.needAddAddress) {
                tvFillInfo.setVisibility(View.VISIBLE);
            } else {
                tvFillInfo.setVisibility(View.GONE);
            }
            tvCoursePlan.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by the two page-opening cases; the red-packet case builds its own bundle.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_close: {
                finish();
            }
            break;
            case R.id.tv_fill_info: {
                // Both page buttons use the class id from the reply, not the classId field. They
                // do nothing until a reply with a non-empty class id has arrived.
                if (data == null || TextUtils.isEmpty(data.classId)) {
                    break;
                }
                bundle.putString("params_class_id", data.classId);
                bundle.putString("params_course_id", courseId);
                BaseFragment liveFragment = PurchaseInfoFragment.newFragment(getActivity(), PurchaseInfoFragment.class);
                liveFragment.setArguments(bundle);
                showFragment(liveFragment);

            }
            break;
            case R.id.tv_course_plan: {
                if (data == null || TextUtils.isEmpty(data.classId)) {
                    break;
                }
                bundle.putString("params_class_id", data.classId);
                LivingCoursePlanFragment livingCoursePlanFragment = LivingCoursePlanFragment.newFragment(getActivity(), LivingCoursePlanFragment.class);
                livingCoursePlanFragment.setArguments(bundle);
                showFragment(livingCoursePlanFragment);
            }
            break;
            case R.id.iv_red_packet: {
                AnalyticsUtils.trackEventName("b_liveclass_welcome_box_click");
                Bundle bundle2 = new Bundle();
                // Reachable only after bindWelcomeText attached this listener, which it does only
                // for a non-empty webUrl.
                bundle2.putString("weburl", data.webUrl);
                getUIFragmentHelper().openWebPage(bundle2);
            }
            break;
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.ACTION_KEY);
        // An assigned class id is kept, and only an empty or "0" one is replaced by the
        // broadcast's id. The welcome data then reloads either way.
        if (TextUtils.equals("com.cyvorio.rc.action_select_class_success", action)) {
            if (TextUtils.isEmpty(classId) || "0".equals(classId)) {
                classId = intent.getStringExtra("params_class_id");
            }
            loadDefaultData(2);
        }
    }

}
