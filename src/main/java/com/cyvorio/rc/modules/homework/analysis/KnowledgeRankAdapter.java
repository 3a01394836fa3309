/*
 * Fills ranking rows for one section with an avatar, place, name, VIP and level icons, and right
 * rate. For the first three rows the place comes from the row position and shows as a gold, silver
 * or bronze icon; later rows take it from the entry's rank field. The current user's own entry is
 * coloured differently. Rows are recycled through a tagged holder, so every branch resets the
 * visibility and colours it changes.
 */
package com.cyvorio.rc.modules.homework.analysis;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.RankList2;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * 各个知识点的排行列表
 *
 */
public class KnowledgeRankAdapter extends BaseListAdapter<RankList2.RankEntry> {

    public KnowledgeRankAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RankViewHolder holder = null;
        if (view == null) {
            holder = new RankViewHolder();
            view = View.inflate(mContext, R.layout.layout_knowledge_rank_item, null);
            holder.panel = (LinearLayout) view.findViewById(R.id.ll_panel);
            holder.headerImage = (ImageView) view.findViewById(R.id.iv_header);
            holder.praiseIcon = (ImageView) view.findViewById(R.id.iv_praise_icon);
            holder.rankView = (TextView) view.findViewById(R.id.tv_rank);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.vipIcon = (ImageView) view.findViewById(R.id.iv_vip);
            holder.levelIcon = (ImageView) view.findViewById(R.id.tv_level);
            holder.rateText = (TextView) view.findViewById(R.id.tv_rate);
            holder.bottomLine = view.findViewById(R.id.v_bottom_line);
            holder.rateTitle = (TextView) view.findViewById(R.id.tv_rate_title);
            view.setTag(holder);
        } else {
            holder = (RankViewHolder) view.getTag();
        }
        RankList2.RankEntry itemData = getItem(i);
        // The avatar loads from headPhoto, with default_student passed as the default image.
        ImageLoader.getInstance().loadImage(itemData.headPhoto, new ImageViewTarget(holder.headerImage), R.drawable.default_student, null);
        // Medals follow position, not itemData.rank, so position 0 gets gold even if its rank
        // field differs. For example, position 4 hides the medal and shows its rank value as text.
        if (i == 0) {
            holder.praiseIcon.setVisibility(View.VISIBLE);
            holder.praiseIcon.setImageResource(R.drawable.icon_gold);
            holder.rankView.setVisibility(View.GONE);
        } else if (i == 1) {
            holder.praiseIcon.setVisibility(View.VISIBLE);
            holder.praiseIcon.setImageResource(R.drawable.icon_silver);
            holder.rankView.setVisibility(View.GONE);
        } else if (i == 2) {
            holder.praiseIcon.setVisibility(View.VISIBLE);
            holder.praiseIcon.setImageResource(R.drawable.icon_bronze);
            holder.rankView.setVisibility(View.GONE);
        } else {
            // Without this GONE, a recycled medal row reused for a later position would keep its
            // icon.
            holder.praiseIcon.setVisibility(View.GONE);
            holder.rankView.setVisibility(View.VISIBLE);
            holder.rankView.setText(itemData.rank + "");
        }
        holder.nameView.setText(itemData.userName);
        // Only an isVip value of -1 hides the VIP icon; any other value shows it.
        holder.vipIcon.setVisibility(itemData.isVip != -1 ? View.VISIBLE : View.GONE);
        // The level is passed to AppUtils.getLevelDrawableId in its string form to get the
        // drawable id.
        holder.levelIcon.setImageResource(AppUtils.getLevelDrawableId(itemData.level + ""));
        holder.rateText.setText(itemData.rightRate + "%");
        // Both rate texts are coloured in each branch, so a recycled highlighted row does not
        // carry its colour over to another student.
        if (itemData.isMyself) {
            holder.rateText.setTextColor(mContext.getResources().getColor(com.cyvorio.dotread.R.color.color_27b8f4));
            holder.rateTitle.setTextColor(mContext.getResources().getColor(com.cyvorio.dotread.R.color.color_27b8f4));
        } else {
            holder.rateText.setTextColor(mContext.getResources().getColor(com.cyvorio.dotread.R.color.color_90969e));
            holder.rateTitle.setTextColor(mContext.getResources().getColor(com.cyvorio.dotread.R.color.color_90969e));
        }
        return view;
    }

    static class RankViewHolder{
        public LinearLayout panel;
        public ImageView headerImage;
        public ImageView praiseIcon;
        public TextView rankView;
        public TextView nameView;
        public ImageView vipIcon;
        public ImageView levelIcon;
        public TextView rateText;
        public View bottomLine;
        public TextView rateTitle;
    }
}
