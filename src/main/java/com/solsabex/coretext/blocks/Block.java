package com.solsabex.coretext.blocks;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.solsabex.coretext.TextBuilder;

/**
 * One laid-out piece of a page: a word, a blank, a picture, an audio button. The page places it
 * with setX/setY after telling it whether it has its line to itself.
 */
public abstract class Block {

    /**
     * Style_MONOPOLY: the block is the only one on its line.
     */
    public enum AlignStyle {
        Style_NORMAL,
        Style_MONOPOLY
    }

    protected TextBuilder mTextEnv;

    private final String mContent;

    private int mX;

    private int mY;

    private AlignStyle mAlignStyle = AlignStyle.Style_NORMAL;

    public Block(TextBuilder textEnv, String content) {
        this.mTextEnv = textEnv;
        this.mContent = content;
    }

    public TextBuilder getTextEnv() {
        return mTextEnv;
    }

    /**
     * The block's source: the JSON of its tag, or the text of a text block.
     */
    public String getContent() {
        return mContent;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    public int getMarginLeft() {
        return 0;
    }

    public int getMarginRight() {
        return 0;
    }

    public int getX() {
        return mX;
    }

    public void setX(int x) {
        mX = x;
    }

    public int getY() {
        return mY;
    }

    public void setY(int y) {
        mY = y;
    }

    public AlignStyle getAlignStyle() {
        return mAlignStyle;
    }

    public void setAlignStyle(AlignStyle alignStyle) {
        mAlignStyle = alignStyle;
    }

    /**
     * The block's place on the page.
     */
    public Rect getBlockRect() {
        return new Rect(mX, mY, mX + getWidth(), mY + getHeight());
    }

    /**
     * Called for a tap inside the block's rect; true when the block handled it.
     */
    public boolean onClick() {
        return false;
    }

    public void postInvalidate() {
        mTextEnv.postInvalidate();
    }
}
