/*
 * Feeds ServantList.Servant items to the training plan grid as tiles with a fixed aspect ratio.
 * The hosting fragment sets the tile width through setItemWidth before attaching the adapter.
 * getCount pads an odd size to an even count. getView draws a real servant's art by its index
 * string, or a placeholder tile for a null item. Tile sizes are applied only when a view is
 * inflated; after that the view is reused through the ViewHolder tag.
 */
package com.cyvorio.rc.modules.idiom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.ServantList;
import com.cyvorio.rc.student.pk.R;

public class TrainingPlanAdapter extends BaseListAdapter<ServantList.Servant> {
    /**
     * Pixel width of one tile. It is zero until setItemWidth is called, so any view inflated
     * before then gets zero-sized images.
     */
    private float itemWidth;

    public TrainingPlanAdapter(Context context) {
        super(context);
    }

    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    }

    // Pad to an even count so the last grid row gets a placeholder item
    @Override
    public int getCount() {
        int count = super.getCount();
        // Example: 5 servants give a count of 6, while 4 stay 4 and 0 stays 0.
        if (count % 2 != 0) {
            count = count + 1;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_training_plan_gridview_item, null);
            holder.background = (ImageView) convertView.findViewById(R.id.background);
            holder.backgroundMask = (ImageView) convertView.findViewById(R.id.background_mask);
            holder.icon = (ImageView) convertView.findViewById(com.rjsz.booksdk.R.id.icon);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.new_icon);
            // Background, mask and icon all get width itemWidth and height width × 1.3733333. For
            // example, width 472 gives (int) 648.2 = 648. These params are set only here, so a
            // later width change affects only newly inflated views.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.background.getLayoutParams();
            params.width = (int) itemWidth;
            params.height = (int) (params.width * 1.3733333F);

            RelativeLayout.LayoutParams paramsMask = (RelativeLayout.LayoutParams) holder.backgroundMask.getLayoutParams();
            paramsMask.width = (int) itemWidth;
            paramsMask.height = (int) (paramsMask.width * 1.3733333F);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            params2.width = (int) itemWidth;
            params2.height = (int) (params2.width * 1.3733333F);

            holder.title = (TextView) convertView.findViewById(com.airbnb.lottie.R.id.title);
            holder.titleTips = (TextView) convertView.findViewById(R.id.title_tips);
            holder.studentCount = (TextView) convertView.findViewById(R.id.student_count);
            holder.studentCountDefault = (TextView) convertView.findViewById(R.id.student_count_default);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ServantList.Servant servant = getItem(position);
        if (servant != null) {
            // Each index handled here picks its own background and icon; the index strings are the
            // ones the fragment's click listener switches on.
            switch (servant.index) {
                case "1":
                    holder.background.setImageResource(R.drawable.training_plan_item_bg_train);
                    holder.icon.setImageResource(R.drawable.training_plan_item_bg_icon_train);
                    break;
                case "2":
                    holder.background.setImageResource(R.drawable.training_plan_item_bg_gmc);
                    holder.icon.setImageResource(R.drawable.training_plan_item_bg_icon_gmc);
                    break;
                case "3":
                    holder.background.setImageResource(R.drawable.training_plan_item_bg_idiom);
                    holder.icon.setImageResource(R.drawable.training_plan_item_bg_icon_idiom);
                    break;
                case "4":
                    holder.background.setImageResource(R.drawable.training_plan_item_bg_science);
                    holder.icon.setImageResource(R.drawable.training_plan_item_bg_icon_science);
                    break;
                case "6":
                    holder.background.setImageResource(R.drawable.training_plan_item_bg_sas);
                    holder.icon.setImageResource(R.drawable.training_plan_item_bg_icon_sas);
                    break;
                case "8":
                    holder.background.setImageResource(R.drawable.training_plan_item_bg_ablity);
                    holder.icon.setImageResource(R.drawable.training_plan_item_bg_icon_ability);
                    break;
            }

            holder.title.setText(servant.name);
            holder.titleTips.setText(servant.tips);
            holder.studentCount.setText(servant.studentNum + " 人已加入");

            // The coin badge takes priority over news: withCoins 1 shows the coin icon even when
            // news is set. Otherwise non-empty news shows the new icon, and with neither the badge
            // is hidden with GONE.
            if (servant.withCoins == 1) {
                holder.newIcon.setVisibility(View.VISIBLE);
                holder.newIcon.setImageResource(R.drawable.idiom_coin_icon);
            } else {
                if (!TextUtils.isEmpty(servant.news)) {
                    holder.newIcon.setVisibility(View.VISIBLE);
                    holder.newIcon.setImageResource(R.drawable.self_study_new_icon);
                } else {
                    holder.newIcon.setVisibility(View.GONE);
                }
            }

            // Both branches set both count views, so a recycled tile switches correctly between
            // the real count and the placeholder text.
            holder.studentCount.setVisibility(View.VISIBLE);
            holder.studentCountDefault.setVisibility(View.INVISIBLE);
        } else {
            // A null item gets default art, a fixed title and tips, "Coming Soon" in the default
            // count view, and no badge.
            holder.background.setImageResource(R.drawable.training_plan_item_bg_default);
            holder.icon.setImageResource(R.drawable.training_plan_item_bg_icon_default);
            holder.title.setText("敬请期待");
            holder.titleTips.setText("学习更多好玩的");
            holder.studentCountDefault.setText("Coming Soon");
            holder.newIcon.setVisibility(View.GONE);
            holder.studentCount.setVisibility(View.INVISIBLE);
            holder.studentCountDefault.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView background;

        public ImageView backgroundMask;

        public ImageView icon;

        public ImageView newIcon;

        public TextView title;

        public TextView titleTips;

        public TextView studentCount;

        public TextView studentCountDefault;
    }
}
