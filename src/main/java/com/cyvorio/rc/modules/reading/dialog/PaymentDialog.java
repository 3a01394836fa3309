/*
 * Shows a purchase card with two tabs of products: tab 0 is the month cards and tab 1 is the
 * product list, both taken from productInfo and shown in a ViewPager. The tab views and the pager
 * stay in step through selectTab and updateTabState, and both update currentTab. A buy click from
 * the adapter goes one of three ways: to a limit notice, to an overlap confirmation, or straight
 * to purchase. purchase reads the item from the list for currentTab, notifies the optional
 * listener, starts PaymentHelper with a Bundle of the item's fields and dismisses. The dialog also
 * closes itself when the reading pay-success broadcast arrives.
 */
package com.cyvorio.rc.modules.reading.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.VipProductInfo2;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.payment.PaymentHelper;
import com.cyvorio.rc.modules.reading.adapter.PaymentItemAdapter;
import com.cyvorio.rc.modules.reading.adapter.PaymentPagerAdapter;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.EventStats;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

public class PaymentDialog extends BaseDialog {

    /**
     * Must be assigned before onViewCreatedImpl runs; if it is still null then, the pager never
     * gets an adapter.
     */
    public VipProductInfo2 productInfo;

    private ViewPager viewPager;
    private TextView monthTab;
    private TextView commonTab;

    private PaymentPagerAdapter pagerAdapter;
    /**
     * 0 means the month-card tab and 1 the common tab; purchase() uses it to choose which list a
     * buy position indexes into.
     */
    protected int currentTab;
    private View parentView;
    protected PurchaseListener purchaseListener;

    /**
     * A swipe reaches selectTab here; when a tab click already moved the pager, currentTab equals
     * the new page and the call does nothing.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_month:
                    selectTab(0);
                    break;
                case R.id.tab_common:
                    selectTab(1);
                    break;
            }
        }
    };

    @Override
    public View onCreateView() {

        return View.inflate(getActivityIn(), R.layout.dialog_reading_payment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The role id is read from preferences under a key that includes the user id, and defaults
        // to "" when no value is stored.
        HashMap map = new HashMap<>();
        map.put("role", PrefsUtils.getString("sp_current_role_id" + AccountManager.getUserId(), ""));
        EventStats.trackEvent("new_books_buycard", map);
        viewPager = (ViewPager) view.findViewById(R.id.product_viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        monthTab = (TextView) view.findViewById(R.id.tab_month);
        commonTab = (TextView) view.findViewById(R.id.tab_common);
        monthTab.setOnClickListener(tabClickListener);
        commonTab.setOnClickListener(tabClickListener);
        getRootView().setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_80));
        if (productInfo != null) {
            setupAdapter();
        }
        parentView = view.findViewById(R.id.rl_parent);
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //默认选中
        updateTabState(0);
    }

    private void setupAdapter() {
        pagerAdapter = new PaymentPagerAdapter(getActivity());
        pagerAdapter.setData(productInfo);
        pagerAdapter.setListener(new PaymentItemAdapter.OnBuyClickListener() {
            @Override
            public void onBuyClick(final int position) {
                // Event 4 marks a buy click; tab changes report 2 and 3.
                onStatEvent(4);
                // The bounds checks keep get() from throwing. For example, with three month cards,
                // position 1 having listType 2 and canBuySuperCard false, only the limit notice is
                // shown and nothing is bought.
                if (productInfo.monthCardList.size() > 0 && position < productInfo.monthCardList.size()
                        && productInfo.monthCardList.get(position).listType == 2 && !productInfo.canBuySuperCard) {
                    showLimitDialog();
                } else {
                    // A Booker VIP must confirm the overlap notice before purchase runs.
                    if (productInfo.isBookerVip) {
                        showOverlapDialog(position);
                    } else {
                        purchase(position);
                    }
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
    }

    private void selectTab(int position) {
        // This guard prevents duplicate stat events and stops the pager callback from looping back
        // after setCurrentItem.
        if (currentTab != position) {
            updateTabState(position);
            viewPager.setCurrentItem(position, true);
        }
    }

    /**
     * currentTab is set before anything else. Positions other than 0 and 1 change only currentTab
     * and fire no event.
     */
    private void updateTabState(int position) {
        currentTab = position;
        switch (position) {
            case 0:
                onStatEvent(2);
                commonTab.setSelected(false);
                monthTab.setSelected(true);
                break;
            case 1:
                onStatEvent(3);
                commonTab.setSelected(true);
                monthTab.setSelected(false);
                break;
        }
    }

