/*
 * Lists sub-questions one row each, inflating one of two layouts chosen by question type and
 * labelling each row with its number. The row's question view is handed the item together with a
 * key built from sectionKey and position.
 */
package com.cyvorio.rc.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.modules.homework.overview.OverviewItemListener;
import com.cyvorio.rc.student.pk.R;

/***
 * 英语阅读题子题列表适配器
 */
public class WordListAdapter extends BaseListAdapter<Question> {
	private final int typeChoice = 0;
	private final int typeJudge = 1;
	private String sectionKey;

	public WordListAdapter(Context context,String sectionKey) {
		super(context);
		this.sectionKey = sectionKey;
	}
	private static final class ViewHolder {
		OverviewItemListener questionView;
		TextView textIndex;
	}

	@Override
	public int getViewTypeCount() {
		// This must cover the values getItemViewType returns, 0 and 1, so that ListView keeps
		// separate recycle pools for the two layouts.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int iRet = typeJudge;
		// Question types 1 and 24 use the choice layout, and every other type uses the judge
		// layout.
		if ((1 == getItem(position).questionType)
				|| (24 == getItem(position).questionType)) {
			iRet = typeChoice;
		}
		return iRet;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
				case typeChoice :
					convertView = View.inflate(mContext,
							R.layout.item_homework_englishchinese_read_subitem_choice, null);
					break;
				case typeJudge:
					convertView = View.inflate(mContext,
							R.layout.item_homework_englishchinese_read_subitem_judge, null);
					break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textIndex = (TextView) convertView.findViewById(R.id.tv_index);
		holder.questionView = (OverviewItemListener)convertView.findViewById(com.cyvorio.exercise.R.id.questionView);
		// The lookup may find no questionView, hence the null check. For example, sectionKey "s1"
		// at position 2 gives the key "english_read_sub_item_s1_2".
		if(holder.questionView!=null){
			holder.questionView.onQuestionIconClick(parent, getItem(position), "english_read_sub_item_"+sectionKey+"_"+position);
		}
		if(holder.textIndex!=null){
			// Labels are 1-based in parentheses, so position 2 shows "(3)".
			holder.textIndex.setText("("+(position+1)+")");
		}
		return convertView;
	}

}
