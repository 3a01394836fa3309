/*
 * Supplies the pages of a swipeable card pager, one per package in the PackageListInfo given at
 * construction. instantiateItem inflates each page fresh and fills it with the title, friend
 * avatars, contained maps or plot, description lines, cover and prices. It then adds the page to
 * the container and returns the view as its own key, which isViewFromObject checks by identity and
 * destroyItem removes. Because getItemPosition answers POSITION_NONE, notifyDataSetChanged
 * rebuilds every page. The exchangeMode flag switches the button text and prices between cash
 * purchase and study-card exchange.
 */
package com.cyvorio.rc.modules.payment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.text.HtmlUtils;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.PackageListInfo;
import com.cyvorio.rc.modules.payment.PaymentHelper;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

/**
 * 卡片式地图包列表适配器
 */
public class PaymentCardAdapter extends PagerAdapter {

	/**
	 * Read on every page build and may be null, which getCount treats as zero pages.
	 */
	private PackageListInfo data;
	private Context context;
	private boolean exchangeMode = false;
	/**
	 * Must be set through setListener before a user can tap an unbought page's button, because the
	 * click handler calls it directly.
	 */
	private OnMapBuyListener listener;

	public PaymentCardAdapter(Context context, PackageListInfo data, boolean exchangeMode) {
		this.data = data;
		this.context = context;
		this.exchangeMode = exchangeMode;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view returned by instantiateItem, so exactly that page is
		// detached.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// getCount returns zero under the same condition, so the pager does not ask for pages in
		// this state.
		if (data == null || data.items == null || data.items.size() == 0) {
			return super.instantiateItem(container, position);
		}
		// position indexes straight into items, so it must stay below getCount.
		final PackageListInfo.PackageItem item = data.items.get(position);
		View view = View.inflate(context, R.layout.layout_payment_idiom_map, null);
		TextView title = (TextView) view.findViewById(R.id.tv_map_title);
		TextView subTitle = (TextView) view.findViewById(R.id.tv_map_age);
		TextView desc = (TextView) view.findViewById(R.id.tv_map_desc);
		TextView buyTitle = (TextView) view.findViewById(R.id.tv_map_lock);
		ImageView mapCover = (ImageView) view.findViewById(R.id.iv_payment_item_bg);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_map_batch);
        LinearLayout layout_desc = (LinearLayout) view.findViewById(R.id.ll_map_desc_items);

