/*
 * Reads a section title and a HomeworkDetail2 from its arguments and hands the detail on to
 * question selection. The continue button passes the detail and the chosen-questions listener to a
 * new QuestionSelectFragment and registers this page as its select-done listener. The back button
 * and the back key both go through notifyFriendsDataChange, whose friend class is
 * PlayHomeworkFragment. Any change received from a friend finishes this page.
 */
package com.cyvorio.rc.modules.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.playnative.homework.PlayHomeworkFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

/**
 * Entry page of the personalized homework: shows the section title and opens
 * QuestionSelectFragment, closing itself once the selection is done.
 */
public class PersonalizedHomeworkFragment extends BaseFragment<MainNavigationFragment> implements QuestionSelectFragment.OnSelectDoneListener {
    private TextView titleView;
    private TextView continueButton;
    private String sectionName;
    private HomeworkDetail2 questionInfo;
    private QuestionSelectFragment.OnQuestionsChosenListener selectListener;

    /**
     * QuestionSelectFragment calls this listener without a null check when the user confirms, so
     * it must be set before the continue button is pressed.
     */
    public void setQuestionsChosenListener(QuestionSelectFragment.OnQuestionsChosenListener answerListener){
        selectListener = answerListener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The arguments bundle must be present: the title is under "hw_question_section" and the
        // detail under "hw_question_info", the same key the selection page reads.
        sectionName = getArguments().getString("hw_question_section");
        questionInfo = (HomeworkDetail2) getArguments().getSerializable("hw_question_info");
        return View.inflate(getActivity(), R.layout.hw_personalized_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.homework_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button sends no bundle, while the back key sends showExitDialogAction.
                notifyFriendsDataChange(null);
            }
        });
        titleView = (TextView) view.findViewById(R.id.course_title);
        titleView.setText(sectionName);

        continueButton = (TextView) view.findViewById(R.id.continue_answer_btn);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("hw_question_info", questionInfo);
                // Each press builds a new selection page, with this page's current detail and
                // listener.
                QuestionSelectFragment selectFragment = newFragment(getActivity(), QuestionSelectFragment.class);
                selectFragment.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                selectFragment.setArguments(bundle);
                selectFragment.setQuestionsChosenListener(selectListener);
                selectFragment.setSelectDoneListener(PersonalizedHomeworkFragment.this);
                showFragment(selectFragment);
            }
        });
    }

    @Override
    public void onSelectDone() {
        finish();
    }

    @Override
    public void onFriendsDataChange(Intent extras) {
        super.onFriendsDataChange(extras);
        finish();
    }

    /**
     * The back key does not close this page directly. It sends showExitDialogAction under
     * ACTION_KEY to the friend fragments and reports the key as handled.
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
}
