/*
 * Shows one spoken-English question: a title picked by question type, a play button that plays the
 * role's audio and animates while the shared player reports events for that URL, and the role's
 * English text colored by per-span scores. Views are looked up and the state listener is
 * registered in onFinishInflate, so the view must come from an inflated layout, and that must
 * finish before setQuestion runs. setQuestion must in turn run before setScores or a button tap,
 * since both read the parsed role. playUrl re-registers the listener and stopPlaying removes it;
 * stopPlaying also runs on detach and whenever a new question brings a different audio URL.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.QuestionNode;
import com.cyvorio.rc.student.pk.R;

public class EnVoiceView extends LinearLayout {

    private TextView titleView;
    private ImageView playButton;
    private TextView contentView;
    /**
     * Parsed from the question text in setQuestion; its audioUrl feeds the button and the listener
     * filter, and its englishRead feeds setScores.
     */
    private QuestionNode.DialogueRole role;
    private AnimationDrawable animation;
    private PlayerService playerService;
    /**
     * The last request handed to the player; setQuestion compares its URL with the new role's URL
     * to decide whether current playback belongs to the new question.
     */
    private AudioRequest audioRequest;
    /**
     * Neither constructor does any setup; child views and the player are bound later in
     * onFinishInflate.
     */
    public EnVoiceView(Context context) {
        super(context);
    }

    public EnVoiceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        titleView = findViewById(R.id.voice_title);
        playButton = findViewById(R.id.voice_play_btn);
        contentView = findViewById(R.id.voice_en_content);
        // The role is read when the tap happens, so the button always plays the audio of the
        // latest question passed to setQuestion.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playUrl(role.audioUrl);
            }
        });
    }

    public void setQuestion(Question question) {

        QuestionNode node = new QuestionNode();
        node.parseRole(question.question);
        role = node.role;
        // Types 18, 19 and 20 each set a fixed title; any other type leaves the previous title
        // text in place.
        switch (question.questionType) {
            case 18:
                titleView.setText("跟读题");
                break;
            case 19:
                titleView.setText("朗读题");
                break;
            case 20:
                titleView.setText("背诵题");
                break;
        }
        // Playback continues when the view is rebound to a question whose URL matches the last
        // request; otherwise the button is reset and the listener is dropped.
        if (audioRequest == null || !TextUtils.equals(audioRequest.getUrl(), role.audioUrl)) {
            stopPlaying();
        }
    }

    public void setScores(HWEnAudioQuestionView.ScoreList scoreList) {
        // With no English text the content view is left as it was. Score items are inclusive at
        // both ends, hence endIndex + 1: for "Hello world" (length 11), an item 6..10 colors
        // "world" as span 6 to 11, while an item ending at 11 would need 12 and is skipped instead
        // of throwing.
        if(!TextUtils.isEmpty(role.englishRead)){
            SpannableStringBuilder builder = new SpannableStringBuilder(role.englishRead);
            for (int i = 0; i < scoreList.items.size(); i++) {
                if(scoreList.items.get(i).beginIndex<role.englishRead.length()&&scoreList.items.get(i).endIndex+1<=role.englishRead.length()) {
                    builder.setSpan(new ForegroundColorSpan(scoreList.getColor(scoreList.items.get(i).score)), scoreList.items.get(i).beginIndex, scoreList.items.get(i).endIndex + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            contentView.setText(builder);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The listener is added once per inflation here; playUrl adds it again after stopPlaying
        // has removed it.
        playerService = (PlayerService) App.getAppContext().getSystemService("player_bus");
        playerService.getListeners().addStateListener(stateListener);
        initViews();
        // The play button's drawable must be an AnimationDrawable in the layout, or this cast
        // throws; it is kept so that updatePlayState can swap it back in after the static image
        // has replaced it.
        animation = (AnimationDrawable) playButton.getDrawable();
        updatePlayState(false);
    }

    public void playUrl(String url) {
        if(!TextUtils.isEmpty(url)){
            // Each tap makes a new request, which replaces the one setQuestion compares against;
            // an empty or null URL is only logged.
            audioRequest = new AudioRequest(true,url,"");
            try {

                if(playerService!=null){
                    // Removing before adding restores the listener after stopPlaying dropped it,
                    // whether or not it is still registered.
                    playerService.getListeners().removeStateListener(stateListener);
                    playerService.getListeners().addStateListener(stateListener);
                }
                // Exceptions from play are printed and swallowed, so a failed start leaves the
                // button in its idle state.
                playerService.play(audioRequest);
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            Logger.i("QuestionEnVoiceView","url = "+url);
        }
    }

    private StateListener stateListener = new StateListener() {
        @Override
        public void onStateChanged(AudioRequest audioRequest, int state) {
            // Only events for this role's URL animate the button; any other URL resets it to the
            // idle image, and does so on the UI thread.
            if(audioRequest.getUrl()!=null&&audioRequest.getUrl().equals(role.audioUrl)) {
                // State 4 starts the button animation; states -1, 5, 6, 7 and 8 return the button
                // to the idle image; any other state changes nothing.
                switch (state) {
                    case 4:
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayState(true);
                            }
                        });
                        break;
                    case -1:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayState(false);
                            }
                        });
                    default:break;
                }
            }else{
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayState(false);
                    }
                });
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach resets the button and unregisters the listener, so a removed view
        // stops reacting to player events.
        stopPlaying();
    }

    public void stopPlaying() {
        updatePlayState(false);
        if(playerService!=null){
            try{
                playerService.play();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Because the exception above is caught, the listener is removed even when the player
            // call fails.
            playerService.getListeners().removeStateListener(stateListener);
        }
    }

    /**
     * Does nothing while animation is null, that is, before onFinishInflate. Playing swaps the
     * animation drawable in and starts it only if it is not already running; idle stops it and
     * shows a fixed static image.
     */
    private void updatePlayState(boolean isPlaying){
        if(isPlaying) {
            if(animation!=null) {
                playButton.setImageDrawable(animation);
                if(!animation.isRunning()) animation.start();
            }
        }else{
            if(animation!=null) {
                if(animation.isRunning())
                animation.stop();
                playButton.setImageResource(com.cyvorio.dotread.R.drawable.block_audio_play_3);
            }
        }
    }
}
