/*
 * Renders each PK pairing of a detail list as a row with my side and the opponent's side, and
 * turns taps into DetailListener callbacks. setItems scans the incoming list for the signed-in
 * user and stores the answer in hasSelf, which getView reads to decide whether an empty side
 * offers an action button or only a placeholder. getView hides the views that vary, picks one of
 * four layouts by which of studentId and pkStudentId are empty, draws the result marks, and last
 * applies the pure-mode preference, which overrides frames, vip badges and name colours set
 * earlier. The dispatch helpers forward to the listener only when one has been set.
 */
package com.cyvorio.rc.modules.classpk2;

import android.content.Context;
import android.graphics.Color;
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
import com.cyvorio.rc.base.bean.PkDetail;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

/**
 * 切磋详情
 */

public class DetailAdapter extends BaseListAdapter<PkDetail.PkPlayer> {

    /**
     * Callbacks raised by taps, each receiving the row's PkPlayer: onChallenge comes from the
     * my-side button when neither side has a student, onReplay from that button when only the
     * opponent side is filled, and onItemClick from row taps.
     */
    public interface DetailListener {
        public void onChallenge(PkDetail.PkPlayer playerInfo);

        public void onReplay(PkDetail.PkPlayer playerInfo);

        public void onItemClick(PkDetail.PkPlayer userinfo);
    }

    /**
     * Set through setListener and may stay null, in which case the dispatch helpers drop the taps.
     */
    private DetailListener listener;
    // 当前用户是否已出现在列表中
    private boolean hasSelf = false;

