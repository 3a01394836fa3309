/*
 * Shows a book's table of contents as an always-expanded list with floating group headers,
 * scrolled to the reader's current spot. The dialog registers with the default EventBus when its
 * content view is created and unregisters in dismiss. While registered, it closes itself on a
 * play-source event from the catalog. bindData must follow createContentView, because initViews
 * looks up views inside contentView.
 */
package com.cyvorio.dotread.setting;

import android.view.View;
import android.widget.ExpandableListView;

import com.solsabex.framework.log.Logger;
import com.cyvorio.dotread.R;
import com.cyvorio.dotread.adapter.CategoryAdapter;
import com.cyvorio.dotread.model.PlaySourceEvent;
import com.cyvorio.dotread.model2.ReadRecord;
import com.cyvorio.dotread.widgets.fgelv.FloatingGroupAdapter;
import com.cyvorio.dotread.widgets.fgelv.FloatingGroupExpandableListView;

import org.greenrobot.eventbus.Subscribe;

public class CategaryDialog extends BaseDialog {

	private View rootView;
	private View closeView;
	private FloatingGroupExpandableListView expandList;

	private View contentView;
	private View contentLayout;

	private int readPosition;
	private ReadRecord record;

	private CategoryAdapter adapter;

	@Subscribe
	public void CategaryDialogDismiss(PlaySourceEvent event) {
		if (event.source == PlaySourceEvent.PlaySource.FROM_CATEGARY) {
			dismiss();
		}
	}

	@Override
	public View createContentView() {
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
		contentView = View.inflate(getActivityIn(), R.layout.layout_categary,
				null);
		return contentView;
	}

	public void bindData(ReadRecord result, int readPosition) {
		this.record = result;
		this.readPosition = readPosition;
		initViews();
	}

	private void initViews() {
		expandList = (FloatingGroupExpandableListView) contentView
				.findViewById(R.id.elv);
		closeView = contentView.findViewById(R.id.v_close);
		contentLayout = contentView.findViewById(R.id.ll_content);
		rootView = contentView.findViewById(R.id.ll_root);
		contentLayout.setOnClickListener(clickListener);
		rootView.setOnClickListener(clickListener);
		closeView.setOnClickListener(clickListener);

		expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming group clicks stops groups from collapsing, so every group expanded
				// below stays open.
				return true;
			}
		});
		// The adapter works out the group and child positions for readPosition, which pick the
		// starting scroll spot below.
		adapter = new CategoryAdapter(getActivityIn(), record, readPosition);
		FloatingGroupAdapter adapterWrapper = new FloatingGroupAdapter(adapter);
		expandList.setAdapter(adapterWrapper);
		for (int i = 0; i < adapterWrapper.getGroupCount(); i++) {
			expandList.expandGroup(i);
		}

		Logger.d("CategaryDialog", "mLastReadGroupPosition:" + adapter.groupIndex
				+ "[mLastReadChildPosition]:" + adapter.childIndex);

		// A child index of 0 selects the whole group. For example, groupIndex 2 with childIndex 0
		// jumps to the third group's header, while childIndex 3 selects that child instead.
		if (adapter.childIndex == 0) {
			// 跳转到该大目录位置
			expandList.setSelectedGroup(adapter.groupIndex);
		} else {
			// 定位到具体子目录
			expandList.setSelectedChild(adapter.groupIndex, adapter.childIndex,
					true);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			// ll_content has a listener that does nothing, so taps inside the content are consumed
			// there instead of reaching ll_root, which dismisses.
			if (id == R.id.ll_content) {

			} else if (id == R.id.v_close) {
				dismiss();
			} else if (id == R.id.ll_root) {
				dismiss();
			}
		}
	};

	@Override
	public void dismiss() {
		super.dismiss();
		// Pairs with the register call in createContentView.
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
	}
}
