/*
 * Backs the personalized-homework question list: each row draws a Question's rich text with a
 * QuestionTextView and shows a CheckBox for whether the question is locked. getView gives the
 * builder a fresh BlockFactory that swaps in custom blocks for blanks, paragraph starts and
 * pinyin-annotated text. It then builds the view at a page width derived from the screen.
 */
package com.cyvorio.rc.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.TextBlock;
import com.solsabex.coretext.model.Units;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 个性化作业的题目列表数据适配器
 */
public class QuestionAdapter extends BaseListAdapter<Question> {

    private List<Question> questions = new ArrayList<Question>();

    public QuestionAdapter(Context context) {
        super(context);
    }

    public static class ViewHolder {
        public QuestionTextView questionView;
        public CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.hw_personalized_question_item, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.question_checkbox);
            holder.questionView = (QuestionTextView) convertView.findViewById(R.id.question_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Question item = getItem(position);
        // This is the screen width in pixels. The page width given to the builder is this minus
        // 40dp, for example 1080px minus 120px when one dp is 3px.
        int deviceWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        holder.questionView.getBuilder(item.question).setBlockFactory(new BlockFactory() {
            @Override
            protected <T extends Block> T createBlock(TextBuilder structure, String type, String value) {
                // Blank tokens become BlankCoreText, whose setX centers a blank that sits alone on
                // its line (MONOPOLY alignment) when it is placed at column 0. On a 960px page a
                // 200px blank lands at x=380 instead of 0, and any other placement passes through
                // unchanged.
                if ("blank".equals(type)) {
                    return (T) new BlankCoreText(structure, value) {
                        @Override
                        public void setX(int x) {
                            // 独占一行的空在第一列时居中显示
                            super.setX((getAlignStyle() == Block.AlignStyle.Style_MONOPOLY && x == 0)
                                    ? ((getTextEnv().getPageWidth() - getWidth()) / 2) : x);
                        }
                    };
                } else if ("para_begin".equals(type)) {
                    // Paragraph-start tokens get a DefaultStyleBlock, and every other type falls
                    // back to the base factory.
                    return (T) new DefaultStyleBlock(structure, value);
                }
                return super.createBlock(structure, type, value);
            }

            @Override
            public TextBlock createTextBlock(TextBuilder structure, String value) {
                return new TextBlock(structure, value) {
                    @Override
                    public int getMarginLeft() {
                        // Text blocks that carry non-empty pinyin get 5dp of margin on each side,
                        // so annotated characters are spaced apart, while plain text keeps the
                        // default margins.
                        return (word != null && !TextUtils.isEmpty(word.pinyin))
                                ? Units.ONE_DP * 5 : super.getMarginLeft();
                    }

                    @Override
                    public int getMarginRight() {
                        return (word != null && !TextUtils.isEmpty(word.pinyin))
                                ? Units.ONE_DP * 5 : super.getMarginRight();
                    }
                };
            }
        }).setPageWidth(deviceWidth - Units.ONE_DP * 40)
                .setEditable(true).build();
        // The checked state is reset from the current item's isLocked on every bind, so a recycled
        // row never keeps the previous question's state.
        holder.checkBox.setChecked(item.isLocked);
        return convertView;
    }
}
