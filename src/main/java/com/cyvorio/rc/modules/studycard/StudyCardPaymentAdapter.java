/*
 * Renders exchange-priced product cards in three layouts (normal, month and super month) by
 * overriding the inherited holder factories and bind methods. Each bind takes the item at its
 * position from the inherited items2 list and hides the decorative ropes on the first and last
 * cards. It picks the price and badge from the item's discount and VIP flags and passes buy clicks
 * to the inherited listener with the card's position. Super month cards also build a description
 * line from the inherited data object's user type and expiry time. Every price is shown as a study
 * card count built by buildCountLabel.
 */
package com.cyvorio.rc.modules.studycard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.VipProductInfo2;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.reading.adapter.PaymentItemAdapter;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.modules.util.EventStats;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;

public class StudyCardPaymentAdapter extends PaymentItemAdapter{
    public StudyCardPaymentAdapter(Context context, VipProductInfo2 info, int type) {
        super(context, info, type);
    }

    @Override
    protected RecyclerView.ViewHolder createCardHolder(ViewGroup parent) {
        // Inflated without a parent, so the content view's layout params come from the layout
        // file, and its parent there must be a FrameLayout for the cast to succeed.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.study_card_dialog_reading_payment_item, null);
        View content = itemView.findViewById(com.rjsz.booksdk.R.id.content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        // Writes the inherited single card height into the view's existing params object, which it
        // uses when first measured.
        params.height = singleCardHeight;
        return new CardViewHolder(itemView);
    }

    @Override
    protected RecyclerView.ViewHolder createMonthHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.study_card_dialog_reading_payment_month_item, null);
        View content = itemView.findViewById(com.rjsz.booksdk.R.id.content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        // Same pattern with the inherited month card height.
        params.height = monthCardHeight;
        return new MonthViewHolder(itemView);
    }

