/*
 * Lays out a list of CharCell items as a grid of IdiomGuessCellView children, one per row and
 * column slot in row-major order, and passes cell taps to an OnCellClickListener. Cells are
 * created only once the view has a measured width, so onSizeChanged rebuilds them from the stored
 * list. The query methods filter the stored items by the sign of startIndex and by index, where 0
 * means the cell is still shown. They find a cell's view by using item.endIndex as the child
 * position, so endIndex must match the item's place in the grid.
 */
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

public class IdiomGuessGridLayout extends GridLayout {
    private OnCellClickListener cellClickListener;
    private ArrayList<CharCell> guessItems;
    private int cellHeight = 0;
    private int cellWidth = 0;
    /**
     * Horizontal gap in pixels between neighbouring cells; rows get no vertical gap.
     */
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
     * While the width is 0, setItems creates no cells, so a call made before measuring is repeated
     * here with the same list and grid size.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (guessItems != null) {
            setItems(guessItems, getRowCount(), getColumnCount(), false);
        }
    }

    private void initGrid() {
        this.cellMargin = DensityUtils.dip2px(4.0f);
        // Default grid of 4 rows by 6 columns; setItems replaces both counts.
        setRowCount(4);
        setColumnCount(6);
    }

    /**
     * Picks, at random, one still-enabled item with a non-negative startIndex and returns its cell
     * view, or null if no item qualifies.
     */
    public IdiomGuessCellView getOneRightCell() {
        ArrayList<CharCell> candidates = new ArrayList();
        Iterator<CharCell> iterator = this.guessItems.iterator();
        while (iterator.hasNext()) {
            CharCell item = iterator.next();
            if ((item.startIndex >= 0) && (item.index == 0)) {
                candidates.add(item);
            }
        }
        if (candidates.size() <= 0) {
            return null;
        }
        CharCell item = pickRandom(candidates);
        return (IdiomGuessCellView) getChildAt(item.endIndex);
    }

    /**
     * Counts the still-enabled items with a negative startIndex; returns 0 when no list has been
     * set.
     */
    public int getWrongListSize() {
        ArrayList<CharCell> wrongItems = new ArrayList();
        if (this.guessItems == null) {
        } else {
            Iterator<CharCell> iterator = this.guessItems.iterator();
            while (iterator.hasNext()) {
                CharCell item = iterator.next();
                if ((item.startIndex < 0) && (item.index == 0)) {
                    wrongItems.add(item);
                }
            }
        }
        return wrongItems.size();
    }

    public void explodeWrongCells() {
        ArrayList<CharCell> candidates = new ArrayList();
        Iterator<CharCell> iterator = this.guessItems.iterator();
        CharCell item;
        while (iterator.hasNext()) {
            item = iterator.next();
            if ((item.startIndex < 0) && (item.index == 0)) {
                candidates.add(item);
            }
        }
        if (candidates.size() <= 0) {
            return;
        }
        // Draws four times without replacement. Once the candidates run out, pickRandom returns
        // null, so with only two candidates the list holds two items and two nulls, and the loop
        // below skips the nulls.
        ArrayList<CharCell> picked = new ArrayList();
        int i = 0;
        while (i < 4) {
            CharCell pickedItem = pickRandom(candidates);
            picked.add(pickedItem);
            candidates.remove(pickedItem);
            i++;
        }
        Iterator<CharCell> pickedIterator = picked.iterator();
        while (pickedIterator.hasNext()) {
            item = pickedIterator.next();
            if (item != null) {
                IdiomGuessCellView cellView = (IdiomGuessCellView) getChildAt(item.endIndex);
                // Status 1 hides the cell and drops it from the enabled count before the view is
                // handed to the explosion effect.
                cellView.setCellStatus(1);
                // The cast requires getContext() to be an Activity.
                ExplosionField.attachToActivity((Activity) getContext()).explodeView(cellView);
            }
        }
    }

    private CharCell pickRandom(ArrayList<CharCell> items) {
        if ((items == null) || (items.size() == 0)) {
            return null;
        }
        return items.get(new Random().nextInt(items.size()));
    }

    /**
     * Counts every item whose index is 0, whatever its startIndex.
     */
    public int getEnableCellCount() {
        int enabledCount = 0;
        Iterator<CharCell> iterator = this.guessItems.iterator();
        while (iterator.hasNext()) {
            CharCell item = iterator.next();
            if (item.index == 0) {
                enabledCount++;
            }
        }
        return enabledCount;
    }

    /**
     * items must hold at least row * col entries, read in row-major order.
     */
    public void setItems(ArrayList<CharCell> items, int row, int col, boolean paramBoolean) {
        guessItems = items;
        removeAllViews();
        setRowCount(row);
        setColumnCount(col);

        // Cell width is the measured width minus one margin per gap between columns, split evenly.
        // For example, 600 px wide with 6 columns and a 12 px margin gives (600 - 5*12) / 6 = 90
        // px, and cells are square.
        cellWidth = (getMeasuredWidth() - (getColumnCount() - 1) * cellMargin) / getColumnCount();
        cellHeight = cellWidth;

        int index = 0;
        if ((getMeasuredWidth() > 0) && (getColumnCount() > 0) && (getRowCount() > 0)) {
            for (int posX = 0; posX < getRowCount(); posX++) {
                for (int posY = 0; posY < getColumnCount(); posY++) {
                    CharCell charCell = guessItems.get(index);
                    createCell(index, charCell, posX, posY);
                    index++;
                }
            }
        }
        // Posted so that a new layout pass is requested after the current one and picks up the
        // newly added children.
        post(new Runnable() {
            public void run() {
                IdiomGuessGridLayout.this.requestLayout();
            }
        });
    }

    private void addCellView(View childView, int row, int column, int width, int height) {
        // The width and height arguments serve as the row and column span sizes of the specs, not
        // as pixel sizes; addCell passes 1 for both.
        GridLayout.Spec iRow = GridLayout.spec(row, width);
        GridLayout.Spec iColumn = GridLayout.spec(column, height);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(iRow, iColumn);
        layoutParams.height = cellHeight;
        layoutParams.width = cellWidth;
        // Only columns after the first get a left margin, which matches the (columns - 1) gaps
        // subtracted when cellWidth was computed.
        if (column != 0) {
            layoutParams.setMargins(cellMargin, 0, 0, 0);
        }

        addView(childView, layoutParams);
        childView.getLayoutParams().width = cellWidth;
        childView.getLayoutParams().height = cellHeight;
    }

    private void addCell(View childView, int row, int column) {
        addCellView(childView, row, column, 1, 1);
    }

    public void createCell(int index, final CharCell item, final int row, final int column) {
        final IdiomGuessCellView cellView = new IdiomGuessCellView(getContext());
        cellView.setGuessItem(item);
        // The listener is read at click time, so a listener set after the cells are built still
        // receives taps.
        cellView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (IdiomGuessGridLayout.this.cellClickListener != null) {
                    IdiomGuessGridLayout.this.cellClickListener.onCellClick(cellView, item, row, column);
                }
            }
        });
        addCell(cellView, row, column);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.cellClickListener = listener;
    }

    public static abstract interface OnCellClickListener {
        public abstract void onCellClick(IdiomGuessCellView cellView, CharCell item, int row, int column);
    }
}
