/*
 * A full-screen pager that previews the ImageBean list passed in the arguments, opens at a given
 * position and shows "n / total" plus a select badge for the current page. The badge toggles
 * selection through an OnImageSelectListener, which must be set before the first tap. When not all
 * images are shown, a deselected image is dropped from the list and the pager is rebuilt, and the
 * screen closes once no image remains. The pager adapter keeps its own copy of the list and
 * refills it from the fragment's list on each change.
 */
package com.cyvorio.rc.modules.imagepicker;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewFragment extends BaseFragment<MainNavigationFragment> implements ViewPager.OnPageChangeListener {
	@AttachViewId(R.id.title_text)
	private TextView titleText;
	@AttachViewId(R.id.title_select)
	private TextView selectText;
	@AttachViewId(R.id.view_pager)
	private ViewPager viewPager;
	private ArrayList<ImageBean> images = null;
	private ImagePagerAdapter pagerAdapter = null;
	private DisplayImageOptions displayOptions = null;
	private OnImageSelectListener selectListener = null;
	private int currentPosition;
	private boolean showAll = false;// 是否展示所有

	public void setDisplayOptions(DisplayImageOptions options) {
		displayOptions = options;
	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		setTitleStyle(TITLE_STYLE_NONE);
		// Argument keys: "datas" is the image list, "all" says whether every image is shown, and
		// "position" is the page to open on.
		images = getArguments().getParcelableArrayList("datas");
		showAll = getArguments().getBoolean("all");
		currentPosition = getArguments().getInt("position");
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_multi_image_preview, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		pagerAdapter = new ImagePagerAdapter(images);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPosition, true);
		viewPager.setOnPageChangeListener(this);
		titleText.setText((currentPosition + 1) + " / " + images.size());
		updateSelectState(currentPosition);
		view.findViewById(R.id.title_back).setOnClickListener(clickListener);
		view.findViewById(R.id.title_select).setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.title_select:
				toggleSelect();
				break;
			}
		}

	};

	private void toggleSelect() {
		ImageBean item = images.get(viewPager.getCurrentItem());
		if (item.isSelected()) {
			// The badge changes only if the listener accepts the change.
			if (selectListener.onImageDeselect(item)) {
				selectText.setBackgroundResource(R.drawable.multi_img_picker_check_off);
				selectText.setText("");
				// When only selected images are previewed, a deselected one leaves the list. With
				// three pages and one deselected, the pager then shows two; deselecting the last
				// remaining image closes the screen.
				if (!showAll) {
					images.remove(item);
					if (images.size() > 0) {
						viewPager.removeAllViews();
						pagerAdapter.setImages(images);
					}else {
						finish();
					}
				}
			}
		} else {
			if (selectListener.onImageSelect(item)) {
				selectText.setBackgroundResource(R.drawable.bg_circle_image_select);
				selectText.setText("" + item.getSelectedIndex());
			}
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private List<ImageBean> images = new ArrayList<ImageBean>();

		public ImagePagerAdapter(List<ImageBean> datas) {
			images.addAll(datas);
		}

		public void setImages(List<ImageBean> datas) {
			images.clear();
			images.addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and recreate every page on
			// notifyDataSetChanged, so no page keeps showing an image that has left the list.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ImageView view = (ImageView) object;
			((ViewGroup) container).removeView(view);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			final ImageBean itemData = images.get(position);
			ImageView view = new ImageView(getActivity());
			view.setScaleType(ImageView.ScaleType.CENTER);
			view.setImageResource(R.drawable.reading_club_defaultg);
			if (itemData.isLocal()) {
				ImageLoader.getInstance().displayImage("file://" + itemData.getPath(), view, displayOptions);
			} else {
				ImageLoader.getInstance().displayImage(itemData.getPath(), view, displayOptions);
			}

			((ViewGroup) container).addView(view);
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// After a data change, the badge and the "n / total" title are redrawn for the page
			// that is now current.
			updateSelectState(viewPager.getCurrentItem());
		}

		@Override
		public int getCount() {
			// The null check is on the fragment's list, but the count comes from this adapter's
			// own copy.
			return ImagePreviewFragment.this.images == null ? 0 : images.size();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Any state other than idle (dragging or settling) pauses image loading, and loading
		// resumes once the pager is idle again.
		if (state != 0) {
			ImageLoader.getInstance().pause();
		} else {
			ImageLoader.getInstance().resume();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateSelectState(position);
	}

	/**
	 * Reads the fragment's list, so the position must be valid there. The title shows a 1-based
	 * page number; for example, position 0 of 5 images gives "1 / 5".
	 */
	private void updateSelectState(int position) {
		ImageBean item = images.get(position);
		if (item.isSelected()) {
			selectText.setBackgroundResource(R.drawable.bg_circle_image_select);
			selectText.setText("" + item.getSelectedIndex());
		} else {
			selectText.setBackgroundResource(R.drawable.multi_img_picker_check_off);
			selectText.setText("");
		}
		
		titleText.setText((position + 1) + " / " + images.size());
	}

	public void setOnImageSelectListener(OnImageSelectListener listener) {
		selectListener = listener;
	}
}
