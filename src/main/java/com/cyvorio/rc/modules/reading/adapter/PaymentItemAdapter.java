/*
 * Lists purchasable card products in a payment list, with three row layouts chosen by each item's
 * listType: 1 for a single card, 0 for a month card and anything else for a super month card. The
 * constructor picks one product list from the shared VipProductInfo2 and precomputes the three row
 * heights from the screen height. onCreateViewHolder applies a height to each new row, and
 * onBindViewHolder routes the holder to the matching bind method. The bind methods fill price,
 * labels and image the same way, and the month variants also read expiry data from the whole
 * VipProductInfo2; buy taps go to the listener as the bound position.
 */
package com.cyvorio.rc.modules.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.VipProductInfo2;
import com.cyvorio.rc.base.bean.VipProductInfo2.ProductItem;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.widgets.SimpleRecycleView;

import java.util.List;

@SuppressWarnings("deprecation")
public class PaymentItemAdapter extends SimpleRecycleView.ItemListAdapter {
    /**
     * Kept apart from the superclass context; used only to resolve colours in bindSuperMonth.
     */
    protected Context context3;
    /**
     * Whole product info; the month binds read expiry time and super user type from here, not from
     * the item.
     */
    protected VipProductInfo2 data;
    /**
     * Either monthCardList or productList of data, depending on the constructor type.
     */
    protected List<ProductItem> items2;
    protected OnBuyClickListener listener;
    /**
     * Row heights in pixels, computed once in the constructor and applied in the create-holder
     * methods.
     */
    protected int monthCardHeight, superCardHeight, singleCardHeight;

