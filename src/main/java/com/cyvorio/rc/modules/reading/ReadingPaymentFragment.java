/*
 * Sells reading cards. It loads a product list and shows it in a PaymentDialog once the page is
 * visible. pendingDialog and isVisible defer the dialog until setVisibleToUser reports visibility.
 * The dialog's purchase callback stores selectedPlan. A pay-success broadcast then triggers a
 * PAYMENT reload, whose onGet sends the card count and expiry text to related fragments and closes
 * the page. VIP and web payment results only reload the list and reopen the dialog.
 */
package com.cyvorio.rc.modules.reading;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.VipProductInfo2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.reading.dialog.PaymentDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

/**
 * 描述 阅读卡购买页面
 * 产品选取在{@link com.cyvorio.rc.modules.reading.dialog.PaymentDialog}中显示
 */
public class ReadingPaymentFragment extends BaseFragment {

    @AttachViewId(R.id.reading_payment_back)
    private View backButton;

    @AttachViewId(R.id.buy)
    private View buyButton;

    private VipProductInfo2 paymentInfo;

    /**
     * isVisible mirrors setVisibleToUser; pendingDialog asks for the dialog on the next chance and
     * is cleared by showPaymentDialog.
     */
    private boolean isVisible, pendingDialog;

    /**
     * Set by the dialog's purchase callback and read when the PAYMENT reload returns; stays null
     * if no plan was chosen.
     */
    private VipProductInfo2.ProductItem selectedPlan;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.reading_payment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        AnalyticsUtils.trackEventName("new_books_buycard_plan");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the dialog at once with whatever list has loaded; before the first load,
                // productInfo is left unset on the dialog.
                pendingDialog = true;
                showPaymentDialog();
            }
        });
        loadDefaultData(LOAD_INFO);
    }

    @Override
    public DataResponse onProcess(int loadType, int pageNo, Object... objects) {
        String url;
        // loadType is ignored, so every load, PAYMENT included, fetches a product list; the
        // preference is read on each request, and both endpoints parse into VipProductInfo2.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            url = ApiUrls.getReadingStudyCardProductsUrl();
        } else {
            url = ApiUrls.getVipPlanUrl();
        }
        RequestBuilder<VipProductInfo2> builder = new RequestBuilder<>();
        return builder.get(url, new VipProductInfo2(), -1L);
    }

    @Override
    public void onGet(int loadType, int pageNo, DataResponse result, Object... objects) {
        super.onGet(loadType, pageNo, result, objects);
        // Every load marks the dialog as pending: it opens now if the page is visible, or later
        // from setVisibleToUser.
        pendingDialog = true;
        paymentInfo = (VipProductInfo2) result;
        if (isVisible) {
            showPaymentDialog();
        }
        if (loadType == PAYMENT) {
            // Copies the fragment arguments so they travel with the action to the receivers.
            Bundle bundle = new Bundle(getArguments());
            bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_reading_show_card_dialog");
            // The card count is 0 when no plan was chosen.
            bundle.putInt("reading_award_count", selectedPlan == null ? 0 : selectedPlan.cardNum);
            // Finds the chosen plan in the fresh list to copy its updated expireTime; with no
            // plan, the lookup uses "" as the id.
            VipProductInfo2.ProductItem remoteItem = findPlan(selectedPlan == null ? "" : selectedPlan.productId);
            if (remoteItem != null) {
                selectedPlan.expireTime = remoteItem.expireTime;
            }
            // Only plans with listType 0 broadcast the card dialog with remaining-time text; other
            // types close the page without notifying.
            if (selectedPlan.listType == 0) {
                bundle.putString("reading_remind_time", AppUtils.getRewardText(getActivity(), selectedPlan.expireTime, 0));
                notifyFriendsDataChange(bundle);
            }
            finish();
        }
    }

    /**
     * Linear search of monthCardList that returns the first item whose productId equals the given
     * id. It returns null when nothing has loaded, the list is empty or no item matches.
     */
    public VipProductInfo2.ProductItem findPlan(String productId) {
        if (paymentInfo != null && paymentInfo.monthCardList.size() > 0) {
            for (int i = 0; i < paymentInfo.monthCardList.size(); i++) {
                if (TextUtils.equals(paymentInfo.monthCardList.get(i).productId, productId)) {
                    return paymentInfo.monthCardList.get(i);
                }
            }
        }
        return null;
    }

    public void showPaymentDialog() {
        pendingDialog = false;
        // The buy button stays hidden while the dialog is open and returns only through the cancel
        // listener below.
        buyButton.setVisibility(View.INVISIBLE);
        PaymentDialog paymentDialog = (PaymentDialog) BaseDialog.createCenterDialog(getActivity(), PaymentDialog.class, 0);
        paymentDialog.setAnimationType(AnimationType.BOTTOM_TO_TOP);
        paymentDialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
        if (paymentInfo != null) {
            paymentDialog.productInfo = paymentInfo;
        }
        paymentDialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
            @Override
            public void onCancel(BaseDialogFragment<?> dialog) {
                buyButton.setVisibility(View.VISIBLE);
            }
        });
        paymentDialog.setPurchaseListener(planSelectListener);
        paymentDialog.show(this);

    }

    private PaymentDialog.PurchaseListener planSelectListener = new PaymentDialog.PurchaseListener() {
        @Override
        public void onPurchase(VipProductInfo2.ProductItem plan) {
            selectedPlan = plan;
        }
    };

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Covers a load that finished, or a buy request made, while the page was hidden.
        if (isVisible && pendingDialog) {
            showPaymentDialog();
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle arguments) {
        return new Class[]{ReadingRoleInfoFragment.class, BookDetailFragment.class, BookRackFragment.class};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        // Starts the PAYMENT reload, whose onGet sends the result and finishes the page.
        if (TextUtils.equals(action, "com.cyvorio.rc.action_reading_pay_success")) {
            loadData(PAYMENT, 2);
        }
        // Load type 2 is not PAYMENT, so this only refreshes the list and reopens the dialog.
        if (TextUtils.equals(action, BroadcastActions.vipPaySuccessAction)) {
            AnalyticsUtils.trackEventName("new_books_vip_done");
            loadDefaultData(2);
        }
        if (TextUtils.equals("com.cyvorio.rc.action_web_pay_result", action) &&
                intent.getBooleanExtra("result", false)) {
            pendingDialog = true;
            loadDefaultData(2);
        }
    }

    /**
     * LOAD_INFO is the first load; PAYMENT marks the reload after a purchase, which onGet handles
     * specially.
     */
    private static final int LOAD_INFO = 1;
    private static final int PAYMENT = 22;
}
