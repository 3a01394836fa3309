/*
 * Shows the checkout screen for one product and lets the user pick a payment channel and accept
 * the purchase agreement before paying. onCreateViewImpl reads the product, price, discount, ad
 * and origin settings from the fragment arguments, and onViewCreatedImpl fills the views.
 * onViewCreatedImpl then runs calculatePrice and showPaymentChannel in that order; calculatePrice
 * writes the charged price back into the arguments. mFinalPaymentChannel is shared by the top
 * channel row, the inner list adapter and gotoPay, which copies the arguments, adds the chosen
 * channel and opens PaymentFragment after a confirmation dialog. Pay results arrive through
 * onFriendsDataChange and go to a WebPayListener, and a local broadcast named after this class
 * closes the screen.
 */
package com.cyvorio.rc.modules.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.LocalBroadcastUtils;
import com.solsabex.framework.utils.NumberUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.AppInstallChecker;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.living.award.PayHintDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.dialog.PaymentBeforeDialog;
import com.cyvorio.rc.modules.payment.dialog.PaymentProtocolDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 支付方式选择
 *
 */
@Scene("doPay")
public class PaymentStyleSelectFragment extends BaseFragment<MainNavigationFragment>  {

    private final static int SHOW_PAYMENT_CHANNEL = 1;

    @AttachViewId(R.id.tv_payment_amount)
    private TextView mTvAmount;
    @AttachViewId(R.id.ll_view_more_channel)
    private View mLlViewMoreChannel;
    @AttachViewId(R.id.rl_first_payment_channel)
    private View mRlFirstPaymentChannel;
    @AttachViewId(R.id.tv_first_payment_channel)
    private TextView mTvFirstPaymentChannel;
    /**
     * Alternatives list, hidden until the more-channels link is clicked.
     */
    @AttachViewId(R.id.lv_payment_channel)
    private CustomListView mLvPaymentChannel;
    @AttachViewId(R.id.tv_confirm_buy)
    private TextView mTvConfirmBuy;
    @AttachViewId(R.id.ad_title_txt)
    private TextView mAdTitleView;
    @AttachViewId(R.id.ad_view)
    private View mAdView;

    @AttachViewId(R.id.tv_payment_origin_price)
    private TextView originPrice;
    @AttachViewId(R.id.tv_payment_discount_type)
    private TextView discountType;
    @AttachViewId(R.id.tv_payment_discount_price)
    private TextView discountPrice;
    @AttachViewId(R.id.ll_payment_origin_discount_price)
    private View llOriginDiscountPrice;

    /**
     * Read from the "ifContinue" argument and sent as text with courseId in the s06a and s06b
     * stats events.
     */
    private int ifContinue;
    private String courseId;

    private TextView mPayTitle;
    private TextView mPayDesc;
    private TextView mPayPrice;
    private TextView mPayProtocolTitle;
    private TextView mPayProtocolContent;
    private TextView mPaymentTips;
    private TextView mPayPresentTitle;
    private ImageView mPayProtocolIcon;
    private LinearLayout mPayPresentPanel;

    private View mLine;

    /**
     * Channel key shown in the top row, normally "wx" or "alipay", or whatever value was stored as
     * the last success. mFinalPaymentChannel is the key actually passed to PaymentFragment and
     * starts equal to it.
     */
    private String mFirstPaymentChannel;
    private String mFinalPaymentChannel;
    @AttachViewId(R.id.iv_first_payment_checkbox)
    private ImageView mIvFirstPaymentCheckbox;

    private PaymentChannelAdapter mPaymentChannelAdapter;

    /**
     * Origin code from "payment_come_from". It selects the start sound, the agreement page, the
     * extra cp0b event and the dialog gotoPay shows, and it is 0 when the argument is absent.
     */
    private int mFrom;
    private String productName;
    private String productPrice;
    private String productDesc;
    private String mAdTitle;
    private String mAdUrl;
    private String mAdDesc;
    private boolean mAdIsShow;
    private String mAmount;

    private String mPaymentTipsText;

    /**
     * Agreement checkbox state. It starts checked, and gotoPay will not proceed while it is false.
     */
    private boolean mProtocolSelect = true;

    private boolean mIsVip;
    /**
     * 商品原价
     */
    private String productOriginPrice;
    /**
     * 优惠价格
     */
    private String productDiscountPrice;
    /**
     * 会员优惠价格
     */
    private String productVipDiscountPrice;

