/*
 * Shows a cover screen for a timed match, built from a serialized homework record in the
 * fragment's arguments, and checks the match's server status when the start area is tapped. The
 * tap posts message 1 to a main-looper handler. handleLoadMessage then calls the base class's
 * loadData. onProcess builds the status request, and onGet dispatches on the status it returns.
 * Status 1 starts play and status 2 opens the overview; both also finish this screen. Any pending
 * load message is removed when the view is destroyed.
 */
package com.cyvorio.rc.modules.homework;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.HomeworkList;
import com.cyvorio.rc.base.bean.MatchStatus;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

public class MatchCoverFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.tv_match_cover_name)
    private TextView nameText;

    @AttachViewId(R.id.tv_match_cover_total_time)
    private TextView totalTimeText;

    @AttachViewId(R.id.tv_match_cover_question_cnt)
    private TextView questionCountText;

    @AttachViewId(R.id.rl_match_cover_start)
    private View startView;

    private HomeworkList.HomeworkInfo homeworkInfo;
    private Handler handler;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Must run before onViewCreatedImpl and onProcess, since both read homeworkInfo fields
        // without a null check.
        homeworkInfo = (HomeworkList.HomeworkInfo) getArguments().getSerializable("homeworkInfo");
        getTitleBar().setTitle("速算比赛");
        return View.inflate(getActivity(), R.layout.layout_match_cover, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // The handler is bound to the main looper, so handleLoadMessage always runs on the UI
        // thread. It is created only here, so sendLoadMessage does nothing until the view exists.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleLoadMessage(msg);
            }
        };

        nameText.setText(homeworkInfo.matchName);
        totalTimeText.setText("限时:" + homeworkInfo.matchTime / 60 + "分钟");
        questionCountText.setText("题数:" + homeworkInfo.questionNum + "题");
        startView.setOnClickListener(startClickListener);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Removes a queued load message so loadData is not triggered after the view is gone.
        cancelPendingMessages();
    }

    @Override
    public void onPreAction(int action, int updateType) {
        super.onPreAction(action, updateType);
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... params) {
        // The request is always the match status for this homework; action, updateType and
        // params are ignored.
        String url = ApiUrls.getMatchUrl(homeworkInfo.homeworkId);
        RequestBuilder<MatchStatus> reb = new RequestBuilder<>();
        MatchStatus matchStatus = new MatchStatus();
        return reb.get(url, matchStatus, -1);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse originData, Object... items) {
        super.onGet(action, updateType, originData, items);
        // The cast relies on onProcess having requested a MatchStatus. A status other than 0, 1 or
        // 2 matches no case and is ignored without feedback.
        MatchStatus matchStatus = (MatchStatus) originData;
        switch (matchStatus.matchStatus) {
            case 0: {
                ToastUtil.showToast(getActivity(), "比赛还没开始哟!");
                break;
            }
            case 1: {
                startHomework(homeworkInfo);
                break;
            }
            case 2: {
                openOverview(homeworkInfo);
                break;
            }
        }
    }

    @Override
    public void onFail(int action, int updateType, DataResponse originData, Object... items) {
        super.onFail(action, updateType, originData, items);
    }

    /**
     * Opens the overview with the same homework record and an empty slide listener, then finishes
     * this cover.
     */
    private void openOverview(final HomeworkList.HomeworkInfo homeworkInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("homeworkInfo", homeworkInfo);
        HomeworkNewOverviewFragment fragment = (HomeworkNewOverviewFragment) Fragment.instantiate(getActivity(), HomeworkNewOverviewFragment.class.getName(), bundle);
        fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {

            }
        });
        showFragment(fragment);
        finish();
    }

    /**
     * Records the start event and hands play to the navigation helper. This screen finishes right
     * after the dispatch, without waiting for the callback.
     */
    private void startHomework(final HomeworkList.HomeworkInfo homeworkInfo) {
        AnalyticsUtils.trackEventName("b_homework_start");
        getUIFragmentHelper().dispatchHomeworkPlay(homeworkInfo.homeworkId, homeworkInfo.subject, "params_from_match", new MainNavigationFragment.ResultCallback() {
            @Override
            public void onResult(DataResponse result) {
                // By the time this runs, finish() has already been called. The overview is opened
                // only if a result arrived and the fragment still has an activity; otherwise
                // nothing is shown.
                if (result != null && getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("homeworkInfo", homeworkInfo);
                    HomeworkNewOverviewFragment fragment = (HomeworkNewOverviewFragment) Fragment.instantiate(getActivity(), HomeworkNewOverviewFragment.class.getName(), bundle);
                    showFragment(fragment);
                }
            }
        });
        finish();
    }

    /**
     * Sends message code 1 with the refresh flag boxed in obj. If the handler has not been created
     * yet, the request is dropped.
     */
    private void sendLoadMessage(boolean refresh) {
        if (handler != null) {
            Message msg = handler.obtainMessage(1);
            msg.obj = refresh;
            msg.sendToTarget();
        }
    }

    private void cancelPendingMessages() {
        handler.removeMessages(1);
    }

    private void handleLoadMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (isInited()) {
                    // A refresh flag of true gives loadData(2, 2) and false gives loadData(1, 2).
                    // The start tap always sends true, so it uses 2. Nothing loads until
                    // isInited() reports true.
                    loadData((Boolean) msg.obj ? 2 : 1, 2);
                }
                break;
        }
    }

    /**
     * The listener is attached only to startView, whose id matches the case, so every tap requests
     * a refreshing status load.
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_match_cover_start:
                    sendLoadMessage(true);
                    break;
            }
        }
    };
}
