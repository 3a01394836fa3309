/*
 * Binds map package items into idiom main-list rows. Images load through ImageLoader, while text
 * and visibility follow each item's passed and packageEnable flags. Rows are recycled via a
 * ViewHolder kept in the view tag, so both branches of each check set the visibility of the views
 * they touch.
 */
package com.cyvorio.rc.modules.idiom.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.MapPackageList;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

public class MainItemAdapter extends BaseListAdapter<MapPackageList.MapPackageItem> {

    public MainItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_idiom_main_item, null);
            holder.background = convertView.findViewById(R.id.iv_idiom_main_item_bg);
            holder.backgroundIcon = convertView.findViewById(R.id.iv_idiom_main_item_bg_icon);
            holder.medal = convertView.findViewById(R.id.iv_idiom_main_item_medal);
            holder.name = convertView.findViewById(R.id.tv_idiom_main_item_name);
            holder.description = convertView.findViewById(R.id.tv_idiom_main_item_description);
            holder.progress = convertView.findViewById(R.id.tv_idiom_main_item_progress);
            holder.progressLocked = convertView.findViewById(R.id.tv_idiom_main_item_progress_locked);
            holder.coin = convertView.findViewById(R.id.tv_idiom_main_item_coin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MapPackageList.MapPackageItem item = getItem(position);

        // The background goes through RoundedImageDisplayer with a 6dp corner radius converted to
        // pixels, and the bg_corner_6_e5e5e5 drawable is passed alongside.
        ImageLoader.getInstance().loadImage(item.backgroundUrl, new RoundedImageDisplayer(holder.background, DensityUtils.dip2px(6.0F)), R
                .drawable.bg_corner_6_e5e5e5, null);

        ImageLoader.getInstance().loadImage(item.bookIconUrl, holder.backgroundIcon, 0);

        // The medal appears only for passed packages, and its image is loaded only then. GONE lets
        // the layout reclaim the medal's space otherwise.
        if (item.passed) {
            holder.medal.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(item.medalIconUrl, holder.medal, 0);
        } else {
            holder.medal.setVisibility(View.GONE);
        }

        holder.name.setText(item.name);
        holder.description.setText(item.description);

        // Disabled packages hide the progress and coin text and show the locked label instead.
        // INVISIBLE keeps the positions, so enabled and disabled rows stay aligned.
        if (item.packageEnable) {
            holder.progress.setVisibility(View.VISIBLE);
            // Example: progress 3 and totalProgress 10 give "3/10", with the 10 wrapped in a font
            // tag of color #fedc00 that Html.fromHtml turns into a colored span.
            String progressHtml = item.progress + "/" + "<font color=\"#fedc00\">" + item.totalProgress + "</font>";
            holder.progress.setText(Html.fromHtml(progressHtml));

            holder.coin.setVisibility(View.VISIBLE);
            // A passed package shows the all-coins-gained string resource. Otherwise leftCoins
            // goes into a styled font tag placed before the fixed text.
            if (item.passed) {
                holder.coin.setText(context.getString(R.string.idiom_has_gain_all_coins));
            } else {
                String coinHtml = "<font style=\"font-weight:bold;\">" + item.leftCoins + "</font>" + "金币待领取";
                holder.coin.setText(Html.fromHtml(coinHtml));
            }

            holder.progressLocked.setVisibility(View.INVISIBLE);
        } else {
            holder.progress.setVisibility(View.INVISIBLE);
            holder.coin.setVisibility(View.INVISIBLE);
            holder.progressLocked.setVisibility(View.VISIBLE);
            holder.progressLocked.setText("未解锁");
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView background;
        public ImageView backgroundIcon;
        public ImageView medal;
        public TextView name;
        public TextView description;
        public TextView progress;
        public TextView progressLocked;
        public TextView coin;
    }
}
