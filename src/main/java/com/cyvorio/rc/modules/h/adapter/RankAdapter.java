/*
 * Binds leaderboard rows. getView reuses a row through RankViewHolder and fills the rank marker,
 * avatar frame, VIP badge, name color, avatar, name, star count and school from one
 * RankList3.RankUser. Each visual is set in both branches of its check, so a recycled row does not
 * keep the previous user's look.
 */
package com.cyvorio.rc.modules.h.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.RankList3;
import com.cyvorio.rc.student.pk.R;

public class RankAdapter extends BaseListAdapter<RankList3.RankUser> {
    /**
     * Read on every bind; in the false branch, resource 0 removes any background the row panel
     * had.
     */
    private boolean highlightRow = true;

    public RankAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        RankViewHolder holder = null;
        // The holder goes into the view's tag so recycled rows skip the findViewById lookups.
        if (view == null) {
            view = View.inflate(context, R.layout.layout_star_rank_list_item, null);
            holder = new RankViewHolder();
            holder.panel = (RelativeLayout) view.findViewById(R.id.rl_rank_item_panel);
            holder.indexText = (TextView) view.findViewById(R.id.rank_list_item_index);
            holder.avatarView = (ImageView) view.findViewById(R.id.rank_list_item_usericon);
            holder.frameView = (ImageView) view.findViewById(R.id.rank_list_item_user_frame);
            holder.tiaraView = (ImageView) view.findViewById(R.id.rank_list_item_tiara);
            holder.usernameText = (TextView) view.findViewById(R.id.rank_list_item_username);
            holder.vipView = view.findViewById(R.id.rank_list_item_isvip);
            holder.schoolText = (TextView) view.findViewById(R.id.rank_list_item_school);
            holder.scoreText = (TextView) view.findViewById(R.id.rank_list_item_score);
            holder.scoreHintText= (TextView) view.findViewById(R.id.rank_list_item_score_hint);

            view.setTag(holder);
        } else {
            holder = (RankViewHolder) view.getTag();
        }

        if (highlightRow) {
            holder.panel.setBackgroundResource(R.drawable.list_row_bg1);
        } else {
            holder.panel.setBackgroundResource(0);
        }
        final RankList3.RankUser item = getItem(index);

        holder.indexText.setText(item.rank + "");
        // rank is compared as a string. Ranks "1", "2" and "3" replace the number with a gold,
        // silver or bronze tiara, and any other rank shows the number and hides the tiara.
        if ("1".equals(item.rank)) {
            holder.indexText.setVisibility(View.GONE);
            holder.tiaraView.setVisibility(View.VISIBLE);
            holder.tiaraView.setImageResource(R.drawable.rank_list_item_tiara_gold);
        } else if ("2".equals(item.rank)) {
            holder.indexText.setVisibility(View.GONE);
            holder.tiaraView.setVisibility(View.VISIBLE);
            holder.tiaraView.setImageResource(R.drawable.rank_list_item_tiara_silver);
        } else if ("3".equals(item.rank)) {
            holder.indexText.setVisibility(View.GONE);
            holder.tiaraView.setVisibility(View.VISIBLE);
            holder.tiaraView.setImageResource(R.drawable.rank_list_item_tiara_bronze);
        } else {
            holder.indexText.setVisibility(View.VISIBLE);
            holder.tiaraView.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats null and "" alike, so a user without a frame URL gets the frame
        // hidden instead of a stale image from a recycled row.
        if (!TextUtils.isEmpty(item.headPhotoFrame)) {
            holder.frameView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(item.headPhotoFrame,holder.frameView,0);
        } else {
            holder.frameView.setVisibility(View.GONE);
        }

        // rankLevel 1 gets the normal VIP badge, while 2 and 3 get the super VIP badge and a red
        // name. For a VIP with any other rankLevel, the badge is shown but its image and the name
        // color are left as the row last had them.
        if(item.isVip) {
            holder.vipView.setVisibility(View.VISIBLE);
            switch (item.rankLevel) {
                case 1://普通vip
                    holder.vipView.setBackgroundResource(R.drawable.is_vip_img);
                    holder.usernameText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                    break;
                case 2://超级vip
                case 3:
                    holder.vipView.setBackgroundResource(R.drawable.super_vip_img);
                    holder.usernameText.setTextColor(Color.RED);
                    break;
            }
        } else{
            holder.vipView.setVisibility(View.GONE);
            holder.usernameText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
        }

        // default_student is passed as the fallback image for the avatar load.
        ImageLoader.getInstance().loadImage(item.headPhoto,
                holder.avatarView, R.drawable.default_student);
        holder.usernameText.setText(item.userName);

        holder.scoreText.setText("" + item.starCount);
        bindSchool(holder.schoolText, item);

        return view;
    }

    /**
     * An empty school clears the text, so a recycled row does not show the previous
     * user's school.
     */
    public void bindSchool(TextView textView, RankList3.RankUser item) {
        if (!TextUtils.isEmpty(item.school)) {
            textView.setText(item.school);
        } else {
            textView.setText("");
        }
    }

    class RankViewHolder {
        public RelativeLayout panel;
        public TextView indexText;
        public ImageView avatarView;
        public ImageView frameView;
        public ImageView tiaraView;
        public TextView usernameText;
        public View vipView;
        public TextView schoolText;
        public TextView scoreText;
        public TextView scoreHintText;
    }
}
