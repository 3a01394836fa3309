/*
 * Shows course lessons as rows whose state icon, title colour, progress counter and enabled state
 * come from the lesson's state string. "Pass" and "Ing" rows are enabled, and any other state
 * gives a disabled, greyed row. For those locked rows, the tier set through setTier picks between
 * two icons.
 */
package com.cyvorio.rc.modules.blockade.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.text.HtmlUtils;
import com.cyvorio.rc.base.bean.GradeCourseList;
import com.cyvorio.rc.student.pk.R;

public class SectionListAdapter extends SingleTypeAdapter<GradeCourseList.SectionLesson> {

	/**
	 * Null until setTier is called; null or any value other than "Stone" selects the bronze locked
	 * icon.
	 */
	private String tier;
	
	public SectionListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.layout_section_item, null);
			holder = new SectionHolder();
			holder.stateImage = (ImageView) convertView
					.findViewById(R.id.section_item_state_img);
			holder.progressText = (TextView) convertView
					.findViewById(R.id.section_item_progress);
			holder.titleText = (TextView) convertView.findViewById(R.id.section_item_title);
			convertView.setTag(holder);
		} else {
			holder = (SectionHolder) convertView.getTag();
		}
		GradeCourseList.SectionLesson sectionLesson = getItem(position);
		holder.titleText.setText(sectionLesson.sectionName);
		if ("Pass".equals(sectionLesson.state)) {
			holder.stateImage.setImageResource(R.drawable.section_item_done_bg);
			holder.progressText.setVisibility(View.GONE);
			holder.titleText.setTextColor(0xff515151);
			convertView.setEnabled(true);
		} else if ("Ing".equals(sectionLesson.state)) {
			holder.stateImage.setImageResource(R.drawable.section_item_doing_bg);
			convertView.setEnabled(true);
			holder.progressText.setVisibility(View.VISIBLE);
			// The counter is built as HTML in two colours, the passed count in one and "/" plus
			// the total in the other; for example, 3 and 10 give "3" followed by "/10".
			holder.progressText.setText(HtmlUtils.fromHtml("<font color='#674d14'>"
					+ sectionLesson.passedSections + "</font>"
					+ "<font color='#dab926'>/" + sectionLesson.totalSections
					+ "</font>"));
			holder.titleText.setTextColor(0xff515151);
		} else {
			if ("Stone".equals(tier)) {
				holder.stateImage.setImageResource(R.drawable.section_item_unstart);
			} else {
				holder.stateImage.setImageResource(R.drawable.section_item_unstart_bronze);
			}
			holder.titleText.setTextColor(0xffc1c1c1);
			// Each branch sets the enabled state, so a reused row that was locked becomes
			// clickable again when bound to a passed or in-progress lesson.
			convertView.setEnabled(false);
			holder.progressText.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	public void setTier(String tier) {
		this.tier = tier;
		// Rebinds the visible rows so locked lessons pick up the icon for the new tier.
		notifyDataSetChanged();
	}

	class SectionHolder {
		public ImageView stateImage;
		public TextView progressText;
		public TextView titleText;
	}
}
