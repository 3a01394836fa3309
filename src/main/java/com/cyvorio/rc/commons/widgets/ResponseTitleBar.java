/*
 * Title bar variant that keeps RcTitleBar's setup but switches to a white background, its own back
 * icon, and a grey title color.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Color;

import com.cyvorio.rc.commons.R;

public class ResponseTitleBar extends RcTitleBar {


	public ResponseTitleBar(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleBgColor(Color.WHITE);
		backBtn.setImageResource(R.drawable.icon_response_back);
		titleView.setTextColor(getResources().getColor(R.color.color_787878));
	}
}
