/*
 * Renders class members as partner rows showing photo, name, level, points, a leader icon and a
 * selected marker driven by isFriend. Rows use the view-holder pattern, and the name colour and
 * vip icon depend on the per-user pure-mode preference, which is read on every bind.
 */
package com.cyvorio.rc.modules.classpk2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.PkRankInfo;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class PartnerListAdapter extends BaseListAdapter<PkRankInfo.MemberRank> {

    public PartnerListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PartnerViewHolder holder;
        if (convertView == null) {
            holder = new PartnerViewHolder();
            convertView = View.inflate(context, R.layout.layout_class_partner_list_item, null);
            holder.selectedIcon = convertView.findViewById(R.id.selected_icon);
            holder.headImage = (ImageView) convertView.findViewById(R.id.student_head_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.student_name_text);
            holder.vipIcon = convertView.findViewById(R.id.is_vip_img);
            holder.levelText = (TextView) convertView.findViewById(R.id.student_level_text);
            holder.integralText = (TextView) convertView.findViewById(R.id.student_integral_text);
            holder.leaderIcon = convertView.findViewById(R.id.is_leader_icon);
            convertView.setTag(holder);
        } else {
            holder = (PartnerViewHolder) convertView.getTag();
        }
        PkRankInfo.MemberRank item = getItem(position);
        ImageLoader.getInstance().loadImage(item.headPhoto, new ImageViewTarget(holder.headImage), R.drawable.default_student, null);
        holder.nameText.setText(item.userName);
        // Prefixing "" passes a String; setText with a bare int would be taken as a string
        // resource id.
        holder.levelText.setText("" + item.level);
        holder.integralText.setText("" + item.integral);
        holder.leaderIcon.setVisibility(item.isPresident ? View.VISIBLE : View.GONE);
        // The selected state is rebound on every row, so a recycled row does not keep an earlier
        // member's marker.
        holder.selectedIcon.setSelected(item.isFriend);

        boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure"+AppUtils.getUserId(),false);
        holder.vipIcon.setVisibility(isPure ? View.GONE : ((item.isVip ? View.VISIBLE : View.GONE)));
        // Pure mode drops the vip colour, so a vip friend shows in the friend colour and a vip
        // non-friend in grey; otherwise vip wins over friend, so the same vip friend gets the vip
        // colour.
        if (isPure){
            holder.nameText.setTextColor(item.isFriend ? Color.parseColor("#44cdfc")
                    : context.getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
        } else {
            holder.nameText.setTextColor(item.isVip ? context.getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666)
                    : (item.isFriend ? Color.parseColor("#44cdfc") : context.getResources().getColor(com.cyvorio.dotread.R.color.color_787878)));
        }
        return convertView;
    }

    /**
     * Caches one row's child views; stored as the row's tag.
     */
    class PartnerViewHolder {
        private View selectedIcon;
        private ImageView headImage;
        private View leaderIcon;
        private TextView nameText;
        private View vipIcon;
        private TextView levelText;
        private TextView integralText;
    }
}
