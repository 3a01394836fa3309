/*
 * Binds one list row per knowledge item, showing its name, then either a lock icon or a star
 * rating, a navigation dot styled by lock and star state, and a bottom divider. Row views are
 * looked up once and cached in a holder stored as the row's tag, so recycled rows skip the
 * lookups. Each call re-sets every varying view property, because a recycled row still carries the
 * state of whatever item it showed before.
 */
package com.cyvorio.rc.modules.living;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.base.bean.LessonDetail;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RatingBar;
import com.solsabex.framework.utils.DensityUtils;

public class BasicExerciseAdapter extends SingleTypeAdapter<LessonDetail.KnowItem> {

    /**
     * Scratch reference to the dot's layout params, reassigned from the bound row's dot on every
     * getView call, so it carries nothing from one row to the next.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    public BasicExerciseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BasicExerciseViewHolder vh;
        if (convertView == null) {
            vh = new BasicExerciseViewHolder();
            convertView = View.inflate(mContext, R.layout.item_living_basic_exercise, null);
            vh.dividerView = convertView.findViewById(R.id.v_line_b);
            vh.starBar = (RatingBar) convertView.findViewById(R.id.rb_know_star);
            vh.nameText = (TextView) convertView.findViewById(R.id.tv_know_name);
            vh.lockView = convertView.findViewById(R.id.iv_know_lock);
            vh.dotView = convertView.findViewById(R.id.iv_nav_dot);
            // The params are taken from the dot of the row being bound, so the margin and size
            // changes below act on that row's dot.
            itemLayoutParams = (RelativeLayout.LayoutParams)vh.dotView.getLayoutParams();
            convertView.setTag(vh);
        } else {
            // Recycled row: the holder was attached as the tag when the row was first inflated.
            vh = (BasicExerciseViewHolder) convertView.getTag();
            itemLayoutParams = (RelativeLayout.LayoutParams)vh.dotView.getLayoutParams();
        }

        LessonDetail.KnowItem detailItem = getItem(position);
        vh.nameText.setText(detailItem.name);
        // Lock and stars are exclusive; a locked row hides the rating and never calls setStar, so
        // the bar may still hold an older value while hidden.
        if (detailItem.isLock) {
            vh.lockView.setVisibility(View.VISIBLE);
            vh.starBar.setVisibility(View.GONE);
        } else {
            vh.lockView.setVisibility(View.GONE);
            vh.starBar.setVisibility(View.VISIBLE);
            vh.starBar.setStar(detailItem.star);
        }
        // Locked rows get a 6dp dot at a 22dp left margin and unlocked rows an 8dp dot at 21dp, so
        // both centres sit at 25dp (22+3 and 21+4). A star count above zero picks the stroked
        // drawable; zero or less picks the solid one.
        if (detailItem.isLock) {
            itemLayoutParams.setMargins(DensityUtils.dip2px(22), 0 , 0 ,0);
            itemLayoutParams.width = DensityUtils.dip2px(6);
            itemLayoutParams.height = DensityUtils.dip2px(6);
            vh.dotView.setBackgroundResource(R.drawable.icon_dot_color_d6dfe6);
        } else {
            if (detailItem.star > 0) {
                itemLayoutParams.setMargins(DensityUtils.dip2px(21), 0, 0, 0);
                itemLayoutParams.width = DensityUtils.dip2px(8);
                itemLayoutParams.height = DensityUtils.dip2px(8);
                vh.dotView.setBackgroundResource(R.drawable.icon_dot_stroke_color_b2e757);
            } else {
                itemLayoutParams.setMargins(DensityUtils.dip2px(21), 0, 0, 0);
                itemLayoutParams.width = DensityUtils.dip2px(8);
                itemLayoutParams.height = DensityUtils.dip2px(8);
                vh.dotView.setBackgroundResource(R.drawable.icon_dot_solid_color_b2e757);
            }
        }
        // Changing the params object in place does not make the view lay out again; setting it
        // back does.
        vh.dotView.setLayoutParams(itemLayoutParams);

        // The divider must be set on both branches: with 5 items, position 4 hides it, and a
        // recycled former last row must show it again at positions 0 to 3.
        if (position == getCount() - 1) {
            vh.dividerView.setVisibility(View.GONE);
        } else {
            vh.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    /**
     * Holds the row's child views so getView finds them through the tag instead of calling
     * findViewById again.
     */
    class BasicExerciseViewHolder {
        public View dotView;

        public View dividerView;

        public RatingBar starBar;

        public TextView nameText;

        public View lockView;
    }
}
