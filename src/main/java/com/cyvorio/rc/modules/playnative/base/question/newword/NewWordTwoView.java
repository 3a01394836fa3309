/*
 * A word card that shows a character's radical, structure and stroke count in dedicated fields and
 * lists any remaining detail pairs. setWordInfo first lets the base class fill the spelling and
 * first letter, then sorts each detail pair by its label. Unrecognized labels go to an inner
 * adapter that renders title and value rows.
 */
package com.cyvorio.rc.modules.playnative.base.question.newword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.framework.app.widget.AccuracListView;
import com.solsabex.framework.http.NameValuePair;
import com.cyvorio.rc.base.bean.WordDetail;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

public class NewWordTwoView extends NewWordBaseView {

    private TextView radicalView;
    private TextView structureView;
    private TextView strokeView;
    private AccuracListView detailList;

    public NewWordTwoView(Context context) {
        super(context);
    }

    public NewWordTwoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewWordTwoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        spellView = (TextView) findViewById(R.id.word_spell);
        detailList = (AccuracListView) findViewById(R.id.word_detail);
        contentView = (TextView) findViewById(R.id.word_content);
        radicalView = (TextView) findViewById(R.id.tv_bs);
        structureView = (TextView) findViewById(R.id.tv_jg);
        strokeView = (TextView) findViewById(R.id.tv_bh);
        applyTypeface();
    }

    @Override
    public void setWordInfo(WordDetail wordDetail) {
        super.setWordInfo(wordDetail);
        // With null details the three fields and the list keep whatever they showed before.
        if (wordInfo.details != null) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            for (int i = 0; i < wordInfo.details.size(); i++) {
                NameValuePair pair = wordInfo.details.get(i);
                // Labels must match exactly. The radical keeps only the first character of its
                // value, e.g. "口部" shows as "部首 口", so an empty value makes substring throw.
                // Strokes "8" show as "8 画".
                if (pair.getName().equals("部首")) {
                    radicalView.setText("部首 " + pair.getValue().substring(0, 1));
                } else if (pair.getName().equals("结构")) {
                    structureView.setText(pair.getValue());
                } else if (pair.getName().equals("笔画")) {
                    strokeView.setText(pair.getValue() + " 画");
                } else {
                    list.add(pair);
                }
            }
            // A new adapter is built on every call, so the list only ever holds this word's
            // leftover pairs.
            DetailAdapter adapter = new DetailAdapter(getContext());
            adapter.setItems(list);
            detailList.setAdapter(adapter);
        }
    }

    /**
     * Recycles row views through a DetailHolder stored in the view's tag. Each row shows the pair
     * name followed by a full-width colon, then its value.
     */
    class DetailAdapter extends SingleTypeAdapter<NameValuePair> {

        public DetailAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            DetailHolder holder = null;
            if (convertView == null) {
                view = View.inflate(NewWordTwoView.this.getContext(), R.layout.layou_newword_detail_item, null);
                holder = new DetailHolder();
                holder.titleText = (TextView) view.findViewById(R.id.detail_title);
                holder.contentText = (TextView) view.findViewById(com.cyvorio.dotread.R.id.detail_text);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (DetailHolder) view.getTag();
            }
            NameValuePair pair = getItem(position);
            holder.titleText.setText(pair.getName() + "：");
            holder.contentText.setText(pair.getValue());
            return view;
        }
    }

    /**
     * Caches a row's two text views so rebinding a recycled row skips findViewById.
     */
    class DetailHolder {
        public TextView titleText;
        public TextView contentText;
    }
}
