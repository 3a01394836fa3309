/*
 * Shows an exam's answers grouped as unfinished then finished, counts down the remaining time in
 * the title bar and submits the answers to the server. Arguments supply the exam, answer and
 * time-cost maps keyed by questionId, and the seconds left; saved answers are parsed back onto
 * each Question so AnswerUtils can judge completion. A main-thread Handler runs a one-second tick
 * that auto-submits at zero, while submission goes through loadData action 1: onProcess builds and
 * posts the JSON, onGet handles success and onFail chooses between closing and a retry dialog. A
 * HandlerThread handler clears the restore entry after success, and listener and playListener pass
 * row taps, leave requests and results back to the host.
 */
package com.cyvorio.rc.modules.homework.exam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.AccountManager;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.ExamAnswerInfo;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.restore.RestoreService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.homework.dialog.CommonConfirmDialog;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamOverviewFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.id_question_lv)
    private ListView questionListView;

    @AttachViewId(R.id.id_submit)
    private View submitView;

    @AttachViewId(R.id.id_status_tv)
    private TextView statusText;

    private ExamOverviewAdapter adapter;

    private HomeworkDetail2 examInfo;

    private String examId;

    /**
     * questionId to raw answer string; replaced from the arguments in onCreateImpl, parsed by
     * parseAnswerDetail and sent by buildSubmitJson.
     */
    private HashMap<String, String> answerMap = new HashMap<>();

    /**
     * questionId to time spent; only questions with both a cost and an answer entry are submitted.
     */
    private HashMap<String, Long> costMap = new HashMap<String, Long>();
    /**
     * Seconds remaining; tickTimer subtracts elapsed whole seconds and submits once it reaches
     * zero.
     */
    private long leftTime = 0;
    private Handler uiHandler = null;
    private Handler workHandler = null;
    /**
     * Millisecond reference for the countdown; 0 means no tick has run yet.
     */
    private long lastTickTime = 0;
    private CommonDialog submitFailDialog;
    private CommonDialog confirmDialog;
    /**
     * unfinishedList followed by finishedList make up sortedList, the adapter's data, so list
     * positions index unfinishedList first.
     */
    private ArrayList<Question> unfinishedList = new ArrayList<>();
    private ArrayList<Question> finishedList = new ArrayList<>();
    private ArrayList<Question> sortedList = new ArrayList<>();
    private PlayFragment.PlayHost playListener;

    private GuideBuilder guideView;

    /**
     * Looked up in onViewCreatedImpl; used after a successful submit to remove this exam's saved
     * entry.
     */
    protected RestoreService restoreService;


    /**
     * onSubmitRequested is called from the leave dialog's confirm, not from submission;
     * onQuestionSelected gets an index within the group list it is handed.
     */
    public static interface OverviewListener {
        void onSubmitRequested();

        void onQuestionSelected(int position, List<Question> questions);
    }

    public OverviewListener listener;

    public void setListener(OverviewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // All arguments are read before super runs; the answer and cost maps replace the empty
        // defaults, so absent ones leave them null.
        examInfo = (HomeworkDetail2) getArguments().getSerializable("bundle_args_question_info");
        examId = examInfo.homeworkId;
        answerMap = (HashMap<String, String>) getArguments().getSerializable("question_answer_map");
        costMap = (HashMap<String, Long>) getArguments().getSerializable("question_cost_map");
        leftTime = getArguments().getLong("left_exam_time", 0);
        super.onCreateImpl(savedInstanceState);
    }


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Title bar: fixed title and colours, a menu text that holds the countdown, and a back
        // button that opens the leave dialog.
        getUIFragmentHelper().getTitleBar().setTitle("作答概览");
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.color_405D74));
        getUIFragmentHelper().getTitleBar().setMenuTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_728CA3));
        // Shown only until the first tick, scheduled at the end of onViewCreatedImpl, writes the
        // formatted remaining time.
        getUIFragmentHelper().getTitleBar().setMenuText("00:00:00", null);
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.math_exam_overview_back, DensityUtils.dip2px(38.0f), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveDialog();
            }
        });
        return View.inflate(getActivity(), R.layout.layout_math_exam_overview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        restoreService = (RestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
        // Main-looper handler whose messages all go to onTimerMessage, so the countdown and its UI
        // updates run on the main thread.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onTimerMessage(msg);
            }
        };

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is asked when any question is unfinished or the finished count
                // differs from the exam's question count; e.g. in the first 500 ms both lists are
                // still empty, so 0 finished against 10 questions also asks.
                if (unfinishedList.size() > 0 || finishedList.size() != examInfo.questions.size()) {
                    showUnfinishedDialog();
                } else {
                    submitExam(false);
                }
            }
        });

        adapter = new ExamOverviewAdapter(getActivity());
        questionListView.setAdapter(adapter);
        questionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Unfinished rows occupy positions 0..size-1, so the first visible position picks
                // the sticky label; e.g. with 3 unfinished, position 3 onward shows the completed
                // label, and with 0 unfinished every position does.
                if (firstVisibleItem > (unfinishedList.size() - 1)) {
                    statusText.setText("已完成题目");
                } else {
                    statusText.setText("未完成题目");
                }
            }
        });

        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finished rows follow the unfinished ones, so position minus
                // unfinishedList.size() indexes finishedList; e.g. 3 unfinished and tapped
                // position 4 gives finishedList index 1.
                if (AnswerUtils.isQuestionComplete(adapter.getItem(position))) {
                    if (listener != null) {
                        listener.onQuestionSelected(position - unfinishedList.size(), finishedList);
                    }
                } else {
                    if (listener != null) {
                        listener.onQuestionSelected(position, unfinishedList);
                    }
                }
                // The overview closes after any tap, whether or not a listener is set.
                finish();
            }
        });


        // Background thread for the restore cleanup in onGet; its looper is quit in
        // onDestroyViewImpl.
        HandlerThread thread = new HandlerThread("handler_homework");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        // After 500 ms the questions are parsed and grouped, the adapter gets sortedList, the
        // label is set and the guide may show; until then the lists are empty.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splitQuestions(examInfo.questions);
                adapter.setItems(sortedList);
                Question firstQuestion = examInfo.questions.get(0);
                if (firstQuestion != null) {
                    // The first label follows the exam's first question in its original order;
                    // onScroll recomputes it from the groups.
                    statusText.setText(AnswerUtils.isQuestionComplete(firstQuestion) ? "已完成题目" : "未完成题目");
                }

                showGuideIfNeeded();
            }
        }, 500);
        // Starts the countdown right away, independent of the delayed list fill.
        scheduleTick();
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... params) {
        // Action 1 is the submit started by loadData; params[0] is the auto-submit flag, and
        // without it (the retry dialog's call) the submit counts as manual.
        if (action == 1) {
            boolean isAutoSubmit = false;
            if (params != null && params.length > 0 && params[0] != null) {
                isAutoSubmit = (Boolean) params[0];
            }
            DataResponse dataResponse = null;
            String data = buildSubmitJson(isAutoSubmit);
            Logger.d("sample_dev","data： " + data);
            // An empty string means building the JSON failed, so no request is made and null is
            // returned.
            if (!TextUtils.isEmpty(data)) {
                String url = ApiUrls.getExamSubmitUrl();
                RequestBuilder builder = new RequestBuilder();
                dataResponse = builder.post(url, null, data, new ExamAnswerInfo());
            }
            return dataResponse;
        }
        return super.onProcess(action, updateType, params);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse result, Object... params) {
        super.onGet(action, updateType, result, params);
        // On success the restore entry keyed by examId plus user id is removed on the worker
        // thread, the result goes to playListener, ACTION_EXAM_SUBMITTED is broadcast to friends
        // and the screen closes.
        if (action == 1) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (restoreService != null) {
                        restoreService.removeEntry("submitExam", examId + AppUtils.getUserId());
                    }
                }
            });
            sendResult(result);
            getUIFragmentHelper().notifyFriends(BroadcastActions.ACTION_EXAM_SUBMITTED, null);
            finish();
        }
    }

    @Override
    public void onFail(int action, int updateType, DataResponse result, Object... params) {
        showContent();
        if (result != null) {
            String resultRaw = result.getRawResult();
            // These six raw result codes close the screen with a mapped toast instead of offering
            // a retry; any other code, or a null result, shows the retry dialog.
            if ("20013".equals(resultRaw) || "20025".equals(resultRaw) || "20094".equals(resultRaw) ||
                    "20098".equals(resultRaw) || "20000".equals(resultRaw) || "20096".equals(resultRaw)) {
                // Of these codes, only 20096 also broadcasts ACTION_EXAM_SUBMITTED.
                if("20096".equals(resultRaw)){
                    getUIFragmentHelper().notifyFriends(BroadcastActions.ACTION_EXAM_SUBMITTED, null);
                }
                String desc = ErrorCodeMapper.getInstance().getErrorHint(resultRaw, result.getErrorDescription());
                ToastUtil.showToast(getActivity(), desc);
                finish();
            } else {
                showSubmitFailDialog();
            }
        } else {
            showSubmitFailDialog();
        }

        super.onFail(action, updateType, result, params);
    }

    private void onTimerMessage(Message m) {
        // Message 1 is the tick; it re-posts itself one second later while tickTimer returns true,
        // so one chain runs until time is up or cancelTick removes it.
        switch (m.what) {
            case 1:
                if (tickTimer()) {
                    uiHandler.sendEmptyMessageDelayed(1, 1000);
                }
                break;
            default:
                break;
        }
    }

    private boolean tickTimer() {
        if (lastTickTime != 0) {
            // Only whole seconds are subtracted, and lastTickTime advances by the same amount.
            // Example: ticks 1.9 s apart subtract 1 s and the 0.9 s carries into the next tick.
            long deltime = (System.currentTimeMillis() - lastTickTime) / 1000;
            leftTime -= deltime;
            lastTickTime += deltime * 1000;
        } else {
            // The first tick only records the start time; nothing is subtracted.
            lastTickTime = System.currentTimeMillis();
        }

        boolean rightContinue = true;
        // At zero or below the display shows zero, the chain stops and the exam is submitted with
        // isAutoSubmit set.
        if (leftTime <= 0) {
            String formatTime = TimeFormatUtils.formatSeconds(0);
            getUIFragmentHelper().getTitleBar().setMenuText(formatTime, null);
            rightContinue = false;
            cancelTick();
            submitExam(true);
        } else {
            String formatTime = TimeFormatUtils.formatSeconds((int) leftTime);
            getUIFragmentHelper().getTitleBar().setMenuText(formatTime, null);
        }
        return rightContinue;
    }

    /**
     * Open confirm and fail dialogs are dismissed first, then loadData(1, 2, flag) leads to
     * onProcess.
     */
    private void submitExam(boolean isAutoSumbit) {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }

        if (submitFailDialog != null) {
            submitFailDialog.dismiss();
        }
        loadData(1, 2, isAutoSumbit);
    }

    /**
     * Builds one object: common params plus examId, isAutoSubmit as 0 or 1, the app version and a
     * list with questionId (under both key spellings), answer, isAdapt as 0 or 1, redoAnswerID and
     * spendTime per question. Questions missing an answer or a cost are left out, and any
     * exception leaves the result empty.
     */
    private String buildSubmitJson(boolean isAutoSubmit) {
        String data = "";
        try {
            JSONObject jb = ApiUrls.buildCommonParams();
            JSONArray array = new JSONArray();
            if (examInfo != null && examInfo.questions != null) {
                for (int i = 0; i < examInfo.questions.size(); i++) {
                    Question question = examInfo.questions.get(i);
                    String questionId = question.questionId;
                    Long costTime = costMap.get(questionId);
                    String answerDetail = answerMap.get(questionId);
                    if (answerDetail != null && costTime != null) {
                        JSONObject object = new JSONObject();
                        object.put("questionId", questionId);
                        object.put("questionID", questionId);
                        // Type 10 questions send an empty answer but still report their time.
                        if(question.questionType == 10){
                            answerDetail = "";
                        }
                        object.put("answer", answerDetail);
                        object.put("isAdapt", question.isAdapt ? 1 : 0);
                        //添加redoAnswerID
                        object.put("redoAnswerID", TextUtils.isEmpty(question.redoAnswerId) ? "" : question.redoAnswerId);
                        object.put("spendTime", costTime);
                        array.put(object);
                    }
                }
            }
            jb.put("examId", examInfo.homeworkId);
            jb.put("isAutoSubmit", isAutoSubmit ? 1 : 0);
            jb.put("version", AccountManager.getVersionName(App.getAppContext()));
            jb.put("list", array);
            data = jb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{HomeworkFragment.class};
    }

    private void scheduleTick() {
        // Delivers tick message 1 at once; onTimerMessage keeps the chain going.
        uiHandler.obtainMessage(1).sendToTarget();
    }

    private void cancelTick() {
        // Does nothing when uiHandler has not been created yet.
        if (uiHandler != null) {
            uiHandler.removeMessages(1);
        }
    }

    /**
     * Any previous fail dialog is replaced. The retry button reloads action 1 with no flag, the
     * other button closes the screen, and the root consumes touches while outside taps don't
     * cancel.
     */
    public void showSubmitFailDialog() {
        if (submitFailDialog != null && submitFailDialog.isShown()) {
            submitFailDialog.dismiss();
        }
        submitFailDialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交", "退出", "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
            @Override
            public void onItemSelected(BaseDialog dialog, int which) {
                if (which == 0) {
                    loadData(1, 2);
                } else {
                    finish();
                }
                submitFailDialog.dismiss();
            }
        });
        if (submitFailDialog.getRootView() != null) {
            submitFailDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        submitFailDialog.setCanceledOnTouchOutside(false);
        submitFailDialog.show(this);

    }

    /**
     * Confirm calls listener.onSubmitRequested, notifies friends and closes while keeping the
     * answers; cancel only dismisses. It shares confirmDialog with the unfinished dialog, so
     * opening one dismisses the other.
     */
    private void showLeaveDialog() {
        if (confirmDialog != null && confirmDialog.isShown()) {
            confirmDialog.dismiss();
        }

        confirmDialog = DialogHelper.showMessageDialog(getActivity(), "暂时离开吗？", "确定", "取消", "将保留答题进度", new DialogHelper.OnDialogItemSelectListener() {
            @Override
            public void onItemSelected(BaseDialog dialog, int which) {
                if (which == 0) {
                    if (listener != null) {
                        listener.onSubmitRequested();
                    }
                    notifyFriendsDataChange(null);
                    finish();
                }
                dialog.dismiss();
            }
        });

        if (confirmDialog.getRootView() != null) {
            confirmDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        confirmDialog.show(this);
    }

    /**
     * Confirming submits manually with isAutoSubmit 0; cancelling only dismisses.
     */
    private void showUnfinishedDialog() {
        if (confirmDialog != null && confirmDialog.isShown()) {
            confirmDialog.dismiss();
        }

        confirmDialog = DialogHelper.showMessageDialog(getActivity(), "有未完成题目，确定交卷吗？", "确定", "取消", "", new DialogHelper.OnDialogItemSelectListener() {
            @Override
            public void onItemSelected(BaseDialog dialog, int which) {
                if (which == 0) {
                    submitExam(false);
                }
                dialog.dismiss();
            }
        });
        if (confirmDialog.getRootView() != null) {
            confirmDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        confirmDialog.show(this);
    }

    /**
     * Stops the tick, removes the guide and quits the worker looper with quitSafely, so
     * already-due cleanup tasks still run before the thread exits.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        cancelTick();
        if (guideView!=null)
            guideView.dismiss();
        if (workHandler != null) {
            workHandler.getLooper().quitSafely();
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Another screen can raise ACTION_EXAM_LEAVE to open the same leave dialog as the back
        // button.
        String action = intent.getStringExtra(BroadcastActions.KEY_FRIEND_ACTION);
        if(BroadcastActions.ACTION_EXAM_LEAVE.equals(action)){
            showLeaveDialog();
        }
    }

    public void setPlayListener(PlayFragment.PlayHost mPlayListener) {
        this.playListener = mPlayListener;
    }


    /**
     * Forwards this fragment's arguments together with the submit response.
     */
    public void sendResult(DataResponse result) {
        if (playListener != null)
            playListener.onArgumentsLoaded(getArguments(), result);
    }

    /**
     * Each saved answer is parsed onto its Question before completion is judged, because
     * AnswerUtils reads the parsed fields; each group keeps the exam's order, and clearing first
     * makes repeat calls rebuild instead of append.
     */
    private void splitQuestions(List<Question> questions) {
        finishedList.clear();
        unfinishedList.clear();
        sortedList.clear();
        for (Question question : questions) {
            String answer = answerMap.get(question.questionId);
            parseAnswerDetail(question, answer, question.questionType);
            if (AnswerUtils.isQuestionComplete(question)) {
                finishedList.add(question);
            } else {
                unfinishedList.add(question);
            }
        }
        sortedList.addAll(unfinishedList);
        sortedList.addAll(finishedList);
    }

    /**
     * Shows the two-page guide, aimed at the title bar's menu text that holds the timer, only
     * while the pref flag is false, and sets the flag right after so it appears once.
     */
    private void showGuideIfNeeded() {
        boolean showGuide = PrefsUtils.getBoolean("math_exam_show_guide", false);
        if (!showGuide) {
            guideView = new GuideBuilder(getActivity());
            guideView.setAlpha(204).setAutoDismiss(true).setHighlightCorner(30).setTargetView(getUIFragmentHelper().getTitleBarWidget().getFatherMenuTextView()).addComponent(new ExamGuideFirst()).addComponent(new ExamGuideSecond()).show(getActivity());
            PrefsUtils.putBoolean("math_exam_show_guide", true);
        }
    }

    /**
     * 解析答案详情
     */
    private void parseAnswerDetail(Question question, String answerDetail, int questionType) {
        // Types 0, 8, 11 and 15 parse a JSON array of objects with blank_id (default 1) and
        // content, and type 1 reads choice instead of content; types 5 and 12 store the raw
        // string. Null or empty answers change nothing, and a parse error is swallowed before
        // question.answers is assigned, so the question keeps its earlier answers.
        try {
            List<BlankAnswer> answers = new ArrayList<BlankAnswer>();
            if (!TextUtils.isEmpty(answerDetail)) {
                switch (questionType) {
                    case 0:
                    case 8:
                    case 11:
                        JSONArray array = new JSONArray(answerDetail);
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject answerObj = array.getJSONObject(j);
                            BlankAnswer answer = new BlankAnswer();
                            answer.blankId = answerObj.optInt("blank_id", 1);
                            answer.content = answerObj.optString("content");
                            answers.add(answer);
                        }
                        question.answers = answers;
                        break;
                    case 1:
                        JSONArray choiceArray = new JSONArray(answerDetail);
                        for (int j = 0; j < choiceArray.length(); j++) {
                            JSONObject answerObj = choiceArray.getJSONObject(j);
                            BlankAnswer answer = new BlankAnswer();
                            answer.blankId = answerObj.optInt("blank_id", 1);
                            answer.choice = answerObj.optString("choice");
                            answers.add(answer);
                        }
                        question.answers = answers;
                        break;
                    case 5:
                        question.writtenOriginAnswer = answerDetail;
                        break;

                    case 12:
                        question.currentAnswer = answerDetail;
                        break;
                    case 15:
                        JSONArray verticalArray = new JSONArray(answerDetail);
                        for (int j = 0; j < verticalArray.length(); j++) {
                            JSONObject answerObj = verticalArray.getJSONObject(j);
                            BlankAnswer answer = new BlankAnswer();
                            answer.blankId = answerObj.optInt("blank_id", 1);
                            answer.content = answerObj.optString("content");
                            answers.add(answer);
                        }
                        question.answers = answers;
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the leave dialog and is consumed, so leaving always goes through that
        // confirmation.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            showLeaveDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
