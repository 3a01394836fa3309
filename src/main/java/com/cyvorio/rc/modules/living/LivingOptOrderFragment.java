/*
 * Shows an order-confirmation screen for one live course and hands the order off to payment. On
 * view creation it reads the course id and entry source from the arguments, derives continueFlag,
 * reports a stats event and loads the course summary, which fills the course and price views and
 * is kept in courseOrderInfo. Tapping the confirm button or the bottom bar reports another stats
 * event and posts an order request; its success opens PaymentStyleSelectFragment built from the
 * stored summary, and its failure with code 10002 shows a toast. A pay-success broadcast replaces
 * this screen with LivingWelcomeFragment. Request codes 2 and 4 are shared by onProcess, onGet and
 * onFail.
 */
package com.cyvorio.rc.modules.living;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.CourseSummary;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class LivingOptOrderFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_course_bg)
    ImageView courseBgImage;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_course_name)
    TextView courseNameText;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_price)
    TextView priceText;

    @AttachViewId(com.cyvorio.dotread.R.id.tv_ok)
    TextView okButton;

    @AttachViewId(com.cyvorio.exercise.R.id.ll_bottom)
    public LinearLayout bottomLayout;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_course_price)
    private TextView coursePriceText;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.rl_time_discounts)
    private View timeDiscountsLayout;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_time_discounts)
    private TextView timeDiscountsText;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.rl_joint_discounts)
    private View jointDiscountsLayout;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_joint_discounts)
    private TextView jointDiscountsText;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.rl_burse)
    private View burseLayout;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_burse)
    private TextView burseText;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.rl_result_price)
    private View resultPriceLayout;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_result_price)
    private TextView resultPriceText;

    /**
     * Course id from params_course_id; it goes into both requests, both stats maps and the payment
     * bundle.
     */
    private String courseId;
    private CourseSummary courseOrderInfo;
    /**
     * Entry source from params_from; it picks continueFlag and decides which load event onGet
     * tracks.
     */
    private String fromSource;
    /**
     * Either 0 or 1, sent as ifContinue in stats and in the payment bundle.
     */
    private int continueFlag = 0;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBarWidget().setTitle("订单确认");
        getUIFragmentHelper().getTitleBarWidget().setTitleColor(0xFF405D74);
        getUIFragmentHelper().getTitleBarWidget().setTitleBgColor(0xFFF8F8F8);
        getUIFragmentHelper().getTitleBarWidget().setBackButton(com.cyvorio.rc.student.pk.R.drawable.graded_course_back, 0, backClickListener);
        return View.inflate(getActivity(), com.cyvorio.rc.student.pk.R.layout.living_opt_order, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Without arguments both courseId and fromSource stay null, so the stats map below carries
        // a null courseID.
        if (getArguments() != null) {
            courseId = getArguments().getString("params_course_id");
            fromSource = getArguments().getString("params_from");
        }

        // Only from_renew sets 1; both detail sources keep 0, and any other or missing source also
        // keeps the default 0, so from_renew gives ifContinue "1" and every other entry gives "0".
        if ("from_course_detail".equals(fromSource)) {
            continueFlag = 0;
        } else if ("from_class_detail".equals(fromSource)) {
            continueFlag = 0;
        } else if ("from_renew".equals(fromSource)) {
            continueFlag = 1;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("courseID", courseId);
        map.put("ifContinue", continueFlag + "");
        // Stats s04a is sent before the summary loads, so it fires even when that load later
        // fails.
        StatsReporter.sendStats("s04a", map, false);

        // Both views share this fragment's onClick, which treats them the same way.
        okButton.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        // action 2: load course summary
        loadData(2, UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int type, int action, Object... objects) {
        DataResponse response = null;
        if (type == 2) {
            String url = ApiUrls.getCourseSummaryUrl(courseId);
            response = new RequestBuilder<CourseSummary>().get(url, new CourseSummary(), -1L);
        } else if (type == 4) {
            String url = ApiUrls.getCourseOrderUrl();
            ArrayList<NameValuePair> params = ApiUrls.getCommonParamList();
            params.add(new NameValuePair("courseId", courseId));
            response = new RequestBuilder<DataResponse>().post(url, null, params, new DataResponse());
        }

        return response;
    }

    @Override
    public void onGet(int action, int type, DataResponse result, Object... objects) {
        super.onGet(action, type, result, objects);
        if (action == 2) {
            // Only the two detail sources track a load event; from_renew and any other source
            // track none.
            if ("from_course_detail".equals(fromSource)) {
                AnalyticsUtils.trackEventName("b_liveclass_confirm_laod");
            } else if ("from_class_detail".equals(fromSource)) {
                AnalyticsUtils.trackEventName("b_liveclass_classintro_confirm_load");
            }
            // The summary is stored here before either fill method runs. goToPayment also reads
            // it, so the order action assumes this load has already succeeded. If the summary
            // failed, courseOrderInfo is still null and payment does not open.
            courseOrderInfo = (CourseSummary) result;
            fillCourseInfo();
            fillPriceInfo();
        } else if (action == 4) {
            goToPayment();
        }
    }

    @Override
    public void onFail(int action, int type, DataResponse result, Object... objects) {
        super.onFail(action, type, result, objects);
        if (action == 4) {
            if (result != null && result.getErrorCode() == 10002) {
                ToastUtil.showToast(getActivity(), "课程已购买");
            }
        }
    }

    /**
     * Builds the payment bundle from the stored summary and courseId, then shows the payment
     * fragment on top of this one.
     */
    private void goToPayment() {
        if (courseOrderInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("payment_come_from", 35);
        bundle.putInt("ifContinue", continueFlag);
        bundle.putString("courseId", courseId);
        bundle.putString("productID", courseOrderInfo.productId);
        // Concatenating with an empty string turns a null courseName into the text "null".
        bundle.putString("product_name", "" + courseOrderInfo.courseName);
        bundle.putString("product_desc", "直播课");
        // Only time-limited and joint discounts count here; with timeLimitDiscount 20, originPrice
        // 199 and price "179", product_price is "199" and coupon_price "179", while a nonzero
        // numberDiscount alone sends only product_price "179" with no discount flag.
        if (courseOrderInfo.timeLimitDiscount != 0 || courseOrderInfo.jointDiscount != 0) {
            bundle.putBoolean("is_with_discount", true);
            bundle.putString("product_price", "" + courseOrderInfo.originPrice);
            bundle.putString("coupon_price", courseOrderInfo.price);
        } else {
            bundle.putString("product_price", courseOrderInfo.price);
        }
        bundle.putString("vip_price", "");
        bundle.putBoolean("is_vip", false);
        bundle.putString("payment_tips", getResources().getString(com.cyvorio.rc.student.pk.R.string.payment_style_child_notice));
        PaymentStyleSelectFragment payment = (PaymentStyleSelectFragment) Fragment.instantiate(getActivity(), PaymentStyleSelectFragment.class.getName(), bundle);
        showFragment(payment);
    }

    /**
     * Title-bar back reports the same quit event as the hardware back key in onKeyDown, then
     * closes this fragment.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsUtils.trackEventName("b_liveclass_confirm_quit_click");
            LivingOptOrderFragment.this.finish();
        }
    };

    private void fillCourseInfo() {
        // Loads the list image with corners rounded by 10 dp converted to pixels, passing a
        // default drawable for the course item.
        ImageLoader.getInstance().loadImage(courseOrderInfo.listImg, new RoundedImageDisplayer(courseBgImage, DensityUtils.dip2px(10.0F)), com.cyvorio.rc.student.pk.R.drawable.bg_living_course_item_default, null);
        courseNameText.setText(courseOrderInfo.courseName);

        // An empty price or the literal string "null" shows "0"; price "null" gives "0" and price
        // "99" gives "99".
        if (TextUtils.isEmpty(courseOrderInfo.price) || courseOrderInfo.price.equals("null")) {
            priceText.setText("0");
        } else {
            priceText.setText(courseOrderInfo.price);
        }
    }

    private void fillPriceInfo() {
        // The original price is always shown; each discount row below is hidden when its amount is
        // zero and otherwise shown with a minus sign.
        coursePriceText.setText("¥" + courseOrderInfo.originPrice);
        if (courseOrderInfo.timeLimitDiscount == 0) {
            timeDiscountsLayout.setVisibility(View.GONE);
        } else {
            timeDiscountsLayout.setVisibility(View.VISIBLE);
            timeDiscountsText.setText("-¥" + courseOrderInfo.timeLimitDiscount);
        }

        if (courseOrderInfo.jointDiscount == 0) {
            jointDiscountsLayout.setVisibility(View.GONE);
        } else {
            jointDiscountsLayout.setVisibility(View.VISIBLE);
            jointDiscountsText.setText("-¥" + courseOrderInfo.jointDiscount);
        }

        if (courseOrderInfo.numberDiscount == 0) {
            burseLayout.setVisibility(View.GONE);
        } else {
            burseLayout.setVisibility(View.VISIBLE);
            burseText.setText("-¥" + courseOrderInfo.numberDiscount);
        }

        // The final-price row appears once any of the three discounts is nonzero; with time 0,
        // joint 10 and number 0, the joint row and this row show, the other two stay hidden.
        if (courseOrderInfo.timeLimitDiscount == 0 &&
                courseOrderInfo.jointDiscount == 0 &&
                courseOrderInfo.numberDiscount == 0) {
            resultPriceLayout.setVisibility(View.GONE);
        } else {
            resultPriceLayout.setVisibility(View.VISIBLE);
            resultPriceText.setText("¥" + courseOrderInfo.price);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the quit event for the back key and still returns super's result, so normal back
        // handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AnalyticsUtils.trackEventName("b_liveclass_confirm_quit_click");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        // Reacts only to the live-course pay-success action; other broadcasts reach super alone.
        if ("com.cyvorio.rc.action_living_pay_success".equals(action)) {
            // Copies this screen's arguments and overrides the source and course id so the welcome
            // screen sees from_payment.
            Bundle bundle = new Bundle(getArguments());
            bundle.putString("params_from", "from_payment");
            bundle.putString("params_course_id", courseId + "");
            LivingWelcomeFragment fragment = newFragment(getActivity(), LivingWelcomeFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
            HashMap<String, String> map = new HashMap<>();
            map.put("courseid", courseId + "");
            StatsReporter.sendStats("lc81", map, false);

            // Closes the order screen only after the welcome screen is shown and lc81 is sent.
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The two ids come from different R classes; the first case falls through so both views
        // take the same order path.
        switch (v.getId()) {
            case com.cyvorio.dotread.R.id.tv_ok:
            case com.cyvorio.exercise.R.id.ll_bottom:
                HashMap<String, String> map = new HashMap<>();
                map.put("courseID", courseId);
                map.put("ifContinue", continueFlag + "");
                // Order-click stats s04b carry the same two fields as s04a.
                StatsReporter.sendStats("s04b", map, false);

                // action 4: place the order
                loadData(4, 2);
                break;
            default:
                break;
        }
    }
}
