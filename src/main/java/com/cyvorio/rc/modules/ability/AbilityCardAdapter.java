/*
 * Binds each AbilityCardInfo in the list to a reused item view that shows its name, a card sized
 * so four fit per row, and a "new" flag icon. getView inflates the item layout only when no
 * recycled view is offered, caches its child views in a ViewHolder stored as the view's tag, then
 * refills every field for the current position. The new flag is a stored boolean keyed by the
 * card's abilityId plus the current user name, so each user has a separate flag per card.
 */
package com.cyvorio.rc.modules.ability;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.AbilityCardInfo;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.AbilityCard;

public class AbilityCardAdapter extends BaseListAdapter<AbilityCardInfo> {
    public AbilityCardAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means a fresh row; otherwise the holder saved in the tag is reused,
        // so every field below must be set on each call or a recycled row would keep the previous
        // card's data.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_ability_item, null);
            holder.card = (AbilityCard) convertView.findViewById(R.id.card);
            holder.newFlagView = (ImageView) convertView.findViewById(R.id.iv_ability_card_new_flag);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_ability_card_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AbilityCardInfo item = getItem(position);

        holder.nameView.setText(item.name);

        // four cards per row: screen width minus side margins and gaps
        int cardWidth = (com.solsabex.framework.utils.DensityUtils.getScreenWidth((Activity) context)
                - com.solsabex.framework.utils.DensityUtils.dip2px(28.0F) * 2
                - com.solsabex.framework.utils.DensityUtils.dip2px(10.0F) * 5) / 4;
        // The width above casts context to Activity, so the adapter must be built with an
        // Activity. Example at density 3 on a 1080 px screen: (1080 - 84*2 - 30*5) / 4 = 190 px
        // wide, and 190*160/140 = 217 px high (integer division truncates), a 140:160 ratio.
        int cardHeight = cardWidth * 160 / 140;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        holder.card.setLayoutParams(params);
        holder.card.setImageUrl(item.pic);
        holder.card.setCardType(item.type);
        holder.card.animateProgress(item.level, item.current, item.total, item.levelTotal,
                false, null);

        boolean isNew = PrefsUtils.getBoolean("ability_card_new_flag"
                + item.abilityId + AccountManager.getUserName(), false);
        // Both branches set visibility because a recycled row may come from a card whose flag was
        // shown.
        if(isNew) {
            holder.newFlagView.setVisibility(View.VISIBLE);
        } else {
            holder.newFlagView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the looked-up child views so findViewById runs once per inflated row, not on every
     * bind.
     */
    public static class ViewHolder {
        AbilityCard card;
        ImageView newFlagView;
        TextView nameView;
    }
}
