/*
 * Shows a list of VIP products in a dialog and reports a tapped product to a listener. Callers
 * pass the list through setProducts and the listener through setOnProductSelectListener. The list
 * is copied into the adapter only in onViewCreatedImpl, so it must be supplied before the view is
 * built. ProductAdapter renders each row, choosing between a coupon price, a member price or the
 * plain discount price, and adds a per-day figure. A click on the rl_root view dismisses the
 * dialog.
 */
package com.cyvorio.rc.modules.graded.payment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.VipInfo;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;

import java.text.DecimalFormat;
import java.util.List;

public class ProductListDialog extends BaseDialog {

    /**
     * Read once, when the view is created; assigning a new list afterwards does not refresh the
     * adapter.
     */
    private List<VipInfo.VipProduct> products;
    /**
     * May be null, in which case row clicks are ignored.
     */
    private OnProductSelectListener productSelectListener;
    private ProductAdapter adapter;
    private boolean memberPrice;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_graded_payment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        ListView productListView = (ListView) view.findViewById(R.id.dialog_product_list);
        adapter = new ProductAdapter(getActivity());
        productListView.setAdapter(adapter);
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position is the row index in the adapter, so getItem(position) returns the
                // product drawn in the tapped row.
                if (productSelectListener != null) {
                    VipInfo.VipProduct product = adapter.getItem(position);
                    productSelectListener.onProductSelected(position, product);
                }
            }
        });


        // A null or empty list skips filling the adapter and leaves the list empty.
        if (products != null && products.size() > 0) {
            adapter.setItems(products);
            adapter.setMemberPrice(memberPrice);
        }
        productListView.requestLayout();

        View rootView = view.findViewById(R.id.rl_root);
        // The dismiss handler sits on rl_root; clicks handled by the ListView rows go to the item
        // listener instead.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setProducts(List<VipInfo.VipProduct> products) {
        this.products = products;
    }

    public void setOnProductSelectListener(OnProductSelectListener listener) {
        this.productSelectListener = listener;
    }

    public interface OnProductSelectListener {
        void onProductSelected(int position, VipInfo.VipProduct product);
    }

    /**
     * Binds VipProduct rows for the dialog's ListView, reusing recycled rows through a view holder
     * stored in the row's tag.
     */
    public static class ProductAdapter extends BaseListAdapter<VipInfo.VipProduct> {

        private boolean memberPrice;

        public ProductAdapter(Context context) {
            super(context);
        }

        public void setMemberPrice(boolean memberPrice) {
            this.memberPrice = memberPrice;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder;
            // A row is inflated only when no recycled view is passed in; the child lookups and the
            // line colour are done once here and cached in the holder.
            if (convertView == null) {
                holder = new ProductViewHolder();
                convertView = View.inflate(mContext, R.layout.layout_payment_graded_item, null);
                holder.discountPriceView = (TextView) convertView.findViewById(R.id.tv_discountPrice);
                holder.originPriceView = (HorizontalLineTextView) convertView.findViewById(R.id.tv_originPrice);
                holder.originPriceView.setLineColor(ContextCompat.getColor(mContext, R.color.color_b6c6d4));
                holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.buyView = (TextView) convertView.findViewById(R.id.lav_open_class);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.priceDescView = (TextView) convertView.findViewById(R.id.tv_price_desc);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }

            VipInfo.VipProduct item = getItem(position);
            // '#.#' keeps at most one decimal and drops a trailing zero: a quotient of 3.2666...
            // shows as 3.3, and 3.0 shows as 3.
            DecimalFormat df = new DecimalFormat("#.#");
            holder.descView.setText(item.subTitle);

            String dailyPriceDesc;

            int priceType = 0;  // 0：原价，1：折扣价，2：会员价
            // The first matching rule wins: withDiscount picks the coupon price even for a VIP,
            // and a non-VIP still gets the member-price layout when vipPrice differs from
            // discountPrice; example: withDiscount false, isVip false, vipPrice 88, discountPrice
            // 98 gives type 2, showing 88 with 98 in the line view.
            if (item.withDiscount) {
                priceType = 1;
            } else if (item.isVip) {
                priceType = 2;
            } else if (item.vipPrice != item.discountPrice) {
                priceType = 2;
            }

            // Every branch sets the visibility of both priceDescView and originPriceView, so a
            // recycled row never keeps the previous row's state.
            if (priceType == 1) {
                holder.discountPriceView.setText("\uffe5" + item.couponPrice);
                holder.priceDescView.setText("(\u6298\u6263\u4ef7)");
                holder.priceDescView.setVisibility(View.VISIBLE);
                holder.originPriceView.setVisibility(View.VISIBLE);
                // All three branches base the per-day figure on discountPrice divided by days, not
                // on the price shown in the row.
                dailyPriceDesc = "\u6bcf\u5929\u4ec5\u9700" + df.format(item.discountPrice / item.days) + "\u5143";
            } else if (priceType == 2) {
                holder.discountPriceView.setText("\uffe5" + item.vipPrice);
                holder.priceDescView.setText("(\u4f1a\u5458\u4ef7)");
                holder.priceDescView.setVisibility(View.VISIBLE);
                holder.originPriceView.setVisibility(View.VISIBLE);
                dailyPriceDesc = "\u6bcf\u5929\u4ec5\u9700" + df.format(item.discountPrice / item.days) + "\u5143";
            } else {
                holder.discountPriceView.setText("\uffe5" + item.discountPrice);
                holder.priceDescView.setVisibility(View.GONE);
                holder.originPriceView.setVisibility(View.GONE);
                dailyPriceDesc = "\u6bcf\u5929\u4ec5\u9700" + df.format(item.discountPrice / item.days) + "\u5143";
            }

            // Always shows discountPrice; only its visibility, set above, depends on the price
            // type.
            holder.originPriceView.setText("\uffe5" + item.discountPrice);

            // Replaces the subTitle set earlier, so the desc view ends up showing the per-day
            // text.
            holder.descView.setText(dailyPriceDesc);
            holder.buyView.setText("\u8d2d\u4e70");
            holder.timeView.setText(item.title);

            return convertView;
        }

        private static class ProductViewHolder {
            TextView discountPriceView;
            HorizontalLineTextView originPriceView;
            TextView descView;
            TextView buyView;
            TextView timeView;
            TextView priceDescView;
        }
    }
}
