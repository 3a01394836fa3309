/*
 * Shows a scrolling list of purchasable map products under a parallax header image, loading the
 * page once the views exist and again on pull-to-refresh, purchase-success broadcasts or a
 * confirmed exchange. Whether the user is a study card user is read from preferences at creation
 * and decides everything downstream: which list request onProcess sends, the header wording, and
 * whether buying opens the card exchange dialog or hands a Bundle to PaymentHelper. Card exchanges
 * run as request type 1 through onProcess/onGet; on success the card count is refreshed and a
 * success dialog reloads the list. The title bar's card count follows the card service through a
 * CardListener that is swapped on each refresh and removed in onDestroyImpl.
 */
package com.cyvorio.rc.modules.payment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.exercise.studycard.StudyCardExchangeDialog;
import com.cyvorio.exercise.studycard.StudyCardUseConfirmDialog;
import com.cyvorio.rc.base.bean.ProductPage;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardInfo;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.cyvorio.rc.commons.dialog.DialogUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.adapter.MapPurchaseAdapter;
import com.cyvorio.rc.modules.studycard.StudyCardDetailDialog;
import com.cyvorio.rc.modules.studycard.StudyCardUseSuccessDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.m.VideoPlayerFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * Lifecycle order matters: onCreateImpl sets the card-user flag and the services, onCreateViewImpl
 * uses both for the title bar, and onViewCreatedImpl builds the list and starts the first load
 * whose onGet fills the header views.
 */
