package com.cyvorio.rc.modules.idiom.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.CharCell;
import com.cyvorio.rc.modules.idiom.anim.ExplosionField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Grid of guess cells, 4 rows by 6 columns unless setItems says otherwise; child position equals
 * the item's index in guessItems.
 */
public class IdiomGuessGridLayout extends GridLayout {
    private OnCellClickListener cellClickListener;
    private ArrayList<CharCell> guessItems;
    private int cellHeight = 0;
    private int cellWidth = 0;
    private int cellMargin;

    public IdiomGuessGridLayout(Context context) {
        super(context);
        initGrid();
    }

    public IdiomGuessGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGrid();
    }

    /**
     * Cells are sized from the measured width, so the grid is rebuilt with the same items whenever
     * the size changes.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (guessItems != null) {
            setItems(guessItems, getRowCount(), getColumnCount(), false);
        }
    }

    private void initGrid() {
        this.cellMargin = DensityUtils.dip2px(4.0f);
        setRowCount(4);
        setColumnCount(6);
    }

    /**
     * Picks a random still-enabled cell whose startIndex is not negative; returns null when none
     * is left.
     */
    public IdiomGuessCellView getOneRightCell() {
        ArrayList<CharCell> localArrayList = new ArrayList();
        Iterator<CharCell> localIterator = this.guessItems.iterator();
        while (localIterator.hasNext()) {
            CharCell localIFlyGuessItem = localIterator.next();
            if ((localIFlyGuessItem.startIndex >= 0) && (localIFlyGuessItem.index == 0)) {
                localArrayList.add(localIFlyGuessItem);
            }
        }
        if (localArrayList.size() <= 0) {
            return null;
        }
        CharCell localIFlyGuessItem = pickRandom(localArrayList);
        // Relies on endIndex matching the child position that setItems gave this item.
        return (IdiomGuessCellView) getChildAt(localIFlyGuessItem.endIndex);
    }

    /**
     * Counts enabled cells with a negative startIndex; returns 0 before setItems has run.
     */
    public int getWrongListSize() {
        ArrayList<CharCell> localArrayList = new ArrayList();
        if (this.guessItems == null) {
        } else {
            Iterator<CharCell> localIterator = this.guessItems.iterator();
            while (localIterator.hasNext()) {
                CharCell localIFlyGuessItem = localIterator.next();
                if ((localIFlyGuessItem.startIndex < 0) && (localIFlyGuessItem.index == 0)) {
                    localArrayList.add(localIFlyGuessItem);
                }
            }
        }
        return localArrayList.size();
    }

    /**
     * Hides up to four random enabled cells with a negative startIndex and plays the explosion on
     * each; getContext() must be an Activity.
     */
    public void explodeWrongCells() {
        ArrayList<CharCell> localArrayList1 = new ArrayList();
        Iterator<CharCell> localIterator1 = this.guessItems.iterator();
        CharCell localIFlyGuessItem;
        while (localIterator1.hasNext()) {
            localIFlyGuessItem = localIterator1.next();
            if ((localIFlyGuessItem.startIndex < 0) && (localIFlyGuessItem.index == 0)) {
                localArrayList1.add(localIFlyGuessItem);
            }
        }
        if (localArrayList1.size() <= 0) {
            return;
        }
        ArrayList<CharCell> localArrayList2 = new ArrayList();
        int i = 0;
        // With fewer than four candidates, pickRandom returns null for the remaining picks, and
        // those nulls are skipped below.
        while (i < 4) {
            CharCell localIFlyGuessItem1 = pickRandom(localArrayList1);
            localArrayList2.add(localIFlyGuessItem1);
            localArrayList1.remove(localIFlyGuessItem1);
            i++;
        }
        Iterator<CharCell> localIterator2 = localArrayList2.iterator();
        while (localIterator2.hasNext()) {
            localIFlyGuessItem = localIterator2.next();
            if (localIFlyGuessItem != null) {
                IdiomGuessCellView localIFlyGuessCellView = (IdiomGuessCellView) getChildAt(localIFlyGuessItem.endIndex);
                localIFlyGuessCellView.setCellStatus(1);
                ExplosionField.attachToActivity((Activity) getContext()).explodeView(localIFlyGuessCellView);
            }
        }
    }

    /**
     * Returns null for a null or empty list instead of throwing.
     */
    private CharCell pickRandom(ArrayList<CharCell> paramArrayList) {
        if ((paramArrayList == null) || (paramArrayList.size() == 0)) {
            return null;
        }
        return paramArrayList.get(new Random().nextInt(paramArrayList.size()));
    }

    public int getEnableCellCount() {
        int i = 0;
        Iterator<CharCell> localIterator = this.guessItems.iterator();
        while (localIterator.hasNext()) {
            CharCell localIFlyGuessItem = localIterator.next();
            if (localIFlyGuessItem.index == 0) {
                i++;
            }
        }
        return i;
    }

    /**
     * guessItems must hold at least row * col items; for example 4 x 6 reads items 0 to 23.
     */
    public void setItems(ArrayList<CharCell> paramArrayList, int row, int col, boolean paramBoolean) {
        guessItems = paramArrayList;
        removeAllViews();
        setRowCount(row);
        setColumnCount(col);

        // Width is split evenly after the gaps; for example 500px wide, 6 columns, 4px margin:
        // (500 - 5*4) / 6 = 80px square cells.
        cellWidth = (getMeasuredWidth() - (getColumnCount() - 1) * cellMargin) / getColumnCount();
        cellHeight = cellWidth;

        int iterator = 0;
        // Before the first measure the width is 0 and no cells are made; onSizeChanged fills them
        // in later.
        if ((getMeasuredWidth() > 0) && (getColumnCount() > 0) && (getRowCount() > 0)) {
            for (int posX = 0; posX < getRowCount(); posX++) {
                for (int posY = 0; posY < getColumnCount(); posY++) {
                    CharCell charCell = guessItems.get(iterator);
                    createCell(iterator, charCell, posX, posY);
                    iterator++;
                }
            }
        }
        // Layout is requested on the next frame because this may run inside onSizeChanged, during
        // a layout pass.
        post(new Runnable() {
            public void run() {
                IdiomGuessGridLayout.this.requestLayout();
            }
        });
    }

    private void addCellView(View childView, int row, int column, int width, int height) {
        // The width and height arguments go in as row and column spans; addCell always passes 1
        // for both.
        GridLayout.Spec iRow = GridLayout.spec(row, width);
        GridLayout.Spec iColumn = GridLayout.spec(column, height);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(iRow, iColumn);
        layoutParams.height = cellHeight;
        layoutParams.width = cellWidth;
        // Only columns after the first get a left margin, which matches the (columns - 1) gaps
        // subtracted in setItems.
        if (column != 0) {
            layoutParams.setMargins(cellMargin, 0, 0, 0);
        }

        addView(childView, layoutParams);
        childView.getLayoutParams().width = cellWidth;
        childView.getLayoutParams().height = cellHeight;
    }

    private void addCell(View childView, int paramInt1, int paramInt2) {
        addCellView(childView, paramInt1, paramInt2, 1, 1);
    }

    public void createCell(int paramInt1, final CharCell paramIFlyGuessItem, final int paramInt2, final int paramInt3) {
        final IdiomGuessCellView localIFlyGuessCellView = new IdiomGuessCellView(getContext());
        localIFlyGuessCellView.setGuessItem(paramIFlyGuessItem);
        localIFlyGuessCellView.setOnClickListener(new OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if (IdiomGuessGridLayout.this.cellClickListener != null) {
                    IdiomGuessGridLayout.this.cellClickListener.onCellClick(localIFlyGuessCellView, paramIFlyGuessItem, paramInt2, paramInt3);
                }
            }
        });
        addCell(localIFlyGuessCellView, paramInt2, paramInt3);
    }

    public void setOnCellClickListener(OnCellClickListener paramOnCellClickListener) {
        this.cellClickListener = paramOnCellClickListener;
    }

    public static abstract interface OnCellClickListener {
        public abstract void onCellClick(IdiomGuessCellView phraseItemCellView, CharCell iFlyGuessItem, int paramInt2, int paramInt3);
    }
}
