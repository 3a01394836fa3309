/*
 * Loads the analysis pages for a section or a single question and shows them in a swipeable pager
 * with a page indicator. Arguments read at creation pick the request: a non-empty sectionId wins,
 * otherwise questionId is used. Once the view exists it sets the title from index and starts the
 * default load. The framework then calls onProcess to build the request and onGet with the
 * response, which builds the pager from the result's analysis list.
 */
package com.cyvorio.rc.modules.analysis;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.AnalysisResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.indicator.CirclePageIndicator;

public class AnalysisFragment extends BaseFragment<MainNavigationFragment> {

    private String sectionId;
    private String questionId;
    private int questionIndex;
    private int index;
    @AttachViewId(R.id.viewPager)
    private ViewPager viewPager;
    private AnalysisAdapter pagerAdapter;
    @AttachViewId(R.id.indicator)
    private CirclePageIndicator pageIndicator;

    @Override
    public DataResponse onProcess(int interfaceId, int pageNo, Object... params) {
        // With both ids empty the URL stays empty and the request is still issued.
        String url = "";
        if (!TextUtils.isEmpty(sectionId)) {
            url = ApiUrls.getAnalysisListUrl(sectionId, "");
        } else if (!TextUtils.isEmpty(questionId)) {
            url = ApiUrls.getAnalysisListUrl("", questionId);
        }
        return new RequestBuilder<AnalysisResult>().get(url, new AnalysisResult(), -1);
    }

    @Override
    public void onGet(int interfaceId, int pageNo, DataResponse result, Object... params) {
        super.onGet(interfaceId, pageNo, result, params);
        // The cast relies on onProcess having requested an AnalysisResult.
        setupPager((AnalysisResult) result);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments the ids stay null and both ints 0; getInt also returns 0 for absent
        // keys.
        if (getArguments() != null) {
            sectionId = getArguments().getString("sectionId");
            questionId = getArguments().getString("questionId");
            questionIndex = getArguments().getInt("questionIndex");
            index = getArguments().getInt("index");
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setupTitle();
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_gmc_analysis, null);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
    }

    private void setupPager(AnalysisResult result) {
        // One page kept alive on each side limits how many web fragments exist at once.
        viewPager.setOffscreenPageLimit(1);
        // A fresh adapter each time this runs; a null analysis list is treated as zero pages by
        // the base adapter.
        pagerAdapter = new AnalysisAdapter(getActivity(), getChildFragmentManager(), result.analysis);
        viewPager.setAdapter(pagerAdapter);
        // addOnPageChangeListener adds rather than replaces, so every call to setupPager registers
        // this listener again.
        viewPager.addOnPageChangeListener(pageChangeListener);
        // 4dp of horizontal padding on both sides, converted to pixels.
        pageIndicator.setPadding(DensityUtils.dip2px(4.0F), 0, DensityUtils.dip2px(4.0F), 0);
        pageIndicator.setViewPager(viewPager);
        // Only a single page hides the indicator; zero pages leave it visible.
        if (pagerAdapter.getCount() == 1) {
            pageIndicator.setVisibility(View.GONE);
        }
    }

    private void setupTitle() {
        setSlideable(false);
        getUIFragmentHelper().getTitleBarWidget().getBackBtn().setImageResource(R.drawable.analysis_close);
        // index is zero-based, so index 0 is shown as level 1.
        getTitleBar().setTitle("第" + (index + 1) + "关解析");
    }

    /**
     * Every callback is empty; the listener is registered but reacts to nothing.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
