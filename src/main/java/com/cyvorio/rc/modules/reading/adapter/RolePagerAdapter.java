/*
 * Pages through the student's role levels; each page shows the level image with rounded corners,
 * the level name, and a star bar of level out of maxLevel. setRoles replaces the list and notifies
 * the pager. Because getItemPosition always reports POSITION_NONE, every existing page is dropped
 * and rebuilt on each change.
 */
package com.cyvorio.rc.modules.reading.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.StudentAchieveInfo;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RatingBar;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.List;

public class RolePagerAdapter extends PagerAdapter {

	private Context context;

	private List<StudentAchieveInfo.RoleLevelInfo> roles;

	public RolePagerAdapter(Context context) {
		this.context = context;
	}

	public void setRoles(List<StudentAchieveInfo.RoleLevelInfo> data) {
		this.roles = data;
		notifyDataSetChanged();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With a null or empty list no page is inflated, and the call is handed to the base class
		// instead.
		if (roles == null || roles.size() <= 0) {
			return super.instantiateItem(container, position);
		}
		View view = View.inflate(context, R.layout.reading_user_role, null);
		ImageView bgImg = (ImageView) view.findViewById(R.id.bg_img);
		TextView roleName = (TextView) view.findViewById(R.id.role_name);
		RatingBar stars = (RatingBar) view.findViewById(R.id.role_level_stars);
		stars.setStarCount(roles.get(position).maxLevel);
		stars.setStar(roles.get(position).level);
		int defaultID;
		// Sex value "2" picks the boy placeholder; any other value, including null, picks the girl
		// placeholder.
		if (TextUtils.equals(AppUtils.getLoginUser().sex,"2")){
			defaultID = R.drawable.reading_boy_default;
		}else{
			defaultID = R.drawable.reading_girl_default;
		}
		ImageLoader.getInstance().loadImage(roles.get(position).levelImgUrl, new RoundedImageDisplayer(bgImg, DensityUtils.dip2px(8.0F)), defaultID, null);
		roleName.setText(roles.get(position).levelName);
		// The page view is added to the container and returned as its own key, which
		// isViewFromObject and destroyItem rely on.
		container.addView(view);

		return view;
	}

	@Override
	public int getCount() {
		return roles == null ? 0 : roles.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
