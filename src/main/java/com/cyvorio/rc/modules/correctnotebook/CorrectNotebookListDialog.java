/*
 * A dialog that summarises correct-notebook progress and starts a correction session of at most 10
 * questions. setData fills the counters and stores the subject, start index and homework used
 * later, so it must run after onCreateView has bound the views. With enough energy, the single
 * button starts the dialog's data load; otherwise it opens the energy info dialog in low-power
 * mode. When the GET to the correct-notebook URL returns, onGet picks the uncorrected questions,
 * opens question play with them and closes the dialog.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.ContentFragment;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade.PowerInfoDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CorrectNotebookListDialog extends BaseDialog implements View.OnClickListener {

    private TextView progressText, wrongCountText, toCorrectCountText, correctCountText, subtitleText, singleButton;
    private ImageView closeButton;
    private int toCorrectCount, startIndex, subjectType;
    private HomeworkDetail2 homeworkData;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.correct_notebook_list_dialog_layout, null);
        progressText = (TextView) view.findViewById(R.id.power);
        wrongCountText = (TextView) view.findViewById(R.id.all_wrong_num);
        toCorrectCountText = (TextView) view.findViewById(R.id.to_correct_num);
        correctCountText = (TextView) view.findViewById(R.id.had_correct_num);
        closeButton = (ImageView) view.findViewById(com.cyvorio.dotread.R.id.btn_close);
        subtitleText = (TextView) view.findViewById(R.id.sub_title);
        singleButton = (TextView) view.findViewById(R.id.btn_single);
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With too little energy, a PowerInfoDialog is shown instead, in low-power mode
                // with a threshold of 5.
                if (getUIFragmentHelper().hasEnoughEnergy()) {
                    loadDefaultData(2);
                } else {
                    reportStatistics(2);
                    PowerInfoDialog mDialog = (PowerInfoDialog) BaseDialog.create(getActivity(), PowerInfoDialog.class, 35);
                    if (mDialog != null) {
                        mDialog.setAlign(RelativeLayout.CENTER_IN_PARENT);
                        mDialog.setLowPowerMode(true);
                        mDialog.setThreshold(5);
                        mDialog.show(CorrectNotebookListDialog.this);
                    }
                }

            }
        });
        closeButton.setOnClickListener(this);
        progressText.setOnClickListener(this);
        SpannableString spannableString = new SpannableString("每次最多订正10题，1 -5");
        ImageSpan imageSpan = new ImageSpan(getActivityIn(), com.cyvorio.exercise.R.drawable.exercise_correct_dialog_physical_icon);
        // Characters 10 to 11, the "1" after the comma, are drawn as the energy icon instead of
        // text.
        spannableString.setSpan(imageSpan, 10, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        subtitleText.setText(spannableString);
        return view;
    }

    public void setData(int done, int wrongNum, int totalWrongNum, int correctNum, int type, int starIndex, HomeworkDetail2 homework2) {
        // Shows done over wrongNum, so 3 and 8 give "3/8".
        progressText.setText(done + "/" + wrongNum);
        wrongCountText.setText(totalWrongNum + "道");
        toCorrectCountText.setText((totalWrongNum - correctNum) + "道");
        correctCountText.setText(correctNum + "道");
        // Twelve wrong and 5 corrected give 7 still to correct.
        toCorrectCount = totalWrongNum - correctNum;
        this.subjectType = type;
        this.startIndex = starIndex;
        // The homework is kept by reference, and onGet later replaces its question list.
        homeworkData = homework2;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the progress text opens the energy info dialog in its normal mode.
            case R.id.power:
                PowerInfoDialog mDialog = (PowerInfoDialog) BaseDialog.create(getActivity(), PowerInfoDialog.class, 35);
                if (mDialog != null) {
                    mDialog.setAlign(RelativeLayout.CENTER_IN_PARENT);
                    mDialog.show(this);
                }
                break;
            case com.cyvorio.dotread.R.id.btn_close:
                finish();
                break;
        }
    }

    @Override
    public DataResponse onProcess(int id, int what, Object... args) {
        // onGet does not read this response; it works only from the stored homework and start
        // index.
        return new RequestBuilder<DataResponse>().get(ApiUrls.getCorrectNotebookUrl(), new DataResponse(), -1);
    }

    @Override
    public void onGet(int id, int what, DataResponse response, Object... args) {
        super.onGet(id, what, response, args);
        getUIFragmentHelper().resetWhiteboard();
        List<Question> questions = pickQuestions(startIndex, homeworkData);
        // When no uncorrected question is left, nothing opens and the dialog simply closes.
        if (questions.size() > 0) {
            // The homework's full question list is replaced by the picked subset before it goes to
            // question play.
            homeworkData.questions = questions;
            // Subject 0, and any subject not listed, keeps module 30; subject 1 maps to 31 and
            // subject 2 to 32.
            int moudleId = 30;
            switch (subjectType) {
                case 1:
                    moudleId = 31;
                    break;
                case 2:
                    moudleId = 32;
                    break;
            }
            getUIFragmentHelper().openQuestionPlay(moudleId, subjectType, "params_from_correct_notebook", homeworkData, new ContentFragment.Callback2() {
            });
        }
        // The dialog closes whether or not question play opened.
        finish();
    }

    // Collects at most 10 uncorrected questions, starting at startIndex and wrapping around.
    private List<Question> pickQuestions(int startIndex, HomeworkDetail2 homeworkDetail2) {
        // With 5 questions and startIndex 3, the loop visits indices 3, 4, 0, 1 and 2. An empty
        // list skips the loop, so the modulo never divides by zero. When trimmed, the result is a
        // new list rather than a view of residueList.
        List<Question> questions = homeworkDetail2.questions;

        List<Question> residueList = new ArrayList<Question>();
        for (int i = 0; i < questions.size(); i++) {
            int index = (startIndex + i) % questions.size();
            if (questions.get(index).isCorrect == 0) {
                residueList.add(questions.get(index));
            }
        }
        if (residueList.size() > 10) {
            return new ArrayList<Question>(residueList.subList(0, 10));
        }
        return residueList;
    }

    protected void reportStatistics(int type, Object... args) {
        HashMap<String, String> statMaps = new HashMap<String, String>();
        // status is "0" when the stored VIP flag for the current user id is true, and "1"
        // otherwise.
        statMaps.put("status", PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserId(), false) ?
                "0" : "1");
        // Type 0 sends the code ending in 1 and type 1 the code ending in 2. The prefix is smb for
        // subject 0, scb for subject 1 and seb for any other subject. Other types send nothing.
        switch (type) {
            case 0:
                if (subjectType == 0) {
                    StatsReporter.sendStats("smb1", statMaps, false);
                } else if (subjectType == 1) {
                    StatsReporter.sendStats("scb1", statMaps, false);
                } else {
                    StatsReporter.sendStats("seb1", statMaps, false);
                }
                break;
            case 1:
                if (subjectType == 0) {
                    StatsReporter.sendStats("smb2", statMaps, false);
                } else if (subjectType == 1) {
                    StatsReporter.sendStats("scb2", statMaps, false);
                } else {
                    StatsReporter.sendStats("seb2", statMaps, false);
                }
                break;
        }
    }
}
