/*
 * Supplies one guide page. It inflates a full-screen layout whose get button passes taps to an
 * optional GuideGetClickListener, and it gives the guide framework fixed anchor and fit-position
 * values.
 */
package com.cyvorio.rc.modules.studycard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class StudyCardGuideView extends GuidePage {
	private ViewGroup btnGet;
	private GuideGetClickListener onGetClickListener;

	@Override
	public View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.study_card_guide_layout, null);
		// Full-size RelativeLayout params are set because the view was inflated with no parent and
		// so has no layout params of its own.
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		btnGet = (ViewGroup) view.findViewById(R.id.btn_get);
		btnGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before a listener is set, or after it is set to null, are ignored.
				if (onGetClickListener != null) {
					onGetClickListener.onGetClick();
				}
			}
		});

		return view;
	}

	@Override
	public int getAnchor() {
		return 4;
	}

	@Override
	public int getFitPosition() {
		return 0x70;
	}

	public void setOnGetClickListener(GuideGetClickListener onGetClickListener) {
		this.onGetClickListener = onGetClickListener;
	}

	public interface GuideGetClickListener {
		public void onGetClick();
	}
}