    /**
     * When true, calculatePrice uses the coupon price and ignores the member price, even for
     * members.
     */
    private boolean productWithDiscountPrice;

    /**
     * Channels offered below the top row. showPaymentChannel adds only the one channel that is not
     * on top.
     */
    private List<String> mPaymentChannelList = new ArrayList<>();

    /**
     * Set from outside through setmWebPayListener; while it is null, pay results from
     * onFriendsDataChange are dropped.
     */
    private WebPayListener mWebPayListener;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // getInt and getBoolean give 0 and false for absent keys, and getString gives null.
        mFrom = getArguments().getInt("payment_come_from");
        ifContinue = getArguments().getInt("ifContinue");
        courseId = getArguments().getString("courseId");
        productName = getArguments().getString("product_name");
        productPrice = getArguments().getString("product_price");
        productDesc = getArguments().getString("product_desc");
        mAdTitle = getArguments().getString("ad_title");
        mAdUrl = getArguments().getString("ad_url");
        mAdDesc = getArguments().getString("ad_desc");
        mAdIsShow = getArguments().getBoolean("ad_is_show");

        // Same key as productPrice. productOriginPrice keeps the raw original, while
        // calculatePrice replaces productPrice with the formatted price to charge.
        productOriginPrice = getArguments().getString("product_price");
        productDiscountPrice = getArguments().getString("coupon_price");
        productVipDiscountPrice = getArguments().getString("vip_price");
        productWithDiscountPrice = getArguments().getBoolean("is_with_discount");
        mIsVip = getArguments().getBoolean("is_vip");

        mAmount = getArguments().getString("payment_amount");
        mPaymentTipsText = getArguments().getString("payment_tips");

        // Only origin codes 6 and 16 start the payment sound.
        if (mFrom == 6 || mFrom == 16){
            getUIFragmentHelper().playMusic("music/pay.mp3", true);
        }

