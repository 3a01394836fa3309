/*
 * Plays a word's audio URL through the app's player service and shows an animated icon while that
 * URL is playing. The constructor gets the PlayerService from the context and adds playListener.
 * When the player reports a state, the listener switches the icon, the clickable flag and
 * isPlaying on the UI thread. A click plays the audio only after setAudioUrl has set the listener.
 * Detaching removes playListener, so a reused view needs registerListener before it reacts again.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.service.bus.ServiceBusImpl;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.commons.R;

public class WordPlayView extends ImageView{

    private String audioUrl;
    public boolean isPlaying;
    private PlayerService playerService;
    private AnimationDrawable playAnim;

    public WordPlayView(Context context) {
        super(context);
        // playListener is a field initializer, so it is already set when initPlayer adds it here.
        initPlayer();
    }

    public WordPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public WordPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    public void setAudioUrl(String url){
        audioUrl = url;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
    }

    public void playAudio(){
        // Without a network, a toast is shown and no request is sent.
        if (!NetworkUtil.isNetworkAvailable(BaseApp.getAppContext())) {
            ToastUtil.showToast(getContext(), "无网络，请稍后再试！");
        } else {
            AudioRequest request = new AudioRequest(true, audioUrl, "");
            try{
                // Exceptions from play are printed and swallowed; the icon changes only when the
                // listener later reports a state.
                playerService.play(request);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void initPlayer() {
        // The context must return a PlayerService for the name player_bus, because the listener
        // registration below uses it directly.
        playerService = (PlayerService) getContext().getSystemService("player_bus");
        playerService.getListeners().addStateListener(playListener);
        playAnim = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.icon_voice_origin_play_anim);
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        unregisterListener();
    }

    public void unregisterListener() {
        // Resetting to idle first means a detached view never keeps a running animation.
        setPlayingState(false);
        if (playerService != null) {
            playerService.getListeners().removeStateListener(playListener);
        }
    }

    public void registerListener() {
        if (playerService != null) {
            playerService.getListeners().addStateListener(playListener);
        }
    }

    private StateListener playListener = new StateListener() {
        @Override
        public void onStateChanged(AudioRequest request, int state) {
            // Events for a different URL, or with a null URL, reset this view to idle, so several
            // views sharing the player show at most one playing icon.
            if (request.getUrl() != null && request.getUrl().equals(audioUrl)) {
                switch (state) {
                    // An error, pause, stop, completion or interruption ends the playing look;
                    // playing starts it. Other states leave the view as it is.
                    case ServiceBusImpl.STATE_ERROR:
                    case ServiceBusImpl.STATE_PAUSED:
                    case ServiceBusImpl.STATE_STOPPED:
                    case ServiceBusImpl.STATE_COMPLETED:
                    case ServiceBusImpl.STATE_INTERRUPTED:
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setPlayingState(false);
                            }
                        });
                        break;
                    case ServiceBusImpl.STATE_PLAYING:
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setPlayingState(true);
                            }
                        });
                        break;
                    default:
                        break;
                }
            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPlayingState(false);
                    }
                });
            }
        }
    };

    private void setPlayingState(boolean playing) {
        isPlaying = playing;
        if (playing) {
            // While playing, the view is not clickable, so tapping it does not send the request
            // again.
            setClickable(false);
            if (playAnim != null) {
                setImageDrawable(playAnim);
                if (!playAnim.isRunning()) {
                    playAnim.start();
                }
            }
        } else {
            setClickable(true);
            if (playAnim != null) {
                if (playAnim.isRunning()) {
                    playAnim.stop();
                }

                // The idle icon is restored only when the animation drawable was loaded.
                setImageResource(R.drawable.selector_english_voice_play_origin);
            }
        }
    }
}
