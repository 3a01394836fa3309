/*
 * Shows one course section: its level, a label chosen by its type code, an optional reward tip, a
 * list of knowledge points, and one or two action buttons chosen by the section order.
 * setDialogData must be called before the view is created, because onViewCreatedImpl reads the
 * stored response once. The same click listener is wired to every action button and to the close
 * button. The list height is fixed to a row count capped by screen height.
 */
package com.cyvorio.exercise.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.model.CourseSectionResponse;
import com.cyvorio.rc.commons.dialog.BaseDialog;

import java.util.List;

/**
 * 知识点dialog
 */
public class KnowledgePointDialog extends BaseDialog{

	private CourseSectionResponse pointData;
	/**
	 * One listener serves every button, so the caller tells them apart by the clicked view.
	 */
	private View.OnClickListener clickListener;
	@AttachViewStrId("knowledge_point_list")
	ListView knowledgePointList;
	@AttachViewStrId("btn_cancel")
	Button cancelButton;
	@AttachViewStrId("btn_ok")
	Button okButton;
	@AttachViewStrId("btn_single")
	Button singleButton;
	@AttachViewStrId("reward_tip")
	TextView rewardTipView;
	@AttachViewStrId("tv_section_index")
	TextView sectionIndexView;
	@AttachViewStrId("tv_question_type")
	TextView questionTypeView;
	@AttachViewStrId("btn_close")
	ImageView closeButton;


	@Override
	public View createContentView() {
		return View.inflate(getActivityIn(), R.layout.exercise_knowledge_point_dialog, null);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return super.onCreateViewImpl(savedInstanceState);
	}
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// The button and question-type setup is skipped when there is no data, and the rest of
		// the view setup is skipped as well.
		if (pointData != null) {
			// Order 3 shows the paired return and retry buttons. Order 2 and every other value
			// show the single button, each with its own text.
			if (pointData.sectionOrder == 3){
				cancelButton.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.VISIBLE);
				singleButton.setVisibility(View.GONE);
				cancelButton.setText("返回");
				okButton.setText("重新挑战");
				cancelButton.setOnClickListener(clickListener);
				okButton.setOnClickListener(clickListener);
			} else if (pointData.sectionOrder == 2){
				cancelButton.setVisibility(View.GONE);
				okButton.setVisibility(View.GONE);
				singleButton.setVisibility(View.VISIBLE);
				singleButton.setText("订正错题");
				singleButton.setOnClickListener(clickListener);
			} else {
				cancelButton.setVisibility(View.GONE);
				okButton.setVisibility(View.GONE);
				singleButton.setVisibility(View.VISIBLE);
				singleButton.setText("开始挑战");
				singleButton.setOnClickListener(clickListener);
			}

			// Only codes 21 to 25 set a label; any other code leaves the layout's default text.
			if (pointData.sectionStars == 22){
				questionTypeView.setText("复习题");
			} else if (pointData.sectionStars == 21){
				questionTypeView.setText("知识点");
			} else if (pointData.sectionStars == 23){
				questionTypeView.setText("视频");
			} else if (pointData.sectionStars == 24){
				questionTypeView.setText("练习题");
			} else if (pointData.sectionStars == 25){
				questionTypeView.setText("自适应复习");
			}
		}
		if (pointData == null) {
			return;
		}
		// The tip is only ever made visible here, never hidden, so its hidden state comes from the
		// layout's default.
		if (pointData.sectionFinished) {
			rewardTipView.setVisibility(View.VISIBLE);
		}
		closeButton.setOnClickListener(clickListener);
		// Levels are stored from zero and displayed from one, so sectionLevel 0 is formatted as 1.
		sectionIndexView.setText(String.format(getString(R.string.exercise_level), pointData.sectionLevel + 1));
		// The list appears only if at least one item has non-empty text. The height below is still
		// computed from the full list size, with a null list counted as empty.
		if (hasKnowledgeText(pointData.knowledgeList)) {
			KnowledgePointAdapter adapter = new KnowledgePointAdapter(getActivityIn());
			adapter.setItems(pointData.knowledgeList);
			knowledgePointList.setAdapter(adapter);
			knowledgePointList.setVisibility(View.VISIBLE);
		} else {
			knowledgePointList.setVisibility(View.GONE);
		}

		// show at most 3 rows, or 6 on tall screens
		ViewGroup.LayoutParams lp = knowledgePointList.getLayoutParams();
		int maxCountH = 3;
		if (DensityUtils.getScreenHeight(getActivityIn()) >= 1280) {
			maxCountH = 6;
		}
		int size = pointData.knowledgeList == null ? 0 : pointData.knowledgeList.size();
		// For example, 5 items give 5 rows where the reported screen height is at least 1280, but
		// 3 rows below that. Each row is 33dp converted to pixels.
		int count = size > maxCountH ? maxCountH : size;
		lp.height =  count * DensityUtils.dip2px(33.0f);
		knowledgePointList.setLayoutParams(lp);
	}
	/**
	 * Returns true as soon as one item has non-empty text. A null or empty list returns false
	 * without looping.
	 */
	private boolean hasKnowledgeText(List<CourseSectionResponse.Knowledge> knowledgeList) {
		if (knowledgeList == null || knowledgeList.size() <= 0) {
			return false;
		}
		boolean hasText = false;
		for (int i = 0; i < knowledgeList.size(); i++) {
			if (!TextUtils.isEmpty(knowledgeList.get(i).knowledge)) {
				hasText = true;
				break;
			}
		}
		return hasText;
	}

	public void setDialogData(CourseSectionResponse dataResponse, View.OnClickListener onClickListener) {
		this.pointData = dataResponse;
		this.clickListener = onClickListener;

	}

	private class KnowledgePointAdapter extends BaseListAdapter<CourseSectionResponse.Knowledge> {

		public KnowledgePointAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.layout_exercise_knowledge_point_dialog_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.knowledge_point_name_txt);
				holder.indexView = (TextView) convertView.findViewById(R.id.tv_knowledge_point_index);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CourseSectionResponse.Knowledge knowledge = getItem(position);
			// The index is zero-padded to two digits: position 0 shows 01 and position 11 shows
			// 12.
			holder.indexView.setText(String.format("%02d", position + 1));
			holder.nameView.setText(knowledge.knowledge);
			return convertView;
		}

		private class ViewHolder {
			TextView nameView;
			TextView indexView;
			ImageView[] starViews = new ImageView[3];
		}

	}
}
