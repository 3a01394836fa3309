/*
 * Styles the framework's common title bar with this app's colors, back icon, button backgrounds
 * and text sizes, and adds helpers to change its parts. initViews first runs the base setup and
 * then overrides its look. Several setters post their work through ThreadUtils.runOnUiThread, so
 * they can be called off the UI thread, and those setters also make the bar visible. The
 * title-icon helpers act on the title view directly on the calling thread.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.widget.CommonTitleBar;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.commons.R;

public class RcTitleBar extends CommonTitleBar {

	public RcTitleBar(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleBgColor(getContext().getResources().getColor(R.color.color_main));
		backBtn.setImageResource(R.drawable.title_bar_back);
		backBtn.setBackgroundResource(R.drawable.title_bar_btn_bg);

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		menuImageBtn.setBackgroundResource(R.drawable.title_bar_btn_bg);
		menuTextView.setBackgroundResource(R.drawable.title_bar_btn_bg);
		menuTextView.setTextColor(getContext().getResources().getColor(R.color.title_bar_more_txt_color));
		menuTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		// The cast requires the subtitle's parent to be a LinearLayout. The params object is
		// changed in place to remove the gap above the subtitle.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subTitleView.getLayoutParams();
		layoutParams.topMargin = DensityUtils.dip2px(0);
	}

	public TextView getTitleText(){
		return titleView;
	}

	public void setSubTitleColor(final int color) {
		// The change runs on the UI thread and shows the bar even if it was hidden. It has no
		// effect when the subtitle view is null.
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setVisibility(VISIBLE);
				if (subTitleView != null) {
					subTitleView.setTextColor(color);
				}
			}
		});
	}

	public void setMenuTextColor(final int color) {

		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setVisibility(VISIBLE);
				if (menuTextView != null) {
					menuTextView.setTextColor(color);
				}
			}
		});
	}

	public void setTitleWithIcon(String title, int right) {
		if (title != null) {
			titleView.setText(title);
		}
		// A resource id above 0 puts that drawable at the title's right, sized to its minimum
		// width and height with 5dp spacing. An id of 0 or less clears all four compound
		// drawables. A null title leaves the current text unchanged.
		if (right > 0) {
			Drawable drawable = getResources().getDrawable(right);
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				titleView.setCompoundDrawables(null, null, drawable, null);
				titleView.setCompoundDrawablePadding(DensityUtils.dip2px(5));
			}
		} else {
			titleView.setCompoundDrawables(null, null, null, null);
		}
	}

	public void setTitleWithIconAndListener(String title, int right, OnClickListener onClickListener) {
		setTitleWithIcon(title, right);
		// The listener is set on the whole bar, not just on the title text.
		setOnClickListener(onClickListener);
	}

	public void addCenterView(View view) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(view, lp);
	}

	public void setTitleAndListener(String title, OnClickListener onClickListener) {
		setTitle(title, onClickListener);
	}

	public void setTitleBarListener(final OnClickListener onClickListener) {
		setOnClickListener(onClickListener);
	}

	public void setBackButton(final int iconRes, final int marginLeft, final OnClickListener onClickListener) {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				backBtn.setImageResource(iconRes);
				// A margin of 0 or less keeps the current left margin. A positive value is written
				// into the back button's existing RelativeLayout params.
				if (marginLeft > 0) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
					lp.leftMargin = marginLeft;
				}
				backBtn.setOnClickListener(onClickListener);
				Drawable drawable = backBtn.getDrawable();
				// An animated back icon is started each time this runs.
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).start();
				}
			}
		});
	}

	public ImageButton getBackBtn() {
		return backBtn;
	}

	public TextView getFatherMenuTextView() {
		return menuTextView;
	}

	public ImageView getMenuImageBtn() {
		return menuImageBtn;
	}
}
