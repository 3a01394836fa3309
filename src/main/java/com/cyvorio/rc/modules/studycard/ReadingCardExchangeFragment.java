/*
 * Runs the study-card exchange flow on top of the inherited payment dialog. Picking a product from
 * one of two lists opens an exchange dialog, confirming it issues a type 1 load, and a non-null
 * StudyCardInfo reply updates the counts in the shared card service and shows a success dialog.
 * The chosen product is kept in selectedItem from purchase onward, and the success dialog, the
 * exchange request and the statistics map all read it. Statistics go out at fixed steps through
 * onStatEvent, which maps event numbers to report keys. setPurchaseListener must run before an
 * exchange completes, because the success dialog calls that callback.
 */
package com.cyvorio.rc.modules.studycard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.exercise.studycard.StudyCardExchangeDialog;
import com.cyvorio.exercise.studycard.StudyCardInfo;
import com.cyvorio.exercise.studycard.StudyCardUseSuccessDialog;
import com.cyvorio.exercise.studycard.StudyCardUseConfirmDialog;
import com.cyvorio.rc.base.bean.VipProductInfo2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.DialogUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.reading.ReadingGroupInfoFragment;
import com.cyvorio.rc.modules.reading.dialog.GradedPayNoticeDialog;
import com.cyvorio.rc.modules.reading.dialog.PaymentDialog;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.modules.util.EventStats;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

public class ReadingCardExchangeFragment extends PaymentDialog {

    StudyCardInfo cardData;

    /**
     * Product chosen in purchase; null until the first purchase, and read by the confirm handler,
     * setupAdapter and onStatEvent.
     */
    VipProductInfo2.ProductItem selectedItem;

    /**
     * Holds the reward count and card total that onGet writes and that the exchange dialog reads
     * as the available total.
     */
    protected StudyCardView cardService;

    private ExchangeCallback exchangeCallback;

