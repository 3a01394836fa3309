/*
 * Shows a payment screen for one level, loaded from a URL built from the "level" argument: an
 * all-pass card, three class tabs, and, for the selected class, a package card plus three
 * single-product cards. onCreateImpl reads the arguments, and onViewCreatedImpl builds the title
 * bar, collects the tab and card views and starts the load. onProcess runs the request, and onGet
 * stores the result in payData and calls bindPayData, which binds products entry 0 to the all-pass
 * card and the entry at selectedLevel to the class section. A tab tap rebinds the class section
 * from the cached payData without a new request. A tap on a buy control sends its ProductInfo to
 * startPurchase, which logs an analytics event and hands a Bundle of product fields to
 * PaymentHelper; a purchase or VIP-paid broadcast triggers a reload.
 */
package com.cyvorio.rc.modules.payment;

import android.content.Intent;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.framework.app.widget.TitleBar;
import com.cyvorio.framework.app.widget.TitleBar.TitleBarListener;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.ProductListResult;
import com.cyvorio.rc.base.bean.ProductListResult.ProductItem;
import com.cyvorio.rc.base.bean.ProductListResult.ProductItem.ProductInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.widgets.RcTitleBar;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fields marked with AttachViewId name layout view ids, and the methods below use them after
 * onViewCreatedImpl without looking them up, so they must be filled by then.
 */
