/*
 * A question-detail screen for one homework, with a scrolling list of questions and a horizontal
 * index strip kept in step with it. Configuration comes from the fragment arguments, and the
 * homework detail is either supplied through setDetailInfo or fetched. When answers are to be
 * shown, it first posts an answer-viewed request (action 1), and onGet then reloads the detail
 * (action 3) and rebuilds both lists, the wrong-count banner and the guide button. The
 * answer-shown state is broadcast to MainNavigationFragment, and incoming refresh broadcasts
 * trigger the same reload. Tapping an index cell or a list row jumps the list or opens a preview
 * fragment for the question's type.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.ExerciseUnitListFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseUnitListFragment;
import com.cyvorio.exercise.english.ExerciseEnglishUnitListFragment;
import com.cyvorio.rc.base.bean.GuideInfo;
import com.cyvorio.rc.base.bean.HomeworkDetail;
import com.cyvorio.rc.base.bean.HomeworkList;
import com.cyvorio.rc.base.bean.SectionTree;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.modules.ability.dialog.ListeningTipsDialog;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.correctnotebook.CorrectNotebookHomeFragment;
import com.cyvorio.rc.modules.homework.ListenTextPreviewFragment;
import com.cyvorio.rc.modules.homework.NewWordInfoFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeworkDetailFragment extends BaseFragment<MainNavigationFragment>{

    @AttachViewId(R.id.id_question_total_rv)
    private RecyclerView questionTotalRecycler;
    @AttachViewId(R.id.lv_homework)
    private NewListView homeworkListView;
    @AttachViewId(R.id.rl_bottom_view)
    private RelativeLayout bottomView;
    @AttachViewId(R.id.tv_hw_detail_redo)
    private TextView redoView;
    @AttachViewId(R.id.tv_hw_detail_ignore)
    private TextView ignoreView;
    @AttachViewId(R.id.tv_hw_details_wrong_questions)
    private TextView wrongQuestionsView;
    @AttachViewId(R.id.drag_handler)
    private ImageView dragHandler;
    @AttachViewId(R.id.rl_guide_layout)
    private RelativeLayout guideLayout;
    @AttachViewId(R.id.iv_guide_img)
    private ImageView guideImage;
    @AttachViewId(R.id.tv_guide_text)
    private TextView guideText;

    private boolean showBottomView = false;
    private boolean showAnswer = false;
    private boolean showDialog = false;
    private HomeworkList.HomeworkInfo homeworkInfo;
    private HomeworkOverviewAdapter listAdapter;
    private GuideInfo livePopWindow;
    private AnswerGridAdapter indexAdapter;
    /**
     * -1 means no starting question was given; it is read from the "questionIndex" argument.
     */
    private int questionIndex = -1;
    private HomeworkDetail homeworkDetail;
    /**
     * Optional list passed in the arguments. When present, it feeds the index strip in preference
     * to the detail's items and is also what hasCorrectableQuestion scans.
     */
    private List<Question> questionItems;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        //作业界面支持左滑返回页面
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        getUIFragmentHelper().playMusic("music/home_music_part_3.mp3", true);
        // All arguments are read here, before the view exists, so onViewCreatedImpl can rely on
        // them; homeworkInfo must be present because later code dereferences it without a check.
        showBottomView = getArguments().getBoolean("is_show_bottom_view", false);
        homeworkInfo = (HomeworkList.HomeworkInfo) getArguments().getSerializable("homeworkInfo");
        showAnswer = getArguments().getBoolean("isShowAnswer", false);
        showDialog = getArguments().getBoolean("isShowDialog", false);
        livePopWindow = (GuideInfo) getArguments().getSerializable("livePopWindos");
        questionIndex = getArguments().getInt("questionIndex", -1);
        questionItems = (List<Question>) getArguments().getSerializable("questionItem");
        return View.inflate(getActivity(), R.layout.layout_homework_new_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("题目详情");
        //定制化RecyclerView布局，用于控制滑动速度，并实现跟ListView联动
        LinearLayoutManager linearLayoutManagerWithSmoothScroller = new
                LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                        LinearSmoothScroller smoothScroller =
                                new LinearSmoothScroller(recyclerView.getContext()) {
                                    @Override
                                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                        // Returns milliseconds per pixel, which makes the pace one
                                        // millisecond per dp. At density 3, for example, each
                                        // pixel takes about 0.33 ms, so a 300 dp scroll (900 px)
                                        // lasts about 300 ms.
                                        return 1f / displayMetrics.density;
                                    }
                                };
                        smoothScroller.setTargetPosition(position);

                        startSmoothScroll(smoothScroller);
                    }
                };
        questionTotalRecycler.setLayoutManager(linearLayoutManagerWithSmoothScroller);

        indexAdapter = new AnswerGridAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index adapter stores the item position under tag_second and whether the cell
                // is a group header under tag_first. Both tags must be set, or these unboxing
                // casts fail.
                int position = (int) v.getTag(R.id.tag_second);
                boolean isArrayClick = (boolean) v.getTag(R.id.tag_first);

                Question item = listAdapter.getItem(position);

                // The reviewed flag acts as the expanded state. Tapping a header expands a
                // collapsed group, and tapping the first child (listIndex 0) of an expanded group
                // collapses it. Either case rebinds the list before jumping to the position.
                if (isArrayClick) {
                    //点击是数组 如果收起就展开
                    if (item != null && !item.reviewed) {
                        item.reviewed = true;
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    //点击是数组中的子元素：listIndex为0且已展开时收起
                    if (item != null && item.listIndex == 0 && item.reviewed) {
                        item.reviewed = false;
                        listAdapter.notifyDataSetChanged();
                    }
                }

                homeworkListView.setSelection(position);
                indexAdapter.setSelectedIndex(position);
            }
        });

        //设置RecyclerView分割线
        questionTotalRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //设置分割线
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DensityUtils.dip2px(15);
                } else {
                    outRect.left = DensityUtils.dip2px(10);
                }
                outRect.right = DensityUtils.dip2px(10);
                outRect.top = DensityUtils.dip2px(20);
                outRect.bottom = DensityUtils.dip2px(16);
            }
        });

        questionTotalRecycler.setAdapter(indexAdapter);

        // The same condition picks the detail URL in onProcess, so the English section adapter is
        // always paired with the section-tree request.
        if ("35".equals(homeworkInfo.questionType) || homeworkInfo.subject != 2) {
            listAdapter = new HomeworkOverviewAdapter(this);
        } else {
            listAdapter = new EnglishSectionOverviewAdapter(this);
        }
        listAdapter.setShowAnswer(showAnswer);
        listAdapter.setOnItemClickListener(new HomeworkOverviewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Question question, String questionIndex) {
                openQuestion(question, questionIndex);
            }
        });
        listAdapter.setOnTipClickListener(new HomeworkOverviewAdapter.TipClickListener() {
            @Override
            public void onTipClick() {
                final ListeningTipsDialog listeningTipsDialog = (ListeningTipsDialog) BaseDialog.createCenterDialog(getActivity(), ListeningTipsDialog.class, 35);
                listeningTipsDialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_SCALE);
                listeningTipsDialog.show(HomeworkDetailFragment.this);
            }
        });

        homeworkListView.setAdapter(listAdapter);
        homeworkListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Only the latest first visible position is kept. The strip scrolls and highlights
            // only when the list comes to rest, not on every scroll frame.
            private int firstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    questionTotalRecycler.smoothScrollToPosition(firstVisibleItem);
                    indexAdapter.setSelectedIndex(firstVisibleItem);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
            }
        });

        if (showBottomView) {
            bottomView.setVisibility(View.INVISIBLE);
            guideLayout.setVisibility(View.VISIBLE);
            guideImage.setVisibility(View.VISIBLE);
        }
        ignoreView.setOnClickListener(clickListener);
        redoView.setOnClickListener(clickListener);
        dragHandler.setOnClickListener(clickListener);

        // Position 0 is where the list already starts, so only a positive index needs the list,
        // the strip and the highlight moved.
        if (questionIndex > 0) {
            homeworkListView.setSelection(questionIndex);
            questionTotalRecycler.scrollToPosition(questionIndex);
            indexAdapter.setSelectedIndex(questionIndex);
        }

        // With answers shown, the server is first told answers were viewed (action 1); onGet then
        // reloads the detail (action 3). homeworkDetail is not used on this branch before that
        // reload.
        if (showAnswer) {
            loadData(1, UPDATE_TYPE_DEFAULT);
            bottomView.setVisibility(View.INVISIBLE);
            guideLayout.setVisibility(View.VISIBLE);
            guideImage.setVisibility(View.VISIBLE);
            adjustBottomMargin();
            notifyRefreshState();
        } else {
            // On this branch homeworkDetail must already have been set through setDetailInfo
            // before the view is created, because its items and counts are read directly.
            showQuestions(homeworkDetail.items);
            showWrongCount(homeworkDetail);
        }

        // Reads the global "pref_read_tip" flag, while showReadTip itself records a per-user key.
        if (hasCorrectableQuestion()) {
            if (!PrefsUtils.getBoolean("pref_read_tip",false)) {
                if (homeworkInfo.subject == 2) {
                    showReadTip();
                }
            }
        }

        // Without a detail yet, the guide button is wired later by onGet after the action 3
        // reload.
        if (homeworkDetail != null) {
            setupGuideView();
        }
    }

    /**
     * Call this before the view is created when answers are not being shown; onViewCreatedImpl
     * reads the detail immediately in that case.
     */
    public void setDetailInfo(HomeworkDetail mDetail) {
        this.homeworkDetail = mDetail;
    }

    private void setupGuideView() {
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An exact 100 right rate opens the exercise unit list for the detail's subject
                // (0, 1, or any other value). Any lower rate opens the correct notebook, with the
                // subject passed in its arguments.
                if (homeworkDetail.rightRate == 100f) {
                    if (homeworkDetail.subject == 0) {
                        ExerciseUnitListFragment exerciseUnitListFragment = newFragment(getContext(), ExerciseUnitListFragment.class);
                        showFragment(exerciseUnitListFragment);
                    } else if (homeworkDetail.subject == 1) {
                        ExerciseChineseUnitListFragment exerciseChineseUnitListFragment = newFragment(getContext(), ExerciseChineseUnitListFragment.class);
                        showFragment(exerciseChineseUnitListFragment);
                    } else {
                        ExerciseEnglishUnitListFragment exerciseEnglishUnitListFragment = newFragment(getContext(), ExerciseEnglishUnitListFragment.class);
                        showFragment(exerciseEnglishUnitListFragment);
                    }
                } else {
                    CorrectNotebookHomeFragment correctNotebookHomeFragment = newFragment(getContext(), CorrectNotebookHomeFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt(CorrectNotebookHomeFragment.BUNDLE_AGRS_SUBJECT_TYPE, homeworkDetail.subject);
                    correctNotebookHomeFragment.setArguments(bundle);
                    showFragment(correctNotebookHomeFragment);
                }
            }
        });

        // With no buttonInfo, the guide text and image keep whatever the layout defines; only the
        // background is always set from the subject.
        if (homeworkDetail.buttonInfo != null) {
            guideText.setText(homeworkDetail.buttonInfo.content);
            ImageLoader.getInstance().loadImage(homeworkDetail.buttonInfo.picUrl, guideImage, 0);
        }
        if (homeworkDetail.subject == 0) {
            guideLayout.setBackgroundResource(com.cyvorio.exercise.R.drawable.bg_corner_12_5eb9ff_left_right);
        } else if (homeworkDetail.subject == 1) {
            guideLayout.setBackgroundResource(com.cyvorio.exercise.R.drawable.bg_corner_12_ffd455_left_right);
        } else {
            guideLayout.setBackgroundResource(com.cyvorio.exercise.R.drawable.bg_corner_12_42b1f3_left_right);
        }

    }

    /**
     * Returns true as soon as any passed-in question has questionType 4. An absent argument list
     * counts as none, even if the detail itself holds such questions.
     */
    private boolean hasCorrectableQuestion() {
        if (questionItems == null) {
            return false;
        }
        for (int i = 0; i < questionItems.size(); i++) {
            if (questionItems.get(i).questionType == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示朗读方式，dialog
     */
    private void showReadTip() {
        if (getActivity() == null || homeworkInfo == null
                || homeworkInfo.subject != 1) {
            return;
        }
        // The key is prefixed with the user id, so each user sees the dialog once. The flag is
        // written before the dialog is shown.
        String preKey = AppUtils.getUserId() + "pref_read_tip";
        if (!PrefsUtils.getBoolean(preKey, false)) {
            PrefsUtils.putBoolean(preKey, true);
            DialogHelper.showReadTipDialog(getActivity()).show();
        }
    }

    private void showQuestions(List<Question> mQuestions) {
        // For questionType "13" both lists show the flattened sub-questions instead of the parent
        // items. The strip prefers the argument list, falls back to the detail's items, and is
        // cleared when both are null.
        if ("13".equals(homeworkInfo.questionType)) {
            //听力题展示大项下的所有子项
            if (mQuestions == null) {
                listAdapter.setItems(null);
            } else {
                listAdapter.setItems(collectChildQuestions(mQuestions));
            }
            if (questionItems != null) {
                indexAdapter.setData(collectChildQuestions(questionItems));
            }else if(mQuestions!=null) {
                indexAdapter.setData(collectChildQuestions(mQuestions));
            } else {
                indexAdapter.setData(null);
            }
        } else {
            //其他类型，直接展示
            listAdapter.setItems(mQuestions);
            if (questionItems != null) {
                indexAdapter.setData(questionItems);
            } else {
                indexAdapter.setData(mQuestions);
            }
        }
        // isTypeTwo overrides the mode to "-2"; otherwise the homework's questionType string is
        // used as the adapter mode.
        if (homeworkInfo.isTypeTwo()) {
            listAdapter.setHomeworkMode("-2");
        } else {
            listAdapter.setHomeworkMode(homeworkInfo.questionType);
        }
    }

    /**
     * 获取大项下面的所有子项
     */
    private List<Question> collectChildQuestions(List<Question> mQuestions) {
        // Never returns null. Null parents and parents without subQuestions are skipped, and
        // children keep their order. Example: [A with 2 children, null, B with 3] gives 5 items.
        List<Question> childQuestions = new ArrayList<Question>();
        if (mQuestions != null) {
            for (int i = 0; i < mQuestions.size(); i++) {
                if (mQuestions.get(i) != null && mQuestions.get(i).subQuestions != null) {
                    childQuestions.addAll(mQuestions.get(i).subQuestions);
                }
            }
        }
        return childQuestions;
    }

    private void adjustBottomMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragHandler.getLayoutParams();
        // Sets the drag handle 20 dp above the bottom once the redo/ignore bar is hidden.
        layoutParams.bottomMargin = DensityUtils.dip2px(20);
        dragHandler.setLayoutParams(layoutParams);
    }

    private void showWrongCount(HomeworkDetail detail) {
        // With revise equal to 1, the redo/ignore bar replaces the guide unless showBottomView
        // already forced the guide. Any other value switches the list to shown answers and
        // broadcasts that state.
        if (detail.revise == 1) {
            // 隐藏底部引导
            if (!showBottomView) {
                bottomView.setVisibility(View.VISIBLE);
                guideLayout.setVisibility(View.GONE);
                guideImage.setVisibility(View.GONE);
            }

            //使用SpannableString突出错题数量
            String wrongCountText = detail.questionNum - detail.rightQuestionNum + " " + "道错题可订正";

            // 加粗斜体
            SpannableString spanString = new SpannableString(wrongCountText);
            StyleSpan span4 = new StyleSpan(Typeface.BOLD_ITALIC);
            spanString.setSpan(span4, 0, spanString.length() - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foreSpan = new ForegroundColorSpan(Color.parseColor("#ff6536"));
            spanString.setSpan(foreSpan, 0, spanString.length() - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The size is 23 dp, because the second argument marks the value as dip.
            AbsoluteSizeSpan absSpanBig = new AbsoluteSizeSpan(23, true);

            spanString.setSpan(absSpanBig, 0, spanString.length() - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wrongQuestionsView.setText(spanString);
        } else {
            listAdapter.setShowAnswer(true);
            bottomView.setVisibility(View.INVISIBLE);
            guideLayout.setVisibility(View.VISIBLE);
            guideImage.setVisibility(View.VISIBLE);
            adjustBottomMargin();
            notifyRefreshState();
        }
    }

    /**
     * Tells MainNavigationFragment, the friend listed by getFriendsTags, that answers are now
     * visible for this homework.
     */
    private void notifyRefreshState() {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.KEY_ACTION, BroadcastActions.ACTION_HOMEWORK_ANSWER_SHOWN);
        notifyFriendsDataChange(bundle);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{MainNavigationFragment.class};
    }

    @Override
    public void onFriendsDataChange(Intent content) {
        super.onFriendsDataChange(content);
        String action = content.getStringExtra(BroadcastActions.KEY_ACTION);
        // A refresh request re-runs the detail fetch (action 3), whose onGet rebuilds everything.
        // An answer-shown notice only swaps the bottom bar for the guide.
        if (BroadcastActions.ACTION_REFRESH_HOMEWORK_DETAIL.equals(action)) {
            loadData(3, 2);
        } else if (BroadcastActions.ACTION_HOMEWORK_ANSWER_SHOWN.equals(action)) {
            bottomView.setVisibility(View.INVISIBLE);
            guideLayout.setVisibility(View.VISIBLE);
            guideImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisible) {
        super.setVisibleToUser(isVisible);
        // When the fragment is hidden, the player service is asked to play again. Any exception
        // from that call is caught and printed so it does not propagate.
        if (!isVisible) {
            PlayerService playerService = (PlayerService) getActivity().getSystemService("player_bus");
            try {
                playerService.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... params) {
        DataResponse dataResponse = null;
        // A failed request leaves dataResponse null.
        if (action == 1) {
            // 提交查看答案
            String url = ApiUrls.getShowAnswerUrl();
            try {
                // Posts the common parameters plus homeworkId; an exception leaves the response
                // null and is swallowed.
                JSONObject object = ApiUrls.buildCommonParams();
                object.put("homeworkId", homeworkInfo.homeworkId);
                dataResponse = new RequestBuilder<DataResponse>().post(url, null, object.toString(), new
                        DataResponse());
            } catch (Exception e) {

            }
        } else if (action == 3) {
            String url;
            if ("35".equals(homeworkInfo.questionType) || homeworkInfo.subject != 2) {
                url = ApiUrls.getHomeworkDetailUrl(homeworkInfo.homeworkId);
                // Both detail branches return right away. Only action 1 reaches the final return,
                // and any other action returns null.
                return new RequestBuilder<DataResponse>().get(url, new HomeworkDetail(), -1);
            } else {
                url = ApiUrls.getSectionDetailUrl(homeworkInfo.homeworkId);
                return new RequestBuilder<DataResponse>().get(url, new SectionTree(), -1);
            }
        }
        return dataResponse;
    }

    @Override
    public void onGet(final int action, int type, DataResponse mResult, Object... params) {
        super.onGet(action, type, mResult, params);
        // The answer-viewed post is always followed by a detail reload, whatever the response. The
        // reload result is treated as a HomeworkDetail, and answers are shown before the lists are
        // rebuilt.
        if (action == 1) {
            loadData(3, 2);
        } else if (action == 3) {
            listAdapter.setShowAnswer(true);
            homeworkDetail = (HomeworkDetail) mResult;
            showQuestions(homeworkDetail.items);
            showWrongCount((HomeworkDetail) mResult);
            setupGuideView();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_hw_detail_ignore:
                    AnalyticsUtils.trackEventName("b_homework_answer");

                    // Ignoring posts the answer-viewed action; its onGet then reloads the detail
                    // with answers shown.
                    loadData(1, 2);
                    break;

                case R.id.tv_hw_detail_redo:
                    // Redo needs a connection, so it shows the network error and stops before
                    // tracking or navigating.
                    if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
                        getUIFragmentHelper().showNetworkError();
                        return;
                    }

                    AnalyticsUtils.trackEventName("b_homework_redo");

                    // Opens the homework player in revise mode for the same homework, subject and
                    // question type.
                    getUIFragmentHelper().openHomeworkPlay(homeworkInfo.homeworkId, homeworkInfo.subject, "params_from_revise", homeworkInfo.questionType, null);
                    break;
                case R.id.drag_handler:
                    // Scrolls the list and the strip back to the first question together and
                    // highlights it.
                    homeworkListView.smoothScrollToPosition(0);
                    questionTotalRecycler.smoothScrollToPosition(0);
                    indexAdapter.setSelectedIndex(0);
                    break;
            }
        }
    };

    private void openQuestion(Question question, String questionIndex) {
        // Only questionTypes 21 and 22 open a detail screen; taps on any other type do nothing.
        switch (question.questionType) {
            case 21:
                openQuestionDetail(question, questionIndex);
                break;
            case 22:
                openWordDetail(question, questionIndex);
                break;
        }
    }

    private void openQuestionDetail(Question question, String questionIndex) {
        List<Question> sameQuestions = getQuestionsByType(question.questionType);
        // The index is found with indexOf among the currently listed questions of the same type,
        // so it matches the order the preview pages through.
        int curIndex = sameQuestions.indexOf(question);
        ListenTextPreviewFragment fragment = ListenTextPreviewFragment.newFragment(getActivity(), ListenTextPreviewFragment.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_args_question_infos", (ArrayList) sameQuestions);
        bundle.putInt("bundle_args_index", curIndex);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    private void openWordDetail(Question question, String questionIndex) {
        List<Question> sameQuestions = getQuestionsByType(question.questionType);
        List<VoiceQuestionView.QuestionData> questionDatas = new ArrayList<VoiceQuestionView.QuestionData>();
        int curIndex = sameQuestions.indexOf(question);
        NewWordInfoFragment fragment = NewWordInfoFragment.newFragment(getActivity(), NewWordInfoFragment.class);
        Bundle bundle = new Bundle();
        // Each question of the same type is turned into a QuestionData holding its audio URL, text
        // and type, in list order.
        for (int i = 0; i < sameQuestions.size(); i++) {
            Question item = sameQuestions.get(i);
            VoiceQuestionView.QuestionData questionData = new VoiceQuestionView.QuestionData();
            questionData.audioUrl = item.audioUrl;
            // NewWordView reads the word's details from the question text.
            questionData.question = item.question;
            questionData.type = item.questionType;
            questionDatas.add(questionData);
        }
        bundle.putSerializable("word_list", (ArrayList) questionDatas);
        bundle.putInt("word_index", curIndex);
        // questionIndex must be a decimal integer string; Integer.parseInt throws
        // NumberFormatException otherwise.
        bundle.putInt("question_index", Integer.parseInt(questionIndex));
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * Filters the adapter's current items by questionType, keeping their order. This is the list
     * both preview screens page through.
     */
    private List<Question> getQuestionsByType(int questionType) {
        List<Question> questions = new ArrayList<Question>();
        for (int i = 0; i < listAdapter.getItems().size(); i++) {
            Question item = listAdapter.getItems().get(i);
            if (item.questionType == questionType) {
                questions.add(item);
            }
        }
        return questions;
    }
}
