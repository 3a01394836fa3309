/*
 * A GridLayout that fills itself with rows × columns numbered cells built from a CountBean list
 * and reports taps to an OnCellClickListener. setCells either rebinds the existing children, when
 * the shape and child count already match, or rebuilds them; both paths run in a posted Runnable
 * and only once a measured width exists, because each cell's size is the measured size divided by
 * the column and row counts. onSizeChanged replays setCells with the stored list, so data given
 * before the first layout is applied once a size is known.
 */
package com.cyvorio.rc.modules.sas.widget;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.base.bean.CountBean;

import java.util.ArrayList;

public class PuzzleGridLayout extends GridLayout {
    /**
     * Read in row-major order (position = row × columns + column), so it must hold at least rows ×
     * columns entries.
     */
    private ArrayList<CountBean> cellData;
    private int cellWidth;
    private int cellHeight;
    private OnCellClickListener cellClickListener;

    public PuzzleGridLayout(Context context) {
        super(context);
        cellWidth = 0;
        cellHeight = 0;
    }

    public PuzzleGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellWidth = 0;
        cellHeight = 0;
	}

	/**
	 * Replays setCells with the current counts on every size change; this resizes existing cells
	 * and builds the cells that were skipped while the width was still 0.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		 super.onSizeChanged(w, h, oldw, oldh);
		 if (cellData != null ) {
			 setCells(cellData, getRowCount(), getColumnCount(), false);
		 }
	}
    
    public void setCells(ArrayList<CountBean> cells, int rowCount, int columnCount, boolean isShouldRefresh) {
        cellData = cells;
        // Rebinding happens only when the shape is unchanged, the child count equals rows ×
        // columns and no refresh is forced; e.g. a 3 × 4 grid with 12 children is rebound, with 11
        // it is rebuilt.
        if (rowCount * columnCount == getChildCount() && getRowCount() == rowCount
                && getColumnCount() == columnCount && !isShouldRefresh) {
            if (getMeasuredWidth() > 0 && getColumnCount() > 0 && getRowCount() > 0) {
                post(new Runnable() {
					@Override
					public void run() {
						// Integer division drops the remainder: 410 px over 4 columns gives 102 px
						// cells.
						cellWidth = getMeasuredWidth() / getColumnCount();
						cellHeight = getMeasuredHeight() / getRowCount();
						int position = 0;
						for (int i = 0; i < getRowCount(); i++) {
							for (int j = 0; j < getColumnCount(); j++) {
								bindCell(position, cellData.get(position), i, j);
								position++;
							}
						}
						// bindCell only edits the width and height in the existing layout params,
						// so a new layout pass is requested for the sizes to take effect.
						PuzzleGridLayout.this.requestLayout();
					}
				});
            }
        } else {
            removeAllViews();
            // The counts are set even while the width is 0, so the later onSizeChanged call passes
            // the same shape; with the child count still 0 it takes this rebuild path again.
            setRowCount(rowCount);
            setColumnCount(columnCount);
            if (getMeasuredWidth() > 0 && getColumnCount() > 0 && getRowCount() > 0) {
            	post(new Runnable() {
                    @Override
                    public void run() {
                        cellWidth = getMeasuredWidth() / getColumnCount();
                        cellHeight = getMeasuredHeight() / getRowCount();
                        int position = 0;
                        for (int i = 0; i < getRowCount(); i++) {
                            for (int j = 0; j < getColumnCount(); j++) {
                                // Children are added in the same row-major order as positions,
                                // which bindCell relies on when it looks a child up by position.
                                setupCell(position, cellData.get(position), i, j);
                                position++;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * rowCount and columnCount are span sizes for GridLayout.spec here, not grid dimensions.
     */
    private void addCellView(View view, int row, int column, int rowCount, int columnCount) {
        GridLayout.Spec rowSpec = GridLayout.spec(row, rowCount);
        GridLayout.Spec columnSpec = GridLayout.spec(column, columnCount);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
        layoutParams.height = cellHeight;
        layoutParams.width = cellWidth;
        addView(view, layoutParams);
    }

    private void addCellAt(View view, int row, int column) {
        addCellView(view, row, column, 1, 1);
    }

    /**
     * Builds one cell: a RelativeLayout with the corner-aware background, a centred label showing
     * position + 1 (position 6 shows 7), and 1 dp lines on the right and bottom edges except in
     * the last column and last row, so lines appear only between cells.
     */
    public void setupCell(final int position, final CountBean cell, final int row, final int column) {
    	RelativeLayout relativeLayout = new RelativeLayout(getContext());
    	relativeLayout.setDrawingCacheEnabled(true);
    	setCellBackground(relativeLayout, row, column);
        TextView textView = new TextView(getContext());
        textView.setText(position + 1 + "");
        textView.setTextColor(getResources().getColor(R.color.color_3c5e9d));
        textView.setTextSize(38);

        RelativeLayout.LayoutParams txtlp = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        txtlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(textView, txtlp);
        
        if (column != getColumnCount()-1) {
        	View viewV = new View(getContext());
            viewV.setBackgroundResource(R.color.color_4575af);
            RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
                    DensityUtils.dip2px(1.0F),
            		RelativeLayout.LayoutParams.MATCH_PARENT);

            vlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            viewV.setLayoutParams(vlp);
            relativeLayout.addView(viewV);
		}
        if (row != getRowCount()-1) {
        	View viewH = new View(getContext());
        	viewH.setBackgroundResource(R.color.color_4575af);
            RelativeLayout.LayoutParams hlp = new RelativeLayout.LayoutParams(
            		RelativeLayout.LayoutParams.MATCH_PARENT,
            		DensityUtils.dip2px(1.0F));
            hlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            viewH.setLayoutParams(hlp);
            relativeLayout.addView(viewH);
		}
        
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cellClickListener != null) {
                	cellClickListener.onCellClick(v, cell, row, column);
                }
            }
        });
        // The label is shown only when the cell's count is 0.
        if (cell.count == 0) {
        	textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.INVISIBLE);
		}
        
        relativeLayout.setVisibility(cell.count);

        addCellAt(relativeLayout, row, column);
    }

    /**
     * Reuses the child at the same position: swaps in a click listener bound to the new CountBean
     * and updates its stored size without recreating any views.
     */
    private void bindCell(int position, final CountBean cell, final int row, final int column) {
    	View view = getChildAt(position);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cellClickListener != null) {
                	cellClickListener.onCellClick(v, cell, row, column);
                }
            }
        });
        if (view.getLayoutParams() != null) {
			view.getLayoutParams().width = cellWidth;
        	view.getLayoutParams().height = cellHeight;
		}
        view.setVisibility(cell.count);
    }
    
    /**
     * Checks run top-left first, so in a one-row grid the first cell gets the top-left drawable
     * and the last the top-right, and a 1 × 1 grid gets only the top-left one.
     */
    private void setCellBackground(View view, int row, int column) {
    	if (row == 0 && column == 0) {
    		view.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_corner_20_375794_top_left);
		} else if (row == 0 && column == (getColumnCount()-1)) {
			view.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_corner_20_375794_top_right);
		} else if (row == (getRowCount()-1) && column == 0) {
			view.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_corner_20_375794_bottom_left);
		} else if (row == (getRowCount()-1) && column == (getColumnCount()-1)) {
			view.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_corner_20_375794_bottom_right);
		} else {
    		view.setBackgroundResource(R.color.color_375794);
		}
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        cellClickListener = listener;
    }

    public static interface OnCellClickListener {
        public void onCellClick(View v, CountBean cell, int row, int column);
    }
}
