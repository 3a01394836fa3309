/*
 * Renders a grid of VIP products, each row showing a struck-through original price, a discount or
 * member price, a subtitle and an optional hot tag. One position is highlighted by a different
 * background and swapped colours; setSelectedPosition changes it and redraws the grid. Every row's
 * clickable view shares the one listener given at construction and carries its position as a tag,
 * so the listener can tell which item was tapped.
 */
package com.cyvorio.rc.modules.payment.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.VipProductList;
import com.cyvorio.rc.student.pk.R;

public class PkGridAdapter extends BaseListAdapter<VipProductList.VipProduct> {

    private View.OnClickListener itemClickListener;

    /**
     * Starts at 1, so the second item is highlighted before any selection is made; with fewer than
     * two items none is.
     */
    private int selectedPosition = 1;

    public PkGridAdapter(Context context, View.OnClickListener itemClickListener) {
        super(context);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled through a holder kept in the convertView tag, so each bind below sets
        // every varying property again.
        ProductViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ProductViewHolder();
            convertView = View.inflate(context, R.layout.layout_payment_pk_grid_item, null);
            viewHolder.itemView = convertView.findViewById(R.id.id_choose_product);
            viewHolder.tagImage = (ImageView) convertView.findViewById(R.id.id_product_tag);
            viewHolder.originPriceText = (TextView) convertView.findViewById(R.id.tv_originPrice);
            viewHolder.vipPriceText = (TextView) convertView.findViewById(R.id.tv_vipPrice);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.discountOrVipText = (TextView) convertView.findViewById(R.id.id_discount_or_vip);
            viewHolder.backgroundImage = (ImageView) convertView.findViewById(R.id.id_background);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }
        viewHolder.originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.originPriceText.setText("原价:¥" + getItem(position).price);
        // Discounted items show couponPrice labelled as discount price; others show vipPrice
        // labelled as member price.
        if (getItem(position).discounted) {
            viewHolder.vipPriceText.setText("¥" + getItem(position).couponPrice);
            viewHolder.discountOrVipText.setText("(折扣价)");
        } else {
            viewHolder.vipPriceText.setText("¥" + getItem(position).vipPrice);
            viewHolder.discountOrVipText.setText("(会员价)");
        }
        viewHolder.timeText.setText(getItem(position).subTitle);
        // Flags 1 and 2 pick two levels of hot tag; any other value clears the image so a recycled
        // row loses its old tag.
        if (getItem(position).flag == 1) {
            viewHolder.tagImage.setImageResource(R.drawable.ic_payment_hot);
        } else if (getItem(position).flag == 2) {
            viewHolder.tagImage.setImageResource(R.drawable.ic_payment_very_hot);
        } else {
            viewHolder.tagImage.setImageDrawable(null);
        }
        // The selected row gets the selected background and swaps the time and price text colours
        // of an unselected row.
        if(position == selectedPosition){
            viewHolder.backgroundImage.setBackgroundResource(R.drawable.ic_payment_product_gb_select);
            viewHolder.timeText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_ff702a));
            viewHolder.vipPriceText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_339bfc));
            viewHolder.discountOrVipText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_339bfc));
        }else{
            viewHolder.backgroundImage.setBackgroundResource(R.drawable.ic_payment_product_bg);
            viewHolder.timeText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_339bfc));
            viewHolder.vipPriceText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_ff702a));
            viewHolder.discountOrVipText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_ff702a));
        }
        // The shared listener reads the position back from this tag key.
        viewHolder.itemView.setTag(com.cyvorio.exercise.R.id.id_item_view, position);
        viewHolder.itemView.setOnClickListener(itemClickListener);
        return convertView;
    }


    private static class ProductViewHolder {
        View itemView;
        ImageView tagImage;
        TextView originPriceText;
        TextView vipPriceText;
        TextView timeText;
        TextView discountOrVipText;
        ImageView backgroundImage;
    }


    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // A full redraw is needed so the previously selected row is repainted as unselected.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
