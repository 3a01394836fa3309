/*
 * Shows the PK arena purchase page in one of two layouts, chosen by AppConfig.showNewPkPayment: a
 * grid of products with a buy button, or a scrolling list with the user's avatar and an
 * upgrade/renewal bar. The product list comes from the arena products URL through onProcess and
 * onGet, which fill whichever adapter the chosen layout created. Every purchase path ends in
 * buyProduct, which logs analytics and hands a Bundle to PaymentHelper.startPayment. Views of the
 * layout not chosen stay null, so the flag must read the same in onCreateViewImpl and in every
 * later callback. A payment result broadcast triggers a reload.
 */
package com.cyvorio.rc.modules.payment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.text.HtmlUtils;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.AppConfig;
import com.cyvorio.rc.base.bean.VipProductList;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.adapter.PkGridAdapter;
import com.cyvorio.rc.modules.payment.adapter.PkPriceAdapter;
import com.cyvorio.rc.modules.payment.dialog.PaymentProductDialog;
import com.cyvorio.rc.modules.studycard.VipPromptDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ObservableScrollView;

import java.util.HashMap;

/**
 * Serves as the click listener for the back button, the new layout's buy button, and the old
 * layout's upgrade text and bottom bar; only the ids inflated for the active layout can ever reach
 * onClick.
 */
public class PkPaymentFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {
    private ImageView backView;
    private ImageView swordView;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView titleView0;
    private TextView titleView1;
    private TextView titleView2;
    private TextView upgradeView;
    private TextView upgradeSubView;
    private ListView pkItemList;

    private RelativeLayout bottomLayout;
    private TextView remainTimeView;
    private LinearLayout upgradeArenaLayout;
    private ObservableScrollView scrollView;
    private int screenHeight, statusBarHeight;//屏幕的高度,状态栏的高度

    private PkPriceAdapter priceAdapter;
    private PaymentHelper paymentHelper;

    /**
     * Null until the first onGet; buyProduct reads its isVip without a check, and showPriceDialog
     * tests it for null first.
     */
    private VipProductList productInfo;

    //新版布局
    private TextView buyButton;
    private GridView gridView;
    private PkGridAdapter gridAdapter;
    private TextView payment3View;

