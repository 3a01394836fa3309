/*
 * A dialog that lists VIP packages from vipCenterData and reports which one the user chose. When
 * the view is created, it inflates one row per package into payContainer, filling in the title,
 * the price, an optional original price and an optional first-month offer. It records each row's
 * pay button in viewIndexMap. The shared payClickListener looks the clicked button up in that map
 * and passes its index to the PayListener. vipCenterData and the listener must be set by the
 * caller before the dialog's view is created and before a click, respectively.
 */
package com.cyvorio.rc.modules.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.base.bean.VipCenterData;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;

import java.util.HashMap;

public class VipPayDialog extends BaseDialog {

    @AttachViewId(R.id.close_btn) //购买vip关闭按钮
    private View closeBtn;

    @AttachViewId(R.id.ll_vip_center_pay_container) //列表容器
    private LinearLayout payContainer;

    //数据源
    public VipCenterData vipCenterData;


    /**
     * Receives the chosen row index; while it is null, clicks do nothing beyond the index lookup.
     */
    private PayListener payListener;

    /**
     * Maps each row's pay button to its position in vipPackageList, so one click listener can tell
     * the rows apart.
     */
    private HashMap<View, Integer> viewIndexMap = new HashMap<>();


    @Override
    public View onCreateView() {
        View buyVipView = View.inflate(getActivityIn(), R.layout.dialog_layout_vip_buy_vip, null);
        return buyVipView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Everything, including the close button, is wired only when vipCenterData was set before
        // view creation; otherwise the dialog shows its bare layout.
        if (vipCenterData != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            if (vipCenterData.vipPackageList != null && vipCenterData.vipPackageList.size() > 0) {
                for (int i = 0; i < vipCenterData.vipPackageList.size(); i++) {
                    View payView = View.inflate(getActivity(), R.layout.layout_vip_center_pay_item, null);
                    TextView month = (TextView) payView.findViewById(R.id.tv_item_vip_center_month);
                    LinearLayout ll_origin_price = (LinearLayout) payView.findViewById(R.id.ll_origin_price_panel);
                    TextView tv_item_vip_center_price = (TextView) payView.findViewById(R.id.tv_item_vip_center_price);
                    HorizontalLineTextView tv_item_vip_center_origin_price = (HorizontalLineTextView) payView.findViewById(R.id.tv_item_vip_center_origin_price);
                    TextView tv_item_vip_center_pay = (TextView) payView.findViewById(R.id.tv_item_vip_center_pay);
                    TextView tv_item_vip_center_first_discount = (TextView) payView.findViewById(R.id.tv_item_vip_center_first_discount);

                    // Empty titles and titles of two characters or fewer are replaced by the fixed
                    // text "描述错误".
                    if (!TextUtils.isEmpty(vipCenterData.vipPackageList.get(i).title) && vipCenterData.vipPackageList.get(i).title.length() > 2) {
                        month.setText(vipCenterData.vipPackageList.get(i).title);
                    }else {
                        month.setText("描述错误");
                    }
                    tv_item_vip_center_price.setText("￥" + vipCenterData.vipPackageList.get(i).discountPrice);
                    // An empty originPrice hides only the struck-through text, while an
                    // originPrice equal to discountPrice hides the whole original-price panel.
                    // Example: origin "30" with discount "30" hides the panel; origin "30" with
                    // discount "25" shows "原价：￥30".
                    if(TextUtils.isEmpty(vipCenterData.vipPackageList.get(i).originPrice)) {
                        tv_item_vip_center_origin_price.setVisibility(View.GONE);
                    }else {
                        tv_item_vip_center_origin_price.setVisibility(View.VISIBLE);
                        tv_item_vip_center_origin_price.setText("原价：￥" + vipCenterData.vipPackageList.get(i).originPrice);
                        tv_item_vip_center_origin_price.setLineColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_c1c1c1));
                    }
                    if(vipCenterData.vipPackageList.get(i).originPrice.equals(vipCenterData.vipPackageList.get(i).discountPrice)) {
                        ll_origin_price.setVisibility(View.GONE);
                    }else {
                        ll_origin_price.setVisibility(View.VISIBLE);
                    }

                    //如果是首月优惠活动时间，首月优惠显示
                    if (!TextUtils.isEmpty(vipCenterData.vipPackageList.get(i).title) && vipCenterData.vipPackageList.get(i).title.length() > 2) {
                        String month1 = vipCenterData.vipPackageList.get(i).title;
                        // When the title contains "1个月" or "一个月" and isFirstBuy is true, the
                        // first-month label shows, the original-price panel is hidden again, and
                        // the price switches from discountPrice to vipPrice. This overrides what
                        // was set above.
                        if ((month1.contains("1个月") || month1.contains("一个月")) && vipCenterData.isFirstBuy) {
                            tv_item_vip_center_first_discount.setVisibility(View.VISIBLE);
                            ll_origin_price.setVisibility(View.GONE);
                            tv_item_vip_center_price.setText("￥" + vipCenterData.vipPackageList.get(i).vipPrice);
                        }
                    }


                    // The button label depends only on the first vipInfoList entry: a positive
                    // balance gives "续费" and anything else gives "购买", so every row gets the same
                    // label.
                    if (vipCenterData.vipInfoList.size() > 0 && vipCenterData.vipInfoList.get(0).balance > 0) {
                        tv_item_vip_center_pay.setText("续费");
                    } else {
                        tv_item_vip_center_pay.setText("购买");
                    }
                    tv_item_vip_center_pay.setOnClickListener(payClickListener);
                    viewIndexMap.put(tv_item_vip_center_pay, i);
                    payContainer.addView(payView);
                }
            }
        }
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    private SafeClickListener payClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            int iPrice = 0;
            // Indexes 0, 1 and 2 pass through unchanged; any other index, or a view missing from
            // the map, falls back to 0. Example: a fourth package row (index 3) reports 0.
            if (viewIndexMap.get(v) != null) {
                if (viewIndexMap.get(v) == 0) {
                    iPrice = 0;
                } else if (viewIndexMap.get(v) == 1) {
                    iPrice = 1;
                } else if (viewIndexMap.get(v) == 2) {
                    iPrice = 2;
                }
            }
            if (payListener != null) {
                payListener.onPaySelected(iPrice);
            }
        }
    };


    /**
     * Package-private callback; its int argument is the row index worked out in payClickListener.
     */
    interface PayListener {
        void onPaySelected(int type);
    }

}
