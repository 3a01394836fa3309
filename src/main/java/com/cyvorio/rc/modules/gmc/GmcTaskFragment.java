/*
 * Shows the contest task-status list: a ListView with a header (background image plus a
 * transparent title bar) and a footer with an organizer note, filled by TaskAdapter. Each time the
 * fragment resumes it calls loadDefaultData. onProcess builds a GET request to
 * ApiUrls.getGmcTaskUrl() with ProgressListResult as the model. onGet casts the response to
 * ProgressListResult and hands its items to the adapter. The adapter is only created in
 * onViewCreatedImpl, so onGet depends on the view having been built first.
 */
package com.cyvorio.rc.modules.gmc;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.fragment.bean.UrlModelPair;
import com.cyvorio.framework.app.widget.TitleBar;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.bean.ProgressListResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.widgets.RcTitleBar;
import com.cyvorio.rc.modules.h.adapter.TaskAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * 数学大赛任务状态页面
 */
public class GmcTaskFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Filled from the inflated layout through the annotation and first used after
     * super.onViewCreatedImpl has run.
     */
    @AttachViewId(R.id.lv_gmc_task)
    private ListView taskList;

    private TaskAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // No framework title is shown because the list header supplies its own RcTitleBar.
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_gmc_task_status, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        adapter = new TaskAdapter(getActivity());
        // Header and footer are added before setAdapter, which older Android versions require for
        // ListView.
        taskList.addHeaderView(createHeaderView());
        taskList.addFooterView(createFooterView());
        taskList.setAdapter(adapter);
    }

    /**
     * The RelativeLayout has no positioning rules, so the image and the title bar both sit at the
     * top-left and the bar is drawn over the image. Its transparent background lets the image show
     * through.
     */
    private View createHeaderView() {
        RelativeLayout layout = new RelativeLayout(getActivity());
        ImageView imageView = new ImageView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        imageView.setBackgroundResource(R.drawable.gmc_task_bg);
        layout.addView(imageView);

        RcTitleBar titleBar = new RcTitleBar(getActivity());
        titleBar.setTitleBarListener(new TitleBar.TitleBarListener() {
            @Override
            public void onBackPressed(View view) {
                // The header's back arrow closes this page through the fragment's own finish.
                finish();
            }

            @Override
            public void onMenuItemClick(MenuItem item) {

            }
        });
        titleBar.setTitleBgColor(Color.TRANSPARENT);
        layout.addView(titleBar);
        return layout;
    }

    /**
     * The footer is a direct ListView child, so it gets AbsListView.LayoutParams rather than plain
     * ViewGroup params.
     */
    private View createFooterView() {
        RelativeLayout layout = new RelativeLayout(getActivity());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);

        TextView authorTV = new TextView(getActivity());
        authorTV.setText("主办方：晨星杯竞赛委员会\n青松学习中心");
        authorTV.setTextSize(12f);
        authorTV.setGravity(Gravity.CENTER);
        authorTV.setTextColor(getActivity().getResources().getColor(com.rjsz.booksdk.R.color.white));
        // 50dp of bottom padding keeps the centred text away from the list's bottom edge; the 1.2
        // line-spacing multiplier separates its two lines.
        authorTV.setPadding(0, 0, 0, DensityUtils.dip2px(50f));
        authorTV.setLineSpacing(0, 1.2f);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        authorTV.setLayoutParams(textLayoutParams);
        layout.addView(authorTV);

        return layout;
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... extra) {
        String url = ApiUrls.getGmcTaskUrl();
        // The model type given here must match the cast in onGet, or that cast throws
        // ClassCastException.
        return new RequestBuilder<ProgressListResult>().get(url, new ProgressListResult(), -1L);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse response, Object... extra) {
        super.onGet(action, updateType, response, extra);
        ProgressListResult result = (ProgressListResult) response;
        // Replaces the adapter's items with the list from the response on every load.
        adapter.setItems(result.items);
    }

    @Override
    public UrlModelPair getRequestUrlModelPair(int action, int updateType, Object... extra) {
        String url = ApiUrls.getGmcTaskUrl();
        // Pairs the same task URL with a HomeData model, while onProcess uses ProgressListResult
        // for that URL.
        return new UrlModelPair(url, new HomeData());
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
    }
}
