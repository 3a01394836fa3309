/*
 * Shows a homework's question types in a list with a total count, plus a start button. The start
 * button notifies answerListener and then dismisses the dialog. bindData needs the views from
 * onCreateView. setAnswerListener must be called before the button is pressed, because the click
 * handler calls the listener without a null check.
 */
package com.cyvorio.rc.modules.homework.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.homework.adapter.QuestionTypeAdapter;
import com.cyvorio.rc.student.pk.R;

public class HomeworkContentDialog extends BaseDialog {
    private HomeworkDetail2 homeworkInfo;
    private TextView questionTotalView;
    private TextView startAnswerBtn;
    private ListView contentList;
    private QuestionTypeAdapter contentAdapter;
    private OnStartAnswerListener answerListener;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_layout_hw_content_type, null);
        startAnswerBtn = (TextView) view.findViewById(R.id.start_answer_btn);
        startAnswerBtn.setOnClickListener(startClickListener);
        questionTotalView = (TextView) view.findViewById(R.id.question_total);
        contentList = (ListView) view.findViewById(R.id.content_list);
        contentAdapter = new QuestionTypeAdapter(getActivityIn());
        contentList.setAdapter(contentAdapter);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    /**
     * Keeps the detail and hands its questionTypes to the adapter. The total is the
     * homework_question_total string formatted with questionNum. homeworkInfo must be non-null,
     * because both fields are read from it.
     */
    public void bindData(HomeworkDetail2 homeworkInfo) {
        this.homeworkInfo = homeworkInfo;
        contentAdapter.setItems(this.homeworkInfo.questionTypes);
        questionTotalView.setText(
                getActivityIn().getString(R.string.homework_question_total,
                        this.homeworkInfo.questionNum));
    }

    @Override
    public void finish() {
        super.finish();
    }

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener runs before dismiss, so it acts while this dialog is still showing.
            answerListener.onStartAnswer();
            dismiss();
        }
    };


    public void setAnswerListener(OnStartAnswerListener listener) {
        answerListener = listener;
    }

    public interface OnStartAnswerListener {
        void onStartAnswer();
    }
}
