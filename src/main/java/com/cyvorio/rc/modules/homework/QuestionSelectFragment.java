/*
 * Lets the user pick questions from a homework and hands the picks back to the caller. Only
 * questions with questionType 6 and isAdapt set are listed. Tapping a row toggles its checkbox,
 * copies the state into the question's isLocked flag, and keeps selectedQuestions and the confirm
 * label in step. Confirming a non-empty selection calls the chosen listener, then the select-done
 * listener, then finishes; the back actions notify PlayHomeworkFragment friends, as the opening
 * page does.
 */
package com.cyvorio.rc.modules.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.modules.homework.adapter.QuestionAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.playnative.homework.PlayHomeworkFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionSelectFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    private ListView questionListView;
    private QuestionAdapter adapter;
    private List<Question> selectedQuestions;
    private HomeworkDetail2 questionInfo;
    private List<Question> allQuestions;
    private TextView confirmButton;
    private OnQuestionsChosenListener questionsChosenListener;
    private OnSelectDoneListener selectDoneListener;

    public void setQuestionsChosenListener(OnQuestionsChosenListener answerListener) {
        questionsChosenListener = answerListener;
    }

    public void setSelectDoneListener(OnSelectDoneListener listener) {
        selectDoneListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        questionInfo = (HomeworkDetail2) getArguments().getSerializable("hw_question_info");
        return View.inflate(getActivity(), R.layout.hw_personalized_select_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.homework_back).setOnClickListener(this);
        confirmButton = (TextView) view.findViewById(R.id.continue_answer_btn);
        // The label shows the selected count, starting at 0. The button is not disabled at first,
        // so an empty selection is caught in onClick.
        confirmButton.setText(getString(R.string.homework_question_selected, 0));
        confirmButton.setOnClickListener(this);
        questionListView = (ListView)view.findViewById(R.id.content_list);
        selectedQuestions = new ArrayList<>();
        allQuestions = new ArrayList<>();
        adapter = new QuestionAdapter(getActivity());
        // For example, of three questions typed 6, 6 and 3 with isAdapt true, false and true, only
        // the first is listed. questionInfo and its questions list must be non-null.
        for(Question question : questionInfo.questions){
            if(question.questionType == 6 && question.isAdapt){
                allQuestions.add(question);
            }
        }
        adapter.setItems(allQuestions);
        questionListView.setAdapter(adapter);
        questionListView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks are ignored once the activity is gone or finishing.
            if(position > adapter.getItems().size() || getActivity() == null || getActivity().isFinishing()){
                return;
            }
            // Relies on the adapter storing a ViewHolder with a checkBox as each row's tag.
            QuestionAdapter.ViewHolder holder = (QuestionAdapter.ViewHolder) view.getTag();
            holder.checkBox.toggle();
            Question cq = adapter.getItems().get(position);
            // isLocked is written on the question objects taken from questionInfo.questions, so
            // each one follows its row's checkbox.
            cq.isLocked = holder.checkBox.isChecked();
            if (holder.checkBox.isChecked()) {
                // The contains check stops a question from entering the list twice, and removing a
                // question that is absent changes nothing. Both compare through Question's equals.
                if(!selectedQuestions.contains(cq)){
                    selectedQuestions.add(cq);
                }
            } else {
                selectedQuestions.remove(cq);
            }
            // Confirm is enabled exactly when at least one question is selected. For example,
            // selecting two and then clearing one leaves it enabled with a count of 1.
            if(selectedQuestions.size() == 0){
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
            }
            confirmButton.setText(getString(R.string.homework_question_selected, selectedQuestions.size()));
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.homework_back:
                notifyFriendsDataChange(null);
                break;
            case R.id.continue_answer_btn:
                if(selectedQuestions == null || selectedQuestions.isEmpty()){
                    ToastUtil.showToast(getActivity(), "你还没有选择题目");
                    return;
                }
                // Passes selectedQuestions itself, not a copy. The chosen listener must be set,
                // while the done listener is optional. The opener's onSelectDone finishes it
                // before this page finishes.
                questionsChosenListener.onQuestionsChosen(selectedQuestions);
                if (selectDoneListener != null) {
                    selectDoneListener.onSelectDone();
                }
                finish();
                break;
        }
    }

    /**
     * A change from a friend fragment closes this page.
     */
    @Override
    public void onFriendsDataChange(Intent extras) {
        super.onFriendsDataChange(extras);
        finish();
    }

    /**
     * Same as the opening page: showExitDialogAction is sent to the friends and the key is
     * reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putString(BroadcastActions.ACTION_KEY, BroadcastActions.showExitDialogAction);
            notifyFriendsDataChange(bundle);
            onKeyDown = true;
        } else
            onKeyDown = super.onKeyDown(keyCode, event);
        return onKeyDown;
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{PlayHomeworkFragment.class};
    }

    public interface OnQuestionsChosenListener {
        void onQuestionsChosen(List<Question> questionList);
    }

    public interface OnSelectDoneListener {
        void onSelectDone();
    }
}
