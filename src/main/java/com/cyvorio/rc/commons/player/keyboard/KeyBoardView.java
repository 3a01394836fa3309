/*
 * Shared base for the keypads: a FrameLayout that implements KeyBoard, holds one optional
 * listener, and offers factories that build text and image key views already wired to sendKey.
 * Subclasses lay out the keys, and every click ends in sendKey. sendKey forwards a string to the
 * listener and renames "del" to "delete" on the way.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.commons.R;

public abstract class KeyBoardView extends FrameLayout implements KeyBoard {

	protected KeyBoard.KeyDownListener keyDownListener;

	public KeyBoardView(Context context) {
		super(context);
	}

	public KeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setKeyDownListener(KeyDownListener keyDownListener) {
		this.keyDownListener = keyDownListener;
	}

	/**
	 * The click handler reads the label on each click rather than capturing key, so a later
	 * setText changes what the key sends.
	 */
	protected View createKeyView(final char key) {
		final TextView keyView = new TextView(getContext());
		keyView.setText("" + key);
		keyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		keyView.setTextColor(Color.parseColor("#4c4c4c"));
		keyView.setBackgroundResource(R.drawable.keyboard_selector);
		keyView.setGravity(Gravity.CENTER);
		keyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendKey("" + keyView.getText());
			}
		});
		return keyView;
	}

	/**
	 * Same as createKeyView but takes a string, for labels longer than one character.
	 */
	protected View createTextKeyView(final String key) {
		final TextView keyView = new TextView(getContext());
		keyView.setText(key);
		keyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		keyView.setTextColor(Color.parseColor("#4c4c4c"));
		keyView.setBackgroundResource(R.drawable.keyboard_selector);
		keyView.setGravity(Gravity.CENTER);
		keyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendKey("" + keyView.getText());
			}
		});
		return keyView;
	}

    /**
     * Sends the fixed send string whatever the label shows, so a key can display one thing and
     * emit another. textSize is in dip, and the text is drawn fake-bold.
     */
    protected View createStyledKeyView(final String display, final String send,
                                       int textColor, int bgId, int textSize) {
        TextView childView = new TextView(getContext());
        childView.setText(display);
        childView.setTextColor(textColor);
        childView.setBackgroundResource(bgId);
        childView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        childView.getPaint().setFakeBoldText(true);
        childView.setGravity(Gravity.CENTER);
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(send);
            }
        });
        return childView;
    }

	protected View createDeleteView() {
		ImageView deleteView = new ImageView(getContext());
		deleteView.setBackgroundResource(R.drawable.keyboard_delete_selector);
		deleteView.setImageResource(R.drawable.keyboard_del_selector);
		deleteView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete keys emit "del" here; listeners receive "delete" after sendKey renames
				// it.
				sendKey("del");
			}
		});
		return deleteView;
	}

	/**
	 * Clicks made before a listener is set are dropped, not queued.
	 */
	protected void sendKey(String key) {
		if (keyDownListener != null) {
			if ("del".equals(key)) {
				key = "delete";
			}
			keyDownListener.onKeyDown(key);
		}
	}
}
