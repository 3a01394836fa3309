/*
 * Shows a confirmation screen where the user picks a course type, a weekly day and a daily time,
 * gives a phone number or a delivery address, and submits. On view creation it requests the
 * purchase info (action 1), and onGet stores the reply in popoverData before bindData builds the
 * type buttons, the day and time tags and the contact area from it. Each tap on a type, day or
 * time updates the three checked flags and runs updateSelectionState, which enables only the
 * options still compatible with the other picks and then lets updateSelectedSchedule look up the
 * matching time option. The buy button validates input and submits contact details: with a fixed
 * classId it sends action 4 and closes on success, otherwise it sends action 3, whose success
 * starts the class choice request (action 2) before closing. Both paths broadcast a select-class
 * event, and broadcasts about a new address or a finished payment update or replace this screen.
 */
package com.cyvorio.rc.modules.living;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.CourseOrderAddressData;
import com.cyvorio.rc.base.bean.CourseSaleSchedule;
import com.cyvorio.rc.base.bean.LivingAddressInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.PhoneValidator;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.widgets.tag.TagListView;
import com.cyvorio.rc.modules.living.switchcity.WriteLocationFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, so every view registered with setOnClickListener(this) in
 * onViewCreatedImpl is routed through the switch on view id in onClick.
 */
