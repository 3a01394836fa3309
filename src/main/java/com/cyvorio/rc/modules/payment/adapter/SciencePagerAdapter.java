/*
 * Pages through science product packages in a ViewPager, inflating a fresh page for each position
 * of data.packages. Each page shows prices, up to three friend avatars, a title, either a row of
 * map cells for a batch package or a plain description, plot lines, a background and an unlock
 * button. setData replaces the list and, because getItemPosition returns POSITION_NONE, makes the
 * pager discard and rebuild every page. Tapping the button of an unbought package passes it and
 * its position to the OnPageClickListener.
 */
package com.cyvorio.rc.modules.payment.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.text.HtmlUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.ScienceProductList;
import com.cyvorio.rc.modules.payment.PaymentHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.widgets.RoundImageTarget;

public class SciencePagerAdapter extends PagerAdapter {

    private ScienceProductList data;
    private Context context;
    private OnPageClickListener buyListener;

    public SciencePagerAdapter(Context context, ScienceProductList data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view instantiateItem returned; pages are not kept, so a returning page is
        // inflated again.
        container.removeView((View) object);
    }

    public void setData(ScienceProductList data) {
        this.data = data;
        // Causes every page to be rebuilt, through getItemPosition below.
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // position must be below data.packages.size(), which getCount reports.
        final ScienceProductList.ScienceProduct productPackage = data.packages.get(position);
        View view = View.inflate(context, R.layout.layout_payment_idiom_map, null);
        TextView mapTitle = (TextView) view.findViewById(R.id.tv_map_title);
        TextView mapAge = (TextView) view.findViewById(R.id.tv_map_age);
        TextView mapDesc = (TextView) view.findViewById(R.id.tv_map_desc);
        TextView mapLock = (TextView) view.findViewById(R.id.tv_map_lock);
        ImageView map_bg = (ImageView) view.findViewById(R.id.iv_payment_item_bg);
        LinearLayout llMapBatch = (LinearLayout) view.findViewById(R.id.ll_map_batch);
        LinearLayout llMapDescItems = (LinearLayout) view.findViewById(R.id.ll_map_desc_items);
        final ImageView ivMapBuy1 = (ImageView) view.findViewById(R.id.iv_map_buy1);
        final ImageView ivMapBuy2 = (ImageView) view.findViewById(R.id.iv_map_buy2);
        final ImageView ivMapBuy3 = (ImageView) view.findViewById(R.id.iv_map_buy3);
        TextView tvMapBuy = (TextView) view.findViewById(R.id.tv_map_cnt);
        HorizontalLineTextView originPrice = (HorizontalLineTextView) view.findViewById(R.id.origin_price_txt);
        TextView couponPrice = (TextView)view.findViewById(R.id.coupon_price_txt);
        // The original price carries a strike line; the second line uses couponPrice when
        // withDiscount is set, else vipPrice, both via PaymentHelper.formatPrice and a format
        // string resource.
        originPrice.setText(String.format(context.getString(R.string.origin_price), PaymentHelper.formatPrice(productPackage.originPrice)));
        originPrice.setLineColor(context.getResources().getColor(com.cyvorio.dotread.R.color.black_leap));
        if (productPackage.withDiscount) {
            couponPrice.setText(String.format(context.getString(R.string.coupon_price), PaymentHelper.formatPrice(productPackage.couponPrice)));
        } else {
            couponPrice.setText(String.format(context.getString(R.string.vip_price), PaymentHelper.formatPrice(productPackage.vipPrice)));
        }
        // All three avatar views become visible once the list has one entry. The size checks keep
        // lookups inside the list, so with two friends only the first two load a photo and the
        // third keeps its layout content.
        if(productPackage.friends != null && !productPackage.friends.isEmpty()) {
            ivMapBuy1.setVisibility(View.VISIBLE);
            ivMapBuy2.setVisibility(View.VISIBLE);
            ivMapBuy3.setVisibility(View.VISIBLE);
            if(productPackage.friends.get(0) != null && !TextUtils.isEmpty(productPackage.friends.get(0).friendHeadPhoto)){
                ImageLoader.getInstance().loadImage(productPackage.friends.get(0).friendHeadPhoto, new RoundImageTarget(ivMapBuy1, 100), R.drawable.default_student_knowboxboy, null);
            }
            if(productPackage.friends.size() >= 2 && productPackage.friends.get(1) != null && !TextUtils.isEmpty(productPackage.friends.get(1).friendHeadPhoto)){
                ImageLoader.getInstance().loadImage(productPackage.friends.get(1).friendHeadPhoto, new RoundImageTarget(ivMapBuy2, 100), R.drawable.default_student_knowboxboy, null);
            }
            if(productPackage.friends.size() >= 3 && productPackage.friends.get(2) != null && !TextUtils.isEmpty(productPackage.friends.get(2).friendHeadPhoto)){
                ImageLoader.getInstance().loadImage(productPackage.friends.get(2).friendHeadPhoto, new RoundImageTarget(ivMapBuy3, 100), R.drawable.default_student_knowboxboy, null);
            }
        }
        // e.g. 42 gives "42人已解锁".
        tvMapBuy.setText(productPackage.studentNum + "人已解锁");
        mapTitle.setText(productPackage.title);
        mapAge.setText(productPackage.subTitle);
        // For a package, each map gets one cell in the batch row and the description becomes the
        // map count, e.g. 3 maps gives "包含3张地图". If productItems is null, the row is shown empty and the
        // description keeps its layout text.
        if (productPackage.isBatchPackage) {
            llMapBatch.removeAllViews();
            llMapBatch.setVisibility(View.VISIBLE);
            if (productPackage.productItems != null) {
                for (int i = 0; i < productPackage.productItems.size(); i++) {
                    View item = View.inflate(context, R.layout.layout_payment_idiom_map_item, null);
                    // Weight 1 with MATCH_PARENT is the LinearLayout convention for sharing space
                    // equally among siblings.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    RelativeLayout rlItemParent = (RelativeLayout) item.findViewById(R.id.map_item_parent);
                    rlItemParent.setLayoutParams(params);
                    ImageView ivItemBg = (ImageView) item.findViewById(R.id.iv_map_item_bg);
                    TextView tvItemText = (TextView) item.findViewById(R.id.tv_map_item_text);
                    String url = productPackage.productItems.get(i).bgImgUrl;
                    ImageLoader.getInstance().loadImage(url, new RoundImageTarget(ivItemBg, DensityUtils.dip2px(0)), 0, null);
                    // Product titles are parsed as HTML before display.
                    tvItemText.setText(HtmlUtils.fromHtml(productPackage.productItems.get(i).productTitle));
                    llMapBatch.addView(item);
                }
                mapDesc.setText("包含" + productPackage.productItems.size() + "张地图");
            }
        } else {
            llMapBatch.setVisibility(View.GONE);
            mapDesc.setText(productPackage.productDesc);
        }
        // The page is freshly inflated, so this only removes children the layout itself declares.
        llMapDescItems.removeAllViews();
        if(productPackage.packagePlot != null){
            // One row per line of packagePlot, e.g. "a\nb" gives two rows. String.split drops
            // trailing empty strings, so a final newline adds no row.
            String[] descItemps = productPackage.packagePlot.split("\n");
            for(int i = 0; i < descItemps.length; i++) {
                View descItem = View.inflate(context, R.layout.layout_payment_idiom_singlemap_desc_item, null);
                TextView itemText = (TextView)descItem.findViewById(R.id.tv_single_map_desc_item);
                itemText.setText(HtmlUtils.fromHtml(descItemps[i]));
                llMapDescItems.addView(descItem);
            }
        }
        ImageLoader.getInstance().loadImage(productPackage.backgroundUrl, new RoundImageTarget(map_bg,0,0,0), R.drawable.default_student, null);
        // Bought packages get no background, grey text and no listener; the label tells a map
        // package apart from a single map.
        if (productPackage.isBuy) {
            mapLock.setBackgroundResource(0);
            mapLock.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_black_c1c1c1));
            if (productPackage.isBatchPackage) {
                mapLock.setText("您已解锁该地图包");
            } else {
                mapLock.setText("您已解锁该地图");
            }
            mapLock.setOnClickListener(null);
        } else {
            // Unbought packages always get the red purchase button, labelled for discount purchase
            // when withDiscount is set.
            mapLock.setBackgroundResource(R.drawable.bg_corner_5_red_ff6666);
            mapLock.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
            if (productPackage.withDiscount) {
                mapLock.setText("折扣购买");
            } else {
                mapLock.setText("购买");
            }
            mapLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // buyListener is read at tap time, so setOnPageClickListener must be called
                    // before any tap.
                    buyListener.onPageClick(productPackage, position);
                }
            });
        }
        // Appended to the container; the same view is returned as the page key, which
        // isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as no longer valid, so after notifyDataSetChanged each one is
        // destroyed and instantiated again from the new data.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Null data or a null packages list gives zero pages rather than an exception.
        return data != null && data.packages != null ? data.packages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    public void setOnPageClickListener(OnPageClickListener buyListener) {
        this.buyListener = buyListener;
    }

    public interface OnPageClickListener {
        void onPageClick(ScienceProductList.ScienceProduct productPackage, int position);
    }
}