    @Override
    protected RecyclerView.ViewHolder createSuperMonthHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.study_card_dialog_reading_payment_super_month_item, null);
        View content = itemView.findViewById(com.rjsz.booksdk.R.id.content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        // Same pattern with the inherited super month card height.
        params.height = superCardHeight;
        return new SuperMonthViewHolder(itemView);
    }

    @Override
    protected void bindCard(CardViewHolder holder, final int position) {
        final VipProductInfo2.ProductItem productItem = items2.get(position);

        ImageLoader.getInstance().loadImage(productItem.backgroundUrl, holder.cardImg, 0);
        // The first card loses its top rope and top margin and takes a background rounded at the
        // top-right; month and super month cards use the top-left variant.
        if (position == 0) {
            holder.topRope.setVisibility(View.GONE);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) holder.content.getLayoutParams();
            p.topMargin = 0;
            holder.content.setLayoutParams(p);
            holder.content.setBackgroundResource(R.drawable.bg_corner_15_white_right_top);
        }
        // The last card drops its bottom rope; with a single item both ropes are hidden.
        if (position == items2.size() - 1) {
            holder.bottomRope.setVisibility(View.GONE);
        }

        // Discounted items show couponPrice under a red limited-time badge; all others show
        // vipPrice under a yellow super member badge.
        if (productItem.withDiscount) {
            // 特惠
            holder.finalPrice.setText(buildCountLabel(productItem.couponPrice));
            holder.priceDesc.setText("限时特惠");
            // -1 is 0xFFFFFFFF, opaque white; only normal cards set this badge text color.
            holder.priceDesc.setTextColor(-1);
            holder.priceDesc.setBackgroundResource(R.drawable.study_card_reading_card_bg_red);
            holder.originPrice.setLineColor(com.cyvorio.dotread.R.color.color_b39eabb9);
        } else if (productItem.isVip) {
            holder.finalPrice.setText(buildCountLabel(productItem.vipPrice));
            holder.priceDesc.setText("超级会员");
            holder.priceDesc.setBackgroundResource(R.drawable.study_card_reading_card_bg_yellow);
            holder.originPrice.setLineColor(com.cyvorio.dotread.R.color.color_b39eabb9);
        } else {
            holder.finalPrice.setText(buildCountLabel(productItem.vipPrice));
            holder.priceDesc.setText("超级会员");
            holder.priceDesc.setBackgroundResource(R.drawable.study_card_reading_card_bg_yellow);
            holder.originPrice.setLinePositionAndPadding(0.0F, HorizontalLineTextView.LinePosition.NONE);
        }

        // Reads "direct exchange needs N study cards" with N from discountPrice; e.g.
        // discountPrice 30 gives 直接兑换需30张学习卡.
        holder.originPrice.setText("直接兑换需" + productItem.discountPrice + "张学习卡");

        holder.desc.setVisibility(View.GONE);
        holder.buy.setText("兑换");
        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while no listener is set.
                if (listener != null) {
                    listener.onBuyClick(position);
                }
            }
        });
    }

    @Override
    protected void bindMonth(MonthViewHolder holder, final int position) {
        final VipProductInfo2.ProductItem productItem = items2.get(position);
        ImageLoader.getInstance().loadImage(productItem.backgroundUrl, holder.cardImg, 0);
        if (position == 0) {
            holder.topRope.setVisibility(View.GONE);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) holder.content.getLayoutParams();
            p.topMargin = 0;
            holder.content.setLayoutParams(p);
            holder.content.setBackgroundResource(R.drawable.bg_corner_15_white_left_top);
        }
        if (position == items2.size() - 1) {
            holder.bottomRope.setVisibility(View.GONE);
        }
        if (productItem.withDiscount) {
            // 特惠
            holder.finalPrice.setText(buildCountLabel(productItem.couponPrice));
            holder.priceDesc.setText("限时特惠");
            holder.priceDesc.setBackgroundResource(R.drawable.study_card_reading_card_bg_red);
            holder.originPrice.setLineColor(com.cyvorio.dotread.R.color.color_b39eabb9);
        } else if (productItem.isVip) {
            holder.finalPrice.setText(buildCountLabel(productItem.vipPrice));
            holder.priceDesc.setText("超级会员");
            holder.priceDesc.setBackgroundResource(R.drawable.study_card_reading_card_bg_yellow);
            holder.originPrice.setLineColor(com.cyvorio.dotread.R.color.color_b39eabb9);
        } else {
            holder.finalPrice.setText(buildCountLabel(productItem.vipPrice));
            holder.priceDesc.setText("超级会员");
            holder.priceDesc.setBackgroundResource(R.drawable.study_card_reading_card_bg_yellow);
            holder.originPrice.setLinePositionAndPadding(0.0F, HorizontalLineTextView.LinePosition.NONE);
        }
        holder.originPrice.setText("直接兑换需" + productItem.discountPrice + "张学习卡");
        holder.buy.setText("兑换");

        holder.desc.setVisibility(View.GONE);

        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBuyClick(position);
                }
            }
        });
    }

    @Override
    protected void bindSuperMonth(SuperMonthViewHolder holder, final int position) {
        final VipProductInfo2.ProductItem productItem = items2.get(position);
        ImageLoader.getInstance().loadImage(productItem.backgroundUrl, holder.cardImg, 0);

        // Set in both branches, so a recycled holder never keeps the marker state of a previous
        // item.
        if (productItem.isShowLimit) {
            holder.limited.setVisibility(View.VISIBLE);
        } else {
            holder.limited.setVisibility(View.GONE);
        }

        if (position == 0) {
            holder.topRope.setVisibility(View.GONE);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) holder.content.getLayoutParams();
            p.topMargin = 0;
            holder.content.setLayoutParams(p);
            holder.content.setBackgroundResource(R.drawable.bg_corner_15_white_left_top);
        }
        if (position == items2.size() - 1) {
            holder.bottomRope.setVisibility(View.GONE);
        }

        if (productItem.withDiscount) {
            // 特惠
            holder.finalPrice.setText(buildCountLabel(productItem.couponPrice));
            holder.priceDesc.setText("限时特惠");
            holder.priceDesc.setBackgroundResource(R.drawable.study_card_reading_card_bg_red);
            holder.originPrice.setLineColor(com.cyvorio.dotread.R.color.color_b39eabb9);
        } else if (productItem.isVip) {
            holder.finalPrice.setText(buildCountLabel(productItem.vipPrice));
            holder.priceDesc.setText("超级会员");
            holder.priceDesc.setBackgroundResource(R.drawable.study_card_reading_card_bg_yellow);
            holder.originPrice.setLineColor(com.cyvorio.dotread.R.color.color_b39eabb9);
        } else {
            holder.finalPrice.setText(buildCountLabel(productItem.vipPrice));
            holder.priceDesc.setText("超级会员");
            holder.priceDesc.setBackgroundResource(R.drawable.study_card_reading_card_bg_yellow);
            holder.originPrice.setLinePositionAndPadding(0.0F, HorizontalLineTextView.LinePosition.NONE);
        }
        holder.originPrice.setText("直接兑换需" + productItem.discountPrice + "张学习卡");
        // Takes the first value of splitTime on the expiry time; only user type 2 shows it, as the
        // remaining day count.
        int time = TimeFormatUtils.splitTime(data.superMonthCardExpireTime).get(0);
        int userType = data.superUserType;
        SpannableString priceString;
        // Type 1 shows a purchased, join-the-group message, type 2 a joined-group message with the
        // remaining days, and any other type appends an 80-card maximum to the product
        // description; each passes the pattern \d+, which matches runs of digits, with the
        // highlight colors.
        switch (userType) {
            case 1:
                priceString = AccountManager.highlightText(productItem.productDesc, "已购买，加群即可领取",
                        context3.getResources().getColor(com.cyvorio.dotread.R.color.color_ff3e3d),
                        context3.getResources().getColor(com.cyvorio.dotread.R.color.color_ff9f4a), "\\d+");
                holder.buy.setText("续购");
                break;
            case 2:
                priceString = AccountManager.highlightText(productItem.productDesc, "已加群，当前剩余" + time + "天",
                        context3.getResources().getColor(com.cyvorio.dotread.R.color.color_ff3e3d),
                        context3.getResources().getColor(com.cyvorio.dotread.R.color.color_ff9f4a), "\\d+");
                holder.buy.setText("续购");
                break;
            default:
                String descText = productItem.productDesc + "最多80张";
                priceString = AccountManager.highlightMatches(descText,
                        context3.getResources().getColor(com.cyvorio.dotread.R.color.color_ff3e3d), "\\d+");
                holder.buy.setText("购买");
                break;
        }
        holder.monthDesc.setText(priceString);

        holder.desc.setVisibility(View.GONE);

        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The statistics event is sent only when a listener exists, just before the
                    // click is forwarded.
                    EventStats.trackEventName("b_books_buycard_super");
                    listener.onBuyClick(position);
                }
            }
        });

        // Set last, so after every bind the button reads 兑换, whatever label the user-type switch
        // picked.
        holder.buy.setText("兑换");
    }

    /**
     * Formats a study card count as the number followed by the four-character unit 张学习卡.
     */
    private SpannableString buildCountLabel(int count) {
        SpannableString spannableString = new SpannableString(count + "张学习卡");
        // 末尾"张学习卡"四个字使用小号字体
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtils.dip2px(10.0F));
        // Start is length minus 4, so the span always covers the unit; e.g. count 30 gives
        // "30张学习卡", length 6, span 2 to 6. Inclusive flags extend it to text inserted at either
        // end.
        spannableString.setSpan(absoluteSizeSpan, spannableString.length() - 4,
                spannableString.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }
}
