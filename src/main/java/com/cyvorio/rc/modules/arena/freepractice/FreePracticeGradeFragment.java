/*
 * Shows a fading overlay that lists grades fetched from the server and lets the user pick one for
 * free practice. Once the view is built it requests the default data. onGet then fills a fresh
 * GradeAdapter and marks either the grade saved for the current user or, when none is saved, the
 * first listed grade. Tapping a row does four things: it records an analytics event, sends a
 * change_grade bundle to the FreePracticeFragment named in getFriendsTags, stores the grade and
 * its name under per-user preference keys, and closes the page.
 */
package com.cyvorio.rc.modules.arena.freepractice;

import android.os.Bundle;
import com.solsabex.framework.data.DataResponse;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.bean.UrlModelPair;
import com.solsabex.framework.network.BaseObject;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.config.OnlineConfigService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.arena.adapter.GradeAdapter;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

/**
 * 快速练习年级选择
 */
public class FreePracticeGradeFragment extends BaseFragment {

	private ListView gradeListView;
	private GradeAdapter gradeAdapter;
	private ImageView closeButton;

	private OnlineConfigService configService;

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			loadDefaultData(UPDATE_TYPE_DEFAULT);
		}
	};

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		setTitleStyle(TITLE_STYLE_NONE);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		configService = (OnlineConfigService) getSystemService("service_config");
		return View.inflate(getActivity(), R.layout.layout_free_practice_select_grade, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		gradeListView = (ListView) view.findViewById(R.id.selfstudy_blockade_list);
		gradeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (gradeListView != null && gradeListView.getChildCount() > 0) {
					boolean firstItemVisible = gradeListView.getFirstVisiblePosition() == 0;
					boolean topOfFirstItemVisible = gradeListView.getChildAt(0).getTop() == 0;
				}
			}
		});
		closeButton = (ImageView) view.findViewById(R.id.iv_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The grade list is requested as soon as the views exist, and its result arrives in onGet.
		loadDefaultData(UPDATE_TYPE_DEFAULT);
	}

	@Override
	protected Animation getAnimationIn() {
		// Fades from fully transparent to opaque over 300 ms and speeds up as it goes;
		// getAnimationOut runs the same curve in reverse.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		return alphaAnimation;
	}

	@Override
	protected Animation getAnimationOut() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		return alphaAnimation;
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
	}

	@Override
	public void onGet(int action, int resourceType, DataResponse result, Object... objects) {
		super.onGet(action, resourceType, result, objects);
		HomeData homeData = (HomeData) result;
		// Only resource type 1 rebuilds the list; any other type is handled by the superclass
		// alone.
		if (resourceType == 1) {
			// Detaching the old adapter first means each response is shown through a newly built
			// adapter with its own selection state.
			gradeListView.setAdapter(null);
			gradeAdapter = new GradeAdapter(getActivity());
			gradeAdapter.setItems(homeData.gradeProgressList);
			gradeListView.setAdapter(gradeAdapter);
			gradeListView.setOnItemClickListener(itemClickListener);
			// The key has the user id appended, so each user on the device keeps a separate
			// choice.
			String defaultGrade = PrefsUtils.getString("key_free_practice_grade" + AppUtils.getUserId(), "");
			// Example: with nothing saved and a list whose first entry is grade g1, g1 is
			// selected. This fallback is not written back to preferences, so it is picked again on
			// each visit until the user taps a row. A null or empty list leaves the empty string
			// as the selection.
			if (TextUtils.isEmpty(defaultGrade) && homeData.gradeProgressList != null && !homeData.gradeProgressList.isEmpty() && homeData.gradeProgressList.get(0) != null) {
				defaultGrade = homeData.gradeProgressList.get(0).grade;
				gradeAdapter.setSelectedGrade(defaultGrade);
			} else {
				gradeAdapter.setSelectedGrade(defaultGrade);
			}
		}
	}

	@Override
	public void onFail(int action, int resourceType, DataResponse result, Object... objects) {
		super.onFail(action, resourceType, result, objects);
	}

	@Override
	public void onPreAction(int actionType, int resourceType) {
		super.onPreAction(actionType, resourceType);
		// Colour value 0 is fully transparent, so the loading view gets no background over the
		// overlay.
		getLoadingView().setBackgroundColor(0);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Header rows are subtracted so the list position lines up with the adapter index;
			// with one header, row 1 reads item 0.
			HomeData.GradeProgress gradeProgress = gradeAdapter.getItem(position - gradeListView.getHeaderViewsCount());

			HashMap<String, String> map = new HashMap<>();
			map.put("click", gradeProgress.gradeName);
			AnalyticsUtils.trackEvent("b_pk_grade", map);

			Bundle arg = new Bundle();
			arg.putString(BroadcastActions.ACTION_KEY, "change_grade");
			arg.putSerializable("grade", gradeProgress);
			// The bundle carries the action name under ACTION_KEY and the chosen GradeProgress
			// under grade.
			notifyFriendsDataChange(arg);

			// Written under the same per-user key that onGet reads, so the next visit preselects
			// this grade.
			PrefsUtils.putString("key_free_practice_grade" + AppUtils.getUserId(), gradeProgress.grade);
			// 年级中文名
			PrefsUtils.putString("key_free_practice_grade_name" + AppUtils.getUserId(), gradeProgress.gradeName);

			// 关闭页面
			finish();
		}
	};

	@Override
	public UrlModelPair getRequestUrlModelPair(int actionType, int resourceType, Object... objects) {
		String url = ApiUrls.getArenaGradeListUrl();
		return new UrlModelPair(url, new HomeData());
	}

	@Override
	public DataResponse onProcess(int actionType, int resourceType, Object... objects) {
		String url = ApiUrls.getRecreationGradeListUrl();
		// A plain GET that parses the response into a new HomeData; onGet casts it back to
		// HomeData.
		return new RequestBuilder<>().get(url, new HomeData(), -1L);
	}

	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
		// Names the fragments that receive the bundles this page sends through
		// notifyFriendsDataChange.
		return new Class[]{
				FreePracticeFragment.class
		};
	}
}
