/*
 * Binds each map entry of the science main list into a reusable row view. The item layout is
 * inflated once per row and its child views are cached in a holder stored as the view's tag. On
 * every call, images and text are refilled from the entry at that position.
 */
package com.cyvorio.rc.modules.science.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.MapList;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

public class ScienceMainAdapter extends SingleTypeAdapter<MapList.MapItem> {

    public ScienceMainAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows come back with their holder in the tag, so findViewById runs only when a
        // row is first inflated.
        ScienceMainViewHolder vh = null;
        if (convertView == null) {
            vh = new ScienceMainViewHolder();
            convertView = View.inflate(mContext, R.layout.layout_science_main_item, null);
            vh.background = (ImageView) convertView.findViewById(R.id.iv_science_main_item_bg);
            vh.backgroundIcon = (ImageView) convertView.findViewById(R.id.iv_science_main_item_bg_icon);
            vh.medal = (ImageView) convertView.findViewById(R.id.iv_science_main_item_medal);
            vh.name = (TextView) convertView.findViewById(R.id.tv_science_main_item_name);
            vh.description = (TextView) convertView.findViewById(R.id.tv_science_main_item_description);
            vh.coin = (TextView) convertView.findViewById(R.id.tv_science_coin);
            vh.star = (TextView) convertView.findViewById(R.id.tv_science_star);
            vh.online = (TextView) convertView.findViewById(R.id.tv_science_online);
            convertView.setTag(vh);
        } else {
            vh = (ScienceMainViewHolder) convertView.getTag();
        }

        MapList.MapItem item = getItem(position);
        // The background is drawn with 6dp rounded corners through the displayer, and the grey
        // rounded drawable is passed as its placeholder.
        ImageLoader.getInstance().loadImage(item.backgroundUrl,
                new RoundedImageDisplayer(vh.background, DensityUtils.dip2px(6.0F)), R.drawable.bg_corner_6_e5e5e5, null);
        ImageLoader.getInstance().loadImage(item.iconUrl, vh.backgroundIcon, 0);
        // The medal is shown only for completed entries. Both branches set visibility because a
        // recycled row may still carry the previous entry's state. GONE also removes the medal's
        // space from the layout.
        if (item.completed) {
            vh.medal.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(item.medalUrl, vh.medal, 0);
        } else {
            vh.medal.setVisibility(View.GONE);
        }
        vh.name.setText(item.name);
        vh.description.setText(item.description);
        // Progress is shown as earned over total; for example, coins 3 and totalCoins 10 give
        // "3/10".
        vh.coin.setText(item.coins + "/" + item.totalCoins);
        vh.star.setText(item.star + "/" + item.totalStar);

        return convertView;
    }

    /**
     * Caches one row's child views; one instance lives in each inflated row's tag.
     */
    private class ScienceMainViewHolder {
        public ImageView background;
        public ImageView backgroundIcon;
        public ImageView medal;
        public TextView name;
        public TextView description;
        public TextView coin;
        public TextView star;
        public TextView online;
    }
}
