/*
 * Shows the outcome of an idiom guessing round: the fail panel when there is no "result" argument,
 * otherwise the success panel with score text and a learn button whose label and visibility follow
 * the phrase's unlocked and learned flags. Both outcomes show the meaning, source and
 * per-character pinyin. Exits, the learn action and the back key are reported to the host through
 * ResultListener. Tapping the center panel plays the phrase audio, and a player state listener
 * runs the icon animation only for that URL.
 */
package com.cyvorio.rc.modules.idiom;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.IntegralProgress;
import com.cyvorio.rc.base.bean.PhraseUserInfo;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdiomResultFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener{
    @AttachViewId(R.id.iv_bg)
    private ImageView bgImage;
    @AttachViewId(R.id.ll_idiom_result_center)
    private LinearLayout centerPanel;
    @AttachViewId(R.id.btn_success_exit)
    private Button exitButton;
    @AttachViewId(R.id.btn_success_booklist)
    private Button booklistButton;
    @AttachViewId(R.id.iv_idiom_audio)
    private ImageView audioIcon;
    @AttachViewId(R.id.ll_idiom_result_panel)
    private LinearLayout resultPanel;

    private PhraseUserInfo wordData;
    private IntegralProgress resultData;
    @AttachViewId(R.id.tv_meaning)
    private TextView meaningText;
    @AttachViewId(R.id.tv_source)
    private TextView sourceText;
    @AttachViewId(R.id.tv_idiom_result_score)
    private TextView scoreText;

    @AttachViewId(R.id.btn_fail_exit)
    private Button failExitButton;
    @AttachViewId(R.id.btn_fail_replay)
    private Button failReplayButton;

    @AttachViewId(R.id.rl_success)
    private View successPanel;
    @AttachViewId(R.id.rl_fail)
    private View failPanel;

    /**
     * Set by the host; each call on it is null-checked, so without one the buttons and back key do
     * only their own work.
     */
    private ResultListener resultListener;

    @SystemService("player_bus")
    private PlayerService playerBus;

    /**
     * Read from audioIcon's drawable in onViewCreatedImpl, so the icon must hold an
     * AnimationDrawable or the cast fails.
     */
    private AnimationDrawable animation;

    public void setResultListener(ResultListener listener){
        resultListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_idiom_result_center:
                // playerStateListener then animates the icon and blocks more taps until a stopping
                // state arrives for this URL.
                getUIFragmentHelper().playSound(wordData.phraseInfo.phraseAudioUrl);
                break;
            case R.id.btn_success_exit:
                if (resultListener != null){
                    resultListener.onExit();
                }
                break;
            case R.id.btn_success_booklist:
                AnalyticsUtils.trackEventName("b_phrase_success_learn");
                // The learn screen is shown before onExit is reported to the host.
                openLearnFragment(wordData);
                if (resultListener != null){
                    resultListener.onExit();
                }
                break;
            case R.id.btn_fail_exit:
                if (resultListener != null){
                    resultListener.onExit();
                }
                break;
            // Replay is the only action sent to onReplay; the fail exit reports onExit like the
            // success exit.
            case R.id.btn_fail_replay:
                AnalyticsUtils.trackEventName("b_phrase_level_mission2");
                if (resultListener != null){
                    resultListener.onReplay();
                }
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        // Arguments must exist and hold "data"; "result" may be missing, and a null result selects
        // the fail view in renderResult.
        wordData = (PhraseUserInfo) getArguments().getSerializable("data");
        resultData = (IntegralProgress) getArguments().getSerializable("result");

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(),
                R.layout.layout_idiom_guess_result, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Rendering runs before the animation drawable is read and before the state listener is
        // added.
        renderResult();
        animation = (AnimationDrawable) audioIcon.getDrawable();
        if (playerBus != null) {
            playerBus.getListeners().addStateListener(playerStateListener);
        }
    }

    private void openLearnFragment(PhraseUserInfo wordData) {
        Bundle bundle = new Bundle();
        // The learn fragment gets the package id and the phrase info under its own keys.
        bundle.putString("bundle_args_package_id", wordData.packageId);
        bundle.putSerializable("bundle_args_online_idiom_learn_info", wordData.phraseInfo);
        IdiomLearnFragment idiomLearnFragment = newFragment(getActivity(), IdiomLearnFragment.class);
        idiomLearnFragment.setArguments(bundle);
        showFragment(idiomLearnFragment);
    }

    private void renderResult() {
        // Background image is chosen by the phrase's package, with idiom_result_bg as the
        // placeholder.
        ImageLoader.getInstance().loadImage(StorageUtils.getIdiomResultBgUrl(wordData.packageId), bgImage, R.drawable.idiom_result_bg);
        if (resultData == null){
            AnalyticsUtils.trackEventName("b_phrase_level_lose");
            getUIFragmentHelper().playAudio("music/idiom_play_result_fail.mp3", false);
            successPanel.setVisibility(View.GONE);
            failPanel.setVisibility(View.VISIBLE);
        } else {
            AnalyticsUtils.trackEventName("b_phrase_level_win");
            getUIFragmentHelper().playAudio("music/idiom_play_result_success.mp3", false);
            successPanel.setVisibility(View.VISIBLE);
            failPanel.setVisibility(View.GONE);
            // Unlocked phrases keep the learn button, labelled by whether the phrase is learned;
            // locked ones hide it and show the exit button.
            if (wordData.phraseInfo.unlocked){
                if (wordData.phraseInfo.learned) {
                    booklistButton.setText("学成语");
                } else {
                    booklistButton.setText("学成语得星星");
                }
            } else {
                booklistButton.setVisibility(View.GONE);
                exitButton.setVisibility(View.VISIBLE);
            }
            if (!wordData.phraseInfo.unlocked){
                booklistButton.setVisibility(View.GONE);
            }
            // Already guessed phrases show a grey notice with no reward; otherwise points and
            // coins earned are shown in blue, e.g. addIntegral 10 and addCoin 5 render as "积分+10"
            // and "金币+5" with four non-breaking spaces between.
            String intergral = wordData.phraseInfo.guessed ? "<font color=\"#90969e\">重复闯关不再获得积分奖励</font>"  : "积分<font color=\"#44cdfc\">+" + resultData.addIntegral + "</font>&nbsp;&nbsp;&nbsp;&nbsp;金币<font color=\"#44cdfc\">+" + resultData.addCoin + "</font>";
            scoreText.setText(Html.fromHtml(intergral));
        }
        meaningText.setText(wordData.phraseInfo.meaning);
        sourceText.setText(wordData.phraseInfo.source);
        showWordItems();
        booklistButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        failExitButton.setOnClickListener(this);
        failReplayButton.setOnClickListener(this);
        centerPanel.setOnClickListener(this);
    }

    private String[] parseBlankWords() {
        String[] texts = null;
        try {
            // Four fixed slots: a fifth match throws ArrayIndexOutOfBoundsException, caught so the
            // method returns null, while fewer than four matches leave trailing null slots.
            texts = new String[4];
            // The non-greedy pattern captures each pinyin between "(!" and "!)" in order; for
            // "一(!yī!)心(!xīn!)" the captures are "yī" then "xīn".
            String regex = ".*?\\(!(.*?)!\\).*?";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(wordData.phraseInfo.pinYin);
            int i = 0;
            while (matcher.find()) {
                String text = matcher.group(1);
                texts[i] = text;
                i++;
            }
        } catch (Exception e) {
            texts = null;
        }
        return texts;
    }

    private void showWordItems(){
        String[] texts = parseBlankWords();
        // A non-null result always has length 4, so slot i is paired with character i of the name,
        // which therefore needs at least four characters.
        if (texts != null && texts.length == 4) {
            for (int i = 0; i < 4; i++) {
                View itemView = View.inflate(getActivity(),
                        R.layout.layout_idiom_read_story_word_item, null);
                TextView pinyinText = (TextView) itemView.findViewById(R.id.tv_idiom_read_story_word_item_pinyin);
                TextView wordText = (TextView) itemView.findViewById(R.id.tv_idiom_read_story_word_item_word);
                // Pinyin is recoloured dark grey here, unlike the read-story screen, which keeps
                // the layout's colour.
                pinyinText.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_333333));
                pinyinText.setText(texts[i]);
                wordText.setText(wordData.phraseInfo.name.charAt(i) + "");
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                resultPanel.addView(itemView, layoutParams);
            }
        }
    }

    private void setAnimating(boolean animating) {
        if (animating) {
            // Taps on the center panel are disabled while the animation runs, so the audio cannot
            // be started again mid-play.
            centerPanel.setClickable(false);
            // The isRunning checks make repeated start or stop calls do nothing.
            if (animation != null && !animation.isRunning()) {
                animation.start();
            }
        } else {
            centerPanel.setClickable(true);
            if (animation != null && animation.isRunning()) {
                animation.stop();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and reported as an exit in place of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resultListener != null){
                resultListener.onExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{IdiomMapFragment.class, IdiomMapFragment2.class};
    }

    @Override
    public void finish() {
        // finish also reports onExit, so any path that calls finish notifies the host.
        super.finish();
        if (resultListener != null){
            resultListener.onExit();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (playerBus != null) {
            playerBus.getListeners().removeStateListener(playerStateListener);
        }
    }

    private StateListener playerStateListener = new StateListener() {
        @Override
        public void onStateChanged(AudioRequest path, int state) {
            // Only state changes whose request URL equals the phrase audio URL are handled; a null
            // or different URL is ignored.
            if (path.getUrl() == null || !path.getUrl().equals(wordData.phraseInfo.phraseAudioUrl)) {
                return;
            }
            switch (state) {
                // State 4 starts the animation; -1, 5, 6, 7 and 8 stop it; any other state leaves
                // it unchanged.
                case 4:
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAnimating(true);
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
                            setAnimating(false);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * onExit is sent by both exit buttons, the learn button, the back key and finish; onReplay is
     * sent only by the fail replay button.
     */
    public interface ResultListener{
        public void onExit();
        public void onReplay();
    }
}
