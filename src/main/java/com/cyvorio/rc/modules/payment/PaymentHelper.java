/*
 * Sends a purchase Bundle from a host fragment to the next screen. startPayment opens
 * PaymentStyleSelectFragment at once when the product is discounted or the user is VIP; otherwise
 * it shows a VIP confirm dialog whose confirm button opens VipCenterFragment and whose cancel
 * button opens PaymentStyleSelectFragment, both with the same Bundle. Screen work is posted
 * through ThreadUtils.runOnUiThread, and formatPrice gives prices two decimals for display.
 */
package com.cyvorio.rc.modules.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.NewFeatureData;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.payment.dialog.VipConfirmDialog;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

public class PaymentHelper {

    /**
     * Supplies the activity for dialogs and fragments, and showFragment for the direct path.
     */
    private BaseFragment host;

    public PaymentHelper(BaseFragment host) {
        this.host = host;
    }

    /**
     * The "#.00" pattern always gives two decimals but drops a leading zero, so "12" gives "12.00"
     * and "0.5" gives ".50". Text that does not parse, including null, is returned unchanged.
     */
    public static String formatPrice(String price){
        String formatPrice = "";
        try{
            Float price_f = Float.parseFloat(price);
            formatPrice = new DecimalFormat("#.00").format(price_f);
        }catch (Exception e){
            formatPrice = price;
        }
        return formatPrice;

    }

    public static String formatPrice(float price){
        // DecimalFormat rounds half-even by default, so 3.456f gives "3.46".
        return new DecimalFormat("#.00").format(price);
    }


    private void showVipDialog(final Bundle args) {

        // Origin 17 adds an event when the dialog opens and another on confirm; other origins skip
        // both.
        if (args.getInt("payment_come_from") == 17) {
            AnalyticsUtils.trackEventName("new_books_vip");
        }

        ThreadUtils.runOnUiThread(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                final VipConfirmDialog vipDialog = (VipConfirmDialog) BaseDialog.createCenterDialog(host.getActivity(), VipConfirmDialog.class, 25);
                vipDialog.setConfirmCallback(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (args.getInt("payment_come_from") == 17) {
                            AnalyticsUtils.trackEventName("new_books_vip_buy");
                        }

                        // While NewFeatureData.showNew is set, each dialog button also logs its
                        // own event with the product id.
                        if(NewFeatureData.showNew){
                            HashMap<String,String> hashMap = new HashMap<>();
                            hashMap.put("productId",args.getString("productID"));
                            AnalyticsUtils.trackEvent("b_payment_pk_abtest_dialog_govip",hashMap);
                        }

                        VipCenterFragment frag = BaseFragment.newFragment(vipDialog.getActivity(),VipCenterFragment.class);
                        // The same Bundle goes on, so the next screen sees every product and price
                        // key.
                        frag.setArguments(args);
                        vipDialog.showFragment(frag);
                    }
                });
                vipDialog.setCancelCallback(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {

                        if(NewFeatureData.showNew) {
                            HashMap<String,String> hashMap = new HashMap<>();
                            hashMap.put("productId",args.getString("productID"));
                            AnalyticsUtils.trackEvent("b_payment_pk_abtest_dialog_novip",hashMap);
                        }
                        PaymentStyleSelectFragment frag = (PaymentStyleSelectFragment) Fragment.instantiate(vipDialog.getActivity(), PaymentStyleSelectFragment.class.getName(), args);
                        vipDialog.showFragment(frag);
                    }
                });
                vipDialog.showPrices(args);
                // Touching outside does not dismiss the dialog, so the user leaves it only through
                // a button or back.
                vipDialog.setCanceledOnTouchOutside(false);
                vipDialog.show(null);
            }
        });
    }

    public void startPayment(final Bundle args) {
        // Missing keys read as false, so a Bundle without these flags takes the dialog path.
        boolean discount = args.getBoolean("is_with_discount");
        boolean isVip = args.getBoolean("is_vip");
        if (!discount &&!isVip) {
            showVipDialog(args);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PaymentStyleSelectFragment frag = (PaymentStyleSelectFragment) Fragment.instantiate(host.getActivity(), PaymentStyleSelectFragment.class.getName(), args);
                    host.showFragment(frag);
                }
            });
        }
    }

}
