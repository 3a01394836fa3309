/*
 * Measures and draws plain text for the page. The builder makes one TextBlock per run, and layout
 * calls split to turn that run into child blocks, one per piece, each holding its own copy of the
 * layout paint. A child's size comes from its text and, when set, a pinyin line above it at 0.6 of
 * the text size. Children come from the block factory, so a factory may return a subclass that
 * overrides drawText or drawPinyin.
 */
package com.solsabex.coretext.blocks;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.model.CharUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of text. The page splits it into one child block a word (a CJK character, a Latin word with
 * its trailing spaces, or a mark), so that lines break between words; each child draws its word and,
 * above it, its pinyin when it has one.
 */
public class TextBlock extends Block {

    public static class Word {
        public String text;
        public String pinyin;

        public Word(String text, String pinyin) {
            this.text = text;
            this.pinyin = pinyin;
        }
    }

    protected Word word;

    private Paint mPaint;

    public TextBlock(TextBuilder builder, String raw) {
        super(builder, raw);
        // Until split, the whole run is one word with no pinyin.
        word = new Word(raw, null);
    }

    public Word getWord() {
        return word;
    }

    /**
     * Splits this run into word blocks drawn with a copy of paint.
     */
    public List<TextBlock> split(Paint paint) {
        List<TextBlock> children = new ArrayList<TextBlock>();
        String text = word == null ? null : word.text;
        if (TextUtils.isEmpty(text)) {
            return children;
        }
        int i = 0;
        while (i < text.length()) {
            int end = i + 1;
            char c = text.charAt(i);
            if (isWordChar(c)) {
                while (end < text.length() && isWordChar(text.charAt(end))) {
                    end++;
                }
            }
            while (end < text.length() && text.charAt(end) == ' ') {
                end++;
            }
            children.add(buildChildBlock(getTextEnv(), paint, new Word(text.substring(i, end), null)));
            i = end;
        }
        return children;
    }

    private static boolean isWordChar(char c) {
        // Chinese characters are excluded so that each one becomes its own piece and lines can
        // break between them.
        return !CharUtils.isChinese(c) && (Character.isLetterOrDigit(c) || c == '\'' || c == '-');
    }

    protected TextBlock buildChildBlock(TextBuilder builder, Paint paint, Word wordInfo) {
        // The factory must return a non-null block here, because word and paint are set on the
        // result.
        TextBlock child = builder.getBlockFactory().createTextBlock(builder, wordInfo.text);
        child.word = wordInfo;
        // The paint is copied, so later changes to the caller's paint do not reach this child.
        child.mPaint = new Paint(paint);
        return child;
    }

    private Paint getPaint() {
        if (mPaint == null) {
            // A block that got no paint from split falls back to the environment's font size and
            // text colour, without the layout's bold setting.
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setTextSize(getTextEnv().getFontSize());
            mPaint.setColor(getTextEnv().getTextColor());
        }
        return mPaint;
    }

    private int getPinyinHeight() {
        if (word == null || TextUtils.isEmpty(word.pinyin)) {
            return 0;
        }
        // The pinyin band is 0.6 of the text size, rounded up, so 30 px text gives an 18 px band.
        return (int) Math.ceil(getPaint().getTextSize() * 0.6f);
    }

    @Override
    public int getWidth() {
        if (word == null || word.text == null) {
            return 0;
        }
        float width = getPaint().measureText(word.text);
        if (!TextUtils.isEmpty(word.pinyin)) {
            Paint pinyinPaint = new Paint(getPaint());
            pinyinPaint.setTextSize(getPinyinHeight());
            // The block is as wide as the wider of its word and its pinyin.
            width = Math.max(width, pinyinPaint.measureText(word.pinyin));
        }
        return (int) Math.ceil(width);
    }

    @Override
    public int getHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent) + getPinyinHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (word == null || word.text == null) {
            return;
        }
        Paint paint = getPaint();
        int textColor = paint.getColor();
        int pinyinHeight = getPinyinHeight();
        // The word is centred vertically in the space below the pinyin band. With a height of 50
        // and a band of 18, the centre is at y + 18 + 16 = y + 34.
        float textCenterY = getY() + pinyinHeight + (getHeight() - pinyinHeight) / 2f;
        drawText(canvas, word.text, getX(), textCenterY, paint);
        if (pinyinHeight > 0) {
            Paint pinyinPaint = new Paint(paint);
            pinyinPaint.setColor(textColor);
            pinyinPaint.setTextSize(pinyinHeight);
            // The pinyin is centred in its band, half the band below the block's top.
            drawPinyin(canvas, word.pinyin, getX(), getY() + pinyinHeight / 2f, pinyinPaint);
        }
        // Puts back the colour read at the start, in case an overriding drawText changed it on
        // this shared paint.
        paint.setColor(textColor);
    }

    protected void drawText(Canvas canvas, String text, float startX, float centerY, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Subtracting half of ascent plus descent from the centre line gives the baseline that
        // puts the glyph box's middle on centerY.
        canvas.drawText(text, startX, centerY - (fm.ascent + fm.descent) / 2, paint);
    }

    protected void drawPinyin(Canvas canvas, String pinyin, float startX, float centerY, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(pinyin, startX, centerY - (fm.ascent + fm.descent) / 2, paint);
    }
}
