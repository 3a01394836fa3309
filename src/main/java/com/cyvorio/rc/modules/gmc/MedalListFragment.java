/*
 * Shows the medal list for one level, taken from the fragment arguments, and fetches it from the
 * medal reward list URL for that level. onCreateImpl reads the level. onViewCreatedImpl wires the
 * back button, pull-to-refresh, row taps and the level background, then starts the first load.
 * onGet hands the medals to the inner adapter and scrolls the list. Pull-to-refresh and the
 * mission-change broadcast both reload the same way. Tapping a row opens a detail fragment for
 * that medal.
 */
package com.cyvorio.rc.modules.gmc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.MedalList;
import com.cyvorio.rc.base.bean.MedalList.MedalItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

/**
 * 勋章列表页
 */
public class MedalListFragment extends BaseFragment<MainNavigationFragment> {
	private View contentRootView;
	private View backButton;
	private TextView starCountView;
	protected SwipeRefreshLayout refreshLayout;
	protected ListView listView;
	protected MedalAdapter adapter;

	/**
	 * Page level: picks the request URL, the background and the icon family. Levels 1 to 3 have
	 * their own background and icons; any other value keeps the layout's background and uses the
	 * "first" icons.
	 */
	private int level;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		setTitleStyle(TITLE_STYLE_NONE);