public class PaymentGmcFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.rl_payment_gmc_titlebar_panel)
    private RelativeLayout titleBarPanel;

    /**
     * Stays null until onViewCreatedImpl, so getTitleBar returns null before the view exists.
     */
    private RcTitleBar titleBarWidget;

    /**
     * Read from the "level" argument and used only to build the request URL; it stays null when
     * the fragment has no arguments.
     */
    private String levelId;

    /**
     * Created in onCreateImpl; startPurchase hands every payment Bundle to it.
     */
    private PaymentHelper paymentHelper;

    @Override
    public TitleBar getTitleBar() {
        return getTitleBarWidget();
    }

    public RcTitleBar getTitleBarWidget() {
        return titleBarWidget;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        if (getArguments() != null) {
            levelId = getArguments().getString("level");
            selectedLevel = getArguments().getInt("args_level");
            // Only 1 to 3 are valid because they index the three tabs and products entries 1 to 3;
            // a missing "args_level" reads as 0 and so becomes 1, and 5 also becomes 1.
            if(selectedLevel <= 0 || selectedLevel > 3){
                selectedLevel = 1;
            }
        }
        paymentHelper = new PaymentHelper(this);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.new_layout_payment_gmc, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        titleBarWidget = new RcTitleBar(getActivity());
        titleBarWidget.setTitleBarListener(new TitleBarListener() {
            @Override
            public void onBackPressed(View view) {
                finish();
            }
            @Override
            public void onMenuItemClick(MenuItem action) {
            }
        });
        titleBarPanel.addView(titleBarWidget);
        titleBarWidget.setTitleBgColor(0);

        // itemViews has three slots, so the single-product layout may hold at most three children;
        // a fourth child would throw here.
        int count = singleProductLayout.getChildCount();
        for (int index=0; index<count; index++) {
            itemViews[index] = singleProductLayout.getChildAt(index);
        }

        // The order of the tabs matters: bindClassPass treats list index i as level i + 1.
        classTabs.add(tabClass1);
        classTabs.add(tabClass2);
        classTabs.add(tabClass3);

        classTabFocusViews.add(tabClass1Focus);
        classTabFocusViews.add(tabClass2Focus);
        classTabFocusViews.add(tabClass3Focus);

        tabClass1.setOnClickListener(tabClickListener);
        tabClass2.setOnClickListener(tabClickListener);
        tabClass3.setOnClickListener(tabClickListener);
        // The focus views share the listener, but their ids match no case in it, so a tap on one
        // keeps selectedLevel and only rebinds the class that is already shown.
        tabClass1Focus.setOnClickListener(tabClickListener);
        tabClass2Focus.setOnClickListener(tabClickListener);
        tabClass3Focus.setOnClickListener(tabClickListener);
        // Starts the load; onProcess and onGet are this fragment's two halves of it.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int type, int page, Object... objects) {
        String url = ApiUrls.getLevelPaymentUrl(levelId);
        DataResponse response = new RequestBuilder<ProductListResult>().get(url,
                new ProductListResult(), -1L);
        return response;
    }

    @Override
    public void onGet(int type, int page, DataResponse result, Object... objects) {
        super.onGet(type, page, result, objects);
        // Kept in a field so tab taps and trackPurchase can read the list later without another
        // request.
        payData = (ProductListResult) result;
        bindPayData();
    }

    /**
     * Null until the first onGet; each reload replaces it.
     */
    private ProductListResult payData;

    @AttachViewId(R.id.ll_gmc_payment_singleProduct)
    private LinearLayout singleProductLayout;

    // products.get(0) holds the all-pass package, the entries after it the class levels
    private void bindPayData() {
        // An empty or missing product list leaves every view as it was.
        if (payData != null && payData.products != null && payData.products.size() > 0) {
           // A products list shorter than selectedLevel + 1 makes the second get throw
           // IndexOutOfBoundsException; the catch prints it, so the all-pass card is bound but the
           // class section is not (for example, size 3 with selectedLevel 3).
           try{
               if(payData.showBook){
                   notebookView.setVisibility(View.VISIBLE);
               }else{
                   notebookView.setVisibility(View.GONE);
               }
               bindAllPass(payData.products.get(0).packageProduct);
               bindClassPass(payData.products.get(selectedLevel));
           }catch (Exception e){

               e.printStackTrace();
           }

        }
    }


    @AttachViewId(R.id.all_pass_title)
    private TextView passTitle;
    @AttachViewId(R.id.all_pass_des)
    private TextView passDes;
    @AttachViewId(R.id.price_prefix)
    private TextView pricePrefix;
    @AttachViewId(R.id.all_pass_price)
    private TextView passPrice;
    @AttachViewId(R.id.all_pass_bg)
    private ImageView passBg;

    @AttachViewId(R.id.buy_all_pass_btn)
    private LinearLayout buyAllPassBtn;
    /**
     * Sizes the all-pass card to the screen width and scales its text and margins against a 353dp
     * reference width, then sets prices and the buy state from info.
     */
    private void bindAllPass(final ProductInfo info) {
        passTitle.setText(info.title);
        passDes.setText(info.subTitle);
        // This text is replaced by the isBuy cases 0, 1 and 2; any other isBuy value leaves the
        // currency-and-price text.
        pricePrefix.setText("￥" + info.price);

        // Width is the screen width less 14dp, and height is width × 375 / 707 with a floor of
        // 188dp; for example a width of 1038px gives 1038 × 375 / 707 = 550.6, truncated to 550,
        // unless 188dp comes to more pixels than that.
        int width = getActivity().getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(14);
        int height = (int) (width * 375.0f / 707.0f);

        if (height < DensityUtils.dip2px(188)) {
            height = DensityUtils.dip2px(188);
        }

        // A card wider than 353dp gives a scale above 1; the title's top margin (20dp), the
        // button's bottom margin (25dp) and both text sizes grow by the same factor.
        // setTextSize(float) takes sp, so the title is 26sp × scale.
        float widthScale = width * 1.0f / DensityUtils.dip2px(353);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) passTitle.getLayoutParams();
        params.setMargins(0, (int) (DensityUtils.dip2px(20) * widthScale), 0, 0);
        passTitle.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) buyAllPassBtn.getLayoutParams();
        params.setMargins(0, 0, 0, (int) ((DensityUtils.dip2px(25) * widthScale)));
        buyAllPassBtn.setLayoutParams(params);

        passTitle.setTextSize(26 * widthScale);
        passDes.setTextSize(15 * widthScale);

        passBg.getLayoutParams().width = width;
        passBg.getLayoutParams().height = height;
        ImageLoader.getInstance().loadImage(info.backgroundUrl, passBg, R.drawable.all_pass);

        // The struck-through original price shows discountPrice, not price; the second line shows
        // couponPrice when withDiscount is set and vipPrice otherwise, both as two-decimal strings
        // from formatPrice.
        allPassOriginPriceTxt.setText(String.format(getString(R.string.origin_price), PaymentHelper.formatPrice(info.discountPrice)));
        allPassOriginPriceTxt.setLineColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        if (info.withDiscount) {
            allPassCouponPriceTxt.setText(String.format(getString(R.string.coupon_price), PaymentHelper.formatPrice(info.couponPrice)));
        } else {
            allPassCouponPriceTxt.setText(String.format(getString(R.string.vip_price), PaymentHelper.formatPrice(info.vipPrice)));
        }

        // isBuy 0 enables the button, sets a buy label and attaches the purchase listener; 1 and 2
        // disable it and show a fixed status label in pricePrefix. Any other value changes nothing
        // here.
        switch (info.isBuy) {
            case 0:
                buyAllPassBtn.setEnabled(true);
                pricePrefix.setText("");
                passPrice.setText("¥" + info.price);
                if (info.withDiscount) {
                    passPrice.setText(getString(R.string.coupon_buy));
                } else {
                    passPrice.setText(getString(R.string.buy));
                }
                buyAllPassBtn.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Purchase type 0 marks the all-pass product for trackPurchase.
                        startPurchase(info, 0);
                    }
                });
                break;
            case 1:
                buyAllPassBtn.setEnabled(false);
                passPrice.setText("");
                pricePrefix.setText("已购买");
                break;
            case 2:
                buyAllPassBtn.setEnabled(false);
                passPrice.setText("");
                pricePrefix.setText("已开启");
                break;
        }

    }

    @AttachViewId(R.id.buy_class_pass_bg)
    private ImageView buyClassPassBg;
    @AttachViewId(R.id.buy_class_pass_title)
    private TextView buyClassPassTitle;
    @AttachViewId(R.id.buy_class_pass_des)
    private TextView buyClassPassDes;
    @AttachViewId(R.id.buy_class_pass_price)
    private TextView buyClassPassPrice;

    @AttachViewId(R.id.class_origin_price_txt)
    private HorizontalLineTextView classOriginPriceTxt;
    @AttachViewId(R.id.class_coupon_price_txt)
    private TextView classCouponPriceTxt;
    @AttachViewId(R.id.tab_class_1)
    private TextView tabClass1;
    @AttachViewId(R.id.tab_class_2)
    private TextView tabClass2;
    @AttachViewId(R.id.tab_class_3)
    private TextView tabClass3;

    @AttachViewId(R.id.all_pass_origin_price_txt)
    private HorizontalLineTextView allPassOriginPriceTxt;
    @AttachViewId(R.id.all_pass_coupon_price_txt)
    private TextView allPassCouponPriceTxt;

    @AttachViewId(R.id.tab_class_1_focus)
    private TextView tabClass1Focus;
    @AttachViewId(R.id.tab_class_2_focus)
    private TextView tabClass2Focus;
    @AttachViewId(R.id.tab_class_3_focus)
    private TextView tabClass3Focus;
    @AttachViewId(R.id.win_constellation_notebook)
    private View notebookView;


    /**
     * Index i of classTabs and classTabFocusViews belongs to level i + 1.
     */
    private List<TextView> classTabs = new ArrayList<TextView>(3);
    private List<TextView> classTabFocusViews = new ArrayList<TextView>(3);

    /**
     * Card views for the selected class's single products, filled in onViewCreatedImpl.
     */
    private View[] itemViews = new View[3];

    /**
     * Ranges from 1 to 3 and doubles as an index into payData.products, where entry 0 is the
     * all-pass package.
     */
    private int selectedLevel = 1;

    @SuppressWarnings({"unchecked", "deprecation"})
    private void bindClassPass(final ProductItem item) {

        // With selectedLevel 2, index 1 shows tabClass2Focus and hides tabClass2, and the other
        // two tabs do the reverse; INVISIBLE keeps each hidden view's space, so the tab row does
        // not shift.
        for (int index=0; index<classTabs.size(); index++) {

            if (index == selectedLevel - 1) {
                classTabs.get(index).setVisibility(View.INVISIBLE);
                classTabFocusViews.get(index).setVisibility(View.VISIBLE);
                classTabFocusViews.get(index).setSelected(true);
            } else {
                classTabs.get(index).setVisibility(View.VISIBLE);
                classTabFocusViews.get(index).setVisibility(View.INVISIBLE);
                classTabFocusViews.get(index).setSelected(false);
            }
            classTabs.get(index).requestLayout();
        }

        buyClassPassTitle.setText(item.packageProduct.title);
        buyClassPassDes.setText(item.packageProduct.subTitle);

        classOriginPriceTxt.setText(String.format(getString(R.string.origin_price), PaymentHelper.formatPrice(item.packageProduct.discountPrice)));
        classOriginPriceTxt.setLineColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        if (item.packageProduct.withDiscount) {
            classCouponPriceTxt.setText(String.format(getString(R.string.coupon_price), PaymentHelper.formatPrice(item.packageProduct.couponPrice)));
        } else {
            classCouponPriceTxt.setText(String.format(getString(R.string.vip_price), PaymentHelper.formatPrice(item.packageProduct.vipPrice)));
        }

        // Same isBuy scheme as the all-pass card; here the label and its enabled state sit on
        // buyClassPassPrice itself.
        switch (item.packageProduct.isBuy) {
            case 0:
                buyClassPassPrice.setEnabled(true);
                if (item.packageProduct.withDiscount) {
                    buyClassPassPrice.setText(getString(R.string.coupon_buy));
                } else {
                    buyClassPassPrice.setText(getString(R.string.buy));
                }
                break;
            case 1:
                buyClassPassPrice.setEnabled(false);
                buyClassPassPrice.setText("已购买");
                break;
            case 2:
                buyClassPassPrice.setEnabled(false);
                buyClassPassPrice.setText("已开启");
                break;
        }

        // Without a background URL the image view keeps whatever it showed before, such as the
        // previous class's image.
        if (item.packageProduct.backgroundUrl != null) {
            ImageLoader.getInstance().loadImage(item.packageProduct.backgroundUrl, buyClassPassBg, R.drawable.gmc_payment_center_bg);
        }

        // The listener is reset on every bind, so after a tab switch the button buys the package
        // now shown. Purchase type 1 marks a class package.
        buyClassPassPrice.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startPurchase(item.packageProduct, 1);
            }
        });

        // Cards are rebound only when there are exactly three single products; any other count
        // leaves them showing the previous class's products.
        if (item.singleProducts.size() == 3) {
            for (int index=0; index<item.singleProducts.size(); index++) {
                bindItemCard(itemViews[index], item.singleProducts.get(index));
                TextView priceTxt = (TextView) itemViews[index].findViewById(R.id.tv_gmc_payment_item_price);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void bindItemCard(View view, final ProductItem.SingleProduct sProduct) {
        ImageView bgImg = (ImageView) view.findViewById(R.id.iv_gmc_payment_item_bg);
        int width = (getActivity().getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(30)) / 3;
        bgImg.getLayoutParams().width = width;
        bgImg.getLayoutParams().height = (int) (width * 1.2803738f);
        bgImg.requestLayout();

        TextView priceTxt = (TextView) view.findViewById(R.id.tv_gmc_payment_item_price);
        TextView desTxt = (TextView) view.findViewById(R.id.tv_gmc_payment_item_des);

        HorizontalLineTextView originPriceTxt = (HorizontalLineTextView) view.findViewById(R.id.origin_price_txt);
        TextView couponPriceTxt = (TextView) view.findViewById(R.id.coupon_price_txt);

        originPriceTxt.setLineColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        originPriceTxt.setText(String.format(getString(R.string.origin_price), PaymentHelper.formatPrice(sProduct.discountPrice)));
        if (sProduct.withDiscount) {
            couponPriceTxt.setText(String.format(getString(R.string.coupon_price), PaymentHelper.formatPrice(sProduct.couponPrice)));
        } else {
            couponPriceTxt.setText(String.format(getString(R.string.vip_price), PaymentHelper.formatPrice(sProduct.vipPrice)));
        }

        desTxt.setText(sProduct.title);

        // The card's background is drawn with corners rounded by five dp units.
        ImageLoader.getInstance().loadImage(sProduct.backgroundUrl,
                new RoundedImageDisplayer(bgImg, 5* Units.ONE_DP), R.drawable.gmc_payment_item_icon1, null);
        // A disabled card (isBuy 1 or 2) delivers no click, even though the listener below is set
        // on every card.
        switch (sProduct.isBuy) {
            case 0:
                view.setEnabled(true);
                priceTxt.setEnabled(true);
                if (sProduct.withDiscount) {
                    priceTxt.setText(getString(R.string.coupon_buy));
                } else {
                    priceTxt.setText(getString(R.string.buy));
                }
                break;
            case 1:
                view.setEnabled(false);
                priceTxt.setEnabled(false);
                priceTxt.setText("已购买");
                break;
            case 2:
                view.setEnabled(false);
                priceTxt.setEnabled(false);
                priceTxt.setText("已开启");
                break;
        }

        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Purchase type 2 marks a single product; trackPurchase then also reads the
                // package at selectedLevel.
                startPurchase(sProduct, 2);
            }
        });
    }


    /**
     * Maps the tapped tab to level 1, 2 or 3 and rebinds the class section from payData.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int lastLevel = selectedLevel;
            switch (v.getId()) {
                case R.id.tab_class_1:
                    selectedLevel = 1;
                    break;
                case R.id.tab_class_2:
                    selectedLevel = 2;
                    break;
                case R.id.tab_class_3:
                    selectedLevel = 3;
                    break;
            }

            // A class that the loaded list doesn't hold keeps the class shown before.
            if (payData != null && payData.products != null && payData.products.size() > selectedLevel) {
                bindClassPass(payData.products.get(selectedLevel));
            } else if (payData != null) {
                // With payData still null, the new level is kept and used when the data arrives;
                // with data that lacks the entry, the tap is undone. For example, products of size
                // 3 and a tap on tab 3 fail 3 > 3 and restore the old level.
                selectedLevel = lastLevel;
            }
        }
    };

    /**
     * Holds the single key "level" with the number as a string.
     */
    private HashMap<String, String> buildLevelParams(int level) {
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "" + level);
        return params;
    }

    /**
     * Type 0 logs one fixed event, and type 1 picks an event by the age range in the package
     * title. Type 2 combines the selected package's range (1-2, 2-4, 3-6 giving base 0, 3, 6) with
     * one of three markers in the product title (adding 1, 2, 3), so a "2-4" package and the
     * second marker send level 5. A title that matches nothing logs nothing, and ranges are tested
     * in order, so a title holding both "1-2" and "2-4" counts as "1-2".
     */
    private void trackPurchase(ProductInfo info, int purchaseType) {
        switch (purchaseType) {
            case 0:
                AnalyticsUtils.trackEventName("b_sony_purchase_all");
                break;
            case 1:
                if (info.title.contains("1-2")) {
                    AnalyticsUtils.trackEventName("b_sony_purchase_1_2");
                } else if (info.title.contains("2-4")) {
                    AnalyticsUtils.trackEventName("b_sony_purchase_2_4");
                } else if (info.title.contains("3-6")) {
                    AnalyticsUtils.trackEventName("b_sony_purchase_3_6");
                }
                break;
            case 2:
                ProductInfo itemInfo = payData.products.get(selectedLevel).packageProduct;
                if (itemInfo.title.contains("1-2")) {
                    if (info.title.contains("初级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(1));
                    } else if (info.title.contains("中级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(2));
                    } else if (info.title.contains("高级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(3));
                    }
                } else if (itemInfo.title.contains("2-4")) {
                    if (info.title.contains("初级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(4));
                    } else if (info.title.contains("中级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(5));
                    } else if (info.title.contains("高级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(6));
                    }
                } else if (itemInfo.title.contains("3-6")) {
                    if (info.title.contains("初级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(7));
                    } else if (info.title.contains("中级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(8));
                    } else if (info.title.contains("高级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(9));
                    }
                }
                break;
        }
    }

    /**
     * Rebuilt on each purchase; only the most recent Bundle is kept.
     */
    private Bundle payArgs = null;

    @SuppressWarnings("deprecation")
    public void startPurchase(ProductInfo purchaseItem, int purchaseType) {
        if (purchaseItem != null) {

            trackPurchase(purchaseItem, purchaseType);

            String name = purchaseItem.title;
            String desc = purchaseItem.productDesc;

            if (getArguments() != null) {
                // Copying the fragment's arguments carries "level" and "args_level" into the
                // payment, and the product keys below overwrite any argument of the same name.
                payArgs = new Bundle(getArguments());
            } else {
                payArgs = new Bundle();
            }

            payArgs.putString("product_name", name);
            payArgs.putString("product_desc", desc);
            payArgs.putString("product_price", purchaseItem.discountPrice);
            payArgs.putString("coupon_price", purchaseItem.couponPrice);
            payArgs.putString("vip_price", purchaseItem.vipPrice);
            payArgs.putBoolean("is_with_discount", purchaseItem.withDiscount);
            payArgs.putBoolean("is_vip", purchaseItem.isVip);
            payArgs.putString("productID", "" + purchaseItem.productId);
            payArgs.putString("ad_title", purchaseItem.adTitle);
            payArgs.putString("ad_desc", purchaseItem.adDesc);
            payArgs.putString("ad_url", purchaseItem.adUrl);
            payArgs.putBoolean("ad_is_show", purchaseItem.isShow);

            // PaymentHelper logs extra events only for origin 17, so this value of 4 does not
            // trigger them.
            payArgs.putInt("payment_come_from", 4);

            paymentHelper.startPayment(payArgs);
        }
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        String action = data.getStringExtra(BroadcastActions.extraAction);
        if (BroadcastActions.gmcBuyAnalysisAction.equals(action)
                || BroadcastActions.vipPaySuccessAction.equals(action)) {
            loadDefaultData(2);
        }
    }
}
