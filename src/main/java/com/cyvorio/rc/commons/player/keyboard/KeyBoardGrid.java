/*
 * A GridLayout keyboard that sizes every cell from the screen's pixel dimensions, places key views
 * into row and column cells, and routes each tap through sendKey. sendKey hands a click sound to
 * the audio service and then passes the key string to the registered listener. The constructor
 * sets the row and column counts, derives the key width and row height, sets the outer padding and
 * finally calls buildKeys, where a subclass adds its keys with addKey and the create*Key
 * factories. Because buildKeys runs inside this constructor, an override must not rely on fields
 * the subclass sets in its own constructor or field initializers.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.service.CommonView;

/**
 * 键盘的父类，基于GridLayout
 * 
 */
public class KeyBoardGrid extends GridLayout implements KeyBoard {

	/**
	 * Width in px of a single-column cell; addKey multiplies it by the column span.
	 */
	private int keyWidth;
	/**
	 * Height in px given to every key, whatever its row span.
	 */
	private int rowHeight;
	private int horizontalGap;
	private int verticalGap;
	private KeyDownListener keyDownListener;
	/**
	 * When true, tapping an icon key makes it the only selected child of the grid.
	 */
	private boolean saveChecked;
	private CommonView audioService;

	public KeyBoardGrid(Context ctx, int rows, int columns, int hGap, int vGap, int vPad) {
		super(ctx);
		audioService = (CommonView) BaseApp.getInstance().getSystemService("srv_bg_audio");
		setRowCount(rows);
		setColumnCount(columns);
		// 宽和高按比例动态计算，单位px
		keyWidth = (int) ((getResources().getDisplayMetrics().widthPixels * 1f - (columns - 1) * hGap) / columns);
		// Must follow setRowCount, since getRowHeight divides by getRowCount.
		rowHeight = getRowHeight();
		horizontalGap = hGap;
		verticalGap = vGap;
		// Each key also carries hGap/2 padding on its left and right, so the container subtracts
		// that much and the outer edge still totals vPad; e.g. vPad 30 and hGap 20 give 20 + 10 =
		// 30 px.
		setPadding(vPad - horizontalGap / 2, 0, vPad - horizontalGap / 2, 0);
		// Runs last so the keys see the sizes and gaps already computed.
		buildKeys();
	}

	/**
	 * Hook for subclasses to populate the grid; it is empty here, so a bare KeyBoardGrid has no
	 * keys.
	 */
	public void buildKeys() {

	}

	public void addKey(View child, int row, int column, int rowSpan, int columnSpan) {
		Spec rowSpec = GridLayout.spec(row, rowSpan);
		Spec columnSpec = GridLayout.spec(column, columnSpan);
		LayoutParams params = new LayoutParams(rowSpec, columnSpec);
		// The first row drops its top padding and the last row drops its bottom padding, so
		// adjacent rows each give vGap/2 and meet with a full vGap between them; with a single row
		// only the first branch runs.
		if (row == 0) {
			child.setPadding(horizontalGap / 2, 0, horizontalGap / 2, verticalGap / 2);
		} else if (row == getRowCount() - 1) {
			child.setPadding(horizontalGap / 2, verticalGap / 2, horizontalGap / 2, 0);
		} else {
			child.setPadding(horizontalGap / 2, verticalGap / 2, horizontalGap / 2, verticalGap / 2);
		}
		params.height = rowHeight;
		// Width scales with span but height does not: a key spanning 2 columns is 2*keyWidth wide,
		// while params.height stays one rowHeight even when rowSpan is above 1.
		params.width = keyWidth * columnSpan;
		addView(child, params);
	}

	public void addKey(View child, int row, int column) {
		addKey(child, row, column, 1, 1);
	}

