/*
 * Shows a holiday homework plan as a cover page: a summary of finished work and coins, a
 * horizontal strip of dates, and a detail panel for the chosen date. The "homeworkInfo" argument
 * read in onCreateImpl gives the class group that onProcess uses to fetch the whole HomeworkList.
 * onGet then fills the summary and hands the list to HomeworkDateAdapter. Picking a date calls
 * back into bindHomeworkStatus, which lays out the panel from the item's displayState. Broadcasts
 * either reload everything or only refresh the start button's label.
 */
package com.cyvorio.rc.modules.homework;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.service.Callbacks;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.HomeworkList;
import com.cyvorio.rc.base.bean.WipedWrongResult;
import com.cyvorio.rc.base.restore.HomeworkRecord;
import com.cyvorio.rc.base.restore.RestoreService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.FlowLayout;
import com.cyvorio.rc.widgets.HomeworkTextView;

/**
 * 封面化页面
 */
public class HolidayHomeworkFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    /**
     * Comes from the "homeworkInfo" argument, and only its groupClassId is used, to build the
     * request URL. onProcess reads it without a null check, so the argument must be present before
     * the first load.
     */
    private HomeworkList.HomeworkInfo homework;

    @AttachViewId(R.id.id_cover_iv)
    ImageView coverImage;
    @AttachViewId(R.id.id_back_btn)
    ImageView backButton;
    @AttachViewId(R.id.id_coin_rule)
    TextView coinRuleView;
    @AttachViewId(R.id.id_homework_count_progress)
    ProgressBar progressBar;
    @AttachViewId(R.id.id_finished_homework_tv)
    TextView finishedText;
    @AttachViewId(R.id.id_got_coins_tv)
    TextView gotCoinsText;
    @AttachViewId(R.id.id_date_recycler_view)
    RecyclerView dateRecyclerView;

    @AttachViewId(R.id.ll_btn_container)
    View buttonContainer;

    @AttachViewId(R.id.id_start_homework)
    TextView startButton;
    @AttachViewId(R.id.id_homework_info_sl)
    View infoLayout;
    @AttachViewId(R.id.id_no_homework_info_sl)
    View noHomeworkLayout;
    @AttachViewId(R.id.id_stage_tv)
    TextView stageText;
    @AttachViewId(R.id.id_homework_name_tv)
    TextView homeworkNameText;
    @AttachViewId(R.id.id_coins_info_ll)
    View coinsInfoLayout;
    @AttachViewId(R.id.id_coins_count)
    TextView coinsCountText;
    @AttachViewId(R.id.id_public_homework_container)
    FlowLayout publicHomeworkContainer;
    @AttachViewId(R.id.id_personal_homework_info_ll)
    View personalInfoLayout;
    @AttachViewId(R.id.id_homework_divider)
    View dividerView;
    @AttachViewId(R.id.id_personal_homework_container)
    com.cyvorio.rc.widgets.FlowLayout personalHomeworkContainer;

    @AttachViewId(R.id.id_no_homework_status_iv)
    ImageView noHomeworkIcon;
    @AttachViewId(R.id.id_no_homework_status_tv)
    TextView noHomeworkText;

    /**
     * Assigned in onViewCreatedImpl, and getStartButtonText reads saved answers from it, so it
     * must be set before any date with displayState 1 or 6 is bound.
     */
    protected RestoreService questionRestoreService;

    /**
     * Holds the last list passed to onGet and stays null until the first load arrives, which is
     * why bindSummary and showCoinRule check it.
     */
    private HomeworkList data = null;

    private HomeworkDateAdapter dateAdapter = null;
    /**
     * This listener and selectCallback below both send the adapter's selection to
     * bindHomeworkStatus, so the detail panel follows whichever date is picked.
     */
    private Callbacks.Listener<HomeworkList.HomeworkInfo> selectListener = new Callbacks.Listener<HomeworkList.HomeworkInfo>() {
        @Override
        public void onResult(HomeworkList.HomeworkInfo homeworkInfo) {
            bindHomeworkStatus(homeworkInfo);
        }
    };
    private HomeworkSelectCallback selectCallback = new HomeworkSelectCallback() {
        @Override
        public void onHomeworkSelected(HomeworkList.HomeworkInfo homeworkInfo) {
            bindHomeworkStatus(homeworkInfo);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_BAR);
        if (getArguments() != null) {
            this.homework = (HomeworkList.HomeworkInfo) getArguments().getSerializable("homeworkInfo");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_new_holiday_homework, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Fetched by service name before loadDefaultData is called below, because binding a date
        // can query it for saved answers.
        questionRestoreService = (RestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");

        backButton.setOnClickListener(this);
        coinRuleView.setOnClickListener(this);
        startButton.setOnClickListener(this);

        dateAdapter = new HomeworkDateAdapter(getActivity());
        dateAdapter.setDataListener(selectListener);
        dateAdapter.setDateSelectListener(selectCallback);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateRecyclerView.setLayoutManager(layoutManager);
        dateRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 7 个 30dp 的日期项之间平分剩余宽度
                int margin = (dateRecyclerView.getMeasuredWidth() - DensityUtils.dip2px(30.0F) * 7) / 6;
                // Worked example: if the strip measures 1080 px and dip2px(30) returns 90 px, then
                // (1080 - 630) / 6 = 75. Each item gets 75 / 2 = 37 px on each side, so neighbours
                // sit 74 px apart.
                outRect.set(margin / 2, 0, margin / 2, 0);
            }
        });
        dateRecyclerView.setAdapter(dateAdapter);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int what, int pageNo, Object... params) {
        // Requests the whole list for the group, with "0" for both other URL parameters, so no
        // paging cursor is involved.
        String url = ApiUrls.getCollectionFolderListUrl(homework.groupClassId, "0", "0");
        RequestBuilder<HomeworkList> builder = new RequestBuilder<>();
        return builder.get(url, new HomeworkList(), -1L);
    }

    @Override
    public void onGet(int what, int pageNo, DataResponse response, Object... params) {
        data = (HomeworkList) response;
        bindSummary();
        dateAdapter.setData(data.homeworkList);
        // A selected position of -1 means no date has been picked yet, so no panel is bound and
        // the strip is scrolled toward today instead. For example, todayPosition 10 scrolls to
        // item 7, leaving three dates ahead of today. Positions 0 to 2 need no scroll, and a
        // negative position jumps to the last date.
        if (dateAdapter.getSelectedPosition() == -1) {
            if (HomeworkDateUtils.todayPosition > 2) {
                dateRecyclerView.scrollToPosition(HomeworkDateUtils.todayPosition - 3);
            } else if (HomeworkDateUtils.todayPosition < 0) {
                dateRecyclerView.scrollToPosition(
                        data.homeworkList.size()
                                - 1);
            }
        } else {
            // On later loads a date is already selected, so its panel is rebound from the fresh
            // list to show the updated state.
            bindHomeworkStatus((HomeworkList.HomeworkInfo) dateAdapter.getItem(dateAdapter.getSelectedPosition()));
        }
        super.onGet(what, pageNo, response, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_start_homework:
                // Acts only when the selection lies in 0..itemCount-1. With no selection (-1) the
                // tap does nothing.
                if (dateAdapter != null && dateAdapter.getItemCount() > dateAdapter.getSelectedPosition() && dateAdapter.getSelectedPosition() > -1) {
                    HomeworkList.HomeworkInfo info = (HomeworkList.HomeworkInfo) dateAdapter.getItem(dateAdapter.getSelectedPosition());
                    if (info != null) {
                        // A rightRate other than -1 opens the overview directly with the item. A
                        // rightRate of -1 starts answering through openHomeworkResult, which opens
                        // the overview afterwards.
                        if (info.rightRate != -1.0F) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("homeworkInfo", info);
                            HomeworkNewOverviewFragment fragment = newFragment(getActivity(), HomeworkNewOverviewFragment.class);
                            fragment.setArguments(bundle);
                            showFragment(fragment);
                        } else {
                            openHomeworkResult(info);
                        }
                    }
                }
                break;
            case R.id.id_back_btn:
                finish();
                break;
            case R.id.id_coin_rule:
                showCoinRule();
                break;
        }
    }

    private void openHomeworkResult(final HomeworkList.HomeworkInfo info) {
        // Launches answering tagged "params_from_holiday". The callback moves on to the overview
        // only when the result is a WipedWrongResult, passing firstResult 1 and its integralLevel
        // as "levelUpgradeInfo". A null or any other result leaves this screen as it is.
        getUIFragmentHelper().openHomeworkPlay(info.homeworkId, info.subject, "params_from_holiday", info.questionType, new MainNavigationFragment.ResultCallback() {
            @Override
            public void onResult(DataResponse dataResponse) {
                if (dataResponse != null && dataResponse instanceof WipedWrongResult) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("homeworkInfo", info);
                    bundle.putInt("firstResult", 1);
                    bundle.putSerializable("levelUpgradeInfo", ((WipedWrongResult) dataResponse).integralLevel);
                    BaseFragment fragment = newFragment(getActivity(), HomeworkNewOverviewFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            }
        });
    }

    /**
     * Fills the cover image, the finished count, the coin line and the progress bar from
     * data.reward. It returns at once before the first load.
     */
    public void bindSummary() {
        if (data == null) {
            return;
        }
        ImageLoader.getInstance().loadImage(data.coverImg, coverImage, R.drawable.default_holiday_homework);
        finishedText.setText("已完成作业 " + data.reward.finishedCount + "/" + data.reward.totalCount);
        // The coin line is hidden unless coins were earned, so a zero total is never shown.
        if (data.reward.totalCoins > 0) {
            gotCoinsText.setVisibility(View.VISIBLE);
            gotCoinsText.setText(Html.fromHtml(getString(R.string.holiday_homework_gotten_coin, data.reward.totalCoins + "")));
        } else {
            gotCoinsText.setVisibility(View.GONE);
        }
        //设置进度条
        float progress = ((float) data.reward.finishedCount / (float) data.reward.totalCount) * 100;
        // Progress is the finished share as a percentage, truncated by the int cast: 7 of 30 gives
        // 23.33, shown as 23. With both counts 0 the float division yields NaN, which casts to 0.
        progressBar.setProgress((int) progress);
    }

    /**
     * Lays out the panel by displayState. State 0 shows the no-homework message without a button.
     * States 1 and 6 show the homework details with type chips. State 2 shows the finished message
     * with a fixed "查看详情" button, and state 5 shows the not-yet-published icon. Any other state
     * leaves the views as the previous date left them, and null is ignored.
     */
    public void bindHomeworkStatus(HomeworkList.HomeworkInfo info) {
        if (info == null) {
            return;
        }
        switch (info.displayState) {
            case 0:
                buttonContainer.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
                noHomeworkLayout.setVisibility(View.VISIBLE);
                noHomeworkIcon.setImageResource(R.drawable.no_homework_icon);
                noHomeworkText.setText("这一天没有作业哦~\n好好享受你的假期吧！");
                break;
            case 1:
                buttonContainer.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                noHomeworkLayout.setVisibility(View.GONE);
                startButton.setText(getStartButtonText(info));
                stageText.setText(info.homeworkStage);
                homeworkNameText.setText("本次作业：" + info.sectionName);
                // State 1 always hides the coin row. State 6 differs only in showing that row when
                // coinsNotice is set.
                coinsInfoLayout.setVisibility(View.GONE);
                publicHomeworkContainer.setVisibility(View.VISIBLE);
                // Cleared first because the same container is reused for every date. Without this,
                // chips from earlier selections would pile up.
                publicHomeworkContainer.removeAllViews();
                if (info.typeCountList != null && info.typeCountList.size() > 0) {
                    // Adds one chip per typeCountList entry. A null or empty list leaves the
                    // container visible but empty.
                    for (int i = 0; i < info.typeCountList.size(); i++) {
                        HomeworkTextView textView = new HomeworkTextView(getActivity());
                        textView.setText(info.typeCountList.get(i));
                        publicHomeworkContainer.addView(textView);
                    }
                }
                // The personal block and its divider appear only for a positive count, and hold a
                // single chip showing that count.
                if (info.personalQusCount > 0) {
                    personalInfoLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    personalHomeworkContainer.setVisibility(View.VISIBLE);
                    personalHomeworkContainer.removeAllViews();
                    HomeworkTextView textView = new HomeworkTextView(getActivity());
                    textView.setText("个性化题 " + info.personalQusCount + "道");
                    personalHomeworkContainer.addView(textView);
                } else {
                    personalInfoLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    personalHomeworkContainer.setVisibility(View.GONE);
                }
                break;
            case 2:
                buttonContainer.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
                noHomeworkLayout.setVisibility(View.VISIBLE);
                noHomeworkIcon.setImageResource(R.drawable.no_homework_icon);
                startButton.setText("查看详情");
                if (info.gotCoinCnt > 0) {
                    // The resource's newlines become <br/> because Html.fromHtml treats a plain
                    // newline as whitespace.
                    noHomeworkText.setText(Html.fromHtml(getString(R.string.holiday_homework_finished, info.gotCoinCnt + "").replace("\n", "<br/>")));
                } else {
                    noHomeworkText.setText(Html.fromHtml(String.format("这一天的作业完成啦")));
                }
                break;
            case 5:
                buttonContainer.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
                noHomeworkLayout.setVisibility(View.VISIBLE);
                noHomeworkIcon.setImageResource(R.drawable.no_homework_publish);
                noHomeworkText.setText("今天的作业还在赶来的路上");
                break;
            case 6:
                buttonContainer.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                noHomeworkLayout.setVisibility(View.GONE);
                startButton.setText(getStartButtonText(info));
                stageText.setText(info.homeworkStage);
                homeworkNameText.setText("本次作业：" + info.sectionName);
                // The notice is inserted with "个金币" appended. A null or empty notice hides the
                // coin row instead.
                if (info.coinsNotice != null && !"".equals(info.coinsNotice)) {
                    coinsInfoLayout.setVisibility(View.VISIBLE);
                    coinsCountText.setText(Html.fromHtml(getString(R.string.holiday_homework_most_coin, info.coinsNotice + "个金币")));
                } else {
                    coinsInfoLayout.setVisibility(View.GONE);
                }
                publicHomeworkContainer.setVisibility(View.VISIBLE);
                publicHomeworkContainer.removeAllViews();
                if (info.typeCountList != null && info.typeCountList.size() > 0) {
                    for (int i = 0; i < info.typeCountList.size(); i++) {
                        HomeworkTextView textView = new HomeworkTextView(getActivity());
                        textView.setText(info.typeCountList.get(i));
                        publicHomeworkContainer.addView(textView);
                    }
                }
                if (info.personalQusCount > 0) {
                    personalInfoLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    personalHomeworkContainer.setVisibility(View.VISIBLE);
                    personalHomeworkContainer.removeAllViews();
                    HomeworkTextView textView = new HomeworkTextView(getActivity());
                    textView.setText("个性化题 " + info.personalQusCount + "道");
                    personalHomeworkContainer.addView(textView);
                } else {
                    personalInfoLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    personalHomeworkContainer.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the label from saved progress. The record is found under "submitHomework" with the key
     * homeworkId plus the user name. If it holds at least one answer the label is "继续答题"; a
     * missing record or an empty answer list gives "开始作答". Because the user name is part of the
     * key, another user's saved answers do not affect this label.
     */
    private String getStartButtonText(HomeworkList.HomeworkInfo homework) {
        HomeworkRecord record = questionRestoreService.findEntry("submitHomework", homework.homeworkId + AppUtils.getUserName());
        if (record == null) {
            return "开始作答";
        } else {
            if (record.answerList != null && record.answerList.size() > 0) {
                return "继续答题";
            } else {
                return "开始作答";
            }
        }
    }

    /**
     * Shows data.reward.coinRule in a dialog whose only action dismisses it. It returns quietly
     * when the data, the reward or the rule text is missing.
     */
    private void showCoinRule() {
        if (data == null || data.reward == null || TextUtils.isEmpty(data.reward.coinRule)) {
            return;
        }
        DialogHelper.showLeftMessageDialog(getContext(), "金币规则",
                "确定", "", data.reward.coinRule, new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int checkedOption) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }
                }).show(this);
    }

    /**
     * Implemented by selectCallback and handed to the adapter through setDateSelectListener.
     */
    interface HomeworkSelectCallback {
        void onHomeworkSelected(HomeworkList.HomeworkInfo homework);
    }

    /**
     * A homeworkChangeAction reloads the full list. Any other action only refreshes the start
     * label, and only for states 1 and 6, because state 2 uses a fixed label.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if (BroadcastActions.homeworkChangeAction.equals(action)) {
            loadDefaultData(UPDATE_TYPE_DEFAULT);
        } else {
            if(startButton != null && startButton.getVisibility() == View.VISIBLE) {
                HomeworkList.HomeworkInfo info = (HomeworkList.HomeworkInfo) dateAdapter.getItem(dateAdapter.getSelectedPosition());
                if (info != null) {
                    if (info.displayState == 1 || info.displayState == 6) {
                        startButton.setText(getStartButtonText(info));
                    }
                }
            }
        }
    }
    @Override
    public void onDestroyImpl() {
        // todayPosition is a static field on HomeworkDateUtils. Resetting it to -1 keeps a later
        // instance from reading this screen's value.
        HomeworkDateUtils.todayPosition = -1;
        super.onDestroyImpl();
    }
}
