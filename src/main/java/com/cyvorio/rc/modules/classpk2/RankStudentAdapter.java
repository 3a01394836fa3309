/*
 * Renders ranked class members as rows with photo, optional avatar frame, name, vip badge and
 * points, using the view-holder pattern. Frames, badges and vip name colours appear only when the
 * signed-in user's pure-mode preference is off; otherwise the row falls back to a grey name with
 * no frame or badge. The preference is read again on every bind, so a change shows on the next
 * redraw.
 */
package com.cyvorio.rc.modules.classpk2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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

public class RankStudentAdapter extends BaseListAdapter<PkRankInfo.MemberRank> {

    public RankStudentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankViewHolder holder;
        if (convertView == null) {
            holder = new RankViewHolder();
            convertView = View.inflate(context, R.layout.layout_rank_student_list_item, null);

            holder.headImage = (ImageView) convertView.findViewById(R.id.rank_student_head_image);
            holder.headFrame = (ImageView) convertView.findViewById(R.id.rank_student_head_frame);
            holder.leaderImage = (ImageView) convertView.findViewById(R.id.rank_students_leader_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.rank_student_name_text);
            holder.vipIcon = convertView.findViewById(R.id.rank_students_vip);
            holder.integralText = (TextView) convertView.findViewById(R.id.rank_integral_text);
            holder.fengText = (TextView) convertView.findViewById(R.id.feng_text);
            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
        }
        PkRankInfo.MemberRank item = getItem(position);

        // The photo is loaded only if the layout provides the head view.
        if (holder.headImage != null) {
            ImageLoader.getInstance().loadImage(item.headPhoto, new ImageViewTarget(holder.headImage), R.drawable.default_student, null);
        }
        holder.nameText.setText(item.userName);

        boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure"+AppUtils.getUserId(),false);
        // The frame shows only with pure mode off and a non-empty frame key, its URL built by
        // getFrameUrl with 1; any other case hides it, so a recycled row drops its earlier frame.
        if (!isPure && !TextUtils.isEmpty(item.headPhotoFrame)) {
            ImageLoader.getInstance().loadImage(AppUtils.getFrameUrl(item.headPhotoFrame, 1), holder.headFrame, 0);
            holder.headFrame.setVisibility(View.VISIBLE);
        } else {
            holder.headFrame.setVisibility(View.GONE);
        }

        if (!isPure && item.isVip) {
            holder.vipIcon.setVisibility(View.VISIBLE);
            // Type 1 gets the vip badge, 2 and 3 the super-vip badge with a red name; 0 and any
            // other type leave badge background and name colour unchanged while the badge stays
            // visible.
            switch (item.vipType) {
                case 0:
                    break;
                case 1:
                    holder.vipIcon.setBackgroundResource(R.drawable.is_vip_img);
                    holder.nameText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                    break;
                case 2:
                case 3:
                    holder.vipIcon.setBackgroundResource(R.drawable.super_vip_img);
                    holder.nameText.setTextColor(Color.RED);
                    break;
            }
        } else {
            // Pure mode or a non-vip member resets the name to grey and hides the badge.
            holder.nameText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
            holder.vipIcon.setVisibility(View.GONE);
        }
        // Built as a String so setText does not treat the int as a resource id.
        holder.integralText.setText("" + item.integral);
        return convertView;

    }

    /**
     * One instance per inflated row, stored as its tag.
     */
    class RankViewHolder {
        private ImageView headImage;
        private ImageView headFrame;
        private ImageView leaderImage;
        private TextView nameText;
        private View vipIcon;
        private TextView integralText;
        private TextView fengText;
    }
}
