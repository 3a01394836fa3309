/*
 * Shows the study card purchase screen: it fetches a list of card products, writes their titles
 * and prices into the price tiles, picks a tile from the number of cards the caller needs, and
 * lets the user choose a payment channel and accept the purchase agreement before paying. The
 * ProductCardList that onProcess requests is handed to onGet, and nothing is selected or paid
 * until it has arrived. Taps on tiles set mSelectedIndex and call refreshView, which repaints the
 * old and new tile and the details panel; gotoPay later reads the same index and
 * mFinalPaymentChannel to build the arguments for PaymentFragment. Payment outcomes arrive as
 * friend data changes or a local broadcast and either notify a PayResultListener or close the
 * screen, while uMengCount reports each step of the purchase flow.
 */
package com.cyvorio.rc.modules.studycard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.LocalBroadcastUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ResourceUtils;
import com.cyvorio.rc.base.bean.ProductCardList;
import com.cyvorio.rc.base.service.redpoint.TreeManager;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.AppInstallChecker;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentFragment;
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
 * @desc 学习卡支付页面
 */

@Scene("studyCardPaymentFragment")
public class StudyCardPaymentFragment extends BaseFragment<MainNavigationFragment> {

    @SystemService("com.cyvorio.redpoint")
    private TreeManager mRedPointService;

    /**
     * Parent of the price tiles. Child i shows product i: its child 0 holds the title and its
     * child 1 the price. refreshView restyles these children by index.
     */
    @AttachViewId(R.id.ll_price_item)
    private ViewGroup mLlPriceItem;

    /**
     * The five tiles map to indices 0 to 4 in the click handler below.
     */
    @AttachViewId(R.id.ll_first_price_item)
    private ViewGroup mLlFirstPriceItem;

    @AttachViewId(R.id.ll_second_price_item)
    private ViewGroup mLlSecondPriceItem;

    @AttachViewId(R.id.ll_third_price_item)
    private ViewGroup mLlThirdPriceItem;

    @AttachViewId(R.id.ll_fourth_price_item)
    private ViewGroup mLlFourthPriceItem;

    @AttachViewId(R.id.ll_fifth_price_item)
    private ViewGroup mLlFifthPriceItem;

    @AttachViewId(R.id.tv_study_card_count)
    private TextView mTvStudyCardCount;

    @AttachViewId(R.id.iv_study_card_payment_plus_icon)
    private ImageView mIvStudyCardPaymentPlusIcon;

    @AttachViewId(R.id.ll_giving_study_card)
    private ViewGroup mLlGivingStudyCard;

    @AttachViewId(R.id.tv_giving_study_card_count)
    private TextView mTvGivingStudyCardCount;

    @AttachViewId(R.id.tv_average_cost_card)
    private TextView mTvAverageCostCard;

    @AttachViewId(R.id.tv_giving_content_title)
    private TextView mTvGivingContentTitle;

    @AttachViewId(R.id.tv_giving_content_1_desc)
    private TextView mTvGivingContent1Desc;

    @AttachViewId(R.id.tv_giving_content_1)
    private TextView mTvContent1;

    @AttachViewId(R.id.tv_giving_content_2)
    private TextView mTvContent2;

    @AttachViewId(R.id.tv_giving_content_3)
    private TextView mTvContent3;

    @AttachViewId(R.id.tv_giving_content_4)
    private TextView mTvContent4;

    @AttachViewId(R.id.ll_study_card_introduction)
    private ViewGroup mLlStudyCardIntroduction;

    @AttachViewId(R.id.rl_first_payment_channel)
    private View mRlFirstPaymentChannel;

    @AttachViewId(R.id.iv_first_payment_checkbox)
    private ImageView mIvFirstPaymentCheckbox;

    @AttachViewId(R.id.tv_first_payment_channel)
    private TextView mTvFirstPaymentChannel;

    @AttachViewId(R.id.ll_view_more_channel)
    private View mLlViewMoreChannel;

    @AttachViewId(R.id.lv_payment_channel)
    private CustomListView mLvPaymentChannel;

    @AttachViewId(R.id.tv_confirm_buy)
    private TextView mTvConfirmBuy;

    /**
     * Shown until the per-user "read" flag for the introduction is stored in prefs.
     */
    @AttachViewId(R.id.study_card_red_point)
    private View mStudyCardRedPoint;