public class PaymentMapsFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * 是否学习卡用户
     */
    private boolean isStudyCardUser = true;

    /**
     * 列表视图
     */
    private ListView listView;

    /**
     * 列表头部视图
     */
    private View headerView;

    /**
     * 列表头部图片
     */
    private ImageView headerImage;

    /**
     * 列表底部视图
     */
    private View footerView;

    /**
     * 列表适配器
     */
    private MapPurchaseAdapter mapsAdapter;

    /**
     * 视图刷新器
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Null until the first successful list load in onGet; the video click handler checks it, but
     * the item and buy handlers read its banner directly, so they assume a load has finished.
     */
    private ProductPage pageInfo;
    /**
     * 标题栏显示学习卡数量
     */
    private TextView menuText;
    /**
     * 学习卡数量变化监听
     */
    protected CardListener studyCardListener;

    protected StudyCardView studyCardService;
    private Analytics statService;

    private PaymentHelper paymentHelper;
    /**
     * Filled only on the non-card purchase path, with the product fields
     * PaymentHelper.startPayment receives.
     */
    private Bundle pendingArgs = null;

    /**
     * Set in onBuy before the exchange dialog opens, and read again by the dialog's confirm
     * callback and by showPurchasedDialog after the type 1 request succeeds.
     */
    protected ProductPage.ProductItem selectedProduct;

    private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // ListView positions count the header and footer too, so both are filtered out. With
            // one header and five products, position 0 is the header, 1 to 5 are products and 6 is
            // the footer: 6 - 1 = 5 is not below 5, so it returns.
            if (i < listView.getHeaderViewsCount() || i - listView.getHeaderViewsCount() >= mapsAdapter.getCount()) {
                return;
            }

            //地图列表点击
            AnalyticsUtils.trackEventName("b_aoshu_detail");
            // Subtracting the header count turns the list position into the adapter index, for
            // example position 3 into index 2.
            ProductPage.ProductItem mapItem = mapsAdapter.getItem(i - listView.getHeaderViewsCount());
            Bundle args = new Bundle();
            // The detail page gets the banner video URL, the product's student count and the whole
            // product item as a Serializable.
            args.putString("payment_fail_video_url", pageInfo.banner.aboutVideo);
            args.putInt("payment_student_count", mapItem.studentNum);
            args.putSerializable("map_detail_info", mapItem);
            MapDetailFragment detailFragment = BaseFragment.newFragment(getActivity(), MapDetailFragment.class);
            detailFragment.setArguments(args);
            showFragment(detailFragment);
        }
    };

    private SafeClickListener viewClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View view) {
            // Only the four ids below are handled; a click on any other view falls through and
            // does nothing.
            switch (view.getId()) {
                case R.id.tv_payment_maps_protocol:
                    //用户协议
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "用户协议");
                    bundle.putString("weburl", ApiUrls.getAgreementUrl());
                    getUIFragmentHelper().openWebPage(bundle);
                    break;
                case R.id.tv_call:
                    //给客服打电话
                    String num = getString(R.string.about_phone);
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
                    startActivity(callIntent);
                    break;
                case R.id.ll_payment_multmaps_header_video:
                    // The video can be clicked before the list has loaded, so a missing page or
                    // banner is ignored silently and an empty URL shows a toast.
                    if (pageInfo == null || pageInfo.banner == null) {
                        return;
                    }
                    String videoUrl = pageInfo.banner.aboutVideo;
                    if (TextUtils.isEmpty(videoUrl)) {
                        ToastUtil.showToast(getActivity(), "视频地址不存在");
                        return;
                    }
                    AnalyticsUtils.trackEventName("b_aoshu_video_purchase");
                    Bundle args = new Bundle();
                    args.putString(VideoPlayerFragment.pathUriKey, videoUrl);
                    args.putString(VideoPlayerFragment.titleKey, "学霸计划");
                    VideoPlayerFragment playerFragment = BaseFragment.newFragment(getActivity(), VideoPlayerFragment.class);
                    playerFragment.setArguments(args);
                    showFragment(playerFragment);
                    break;
                case R.id.tv_maplist_title:
                    //购买单张地图入口
                    SingleMapPaymentFragment singleMapPaymentfragment = (SingleMapPaymentFragment) Fragment.instantiate(getActivity(), SingleMapPaymentFragment.class.getName(), null);
                    showFragment(singleMapPaymentfragment);
                    break;
            }
        }
    };

    private MapPurchaseAdapter.OnMapBuyClickListener productClickListener = new MapPurchaseAdapter.OnMapBuyClickListener() {
        @Override
        public void onBuy(ProductPage.ProductItem item) {
            // Card users confirm an exchange in a dialog first; other users go straight to
            // PaymentHelper with the product details.
            if (isStudyCardUser) {
                selectedProduct = item;
                showPurchaseDialog();
            } else {
                pendingArgs = new Bundle();
                pendingArgs.putString("payment_fail_video_url", pageInfo.banner.aboutVideo);
                pendingArgs.putInt("payment_student_count", item.studentNum);
                pendingArgs.putString("product_name", item.title);
                pendingArgs.putString("product_desc", item.productDesc);
                pendingArgs.putString("product_price", item.discountPrice);
                pendingArgs.putString("coupon_price", item.couponPrice);
                pendingArgs.putString("vip_price", item.vipPrice);
                pendingArgs.putBoolean("is_with_discount", item.withDiscount);
                pendingArgs.putBoolean("is_vip", item.vip);
                pendingArgs.putString("productID", item.productId);
                pendingArgs.putInt("payment_come_from", 21);
                pendingArgs.putString("ad_title", item.adTitle);
                pendingArgs.putString("ad_desc", item.adDesc);
                pendingArgs.putString("ad_url", item.adUrl);
                pendingArgs.putBoolean("ad_is_show", item.shown);
                // The Bundle is also kept in pendingArgs, so it stays reachable after this call.
                paymentHelper.startPayment(pendingArgs);
            }
        }
    };
    private TextView callMsgText;
    private TextView headerTitleText;
    private TextView studentCountText;
    private TextView headerSubtitleText;
    private View videoLayout;

    /**
     * 初始化服务
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // Slideable is set before the base class's onCreateImpl runs.
        this.setSlideable(true);
        super.onCreateImpl(savedInstanceState);
        paymentHelper = new PaymentHelper(this);
        // The card service is looked up through the activity under a custom service name and cast
        // to StudyCardView.
        studyCardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        // The stored preference, false when missing, replaces the field's initial true, so every
        // later branch uses the saved value.
        isStudyCardUser = PrefsUtils.getBoolean("isStudyCardUser", false);
        statService = (Analytics) getSystemService("service_umeng");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBarWidget().setTitle("学霸计划");
        getUIFragmentHelper().playAudio("music/sas_buy_bgm.mp3", true);
        // The card count menu is only set up for card users; for others menuText stays null, which
        // refreshStudyCardCount checks for.
        if (isStudyCardUser) {
            setupMenuButton();
        }
        // The layout is inflated without a parent, and onViewCreatedImpl then looks up its child
        // views.
        return View.inflate(getActivity(), R.layout.layout_payment_multmaps, null);
    }

    /**
     * 初始化View视图
     */
    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);

        headerImage = (ImageView) rootView.findViewById(R.id.iv_payment_multimaps_header);
        // Keeps the header image at a 750:602 width-to-height ratio; on a 1080 px wide screen,
        // 1080 * 602 / 750 = 866.88, cast down to 866 px.
        int multmaps_image_height = (int) ((float) getResources().getDisplayMetrics().widthPixels * 602 / 750);
        headerImage.getLayoutParams().height = multmaps_image_height;

        listView = (ListView) rootView.findViewById(R.id.lv_maps_list);
        // The adapter gets the same card-user flag, so rows and purchase handling agree on the
        // mode.
        mapsAdapter = new MapPurchaseAdapter(getActivity(), isStudyCardUser);
        mapsAdapter.setListener(productClickListener);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.maps_swiperefresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the list; the spinner is cleared in onGet or onFail.
                loadDefaultData(2);
            }
        });

        headerView = View.inflate(getActivity(), R.layout.layout_payment_multmaps_header, null);
        headerTitleText = (TextView) headerView.findViewById(R.id.tv_maplist_title);
        headerTitleText.setOnClickListener(viewClickListener);

        ImageView headerVideoImage = (ImageView) headerView.findViewById(R.id.lv_payment_multmaps_header_video);
        // The video image fills the screen width less 30 dp at a 720:350 ratio; if dip2px(30f)
        // gives 90 px on a 1080 px screen, (1080 - 90) * 350 / 720 = 481.25, cast to 481 px.
        int heightPx = (int) (((float) getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(30f)) * 350 / 720);
        headerVideoImage.getLayoutParams().height = heightPx;

        footerView = View.inflate(getActivity(), R.layout.layout_payment_multmaps_footer, null);
        protocolText = (TextView) footerView.findViewById(R.id.tv_payment_maps_protocol);
        protocolText.setOnClickListener(viewClickListener);

        callText = (TextView) footerView.findViewById(R.id.tv_call);
        callMsgText = (TextView) footerView.findViewById(R.id.tv_call_msg);
        callText.setOnClickListener(viewClickListener);
        // setFlags replaces all current paint flags with underline only, so anti-aliasing is
        // turned back on in the next line.
        callText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        callText.getPaint().setAntiAlias(true);


        // Header and footer are added before setAdapter, which older platform versions require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        listView.setAdapter(mapsAdapter);
        listView.setDividerHeight(DensityUtils.dip2px(10f));
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (absListView.getChildCount() > 0) {
                    // Moves the header image with the list for a parallax effect. While the header
                    // is first visible, firstVisibleItem is 0 and the margin equals its top:
                    // scrolled up 120 px gives -120. Once it scrolls off, each hidden row
                    // subtracts another header height, e.g. a 500 px header, firstVisibleItem 1
                    // and top -30 give -530.
                    int offset = -headerView.getHeight() * firstVisibleItem;
                    int move = absListView.getChildAt(0).getTop() + offset;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerImage.getLayoutParams();
                    if (params.topMargin != move) {
                        params.topMargin = move;
                    }
                    headerImage.requestLayout();
                }
            }
        });

        studentCountText = (TextView) headerView.findViewById(R.id.tv_payment_multmaps_header_student_cnt);
        headerSubtitleText = (TextView) headerView.findViewById(R.id.tv_payment_multmaps_header_title);

        videoLayout = rootView.findViewById(R.id.ll_payment_multmaps_header_video);
        videoLayout.setOnClickListener(viewClickListener);

        // Loading starts only after every view used in onGet has been found.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
        if (isStudyCardUser) {
            // The load analytics event is sent only for card users.
            logLoadEvent(1);
        }
    }

    private void setupMenuButton() {
        // Restyles the title bar's shared menu text view as a card count badge, sized in dp and
        // set 15 dp from the right edge.
        menuText = getUIFragmentHelper().getTitleBarWidget().getFatherMenuTextView();
        menuText.setBackgroundResource(R.drawable.study_card_num_bg_game);
        menuText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        menuText.setTextColor(Color.parseColor("#f1ab3c"));
        menuText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuText.getLayoutParams();
        layoutParams.height = DensityUtils.dip2px(23f);
        layoutParams.width = DensityUtils.dip2px(78f);
        layoutParams.setMargins(0, 0, DensityUtils.dip2px(15f), 0);
        menuText.setLayoutParams(layoutParams);

        menuText.setVisibility(View.VISIBLE);
        menuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStudyCardDetail();
            }
        });
        // Shows the current count right away and registers the listener that keeps it updated.
        refreshStudyCardCount(false);
    }

    /**
     * 加载数据
     */
    @Override
    public DataResponse onProcess(int type, int id, Object... params) {
        DataResponse response;
        // Type 1 is the card exchange sent from showPurchaseDialog; every other type loads the
        // product list.
        if (type == 1) {
            //用学习卡开通所选商品
            String url = ApiUrls.getExchangeUrl((String) params[0]);
            response = new RequestBuilder<CardInfo>().post(url, null, null, new CardInfo());
        } else {
            //获取地图购买列表
            if (isStudyCardUser) {
                String url = ApiUrls.getMapsStudyUrl();
                // Card users load the list with a GET to the study-card list URL.
                response = new RequestBuilder<ProductPage>().get(url, new ProductPage(), -1L);
            } else {
                String[] url = ApiUrls.getMapsPayload();
                // Other users POST: element 0 of the returned pair is the URL and element 1 is
                // passed as the third post argument.
                response = new RequestBuilder<ProductPage>().post(url[0], null, url[1], new ProductPage());
            }
        }
        return response;
    }

    /**
     * 加载完成
     */
    @Override
    public void onGet(int type, int id, DataResponse response, Object... params) {
        // The base class handles the response first, then this method casts it according to the
        // request type.
        super.onGet(type, id, response, params);
        if (type == 1) {
            CardInfo cardInfo = (CardInfo) response;
            // Order matters: the card info goes to the service, the badge is re-read from it, then
            // the success dialog shows, using the selectedProduct set before the exchange.
            studyCardService.showCardInfo(cardInfo);
            refreshStudyCardCount(false);
            showPurchasedDialog();
        } else {
            // Stops the pull-to-refresh spinner for every list load, including the first one.
            refreshLayout.setRefreshing(false);
            pageInfo = (ProductPage) response;
            if (isStudyCardUser) {
                ImageSpan imageSpan = new ImageSpan(getActivity(), R.drawable.study_card_icon_small);
                SpannableStringBuilder spannableString_1 = new SpannableStringBuilder("单张地图需学习卡x" + pageInfo.banner.discountPrice + "张" + "  " + "兑换单张地图");
                // The span covers index 8, the 'x' right after the first eight characters, and
                // replaces it with the small card icon, so the text shows the icon and then the
                // card count.
                spannableString_1.setSpan(imageSpan, 8, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                headerTitleText.setText(spannableString_1);
                callMsgText.setText("兑换遇到问题,联系电话 ");
            } else {
                headerTitleText.setText("单张地图购买价格:￥" + pageInfo.banner.discountPrice + "  " + "购买单张地图");
                callMsgText.setText("购买遇到问题,联系电话 ");
            }
            // The adapter gets the new products before the header layout below is adjusted.
            mapsAdapter.setItems(pageInfo.products);
            LinearLayout.LayoutParams headerTitleParams = (LinearLayout.LayoutParams) headerTitleText.getLayoutParams();
            // With a banner video the title sits 9 dp down, the video row shows and the subtitle
            // is gone. Without one the video row is gone and the title drops to 70 dp.
            if (!TextUtils.isEmpty(pageInfo.banner.aboutVideo)) {
                videoLayout.setVisibility(View.VISIBLE);
                studentCountText.setVisibility(View.GONE);
                headerTitleParams.topMargin = DensityUtils.dip2px(9f);
                studentCountText.setText(pageInfo.banner.studentNum + "个同学在学");
                headerSubtitleText.setVisibility(View.GONE);
            } else {
                // INVISIBLE keeps the subtitle's space in the layout, unlike GONE.
                headerSubtitleText.setVisibility(View.INVISIBLE);
                studentCountText.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                headerTitleParams.topMargin = DensityUtils.dip2px(70f);
            }

        }
    }

    @Override
    public void onFail(int type, int id, DataResponse response, Object... params) {
        // Only an exchange failure whose raw result is exactly the string "50301" is caught; it
        // reloads the list instead of going to the base class's failure handling.
        if (type == 1
                && response != null && !TextUtils.isEmpty(response.getRawResult())
                && "50301".equals(response.getRawResult())) {
            loadDefaultData(2);
        } else {
            super.onFail(type, id, response, params);
        }
        // The spinner is stopped after every failure, whichever branch ran.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (intent != null) {
            // Either the refresh extra or a VIP or study card purchase-success action reloads the
            // list; each is checked separately, so an intent with both reloads twice.
            if (intent.getBooleanExtra("refresh_payment_list", false)) {
                loadDefaultData(2);
            }
            String extraAction = intent.getStringExtra(BroadcastActions.extraAction);
            if (BroadcastActions.vipPaySuccessAction.equals(extraAction) ||
                    BroadcastActions.studyCardPaySuccessAction.equals(extraAction)) {
                loadDefaultData(2);
            }
        }
    }

    private void showPurchaseDialog() {
        // The exchange dialog shows the product name with "开通" in front and the map-pack suffix
        // added, the current card total, the three prices and the discount flag.
        final StudyCardExchangeDialog dialog = DialogUtils.showDropDialog(getActivity(), StudyCardExchangeDialog.class, 0);
        String productName = appendMapPackSuffix(selectedProduct.title);
        productName = "开通" + productName;
        int studyCardCount = studyCardService.getCardTotal();

        // The VIP flag is read from a preference whose key ends with the current user name, so
        // each account keeps its own value.
        dialog.setData(productName, "", studyCardCount, "",
                selectedProduct.discountPrice, selectedProduct.couponPrice, selectedProduct.vipPrice,
                PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false), selectedProduct.withDiscount);
        dialog.setUseListener(new StudyCardUseConfirmDialog.UseConfirmListener() {
            @Override
            public void onConfirm() {
                // The dialog is dismissed before the exchange request starts; the product id goes
                // in as params[0], which onProcess reads for type 1.
                dialog.dismiss();
                loadData(1, 2, selectedProduct.productId);
            }
        });
        dialog.setProductInfo(StudyCardExchangeDialog.StudyCardProductType.SMART_PLAN, selectedProduct.productId);
        dialog.show(this);
    }

    private void showPurchasedDialog() {
        // Wraps the two-line success text; selectedProduct has to be non-null here.
        String message = new String("已经开通了\n" + appendMapPackSuffix(selectedProduct.title));

        final StudyCardUseSuccessDialog dialog = (StudyCardUseSuccessDialog) BaseDialog.createCenterDialog(getActivity(), StudyCardUseSuccessDialog.class, 0);
        dialog.setInfo(message, new StudyCardUseSuccessDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Confirming the success dialog reloads the list, so the product just opened shows
                // its new state.
                loadDefaultData(2);
            }
        });
        dialog.show(this);
    }

    private String appendMapPackSuffix(String productName) {
        // Adds the suffix only when it is missing, e.g. "数学" becomes "数学地图包" and a name already
        // containing it is left alone. A null name would throw here.
        if (!productName.contains("地图包")) {
            productName += "地图包";
        }
        return productName;
    }

    private void showStudyCardDetail() {
        final StudyCardDetailDialog dialog = (StudyCardDetailDialog) BaseDialog.createCenterDialog(getActivity(), StudyCardDetailDialog.class, 0);
        dialog.setFromType(1005);
        dialog.show(this);
    }

    /**
     * 刷新学习卡数量显示，并监听数量变化
     */
    private void refreshStudyCardCount(boolean refresh) {
        // With refresh true the service is asked to refresh its cards and the new count arrives
        // through the listener; with false the current total is shown now. All calls in this class
        // pass false.
        if (refresh) {
            studyCardService.refreshCards();
        } else {
            int cardCount = studyCardService.getCardTotal();
            if (menuText != null) {
                // A negative total is shown as "0".
                menuText.setText(cardCount < 0 ? "0" : String.valueOf(cardCount));
            }
        }
        // A new listener is created and added on every call, replacing the previous one, so
        // onDestroyImpl removes the only registered listener.
        if (studyCardListener != null) {
            studyCardService.getCardListener().removeListener(studyCardListener);
        }
        studyCardListener = new CardListener() {

            @Override
            public void onCardsChanged() {
                int cardCount = studyCardService.getCardTotal();
                if (menuText != null) {
                    menuText.setText(cardCount < 0 ? "0" : String.valueOf(cardCount));
                }
            }
        };
        // The listener sets the badge text the same way as the direct update above.
        studyCardService.getCardListener().addListener(studyCardListener);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregisters the last listener added by refreshStudyCardCount.
        studyCardService.getCardListener().removeListener(studyCardListener);
    }

    private void logLoadEvent(int type, Object... params) {
        switch (type) {
            // Only type 1 maps to an event; any other type does nothing.
            case 1:
                statService.onEvent("b_study_pay_card_ver_load");
                break;
        }

    }

    /**
     * Assigned in onViewCreatedImpl from the footer layout; both get the shared click listener.
     */
    private TextView protocolText;
    private TextView callText;
}
