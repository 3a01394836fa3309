/*
 * Binds ranking entries to the rows of an ability ranking list, keeping each row's child views in
 * a holder stored in the view tag. For each position, getView chooses how to show the rank from
 * the item's rank string. The first three ranks get their own icon and photo background, and any
 * other rank shows its text on a shared background. It then sets the name, the tag text and an
 * optional trailing icon on the name driven by the pending flag, and starts loading the head
 * photo.
 */
package com.cyvorio.rc.modules.blockade.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.student.pk.R;

public class AbilityRankAdapter extends SingleTypeAdapter<HomeworkRankInfo.RankItem> {

	public AbilityRankAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is built once, when the row is first inflated, and read back from the tag
		// afterwards, so every branch below must reset any view property that can differ between
		// items.
		final AbilityRankHolder holder;
		if (convertView == null) {
			holder = new AbilityRankHolder();
			convertView = View.inflate(mContext, R.layout.layout_ability_ranklist_item, null);
			holder.rankText = (TextView) convertView
					.findViewById(R.id.ranking_text);
			holder.rankImage = (ImageView) convertView
					.findViewById(R.id.ranking_img);
			holder.headPhoto = (ImageView) convertView
					.findViewById(R.id.head_photo);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.abilityValueText = (TextView) convertView
				.findViewById(R.id.ability_value);
			holder.headPhotoBg =  convertView.findViewById(R.id.head_photo_bg);
			convertView.setTag(holder);
		} else {
			holder = (AbilityRankHolder) convertView.getTag();
		}

		final HomeworkRankInfo.RankItem rankItem = getItem(position);
		// The rank is matched as a string, so only exactly "1", "2" or "3" get an icon; a value
		// such as "01" falls to the last branch and is shown as text.
		if ("1".equals(rankItem.rank)) {
			holder.rankText.setVisibility(View.GONE);
			holder.rankImage.setVisibility(View.VISIBLE);
			holder.rankImage.setImageResource(R.drawable.icon_ability_rank_no1);
			holder.headPhotoBg.setBackgroundResource(R.drawable.bg_ability_rank_photo_bg_1);
		} else if ("2".equals(rankItem.rank)) {
			holder.rankText.setVisibility(View.GONE);
			holder.rankImage.setVisibility(View.VISIBLE);
			holder.rankImage.setImageResource(R.drawable.icon_ability_rank_no2);
			holder.headPhotoBg.setBackgroundResource(R.drawable.bg_ability_rank_photo_bg_2);
		} else if ("3".equals(rankItem.rank)) {
			holder.rankText.setVisibility(View.GONE);
			holder.rankImage.setVisibility(View.VISIBLE);
			holder.rankImage.setImageResource(R.drawable.icon_ability_rank_no3);
			holder.headPhotoBg.setBackgroundResource(R.drawable.bg_ability_rank_photo_bg_3);
		} else {
			// Only this branch writes rankText; the top three hide it instead, so stale text left
			// on a reused row is never visible.
			holder.rankText.setText(rankItem.rank);
			holder.rankText.setVisibility(View.VISIBLE);
			holder.rankImage.setVisibility(View.GONE);
			holder.headPhotoBg.setBackgroundResource(R.drawable.bg_ability_rank_photo_bg_4);
		}
		holder.titleText.setText(rankItem.userName);
		holder.abilityValueText.setText(rankItem.tag);
		// Both branches write the drawables and the padding, so a reused row that showed the icon
		// loses it when the next item is not pending.
		if(rankItem.pending){
			Drawable drawable = ContextCompat.getDrawable(mContext,R.drawable.icon_ability_rank_is_vip);
			// setCompoundDrawables draws nothing useful without bounds, so the icon is sized to
			// its intrinsic width and height first.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			holder.titleText.setCompoundDrawables(null, null, drawable, null);
			holder.titleText.setCompoundDrawablePadding(DensityUtils.dip2px(5f));
		}else{
			holder.titleText.setCompoundDrawables(null, null, null, null);
			holder.titleText.setCompoundDrawablePadding(0);
		}
		// A new ImageViewTarget wraps the photo view on every bind, with
		// R.drawable.default_student passed alongside the photo URL.
		ImageLoader.getInstance().loadImage(rankItem.headPhoto, new ImageViewTarget(holder.headPhoto),
				R.drawable.default_student, null);

		return convertView;
	}

	/**
	 * Filled once in getView when a row is inflated, then only read on later binds of that row.
	 */
	class AbilityRankHolder {
		public TextView rankText;
		public ImageView rankImage;
		public ImageView headPhoto;
		public View headPhotoBg;
		public TextView titleText;
		public TextView abilityValueText;
	}
}