    /**
     * Lists the alternate channels under the top row and tracks which of its rows was tapped last.
     */
    private PaymentChannelAdapter mPaymentChannelAdapter;

    /**
     * Event code for entering the page in uMengCount; codes 2 to 4 are written there as literals.
     */
    private static final int SHOW_PAYMENT_CHANNEL = 1;

    /**
     * Index into the product list of the chosen tile. It starts at 1, so the second tile is chosen
     * unless onGet picks another.
     */
    private int mSelectedIndex = 1;
    /**
     * Restores the starting selection when a price is tapped before the product list has loaded;
     * the initial value comes from the initialiser of mSelectedIndex above.
     */
    private static final int DEFAULT_SELECTED_INDEX = 1;
    /**
     * Index that refreshView last painted as selected. It starts at 0 while mSelectedIndex starts
     * at 1, so the first refreshView after loading always sees a change, paints the selection and
     * resets tile 0.
     */
    private int mLastSelectedIndex = 0;

    /**
     * Overwritten from the arguments when they exist; Bundle.getString gives null for a missing
     * key, and uMengCount then reports the source as 1.
     */
    private String mProductId = "1";
    /**
     * Null until onGet receives the product list; while it is null, refreshView and gotoPay do
     * nothing.
     */
    private ProductCardList mOnlineStudyCardPaymentInfo;

    private TextView mPayProtocolContent;
    private ImageView mPayProtocolIcon;
    private TextView mPayProtocolTitle;
    /**
     * Agreement checkbox state. It starts checked, and while it is false gotoPay shows
     * PaymentProtocolDialog instead of the payment flow.
     */
    private boolean mProtocolSelect = true;

    /**
     * Channels listed under the top row; showPaymentChannel adds whichever of wx and alipay is not
     * on top.
     */
    private List<String> mPaymentChannelList = new ArrayList<>();
    /**
     * Channel sent to PaymentFragment and reported by uMengCount. It starts equal to
     * mFirstPaymentChannel and then follows the user's last tap on a channel row.
     */
    private String mFinalPaymentChannel;
    /**
     * Channel shown in the top row: the last channel stored as successful for this user, else wx
     * when com.tencent.mm is installed, else alipay.
     */
    private String mFirstPaymentChannel;

    private Analytics mUmengService;

    /**
     * Cards the caller needs. It is 0 when the argument is absent, which leaves the default tile
     * selected.
     */
    private int mNeedStudyCard;
    public static final String BUNDLE_ARGS_NEEDED_STUDY_CARD = "bundel_args_needed_study_card";
    public static final String BUNDLE_ARGS_PRODUCTID = "bundel_args_productid";

    private PayResultListener mWebPayListener;

