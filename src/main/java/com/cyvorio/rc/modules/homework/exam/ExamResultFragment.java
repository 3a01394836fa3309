/*
 * Shows the answer summary for one finished exam: a header with title, time limit, question count,
 * rating, correct rate, time spent and points, above a list of answers. The arguments give the
 * exam id, a Chinese-exam flag that picks the list adapter, and an optional result to show at
 * once; the result is then fetched by id, and each successful response redraws the page through
 * showResult. A failed fetch shows an error toast and closes the page. As a FragmentResultHost it
 * lets a caller register a listener that is told onBack when finish is called.
 */
package com.cyvorio.rc.modules.homework.exam;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.cyvorio.framework.app.widget.TitleBar;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.ExamAnswerInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.widgets.RcTitleBar;
import com.cyvorio.rc.modules.homework.overview.HomeworkListAdapter;
import com.cyvorio.rc.modules.homework.overview.HomeworkOverviewAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.playnative.base.FragmentResultHost;
import com.cyvorio.rc.student.pk.R;

public class ExamResultFragment extends BaseFragment<MainNavigationFragment> implements FragmentResultHost {

    /**传入的homeworkId, 用于请求数据*/
    private String homeworkId;

    /**标题*/
    private TextView titleText;
    /**题目数量和限时*/
    private TextView costCountText;
    /**我在班上的评定*/
    private TextView myRateText;
    /**语文作业时我的评定右边的图表*/
    private ImageView rateStatusImage;
    /**正确率*/
    private TextView rightRateText;
    /**用时*/
    private TextView costText;
    /**积分*/
    private TextView integralText;

    /**答题列表*/
    private ListView overviewList;

    private HomeworkOverviewAdapter overviewAdapter;

    private boolean chineseExam;

    private ExamAnswerInfo examResult;

    private ViewGroup titleBarContainer;

    private RcTitleBar titleBar;

    private FragmentResultHost.ResultListener resultListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
        this.setTitleStyle(TITLE_STYLE_NONE);
        // The flag is read under is_chines_exam, the key ExamCoverFragment writes; it is fixed for
        // the fragment's life, which keeps the adapter cast in showResult valid.
        chineseExam = getArguments().getBoolean ("is_chines_exam");
        homeworkId = getArguments().getString("bundle_args_homeworkId");

        examResult = (ExamAnswerInfo) getArguments().getSerializable("bundle_args_exam_result");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_exam_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleBarContainer = (ViewGroup) view.findViewById(R.id.title_bar_container);
        overviewList = (ListView) view.findViewById(R.id.lv_overview);

        // The Chinese adapter is stored in the HomeworkOverviewAdapter field and cast back in
        // showResult when chineseExam is true.
        if (chineseExam) {
            overviewAdapter = new HomeworkListAdapter(this);
        }else {
            overviewAdapter = new HomeworkOverviewAdapter(this);
        }
        // The header is added before setAdapter, as ListView requires on older Android releases;
        // the header's text and image views are then looked up inside the header, not the fragment
        // layout.
        View headerView = View.inflate(getActivity(), R.layout.layout_exam_result_header, null);
        overviewList.addHeaderView(headerView);
        overviewList.setAdapter(overviewAdapter);

        titleText = (TextView) headerView.findViewById(R.id.exam_result_title_text);
        costCountText = (TextView) headerView.findViewById(R.id.exam_result_cost_count_text);
        myRateText = (TextView) headerView.findViewById(R.id.exam_result_my_rate_text);
        rateStatusImage = (ImageView) headerView.findViewById(R.id.rate_status_img);
        rightRateText = (TextView) headerView.findViewById(R.id.exam_result_right_rate_text);
        costText = (TextView) headerView.findViewById(R.id.exam_result_cost_text);
        integralText = (TextView) headerView.findViewById(R.id.exam_result_intergral_text);

