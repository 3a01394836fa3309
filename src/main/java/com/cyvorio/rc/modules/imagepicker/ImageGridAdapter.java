/*
 * Backs an image grid with a list of ImageBean, loading each picture from its file path and
 * drawing a select badge that shows the selection number once chosen. Taps on the badge go to an
 * OnImageSelectListener, which decides the outcome. The adapter changes no bean itself, so the
 * caller updates the beans and refreshes the grid.
 */
package com.cyvorio.rc.modules.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ImageBean> images = null;
	private DisplayImageOptions displayOptions = null;
	private OnImageSelectListener selectListener = null;
	private int itemSize;

	public ImageGridAdapter(Context context, DisplayImageOptions options) {
		inflater = LayoutInflater.from(context);
		displayOptions = options;
		// Each item is a square a quarter of the screen width wide; the cast requires the context
		// to be an Activity.
		itemSize = DensityUtils.getScreenWidth((Activity) context) / 4;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return getImage(position);
	}

	/**
	 * Returns null instead of throwing when the list is unset or the position is out of range,
	 * because the exception is caught here.
	 */
	public ImageBean getImage(int position) {
		ImageBean item = null;
		try {
			item = images.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The old list is cleared before being replaced, unless the caller passes the same list back,
	 * in which case it is kept as is.
	 */
	public void setImages(ArrayList<ImageBean> data) {
		if (images != null && images != data) {
			images.clear();
			images = null;
		}

		images = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.multi_images_picker_grid_item, null);

			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.imgQueue);
			viewHolder.selectTag = (TextView) convertView.findViewById(R.id.cb_select_tag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled view may still carry the click handler for its old position, so that
			// handler is removed before a new one is bound.
			viewHolder.selectTag.setOnClickListener(null);
		}

		viewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(itemSize, itemSize));
		try {
			if(!images.get(position).getPath().equals(viewHolder.image.getTag())) {
				viewHolder.image.setTag(images.get(position).getPath());
				ImageLoader.getInstance().displayImage("file://" + images.get(position).getPath(), viewHolder.image, displayOptions);
			}
			if(images.get(position).isSelected()) {
				viewHolder.selectTag.setBackgroundResource(R.drawable.bg_circle_image_select);
				viewHolder.selectTag.setText("" + images.get(position).getSelectedIndex());
			} else {
				viewHolder.selectTag.setBackgroundResource(R.drawable.multi_img_picker_check_off);
				viewHolder.selectTag.setText("");
			}
			
			// The handler captures the position, not the bean, and looks the bean up again when
			// tapped.
			viewHolder.selectTag.setOnClickListener(new ItemClickListener(position));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void setOnImageSelectListener(OnImageSelectListener listener) {
		selectListener = listener;
	}

	private class ItemClickListener implements View.OnClickListener {
		private int position = -1;

		public ItemClickListener(int pos) {
			position = pos;
		}

		/**
		 * Calls deselect or select depending on the bean's current state; the returned boolean is
		 * not used here.
		 */
		@Override
		public void onClick(View v) {
			if (selectListener != null) {
				ImageBean item = getImage(position);
				if (item != null) {
					if (item.isSelected()) {
						if (!selectListener.onImageDeselect(getImage(position))) {
						} else {
						}
					} else {
						if (!selectListener.onImageSelect(getImage(position))) {
						} else {
						}
					}
				}
			}
		}
	}

	public class ViewHolder {
		ImageView image;
		TextView selectTag;
	}

}
