/*
 * Dialog offering a discounted study card gift bundle. It shows the product from an ActivityInfo,
 * styles the gift counts and prices, and opens PaymentStyleSelectFragment with the product's
 * fields when buy is tapped. setProduct has to be called before the view is created: bindData runs
 * only once, from onViewCreatedImpl, and does nothing when product is null. showPaidState, called
 * from outside, swaps in the success texts and turns the buy button into a confirm-and-close
 * button. Clicks and loads are reported as named events to an analytics service fetched by key.
 */
package com.cyvorio.rc.modules.studycard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.question.ActivityInfo;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment;
import com.cyvorio.rc.student.pk.R;

/**
* 首页卡券奖励：赠送学习卡的dialog
*/
public class StudyCardNoviceGiftDialog extends BaseDialog{
    /**
     * Source of every displayed value and every payment argument; bindData and openPayment both
     * read product.product.
     */
    private ActivityInfo product;
    private TextView titleView;
    private TextView subTitleView;
    private HorizontalLineTextView originPriceView;
    private TextView gift1NameView;
    private TextView gift2NameView;
    private Button buyButton;
    private ImageView closeButton;
    private Analytics statService;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.study_card_novice_gift_dialog, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The analytics service is fetched by key; every click and state event in this dialog goes
        // through it.
        statService =(Analytics) getSystemService("service_umeng");
        buyButton = (Button) view.findViewById(R.id.btn_single);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        // One shared listener handles both the buy and the close button, telling them apart by
        // view id.
        buyButton.setOnClickListener(clickListener);
        titleView = (TextView) view.findViewById(R.id.top_title);
        subTitleView = (TextView) view.findViewById(R.id.sub_title);
        originPriceView = (HorizontalLineTextView) view.findViewById(R.id.tv_origin_price);
        gift1NameView = (TextView) view.findViewById(R.id.tv_gift_1_name);
        gift2NameView = (TextView) view.findViewById(R.id.tv_gift_2_name);
        closeButton.setOnClickListener(clickListener);
        bindData();
    }

    public void setProduct(ActivityInfo product){
        this.product = product;
    }
    private void bindData(){
        if (product!=null) {
            titleView.setText(product.product.title);
            // Example: count 5 gives "学习卡+5"; the spans run from index 3, the "+", to the end, so
            // "+5" is drawn larger, colored and bold.
            SpannableString gift1String = new SpannableString("学习卡+" + product.product.awardList.count);
            gift1String.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(14.0F)), 3, gift1String.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            gift1String.setSpan(new ForegroundColorSpan(Color.parseColor("#ccf2b746")), 3, gift1String.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            gift1String.setSpan(new StyleSpan(Typeface.BOLD), 3, gift1String.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            gift1NameView.setText(gift1String);
            SpannableString gifts2String = new SpannableString(product.product.awardList.day + "天会员体验权");
            // Example: day 7 gives "7天会员体验权"; the span end is the length of "7天", 2, so only "7天"
            // is styled.
            gifts2String.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(14.0F)), 0, (product.product.awardList.day + "天").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            gifts2String.setSpan(new ForegroundColorSpan(Color.parseColor("#ccf2b746")), 0, (product.product.awardList.day + "天").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            gifts2String.setSpan(new StyleSpan(Typeface.BOLD), 0, (product.product.awardList.day + "天").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            gift2NameView.setText(gifts2String);
            // discountPrice is shown as the original price, with the line color set from
            // resources.
            originPriceView.setText("原价￥" + product.product.discountPrice);
            originPriceView.setLineColor(getResources().getColor(R.color.color_899fb3));
            String priceBuyString = "立即购买 ￥" + product.product.couponPrice;
            SpannableString spannableString = new SpannableString(priceBuyString);
            // Index 5 is the "￥" after "立即购买 ", so the bold run covers the currency sign and
            // price, e.g. "￥9.9".
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 5, priceBuyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            buyButton.setText(spannableString);
            buyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_23_ec805e));
            SpannableString spannable = new SpannableString("立即购买 ￥" + product.product.couponPrice);
            spannable.setSpan(new AbsoluteSizeSpan(16),5, String.valueOf(product.product.awardList.count).length()+5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        }
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.iv_close:
                StudyCardNoviceGiftDialog.this.dismiss();
                break;
            case R.id.btn_single:
                statService.onEvent("b_homepage_card_gift_popup_unpaid_pay_click");
                openPayment();
                break;
            default:
                break;
            }
        }
    };
    /**
     * Every argument reads product.product, so a product must have been set before the buy button
     * is tapped.
     */
    private void openPayment(){
        Bundle args = new Bundle();
        // These keys and values are what PaymentStyleSelectFragment receives as arguments; every
        // field comes from product.product.
        args.putString("productID", product.product.productId);
        args.putString("product_name", product.product.title);
        args.putString("product_desc", product.product.productDesc);
        args.putString("product_price", product.product.discountPrice);
        args.putString("coupon_price", product.product.couponPrice);
        args.putString("vip_price", product.product.vipPrice);
        args.putBoolean("is_with_discount", product.product.withDiscount);
        args.putBoolean("is_vip", false);
        args.putBoolean("ad_is_show", false);

        // Passes the come-from value 34 as given, then shows the payment fragment and records the
        // load event afterwards.
        args.putInt("payment_come_from", 34);
        PaymentStyleSelectFragment fragment = newFragment(getActivity(), PaymentStyleSelectFragment.class);
        fragment.setArguments(args);
        showFragment(fragment);
        statService.onEvent("b_homepage_card_gift_pay_load");
    }

    /**
     * Uses views created in onViewCreatedImpl, so it only works after the view exists. It replaces
     * the buy button's listener so a tap only records the confirm event and dismisses the dialog;
     * the close button keeps the shared listener.
     */
    public void showPaidState(){
        statService.onEvent("b_homepage_card_gift_popup_paid_load");
        titleView.setText(getString(R.string.buy_success_title));
        subTitleView.setText(getString(R.string.buy_success_sub_title));
        originPriceView.setVisibility(View.GONE);
        buyButton.setBackgroundDrawable(getResources().getDrawable(com.cyvorio.exercise.R.drawable.bg_corner_22_9dd25a));
        buyButton.setText(getString(R.string.i_know));
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statService.onEvent("b_homepage_card_gift_popup_paid_confirm_click");
                StudyCardNoviceGiftDialog.this.dismiss();
            }
        });
    }
}