		Bundle bundle = getArguments();
		// getArguments must not be null here; a missing "args_level" key gives 0, which falls into
		// the default branches described above.
		level = bundle.getInt("args_level");
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_gmc_medal_list, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		contentRootView = view.findViewById(R.id.content_root_view);
		backButton = view.findViewById(R.id.iv_back_btn);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		starCountView = (TextView) view.findViewById(R.id.tv_star_count);
		// Progress text is only shown when it was passed in; otherwise the layout's own text
		// stays.
		String progress = getArguments().getString("args_progress");
		if (progress != null) {
			starCountView.setText(progress);
		}
		
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh repeats exactly the same load call as the initial one in
				// onViewCreatedImpl.
				loadDefaultData(2);
			}
		});
		listView = (ListView) view.findViewById(R.id.list_view);
		listView.setAdapter(adapter = new MedalAdapter(getActivity()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MedalItem item = adapter.getItem(position);
				if (item == null) {
					return;
				}
				// The fragment's own arguments bundle is reused, so after a tap it also holds the
				// medal item under that key.
				Bundle bundle = getArguments();
				bundle.putSerializable("bundle_key_medal_item", item);
				GmcMedalDetailFragment medalDetailFragment = BaseFragment.newFragment(getActivity(),
						GmcMedalDetailFragment.class);
				medalDetailFragment.setArguments(bundle);
				// Level and item are set on the detail fragment's fields as well as being passed
				// through the bundle.
				medalDetailFragment.level = level;
				medalDetailFragment.medalInfo = item;
				showFragment(medalDetailFragment);
			}
		});

		switch (level) {
			case 1:
				contentRootView.setBackgroundResource(R.drawable.icon_gmc_medal_background_1);
				break;
			case 2:
				contentRootView.setBackgroundResource(R.drawable.icon_gmc_medal_background_2);
				break;
			case 3:
				contentRootView.setBackgroundResource(R.drawable.icon_gmc_medal_background_3);
				break;
		}

		loadDefaultData(2);
	}

	@Override
	public DataResponse onProcess(int type, int action, Object... objects) {
		String url = ApiUrls.getMedalRewardListUrl(level);
		return new RequestBuilder<>().get(url, new MedalList(), -1);
	}

	@Override
	public void onGet(int type, int action, DataResponse dataResponse, Object... objects) {
		super.onGet(type, action, dataResponse, objects);
		// The spinner is stopped before the response is checked, so it also ends when the data is
		// unusable.
		refreshLayout.setEnabled(true);
		refreshLayout.setRefreshing(false);
		if (dataResponse != null && dataResponse.isAvailable()) {
			MedalList medalList = (MedalList) dataResponse;
			// A null medal list returns early and leaves the adapter's previous items on screen.
			if (medalList.medals == null) {
				return;
			}
			adapter.setItems(medalList.medals);
			// 滚动到第一个状态不为 0 的勋章，没有则滚动到顶部
			int scrollIndex = 0;
			// Example: statuses [0, 0, 1, 2] give scrollIndex 2; if every status is 0, the list
			// scrolls to position 0.
			for (int i = 0; i < medalList.medals.size(); i++) {
				if (medalList.medals.get(i).status >= 1) {
					scrollIndex = i;
					break;
				}
			}
			listView.smoothScrollToPosition(scrollIndex);
			listView.requestLayout();
		}
	}

	@Override
	public void onFail(int type, int action, DataResponse dataResponse, Object... objects) {
		super.onFail(type, action, dataResponse, objects);
	}

	@Override
	public void onFriendsDataChange(Intent intent) {
		super.onFriendsDataChange(intent);
		String action = intent.getStringExtra(BroadcastActions.extraAction);
		// Only the GMC mission-change action triggers a reload; other broadcast actions are
		// ignored.
		if (BroadcastActions.gmcMissionChangeAction.equals(action)) {
			loadDefaultData(2);
		}
	}


	
	/**
	 * Binds each medal row. Rows are recycled, so every status branch resets visibility, text and
	 * animation for all the views it uses.
	 */
	class MedalAdapter extends BaseListAdapter<MedalItem> {
		
		public MedalAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.layout_gmc_medal_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MedalItem item = getItem(position);
			// 勋章等级限制在 1~9
			if (item.medalLevel < 1) {
				// The clamp is written back into the item itself, so later binds of this row see
				// the clamped value.
				item.medalLevel = 1;
			}
			if (item.medalLevel > 9) {
				item.medalLevel = 9;
			}
			
			// Status 0 shows the star requirement ("reach N stars to get this medal"), status 1
			// shows "tap to claim" with a rotating light, and status 2 shows "claimed". Any other
			// status matches no case, so a recycled row keeps what the previous row set.
			switch (item.status) {
				case 0:
					holder.linkLineView.setImageResource(R.drawable.gmc_medal_line_dot);
					holder.medalIconView.setImageResource(getMedalIconResId(item.medalLevel, false));
					holder.medalCoverView.setVisibility(View.GONE);
					holder.boxView.setVisibility(View.GONE);
					holder.starStatusView.setVisibility(View.VISIBLE);
					holder.starStatusView.setText("达到" + item.needStars + "颗");
					holder.statusView.setText("，获得该勋章");
					holder.lightBgView.setVisibility(View.GONE);
					holder.lightBgView.clearAnimation();
					break;
				case 1:
					holder.linkLineView.setImageResource(R.drawable.gmc_medal_line_dot);
					holder.medalIconView.setImageResource(getMedalIconResId(item.medalLevel, true));
					holder.medalCoverView.setVisibility(View.VISIBLE);
					holder.boxView.setVisibility(View.VISIBLE);
					holder.starStatusView.setVisibility(View.GONE);
					holder.statusView.setText("点击领取");
					holder.lightBgView.setVisibility(View.VISIBLE);
					holder.lightBgView.clearAnimation();
					// The animation is cleared and then restarted, so a recycled row does not keep
					// running an old rotation.
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
					animation.setInterpolator(new LinearInterpolator());
					holder.lightBgView.startAnimation(animation);
					break;
				case 2:
					holder.linkLineView.setImageResource(R.drawable.gmc_medal_line_full);
					holder.medalIconView.setImageResource(getMedalIconResId(item.medalLevel, true));
					holder.medalCoverView.setVisibility(View.GONE);
					holder.boxView.setVisibility(View.GONE);
					holder.starStatusView.setVisibility(View.GONE);
					holder.statusView.setText("已领取");
					holder.lightBgView.setVisibility(View.GONE);
					holder.lightBgView.clearAnimation();
					break;
			}
			// Medal level 9 hides the level badge. Below 9, the badge drawable is the selected
			// variant when status is at least 1, and setImageLevel picks the frame for the medal
			// level.
			if (item.medalLevel >= 9) {
				holder.levelView.setVisibility(View.GONE);
			} else {
				holder.levelView.setVisibility(View.VISIBLE);
				holder.levelView.setImageResource(item.status >= 1 ? R.drawable.gmc_medal_level_s : R.drawable.gmc_medal_level_n);
				holder.levelView.setImageLevel(item.medalLevel);
			}
			// The row connector is hidden on the first row, since there is nothing above it to
			// connect to.
			holder.linkLineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

			return convertView;
		}

		/**
		 * The icon family comes from the page level, not from the level parameter. Example: page
		 * level 2, medal level 5, highlighted gives "medal_icon_second_1_8_s". Page level 1, medal
		 * level 9, not highlighted gives "medal_icon_first_9_n". getIdentifier returns 0 if no
		 * drawable with that name exists.
		 */
		private int getMedalIconResId(int level, boolean isHighlight) {
			String m;
			switch (MedalListFragment.this.level) {
			case 1:
				m = "first";
				break;
			case 2:
				m = "second";
				break;
			case 3:
				m = "third";
				break;
			default:
				m = "first";
			}
			String l = level >= 1 && level < 9 ? "_1_8" : "_9";
			String s = isHighlight ? "_s" : "_n";
			return context.getResources().getIdentifier("medal_icon_" + m + l + s, "drawable", context.getPackageName());
		}

		/**
		 * Holds each row's view lookups; it is stored as the row's tag so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder {
			public ImageView linkLineView;
			public ImageView medalIconView;
			public View medalCoverView;
			public View boxView;
			public View lightBgView;
			public ImageView levelView;
			public TextView starStatusView;
			public TextView statusView;

			public ViewHolder(View view) {
				linkLineView = (ImageView) view.findViewById(R.id.iv_link_line);
				medalIconView = (ImageView) view.findViewById(R.id.iv_medal_icon);
				medalCoverView = (ImageView) view.findViewById(R.id.iv_medal_cover);
				boxView = (ImageView) view.findViewById(R.id.iv_box);
				lightBgView = view.findViewById(R.id.iv_light_bg);
				levelView = (ImageView) view.findViewById(R.id.iv_level);
				starStatusView = (TextView) view.findViewById(R.id.tv_status_star);
				statusView = (TextView) view.findViewById(R.id.tv_status);
			}
		}
	}
	
}
