/*
 * Binds each ItemList.ItemEntry to a grid cell that shows its name over a background image, loaded
 * asynchronously with 5dp rounded corners and a default placeholder. Cells are recycled through a
 * holder kept in the view tag, so each cell's layout is inflated and its views are looked up only
 * once.
 */
package com.cyvorio.rc.modules.payment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.ItemList;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

public class MapGridAdapter extends BaseListAdapter<ItemList.ItemEntry> {

	public MapGridAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MapDetailHolder holder = null;
		// A null convertView means no recycled cell is available, so a new one is inflated and its
		// holder is attached as the tag for later reuse.
		if (convertView == null) {
			holder = new MapDetailHolder();
			convertView = View.inflate(mContext, R.layout.layout_payment_map_detail_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.tv_map_detail_text);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_map_detail_bg);
			convertView.setTag(holder);
		} else {
			holder = (MapDetailHolder) convertView.getTag();
		}
		ItemList.ItemEntry item = getItem(position);
		holder.text.setText(item.name);
		ImageLoader.getInstance().loadImage(item.background, new RoundedImageDisplayer(holder.image, DensityUtils.dip2px(5)), R.drawable.default_student, null);
		return convertView;
	}
	
	class MapDetailHolder {
		public TextView text;
		public ImageView image;
	}

}
