/*
 * Binds each VipProduct to a row showing its original price, a discount or member price, a
 * subtitle and a button whose text follows exchangeMode. Rows are reused through a holder kept in
 * the view tag.
 */
package com.cyvorio.rc.modules.payment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.VipProductList;
import com.cyvorio.rc.student.pk.R;

public class PkPriceAdapter extends BaseListAdapter<VipProductList.VipProduct> {


    private static class PkPriceHolder{
        TextView originPrice;
        TextView vipPrice;
        TextView openClassButton;
        TextView time;
    }

    /**
     * 为 true 时按钮显示“续期”，否则显示“购买”
     */
    private boolean exchangeMode;

    public PkPriceAdapter(Context context){
        super(context);
    }

    /**
     * Redraws the visible rows at once so their button text follows the new mode.
     */
    public void setExchangeMode(boolean exchangeMode){
        this.exchangeMode = exchangeMode;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PkPriceHolder holder;

        if(convertView == null){
            holder = new PkPriceHolder();
            convertView = View.inflate(mContext, R.layout.layout_payment_pk_item,null);
            holder.originPrice = (TextView) convertView.findViewById(R.id.tv_originPrice);
            holder.vipPrice = (TextView) convertView.findViewById(R.id.tv_vipPrice);
            holder.openClassButton = (TextView) convertView.findViewById(R.id.lav_open_class);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }else {
            holder = (PkPriceHolder) convertView.getTag();
        }
        holder.originPrice.setText("原价:\u00a5"+getItem(position).price);
        // Discounted products show couponPrice under a discount label; others show vipPrice under
        // a member label.
        if (getItem(position).discounted){
            holder.vipPrice.setText("折扣价:\u00a5" + getItem(position).couponPrice);
        } else {
            holder.vipPrice.setText("会员价:\u00a5" + getItem(position).vipPrice);
        }
        // The text is set in both branches so a recycled row never keeps the previous mode's
        // label.
        if (exchangeMode) {
            holder.openClassButton.setText("续期");
        } else {
            holder.openClassButton.setText("购买");
        }
        holder.time.setText(getItem(position).subTitle);
        return convertView;
    }

}
