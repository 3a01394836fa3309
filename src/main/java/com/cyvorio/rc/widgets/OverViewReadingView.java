/*
 * Builds one reading-passage card for an answer overview. The constructor inflates the item layout
 * and caches its views. bindQuestion then fills in the passage's label, cover image, title,
 * difficulty and times, and appends one OverViewView per sub-question into a FlowLayout. One click
 * listener is shared by the passage panel and every sub-question icon, so the caller tells them
 * apart by the view's tag.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class OverViewReadingView extends RelativeLayout{

    private ImageView bgImage;
    private ImageView labelImage;
    private TextView questionName;
    private TextView questionLevel;
    private TextView readTime;
    private TextView useTime;
    private RelativeLayout readingPanel;
    private FlowLayout subQuestions;

    public OverViewReadingView(Context context) {
        this(context, null);
    }

    public OverViewReadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverViewReadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.reading_overview_itemlayout, this);
        readingPanel = (RelativeLayout) findViewById(R.id.reading_panel);
        bgImage = (ImageView) findViewById(com.cyvorio.dotread.R.id.img_bg);
        labelImage = (ImageView) findViewById(com.cyvorio.dotread.R.id.img_label);
        questionName = (TextView) findViewById(R.id.reading_question_name);
        questionLevel= (TextView) findViewById(R.id.reading_question_level);
        readTime= (TextView) findViewById(R.id.reading_question_read_time);
        useTime= (TextView) findViewById(R.id.reading_question_use_time);
        subQuestions = (FlowLayout) findViewById(R.id.reading_sub_questions);
        // The FlowLayout gets a row count of 6 before any sub-question views are added to it.
        subQuestions.setRowCount(6);
    }

    public void bindQuestion(Question question, int beginIndex, View.OnClickListener onClickListener){
        // readingTag picks the label drawable: 1, 2 and 3 each map to their own label. Any other
        // value hides the label, and nothing in this method makes it visible again.
        if(question.readingTag == 1){
            labelImage.setImageResource(com.cyvorio.dotread.R.drawable.label_reading_article_sync);
        }else if (question.readingTag == 3){
            labelImage.setImageResource(com.cyvorio.dotread.R.drawable.label_reading_article_carful_selected);
        }else if(question.readingTag == 2){
            labelImage.setImageResource(com.cyvorio.dotread.R.drawable.label_reading_article_outside_class);
        }else{
            labelImage.setVisibility(GONE);
        }
        // Loads readingPicture into bgImage through a displayer given 8dp converted to pixels,
        // which rounds the image's corners.
        ImageLoader.getInstance().loadImage(question.readingPicture,
                new RoundedImageDisplayer(bgImage, DensityUtils.dip2px(8.0F)), 0, null);   //读取图片
        questionName.setText("《"+question.readingTitle+"》");   //描述
        questionLevel.setText("综合难度："+question.readingDifficulty);
        // Both times are divided by 1000 into whole seconds before formatting. For example, 95500
        // becomes 95 and the remainder is dropped.
        readTime.setText("阅读时间：" + TimeFormatUtils.formatTime((int) (question.readingTime / 1000L)));
        useTime.setText("答题时间：" + TimeFormatUtils.formatTime((int) (question.answerTime / 1000L)));
        // Tag 1 identifies a click on the passage panel itself, as opposed to the numbered
        // sub-question icons.
        readingPanel.setTag(1);
        readingPanel.setOnClickListener(onClickListener);
        // subQuestions must not be null, and an empty list adds no icons. Views are only appended
        // here, so each call to bindQuestion adds its own set of sub-question views.
        List<Question> subQues = question.subQuestions;
        for(int i=0 ; i<subQues.size() ; i++){
            OverViewView overViewView = new OverViewView(getContext());
            // beginIndex is the offset for the icon tag. With beginIndex 5, the third sub-question
            // displays "3" and is tagged 8.
            overViewView.setPreQuestionCount(beginIndex);
            overViewView.setFromReading(true);
            overViewView.bindAnswer(subQues.get(i), i+1);
            overViewView.setIconListener(onClickListener);
            subQuestions.addView(overViewView);
        }
    }
}