    /**
     * Used only by the old layout's list, where the clicked position maps directly to an item of
     * priceAdapter.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            getUIFragmentHelper().playMusic("music/arena/sound_pk_click.wav", false);
            VipProductList.VipProduct product = priceAdapter.getItem(i);
            buyProduct(product);
        }
    };

    /**
     * Passed to PkGridAdapter for its item views; the adapter must store an Integer position under
     * the id_item_view tag, because the cast to int unboxes it and would throw on a missing tag.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag(com.cyvorio.exercise.R.id.id_item_view);
            gridAdapter.setSelectedPosition(index);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Created before any view exists so that every later buy path can reuse this single
        // helper.
        paymentHelper = new PaymentHelper(this);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = null;
        // Only the views of the chosen branch are bound here; every later use of a layout-specific
        // field is guarded by this same flag.
        if (AppConfig.showNewPkPayment) {
            rootView = View.inflate(getActivity(), R.layout.layout_payment_pk_new, null);
            gridView = rootView.findViewById(R.id.gv_pk_payment);
            buyButton = rootView.findViewById(R.id.id_payment_buy);
            payment3View = rootView.findViewById(R.id.tv_pk_payment_3);

            gridAdapter = new PkGridAdapter(getActivity(), buttonClickListener);
            gridView.setAdapter(gridAdapter);
            buyButton.setOnClickListener(this);
            AnalyticsUtils.trackEventName("b_payment_pk_abtest_show");

        } else {
            rootView = View.inflate(getActivity(), R.layout.layout_payment_pk, null);
            scrollView = rootView.findViewById(com.cyvorio.exercise.R.id.scroll_view);
            scrollView.setScrollViewListener(scrollListener);
            pkItemList = (ListView) rootView.findViewById(R.id.lv_pk_payment);
            avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
            userNameView = (TextView) rootView.findViewById(R.id.tv_username);
            upgradeView = (TextView) rootView.findViewById(R.id.tv_upgrade);
            upgradeSubView = (TextView) rootView.findViewById(R.id.tv_upgrade2);
            upgradeArenaLayout = rootView.findViewById(R.id.ll_upgrade_arena);
            upgradeView.setOnClickListener(this);

            bottomLayout = rootView.findViewById(R.id.rl_pk_payment_bottom);
            bottomLayout.setOnClickListener(this);
            remainTimeView = rootView.findViewById(R.id.tv_remain_time);
            swordView = rootView.findViewById(R.id.iv_payment_sword);

            priceAdapter = new PkPriceAdapter(getActivity());
            pkItemList.setAdapter(priceAdapter);
            pkItemList.setOnItemClickListener(itemClickListener);
        }

        // The back button and the three title texts exist in both layouts, so they are bound after
        // the branch.
        backView = (ImageView) rootView.findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        titleView0 = rootView.findViewById(R.id.tv_pk_payment_0);
        titleView1 = rootView.findViewById(R.id.tv_pk_payment_1);
        titleView2 = rootView.findViewById(R.id.tv_pk_payment_2);

        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The previous track is stopped first so it does not play over this page's looping
        // background music.
        getUIFragmentHelper().stopMusic();
        getUIFragmentHelper().playMusic("music/arena/bg_pk_payment.mp3", true);

        measureScreen();
        // 列表和升级栏只存在于旧版布局中
        if (!AppConfig.showNewPkPayment) {
            pkItemList.setVisibility(View.GONE);
            upgradeArenaLayout.setVisibility(View.GONE);
        }

        if (AppConfig.showNewPkPayment) {
            payment3View.setText(HtmlUtils.fromHtml(getContext().getString(R.string.payment_pk_3)));
        } else {
            // The avatar is drawn round with a white 2dp border, and default_student is the
            // placeholder while it loads.
            UserItem userItem = AppUtils.getUserInfo();
            ImageLoader.getInstance().loadImage(userItem.headPhoto, new RoundDisplayTarget(avatarView,
                    Integer.valueOf(Color.WHITE), DensityUtils.dip2px(2)), R.drawable.default_student, null);
            userNameView.setText(userItem.userName);
        }

        // Requests the product list; onProcess builds the request and onGet applies the result to
        // the views bound above.
        loadDefaultData(UPDATE_TYPE_DEFAULT);

        titleView0.setText(HtmlUtils.fromHtml(getContext().getString(R.string.payment_pk_0)));
        titleView1.setText(HtmlUtils.fromHtml(getContext().getString(R.string.payment_pk_1)));
        titleView2.setText(HtmlUtils.fromHtml(getContext().getString(R.string.payment_pk_2)));
    }


    /**
     * A null product is ignored, which covers a grid with no item at the selected position.
     * productInfo must already be loaded, because its isVip goes into both the analytics map and
     * the bundle. The analytics event name differs per layout, the bundle sets 7 as
     * payment_come_from, and the ad fields are sent empty with ad_is_show false.
     */
    private void buyProduct(VipProductList.VipProduct product) {
        if (product != null) {
            //上报统计数据,购买时候点击
            HashMap<String, String> map = new HashMap<>();
            map.put("productId", product.productId);
            map.put("isVip", productInfo.isVip ? "1" : "0");
            if (AppConfig.showNewPkPayment) {
                AnalyticsUtils.trackEvent("b_payment_pk_abtest_buy", map);
            } else {
                AnalyticsUtils.trackEvent("b_arena_purchase_start", map);
            }

            Bundle bundle = new Bundle();
            bundle.putString("product_name", product.title);
            bundle.putString("product_desc", product.desc);
            bundle.putString("product_price", product.price);
            bundle.putString("productID", product.productId);
            bundle.putInt("payment_come_from", 7);
            bundle.putString("coupon_price", product.couponPrice);
            bundle.putString("vip_price", product.vipPrice);
            bundle.putBoolean("is_with_discount", product.discounted);
            bundle.putBoolean("is_vip", productInfo.isVip);
            bundle.putString("ad_title", "");
            bundle.putString("ad_desc", "");
            bundle.putString("ad_url", "");
            bundle.putBoolean("ad_is_show", false);
            paymentHelper.startPayment(bundle);
        }

    }

