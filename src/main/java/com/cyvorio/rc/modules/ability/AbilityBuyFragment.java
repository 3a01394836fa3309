/*
 * Shows the ability VIP purchase page: it plays background audio, fills local placeholder text,
 * then loads VIP and product data from the server and redraws the header, the three feature
 * descriptions, the user's name and badge, and the buy buttons. loadDefaultData leads to
 * onProcess, which builds the request, and onGet, which stores the parsed VipProductInfo in
 * abilityData and calls updateView. Every later action reads that one abilityData field: the
 * product dialog, purchase, the VIP prompt and the broadcast handler. Purchases go through
 * PaymentHelper with a Bundle built from the chosen product, and payment-success broadcasts reload
 * the data so the page shows the new membership state.
 */
package com.cyvorio.rc.modules.ability;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.VipProductInfo;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.widgets.AccuracListView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentHelper;
import com.cyvorio.rc.modules.studycard.VipPromptDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

public class AbilityBuyFragment extends BaseFragment<MainNavigationFragment> {

    private ImageView headPhoto;

    private TextView userName;
    private TextView vipBuyButton;
    private TextView bottomBuyButton;

    private ImageView titleImage;
    private AccuracListView productList;

    private ObservableScrollView scrollView;
    /**
     * Set by measureScreen from the display metrics.
     */
    private int screenHeight;
    /**
     * Set by measureScreen as the screen height minus the visible window frame's height.
     */
    private int statusBarHeight;

    private ProductAdapter adapter;

    /**
     * Latest server response. It is null until onGet runs, and it can stay null afterwards, so
     * every reader checks it first.
     */
    private VipProductInfo abilityData;

    /**
     * Created in onCreateImpl, so it exists before any view can be clicked. purchase is its only
     * caller here.
     */
    private PaymentHelper paymentHelper;

    private ImageView vipTopImage;
    private ImageView vipDescImage1;
    private ImageView vipDescImage2;
    private ImageView vipDescImage3;

    private TextView descTitleView1;
    private TextView descTitleView2;
    private TextView descTitleView3;

