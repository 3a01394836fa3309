/*
 * Shows one unfinished homework, fetched by its id, together with the class ranking of students
 * who finished it, and offers a start button that leads to answering, reading or photo submission.
 * onCreateViewImpl reads the arguments. onViewCreatedImpl looks up the restore service and calls
 * loadDefaultData. onProcess builds the GET request, whose rank URL depends on photo mode. onGet
 * stores the HomeworkRankInfo, builds the title bar, header and list in setupHeader, and fills the
 * rank counts. For reading homework it also binds article progress derived from the locally saved
 * answer record. homeworkInfo is null until onGet runs, so anything that reads it must wait for
 * the first response.
 */
package com.cyvorio.rc.modules.homework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.HomeworkList;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.restore.AnswerInfo;
import com.cyvorio.rc.base.restore.HomeworkRecord;
import com.cyvorio.rc.base.restore.RestoreService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.homework.adapter.HomeworkRankAdapter;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.homeworkCheck.PhotoCheckShootFragment;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.read.ReadingProgressView;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.modules.history.ProgressCircleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also acts as the result listener for PhotoCheckShootFragment: showHomeworkCheck registers it,
 * and onFinished receives the result.
 */
public class HomeworkDetailUndoneFragment extends BaseFragment<MainNavigationFragment>
		implements PhotoCheckShootFragment.ShootFinishListener {

	@AttachViewId(R.id.lv_student)
	private ListView studentListView;

	@AttachViewId(R.id.tv_goto_homework)
	private TextView gotoHomeworkButton;

	@AttachViewId(R.id.tv_hw_no_match)
	private TextView noMatchView;

	/**
	 * Looked up by service name in onViewCreatedImpl and read by buildQuestionList to find the
	 * saved submit record, so it must be set before the first onGet.
	 */
	private RestoreService questionRestoreService;

	private HomeworkRankAdapter rankAdapter;

	private View detailHeaderView;

	private View rankHeaderView;

	private View rankFooterView;

	private String homeworkId;

	/**
	 * Kept after onGet so that startOverviewAfterCheck can rebuild the reading progress from the
	 * same questions when play returns without a result.
	 */
	private HomeworkRankInfo homeworkDetail;

	private HomeworkList.HomeworkInfo homeworkInfo;

	private RelativeLayout tempHeaderLayout;

	private TextView undoView;
	private TextView finishedCountView;
	private TextView totalCountView;
	private TextView detailTimeView;
	private TextView knowledgeTitleView;
	private TextView descriptionView;
	private TextView problemCountView;
	private TextView homeworkTypeView;
	private TextView publishTimeView;
	private TextView undoTitleView;
	private TextView readTitleView;
	private TextView endTimeView;
	private RelativeLayout knowledgeLayout;
	/**
	 * Starts as the argument value and is replaced by homeworkInfo.matchName in setupHeader when
	 * the homework is type two and that name is non-empty.
	 */
	private String matchName;

	private ProgressCircleView rateView;

	/**
	 * Read only in the match branch of setupHeader: value 2 hides the start button and shows
	 * noMatchView instead.
	 */
	private int matchStatus;

	private ReadingProgressView readProgressView;
	private String className;

	/**
	 * The value 1 marks photo homework; see isPhotoHomework. It selects the rank URL, the button
	 * text and action, and the stats calls.
	 */
	private int comeFrom;

	private View overtimeTagView;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		setTitleStyle(TITLE_STYLE_BAR);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		// The track set here is replaced by another one in onDestroyImpl.
		getUIFragmentHelper().playMusic("music/home_music_part_3.mp3", true);
		// All five arguments are read before the view exists; a missing int key yields 0, so
		// comeFrom defaults to non-photo mode.
		matchStatus = getArguments().getInt("matchStatus");
		matchName = getArguments().getString("matchName");
		homeworkId = getArguments().getString("bundle.key.homework.id");
		comeFrom = getArguments().getInt("fragment_come_from");
		className = getArguments().getString("CLASS_NAME");
		return View.inflate(getActivity(), R.layout.layout_homework_detail_undone, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// isPhotoHomework depends only on comeFrom, so it can run here before any homework data
		// has arrived, unlike isMatchHomework.
		questionRestoreService = (RestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
		if (isPhotoHomework()) {
			StatsReporter.sendStats("600000", null, false);
		}
		// Starts the data load; the response comes back through onProcess and onGet, and the
		// header is only built after that.
		loadDefaultData(UPDATE_TYPE_DEFAULT);
	}

	/**
	 * Runs from onGet and needs a non-null homeworkInfo. It inflates fresh header and footer views
	 * each time, adds them to studentListView and sets a new adapter, and fills the view fields
	 * that onGet then writes to.
	 */
	private void setupHeader() {
		// Title choice: type-two homework shows the match name, photo homework shows the section
		// name, and everything else shows a fixed overview title.
		if (homeworkInfo.isTypeTwo()) {
			if (!TextUtils.isEmpty(homeworkInfo.matchName)) {
				matchName = homeworkInfo.matchName;
			}
			getUIFragmentHelper().getTitleBarWidget().setTitle(matchName);
		} else if (isPhotoHomework()) {
			getUIFragmentHelper().getTitleBarWidget().setTitle(homeworkInfo.sectionName);
		} else {
			getUIFragmentHelper().getTitleBarWidget().setTitle("作业概览");
		}

		getUIFragmentHelper().getTitleBarWidget().setBackBtnResource(R.drawable.title_bar_back_blue);
		getUIFragmentHelper().getTitleBarWidget().setTitleColor(getResources().getColor(R.color.color_4f6171));
		getUIFragmentHelper().getTitleBarWidget().setTitleBgColor(getResources().getColor(R.color.white));
		getUIFragmentHelper().getTitleBarWidget().setSubTitleColor(getResources().getColor(R.color.color_c4cfd9));
		// The server's class name wins; the className argument is used only when the server value
		// is empty.
		if (!TextUtils.isEmpty(homeworkInfo.className)) {
			getUIFragmentHelper().getTitleBarWidget().setSubTitle(homeworkInfo.className);
		} else {
			getUIFragmentHelper().getTitleBarWidget().setSubTitle(className);
		}
		detailHeaderView = View.inflate(getActivity(), R.layout.layout_homework_detail_header, null);

		View timeAndFinishLayout = detailHeaderView.findViewById(R.id.rl_homework_time_type);
		View timeLayout = detailHeaderView.findViewById(R.id.rl_homework_finish);
		View readLayout = detailHeaderView.findViewById(R.id.ll_read_detail_layout);
		// questionType "13" gets the reading layout, where only readTitleView, endTimeView and
		// readProgressView are bound. The other header fields stay null, which is why onGet
		// touches readTitleView only for "13".
		if ("13".equals(homeworkInfo.questionType)) {
			timeAndFinishLayout.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
			readLayout.setVisibility(View.VISIBLE);
			readTitleView = (TextView) detailHeaderView.findViewById(R.id.read_title);
			endTimeView = (TextView) detailHeaderView.findViewById(R.id.read_end_time);
			readProgressView = (ReadingProgressView) detailHeaderView.findViewById(R.id.read_article_progress);
		} else {
			timeAndFinishLayout.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.VISIBLE);
			readLayout.setVisibility(View.GONE);
			// The non-reading branch binds every field for the time, type and count rows;
			// endTimeView is bound in both branches because the end-time text below is written to
			// it either way.
			tempHeaderLayout = (RelativeLayout) detailHeaderView.findViewById(R.id.rl_homework_detail_header_temp2);
			tempHeaderLayout.setVisibility(View.GONE);
			undoView = (TextView) detailHeaderView.findViewById(R.id.tv_hw_undo);
			rateView = (ProgressCircleView) detailHeaderView.findViewById(R.id.pc_right_rate);
			detailTimeView = (TextView) detailHeaderView.findViewById(R.id.tv_hw_detail_time);
			knowledgeTitleView = (TextView) detailHeaderView.findViewById(R.id.tv_knowledge_title);
			descriptionView = (TextView) detailHeaderView.findViewById(R.id.tv_homework_desc);
			problemCountView = (TextView) detailHeaderView.findViewById(R.id.tv_homework_sum);
			endTimeView = (TextView) detailHeaderView.findViewById(R.id.tv_homework_end_time);
			overtimeTagView = detailHeaderView.findViewById(R.id.tv_homework_overtime_tag);
			overtimeTagView.setVisibility(View.GONE);
			homeworkTypeView = (TextView) detailHeaderView.findViewById(R.id.tv_homework_homework_type);
			publishTimeView = (TextView) detailHeaderView.findViewById(R.id.tv_homework_time);
			undoTitleView = (TextView) detailHeaderView.findViewById(R.id.tv_hw_undo_title);
			knowledgeLayout = (RelativeLayout) detailHeaderView.findViewById(R.id.rl_hw_detail_knowleage);
			knowledgeLayout.setVisibility(View.VISIBLE);
			// Reset here, then shown again only for a match with matchStatus 2, so each rebuild
			// begins from a hidden state.
			noMatchView.setVisibility(View.GONE);

			if (isMatchHomework()) {
				homeworkTypeView.setText("速算比赛");
				homeworkTypeView.setTextColor(getResources().getColor(R.color.white));
				homeworkTypeView.setBackgroundResource(R.drawable.bg_hw_list_normal_item_match);
				endTimeView.setVisibility(View.GONE);
				// With matchStatus 2 the start button is hidden and the no-match notice shows; any
				// other status keeps the button.
				if (matchStatus == 2) {
					gotoHomeworkButton.setVisibility(View.GONE);
					noMatchView.setVisibility(View.VISIBLE);
				} else {
					noMatchView.setVisibility(View.GONE);
					gotoHomeworkButton.setVisibility(View.VISIBLE);
				}
				knowledgeLayout.setVisibility(View.GONE);
			} else {
				endTimeView.setVisibility(View.VISIBLE);
				// Only subjects 0, 1, 2 and 10 get a coloured badge background; other values keep
				// the layout's default.
				switch (homeworkInfo.subject) {
					case 0:
						homeworkTypeView.setBackgroundResource(R.drawable.bg_hw_list_normal_item_math);
						break;
					case 1:
						homeworkTypeView.setBackgroundResource(R.drawable.bg_hw_list_normal_item_cn);
						break;
					case 2:
						homeworkTypeView.setBackgroundResource(R.drawable.bg_hw_list_normal_item_eng);
						break;
					case 10:
						homeworkTypeView.setBackgroundResource(R.drawable.bg_hw_list_normal_item_sci);
						break;
				}
				homeworkTypeView.setTextColor(getResources().getColor(R.color.white));
				// homeworkType 7 sets its label no matter what questionType is. Otherwise the
				// label is picked by questionType. Several codes share a label ("01" and "24",
				// "20" and "31"), and any code not listed gets the same label as "01".
				if (homeworkInfo.homeworkType == 7) {
					homeworkTypeView.setText("纸质口算");
				}else{
					if ("0".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("口算练习");
					} else if ("1".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("基础训练");
					} else if ("01".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("综合训练");
					} else if ("24".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("综合训练");
					} else if ("30".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("复习巩固");
					} else if ("10".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("字词练习");
					} else if ("11".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("拼音");
					} else if ("20".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("词汇");
					} else if ("21".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("听说练习");
					} else if ("22".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("句型");
					} else if ("23".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("朗读背诵");
					} else if ("31".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("词汇");
					} else if ("33".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("专题训练");
					} else if ("32".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("诗词练习");
					} else if ("3".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("分步解题");
					} else if ("99".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("个性化题目");
					} else if ("14".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("精选练习");
					} else if ("35".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("预习作业");
					}else if ("36".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("听说");
					}else if ("37".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("强化训练");
					}else if (TextUtils.equals("28", homeworkInfo.questionType)) {
						homeworkTypeView.setText("单词跟读");
					}else if (TextUtils.equals("29", homeworkInfo.questionType)) {
						homeworkTypeView.setText("全文跟读");
					}else if ("39".equals(homeworkInfo.questionType)) {
						homeworkTypeView.setText("课后习题");
					}else if (TextUtils.equals("40", homeworkInfo.questionType)) {
						homeworkTypeView.setText("选择题");
					}else if (TextUtils.equals("41", homeworkInfo.questionType)) {
						homeworkTypeView.setText("判断题");
					}else if (TextUtils.equals("306", homeworkInfo.questionType)) {
						homeworkTypeView.setText("期中复习");
					}else if (TextUtils.equals("307", homeworkInfo.questionType)) {
						homeworkTypeView.setText("期末复习");
					}else if (TextUtils.equals("305", homeworkInfo.questionType)) {
						homeworkTypeView.setText("单元小测");
					}else if (TextUtils.equals("42", homeworkInfo.questionType)) {
						homeworkTypeView.setText("专项训练");
					}else if (TextUtils.equals("43", homeworkInfo.questionType)) {
						homeworkTypeView.setText("综合练习");
					}else {
						homeworkTypeView.setText("综合训练");
					}
				}
			}

			if (isPhotoHomework()) {
				knowledgeTitleView.setText("作业内容：");
				descriptionView.setText(homeworkInfo.reserveText);
			} else {
				descriptionView.setText(homeworkInfo.sectionName);
			}
			// The line count is known only after layout, so the limit is set in the first
			// pre-draw. lineCount 3 gives maxLines 2, and lineCount 1 gives maxLines 1.
			descriptionView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if (descriptionView.getLineCount() > 1) {
						descriptionView.setMaxLines(2);
					} else {
						descriptionView.setMaxLines(1);
					}
					descriptionView.getViewTreeObserver().removeOnPreDrawListener(this);
					// The listener removes itself so it runs once. Returning false cancels this
					// draw pass, letting the new maxLines take effect before anything is drawn.
					return false;
				}
			});
			// The second argument is the current time in seconds (millis / 1000), passed with the
			// publish time.
			publishTimeView.setText(TimeFormatUtils.formatTime(homeworkInfo.pubTime,
					System.currentTimeMillis() / 1000) + " 布置");
			if (isPhotoHomework()) {
				problemCountView.setText("1页");
			} else {
				problemCountView.setText(homeworkInfo.questionNum + "道");
			}
		}

		// endTime -1 selects the no-time-limit text. Otherwise the formatted deadline is shown,
		// with the closed suffix added when overTimeFlag is 1.
		String endTime = null;
		if (homeworkInfo.endTime == -1) {
			endTime = "不限时间";
		} else {
			endTime = TimeFormatUtils.formatTime(homeworkInfo.endTime,
					System.currentTimeMillis() / 1000) + " 截止";
			if (homeworkInfo.overTimeFlag == 1) {
				endTime += "(已截止)";
			}
		}
		endTimeView.setText(endTime);

		// Header and footer inflate the same layout and differ only in top or bottom padding;
		// onGet fills their text views with the submitted count and the class total.
		rankHeaderView = View.inflate(getActivity(),
				R.layout.layout_homework_rank_item_line_header_footer, null);
		rankHeaderView.setPadding(0, DensityUtils.dip2px(15.0F), 0, 0);
		finishedCountView = (TextView) rankHeaderView.findViewById(R.id.tv_students_sum);
		finishedCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		finishedCountView.getPaint().setFakeBoldText(true);


		rankFooterView = View.inflate(getActivity(),
				R.layout.layout_homework_rank_item_line_header_footer, null);
		rankFooterView.setPadding(0, 0, 0, DensityUtils.dip2px(10.0F));
		totalCountView = (TextView) rankFooterView.findViewById(R.id.tv_students_sum);
		totalCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		totalCountView.getPaint().setFakeBoldText(true);

		// An overdue homework (overTimeFlag 1) gets the late-submission text and background
		// whatever its type. Otherwise the text depends on reading type, then photo mode.
		if (homeworkInfo.overTimeFlag == 1) {
			gotoHomeworkButton.setText("开始补交");
			gotoHomeworkButton.setBackgroundResource(R.drawable.homework_start_redo);
		} else {
			if ("13".equals(homeworkInfo.questionType)) {
				gotoHomeworkButton.setText("开始阅读");
			} else if (isPhotoHomework()) {
				gotoHomeworkButton.setText("马上拍照提交");
			} else {
				gotoHomeworkButton.setText("开始答题");
			}
			gotoHomeworkButton.setBackgroundResource(R.drawable.homework_start_answer);
		}
		gotoHomeworkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network only the error is shown. With one, photo homework opens the
				// photo check and other homework opens play directly.
				if (NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
					AnalyticsUtils.trackEventName("b_homework_start");
					if (isPhotoHomework()) {
						showHomeworkCheck();
						StatsReporter.sendStats("600002", null, false);
					} else {
						startOverviewAfterCheck();
					}
				} else {
					getUIFragmentHelper().showNetworkError();
				}
			}
		});

		// Headers and footer are added before setAdapter, which older platform versions require.
		// The order of the two addHeaderView calls puts the detail header above the rank header.
		studentListView.addHeaderView(detailHeaderView);
		studentListView.addHeaderView(rankHeaderView);
		studentListView.addFooterView(rankFooterView);

		rankAdapter = new HomeworkRankAdapter(getActivity());
		studentListView.setAdapter(rankAdapter);

	}

	/**
	 * Photo homework and other homework use different rank endpoints. Both parse into
	 * HomeworkRankInfo, which onGet later casts the response to.
	 */
	@Override
	public DataResponse onProcess(int dataType, int triggerType, Object... params) {
		String url = null;
		if(isPhotoHomework()){
			url = ApiUrls.getPhotoHomeworkRankUrl(homeworkId);
		}else{
			url = ApiUrls.getHomeworkRightRankUrl(homeworkId);
		}
		RequestBuilder<HomeworkRankInfo> requestBuilder = new RequestBuilder<>();
		return requestBuilder.get(url, new HomeworkRankInfo(), -1L);
	}

	/**
	 * The rank header and footer are removed when rankList is null or empty, so the list then
	 * shows only the detail header. Otherwise the counts and items are filled.
	 */
	@Override
	public void onGet(int dataType, int triggerType, DataResponse response, Object... params) {
		super.onGet(dataType, triggerType, response, params);
		homeworkDetail = (HomeworkRankInfo) response;
		homeworkInfo = homeworkDetail.homeworkInfo;
		setupHeader();
		if (homeworkDetail.rankList == null || homeworkDetail.rankList.isEmpty()) {
			studentListView.removeHeaderView(rankHeaderView);
			studentListView.removeFooterView(rankFooterView);
		} else {
			finishedCountView.setText(homeworkDetail.submitNum + " 位小伙伴已完成");
			totalCountView.setText("共 " + homeworkDetail.studentNum + " 位小伙伴");
			rankAdapter.setItems(homeworkDetail.rankList);
		}
		// The title takes the section name plus the article count, for example "Unit  (共 3 篇)".
		// The part from "(" onward is drawn at the smaller size.
		if ("13".equals(homeworkInfo.questionType)) {
			readTitleView.setText(buildSpannableTitle(homeworkInfo.sectionName + "  (共 " + homeworkDetail.questions.size() + " 篇)"));
			readProgressView.bindArticles(buildQuestionList(homeworkDetail), readProgressListener);
		}
	}

	/**
	 * Any non-null article click starts play for the whole homework, the same way the start button
	 * does; the clicked question itself is not passed on.
	 */
	private ReadingProgressView.ArticleClickListener readProgressListener = new ReadingProgressView.ArticleClickListener() {
		@Override
		public void onArticleClick(View view, Question question) {
			if (question != null) {
				startOverviewAfterCheck();
			}
		}
	};

	/**
	 * The callback runs when play returns. A non-null response means a result exists: it opens the
	 * overview with firstResult 1 and then finishes this fragment.
	 */
	private void startOverviewAfterCheck() {
		getUIFragmentHelper().openHomeworkPlay(homeworkInfo.homeworkId,
				homeworkInfo.subject, "params_from_homework", homeworkInfo.questionType, new MainNavigationFragment.ResultCallback() {
					@Override
					public void onResult(DataResponse response) {
						if (response != null) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("homeworkInfo", homeworkInfo);
							bundle.putInt("firstResult", 1);
							bundle.putInt("fragment_come_from", 1);
							HomeworkNewOverviewFragment fragment = (HomeworkNewOverviewFragment) Fragment.instantiate(getActivity(),
									HomeworkNewOverviewFragment.class.getName(), bundle);
							showFragment(fragment);
							finish();
						}else{
							// With no result, reading homework rebuilds its progress, because
							// buildQuestionList rereads the saved record that play may have
							// updated.
							if ("13".equals(homeworkInfo.questionType)){
								readProgressView.bindArticles(buildQuestionList(homeworkDetail), readProgressListener);
							}
						}
					}
				});
	}

	/**
	 * @param header 头部文本
	 * @return SpannableString
	 */
	private SpannableString buildSpannableTitle(String header) {
		// The header must contain "(": indexOf returns -1 otherwise, and setSpan rejects a
		// negative start. The one caller always includes it.
		SpannableString spannableString = new SpannableString(header);
		int start = header.indexOf("(");
		int end = header.length();
		// Passing true to AbsoluteSizeSpan makes 12 a dip size. It covers from the first "(" to
		// the end of the text.
		spannableString.setSpan(new AbsoluteSizeSpan(12, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * 显示拍照检查页面
	 */
	private void showHomeworkCheck() {
		Bundle param = new Bundle();
		param.putInt("fragment_come_from", 1);
		param.putString("bundle.key.homework.id", homeworkId);

		PhotoCheckShootFragment photoCheckFragment =
				BaseFragment.newFragment(getActivity(), PhotoCheckShootFragment.class);
		photoCheckFragment.setArguments(param);
		photoCheckFragment.setAnimationType(AnimationType.ANIM_NONE);
		//设置结果监听者
		photoCheckFragment.setFinishListener(this);
		// Shown without animation; when shooting is done, PhotoCheckShootFragment calls back into
		// onFinished.
		showFragment(photoCheckFragment);
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		// Leaving this screen swaps the music set in onCreateViewImpl for another track.
		getUIFragmentHelper().playMusic("music/fem_talk.mp3", true);
	}

	/**
	 * 构造vp的数据源
	 *
	 * @param detailRankInfo HomeworkRankInfo
	 * @return List<Question>
	 */
	private List<Question> buildQuestionList(HomeworkRankInfo detailRankInfo) {
		// The saved record is keyed by homework id plus user name, so each user keeps a separate
		// record.
		HomeworkRecord old = questionRestoreService.findEntry("submitHomework", homeworkInfo.homeworkId + AppUtils.getUserName());
		// This is the response's own list, so the extraCode and readingFlag changes below modify
		// homeworkDetail.questions in place, and repeated calls build on the earlier flags.
		List<Question> questionList = detailRankInfo.questions;
		// Without saved answers, only the first article is flagged 1 and the rest keep their
		// current flags.
		if (old != null && old.answerList != null && old.answerList.size() != 0) {
			List<Question> questionHomeworkList = old.questionList;
			List<String> tmpQuestions = new ArrayList<>();
			if (questionHomeworkList != null && questionHomeworkList.size() > 0) {
				// Walks the saved question list from the end. It records the last id, then, for
				// each earlier saved question found in the server list, the id just before it.
				// Example: saved [A,B,C] and server [A,B] give tmp [C,A].
				for (int i = questionHomeworkList.size() - 1; i >= 0; i--) {
					if (i != questionHomeworkList.size() - 1) {
						Question preQues = questionHomeworkList.get(i);
						for (int j = 0; j < questionList.size(); j++) {
							String pp = preQues.questionId;
							if (pp.equals(questionList.get(j).questionId)) {
								if (i > 0) {
									tmpQuestions.add(questionHomeworkList.get(i - 1).questionId);
									break;
								}
							}
						}
					} else {
						tmpQuestions.add(questionHomeworkList.get(i).questionId);
					}
				}
				// extraCode is assigned only when the collected ids match the server list in size.
				// In the example, tmp [C,A] is reversed to [A,C], so server A gets extraCode A and
				// server B gets extraCode C.
				if (tmpQuestions.size() == questionList.size()) {
					Collections.reverse(tmpQuestions);
					for (int i = questionList.size() - 1; i >= 0; i--) {
						questionList.get(i).extraCode = tmpQuestions.get(i);
					}
				}
			}


			// Takes the newest answer that matches any server article and stops there.
			List<AnswerInfo> answerInfoList = old.answerList;
			if (answerInfoList != null) {
				int answerSize = answerInfoList.size();
				for (int i = answerSize - 1; i >= 0; i--) {
					AnswerInfo item = answerInfoList.get(i);
					boolean isFind = false;
					// Walks the server list from the end. A match sets that article to 1 (or, on
					// an extraCode match away from the end, sets the next article to 1 and this
					// one to 2). Every later-visited lower index is set to 2. Example: server
					// [A,B,C] with newest answer B gives C unchanged, B=1, A=2.
					for (int j = questionList.size() - 1; j >= 0; j--) {
						// The last article accepts either id and has no next article, so an
						// extraCode match cannot move the flag forward here.
						if (j == questionList.size() - 1) {
							if (item.questionId.equals(questionList.get(j).extraCode)
									|| item.questionId.equals(questionList.get(j).questionId)) {
								questionList.get(j).readingFlag = 1;
								isFind = true;
								continue;
							}
						} else {
							// An extraCode match advances the current mark to the following
							// article; this is safe because j is below the last index in this
							// branch.
							if (item.questionId.equals(questionList.get(j).extraCode)) {
								questionList.get(j + 1).readingFlag = 1;
								questionList.get(j).readingFlag = 2;
								isFind = true;
								continue;
							}
							if (item.questionId.equals(questionList.get(j).questionId)) {
								questionList.get(j).readingFlag = 1;
								isFind = true;
								continue;
							}
						}
						// questions before the matched one are marked as read
						if (isFind) {
							questionList.get(j).readingFlag = 2;
						}
					}
					// Older answers are ignored once one has matched; if none match, no flags
					// change in this pass.
					if (isFind) {
						break;
					}
				}
			}
		} else {
			if (questionList != null && questionList.size() > 0) {
				questionList.get(0).readingFlag = 1;
			}
		}
		return questionList;
	}

	/**
	 * 是否为比赛作业
	 *
	 * @return boolean
	 */
	private boolean isMatchHomework() {
		// Reads homeworkInfo, so it may only be called after onGet.
		return homeworkInfo.homeworkType == 2;
	}

	/**
	 * Depends only on the argument, so it is valid before the data loads.
	 */
	private boolean isPhotoHomework() {
		return comeFrom == 1;
	}

	@Override
	public void onFinished() {
		Bundle bundle = new Bundle();
		homeworkInfo.className = className;
		homeworkInfo.questionType = "40";
		bundle.putSerializable("homeworkInfo", homeworkInfo);
		bundle.putInt("firstResult", 1);
		HomeworkNewOverviewFragment overviewFragment = (HomeworkNewOverviewFragment) Fragment.instantiate(
				getActivity(), HomeworkNewOverviewFragment.class.getName(), bundle);
		showFragment(overviewFragment);
		// Broadcast through the friend list returned by getFriendsTags, then this screen closes.
		getUIFragmentHelper().notifyFriends(BroadcastActions.ocrHomeworkChangeAction, null);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Both exits, onFinished and a play result, go through finish, so the photo exit stat is
		// sent on each of them.
		if (isPhotoHomework()) {
			StatsReporter.sendStats("600003", null, false);
		}
	}

	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
		return new Class[] { HomeworkFragment.class };
	}
}
