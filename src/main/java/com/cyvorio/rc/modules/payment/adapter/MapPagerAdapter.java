/*
 * Binds product data onto a fixed list of caller-built page views for a ViewPager, one page per
 * product at the same index. instantiateItem fills each page's title, description lines, friend
 * avatars, background and unlock button, and hands the price area to bindPrices, which shows
 * either money prices or study-card counts depending on studyCardMode. Pages are reused rather
 * than inflated, so each bind resets the parts that vary. Tapping the button of a page not yet
 * bought passes the product and its position to the MapSelectListener set through setBuyListener.
 */
package com.cyvorio.rc.modules.payment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.text.HtmlUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.ProductListResult2;
import com.cyvorio.rc.modules.payment.PaymentHelper;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.widgets.RoundImageTarget;

import java.util.HashMap;
import java.util.List;

public class MapPagerAdapter extends PagerAdapter {

    /**
     * data.products is indexed by the same position as pageViews, so it must hold at least
     * getCount() entries.
     */
    private ProductListResult2 data;
    private MapSelectListener buyListener;
    /**
     * Owned by the caller and never rebuilt here; its size is the page count. destroyItem only
     * detaches a view, so the same view is bound again if its page returns.
     */
    private List<View> pageViews;
    private Context context;
    private boolean studyCardMode = false;

