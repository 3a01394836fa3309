/*
 * Lists the roles from RoleRankInfo as rows of name, avatar and mask overlay, with child views
 * cached in a RoleHolder on the view tag. The avatar variant follows the logged-in user's sex. The
 * mask is hidden only for the selected role.
 */
package com.cyvorio.rc.modules.reading.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.imageloader.base.display.ImageViewDisplayer;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.RoleRankInfo;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class RoleRankAdapter extends BaseListAdapter<RoleRankInfo.RoleInfo> {

	public RoleRankAdapter(Context context) {
		super(context);
	}

	static class RoleHolder {
		TextView nameText;
		ImageView avatar;
		ImageView maskView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoleHolder holder = null;
		if (convertView == null) {
			holder = new RoleHolder();
			convertView = View.inflate(mContext, R.layout.reading_rank_role_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.img);
			holder.maskView = (ImageView) convertView.findViewById(R.id.mask);
			convertView.setTag(holder);
		} else {
			holder = (RoleHolder) convertView.getTag();
		}

		holder.nameText.setText(getItem(position).name);
		// Sex value "1" loads the girl avatar URL with the girl placeholder. Any other value,
		// including null, uses the boy URL and the boy placeholder.
		if (TextUtils.equals(AppUtils.getLoginUser().sex,"1") ){
			ImageLoader.getInstance().loadImage(getItem(position).girlRoleAvatorUrl, new ImageViewDisplayer(holder.avatar.getContext(), holder.avatar), R.drawable.reading_all_rank_girl, null);
		}else{
			ImageLoader.getInstance().loadImage(getItem(position).boyRoleAvatorUrl, new ImageViewDisplayer(holder.avatar.getContext(), holder.avatar), R.drawable.reading_all_rank_boy, null);
		}

		// Selected roles hide the mask with INVISIBLE, so the row keeps its layout. Unselected
		// roles stay covered by the mask.
		if (getItem(position).isSelected){
			holder.maskView.setVisibility(View.INVISIBLE);
		}else {
			holder.maskView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
