/*
 * Display-only page that introduces a reading article before its questions. The constructor
 * inflates the layout and finds its views. createView fills the label image, the heading texts,
 * the background image and the article body from ArticleData. The page takes no input, so the
 * answer methods return fixed values: validate gives false, isCorrect gives true, the answer is
 * empty and the builder is null.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.BorderedRoundImageDisplayer;

/**
 * 阅读文章展示
 */
public class ReadingArticleView extends RelativeLayout implements AnswerableQuestion<ReadingArticleView.ArticleData> {

    public static class ArticleData {
        /**
         * 文章内容
         */
        public String content;
        /**
         * 文章名字
         */
        public String title;
        /**
         * 文章的题数
         */
        public int blankCount;
        /**
         * 文章位次，从0开始
         */
        public int index;

        public String imageUrl;
        /**
         * 标签类型，1 同步顺序阅览 ,2 课外必看阅览 3 精品选修阅览
         */
        public int labelType;

        public String bgUrl;
    }

    private ArticleData data;

    /**
     * Only stored by setIsInit and read by isInitialized; nothing else in this class changes it.
     */
    private boolean initialized;

    private QuestionTextView textView;

    private ImageView bgImage;

    private ImageView labelImage;
    private TextView numberText;

    private TextView descText;

    private AnswerableQuestion.OnIndexChangeListener indexListener;

    /**
     * Switches the headings to correction mode; setIsRevise has to be called before createView to
     * take effect.
     */
    private boolean revise =false;

    public ReadingArticleView(Context context) {
        super(context);
        initView(context);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setIsInit(boolean init) {
        initialized = init;
    }

    @Override
    public void attachView(View contentView) {

    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return null;
    }
    
    public void setIsRevise(boolean isRevise){
        revise = isRevise;
    }

    @Override
    public View createView(ArticleData data) {
        this.data = data;
        // Fires only if the listener was set before this call, reporting index -1 with showNext
        // true.
        if (indexListener != null) {
            indexListener.onIndexChanged(-1, 0, true);
        }
        setLabelImage(data.labelType, labelImage);
        // In correction mode the description shows how many questions need correcting, so
        // blankCount 3 gives 需要订正3题, and the number text shows the title. Otherwise the number
        // text shows the 1-based position, so index 0 gives 第 1 篇.
        if(revise) {
            descText.setText("需要订正" + data.blankCount + "题");
            numberText.setText("《" + data.title +" 》");
        } else {
            descText.setText("阅读短文《" + data.title + " 》, 并回答问题");
            numberText.setText("第 "+(data.index + 1) + " 篇");
        }
        // Loads imageUrl into bgImage through a displayer that draws 6 dp rounded corners and a
        // 0.5 dp border in the given colour.
        ImageLoader.getInstance().loadImage(data.imageUrl, new BorderedRoundImageDisplayer(bgImage,
                DensityUtils.dip2px(6.0f), Integer.valueOf(Color.parseColor("#a4bbd1")), DensityUtils.dip2px(0.5f)), 0, null);
        textView.getBuilder(data.content).build();
        return this;
    }

    @Override
    public boolean isAnswered() {
        return false;
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    public boolean isCorrect() {
        return true;
    }

    @Override
    public String getAnswer() {
        return "";
    }

    @Override
    public void setResult(String answer, boolean correct) {

    }

    @Override
    public void reset() {

    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setIndexChangeListener(OnIndexChangeListener listener) {
        indexListener = listener;
    }

    @Override
    public void setNextClickListener(OnNextClickListener listener) {

    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_reading_browse_article, this);
        textView = (QuestionTextView) findViewById(R.id.article_content);
        bgImage =  (ImageView) findViewById(R.id.img_bg);
        labelImage = (ImageView) findViewById(R.id.img_label);
        numberText = (TextView) findViewById(R.id.article_number);
        descText = (TextView) findViewById(R.id.article_desc);
    }

    /**
     * Maps labelType 1, 2 and 3 to their label drawables; any other value leaves the image as it
     * was.
     */
    private void setLabelImage(int labelType, ImageView labelImage) {
        if (labelImage != null) {
            switch (labelType) {
                case 1:
                    labelImage.setImageResource(R.drawable.label_reading_article_sync);
                    break;
                case 2:
                    labelImage.setImageResource(R.drawable.label_reading_article_outside_class);
                    break;
                case 3:
                    labelImage.setImageResource(R.drawable.label_reading_article_carful_selected);
                    break;
            }
        }
    }
}
