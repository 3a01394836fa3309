/*
 * Drives a word-reading item across a three-page pager whose pages all share the same question
 * data. Pages 0 and 1 show the word, and page 2 holds the voice keyboard and the view that
 * receives the scored result. createView parses the word JSON and sets the expected pinyin and
 * audio tip before the base class builds its part, then fills the pager. Swiping is locked from
 * the end of a recording until the result is shown or recording is interrupted. The word's audio
 * plays once, shortly after the view first becomes visible.
 */
package com.cyvorio.rc.modules.playnative.base.question;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.WordDetail;
import com.cyvorio.rc.base.utils.ColorUtils;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.commons.core.scoring.VoxResult;
import com.cyvorio.rc.commons.dialog.PinyinToneConverter;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView.QuestionData;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView.ReadyCallback;
import com.cyvorio.rc.modules.util.FontManager;
import com.cyvorio.rc.modules.playnative.base.question.newword.NewWordOneView;
import com.cyvorio.rc.modules.playnative.base.question.newword.NewWordThreeView;
import com.cyvorio.rc.modules.playnative.base.question.newword.NewWordTwoView;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ForbidSlideViewPager;
import com.cyvorio.rc.widgets.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 看词读词
 */
public class NewWordQuestionView extends BaseVoiceQuestionView {
    private ForbidSlideViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private TextView wordTypeText;
    private ImageView resultIcon;
    private View pageContainer;
    private WordDetail wordInfo;
    /**
     * Assigned only when page 2 is instantiated; showResult and onRecordingStarted use it, so they
     * rely on that page already existing.
     */
    private NewWordThreeView threeView;
    private VoiceKeyBoard.DialogListener showDialogListener;
    private WordPagerAdapter pagerAdapter;
    /**
     * Makes the word audio play only on the first time the window becomes visible.
     */
    private boolean audioNotPlayed = true;


    public NewWordQuestionView(BaseFragment context, VoiceKeyBoard.DialogListener showDialogListener, ReadyCallback readyCallback) {
        super(context, showDialogListener, readyCallback);
        // The base-class fields activity, audioService and playerBus are taken from the fragment,
        // and playerBus later plays the word audio.
        this.activity = context.getActivity();
        this.audioService = (CommonView) context.getSystemService("srv_bg_audio");
        this.playerBus = (PlayerService) context.getSystemService("player_bus");
        initViews(showDialogListener);
        FontManager.loadTypeface();
    }