    protected void showLimitDialog() {
        final MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 20);
        dialog.setIconResource(R.drawable.dialog_icon04);
        dialog.setShowClose(false);
        dialog.setTitle("超级月卡购买人数已达上限！");
        dialog.setTitleStyle(getResources().getColor(com.cyvorio.dotread.R.color.color_ff899fb3),16,false);
        // The OK button is red when the user's themeType is "1" and blue otherwise; tapping it
        // closes only the notice.
        dialog.setOkButtonWithBackground("我知道了", TextUtils.equals(AccountManager.getUserInfo().themeType, "1") ? R.drawable.read_btn_red : R.drawable.read_btn_blue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * Confirm purchases and then closes both dialogs; purchase already dismisses this one. Cancel
     * closes both without buying.
     */
    protected void showOverlapDialog(final int position) {
        final GradedPayNoticeDialog dialog = (GradedPayNoticeDialog) BaseDialog.createCenterDialog(getActivity(), GradedPayNoticeDialog.class, 40);
        dialog.setIconResource(R.drawable.dialog_icon04);
        dialog.setTitleStyle("梦想读书会与布克阅读中的图书\n内容部分重合，确认购买吗?",0xff899fb3,16);
        dialog.setConfirmButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase(position);
                dialog.dismiss();
                PaymentDialog.this.dismiss();
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View viw) {
                dialog.dismiss();
                PaymentDialog.this.dismiss();
            }
        });
        dialog.show(this);
    }

    protected void purchase(int position) {
        HashMap map = new HashMap<>();
        // The tracked item number is 1-based, so position 0 is logged as "1".
        map.put("item", position + 1 + "");
        EventStats.trackEvent("new_books_buycard_all", map);
        VipProductInfo2.ProductItem item;
        // The position is an index into the list of the current tab, so switching tabs changes
        // which product the same position means.
        if (currentTab == 0) {
            item = productInfo.monthCardList.get(position);
        } else {
            item = productInfo.productList.get(position);
        }
        // The listener hears about the product before payment starts, and a null listener is
        // simply skipped.
        if (purchaseListener != null) {
            purchaseListener.onPurchase(item);
        }
        Bundle arg = new Bundle();
        arg.putInt("product_type", item.productType);
        arg.putString("product_name", item.title);
        arg.putString("product_desc", item.productDesc);
        // The prices are converted to strings by concatenation, so a value of 9.9 is sent as
        // "9.9".
        arg.putString("product_price", "" + item.discountPrice);
        arg.putString("coupon_price", "" + item.couponPrice);
        arg.putString("vip_price", "" + item.vipPrice);
        arg.putBoolean("is_with_discount", item.withDiscount);
        arg.putBoolean("is_vip", item.isVip);
        arg.putString("productID", item.productId + "");
        arg.putInt("payment_come_from", 17);

        PaymentHelper helper = new PaymentHelper(this);
        helper.startPayment(arg);
        dismiss();
    }

    public void setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    public interface PurchaseListener {
        void onPurchase(VipProductInfo2.ProductItem product);
    }

    /**
     * Any purchase that succeeds elsewhere closes this card when the broadcast's extra action
     * matches the reading pay-success action.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (TextUtils.equals(intent.getStringExtra(BroadcastActions.extraAction), "com.cyvorio.rc.action_reading_pay_success")) {
            dismiss();
        }
    }

    /**
     * Does nothing here; subclasses can override it to record the event codes 2, 3 and 4.
     */
    protected void onStatEvent(int event, Object... params) {

    }
}
