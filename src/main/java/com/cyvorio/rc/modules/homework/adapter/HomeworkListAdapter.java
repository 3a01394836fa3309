/*
 * Turns a list of homework entries into rows of eight kinds, chosen from each entry's
 * homeworkType: plain, gathered, match, exam, holiday, nine-match and paper exercises. getView
 * sends each position to one bind method. Each bind method inflates its layout only when no
 * recycled view is given, keeps the looked-up child views in a holder stored as the view's tag,
 * and then fills them from the item at that position. Shared helpers draw the subject badge and
 * decide from the item before whether a date header is shown. Some bind methods write back into
 * the item (match progress, exam countdown fields), so that state stays with the data across
 * redraws and recycling.
 */
package com.cyvorio.rc.modules.homework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.HomeworkList;
import com.cyvorio.rc.base.bean.HomeworkList.HomeworkInfo;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.TimerCountDownTextView;

import java.util.Calendar;

/**
 * Adapter over HomeworkInfo entries; context, getItem and the item list come from BaseListAdapter,
 * so this class adds only row layouts, binding and the click callback.
 */
public class HomeworkListAdapter extends BaseListAdapter<HomeworkList.HomeworkInfo> {

	/**
	 * Read only by getNormalView: when true, plain rows hide the teacher line and get a 5dp bottom
	 * padding on the section panel.
	 */
	private boolean headerHidden = false;

	// 与之相同的比赛 id 若仍为未参加，则标记为进行中
	private String highlightKey = "";

	/**
	 * Only stored; rows already on screen change on their next getView, so the caller must refresh
	 * the list to see it.
	 */
	public void setHeaderHidden(boolean headerHidden) {
        this.headerHidden = headerHidden;
    }

    /**
     * The context is passed to the base class, which keeps it for inflation and resource lookups
     * here.
     */
    public HomeworkListAdapter(Context context) {
        super(context);
    }

	/**
	 * Values 0 to 7 map onto themselves and anything else falls back to 0, so the type always
	 * stays in the range 0 to getViewTypeCount() - 1 that ListView needs. For example,
	 * homeworkType 9 gives 0 and is drawn as a plain row.
	 */
	@Override
	public int getItemViewType(int position) {
		HomeworkInfo entity = getItem(position);

		if (entity.homeworkType == 1){
			return 1;
		} else if (entity.homeworkType == 2){
			return 2;
		} else if (entity.homeworkType == 0){
			return 0;
		} else if (entity.homeworkType == 3){
			return 3;
		} else if (entity.homeworkType == 4){
			return 4;
		} else if (entity.homeworkType == 5){
			return 5;
		} else if (entity.homeworkType == 6){
			return 6;
		} else if (entity.homeworkType == 7){
			return 7;
		} else {
			return 0;
		}
	}

	/**
	 * Must stay one more than the largest value getItemViewType returns; ListView keeps one
	 * recycle pool per type and fails on a type outside this count.
	 */
	@Override
	public int getViewTypeCount() {
		return 8;
	}

