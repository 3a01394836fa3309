/*
 * A screen that lists map packages, one per ViewPager page, with two buy paths chosen by a stored
 * study-card flag: card users exchange study cards, and everyone else is handed to PaymentHelper.
 * Task 1 fetches the product list. onGet stores it and builds the pager. Task 2 exchanges cards
 * for the selected product, then refreshes the card counter, shows a success dialog and notifies
 * GameMapFragment. For card users, a title-bar counter mirrors studyCardManager's total through a
 * listener, which is removed in onDestroyImpl.
 */
package com.cyvorio.rc.modules.payment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.NumberUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.studycard.StudyCardExchangeDialog;
import com.cyvorio.exercise.studycard.StudyCardUseConfirmDialog;
import com.cyvorio.rc.base.bean.ProductListResult2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.DialogUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardInfo;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.cyvorio.rc.modules.gaincartoon.GameMapFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.adapter.MapPagerAdapter;
import com.cyvorio.rc.modules.studycard.StudyCardDetailDialog;
import com.cyvorio.rc.modules.studycard.StudyCardUseSuccessDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingleMapPaymentFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.vp_single_map)
    private ViewPager viewPager;
    @AttachViewId(R.id.indicator_single_map)
    private CirclePageIndicator pageIndicator;

    /**
     * The latest product list; its products array length fixes the page count.
     */
    private ProductListResult2 mapData;
    private List<View> pageViews;

    /**
     * Zero-based pager index, set from jump_position and from each buy click; stats report it
     * one-based as the sku.
     */
    private int currentPage = 0;
    private TextView cardCountView;
    protected CardListener studyCardListener;
    /**
     * Assigned only on the study-card buy path; purchaseWithStudyCard, showUnlockSuccessDialog and
     * event types 1 and 2 of reportPaymentEvent all read it.
     */
    protected ProductListResult2.Product selectedProduct;
    private PaymentHelper paymentHelper;
    protected StudyCardView studyCardManager;
    /**
     * Read once from preferences; it decides the list request, the title-bar counter and the buy
     * path.
     */
    private boolean isStudyCardUser = false;

    private Bundle paymentArgs = null;

    @Override
    public void onCreateImpl(Bundle args) {
        setSlideable(true);
        super.onCreateImpl(args);
        paymentHelper = new PaymentHelper(this);
        // The card manager comes from the hosting activity under a custom service name;
        // refreshCardCount and onDestroyImpl call it without a null check.
        studyCardManager = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        isStudyCardUser = PrefsUtils.getBoolean("isStudyCardUser", false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setTitle("全部地图");
        getUIFragmentHelper().playMusic("music/pay.mp3", true);
        // For other users cardCountView stays null, which the null checks in refreshCardCount rely
        // on.
        if (isStudyCardUser) {
            setupStudyCardButton();
        }

        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("jump_position"))) {
            // Values 1 to 6 become indexes 0 to 5, so "3" opens the third page (index 2); a value
            // above 6 or below 0 falls back to page 0.
            currentPage = NumberUtils.parseInt(getArguments().getString("jump_position"));
            if ((currentPage >= 0) && (currentPage <= 6)) {
                currentPage--;
            } else {
                currentPage = 0;
            }
        }

        return View.inflate(getActivity(), R.layout.layout_payment_singlemaplist, null);
    }

    @Override
    public void onViewCreatedImpl(View v, Bundle savedInstanceState) {
        super.onViewCreatedImpl(v, savedInstanceState);
        // Task 1 is the product-list load; onGet and onFail treat every task id other than 2 as
        // this load.
        loadData(1, UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int taskId, int updateType, Object... objects) {
        DataResponse response = null;
        // For task 2, objects[0] is the product id passed by loadData(2, 2, productId) in
        // purchaseWithStudyCard.
        if (taskId == 2) {
            String url = ApiUrls.getStudyCardExchangeUrl((String) objects[0]);
            RequestBuilder<CardInfo> builder = new RequestBuilder<>();
            response = builder.get(url, new CardInfo(), -1);
        } else {
            // Card users GET the study list; others POST, with the payload array's first element
            // as the URL and its second as the following post argument.
            if (isStudyCardUser) {
                String urlStudyCard = ApiUrls.getStudyListUrl();
                RequestBuilder<ProductListResult2> builderStudyCard = new RequestBuilder<>();
                response = builderStudyCard.get(urlStudyCard, new ProductListResult2(), -1);
            } else {
                String[] url = ApiUrls.getMapsPayload();
                RequestBuilder<ProductListResult2> builder = new RequestBuilder<>();
                response = builder.post(url[0], null, url[1], new ProductListResult2());
            }
        }

        return response;
    }

    @Override
    public void onGet(int taskId, int updateType, DataResponse response, Object... objects) {
        super.onGet(taskId, updateType, response, objects);
        if (taskId == 2) {
            // The card info is handed to the manager before refreshCardCount(false), so the label
            // reads the updated total.
            CardInfo cardInfo = (CardInfo) response;
            studyCardManager.showCardInfo(cardInfo);
            refreshCardCount(false);
            showUnlockSuccessDialog();
        } else {
            mapData = (ProductListResult2) response;
            setupPager();
        }
    }

    @Override
    public void onFail(int taskId, int updateType, DataResponse response, Object... objects) {
        // Only a task-2 failure whose raw result is exactly "50301" calls loadDefaultData(2)
        // instead of the default failure handling.
        if (taskId == 2 && response != null && !TextUtils.isEmpty(response.getRawResult()) && "50301".equals(response.getRawResult())) {
            loadDefaultData(2);
        } else {
            super.onFail(taskId, updateType, response, objects);
        }
    }

    /**
     * The adapter calls this for a page's buy button; storing page keeps the sku in stats and the
     * pager position on rebuild.
     */
    private MapPagerAdapter.MapSelectListener productSelectListener = new MapPagerAdapter.MapSelectListener() {
        @Override
        public void onBuyClick(ProductListResult2.Product product, int page) {
            currentPage = page;
            if (isStudyCardUser) {
                selectedProduct = product;
                purchaseWithStudyCard();
            } else {
                // A fresh bundle is built on each click, copying the product's price, discount,
                // VIP and ad fields, with source code 21, for PaymentHelper.
                paymentArgs = new Bundle();
                paymentArgs.putString("payment_fail_video_url", product.aboutVideo);
                paymentArgs.putInt("payment_student_count", product.studentNum);

                paymentArgs.putString("product_name", product.title);
                paymentArgs.putString("product_desc", product.textDesc.joinedText);
                paymentArgs.putString("product_price", product.discountPrice);

                paymentArgs.putString("coupon_price", product.couponPrice);
                paymentArgs.putString("vip_price", product.vipPrice);
                paymentArgs.putBoolean("is_with_discount", product.withDiscount);//支付特惠
                paymentArgs.putBoolean("is_vip", product.isVip);//用户是vip状态

                paymentArgs.putString("productID", product.productId);
                paymentArgs.putInt("payment_come_from", 21);
                paymentArgs.putString("ad_title", product.adTitle);
                paymentArgs.putString("ad_desc", product.adDesc);
                paymentArgs.putString("ad_url", product.adUrl);
                paymentArgs.putBoolean("ad_is_show", product.isShow);

                paymentHelper.startPayment(paymentArgs);
            }
        }
    };

    /**
     * 设置ViewPager的适配器
     */
    private void setupPager() {
        // One inflated page per product; the offscreen limit equals the product count, so every
        // page stays attached and the transformer scales all of them.
        pageViews = new ArrayList<View>();
        for (int i = 0; i < mapData.products.length; i++) {
            pageViews.add(View.inflate(getActivity(), R.layout.layout_payment_map, null));
        }
        MapPagerAdapter adapter = new MapPagerAdapter(getActivity(), pageViews, mapData, isStudyCardUser);
        adapter.setBuyListener(productSelectListener);
        viewPager.setAdapter(adapter);
        // The current item is set before the indicator is attached, so the indicator starts on the
        // jump page.
        viewPager.setCurrentItem(currentPage);
        viewPager.setPageTransformer(true, new ZoomPageTransformer());
        pageIndicator.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(mapData.products.length);
    }


    public class ZoomPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // The position is clamped to [-1, 1]; newScale is then 1 - |position| and the scale
            // runs from 0.9 to 1.0, e.g. position 0 gives 1.0, ±0.5 gives 0.95, and ±1 or beyond
            // gives 0.9.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                position = -1;
            } else if (position > 1) { // (1,+Infinity]
                // This page is way off-screen to the right.
                position = 1;
            }
            float newScale = position < 0 ? 1 + position : 1 - position;

            float scale = 0.9f + (1 - 0.9f) * newScale;
            ViewHelper.setScaleX(view, scale);
            ViewHelper.setScaleY(view, scale);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // The refresh flag and a VIP pay success action each call loadDefaultData(2), so one
        // intent carrying both triggers two calls.
        if (intent != null) {
            boolean refresh = intent.getBooleanExtra("refresh_payment_list", false);
            if (refresh) {
                loadDefaultData(2);
            }
            String action = intent.getStringExtra(BroadcastActions.extraAction);
            if (BroadcastActions.vipPaySuccessAction.equals(action)) {
                loadDefaultData(2);
            }
        }
    }


    /**
     * 设置学习卡数量按钮
     */
    private void setupStudyCardButton() {
        // This reuses the title bar's text view as the card counter; the cast below needs its
        // parent to use LinearLayout params, or it throws ClassCastException.
        cardCountView = getUIFragmentHelper().getTitleBar().getTextView();
        cardCountView.setBackgroundResource(R.drawable.study_card_num_bg_game);
        cardCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        cardCountView.setTextColor(Color.parseColor("#f1ab3c"));

        cardCountView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardCountView.getLayoutParams();
        // The sizes are dp converted to pixels: 78 by 23 dp, with a 15 dp right margin.
        params.height = DensityUtils.dip2px(23.0f);
        params.width = DensityUtils.dip2px(78.0f);
        params.setMargins(0, 0, DensityUtils.dip2px(15.0f), 0);
        cardCountView.setLayoutParams(params);
        cardCountView.setVisibility(View.VISIBLE);
        cardCountView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showStudyCardDetail();
            }
        });
        // This shows the cached total at once and registers the change listener.
        refreshCardCount(false);
    }

    private void refreshCardCount(boolean isFromServer) {
        // With true, the manager is asked to refresh and the label updates later through the
        // listener; with false, the cached total is shown now, and a negative total appears as
        // "0".
        if (isFromServer) {
            studyCardManager.refreshCards();
        } else {
            int cardCount = studyCardManager.getCardTotal();
            if (cardCountView != null) {
                cardCountView.setText(cardCount < 0 ? "0" : String.valueOf(cardCount));
            }
        }
        // A fresh listener is created and added on every call, after the previous one is removed,
        // so only the latest stays registered. That latest one is the listener onDestroyImpl removes.
        if (studyCardListener != null) {
            studyCardManager.getCardListener().removeListener(studyCardListener);
        }
        studyCardListener = new CardListener() {
            @Override
            public void onCardsChanged() {
                int total = studyCardManager.getCardTotal();
                if (cardCountView != null) {
                    cardCountView.setText(total < 0 ? "0" : String.valueOf(total));
                }
            }
        };
        studyCardManager.getCardListener().addListener(studyCardListener);
    }

    private void showStudyCardDetail() {
        StudyCardDetailDialog dialog = (StudyCardDetailDialog) com.cyvorio.rc.modules.base.dialog.BaseDialog.createCenterDialog(getActivity(), StudyCardDetailDialog.class, 0);
        dialog.setFromType(1005);
        dialog.show(this);
    }

    /**
     * 用学习卡购买
     */
    private void purchaseWithStudyCard() {
        // Events are sent in a set order: 1 before the dialog, 2 once it is shown, 3 on confirm, 4
        // after the unlock succeeds.
        reportPaymentEvent(1);
        final StudyCardExchangeDialog exchangeDialog = DialogUtils.showDropDialog(getActivity(), StudyCardExchangeDialog.class, 0);

        String name = "开通" + selectedProduct.title + "地图包";
        int cardsCount = studyCardManager.getCardTotal();
        String originPrice = selectedProduct.discountPrice;
        String couponPrice = selectedProduct.couponPrice;
        String vipPrice = selectedProduct.vipPrice;
        // The VIP flag comes from a per-user preference key, the prefix plus the user name,
        // defaulting to true here.
        exchangeDialog.setData(name, "", cardsCount, "", originPrice, couponPrice, vipPrice, PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), true), selectedProduct.withDiscount);
        exchangeDialog.setUseListener(new StudyCardUseConfirmDialog.UseConfirmListener() {
            @Override
            public void onConfirm() {
                reportPaymentEvent(3);
                exchangeDialog.dismiss();
                // The product id travels as objects[0] to onProcess task 2; the dialog is
                // dismissed first so it is gone before the request runs.
                loadData(2, 2, selectedProduct.productId);
            }
        });

        // The product info is the one-based page number, e.g. index 2 becomes "3".
        exchangeDialog.setProductInfo(StudyCardExchangeDialog.StudyCardProductType.SMART_PLAN, "" + (currentPage + 1));
        exchangeDialog.show(this);

        reportPaymentEvent(2);
    }

    private void showUnlockSuccessDialog() {
        Bundle args = new Bundle();
        // The "unlock_map" reason goes to the friend fragments listed by getFriendsTags.
        args.putString("reason", "unlock_map");
        notifyFriendsDataChange(args);
        String content = "已经开通了\n" + selectedProduct.title + "地图包";
        final StudyCardUseSuccessDialog successDialog = (StudyCardUseSuccessDialog) com.cyvorio.rc.modules.base.dialog.BaseDialog.createCenterDialog(getActivity(), StudyCardUseSuccessDialog.class, 0);
        successDialog.setInfo(content, new StudyCardUseSuccessDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                successDialog.dismiss();
                // After the user confirms, the list is reloaded through loadDefaultData(2).
                loadDefaultData(2);
            }
        });
        successDialog.show(this);
        reportPaymentEvent(4);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        // GameMapFragment is the only friend tag, so it is the receiver of the unlock
        // notification.
        return new Class[]{GameMapFragment.class};
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // This removes the most recent listener registered by refreshCardCount; earlier ones were
        // already removed there.
        studyCardManager.getCardListener().removeListener(studyCardListener);
    }

    private void reportPaymentEvent(int type, Object... objects) {
        // Same per-user VIP key as in purchaseWithStudyCard, but defaulting to false.
        boolean isVip = PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false);
        HashMap<String, String> attrMaps = new HashMap<String, String>();
        // Status is "3" for a discounted product, else "1" for VIP, else "4". Types 1 and 2 read
        // selectedProduct and need it set, types 3 and 4 send only the sku, and any other type
        // sends nothing.
        switch (type) {
            case 1:
                attrMaps.clear();
                //3, 特惠用户; 1, vip用户; 4, 其他用户
                if (selectedProduct.withDiscount) {
                    attrMaps.put("status", "3");
                } else if (isVip) {
                    attrMaps.put("status", "1");
                } else {
                    attrMaps.put("status", "4");
                }
                StatsReporter.sendStats("cp3t", attrMaps, false);
                break;
            case 2:
                attrMaps.clear();
                if (selectedProduct.withDiscount) {
                    attrMaps.put("status", "3");
                } else if (isVip) {
                    attrMaps.put("status", "1");
                } else {
                    attrMaps.put("status", "4");
                }
                attrMaps.put("sku", "" + (currentPage + 1));
                StatsReporter.sendStats("cp3u", attrMaps, false);
                break;
            case 3:
                attrMaps.clear();
                attrMaps.put("sku", "" + (currentPage + 1));
                StatsReporter.sendStats("cp3x", attrMaps, false);
                break;
            case 4:
                attrMaps.clear();
                attrMaps.put("sku", "" + (currentPage + 1));
                StatsReporter.sendStats("cp3y", attrMaps, false);
                break;
        }
    }

}
