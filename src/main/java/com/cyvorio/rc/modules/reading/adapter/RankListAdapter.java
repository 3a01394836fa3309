/*
 * Binds RoleRankInfo.RankUser entries to ranking rows showing rank, avatar, a name with an
 * optional VIP badge, the book count and a school line. A RankHolder kept as the view tag caches
 * the child views, so recycled rows skip the lookups. The mode passed at construction only changes
 * the placeholder text used when a user's school is empty.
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
import com.cyvorio.rc.student.pk.R;

public class RankListAdapter extends BaseListAdapter<RoleRankInfo.RankUser> {

	/**
	 * Zero selects the school placeholder when the school is empty; any other value selects the
	 * class placeholder.
	 */
	private int mode = 0;

	public RankListAdapter(Context context,int mode) {
		super(context);
		this.mode = mode;
	}

	class RankHolder {
		public TextView rankText;
		public ImageView headPhoto;
		public TextView nameText;
		public TextView schoolText;
		public TextView valueText;
		public View headPhotoBg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankHolder holder;
		if (convertView == null) {
			holder = new RankHolder();
			convertView = View.inflate(mContext, R.layout.layout_reading_ranklist_item, null);
			holder.rankText = (TextView) convertView.findViewById(R.id.ranking_text);
			holder.headPhoto = (ImageView) convertView.findViewById(R.id.head_photo);
			holder.nameText = (TextView) convertView.findViewById(com.airbnb.lottie.R.id.title);
			holder.schoolText = (TextView) convertView.findViewById(R.id.gradle);
			holder.valueText = (TextView) convertView.findViewById(R.id.reading_value);
			holder.headPhotoBg = convertView.findViewById(R.id.head_photo_bg);
			convertView.setTag(holder);
		} else {
			holder = (RankHolder) convertView.getTag();
		}
		RoleRankInfo.RankUser item = getItem(position);
		// Ranks 1 to 3 show a medal drawable with empty text and a matching avatar ring. Every
		// branch sets both the drawable and the text, so a recycled row does not keep the previous
		// user's medal or number.
		if (item.rank == 1){
			holder.rankText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reading_rank_gold, 0, 0, 0);
			holder.headPhotoBg.setBackgroundResource(R.drawable.reading_rank_gold_bg);
			holder.rankText.setText("");
		}else if (item.rank == 2){
			holder.rankText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reading_rank_si, 0, 0, 0);
			holder.headPhotoBg.setBackgroundResource(R.drawable.reading_rank_si_bg);
			holder.rankText.setText("");
		}else if (item.rank == 3){
			holder.rankText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reading_rank_cu, 0, 0, 0);
			holder.headPhotoBg.setBackgroundResource(R.drawable.reading_rank_cu_bg);
			holder.rankText.setText("");
		}else {
			// Any other rank, including 0 or a negative value, is printed as plain number text on
			// the generic avatar background.
			holder.rankText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.rankText.setText(item.rank + "");
			holder.headPhotoBg.setBackgroundResource(R.drawable.bg_ability_rank_photo_bg_4);
		}
		holder.nameText.setText(item.userName);
		// Only an isVip of exactly 1 adds the badge to the right of the name. Otherwise the badge
		// is cleared, for the same recycling reason as the rank.
		if (item.isVip == 1){
			holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_1, 0);
		}else{
			holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// The book count is followed by the counting suffix for books.
		holder.valueText.setText(item.bookNum + "本");
		if(mode == 0){
			if (TextUtils.isEmpty(item.school)) {
				holder.schoolText.setText( "神秘学校");
			}else{
				holder.schoolText.setText(item.school);
			}
		}else {
			if(TextUtils.isEmpty(item.school)){
				holder.schoolText.setText("未加入班级");
			}else{
				holder.schoolText.setText(item.school);
			}
		}

		// The default student drawable is passed as the fallback image for the avatar load.
		ImageLoader.getInstance().loadImage(item.headPhoto, new ImageViewDisplayer(holder.headPhoto.getContext(), holder.headPhoto), R.drawable.default_student, null);

		return convertView;
	}

}