    private void initViews(VoiceKeyBoard.DialogListener showDialogListener) {
        inflate(getContext(), R.layout.layout_question_newword, this);
        wordTypeText = (TextView) findViewById(R.id.word_type);
        resultIcon = (ImageView) findViewById(R.id.ic_result);
        this.showDialogListener = showDialogListener;
        pageIndicator = (CirclePageIndicator) findViewById(R.id.cpi_new_word);
        viewPager = (ForbidSlideViewPager) findViewById(R.id.vp_new_word);
        pagerAdapter = new WordPagerAdapter(getContext());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all three pages attached, so the keyboard and threeView bound in
        // instantiateItem are not destroyed on a swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(DensityUtils.dip2px(15.0F));
        pageContainer = findViewById(R.id.rl_vp);
        // Touches on the surrounding container are forwarded to the pager, so swipes there also
        // turn pages.
        pageContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onRecordingEnded() {
        super.onRecordingEnded();
        // Swiping stays locked after recording ends until showResult or an interruption re-enables
        // it.
        viewPager.setScrollable(false);
    }

    @Override
    public void onRecordingInterrupted() {
        super.onRecordingInterrupted();
        viewPager.setScrollable(true);
    }

    @Override
    public BaseVoiceQuestionView bindAnswerView(TextView answerText) {
        // The plain answer text is hidden before the base class binds it.
        answerText.setVisibility(GONE);
        return super.bindAnswerView(answerText);
    }

    @Override
    public View createView(QuestionData data) {
        String wordStr = data.question;
        wordInfo = new WordDetail();
        wordInfo.parseWordJson(wordStr);
        // answerText and tip are set before super.createView so the base class receives them;
        // answerText becomes the numbered-tone form of the word's pinyin.
        data.answerText = PinyinToneConverter.getInstance().toNumberedPinyin(wordInfo.spellNote);
        data.tip = wordInfo.audioUrl;
        super.createView(data);
        wordTypeText.setText(data.hint);
        //设置view
        List<QuestionData> pages = new ArrayList<>();
        // Three identical entries produce the three pages, and instantiateItem picks each page's
        // role from its position.
        for (int i = 0; i < 3; i++) {
            pages.add(data);
        }
        pagerAdapter.setPages(pages);
        pagerAdapter.notifyDataSetChanged();

        return this;
    }


    @Override
    public String getAnswer() {
        // Packs the score result as JSON with audioUrl, colorNote, appraise and audioScore taken
        // from overall, plus spellScore as [{"char":…,"score":…}] only when per-phone details
        // exist.
        JSONObject answerObj = new JSONObject();
        try {
            answerObj.put("audioUrl", voiceResult.audioUrl);
            answerObj.put("colorNote", voiceResult.colorNote);
            answerObj.put("appraise", voiceResult.appraise);
            answerObj.put("audioScore", voiceResult.overall);
            if (voiceResult.phoneDetails != null && voiceResult.phoneDetails.size() > 0) {
                JSONArray scoreArr = new JSONArray();
                for (int i = 0; i < voiceResult.phoneDetails.size(); i++) {
                    JSONObject spellObj = new JSONObject();
                    NameValuePair spell = voiceResult.phoneDetails.get(i);
                    spellObj.put("char", spell.getName());
                    spellObj.put("score", spell.getValue());
                    scoreArr.put(spellObj);
                }
                answerObj.put("spellScore", scoreArr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerObj.toString();
    }

    @Override
    public void showResult(VoxResult result) {
        super.showResult(result);
        viewPager.setScrollable(true);
        // The result goes to the page-2 view and the icon reflects the overall score; items of
        // type 22 also get a score tip on that view.
        threeView.setQuestionResult(voiceResult);
        setResultIcon(voiceResult);

        if (currentItem.type == 22) {
            threeView.showScoreTip(activity, 1);
        }
    }

    private void setResultIcon(VoxResult result) {
        resultIcon.setImageResource(ColorUtils.getResultIconRes(result.overall));
    }

    @Override
    public void onRecordingStarted() {
        super.onRecordingStarted();
        // Spell colours from the previous result are reset when a new recording starts.
        threeView.resetSpellColor();
    }

    /*播放资源*/
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The playback is posted after 200 ms and guarded by audioNotPlayed, so later visibility
        // changes do not replay it; exceptions from the player are caught and printed.
        if (audioNotPlayed && visibility == View.VISIBLE) {
            audioNotPlayed = false;
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        playerBus.play(new AudioRequest(true, wordInfo.audioUrl, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200L);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pageIndicator.getLayoutParams();
            RelativeLayout.LayoutParams lpContainer = (RelativeLayout.LayoutParams) pageContainer.getLayoutParams();
            // Pages 0 and 1 hide the answer view and result icon and use bottom margins of 68 dp
            // and 80 dp; page 2 shows both and shrinks those margins to 5 dp and 17 dp.
            if (position < 2) {
                answerView.setVisibility(View.GONE);
                lp.setMargins(0, 0, 0, DensityUtils.dip2px(68.0F));
                lpContainer.setMargins(0, DensityUtils.dip2px(43.0F), 0, DensityUtils.dip2px(80.0F));
                resultIcon.setVisibility(View.GONE);
            } else {
                answerView.setVisibility(View.VISIBLE);
                lp.setMargins(0, 0, 0, DensityUtils.dip2px(5.0F));
                lpContainer.setMargins(0, DensityUtils.dip2px(43.0F), 0, DensityUtils.dip2px(17.0F));
                resultIcon.setVisibility(View.VISIBLE);
            }
            // The params are set again so that the margin changes take effect.
            pageIndicator.setLayoutParams(lp);
            pageContainer.setLayoutParams(lpContainer);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public class WordPagerAdapter extends PagerAdapter {

        private List<QuestionData> pages = new ArrayList<>();
        private Context context;

        public WordPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page inflates the same layout and makes visible only the sub-view for its
            // position; the other sub-views keep the visibility given in the layout.
            View page = View.inflate(context, R.layout.layout_word_question_view_item, null);
            if (position == 0) {
                NewWordOneView oneView = (NewWordOneView) page.findViewById(R.id.word_view_one);
                oneView.setWordInfo(wordInfo);
                oneView.setVisibility(View.VISIBLE);

                if (currentItem.type == 22) {
                    oneView.showScoreTip(activity, 0);
                }
            } else if (position == 1) {
                NewWordTwoView twoView = (NewWordTwoView) page.findViewById(R.id.word_view_two);
                twoView.setWordInfo(wordInfo);
                twoView.setVisibility(View.VISIBLE);

            } else if (position == 2) {
                // Page 2 also assigns the base class's voiceKeyBoard and binds it, so the keyboard
                // is bound only once this page has been built.
                voiceKeyBoard = (VoiceKeyBoard) page.findViewById(com.cyvorio.dotread.R.id.voice_keyboard);
                voiceKeyBoard.setVisibility(View.VISIBLE);
                voiceKeyBoard.setShowDialog(showDialogListener);
                bindKeyBoard();
                threeView = (NewWordThreeView) page.findViewById(R.id.word_view_three);
                threeView.setWordInfo(wordInfo);
                threeView.setVisibility(View.VISIBLE);

            }
            // The page is added at full width and wrapped height, and the view itself is returned
            // as the key that isViewFromObject matches.
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * After replacing the list, callers must call notifyDataSetChanged, as createView does.
         */
        public void setPages(List<QuestionData> pages) {
            this.pages = pages;
        }
    }
}
