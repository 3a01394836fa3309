/*
 * Shows a rematch's details (title, total time, question count, when the ranking is published and
 * the time left) and starts the homework for it. Action 1 fetches the details. refreshView then
 * fills the labels. If time remains and matchStatus is 1, it starts a countdown on
 * countdownHandler that ticks once a second; if no time is left, it starts action 2 at once.
 * Action 2, also started by the button, creates the homework and opens it, and a result opens the
 * result fragment. finish notifies the listener before closing, and leftSeconds and lastTickTime
 * are shared by refreshView and the handler.
 */
package com.cyvorio.rc.modules.homework.ninematch;

import com.solsabex.framework.data.DataResponse;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.network.BaseObject;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.HomeworkMatchInfo;
import com.cyvorio.rc.base.bean.HomeworkMatchInfo2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

public class RematchInfoFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.id_match_title)
    TextView matchTitle;
    @AttachViewId(R.id.id_rematch_time)
    TextView rematchTime;
    @AttachViewId(R.id.id_rematch_homework)
    TextView rematchHomework;
    @AttachViewId(R.id.id_pub_time)
    TextView pubTime;
    @AttachViewId(R.id.id_left_time)
    TextView leftTimeView;
    @AttachViewId(R.id.id_start_homework)
    TextView startHomeworkButton;

    /**
     * Notified with matchId when action 2 completes and again on each call to finish.
     */
    private NineMatchRegisterFragment.OnHomeworkSelectedListener resultListener;
    private String matchId, classId;
    /**
     * matchStatus 1 changes the button label and enables the live countdown. matchType is passed
     * on to openHomeworkRematch.
     */
    private int matchStatus, matchType;
    private HomeworkMatchInfo2 matchInfo;
    /**
     * Seconds of answering time left. The value comes from the action 1 reply and is lowered by
     * the handler.
     */
    private long leftSeconds;
    /**
     * Time of the last countdown update, taken from elapsedRealtime. Changes to the wall clock do
     * not affect it.
     */
    private long lastTickTime = 0;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.back_gray, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(com.cyvorio.dotread.R.color.color_4f6171));
        // Arguments are required here. A missing int argument defaults to 0.
        matchId = getArguments().getString("nine_match_matchid");
        classId = getArguments().getString("nine_match_classid");
        matchStatus = getArguments().getInt("match_status", 0);
        matchType = getArguments().getInt("ssmatch_type", 0);
        return View.inflate(getContext(), R.layout.layout_nine_match_rematch_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // matchStatus 1 labels the button "continue answering"; any other value labels it "start
        // answering".
        startHomeworkButton.setText(matchStatus == 1 ? "继续答题" : "开始答题");
        startHomeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(2, UPDATE_TYPE_DEFAULT);
            }
        });
        // Details load first, but the button can start action 2 before they arrive.
        loadData(1, UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(final int actionId, final int what, final Object... params) {
        DataResponse object = null;
        if (actionId == 1) {
            //联赛详情
            String url = ApiUrls.getReMatchInfoUrl(matchId, classId);
            RequestBuilder<HomeworkMatchInfo2> request = new RequestBuilder<HomeworkMatchInfo2>();
            object = request.get(url, new HomeworkMatchInfo2(), -1);
        } else if (actionId == 2) {
            //获取作业id
            String url = ApiUrls.getCreateMatchHomeworkUrl("" + matchId, "" + classId, 0, 0, "");
            RequestBuilder<HomeworkMatchInfo> request = new RequestBuilder<HomeworkMatchInfo>();
            object = request.get(url, new HomeworkMatchInfo(), -1);
        } else {
            object = super.onProcess(actionId, what, params);
        }
        return object;
    }

    @Override
    public void onGet(final int actionId, final int what, final DataResponse baseObject, final Object... params) {
        if (actionId == 1) {
            matchInfo = (HomeworkMatchInfo2) baseObject;
            // The reply's leftTime becomes the starting point of the countdown.
            leftSeconds = matchInfo.leftTime;
            getUIFragmentHelper().getTitleBar().setTitle(matchInfo.matchTitle);
            refreshView();
        } else if (actionId == 2) {
            HomeworkMatchInfo info = (HomeworkMatchInfo) baseObject;
            if (resultListener != null) {
                resultListener.onHomeworkSelected(matchId);
            }
            openHomework("" + info.homeworkId, matchId, classId, matchType);
        }
        super.onGet(actionId, what, baseObject, params);
    }

    /**
     * Fills the labels from matchInfo, then either starts the countdown or starts the homework at
     * once.
     */
    private void refreshView() {
        matchTitle.setText(matchInfo.matchTitle);
        // totalTime is in seconds and shown in whole minutes. For example, 150 becomes "2分钟".
        rematchTime.setText("" + (int) (matchInfo.totalTime / 60) + "分钟");
        rematchHomework.setText("" + matchInfo.questionCount + "道");
        // A publish time that falls today shows the full time; any other day shows only the month
        // and day.
        if (TimeFormatUtils.isToday(matchInfo.pubTime)) {
            pubTime.setText("榜单将在" + TimeFormatUtils.formatFullTime(Long.valueOf(matchInfo.pubTime)) + "公布");
        } else {
            pubTime.setText("榜单将在" + TimeFormatUtils.formatMonthDay(matchInfo.pubTime) + "公布");
        }

        if (leftSeconds > 0) {
            // Sets the baseline that the handler measures elapsed time from.
            lastTickTime = SystemClock.elapsedRealtime();
            // Up to 60 seconds is shown in seconds, anything more in whole minutes. For example,
            // 59 shows "59秒" and 130 shows "2分钟".
            if (leftSeconds <= 60) {
                leftTimeView.setText("你有" + leftSeconds + "秒可以作答");
            } else {
                leftTimeView.setText("你有" + (int) (leftSeconds / 60) + "分钟可以作答");
            }
            // Only a match already in progress counts down live. Otherwise the label stays at its
            // first value.
            if (matchStatus == 1) {
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            }
        } else {
            // With no time left, the homework is created right away, without waiting for the
            // button.
            loadData(2, UPDATE_TYPE_DEFAULT);
        }
    }

    /**
     * Every call to finish here notifies the listener first, including calls from the back button,
     * countdown expiry and a closed homework.
     */
    @Override
    public void finish() {
        if (resultListener != null) {
            resultListener.onHomeworkSelected(matchId);
        }
        super.finish();
    }

    private void openHomework(final String homeworkId, final String matchId, final String classId, final int matchType) {
        getUIFragmentHelper().openHomeworkRematch(homeworkId, 0, "params_from_homework", null, matchType, 1, new MainNavigationFragment.ResultCallback() {
            @Override
            public void onResult(DataResponse object) {
                // With no result this screen closes. With a result it shows the result fragment
                // first and then closes.
                if (object == null) {
                    finish();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("nine_match_matchid", matchId);
                    bundle.putString("nine_match_classid", classId);
                    bundle.putString("nine_match_homeworkid", homeworkId);
                    NineMatchResultFragment resultFragment = (NineMatchResultFragment) Fragment.instantiate(getActivity(), NineMatchResultFragment.class.getName(), bundle);
                    showFragment(resultFragment);
                    finish();
                }
            }
        });
    }

    public void setOnHomeworkSelectedListener(NineMatchRegisterFragment.OnHomeworkSelectedListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * The unchecked warning comes from returning a raw Class array as a generic array type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle assistBundle) {
        return new Class[]{HomeworkFragment.class};
    }

    @Override
    public void onDestroyImpl() {
        // Pending ticks are removed so that no delayed message updates views after destruction.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
        super.onDestroyImpl();
    }

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Subtracts the whole seconds elapsed since lastTickTime. For example, a tick
                // 1,050 ms later removes 1 second; the 50 ms remainder is not carried over,
                // because lastTickTime is reset to now.
                leftSeconds = leftSeconds - (SystemClock.elapsedRealtime() - lastTickTime) / 1000;
                lastTickTime = SystemClock.elapsedRealtime();
                if (leftSeconds > 0) {
                    if (leftSeconds <= 60) {
                        leftTimeView.setText("你有" + leftSeconds + "秒可以作答");
                    } else {
                        leftTimeView.setText("你有" + (int) (leftSeconds / 60) + "分钟可以作答");
                    }
                    // The handler reschedules itself each second while time remains.
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    // On expiry, it tells friend fragments that the homework changed and then
                    // closes this screen.
                    getUIFragmentHelper().notifyFriends(BroadcastActions.homeworkChangeAction, null);
                    finish();
                }
            }
        }
    };

}
