/*
 * Renders grade progress cards whose look is chosen first by grade name and then by comparing
 * passed sections with total sections. The grade name picks the icon, the card background and the
 * cup background. The section counts pick one of four outcomes: a passed/total counter, a locked
 * label, a bold completed label with an icon, or an empty progress area. gameEra is consulted only
 * when no section has been passed. Each row's child views are resolved once by GradeHolder and
 * kept in the view tag.
 */
package com.cyvorio.rc.modules.blockade.list;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.student.pk.R;

public class GradeListAdapter extends SingleTypeAdapter<HomeData.GradeProgress> {

	public GradeListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder comes from the tag on reuse, so every property set in one branch must be set
		// again by the others, or the previous item's value shows through.
		GradeHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.layout_blockade_grade_list_item, null);
			holder = new GradeHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GradeHolder) convertView.getTag();
		}
		
		HomeData.GradeProgress gradeProgress = getItem(position);
		
		// A null name only writes the fallback label, so the icon and backgrounds keep whatever
		// the previous item on a reused row had set.
		if (gradeProgress.gradeName != null) {
			// Six fixed grade names map to numbered icon, background and cup resources. Any other
			// non-null name gets icon 1, the grey background and cup 1.
			if ("一年级".equals(gradeProgress.gradeName)) {
				holder.gradeIcon.setImageResource(R.drawable.icon_grade_1);
				holder.gradeItem.setBackgroundResource(R.drawable.bg_corner_5_fecd00);
				holder.stateImage.setBackgroundResource(R.drawable.prize_cup_bg_1);
			} else if ("二年级".equals(gradeProgress.gradeName)) {
				holder.gradeIcon.setImageResource(R.drawable.icon_grade_2);
				holder.gradeItem.setBackgroundResource(R.drawable.bg_corner_5_ffab0e);
				holder.stateImage.setBackgroundResource(R.drawable.prize_cup_bg_2);
     		} else if ("三年级".equals(gradeProgress.gradeName)) {
				holder.gradeIcon.setImageResource(R.drawable.icon_grade_3);
				holder.gradeItem.setBackgroundResource(R.drawable.bg_corner_5_ff6666);
				holder.stateImage.setBackgroundResource(R.drawable.prize_cup_bg_3);
     		} else if ("四年级".equals(gradeProgress.gradeName)) {
				holder.gradeIcon.setImageResource(R.drawable.icon_grade_4);
				holder.gradeItem.setBackgroundResource(R.drawable.bg_corner_5_ab75f3);
				holder.stateImage.setBackgroundResource(R.drawable.prize_cup_bg_4);
     		} else if ("五年级".equals(gradeProgress.gradeName)) {
				holder.gradeIcon.setImageResource(R.drawable.icon_grade_5);
				holder.gradeItem.setBackgroundResource(R.drawable.bg_corner_5_44cdfc);
				holder.stateImage.setBackgroundResource(R.drawable.prize_cup_bg_5);
     		} else if ("六年级".equals(gradeProgress.gradeName)) {
				holder.gradeIcon.setImageResource(R.drawable.icon_grade_6);
				holder.gradeItem.setBackgroundResource(R.drawable.bg_corner_5_66cdcd);
				holder.stateImage.setBackgroundResource(R.drawable.prize_cup_bg_6);
     		} else {
				holder.gradeIcon.setImageResource(R.drawable.icon_grade_1);
				holder.gradeItem.setBackgroundResource(R.drawable.bg_corner_5_c9c9c9);
				holder.stateImage.setBackgroundResource(R.drawable.prize_cup_bg_1);
     		}
			holder.gradeName.setText(gradeProgress.gradeName);
		} else {
			holder.gradeName.setText("未知年级");
		}

		// The progress area is filled only when total is positive and passed is not negative; for
		// example, a total of 0 or a passed count of -1 hides both the state text and the counter.
		if (gradeProgress.totalSectionNum > 0 && gradeProgress.passSectionNum >= 0) {
			// With nothing passed, the era decides the outcome. For example, "Bronze" with a total
			// of 12 shows "0" and "/12", and any other era shows the locked label instead.
			if (gradeProgress.passSectionNum == 0) {
				if (gradeProgress.gameEra.equals("Bronze")) {
					holder.stateText.setVisibility(View.GONE);
					holder.levelView.setVisibility(View.VISIBLE);
					holder.levelPass.setText("0");
					holder.levelTotal.setText("/"+ gradeProgress.totalSectionNum);
				} else {
					// This runs after the name branch, so it replaces the grade colour with the
					// grey card background.
					holder.gradeItem.setBackgroundResource(R.drawable.bg_corner_5_c9c9c9);
					holder.stateText.setVisibility(View.VISIBLE);
					holder.levelView.setVisibility(View.GONE);
					holder.stateText.setText("未开启");
					holder.stateText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					holder.stateText.setTextSize(14f);
					// Clears the icon that the completed branch may have left on a reused row.
					holder.stateText.setCompoundDrawables(null,null,null,null);
					holder.stateImage.setVisibility(View.GONE);
				}
			} else if (gradeProgress.passSectionNum < gradeProgress.totalSectionNum) {
				holder.stateText.setVisibility(View.GONE);
				holder.levelView.setVisibility(View.VISIBLE);
				holder.stateImage.setVisibility(View.GONE);
				holder.levelPass.setText(""+gradeProgress.passSectionNum);
				holder.levelTotal.setText("/"+gradeProgress.totalSectionNum);
			} else if (gradeProgress.passSectionNum == gradeProgress.totalSectionNum) {
				holder.stateText.setVisibility(View.VISIBLE);
				holder.stateText.setText("闯关成功");
				holder.stateText.setTypeface(Typeface.create((Typeface) null, Typeface.BOLD));
				holder.stateText.setTextSize(18f);
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.grade_ok_bg);
				// The drawable needs bounds before setCompoundDrawables can draw it.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				holder.stateText.setCompoundDrawables(drawable, null, null, null);
				holder.stateText.setCompoundDrawablePadding(DensityUtils.dip2px(7f));
				holder.stateImage.setVisibility(View.VISIBLE);
				holder.levelView.setVisibility(View.GONE);
			} else {
				// Reached only when passed exceeds total, for example 13 of 12, and then both the
				// state text and the counter are hidden.
				holder.stateText.setVisibility(View.GONE);
				holder.levelView.setVisibility(View.GONE);
			}
		} else {
			holder.stateText.setVisibility(View.GONE);
			holder.levelView.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * The constructor resolves every child view, so each row pays for the lookups once, on
	 * inflation.
	 */
	class GradeHolder {
		public View gradeItem;
		public View stateImage;
		public ImageView gradeIcon;
		public TextView gradeName;
		public TextView stateText;
		public View levelView;
		public TextView levelPass;
		public TextView levelTotal;
		
		GradeHolder(View v) {
			gradeItem = v.findViewById(R.id.blockade_grade_list_item);
			gradeIcon = (ImageView) v.findViewById(R.id.blockade_grade_list_item_grade_icon);
			gradeName = (TextView) v.findViewById(R.id.blockade_grade_list_item_grade_name);
			stateText = (TextView) v.findViewById(R.id.blockade_grade_list_item_state);
			stateImage = v.findViewById(R.id.blockade_grade_list_item_state_img);
			levelView = v.findViewById(R.id.blockade_grade_list_item_level);
			levelPass = (TextView) v.findViewById(R.id.blockade_grade_list_item_level_pass);
			levelTotal = (TextView) v.findViewById(R.id.blockade_grade_list_item_level_total);
		}
	}
}
