/*
 * A list adapter for a dialogue of recorded English sentences that shows each QuestionNode either
 * as a recording row or as a text row. Nodes with selected set, and null items, use the recording
 * view type; all others use the text type, and the two types are recycled separately. Recording
 * rows pass their record state up to an EnglishVoiceListView parent. Text rows show the Chinese
 * line, and when an appraise is present they also show a banded score icon and the English text
 * coloured by the per-range scores in colorNote.
 */
package com.cyvorio.rc.modules.playnative.base.choice;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.question.QuestionNode;
import com.cyvorio.rc.modules.homework.overview.HWEnAudioQuestionView;
import com.cyvorio.rc.modules.playnative.base.question.EnglishVoiceListView;
import com.cyvorio.rc.modules.playnative.base.question.EnglishVoiceSubView;
import com.cyvorio.rc.student.pk.R;

/**
 * 英语录音题解析
 */

public class EnglishVoiceAnswerAdapter extends BaseListAdapter<QuestionNode> {

    /**
     * These ids must be 0 and 1, because getViewTypeCount returns 2 and every view type must be
     * below that count.
     */
    private final int textType = 0;
    private final int voiceType = 1;

    public EnglishVoiceAnswerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        //判断当前位置
        QuestionNode node = getItem(position);
        if (node != null) {
            if (node.selected) {
                return voiceType;
            }
            return textType;
        }
        // A null item is reported as the voice type, and createVoiceView then passes that null to
        // setData.
        return voiceType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        switch (getItemViewType(position)) {
            case textType:
                view = createTextView(position, convertView);
                break;
            case voiceType:
                view = createVoiceView(position, convertView, parent);
                break;
            default:
                view = createTextView(position, convertView);
        }
        return view;
    }

    private View createVoiceView(int position, View convertView, final ViewGroup parent) {
        VoiceViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.question_english_voice_response_item, null);
            holder = new VoiceViewHolder();
            // The root of the inflated layout is itself the EnglishVoiceSubView.
            holder.voiceView = (EnglishVoiceSubView) view;
            view.setTag(holder);
        } else {
            holder = (VoiceViewHolder) view.getTag();
        }

        QuestionNode node = getItem(position);
        holder.voiceView.setData(node);
        holder.voiceView.setIndex(position, getCount());
        // A new listener is set on every bind. It forwards the state to markItemAnswered with
        // false, but only when the parent is an EnglishVoiceListView.
        holder.voiceView.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onRecordStateChanged(int recordState) {
                if (parent instanceof EnglishVoiceListView) {
                    ((EnglishVoiceListView) parent).markItemAnswered(recordState, false);
                }
            }
        });

        return view;
    }

    private View createTextView(int position, View convertView) {
        VoiceViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.question_english_voice_text_item, null);
            holder = new VoiceViewHolder();
            holder.englishText = (TextView) view.findViewById(R.id.tv_question_english_content);
            holder.chineseText = (TextView) view.findViewById(R.id.tv_question_chinese_content);
            holder.scoreIcon = (ImageView) view.findViewById(R.id.iv_score);
            view.setTag(holder);
        } else {
            holder = (VoiceViewHolder) view.getTag();
        }

        QuestionNode node = getItem(position);
        if (node != null) {
            QuestionNode.DialogueRole role = node.role;
            holder.chineseText.setText(role.chineseText);
            if (TextUtils.isEmpty(node.appraise)) {
                holder.scoreIcon.setVisibility(View.GONE);
                holder.englishText.setText(role.englishRead);
                // A line with no appraise is fully opaque only when it is first or follows a
                // scored line. For example, nodes scored, scored, unscored, unscored get alphas 1,
                // 1, 1 and 0.4.
                if (position > 0) {
                    QuestionNode preNode = getItem(position - 1);
                    if (!TextUtils.isEmpty(preNode.appraise)) {
                        holder.chineseText.setAlpha(1f);
                        holder.englishText.setAlpha(1f);
                    } else {
                        holder.chineseText.setAlpha(0.4f);
                        holder.englishText.setAlpha(0.4f);
                    }
                } else {
                    holder.chineseText.setAlpha(1f);
                    holder.englishText.setAlpha(1f);
                }
            } else {
                holder.chineseText.setAlpha(1f);
                holder.englishText.setAlpha(1f);
                holder.scoreIcon.setVisibility(View.VISIBLE);
                //整句评分 0-100
                if (node.score > 90) {//良好
                    holder.scoreIcon.setImageResource(R.drawable.icon_voice_score_good);
                } else if (node.score > 80) {//一般
                    holder.scoreIcon.setImageResource(R.drawable.icon_voice_score_fine);
                } else if (node.score > 55) {//一般
                    holder.scoreIcon.setImageResource(R.drawable.icon_voice_score_pass);
                } else {//不合格
                    holder.scoreIcon.setImageResource(R.drawable.icon_voice_score_unpass);
                }
                highlightText(holder.englishText, role.englishRead, node.colorNote);
            }
        }
        return view;
    }

    /**
     * Colours ranges of style, the English sentence passed in, with the colour that ScoreList
     * gives for each item's score. When style is empty, no text is set and the TextView keeps what
     * it had.
     */
    private void highlightText(TextView textView, String style, String scoreNote) {
        HWEnAudioQuestionView.ScoreList scoreList = new HWEnAudioQuestionView.ScoreList(scoreNote);
        SpannableStringBuilder string = new SpannableStringBuilder(style);
        if (!TextUtils.isEmpty(style)) {
            for (int i = 0; i < scoreList.items.size(); i++) {
                // endIndex is inclusive, so the span ends at endIndex + 1, and a range that would
                // pass the text length is skipped. For example, with "Hello" (length 5) a range
                // 0–4 spans 0 to 5 and is kept, but a range 0–5 is skipped.
                if (scoreList.items.get(i).endIndex > style.length() || scoreList.items.get(i).endIndex + 1 > style.length()) {
                    continue;
                }
                string.setSpan(new ForegroundColorSpan(scoreList.getColor(scoreList.items.get(i).score)),
                        scoreList.items.get(i).beginIndex, scoreList.items.get(i).endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(string);
        }
    }

    /**
     * One holder type serves both layouts: text rows fill the two TextViews and scoreIcon, while
     * recording rows fill only voiceView.
     */
    private class VoiceViewHolder {
        TextView chineseText;
        TextView englishText;
        ImageView scoreIcon;
        EnglishVoiceSubView voiceView;
    }

    /**
     * The recording row calls this with its record state, and the adapter passes that state on to
     * the list.
     */
    public interface RecordStateListener {
        void onRecordStateChanged(int recordState);
    }
}
