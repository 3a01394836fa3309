/*
 * Binds Phrase items into bookshelf tiles, choosing the star, the background and the name color
 * from each phrase's unlocked, learned and phraseAudioUrl fields. Views are recycled through a
 * ViewHolder stored in the view's tag.
 */
package com.cyvorio.rc.modules.idiom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.Phrase;
import com.cyvorio.rc.student.pk.R;

public class BookshelfAdapter extends BaseListAdapter<Phrase> {

    public BookshelfAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when none can be reused. The holder caches the lookups so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_idiom_bookshelf_item, null);
            holder.background = convertView.findViewById(R.id.iv_idiom_bookshelf_item_bg);
            holder.star = convertView.findViewById(R.id.iv_idiom_bookshelf_item_star);
            holder.name = convertView.findViewById(R.id.iv_idiom_bookshelf_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Phrase item = getItem(position);
        // A locked tile clears its name and hides the star with INVISIBLE, which keeps its space,
        // so a recycled view shows no stale text.
        if (!item.unlocked) {
            holder.star.setVisibility(View.INVISIBLE);
            holder.name.setText("");
            holder.background.setImageResource(R.drawable.idiom_bookshelf_item_bg_locked_selector);
        } else {
            holder.star.setVisibility(View.VISIBLE);
            holder.name.setText(item.name);

            // A learned phrase always gets the gained star. Otherwise the star shows whether an
            // audio URL exists, and null or empty counts as none.
            if (item.learned) {
                holder.star.setImageResource(R.drawable.idiom_bookshelf_item_star_gained);
            } else {
                if (TextUtils.isEmpty(item.phraseAudioUrl)) {
                    holder.star.setImageResource(R.drawable.idiom_bookshelf_item_star_sound_no);
                } else {
                    holder.star.setImageResource(R.drawable.idiom_bookshelf_item_star_sound);
                }
            }

            // Background and text color depend only on whether audio is present, not on learned.
            // Example: an unlocked, unlearned phrase with an empty phraseAudioUrl gets the
            // sound_no star, the sound_no background and color_9c3910.
            if (TextUtils.isEmpty(item.phraseAudioUrl)) {
                holder.background.setImageResource(R.drawable.idiom_bookshelf_item_bg_sound_no_selector);
                holder.name.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_9c3910));
            } else {
                holder.background.setImageResource(R.drawable.idiom_bookshelf_item_bg_sound_selector);
                holder.name.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_005c9e));
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        public ImageView background;
        public ImageView star;
        public TextView name;
    }
}
