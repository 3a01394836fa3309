/*
 * Shows mission sections whose rows switch between an unfinished panel and a done panel according
 * to the record's state string. Button taps are forwarded to one MissionListener. An unstarted
 * record shows a disabled button, and an in-progress record enables it and starts the mission when
 * tapped. Any other state shows a medal, the best rate, the formatted time and the rank, plus PK
 * and review buttons. Click handlers capture the record from the bind that installed them.
 */
package com.cyvorio.rc.modules.blockade.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.base.bean.SectionStatusInfo;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.student.pk.R;

public class MissionListAdapter extends SingleTypeAdapter<SectionStatusInfo.SectionRecord> {

	/**
	 * Read only inside getView, so a listener set through setListener reaches just the rows bound
	 * after that call; setListener itself does not rebind.
	 */
	private MissionListener listener ;
	
	public MissionListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is kept in the view tag so later binds skip the view lookups.
		final MissionHolder holder ;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.layout_mission_list_item, null);
			holder = new MissionHolder();
			holder.missionName = (TextView) convertView.findViewById(R.id.mission_list_item_unfinish_mission_name);
			holder.unfinishedPanel = convertView.findViewById(R.id.mission_list_item_unfinish);
			holder.unfinishedButton = (TextView) convertView.findViewById(R.id.mission_list_item_unfinish_btn);
			holder.donePanel = convertView.findViewById(R.id.mission_list_item_done);
			holder.medalView = (ImageView) convertView.findViewById(R.id.mission_list_item_done_medal_view);
			holder.rightRateText = (TextView) convertView.findViewById(R.id.mission_list_item_right_rate);
			holder.spendTimeText = (TextView) convertView.findViewById(R.id.mission_list_item_spend_time);
			holder.currentRankText = (TextView) convertView.findViewById(R.id.mission_list_item_current_rank);
			holder.pkButton = convertView.findViewById(R.id.mission_list_item_done_pk_btn);
			holder.winButton = convertView.findViewById(R.id.mission_list_item_done_win_btn);
			convertView.setTag(holder);
		} else {
			holder = (MissionHolder) convertView.getTag();
		}
		
		final SectionStatusInfo.SectionRecord record = getItem(position);
		holder.missionName.setText(record.sectionName);
		// State is matched as a string, so a null or unrecognised state falls into the done
		// branch.
		if ("UnStart".equals(record.state)) {
			holder.unfinishedPanel.setVisibility(View.VISIBLE);
			holder.donePanel.setVisibility(View.GONE);
			holder.unfinishedButton.setText("未开启");
			holder.unfinishedButton.setBackgroundResource(R.drawable.mission_list_item_unstart_bg);
			// Disabled so an unstarted mission cannot be started from this row.
			holder.unfinishedButton.setEnabled(false);
		} else if ("Ing".equals(record.state)) {
			holder.unfinishedPanel.setVisibility(View.VISIBLE);
			holder.donePanel.setVisibility(View.GONE);
			holder.unfinishedButton.setText("闯关");
			holder.unfinishedButton.setBackgroundResource(R.drawable.mission_list_item_doing_bg);
			holder.unfinishedButton.setEnabled(true);
			// The handler is installed only when a listener exists at bind time.
			if (listener != null) {
				holder.unfinishedButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						listener.onMissionStart(record);
					}
					
				});
			}
		} else {
			holder.unfinishedPanel.setVisibility(View.GONE);
			holder.donePanel.setVisibility(View.VISIBLE);
			// medalType values 0, 1 and 2 select three medal images, and any other value falls
			// back to the unfinished image.
			if (record.medalType == 0) {
				holder.medalView.setImageResource(R.drawable.mission_list_item_done_glod);
			} else if (record.medalType == 1) {
				holder.medalView.setImageResource(R.drawable.mission_list_item_done_silver);
			} else if(record.medalType == 2) {
				holder.medalView.setImageResource(R.drawable.mission_list_item_done_brzone);
			} else {
				holder.medalView.setImageResource(R.drawable.mission_item_unfinish);
			}
			// Concatenating with an empty string turns the numeric rate into text.
			holder.rightRateText.setText(""+record.highRate);
			String spendTime = TimeFormatUtils.formatDuration(record.spendTime);
			// If the formatter returns null, the row shows the same prefix with a fixed fallback
			// label instead of a time.
			if (spendTime != null) {
				holder.spendTimeText.setText("用时：" + spendTime);
			} else {
				holder.spendTimeText.setText("用时：未知");
			}
			// The rank sits between a fixed prefix and a fixed suffix; for example, rank 5 shows
			// the prefix, then "5", then the suffix.
			holder.currentRankText.setText("排名：" + record.currentRank +"名");
			// Both done-panel buttons get fresh handlers, each bound to this record.
			if (listener != null) {
				holder.pkButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.onMissionPk(record);
					}
				});
				holder.winButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.onMissionReview(record);
					}
				});
			}
		}
		
		return convertView;
	}

	public void setListener(MissionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * onMissionStart comes from the in-progress button, and onMissionPk and onMissionReview come
	 * from the two done-panel buttons.
	 */
	public interface MissionListener {
		public void onMissionStart(SectionStatusInfo.SectionRecord record);
		public void onMissionPk(SectionStatusInfo.SectionRecord record);
		public void onMissionReview(SectionStatusInfo.SectionRecord record);
	}
	
	class MissionHolder {
		public TextView missionName;
		public View unfinishedPanel;
		public TextView unfinishedButton;
		public View donePanel;
		public ImageView medalView;
		public TextView rightRateText;
		public TextView spendTimeText;
		public TextView currentRankText;
		public View pkButton;
		public View winButton;
	}
}
