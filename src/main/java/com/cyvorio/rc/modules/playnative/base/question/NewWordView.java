/*
 * Scrollable card that shows one word from a list of question items and lets the user step through
 * them. setWordList picks the starting item, and setWordInfo parses that item's question JSON into
 * the shared wordInfo. It then fills the spelling, the audio button and the detail list, and shows
 * either a cached or downloaded GIF or a text fallback. The left and right labels move the index
 * and call setWordInfo again; updateNavigation labels them with the neighbouring words, and the
 * listener hears of each change. setQuestionResult recolours the spelling from a score result.
 * View references are bound in onFinishInflate, so the view must be inflated from a layout holding
 * those ids before any other method is used.
 */
package com.cyvorio.rc.modules.playnative.base.question;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.framework.app.widget.AccuracListView;
import com.solsabex.framework.audio.AudioCache;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.io.download.FileDownloader;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.WordDetail;
import com.cyvorio.rc.base.utils.ColorUtils;
import com.cyvorio.rc.base.utils.NetworkUtils;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.commons.core.scoring.VoxResult;
import com.cyvorio.rc.commons.dialog.PinyinToneConverter;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.commons.widgets.WordPlayView;
import com.cyvorio.rc.modules.util.FontManager;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NewWordView extends ScrollView implements View.OnClickListener{

    /**
     * Together with currentIndex this is the navigation state; the list is kept by reference and
     * indexed directly by the next and previous steps.
     */
    private List<VoiceQuestionView.QuestionData> wordItems;
    private int currentIndex;
    private VoiceQuestionView.QuestionData currentItem;
    private OnWordChangedListener listener;

    private GifImageView gifView;
    private WordPlayView audioPlayView;
    private TextView spellView;
    private AccuracListView detailList;
    private TextView leftTextView, rightTextView;
    private TextView contentView;
    private ImageView gifBackground;

    /**
     * A single instance reused for every word; each setWordInfo overwrites it, and
     * showTextContent, setQuestionResult and playAudio all read whatever word was parsed last.
     */
    private WordDetail wordInfo = new WordDetail();

    public NewWordView(Context context) {
        super(context);
    }

    public NewWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gifView = (GifImageView) findViewById(R.id.word_gif);
        audioPlayView = (WordPlayView) findViewById(R.id.word_audio);
        spellView = (TextView) findViewById(R.id.word_spell);
        detailList = (AccuracListView) findViewById(R.id.word_detail);
        leftTextView = (TextView) findViewById(R.id.left_text);
        rightTextView = (TextView) findViewById(R.id.right_text);
        contentView = (TextView) findViewById(R.id.word_content);
        gifBackground = (ImageView)findViewById(R.id.word_gif_bg);

        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        audioPlayView.setOnClickListener(this);
        // If the custom font can't be loaded the error is printed and the text view keeps its
        // default typeface.
        try {
            contentView.setTypeface(FontManager.getTypeface());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWordList(List<VoiceQuestionView.QuestionData> wordItems, int index) {
        this.wordItems = wordItems;
        currentIndex = index;
        // The index must lie inside the list, since get throws for anything out of range.
        currentItem = this.wordItems.get(currentIndex);

        setWordInfo(currentItem);
    }

    public void resetSpellColor() {
        // Restores the fixed default spelling colour so the score colouring from an earlier word
        // doesn't carry over.
        spellView.setTextColor(Color.parseColor("#4f6372"));
    }

    public void setQuestionResult(VoxResult voxResult) {
        // Colour the leading part by the overall score, then each phone by its own score
        SpannableString spannableString = new SpannableString(wordInfo.wordSpell);
        // Colours the first firstLetter.length() characters with the overall score colour, which
        // requires firstLetter to be no longer than wordSpell.
        String firstLetter = wordInfo.firstLetter;
        spannableString.setSpan(new ForegroundColorSpan(ColorUtils.getScoreColor(voxResult.overall)), 0, firstLetter.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        if (voxResult.phoneDetails != null) {
            // Phones are searched for in the spelling with tone marks removed, and the offsets
            // found there are applied to the spannable built from the toned spelling.
            String tnWord = PinyinToneConverter.getInstance().removeToneMarks(wordInfo.wordSpell);
            for (int i = 0; i < voxResult.phoneDetails.size(); i++) {
                NameValuePair phoneDetail = voxResult.phoneDetails.get(i);
                String phone = phoneDetail.getName();
                // Each phone's score arrives as a string; a value that isn't an integer makes
                // parseInt throw and aborts the recolouring.
                int score = Integer.parseInt(phoneDetail.getValue());
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ColorUtils.getScoreColor(score));
                // Only the first occurrence of a phone is coloured, and phones not found are
                // skipped; e.g. phone "ao" in "hao" gives start 1 and end 3.
                if (tnWord.contains(phone)) {
                    int start = tnWord.indexOf(phone);
                    int end = tnWord.indexOf(phone) + phone.length();
                    spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }

        spellView.setText(spannableString);
    }

    public void setWordInfo(VoiceQuestionView.QuestionData item) {
        currentItem = item;
        wordInfo.parseWordJson(currentItem.question);
        // Setting plain text drops any score spans from a previous result before the colour is
        // reset.
        spellView.setText(wordInfo.wordSpell);
        resetSpellColor();

        // With no audio URL the play button is hidden, so playAudio can't be reached for this
        // word.
        if (TextUtils.isEmpty(wordInfo.audioUrl)) {
            audioPlayView.setVisibility(GONE);
        } else {
            audioPlayView.setVisibility(VISIBLE);
            audioPlayView.setAudioUrl(wordInfo.audioUrl);
        }

        // When the word has no details, the adapter from the previous word is left in the list.
        if (wordInfo.details != null) {
            WordDetailAdapter detailAdapter = new WordDetailAdapter(getContext());
            detailAdapter.setItems(wordInfo.details);
            detailList.setAdapter(detailAdapter);
        }

        if (!TextUtils.isEmpty(wordInfo.wordGifUrl)) {
            // Offline, the text fallback is shown straight away, even if the GIF is already
            // cached.
            if (!NetworkUtils.isNetworkAvailable(BaseApp.getAppContext())) {
                showTextContent();
            } else {
                final String gifUrl = wordInfo.wordGifUrl;
                // The cache path is derived from the encoded URL, so the same URL always maps to
                // the same file, and a file that already exists is shown without downloading
                // again.
                final String gifPath = StorageUtils.getGifCacheDir().getAbsolutePath() + UrlUtils.encode(gifUrl) + ".gif";
                File file = new File(gifPath);
                if (file.exists()) {
                    showGif(gifPath);
                } else {
                    // The download runs on its own thread; its outcome is posted back through
                    // ThreadUtils, which then shows the GIF or the text fallback.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            FileDownloader.download(gifUrl, gifPath, new FileDownloader.ProgressListener() {
                                @Override
                                public void onStart(long total) {

                                }

                                @Override
                                public void onProgress(long current, long total) {

                                }

                                @Override
                                public void onFinish(boolean success) {
                                    if (success) {
                                        ThreadUtils.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showGif(gifPath);
                                            }
                                        }, 0);
                                    } else {
                                        ThreadUtils.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showTextContent();
                                            }
                                        }, 0);
                                    }
                                }
                            });
                        }
                    }.start();

                }
            }
        } else {
            showTextContent();
        }

        // Navigation is refreshed before the listener is told, and the listener receives the
        // shared wordInfo just filled in.
        updateNavigation();

        if (listener != null) {
            listener.onWordChanged(currentIndex, wordInfo);
        }
    }

    private void showGif(String path) {
        gifView.setVisibility(VISIBLE);
        gifBackground.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
        try {
            // A file that fails to decode as a GIF drops back to the text view.
            GifDrawable gifDrawable = new GifDrawable(path);
            // The corner radius is given as 23 dp and converted to pixels for the drawable.
            gifDrawable.setCornerRadius(DensityUtils.dip2px(23.0F));
            gifView.setImageDrawable(gifDrawable);
            gifDrawable.start();
        } catch (IOException e) {
            e.printStackTrace();
            showTextContent();
        }
    }

    private void showTextContent() {
        gifView.setVisibility(GONE);
        gifBackground.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
        // In the fallback the word's firstLetter is shown as the main content.
        contentView.setText(wordInfo.firstLetter);
    }

    private void showNextWord() {
        // There is no bounds check here; it relies on updateNavigation hiding the right label at
        // the last index and the left label at index 0.
        currentIndex++;
        currentItem = wordItems.get(currentIndex);
        setWordInfo(currentItem);
    }

    private void showPreviousWord() {
        currentIndex--;
        currentItem = wordItems.get(currentIndex);
        setWordInfo(currentItem);
    }

    private void updateNavigation() {
        // With no list or only one word there is nowhere to go, so both labels are hidden.
        if (wordItems == null || wordItems.size() < 2) {
            leftTextView.setVisibility(GONE);
            rightTextView.setVisibility(GONE);
            return;
        }

        // With three words, index 0 shows only the right label (word 1), index 2 shows only the
        // left label (word 1), and index 1 shows both. Neighbours are parsed into fresh WordDetail
        // objects so the shared wordInfo stays untouched.
        if (currentIndex == 0) {
            leftTextView.setVisibility(GONE);
            rightTextView.setVisibility(VISIBLE);
            VoiceQuestionView.QuestionData nextItem = wordItems.get(currentIndex + 1);
            WordDetail nextWord = new WordDetail();
            nextWord.parseWordJson(nextItem.question);
            rightTextView.setText(nextWord.firstLetter);
        } else if (currentIndex == wordItems.size() - 1) {
            rightTextView.setVisibility(GONE);
            leftTextView.setVisibility(VISIBLE);
            VoiceQuestionView.QuestionData prevItem = wordItems.get(currentIndex - 1);
            WordDetail prevWord = new WordDetail();
            prevWord.parseWordJson(prevItem.question);
            leftTextView.setText(prevWord.firstLetter);
        } else {
            leftTextView.setVisibility(VISIBLE);
            rightTextView.setVisibility(VISIBLE);

            VoiceQuestionView.QuestionData nextItem = wordItems.get(currentIndex + 1);
            WordDetail nextWord = new WordDetail();
            nextWord.parseWordJson(nextItem.question);
            rightTextView.setText(nextWord.firstLetter);

            VoiceQuestionView.QuestionData prevItem = wordItems.get(currentIndex - 1);
            WordDetail prevWord = new WordDetail();
            prevWord.parseWordJson(prevItem.question);
            leftTextView.setText(prevWord.firstLetter);
        }
    }

    private void playAudio(String audioUrl) {
        PlayerService playerService = (PlayerService) BaseApp.getAppContext()
                .getSystemService("player_bus");
        // The player caches the audio as an mp3 named after the encoded URL in the audio cache
        // directory; any failure to build or play the request is only printed.
        File destFile = new File(AudioCache.getCacheDir(),
                UrlUtils.encode(audioUrl) + ".mp3");
        try {
            AudioRequest request = new AudioRequest(true, audioUrl, destFile.getAbsolutePath());
            playerService.play(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, and only the three views registered in onFinishInflate
        // are handled.
        switch (v.getId()) {
            case R.id.left_text :
                showPreviousWord();
                break;
            case R.id.right_text :
                showNextWord();
                break;
            case R.id.word_audio :
                // Plays the audio of the word currently held in wordInfo.
                playAudio(wordInfo.audioUrl);
                break;
        }
    }

    class WordDetailAdapter extends BaseListAdapter<NameValuePair> {

        public WordDetailAdapter(Context context) {
            super(context);
        }

        /**
         * Uses the holder pattern: a row is inflated once, its two text views are cached in the
         * tag, and recycled rows reuse them.
         */
        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            WordDetailHolder holder = null;
            if (view == null) {
                view = View.inflate(NewWordView.this.getContext(), R.layout.layou_newword_detail_item, null);
                holder = new WordDetailHolder();
                holder.titleView = (TextView) view.findViewById(R.id.detail_title);
                holder.textView = (TextView) view.findViewById(com.cyvorio.dotread.R.id.detail_text);
                view.setTag(holder);
            } else {
                holder = (WordDetailHolder) view.getTag();
            }

            NameValuePair item = getItem(pos);
            // Each detail entry shows its name followed by a full-width colon, with its value in
            // the second text view.
            holder.titleView.setText(item.getName() + "：");
            holder.textView.setText(item.getValue());

            return view;
        }
    }

    class WordDetailHolder {
        public TextView titleView;
        public TextView textView;
    }

    public void setOnWordChangedListener(OnWordChangedListener listener) {
        this.listener  = listener;
    }

    /**
     * Fired at the end of every setWordInfo with the new index and the shared, just-parsed word
     * detail.
     */
    public interface OnWordChangedListener {
        void onWordChanged(int index, WordDetail word);
    }
}
