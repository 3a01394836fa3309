/*
 * Shows the cover page of one exam: it binds an ExamInfo passed in the arguments to the title,
 * duration, question count, status line and start button, and lets the student act on it. A tap on
 * the button or a local exam-begin broadcast posts a message to a main-looper Handler, which
 * reloads the exam detail from the server through the base fragment's onProcess/onGet cycle. The
 * fresh status is bound again, and only a tap-triggered load (action 2) goes on to the play page
 * or the result page. The handler, receiver and button timer are set up in onViewCreatedImpl and
 * torn down in onDestroyViewImpl, so loads are only scheduled while the view exists.
 */
package com.cyvorio.rc.modules.homework.exam;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.cyvorio.framework.app.widget.TitleBar;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.LocalBroadcastUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.ExamInfo;
import com.cyvorio.rc.base.restore.HomeworkRecord;
import com.cyvorio.rc.base.restore.RestoreService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.widgets.RcTitleBar;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.TimerCountDownTextView;

public class ExamCoverFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.exame_info_bg)
    private ImageView coverImage;


    @AttachViewId(R.id.title_bar_container)
    private ViewGroup titleBarContainer;

    private RcTitleBar titleBar;

    @AttachViewId(R.id.title_container)
    private ViewGroup titleContainer;

    @AttachViewId(R.id.go_btn)
    private TimerCountDownTextView goButton;

    @AttachViewId(R.id.exame_main_title)
    private TextView mainTitle;

    @AttachViewId(R.id.exame_time_txt)
    private TextView timeText;

    @AttachViewId(R.id.question_count_txt)
    private TextView questionCountText;

    @AttachViewId(R.id.exame_status_tip)
    private TextView statusTip;

    @AttachViewId(R.id.exam_main_class)
    private TextView mainClassText;

    private Handler handler;

    private ExamInfo examInfo;

    protected RestoreService restoreService;

    private int statusCode = 0;

    private MessageDialog errorDialog;

    private String examClass;

    private boolean chineseExam;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
        this.setTitleStyle(TITLE_STYLE_NONE);
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The arguments are read each time a view is created; exam_info must be present, because
        // bindExamInfo and onProcess dereference it without a null check.
        chineseExam = getArguments().getBoolean("is_chinese_exam");
        examInfo = (ExamInfo) getArguments().getSerializable("exam_info");
        examClass = getArguments().getString("exam_class");
        // The restore store is looked up by a custom service name, and bindExamInfo uses it to
        // count locally saved answers, so it has to be set before the view is bound.
        restoreService = (RestoreService) getActivity().getSystemService("com.cyvorio.rc.service_questionRestore");
        return View.inflate(getActivity(), R.layout.layout_exame_cover, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        isInited();
        // Messages are handled on the main thread, so loads triggered by the button or by the
        // broadcast receiver start from the UI thread; scheduleLoad drops requests while this is
        // still null.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleTimerMessage(msg);
            }
        };
        titleBar = new RcTitleBar(getActivity());
        titleBar.setTitle("能力调研");
        titleBar.setTitleBarListener(new TitleBar.TitleBarListener() {
            @Override
            public void onBackPressed(View v) {
                finish();
            }

            @Override
            public void onMenuItemClick(MenuItem item) {

            }
        });
        titleBarContainer.addView(titleBar);
        titleBar.setTitleBgColor(0);

        goButton.setOnClickListener(goClickListener);

        bindExamInfo(examInfo);
        // Sizing is posted instead of run inline so that it runs after this method returns, when
        // the cover image is expected to have a measured height. The ratio scales widths laid out
        // against a 728-pixel image area: a cover 1040 high gives imageHeight 728 and ratio 1.0,
        // so the button is 500, the title box 490 and the tip 554 pixels wide, while a 520-pixel
        // cover halves them to 250, 245 and 277.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {

                int imageHeight = (int)(coverImage.getHeight() * 0.7f);
                float ratio = imageHeight / 728f;

                ViewGroup.LayoutParams layoutParams = goButton.getLayoutParams();
                layoutParams.width = (int)(ratio * 500);
                goButton.setLayoutParams(layoutParams);

                layoutParams = titleContainer.getLayoutParams();
                layoutParams.width = (int)(ratio * 490);
                titleContainer.setLayoutParams(layoutParams);

                // The line count is only known once the text has been laid out; titles of three or
                // more lines drop to 17dp, converted to pixels because the unit passed is PX.
                if(mainTitle.getLineCount() >= 3){
                    mainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(17.0F));
                }

                layoutParams = statusTip.getLayoutParams();
                layoutParams.width = (int)(ratio * 554);
                statusTip.setLayoutParams(layoutParams);
            }
        }, 0);

        // 接收开始考试广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.rc.action_exam_begin");
        // This receiver is registered on every view creation and unregistered when the view is destroyed.
        LocalBroadcastUtils.registerReceiver(beginReceiver, filter);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        LocalBroadcastUtils.unregisterReceiver(beginReceiver);
        // Pending load messages are dropped and the countdown is stopped, so neither fires after
        // the view is gone.
        cancelScheduledLoad();
        goButton.stopTimer();
    }

    /**用考试概况数据更新ui*/
    private void bindExamInfo(ExamInfo examInfo){
        // Runs with the argument copy when the view is created and again with each server copy in
        // onGet, so every view it touches is overwritten each time; the parameter shadows the
        // field.
        mainTitle.setText(examInfo.examTitle);
        // 根据gradeId显示年级
        if (!TextUtils.isEmpty(examInfo.grade)) {
            mainClassText.setText(AppUtils.getGradeName(examInfo.grade));
        }


        // The duration is divided into whole minutes with truncation: 5400 shows 90分钟 and 150
        // shows 2分钟.
        timeText.setText(examInfo.examDuration / 60L + "分钟");
        questionCountText.setText(examInfo.questionNum + "道");

        // Saved answers are keyed by the exam id joined with the user name under submitExam; their
        // count becomes the done count shown only in the under-way status, and a missing record or
        // answer list counts as 0.
        HomeworkRecord homeworkRecord = restoreService.findEntry("submitExam",examInfo.examId+ AppUtils.getUserName());
        int doneCount = 0;
        if(null != homeworkRecord && homeworkRecord.answerList != null) {
            doneCount = homeworkRecord.answerList.size();
        }

        String status_str = "";
        String txt_str = "";
        // Status 3, or any value without a case, leaves both texts empty and the button's look
        // unchanged.
        switch (examInfo.examStatus) {
            case 0:
                // Status 0 shows the time left until startTime; both values are in seconds, which
                // is why the current millis are divided by 1000.
                status_str = getString(R.string.un_start, TimeFormatUtils.formatTimeBetween(examInfo.startTime,System.currentTimeMillis() / 1000));
                txt_str = getString(R.string.btn_txt_un_start);
                goButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_20_black_c1c1c1));
                break;
            case 1:
                status_str = getString(R.string.start);
                txt_str = getString(R.string.btn_txt_start);
                goButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_20_blue));
                break;
            case 2:
                // Status 2 splits leftTime into minutes and leftover seconds and shows only one
                // unit: 125 shows 2 分钟 (the 5 seconds are dropped), and 45 shows 45 秒.
                long time = examInfo.leftTime / 60;
                long second = examInfo.leftTime % 60;

                status_str = getString(R.string.under_going, examInfo.isResit ? "补答" : "活动", time > 0 ? time : second, time > 0 ? "分钟" : "秒", doneCount + "", examInfo.questionNum + "");
                txt_str = getString(R.string.btn_txt_under_going);
                // Resit attempts get the red button and tip colour to go with the 补答 wording;
                // normal attempts get the blue button and a black tip.
                if (examInfo.isResit) {
                    statusTip.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_bg_icon_exame));
                    goButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_20_red_ff6666));
                } else {
                    statusTip.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.black));
                    goButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_20_blue));
                }
                break;
            case 4:
                // Status 4 counts toward reExamTime instead of startTime and always uses the red
                // resit styling.
                status_str = getString(R.string.re_exame,TimeFormatUtils.formatTimeBetween(examInfo.reExamTime,System.currentTimeMillis() / 1000));
                txt_str = getString(R.string.btn_txt_re_exame);

                statusTip.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_bg_icon_exame));
                goButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_20_red_ff6666));
                break;
            case 5:
                status_str = getString(R.string.committing);
                // Statuses 5 and 6 hide the button with INVISIBLE, so it keeps its space and the
                // views around it do not move.
                goButton.setVisibility(View.INVISIBLE);
                txt_str = "";
                break;
            case 6:
                status_str = getString(R.string.finished_committed);
                goButton.setVisibility(View.INVISIBLE);
                txt_str = "";
                break;
        }
        statusTip.setText(status_str);
        goButton.setText(txt_str);

        // The countdown starts only when the start is in the future and at most five minutes away:
        // a start 200 seconds ahead calls startTimer(200), while 301 seconds or a start already
        // past leaves the button without a timer.
        long ss = examInfo.startTime - System.currentTimeMillis() / 1000;
        if(ss > 0 && ss <= 60l * 5){
            goButton.startTimer((int)ss);
        }
    }

    @Override
    public void onPreAction(int action, int updateType) {
        super.onPreAction(action, updateType);
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        // The URL uses the field's id; the local examInfo below shadows the field and is only the
        // fresh ExamInfo handed to the request builder.
        String url = ApiUrls.getExamDetailUrl(examInfo.examId);
        RequestBuilder<ExamInfo> requestBuilder = new RequestBuilder<ExamInfo>();
        ExamInfo examInfo = new ExamInfo();
        return requestBuilder.get(url, examInfo, -1);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse result, Object... objects) {
        super.onGet(action, updateType, result, objects);
        ExamInfo data = (ExamInfo) result;
        // The class is copied from the argument copy; the field itself is never replaced, so later
        // loads keep using the same exam id.
        data.examClass = examInfo.examClass;
        bindExamInfo(data);
        // Only action 2, sent by the go button, navigates, and action 1 from the begin broadcast
        // only refreshes the cover. Statuses 1, 2 and 4 open the play page, 6 opens the result
        // page, and 0, 5 or any other status stays here.
        if (action == 2) {
            switch (data.examStatus) {
                case 2:
                case 1:
                    openHomeworkPage(data);
                    break;
                case 6:
                    openExamResult(data);
                    break;
                case 0:
                    break;
                case 4:
                    openHomeworkPage(data);
                    break;
                case 5:
                    break;
            }
        }
    }

    @Override
    public void onFail(int action, int updateType, DataResponse result, Object... objects) {
        // Raw result 20073 shows only the upgrade toast and returns before super.onFail; every
        // other failure, a null result included, shows the busy dialog and then reaches the base
        // handling.
        if(result!= null && !TextUtils.isEmpty(result.getRawResult())) {
            if(TextUtils.equals("20073",result.getRawResult())) {
                ToastUtil.showToast(getActivity(), "抱歉，题目加载失败，升级最新版本后再答题吧~");
                return;
            }else {
                showLoadError();
            }
        }else {
            showLoadError();
        }
        super.onFail(action, updateType, result, objects);
    }

    private void showLoadError() {
        // Any dialog still open is dismissed first, so repeated failures replace it instead of
        // stacking.
        if(errorDialog != null) {
            errorDialog.dismiss();
        }
        errorDialog = (MessageDialog)BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 40);
        errorDialog.setIconResource(R.drawable.exception_icon);
        errorDialog.setTitle("过5分钟再试试吧!");
        errorDialog.setSubTitle("现在参与活动的小朋友太多了!\n请放心答题的先后顺序并不会影响排名噢~");
        errorDialog.setOkButton("好的", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulling the field lets the next showLoadError skip the dismiss step.
                errorDialog.dismiss();
                errorDialog = null;
            }
        });
        errorDialog.show(this);
    }

    private void openExamResult(ExamInfo data) {
        Bundle b = new Bundle();
        b.putString("bundle_args_homeworkId", data.examId);
        ExamResultFragment fragment = newFragment(getActivity(), ExamResultFragment.class);
        // This key must match the one ExamResultFragment reads in onCreateImpl, is_chines_exam,
        // not the is_chinese_exam key this fragment reads.
        b.putBoolean("is_chines_exam",chineseExam);
        fragment.setArguments(b);
        showFragment(fragment);
    }

    private void openHomeworkPage(ExamInfo data) {
        if(data != null && data.examId != null) {
            // The play page takes the subject the homework list opened the exam with (1: Chinese).
            getUIFragmentHelper().dispatchHomeworkPlay(data.examId, chineseExam ? 1 : 0, "params_from_exam", null);
            // The cover is finished once the play page is dispatched; nothing happens when the
            // data or its id is missing.
            finish();
        }
    }


    /**
     * 开始活动
     */
    private View.OnClickListener goClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Only the go button uses this listener; its tap schedules a load with action 2, which
            // onGet treats as a request to enter the exam.
            switch (view.getId()) {
                case R.id.go_btn:
                    scheduleLoad(2);
                    break;
            }
        }
    };

    private void scheduleLoad(int type) {
        // The action is boxed into msg.obj and read back as an int in handleTimerMessage; what 1
        // is the only code used, which lets cancelScheduledLoad remove every pending load at once.
        if (handler != null) {
            Message message = handler.obtainMessage(1);
            message.obj = type;
            message.sendToTarget();
        }
    }

    /**
     * 取消调度任务
     */
    private void cancelScheduledLoad() {
        // Assumes the handler exists, which holds when this is called from onDestroyViewImpl after
        // onViewCreatedImpl.
        handler.removeMessages(1);
    }

    private void handleTimerMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
            case 1:
                // If the base fragment reports it is not initialised, the message is consumed
                // without a load and is not retried; msg.obj carries the action picked in
                // scheduleLoad (2 from the button, 1 from the broadcast).
                if (isInited()) {
                    loadData((int) msg.obj, 2);
                }
                break;
        }
    }

    private BroadcastReceiver beginReceiver = new BroadcastReceiver() {
        @Override
//        此处接收开始考试广播
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A begin broadcast reloads the cover with action 1, so the status is refreshed
            // without the exam being opened.
            if ("com.cyvorio.rc.action_exam_begin".equals(action)) {
                scheduleLoad(1);
            }
        }
    };


}