    private TextView tv_desc;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Runs before any product is chosen, but event 1 always sends an empty map anyway.
        onStatEvent(1);// 上报统计事件
        // Looked up by a custom service name, so the host activity's getSystemService must answer
        // this name with a StudyCardView or later calls fail.
        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        tv_desc = (TextView) contentView.findViewById(R.id.tv_desc);
        tv_desc.setText("兑换读书卡");
    }

    @Override
    public DataResponse onProcess(int type, int updateType, Object... objs) {
        DataResponse response;
        if (type == 1) {
            // The confirm handler in purchase starts type 1 with the selected product id as its
            // extra argument, which arrives here and goes to ApiUrls.getStudyCardUrl.
            String url = (String) objs[0];
            StudyCardInfo data = new StudyCardInfo();
            response = new RequestBuilder<StudyCardInfo>().get(ApiUrls.getStudyCardUrl(url),
                    data, -1);
        } else {
            response = super.onProcess(type, updateType, objs);
        }
        return response;
    }

    @Override
    public void onGet(int type, int updateType, DataResponse response, Object... params) {
        // Only type, updateType and response go to the parent; params is not forwarded.
        super.onGet(type, updateType, response);
        if (type == 1) {
            cardData = (StudyCardInfo) response;
            if (cardData != null) {
                // A null reply skips both this update and the success dialog; otherwise the next
                // exchange dialog sees the new total.
                cardService.setRewardCount(cardData.studyCardCount);
                cardService.setCardTotal(cardData.givenCardCount);
                setupAdapter();
            }
        }
    }

    @Override
    protected void purchase(int position) {
        HashMap<String, String> map = new HashMap<>();
        // Reported 1-based, so position 0 is sent as "1".
        map.put("item", (position + 1) + "");
        EventStats.trackEvent("new_books_buycard_all", map);
        // 上报统计事件
        onStatEvent(5);

        // Tab 0 reads the month card list and any other tab the product list; position must be
        // valid for that list.
        if (currentTab == 0) {
            selectedItem = productInfo.monthCardList.get(position);
        } else {
            selectedItem = productInfo.productList.get(position);
        }

        if (purchaseListener != null) {
            purchaseListener.onPurchase(selectedItem);
        }

        final StudyCardExchangeDialog dialog = DialogUtils
                .showDropDialog(getActivity(), StudyCardExchangeDialog.class, 0);
        dialog.setData(
                currentTab == 0 ? "兑换梦想读书会" + selectedItem.title : "兑换" + selectedItem.title,
                "",
                cardService.getCardTotal(),
                selectedItem.productId,
                selectedItem.discountPrice + "",
                selectedItem.couponPrice + "",
                selectedItem.vipPrice + "",
                selectedItem.isVip,
                selectedItem.withDiscount
        );

        int skuType;
        // Product ids map to SKU numbers 101→1, 102→2, 103→3, 99→4, 98→5; any other id falls back
        // to 1 here, while onStatEvent reports other ids as SKU 5.
        if (TextUtils.equals(selectedItem.productId, "101")) {
            skuType = 1;
        } else if (TextUtils.equals(selectedItem.productId, "102")) {
            skuType = 2;
        } else if (TextUtils.equals(selectedItem.productId, "103")) {
            skuType = 3;
        } else if (TextUtils.equals(selectedItem.productId, "99")) {
            skuType = 4;
        } else if (TextUtils.equals(selectedItem.productId, "98")) {
            skuType = 5;
        } else {
            skuType = 1;
        }

        dialog.setProductInfo(StudyCardExchangeDialog.StudyCardProductType.DREAM_READING, skuType + "");
        dialog.setUseListener(new StudyCardUseConfirmDialog.UseConfirmListener() {
            @Override
            public void onConfirm() {
                // 上报统计事件
                onStatEvent(6);

                // Load type 1 is handled in onProcess, and its reply reaches onGet, which opens
                // the success dialog.
                loadData(1, 2, selectedItem.productId);
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    @Override
    protected void showOverlapDialog(final int position) {
        final GradedPayNoticeDialog dialog = (GradedPayNoticeDialog) BaseDialog
                .createCenterDialog(getActivity(), GradedPayNoticeDialog.class,
                        40);
        dialog.setIconResource(R.drawable.dialog_icon04);
        dialog.setTitleStyle("梦想读书会与布克阅读中的图书\n内容部分重合，确认兑换吗?", 0xFF899FB3, 16);
        dialog.setConfirmButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase(position);
                dialog.dismiss();
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    @Override
    protected void showLimitDialog() {
        final MessageDialog dialog = (MessageDialog) BaseDialog
                .createCenterDialog(getActivity(), MessageDialog.class,
                        20);
        dialog.setIconResource(R.drawable.dialog_icon04);
        dialog.setShowClose(false);
        dialog.setTitle("超级月卡兑换人数已达上限！");
        dialog.setTitleStyle(getResources().getColor(com.cyvorio.dotread.R.color.color_ff899fb3), 16, false);
        // Theme type "1" gets the red button background; any other value, including null, gets
        // blue.
        dialog.setOkButtonWithBackground("我知道了", TextUtils.equals(AccountManager.getUserInfo().themeType, "1") ?
                R.drawable.read_btn_red : R.drawable.read_btn_blue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * Shows the exchange success dialog and reports event 7; it needs selectedItem, which purchase
     * sets before starting the request that leads here.
     */
    private void setupAdapter() {
        onStatEvent(7);

        final StudyCardUseSuccessDialog successDialog = DialogUtils.showDropDialog(getActivity(), StudyCardUseSuccessDialog.class,
                0);

        successDialog.setData(selectedItem.title, new StudyCardUseSuccessDialog.UseSuccessListener() {
            @Override
            public void onConfirm() {
                successDialog.dismiss();
                // Called without a null check, so setPurchaseListener is a precondition for a
                // successful exchange.
                exchangeCallback.onExchangeSuccess();

                // Only product type 3 also opens the reading group info page.
                if(selectedItem.productType ==3){
                    final ReadingGroupInfoFragment fragment = BaseFragment.newFragment(getActivity(), ReadingGroupInfoFragment.class);
                    showFragment(fragment);
                }
            }
        });
        successDialog.show(this);
    }

    /**
     * Stores the exchange-success callback, which is separate from the inherited purchaseListener
     * notified in purchase.
     */
    public void setPurchaseListener(ExchangeCallback listener) {
        this.exchangeCallback = listener;
    }

    @Override
    protected void onStatEvent(int event, Object... params) {
        HashMap<String, String> map = new HashMap<>();
        if (selectedItem != null) {
            // Discount outranks VIP: an item that is both reports "3", VIP only reports "2",
            // neither reports "4".
            if (selectedItem.withDiscount) {
                map.put("status", "3");
            } else if (selectedItem.isVip) {
                map.put("status", "2");
            } else {
                map.put("status", "4");
            }

            if (TextUtils.equals(selectedItem.productId, "101")) {
                map.put("sku", "1");
            } else if (TextUtils.equals(selectedItem.productId, "102")) {
                map.put("sku", "2");
            } else if (TextUtils.equals(selectedItem.productId, "103")) {
                map.put("sku", "3");
            } else if (TextUtils.equals(selectedItem.productId, "99")) {
                map.put("sku", "4");
            } else {
                map.put("sku", "5");
            }
        }

        switch (event) {
            // Events 1 to 3 always send a fresh empty map; events 4 to 7 send the status and SKU
            // map, which stays empty while selectedItem is null.
            case 1:
                StatsReporter.sendStats("cp2l", new HashMap<String, String>(), false);
                break;
            case 2:
                StatsReporter.sendStats("cp2m", new HashMap<String, String>(), false);
                break;
            case 3:
                StatsReporter.sendStats("cp2n", new HashMap<String, String>(), false);
                break;
            case 4:
                StatsReporter.sendStats("cp2o", map, false);
                break;
            case 5:
                StatsReporter.sendStats("cp2p", map, false);
                break;
            case 6:
                StatsReporter.sendStats("cp2r", map, false);
                break;
            case 7:
                StatsReporter.sendStats("cp2s", map, false);
                break;
        }
    }

    public interface ExchangeCallback {
        void onExchangeSuccess();
    }

}
