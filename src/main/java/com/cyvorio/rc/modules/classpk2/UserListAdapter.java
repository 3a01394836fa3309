/*
 * Renders the students of a PK detail as rows with photo, name and vip icon, using the view-holder
 * pattern with one holder per inflated row stored as its tag. Vip styling depends on the per-user
 * pure-mode preference, read at each bind.
 */
package com.cyvorio.rc.modules.classpk2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.PkDetail;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * 切磋详情
 */

public class UserListAdapter extends BaseListAdapter<PkDetail.StudentItem> {

    public UserListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_classpk_detail_user_item, null);
            holder = new UserViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.classpk_detail_user_item_icon);
            holder.username = (TextView) convertView.findViewById(R.id.classpk_detail_user_item_username);
            holder.vipIcon = convertView.findViewById(R.id.classpk_detail_user_item_vip);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }
        final PkDetail.StudentItem item = getItem(position);
        // The default student image is the placeholder for the photo load.
        ImageLoader.getInstance().loadImage(item.headPhoto, new ImageViewTarget(holder.icon),R.drawable.default_student, null);
        holder.username.setText(item.studentName);

        // In pure mode every name uses black_leap and the vip icon is hidden; otherwise a vip
        // student gets the color_ff6666 name and a visible icon, and any other student black_leap
        // with no icon.
        boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure"+ AppUtils.getUserId(),false);
        holder.username.setTextColor( isPure ? context.getResources().getColor(com.cyvorio.dotread.R.color.black_leap) : (item.isVip ? context.getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666) : context.getResources().getColor(com.cyvorio.dotread.R.color.black_leap)));
        holder.vipIcon.setVisibility( isPure ? View.GONE : (item.isVip ? View.VISIBLE : View.GONE));

        return convertView;
    }

    /**
     * Caches one row's child views for reuse.
     */
    class UserViewHolder {
        public ImageView icon;
        public TextView username;
        public View vipIcon;
    }
}
