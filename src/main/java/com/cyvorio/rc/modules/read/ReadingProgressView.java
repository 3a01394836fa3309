/*
 * Builds three stacked horizontal rows for a short list of Question articles: cover cards, name
 * panes, and a progress track of circles joined by lines. bindArticles clears and rebuilds all
 * three rows on each call. The cover and name rows share one weighted LayoutParams, so every card
 * gets an equal share of the width. cardSize, derived from the screen width and the article count,
 * sets the first circle's offset and each line's length so the track lines up under the cards.
 * readingFlag chooses the text colors, the track icons and colors, and whether a card is
 * clickable.
 */
package com.cyvorio.rc.modules.read;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.commons.widgets.BorderedRoundImageDisplayer;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class ReadingProgressView extends LinearLayout {

    private int screenWidth;

    private LinearLayout coverRow;
    private LinearLayout progressRow;
    private LinearLayout nameRow;

    public ReadingProgressView(Context context) {
        super(context);
        initViews();
    }

    public ReadingProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReadingProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        screenWidth = DensityUtils.getScreenWidth((Activity) getContext());
        setOrientation(VERTICAL);
        coverRow = new LinearLayout(getContext());
        LayoutParams coverParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        coverParams.setMargins(0, DensityUtils.dip2px(12.0f), 0, 0);
        coverRow.setLayoutParams(coverParams);
        addView(coverRow);

        nameRow = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtils.dip2px(2.0f), 0, 0);
        nameRow.setLayoutParams(layoutParams);
        addView(nameRow);

        progressRow = new LinearLayout(getContext());
        // The progress row has a fixed 20dp height with bottom gravity, so the circles and lines
        // line up along its bottom edge.
        LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(20.0f));
        progressParams.setMargins(0, DensityUtils.dip2px(13.0f), 0, 0);
        progressRow.setGravity(Gravity.BOTTOM);
        progressRow.setLayoutParams(progressParams);
        addView(progressRow);

    }

    public void bindArticles(List<Question> articles, ArticleClickListener listener) {
        // A null or empty list only hides the view and returns, leaving earlier children in place.
        if (articles == null || articles.size() == 0) {
            setVisibility(GONE);
            return;
        }
        coverRow.removeAllViews();
        nameRow.removeAllViews();
        progressRow.removeAllViews();

        // Sizes are only set for one to three articles; with four or more, cardSize stays 0, so
        // the first circle gets no offset and lines have zero width. For example, with a 1080px
        // screen at density 3 and two articles: (1080 - 90) / 4 = 247, so the first circle sits
        // 247px in and each line is 494px long.
        int cardSize = 0;
        if (articles.size() == 1) {
            cardSize = (screenWidth - DensityUtils.dip2px(15.0f)) / 2;
        } else if (articles.size() == 2) {
            cardSize = (screenWidth - DensityUtils.dip2px(30.0f)) / 4;
        } else if (articles.size() == 3) {
            cardSize = (screenWidth - DensityUtils.dip2px(45.0f)) / 6;
        }

        // Width 0 with weight 1 splits the row equally. The one instance is shared by every card
        // and name pane and is never changed afterwards.
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        coverParams.weight = 1;
        for (int i = 0; i < articles.size(); i++) {
            Question article = articles.get(i);

            View item = View.inflate(getContext(), R.layout.layout_item_reading_article_card, null);
            ImageView coverImg = (ImageView) item.findViewById(com.cyvorio.dotread.R.id.img_bg);
            coverImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageView labelImg = (ImageView) item.findViewById(com.cyvorio.dotread.R.id.img_label);
            // readingTag values 1, 3 and 2 each pick a label image; any other value hides the
            // label.
            if (article.readingTag == 1) {
                labelImg.setImageResource(com.cyvorio.dotread.R.drawable.label_reading_article_sync);
            } else if (article.readingTag == 3) {
                labelImg.setImageResource(com.cyvorio.dotread.R.drawable.label_reading_article_carful_selected);
            } else if (article.readingTag == 2) {
                labelImg.setImageResource(com.cyvorio.dotread.R.drawable.label_reading_article_outside_class);
            } else {
                labelImg.setVisibility(GONE);
            }

            ImageLoader.getInstance().loadImage(article.readingPicture, new BorderedRoundImageDisplayer(
                            coverImg, DensityUtils.dip2px(8.0f), Color.parseColor("#a4bbd1"), DensityUtils.dip2px(0.5f)), 0, null);
            item.setLayoutParams(coverParams);
            coverRow.addView(item);

            View namePane = View.inflate(getContext(), R.layout.layout_item_reading_name, null);
            TextView title = (TextView) namePane.findViewById(R.id.text0);
            TextView subTitle = (TextView) namePane.findViewById(com.cyvorio.dotread.R.id.text1);
            namePane.setLayoutParams(coverParams);
            // Only readingFlag 1 makes a card clickable. The listener must be non-null when any
            // article has flag 1, and because it stores one article, every such card reports the
            // flag-1 article that was set last.
            if (article.readingFlag == 1) {
                title.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_5ebaff));
                subTitle.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_5ebaff));
                listener.setArticle(article);
                item.setOnClickListener(listener);
            } else if (article.readingFlag == 0) {
                title.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_7f4F6171));
                subTitle.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_7f4F6171));
            } else {
                title.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_4F6171));
                subTitle.setTextColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_4F6171));
            }
            // Prepends only the opening book-title bracket to the title.
            title.setText("\u300a" + article.readingTitle);

            nameRow.addView(namePane);

            // The first article gets a lone circle indented by cardSize, roughly half a card's
            // width. Each later article gets a line of 2 × cardSize, roughly one card's width,
            // followed by its circle.
            if (i == 0) {
                ImageView circle = new ImageView(getContext());
                LayoutParams pointParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pointParams.setMargins(cardSize, 0, 0, 0);
                circle.setLayoutParams(pointParams);
                if (article.readingFlag == 0) {
                    circle.setImageResource(R.drawable.bg_corner_15_e9edf1);
                } else if (article.readingFlag == 1) {
                    circle.setImageResource(R.drawable.icon_reading_current_underway);
                } else {
                    circle.setImageResource(R.drawable.icon_reading_had_finish);
                }

                progressRow.addView(circle);
            } else {
                View line = new View(getContext());
                LayoutParams lineParams = new LayoutParams(cardSize * 2, DensityUtils.dip2px(3.0f));
                // The 6dp bottom margin lifts the line off the row's bottom edge, where the
                // circles are aligned.
                lineParams.setMargins(0, 0, 0, DensityUtils.dip2px(6.0f));
                line.setLayoutParams(lineParams);
                line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_main));

                ImageView circle = new ImageView(getContext());
                circle.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                if (article.readingFlag == 0) {
                    line.setBackgroundColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_e9edf1));
                    circle.setImageResource(R.drawable.bg_corner_15_e9edf1);
                } else if (article.readingFlag == 1) {
                    line.setBackgroundColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_5ebaff));
                    circle.setImageResource(R.drawable.icon_reading_current_underway);
                } else {
                    line.setBackgroundColor(ContextCompat.getColor(getContext(), com.cyvorio.dotread.R.color.color_5ebaff));
                    circle.setImageResource(R.drawable.icon_reading_had_finish);
                }
                progressRow.addView(line);
                progressRow.addView(circle);

            }
        }
    }

    /**
     * Subclasses implement onArticleClick; onClick forwards the clicked view together with the
     * article stored through setArticle, which may be null if it was never set.
     */
    static public abstract class ArticleClickListener implements OnClickListener {

        private Question article;

        public void setArticle(Question article) {
            this.article = article;
        }

        public Question getArticle() {
            return article;
        }

        @Override
        public void onClick(View view) {
            onArticleClick(view, getArticle());
        }

        public abstract void onArticleClick(View v, Question article);
    }
}
