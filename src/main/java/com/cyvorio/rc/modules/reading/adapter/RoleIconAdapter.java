/*
 * Renders role avatars for a list of book levels, reusing row views through a holder stored in
 * each view's tag. For each level it sets the selected state and a larger scale for available
 * levels, loads the avatar for the signed-in user's sex, and decides the tag and the arrow toward
 * the next item. The arrow is hidden on the last item, and its image marks a fully read level that
 * is not the current one.
 */
package com.cyvorio.rc.modules.reading.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.BookLevelList;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.student.pk.R;

public class RoleIconAdapter extends SingleTypeAdapter<BookLevelList.BookLevel> {
    public RoleIconAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // A recycled row keeps its old holder and state, so each property below is set in both
        // directions.
        RoleIconViewHolder holder;
        if(contentView == null) {
            holder = new RoleIconViewHolder();
            contentView = View.inflate(context, R.layout.reading_select_role_icon2, null);
            holder.tagView = (ImageView) contentView.findViewById(R.id.tv_tag);
            holder.iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
            holder.arrowView = (ImageView) contentView.findViewById(R.id.iv_icon_arrow);
            holder.iconLayout = (FrameLayout) contentView.findViewById(R.id.icon_layout);
            contentView.setTag(holder);
        } else {
            holder = (RoleIconViewHolder) contentView.getTag();
        }
        final BookLevelList.BookLevel role = getItem(position);
        // For a null item the recycled row is returned unchanged, still showing whatever it showed
        // before.
        if (role != null) {
            // Available levels are marked selected and drawn at 110% scale; others go back to
            // 100%, clearing any scale left by reuse.
            holder.iconLayout.setSelected(role.flagAvailable);
            if (role.flagAvailable) {
                ViewHelper.setScaleX(contentView, 1.1f);
                ViewHelper.setScaleY(contentView, 1.1f);
            } else {
                ViewHelper.setScaleX(contentView, 1.0f);
                ViewHelper.setScaleY(contentView, 1.0f);
            }
            if (TextUtils.equals(AccountManager.getUserInfo().sex, "1")) {
                ImageLoader.getInstance().loadImage(role.girlHeadImg, holder.iconView, 0);
            } else {
                ImageLoader.getInstance().loadImage(role.boyHeadImg, holder.iconView, 0);
            }
            // This visibility is replaced by the read-count check further down, which decides what
            // the tag finally shows.
            if (role.vip) {
                holder.tagView.setVisibility(View.GONE);
            } else {
                holder.tagView.setVisibility(View.VISIBLE);
            }
            // The last item has no following level, so its arrow is hidden.
            if (position == getCount()-1) {
                holder.arrowView.setVisibility(View.GONE);
            } else {
                holder.arrowView.setVisibility(View.VISIBLE);
            }

            // The tag shows only when every book of the level is read: allBookCnt 5 with
            // readBookCnt 5 shows it, 5 with 3 hides it.
            if(role.allBookCnt == role.readBookCnt){
                holder.tagView.setVisibility(View.VISIBLE);
            }else{
                holder.tagView.setVisibility(View.GONE);
            }

            // The blue arrow appears only for a level that is not current and fully read; e.g.
            // currentLevel false with 4 of 4 read gives blue, while a current level gets the ash
            // arrow even when complete.
            if(role.currentLevel){
                holder.arrowView.setImageResource(R.drawable.book_bookshelf_arrow_ash);
            }else{
                if(role.allBookCnt == role.readBookCnt){
                    holder.arrowView.setImageResource(R.drawable.book_bookshelf_arrow_blue);
                }else {
                    holder.arrowView.setImageResource(R.drawable.book_bookshelf_arrow_ash);
                }
            }
        }
        return contentView;
    }

    /**
     * Holds the four child views found once per inflated row.
     */
    static class RoleIconViewHolder{
        ImageView tagView;
        ImageView iconView;
        ImageView arrowView;
        FrameLayout iconLayout;
    }
}
