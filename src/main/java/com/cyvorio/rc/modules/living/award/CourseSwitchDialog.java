/*
 * Shows a grid of class names in a dialog and reports which one the user tapped. The caller must
 * call setClassNames before the view is built, because onViewCreatedImpl calls setupList, which
 * dismisses the dialog at once if the list is still null. Each cell is highlighted when its
 * position equals the stored grade minus one. Tapping a cell passes its position to the registered
 * OnClassSelectListener and then dismisses. The close icon finishes the dialog, and getOutAnimator
 * slides the content panel up out of view.
 */
package com.cyvorio.rc.modules.living.award;

import android.view.LayoutInflater;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @Description 互动直播年级选择
 *
 */

public class CourseSwitchDialog extends BaseDialog implements View.OnClickListener {
	public static final String TAG = CourseSwitchDialog.class.getName();

	@AttachViewId(R.id.iv_close)
	private ImageView closeView;

	@AttachViewId(R.id.grid_view)
	private GridView gridView;

	/**
	 * Read only once, in setupList, and the adapter keeps that same reference, so assigning a new
	 * list after the view is created does not change the grid.
	 */
	private List<String> classNames;

	@Override
	public View onCreateView() {
		return View.inflate(getActivityIn(), R.layout.dialog_living_course_switch_class, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// Dims the area around the panel. Making the root clickable lets it consume touches, so
		// they do not reach the views underneath.
		mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_black_60));
		mRootView.setClickable(true);
		setupList();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				finish();
				break;
		}
	}

	@Override
	public Animator getOutAnimator() {
		int height = DensityUtils.getScreenHeight(getActivity());
		Logger.d(TAG, "mContentPanel.getTop():" + mContentPanel.getTop());
		// Animates translationY from the panel's current top to minus the screen height, which
		// moves the panel up by a full screen from its laid-out position. For example, top 300 and
		// height 1920 px animate from 300 to -1920.
		Animator animator2 = ObjectAnimator.ofFloat(mContentPanel, "translationY", new float[]{mContentPanel.getTop(), -height});
		animator2.setDuration(200L);
		animator2.setInterpolator(new AccelerateInterpolator());
		return animator2;
	}


	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
	}


	/**
	 * Must be called before the view is created. The list is handed to the adapter as is; it is
	 * not copied.
	 */
	public void setClassNames(List<String> classNames) {
		this.classNames = classNames;
	}

	private void setupList() {
		// With no list there is nothing to show, so the dialog is dismissed without wiring the
		// close icon or the grid.
		if (classNames == null) {
			dismiss();
		} else {
			closeView.setOnClickListener(this);
			ClassListAdapter adapter = new ClassListAdapter(classNames);
			gridView.setAdapter(adapter);
		}
	}



	/**
	 * When this is null, tapping a cell does nothing, not even dismiss, because dismiss sits
	 * inside the null check.
	 */
	public OnClassSelectListener onClassSelectListener;

	public void setOnClassSelectListener(
			OnClassSelectListener onClassSelectListener) {
		this.onClassSelectListener = onClassSelectListener;
	}


	public class ClassListAdapter extends BaseAdapter {

		/**
		 * setupList only builds the adapter with a non-null list, so this field is never null when
		 * getCount runs.
		 */
		private List<String> items = new ArrayList<>();

		public ClassListAdapter(List<String> list) {
			items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself, so onClassSelected receives the same number twice.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row is reused only if it carries a ViewHolder tag; otherwise a fresh row
			// is inflated and tagged.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_living_course_list, null);
				viewHolder = createViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final String model = (String) getItem(position);
			viewHolder.nameText.setText(model);
			
			// The stored grade is 1-based while positions start at 0. A stored 3 highlights
			// position 2, and the default 0 gives -1, which matches no cell, so nothing is
			// selected. The preference is read on every bind, so a new value shows after the grid
			// rebinds.
			int myGrade = PrefsUtils.getInt("living_course_grade", 0);
			viewHolder.nameText.setSelected(myGrade - 1 == position);

			// A new listener is set on each bind so the captured position matches the row
			// currently shown, even when the view is recycled.
			viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClassSelectListener != null) {
						onClassSelectListener.onClassSelected(position, getItemId(position));
						dismiss();
					}
				}
			});

			return convertView;
		}

		private ViewHolder createViewHolder(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
			return viewHolder;
		}


	}

	private static class ViewHolder {
		public TextView nameText;

	}


	public interface OnClassSelectListener {

		/**
		 * Called with the tapped position and its id; getItemId makes these equal.
		 */
		void onClassSelected(int position, long id);

	}
	
}