    private TextView descText1;
    private TextView descText2;
    private TextView descText3;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);

        paymentHelper = new PaymentHelper(this);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.layout_ability_buy, null);

        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Page music starts as soon as the view exists, before any data has loaded.
        getUIFragmentHelper().playAudio("music/ability/ability_buy.mp3", true);

        measureScreen();

        view.findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	AppUtils.playClickSound();
                finish();
            }
        });
        userName = (TextView) view.findViewById(com.cyvorio.exercise.R.id.user_name);

        headPhoto = (ImageView) view.findViewById(R.id.head_photo);

        titleImage = (ImageView) view.findViewById(R.id.iv_ability_buy_title);

        productList = (AccuracListView) view.findViewById(R.id.product_list);

        adapter = new ProductAdapter(getActivity());
        productList.setAdapter(adapter);

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                getUIFragmentHelper().playAudio("music/ability/ability_click.wav", false);
                // The click position is used directly as an index into abilityData.productList,
                // because the adapter is filled from that same list in updateView.
                purchase(position);
            }
        });
        productList.setFocusable(false);

        vipBuyButton = (TextView) view.findViewById(R.id.ability_buy_vip_btn);
        bottomBuyButton = (TextView) view.findViewById(R.id.buttom_buy_btn);
        vipBuyButton.setOnClickListener(clickListener);
        bottomBuyButton.setOnClickListener(clickListener);

        scrollView = (ObservableScrollView) view.findViewById(com.cyvorio.exercise.R.id.scroll_view);
        scrollView.setScrollViewListener(scrollListener);

        // Both start hidden and this class never makes them visible again, so buying goes through
        // the buttons and the product dialog.
        titleImage.setVisibility(View.GONE);
        productList.setVisibility(View.GONE);

        // bindViews must run before loadDefaultData, because updateView writes into the
        // description views that bindViews looks up.
        bindViews(view);

        // Starts the first load. Reloads after payment pass 2 instead, but onProcess ignores the
        // type, so both send the same request.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    /**
     * Looks up the header and description views and fills the three titles and texts from local
     * string resources. The page therefore has readable, highlighted content before the server
     * answers, or if it never does. updateView replaces this content only when the response has at
     * least three descriptions.
     */
    private void bindViews(View rootView) {

        vipTopImage = (ImageView) rootView.findViewById(R.id.ability_vip_topimg);
        vipDescImage1 = (ImageView) rootView.findViewById(R.id.ability_vipdesc_img_1);
        vipDescImage2 = (ImageView) rootView.findViewById(R.id.ability_vipdesc_img_2);
        vipDescImage3 = (ImageView) rootView.findViewById(R.id.ability_vipdesc_img_3);

        descTitleView1 = (TextView) rootView.findViewById(R.id.desc_title1);
        descTitleView2 = (TextView) rootView.findViewById(R.id.desc_title2);
        descTitleView3 = (TextView) rootView.findViewById(R.id.desc_title3);

        descText1 = (TextView) rootView.findViewById(R.id.desc1);
        descText2 = (TextView) rootView.findViewById(R.id.desc2);
        descText3 = (TextView) rootView.findViewById(R.id.desc3);

        List<VipProductInfo.PositionRange> rangeList1 = new ArrayList<>();
        List<VipProductInfo.PositionRange> rangeList2 = new ArrayList<>();
        List<VipProductInfo.PositionRange> rangeList3 = new ArrayList<>();
        // Each range is a start index, which is included, and an end index, which is not, into the
        // matching title string. For example, (2, 3) highlights only the third character and (6,
        // 9) highlights characters 7 to 9. Ranges must lie inside the string, because setSpan
        // rejects indices past its length.
        rangeList1.add(new VipProductInfo.PositionRange(2, 3));
        rangeList1.add(new VipProductInfo.PositionRange(6, 9));

        rangeList2.add(new VipProductInfo.PositionRange(2, 5));
        rangeList2.add(new VipProductInfo.PositionRange(8, 10));

        rangeList3.add(new VipProductInfo.PositionRange(3, 7));

        descTitleView1.setText(buildHighlightText(getResources().getText(R.string.ability_vip_center_desctitle1), rangeList1));
        descTitleView2.setText(buildHighlightText(getResources().getText(R.string.ability_vip_center_desctitle2), rangeList2));
        descTitleView3.setText(buildHighlightText(getResources().getText(R.string.ability_vip_center_desctitle3), rangeList3));

        descText1.setText(getResources().getText(R.string.ability_vip_center_desctxt1));
        descText2.setText(getResources().getText(R.string.ability_vip_center_desctxt2));
        descText3.setText(getResources().getText(R.string.ability_vip_center_desctxt3));
    }

    /**
     * Builds a GET request to the ability VIP info URL, with a fresh VipProductInfo as the object
     * the response is parsed into. The type, status and args are not used to pick the request.
     */
    @Override
    public DataResponse onProcess(int type, int status, Object... args) {
        super.onProcess(type, status, args);

        return new RequestBuilder<DataResponse>().get(ApiUrls.getAbilityVipInfoUrl(), new VipProductInfo(), -1);
    }

    @Override
    public void onGet(int type, int status, DataResponse dataResponse, Object... args) {
        super.onGet(type, status, dataResponse, args);

        // The response is stored as the page's single data source before the redraw, so later
        // clicks and broadcasts see the same data as the screen.
        abilityData = (VipProductInfo) dataResponse;
        updateView();
    }

    private void updateView() {

        // abilityData is null when the request fails or returns no data, so it is checked here
        // as well.
        if (abilityData != null && !TextUtils.isEmpty(abilityData.headerPic)) {
            // The header's size is set from the screen width before the image loads, so the
            // picture keeps a fixed aspect ratio. The bundled drawable is passed to the loader as
            // its placeholder.
            ViewGroup.LayoutParams layoutParams = vipTopImage.getLayoutParams();
            layoutParams.width = DensityUtils.getScreenWidth(getActivity());
            // Height is width × 0.533, truncated. For example, on a 1080 px wide screen this gives
            // 575 px.
            layoutParams.height = (int) (layoutParams.width * 0.533f);
            ImageLoader.getInstance().loadImage(abilityData.headerPic, vipTopImage, R.drawable.bg_ability_buy_top_part);
        }
        // Only the first three entries are used. With fewer than three, all the local defaults
        // from bindViews stay in place rather than some of them being replaced.
        if (abilityData != null && abilityData.descList.size() >= 3) {
            descTitleView1.setText(buildHighlightText(abilityData.descList.get(0).title, abilityData.descList.get(0).positions));
            descTitleView2.setText(buildHighlightText(abilityData.descList.get(1).title, abilityData.descList.get(1).positions));
            descTitleView3.setText(buildHighlightText(abilityData.descList.get(2).title, abilityData.descList.get(2).positions));

            descText1.setText(abilityData.descList.get(0).desc);
            descText2.setText(abilityData.descList.get(1).desc);
            descText3.setText(abilityData.descList.get(2).desc);
            ImageLoader.getInstance().loadImage(abilityData.descList.get(0).pic, vipDescImage1, R.drawable.icon_ability_buy_purse);
            ImageLoader.getInstance().loadImage(abilityData.descList.get(1).pic, vipDescImage2, R.drawable.icon_ability_buy_chest);
            ImageLoader.getInstance().loadImage(abilityData.descList.get(2).pic, vipDescImage3, R.drawable.icon_ability_buy_hat);
        }

        // The name, the avatar, both buy buttons and the badge are updated only when the local
        // user info exists. Otherwise they keep whatever they showed before.
        UserItem item = AppUtils.getUserInfo();
        if (item != null) {
            userName.setText(item.userName);
            ImageLoader.getInstance().loadImage(item.headPhoto, new RoundDisplayTarget(headPhoto), R.drawable.default_student, null);

            // availableDay arrives as a string and is parsed here. Without data it counts as 0,
            // which selects the buy branch below.
            int availableDayInt = abilityData != null ? Integer.valueOf(abilityData.availableDay) : 0;

            // With days remaining, the top button becomes a plain countdown label and the bottom
            // button offers renewal instead of purchase.
            if (abilityData != null && availableDayInt > 0) {
                vipBuyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                vipBuyButton.setBackgroundResource(0);
                // The prefix "剩余 " is exactly three characters, so the day count always starts at
                // index 3.
                String text = "剩余 " + abilityData.availableDay + " 天";
                SpannableString spannableString = new SpannableString(text);
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(com.cyvorio.dotread.R.color.color_ffc63c));
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(15, true);
                // The bold, colour and 15dp size spans cover only the digits. For example,
                // availableDay "30" gives the span range [3, 5).
                spannableString.setSpan(styleSpan, 3, 3 + abilityData.availableDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(colorSpan, 3, 3 + abilityData.availableDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(sizeSpan, 3, 3 + abilityData.availableDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                vipBuyButton.setText(spannableString);
                bottomBuyButton.setText("点击续费");
                // Disabling the button keeps the VIP prompt dialog from opening while a membership
                // is active.
                vipBuyButton.setEnabled(false);
            } else {
                vipBuyButton.setText("升级魔法学院");
                vipBuyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                vipBuyButton.setBackgroundResource(R.drawable.bg_ability_vip_buy_btn);
                bottomBuyButton.setText("点击购买");
            }

            Drawable drawable;
            // The badge after the name shows whether the user is currently an ability VIP: the lit
            // or the unlit diamond.
            if (abilityData != null && abilityData.abilityVip) {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.icon_red_diamond);
            } else {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.icon_red_diamond_un);
            }
            if (drawable == null) return;
            // setCompoundDrawables draws a drawable only with the bounds already set on it, so the
            // intrinsic size is applied first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            userName.setCompoundDrawables(null, null, drawable, null);
            userName.setCompoundDrawablePadding(DensityUtils.dip2px(10f));
        }

        // The adapter is only replaced by a non-empty list. The renewal flag is set before the
        // items, so rows drawn from the new list get the right action label.
        if (abilityData != null && abilityData.productList != null && !abilityData.productList.isEmpty()) {
            adapter.setRenewal(abilityData.abilityVip);
            adapter.setItems(abilityData.productList);
        }

    }

    /**
     * Opens the bottom-sheet product chooser. It does nothing when there is no data or no
     * products, and also when BaseDialog.create returns null.
     */
    private void showProductDialog(){

        if(abilityData != null){
             if(abilityData.productList != null && !abilityData.productList.isEmpty()){
                 final AbilityVipBuyDialog dialog = (AbilityVipBuyDialog) BaseDialog.create(getActivity(), AbilityVipBuyDialog.class, 0, 0,
                         BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
                 if(dialog == null) return;
                 dialog.setListener(new AbilityVipBuyDialog.OnItemSelectedListener() {
                     @Override
                     public void onItemSelected(int position) {

                         // The selected position indexes the same productList handed to the dialog
                         // at setProducts, so it maps to the right product.
                         purchase(position);

                         dialog.dismiss();
                     }
                 });
                 dialog.setShowNewFlag(abilityData.abilityVip);
                 dialog.setProducts(abilityData.productList);
                 dialog.setAlign(12);
                 dialog.setCanceledOnTouchOutside(false);
                 dialog.show(this);
             }
        }
    }

    /**
     * Opens the centred VIP prompt. The top button is the only trigger, and that button is
     * disabled while days remain.
     */
    private void showVipDialog(){
        VipPromptDialog vipPromptDialog = (VipPromptDialog) BaseDialog.createCenterDialog(getActivity(), VipPromptDialog.class, 15);
        vipPromptDialog.setContent(R.drawable.study_card_buy_vip_top_icon, "", getString(R.string.ability_buy_super_vip_str), getString(R.string.buy_immediate));
        vipPromptDialog.show(this);
    }

    /**
     * Packs the product at the given position into a Bundle for PaymentHelper. The start event is
     * tracked before the data check, so it is logged even when nothing is bought.
     */
    private void purchase(int position) {
        AnalyticsUtils.trackEventName("b_magic_purchase_start");
        if (abilityData == null || abilityData.productList.size() <= 0) {
            return;
        }
        // position must be a valid index into productList. Both callers take it from a view that
        // was built from this same list.
        VipProductInfo.ProductItem productItem = abilityData.productList.get(position);

        Bundle payInfo = new Bundle();
        payInfo.putString("product_name", productItem.title);
        payInfo.putString("product_desc", productItem.productDesc);
        payInfo.putString("product_price", productItem.price);
        payInfo.putString("productID", productItem.productId);
        payInfo.putString("ad_title", "");
        payInfo.putString("ad_desc", "");
        payInfo.putString("ad_url", "");
        payInfo.putBoolean("ad_is_show", false);
        payInfo.putInt("payment_come_from", 8);
        payInfo.putString("coupon_price", productItem.couponPrice);
        payInfo.putString("vip_price", productItem.vipPrice);
        payInfo.putBoolean("is_with_discount", productItem.discounted);
        // The general vip flag is sent here, while abilityVip drives the labels and the badge. The
        // two are separate fields of the response.
        payInfo.putBoolean("is_vip", abilityData.vip);

        paymentHelper.startPayment(payInfo);
    }

    /**
     * Handles app broadcasts. Each of the three payment-result actions reloads the page data, and
     * the ability VIP one can also show a success dialog.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);

        if (intent == null) return;

        String action = intent.getStringExtra(BroadcastActions.ACTION_KEY);
        if (action.equals("com.cyvorio.rc.action_ability_vip_pay_success")) {
            // This check reads the data from before the reload below, so the success dialog
            // appears only when the user was not yet an ability VIP, not on a renewal.
            if (abilityData != null && !abilityData.abilityVip) {
                // The dialog is shown 500 ms after the broadcast, and the reload starts straight
                // away without waiting for it.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final AbilityBuySuccessDialog dialog = (AbilityBuySuccessDialog) BaseDialog.createCenterDialog(getActivity(), AbilityBuySuccessDialog.class,
                                10);
                        if (dialog == null) return;

                        dialog.show(AbilityBuyFragment.this);
                    }
                }, 500);
            }
            loadDefaultData(2);
        }

        if(action.equals(BroadcastActions.vipPaySuccessAction)){
            loadDefaultData(2);
        }

        // TextUtils.equals accepts a null action. The payment result counts only when the "result"
        // extra is explicitly true, since it defaults to false.
        if (TextUtils.equals("com.cyvorio.rc.action_web_pay_result", action) && intent.getBooleanExtra("result", false)) {
            loadDefaultData(2);
        }
    }

    /**
     * One listener is shared by both buy buttons and chooses its action by view id. The bottom
     * button opens the product list, and the top button opens the VIP prompt.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getUIFragmentHelper().playAudio("music/ability/ability_click.wav", false);

            switch (v.getId()) {
                case R.id.buttom_buy_btn:
                    AnalyticsUtils.trackEventName("b_magic_purchase_2");
                    showProductDialog();
                    break;

                case R.id.ability_buy_vip_btn:
                    AnalyticsUtils.trackEventName("b_magic_purchase_1");
                    showVipDialog();
                    break;

                default:
                    break;
            }
        }
    };

    private ObservableScrollView.ScrollViewListener scrollListener = new ObservableScrollView.ScrollViewListener() {

        int[] location1 = new int[2];
        int[] location2 = new int[2];

        @Override
        public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        }
    };

    /**
     * Adds bold, 18dp and white spans over each range in turn, leaving the rest of the text as it
     * is. For example, the ranges (2,5) and (8,10) restyle characters 3–5 and 9–10. An empty list
     * returns the text unstyled.
     */
    private SpannableString buildHighlightText(CharSequence sourceText, List<VipProductInfo.PositionRange> rangeList) {
        SpannableString spannableString = new SpannableString(sourceText);

        for(int i=0;i<rangeList.size();i++){
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(18, true);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
            spannableString.setSpan(styleSpan, rangeList.get(i).start, rangeList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(absoluteSizeSpan, rangeList.get(i).start, rangeList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(colorSpan, rangeList.get(i).start, rangeList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Fills screenHeight and statusBarHeight. It reads the window's decor view, so it needs an
     * attached activity with a window.
     */
    private void measureScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        screenHeight = dm.heightPixels;
        Rect r = new Rect();
        getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(r);
        // For example, a 1920 px screen with a visible frame 1845 px tall gives a statusBarHeight
        // of 75 px.
        statusBarHeight = screenHeight - r.height();
    }
}