    /**
     * Restarts the looping background track whenever the page becomes visible again.
     */
    @Override
    public void setVisibleToUser(boolean isVisible) {
        super.setVisibleToUser(isVisible);
        if (isVisible) {
            getUIFragmentHelper().playMusic("music/arena/bg_pk_payment.mp3", true);
        }
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
        // Color 0 is fully transparent, so the loading view does not cover the page background.
        getLoadingView().setBackgroundColor(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public DataResponse onProcess(int action, int type, Object... objects) {
        // Ignores action and type, so every load and reload fetches the same arena product list.
        String url = ApiUrls.getArenaProductsUrl();
        return new RequestBuilder<VipProductList>().get(url, new VipProductList(), -1);
    }

    @Override
    public void onGet(int action, int type, DataResponse data, Object... objects) {
        super.onGet(action, type, data, objects);
        // Assumes the response is a VipProductList; both adapters receive its products list as is.
        productInfo = (VipProductList) data;

        if (AppConfig.showNewPkPayment) {
            gridAdapter.setItems(productInfo.products);
        } else {
            priceAdapter.setItems(productInfo.products);

            // A remainTime that is non-empty and not "0" means time is left. In that case the
            // sword is shown, the adapter switches to exchange mode, and the upgrade text becomes
            // a disabled remaining-days label. Otherwise the bar offers the upgrade and stays
            // clickable.
            if (!TextUtils.isEmpty(productInfo.remainTime) && !"0".equals(productInfo.remainTime)) {
                swordView.setVisibility(View.VISIBLE);
                priceAdapter.setExchangeMode(true);
                upgradeSubView.setText("立即续期");
                upgradeView.setVisibility(View.VISIBLE);
                remainTimeView.setVisibility(View.GONE);

                // For remainTime "15" this gives "剩余 15 天". "剩余 " is three characters, so the
                // spans below run from index 3 to 3 + 2 = 5 and cover only "15".
                String time = "剩余 " + productInfo.remainTime + " 天";
                SpannableString spanString = new SpannableString(time);
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(com.cyvorio.dotread.R.color.color_ffc63c));
                // The true argument makes 15 a dip size rather than pixels.
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(15, true);

                spanString.setSpan(styleSpan, 3, 3 + productInfo.remainTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(colorSpan, 3, 3 + productInfo.remainTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(absoluteSizeSpan, 3, 3 + productInfo.remainTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                upgradeView.setText(spanString);
                // Disabled so that tapping the days label does not open the VIP prompt through
                // onClick.
                upgradeView.setEnabled(false);
            } else {
                swordView.setVisibility(View.GONE);
                priceAdapter.setExchangeMode(false);
                upgradeSubView.setText("升级兵器库");
                upgradeView.setVisibility(View.VISIBLE);
                upgradeView.setEnabled(true);
                remainTimeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch plays the click sound before acting.
        switch (v.getId()) {
            case R.id.iv_back: {
                getUIFragmentHelper().playMusic("music/arena/sound_pk_click.wav", false);
                super.finish();

                break;
            }
            case R.id.tv_upgrade: {
                getUIFragmentHelper().playMusic("music/arena/sound_pk_click.wav", false);
                AnalyticsUtils.trackEventName("b_arena_purchase_1");
                showVipDialog();
                break;
            }
            case R.id.rl_pk_payment_bottom: {
                getUIFragmentHelper().playMusic("music/arena/sound_pk_click.wav", false);
                AnalyticsUtils.trackEventName("b_arena_purchase_2");
                showPriceDialog();
                break;
            }
            case R.id.id_payment_buy:{
                getUIFragmentHelper().playMusic("music/arena/sound_pk_click.wav", false);
                // Takes whatever position the grid adapter currently marks as selected; buyProduct
                // drops a null item.
                int index = gridAdapter.getSelectedPosition();
                VipProductList.VipProduct product = gridAdapter.getItem(index);
                buyProduct(product);
                break;
            }
        }
    }

    private void showPriceDialog() {
        // Opens the dialog only when at least one product has loaded.
        if (productInfo != null && productInfo.products != null && !productInfo.products.isEmpty()) {
            final PaymentProductDialog dialog = (PaymentProductDialog) BaseDialog.create(getActivity(),
                    PaymentProductDialog.class, 0, 0, BaseDialogFragment.AnimStyle.STYLE_BOTTOM);

            if (dialog != null) {
                dialog.setSelectListener(new PaymentProductDialog.ProductSelectListener() {
                    @Override
                    public void onProductSelected(VipProductList.VipProduct product) {
                        getUIFragmentHelper().playMusic("music/arena/sound_pk_click.wav", false);
                        buyProduct(product);
                        dialog.dismiss();
                    }
                });

                dialog.setCanceledOnTouchOutside(true);
                dialog.setProducts(productInfo.products);
                dialog.setAlign(12);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show(this);

                // The VIP flag uses the same remaining-time test as onGet and is set after show().
                if (!TextUtils.isEmpty(productInfo.remainTime) && !"0".equals(productInfo.remainTime)) {
                    dialog.setVipFlag(true);
                } else {
                    dialog.setVipFlag(false);
                }
            }
        }
    }

    private void showVipDialog() {
        // The prompt gets the top icon, an empty title, the super VIP text and a buy button label.
        VipPromptDialog vipPromptDialog = (VipPromptDialog) BaseDialog.createCenterDialog(getActivity(), VipPromptDialog.class, 15);
        vipPromptDialog.setContent(R.drawable.study_card_buy_vip_top_icon, "", getString(R.string.arena_buy_super_vip_str), getString(R.string.buy_immediate));
        vipPromptDialog.show(this);
    }

    /**
     * Hides the back button when a single scroll step moves down by more than 5dp and shows it
     * again when a step moves up by more than 5dp. Smaller steps leave it unchanged. For example,
     * at 3x density 5dp is 15px, so going from 100 to 120 hides it and going from 120 to 110
     * changes nothing.
     */
    private ObservableScrollView.ScrollViewListener scrollListener = new ObservableScrollView.ScrollViewListener() {
        private int[] cardLocation = new int[2];
        private int[] listLocation = new int[2];

        @Override
        public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
            avatarView.getLocationInWindow(cardLocation);
            pkItemList.getLocationInWindow(listLocation);
            if (y > oldy + DensityUtils.dip2px(5)) {
                backView.setVisibility(View.GONE);
            } else if (y < oldy - DensityUtils.dip2px(5)) {
                backView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The status bar height is derived as the display height minus the visible frame height, so
     * 1920 and 1860 give 60.
     */
    private void measureScreen() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        statusBarHeight = screenHeight - rect.height();
    }

    /**
     * A web payment result broadcast reloads only when its result extra is true. Any other action
     * reloads unconditionally.
     */
    @Override
    public void onFriendsDataChange(Intent paramIntent) {
        super.onFriendsDataChange(paramIntent);
        if (TextUtils.equals("com.cyvorio.rc.action_web_pay_result", paramIntent.getStringExtra(BroadcastActions.extraAction))) {
            if (paramIntent.getBooleanExtra("result", false)) {
                loadDefaultData(2);
            }
        } else {
            loadDefaultData(2);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Frees the audio resources that the music calls above allocated.
        getUIFragmentHelper().releaseAudio();
    }
}