    /**
     * Handles every tappable view of the page except the agreement controls, dispatching on view
     * id.
     */
    View.OnClickListener onClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                //进入学习卡说明页面
                case R.id.ll_study_card_introduction:
                    // Hides the dot and stores the per-user flag that onViewCreatedImpl checks, so
                    // it stays hidden next time. It also sends the hide-red-point action through
                    // notifyFriendsDataChange.
                    mStudyCardRedPoint.setVisibility(View.GONE);
                    PrefsUtils.putBoolean("has_read_study_card_introduction" + AppUtils.getUserName(), true);
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.ACTION_KEY, "com.cyvorio.rc.action_hide_main_block_study_card_red_point");
                    notifyFriendsDataChange(bundle);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("title", "学习卡说明");
                    bundle2.putString("weburl", ApiUrls.getStudyCardIntroUrl());
                    getUIFragmentHelper().openWebPage(bundle2);
                    mUmengService.onEvent("b_homepage_card_pay_info_click");
                    mUmengService.onEvent("b_homepage_card_pay_info_load");
                    break;
                //第一个价格选项
                case R.id.ll_first_price_item:
                    // Each tile sets its index and lets refreshView repaint; before the list has
                    // loaded, refreshView undoes the new index.
                    mSelectedIndex = 0;
                    refreshView();
                    mUmengService.onEvent("b_homepage_card_pay_30_click");
                    break;
                //第二个价格选项
                case R.id.ll_second_price_item:
                    mSelectedIndex = 1;
                    refreshView();
                    mUmengService.onEvent("b_homepage_card_pay_60_click");
                    break;
                //第三个价格选项
                case R.id.ll_third_price_item:
                    mSelectedIndex = 2;
                    refreshView();
                    mUmengService.onEvent("b_homepage_card_pay_90_click");
                    break;
                //第四个价格选项
                case R.id.ll_fourth_price_item:
                    mSelectedIndex = 3;
                    refreshView();
                    mUmengService.onEvent("b_homepage_card_pay_150_click");
                    break;
                //第五个价格选项
                case R.id.ll_fifth_price_item:
                    mSelectedIndex = 4;
                    refreshView();
                    mUmengService.onEvent("b_homepage_card_pay_300_click");
                    break;
                //点击第一张支付渠道
                case R.id.rl_first_payment_channel:
                    // Clears the mark on the list row tapped last and marks the top row, so only
                    // one channel shows as chosen.
                    if (mPaymentChannelAdapter != null) {
                        mPaymentChannelAdapter.clearChecked();
                    }
                    mFinalPaymentChannel = mFirstPaymentChannel;
                    mIvFirstPaymentCheckbox.setBackgroundResource(R.drawable.bg_corner_10_44cdfc);
                    break;
                case R.id.ll_view_more_channel:
                    // Swaps the "more" link for the list of alternate channels.
                    mLlViewMoreChannel.setVisibility(View.GONE);
                    mLvPaymentChannel.setVisibility(View.VISIBLE);
                    break;
                //确认支付
                case R.id.tv_confirm_buy:
                    gotoPay();
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Obtained here, before any view exists, because the click handler logs events through it.
        mUmengService = (Analytics) getSystemService("service_umeng");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_payment_study_card, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBarWidget().setTitle("学习卡充值");
        // Any local broadcast whose action equals this class's simple name closes the screen;
        // onDestroyImpl removes the receiver again.
        LocalBroadcastUtils.registerReceiver(onBroadCastListener, new IntentFilter(StudyCardPaymentFragment.class.getSimpleName()));

        mPayProtocolContent = (TextView) view.findViewById(R.id.tv_protocol_content);
        mPayProtocolContent.setOnClickListener(onProtocolClickListener);
        // Underlines the agreement text to mark it as a link to the agreement page.
        mPayProtocolContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPayProtocolContent.getPaint().setAntiAlias(true);
        mPayProtocolIcon = (ImageView) view.findViewById(R.id.iv_protocol_icon);
        mPayProtocolTitle = (TextView) view.findViewById(R.id.tv_protocol_title);
        mPayProtocolIcon.setOnClickListener(onProtocolClickListener);
        mPayProtocolTitle.setOnClickListener(onProtocolClickListener);

        mLlStudyCardIntroduction.setOnClickListener(onClickListener);
        mRlFirstPaymentChannel.setOnClickListener(onClickListener);
        mTvConfirmBuy.setOnClickListener(onClickListener);
        mLlViewMoreChannel.setOnClickListener(onClickListener);
        mLlFirstPriceItem.setOnClickListener(onClickListener);
        mLlSecondPriceItem.setOnClickListener(onClickListener);
        mLlThirdPriceItem.setOnClickListener(onClickListener);
        mLlFourthPriceItem.setOnClickListener(onClickListener);
        mLlFifthPriceItem.setOnClickListener(onClickListener);
        //显示小红点
        if (!PrefsUtils.getBoolean("has_read_study_card_introduction" + AppUtils.getUserName(), false)) {
            mStudyCardRedPoint.setVisibility(View.VISIBLE);
        } else {
            mStudyCardRedPoint.setVisibility(View.GONE);
        }

        // Read before uMengCount below, so the entry event carries the caller's product id.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mNeedStudyCard = bundle.getInt(BUNDLE_ARGS_NEEDED_STUDY_CARD);
            mProductId = bundle.getString(BUNDLE_ARGS_PRODUCTID);
        }

        // Draws the checkbox to match the starting agreement state.
        mPayProtocolIcon.setImageResource(mProtocolSelect ? R.drawable.checkbox_tapped : R.drawable.checkbox_normal);

        // Sets up the channels before the load, so mFinalPaymentChannel is non-null by the time
        // gotoPay can report it.
        showPaymentChannel();
        loadDefaultData(2);

        uMengCount(SHOW_PAYMENT_CHANNEL);
    }

    @Override
    public DataResponse onProcess(int loaderType, int id, Object... objects) {
        String url = ApiUrls.getStudyCardPaymentUrl();
        // Issues a GET of the study card payment URL parsed into a ProductCardList; the loader
        // arguments are not used.
        return new RequestBuilder<ProductCardList>().get(url, new ProductCardList(), -1L);
    }

    @Override
    public void onGet(int loaderType, int id, DataResponse result, Object... objects) {
        super.onGet(loaderType, id, result, objects);

        // A null result leaves the tiles as laid out and keeps the list unloaded.
        mOnlineStudyCardPaymentInfo = (ProductCardList) result;
        if (mOnlineStudyCardPaymentInfo != null) {
            // Fills each tile from the product at the same index; tiles past the end of the
            // product list are skipped and keep their layout text.
            for (int i = 0; i < mLlPriceItem.getChildCount(); i++) {
                //初始化数据
                if (i >= mOnlineStudyCardPaymentInfo.products.size()) {
                    continue;
                }
                ProductCardList.CardProduct cardProduct = mOnlineStudyCardPaymentInfo.products.get(i);
                ((TextView) ((ViewGroup) mLlPriceItem.getChildAt(i)).getChildAt(0)).setText(cardProduct.title);
                String price = getPayPrice(mOnlineStudyCardPaymentInfo.products.get(i));
                // The currency sign is sized 15dp and the digits are bold at 19dp. For a price of
                // 30 the text is "￥30", length 3, so the sign spans 0 to 1 and the digits 1 to 3.
                price = "￥" + price;
                int priceLength = price.length();
                SpannableString spannableString = new SpannableString(price);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(15)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 1, priceLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(19)), 1, priceLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) ((ViewGroup) mLlPriceItem.getChildAt(i)).getChildAt(1)).setText(spannableString);
            }
            //选中合适的
            if (mOnlineStudyCardPaymentInfo.products.size() > 1 && mNeedStudyCard > mOnlineStudyCardPaymentInfo.products.get(1).cardCount) {
                int i = 2;
                while (i < mOnlineStudyCardPaymentInfo.products.size() && mNeedStudyCard > mOnlineStudyCardPaymentInfo.products.get(i).cardCount) {
                    i++;
                }
                if (i < mOnlineStudyCardPaymentInfo.products.size()) {
                    mSelectedIndex = i;
                } else {
                    mSelectedIndex = mOnlineStudyCardPaymentInfo.products.size() - 1;
                }
            }
            // Because mLastSelectedIndex starts at 0, this first call always repaints.
            refreshView();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        LocalBroadcastUtils.unregisterReceiver(onBroadCastListener);
    }

    /**
     * Handles the agreement link text and the checkbox with its title.
     */
    private View.OnClickListener onProtocolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_protocol_content:
                    Bundle bundle = new Bundle();
                    bundle.putString("weburl", ApiUrls.getPurchaseAgreementUrl());
                    bundle.putString("title", "购买协议");
                    getUIFragmentHelper().openWebPage(bundle);
                    break;
                case R.id.iv_protocol_icon:
                case R.id.tv_protocol_title:
                    // The icon is set for the state after the toggle, then the flag flips, so a
                    // checked box becomes unchecked.
                    mPayProtocolIcon.setImageResource(mProtocolSelect ? R.drawable.checkbox_normal : R.drawable.checkbox_tapped);
                    mProtocolSelect = !mProtocolSelect;
                    break;
            }
        }
    };


    private BroadcastReceiver onBroadCastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    /**
     * Lets the opener of this screen hear web payment results; onFriendsDataChange calls it and
     * ignores results while it is null.
     */
    public void setmWebPayListener(PayResultListener mWebPayListener) {
        this.mWebPayListener = mWebPayListener;
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.ACTION_KEY);
        if (TextUtils.equals("com.cyvorio.rc.action_super_vip_pay_success", action)) {
            if (mWebPayListener != null) {
                mWebPayListener.onPaySuccess();
            }
        } else if (TextUtils.equals("com.cyvorio.rc.action_web_pay_result", action)) {
            if (mWebPayListener != null) {
                // A missing result extra counts as failure.
                boolean isSuccess = intent.getBooleanExtra("result", false);
                if (isSuccess) {
                    mWebPayListener.onPaySuccess();
                } else {
                    mWebPayListener.onPayFailure();
                }
            }
        } else if (TextUtils.equals("com.cyvorio.rc.action_click_reading_pay_success", action)) {
            // Passes the intent's extras back as this scene's result.
            callSceneResult(true, intent.getExtras());
        } else if (TextUtils.equals(BroadcastActions.studyCardPaySuccessAction, action)) {
            // A successful study card payment closes this screen.
            finish();
        }
    }

    /**
     * Runs when the confirm button is tapped: it checks the agreement, then shows a confirmation
     * dialog whose callback opens PaymentFragment for the selected product.
     */
    private void gotoPay() {
        // Reported before the agreement check, so taps that an unchecked agreement blocks are
        // counted too.
        uMengCount(2);
        if (!mProtocolSelect) {
            BaseDialog.createCenterDialog(getActivity(), PaymentProtocolDialog.class, 35).show(this);
            return;
        }
        if (mOnlineStudyCardPaymentInfo != null) {
            // If create returns null, no dialog is shown and nothing else happens.
            PaymentBeforeDialog paymentBeforeDialog = (PaymentBeforeDialog) BaseDialog.create(getActivity(), PaymentBeforeDialog.class, 35);
            if (paymentBeforeDialog != null) {
                paymentBeforeDialog.setAlign(13);
                paymentBeforeDialog.setCallback(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        uMengCount(4);
                        // Reads the selection when the dialog is confirmed, so it uses the tile
                        // selected at that moment; an index past the end of the list opens
                        // nothing.
                        if(mOnlineStudyCardPaymentInfo.products != null && mSelectedIndex < mOnlineStudyCardPaymentInfo.products.size()){
                            ProductCardList.CardProduct cardProduct = mOnlineStudyCardPaymentInfo.products.get(mSelectedIndex);
                            Bundle bundle = new Bundle();
                            bundle.putString("productID", cardProduct.productId);
                            bundle.putInt("payment_come_from", 33);
                            bundle.putString("product_name", "学习卡");
                            bundle.putString("product_desc", cardProduct.productDesc);
                            // product_price carries the original price and coupon_price the coupon
                            // price whatever withDiscount says; appending "" turns each into a
                            // string.
                            bundle.putString("product_price", cardProduct.originPrice + "");
                            bundle.putString("coupon_price", cardProduct.couponPrice + "");
                            bundle.putString("vip_price", "");
                            bundle.putBoolean("is_with_discount", cardProduct.withDiscount);
                            bundle.putBoolean("is_vip", false);
                            bundle.putBoolean("ad_is_show", false);
                            // The channel chosen on this screen goes to PaymentFragment, which
                            // receives it as an argument.
                            bundle.putString("payment_channel", mFinalPaymentChannel);
                            PaymentFragment paymentFragment = BaseFragment.newFragment(getActivity(), PaymentFragment.class);
                            paymentFragment.setArguments(bundle);
                            paymentFragment.setAnimationType(AnimationType.ANIM_NONE);
                            showFragment(paymentFragment);
                        }
                    }
                });
                paymentBeforeDialog.show(this);
                // Reported after show is called, once the dialog is up.
                uMengCount(3);
            }
        }
    }

    /**
     * 显示支付渠道
     */
    private void showPaymentChannel() {
        // The stored channel is kept per user, and an empty string means none is stored.
        String lastSuccesspayment = PrefsUtils.getString("last_success_payment_channel" + AppUtils.getUserName(), "");
        if (!TextUtils.isEmpty(lastSuccesspayment)) {
            mFirstPaymentChannel = lastSuccesspayment;
        } else {
            if (AppInstallChecker.getInstance().isAppInstalled("com.tencent.mm")) {
                mFirstPaymentChannel = "wx";
            } else if (AppInstallChecker.getInstance().isAppInstalled("com.eg.android.AlipayGphone")) {
                mFirstPaymentChannel = "alipay";
            } else {
                // When neither app is found, the top row still defaults to alipay.
                mFirstPaymentChannel = "alipay";
            }
        }
        // A stored channel other than wx or alipay matches no case, which leaves the row's text
        // unchanged and the alternate list empty.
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
        // The top row starts out as the chosen channel.
        mFinalPaymentChannel = mFirstPaymentChannel;
        mIvFirstPaymentCheckbox.setBackgroundResource(R.drawable.bg_corner_10_44cdfc);
        // getView reads mPaymentChannelList by position, so that list has to stay the one given to
        // setItems.
        mPaymentChannelAdapter = new PaymentChannelAdapter(getActivity());
        mPaymentChannelAdapter.setItems(mPaymentChannelList);
        mLvPaymentChannel.setAdapter(mPaymentChannelAdapter);
    }

    /**
     * Repaints only on a change of selection. It restyles the old and new price items and refills
     * the details from the selected product. It needs mOnlineStudyCardPaymentInfo loaded.
     */
    private void refreshView() {
        if (mOnlineStudyCardPaymentInfo == null) {
            mSelectedIndex = DEFAULT_SELECTED_INDEX;
            return;
        }
        // Backgrounds are looked up by name from the index. Moving from 1 to 3 sets tile 1 to
        // "study_card_price_1_item_bg" and tile 3 to "study_card_price_3_item_checked_bg", so each
        // index needs both drawables.
        if (mSelectedIndex != mLastSelectedIndex) {
            //修改选中状态的背景
            mLlPriceItem.getChildAt(mLastSelectedIndex).setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(getContext(), "study_card_price_" + mLastSelectedIndex + "_item_bg")));
            mLlPriceItem.getChildAt(mSelectedIndex).setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(getContext(), "study_card_price_" + mSelectedIndex + "_item_checked_bg")));
            ((TextView) ((ViewGroup) mLlPriceItem.getChildAt(mLastSelectedIndex)).getChildAt(0)).setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_b3ffffff));
            ((TextView) ((ViewGroup) mLlPriceItem.getChildAt(mLastSelectedIndex)).getChildAt(1)).setTextColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
            ((TextView) ((ViewGroup) mLlPriceItem.getChildAt(mSelectedIndex)).getChildAt(0)).setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_8e9eb1));
            ((TextView) ((ViewGroup) mLlPriceItem.getChildAt(mSelectedIndex)).getChildAt(1)).setTextColor(getResources().getColor(R.color.color_f1ac3d));
            //给按钮和赠送学习卡数量赋值
            ProductCardList.CardProduct cardProduct = mOnlineStudyCardPaymentInfo.products.get(mSelectedIndex);
            // cardBuyNum is shown as "<count>张"; an empty value makes getCardSpannableString
            // return null.
            mTvStudyCardCount.setText(getCardSpannableString(cardProduct.cardBuyNum));
            // The bonus box shows only for a non-zero number. For example "10" shows it, while
            // "0", an empty value or "abc" hides the plus icon and the box.
            if (!TextUtils.isEmpty(cardProduct.cardGiveNum)) {
                try {
                    int giveCardCount = Integer.parseInt(cardProduct.cardGiveNum);
                    if (giveCardCount != 0) {
                        //有赠送
                        mIvStudyCardPaymentPlusIcon.setVisibility(View.VISIBLE);
                        mLlGivingStudyCard.setVisibility(View.VISIBLE);
                        mTvGivingStudyCardCount.setText(getCardSpannableString(cardProduct.cardGiveNum));
                    } else {
                        //无赠送
                        mIvStudyCardPaymentPlusIcon.setVisibility(View.GONE);
                        mLlGivingStudyCard.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException e) {
                    //无赠送
                    mIvStudyCardPaymentPlusIcon.setVisibility(View.GONE);
                    mLlGivingStudyCard.setVisibility(View.GONE);
                }
            } else {
                //无赠送
                mIvStudyCardPaymentPlusIcon.setVisibility(View.GONE);
                mLlGivingStudyCard.setVisibility(View.GONE);
            }
            //赠送信息
            mTvGivingContentTitle.setText(cardProduct.cardCount + "张学习卡可兑换");
            mTvAverageCostCard.setText("平均" + cardProduct.averagePrice + "元/张");
            // Tag 0 feeds both this label and the first content line. Tags 1 to 3 fill the other
            // three lines; a product without its four tags leaves them as they are.
            if (cardProduct.tags.size() > 3) {
                mTvGivingContent1Desc.setText(cardProduct.tags.get(0) + "大知识类型");
                mTvContent1.setText(getGivingContentSpannableString("", "大自学品类", cardProduct.tags.get(0) + ""));
                mTvContent2.setText(getGivingContentSpannableString("", "余关", cardProduct.tags.get(1) + ""));
                mTvContent3.setText(getGivingContentSpannableString("超过", "道", cardProduct.tags.get(2) + ""));
                mTvContent4.setText(getGivingContentSpannableString("", "金币", cardProduct.tags.get(3) + ""));
            }

            // "确认支付 " takes indices 0 to 4, so the span from 5 covers the currency sign and the
            // price. For a price of 30 the text has length 8 and the span runs from 5 to 8.
            String payPrice = "确认支付 ￥" + getPayPrice(cardProduct);
            SpannableString spannableString = new SpannableString(payPrice);
            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(16)), 5, payPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 5, payPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mTvConfirmBuy.setText(spannableString);
            // Recorded last, so the next call knows which tile to reset.
            mLastSelectedIndex = mSelectedIndex;
        }
    }

    /**
     * Appends "张" and styles all characters before it bold, orange and 25dp, and the suffix 13dp.
     * For "30" the text is "30张": digits 0 to 2, suffix 2 to 3. An empty or null count gives null.
     */
    private SpannableString getCardSpannableString(String count) {
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(count)) {
            count += "张";
            spannableString = new SpannableString(count);
            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(25)), 0, count.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, count.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(13)), count.length() - 1, count.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f1ac3d")), 0, count.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Joins prefix, count and suffix: the count is bold at 14dp and the rest is grey at 10dp. For
     * "超过", "500" and "道" the text is "超过500道", with preEnd 2, countEnd 5 and length 6. An empty
     * count gives null.
     */
    private SpannableString getGivingContentSpannableString(String preText, String sufText, String count) {
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(count)) {
            int preEnd = 0;
            int countEnd = 0;
            String text = "";
            if (!TextUtils.isEmpty(preText)) {
                text += preText;
                preEnd = preText.length();
            }
            // Always true here, since the outer check already requires a count.
            if (!TextUtils.isEmpty(count)) {
                text += count;
                countEnd = text.length();
            }
            if (!TextUtils.isEmpty(sufText)) {
                text += sufText;
            }
            spannableString = new SpannableString(text);
            // With no prefix, preEnd is 0 and the prefix spans cover nothing.
            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(10)), 0, preEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#b9c6d3")), 0, preEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(14)), preEnd, countEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), preEnd, countEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#728ca3")), preEnd, countEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(10)), countEnd, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#b9c6d3")), countEnd, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Same layout as getGivingContentSpannableString, but sizes (in pixels, as AbsoluteSizeSpan
     * takes them) and colour ints come from the caller, and the count is not bold.
     */
    private SpannableString getSpannableString(String preText, String sufText, String count, int preSize, int sufSize, int countSize, int preColor, int sufColor, int countColor) {
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(count)) {
            int preEnd = 0;
            int countEnd = 0;
            String text = "";
            if (!TextUtils.isEmpty(preText)) {
                text += preText;
                preEnd = preText.length();
            }
            if (!TextUtils.isEmpty(count)) {
                text += count;
                countEnd = text.length();
            }
            if (!TextUtils.isEmpty(sufText)) {
                text += sufText;
            }
            spannableString = new SpannableString(text);
            spannableString.setSpan(new AbsoluteSizeSpan(preSize), 0, preEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(preColor), 0, preEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(countSize), preEnd, countEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(countColor), preEnd, countEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(sufSize), countEnd, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(sufColor), countEnd, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    private String getPayPrice(ProductCardList.CardProduct cardProduct) {
        // The price on the tiles and on the confirm button: couponPrice when withDiscount is set,
        // else discountPrice.
        return cardProduct.withDiscount ? cardProduct.couponPrice : cardProduct.discountPrice;
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Returns BlockadeFragment as the single friend tag class.
        return new Class[]{BlockadeFragment.class};
    }

    /**
     * Callbacks for the outcome of a web payment, driven by onFriendsDataChange.
     */
    public interface PayResultListener {
        void onPaySuccess();

        void onPayFailure();
    }

    /**
     * Adapter for the alternate channel rows; tapping a row makes it the chosen channel and
     * unmarks the top row.
     */
    private class PaymentChannelAdapter extends BaseListAdapter<String> {
        /**
         * Holder of the row most recently bound in getView; it is one field shared by all rows.
         */
        private ChannelViewHolder holder = null;
        /**
         * Row view tapped last, which clearChecked unmarks; it is null until a row is tapped.
         */
        private View checkedView = null;

        public PaymentChannelAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows reuse the holder stored in their tag, and new rows inflate the layout
            // and store one.
            if (convertView != null) {
                holder = (ChannelViewHolder) convertView.getTag();
            } else {
                holder = new ChannelViewHolder();
                convertView = View.inflate(context, R.layout.layout_payment_channel_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_payment_channel);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.iv_payment_checkbox);
                convertView.setTag(holder);
            }
            String channel = mPaymentChannelList.get(position);

            if ("wx".equals(channel)) {
                holder.titleView.setText("微信支付");
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_wechatpay, 0, 0, 0);
            } else if ("alipay".equals(channel)) {
                holder.titleView.setText("支付宝支付");
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_alipay, 0, 0, 0);
            }
            // The listener captures position, so the chosen channel is the row's own entry in
            // mPaymentChannelList.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIvFirstPaymentCheckbox.setBackgroundResource(R.drawable.bg_corner_stroke_10_e6e6e6);
                    clearChecked();
                    mFinalPaymentChannel = mPaymentChannelList.get(position);
                    holder.checkbox.setBackgroundResource(R.drawable.bg_corner_10_44cdfc);
                    checkedView = v;
                }
            });
            return convertView;
        }

        /**
         * Unmarks only the recorded row. checkedView stays set, so a second call applies the same
         * unmarked background again.
         */
        private void clearChecked() {
            if (checkedView != null) {
                ImageView checkbox = (ImageView) checkedView.findViewById(R.id.iv_payment_checkbox);
                checkbox.setBackgroundResource(R.drawable.bg_corner_stroke_10_e6e6e6);
            }
        }

        private class ChannelViewHolder {
            TextView titleView;
            ImageView checkbox;
        }
    }

    /**
     * Builds a fresh parameter map for each call and sends it under a per-code event key; other
     * codes send nothing. gotoPay sends 2 before any check, 3 once the confirmation dialog is
     * shown and 4 when it is confirmed.
     */
    private void uMengCount(int code, Object... msg) {
        HashMap<String, String> pams = new HashMap<>();
        switch (code) {
            case SHOW_PAYMENT_CHANNEL:
                /**
                 * 进入支付页
                 * 参数 source  进入支付页的来源，为空时为1
                 */
                pams.clear();
                pams.put("source", TextUtils.isEmpty(mProductId) ? "1" : mProductId);
                StatsReporter.sendStats("cp0e", pams, false);
                break;
            case 2:
                /**
                 * 弹窗之前
                 *参数 method  支付渠道：1-支付宝 2-其他
                 *sku 学习卡 :1-30 2-60 3-90 4-150 5-300
                 */
                pams.clear();
                // mFinalPaymentChannel is non-null here because showPaymentChannel assigns it on
                // every path before the confirm button can be tapped.
                pams.put("method", mFinalPaymentChannel.equals( "alipay") ? "1" : "2");
                // The sku is the selected index plus one, so index 2 is reported as "3".
                pams.put("sku", (mSelectedIndex + 1) + "");
                StatsReporter.sendStats("cp0m", pams, false);
                break;
            case 3:
                /**
                 * 弹窗显示
                 * sku 学习卡 :1-30 2-60 3-90 4-150 5-300
                 */
                pams.clear();
                pams.put("sku", (mSelectedIndex + 1) + "");
                StatsReporter.sendStats("cp0n", pams, false);
                break;
            case 4:
                /**
                 * 弹窗确认之后
                 *sku 学习卡 :1-30 2-60 3-90 4-150 5-300
                 */
                pams.clear();
                pams.put("sku", (mSelectedIndex + 1) + "");
                StatsReporter.sendStats("cp0o", pams, false);
                break;
        }
    }
}