	/**
	 * Because recycled views come from the pool of the same view type, the holder cast inside each
	 * bind method matches the layout it finds. Types 0 and 6, and the fallback, share
	 * getNormalView and NormalHolder. Type 7 uses the same layout but its own pool.
	 */
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		switch (this.getItemViewType(i)) {
			case 0:
				view = getNormalView(i, view, viewGroup);
				break;
			case 1:
				view = getGatherView(i, view, viewGroup);
				break;
			case 2:
				view = getMatchView(i, view, viewGroup);
				break;
			case 3:
				view = getExamView(i, view, viewGroup);
				break;
			case 4:
				view = getHolidayView(i, view, viewGroup);
				break;
			case 5:
				view = getNineMatchView(i, view, viewGroup);
				break;
			case 6:
				view = getNormalView(i, view, viewGroup);
				break;
			case 7:
				view = getPaperNormalView(i, view, viewGroup);
				break;
			default:
				view = getNormalView(i, view, viewGroup);
				break;
		}
		return view;
	}

	/**
	 * An empty key turns the promotion off; the key is used in getNineMatchView against matchId.
	 */
	public void setHighlightKey(String key) {
		highlightKey = key;
	}

	/**
	 * Binds type 5 rows: match name, type label, date range and an action button whose text and
	 * background follow matchProgressStatus and matchType.
	 */
	private View getNineMatchView(int position, View view, ViewGroup viewGroup) {
		NineMatchHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.homework_list_nine_match_item, null);
			holder = new NineMatchHolder();
			holder.subjectTag = (TextView) view.findViewById(R.id.homework_subject_tag);
			holder.monthPanel = view.findViewById(R.id.homework_list_month_panel);
			holder.monthText = (TextView)view.findViewById(R.id.homework_list_item_month);
			holder.statusText = (TextView)view.findViewById(R.id.match_status_tv);
			holder.sectionText = (TextView) view.findViewById(R.id.homework_list_item_sectionname);
			holder.dayText = (TextView)view.findViewById(R.id.homework_list_item_day);
			holder.newIcon = view.findViewById(R.id.iv_homework_list_match_item_new);
			holder.rightPanel = view.findViewById(R.id.homework_list_item_right);
			holder.doText = (TextView) view.findViewById(R.id.homework_list_item_do);
			holder.typeLabel =(TextView) view.findViewById(R.id.tv_homework_list_normal_item_txt_rc);

			view.setTag(holder);
		} else {
			holder = (NineMatchHolder) view.getTag();
		}
		final HomeworkInfo item = getItem(position);
		// For example, with key "42", an item with matchId 42 and matchProgressStatus 0 becomes 1
		// and its button reads "继续比赛". The key is then emptied, and the change is written into the
		// item, so it lasts through later binds.
		if (!TextUtils.isEmpty(highlightKey) && highlightKey.equals(item.matchId + "") && item.matchProgressStatus == 0) {
			item.matchProgressStatus = 1;
			highlightKey = "";
		}
		holder.sectionText.setText(item.matchName);
		//比赛类型标签
		if (item.ssmatchType == 0) {
			holder.typeLabel.setText("口算");
		} else if (item.ssmatchType == 2) {
			holder.typeLabel.setText("数独");
		} else if (item.ssmatchType == 1) {

		}
		// Pinned (isTop) rows never show the date header, even when their day differs from the row
		// above.
		if (isDayChanged(position) && !item.isTop) {
			holder.monthPanel.setVisibility(View.VISIBLE);
			holder.monthText.setText(TimeFormatUtils.formatMonthDay(item.pubTime) + " " + TimeFormatUtils.formatWeekDay(item.pubTime));
		} else {
			holder.monthPanel.setVisibility(View.GONE);
		}
		bindSubjectTag(item, holder.subjectTag);//科目

		// The literal 0 is View.VISIBLE, so the new marker shows only while the match has not been
		// joined.
		holder.newIcon.setVisibility(item.matchProgressStatus == 0 ? 0 : View.GONE);
		// Values of matchStatusAlt other than 1 and 2 set neither text nor color on the status
		// line.
		if(item.matchStatusAlt==1){
			holder.statusText.setText("比赛进行中");
			holder.statusText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_5ebaff));
		}else if(item.matchStatusAlt==2){
			holder.statusText.setText("比赛已结束");
			holder.statusText.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
		}
		// The listener field is read when the click happens, so a listener set after binding still
		// gets it; the captured item and position are the ones bound here.
		holder.rightPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemAction(item, position);
				}
			}
		});
		// Status 0 and 1 both show a blue button with white text. Status 2 depends on matchType:
		// type 1 shows grey text with setBackgroundResource(0), which removes the background, and
		// type 2 shows a results button. In status 3 isReMatch == 1 is checked first and wins over
		// matchType.
		if (item.matchProgressStatus == 0) {
			holder.doText.setText("参加比赛");
			holder.doText.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
			holder.rightPanel.setBackgroundResource(R.drawable.homework_list_item_do_btn_blue);
		} else if(item.matchProgressStatus == 1){
			holder.doText.setText("继续比赛");
			holder.doText.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
			holder.rightPanel.setBackgroundResource(R.drawable.homework_list_item_do_btn_blue);
		} else if(item.matchProgressStatus == 2){
			if (item.matchType == 1){
				holder.doText.setText("结果统计中");
				holder.doText.setTextColor(context.getResources().getColor(R.color.color_899fb3));
				holder.rightPanel.setBackgroundResource(0);
			}else if(item.matchType == 2){
				holder.doText.setText("查看结果");
				holder.doText.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
				holder.rightPanel.setBackgroundResource(R.drawable.nine_match_check_rank_btn);
			}

		}else if(item.matchProgressStatus == 3){
			if (item.isReMatch==1){
                holder.doText.setText("查看结果");
            }else if (item.matchType==1){
				holder.doText.setText("查看榜单");
			}else if(item.matchType==2){
				holder.doText.setText("查看结果");
			}

			holder.doText.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
			holder.rightPanel.setBackgroundResource(R.drawable.nine_match_check_rank_btn);
		}
		// Both ends are shown as short dates from pubTime and endTime, joined by "-".
		holder.dayText.setText(TimeFormatUtils.formatShortDate(item.pubTime) + "-" + TimeFormatUtils.formatShortDate(item.endTime));
		return view;
	}

	/**
	 * Binds type 4 rows: submission progress as text and bar, teacher name, group name and an
	 * optional coins note.
	 */
	private View getHolidayView(int position, View view, ViewGroup viewGroup) {
		HolidayHolder holder;
		if (view == null) {
			// The holder is tagged before its fields are filled; this works because the tag holds
			// the same object that the following lines fill.
			view = View.inflate(context, R.layout.homework_list_holiday_item, null);
			holder = new HolidayHolder();
			view.setTag(holder);

			holder.subjectTag = (TextView) view.findViewById(R.id.homework_subject_tag);
			holder.monthPanel = view.findViewById(R.id.homework_list_month_panel);
			holder.monthText = (TextView) view.findViewById(R.id.homework_list_item_month);

			holder.progressText = (TextView) view.findViewById(R.id.homework_list_item_do);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.id_homework_count_progress);
			holder.pubNameText = (TextView) view.findViewById(R.id.id_pub_name);
			holder.sectionText = (TextView) view.findViewById(R.id.homework_list_item_sectionname);
			holder.coinsText = (TextView) view.findViewById(R.id.homework_coins_count);
			holder.coinsPanel = view.findViewById(R.id.id_coins_count);
			holder.newIcon = view.findViewById(R.id.iv_homework_list_match_item_new);

		} else {
			holder = (HolidayHolder) view.getTag();
		}
		HomeworkInfo item = getItem(position);
		// Unlike the match and exam rows, pinned items get no exception here; the header follows
		// only the day check.
		if (isDayChanged(position)) {
			holder.monthPanel.setVisibility(View.VISIBLE);
			holder.monthText.setText(TimeFormatUtils.formatMonthDay(item.pubTime) + " " + TimeFormatUtils.formatWeekDay(item.pubTime));
		} else {
			holder.monthPanel.setVisibility(View.GONE);
		}
		bindSubjectTag(item, holder.subjectTag);//科目

		// Shown as "submitted/total", e.g. "3/4".
		holder.progressText.setText(item.submitNum + "/" + item.homeworkNum);
		holder.newIcon.setVisibility(item.showRed ? View.VISIBLE : View.GONE);
		// Float division so that 3 of 4 gives 0.75 and the bar gets 75; integer division would
		// give 0. With homeworkNum 0 the division does not throw but gives NaN or Infinity, which
		// the int cast turns into 0 or Integer.MAX_VALUE.
		float submitRatio = (float) item.submitNum / (float) item.homeworkNum;
		holder.progressBar.setProgress((int) (submitRatio * 100));

		holder.pubNameText.setText(item.teacherName + "布置");

		holder.sectionText.setText(item.groupName);

		// The coins panel shows only for a non-null, non-empty note, displayed with a leading "+".
		if (item.coinsNotice != null && !"".equals(item.coinsNotice)) {
			holder.coinsPanel.setVisibility(View.VISIBLE);
			holder.coinsText.setText("+" + item.coinsNotice);
		} else {
			holder.coinsPanel.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Binds type 2 rows. MatchHolder reuses NormalHolder fields for the shared parts and adds its
	 * own subject tag, time limit and result-suffix views.
	 */
	private View getMatchView(int position, View view, ViewGroup viewGroup) {
		MatchHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.homework_list_match_item, null);
			holder = new MatchHolder();
			view.setTag(holder);

			holder.matchSubjectTag = (TextView) view.findViewById(R.id.homework_subject_tag);
			holder.monthPanel = view.findViewById(R.id.ll_homework_list_match_item_month_panel);
			holder.monthText = (TextView) view.findViewById(R.id.tv_homework_list_match_item_month);
			holder.dayText = (TextView) view.findViewById(R.id.tv_homework_list_match_item_day);
			holder.sectionText = (TextView) view.findViewById(R.id.tv_homework_list_match_item_section);
			holder.doButton = (TextView) view.findViewById(R.id.tv_homework_list_match_item_do);
			holder.rightPanel = view.findViewById(R.id.rl_homework_list_match_item_right);
			holder.rightRateText = (TextView) view.findViewById(R.id.tv_homework_list_match_item_rightrate);
			holder.unsubmitText = (TextView) view.findViewById(R.id.tv_homework_list_match_item_unsubmit);
			holder.newIcon = view.findViewById(R.id.iv_homework_list_match_item_new);
			holder.commentIcon = (ImageView) view.findViewById(R.id.homework_list_gather_item_comment);
			holder.totalTimeText = (TextView) view.findViewById(R.id.tv_homework_list_match_item_total_time);//时间
			holder.classNameText = (TextView) view.findViewById(R.id.tv_homework_list_match_item_pub_name);//布置人

		} else {
			holder = (MatchHolder) view.getTag();
		}
		HomeworkInfo item = getItem(position);
		if (isDayChanged(position)) {
			holder.monthPanel.setVisibility(View.VISIBLE);
			holder.monthText.setText(TimeFormatUtils.formatMonthDay(item.pubTime) + " " + TimeFormatUtils.formatWeekDay(item.pubTime));
		} else {
			holder.monthPanel.setVisibility(View.GONE);
		}
		holder.classNameText.setText(item.teacherName + "布置");
		// A rightRate of -1 marks "no result yet". Then an item with matchStatus 2 shows the right
		// panel with an empty rate and "未参赛", and any other status shows the action button. Any
		// other rate is truncated to a whole percent, e.g. 87.6 gives "87".
		if (item.rightRate == -1f){
			// The comment icon is decided again a few lines down, and that later block sets the
			// final visibility.
			holder.commentIcon.setVisibility(View.GONE);
			if (item.matchStatus == 2) {
				holder.doButton.setVisibility(View.GONE);
				holder.rightPanel.setVisibility(View.VISIBLE);
				holder.rightRateText.setText("");
				holder.unsubmitText.setText("未参赛");
			} else {
				holder.doButton.setVisibility(View.VISIBLE);
				holder.rightPanel.setVisibility(View.GONE);
			}
		} else {
			holder.doButton.setVisibility(View.GONE);
			holder.rightPanel.setVisibility(View.VISIBLE);
			holder.rightRateText.setText((int) item.rightRate + "");
			holder.unsubmitText.setText("%正确");
		}

		holder.newIcon.setVisibility(item.showRed ? View.VISIBLE : View.GONE);
		// The voice comment icon shows only when there is no red new marker, so the two never
		// appear together.
		if (!item.showRed && item.hasVoice == 1) {
			holder.commentIcon.setVisibility(View.VISIBLE);
		} else {
			holder.commentIcon.setVisibility(View.GONE);
		}

		holder.dayText.setText(TimeFormatUtils.formatDateTime(item.pubTime) + "开始");

		holder.sectionText.setText(item.matchName);

		// matchTime is divided by 60 with integer division, e.g. 1800 gives "限时：30分钟" and 90 gives
		// 1 minute.
		holder.totalTimeText.setText("限时：" + item.matchTime/60 + "分钟");
		bindSubjectTag(item, holder.matchSubjectTag);
		return view;
	}

	/**
	 * Binds type 1 rows: group name, teacher, a colored pending-work summary and either a
	 * submission count or a correct rate.
	 */
	private View getGatherView(int position, View view, ViewGroup viewGroup) {
		GatherHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.homework_list_gather_item, null);
			holder = new GatherHolder();
			view.setTag(holder);

			holder.subjectTag = (TextView) view.findViewById(R.id.homework_subject_tag);
			holder.monthPanel = view.findViewById(R.id.homework_list_gather_month_panel);
			holder.monthText = (TextView) view.findViewById(R.id.homework_list_gather_item_month);

			holder.nameText = (TextView) view.findViewById(R.id.homework_list_gather_item_name);
			holder.classNameText = (TextView) view.findViewById(R.id.homework_list_gather_item_classname);
			holder.countText = (TextView) view.findViewById(R.id.homework_list_gather_item_txt1);
			holder.totalText = (TextView) view.findViewById(R.id.homework_list_gather_item_txt2);
			holder.newIcon = view.findViewById(R.id.homework_list_gather_item_new);
			holder.commentIcon = (ImageView) view.findViewById(R.id.homework_list_gather_item_comment);
			holder.completionText = (TextView) view.findViewById(R.id.homework_list_gather_item_completion);
		} else {
			holder = (GatherHolder) view.getTag();
		}
		HomeworkInfo item = getItem(position);
		if (isDayChanged(position)) {
			holder.monthPanel.setVisibility(View.VISIBLE);
			holder.monthText.setText(TimeFormatUtils.formatMonthDay(item.pubTime) + " " + TimeFormatUtils.formatWeekDay(item.pubTime));
		} else {
			holder.monthPanel.setVisibility(View.GONE);
		}
		String status = null;
		if (item.overTimeCnt>0){
			status=item.overTimeCnt+"份待补交";
		}
		if (item.toDoCnt>0){
			if (TextUtils.isEmpty(status)){
				status=item.toDoCnt+"份待解答";
			}else {
				status=status+"  "+item.toDoCnt+"份待解答";
			}
		}
		// With no pending work the row shows "<homeworkNum>份已完成" without color spans.
		if (TextUtils.isEmpty(status)){
			status=item.homeworkNum+"份已完成";
			holder.completionText.setText(status);
		}else {
			// The first span colors from index 0 through the first "份", e.g. "2份". The second
			// colors the character before the next "份" and the "份" itself. In "2份待补交  3份待解答" the
			// second "份" is at index 8, so indices 7 to 8, "3份", are colored.
			SpannableStringBuilder builder = new SpannableStringBuilder(status);
			int findStart=0;
			int firstIndexOfTxt = status.indexOf("份");
			if (firstIndexOfTxt>=0){
				ForegroundColorSpan redSpan = new ForegroundColorSpan(
						BaseApp.getAppContext().getResources().getColor(com.cyvorio.dotread.R.color.color_fc6143));

				builder.setSpan(redSpan, 0,  firstIndexOfTxt+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				findStart=firstIndexOfTxt+1;
				int secondIndexOfTxt=status.indexOf("份",findStart);
				if (secondIndexOfTxt>0){
					ForegroundColorSpan redSpan2 = new ForegroundColorSpan(
							BaseApp.getAppContext().getResources().getColor(com.cyvorio.dotread.R.color.color_fc6143));

					builder.setSpan(redSpan2, secondIndexOfTxt-1,  secondIndexOfTxt+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.completionText.setText(builder);
			}

		}

		holder.classNameText.setText(item.teacherName + "布置");
		holder.nameText.setText(item.groupName);
		// While some work is unsubmitted the row shows the count, e.g. "3" and "/5" in blue. Once
		// submitNum equals homeworkNum it shows the truncated correct rate with "%正确" in grey
		// instead.
		if(item.submitNum != item.homeworkNum){
			holder.countText.setText(item.submitNum + "");
			holder.totalText.setText("/" + item.homeworkNum);
			holder.countText.setTextColor(Color.parseColor("#4fa5f2"));
			holder.totalText.setTextColor(Color.parseColor("#4fa5f2"));
		}else {
			holder.countText.setText( (int) item.rightRate+ "");
			holder.totalText.setText("%正确");
			holder.countText.setTextColor(Color.parseColor("#4f6171"));
			holder.totalText.setTextColor(Color.parseColor("#4f6171"));
		}
		holder.newIcon.setVisibility(item.showRed ? View.VISIBLE : View.GONE);
		if (!item.showRed && item.hasVoice == 1) {
			holder.commentIcon.setVisibility(View.VISIBLE);
		} else {
			holder.commentIcon.setVisibility(View.GONE);
		}
		bindSubjectTag(item, holder.subjectTag);
		return view;
	}

	/**
	 * Binds plain rows (types 0 and 6 and unknown types): deadline, section name, action button or
	 * result panel, teacher line, type label and subject badge.
	 */
	private View getNormalView(int position, View view, ViewGroup viewGroup) {
		NormalHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.homework_list_normal_item, null);
			holder = new NormalHolder();

			holder.subjectTag = (TextView) view.findViewById(R.id.homework_subject_tag);
			holder.dayText = (TextView) view.findViewById(R.id.homework_list_item_day);
			holder.sectionText = (TextView) view.findViewById(R.id.homework_list_item_sectionname);

			holder.doButton = (TextView) view.findViewById(R.id.homework_list_item_do);
			holder.rightPanel = view.findViewById(R.id.homework_list_item_rightpanel);
			holder.rightRateText = (TextView) view.findViewById(R.id.homework_list_item_rightrate);

			holder.monthPanel = view.findViewById(R.id.homework_list_month_panel);
			holder.monthText = (TextView) view.findViewById(R.id.homework_list_item_month);
			holder.classNameText = (TextView) view.findViewById(R.id.homework_list_item_classname);

			holder.newIcon = view.findViewById(R.id.homework_list_item_new);
			holder.mainPanel = view.findViewById(R.id.homework_list_mainpanel);
			holder.contentPanel = view.findViewById(R.id.homework_list_item_contentpanel);
			holder.sectionPanel = view.findViewById(R.id.ll_hw_list_item_section_panel);
			holder.commentIcon = (ImageView) view.findViewById(R.id.homework_list_item_comment);
			holder.typeLabel = (TextView) view.findViewById(R.id.tv_homework_list_normal_item_txt_rc);
			view.setTag(holder);
		} else {
			holder = (NormalHolder) view.getTag();
		}
		final HomeworkInfo item = getItem(position);
		String datetime = "";
		// An endTime of -1 means no deadline. Times are in seconds, which is why the current time
		// is divided by 1000 before being passed with endTime to formatDeadline.
		if(item.endTime==-1){
            datetime="不限时间";
        }else {
            long sysTime = System.currentTimeMillis()/ 1000;
            datetime = TimeFormatUtils.formatDeadline(item.endTime, sysTime) + "截止";
            if(item.overTimeFlag==1){
                datetime = datetime + "(已截止)";
            }
        }
		holder.dayText.setText(datetime);
		holder.sectionText.setText(item.sectionName);

		// A rightRate other than -1 means a result exists, so the result panel replaces the
		// button. Otherwise an overdue item gets the red "补交" button, and the if/else on
		// questionType below sets the text that finally stays on a blue button.
		if(item.rightRate != -1f){
			holder.doButton.setVisibility(View.GONE);
			holder.rightPanel.setVisibility(View.VISIBLE);
		}else {
			holder.commentIcon.setVisibility(View.GONE);
			holder.doButton.setVisibility(View.VISIBLE);
			holder.rightPanel.setVisibility(View.GONE);
			if (item.overTimeFlag==1){
				holder.doButton.setText("补交");
				holder.doButton.setBackgroundResource(R.drawable.homework_list_item_do_btn_red);
			}else {
				holder.doButton.setText(("13".equals(item.questionType)?"解答" :"阅读"));
				if("13".equals(item.questionType)){
					holder.doButton.setText("阅读");
				}else{
					holder.doButton.setText("解答");
				}
				holder.doButton.setBackgroundResource(R.drawable.homework_list_item_do_btn_blue);
			}


		}
		// The listener is attached only to the action button, so a click on the result panel does
		// not reach it.
		holder.doButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null) {
					listener.onItemAction(item, position);
				}
			}
		});
		// A missing teacher name is treated like a hidden header. The 5dp padding, converted with
		// dip2px, takes up the space the teacher line had.
		if (headerHidden || TextUtils.isEmpty(item.teacherName)) {
			holder.classNameText.setVisibility(View.GONE);
			holder.sectionPanel.setPadding(0, 0, 0, DensityUtils.dip2px(5));
		} else {
			holder.classNameText.setText(item.teacherName + "布置");
			holder.classNameText.setVisibility(View.VISIBLE);
			holder.sectionPanel.setPadding(0, 0, 0, 0);
		}

		// The rate text is written on every bind; for -1 it reads "-1", but the right panel is
		// GONE from the branch above.
		holder.rightRateText.setText((int) item.rightRate + "");

		if (isDayChanged(position)) {
			holder.monthPanel.setVisibility(View.VISIBLE);
			holder.monthText.setText(TimeFormatUtils.formatMonthDay(item.pubTime) + " " + TimeFormatUtils.formatWeekDay(item.pubTime));
		} else {
			holder.monthPanel.setVisibility(View.GONE);
		}

		holder.newIcon.setVisibility(item.showRed ? View.VISIBLE : View.GONE);
		if (!item.showRed && item.hasVoice == 1) {
			holder.commentIcon.setVisibility(View.VISIBLE);
		} else {
			holder.commentIcon.setVisibility(View.GONE);
		}

		// Order matters here: the white text color replaces any color bindTypeLabel set, and the
		// subject switch below replaces its background for subjects 0, 1, 2 and 10. For other
		// subjects the background bindTypeLabel set stays.
		bindTypeLabel(holder.typeLabel, item.questionType);
		holder.typeLabel.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));

		// Subject codes 0, 1, 2 and 10 match those in bindSubjectTag; other codes leave the label
		// background unchanged.
		switch (item.subject) {
			case 0:
				holder.typeLabel.setBackgroundResource(R.drawable.bg_hw_list_normal_item_math);
				break;
			case 1:
				holder.typeLabel.setBackgroundResource(R.drawable.bg_hw_list_normal_item_cn);
				break;
			case 2:
				holder.typeLabel.setBackgroundResource(R.drawable.bg_hw_list_normal_item_eng);
				break;
			case 10:
				holder.typeLabel.setBackgroundResource(R.drawable.bg_hw_list_normal_item_sci);
				break;
			default:
				break;
		}

		bindSubjectTag(item, holder.subjectTag);//科目
		return view;
	}

	/**
	 * Binds type 7 rows with the plain layout and holder, but with the fixed label "纸质口算", a
	 * photo-submit button and a date range instead of a deadline.
	 */
	private View getPaperNormalView(int position, View view, ViewGroup viewGroup) {
		NormalHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.homework_list_normal_item, null);
			holder = new NormalHolder();

			holder.subjectTag = (TextView) view.findViewById(R.id.homework_subject_tag);
			holder.dayText = (TextView) view.findViewById(R.id.homework_list_item_day);
			holder.sectionText = (TextView) view.findViewById(R.id.homework_list_item_sectionname);

			holder.doButton = (TextView) view.findViewById(R.id.homework_list_item_do);
			holder.rightPanel = view.findViewById(R.id.homework_list_item_rightpanel);
			holder.rightRateText = (TextView) view.findViewById(R.id.homework_list_item_rightrate);

			holder.monthPanel = view.findViewById(R.id.homework_list_month_panel);
			holder.monthText = (TextView) view.findViewById(R.id.homework_list_item_month);
			holder.classNameText = (TextView) view.findViewById(R.id.homework_list_item_classname);

			holder.newIcon = view.findViewById(R.id.homework_list_item_new);
			holder.mainPanel = view.findViewById(R.id.homework_list_mainpanel);
			holder.contentPanel = view.findViewById(R.id.homework_list_item_contentpanel);
			holder.sectionPanel = view.findViewById(R.id.ll_hw_list_item_section_panel);
			holder.commentIcon = (ImageView) view.findViewById(R.id.homework_list_item_comment);
			holder.typeLabel = (TextView) view.findViewById(R.id.tv_homework_list_normal_item_txt_rc);
			view.setTag(holder);
		} else {
			holder = (NormalHolder) view.getTag();
		}
		final HomeworkInfo item = getItem(position);
		holder.sectionText.setText(item.sectionName);

		// Unlike getNormalView, the rate text is written only when a result exists.
		if(item.rightRate != -1f){
			holder.doButton.setVisibility(View.GONE);
			holder.rightPanel.setVisibility(View.VISIBLE);
			holder.rightRateText.setText((int) item.rightRate + "");
		}else {
			holder.commentIcon.setVisibility(View.GONE);
			holder.doButton.setVisibility(View.VISIBLE);
			holder.rightPanel.setVisibility(View.GONE);
			if(item.overTimeFlag == 1){
                holder.doButton.setText("补交");
                holder.doButton.setBackgroundResource(R.drawable.homework_list_item_do_btn_red);
            } else {
                holder.doButton.setText("拍照提交");
                holder.doButton.setBackgroundResource(R.drawable.homework_list_item_do_btn_blue);
            }
		}

        holder.classNameText.setText(item.teacherName + "布置");

        String datetime = "";
        // An overdue item shows its deadline with "截止(已截止)". Any other timed item shows the
        // pubTime to endTime range, and endTime -1 shows "不限时间".
        if(item.endTime==-1){
            datetime="不限时间";
        }else {
            if(item.overTimeFlag == 1){
                long sysTime = System.currentTimeMillis()/ 1000;
                datetime = TimeFormatUtils.formatDeadline(item.endTime, sysTime) + "截止(已截止)";
            } else {
                datetime = TimeFormatUtils.formatShortDate(item.pubTime) + "-" + TimeFormatUtils.formatShortDate(item.endTime);
            }
        }
        holder.dayText.setText(datetime);

		if (isDayChanged(position)) {
			holder.monthPanel.setVisibility(View.VISIBLE);
			holder.monthText.setText(TimeFormatUtils.formatMonthDay(item.pubTime) + " " + TimeFormatUtils.formatWeekDay(item.pubTime));
		} else {
			holder.monthPanel.setVisibility(View.GONE);
		}
		holder.newIcon.setVisibility(item.showRed ? View.VISIBLE : View.GONE);
		if(!item.showRed && item.hasVoice == 1){
			holder.commentIcon.setVisibility(View.VISIBLE);
		}else{
			holder.commentIcon.setVisibility(View.GONE);
		}

		holder.typeLabel.setText("纸质口算");
		holder.typeLabel.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));

		switch (item.subject) {
			case 0:
				holder.typeLabel.setBackgroundResource(R.drawable.bg_hw_list_normal_item_math);
				break;
			case 1:
				holder.typeLabel.setBackgroundResource(R.drawable.bg_hw_list_normal_item_cn);
				break;
			case 2:
				holder.typeLabel.setBackgroundResource(R.drawable.bg_hw_list_normal_item_eng);
				break;
			case 10:
				holder.typeLabel.setBackgroundResource(R.drawable.bg_hw_list_normal_item_sci);
				break;
			default:
				break;
		}

		bindSubjectTag(item, holder.subjectTag);//科目
		return view;
	}

	/**
	 * Binds type 3 exam rows: title, start time, time limit, a status text or action button chosen
	 * by examStatus, and a time line that shows either the exam window or a live countdown.
	 */
	private View getExamView(int position, View view, ViewGroup viewGroup) {
		ExamHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.homework_list_exame_item, null);
			holder = new ExamHolder();
			view.setTag(holder);

			holder.subjectTag = (TextView) view.findViewById(R.id.homework_subject_tag);
			holder.monthPanel = view.findViewById(R.id.ll_homework_list_exame_item_month_panel);
			holder.monthText = (TextView) view.findViewById(R.id.tv_homework_list_exame_item_month);
			holder.dayText = (TextView) view.findViewById(R.id.tv_homework_list_exame_item_day);
			holder.sectionText = (TextView) view.findViewById(R.id.tv_homework_list_exame_item_section);
			holder.doButton = (TextView) view.findViewById(R.id.tv_homework_list_exame_item_do);
			holder.statusText = (TimerCountDownTextView) view.findViewById(R.id.exame_status_txt);
			holder.newIcon = (ImageView) view.findViewById(R.id.iv_homework_list_exame_item_new);
			holder.totalTimeText = (TextView) view.findViewById(R.id.tv_homework_list_exame_item_total_time);
			holder.pubNameText = (TextView) view.findViewById(R.id.tv_homework_list_exame_item_pub_name);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
		} else {
			holder = (ExamHolder) view.getTag();
		}
		final HomeworkInfo item = getItem(position);
		// As in nine-match rows, pinned items never show the date header.
		if (isDayChanged(position) && !item.isTop) {
			holder.monthPanel.setVisibility(View.VISIBLE);
			holder.monthText.setText(TimeFormatUtils.formatMonthDay(item.pubTime) + " " + TimeFormatUtils.formatWeekDay(item.pubTime));
		} else {
			holder.monthPanel.setVisibility(View.GONE);
		}

		holder.pubNameText.setText(item.teacherName + "布置");
		holder.dayText.setText(TimeFormatUtils.formatDateTime(item.examTime) + "开始");
		holder.sectionText.setText(item.examTitle);
		// examDuration is in seconds, e.g. 2700 gives "限时：45分钟".
		holder.totalTimeText.setText("限时：" + item.examDuration / 60 + "分钟");

		holder.newIcon.setVisibility(item.showRed ? View.VISIBLE : View.GONE);

        holder.doButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.onItemAction(item, position);
                }
            }
        });

		// Fields are seconds, but isSameDay is passed milliseconds, hence the multiplication by
		// 1000. A same-day window that ends on the day of item.currentTime reads "今天 HH:mm-HH:mm".
		// A same-day window on another day shows the full start and only the end clock. A window
		// spanning days shows both in full.
		String time = "";
		if (TimeFormatUtils.isSameDay(item.examEndTime * 1000L, item.examTime * 1000L)) {
			if (TimeFormatUtils.isSameDay(item.examEndTime * 1000L, item.currentTime * 1000L)) {
				//有效期是同一天
				time = "活动时段：今天" + TimeFormatUtils.formatClockTime(item.examTime) + "-" + TimeFormatUtils.formatClockTime(item.examEndTime);
			} else {
				time = "活动时段：" + TimeFormatUtils.formatDateTime(item.examTime) + "-" + TimeFormatUtils.formatClockTime(item.examEndTime);
			}
		} else {
			time = "活动时段：" + TimeFormatUtils.formatDateTime(item.examTime) + "-" + TimeFormatUtils.formatDateTime(item.examEndTime);
		}

		// Only status 2 sets the time line itself and turns this off; every other status gets the
		// window text from the block at the end.
		boolean needSetText = true;
		bindSubjectTag(item, holder.subjectTag);//科目
		// Statuses 1, 2, 4 and 5 show the action button, red "补答" when overdue and otherwise blue
		// "解答". Statuses 0, 3 and 6 show a status text instead. Values outside 0 to 6 change
		// neither the button nor the status text.
		switch (item.examStatus) {
			case 0:
				holder.doButton.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("未开始");
				break;
			case 1:
				holder.doButton.setVisibility(View.VISIBLE);
				if (item.overTimeFlag==1){
					holder.doButton.setText("补答");
					holder.doButton.setBackgroundResource(R.drawable.homework_list_item_do_btn_red);
				}else {
					holder.doButton.setText("解答");
					holder.doButton.setBackgroundResource(R.drawable.homework_list_item_do_btn_blue);
				}
				holder.statusText.setVisibility(View.GONE);
				break;
			case 2://评测中，显示倒计时
				holder.doButton.setVisibility(View.VISIBLE);
				if (item.overTimeFlag==1){
					holder.doButton.setText("补答");
					holder.doButton.setBackgroundResource(R.drawable.homework_list_item_do_btn_red);
				}else {
					holder.doButton.setText("解答");
					holder.doButton.setBackgroundResource(R.drawable.homework_list_item_do_btn_blue);
				}
				holder.statusText.setVisibility(View.GONE);
				needSetText = false;
				// The first bind in status 2 stamps the current time in seconds into the item.
				// Later binds reuse it, so the countdown keeps one fixed reference point.
				if (item.reserveTime == 0) {
					item.reserveTime = System.currentTimeMillis()/1000;
				}
				// Stays 0 when reserveTime is at or past examEndTime, which leads straight to the
				// expired branch below.
				int reserveUSEDTime = 0;
				// The remaining time is the smaller of the gap to the window's end and the duration
				// minus the time already elapsed since startTime. For example, with end minus
				// reference equal to 600, a duration of 1800 and 300 elapsed, the result is 600.
				// Past the window's end none is left.
				if (item.reserveTime< item.examEndTime) {
					if(item.examEndTime - item.reserveTime <= item.examDuration){
						//有效期结束时间-记录时间 不大于考试时间-》取'有效期结束时间-记录时间'
						reserveUSEDTime = (int) Math.min(item.examEndTime - item.reserveTime, item.examDuration - (item.reserveTime - item.startTime));
					}else{
						//否则取 考试时间-（记录时间-开始时间）
						reserveUSEDTime = (int) (item.examDuration - (item.reserveTime - item.startTime));
					}
				}
				if (item.reserveCount <= 0 && !item.reserveFlag) {
					// 第一次
					item.reserveCount = reserveUSEDTime;
				}
				// The counter is recomputed from the clock on every bind, so it does not depend on
				// how often the list redraws.
				if (!item.reserveFlag) {
					item.reserveCount = reserveUSEDTime - (int) (System.currentTimeMillis() / 1000 - item.reserveTime);
				}
				// For example, with reserveUSEDTime 600 and 100 seconds since reserveTime, the
				// count is 500 and the countdown shows. Either formula above can go negative, e.g.
				// duration 1800 with 2000 seconds elapsed since startTime gives -200. Once the
				// count reaches zero, reserveFlag is set, the count is no longer recomputed, and
				// later binds keep showing the window text.
				if(item.reserveCount>0){
					holder.timeText.setText("评测中："+TimeFormatUtils.formatCountdown(item.reserveCount));
				}else{
					item.reserveFlag = true;
					holder.timeText.setText(time);
				}
				break;
			case 3:
				holder.doButton.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("已提交");
				break;
			case 4:
				holder.doButton.setVisibility(View.VISIBLE);
				if (item.overTimeFlag==1){
					holder.doButton.setText("补答");
					holder.doButton.setBackgroundResource(R.drawable.homework_list_item_do_btn_red);
				}else {
					holder.doButton.setText("解答");
					holder.doButton.setBackgroundResource(R.drawable.homework_list_item_do_btn_blue);
				}
				holder.statusText.setVisibility(View.GONE);
				break;
			case 5:
				holder.doButton.setVisibility(View.VISIBLE);
				if (item.overTimeFlag==1){
					holder.doButton.setText("补答");
					holder.doButton.setBackgroundResource(R.drawable.homework_list_item_do_btn_red);
				}else {
					holder.doButton.setText("解答");
					holder.doButton.setBackgroundResource(R.drawable.homework_list_item_do_btn_blue);
				}
				holder.statusText.setVisibility(View.GONE);
				break;
			case 6:
				holder.doButton.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				String status = "";
				if (TextUtils.isEmpty(item.examRate)) {
					status = "已提交";
				} else {
					status = item.examRate;
				}
				holder.statusText.setText(status);
				break;
		}

        // Runs after the switch so every status except 2 shows the window text built above.
        if (needSetText) {
            holder.timeText.setText(time);
        }

		return view;
	}

    /**
     * 绑定科目标签
     */
    public void bindSubjectTag(HomeworkInfo h, TextView tv_subject) {

        // Subject codes 0, 1, 2 and 10 set the badge's letter, color and background. Any other
        // code leaves the badge as it was, which on a recycled view is whatever the previous item
        // set.
        switch (h.subject) {
            case 0:
                tv_subject.setText("数");
                tv_subject.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_tag_math));
                tv_subject.setBackgroundResource(R.drawable.bg_subject_math);
                break;
            case 1:
                tv_subject.setText("语");
                tv_subject.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_tag_cn));
                tv_subject.setBackgroundResource(R.drawable.bg_subject_cn);
                break;
            case 2:
                tv_subject.setText("英");
                tv_subject.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_tag_eng));
                tv_subject.setBackgroundResource(R.drawable.bg_subject_eng);
                break;
            case 10:
                tv_subject.setText("科");
                tv_subject.setTextColor(context.getResources().getColor(com.cyvorio.exercise.R.color.color_tag_sci));
                tv_subject.setBackgroundResource(R.drawable.bg_subject_sci);
                break;
            default:
                break;
        }
    }

    // 与上一条的发布时间是否不在同一天
    private boolean isDayChanged(int position) {
        // Position 0 always starts a new day. Otherwise pubTime (seconds) is turned into year,
        // month and day in the device's default time zone and compared with the row above, of
        // whatever view type. For example, 23:50 and 00:10 on the next day count as a change. A
        // single header per day therefore needs the data to keep same-day items next to each
        // other.
        boolean isChange = true;
        if (position != 0) {
            HomeworkInfo item0 = getItem(position);
            HomeworkInfo item1 = getItem(position - 1);
            Calendar cal0 = Calendar.getInstance();
            cal0.setTimeInMillis(1000L * item0.pubTime);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(1000L * item1.pubTime);

            isChange = cal1.get(Calendar.YEAR) != cal0.get(Calendar.YEAR)
                    || cal0.get(Calendar.MONTH) != cal1.get(Calendar.MONTH)
                    || cal0.get(Calendar.DAY_OF_MONTH) != cal1
                    .get(Calendar.DAY_OF_MONTH);
        }
        return isChange;
    }

    /**
     * Codes are compared as strings, so "01" and "1" give different labels ("综合训练" and "基础训练").
     * Null or an unlisted code reaches the final else, which shows "综合训练" with the multi
     * background. Only some branches set a background or color; the others leave those to the
     * caller.
     */
    private void bindTypeLabel(TextView tv, String type) {
        if ("0".equals(type)) {
            tv.setText("口算练习");
        } else if ("1".equals(type)) {
            tv.setText("基础训练");
        } else if ("01".equals(type)) {
            tv.setText("综合训练");
        } else if ("30".equals(type)) {
            tv.setText("复习巩固");
        } else if ("10".equals(type)) {
            tv.setText("字词练习");
        } else if ("11".equals(type)) {
            tv.setText("拼音");
        } else if ("13".equals(type)) {
            tv.setText("阅读练习");
            tv.setBackgroundResource(R.drawable.bg_hw_list_normal_item_read_ex);

        } else if ("20".equals(type)) {
            tv.setText("词汇");
        } else if ("21".equals(type)) {
            tv.setText("听说练习");
        } else if ("22".equals(type)) {
            tv.setText("句型");
        } else if ("23".equals(type)) {
            tv.setText("朗读背诵");
        } else if ("31".equals(type)) {
            tv.setText("词汇");
        } else if ("33".equals(type)) {
            tv.setText("专题训练");
        } else if ("32".equals(type)) {
            tv.setText("诗词练习");
        } else if ("3".equals(type)) {
            tv.setText("分步解题");
            tv.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_FF6B78));
            tv.setBackgroundResource(R.drawable.bg_hw_list_normal_item_problem_solving);
        } else if ("99".equals(type)) {
            tv.setText("个性化题目");
            tv.setBackgroundResource(R.drawable.bg_hw_list_normal_item_problem_solving);
        } else if ("14".equals(type)) {
            tv.setText("精选练习");
            tv.setBackgroundResource(R.drawable.bg_hw_list_normal_item_multi);
        }else if ("35".equals(type)) {
            tv.setText("预习作业");
        } else if ("36".equals(type)) {
            tv.setText("听说");
        } else if ("39".equals(type)) {
            tv.setText("课后习题");
        }else if (TextUtils.equals("40", type)) {
            tv.setText("选择题");
        }else if (TextUtils.equals("41", type)) {
            tv.setText("判断题");
        }else if ("35".equals(type)) {
            tv.setText("预习作业");
        } else if ("36".equals(type)) {
            tv.setText("听说");
        } else if ("37".equals(type)) {
            tv.setText("强化训练");
        }else if (TextUtils.equals("306", type)) {
            tv.setText("期中复习");
        }else if (TextUtils.equals("307", type)) {
            tv.setText("期末复习");
        }else if (TextUtils.equals("305", type)) {
            tv.setText("单元小测");
        } else if (TextUtils.equals("42", type)) {
            tv.setText("专项训练");
        } else if (TextUtils.equals("43", type)) {
            tv.setText("综合练习");
        }else {
            tv.setText("综合训练");

            tv.setBackgroundResource(R.drawable.bg_hw_list_normal_item_multi);
        }
    }

    /**
     * May be null. Every click handler checks it when the click happens, so rows bound before
     * setListener still reach a listener set later.
     */
    private OnItemActionListener listener;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the bound item and its adapter position, the same pair captured when the row was
     * bound.
     */
    public interface OnItemActionListener {
        void onItemAction(HomeworkInfo item, int position);
    }

	/**
	 * Filled once per inflated gather row and reused through the view's tag.
	 */
	public class GatherHolder {
        public TextView subjectTag;
        public View monthPanel;
        public TextView monthText;
        public TextView nameText;
        public TextView classNameText;
        public TextView countText;
        public TextView totalText;
        public View newIcon;
        public ImageView commentIcon;
		public TextView completionText;
    }

    /**
     * getMatchView fills the inherited month, day, section, button, right-panel, rate, new-marker,
     * comment and teacher views. It leaves subjectTag, mainPanel, contentPanel, sectionPanel and
     * typeLabel null, so the subject badge must go through matchSubjectTag.
     */
    public class MatchHolder extends NormalHolder {
        public TextView matchSubjectTag;
        public TextView totalTimeText;
		public TextView unsubmitText;
    }


	/**
	 * Filled once per inflated nine-match row and reused through the view's tag.
	 */
	public class NineMatchHolder{
		public TextView subjectTag;
        public View monthPanel;
        public TextView monthText;
        public TextView statusText;
        public TextView sectionText;
        public TextView dayText;
        public View newIcon;
        public View rightPanel;
		public TextView doText;
		public TextView typeLabel;
	}


    /**
     * statusText is declared as a TimerCountDownTextView but is only given text and visibility
     * here; the running countdown is written to timeText.
     */
    public class ExamHolder{
        public TextView subjectTag;
        public View monthPanel;
        public TextView monthText;
        public TextView dayText;
        public TextView sectionText;
        public TextView totalTimeText;
        public TimerCountDownTextView statusText;
        public TextView doButton;
        public ImageView newIcon;
        public TextView pubNameText;
        public TextView timeText;
    }

	/**
	 * Filled once per inflated holiday row and reused through the view's tag.
	 */
	public class HolidayHolder{
		public TextView subjectTag;
        public View monthPanel;
        public TextView monthText;
        public TextView progressText;
		public ProgressBar progressBar;
        public TextView pubNameText;
        public TextView sectionText;
        public TextView coinsText;
        public View coinsPanel;
        public View newIcon;
    }

    /**
     * Shared by getNormalView and getPaperNormalView, which both fill every field from the same
     * layout.
     */
    public class NormalHolder{
		public TextView subjectTag;
        public View monthPanel;
        public TextView monthText;
        public TextView dayText;
        public TextView sectionText;
        public TextView doButton;
        public View rightPanel;
        public TextView rightRateText;
        public TextView classNameText;
        public View newIcon;
        public View mainPanel;
        public View contentPanel;
        public View sectionPanel;
		public TextView typeLabel;
		public ImageView commentIcon;
    }
}