		ImageView map_buy1 = (ImageView) view.findViewById(R.id.iv_map_buy1);
		ImageView map_buy2 = (ImageView) view.findViewById(R.id.iv_map_buy2);
		ImageView map_buy3 = (ImageView) view.findViewById(R.id.iv_map_buy3);
		TextView map_cnt = (TextView) view.findViewById(R.id.tv_map_cnt);
		bindPrices(view, item);
		// All three avatar slots are shown when the list has any entry. A slot loads only if a
		// friend exists at that index with a non-empty photo url, so a one-friend list fills just
		// the first slot.
		if (item.friends != null && !item.friends.isEmpty()) {
			map_buy1.setVisibility(View.VISIBLE);
			map_buy2.setVisibility(View.VISIBLE);
			map_buy3.setVisibility(View.VISIBLE);

			if (item.friends.get(0) != null && !TextUtils.isEmpty(item.friends.get(0).friendHeadPhoto)) {
				ImageLoader.getInstance().loadImage(item.friends.get(0).friendHeadPhoto, new RoundedImageDisplayer(map_buy1, 100), R.drawable.default_student_knowboxboy, null);
			}
			if (item.friends.size() >= 2 && item.friends.get(1) != null && !TextUtils.isEmpty(item.friends.get(1).friendHeadPhoto)) {
				ImageLoader.getInstance().loadImage(item.friends.get(1).friendHeadPhoto, new RoundedImageDisplayer(map_buy2, 100), R.drawable.default_student_knowboxboy, null);
			}
			if (item.friends.size() >= 3 && item.friends.get(2) != null && !TextUtils.isEmpty(item.friends.get(2).friendHeadPhoto)) {
				ImageLoader.getInstance().loadImage(item.friends.get(2).friendHeadPhoto, new RoundedImageDisplayer(map_buy3, 100), R.drawable.default_student_knowboxboy, null);
			}
		}
		// studentNum is concatenated as is, so 25 gives "25人已解锁".
		map_cnt.setText(item.studentNum + "人已解锁");
		title.setText(item.title);
		subTitle.setText(item.subTitle);
		// The container is emptied first so that only this item's map children appear.
		if (item.isBatchPackage) {
			layout.removeAllViews();
			layout.setVisibility(View.VISIBLE);
			if (item.productItems != null) {
				for (int i = 0; i < item.productItems.size(); ++i) {
					// 每张地图等分横向空间
					View items = View.inflate(context, R.layout.layout_payment_idiom_map_item, null);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT
					);
					lp.weight = 1;

					RelativeLayout parent = (RelativeLayout) items.findViewById(R.id.map_item_parent);
					parent.setLayoutParams(lp);

					ImageView iv_map_item_bg = (ImageView) items.findViewById(R.id.iv_map_item_bg);
					TextView item_text = (TextView) items.findViewById(R.id.tv_map_item_text);
					String url = item.productItems.get(i).bgImgUrl;

					ImageLoader.getInstance().loadImage(url, new RoundedImageDisplayer(iv_map_item_bg, DensityUtils.dip2px(3.0f)), 0, null);
					// Product titles are rendered as HTML, so any markup in them becomes styling.
					item_text.setText(HtmlUtils.fromHtml(item.productItems.get(i).productTitle));

					layout.addView(items);
				}
				// Set only when productItems is non-null; otherwise desc keeps the layout's
				// default text.
				desc.setText("包含" + item.productItems.size() + "张地图");
			}
		} else {
			layout.setVisibility(View.GONE);
			desc.setText(item.packagePlot);
		}
		layout_desc.removeAllViews();
		//描述信息拆分
		if (item.productDesc != null) {
			// Each line of productDesc becomes one HTML row, so "a\nb" gives two rows. split drops
			// trailing empty strings, so a final newline adds no empty row.
			String[] desc_inner = item.productDesc.split("\n");
			for (int i = 0; i < desc_inner.length; i++) {
				View v = View.inflate(context, R.layout.layout_payment_idiom_singlemap_desc_item, null);
				TextView innerTv = (TextView) v.findViewById(R.id.tv_single_map_desc_item);
				innerTv.setText(HtmlUtils.fromHtml(desc_inner[i]));

				layout_desc.addView(v);
			}
		}
		ImageLoader.getInstance().loadImage(item.backgroundUrl,
				new RoundedImageDisplayer(mapCover, 0, 0, 0), R.drawable.default_student, null);
		// A bought page gets grey text with no background and no click handler. The wording
		// differs for a package and for a single map.
		if (item.isBuy) {
			buyTitle.setBackgroundResource(0);
			buyTitle.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_black_c1c1c1));
			if (item.isBatchPackage) {
				buyTitle.setText("您已解锁该地图包");
			} else {
				buyTitle.setText("您已解锁该地图");
			}
			buyTitle.setOnClickListener(null);
		} else {
			if (!exchangeMode) {
				buyTitle.setBackgroundResource(R.drawable.bg_corner_5_red_ff6666);
				buyTitle.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
				if (item.withDiscount) {
					buyTitle.setText("折扣购买");
				} else {
					buyTitle.setText("购买");
				}
			} else {
				// In exchange mode only the text changes, so the button keeps the layout's own
				// background and colour.
				buyTitle.setText("兑换");
			}
			buyTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The page position is passed with the item so the listener knows which page
					// was tapped.
					listener.onBuy(item, position);
				}
			});
		}
		container.addView(view);
		return view;
	}

	/**
	 * Fills either the money price container or the study-card container of one page and hides the
	 * other.
	 */
	private void bindPrices(View view, PackageListInfo.PackageItem item) {
		View priceContainer = view.findViewById(R.id.price_container);
		View studyCardContainer = view.findViewById(R.id.study_card_price_container);

		if (!exchangeMode) {
			priceContainer.setVisibility(View.VISIBLE);
			studyCardContainer.setVisibility(View.GONE);

			HorizontalLineTextView originPrice = (HorizontalLineTextView) view.findViewById(R.id.origin_price_txt);
			TextView couponPrice = (TextView) view.findViewById(R.id.coupon_price_txt);

			// The struck-through original shows discountPrice. The line below shows the coupon
			// price when discounted and the VIP price otherwise.
			originPrice.setText(String.format(context.getString(R.string.origin_price), PaymentHelper.formatPrice(item.discountPrice)));
			originPrice.setLineColor(context.getResources().getColor(com.cyvorio.dotread.R.color.black_leap));

			if (item.withDiscount) {
				couponPrice.setText(String.format(context.getString(R.string.coupon_price),
						PaymentHelper.formatPrice(item.couponPrice)));
			} else {
				couponPrice.setText(String.format(context.getString(R.string.vip_price), PaymentHelper.formatPrice(item.vipPrice)));
			}
		} else {
			priceContainer.setVisibility(View.GONE);
			studyCardContainer.setVisibility(View.VISIBLE);

			HorizontalLineTextView originPrice = (HorizontalLineTextView) view.findViewById(R.id.origin_study_card_price_txt);
			TextView couponPrice = (TextView) view.findViewById(R.id.coupon_study_card_price_txt);

			String origin, coupon, vip;
			ImageSpan imgSpan = new ImageSpan(context, R.drawable.study_card_icon_small);
			int yellow = BaseApp.getAppContext().getResources().getColor(R.color.color_f2b746);

			// Prices are parsed and truncated, so "15.0" becomes "15". A non-numeric string makes
			// parseDouble throw.
			origin = "" + (int) Double.parseDouble(item.discountPrice);
			coupon = "" + (int) Double.parseDouble(item.couponPrice);
			vip = "" + (int) Double.parseDouble(item.vipPrice);

			// With origin "15", the text "直接兑换需x15张" has its "x" at index 5, which the card icon
			// replaces. The yellow span runs from 6 to 8 and covers only the digits "15".
			SpannableStringBuilder builder = new SpannableStringBuilder("直接兑换需x" + origin + "张");
			builder.setSpan(imgSpan, 5, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(
					new ForegroundColorSpan(yellow),
					6,
					6 + origin.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			originPrice.setText(builder);

			// VIP status comes from a per-user preference key and defaults to false.
			boolean isVip = PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false);
			// The grey strike line shows only when a cheaper price applies to this user or item;
			// otherwise it is transparent.
			if (isVip || item.withDiscount) {
				originPrice.setLineColor(context.getResources().getColor(R.color.color_9eabb9));
			} else {
				originPrice.setLineColor(Color.TRANSPARENT);
			}
			if (item.withDiscount) {
				// The longer prefix moves the icon to index 6, and the yellow digits run from 7 to
				// 7 plus the digit count.
				builder = new SpannableStringBuilder("限时特惠仅需x" + coupon + "张");
				builder.setSpan(imgSpan, 6, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				builder.setSpan(
						new ForegroundColorSpan(yellow),
						7,
						7 + coupon.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				couponPrice.setText(builder);
			} else {
				builder = new SpannableStringBuilder("超级会员仅需x" + vip + "张");
				builder.setSpan(imgSpan, 6, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				builder.setSpan(
						new ForegroundColorSpan(yellow),
						7,
						7 + vip.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				couponPrice.setText(builder);
			}
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		if (data == null || data.items == null || data.items.size() == 0) {
			return 0;
		}
		return data.items.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are not matched to data positions, so every page is destroyed and recreated on
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

	public void setListener(OnMapBuyListener listener) {
		this.listener = listener;
	}

	public interface OnMapBuyListener {
		void onBuy(PackageListInfo.PackageItem item, int position);
	}
}
