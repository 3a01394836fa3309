/*
 * Renders a list of buyable map packages. Each row shows a cover sized to the screen width, an
 * optional promotion banner, the map count, a buy or exchange button and the prices. The
 * exchangeMode flag, fixed at construction, switches a row between cash purchase and study-card
 * exchange wording and pricing. Rows are recycled through a holder kept in the view tag, so every
 * item-dependent view is reset on each bind. Taps on an unbought item record an analytics event
 * and are passed to the listener set through setListener.
 */
package com.cyvorio.rc.modules.payment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.ProductPage;
import com.cyvorio.rc.modules.payment.PaymentHelper;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.HashMap;

public class MapPurchaseAdapter extends BaseListAdapter<ProductPage.ProductItem>{
	
	/**
	 * May stay null, in which case a tap only records the analytics event.
	 */
	private OnMapBuyClickListener listener;
    /**
     * When true, the buttons say exchange instead of buy, and prices appear as study-card counts
     * instead of money.
     */
    private boolean exchangeMode = false;

	public MapPurchaseAdapter(Context context, boolean exchangeMode) {
		super(context);
        this.exchangeMode = exchangeMode;
	}

	/**
	 * Click handlers read this field when tapped, so a listener set after rows are bound still
	 * receives taps.
	 */
	public void setListener(OnMapBuyClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MapPurchaseHolder holder = null;
		if (convertView == null) {
			holder = new MapPurchaseHolder();
			convertView = View.inflate(mContext, R.layout.layout_payment_maps_item, null);
			holder.buyPanel = (LinearLayout) convertView.findViewById(R.id.ll_map_buy_panel);
			holder.title = (TextView) convertView.findViewById(R.id.tv_map_title);
			holder.age = (TextView) convertView.findViewById(R.id.tv_map_age);
			holder.count = (TextView) convertView.findViewById(R.id.tv_map_count);
			holder.buyTitle = (TextView) convertView.findViewById(R.id.tv_map_buy_title);
			holder.background = (ImageView) convertView.findViewById(R.id.iv_payment_maps_item_bg);
			holder.rewardTitle = (TextView) convertView.findViewById(R.id.tv_map_reward_title);
			holder.rewardTime = (TextView) convertView.findViewById(R.id.tv_map_reward_time);
			holder.rewardPanel = (LinearLayout) convertView.findViewById(R.id.ll_map_reward_panel);
			holder.originPrice = (HorizontalLineTextView) convertView.findViewById(R.id.origin_price_txt);
			holder.couponPrice = (TextView) convertView.findViewById(R.id.coupon_price_txt);
			holder.priceContainer = convertView.findViewById(R.id.price_container);
			holder.studyCardContainer = convertView.findViewById(R.id.study_card_price_container);
			holder.studyCardOrigin = (HorizontalLineTextView) convertView.findViewById(R.id.origin_study_card_price_txt);
			holder.studyCardCoupon = (TextView) convertView.findViewById(R.id.coupon_study_card_price_txt);
			convertView.setTag(holder);
		} else {
			holder = (MapPurchaseHolder) convertView.getTag();
		}
		final ProductPage.ProductItem item = getItem(position);
        // The first three rows get their own placeholder drawables, and any later row falls back
        // to the first one.
        int default_map = R.drawable.pay_maps_map1_bg;
        if ( position == 0){
            default_map = R.drawable.pay_maps_map1_bg;
        }else if(position == 1){
            default_map = R.drawable.pay_maps_map2_bg;
        }else if(position == 2){
            default_map = R.drawable.pay_maps_map3_bg;
        }
		// The cover is the screen width minus 15dp on each side, and its height keeps a 720:341
		// ratio, computed in float. For a 1080px screen where 15dp is 45px, the width is 990 and
		// the height is 341*990/720 = 468.875, cast to 468.
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(15) * 2;
		holder.background.getLayoutParams().width = screenWidth;
		holder.background.getLayoutParams().height = (int)((float)341 * screenWidth / 720);

        //加载图片
        ImageLoader.getInstance().loadImage(item.backgroundUrl, new RoundedImageDisplayer(holder.background, 0,0,0), default_map, null);
		// The banner shows only for items that have a tag and are not bought. When adImage is
		// present it becomes a second line, and the title padding shrinks from 6dp to 3dp to make
		// room.
		if (!TextUtils.isEmpty(item.tag) && !item.bought) {
			holder.rewardPanel.setVisibility(View.VISIBLE);
			holder.rewardTitle.setText(item.tag);
			if (TextUtils.isEmpty(item.adImage)) {
				holder.rewardTitle.setPadding(0, com.solsabex.framework.utils.DensityUtils.dip2px(6), 0, 0);
				holder.rewardTime.setVisibility(View.GONE);
			} else {
				holder.rewardTitle.setPadding(0, com.solsabex.framework.utils.DensityUtils.dip2px(3), 0, 0);
				holder.rewardTime.setVisibility(View.VISIBLE);
				holder.rewardTime.setText(item.adImage);
			}
		} else {
			// The banner views are hidden explicitly because a recycled row may still show the
			// previous item's banner.
			holder.rewardPanel.setVisibility(View.GONE);
			holder.rewardTime.setVisibility(View.GONE);
			holder.rewardTitle.setVisibility(View.GONE);
		}
		holder.title.setText(item.title);
		holder.age.setText(item.subTitle);
		// A null or empty mapIds list clears the text so a recycled row's count does not linger;
		// three maps read "全部3张地图".
		if (item.mapIds != null && item.mapIds.size() > 0) {
			holder.count.setText("全部" + item.mapIds.size() + "张地图");
		} else {
			holder.count.setText("");
		}
		// A bought item gets a check icon to the right of its label, a grey background and no
		// click handler.
		if (item.bought) {
            if (exchangeMode) {
                holder.buyTitle.setText("已兑换该地图包");
            } else {
                holder.buyTitle.setText("已购买该地图包");
            }
			Drawable icon = mContext.getResources().getDrawable(R.drawable.bg_already_buy_icon);
			if (icon != null) {
				// setCompoundDrawables needs explicit bounds, so the icon is sized to its minimum
				// dimensions first.
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
				holder.buyTitle.setCompoundDrawables(null, null, icon, null);
				holder.buyTitle.setCompoundDrawablePadding(DensityUtils.dip2px(5));
			}
			holder.buyPanel.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_corner_20_black_c1c1c1));
			// Clearing the handler matters on recycled rows that still carry the handler of an
			// unbought item.
			holder.buyPanel.setOnClickListener(null);
		} else {
            if (!exchangeMode) {
                if (item.withDiscount) {
                    holder.buyTitle.setText("折扣购买");
                } else {
                    holder.buyTitle.setText("购买");
                }
            } else {
                holder.buyTitle.setText("兑换");
            }
			holder.buyPanel.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_corner_20_red_ff6666));
			// A new handler is set on each bind and captures this bind's position and item, so the
			// button reports the item shown most recently.
			holder.buyPanel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("click", String.valueOf(position));
					AnalyticsUtils.trackEvent("b_aoshu_purchase_6_12", map);
					if (listener != null) {
						listener.onBuy(item);
					}
				}
			});
		}
		
		// Runs on every bind, so the price views of a recycled row are always overwritten.
		bindPrices(holder, item);
		
		return convertView;
	}

	/**
	 * Cash mode shows discountPrice as the struck-through original, and below it the coupon price
	 * when discounted or else the VIP price. Exchange mode shows the same three prices as whole
	 * card counts.
	 */
	private void bindPrices(MapPurchaseHolder holder, ProductPage.ProductItem item) {
        if (!exchangeMode) {
            holder.priceContainer.setVisibility(View.VISIBLE);
            holder.studyCardContainer.setVisibility(View.GONE);
            holder.originPrice.setLineColor(mContext.getResources().getColor(com.rjsz.booksdk.R.color.white));
            holder.originPrice.setText(String.format(mContext.getString(R.string.origin_price), PaymentHelper.formatPrice(item.discountPrice)));
            if (item.withDiscount) {
                holder.couponPrice.setText(String.format(mContext.getString(R.string.coupon_price),
                        PaymentHelper.formatPrice(item.couponPrice)));
            } else {
                holder.couponPrice.setText(String.format(mContext.getString(R.string.vip_price), PaymentHelper.formatPrice(item.vipPrice)));
            }
        } else {
            holder.priceContainer.setVisibility(View.GONE);
            holder.studyCardContainer.setVisibility(View.VISIBLE);

            String origin, coupon, vip;
            ImageSpan imgSpan = new ImageSpan(mContext, R.drawable.study_card_icon_small);
            int orange = BaseApp.getAppContext().getResources().getColor(R.color.color_fc2f2d);

            // Prices arrive as numeric strings and are truncated, so "12.8" becomes "12". A string
            // that is not a number makes parseDouble throw.
            origin = "" + (int) Double.parseDouble(item.discountPrice);
            coupon = "" + (int) Double.parseDouble(item.couponPrice);
            vip = "" + (int) Double.parseDouble(item.vipPrice);

            // With origin "30" the text is "直接兑换需x30张". The image span replaces the "x" at index 5
            // with the card icon, and the colour span runs from 6 to 6+2+1 = 9, covering "30张".
            SpannableStringBuilder builder = new SpannableStringBuilder("直接兑换需x" + origin + "张");
            builder.setSpan(imgSpan, 5, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(
                    new ForegroundColorSpan(orange),
                    6,
                    6 + origin.length() + 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.studyCardOrigin.setText(builder);
            holder.studyCardOrigin.setLineColor(mContext.getResources().getColor(R.color.color_9eabb9));

            // VIP status is read from preferences under a key built from the current user name,
            // and defaults to false.
            boolean isVip = PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false);
            // The strike line is visible only when a lower price applies, for a VIP or a
            // discounted item; otherwise it is transparent.
            if (isVip || item.withDiscount) {
                holder.studyCardOrigin.setLineColor(mContext.getResources().getColor(com.rjsz.booksdk.R.color.white));
            } else {
                holder.studyCardOrigin.setLineColor(Color.TRANSPARENT);
            }
            if (item.withDiscount) {
                // The prefix is one character longer, so the icon is at index 6. With coupon "20"
                // the colour runs from 7 to 10, covering "20张".
                builder = new SpannableStringBuilder("限时特惠仅需x" + coupon + "张");
                builder.setSpan(imgSpan, 6, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(
                        new ForegroundColorSpan(orange),
                        7,
                        7 + coupon.length() + 1,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.studyCardCoupon.setText(builder);
            } else {
                // Same layout as the discount text, using the VIP count.
                builder = new SpannableStringBuilder("超级会员仅需x" + vip + "张");
                builder.setSpan(imgSpan, 6, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(
                        new ForegroundColorSpan(orange),
                        7,
                        7 + vip.length() + 1,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.studyCardCoupon.setText(builder);
            }
        }
	}

	class MapPurchaseHolder {
		public TextView title;
		public TextView age;
		public TextView count;
		public TextView buyTitle;
		public ImageView background;
		public TextView rewardTitle;
		public TextView rewardTime;
		public LinearLayout buyPanel;
		public LinearLayout rewardPanel;
		public HorizontalLineTextView originPrice;
		public TextView couponPrice;
		public View priceContainer;
		public View studyCardContainer;
		public TextView studyCardCoupon;
		public HorizontalLineTextView studyCardOrigin;
	}
	
	/**
	 * Receives the item of an unbought row whose button was tapped.
	 */
	public interface OnMapBuyClickListener {
		public void onBuy(ProductPage.ProductItem item);
	}

}
