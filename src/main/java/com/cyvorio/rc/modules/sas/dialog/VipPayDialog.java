/*
 * Lists VIP packages from the VipInfo2 given to setVipInfo and starts a payment when a package's
 * pay button is tapped. setVipInfo has to run before the view is created, because
 * onViewCreatedImpl reads vipInfo.adaptVipPackages directly. At most three packages are shown.
 * Each one fills a slot whose views are found by resource name with the slot index appended. The
 * package rides on its pay button's tag, and productClickListener reads it back to build the
 * payment Bundle that PaymentHelper receives.
 */
package com.cyvorio.rc.modules.sas.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ResourceUtils;
import com.cyvorio.rc.base.bean.VipInfo2;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.payment.PaymentHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;

import java.util.List;

public class VipPayDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Rebuilt from scratch on each package tap.
     */
    private Bundle payArgs = null;
    private PaymentHelper paymentHelper;
    private VipInfo2 vipInfo;
    private VipInfo2.VipPackage selectedProduct;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.layout_sas_pay_dialog, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        view.findViewById(R.id.sas_super_vip_layout_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close control calls finish() rather than dismiss().
                finish();
            }
        });

        List<VipInfo2.VipPackage> vipPackages = vipInfo.adaptVipPackages;
        if(vipPackages!=null && vipPackages.size()>0) {
            // Only the first three packages are used, so names are resolved for slot indices 0 to
            // 2 only.
            if(vipPackages.size() > 3) {
                vipPackages = vipPackages.subList(0, 3);
            }
            for(int i=0; i< vipPackages.size(); i++) {
                // Index 1, for example, resolves "sas_super_vip_layout_1" and makes that slot
                // visible. Slots past the package count keep their layout visibility.
                view.findViewById(ResourceUtils.getId(getContext(), "sas_super_vip_layout_" +i)).setVisibility(View.VISIBLE);
                TextView vip_pay = (TextView) view.findViewById(ResourceUtils.getId(getContext(), "sas_vip_pay_"+i));
                TextView vip_title = (TextView) view.findViewById(ResourceUtils.getId(getContext(), "sas_vip_title_"+i));
                ImageView recommend_icon = (ImageView) view.findViewById(ResourceUtils.getId(getContext(), "sas_recommend_icon_"+i));
                TextView coupon_price_txt = (TextView) view.findViewById(ResourceUtils.getId(getContext(), "coupon_price_txt_"+i));
                HorizontalLineTextView origin_price_txt = (HorizontalLineTextView) view.findViewById(ResourceUtils.getId(getContext(), "origin_price_txt_"+i));

                VipInfo2.VipPackage vipPackage = vipPackages.get(i);
                // States 1 to 3 map to an icon. Any other state gives 0, and the icon is set
                // INVISIBLE, so it still takes its space.
                int res = getRecommendIconRes(vipPackages.get(i).isRecommend);
                if(res != 0){
                    recommend_icon.setImageResource(res);
                    recommend_icon.setVisibility(View.VISIBLE);
                }else{
                    recommend_icon.setVisibility(View.INVISIBLE);
                }
                // The origin_price_txt view shows discountPrice. The second price shows
                // couponPrice when withDiscount is set, else vipPrice.
                origin_price_txt.setText(String.format(getString(R.string.origin_price), vipPackage.discountPrice));
                if(vipPackage.withDiscount)
                    coupon_price_txt.setText(String.format(getString(R.string.coupon_price), vipPackage.couponPrice));
                else
                    coupon_price_txt.setText(String.format(getString(R.string.vip_price), vipPackage.vipPrice));
                vip_title.setText(vipPackages.get(i).title);

                vip_pay.setOnClickListener(productClickListener);
                // The tag tells the shared listener which package this button belongs to.
                vip_pay.setTag(vipPackages.get(i));
            }
        }

        // productClickListener relies on this helper.
        paymentHelper = new PaymentHelper(this);
    }

    /**
     * Example: state 2 gives the hot icon, while 0 or 4 gives 0.
     */
    private int getRecommendIconRes(int state) {
        int res = 0;
        switch (state){
            case 1:
                res = R.drawable.sas_vip_center_recommend_icon;
                break;
            case 2:
                res = R.drawable.sas_vip_center_hot_icon;
                break;
            case 3:
                res = R.drawable.sas_vip_center_save_icon;
                break;
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void setVipInfo(VipInfo2 vipInfo){
        this.vipInfo = vipInfo;
    }


    private View.OnClickListener productClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the package tagged on the button while the slots were filled.
            selectedProduct = (VipInfo2.VipPackage) v.getTag();
            payArgs = new Bundle();
            payArgs.putString("product_name", selectedProduct.title);
            payArgs.putString("product_desc", selectedProduct.productDesc);
            payArgs.putString("product_price", selectedProduct.discountPrice);
            payArgs.putString("coupon_price", selectedProduct.couponPrice);
            payArgs.putString("vip_price", selectedProduct.vipPrice);
            payArgs.putBoolean("is_with_discount", selectedProduct.withDiscount);
            // is_vip comes from the dialog's VipInfo2 rather than the package. The other values
            // are copied from the tapped package, and payment_come_from is the fixed value 5.
            payArgs.putBoolean("is_vip", vipInfo.isVip);
            payArgs.putString("productID", selectedProduct.productId);
            payArgs.putInt("payment_come_from", 5);
            payArgs.putString("ad_title", selectedProduct.adTitle);
            payArgs.putString("ad_desc", selectedProduct.adDesc);
            payArgs.putString("ad_url", selectedProduct.adUrl);
            payArgs.putBoolean("ad_is_show", selectedProduct.isShow);
            paymentHelper.startPayment(payArgs);
        }
    };
}
