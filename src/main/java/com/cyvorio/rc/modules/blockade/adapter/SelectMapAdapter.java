/*
 * Builds the rows of a map-selection list from BaseMapResult.MapInfo items, caching each row's
 * child views in a ViewHolder kept in the row's tag. getView inflates and sizes a row only when no
 * recycled view is given, then binds the data for every position. That data is the title, the
 * subtitle, the player and gold-coin texts, a finished/total count, a background loaded by URL,
 * and a medal looked up in the static medalIcons table.
 */
package com.cyvorio.rc.modules.blockade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.BaseMapResult;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.HashMap;

/**
 * 选择地图列表Adapter
 *
 */

public class SelectMapAdapter extends BaseListAdapter<BaseMapResult.MapInfo> {

    /**
     * Static lookup from a map id, as the strings "1" to "6", to a medal drawable. It is filled
     * once by the static block below and shared by every adapter instance.
     */
    public static final HashMap<String, Integer> medalIcons = new HashMap<String, Integer> ();
    static {
        medalIcons.put("1", R.drawable.icon_select_map_medal_starcrossing);
        medalIcons.put("2", R.drawable.icon_select_map_medal_rainforest);
        medalIcons.put("3", R.drawable.icon_select_map_medal_maze);
        medalIcons.put("4", R.drawable.icon_select_map_medal_underwater);
        medalIcons.put("5", R.drawable.icon_select_map_medal_iceworld);
        medalIcons.put("6", R.drawable.icon_select_map_medal_futureworld);
    }

    public SelectMapAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no row to recycle, so the layout is inflated and its child
        // views are looked up once and cached in a new ViewHolder.
        if (view == null) {
            view = View.inflate(context, R.layout.layout_select_map_item, null);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);

            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_select_map_item_title);
            viewHolder.tvSubTitle = (TextView) view.findViewById(R.id.tv_select_map_item_subTitle);
            viewHolder.tvPerson = (TextView) view.findViewById(R.id.tv_select_map_item_person);
            viewHolder.ivBackground = (ImageView) view.findViewById(R.id.iv_select_map_item_bg);
            viewHolder.ivMedal = (ImageView) view.findViewById(R.id.iv_select_map_item_medal);
            viewHolder.tvLock = (TextView) view.findViewById(R.id.tv_select_map_item_lock);
            viewHolder.layoutStar = (ViewGroup) view.findViewById(R.id.tv_select_map_item_star);
            viewHolder.tvFinished = (TextView) view.findViewById(R.id.tv_select_map_item_finished);
            viewHolder.tvTotal = (TextView) view.findViewById(R.id.tv_select_map_item_total);
            viewHolder.tvLeft = (TextView) view.findViewById(R.id.tv_select_map_item_left);

            // Background width is the screen width less 12dp, and height keeps a 616:260
            // width-to-height ratio. On a 1080px screen where 12dp is 36px, width is 1044 and
            // height is (int)(260 × 1044 / 616) = 440. Only new rows are sized here; recycled rows
            // keep their sizes.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            viewHolder.ivBackground.getLayoutParams().width = screenWidth - DensityUtils.dip2px(12.0F);
            viewHolder.ivBackground.getLayoutParams().height
                    = (int) (260.0F * viewHolder.ivBackground.getLayoutParams().width / 616.0F);
        } else {
            // A recycled row already carries its holder and sizing, so only the binding below
            // runs.
            viewHolder = (ViewHolder) view.getTag();
        }

        BaseMapResult.MapInfo mapInfo = getItem(i);
        viewHolder.tvTitle.setText(mapInfo.title);
        viewHolder.tvSubTitle.setText(mapInfo.subTitle);
        // Numeric fields are concatenated with fixed suffix labels, so a player count of 12 shows
        // as "12人已加入".
        viewHolder.tvPerson.setText(mapInfo.personCount+"人已加入");
        viewHolder.tvLeft.setText(mapInfo.goldCoins+"金币待领取");

        if (mapInfo.state == 0) {
        }

        // The slash sits on the finished text, so 3 of 5 reads "3/" in one view and "5" in the
        // next.
        viewHolder.tvFinished.setText(mapInfo.finishedNum+"/");
        viewHolder.tvTotal.setText("" + mapInfo.totalNum);

        // The background comes from mapInfo.imageUrl through the shared ImageLoader, with
        // default_student passed as the default resource argument.
        ImageLoader.getInstance().loadImage(mapInfo.imageUrl, new RoundedImageDisplayer(viewHolder.ivBackground, 0, 0, 0), R.drawable.default_student, null);
        // Both counts equal, including 0/0, counts as completed and shows the medal;
        // medalIcons.get returns null for an unknown mapId, and such a row shows no medal.
        if (mapInfo.finishedNum == mapInfo.totalNum && medalIcons.get(mapInfo.mapId) != null) {
            viewHolder.ivMedal.setImageResource(medalIcons.get(mapInfo.mapId).intValue());
        }else{
            // Resource id 0 clears the image, so a recycled row never keeps the medal of the map
            // it showed before.
            viewHolder.ivMedal.setImageResource(0);
        }

        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        public TextView tvTitle;
        public TextView tvSubTitle;
        public TextView tvPerson;
        public ImageView ivBackground;
        public ImageView ivMedal;
        public TextView tvLock;

        public ViewGroup layoutStar;
        public TextView tvFinished;
        public TextView tvTotal;
        public TextView tvLeft;
    }
}
