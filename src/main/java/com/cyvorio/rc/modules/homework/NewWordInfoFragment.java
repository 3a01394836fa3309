/*
 * Steps through a list of new-word question data in a NewWordView, starting at a given word, and
 * keeps a position label in step with it. The list and both indexes are read from the arguments
 * when the fragment is created and applied once the view exists. On destroy, the shared player
 * service is paused.
 */
package com.cyvorio.rc.modules.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.base.bean.WordDetail;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.playnative.base.question.NewWordView;
import com.cyvorio.rc.modules.util.FontManager;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class NewWordInfoFragment extends BaseFragment<MainNavigationFragment> {

    private List<VoiceQuestionView.QuestionData> wordList;

    private int wordIndex;
    private int questionIndex;

    private TextView wordIndexText;

    private NewWordView newWordView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        wordIndex = getArguments().getInt("word_index");
        // This is an unchecked cast, so the "word_list" argument must hold QuestionData items. It
        // is stored here and only passed to the view in onViewCreatedImpl.
        wordList = (List<VoiceQuestionView.QuestionData>) getArguments().getSerializable("word_list");
        questionIndex = getArguments().getInt("question_index");

        FontManager.loadTypeface();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(),R.layout.layout_newword_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("认读生字");
        newWordView = (NewWordView) view.findViewById(R.id.word_view);
        wordIndexText = (TextView) view.findViewById(R.id.word_index);
        newWordView.setOnWordChangedListener(new NewWordView.OnWordChangedListener() {
            @Override
            public void onWordChanged(int index, WordDetail wordDetail) {
                // The label shows index + 1 + questionIndex − wordIndex. For example, with
                // wordIndex 3 and questionIndex 5, index 3 shows 6 and index 4 shows 7. The
                // starting word is therefore numbered questionIndex + 1.
                wordIndexText.setText((index+1+questionIndex-wordIndex)+"");
            }
        });
        // The listener is registered first, so any change reported while the list is being set
        // already reaches the label.
        newWordView.setWordList(wordList,wordIndex);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        releasePlayerBus();
    }

    private void releasePlayerBus(){
        // Looked up through the application context under the "player_bus" name; a word still
        // playing is paused, and a failing pause() call is logged and does not stop teardown.
        PlayerService playerService = (PlayerService) BaseApp.getAppContext().getSystemService("player_bus");
        try {
            playerService.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