public class PurchaseInfoFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    /**
     * Fully qualified class name, used as the tag for every Logger.d call here.
     */
    public static final String TAG = PurchaseInfoFragment.class.getName();

    /**
     * Class id from the arguments; empty or "0" means no class is fixed, so the user must pick a
     * day and time and resolveClassId falls back to the chosen schedule's class id.
     */
    public String classId;
    /**
     * Course id from the arguments; it goes into the purchase info and choose class URLs and into
     * the payment success bundle and stats.
     */
    private String courseId;
    /**
     * Only read once, in onViewCreatedImpl, to set sourceType.
     */
    private String courseFrom;

    @AttachViewId(R.id.text_course_name)
    private TextView tvCourseName;
    /**
     * Contact block holding the phone field; bindData shows it only when the first product needs
     * just a mobile number.
     */
    @AttachViewId(R.id.ll_only_number)
    private LinearLayout llOnlyNumber;
    @AttachViewId(R.id.tv_hint_phone_text)
    private TextView tvHintPhone;
    @AttachViewId(R.id.tv_phone_number)
    private EditText etPhoneNumber;
    /**
     * Row shown while no delivery address is filled in; like the finished row, a tap opens the
     * address editor.
     */
    @AttachViewId(R.id.rl_address_unfinish)
    private RelativeLayout rlAddressUnfinish;
    /**
     * Row showing a filled-in address; bindData or an address update broadcast makes it visible.
     */
    @AttachViewId(R.id.rl_address_finish)
    private RelativeLayout rlAddressFinish;
    //填写过地址后的布局
    @AttachViewId(R.id.tv_user_name)
    private TextView tvUserName;
    @AttachViewId(R.id.tv_user_phone_number)
    private TextView tvUserPhone;
    @AttachViewId(R.id.tv_user_address)
    private TextView tvUserAddress;

    /**
     * Holds the text from setTypeDescription; starts invisible and becomes visible in bindData
     * only when a product of type 0 exists.
     */
    @AttachViewId(R.id.tv_first_desc)
    private TextView tvFirstDesc;
    /**
     * Shows the courseClass text of the matched time option; visible only while
     * updateSelectedSchedule has a full match.
     */
    @AttachViewId(R.id.tv_first_number)
    private TextView tvFirstNumber;
    /**
     * Buy button; its click runs the validation and submission path in onClick.
     */
    @AttachViewId(R.id.tv_start_buy)
    private TextView tvStartBuy;

    /**
     * 选择上课时间
     */
    @AttachViewId(R.id.layout_select_time)
    private View layoutSelectTime;
    /**
     * Opens the course plan screen, but only once all three picks are made and a schedule matched.
     */
    @AttachViewId(R.id.rl_course_time)
    private View rlCourseTime;
    /**
     * Arrow beside the course time, shown only while a schedule is matched.
     */
    @AttachViewId(R.id.iv_arrows)
    private View ivArrows;
    @AttachViewId(R.id.tv_course_time)
    private TextView tvCourseTime;
    /**
     * Course type row; hidden when only one type exists, since that type is then preselected.
     */
    @AttachViewId(R.id.rl_course_type_parent)
    private RelativeLayout rlCourseTypeParent;
    @AttachViewId(R.id.line_course_type_top)
    private View lineCourseTypeTop;
    @AttachViewId(R.id.tv_type_experience)
    private TextView tvTypeExperience;
    @AttachViewId(R.id.tv_type_price)
    private TextView tvTypePrice;
    /**
     * Day label; bindData switches its text when any day entry carries a date.
     */
    @AttachViewId(R.id.tv_switch_day)
    private TextView tvSwitchDay;
    /**
     * Day tags; the code reads and changes the group's public views list directly to enable,
     * disable and select tags.
     */
    @AttachViewId(R.id.group_week)
    private TagListView groupWeek;
    /**
     * Time tags, handled through the group's views list just like the day tags.
     */
    @AttachViewId(R.id.group_time)
    private TagListView groupTime;
    @AttachViewId(R.id.tv_switch_time2)
    private TextView tvSwitchTime;

    /**
     * Starts as an empty object so null checks on it pass before the action 1 reply arrives; onGet
     * replaces it with the reply.
     */
    private CourseOrderAddressData popoverData = new CourseOrderAddressData();
    /**
     * Whether a course type button is selected; together with weekChecked and timeChecked it
     * decides the state code in updateSelectionState.
     */
    private boolean typeChecked;
    private boolean weekChecked;
    private boolean timeChecked;
    /**
     * The currently selected day tag or null; its day_key tag is compared with the dayKey of
     * schedule entries.
     */
    private TextView selectedWeekView;
    /**
     * The currently selected time tag or null; its time_key tag is compared with the timeKey of
     * time options.
     */
    private TextView selectedTimeView;
    /**
     * Cleared at the start of every updateSelectionState and set again only by
     * updateSelectedSchedule on an exact match, so a stale pick never survives a change.
     */
    private CourseSaleSchedule.ProductSchedule selectedProduct;
    /**
     * The matched time option; resolveClassId and the plan screen read its classId, so it must be
     * non-null whenever classId is empty or "0" and a class id is needed.
     */
    private CourseSaleSchedule.ClassTimeOption selectedSchedule;
    /**
     * Day and time tag views built by bindData and cleared before each rebuild, so a second bind
     * does not duplicate tags.
     */
    private List<View> weekViews = new ArrayList<>();
    private List<View> timeViews = new ArrayList<>();
    /**
     * First product in the reply; its isOnlyNeedMobile flag decides between the phone field and
     * the address rows and which arguments are submitted.
     */
    private CourseSaleSchedule.ProductSchedule currentProduct;
    /**
     * Contact address from the reply, replaced by showAddress when the address editor reports a
     * new one; the address submission reads its fields.
     */
    private CourseOrderAddressData.AddressInfo address;
    private int sourceType = 0; // 0: 课程/班级详情, 1: 续费
    /**
     * Set to true by bindData once any day entry has a date and never set back to false here; it
     * only switches hint and toast wording from weekly days to time periods.
     */
    private boolean hasTimeSlots;

    /**
     * Reads the course id, class id and origin from the arguments; getArguments() is dereferenced
     * with no check, so the fragment must be created with an arguments bundle.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        courseId = getArguments().getString("params_course_id");
        classId = getArguments().getString("params_class_id");
        courseFrom = getArguments().getString("params_course_from");
    }

    /**
     * Sets up the title bar and inflates the layout; backClickListener is a field initializer, so
     * it is already set when this runs.
     */
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setTitle("信息确认");
        getUIFragmentHelper().getTitleBar().setTitleColor(0xFF405D74);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(0xFFF8F8F8);
        getUIFragmentHelper().getTitleBarWidget().setBackButton(R.drawable.graded_course_back, 0, backClickListener);
        return View.inflate(getActivity(), R.layout.layout_popover_option_opt_purchase, null);
    }

    /**
     * Wires the views, then starts the first request; no selection logic can run before the action
     * 1 reply because the tags and type buttons are only filled in by bindData.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Empty or "0" means no class is fixed, the same test resolveClassId and the buy path use,
        // so the time picker is needed.
        if (TextUtils.isEmpty(classId) || "0".equals(classId)) {
            layoutSelectTime.setVisibility(View.VISIBLE);
        } else {
            layoutSelectTime.setVisibility(View.GONE);
        }

        // Any other origin, including null, leaves sourceType at its default of 0.
        if ("from_course_detail".equals(courseFrom)) {
            sourceType = 0;
        } else if ("from_class_detail".equals(courseFrom)) {
            sourceType = 0;
        } else if ("from_renew".equals(courseFrom)) {
            sourceType = 1;
        }

        rlAddressUnfinish.setOnClickListener(this);
        rlAddressFinish.setOnClickListener(this);
        tvTypeExperience.setOnClickListener(this);
        tvTypePrice.setOnClickListener(this);
        tvStartBuy.setOnClickListener(this);
        // Both stay invisible until bindData or updateSelectedSchedule has something to show.
        tvFirstDesc.setVisibility(View.INVISIBLE);
        tvFirstNumber.setVisibility(View.INVISIBLE);

        rlCourseTime.setOnClickListener(this);
        // All flags are still false here, so the hint asks for both the weekly day and the daily
        // time.
        updateTimeHint();

        // Colors the hint in three parts by character offsets: "请填写" has length 3 and "请填写正确手机号"
        // length 8, so the spans cover 0 to 3, 3 to 8 and 8 to the full length of 19, with the
        // middle part in the second color.
        SpannableStringBuilder builder = new SpannableStringBuilder("请填写正确手机号，我们会联系你进行分班");
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#728CA3")), 0, "请填写".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fc575c")), "请填写".length(), "请填写正确手机号".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#728ca3")), "请填写正确手机号".length(), "请填写正确手机号，我们会联系你进行分班".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvHintPhone.setText(builder);

        // Action 1 fetches the purchase info; its reply is handled in onGet, which binds the data.
        loadData(1, 2);
    }

    /**
     * Builds and sends the request for the given action and returns the response; for actions 2, 3
     * and 4 the request arguments come in objects exactly as onClick and onGet passed them to
     * loadData.
     */
    @Override
    public DataResponse onProcess(int action, int type, Object... objects) {
        super.onProcess(action, type, objects);
        DataResponse response = null;
        //获取购买弹框地址信息
        if (action == 1) {
            // The purchase info request depends only on courseId.
            String url = ApiUrls.getPurchaseInfoUrl(courseId);
            response = new RequestBuilder<CourseOrderAddressData>().get(url, new CourseOrderAddressData(), -1L);
        }
        //提交联系方式
        else if (action == 3 || action == 4) {
            ArrayList<NameValuePair> pairList = ApiUrls.getCommonParamList();
            // currentProduct is dereferenced with no check; it is set by bindData when the product
            // list is not empty.
            if (currentProduct.isOnlyNeedMobile) {
                // In the mobile-only case objects holds just the mobile number; otherwise it holds
                // name, mobile, province, city, district and address in that order, matching the
                // loadData calls in onClick.
                String mobile = (String) objects[0];
                NameValuePair params = new NameValuePair("mobile", mobile);
                // This uses resolveClassId, like the address branch below.
                NameValuePair params2 = new NameValuePair("classId", resolveClassId());
                pairList.add(params);
                pairList.add(params2);
            } else {
                String name = (String) objects[0];
                String mobile = (String) objects[1];
                String province = (String) objects[2];
                String city = (String) objects[3];
                String district = (String) objects[4];
                String address = (String) objects[5];

                // Concatenating with "" turns each value into a String; a null field becomes the
                // text "null" in the request.
                NameValuePair params1 = new NameValuePair("name", "" + name);
                NameValuePair params2 = new NameValuePair("mobile", "" + mobile);
                NameValuePair params3 = new NameValuePair("province", "" + province);
                NameValuePair params4 = new NameValuePair("city", "" + city);
                NameValuePair params5 = new NameValuePair("distinct", "" + district);
                NameValuePair params6 = new NameValuePair("address", "" + address);
                NameValuePair params7 = new NameValuePair("classId", resolveClassId());
                pairList.add(params1);
                pairList.add(params2);
                pairList.add(params3);
                pairList.add(params4);
                pairList.add(params5);
                pairList.add(params6);
                pairList.add(params7);
            }
            // The contact data is sent as a POST on top of the common parameter list.
            String url = ApiUrls.getSubmitContactUrl();
            response = new RequestBuilder<DataResponse>().post(url, null, pairList, new DataResponse());
        }
        //选班
        else if (action == 2) {
            // Action 2 runs only after action 3 succeeds, and onGet(3) requires address to be
            // non-null before calling loadData(2). In the mobile-only case address is not checked,
            // and the mobile number passed in objects is used here.
            String url = ApiUrls.getChooseClassUrl(courseId, resolveClassId(), (String) objects[0]);
            response = new RequestBuilder<DataResponse>().get(url, new DataResponse(), -1L);
        }
        return response;
    }

    /**
     * 解析使用哪个班级id
     *
     * @return 班级id
     */
    private String resolveClassId() {
        // When no class is fixed, selectedSchedule is dereferenced, so it must be non-null; the
        // buy path only sends action 3 after checking that it is.
        return TextUtils.isEmpty(classId) || "0".equals(classId) ? selectedSchedule.classId : classId;
    }

    /**
     * Handles each successful reply; the action numbers match those in onProcess.
     */
    @Override
    public void onGet(int action, int type, DataResponse result, Object... objects) {
        super.onGet(action, type, result, objects);
        if (action == 1) {
            // Reports the load event before deciding whether the course is sold out.
            AnalyticsUtils.trackEventName("b_liveclass_selection_load");
            popoverData = (CourseOrderAddressData) result;
            // A sold-out reply only shows a toast and closes the screen without binding any data.
            if (popoverData.isSellOut) {
                ToastUtil.showToast(App.getAppContext(), "本期课程报名已满, 敬请期待下期课程");
                finish();
            } else {
                getContentView().setVisibility(View.VISIBLE);
                showContent();
                bindData();
            }
        } else if (action == 4) {
            // Success with a fixed class: tells the linked fragments which class was chosen, then
            // closes.
            Bundle bundle = new Bundle();
            bundle.putString("params_class_id", resolveClassId());
            bundle.putString(BroadcastActions.ACTION_KEY, "com.cyvorio.rc.action_select_class_success");
            notifyFriendsDataChange(bundle);
            finish();
        } else if (action == 3) {
            // After the contact data is saved, the class choice request is sent with the same
            // mobile number, read again from the field with spaces removed or taken from address;
            // if neither branch applies nothing is sent and the screen stays open.
            if (currentProduct != null) {
                if (currentProduct.isOnlyNeedMobile) {
                    loadData(2, 2, etPhoneNumber.getText().toString().trim().replace(" ", ""));
                } else if (address != null) {
                    loadData(2, 2, address.mobile);
                }
            }
        } else if (action == 2) {
            // Same broadcast and close as action 4, using the class id of the chosen schedule when
            // none was fixed.
            Bundle bundle = new Bundle();
            bundle.putString("params_class_id", resolveClassId());
            bundle.putString(BroadcastActions.ACTION_KEY, "com.cyvorio.rc.action_select_class_success");
            notifyFriendsDataChange(bundle);
            finish();
        }
    }

    /**
     * Only defers to the base class; failures get no screen-specific handling here.
     */
    @Override
    public void onFail(int action, int type, DataResponse result, Object... objects) {
        super.onFail(action, type, result, objects);
    }

    /**
     * A new bundle is made on every click; only the navigation branches fill it.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.rl_address_unfinish:
            case R.id.rl_address_finish:
                // address is null until the action 1 response has bound a product. Both address
                // rows pass its toAddressBean only when it is set.
                if (address != null) {
                    bundle.putSerializable("living_write_location_userinfo", address.toAddressBean());
                }
                WriteLocationFragment fragment = newFragment(getActivity(), WriteLocationFragment.class);
                fragment.setArguments(bundle);
                fragment.setAnimationType(AnimationType.ANIM_NONE);
                showFragment(fragment);
                break;
            case R.id.rl_course_time:
                // The plan screen only opens with all three picks made and a matched schedule
                // whose classId it passes on.
                if (typeChecked && weekChecked && timeChecked) {
                    if (selectedSchedule != null) {
                        AnalyticsUtils.trackEventName("b_liveclass_selection_schedule_click");
                        bundle.putString("params_class_id", selectedSchedule.classId);
                        LivingCoursePlanFragment schedule = newFragment(getActivity(), LivingCoursePlanFragment.class);
                        schedule.setArguments(bundle);
                        showFragment(schedule);
                    }
                }
                break;
            case R.id.tv_type_experience:
                // The two type buttons work as a radio pair that can also be cleared: tapping the
                // selected one clears it, tapping the other moves the selection; typeChecked
                // follows the tapped button.
                tvTypePrice.setSelected(false);
                tvTypeExperience.setSelected(!tvTypeExperience.isSelected());
                typeChecked = tvTypeExperience.isSelected();
                // Passes the current tag selections so the enabled states are recomputed for the
                // new type choice.
                updateSelectionState(selectedWeekView, selectedTimeView);
                break;
            case R.id.tv_type_price:
                tvTypeExperience.setSelected(false);
                tvTypePrice.setSelected(!tvTypePrice.isSelected());
                typeChecked = tvTypePrice.isSelected();
                updateSelectionState(selectedWeekView, selectedTimeView);
                break;
            case R.id.tv_start_buy:
                // 已有班级id(不为"0")时不需要选班, 直接提交联系方式
                if (!TextUtils.isEmpty(classId) && !"0".equals(classId)) {
                    // 需要手机号参与分班
                    if (currentProduct.isOnlyNeedMobile) {
                        // The empty check uses the trimmed text, while validation and submission
                        // use the text with every space removed, so a number typed with spaces
                        // between digit groups is accepted and sent without them.
                        if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                            ToastUtil.showToast(getActivity(), "请填写手机号");
                        } else if (PhoneValidator.isValidPhone(etPhoneNumber.getText().toString().trim().replace(" ", ""))) {
                            loadData(4, 2, etPhoneNumber.getText().toString().trim().replace(" ", ""));
                        } else {
                            ToastUtil.showToast(getActivity(), "请输入正确的手机号");
                        }
                        return;
                        // 需要收获地址参与分班
                    } else {
                        if (TextUtils.isEmpty(address.address)) {
                            ToastUtil.showToast(getActivity(), "请填写收货地址");
                        } else {
                            if (address != null) {
                                loadData(4, 2,
                                        address.name, address.mobile, address.province, address.city, address.district, address.address);
                            }
                        }
                        return;
                    }
                }
                // With neither day nor time picked, one combined prompt is shown; its wording
                // depends on hasTimeSlots.
                if (!weekChecked && !timeChecked) {
                    if (hasTimeSlots) {
                        ToastUtil.showToast(App.getAppContext(), "请选择上课时段 每天上课时间");
                    } else {
                        ToastUtil.showToast(App.getAppContext(), "请选择每周上课时间 每天上课时间");
                    }
                    return;
                }
                // Checks run in the order type, day, time, and only the first missing pick is
                // reported.
                if (!typeChecked) {
                    ToastUtil.showToast(App.getAppContext(), "请选择课程类型");
                } else if (!weekChecked) {
                    if (hasTimeSlots) {
                        ToastUtil.showToast(App.getAppContext(), "请选择上课时段");
                    } else {
                        ToastUtil.showToast(App.getAppContext(), "请选择每周上课时间");
                    }
                } else if (!timeChecked) {
                    ToastUtil.showToast(App.getAppContext(), "请选择每天上课时间");
                } else if (selectedProduct != null && selectedSchedule != null && currentProduct != null) {
                    // 需要手机号参与分班
                    if (currentProduct.isOnlyNeedMobile) {
                        if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                            ToastUtil.showToast(getActivity(), "请填写手机号");
                        } else if (PhoneValidator.isValidPhone(etPhoneNumber.getText().toString().trim().replace(" ", ""))) {
                            // Action 3 is used here because the class must still be chosen after
                            // the contact data is saved; onGet sends action 2 once it succeeds.
                            loadData(3, 2,
                                    etPhoneNumber.getText().toString().trim().replace(" ", ""));
                        } else {
                            ToastUtil.showToast(getActivity(), "请输入正确的手机号");
                        }
                        return;
                        // 需要收获地址参与分班
                    } else {
                        if (TextUtils.isEmpty(address.address)) {
                            ToastUtil.showToast(getActivity(), "请填写收货地址");
                        } else {
                            if (address != null) {
                                loadData(3, 2,
                                        address.name, address.mobile, address.province, address.city, address.district, address.address);
                            }
                        }
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Back button handler: hides the keyboard when the phone field's own visibility flag is
     * VISIBLE, reports the quit event and closes.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (etPhoneNumber.getVisibility() == View.VISIBLE) {
                DensityUtils.hideSoftInput(getActivity());
            }
            AnalyticsUtils.trackEventName("b_liveclass_confirm_quit_click");
            finish();
        }
    };

    /**
     * Drops the tag listener references when the view goes away; a later bindData would hand these
     * null fields to the tag groups.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (weekClickListener != null) {
            weekClickListener = null;
        }
        if (timeClickListener != null) {
            timeClickListener = null;
        }
    }

    /**
     *  点击周 几上课
     */
    TagListView.OnTextViewClickListener weekClickListener = new TagListView.OnTextViewClickListener() {

        @Override
        public void onTextClick(TextView v, int position) {
            AnalyticsUtils.trackEventName("b_liveclass_selection_week_click");
            Logger.d(TAG, "onTextViewClick   mGroupDay.views.size(): " + groupWeek.views.size() + " daykey:" + v.getTag(R.id.day_key));
            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                // Clears every day tag, disabled ones included, so at most one stays selected.
                for (int i_b = 0; i_b < groupWeek.views.size(); i_b++) {
                    groupWeek.views.get(i_b).setSelected(false);
                }
                v.setSelected(true);
            }

            // The tag's final selected state drives the flag, so a second tap on the same tag sets
            // weekChecked to false and selectedWeekView to null.
            weekChecked = v.isSelected();
            selectedWeekView = v.isSelected() ? v : null;
            updateSelectionState(selectedWeekView, selectedTimeView);
        }
    };

    /**
     *  点击每天上课时间
     */
    TagListView.OnTextViewClickListener timeClickListener = new TagListView.OnTextViewClickListener() {

        @Override
        public void onTextClick(TextView v, int position) {
            AnalyticsUtils.trackEventName("b_liveclass_selection_day_click");
            Logger.d(TAG, "onTextViewClick   mGroupTime.views.size(): " + groupTime.views.size() + " timeKey" + v.getTag(R.id.time_key));
            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                // Clears every time tag so at most one stays selected.
                for (int i_b = 0; i_b < groupTime.views.size(); i_b++) {
                    groupTime.views.get(i_b).setSelected(false);
                }
                v.setSelected(true);
            }

            timeChecked = v.isSelected();
            selectedTimeView = v.isSelected() ? v : null;
            updateSelectionState(selectedWeekView, selectedTimeView);
        }
    };

    /**
     * 绑定数据
     */
    private void bindData() {
        if (popoverData == null) {
            return;
        }
        // Only the first product drives the title and the contact mode; the other products matter
        // only for types and schedules.
        if (popoverData.productList != null && popoverData.productList.size() > 0) {
            currentProduct = popoverData.productList.get(0);
            address = popoverData.addressInfo;
            tvCourseName.setText("恭喜你，已经成功加入\n" + currentProduct.title);
            // 只需要填手机号
            if (currentProduct.isOnlyNeedMobile) {
                llOnlyNumber.setVisibility(View.VISIBLE);
                rlAddressUnfinish.setVisibility(View.GONE);
                rlAddressFinish.setVisibility(View.GONE);
                // address is set whenever a product is: parse builds it from data, with empty
                // fields when the response has no addressInfo.
                etPhoneNumber.setText(address.mobile);
                // 需要填手機和地址
            } else {
                // With an address product, the unfinished row shows when there is no address or
                // its address text is empty, and the finished row otherwise.
                if (address == null || TextUtils.isEmpty(address.address)) {
                    llOnlyNumber.setVisibility(View.GONE);
                    rlAddressUnfinish.setVisibility(View.VISIBLE);
                    rlAddressFinish.setVisibility(View.GONE);
                } else {
                    llOnlyNumber.setVisibility(View.GONE);
                    rlAddressUnfinish.setVisibility(View.GONE);
                    rlAddressFinish.setVisibility(View.VISIBLE);
                    tvUserName.setText("" + address.name);
                    tvUserPhone.setText("" + address.mobile);
                    showAddress(address);
                }
            }
        }
        // Shows the lesson length from the reply; for example a classMinutes of 45 gives
        // "(课时45分钟)".
        tvSwitchTime.setText("(课时" + popoverData.classMinutes + "分钟)");

        // Enables each type button a product has and clears both selections; both buttons are then
        // hidden so the loop below shows only the types present.
        resetTypeStatus();
        tvTypeExperience.setVisibility(View.GONE);
        tvTypePrice.setVisibility(View.GONE);
        //课程类型
        for (int i = 0; i < popoverData.productList.size(); i++) {
            setTypeDescription(popoverData.productList.get(i));
            if (popoverData.productList.get(i).type == 0) {
                tvTypePrice.setVisibility(View.VISIBLE);
                tvFirstDesc.setVisibility(View.VISIBLE);
            }
            if (popoverData.productList.get(i).type == 1) {
                tvTypeExperience.setVisibility(View.VISIBLE);
            }
        }
        //上课周
        weekViews.clear();
        timeViews.clear();
        // A day entry with a date shows the date and switches the labels to time periods; one
        // without shows its day text. The dayKey stored under day_key is what every later match
        // compares.
        for (int i = 0; i < popoverData.dayList.size(); i++) {
            TextView tagWeek = (TextView) View.inflate(App.getAppContext(), R.layout.item_popover_textview, null);
            if (TextUtils.isEmpty(popoverData.dayList.get(i).date)) {
                tagWeek.setText(popoverData.dayList.get(i).day);
            } else {
                hasTimeSlots = true;
                tvSwitchDay.setText("上课时段");
                tagWeek.setText(popoverData.dayList.get(i).date);
            }
            tagWeek.setTag(R.id.day_key, popoverData.dayList.get(i).dayKey);
            weekViews.add(tagWeek);
        }
        groupWeek.setExpenseTounch(false);
        groupWeek.setViews(weekViews);
        groupWeek.setOnTextViewClickListener(weekClickListener);
        //每天上课时间
        for (int i = 0; i < popoverData.timeList.size(); i++) {
            TextView tagTime = (TextView) View.inflate(App.getAppContext(), R.layout.item_popover_textview, null);
            tagTime.setText(popoverData.timeList.get(i).time);
            tagTime.setTag(R.id.time_key, popoverData.timeList.get(i).timeKey);
            timeViews.add(tagTime);
        }
        groupTime.setExpenseTounch(false);
        groupTime.setViews(timeViews);
        groupTime.setOnTextViewClickListener(timeClickListener);
        //根据可用的课程类型设置默认选中项
        if (tvTypeExperience.getVisibility() == View.VISIBLE && tvTypePrice.getVisibility() == View.GONE) {
            tvTypePrice.setSelected(false);
            tvTypeExperience.setSelected(true);
            typeChecked = true;
            rlCourseTypeParent.setVisibility(View.GONE);
            lineCourseTypeTop.setVisibility(View.GONE);
        }
        if (tvTypeExperience.getVisibility() == View.GONE && tvTypePrice.getVisibility() == View.VISIBLE) {
            tvTypeExperience.setSelected(false);
            tvTypePrice.setSelected(true);
            typeChecked = true;
            rlCourseTypeParent.setVisibility(View.GONE);
            lineCourseTypeTop.setVisibility(View.GONE);
        }
        if (tvTypeExperience.getVisibility() == View.VISIBLE && tvTypePrice.getVisibility() == View.VISIBLE) {
            tvTypePrice.setSelected(false);
            tvTypeExperience.setSelected(true);
            typeChecked = true;
            rlCourseTypeParent.setVisibility(View.VISIBLE);
            lineCourseTypeTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示地址信息
     */
    private void showAddress(CourseOrderAddressData.AddressInfo address) {
        if (address == null) {
            return;
        }
        this.address = address;
        String addressStr = "";
        // 省与市相同(直辖市)时不显示省; 值为“无”的部分不显示
        addressStr = addressStr + (address.city.equals(address.province) || "无".equals(address.province) || TextUtils.isEmpty(address.province) ? "" : address.province + "省");
        addressStr += ("无".equals(address.city) ? "" : address.city + "市");
        addressStr += ("无".equals(address.district) ? "" : address.district);
        addressStr += (" " + address.address);
        tvUserAddress.setText("" + addressStr);
    }

    /**
     * Returns the two fragment classes linked to this one; the bundle argument is not read.
     */
    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{LivingWelcomeFragment.class, MyCourseListFragment.class};
    }

    /**
     * Reacts to two broadcast actions: a finished payment replaces this screen with the welcome
     * screen, and a location update shows the new address.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.ACTION_KEY);
        if ("com.cyvorio.rc.action_living_pay_success".equals(action)) {
            // Copies the original arguments and overrides the ids and origin, leaving this
            // fragment's own arguments unchanged.
            Bundle bundle = new Bundle(getArguments());
            bundle.putString("params_class_id", "" + classId);
            bundle.putString("params_course_id", "" + courseId);
            bundle.putString("params_from", "from_payment");
            LivingWelcomeFragment welcomeFragment = newFragment(getActivity(), LivingWelcomeFragment.class);
            welcomeFragment.setArguments(bundle);
            showFragment(welcomeFragment);
            Map<String, String> par = new HashMap<>();
            par.put("courseid", "" + courseId);
            par.put("classid", "" + classId);
            // Sends the payment stats with the course and class ids; the welcome screen is shown
            // before this fragment finishes.
            StatsReporter.sendStats("lc81", par, false);
            finish();
        } else if ("action_updata_location".equals(action)) {
            // The editor's result; a missing INFO extra leaves the screen as it is.
            LivingAddressInfo info = (LivingAddressInfo) intent.getSerializableExtra("INFO");
            if (info != null) {
                llOnlyNumber.setVisibility(View.GONE);
                rlAddressUnfinish.setVisibility(View.GONE);
                rlAddressFinish.setVisibility(View.VISIBLE);
                // showAddress replaces the address field, so the next submission sends the edited
                // name, phone and address.
                showAddress(new CourseOrderAddressData.AddressInfo(info));
                tvUserName.setText(info.name);
                tvUserPhone.setText(info.mobile);
            }
        }
    }

    /**
     * Turns the three flags into a state code (none 0, type only 1, day only 2, time only 3, type
     * and day 4, type and time 5, day and time 6, all 7), recomputes which types, days and times
     * stay enabled for that code, then looks up the matching schedule. The parameters shadow the
     * fields of the same name.
     */
    private void updateSelectionState(TextView selectedWeekView, TextView selectedTimeView) {
        int type = 0;
        if (typeChecked) {
            if (weekChecked) {
                if (timeChecked) {
                    type = 7;
                } else {
                    type = 4;
                }
            } else {
                if (timeChecked) {
                    type = 5;
                } else {
                    type = 1;
                }
            }
        } else {
            if (weekChecked) {
                if (timeChecked) {
                    type = 6;
                } else {
                    type = 2;
                }
            } else {
                if (timeChecked) {
                    type = 3;
                } else {
                    type = 0;
                }
            }
        }
        // Cleared before every recompute; updateSelectedSchedule sets them again only on an exact
        // match.
        selectedProduct = null;
        selectedSchedule = null;
        Logger.d(TAG, " type:" + type);
        switch (type) {
            // 既没选择课程类型, 也没选择周, 也没选择日
            case 0:
                // Nothing picked: every type a product has is enabled again and every day and time
                // tag is enabled and deselected.
                resetTypeStatus();
                for (int i = 1; i < popoverData.productList.size(); i++) {
                    switchTypeStatus(popoverData.productList.get(i));
                }
                for (int i_week = 0; i_week < groupWeek.views.size(); i_week++) {
                    groupWeek.views.get(i_week).setEnabled(true);
                    groupWeek.views.get(i_week).setSelected(false);
                }
                for (int i_time = 0; i_time < groupTime.views.size(); i_time++) {
                    groupTime.views.get(i_time).setEnabled(true);
                    groupTime.views.get(i_time).setSelected(false);
                }
                break;
            // 只选择了课程类型
            case 1:
                // 一旦选择了课程类型, 就将周和日置为灰色
                for (int i_week = 0; i_week < groupWeek.views.size(); i_week++) {
                    groupWeek.views.get(i_week).setEnabled(false);
                    groupWeek.views.get(i_week).setSelected(false);
                }
                for (int i_time = 0; i_time < groupTime.views.size(); i_time++) {
                    groupTime.views.get(i_time).setEnabled(false);
                    groupTime.views.get(i_time).setSelected(false);
                }
                // 比对开启的课程类型
                for (int item = 0; item < popoverData.productList.size(); item++) {
                    if (popoverData.productList.get(item).type == (tvTypeExperience.isSelected() ? 1 : 0)) {
                        setTypeDescription(popoverData.productList.get(item));
                        for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                            // 只重新启用与所选课程类型对应的周和日
                            switchGroupWeekItemStatus(popoverData.productList.get(item).dayList.get(i_day));
                            for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                switchGroupTimeItemStatus(popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time));
                            }
                        }
                    }
                }
                break;
            // 只选择了周
            case 2:
                // Day only: both type buttons and all time tags are turned off, then each product
                // that offers the chosen dayKey re-enables its type button and the times under
                // that day; all day tags stay enabled so another day can be chosen. The early
                // return also skips updateSelectedSchedule.
                if (selectedWeekView == null) {
                    return;
                }
                tvTypeExperience.setEnabled(false);
                tvTypeExperience.setSelected(false);
                tvTypePrice.setEnabled(false);
                tvTypePrice.setSelected(false);
                for (int i_time = 0; i_time < groupTime.views.size(); i_time++) {
                    groupTime.views.get(i_time).setEnabled(false);
                    groupTime.views.get(i_time).setSelected(false);
                }
                for (int item = 0; item < popoverData.productList.size(); item++) {
                    for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                        if (popoverData.productList.get(item).dayList.get(i_day).dayKey.equals(selectedWeekView.getTag(R.id.day_key))) {
                            switchTypeStatus(popoverData.productList.get(item));
                            for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                switchGroupTimeItemStatus(popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time));
                            }
                        }
                    }
                }
                for (int i_time = 0; i_time < groupWeek.views.size(); i_time++) {
                    groupWeek.views.get(i_time).setEnabled(true);
                }
                break;
            // 只选择了日
            case 3:
                // Time only: mirrors the day-only case, enabling the type buttons and the days of
                // every product that offers the chosen timeKey, and keeping all time tags enabled.
                if (selectedTimeView == null) {
                    return;
                }
                tvTypeExperience.setEnabled(false);
                tvTypeExperience.setSelected(false);
                tvTypePrice.setEnabled(false);
                tvTypePrice.setSelected(false);
                for (int i_week = 0; i_week < groupWeek.views.size(); i_week++) {
                    groupWeek.views.get(i_week).setEnabled(false);
                    groupWeek.views.get(i_week).setSelected(false);
                }
                for (int item = 0; item < popoverData.productList.size(); item++) {
                    for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                        for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                            if (popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time).timeKey.equals(selectedTimeView.getTag(R.id.time_key))) {
                                switchTypeStatus(popoverData.productList.get(item));
                                switchGroupWeekItemStatus(popoverData.productList.get(item).dayList.get(i_day));
                            }
                        }
                    }
                }
                for (int i_time = 0; i_time < groupTime.views.size(); i_time++) {
                    groupTime.views.get(i_time).setEnabled(true);
                }
                break;
            // 选择了课程类型和周
            case 4:
                // Type and day: the times of the chosen day under the selected type are enabled.
                // The other type button is cleared and disabled, then enabled again if its product
                // offers the chosen day; calling switchTypeStatus once per time entry has the same
                // effect as once.
                if (selectedWeekView == null) {
                    return;
                }
                for (int i_week = 0; i_week < groupWeek.views.size(); i_week++) {
                    groupWeek.views.get(i_week).setEnabled(false);
                }
                for (int i_time = 0; i_time < groupTime.views.size(); i_time++) {
                    groupTime.views.get(i_time).setEnabled(false);
                    groupTime.views.get(i_time).setSelected(false);
                }
                for (int item = 0; item < popoverData.productList.size(); item++) {
                    // 比较是否是选中的课程类型
                    if (popoverData.productList.get(item).type == (tvTypeExperience.isSelected() ? 1 : 0)) {
                        for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                            // 比较是否是选中的星期几
                            if (popoverData.productList.get(item).dayList.get(i_day).dayKey.equals(selectedWeekView.getTag(R.id.day_key))) {
                                for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                    switchGroupTimeItemStatus(popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time));
                                }
                            }
                        }
                        // 未选中的课程类型
                    } else {
                        if (tvTypeExperience.isSelected()) {
                            tvTypePrice.setSelected(false);
                            tvTypePrice.setEnabled(false);
                        } else {
                            tvTypeExperience.setSelected(false);
                            tvTypeExperience.setEnabled(false);
                        }
                        for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                            if (popoverData.productList.get(item).dayList.get(i_day).dayKey.equals(selectedWeekView.getTag(R.id.day_key))) {
                                for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                    switchTypeStatus(popoverData.productList.get(item));
                                }
                            }
                        }
                    }
                }
                // Day tags are enabled again only for days the selected type offers that have at
                // least one time entry, so the user can switch day within that type.
                for (int i_time = 0; i_time < groupWeek.views.size(); i_time++) {
                    groupWeek.views.get(i_time).setEnabled(false);
                }
                for (int item = 0; item < popoverData.productList.size(); item++) {
                    // 比较是否是选中的课程类型
                    if (popoverData.productList.get(item).type == (tvTypeExperience.isSelected() ? 1 : 0)) {
                        for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                            for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                switchGroupWeekItemStatus(popoverData.productList.get(item).dayList.get(i_day));
                            }
                        }
                    }
                }
                break;
            // 选择了课程类型和日
            case 5:
                // Type and time: the days of the selected type that contain the chosen time are
                // enabled; the other type button is enabled again only if its product offers that
                // time.
                if (selectedTimeView == null) {
                    return;
                }
                for (int i_time = 0; i_time < groupWeek.views.size(); i_time++) {
                    groupWeek.views.get(i_time).setEnabled(false);
                    groupWeek.views.get(i_time).setSelected(false);
                }
                for (int item = 0; item < popoverData.productList.size(); item++) {
                    // 比较是否是选中的课程类型
                    if (popoverData.productList.get(item).type == (tvTypeExperience.isSelected() ? 1 : 0)) {
                        for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                            for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                if (popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time).timeKey.equals(selectedTimeView.getTag(R.id.time_key))) {
                                    switchGroupWeekItemStatus(popoverData.productList.get(item).dayList.get(i_day));
                                }
                            }
                        }
                        // 未选中的课程类型
                    } else {
                        if (tvTypeExperience.isSelected()) {
                            tvTypePrice.setSelected(false);
                            tvTypePrice.setEnabled(false);
                        } else {
                            tvTypeExperience.setSelected(false);
                            tvTypeExperience.setEnabled(false);
                        }
                        for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                            for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                if (popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time).timeKey.equals(selectedTimeView.getTag(R.id.time_key))) {
                                    switchTypeStatus(popoverData.productList.get(item));
                                }
                            }
                        }
                    }
                }
                // Time tags are enabled again for every time the selected type offers on any day.
                for (int i_week = 0; i_week < groupTime.views.size(); i_week++) {
                    groupTime.views.get(i_week).setEnabled(false);
                }
                for (int item = 0; item < popoverData.productList.size(); item++) {
                    // 比较是否是选中的课程类型
                    if (popoverData.productList.get(item).type == (tvTypeExperience.isSelected() ? 1 : 0)) {
                        for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                            for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                switchGroupTimeItemStatus(popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time));
                            }
                        }
                    }
                }
                break;
            // 选择了周和日
            case 6:
                // Day and time: a type button is enabled only when its product has the exact day
                // and time pair, for example a day offered at that time only by type 0 products
                // leaves only the price button usable.
                if (selectedWeekView == null || selectedTimeView == null) {
                    return;
                }
                tvTypeExperience.setEnabled(false);
                tvTypeExperience.setSelected(false);
                tvTypePrice.setEnabled(false);
                tvTypePrice.setSelected(false);
                for (int item = 0; item < popoverData.productList.size(); item++) {
                    for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                        if (popoverData.productList.get(item).dayList.get(i_day).dayKey.equals(selectedWeekView.getTag(R.id.day_key))) {
                            for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                if (popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time).timeKey.equals(selectedTimeView.getTag(R.id.time_key))) {
                                    switchTypeStatus(popoverData.productList.get(item));
                                }
                            }
                        }
                    }
                }
                // Day tags are enabled for every product day that contains the chosen time,
                // whatever the type.
                for (int i_week = 0; i_week < groupWeek.views.size(); i_week++) {
                    groupWeek.views.get(i_week).setEnabled(false);
                }
                for (int item = 0; item < popoverData.productList.size(); item++) {
                    for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                        for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                            if (popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time).timeKey.equals(selectedTimeView.getTag(R.id.time_key))) {
                                switchGroupWeekItemStatus(popoverData.productList.get(item).dayList.get(i_day));
                            }
                        }
                    }
                }
                // Time tags are enabled for every time listed under the chosen day, whatever the
                // type.
                for (int i_time = 0; i_time < groupTime.views.size(); i_time++) {
                    groupTime.views.get(i_time).setEnabled(false);
                }
                for (int item = 0; item < popoverData.productList.size(); item++) {
                    for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                        if (popoverData.productList.get(item).dayList.get(i_day).dayKey.equals(selectedWeekView.getTag(R.id.day_key))) {
                            for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                switchGroupTimeItemStatus(popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time));
                            }
                        }
                    }
                }
                break;
            // 选择了课程类型, 周和日
            case 7:
                // All three picked: the other type stays usable only if its product has the exact
                // day and time pair, and the day and time tags are limited to the selected type,
                // crossed with the chosen time or day.
                if (selectedWeekView == null || selectedTimeView == null) {
                    return;
                }
                for (int item = 0; item < popoverData.productList.size(); item++) {
                    // 比较是否是选中的课程类型
                    if (popoverData.productList.get(item).type != (tvTypeExperience.isSelected() ? 1 : 0)) {
                        // 未选中的课程类型
                        if (tvTypeExperience.isSelected()) {
                            tvTypePrice.setSelected(false);
                            tvTypePrice.setEnabled(false);
                        } else {
                            tvTypeExperience.setSelected(false);
                            tvTypeExperience.setEnabled(false);
                        }
                        for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                            if (popoverData.productList.get(item).dayList.get(i_day).dayKey.equals(selectedWeekView.getTag(R.id.day_key))) {
                                for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                    if (popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time).timeKey.equals(selectedTimeView.getTag(R.id.time_key))) {
                                        switchTypeStatus(popoverData.productList.get(item));
                                    }
                                }
                            }
                        }
                    }
                }
                for (int i_week = 0; i_week < groupWeek.views.size(); i_week++) {
                    groupWeek.views.get(i_week).setEnabled(false);
                }
                for (int item = 0; item < popoverData.productList.size(); item++) {
                    // 比较是否是选中的课程类型
                    if (popoverData.productList.get(item).type == (tvTypeExperience.isSelected() ? 1 : 0)) {
                        for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                            for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                if (popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time).timeKey.equals(selectedTimeView.getTag(R.id.time_key))) {
                                    switchGroupWeekItemStatus(popoverData.productList.get(item).dayList.get(i_day));
                                }
                            }
                        }
                    }
                }
                for (int i_time = 0; i_time < groupTime.views.size(); i_time++) {
                    groupTime.views.get(i_time).setEnabled(false);
                }
                for (int item = 0; item < popoverData.productList.size(); item++) {
                    // 比较是否是选中的课程类型
                    if (popoverData.productList.get(item).type == (tvTypeExperience.isSelected() ? 1 : 0)) {
                        for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                            if (popoverData.productList.get(item).dayList.get(i_day).dayKey.equals(selectedWeekView.getTag(R.id.day_key))) {
                                for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                    switchGroupTimeItemStatus(popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time));
                                }
                            }
                        }
                    }
                }
                break;
        }
        // Runs after every case except the early returns, so the course time text and the matched
        // schedule always follow the new state.
        updateSelectedSchedule();
    }

    /**
     * Sets the hint text and color for the missing picks; with both picks made it only sets the
     * highlight color, because updateSelectedSchedule writes the schedule text.
     */
    private void updateTimeHint() {
        if (!weekChecked && !timeChecked) {
            tvCourseTime.setTextColor(0xFF728CA3);
            if (hasTimeSlots) {
                tvCourseTime.setText("请选择上课时段/每天上课时间");
            } else {
                tvCourseTime.setText("请选择每周/每天上课时间");
            }
        } else if (!weekChecked) {
            tvCourseTime.setTextColor(0xFF728CA3);
            if (hasTimeSlots) {
                tvCourseTime.setText("请选择上课时段");
            } else {
                tvCourseTime.setText("请选择每周上课时间");
            }
        } else if (!timeChecked) {
            tvCourseTime.setTextColor(0xFF728CA3);
            tvCourseTime.setText("请选择每天上课时间");
        } else {
            tvCourseTime.setTextColor(0xFFFF845D);
        }
    }

    /**
     * Searches products of the selected type for a day with the chosen dayKey and a time option
     * with the chosen timeKey; if several match, the last one found wins. On a match it shows the
     * description, class text and schedule text and stores the product and option.
     */
    private void updateSelectedSchedule() {
        if (typeChecked && weekChecked && timeChecked && selectedWeekView != null && selectedTimeView != null && (tvTypeExperience.isSelected() || tvTypePrice.isSelected())) {
            for (int item = 0; item < popoverData.productList.size(); item++) {
                if (popoverData.productList.get(item).type == (tvTypeExperience.isSelected() ? 1 : 0)) {
                    for (int i_day = 0; i_day < popoverData.productList.get(item).dayList.size(); i_day++) {
                        if (popoverData.productList.get(item).dayList.get(i_day).dayKey.equals(selectedWeekView.getTag(R.id.day_key))) {
                            for (int i_time = 0; i_time < popoverData.productList.get(item).dayList.get(i_day).timeList.size(); i_time++) {
                                if (popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time).timeKey.equals(selectedTimeView.getTag(R.id.time_key))) {
                                    setTypeDescription(popoverData.productList.get(item));
                                    tvFirstNumber.setVisibility(View.VISIBLE);
                                    tvFirstNumber.setText(popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time).courseClass);
                                    ivArrows.setVisibility(View.VISIBLE);
                                    tvCourseTime.setTextColor(Color.parseColor("#FF845D"));
                                    tvCourseTime.setText(popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time).classDateTxt);
                                    selectedSchedule = popoverData.productList.get(item).dayList.get(i_day).timeList.get(i_time);
                                    selectedProduct = popoverData.productList.get(item);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without a full selection the hint is reset; the color set right after overrides the
            // one updateTimeHint chose. If all picks are made but nothing matches, neither branch
            // changes the display and selectedSchedule stays null.
            updateTimeHint();
            ivArrows.setVisibility(View.INVISIBLE);
            tvCourseTime.setTextColor(Color.parseColor("#728CA3"));
            tvFirstNumber.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Disables and clears both type buttons, then enables each type at least one product has; the
     * null check guards popoverData but not its product list.
     */
    private void resetTypeStatus() {
        if (popoverData == null) return;
        tvTypeExperience.setEnabled(false);
        tvTypeExperience.setSelected(false);
        tvTypePrice.setEnabled(false);
        tvTypePrice.setSelected(false);
        for (int i = 0; i < popoverData.productList.size(); i++) {
            switchTypeStatus(popoverData.productList.get(i));
        }
    }

    /**
     * Only ever enables a button, never disables one; type 0 maps to the price button, type 1 to
     * experience, and other types are ignored.
     */
    private void switchTypeStatus(CourseSaleSchedule.ProductSchedule productSchedule) {
        Logger.d(TAG, "switchTypeStatus  重置课程类型  product.type:" + productSchedule.type);
        if (productSchedule.type == 0) {
            tvTypePrice.setEnabled(true);
        } else if (productSchedule.type == 1) {
            tvTypeExperience.setEnabled(true);
        }
    }

    /**
     * Enables each day tag whose day_key equals the entry's dayKey; it relies on every tag
     * carrying a day_key, which bindData sets, and never disables a tag.
     */
    private void switchGroupWeekItemStatus(CourseSaleSchedule.DaySchedule dayList) {
        Logger.d(TAG, "switchGroupWeekItemStatus  重置周几上课");
        for (int i_week = 0; i_week < groupWeek.views.size(); i_week++) {
            if (((TextView) groupWeek.views.get(i_week)).getTag(R.id.day_key).equals(dayList.dayKey)) {
                groupWeek.views.get(i_week).setEnabled(true);
            }
        }
    }

    /**
     * Enables each time tag whose time_key equals the option's timeKey; like the day version it
     * relies on bindData having set the key on every tag.
     */
    private void switchGroupTimeItemStatus(CourseSaleSchedule.ClassTimeOption classTime) {
        Logger.d(TAG, "switchGroupTimeItemStatus  重置每天上课时间");
        for (int i_time = 0; i_time < groupTime.views.size(); i_time++) {
            if (((TextView) groupTime.views.get(i_time)).getTag(R.id.time_key).equals(classTime.timeKey)) {
                groupTime.views.get(i_time).setEnabled(true);
            }
        }
    }

    /**
     * Type 1 gets a fixed note; any other type shows joinNum followed by a fixed phrase, coloring
     * the joinNum part in the first color. For example joinNum "1200" gives "1200位小朋友加入学堂" with
     * its first 4 characters in the first color and the rest in the second; joinNum must be
     * non-null.
     */
    public void setTypeDescription(CourseSaleSchedule.ProductSchedule productSchedule) {
        if (productSchedule.type == 1) {
            tvFirstDesc.setText("所有体验课每人只有一次报名机会");
        } else {
            String str = productSchedule.joinNum + "位小朋友加入学堂";
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fb4d28")), 0, productSchedule.joinNum.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#728ca3")), productSchedule.joinNum.length(), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvFirstDesc.setText(builder);
        }
    }
}
