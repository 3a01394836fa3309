/*
 * Renders each class-against-class PK history record as a list row showing a relative time, the
 * two classes' photos, class and school names, and a status area chosen by the record's pkResult.
 * getView follows the view-holder pattern: a row is inflated and its child views are looked up
 * once, the holder is kept as the row's tag, and recycled rows are rebound from the item at the
 * given position. Because rows are reused, the panel's selection and background are reset before
 * each bind and then set again by the matching result branch.
 */
package com.cyvorio.rc.modules.classpk2;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.PkHistory;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.student.pk.R;

public class ClassPkListAdapter extends BaseListAdapter<PkHistory.PkHistoryItem> {

    public ClassPkListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListViewHolder holder;

        // A null convertView means no row is available for reuse, so the layout is inflated and
        // the holder filled once; later binds of this row take the cached holder from its tag
        // instead of calling findViewById again.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_classpk_list_item, null);
            holder = new ListViewHolder();
            convertView.setTag(holder);

            holder.panel = convertView.findViewById(R.id.classpk_list_item_panel);
            holder.time = (TextView) convertView.findViewById(R.id.classpk_list_item_time);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.classpk_list_item_status);
            holder.statusText = (TextView) convertView.findViewById(R.id.classpk_list_item_status_txt);
            holder.pkText = (TextView) convertView.findViewById(R.id.classpk_list_item_pk);
            holder.myClassIcon = (ImageView) convertView.findViewById(R.id.classpk_list_item_my);
            holder.otherClassIcon = (ImageView) convertView.findViewById(R.id.classpk_list_item_other);
            holder.myClassName = (TextView) convertView.findViewById(R.id.classpk_list_item_my_classname);
            holder.mySchoolName = (TextView) convertView.findViewById(R.id.classpk_list_item_my_schoolname);
            holder.otherClassName = (TextView) convertView.findViewById(R.id.classpk_list_item_other_classname);
            holder.otherSchoolName = (TextView) convertView.findViewById(R.id.classpk_list_item_other_schoolname);
            holder.myStatus = (ImageView) convertView.findViewById(R.id.class_list_item_my_status);
            holder.otherStatus = (ImageView) convertView.findViewById(R.id.class_list_item_other_status);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }
        PkHistory.PkHistoryItem item = getItem(position);
        // item.pkTime is compared against the current time in seconds, hence the division by 1000.
        holder.time.setText(TimeFormatUtils.formatRelativeTime(item.pkTime, System.currentTimeMillis() / 1000));
        // Reset selection and background first: a recycled row may still carry the selected state
        // or the in-progress background of an earlier item, and only the -1 and 0 branches below
        // set them again.
        holder.panel.setSelected(false);
        holder.panel.setBackgroundResource(R.drawable.classpk_list_item_bg);
        if (item.pkResult == -1) { // 等待对手
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.GONE);
            // Setting the resource alone does not run a frame animation; start() is called only
            // when the image turns out to be an AnimationDrawable.
            holder.statusIcon.setImageResource(R.drawable.anim_select_partiner_icon);
            Drawable draw = holder.statusIcon.getDrawable();
            if (null != draw && draw instanceof AnimationDrawable) {
                ((AnimationDrawable) draw).start();
            }
            holder.pkText.setTextColor(context.getResources().getColor(R.color.color_main));
            // Resource id 0 clears the result images, so a recycled row does not keep win, failure
            // or draw marks from a finished record.
            holder.myStatus.setImageResource(0);
            holder.otherStatus.setImageResource(0);
            holder.panel.setSelected(true);
        } else if (item.pkResult == 0) { // pk中
            // An in-progress record swaps in its own panel background and shows the status text
            // instead of the animated icon.
            holder.panel.setBackgroundResource(R.drawable.classpk_list_item_ing_bg);
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.pkText.setTextColor(context.getResources().getColor(R.color.color_main));
            holder.myStatus.setImageResource(0);
            holder.otherStatus.setImageResource(0);
            holder.panel.setSelected(true);
        } else if (item.pkResult == 1) { // 胜方
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            holder.statusIcon.setBackgroundResource(0);
            // Finished records (1, 2 and 3) use a fixed opaque ARGB colour for the PK text and
            // leave the panel unselected, as reset above.
            holder.pkText.setTextColor(0xffc1c1c1);
            // Result 1 gives my class the win image and the opponent the failure image; 2 is the
            // mirror case and 3 gives both sides the draw image.
            holder.myStatus.setImageResource(R.drawable.classpk_win);
            holder.otherStatus.setImageResource(R.drawable.classpk_failure);
        } else if (item.pkResult == 2) { // 败方
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            holder.statusIcon.setBackgroundResource(0);
            holder.pkText.setTextColor(0xffc1c1c1);
            holder.myStatus.setImageResource(R.drawable.classpk_failure);
            holder.otherStatus.setImageResource(R.drawable.classpk_win);
        } else if (item.pkResult == 3) { // 平
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            holder.statusIcon.setBackgroundResource(0);
            holder.pkText.setTextColor(0xffc1c1c1);
            holder.myStatus.setImageResource(R.drawable.classpk_draw);
            holder.otherStatus.setImageResource(R.drawable.classpk_draw);
        }

        // Both photo loads fall back to the default class image; headPhoto and the plain name
        // fields describe my class, the pk-prefixed fields describe the opponent.
        ImageLoader.getInstance().loadImage(item.headPhoto, new ImageViewTarget(holder.myClassIcon), R.drawable.default_class_headphoto, null);
        ImageLoader.getInstance().loadImage(item.pkHeadPhoto, new ImageViewTarget(holder.otherClassIcon), R.drawable.default_class_headphoto, null);

        holder.myClassName.setText(item.className);
        holder.mySchoolName.setText(item.schoolName);
        holder.otherClassName.setText(item.pkClassName);
        holder.otherSchoolName.setText(item.pkSchoolName);
        return convertView;
    }

    /**
     * Caches one row's child views so rebinding avoids repeated lookups; one instance exists per
     * inflated row, stored as its tag.
     */
    class ListViewHolder {
        public View panel;
        public TextView time;
        public ImageView statusIcon;
        public TextView statusText;
        public TextView pkText;
        public ImageView myClassIcon;
        public ImageView otherClassIcon;
        public TextView myClassName;
        public TextView mySchoolName;
        public TextView otherClassName;
        public TextView otherSchoolName;
        public ImageView myStatus;
        public ImageView otherStatus;
    }
}
