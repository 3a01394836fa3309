/*
 * Shows a live-class order confirmation screen, collects either a phone number or a delivery
 * address, and starts payment. After the view is created, the receiver info is loaded first and
 * then the course detail; the course detail decides which contact section is shown and fills the
 * price breakdown. A submit click posts the order, its success triggers an order check, and a
 * passing check opens payment selection. Broadcasts received later either move on to a welcome
 * screen after payment or refresh the address from the location editor.
 */
package com.cyvorio.rc.modules.living;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.LivingAddressInfo;
import com.cyvorio.rc.base.bean.ClassDetail;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.PhoneValidator;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.living.switchcity.ResizeRelativeLayout;
import com.cyvorio.rc.modules.living.switchcity.WriteLocationFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播课程订单
 */
public class LiveOrderFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    private static final String TAG = LiveOrderFragment.class.getName();

    /**
     * The fields below carry the view ids they are attached to; two ids come from other modules' R
     * classes, and onClick switches on those same ids.
     */
    @AttachViewId(R.id.view_parent)
    public ResizeRelativeLayout resizeLayout;
    @AttachViewId(com.cyvorio.exercise.R.id.ll_bottom)
    public LinearLayout bottomLayout;
    @AttachViewId(R.id.tv_question_phone)
    TextView questionPhoneText;
    @AttachViewId(R.id.ll_only_number)
    LinearLayout onlyNumberLayout;
    @AttachViewId(R.id.tv_hint_phone_text)
    TextView hintPhoneText;
    @AttachViewId(R.id.tv_phone_number)
    EditText phoneEdit;

    /**
     * The address section has two states: an unfilled prompt and a filled card with name, phone
     * and address. refreshCourseInfo and onFriendsDataChange choose which one shows.
     */
    @AttachViewId(R.id.rl_address_unfinish)
    RelativeLayout addressUnfinishLayout;
    @AttachViewId(R.id.rl_address_finish)
    RelativeLayout addressFinishLayout;
    @AttachViewId(R.id.tv_user_name)
    TextView userNameText;
    @AttachViewId(R.id.tv_user_phone_number)
    TextView userPhoneText;
    @AttachViewId(R.id.tv_user_address)
    TextView userAddressText;

    @AttachViewId(R.id.iv_course_bg)
    ImageView courseBgImage;
    @AttachViewId(R.id.tv_course_name)
    TextView courseNameText;
    @AttachViewId(R.id.tv_course_time)
    TextView courseTimeText;
    @AttachViewId(R.id.tv_course_sections)
    TextView courseSectionsText;
    @AttachViewId(R.id.tv_price)
    TextView priceText;
    @AttachViewId(com.cyvorio.dotread.R.id.tv_ok)
    TextView okText;
    /**
     * Each breakdown row below comes as a container paired with its text view; showPriceDetail
     * hides a row when its amount is zero.
     */
    @AttachViewId(R.id.rl_course_plan)
    private View coursePlanLayout;
    @AttachViewId(R.id.tv_course_price)
    private TextView coursePriceText;
    @AttachViewId(R.id.rl_time_discounts)
    private View timeDiscountLayout;
    @AttachViewId(R.id.tv_time_discounts)
    private TextView timeDiscountText;
    @AttachViewId(R.id.rl_joint_discounts)
    private View jointDiscountLayout;
    @AttachViewId(R.id.tv_joint_discounts)
    private TextView jointDiscountText;
    @AttachViewId(R.id.rl_burse)
    private View burseLayout;
    @AttachViewId(R.id.tv_burse)
    private TextView burseText;
    @AttachViewId(R.id.rl_result_price)
    private View resultPriceLayout;
    @AttachViewId(R.id.tv_result_price)
    private TextView resultPriceText;

    // 获取收货地址的请求
    public final static int ACTION_GET_RECEIVER_INFO = 1;
    // 获取课程详情的请求
    public final static int ACTION_GET_COURSE_INFO = 2;
    // 提交课程的请求
    public final static int ACTION_SUBMIT_INFO = 3;
    // 检测课程的请求
    public final static int ACTION_ORDER_CHECK = 4;

    // 直播课程ClassID
    private String classId;
    //直播课程courseId
    private String courseId;
    /**
     * The values from the arguments are used only until the course detail arrives; onGet then
     * overwrites them with the server's numbers.
     */
    private int originPrice;
    private int timeLimitDiscount;
    private int jointDiscount;
    /**
     * Only filled from the course detail's numberDiscount, so it stays 0 until that response
     * arrives.
     */
    private int burseDiscount;
    /**
     * Kept as a string because it is shown and handed to payment as is; refreshCourseInfo treats
     * empty or the text "null" as 0.
     */
    private String price;
    private String classDateText;
    private String productId;
    private String fromSource;

    private int ifContinue = 0; // 是否是续报课程的支付

    /**
     * Read and cleared by resizeListener only; the hide message is posted only when this is
     * already false.
     */
    private boolean bottomVisible = true;

    /**
     * Set by the receiver-info response or by a location-update broadcast; supplies the mobile and
     * address fields sent on submit.
     */
    private LivingAddressInfo addressInfo;

    /**
     * Null until the course-detail response arrives; onClick and the submit follow-up check it
     * before use.
     */
    private ClassDetail courseInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Lets the user slide this page away, which is why the back-key and quit paths are both
        // tracked.
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setTitle("订单确认");
        getUIFragmentHelper().getTitleBar().setTitleColor(0xff405d74);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(0xfff8f8f8);
        // The back arrow uses quitListener so it hides the keyboard and sends the quit event
        // before closing.
        getUIFragmentHelper().getTitleBarWidget().setBackButton(R.drawable.graded_course_back, 0, quitListener);
        return View.inflate(getActivity(), R.layout.living_order, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the hardware back key sends the quit event; the key is then still handled by the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AnalyticsUtils.trackEventName("b_liveclass_confirm_quit_click");
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener quitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the soft keyboard first when the phone field is visible, so it does not stay
            // open after the page closes.
            if (phoneEdit.getVisibility() == View.VISIBLE)
                DensityUtils.hideSoftInput(getActivity());
            AnalyticsUtils.trackEventName("b_liveclass_confirm_quit_click");
            LiveOrderFragment.this.finish();
        }
    };

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Without arguments, classId and courseId stay null and the requests below are built with
        // null ids.
        if (getArguments() != null) {
            classId = getArguments().getString("params_class_id");
            originPrice = getArguments().getInt("params_originPrice");
            timeLimitDiscount = getArguments().getInt("params_timeLimitDiscount");
            jointDiscount = getArguments().getInt("params_jointDiscount");
            price = getArguments().getString("params_price");
            classDateText = getArguments().getString("params_classdatetxt");
            productId = getArguments().getString("params_product_id");
            fromSource = getArguments().getString("params_from");
            courseId = getArguments().getString("params_course_id");
        }
        // 首先给订单区分是续报课程还是新增课程
        if ("from_course_detail".equals(fromSource)) {
            ifContinue = 0;
        } else if ("from_class_detail".equals(fromSource)) {
            ifContinue = 0;
        } else if ("from_renew".equals(fromSource)) {
            ifContinue = 1;
        }

        HashMap<String, String> subjectStats = new HashMap<>();
        subjectStats.put("courseID", courseId);
        subjectStats.put("ifContinue", ifContinue + "");
        StatsReporter.sendStats("s04a", subjectStats, false);
        addressFinishLayout.setOnClickListener(this);
        addressUnfinishLayout.setOnClickListener(this);
        okText.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        phoneEdit.addTextChangedListener(phoneWatcher);
        resizeLayout.setOnResizeRelativeListener(resizeListener);
        resizeLayout.setOnClickListener(this);
        // The label part and the phone part get different colors; each span is bounded by the
        // length of the label prefix, so the phone part starts right after it.
        SpannableStringBuilder questionStr = new SpannableStringBuilder("・遇到问题请拨打客服电话 (010)5550 0100");
        questionStr.setSpan(new ForegroundColorSpan(Color.parseColor("#728CA3")), 0, "・遇到问题请拨打客服电话".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        questionStr.setSpan(new ForegroundColorSpan(Color.parseColor("#fa6d3a")), "・遇到问题请拨打客服电话".length(), "・遇到问题请拨打客服电话 (010)5550 0100".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        questionPhoneText.setText(questionStr);

        // Three spans split the hint so only the words asking for a correct phone number are shown
        // in red.
        SpannableStringBuilder hintStr = new SpannableStringBuilder("请填写正确手机号，我们会联系你进行分班");
        hintStr.setSpan(new ForegroundColorSpan(Color.parseColor("#728CA3")), 0, "请填写".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        hintStr.setSpan(new ForegroundColorSpan(Color.parseColor("#fc575c")), "请填写".length(), "请填写正确手机号".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        hintStr.setSpan(new ForegroundColorSpan(Color.parseColor("#728ca3")), "请填写正确手机号".length(), "请填写正确手机号，我们会联系你进行分班".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        hintPhoneText.setText(hintStr);
        // Starts the load chain; the course detail is requested only after this response arrives
        // in onGet.
        loadData(ACTION_GET_RECEIVER_INFO, 2);
    }

    // 根据布局高度变化判断软键盘是否弹出，弹出时隐藏底部栏
    private ResizeRelativeLayout.OnResizeListener resizeListener = new ResizeRelativeLayout.OnResizeListener() {
        @Override
        public void onResize(int w, int h, int oldw, int oldh) {
            // Since change is set to h whenever h < oldh, the second test adds nothing, and the
            // keyboard counts as open exactly when the layout got shorter.
            int change = 0;
            if (h < oldh && oldh > 0) {
                change = h;
            }
            boolean keyboardvible = h < oldh;
            if (h <= change && change != 0) {
                keyboardvible = true;
            }
            // Only changes of at least 50dp count, so small layout shifts are ignored. Example: a
            // 300dp shrink is read as the keyboard opening, and a 300dp growth posts message 1
            // after 10 ms to show the bottom bar again.
            if (Math.abs(h - oldh) >= DensityUtils.dip2px(50.0F)) {
                if (keyboardvible) {
                    if (!bottomVisible) {
                        uiHandler.sendEmptyMessageDelayed(0, 10L);
                    }
                    bottomVisible = false;
                } else {
                    uiHandler.sendEmptyMessageDelayed(1, 10L);
                }
            }
        }
    };

    // 显示总价格细节和打折价格
    private void showPriceDetail(final ClassDetail classDetai) {
        // Example: originPrice 299, timeLimitDiscount 50 and the other two 0 give "¥299", a "-¥50"
        // time row, hidden joint and scholarship rows, and a result row showing "¥" plus the price
        // string.
        coursePriceText.setText("¥" + originPrice);
        if (timeLimitDiscount == 0) {
            timeDiscountLayout.setVisibility(View.GONE);
        } else {
            timeDiscountLayout.setVisibility(View.VISIBLE);
            timeDiscountText.setText("-¥" + timeLimitDiscount);
        }
        if (jointDiscount == 0) {
            jointDiscountLayout.setVisibility(View.GONE);
        } else {
            jointDiscountLayout.setVisibility(View.VISIBLE);
            jointDiscountText.setText("-¥" + jointDiscount);
        }
        if (burseDiscount == 0) {
            burseLayout.setVisibility(View.GONE);
        } else {
            burseLayout.setVisibility(View.VISIBLE);
            burseText.setText("-¥" + burseDiscount);
        }
        // The final-price row only appears when at least one of the three discounts is nonzero;
        // otherwise the list price already is the total.
        if (timeLimitDiscount == 0 && jointDiscount == 0 && burseDiscount == 0) {
            resultPriceLayout.setVisibility(View.GONE);
        } else {
            resultPriceLayout.setVisibility(View.VISIBLE);
            resultPriceText.setText("¥" + price);
        }

    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Drops the handler and both listeners when the view goes away; resizeListener and
        // uiHandler are then null for the rest of this instance.
        if (uiHandler != null) {
            uiHandler.removeCallbacks(null);
            uiHandler = null;
        }
        if (phoneWatcher != null) {
            phoneWatcher = null;
        }
        if (resizeListener != null) {
            resizeListener = null;
        }
    }

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 hides the bottom bar while the keyboard is up, and message 1 shows it
            // again; other codes do nothing.
            switch (msg.what) {
                case 0:
                    bottomLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    bottomLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    // 手机号按 3-4-4 的格式插入空格
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Rebuilds the text with spaces only at positions 3 and 8. Characters at those two
            // positions are kept even if they are spaces, and other spaces are dropped. When the
            // builder reaches 4 or 9 chars and the last one is not a space, a space is inserted
            // before it.
            if (s != null && s.length() != 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                        sb.append(s.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9)
                                && sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }

                // setText below fires this watcher again, but on the second pass the rebuilt text
                // equals the input, so the recursion stops after one round.
                if (!sb.toString().equals(s.toString())) {
                    // Works out the cursor position. Example: typing the fourth digit of "1381"
                    // gives start 3, before 0 and a rebuilt text of "138 1". Because position 3 is
                    // now a space and nothing was deleted, index goes from 4 to 5, which puts the
                    // cursor after the new digit.
                    int index = start + 1;
                    Logger.d(TAG, " sb: " + sb.toString().length() + " start:" + start);
                    if (sb.toString().length() > start && sb.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        // With no space at the edit point, a one-character deletion moves the
                        // cursor back one position from start+1.
                        if (before == 1) {
                            index--;
                        }
                    }
                    phoneEdit.setText(sb.toString());
                    phoneEdit.setSelection(index);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public DataResponse onProcess(int actionType, int flag, Object... objValues) {
        // Builds the request for each action code; unknown codes go to the base class.
        DataResponse dataResponse = null;
        if (actionType == ACTION_GET_RECEIVER_INFO) {
            String url = ApiUrls.getAddressInfoUrl();
            dataResponse = new RequestBuilder<LivingAddressInfo>()
                    .get(url, new LivingAddressInfo(), -1L);
        } else if (actionType == ACTION_GET_COURSE_INFO) {
            String url = ApiUrls.getClassDetailsUrl(classId);
            dataResponse = new RequestBuilder<ClassDetail>().get(url, new ClassDetail(), -1L);
        } else if (actionType == ACTION_SUBMIT_INFO) {
            List<NameValuePair> pairs = new ArrayList<>();
            // The values read from objValues match what onClick passes to loadData. That is one
            // value, the digits-only mobile, when only a phone is needed. Otherwise it is six
            // address values in order: name, mobile, province, city, district and address.
            if (courseInfo.isOnlyNeedMobile) {
                String mobile = (String) objValues[0];
                NameValuePair pair7 = new NameValuePair("mobile", mobile);
                NameValuePair pair0 = new NameValuePair("classId", classId);
                pairs.add(pair7);
                pairs.add(pair0);
            } else {
                String name = (String) objValues[0];
                String mobile = (String) objValues[1];
                String province = (String) objValues[2];
                String city = (String) objValues[3];
                String district = (String) objValues[4];
                String addr = (String) objValues[5];
                // Appending "" turns null fields into the text "null" instead of leaving them
                // null.
                NameValuePair pair1 = new NameValuePair("name", name + "");
                NameValuePair pair2 = new NameValuePair("mobile", mobile + "");
                NameValuePair pair3 = new NameValuePair("province", province + "");
                NameValuePair pair4 = new NameValuePair("city", city + "");
                NameValuePair pair5 = new NameValuePair("distinct", district + "");
                NameValuePair pair6 = new NameValuePair("address", addr + "");
                NameValuePair pair7 = new NameValuePair("classId", classId + "");
                pairs.add(pair1);
                pairs.add(pair2);
                pairs.add(pair3);
                pairs.add(pair4);
                pairs.add(pair5);
                pairs.add(pair6);
                pairs.add(pair7);
            }
            String url = ApiUrls.getSubmitOrderInfoUrl();
            dataResponse = new RequestBuilder<DataResponse>()
                    .post(url, null, pairs, new DataResponse());
        } else if (actionType == ACTION_ORDER_CHECK) {
            // The check sends the same classId and mobile as the submit; onGet passes the mobile
            // again, taken from the phone field or addressInfo.
            List<NameValuePair> pairs = new ArrayList<>();
            String url = ApiUrls.getOrderCheckUrl(classId);
            String mobile = (String) objValues[0];
            NameValuePair pair1 = new NameValuePair("classId", classId);
            NameValuePair pair2 = new NameValuePair("mobile", mobile);
            pairs.add(pair1);
            pairs.add(pair2);
            dataResponse = new RequestBuilder<DataResponse>()
                    .post(url, null, pairs, new DataResponse());
        } else {
            dataResponse = super.onProcess(actionType, flag, objValues);
        }
        return dataResponse;
    }

    @Override
    public void onGet(int actionType, int flag, DataResponse result, Object... objects) {
        super.onGet(actionType, flag, result, objects);

        // The two loads are chained: the course request starts only after the receiver info is
        // stored, so refreshCourseInfo can read addressInfo.
        if (actionType == ACTION_GET_RECEIVER_INFO) {
            addressInfo = (LivingAddressInfo) result;
            loadData(ACTION_GET_COURSE_INFO, 2);
        }
        if (actionType == ACTION_GET_COURSE_INFO) {
            if ("from_course_detail".equals(fromSource)) {
                AnalyticsUtils.trackEventName("b_liveclass_confirm_laod");
            } else if ("from_class_detail".equals(fromSource)) {
                AnalyticsUtils.trackEventName("b_liveclass_classintro_confirm_load");
            }
            // The server's prices replace the values from the arguments before the course info and
            // price views are refreshed.
            courseInfo = (ClassDetail) result;
            originPrice = courseInfo.originPrice;
            price = courseInfo.price;
            timeLimitDiscount = courseInfo.timeLimitDiscount;
            jointDiscount = courseInfo.jointDiscount;
            burseDiscount = courseInfo.numberDiscount;

            refreshCourseInfo();
            showPriceDetail(courseInfo);
        }

        if (actionType == ACTION_SUBMIT_INFO) {
            // 先check，在跳转
            if (courseInfo != null && courseInfo.isOnlyNeedMobile) {
                loadData(ACTION_ORDER_CHECK, 2,
                        phoneEdit.getText().toString().trim().replace(" ", ""));
            } else if (courseInfo != null && !courseInfo.isOnlyNeedMobile && addressInfo != null) {
                loadData(ACTION_ORDER_CHECK, 2, addressInfo.mobile);
            }
        } else if (actionType == ACTION_ORDER_CHECK) {
            goPayment();
        }
    }

    @Override
    public void onFail(int actionType, int flag, DataResponse result, Object... objValues) {
        super.onFail(actionType, flag, result, objValues);
        // Only a failed order check with error code 10002 shows the "course already purchased"
        // toast; other failures are left to the base class.
        if (actionType == ACTION_ORDER_CHECK
                && result != null && result instanceof DataResponse
                && result.getErrorCode() == 10002) {
            ToastUtil.showToast(getActivity(), "课程已购买");
        }
    }

    // 跳转到支付方式选择
    private void goPayment() {
        Bundle bundle = new Bundle();
        // The fixed source code and the ifContinue flag travel with the bundle to the payment
        // screen.
        bundle.putInt("payment_come_from", 25);
        bundle.putInt("ifContinue", ifContinue);
        bundle.putString("courseId", courseId);
        bundle.putString("productID", productId);
        bundle.putString("product_name", courseInfo.courseName + "");
        bundle.putString("product_desc", courseInfo.courseTime + "\n" +
                courseInfo.lessonCount + " " + courseInfo.courseSections);
        // 首先判断有没用打折
        if (timeLimitDiscount == 0 && jointDiscount == 0) {
            bundle.putString("product_price", price);
        } else {
            bundle.putBoolean("is_with_discount", true);
            bundle.putString("product_price", originPrice + "");
            bundle.putString("coupon_price", price);
        }
        bundle.putString("vip_price", "");
        bundle.putBoolean("is_vip", false);
        bundle.putString("payment_tips", getResources().getString(R.string.payment_style_child_notice));
        PaymentStyleSelectFragment paymentStyleSelectFragment =
                (PaymentStyleSelectFragment) Fragment.instantiate(getActivity(), PaymentStyleSelectFragment.class.getName(), bundle);
        showFragment(paymentStyleSelectFragment);
    }

    private void refreshCourseInfo() {
        // A phone-only course shows the phone field filled with the stored mobile; otherwise the
        // filled address card appears only when an address text exists, and the unfilled prompt
        // appears when it does not.
        if (courseInfo.isOnlyNeedMobile) {
            onlyNumberLayout.setVisibility(View.VISIBLE);
            addressUnfinishLayout.setVisibility(View.GONE);
            addressFinishLayout.setVisibility(View.GONE);
            phoneEdit.setText(addressInfo.mobile);
        } else {
            if (addressInfo != null && !TextUtils.isEmpty(addressInfo.address)) {
                onlyNumberLayout.setVisibility(View.GONE);
                addressUnfinishLayout.setVisibility(View.GONE);
                addressFinishLayout.setVisibility(View.VISIBLE);
                userNameText.setText(addressInfo.name + "");
                userPhoneText.setText(addressInfo.mobile + "");

                showAddress(addressInfo);
            } else {
                onlyNumberLayout.setVisibility(View.GONE);
                addressUnfinishLayout.setVisibility(View.VISIBLE);
                addressFinishLayout.setVisibility(View.GONE);
            }
        }
        // Loads the cover with rounded corners of 10dp, using the default course image as the
        // placeholder.
        ImageLoader.getInstance().loadImage(courseInfo.listImg, new RoundedImageDisplayer(courseBgImage, DensityUtils.dip2px(10.0F)), R.drawable.bg_living_course_item_default, null);
        courseNameText.setText(courseInfo.courseName + "");
        courseTimeText.setText(courseInfo.courseTime);
        courseSectionsText.setText(courseInfo.lessonCount + " " + courseInfo.courseSections);
        // A missing price, or one the server sent as the text "null", shows as 0.
        if (!TextUtils.isEmpty(price) && !price.equals("null")) {
            priceText.setText(price);
        } else {
            priceText.setText("0");
        }
        coursePlanLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click hides the keyboard first while the phone field is shown.
        if (phoneEdit.getVisibility() == View.VISIBLE)
            DensityUtils.hideSoftInput(getActivity());
        switch (view.getId()) {
            case com.cyvorio.dotread.R.id.tv_ok:
            case com.cyvorio.exercise.R.id.ll_bottom:
                // For phone-only courses, the spaces added by phoneWatcher are removed before
                // validation and submit. For address courses, the address is required before
                // submitting.
                if (courseInfo != null && courseInfo.isOnlyNeedMobile) {
                    if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                        ToastUtil.showToast(getActivity(), "请填写手机号");
                        return;
                    } else if (!PhoneValidator.isValidPhone(phoneEdit.getText().toString().trim().replace(" ", ""))) {
                        ToastUtil.showToast(getActivity(), "请输入正确的手机号");
                        return;
                    }
                    loadData(ACTION_SUBMIT_INFO, 2,
                            phoneEdit.getText().toString().trim().replace(" ", ""));
                } else if (courseInfo != null && !courseInfo.isOnlyNeedMobile) {
                    if (TextUtils.isEmpty(addressInfo.address)) {
                        ToastUtil.showToast(getActivity(), "请填写收货地址");
                        return;
                    }
                    if (addressInfo != null) {
                        loadData(ACTION_SUBMIT_INFO, 2,
                                addressInfo.name, addressInfo.mobile, addressInfo.province,
                                addressInfo.city, addressInfo.distinct, addressInfo.address);
                    }
                }

                // The submit events and stats are sent on every click through this branch, even
                // when a check above returned early only in the failing cases.
                if ("from_course_detail".equals(fromSource)) {
                    AnalyticsUtils.trackEventName("b_liveclass_intro_order_submit");
                } else if ("from_class_detail".equals(fromSource)) {
                    AnalyticsUtils.trackEventName("b_liveclass_classintro_confirm_submit_clik");
                }

                HashMap<String, String> subjectStats = new HashMap<>();
                subjectStats.put("courseID", courseId);
                subjectStats.put("ifContinue", ifContinue + "");
                StatsReporter.sendStats("s04b", subjectStats, false);

                break;
            case R.id.rl_address_unfinish:
            case R.id.rl_address_finish: {
                // Hands the current address, which may be null, to the location editor; its result
                // comes back through the action_updata_location broadcast.
                Bundle args = new Bundle();
                args.putSerializable("living_write_location_userinfo", addressInfo);
                WriteLocationFragment addFragment = newFragment(getActivity(), WriteLocationFragment.class);
                addFragment.setArguments(args);
                addFragment.setAnimationType(AnimationType.ANIM_NONE);
                showFragment(addFragment);
            }
            break;
            case R.id.rl_course_plan:
                AnalyticsUtils.trackEventName("b_liveclass_confirm_schedule_click");
                Bundle args = new Bundle();
                args.putString("params_class_id", classId);
                LivingCoursePlanFragment classPlanFragment = newFragment(getActivity(), LivingCoursePlanFragment.class);
                classPlanFragment.setArguments(args);
                showFragment(classPlanFragment);
                break;
        }

    }

    private void showAddress(LivingAddressInfo info) {
        if (info != null) {
            String add = "";
            // The province part is left out when it equals the city, is "无" or is empty; a "无"
            // city or district is also left out. Example: province "广东", city "深圳", district "南山区"
            // and an address give "广东省深圳市南山区 " followed by the address.
            if (!info.city.equals(info.province) && !"无".equals(info.province) && !TextUtils.isEmpty(info.province)) {
                add += info.province + "省";
            }
            if (!"无".equals(info.city)) {
                add += info.city + "市";
            }
            if (!"无".equals(info.distinct)) {
                add += info.distinct;
            }
            add += " " + info.address;
            userAddressText.setText(add + "");
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);

        // After payment succeeds, the welcome screen gets a copy of this page's arguments with the
        // ids rewritten, and this page then closes itself.
        if ("com.cyvorio.rc.action_living_pay_success".equals(action)) {
            Bundle bundle = new Bundle(getArguments());
            bundle.putString("params_class_id", classId + "");
            bundle.putString("params_course_id", courseId + "");
            LivingWelcomeFragment fragment = newFragment(getActivity(),
                    LivingWelcomeFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);

            HashMap<String, String> subjectStats = new HashMap<>();
            subjectStats.put("courseid", courseId + "");
            subjectStats.put("classid", classId + "");
            StatsReporter.sendStats("lc81", subjectStats, false);
            finish();
        } else if ("action_updata_location".equals(action)) {
            LivingAddressInfo info = (LivingAddressInfo) intent.getSerializableExtra("INFO");
            if (info != null) {
                addressInfo = info;
                onlyNumberLayout.setVisibility(View.GONE);
                addressUnfinishLayout.setVisibility(View.GONE);
                addressFinishLayout.setVisibility(View.VISIBLE);
                showAddress(info);
                userNameText.setText(info.name);
                userPhoneText.setText(info.mobile);
            }
        }
    }
}
