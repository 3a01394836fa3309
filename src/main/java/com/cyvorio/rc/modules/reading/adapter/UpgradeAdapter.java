/*
 * Lists role levels as upgrade rows, each with a level image, name, stars and a reward line.
 * Callers set userLevel to decide which levels show their unlocked image. The last row is labeled
 * as the top reward and hides its award count.
 */
package com.cyvorio.rc.modules.reading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.modules.reading.level.RoleInfo;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RatingBar;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

public class UpgradeAdapter extends BaseListAdapter<RoleInfo> {

	/**
	 * Read on every getView call, so a change shows only after the list is redrawn.
	 */
	public int userLevel;
	public String subtitle;

	public UpgradeAdapter(Context context) {
		super(context);
	}

	public static class UpgradeHolder {
    	public ImageView icon;
    	public TextView nameText;
    	public RatingBar stars;
    	public View prizeLayout;
    	public TextView levelText;
    	public TextView prizeName;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	UpgradeHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.reading_upgrade_item2, null);
			holder = new UpgradeHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.stars = (RatingBar) convertView.findViewById(R.id.rb_star);
			holder.prizeLayout = convertView.findViewById(R.id.prize_layout);
			holder.levelText = (TextView) convertView.findViewById(R.id.tv_level);
			holder.prizeName = (TextView) convertView.findViewById(R.id.prize_name);
	        convertView.setTag(holder);
        } else {
        	holder = (UpgradeHolder) convertView.getTag();
        }
        RoleInfo item = getItem(position);
        if (item != null) {
        	holder.nameText.setText(item.levelName);
        	// E.g. with userLevel 3, rows of level 1 to 3 load the level image and level 4 loads
        	// the disabled image. Both are rounded with a 10 dp radius.
        	if(userLevel >= item.level){
        		ImageLoader.getInstance().loadImage(item.getLevelImgUrl(), new RoundedImageDisplayer(holder.icon, DensityUtils.dip2px(10.0F)), R.drawable.reading_upgrade_role_default_new, null);
        	}else {
        		ImageLoader.getInstance().loadImage(item.getDisabledLevelImgUrl(), new RoundedImageDisplayer(holder.icon, DensityUtils.dip2px(10.0F)), R.drawable.reading_upgrade_role_default_new, null);
        	}
        	// The star count and the filled stars both equal the row's level, so every star is
        	// filled and the bar grows by one star per level.
        	holder.stars.setStarCount(item.level);
        	holder.stars.setStar(item.level);
        	// With 5 rows, only position 4 gets the top-reward label. The other rows show the
        	// reach-reward label with the award count as text.
        	if (position == getCount() - 1){
        		holder.prizeName.setText("最高奖励");
        		holder.levelText.setVisibility(View.INVISIBLE);
        	}else{
				holder.prizeName.setText("达成奖励");
				holder.levelText.setVisibility(View.VISIBLE);
				holder.levelText.setText(item.awardCount + "");
        	}
        }
        
        return convertView;
    }


}
