/*
 * Lists challengeable users. Each row shows the rank number, photo, name, an optional VIP badge
 * and school, and a button labelled with the points a challenge adds. The button's handler is
 * replaced on every bind and looks up the listener field when tapped, so a listener set after
 * binding still receives taps.
 */
package com.cyvorio.rc.modules.blockade.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.student.pk.R;

public class PkListAdapter extends SingleTypeAdapter<HomeworkRankInfo.RankItem> {

    private PkListener listener;


    public PkListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is cached in the view tag and reused on later binds.
        final PkHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_pk_list_item, null);
            holder = new PkHolder();
            holder.indexText = (TextView) convertView.findViewById(R.id.pk_list_item_index);
            holder.userIcon = (ImageView) convertView.findViewById(R.id.pk_list_item_usericon);
            holder.userNameText = (TextView) convertView.findViewById(R.id.pk_list_item_username);
            holder.vipBadge = convertView.findViewById(R.id.rank_item_is_vip);
            holder.schoolText = (TextView) convertView.findViewById(R.id.pk_list_item_school);
            holder.pkButton = (TextView) convertView.findViewById(R.id.pk_list_item_pk_btn);
            convertView.setTag(holder);
        } else {
            holder = (PkHolder) convertView.getTag();
        }
        final HomeworkRankInfo.RankItem item = getItem(position);
        // The rank string is always written, and the colour below is reset on each bind, so reused
        // rows never keep a previous colour.
        holder.indexText.setText("" + item.rank);

        // Ranks "1" to "3" share the same highlight colour, and every other rank gets the dark
        // grey.
        if ("1".equals(item.rank)) {
            holder.indexText.setTextColor(0xfffd5555);
        } else if ("2".equals(item.rank)) {
            holder.indexText.setTextColor(0xfffd5555);
        } else if ("3".equals(item.rank)) {
            holder.indexText.setTextColor(0xfffd5555);
        } else {
            holder.indexText.setTextColor(0xff4d4d4d);
        }
        ImageLoader.getInstance().loadImage(item.headPhoto, new ImageViewTarget(holder.userIcon), R.drawable.default_student, null);
        holder.userNameText.setText(item.userName);
        // The badge is set both ways on every bind, driven only by isVip.
        holder.vipBadge.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
        // A null or empty school hides the line instead of leaving a blank row.
        if (TextUtils.isEmpty(item.school)) {
            holder.schoolText.setVisibility(View.GONE);
        } else {
            holder.schoolText.setText(item.school);
            holder.schoolText.setVisibility(View.VISIBLE);
        }
        // The label is a fixed prefix joined to "+" and the points; for example, 20 gives the
        // prefix followed by "+20".
        holder.pkButton.setText("挑战+" + item.pkAddIntegral);
        holder.pkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked at click time rather than at bind time, so taps made before any listener
                // is set are ignored.
                if (listener != null) {
                    listener.onChallenge(item);
                }
            }
        });
        return convertView;
    }

    public void setListener(PkListener listener) {
        this.listener = listener;
    }

    /**
     * Single callback that receives the item whose button was tapped.
     */
    public interface PkListener {
        public void onChallenge(HomeworkRankInfo.RankItem item);
    }

    class PkHolder {
        public TextView indexText;
        public ImageView userIcon;
        public TextView userNameText;
        public View vipBadge;
        public TextView schoolText;
        public TextView pkButton;
    }
}
