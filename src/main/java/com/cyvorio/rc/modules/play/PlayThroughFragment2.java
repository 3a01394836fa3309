/*
 * Runs a timed question round. It reads the homework from the fragment arguments, passes its
 * questions to the web-question base class and counts down the time limit in shouldTick. A wrong
 * answer shrinks the progress bar and plays one sound, and a right answer plays another. Every
 * change of the paused state, including the one shouldTick sets when time runs out, closes open
 * dialogs and calls loadDefaultData(2). onProcess turns the recorded answers into JSON and posts
 * them to one of three endpoints, chosen from the "bundle_args_from" argument. The result goes to
 * onAnswer, while a missing result or a failure opens a retry dialog.
 */
package com.cyvorio.rc.modules.play;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.WipedWrongResult;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.play.answer.WebQuestionFragment;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DraftPaperView;
import com.cyvorio.rc.widgets.ScoreProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class PlayThroughFragment2 extends WebQuestionFragment<WipedWrongResult> {

    @AttachViewId(R.id.ib_play_through_back)
    private View backButton;
    @AttachViewId(R.id.tv_play_through_draft)
    private View draftButton;
    @AttachViewId(R.id.tv_play_through_cost_time)
    private TextView costTimeText;
    @AttachViewId(R.id.spb_play_through)
    private ScoreProgressBar progressBar;
    @AttachViewId(R.id.dpv_play_through)
    private DraftPaperView draftPaper;
    @AttachViewId(R.id.iv_play_through_draft_close)
    private View draftCloseButton;
    @AttachViewId(R.id.tv_play_through_draft_clear)
    private TextView draftClearButton;

    private HomeworkDetail2 homeworkInfo;
    private CommonDialog exitDialog;
    private CommonDialog failDialog;

    /**
     * Wall-clock milliseconds when the questions were loaded; shouldTick measures elapsed time
     * from this value.
     */
    private long startTime = -1;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The homework must be in the arguments under this key. Later code reads its questions and
        // homeworkId without a null check; only shouldTick checks it.
        homeworkInfo = (HomeworkDetail2) bundle.getSerializable("bundle_args_homework_info");
        getUIFragmentHelper().playMusic("music/blockade_common.mp3", true);
        return View.inflate(getActivity(), R.layout.layout_play_through, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton.setOnClickListener(clickListener);
        draftButton.setOnClickListener(clickListener);
        draftCloseButton.setOnClickListener(clickListener);
        draftClearButton.setOnClickListener(clickListener);

        progressBar.setProgressColor(getResources().getColor(R.color.color_main));
        progressBar.setBackgroundColor(0xffffffff);
        progressBar.setIsLeft2Right(true);
        // Maximum and current progress both equal the question count, so the bar starts full.
        // Example: 10 questions and 3 wrong answers leave 7 steps.
        progressBar.setMaxValue(homeworkInfo.questions.size());
        progressBar.setProgress(homeworkInfo.questions.size());

        // Set just before loading, so the countdown starts together with the questions.
        startTime = System.currentTimeMillis();
        loadQuestions(0, homeworkInfo.questions);

        draftPaper.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onPathsChanged(boolean isNotEmpty) {
                // The clear button takes one color while the draft paper holds strokes and the
                // other while it is empty.
                draftClearButton.setTextColor(isNotEmpty ? getResources().getColor(com.cyvorio.dotread.R.color.color_white_100) : getResources().getColor(com.cyvorio.dotread.R.color.color_white_50));
            }
        });
    }


    @Override
    protected void onAnswerResult(int curPosition, Question question, String answerId, boolean result) {
        super.onAnswerResult(curPosition, question, answerId, result);
        if (!result) {
            // Each wrong answer asks the bar to decrease by one step, drawn in the color_main_50
            // shade.
            progressBar.animateDecrease(getResources().getColor(com.cyvorio.dotread.R.color.color_main_50), 500, 1);
        }
        if (result) {
            getUIFragmentHelper().playMusic("music/coins_collect_01.mp3", false);
        } else {
            getUIFragmentHelper().playMusic("music/golden_haus_drop_02.mp3", false);
        }
    }

    @Override
    protected void onPausedChanged(boolean isPaused) {
        super.onPausedChanged(isPaused);
        if(exitDialog != null){
            exitDialog.dismiss();
        }
        if(failDialog != null){
            failDialog.dismiss();
        }
        // Runs on every pause change, both pausing and resuming, and submits the answers gathered
        // so far.
        loadDefaultData(2);
    }

    @Override
    protected boolean shouldTick() {
        // Fallback limit of 300 seconds, used when homeworkInfo is missing or its matchTime is not
        // positive.
        int defTime = 5 * 60;
        if (homeworkInfo != null) {
            long costTime = System.currentTimeMillis() - startTime;
            int total = homeworkInfo.matchTime > 0 ? homeworkInfo.matchTime : defTime;
            // Remaining seconds. Example: matchTime 120 and 95,400 ms elapsed give 120 - 95 = 25.
            int second = (int) (total - costTime / 1000);

            // blink the remaining time during the last ten seconds
            if (second <= 10) {
                // costTime / 500 changes parity every half second, which alternates the two
                // colors. Example: 115,600 ms gives 231, which is odd, so the first color is used.
                costTimeText.setTextColor(costTime / 500 % 2 == 1 ? 0xFFFFA200 : 0xFFF9F7EA);
            }
            if (second <= 0) {
                // Clamps the display at 00:00 and pauses the round; this is the only path that
                // returns false.
                costTimeText.setText("00:00");
                setPaused(true);
                return false;
            } else {
                String time = TimeFormatUtils.formatSeconds(second);
                costTimeText.setText(time);
            }
        } else {
            // Without homework data the full default limit is shown and the method keeps returning
            // true.
            String time = TimeFormatUtils.formatSeconds(defTime);
            costTimeText.setText(time);
        }
        return true;
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        // An empty string means building failed, so no request is made and null is returned.
        String postJson = buildSubmitJson();
        if (TextUtils.isEmpty(postJson))
            return null;

        String url = null;
        // The endpoint follows the same source check as the transaction name in buildSubmitJson,
        // so the two must be kept in step.
        if (isFromClassPk()) {
            url = ApiUrls.getClassThroughResultUrl();
        } else if (isFromWrong()) {
            url = ApiUrls.getSubmitWrongHomeworkUrl();
        } else {
            url = ApiUrls.getThroughResultUrl();
        }

        // The WipedWrongResult instance passed here is the type that onGet casts the response back
        // to.
        return new RequestBuilder().post(url, null, postJson, new WipedWrongResult());
    }

    @Override
    public void onGet(int action, int updateType, DataResponse dataResponse, Object... objects) {
        super.onGet(action, updateType, dataResponse, objects);
        // A null response counts as a failed submission and offers a retry.
        if (dataResponse != null) {
            WipedWrongResult result = (WipedWrongResult) dataResponse;
            onAnswer(result);
        } else {
            showFailDialog();
        }
    }

    @Override
    public void onFail(int action, int updateType, DataResponse dataResponse, Object... objects) {
        // Callbacks can arrive after the screen is gone; in that case no dialog is shown.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showContent();
        showFailDialog();
    }


    public void showFailDialog() {
        // The dialog is created once and reused, so repeated failures never stack dialogs. The
        // show below is skipped while the dialog is already visible.
        if (failDialog == null) {
            failDialog = DialogHelper.showMessageDialog(getActivity()
                    , "", "重新提交", "退出", "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseDialog dialog, int index) {
                            // The first button resubmits with the same action the pause handler
                            // uses; the other button moves on with notifyNext.
                            if (index == 0) {
                                loadDefaultData(2);
                            } else {
                                notifyNext();
                            }
                            failDialog.dismiss();
                        }
                    });
        }
        if (failDialog != null && !failDialog.isShown()) {
            failDialog.show(PlayThroughFragment2.this);
        }
    }

    @Override
    public void finish() {
        // Any exit dialog that is showing is dismissed and replaced, so only one is on screen.
        if (exitDialog != null && exitDialog.isShown()) {
            exitDialog.dismiss();
        }
        String message = "确定要放弃本次闯关吗?";
        // Class PK and wrong-question rounds get a neutral prompt instead of the give-up warning.
        if (isFromClassPk() || isFromWrong()) {
            message = "确定退出吗？";
        }
        exitDialog = DialogHelper.showMessageDialog(getActivity(), "", "确定", "取消", message, new DialogHelper.OnDialogItemSelectListener() {
            @Override
            public void onItemSelected(BaseDialog dialog, int index) {
                if (index == 0) {
                    // Only confirming calls notifyNext; cancel just closes the dialog.
                    notifyNext();
                }
                dialog.dismiss();
            }
        });
        exitDialog.show(this);
    }

    private boolean isFromClassPk() {
        if (getArguments() == null) {
            return false;
        }
        String from = getArguments().getString("bundle_args_from");
        // The constant is on the left, so a missing argument gives false instead of an exception.
        return "params_from_classPk".equals(from);
    }

    private boolean isFromWrong() {
        if (getArguments() == null) {
            return false;
        }
        String from = getArguments().getString("bundle_args_from");
        return "params_from_wrong".equals(from);
    }

    private String buildSubmitJson() {
        String postJson = "";
        try {
            // Starts from the shared common parameters, then adds the answer list, the transaction
            // name and the homework id.
            JSONObject jsonObject = ApiUrls.buildCommonParams();

            JSONArray jsonArray = new JSONArray();
            if (getAnswerMap() != null) {
                Iterator<String> it = getAnswerMap().keySet().iterator();
                while (it.hasNext()) {
                    String questionId = it.next();
                    String answer = getAnswerMap().get(questionId);
                    // An answer is sent only if it is non-empty, has a recorded spend time and its
                    // question can still be found; other entries are dropped without notice.
                    if (!TextUtils.isEmpty(answer)) {
                        Long time = getTimeMap().get(questionId);
                        if (time != null) {
                            Question question = findQuestionById(questionId);
                            if (question != null) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("questionID", questionId);
                                jsonObj.put("answer", answer);
                                // A null redoAnswerId is sent as an empty string.
                                jsonObj.put("redoAnswerID", question.redoAnswerId == null ? "" : question.redoAnswerId);
                                jsonObj.put("spendTime", time);
                                jsonArray.put(jsonObj);
                            }
                        }
                    }
                }
            }
            jsonObject.put("list", jsonArray);

            if (isFromClassPk()) {
                jsonObject.put("transaction", "classThroughResult");
                // Class PK rounds take the homework id from the arguments, not from homeworkInfo.
                jsonObject.put("homeworkID", "" + getArguments().getString("bundle_args_homeworkId"));
            } else if (isFromWrong()) {
                jsonObject.put("transaction", "submitCtbHomework");
                jsonObject.put("homeworkID", homeworkInfo.homeworkId);
            } else {
                jsonObject.put("transaction", "throughResult");
                jsonObject.put("homeworkID", homeworkInfo.homeworkId);
            }

            postJson = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postJson;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_play_through_back:
                    finish();
                    break;
                case R.id.tv_play_through_draft:
                    // Opening the draft hides its open button and shows the paper with its close
                    // and clear controls; closing reverses all four.
                    draftButton.setVisibility(View.GONE);
                    draftPaper.setVisibility(View.VISIBLE);
                    draftCloseButton.setVisibility(View.VISIBLE);
                    draftClearButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_play_through_draft_close:
                    draftButton.setVisibility(View.VISIBLE);
                    draftPaper.setVisibility(View.GONE);
                    draftCloseButton.setVisibility(View.GONE);
                    draftClearButton.setVisibility(View.GONE);
                    break;
                case R.id.tv_play_through_draft_clear:
                    // Clears the strokes only; the paper stays open.
                    draftPaper.clear();
                    break;
            }
        }
    };

}
