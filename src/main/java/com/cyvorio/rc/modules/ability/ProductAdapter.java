/*
 * List adapter that draws one row per VIP product, with the name, original price, a second price
 * and an action label. It reuses row views through a ViewHolder stored in the view tag. A renewal
 * flag set by the caller switches every row's label between "续费" and "购买".
 */
package com.cyvorio.rc.modules.ability;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.base.bean.VipProductInfo;
import com.cyvorio.rc.student.pk.R;

public class ProductAdapter extends SingleTypeAdapter<VipProductInfo.ProductItem> {

    /**
     * Read in getView, so a change shows the next time rows are drawn.
     */
    private boolean renewal;

    public ProductAdapter(Context context) {
        super(context);
    }

    public void setRenewal(boolean isRenewal) {
        renewal = isRenewal;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A new row is inflated only when there is no recycled view. Recycled views carry their
        // ViewHolder in the tag, so the child lookups run once per row view.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(mContext, R.layout.layout_ability_buy_product_item, null);

            holder.nameText = (TextView) convertView.findViewById(R.id.ability_product_name);
            holder.priceText = (TextView) convertView.findViewById(R.id.ability_product_price);
            holder.couponPriceText = (TextView) convertView.findViewById(R.id.ability_product_price_coupon);
            holder.actionText = (TextView) convertView.findViewById(R.id.ability_action_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VipProductInfo.ProductItem productItem = getItem(position);

        holder.nameText.setText(productItem.subTitle);
        holder.priceText.setText("原价：￥" + productItem.price);
        // Discounted products show the coupon price, and all others show the member price, both in
        // the same TextView.
        if (productItem.discounted)
            holder.couponPriceText.setText("折扣价：¥ " + productItem.couponPrice);
        else
            holder.couponPriceText.setText("会员价：¥ " + productItem.vipPrice);

        if (renewal) {
            holder.actionText.setText("续费");
        } else {
            holder.actionText.setText("购买");
        }

        return convertView;
    }

    class ViewHolder {
        public TextView nameText;
        public TextView priceText;
        public TextView couponPriceText;
        public TextView actionText;
    }
}