        titleBar = new RcTitleBar(getActivity());
        titleBar.setTitle("答题结果");
        titleBar.setTitleBarListener(new TitleBar.TitleBarListener() {
            @Override
            public void onBackPressed(View v) {
                finish();
            }

            @Override
            public void onMenuItemClick(MenuItem item) {

            }
        });
        titleBarContainer.addView(titleBar);
        titleBar.setTitleBgColor(0);

        // A passed-in result is drawn at once only for non-Chinese exams, because the Chinese
        // adapter also needs chapter data from the server. In both cases the data is loaded again
        // (type 2) when homeworkId is set, so the server copy replaces what was shown.
        if (examResult != null && !chineseExam) {
            showResult(examResult);
            if (homeworkId != null) {
                loadDefaultData(2, 0);
            }
        } else if(homeworkId != null) {
            loadDefaultData(2, 0);
        }
    }

    /**
     * Called with the passed-in result and with every server response; a null info is ignored, and
     * a null title or rate leaves what was shown before.
     */
    private void showResult(ExamAnswerInfo info) {
        if(null == info)
            return;

        if(null != info.title)
            titleText.setText(info.title);

        // The duration is shown in whole minutes, truncated: 1800 gives 限时：30分钟.
        costCountText.setText("限时：" + info.duration / 60 + "分钟     题数：" + info.questionNum +"道");
        if (info.rate != null) {
            myRateText.setText(info.rate);
            // Only these three rating strings get an icon: 优秀 and 良好 the high one, 继续努力 the low
            // one; any other text hides the icon.
            if ("优秀".equals(info.rate) || "良好".equals(info.rate)) {
                rateStatusImage.setVisibility(View.VISIBLE);
                rateStatusImage.setImageResource(R.drawable.exam_result_rate_high);
            } else if ("继续努力".equals(info.rate)) {
                rateStatusImage.setVisibility(View.VISIBLE);
                rateStatusImage.setImageResource(R.drawable.exam_result_rate_low);
            } else {
                rateStatusImage.setVisibility(View.GONE);
            }
        }
        // rightRate is shown as given with a percent sign, so 85 shows 85%; points always get a
        // leading plus.
        rightRateText.setText(info.rightRate + "%");
        costText.setText(TimeFormatUtils.formatDuration((int)info.spendTime) + "");
        integralText.setText("+" + info.userIntegral);

        // The answer list replaces the adapter's items on every call; chapter info is set
        // afterwards, and only for Chinese exams.
        overviewAdapter.setItems(info.answerList);
        overviewAdapter.setHomeworkMode("-1");

        if (chineseExam) {
            ((HomeworkListAdapter)overviewAdapter).setChapterInfo(info);
        }
    }

    @Override
    public void onPreAction(int action, int updateType) {
        super.onPreAction(action, updateType);
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        // The request always uses homeworkId; onViewCreatedImpl only starts it when the id is
        // non-null.
        String url = ApiUrls.getExamResultUrl(homeworkId);
        RequestBuilder<ExamAnswerInfo> requestBuilder = new RequestBuilder<>();

        return requestBuilder.get(url, new ExamAnswerInfo(), -1);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse result, Object... objects) {
        super.onGet(action, updateType, result, objects);
        // A fresh response replaces any passed-in result already on screen.
        ExamAnswerInfo info = (ExamAnswerInfo) result;
        showResult(info);
    }

    @Override
    public void onFail(int action, int updateType, DataResponse result, Object... objects) {
        super.onFail(action, updateType, result, objects);
        showContent();
        // The response's error code and description are mapped to a hint, shown as a toast, and
        // the page then closes without its exit animation.
        String err = ErrorCodeMapper.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
        ToastUtil.showToast(getActivity(), err);
        finishWithOutAnim();
    }


    @Override
    public void finish() {
        super.finish();

        // The listener is told after the base finish runs; with no listener set, nothing more
        // happens.
        if(null != resultListener) {
            resultListener.onBack();
        }
    }

    @Override
    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

}
