/*
 * Shows a reading-module screen where the user exchanges study cards and sees how many cards they
 * own. When the view is created, it loads the study card product list through onProcess. onGet
 * stores that list in cardData and opens the ReadingCardExchangeFragment dialog at once if the
 * screen is visible; otherwise needRefresh keeps the dialog pending until setVisibleToUser(true).
 * bookListener is handed to the dialog and records a purchased product in selectedItem. A reading
 * payment success broadcast reloads the data with action 22, after which onGet copies the fresh
 * expiry onto selectedItem, notifies the friend fragments and closes the screen. The card count
 * comes from the StudyCardView service and is kept current by a single registered CardListener,
 * which onDestroyImpl removes.
 */
package com.cyvorio.rc.modules.studycard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.VipProductInfo2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.reading.BookDetailFragment;
import com.cyvorio.rc.modules.reading.BookRackFragment;
import com.cyvorio.rc.modules.reading.ReadingRoleInfoFragment;
import com.cyvorio.rc.modules.reading.dialog.PaymentDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

/**
 * 阅读模块的学习卡付款界面
 */
public class ReadingStudyCardPaymentFragment extends BaseFragment {
    /**
     * None of the AttachViewId fields below are assigned in this class; they are bound by id
     * through the annotation and used from onViewCreatedImpl on.
     */
    @AttachViewId(R.id.tv_study_card_num)
    private TextView cardNumView;
    @AttachViewId(R.id.reading_payment_back)
    private View backButton;
    @AttachViewId(R.id.buy)
    private TextView buyView;
    /**
     * Product list from the latest onGet, null until the first load completes; showPayDialog and
     * findItem both read it.
     */
    private VipProductInfo2 cardData;
    /**
     * Only records the chosen product; the action-22 branch of onGet later reads it for the award
     * count and the expiry text.
     */
    private PaymentDialog.PurchaseListener bookListener=new PaymentDialog.PurchaseListener() {

        @Override
        public void onPurchase(VipProductInfo2.ProductItem product) {
            selectedItem=product;
        }
    };
    private VipProductInfo2.ProductItem selectedItem;
    /**
     * Mirrors the last value passed to setVisibleToUser and decides whether onGet may open the
     * dialog right away.
     */
    private boolean visibleToUser;
    /**
     * True while an exchange dialog is owed to the user; onGet and the web-pay branch set it, and
     * showPayDialog clears it.
     */
    private boolean needRefresh;
    protected StudyCardView cardService;
    protected CardListener cardListener;
    private CompletionListener callback;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Looked up from the activity by key string; every card count read and listener
        // registration below goes through this service.
        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(),R.layout.reading_payment,null);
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

        buyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                needRefresh=true;
                showPayDialog();
            }
        });
        // Starts the product load; the result comes back through onProcess and then onGet.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
        cardNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes fromType 1007 as given and shows the detail dialog over this fragment.
                StudyCardDetailDialog studyCardDetailDialog = (StudyCardDetailDialog) BaseDialog.createCenterDialog(getActivity(), StudyCardDetailDialog.class, 0);
                studyCardDetailDialog.setFromType(1007);
                studyCardDetailDialog.show(ReadingStudyCardPaymentFragment.this);
            }
        });
        buyView.setText("点击兑换");
    }
    @Override
    public DataResponse onProcess(int action, int type, Object... objects) {
        String url=ApiUrls.getStudyCardProductsUrl();
        return new RequestBuilder<VipProductInfo2>().get(url,new VipProductInfo2(), -1L);
    }


    @Override
    public void onGet(int action, int type, final DataResponse result, Object... objects) {
        super.onGet(action, type, result, objects);
        // Set before the visibility check: if the screen is hidden, the flag stays true and
        // setVisibleToUser(true) opens the dialog later; if it is visible, showPayDialog clears it
        // at once.
        needRefresh=true;
        cardData = (VipProductInfo2) result;
        if(visibleToUser){
            showPayDialog();
        }
        if (action == 22) {
            // Copies this fragment's own arguments so the friend fragments receive them together
            // with the action key and the values added below.
            Bundle args = new Bundle(getArguments());
            args.putString(BroadcastActions.ACTION_KEY, "com.cyvorio.rc.action_reading_show_card_dialog");
            args.putInt("reading_award_count", selectedItem == null ? 0 : selectedItem.cardNum);
            // Searches the freshly loaded list for the purchased product so its current expireTime
            // replaces the one held in selectedItem; an empty id is searched for when nothing was
            // selected.
            VipProductInfo2.ProductItem resultItem = findItem(selectedItem == null ? "" : selectedItem.productId);
            if (resultItem != null) {
                selectedItem.expireTime = resultItem.expireTime;
            }
            // selectedItem may still be null here, as in the lines just above.
            if (selectedItem != null && selectedItem.listType == 0) {
                // Only items with listType 0 get the formatted expiry text and the friend
                // notification; any other item just closes the screen.
                args.putString("reading_remind_time", AppUtils.formatExpireTime(getActivity(), selectedItem.expireTime, 0));
                notifyFriendsDataChange(args);
            }
            finish();
        }
        // Runs after every load, including the action-22 one, so the count and its listener are
        // refreshed each time.
        refreshCardNum(false);
        cardNumView.setVisibility(View.VISIBLE);
    }
    /**
     * Linear search over monthCardList using the null-tolerant TextUtils.equals; returns the first
     * match, or null when no data has loaded, the list is empty or no id matches.
     */
    public VipProductInfo2.ProductItem findItem(String productId) {
        if (cardData != null && cardData.monthCardList.size() > 0) {
            for (int i = 0; i < cardData.monthCardList.size(); i++) {
                if (TextUtils.equals(cardData.monthCardList.get(i).productId, productId)) {
                return cardData.monthCardList.get(i);
                }
            }
        }
        return null;
    }
    public void showPayDialog(){
        needRefresh=false;
        // The buy button stays hidden while the dialog is open; only the cancel listener below
        // makes it visible again.
        buyView.setVisibility(View.INVISIBLE);
        ReadingCardExchangeFragment cardExchangeFragment = (ReadingCardExchangeFragment) BaseDialog.createCenterDialog(getActivity(), ReadingCardExchangeFragment.class, 0);
        cardExchangeFragment.setAnimationType(AnimationType.BOTTOM_TO_TOP);
        cardExchangeFragment.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
        // If the data has not loaded yet, the dialog opens without productInfo.
        if (cardData != null){
            cardExchangeFragment.productInfo=cardData;
        }
        cardExchangeFragment.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
            @Override
            public void onCancel(BaseDialogFragment<?> baseDialog) {
                buyView.setVisibility(View.VISIBLE);
            }
        });
        cardExchangeFragment.setPurchaseListener(bookListener);
        // On a successful exchange, rereads the card total and tells the CompletionListener set
        // through setCallback, if there is one.
        cardExchangeFragment.setPurchaseListener(new ReadingCardExchangeFragment.ExchangeCallback() {
            @Override
            public void onExchangeSuccess() {
                refreshCardNum(false);
                if(callback!=null){
                    callback.onDone();
                }
            }
        });
        cardExchangeFragment.show(this);
    }
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        this.visibleToUser=isVisibleToUser;
        if(this.visibleToUser&&needRefresh){
            showPayDialog();
        }

    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle friendsData) {
        // Declares the three reading fragments as friends of this fragment to the base class.
        return new Class[]{ReadingRoleInfoFragment.class, BookDetailFragment.class, BookRackFragment.class};
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        // The three action checks are independent, and each one that matches starts a reload.
        final String action = data.getStringExtra(BroadcastActions.ACTION_KEY);
        if (TextUtils.equals(action, "com.cyvorio.rc.action_reading_pay_success")) {
            // Action 22 is the value onGet checks to run its payment-completion branch.
            loadData(22, 2);
        }
        if(TextUtils.equals(action,BroadcastActions.vipPaySuccessAction)){
            AnalyticsUtils.trackEventName("new_books_vip_done");
            loadDefaultData(2);
        }
        // A web payment result counts only when its "result" extra is true; a missing extra
        // defaults to false.
        if (TextUtils.equals("com.cyvorio.rc.action_web_pay_result", action) && data.getBooleanExtra("result", false)) {
            needRefresh = true;
            loadDefaultData(2);
        }
    }
    /**
     * In this file every call passes false, so the total is read directly from the service and the
     * listener is then replaced.
     */
    private void refreshCardNum(boolean isNotify){
        if (isNotify) {
            cardService.refreshCards();
        }else {
            int num = cardService.getCardTotal();
            if (cardNumView != null) {
                // A negative total from the service is shown as "0", e.g. -1 becomes "0"; 7 shows
                // as "7".
                cardNumView.setText(num < 0 ? "0" : String.valueOf(num));
            }
        }
        // A new listener replaces the previous one on every call; onDestroyImpl removes the last one.
        if (cardListener != null) {
            cardService.getCardListener().removeListener(cardListener);
        }
        // Rereads the total on each change notice instead of trusting any value passed in.
        cardListener = new CardListener() {
            @Override
            public void onCardsChanged() {
                int cardNum = cardService.getCardTotal();
                if (cardNumView != null) {
                    cardNumView.setText(cardNum < 0 ? "0" : String.valueOf(cardNum));
                }
            }
        };
        cardService.getCardListener().addListener(cardListener);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregisters the last listener added by refreshCardNum so the service stops updating this
        // fragment's view.
        cardService.getCardListener().removeListener(cardListener);

    }

    /**
     * The callback is invoked only from the exchange-success path in showPayDialog.
     */
    public void setCallback(CompletionListener callback) {
        this.callback = callback;
    }

    public interface CompletionListener{
        void onDone();
    }

}