        // Entry stats event s06a carries the course id and continuation flag; a null courseId is
        // stored in the map as null.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("courseID", courseId);
        map.put("ifContinue", ifContinue + "");
        StatsReporter.sendStats("s06a", map, false);
        return View.inflate(getActivity(), R.layout.layout_payment_style_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("支付");
        // A local broadcast whose action equals this class's simple name ends the screen through
        // onBroadCastListener. The receiver is removed in onDestroyImpl.
        LocalBroadcastUtils.registerReceiver(onBroadCastListener, new IntentFilter(
                PaymentStyleSelectFragment.class.getSimpleName()));

        mPayTitle = (TextView) view.findViewById(R.id.tv_payment_title);
        mPayDesc = (TextView) view.findViewById(R.id.tv_payment_desc);
        mPayPrice = (TextView) view.findViewById(R.id.tv_payment_price);
        mPaymentTips = (TextView) view.findViewById(R.id.tv_payment_tips);
        // The quantity badge shows only for amounts above 1. An empty amount, or one of 0 or 1,
        // hides it, as does any value NumberUtils.parseInt cannot read (it gives 0).
        if (!TextUtils.isEmpty(mAmount) && NumberUtils.parseInt(mAmount) > 1) {
            mTvAmount.setText("x " + mAmount);
            mTvAmount.setVisibility(View.VISIBLE);
        } else {
            mTvAmount.setVisibility(View.GONE);
        }

        mLine = view.findViewById(com.cyvorio.dotread.R.id.v_line);
        mPayProtocolContent = (TextView) view.findViewById(R.id.tv_protocol_content);
        mPayProtocolContent.setOnClickListener(onProtocolClickListener);
        // setFlags replaces all paint flags with the underline flag, so anti-aliasing has to be
        // turned back on in the next step.
        mPayProtocolContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPayProtocolContent.getPaint().setAntiAlias(true);

        mPayProtocolIcon = (ImageView) view.findViewById(R.id.iv_protocol_icon);
        mPayProtocolTitle = (TextView) view.findViewById(R.id.tv_protocol_title);
        mPayProtocolIcon.setOnClickListener(onProtocolClickListener);
        mPayProtocolTitle.setOnClickListener(onProtocolClickListener);

        mPayPresentPanel = (LinearLayout) view.findViewById(R.id.ll_present_panel);
        mPayPresentTitle = (TextView) view.findViewById(R.id.tv_present_title);

        // The divider and the gift panel start hidden, and this class does not show them again.
        mLine.setVisibility(View.GONE);
        mPayPresentPanel.setVisibility(View.GONE);

        mPayTitle.setText(productName);
        // A description that is the literal text "null" counts as missing. Otherwise each "<br/>"
        // becomes a line break, so "A<br/>B" shows on two lines.
        if (!TextUtils.isEmpty(productDesc) && !"null".equals(productDesc)) {
            mPayDesc.setText(productDesc.replaceAll("<br/>", "\n"));
        } else {
            mPayDesc.setText("");
        }

        // All three clickable areas share onClickListener, which tells them apart by view id.
        mRlFirstPaymentChannel.setOnClickListener(onClickListener);
        mTvConfirmBuy.setOnClickListener(onClickListener);
        mLlViewMoreChannel.setOnClickListener(onClickListener);

        // Sets the price label and the pay button text, and stores the charged price in the
        // arguments that gotoPay later copies.
        calculatePrice();

        // Shows the initial checked state; onProtocolClickListener keeps the icon and the flag in
        // step after that.
        mPayProtocolIcon.setImageResource(mProtocolSelect ? R.drawable.checkbox_tapped : R.drawable.checkbox_normal);

        if (mAdIsShow) {
            mAdView.setVisibility(View.VISIBLE);
            mAdTitleView.setText(mAdTitle);
            // Opens mAdUrl in the app's web page, with mAdTitle as the page title.
            mAdView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mAdTitle);
                    bundle.putString("weburl", mAdUrl);
                    getUIFragmentHelper().openWebPage(bundle);
                }
            });
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // When the tips are empty, the text from the layout stays.
        if (!TextUtils.isEmpty(mPaymentTipsText)) {
            mPaymentTips.setText(mPaymentTipsText);
        }

        // Decides the top channel and fills the alternatives list from it.
        showPaymentChannel();
    }

    /**
     * Picks the price to charge and fills the original and discount rows. With the discount flag
     * set the coupon price is used; otherwise a member gets the member price. A missing discount
     * price hides the discount rows and charges the original, and so does one not below the
     * original. For example, original "100" with coupon "80" shows "-¥" plus formatPrice(20) and
     * charges formatPrice(80). If parsing throws, the error is only printed and productPrice keeps
     * its last value, which is the raw "product_price" argument unless it was already replaced.
     */
    private void calculatePrice() {
        try {
            if (productWithDiscountPrice) {
                if (TextUtils.isEmpty(productDiscountPrice)) {
                    llOriginDiscountPrice.setVisibility(View.GONE);
                    productPrice = PaymentHelper.formatPrice(productOriginPrice);
                } else {
                    originPrice.setText("原价: ¥" + PaymentHelper.formatPrice(productOriginPrice));
                    discountType.setText("折扣优惠：");
                    float originPriceFloat = Float.parseFloat(productOriginPrice);
                    float discountPriceFloat = Float.parseFloat(productDiscountPrice);
                    // An equal or higher discount price gives no saving. For example, original 50
                    // with coupon 60 hides the rows and charges formatPrice(50).
                    if (originPriceFloat <= discountPriceFloat) {
                        llOriginDiscountPrice.setVisibility(View.GONE);
                        productPrice = PaymentHelper.formatPrice(originPriceFloat);
                    } else {
                        discountPrice.setText("-¥" + PaymentHelper.formatPrice(originPriceFloat - discountPriceFloat));
                        productPrice = PaymentHelper.formatPrice(discountPriceFloat);
                    }
                }
            } else {
                // Member pricing applies only when the user is a member and a member price was
                // passed; otherwise the original price is charged.
                if (mIsVip && !TextUtils.isEmpty(productVipDiscountPrice) ) {
                    originPrice.setText("原价: ¥" + PaymentHelper.formatPrice(productOriginPrice));
                    discountType.setText("会员优惠：");
                    float originPriceFloat = Float.parseFloat(productOriginPrice);
                    float discountPriceFloat = Float.parseFloat(productVipDiscountPrice);
                    if (originPriceFloat <= discountPriceFloat) {
                        llOriginDiscountPrice.setVisibility(View.GONE);
                        productPrice = PaymentHelper.formatPrice(originPriceFloat);
                    } else {
                        discountPrice.setText("-¥" + PaymentHelper.formatPrice(originPriceFloat - discountPriceFloat));
                        productPrice = PaymentHelper.formatPrice(discountPriceFloat);
                    }
                } else {
                    llOriginDiscountPrice.setVisibility(View.GONE);
                    productPrice = PaymentHelper.formatPrice(productOriginPrice);
                }
            }
        } catch (Exception exception){
            exception.printStackTrace();
        }
        // Written back so that the argument copy in gotoPay hands PaymentFragment the charged,
        // formatted price instead of the original.
        getArguments().putString("product_price", productPrice);
        mPayPrice.setText("￥" + productPrice);
        mTvConfirmBuy.setText("确认支付 ￥" + productPrice);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Matches the registration made in onViewCreatedImpl, so the receiver does not outlive the
        // fragment.
        LocalBroadcastUtils.unregisterReceiver(onBroadCastListener);
    }

    /**
     * Handles the pay button, the top channel row and the more-channels link. SafeClickListener
     * delivers each click to onSafeClick.
     */
    OnClickListener onClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.tv_confirm_buy:
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("courseID", courseId);
                    map.put("ifContinue", ifContinue + "");
                    StatsReporter.sendStats("s06b", map, false);
                    // For origin code 34 an extra event cp0b records the method: "1" when the
                    // chosen channel is "alipay", "2" for anything else. The map is cleared first,
                    // so the course fields are not sent again.
                    if (mFrom == 34) {
                        map.clear();
                        map.put("method", mFinalPaymentChannel.equals("alipay") ? "1" : "2");
                        StatsReporter.sendStats("cp0b", map, false);
                    }
                    gotoPay();
                    break;
                case R.id.rl_first_payment_channel:
                    // Clicking the top row unmarks any list row and makes the top channel the
                    // final one again.
                    if (mPaymentChannelAdapter != null) {
                        mPaymentChannelAdapter.clearSelection();
                    }
                    mFinalPaymentChannel = mFirstPaymentChannel;
                    mIvFirstPaymentCheckbox.setBackgroundResource(R.drawable.bg_corner_10_44cdfc);
                    break;
                case R.id.ll_view_more_channel:
                    // Reveals the alternatives list; the link hides itself, and nothing here
                    // brings it back.
                    mLlViewMoreChannel.setVisibility(View.GONE);
                    mLvPaymentChannel.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * The icon and the title toggle the agreement flag, and the content text opens the agreement
     * web page for the current origin code.
     */
    private OnClickListener onProtocolClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_protocol_icon:
                case R.id.tv_protocol_title:
                    // The image is chosen from the old value before the flag flips, so the icon
                    // shows the state after the click: a checked box becomes unchecked.
                    mPayProtocolIcon.setImageResource(mProtocolSelect ? R.drawable.checkbox_normal : R.drawable.checkbox_tapped);
                    mProtocolSelect = !mProtocolSelect;
                    break;
                case R.id.tv_protocol_content:
                    Bundle bundle = new Bundle();
                    // The title is the same for every code; only the URL differs. Codes 1 and 21
                    // share one URL and 22 and 25 share another, while 3, 19 and any unlisted code
                    // use getNewPayUrl.
                    if (mFrom == 1) {
                        bundle.putString("weburl", ApiUrls.getPurchaseMapProtocolUrl());
                        bundle.putString("title", "购买协议");
                    } else if (mFrom == 21) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getPurchaseMapProtocolUrl());
                    } else if (mFrom == 2) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getPurchaseVipProtocolUrl());
                    } else if (mFrom == 5) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getAdaptedStudyProtocolUrl());
                    } else if (mFrom == 4) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getLordVipProtocolUrl());
                    } else if (mFrom == 6) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getPurchaseFiestaProtocolUrl());
                    } else if (mFrom == 7) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getUpgradeWeaponProtocolUrl());
                    } else if (mFrom == 8) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getUpgradeMagicProtocolUrl());
                    } else if (mFrom == 9) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getUpgradeMagicLiveProtocolUrl());
                    } else if (mFrom == 16) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getInterestEmigratedProtocolUrl());
                    } else if (mFrom == 17) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getBookReadProtocolUrl());
                    } else if (mFrom == 18) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getPurchaseMathProtocolUrl());
                    } else if (mFrom == 24) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getPurchaseChineseProtocolUrl());
                    } else if (mFrom == 32) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getPurchaseEnglishProtocolUrl());
                    } else if (mFrom == 19) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getNewPayUrl());
                    } else if (mFrom == 20) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getSuperVipProtocolUrl());
                    } else if (mFrom == 22) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getAgreeReadingUrl());
                    } else if (mFrom == 25) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getAgreeReadingUrl());
                    } else if (mFrom == 3) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getNewPayUrl());
                    } else if (mFrom == 34) {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getNewerGiftUrl());
                    } else {
                        bundle.putString("title", "购买协议");
                        bundle.putString("weburl", ApiUrls.getNewPayUrl());
                    }
                    getUIFragmentHelper().openWebPage(bundle);
                    break;
            }
        }
    };

    /**
     * Ignores the intent content; any broadcast matching the filter finishes the fragment.
     */
    private BroadcastReceiver onBroadCastListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Replaces any earlier listener; passing null stops results from being forwarded.
     */
    public void setmWebPayListener(WebPayListener webPayListener) {
        mWebPayListener = webPayListener;
    }

    /**
     * Routes pay results by the action held in the BroadcastActions extra. The member pay success
     * action always reports success. The web pay result action reports success or failure from the
     * "result" boolean, which is false when absent. The reading pay success action ends the scene
     * with success and the intent's extras. Actions are compared with TextUtils.equals, so a
     * missing extra matches none of them.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if (TextUtils.equals("com.cyvorio.rc.action_super_vip_pay_success", action)) {
            if (mWebPayListener != null) {
                mWebPayListener.onPaySuccess();
            }
        } else if (TextUtils.equals("com.cyvorio.rc.action_web_pay_result", action)) {
            if (mWebPayListener != null) {
                if (intent.getBooleanExtra("result", false)) {
                    mWebPayListener.onPaySuccess();
                } else {
                    mWebPayListener.onPayFailed();
                }
            }
        }
        if (TextUtils.equals("com.cyvorio.rc.action_click_reading_pay_success", action)) {
            callSceneResult(true, intent.getExtras());
        }
    }

    /**
     * Gate before paying. Without the agreement it shows PaymentProtocolDialog and stops. With the
     * agreement it shows a confirmation dialog, and only a click in that dialog opens
     * PaymentFragment. Origin code 25 uses PayHintDialog; every other code uses
     * PaymentBeforeDialog, with stats s05a when it is shown and s05b when it is confirmed.
     */
    private void gotoPay() {
        if (!mProtocolSelect) { // 未选择购买协议
            BaseDialog.createCenterDialog(getActivity(), PaymentProtocolDialog.class, 35)
                    .show(PaymentStyleSelectFragment.this);
        } else { // 已选协议
            if (mFrom == 25) {
                PayHintDialog payHintDialog = (PayHintDialog) BaseDialog.create(getActivity(),
                        PayHintDialog.class, 0);

                // If BaseDialog.create returns null, nothing is shown and no payment screen opens.
                if (null != payHintDialog) {
                    payHintDialog.setAlign(13);
                    payHintDialog.setClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            // The new fragment gets a copy of this fragment's arguments, which
                            // hold the price written by calculatePrice, plus the chosen channel
                            // under "payment_channel".
                            Bundle newArgs = new Bundle(getArguments());
                            newArgs.putString("payment_channel", mFinalPaymentChannel);
                            PaymentFragment fragment = BaseFragment.newFragment(getActivity(), PaymentFragment.class);
                            fragment.setArguments(newArgs);
                            fragment.setAnimationType(AnimationType.ANIM_NONE);
                            showFragment(fragment);
                        }
                    });
                    payHintDialog.show(this);
                }
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("courseID", courseId);
                StatsReporter.sendStats("s05a", map, false);
                PaymentBeforeDialog dialog = (PaymentBeforeDialog) BaseDialog.create(getActivity(),
                        PaymentBeforeDialog.class, 35);
                if (null != dialog) {
                    dialog.setAlign(13);
                    dialog.setCallback(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("courseID", courseId);
                            StatsReporter.sendStats("s05b", map, false);
                            Bundle newArgs = new Bundle(getArguments());
                            newArgs.putString("payment_channel", mFinalPaymentChannel);
                            PaymentFragment fragment = BaseFragment.newFragment(getActivity(), PaymentFragment.class);
                            fragment.setArguments(newArgs);
                            fragment.setAnimationType(AnimationType.ANIM_NONE);
                            showFragment(fragment);
                        }
                    });
                    dialog.show(this);
                }
            }
        }
    }

    /**
     * Chooses the top channel in this order: the last successful channel saved for the current
     * user name, then "wx" when its app package is installed, then "alipay" whether or not its app
     * is installed. The switch then labels the top row and adds the other channel as the single
     * alternative.
     */
    private void showPaymentChannel() {
        // 上次成功的支付渠道
        String lastSuccessPaymentChannel = PrefsUtils.getString("last_success_payment_channel" + AppUtils.getUserName(), "");
        if (!TextUtils.isEmpty(lastSuccessPaymentChannel)) {
            mFirstPaymentChannel = lastSuccessPaymentChannel;
        } else if (AppInstallChecker.getInstance().isAppInstalled("com.tencent.mm")) { // 微信
            mFirstPaymentChannel = "wx";
        } else if (AppInstallChecker.getInstance().isAppInstalled("com.eg.android.AlipayGphone")) { // 支付宝
            mFirstPaymentChannel = "alipay";
        } else {
            mFirstPaymentChannel = "alipay";
        }

        // A stored value other than "wx" or "alipay" matches no case. The top row then keeps its
        // layout text and the alternatives list stays empty, yet the value still becomes the final
        // channel.
        switch (mFirstPaymentChannel) {
            case "wx":
                mTvFirstPaymentChannel.setText("微信支付");
                mTvFirstPaymentChannel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_wechatpay, 0, 0, 0);
                mPaymentChannelList.add("alipay");
                break;
            case "alipay":
                mTvFirstPaymentChannel.setText("支付宝支付");
                mTvFirstPaymentChannel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_alipay, 0, 0, 0);
                mPaymentChannelList.add("wx");
                break;
        }
        mFinalPaymentChannel = mFirstPaymentChannel;
        // Marks the top row checked, matching the mFinalPaymentChannel set just above.
        mIvFirstPaymentCheckbox.setBackgroundResource(R.drawable.bg_corner_10_44cdfc);

        mPaymentChannelAdapter = new PaymentChannelAdapter(getActivity());
        mPaymentChannelAdapter.setItems(mPaymentChannelList);
        mLvPaymentChannel.setAdapter(mPaymentChannelAdapter);
    }

    /**
     * Lists the alternative channels from mPaymentChannelList. A row click makes that row's
     * channel the final one, unmarks the top row and the previously clicked row, and remembers the
     * clicked view for clearSelection.
     */
    private class PaymentChannelAdapter extends BaseListAdapter<String> {

        private PaymentChannelAdapter.ViewHolder holder = null;

        /**
         * Last clicked row view, whose checkbox clearSelection resets; null until a row is
         * clicked.
         */
        private View selectedView = null;

        public PaymentChannelAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through the view tag, so a recycled row is rebound using the holder
            // stored when it was inflated.
            if (convertView != null) {
                holder = (PaymentChannelAdapter.ViewHolder) convertView.getTag();
            } else {
                holder = new PaymentChannelAdapter.ViewHolder();
                convertView = View.inflate(mContext, R.layout.layout_payment_channel_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_payment_channel);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_payment_checkbox);
                convertView.setTag(holder);
            }

            String paymentChannel = mPaymentChannelList.get(position);
            // Only "wx" and "alipay" get a label and an icon; any other key leaves the text from
            // the row's earlier binding.
            if ("wx".equals(paymentChannel)) {
                holder.titleView.setText("微信支付");
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_wechatpay, 0, 0, 0);
            } else if ("alipay".equals(paymentChannel)) {
                holder.titleView.setText("支付宝支付");
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_alipay, 0, 0, 0);
            }

            // A new listener is set on each bind, so the captured position matches the item the
            // row currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIvFirstPaymentCheckbox.setBackgroundResource(R.drawable.bg_corner_stroke_10_e6e6e6);
                    clearSelection();
                    mFinalPaymentChannel = mPaymentChannelList.get(position);
                    holder.checkIcon.setBackgroundResource(R.drawable.bg_corner_10_44cdfc);
                    selectedView = v;
                }
            });
            return convertView;
        }

        // 取消选中
        private void clearSelection() {
            // Resets only the row marked through the list; the callers handle the top row's
            // checkbox themselves.
            if (selectedView != null) {
                ImageView checkboxIcon = (ImageView) selectedView.findViewById(R.id.iv_payment_checkbox);
                checkboxIcon.setBackgroundResource(R.drawable.bg_corner_stroke_10_e6e6e6);
            }
        }

        private class ViewHolder {
            TextView titleView;
            ImageView checkIcon;
        }
    }

    /**
     * Receives the web pay outcomes that onFriendsDataChange forwards.
     */
    public interface WebPayListener {

        /**
         * 支付成功
         */
        void onPaySuccess();

        /**
         * 支付失败
         */
        void onPayFailed();
    }
}
