/*
 * Shows purchasable map packages as a pager of scaled cards and buys the card the user taps. The
 * list loads as action 1 from one of two URLs, chosen by the stored isStudyCardUser flag, and
 * onGet builds the adapter and pages to the product named by jumpPosition. A tap either sends
 * package details to PaymentHelper with payment_come_from 6 or, for study-card users, opens an
 * exchange dialog whose confirm posts action 2 to spend a card. Card-use success, refresh requests
 * and friend payment broadcasts reload the list. A listener keeps the title-bar card counter in
 * step with the study-card service.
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

import com.solsabex.framework.http.NameValuePair;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.PackageListInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.core.cards.CardInfo;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.cyvorio.rc.commons.dialog.DialogUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.idiom.IdiomMapFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.adapter.PaymentCardAdapter;
import com.cyvorio.rc.modules.studycard.StudyCardDetailDialog;
import com.cyvorio.rc.modules.studycard.StudyCardUseSuccessDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.indicator.CirclePageIndicator;
import com.cyvorio.exercise.studycard.StudyCardExchangeDialog;
import com.cyvorio.exercise.studycard.StudyCardUseConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentListFragment extends BaseFragment<MainNavigationFragment> {
    @AttachViewId(R.id.vp_single_map)
    private ViewPager viewPager;
    @AttachViewId(R.id.indicator_single_map)
    private CirclePageIndicator pageIndicator;
    PaymentCardAdapter pagerAdapter;
    private PackageListInfo packageList;

    /**
     * Built with this fragment; receives payArguments for each normal (non-study-card) purchase.
     */
    private PaymentHelper paymentHelper;
    /**
     * The page opened after each list load. If jumpPosition matches no product, the value from the
     * previous load is kept.
     */
    private int initialPageIndex = 0;
    /**
     * Set only by a study-card tap. The exchange dialog, the success dialog and logPayEvent cases
     * 2 to 5 all read it.
     */
    protected PackageListInfo.PackageItem selectedPackage;
    /**
     * 位置标识，用来标识跳转到哪个卡包
     */
    private String jumpPosition = "-1";
    protected StudyCardView studyCardService;
    /**
     * Read once in onCreateImpl. It chooses the list URL, the tap path and whether the card
     * counter is shown.
     */
    private boolean isStudyCardUser = false;
    protected CardListener studyCardListener;
    private TextView menuTextView;
    private Analytics umengService;
	/**
	 * One Bundle is reused for every normal purchase; each tap overwrites the same keys before
	 * startPayment.
	 */
	private Bundle payArguments = new Bundle();
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setSlideable(true);
        paymentHelper = new PaymentHelper(this);
        super.onCreateImpl(savedInstanceState);
        // The study-card service is looked up through the activity's getSystemService under a
        // custom name.
        studyCardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        isStudyCardUser = PrefsUtils.getBoolean("isStudyCardUser", false);
        umengService = (Analytics) getSystemService("service_umeng");
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setTitle("成语大师");
        getUIFragmentHelper().getTitleBar().setTitleColor(Color.BLACK);
        getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.icon_sas_test_guide_back);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(Color.WHITE);
        getUIFragmentHelper().playAudio("music/sas_buy_bgm.mp3", true);
        // 标识是否有学习卡
        if(isStudyCardUser) {
            initMenuButton();
        }

        // jump_position holds a product id to open the list on; absent or empty leaves "-1",
        // meaning page 0.
        if(getArguments() != null && !TextUtils.isEmpty(getArguments().getString("jump_position"))) {
            jumpPosition = getArguments().getString("jump_position");
        }
		return View.inflate(getActivity(), R.layout.layout_payment_singlemaplist, null);
	}

    private void initMenuButton() {
        menuTextView = getUIFragmentHelper().getTitleBar().getTextView();
        menuTextView.setBackgroundResource(R.drawable.study_card_num_bg_idiom);
        menuTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        menuTextView.setTextColor(Color.parseColor("#f1ab3c"));
        menuTextView.setGravity(Gravity.CENTER);
        // The cast requires the title-bar text view to sit in a LinearLayout.
        LinearLayout.LayoutParams menuLayoutParams = (LinearLayout.LayoutParams) menuTextView
                .getLayoutParams();
        menuLayoutParams.height = DensityUtils.dip2px(23);
        menuLayoutParams.width = DensityUtils.dip2px(78);
        menuLayoutParams.setMargins(0, 0, DensityUtils.dip2px(15), 0);

        menuTextView.setLayoutParams(menuLayoutParams);
        menuTextView.setVisibility(View.VISIBLE);
        menuTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showStudyCardDetail();
            }
        });
        // Shows the current total without reloading cards, and registers the change listener.
        refreshStudyCardCount(false);
    }
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        loadData(1, UPDATE_TYPE_DEFAULT);

        // 学习卡用户 成语大师 页面加载统计
        if(isStudyCardUser) {
            logPayEvent(1);
        }
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        DataResponse response = null;
        // Action 2 spends a study card. objects[0] must be the product id String, as passed by
        // loadData(2, 2, productId) in showBuyDialog.
        if(action == 2) {
            String url = ApiUrls.getUseStudyCardUrl();
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("productId", (String)objects[0]));
            response = new RequestBuilder<CardInfo>().post(url, null, params,
                    new CardInfo());
        } else {
            String url = isStudyCardUser ? ApiUrls.getPackagesStudyUrl() : ApiUrls.getPackagesUrl();
            response = new RequestBuilder<PackageListInfo>()
                    .get(url, new PackageListInfo(), -1);
        }

        return response;
    }

    @Override
    public void onGet(int action, int updateType, DataResponse response, Object... objects) {
        super.onGet(action, updateType, response, objects);
        if (response != null) {
            if(action == 2) {
                CardInfo cardInfo = (CardInfo) response;
                // After a card is spent, the card info goes to the service, the counter is redrawn
                // from the local total, and the success dialog opens.
                studyCardService.showCardInfo(cardInfo);
                refreshStudyCardCount(false);
                showPurchasedDialog();
            } else {
                packageList = (PackageListInfo) response;
                pagerAdapter = new PaymentCardAdapter(getActivity(),
                        packageList, isStudyCardUser);
                pagerAdapter.setListener(itemClickListener);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setPageTransformer(true, new CardPageTransformer());
                // Two pages on each side stay alive so neighbouring cards exist while the
                // transformer scales them.
                viewPager.setOffscreenPageLimit(2);

                pageIndicator.setViewPager(viewPager);
                // Must run after packageList is assigned above, because it scans
                // packageList.items.
                selectInitialPage();
                viewPager.setCurrentItem(initialPageIndex);
            }
        }
    }

    /**
     * Scales each page between 0.9 and 1.0 by its distance from the centre; positions beyond ±1
     * are clamped first.
     */
    public class CardPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            if (position < -1) {
                position = -1;
            } else if (position > 1) {
                position = 1;
            }

            // tempScale is 1 - |position|: 1 at the centre and 0 at either edge.
            float tempScale = position < 0 ? 1 + position : 1 - position;

            float slope = 1 - 0.9F;
            // slope is about 0.1, so position 0 gives 1.0, ±0.5 gives 0.9 + 0.5×0.1 = 0.95, and ±1
            // gives 0.9.
            float scaleValue = 0.9f + tempScale * slope;

            com.nineoldandroids.view.ViewHelper.setScaleX(page, scaleValue);
            com.nineoldandroids.view.ViewHelper.setScaleY(page, scaleValue);
        }
    }

    @Override
    public void onFail(int action, int updateType, DataResponse response, Object... objects) {
        // A card spend that fails with raw result 50301 reloads the list instead of going through
        // the framework's failure handling.
        if (action == 2 && response != null && !TextUtils.isEmpty(response.getRawResult()) && "50301".equals(response.getRawResult())) {
            loadDefaultData(2);
        } else {
            super.onFail(action, updateType, response, objects);
        }
    }

    private void selectInitialPage() {
        // 未跳转开通
        if("-1".equals(jumpPosition)) {
            initialPageIndex = 0;
            return;
        }

        // The loop keeps the last match, so with duplicate product ids the later card wins.
        for (int i = 0; i < packageList.items.size(); i++) {
            PackageListInfo.PackageItem packageItem = packageList.items.get(i);
            if (jumpPosition.equals(packageItem.productId)) {
                initialPageIndex = i;
            }
        }
    }

    private PaymentCardAdapter.OnMapBuyListener itemClickListener = new PaymentCardAdapter.OnMapBuyListener() {
        @Override
        public void onBuy(PackageListInfo.PackageItem packageItem, int position) {
            // Records the tapped product so that a later reload reopens the list on this card.
            jumpPosition = packageItem.productId;
            if (isStudyCardUser) {
                selectedPackage = packageItem;
                showBuyDialog();
            } else {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("packageId", packageItem.productId);
                AnalyticsUtils.trackEvent("b_phrase_level_payment", eventMap);
				payArguments.putInt("payment_student_count", packageItem.studentNum);

				payArguments.putString("product_name", packageItem.title);
				payArguments.putString("product_desc", packageItem.productDesc);
				payArguments.putString("product_price", packageItem.discountPrice);
				payArguments.putString("coupon_price", packageItem.couponPrice);
				payArguments.putString("vip_price", packageItem.vipPrice);
				payArguments.putBoolean("is_with_discount", packageItem.withDiscount);
                payArguments.putBoolean("is_vip",packageItem.isVip);
				payArguments.putString("productID", packageItem.productId);
				// 6 is the payment_come_from code this list sends.
				payArguments.putInt("payment_come_from", 6);
				paymentHelper.startPayment(payArguments);
            }
        }
    };

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        // Names IdiomMapFragment as this fragment's friend for notifyFriendsDataChange and
        // onFriendsDataChange.
        return new Class[]{IdiomMapFragment.class};
    }

    /**
     * 刷新学习卡数目
     */
    private void refreshStudyCardCount(boolean refresh) {
        // With refresh true the service reloads its cards and the listener updates the text. With
        // false the current total is shown at once, and a negative total shows as 0.
        if(refresh) {
            studyCardService.refreshCards();
        } else {
            int totalCount = studyCardService.getCardTotal();
            if(menuTextView != null){
                menuTextView.setText(totalCount < 0 ? "0" : String.valueOf(totalCount));
            }
        }
        // A listener from an earlier call is removed before a new one is registered; the one held
        // in studyCardListener is removed in onDestroyImpl.
        if (studyCardListener != null) {
            studyCardService.getCardListener().removeListener(studyCardListener);
        }
        studyCardListener = new CardListener() {
            @Override
            public void onCardsChanged() {
                int totalCount = studyCardService.getCardTotal();
                if(menuTextView != null) {
                    menuTextView.setText(totalCount < 0 ? "0" : String.valueOf(totalCount));
                }
            }
        };
        studyCardService.getCardListener().addListener(studyCardListener);
    }

    private void showStudyCardDetail() {
        StudyCardDetailDialog cardDetailDialog = (StudyCardDetailDialog)
                BaseDialog.createCenterDialog(getActivity(),
                        StudyCardDetailDialog.class, 0);
        cardDetailDialog.setFromType(1004);
        cardDetailDialog.show(this);
    }

    /**
     * 显示学习卡开通弹窗
     */
    private void showBuyDialog() {
        // Event 3 is logged before the dialog is built and event 4 after it is shown; confirm logs
        // event 5 after starting the spend.
        logPayEvent(3);
        final StudyCardExchangeDialog exchangeDialog = DialogUtils.createDialog(
                getActivity(), StudyCardExchangeDialog.class, 0);
        String productName = "开通" + selectedPackage.title + "地图包";
        int count = studyCardService.getCardTotal();
        String normPrice = selectedPackage.discountPrice;
        String coupPrice = selectedPackage.couponPrice;
        String vipPrice = selectedPackage.vipPrice;
        // VIP status is a per-user preference: the key is sp_is_vip plus the user name, the same
        // key logPayEvent reads.
        boolean isVip = PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false);
        exchangeDialog.setData(productName, "", count, "", normPrice, coupPrice, vipPrice,isVip,selectedPackage.withDiscount);
        exchangeDialog.setUseListener(new StudyCardUseConfirmDialog.UseConfirmListener() {
            @Override
            public void onConfirm() {
                exchangeDialog.dismiss();
                // The product id travels as objects[0] to onProcess action 2.
                loadData(2,2,selectedPackage.productId);
                logPayEvent(5);
            }
        });
        exchangeDialog.setProductInfo(StudyCardExchangeDialog.StudyCardProductType.IDIOM_MASTER, selectedPackage.packageId);
        exchangeDialog.show(this);
        logPayEvent(4);
    }

    private void showPurchasedDialog() {
        Bundle bundle = new Bundle();
        // Tells friend fragments that an idiom payment succeeded.
        bundle.putString(BroadcastActions.ACTION_KEY,BroadcastActions.idiomPaySuccessAction);
        notifyFriendsDataChange(bundle);
        String purchasedTip = new String("已经开通了\n" + selectedPackage.title + "地图包");
        final StudyCardUseSuccessDialog dialog = (StudyCardUseSuccessDialog)
                BaseDialog.createCenterDialog(getActivity(),
                        StudyCardUseSuccessDialog.class, 0);
        dialog.setInfo(purchasedTip, new StudyCardUseSuccessDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Confirming reloads the list, which reopens on the bought product through
                // jumpPosition.
                loadDefaultData(2);
            }
        });
        dialog.show(this);
        logPayEvent(2);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Removes the listener most recently registered by refreshStudyCardCount.
        studyCardService.getCardListener().removeListener(studyCardListener);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (intent != null) {
            // refresh_payment_list, idiom pay success and VIP pay success each reload the list
            // with loadDefaultData(2).
            if (intent.getBooleanExtra("refresh_payment_list", false)) {
                loadDefaultData(2);
            } else {
                String action = intent.getStringExtra(BroadcastActions.ACTION_KEY);
                if (BroadcastActions.idiomPaySuccessAction.equals(action)) {
                    loadDefaultData(2);
                }
                if (BroadcastActions.vipPaySuccessAction.equals(action)) {
                    loadDefaultData(2);
                }
            }
        }
    }

    /**
     * Maps event types 1 to 5 to analytics. Type 1 goes to umengService; types 2 to 5 go to
     * StatsReporter as cp3g, cp3c, cp3d and cp3f.
     */
    private void logPayEvent(int type, Object... values) {
        boolean isVip = PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false);
        HashMap<String, String> cardMap = new HashMap<>();
        switch (type) {
            case 1:
                umengService.onEvent("b_phrase_pay_card_ver_load");
                break;
            case 2:	// 开通成功
                cardMap.clear();
                // Types 2 to 5 read selectedPackage, so they are only reached after a study-card
                // tap has set it.
                cardMap.put("sku", selectedPackage.packageId);
                StatsReporter.sendStats("cp3g", cardMap, false);
                break;
            case 3: // 开通卡弹窗出现
                cardMap.clear();

                // Status precedence is discount (3), then VIP (1), then neither (4). Type 4 uses
                // the same rule and adds the sku.
                if (selectedPackage.withDiscount) {
                    cardMap.put("status", "3");
                } else if (isVip) {
                    cardMap.put("status", "1");
                } else {
                    cardMap.put("status", "4");
                }
                StatsReporter.sendStats("cp3c", cardMap, false);
                break;
            case 4:  // 开通卡弹窗已显示
                cardMap.clear();
                if (selectedPackage.withDiscount) {
                    cardMap.put("status", "3");
                } else if (isVip) {
                    cardMap.put("status", "1");
                } else {
                    cardMap.put("status", "4");
                }
                cardMap.put("sku", selectedPackage.packageId);
                StatsReporter.sendStats("cp3d", cardMap, false);
                break;
            case 5:// 开通卡弹窗确认按钮点击
                cardMap.clear();
                cardMap.put("sku", selectedPackage.packageId);
                StatsReporter.sendStats("cp3f", cardMap, false);
                break;

        }
    }
}
