/*
 * Fills each row of a challenge ranking list from a rank item: rank label and color, avatar,
 * optional avatar frame and VIP badge, school, and a challenge button whose label shows any bonus
 * points. Rows are recycled through a holder kept in the view tag. A click on the button goes to
 * whichever OnChallengeListener is set when the click happens. Two preferences of the signed-in
 * user, keyed by their user id, decide whether the frame and the VIP styling appear.
 */
package com.cyvorio.rc.modules.arena.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class PkListAdapter extends BaseListAdapter<HomeworkRankInfo.RankItem> {


    public PkListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int p, View v, ViewGroup parent) {
        PkItemHolder holder = null;
        // A fresh row looks up all its child views once and keeps them in the tag; reused rows
        // read them back.
        if (v == null) {
            v = View.inflate(mContext, R.layout.layout_free_practice_pk_item, null);
            holder = new PkItemHolder();
            holder.indexView = (TextView) v.findViewById(R.id.pk_list_item_index);
            holder.userIconView = (ImageView) v.findViewById(R.id.pk_list_item_usericon);
            holder.userFrameView = (ImageView) v.findViewById(R.id.pk_list_item_user_frame);
            holder.userNameView = (TextView) v.findViewById(R.id.pk_list_item_username);
            holder.vipView = v.findViewById(R.id.rank_item_is_vip);
            holder.schoolView = (TextView) v.findViewById(R.id.pk_list_item_school);
            holder.pkButton = (TextView) v.findViewById(R.id.pk_list_item_pk_btn);
            v.setTag(holder);
        } else {
            holder = (PkItemHolder) v.getTag();
        }

        final HomeworkRankInfo.RankItem rankItem = getItem(p);

        holder.indexView.setText(rankItem.rank + "名");
        // Rank is compared as a string, so only the exact strings "1", "2" and "3" get the shared
        // red; any other value, including a differently formatted number, gets the grey.
        if ("1".equals(rankItem.rank)) {
            holder.indexView.setTextColor(0xFFFD5555);
        } else if ("2".equals(rankItem.rank)) {
            holder.indexView.setTextColor(0xFFFD5555);
        } else if ("3".equals(rankItem.rank)) {
            holder.indexView.setTextColor(0xFFFD5555);
        } else {
            holder.indexView.setTextColor(0xFF4D4D4D);
        }
        // The avatar loads from the item's photo address, with the default student picture as its
        // placeholder.
        ImageLoader.getInstance().loadImage(rankItem.headPhoto, new ImageViewTarget(holder.userIconView),
                R.drawable.default_student, null);
        holder.userNameView.setText(rankItem.userName);

        // The check reads the signed-in user's saved frame id, but the image loaded is the row
        // item's own frame; an empty id or pure mode skips it.
        String frameId = PrefsUtils.getString("headPhotoFrame" + AppUtils.getUserId(), "");
        boolean isPureMode = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserId(), false);
        if (!isPureMode && !TextUtils.isEmpty(frameId)) {
            holder.userFrameView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(AppUtils.getHeadFrameUrl(rankItem.headPhotoFrame, 1),
                    holder.userFrameView, 0);
        }

        // Pure mode suppresses the VIP badge and name colors even for VIP items and sends them to
        // the plain branch below.
        if (!isPureMode && rankItem.isVip) {
            holder.vipView.setVisibility(View.VISIBLE);
            // Status 1 sets the normal badge, so a recycled row drops the super-VIP one; statuses
            // 2 and 3 set the super-VIP badge. Other values keep the badge shown with its existing look.
            switch (rankItem.vipType) {
                case 1:
                    holder.vipView.setBackgroundResource(R.drawable.is_vip_img);
                    holder.userNameView.setTextColor(mContext.getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                    break;
                case 2:
                case 3:
                    holder.vipView.setBackgroundResource(R.drawable.super_vip_img);
                    holder.userNameView.setTextColor(0xFFFF0000);
                    break;
                default:
                    break;
            }
        } else {
            // The VIP badge is hidden in this branch, so a recycled row from a VIP entry does not
            // keep showing it.
            holder.vipView.setVisibility(View.GONE);
            // Non-VIP rows, and all rows in pure mode, get the light grey name color, which
            // overwrites a VIP color left by a recycled row.
            int colorE5 = ContextCompat.getColor
                    (mContext, com.cyvorio.dotread.R.color.color_e5e5e5);
            holder.userNameView.setTextColor(colorE5);
        }

        // An empty or null school hides the view; otherwise it is made visible again, since a
        // recycled row may have hidden it.
        if (TextUtils.isEmpty(rankItem.school)) {
            holder.schoolView.setVisibility(View.GONE);
        } else {
            holder.schoolView.setText(rankItem.school);
            holder.schoolView.setVisibility(View.VISIBLE);
        }

        // A positive bonus is appended to the label, so 5 gives the label followed by "+5"; zero
        // or a negative value shows the label alone.
        if (rankItem.pkAddIntegral > 0) {
            holder.pkButton.setText("挑战+" + rankItem.pkAddIntegral);
        } else {
            holder.pkButton.setText("挑战");
        }
        // A new click listener is set on each bind and captures this row's item, so a recycled row
        // reports the item it now shows; the listener field is read at click time and a null one
        // ignores the click.
        holder.pkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChallengeClick(rankItem);
                }
            }
        });

        return v;
    }

    static class PkItemHolder {
        public TextView indexView;
        public ImageView userIconView;
        public ImageView userFrameView;
        public TextView userNameView;
        public View vipView;
        public TextView schoolView;
        public TextView pkButton;
    }

    /**
     * Receiver of challenge clicks; it may be null, in which case clicks do nothing.
     */
    private OnChallengeListener listener;

    public void setOnChallengeListener(OnChallengeListener listener) {
        this.listener = listener;
    }

    public interface OnChallengeListener {
        void onChallengeClick(HomeworkRankInfo.RankItem item);
    }

}
