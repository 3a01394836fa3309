/*
 * Holds the result of one layout pass: the blocks in the order they were placed, each already
 * given its x and y, and the total height. draw walks the list forward. findBlockAt walks it
 * backward, so where rects overlap the block drawn last is the one hit.
 */
package com.solsabex.coretext.blocks;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.solsabex.coretext.TextBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A laid-out page: its blocks in reading order with their places, and its height.
 */
public class PageBlock {

    private final TextBuilder mTextEnv;

    private final List<Block> mBlocks;

    private final int mHeight;

    public PageBlock(TextBuilder textEnv, List<Block> blocks, int height) {
        this.mTextEnv = textEnv;
        // The list is kept as passed in, not copied.
        this.mBlocks = blocks;
        this.mHeight = height;
    }

    public TextBuilder getTextEnv() {
        return mTextEnv;
    }

    public List<Block> getBlocks() {
        return mBlocks;
    }

    public int getHeight() {
        return mHeight;
    }

    public List<EditableSpan> getEditableSpans() {
        List<EditableSpan> spans = new ArrayList<EditableSpan>();
        for (Block block : mBlocks) {
            if (block instanceof EditableSpan) {
                spans.add((EditableSpan) block);
            }
        }
        return spans;
    }

    /**
     * The topmost block whose rect holds the point, or null.
     */
    public Block findBlockAt(int x, int y) {
        // Rect.contains includes the left and top edges but not the right and bottom ones, so a
        // point on a shared edge belongs to the block to its right or below.
        for (int i = mBlocks.size() - 1; i >= 0; i--) {
            Block block = mBlocks.get(i);
            Rect rect = block.getBlockRect();
            if (rect.contains(x, y)) {
                return block;
            }
        }
        return null;
    }

    public void draw(Canvas canvas) {
        for (Block block : mBlocks) {
            block.draw(canvas);
        }
    }

    public void postInvalidate() {
        mTextEnv.postInvalidate();
    }
}
