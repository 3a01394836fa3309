/*
 * Drives a RecyclerView of renewal products with single selection, using a richer row layout for
 * products flagged isRecommend. The constructor selects the first recommended product, or position
 * 0 when none is flagged. onBindViewHolder highlights the row whose position equals
 * selectedPosition. A row tap moves the selection, rebinds the old and new rows, and reports the
 * new position. A listener registered through setOnItemSelectListener is told the current
 * selection at once, and taps are ignored until one is set. Both row kinds apply the same price
 * rules and show a per-day price based on couponPrice.
 */
package com.cyvorio.rc.modules.graded.payment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.VipInfo;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;

import java.math.BigDecimal;
import java.util.List;

public class RenewProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as passed in and may be null, which getItemCount treats as an empty list.
     */
    private List<VipInfo.VipProduct> products;
    private LayoutInflater inflater;
    /**
     * Shared by binding and the click handler, and reported to the listener; it stays 0 when no
     * product is recommended.
     */
    private int selectedPosition;
    private Context context;

    private OnItemSelectListener itemSelectListener;

    public RenewProductAdapter(Context context, List<VipInfo.VipProduct> products) {
        this.products = products;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int size = products != null ? products.size() : 0;
        for (int i = 0; i < size; ++i) {
            // Stops at the first recommended product, so with recommended entries at 1 and 3 the
            // selection starts at 1.
            if (products.get(i).isRecommend) {
                selectedPosition = i;
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for recommended products; every other type, including
        // 0 for a null entry, gets the plain layout.
        if (viewType == 1) {
            return new RecommendViewHolder(inflater.inflate(R.layout.layout_graded_renew_product_recommend_item, parent, false));
        } else {
            return new ProductViewHolder(inflater.inflate(R.layout.layout_graded_renew_product_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VipInfo.VipProduct product = getProduct(position);
        // The per-day price uses couponPrice, rounded half-up to one decimal, so a quotient of
        // 3.25 becomes 3.3; the double is later concatenated, so a whole value prints as 3.0.
        BigDecimal decimal = new BigDecimal(product.couponPrice / product.days);
        double dailyPrice = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

        if (getItemViewType(position) == 1) {
            RecommendViewHolder h = (RecommendViewHolder) holder;

            h.timeView.setText(product.title);

            // The first matching rule wins: the coupon price for a discounted product, then the
            // member price for a VIP or when vipPrice differs from discountPrice, and otherwise
            // discountPrice with both labels hidden.
            if (product.withDiscount) {
                h.discountPriceView.setText("\uffe5" + product.couponPrice);
                h.priceDescView.setText("(\u6298\u6263\u4ef7)");
                h.priceDescView.setVisibility(View.VISIBLE);
                h.originPriceView.setVisibility(View.VISIBLE);
            } else if (product.isVip) {
                h.discountPriceView.setText("\uffe5" + product.vipPrice);
                h.priceDescView.setText("(\u4f1a\u5458\u4ef7)");
                h.priceDescView.setVisibility(View.VISIBLE);
                h.originPriceView.setVisibility(View.VISIBLE);
            } else if (product.vipPrice != product.discountPrice) {
                h.discountPriceView.setText("\uffe5" + product.vipPrice);
                h.priceDescView.setText("(\u4f1a\u5458\u4ef7)");
                h.priceDescView.setVisibility(View.VISIBLE);
                h.originPriceView.setVisibility(View.VISIBLE);
            } else {
                h.discountPriceView.setText("\uffe5" + product.discountPrice);
                h.priceDescView.setVisibility(View.GONE);
                h.originPriceView.setVisibility(View.GONE);
            }

            // The original-price view always shows discountPrice; only its visibility depends on
            // the branch above.
            h.originPriceView.setText("\u539f\u4ef7\uffe5" + product.discountPrice);
            h.originPriceView.setLineColor(ContextCompat.getColor(context, R.color.color_b6c6d4));

            h.descView.setText("\u6bcf\u5929\u4ec5\u9700" + dailyPrice + "\u5143");
            // A percentOff of 100 hides the icon and both price labels after the branch above
            // showed them, so this check must stay after that branch.
            if (product.withDiscount && product.percentOff == 100) {
                h.discountIconView.setVisibility(View.GONE);
                h.originPriceView.setVisibility(View.GONE);
                h.priceDescView.setVisibility(View.GONE);
            }
            // Splits percentOff into tens and units: 85 gives 8 and 5 and prints as 85 before the
            // suffix, while 80 drops the zero and prints 8.
            int integer = product.percentOff / 10;
            int decimal2 = product.percentOff % 10;
            if (decimal2 != 0) {
                h.discountView.setText(integer + String.valueOf(decimal2) + "\u6298");
            } else {
                h.discountView.setText(integer + "\u6298");
            }

            // The highlight follows selectedPosition, so rebinding a row is enough to update it.
            h.panel.setSelected(selectedPosition == position);
        } else {
            ProductViewHolder h = (ProductViewHolder) holder;

            h.timeView.setText(product.title);
            h.originPriceView.setLineColor(ContextCompat.getColor(context, R.color.color_b6c6d4));
            h.originPriceView.setText("\u539f\u4ef7\uffe5" + product.discountPrice);

            if (product.withDiscount) {
                h.discountPriceView.setText("\uffe5" + product.couponPrice);
                h.priceDescView.setText("(\u6298\u6263\u4ef7)");
                h.priceDescView.setVisibility(View.VISIBLE);
                h.originPriceView.setVisibility(View.VISIBLE);
            } else if (product.isVip) {
                h.discountPriceView.setText("\uffe5" + product.vipPrice);
                h.priceDescView.setText("(\u4f1a\u5458\u4ef7)");
                h.priceDescView.setVisibility(View.VISIBLE);
                h.originPriceView.setVisibility(View.VISIBLE);
            } else if (product.vipPrice != product.discountPrice) {
                h.discountPriceView.setText("\uffe5" + product.vipPrice);
                h.priceDescView.setText("(\u4f1a\u5458\u4ef7)");
                h.priceDescView.setVisibility(View.VISIBLE);
                h.originPriceView.setVisibility(View.VISIBLE);
            } else {
                h.discountPriceView.setText("\uffe5" + product.discountPrice);
                h.priceDescView.setVisibility(View.GONE);
                h.originPriceView.setVisibility(View.GONE);
            }

            h.descView.setText("\u6bcf\u5929\u4ec5\u9700" + dailyPrice + "\u5143");
            // Same rule for a percentOff of 100 as in the recommended row, minus the discount
            // icon, which this holder does not hold.
            if (product.withDiscount && product.percentOff == 100) {
                h.originPriceView.setVisibility(View.GONE);
                h.priceDescView.setVisibility(View.GONE);
            }
            h.panel.setSelected(selectedPosition == position);
        }

        // A new listener is set on every bind, replacing the one left from the row's previous
        // binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemSelectListener != null) {
                    int oldSelectedPosition = selectedPosition;
                    // getAdapterPosition gives the row's current position, which can differ from
                    // the position captured at bind time once items move.
                    selectedPosition = holder.getAdapterPosition();
                    // Both rows are rebound only when the selection changes, so the old highlight
                    // clears and the new one appears; re-tapping the selected row still notifies
                    // the listener.
                    if (selectedPosition != oldSelectedPosition) {
                        notifyItemChanged(oldSelectedPosition);
                        notifyItemChanged(selectedPosition);
                    }

                    itemSelectListener.onPositionSelected(selectedPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Expects position to be within the list; a null entry is treated as a plain row.
        VipInfo.VipProduct product = products.get(position);
        if (product == null) {
            return 0;
        } else {
            return product.isRecommend ? 1 : 0;
        }
    }

    public VipInfo.VipProduct getProduct(int position) {
        // Returns null for a missing list or a position past the end instead of throwing.
        if (products == null || position >= products.size()) {
            return null;
        } else {
            return products.get(position);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
        // Reports the current selection right away, so the caller learns the initially recommended
        // position without a tap.
        this.itemSelectListener.onPositionSelected(selectedPosition);
    }

    public interface OnItemSelectListener {
        void onPositionSelected(int position);
    }

    /**
     * Holder for plain rows; unlike the recommended holder, it has no discount text or icon.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout panel;
        TextView discountPriceView;
        HorizontalLineTextView originPriceView;
        TextView descView;
        TextView timeView;
        TextView priceDescView;

        private ProductViewHolder(View itemView) {
            super(itemView);

            panel = (RelativeLayout) itemView.findViewById(R.id.rl_graded_renew_panel);
            discountPriceView = (TextView) itemView.findViewById(R.id.tv_discountPrice);
            priceDescView = (TextView) itemView.findViewById(R.id.tv_price_desc);
            originPriceView = (HorizontalLineTextView) itemView.findViewById(R.id.tv_originPrice);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

    /**
     * Holder for recommended rows, adding the discount text and icon views to the plain row's set.
     */
    public static class RecommendViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout panel;
        TextView discountPriceView;
        HorizontalLineTextView originPriceView;
        TextView descView;
        TextView timeView;
        TextView discountView;
        TextView priceDescView;
        ImageView discountIconView;

        private RecommendViewHolder(View itemView) {
            super(itemView);

            panel = (RelativeLayout) itemView.findViewById(R.id.rl_graded_renew_panel);
            discountPriceView = (TextView) itemView.findViewById(R.id.tv_discountPrice);
            originPriceView = (HorizontalLineTextView) itemView.findViewById(R.id.tv_originPrice);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            discountView = (TextView) itemView.findViewById(R.id.tv_graded_renew_discount);
            priceDescView = (TextView) itemView.findViewById(R.id.tv_price_desc);
            discountIconView = (ImageView) itemView.findViewById(R.id.iv_graded_renew_discount);
        }
    }

}