	/**
	 * Wraps a bold, centred label that fills a RelativeLayout. The wrapper, not the label, owns
	 * the click listener, so a tap anywhere, including the padding from addKey, sends value, which
	 * may differ from the shown key text.
	 */
	protected View createTextKey(final String key, final String value, int textColor, int bkgId, int textSize) {
		TextView tvKeyLetter = new TextView(getContext());
		tvKeyLetter.setText(key);
		tvKeyLetter.setTextColor(textColor);
		tvKeyLetter.setBackgroundResource(bkgId);
		tvKeyLetter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		tvKeyLetter.getPaint().setFakeBoldText(true);
		tvKeyLetter.setGravity(Gravity.CENTER);
		final RelativeLayout layout = new RelativeLayout(getContext());
		layout.addView(tvKeyLetter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendKey(value);
			}
		});
		return layout;
	}

	public void setSaveCheckedStatus(boolean boo) {
		saveChecked = boo;
	}

	protected View createIconKey(final String key, int rid, int bkgId) {
		ImageView tvKeyLetter = new ImageView(getContext());
		tvKeyLetter.setImageResource(rid);
		tvKeyLetter.setBackgroundResource(bkgId);
		tvKeyLetter.setScaleType(ScaleType.CENTER_INSIDE);
		final RelativeLayout layout = new RelativeLayout(getContext());
		layout.addView(tvKeyLetter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Makes the icon keys a single-choice group: the tapped wrapper becomes selected
				// and every other direct child of the grid is cleared, text keys included.
				if (saveChecked) {
					int childCount = getChildCount();
					for (int i = 0; i < childCount; i++) {
						View child = getChildAt(i);
						if (child == layout) {
							child.setSelected(true);
						} else {
							child.setSelected(false);
						}
					}
				}
				sendKey(key);
			}
		});
		return layout;
	}

	protected View createStyledKey(String key, final String value, int bkgId, int textSize) {
		return createTextKey(key, value, 0xFF4C4C4C, bkgId, textSize);
	}

	protected View createDeleteKey() {
		ImageView tvKeyLetter = new ImageView(getContext());
		tvKeyLetter.setBackgroundResource(R.drawable.keyboard_delete_selector);
		tvKeyLetter.setImageResource(R.drawable.keyboard_del_selector);
		tvKeyLetter.setScaleType(ScaleType.CENTER_INSIDE);
		// The image fills the wrapper, so it takes taps on its own area while the wrapper's
		// listener catches taps on the padding that addKey sets. Both send "delete", so each tap
		// yields one key.
		tvKeyLetter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendKey("delete");
			}
		});
		final RelativeLayout layout = new RelativeLayout(getContext());
		layout.addView(tvKeyLetter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendKey("delete");
			}
		});
		return layout;
	}

	/**
	 * Same two-listener layout as the delete key, sending "x"; createYKey and createZKey below
	 * differ only in icon and the string sent.
	 */
	protected View createXKey() {
		ImageView tvKeyLetter = new ImageView(getContext());
		tvKeyLetter.setBackgroundResource(R.drawable.keyboard_delete_selector);
		tvKeyLetter.setImageResource(R.drawable.keyboard_ic_x);
		tvKeyLetter.setScaleType(ScaleType.CENTER_INSIDE);
		tvKeyLetter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendKey("x");
			}
		});
		final RelativeLayout layout = new RelativeLayout(getContext());
		layout.addView(tvKeyLetter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendKey("x");
			}
		});
		return layout;
	}

	protected View createYKey() {
		ImageView tvKeyLetter = new ImageView(getContext());
		tvKeyLetter.setBackgroundResource(R.drawable.keyboard_delete_selector);
		tvKeyLetter.setImageResource(R.drawable.keyboard_ic_y);
		tvKeyLetter.setScaleType(ScaleType.CENTER_INSIDE);
		tvKeyLetter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendKey("y");
			}
		});
		final RelativeLayout layout = new RelativeLayout(getContext());
		layout.addView(tvKeyLetter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendKey("y");
			}
		});
		return layout;
	}

	protected View createZKey() {
		ImageView tvKeyLetter = new ImageView(getContext());
		tvKeyLetter.setBackgroundResource(R.drawable.keyboard_delete_selector);
		tvKeyLetter.setImageResource(R.drawable.keyboard_ic_z);
		tvKeyLetter.setScaleType(ScaleType.CENTER_INSIDE);
		tvKeyLetter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendKey("z");
			}
		});
		final RelativeLayout layout = new RelativeLayout(getContext());
		layout.addView(tvKeyLetter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendKey("z");
			}
		});
		return layout;
	}

	/**
	 * Uses the normal key background rather than the delete background and sends the
	 * superscript-two character.
	 */
	protected View createSquareKey() {
		ImageView tvKeyLetter = new ImageView(getContext());
		tvKeyLetter.setBackgroundResource(R.drawable.keyboard_selector);
		tvKeyLetter.setImageResource(R.drawable.keyboard_ic_square);
		tvKeyLetter.setScaleType(ScaleType.CENTER_INSIDE);
		tvKeyLetter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendKey("²");
			}
		});
		final RelativeLayout layout = new RelativeLayout(getContext());
		layout.addView(tvKeyLetter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendKey("²");
			}
		});
		return layout;
	}

	/**
	 * The label and the sent value are the same string, with the default dark grey text and the
	 * standard key background.
	 */
	protected View createKey(String key, int textSize) {
		return createTextKey(key, key, 0xFF4C4C4C, R.drawable.keyboard_selector, textSize);
	}

	public int getRowHeight() {
		// Takes 335/1333 of the screen height and splits it across the rows; e.g. 1920 px high
		// with 4 rows gives 335*1920/1333/4 ≈ 120.6, truncated to 120.
		return (int) (335 * getResources().getDisplayMetrics().heightPixels / 1333f / getRowCount());
	}

	@Override
	public View getView() {
		// The grid is itself the keyboard view, so callers can add it straight to a layout.
		return this;
	}

	public void sendKey(String key) {
		// The click sound file goes to the audio service first, so this happens for every key even
		// when no listener is set.
		audioService.showToast("music/button_click.mp3", false);
		if (keyDownListener != null) {
			keyDownListener.onKeyDown(key);
		}
	}

	@Override
	public void setKeyDownListener(KeyDownListener keyDownListener) {
		this.keyDownListener = keyDownListener;
	}
}
