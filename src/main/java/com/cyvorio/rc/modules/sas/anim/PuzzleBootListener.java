/*
 * Callbacks that bracket the puzzle boot animation; PuzzleBootAnimator passes the puzzle and a
 * null item view to both.
 */
package com.cyvorio.rc.modules.sas.anim;

import android.view.View;

import com.cyvorio.rc.base.bean.PuzzleInfo;

public interface PuzzleBootListener {

    void onBootStart(PuzzleInfo puzzleInfo, View puzzleItemView);
    void onBootEnd(PuzzleInfo puzzleInfo, View puzzleItemView);
}
