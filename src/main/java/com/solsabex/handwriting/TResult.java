/*
 * Holds one recognition result: label, similarity score, stroke count and the bounding box of the
 * recognized input.
 */
package com.solsabex.handwriting;

/**
 * 识别结果
 *
 */
public class TResult {

    /**
     * 手势
     */
    public String name;

    /**
     * 相似度
     */
    public float score;

    /**
     * 手势的维数（即是由多少个笔画组成的）
     */
    public int dimensional = 0;

    // 手势所在的矩形框
    public float left = 0;
    public float top = 0;
    public float right = 0;
    public float bottom = 0;

    public TResult(String name, float score, int dimensional, float left, float top, float right, float bottom) {
        this.name = name;
        this.score = score;
        this.dimensional = dimensional;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Used for combined results, so the stroke count defaults to 2 and the box to zeros.
     */
    public TResult(String name, float score) {
        this(name, score, 2, 0, 0, 0, 0);
    }
}