    public DetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_classpk_detail_item, null);
            holder = new DetailViewHolder();
            convertView.setTag(holder);
            holder.indexText = (TextView) convertView.findViewById(R.id.classpk_detail_item_index);
            holder.myHead = (ImageView) convertView.findViewById(R.id.classpk_detail_item_my);
            holder.myFrame = (ImageView) convertView.findViewById(R.id.classpk_detail_item_my_frame);
            holder.myStatus = (ImageView) convertView.findViewById(R.id.classpk_detail_item_my_status);
            holder.myName = (TextView) convertView.findViewById(R.id.classpk_detail_item_my_name);
            holder.myVip = convertView.findViewById(R.id.classpk_detail_item_my_vip);
            holder.otherHead = (ImageView) convertView.findViewById(R.id.classpk_detail_item_other);
            holder.otherFrame = (ImageView) convertView.findViewById(R.id.classpk_detail_item_other_frame);
            holder.otherStatus = (ImageView) convertView.findViewById(R.id.classpk_detail_item_other_status);
            holder.otherName = (TextView) convertView.findViewById(R.id.classpk_detail_item_other_name);
            holder.otherVip = convertView.findViewById(R.id.classpk_detail_item_other_vip);
            holder.pkMark = (ImageView) convertView.findViewById(R.id.classpk_detail_item_pkmark);
            holder.myTextIcon = (TextView) convertView.findViewById(R.id.classpk_detail_item_my_txticon);
            holder.otherTextIcon = (ImageView) convertView.findViewById(R.id.classpk_detail_item_other_txticon);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }
        final PkDetail.PkPlayer item = getItem(position);

        // A single-character index gets a leading zero, so "7" shows as "07" while "12" stays as
        // it is; item.index must not be null because length() is called on it.
        String index = item.index;
        if (index.length() == 1) {
            index = "0" + index;
        }
        // Views a recycled row showed for its earlier item start hidden here, and each branch then
        // shows only what its case needs; pkMark is made INVISIBLE there and visible again on the
        // next line.
        hideAllViews(holder);
        holder.indexText.setText(index);
        holder.pkMark.setVisibility(View.VISIBLE);
        boolean isOver = item.isOver;
        // The row is selected when the signed-in user is on either side of this pairing; with no
        // signed-in user every row is unselected.
        UserItem userItem = AppUtils.getUserItem();
        if (userItem != null && (userItem.userId.equals(item.studentId) || userItem.userId.equals(item.pkStudentId))) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }
        // Neither side has a student. When the PK is over or the user already appears in the list,
        // both sides show placeholder text and a row tap opens the item.
        if (TextUtils.isEmpty(item.studentId) && TextUtils.isEmpty(item.pkStudentId)) {
            if (isOver || hasSelf) {
                holder.myHead.setVisibility(View.VISIBLE);
                holder.myName.setVisibility(View.VISIBLE);
                holder.myHead.setImageResource(R.drawable.classpk_detail_nostatus);
                holder.myHead.setBackgroundResource(0);
                holder.myName.setText("未应战");
                holder.otherTextIcon.setVisibility(View.VISIBLE);
                holder.otherName.setVisibility(View.VISIBLE);
                holder.otherName.setText(isOver ? "未应战" : "暂无对手");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchItemClick(item);
                    }
                });
            } else {
                // Otherwise my side offers a challenge button; this case clears any row click
                // listener left by a recycled row.
                convertView.setOnClickListener(null);
                holder.myTextIcon.setVisibility(View.VISIBLE);
                holder.otherTextIcon.setVisibility(View.VISIBLE);
                holder.otherName.setVisibility(View.VISIBLE);
                holder.otherName.setText("暂无挑战");
                holder.myTextIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchChallenge(item);
                    }
                });
            }
            // Vip badges are not part of hideAllViews, so this case hides both explicitly.
            holder.myVip.setVisibility(View.GONE);
            holder.otherVip.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(item.studentId) && !TextUtils.isEmpty(item.pkStudentId)) {
            ImageLoader.getInstance().loadImage(item.pkHeadPhoto, new ImageViewTarget(holder.otherHead), R.drawable.default_student, null);
            holder.otherName.setText(item.pkStudentName);
            if (!TextUtils.isEmpty(item.pkHeadPhotoFrame)) {
                holder.otherFrame.setVisibility(View.VISIBLE);
                // Frames load straight into the ImageView with no placeholder, their URL built by
                // getFrameUrl with 1 as in every frame load in this adapter.
                ImageLoader.getInstance().loadImage(AppUtils.getFrameUrl(item.pkHeadPhotoFrame, 1), holder.otherFrame, 0);
            } else {
                holder.otherFrame.setVisibility(View.GONE);
            }
            if (item.pkIsVip) {
                holder.otherVip.setVisibility(View.VISIBLE);
                // Type 1 only changes the opponent's name colour; types 2 and 3 set the super-vip
                // badge and a red name; other types leave badge background and name colour as they
                // were.
                switch (item.pkVipType) {
                    case 1:
                        holder.otherName.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                        break;
                    case 2:
                    case 3:
                        holder.otherVip.setBackgroundResource(R.drawable.super_vip_img);
                        holder.otherName.setTextColor(Color.RED);
                        break;
                }
            } else {
                holder.otherVip.setVisibility(View.GONE);
            }
            holder.otherHead.setVisibility(View.VISIBLE);
            holder.otherName.setVisibility(View.VISIBLE);
            if (isOver || hasSelf) {
                holder.myHead.setVisibility(View.VISIBLE);
                holder.myName.setVisibility(View.VISIBLE);
                holder.myHead.setImageResource(R.drawable.classpk_detail_nostatus);
                holder.myHead.setBackgroundResource(0);
                holder.myName.setText("未应战");
            } else {
                holder.myTextIcon.setVisibility(View.VISIBLE);
                holder.myTextIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchReplay(item);
                    }
                });
            }
            holder.myVip.setVisibility(View.GONE);
            // Any filled side makes the whole row open the item on tap, replacing whatever
            // listener the recycled row had.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchItemClick(item);
                }
            });
        } else if (!TextUtils.isEmpty(item.studentId) && TextUtils.isEmpty(item.pkStudentId)) {
            ImageLoader.getInstance().loadImage(item.headPhoto, new ImageViewTarget(holder.myHead), R.drawable.default_student, null);
            holder.myName.setText(item.studentName);
            holder.myHead.setVisibility(View.VISIBLE);
            holder.myName.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.headPhotoFrame)) {
                holder.myFrame.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(AppUtils.getFrameUrl(item.headPhotoFrame, 1), holder.myFrame, 0);
            } else {
                holder.myFrame.setVisibility(View.GONE);
            }
            if (item.isVip) {
                holder.myVip.setVisibility(View.VISIBLE);
                switch (item.vipType) {
                    case 1:
                        holder.myVip.setBackgroundResource(R.drawable.is_vip_img);
                        holder.myName.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                        break;
                    case 2:
                    case 3:
                        holder.myVip.setBackgroundResource(R.drawable.super_vip_img);
                        holder.myName.setTextColor(Color.RED);
                        break;
                }
            } else {
                holder.myVip.setVisibility(View.GONE);
            }
            // This runs after the vip-type switch, so in this case the final name colour depends
            // only on item.isVip.
            if (item.isVip) {
                holder.myName.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666));
            } else {
                holder.myName.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
            }
            holder.otherTextIcon.setVisibility(View.VISIBLE);
            holder.otherName.setVisibility(View.VISIBLE);
            holder.otherName.setText(isOver ? "未应战" : "暂无对手");
            holder.otherVip.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchItemClick(item);
                }
            });
        } else {
            ImageLoader.getInstance().loadImage(item.headPhoto, new ImageViewTarget(holder.myHead), R.drawable.default_student, null);
            holder.myName.setText(item.studentName);
            holder.myHead.setVisibility(View.VISIBLE);
            holder.myName.setVisibility(View.VISIBLE);
            // For the both-sides case my vip look comes from the stored settings of the signed-in
            // user, not from item.isVip.
            if ("1".equals(PrefsUtils.getString("showVip"+AppUtils.getUserId(), ""))) {
                // The stored type defaults to 0, which matches no case below, so then only the
                // badge's visibility changes.
                int vipType = PrefsUtils.getInt("vipType"+AppUtils.getUserId(), 0);
                if (!TextUtils.isEmpty(item.headPhotoFrame)) {
                    holder.myFrame.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(AppUtils.getFrameUrl(item.headPhotoFrame, 1), holder.myFrame, 0);
                } else {
                    holder.myFrame.setVisibility(View.GONE);
                }
                holder.myVip.setVisibility(View.VISIBLE);

                switch (vipType) {
                    case 1:
                        holder.myVip.setBackgroundResource(R.drawable.is_vip_img);
                        holder.myName.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                        break;
                    case 2:
                    case 3:
                        holder.myVip.setBackgroundResource(R.drawable.super_vip_img);
                        holder.myName.setTextColor(Color.RED);
                        break;
                }
            } else {
                holder.myName.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
            }
            ImageLoader.getInstance().loadImage(item.pkHeadPhoto, new ImageViewTarget(holder.otherHead), R.drawable.default_student, null);
            holder.otherName.setText(item.pkStudentName);
            holder.otherHead.setVisibility(View.VISIBLE);
            holder.otherName.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.pkHeadPhotoFrame)) {
                holder.otherFrame.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(AppUtils.getFrameUrl(item.pkHeadPhotoFrame, 1), holder.otherFrame, 0);
            } else {
                holder.otherFrame.setVisibility(View.GONE);
            }
            if (item.pkIsVip) {
                holder.otherVip.setVisibility(View.VISIBLE);
                switch (item.pkVipType) {
                    case 1:
                        holder.otherName.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                        break;
                    case 2:
                    case 3:
                        holder.otherVip.setBackgroundResource(R.drawable.super_vip_img);
                        holder.otherName.setTextColor(Color.RED);
                        break;
                }
            } else {
                holder.otherVip.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchItemClick(item);
                }
            });
        }
        // Result marks are drawn after the branch so they apply to all four cases; bindResultIcons
        // also sets each side's mark visibility from the ids.
        bindResultIcons(item, holder);

        // Checked last, the per-user pure-mode preference overrides every frame, badge and name
        // colour set above; a red super-vip name, for example, becomes the plain grey colour.
        if (PrefsUtils.getBoolean("config_setting_is_pure"+AppUtils.getUserId(),false)){
            holder.myFrame.setVisibility(View.GONE);
            holder.otherFrame.setVisibility(View.GONE);
            holder.myVip.setVisibility(View.GONE);
            holder.otherVip.setVisibility(View.GONE);
            holder.myName.setTextColor(ContextCompat.getColor(context, com.cyvorio.dotread.R.color.color_787878));
            holder.otherName.setTextColor(ContextCompat.getColor(context, com.cyvorio.dotread.R.color.color_787878));
        }
        return convertView;
    }

    /**
     * Finds whether any pairing includes the signed-in user, stopping at the first match, then
     * hands the list to the base class. hasSelf is recomputed only for a non-empty list; a null or
     * empty list keeps its previous value.
     */
    @Override
    public void setItems(List<PkDetail.PkPlayer> datas) {
        if (null != datas && !datas.isEmpty()) {
            UserItem userItem = AppUtils.getUserItem();
            hasSelf = false;
            for (int i = 0; i < datas.size(); i++) {
                PkDetail.PkPlayer item = datas.get(i);
                if (userItem != null && (userItem.userId.equals(item.studentId) || userItem.userId.equals(item.pkStudentId))) {
                    hasSelf = true;
                    break;
                }
            }
        }
        super.setItems(datas);
    }

    /**
     * Each dispatch helper forwards only when a listener is set, so taps before setListener do
     * nothing.
     */
    private void dispatchChallenge(PkDetail.PkPlayer playerInfo) {
        if (null != listener) {
            listener.onChallenge(playerInfo);
        }
    }

    private void dispatchReplay(PkDetail.PkPlayer playerInfo) {
        if (null != listener) {
            listener.onReplay(playerInfo);
        }
    }

    private void dispatchItemClick(PkDetail.PkPlayer playerInfo) {
        if (null != listener) {
            listener.onItemClick(playerInfo);
        }
    }

    /**
     * Passing null stops all callbacks.
     */
    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    /**
     * A side's mark is visible only when that side has a student id, so with only studentId set
     * the opponent's mark stays hidden even for a finished result. Results are read from my side:
     * 1 gives me the win image and the opponent the failure image, 2 the reverse; any value
     * outside 0 to 3 leaves the images as the recycled row had them.
     */
    private void bindResultIcons(PkDetail.PkPlayer item, DetailViewHolder holder) {
        holder.myStatus.setVisibility(TextUtils.isEmpty(item.studentId) ? View.GONE : View.VISIBLE);
        holder.otherStatus.setVisibility(TextUtils.isEmpty(item.pkStudentId) ? View.GONE : View.VISIBLE);
        // 0 不显示，1 胜，2 负，3 平
        switch (item.pkResult) {
            case 0:
                holder.myStatus.setImageResource(0);
                holder.otherStatus.setImageResource(0);
                break;
            case 1:
                holder.myStatus.setImageResource(R.drawable.classpk_win);
                holder.otherStatus.setImageResource(R.drawable.classpk_failure);
                break;
            case 2:
                holder.myStatus.setImageResource(R.drawable.classpk_failure);
                holder.otherStatus.setImageResource(R.drawable.classpk_win);
                break;
            case 3:
                holder.myStatus.setImageResource(R.drawable.classpk_detail_draw);
                holder.otherStatus.setImageResource(R.drawable.classpk_detail_draw);
                break;
            default:
                break;
        }
    }

    /**
     * Resets only the views whose visibility differs between cases; frames and vip badges are not
     * touched, so the branches that use them set them directly.
     */
    private void hideAllViews(DetailViewHolder holder) {
        holder.myHead.setVisibility(View.GONE);
        holder.myStatus.setVisibility(View.GONE);
        holder.myName.setVisibility(View.GONE);
        holder.otherHead.setVisibility(View.GONE);
        holder.otherStatus.setVisibility(View.GONE);
        holder.otherName.setVisibility(View.GONE);
        holder.pkMark.setVisibility(View.INVISIBLE);
        holder.myTextIcon.setVisibility(View.GONE);
        holder.otherTextIcon.setVisibility(View.GONE);
    }

    /**
     * One instance per inflated row, kept as the row's tag; the my-prefixed fields hold my side's
     * views and the other-prefixed fields the opponent's.
     */
    class DetailViewHolder {
        public TextView indexText;

        public ImageView myHead;
        public ImageView myFrame;
        public ImageView myStatus;
        public TextView myName;
        public View myVip;

        public ImageView otherHead;
        public ImageView otherFrame;
        public ImageView otherStatus;
        public TextView otherName;
        public View otherVip;

        public ImageView pkMark;
        public TextView myTextIcon;
        public ImageView otherTextIcon;
    }
}
