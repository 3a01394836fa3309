/*
 * Binds leaderboard rows: a rank number or, for ranks 1–3, a crown image; a photo with an optional
 * frame; a name colour and badge chosen by VIP type; the score; and the school. A boolean
 * preference is read on every bind, keyed by a fixed prefix plus the current account name. When it
 * is true, both the frame and all VIP decoration are turned off. The stripeBackground flag decides
 * whether each row panel gets a striped background.
 */
package com.cyvorio.rc.modules.blockade.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.student.pk.R;

public class RankListAdapter extends SingleTypeAdapter<HomeworkRankInfo.RankItem> {

    /**
     * When true, every row panel gets list_row_bg1; when false, the background resource is cleared
     * with 0.
     */
    private boolean stripeBackground = true;

    public RankListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_rank_list_item, null);
            holder = new RankHolder();
            holder.panel = (RelativeLayout) convertView.findViewById(R.id.rl_rank_item_panel);
            holder.indexText = (TextView) convertView
                    .findViewById(R.id.rank_list_item_index);
            holder.userIcon = (ImageView) convertView
                    .findViewById(R.id.rank_list_item_usericon);
            holder.userFrame = (ImageView) convertView
                    .findViewById(R.id.rank_list_item_user_frame);
            holder.tiaraImage = (ImageView) convertView
                    .findViewById(R.id.rank_list_item_tiara);
            holder.userNameText = (TextView) convertView.findViewById(R.id.rank_list_item_username);
            holder.vipBadge = convertView.findViewById(R.id.rank_list_item_isvip);
            holder.schoolText = (TextView) convertView.findViewById(R.id.rank_list_item_school);
            holder.scoreText = (TextView) convertView.findViewById(R.id.rank_list_item_score);
            holder.scoreHintText = (TextView) convertView.findViewById(R.id.rank_list_item_score_hint);
            convertView.setTag(holder);
        } else {
            holder = (RankHolder) convertView.getTag();
        }
        // Applied on every bind, so reused rows follow the current value of the flag.
        if (stripeBackground){
            holder.panel.setBackgroundResource(R.drawable.list_row_bg1);
        }else {
            holder.panel.setBackgroundResource(0);
        }


        HomeworkRankInfo.RankItem rankItem = getItem(position);
        // Always written, but visible only for ranks other than "1" to "3", which hide it and show
        // a crown image.
        holder.indexText.setText("" + rankItem.rank);
        if ("1".equals(rankItem.rank)) {
            holder.indexText.setVisibility(View.GONE);
            holder.tiaraImage.setVisibility(View.VISIBLE);
            holder.tiaraImage.setImageResource(R.drawable.rank_list_item_tiara_gold);
        } else if ("2".equals(rankItem.rank)) {
            holder.indexText.setVisibility(View.GONE);
            holder.tiaraImage.setVisibility(View.VISIBLE);
            holder.tiaraImage.setImageResource(R.drawable.rank_list_item_tiara_silver);
        } else if ("3".equals(rankItem.rank)) {
            holder.indexText.setVisibility(View.GONE);
            holder.tiaraImage.setVisibility(View.VISIBLE);
            holder.tiaraImage.setImageResource(R.drawable.rank_list_item_tiara_bronze);
        } else {
            holder.indexText.setVisibility(View.VISIBLE);
            holder.tiaraImage.setVisibility(View.GONE);
        }
        // Read on each bind. The key joins the fixed prefix with the account name, so each account
        // keeps its own setting, and the default is false.
        boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure" + AccountManager.getUserName(), false);
        // The frame appears only outside pure mode and when the frame URL is not empty; otherwise
        // the frame view is hidden.
        if (!isPure && !TextUtils.isEmpty(rankItem.headPhotoFrame)) {
            // The frame URL first passes through AccountManager.defaultIfEmpty and is then loaded
            // straight into the frame view, not through an ImageViewTarget.
            ImageLoader.getInstance().loadImage(AccountManager.defaultIfEmpty(rankItem.headPhotoFrame, 1), holder.userFrame, 0);
            holder.userFrame.setVisibility(View.VISIBLE);
        } else {
            holder.userFrame.setVisibility(View.GONE);
        }
        //是否显示会员
        if (!isPure && rankItem.isVip) {
            //显示会员
            holder.vipBadge.setVisibility(View.VISIBLE);
            // VIP type 1 sets the normal VIP badge, so a recycled row drops the super-VIP one;
            // types 2 and 3 set the super-VIP badge. Other types leave the name colour unchanged.
            switch (rankItem.vipType){
                case 1:
                    holder.vipBadge.setBackgroundResource(R.drawable.is_vip_img);
                    holder.userNameText.setTextColor(mContext.getResources().getColor(R.color.color_rank_deadline));
                    break;
                case 2:
                case 3:
                    holder.userNameText.setTextColor(0xffff0000);
                    holder.vipBadge.setBackgroundResource(R.drawable.super_vip_img);
                    break;
            }
        } else {
            //不显示
            holder.vipBadge.setVisibility(View.GONE);
            // Hides the badge and resets the name colour for non-VIP rows and in pure mode, so a
            // reused row that showed a VIP colour loses it.
            holder.userNameText.setTextColor(mContext.getResources().getColor(R.color.color_787878));
        }
        ImageLoader.getInstance().loadImage(rankItem.headPhoto, new ImageViewTarget(holder.userIcon),R.drawable.default_student, null);
        holder.userNameText.setText(rankItem.userName);
        // Concatenating with an empty string turns the integral score into text.
        holder.scoreText.setText("" + rankItem.integral);
        // The school text is written through bindSchool.
        bindSchool(holder.schoolText, rankItem);

        return convertView;
    }

    /**
     * An empty school clears the text, so a recycled row does not show another user's school.
     */
    public void bindSchool(TextView schoolText, HomeworkRankInfo.RankItem rankItem) {
        if (!TextUtils.isEmpty(rankItem.school)) {
            schoolText.setText(rankItem.school);
        } else {
            schoolText.setText("");
        }
    }

    class RankHolder {
        public RelativeLayout panel;
        public TextView indexText;
        public ImageView userIcon;
        public ImageView userFrame;
        public ImageView tiaraImage;
        public TextView userNameText;
        public View vipBadge;
        public TextView schoolText;
        public TextView scoreText;
        public TextView scoreHintText;
    }
}
