/*
 * Shows one new-word item: the word, its spelled form with parts colored by score, a score label,
 * an audio player and an audio block in questionView. Both bind methods parse the question text
 * into a WordDetail and pass it to showWord. onQuestionIconClick also binds the Question's source
 * data and stores the bean. The detail tap later hands that bean and the stored key to the
 * item-click listener.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsabex.framework.http.NameValuePair;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.WordDetail;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.base.utils.ColorUtils;
import com.cyvorio.rc.commons.dialog.PinyinToneConverter;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.MiniAudioView;

import org.greenrobot.eventbus.Subscribe;

public class HWNewWordQuestionView extends FrameLayout implements OverviewItemListener {

    private TextView detailView;

    private TextView wordSpellView;

    private TextView wordContentView;

    private TextView scoreView;

    /**
     * The WordDetail shown last; showWord reads the spelled form from it after assigning it.
     */
    private WordDetail wordData;

    private QuestionTextView questionView;

    private MiniAudioView audioView;

    private Question questionBean;

    private String questionKey;

    private HomeworkOverviewAdapter.ItemClickListener itemClickListener;

    boolean fillAnswer = true;

    public HWNewWordQuestionView(@NonNull Context context) {
        super(context);
        initView();
    }

    public HWNewWordQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public void setIsFillAnswer(boolean fillAnswer) {
        this.fillAnswer = fillAnswer;
    }

    @Subscribe
    private void initView() {
        View view = View.inflate(getContext(), R.layout.hw_question_newword, null);
        addView(view);
        questionView = (QuestionTextView) view.findViewById(com.cyvorio.dotread.R.id.question_content);
        audioView = (MiniAudioView) view.findViewById(R.id.miniAudioView);
        detailView = (TextView) view.findViewById(R.id.word_detail);
        wordSpellView = (TextView) view.findViewById(R.id.word_spell);
        wordContentView = (TextView) view.findViewById(R.id.word_content);
        scoreView = (TextView) view.findViewById(R.id.answer_score);

        // Passes the bean and key stored by the last bind; the listener must be set before any
        // tap.
        detailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(questionBean, questionKey);

            }
        });
    }

    @Override
    public void onQuestionIconClick(View view, Question questionBean, String yhdXml) {
        this.questionKey = yhdXml;
        this.questionBean = questionBean;
        WordDetail detail = new WordDetail();
        detail.parseWordJson(questionBean.question);
        detail.bindWordSource(questionBean);
        showWord(detail);
    }

    /**
     * Only the key is stored. questionBean keeps its value from the last Question bind, and
     * bindWordSource is not called.
     */
    @Override
    public void onReadingItemClick(View view, Question2 questionBean, String yhdXml) {
        this.questionKey = yhdXml;
        WordDetail detail = new WordDetail();
        detail.parseWordJson(questionBean.question);
        showWord(detail);
    }

    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void showWord(WordDetail data) {
        wordData = data;
        wordContentView.setText(data.firstLetter);
        // sourceCount sets the color of the word and both the text and the color of the score.
        wordContentView.setTextColor(ColorUtils.getScoreColor(data.sourceCount));
        scoreView.setText(ColorUtils.getScoreText(data.sourceCount));
        scoreView.setTextColor(ColorUtils.getScoreColor(data.sourceCount));

        // Without sourceItems, the spelled form is shown without colored parts.
        if (data.sourceItems != null) {
            SpannableString spanSpell = new SpannableString(wordData.spellNote);
            // Matching runs on the string from removeToneMarks while the spans go on spellNote, so
            // offsets line up only when both strings have the same length.
            String unMarkStr = PinyinToneConverter.getInstance().removeToneMarks(wordData.spellNote);
            for (int i = 0; i < data.sourceItems.size(); i++) {
                NameValuePair item = data.sourceItems.get(i);
                String target = item.getName();
                // Each item's value must be an integer string; a non-number throws
                // NumberFormatException, which this method does not catch.
                int index = Integer.parseInt(item.getValue());
                if (unMarkStr.contains(target)) {
                    ForegroundColorSpan fColor = new ForegroundColorSpan(ColorUtils.getScoreColor(index));
                    // Only the first occurrence is colored: with target "ao" found at index 1, the
                    // span covers offsets 1 to 3 of spellNote. An item that overlaps an earlier
                    // one adds another span over the same characters.
                    int start = unMarkStr.indexOf(target);
                    int end = unMarkStr.indexOf(target) + target.length();
                    spanSpell.setSpan(fColor, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            wordSpellView.setText(spanSpell);
        } else {
            wordSpellView.setText(wordData.spellNote);
        }
        audioView.setData(data.sourceName);
        // Markup of three blocks: a left-aligned paragraph start with margin 24, an audio block
        // whose src is audioUrl, and a paragraph end. It is rendered into questionView with
        // default builder settings.
        String timuText = "#{\"type\":\"para_begin\",\"style\":\"chinese_audio\",\"align\":\"left\",\"margin\":24}"
                + "##{\"type\":\"audio\",\"src\":\""
                + data.audioUrl + "\"}"
                + "##{\"type\":\"para_end\"}#";
        questionView.getBuilder(timuText).build();
    }
}