    public PaymentItemAdapter(Context context, VipProductInfo2 data, int type) {
        super(context);
        this.context3 = context;
        this.data = data;
        // Any type other than 0 selects productList, so 1 and every other value behave the same.
        if(type == 0){//  月卡
            this.items2 = data.monthCardList;
        }else{
            this.items2 = data.productList;
        }
        // card heights are scaled against a 1334px design height
        int i = DensityUtils.getScreenHeight((Activity) this.context);
        singleCardHeight = i * 226 / 1334;
        monthCardHeight = i * 280 / 1334;
        superCardHeight = i * 1076 / 1334;
        // items2 is already set at this point, so the list can draw from the first layout pass.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, so the bind methods only index items2 when it holds
        // items.
        return items2 == null || items2.size() <= 0 ? 0 : items2.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry falls back to type 1, the single-card row.
        return items2 != null && items2.get(position) != null ? items2.get(position).listType : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gives a card row, 0 a month row, and any other value (e.g. 2) a super month row,
        // so an unknown listType still gets the super month layout.
        return viewType == 1 ? createCardHolder(parent) : (viewType == 0 ? createMonthHolder(parent) : createSuperMonthHolder(parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class, which matches the class made in onCreateViewHolder for the
        // row's view type; the last branch casts, so it assumes a SuperMonthViewHolder.
        if (holder instanceof CardViewHolder) {
            bindCard((CardViewHolder) holder, position);
        } else if (holder instanceof MonthViewHolder) {
            bindMonth((MonthViewHolder) holder, position);
        } else {
            bindSuperMonth((SuperMonthViewHolder) holder, position);
        }
    }

    /**
     * Binds a single-card row; the position decides the rope and corner styling at the two ends of
     * the list.
     */
    protected void bindCard(CardViewHolder holder, final int position) {
        ProductItem productItem = items2.get(position);
        ImageLoader.getInstance().loadImage(productItem.backgroundUrl, holder.cardImg, 0);
        // The first row has no rope above it and no top margin, and gets a background rounded on
        // the top right.
        if (position == 0) {
            holder.topRope.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.content.getLayoutParams();
            layoutParams.topMargin = 0;
            holder.content.setLayoutParams(layoutParams);
            holder.content.setBackgroundResource(R.drawable.bg_corner_15_white_right_top);
        }
        // The last row has no rope below it; a one-item list hides both ropes.
        if (position == items2.size() - 1) {
            holder.bottomRope.setVisibility(View.GONE);
        }
        // withDiscount wins and shows couponPrice with the discount label; both other branches
        // show vipPrice with the member label, so isVip does not change the text.
        if (productItem.withDiscount) {
            holder.finalPrice.setText(productItem.couponPrice + "");
            holder.priceDesc.setText("(折扣价)");
        } else if (productItem.isVip) {
            holder.finalPrice.setText(productItem.vipPrice + "");
            holder.priceDesc.setText("(会员价)");
        } else {
            holder.finalPrice.setText(productItem.vipPrice + "");
            holder.priceDesc.setText("(会员价)");
        }
        // Line colour for the struck-through original price, which shows discountPrice after the
        // original-price prefix.
        holder.originPrice.setLineColor(com.cyvorio.dotread.R.color.color_b39bacbb);
        holder.originPrice.setText("原价￥" + productItem.discountPrice);
        holder.desc.setText(productItem.productDesc);
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps; position is the one captured when this row was bound.
        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBuyClick(position);
                }
            }
        });
    }

    /**
     * Like bindCard, but the first row is rounded on the top left and monthDesc reflects the
     * remaining month-card days.
     */
    protected void bindMonth(MonthViewHolder holder, int position) {
        final ProductItem productItem = items2.get(position);
        ImageLoader.getInstance().loadImage(productItem.backgroundUrl, holder.cardImg, 0);
        if (position == 0) {
            holder.topRope.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.content.getLayoutParams();
            layoutParams.topMargin = 0;
            holder.content.setLayoutParams(layoutParams);
            holder.content.setBackgroundResource(R.drawable.bg_corner_15_white_left_top);
        }
        if (position == items2.size() - 1) {
            holder.bottomRope.setVisibility(View.GONE);
        }
        if (productItem.withDiscount) {
            holder.finalPrice.setText(productItem.couponPrice + "");
            holder.priceDesc.setText("(折扣价)");
        } else if (productItem.isVip) {
            holder.finalPrice.setText(productItem.vipPrice + "");
            holder.priceDesc.setText("(会员价)");
        } else {
            holder.finalPrice.setText(productItem.vipPrice + "");
            holder.priceDesc.setText("(会员价)");
        }
        holder.originPrice.setLineColor(com.cyvorio.dotread.R.color.color_b39bacbb);
        holder.originPrice.setText("原价￥" + productItem.discountPrice);
        // The first element of the split expiry time is used as the remaining day count and is
        // cast to Integer, so splitTime must put an Integer there.
        List arrayList = TimeFormatUtils.splitTime(data.monthCardsExpireTime);
        int i = (Integer) arrayList.get(0);
        // With days left, the description gets an HTML suffix in #ff9f4a carrying the count (e.g.
        // 12) and the button shows the renewal label; with 0 or fewer, a fixed suffix is appended
        // as plain text.
        if (i > 0) {
            String message = productItem.productDesc + "<font color=\"#ff9f4a\">" + "已购买，当前剩余" + i + "天</font>";
            holder.monthDesc.setText(Html.fromHtml(message));
            holder.buy.setText("续购");
        } else {
            holder.monthDesc.setText(productItem.productDesc + "最多45张");
        }
        // desc holds subTitle here, while productDesc goes into monthDesc.
        holder.desc.setText(productItem.subTitle);
        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBuyClick(position);
                }
            }
        });
    }

    /**
     * Binds the super month row; unlike the other rows it toggles the limited badge and builds its
     * description from superUserType.
     */
    protected void bindSuperMonth(SuperMonthViewHolder holder, int position) {
        final ProductItem productItem = items2.get(position);
        ImageLoader.getInstance().loadImage(productItem.backgroundUrl, holder.cardImg, 0);
        // Set in both directions because a recycled holder may still carry the badge state of
        // another item.
        if(productItem.isShowLimit)
            holder.limited.setVisibility(View.VISIBLE);
        else
            holder.limited.setVisibility(View.GONE);

        if (position == 0) {
            holder.topRope.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.content.getLayoutParams();
            layoutParams.topMargin = 0;
            holder.content.setLayoutParams(layoutParams);
            holder.content.setBackgroundResource(R.drawable.bg_corner_15_white_left_top);
        }
        if (position == items2.size() - 1) {
            holder.bottomRope.setVisibility(View.GONE);
        }
        if (productItem.withDiscount) {
            holder.finalPrice.setText(productItem.couponPrice + "");
            holder.priceDesc.setText("(折扣价)");
        } else if (productItem.isVip) {
            holder.finalPrice.setText(productItem.vipPrice + "");
            holder.priceDesc.setText("(会员价)");
        } else {
            holder.finalPrice.setText(productItem.vipPrice + "");
            holder.priceDesc.setText("(会员价)");
        }
        holder.originPrice.setLineColor(com.cyvorio.dotread.R.color.color_b39bacbb);
        holder.originPrice.setText("原价￥" + productItem.discountPrice);
        // The day count i comes from superMonthCardExpireTime and appears in the text only for
        // superUserType 2.
        List arrayList = TimeFormatUtils.splitTime(data.superMonthCardExpireTime);
        int i = (Integer) arrayList.get(0);
        SpannableString spannableString = null;
        // Types 1 and 2 append a status text to productDesc, pass it to highlightText with a
        // second colour, and show the renewal label; any other value appends a fixed suffix and
        // shows the buy label. Every case colours runs of digits matching \d+.
        switch (data.superUserType){
            case 1:
                spannableString = AccountManager.highlightText(productItem.productDesc,
                        "已购买，加群即可领取",context3.getResources().getColor(com.cyvorio.dotread.R.color.color_ff3e3d),
                        context3.getResources().getColor(com.cyvorio.dotread.R.color.color_ff9f4a), "\\d+");
                holder.buy.setText("续购");
                break;
            case 2:
                spannableString = AccountManager.highlightText(productItem.productDesc,
                        "已加群，当前剩余" + i + "天",context3.getResources().getColor(com.cyvorio.dotread.R.color.color_ff3e3d),
                        context3.getResources().getColor(com.cyvorio.dotread.R.color.color_ff9f4a), "\\d+");
                holder.buy.setText("续购");
                break;
            default:
                spannableString = AccountManager.highlightMatches(productItem.productDesc + "最多80张",
                        context3.getResources().getColor(com.cyvorio.dotread.R.color.color_ff3e3d), "\\d+");
                holder.buy.setText("购买");
                break;
        }

        holder.monthDesc.setText(spannableString);
        holder.desc.setText(productItem.subTitle);
        // The analytics event fires only when a listener is set, just before the callback.
        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    AnalyticsUtils.trackEventName("b_books_buycard_super");
                    listener.onBuyClick(position);
                }
            }
        });
    }

    /**
     * Inflated with a null parent; content keeps the FrameLayout params from the layout, and they
     * are changed in place, which takes effect because the view has not been laid out yet.
     */
    protected RecyclerView.ViewHolder createCardHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_reading_payment_item, null);
        View content = view.findViewById(com.rjsz.booksdk.R.id.content);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        // The row gets a fixed, screen-scaled height in place of the layout's own height.
        lp.height = singleCardHeight;
        return new CardViewHolder(view);
    }

    protected RecyclerView.ViewHolder createMonthHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_reading_payment_month_item, null);
        View content = view.findViewById(com.rjsz.booksdk.R.id.content);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        lp.height = monthCardHeight;
        return new MonthViewHolder(view);
    }

    protected RecyclerView.ViewHolder createSuperMonthHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_reading_payment_super_month_item, null);
        View content = view.findViewById(com.rjsz.booksdk.R.id.content);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        lp.height = superCardHeight;
        return new SuperMonthViewHolder(view);
    }

    /**
     * Caches the views of a single-card row so bindCard does no lookups.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout content;
        public FrameLayout topRope;
        public FrameLayout bottomRope;
        public ImageView cardImg;
        public TextView finalPrice;
        public TextView priceDesc;
        public HorizontalLineTextView originPrice;
        public TextView desc;
        public TextView buy;
        public CardViewHolder(View view) {
            super(view);
            content = view.findViewById(com.rjsz.booksdk.R.id.content);
            topRope = view.findViewById(R.id.fl_top_rope);
            bottomRope = view.findViewById(R.id.fl_bottom_rope);
            cardImg = view.findViewById(R.id.card_img);
            finalPrice = view.findViewById(R.id.final_price);
            priceDesc = view.findViewById(R.id.price_desc);
            originPrice = view.findViewById(R.id.origin_pirce);
            desc = view.findViewById(R.id.desc);
            buy = view.findViewById(R.id.buy);
        }
    }

    /**
     * Same views as CardViewHolder plus monthDesc for the remaining-days text.
     */
    public static class MonthViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout content;
        public ImageView cardImg;
        public FrameLayout topRope;
        public FrameLayout bottomRope;
        public TextView finalPrice;
        public TextView priceDesc;
        public HorizontalLineTextView originPrice;
        public TextView monthDesc;
        public TextView desc;
        public TextView buy;
        public MonthViewHolder(View view) {
            super(view);
            content = view.findViewById(com.rjsz.booksdk.R.id.content);
            topRope = view.findViewById(R.id.fl_top_rope);
            bottomRope = view.findViewById(R.id.fl_bottom_rope);
            cardImg = view.findViewById(R.id.card_img);
            finalPrice = view.findViewById(R.id.final_price);
            priceDesc = view.findViewById(R.id.price_desc);
            originPrice = view.findViewById(R.id.origin_pirce);
            monthDesc = view.findViewById(R.id.month_desc);
            desc = view.findViewById(R.id.desc);
            buy = view.findViewById(R.id.buy);
        }
    }

    /**
     * Adds the limited badge to the month holder's set of views.
     */
    public static class SuperMonthViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout content;
        public FrameLayout topRope;
        public FrameLayout bottomRope;
        public ImageView limited;
        public ImageView cardImg;
        public TextView finalPrice;
        public TextView priceDesc;
        public HorizontalLineTextView originPrice;
        public TextView monthDesc;
        public TextView desc;
        public TextView buy;
        public SuperMonthViewHolder(View view) {
            super(view);
            content = view.findViewById(com.rjsz.booksdk.R.id.content);
            topRope = view.findViewById(R.id.fl_top_rope);
            bottomRope = view.findViewById(R.id.fl_bottom_rope);
            limited = view.findViewById(R.id.limited);
            cardImg = view.findViewById(R.id.card_img);
            finalPrice = view.findViewById(R.id.final_price);
            priceDesc = view.findViewById(R.id.price_desc);
            originPrice = view.findViewById(R.id.origin_pirce);
            monthDesc = view.findViewById(R.id.month_desc);
            desc = view.findViewById(R.id.desc);
            buy = view.findViewById(R.id.buy);
        }
    }

    /**
     * Receives the adapter position of the tapped row, which indexes items2.
     */
    public interface OnBuyClickListener {
        void onBuyClick(int position);
    }

    /**
     * Can be called after construction; bound rows read the field at tap time.
     */
    public void setListener(OnBuyClickListener listener) {
        this.listener = listener;
    }
}