    public MapPagerAdapter(Context context, List<View> views, ProductListResult2 data, boolean studyCardMode) {
        this.data = data;
        this.pageViews = views;
        this.context = context;
        this.studyCardMode = studyCardMode;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the stored view rather than the passed object; they are the same view because
        // instantiateItem returns pageViews.get(position).
        container.removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ProductListResult2.Product product = data.products[position];
        View view = pageViews.get(position);
        TextView mapTitle = (TextView) view.findViewById(R.id.tv_map_title);
        TextView mapAge = (TextView) view.findViewById(R.id.tv_map_age);
        TextView mapDesc = (TextView) view.findViewById(R.id.tv_map_desc);
        TextView mapLock = (TextView) view.findViewById(R.id.tv_map_lock);
        ImageView map_bg = (ImageView) view.findViewById(R.id.iv_payment_item_bg);
        LinearLayout llMapDescItems = (LinearLayout) view.findViewById(R.id.ll_map_desc_items);
        final ImageView ivMapBuy1 = (ImageView) view.findViewById(R.id.iv_map_buy1);
        final ImageView ivMapBuy2 = (ImageView) view.findViewById(R.id.iv_map_buy2);
        final ImageView ivMapBuy3 = (ImageView) view.findViewById(R.id.iv_map_buy3);
        TextView tvMapBuy = (TextView) view.findViewById(R.id.tv_map_cnt);

        bindPrices(view, product);

        // Avatars appear only when the list has exactly three entries; any other size, null or
        // empty hides all three. An entry that is null or has no photo URL skips loading, so its
        // view keeps whatever image an earlier bind gave it.
        if(product.friends != null && !product.friends.isEmpty() && product.friends.size() == 3) {
            ivMapBuy1.setVisibility(View.VISIBLE);
            ivMapBuy2.setVisibility(View.VISIBLE);
            ivMapBuy3.setVisibility(View.VISIBLE);
            if(product.friends.get(0) != null && !TextUtils.isEmpty(product.friends.get(0).headPhoto)){
                ImageLoader.getInstance().loadImage(product.friends.get(0).headPhoto, new RoundImageTarget(ivMapBuy1, 100), R.drawable.default_student, null);
            }
            if(product.friends.get(1) != null && !TextUtils.isEmpty(product.friends.get(1).headPhoto)){
                ImageLoader.getInstance().loadImage(product.friends.get(1).headPhoto, new RoundImageTarget(ivMapBuy2, 100), R.drawable.default_student, null);
            }
            if(product.friends.get(2) != null && !TextUtils.isEmpty(product.friends.get(2).headPhoto)){
                ImageLoader.getInstance().loadImage(product.friends.get(2).headPhoto, new RoundImageTarget(ivMapBuy3, 100), R.drawable.default_student, null);
            }
        }else {
            ivMapBuy1.setVisibility(View.GONE);
            ivMapBuy2.setVisibility(View.GONE);
            ivMapBuy3.setVisibility(View.GONE);
        }
        // Shows the unlock count with a fixed suffix, e.g. 120 gives "120人已经解锁".
        tvMapBuy.setText(product.studentNum+"人已经解锁");
        mapTitle.setText(product.title);
        mapAge.setText(product.subTitle);
        // textDesc and its items are dereferenced without a null check.
        mapDesc.setText(product.textDesc.desc);
        // Cleared first because the page view is reused; without it each re-instantiation would
        // append another copy of the description lines.
        llMapDescItems.removeAllViews();
        for(int i = 0; i < product.textDesc.items.size(); i++) {
            View item = View.inflate(context, R.layout.layout_payment_singlemap_desc_item, null);
            TextView descLine = (TextView) item.findViewById(R.id.tv_single_map_desc_item);
            descLine.setText(HtmlUtils.fromHtml(product.textDesc.items.get(i)));
            llMapDescItems.addView(item);
        }
        ImageLoader.getInstance().loadImage(product.backgroundUrl, new RoundImageTarget(map_bg,0,0,0), R.drawable.default_student, null);
        if (product.isBuy) {
            // Resource 0 clears the button background, and the listener is cleared because a
            // reused view may still hold one from an earlier bind.
            mapLock.setBackgroundResource(0);
            mapLock.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_black_c1c1c1));
            mapLock.setText("您已解锁该地图");
            mapLock.setOnClickListener(null);
        } else {
            // Fires each time an unbought page is instantiated, not on a tap; the position is sent
            // 1-based, so page 0 reports "1".
            HashMap<String,String> map = new HashMap<>();
            map.put("click", String.valueOf(position + 1));
            AnalyticsUtils.trackEvent("b_aoshu_purchase_single", map);
            // Normal mode shows a red purchase button, labelled for discount purchase when
            // withDiscount is set; study-card mode shows an exchange button instead.
            if (!studyCardMode) {
                mapLock.setBackgroundResource(R.drawable.bg_corner_5_red_ff6666);
                mapLock.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
                if (product.withDiscount) {
                    mapLock.setText("折扣购买");
                } else {
                    mapLock.setText("购买");
                }
            } else {
                mapLock.setBackgroundResource(R.drawable.bg_corner_5_00baff);
                mapLock.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
                mapLock.setText("兑换");
            }

            mapLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // buyListener is read at tap time, so setBuyListener may be called after
                    // binding but must come before any tap.
                    buyListener.onBuyClick(product, position);
                }
            });
        }
        // Inserted at index 0 of the container rather than appended.
        container.addView(pageViews.get(position), 0);
        return pageViews.get(position);
    }

    /**
     * 设置价格显示
     * @param view
     * @param product
     */
    private void bindPrices(View view, final ProductListResult2.Product product) {
        View normalPrices = view.findViewById(R.id.price_container);
        View studyCardPrices = view.findViewById(R.id.study_card_price_container);
        if (!studyCardMode) {
            normalPrices.setVisibility(View.VISIBLE);
            studyCardPrices.setVisibility(View.GONE);
            HorizontalLineTextView originPrice = (HorizontalLineTextView) view.findViewById(R.id.origin_price_txt);
            originPrice.setLineColor(context.getResources().getColor(com.cyvorio.dotread.R.color.black_leap));
            TextView couponPrice = (TextView)view.findViewById(R.id.coupon_price_txt);
            originPrice.setText(String.format(context.getString(R.string.origin_price), PaymentHelper.formatPrice(product.discountPrice)));
            if (product.withDiscount) {
                couponPrice.setText(String.format(context.getString(R.string.coupon_price), PaymentHelper.formatPrice(product.couponPrice)));
            } else {
                couponPrice.setText(String.format(context.getString(R.string.vip_price), PaymentHelper.formatPrice(product.vipPrice)));
            }
        } else {
            normalPrices.setVisibility(View.GONE);
            studyCardPrices.setVisibility(View.VISIBLE);
            HorizontalLineTextView originPrice = (HorizontalLineTextView) view.findViewById(R.id.origin_study_card_price_txt);
            TextView couponPrice = (TextView)view.findViewById(R.id.coupon_study_card_price_txt);
            // 获取学习卡icon
            ImageSpan iconSpan = new ImageSpan(context, R.drawable.study_card_icon_small);
            // 价格颜色
            int priceColor = BaseApp.getAppContext().getResources().getColor(R.color.color_f2b746);

            // Price strings are parsed as doubles and truncated to whole card counts, e.g. "12.8"
            // gives "12"; Double.parseDouble throws on null or non-numeric text.
            String origin_Card_Price = (int) Double.parseDouble(product.discountPrice) + "";
            String coupon_Card_Price = (int) Double.parseDouble(product.couponPrice) + "";
            String vip_Card_Price = (int) Double.parseDouble(product.vipPrice) + "";

            SpannableStringBuilder sb = new SpannableStringBuilder("直接兑换需x" + origin_Card_Price + "张");
            // Offsets count characters of the fixed prefix: the icon replaces the "x" at index 5
            // and the colour covers the digits from index 6. For a count of 3 the text is
            // "直接兑换需x3张" and the colour spans 6 to 7.
            sb.setSpan(iconSpan, 5, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(priceColor), 6, 6 + origin_Card_Price.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            originPrice.setText(sb);
            originPrice.setLineColor(context.getResources().getColor(R.color.color_9eabb9));

            // The VIP flag is read from preferences under a key ending with the current user name.
            // The strike line stays visible for VIP users or discounted products; otherwise it
            // becomes transparent, overriding the colour set just above.
            boolean isVip = PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false);
            if (isVip || product.withDiscount) {
                originPrice.setLineColor(context.getResources().getColor(R.color.color_9eabb9));
            } else {
                originPrice.setLineColor(Color.TRANSPARENT);
            }

            if (product.withDiscount) {
                // This prefix is one character longer than the first line's, so the icon sits at
                // index 6 and the digits start at 7; both branches share that length. The same
                // ImageSpan object is attached to both builders.
                SpannableStringBuilder sb2 = new SpannableStringBuilder("限时特惠仅需x" + coupon_Card_Price + "张");
                sb2.setSpan(iconSpan, 6, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                sb2.setSpan(new ForegroundColorSpan(priceColor), 7, 7 + coupon_Card_Price.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                couponPrice.setText(sb2);
            } else {
                SpannableStringBuilder sb2 = new SpannableStringBuilder("超级会员仅需x" + vip_Card_Price + "张");
                sb2.setSpan(iconSpan, 6, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                sb2.setSpan(new ForegroundColorSpan(priceColor), 7, 7 + vip_Card_Price.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                couponPrice.setText(sb2);
            }
        }
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Works because each page's key object is its own view.
        return v == o;
    }

    public void setBuyListener(MapSelectListener buyListener) {
        this.buyListener = buyListener;
    }

    public interface MapSelectListener {
        void onBuyClick(ProductListResult2.Product product, int position);
    }
}
