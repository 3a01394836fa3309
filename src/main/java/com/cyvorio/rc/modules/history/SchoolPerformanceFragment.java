/*
 * Shows a student's behaviour records as a paged list beneath a header with positive and negative
 * scores and an animated positive-rate circle. The title-bar date button opens DateFilterDialog,
 * and the id picked there maps to a range string in dateRange; a changed range triggers
 * refreshData. onProcess builds the request URL from dateRange and a paging cursor. parseResult
 * fills the header, stores the rate in progressPercent, starts the animation and returns the
 * records for the list. The chosen id is kept so that the dialog reopens with it marked.
 */
package com.cyvorio.rc.modules.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseListFragment;
import com.solsabex.framework.app.widget.CircleHintView;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.AnimatorCallbacks;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.StudentBehaviourScore;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class SchoolPerformanceFragment extends BaseListFragment<MainNavigationFragment, StudentBehaviourScore.BehaviourRecord>
        implements DateFilterDialog.DateSelectListener {
    /**
     * Read by createRefreshLayout, so onCreateViewImpl inflates it before calling super.
     */
    private View contentView;

    //标题
    @AttachViewId(R.id.tv_children_perform_title)
    public TextView titleView;
    //积极得分率
    @AttachViewId(R.id.tv_children_perform_positive_rate)
    public TextView positiveRateView;
    //积极得分
    @AttachViewId(R.id.tv_children_perform_positive_cnt)
    public TextView positiveCountView;
    //消极得分
    @AttachViewId(R.id.tv_children_perform_negative_cnt)
    public TextView negativeCountView;
    //积极得分率说明
    @AttachViewId(R.id.chv_children_preform_positive_hint)
    private CircleHintView positiveHintView;
    //消极得分率说明
    @AttachViewId(R.id.chv_children_preform_negative_hint)
    private CircleHintView negativeHintView;

    //进度
    @AttachViewId(R.id.pcv_children_perform_progress)
    public ProgressCircleView progressView;

    /**
     * Range sent to the server: "0" for all, and "1", "7" or "30" as mapped in onDateSelected,
     * which compares against it to skip reloading when the range is unchanged.
     */
    private String dateRange = "0";
    /**
     * Positive rate in percent from the last response; -1 until the first result arrives, which
     * makes animateProgress show 0 without animating.
     */
    private int progressPercent = -1;
    /**
     * Passed to each new dialog so it opens with the last choice marked.
     */
    private Integer selectedDateId = R.id.tv_all;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        contentView = View.inflate(getActivity(), R.layout.layout_children_perform, null);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getContext().getResources().getColor(com.rjsz.booksdk.R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_4F6171));
        getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.arrow_back_empty);
        getUIFragmentHelper().getTitleBar().setTitle("我的表现");
        // The right button opens the date dialog through dateClickListener.
        getUIFragmentHelper().getTitleBar().setRightButton(R.drawable.icon_date_select, dateClickListener);
        super.onCreateViewImpl(bundle);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        // The header is added to the list before the superclass view setup runs.
        View headerView = View.inflate(getActivity(), R.layout.layout_children_perform_header, null);
        listView.addHeaderView(headerView);
        super.onViewCreatedImpl(view, bundle);
        positiveHintView.setText("");
        negativeHintView.setText("");
        positiveHintView.setColor(0xff14cfa0);
        negativeHintView.setColor(0xffff6666);
        // The empty state is shown up front, and refreshData then requests the first page with the
        // current range.
        showEmptyView();
        refreshData();
    }

    @Override
    protected void showEmptyView() {
        getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.no_performance, "", "暂无学校表现", null, null);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new StudyRecordAdapter(getActivity());
    }

    @Override
    protected SwipeRefreshLayout createRefreshLayout() {
        return (SwipeRefreshLayout) contentView.findViewById(R.id.srl_children_perform_refresh);
    }

    @Override
    protected LoadMoreListView createListView() {
        LoadMoreListView listView = super.createListView();
        listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        listView.setSelector(android.R.color.transparent);
        listView.setBackgroundColor(getResources().getColor(android.R.color.white));
        return listView;
    }

    @Override
    public DataResponse onProcess(int operateType, int maxSequence, Object... objects) {
        String behaviourId;
        // when loading more, continue after the last record already shown
        if (maxSequence == 2 && !adapter.isEmpty()) {
            StudyRecordAdapter adapter = (StudyRecordAdapter) this.adapter;
            behaviourId = adapter.getItem(adapter.getCount() - 1).behaviourId;
        } else {
            behaviourId = "0";
        }
        String url = ApiUrls.getBehaviourRecordUrl(behaviourId, dateRange);
        StudentBehaviourScore behaviourScore = new StudentBehaviourScore();
        return new RequestBuilder<StudentBehaviourScore>().get(url, behaviourScore, -1L);
    }

    @Override
    public List parseResult(DataResponse result) {
        StudentBehaviourScore response = (StudentBehaviourScore) result;
        // The response's hasMore flag decides whether the list keeps offering further pages.
        setHasMore(response.hasMore);
        titleView.setText(response.studentName + "的学校表现");
        positiveCountView.setText(String.valueOf(response.positiveScore));
        negativeCountView.setText(String.valueOf(response.negativeScore));
        // Max 100 so the progress values can be given directly as percents.
        progressView.setMax(100);
        // Header text and rate are overwritten on every page, load-more pages included, and each
        // result restarts the animation from 0.
        progressPercent = response.positiveRate;
        animateProgress();
        return response.records;
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // Replays the animation each time the page becomes visible again after initialisation,
        // using the stored rate.
        if (visibleToUser && isInited()) {
            animateProgress();
        }
    }

    @Override
    public void onDateSelected(int id) {
        // Ids outside the four cases fall through to default, leaving the range at "0" and the
        // label unchanged.
        String range = "0";
        selectedDateId = id;
        switch (id) {
            case R.id.tv_today:
                getUIFragmentHelper().getTitleBar().setMenuText("今日", dateClickListener);
                range = "1";
                break;
            case com.cyvorio.exercise.R.id.tv_week:
                getUIFragmentHelper().getTitleBar().setMenuText("近7日", dateClickListener);
                range = "7";
                break;
            case R.id.tv_all:
                getUIFragmentHelper().getTitleBar().setMenuText("全部", dateClickListener);
                range = "0";
                break;
            case com.cyvorio.dotread.R.id.tv_month:
                getUIFragmentHelper().getTitleBar().setMenuText("近30日", dateClickListener);
                range = "30";
                break;
            default:
                break;
        }
        // The label and selectedDateId always update, but data reloads only when the range
        // actually changes, so picking the current choice again sends no request.
        if (!dateRange.equals(range)) {
            dateRange = range;
            refreshData();
        }
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        if ("refresh_attach".equals(data.getStringExtra("friend_action"))) {
            refreshData();
        }
    }

    /**
     * A new dialog is created on every tap and configured before it is shown.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DateFilterDialog dialog = (DateFilterDialog) BaseDialog.create(getActivity(), DateFilterDialog.class,
                    0, 0, BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
            // align to the bottom of the parent
            dialog.setAlign(RelativeLayout.ALIGN_PARENT_BOTTOM);
            dialog.setHorizontalMarginDp(0);
            dialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
            // The selection and listener must be set before show, since the dialog reads the id
            // when its view is created.
            dialog.setSelectedId(selectedDateId);
            dialog.setDateSelectListener(SchoolPerformanceFragment.this);
            dialog.show(SchoolPerformanceFragment.this);
        }
    };

    private void animateProgress() {
        // A negative rate means no data yet, so 0 is shown with no animation.
        if (progressPercent < 0) {
            showProgress(0);
        } else {
            showProgress(0);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            // Duration scales with the rate, one second for 100 percent, so the counter moves at
            // the same speed for any rate; 75 percent runs for 750 ms.
            animator.setDuration((long) (1000 * progressPercent / 100f));

            AnimatorCallbacks.Callback callback = new AnimatorCallbacks.Callback() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Animated fraction from 0 to 1 times the rate, truncated; a fraction of 0.5
                    // with a rate of 75 shows 37.
                    int percent = (int) ((float) animation.getAnimatedValue() * progressPercent);
                    showProgress(percent);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    showProgress(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // End and cancel both snap to the exact rate, so the final value never depends
                    // on the truncated last update.
                    showProgress(progressPercent);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    showProgress(progressPercent);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            };
            animator.addListener(callback);
            animator.addUpdateListener(callback);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
    }

    private void showProgress(final int percent) {
        // Posted to the UI thread, so callers need not be on it.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                positiveRateView.setText(String.valueOf(percent) + "%");
                progressView.setProgress(percent);
            }
        });
    }
}
