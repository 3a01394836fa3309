/*
 * Base view for questions answered by voice. It holds the activity, the player and
 * background-audio services fetched from that activity, the current question data and the latest
 * scoring result. Recording events arrive through voiceListener, whose onResult stores the
 * VoxResult, enables the answer view and calls the showResult hook. validate then copies that
 * result into the current item and puts the keyboard back to READY. getAnswer serialises the
 * stored result, and isCorrect reads the score that validate copied, so both rely on a result
 * having arrived first.
 */
package com.cyvorio.rc.modules.playnative.base.question;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.base.coretext.CoreTextCache;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.commons.core.scoring.VoxResult;
import com.cyvorio.rc.commons.core.speech.RecordCallback;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.VoxEvalKeyBoard;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.commons.service.SpeechEngineController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包含语音的题目的通用父类
 */
public class BaseVoiceQuestionView extends RelativeLayout implements AnswerableQuestion<VoiceQuestionView.QuestionData>{
    public Activity activity;
    public PlayerService playerBus;
    public VoiceQuestionView.QuestionData currentItem;
    public VoxResult voiceResult;
    public VoiceKeyBoard voiceKeyBoard;
    public View answerView;
    public CommonView audioService;
    public VoiceQuestionView.ReadyCallback dataCallback;

    public BaseVoiceQuestionView(BaseFragment fragment, VoiceKeyBoard.DialogListener outerListener, VoiceQuestionView.ReadyCallback readyCallback) {
        super(fragment.getContext());

        //1. 获取上下文中所需资源
        activity = fragment.getActivity();
        // Both services are looked up by string name on the activity, and the casts assume the
        // activity hands back objects of these types for those names.
        audioService = (CommonView) activity.getSystemService("srv_bg_audio");
        playerBus = (PlayerService) activity.getSystemService("player_bus");

        dataCallback = readyCallback;
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return null;
    }

    @Override
    public View createView(VoiceQuestionView.QuestionData data) {
        // Only records the data so bindKeyBoard and validate can use it; building the view is left
        // to subclasses, and null is returned here.
        currentItem = data;
        return null;
    }

    @Override
    public void attachView(View view) {

    }

    @Override
    public boolean isAnswered() {
        return false;
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public boolean validate() {
        if (voiceKeyBoard.isReplayReady()) {
            voiceKeyBoard.stopReplay();
        }

        // The copy happens only when a result and an item both exist; otherwise the item keeps
        // whatever audio fields it already had.
        if (voiceResult != null && currentItem != null) {
            currentItem.audioLocal = voiceResult.result;
            currentItem.audioUrl = voiceResult.audioUrl;
            currentItem.audioScore = voiceResult.overall;
            currentItem.colorNote = voiceResult.colorNote;
            currentItem.appraise = voiceResult.appraise;
        }

        if (voiceKeyBoard != null) {
            voiceKeyBoard.setState(VoxEvalKeyBoard.KeyBoardState.READY);
        }

        // Any exception from playing or clearing the cache is printed and swallowed, so validate
        // always reaches its return of false.
        try {
            playerBus.play();
            CoreTextCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isCorrect() {
        // Reads the score copied into the item by validate, not voiceResult directly; e.g. a score
        // of 60 counts as correct and 59 does not.
        return currentItem.audioScore >= 60;
    }

    @Override
    public String getAnswer() {
        // Keys mirror the fields validate copies into the item; a JSONException is only printed,
        // so the string returned can hold just the keys put before it.
        JSONObject answerObj = new JSONObject();
        try {
            answerObj.put("audioUrl", voiceResult.audioUrl);
            answerObj.put("colorNote", voiceResult.colorNote);
            answerObj.put("appraise", voiceResult.appraise);
            answerObj.put("audioScore", voiceResult.overall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerObj.toString();
    }

    @Override
    public void setResult(String rightAnswer, boolean isCorrect) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setIndexChangeListener(OnIndexChangeListener l) {

    }

    @Override
    public void setNextClickListener(OnNextClickListener l) {

    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    /**
     * Must run after voiceKeyBoard has been assigned and after createView set currentItem, because
     * the keyboard receives whatever item is current at this moment.
     */
    public void bindKeyBoard() {
        voiceKeyBoard.setVoiceRecordListener(voiceListener);
        voiceKeyBoard.setActivity(activity);
        voiceKeyBoard.setData(currentItem);
    }

    /**
     * Returns this for chaining. The view passed in must sit directly inside a LinearLayout that
     * also holds a view with id divide, since onResult casts the parent and hides that child.
     */
    public BaseVoiceQuestionView bindAnswerView(TextView answerView) {
        this.answerView = answerView;
        return this;
    }

    public SpeechEngineController.RecordState getVoiceState() {
        return voiceKeyBoard.getState();
    }

    public void stopRecording() {
        voiceKeyBoard.stopReplay();
    }

    public void startRecording() {
        voiceKeyBoard.restart();
    }

    public void stopPlayback() {
        if (playerBus != null) {
            try {
                playerBus.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty hooks called from voiceListener; subclasses override the ones they need.
     */
    public void onRecordingStarted(){};

    public void onRecordingEnded(){};

    public void onRecordingCancelled(){};

    public void onRecordingInterrupted(){};

    public void showResult(VoxResult result){};

    /**
     * Handed to the keyboard in bindKeyBoard, which is how the keyboard's recording events reach
     * this view.
     */
    public RecordCallback voiceListener = new RecordCallback() {

        @Override
        public void onRecordStart() {
            stopPlayback();
            onRecordingEnded();
        }

        @Override
        public void onRecordStop() {
            onRecordingInterrupted();
        }

        @Override
        public void onResult(VoxResult result) {
            // Stored before showResult runs, so a subclass can read voiceResult or call getAnswer
            // from inside that hook.
            voiceResult = result;
            answerView.setEnabled(true);
            LinearLayout parentView = (LinearLayout) answerView.getParent();
            // Once a result exists, the answer row's parent gets a white background and its
            // divider is hidden.
            parentView.setBackgroundColor(getResources().getColor(R.color.color_white_100));
            parentView.findViewById(com.cyvorio.rc.student.pk.R.id.divide).setVisibility(GONE);

            showResult(result);
        }

        @Override
        public void onRecordCancel() {
            // The answer view stays disabled until the next onResult enables it again.
            answerView.setEnabled(false);
            onRecordingStarted();
        }

        @Override
        public void onRecordComplete() {
            stopPlayback();
            onRecordingCancelled();
        }
    };


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible, audioService.onBackPressed is called after a 100
        // ms delay instead of straight away.
        if (visibility == VISIBLE) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioService.onBackPressed();
                }
            }, 100L);
        }
    }
}
