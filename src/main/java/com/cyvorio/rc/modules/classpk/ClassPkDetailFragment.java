/*
 * Shows the detail of one class-versus-class PK: a header for both classes, a countdown or final
 * result, a list of fights and a two-column grid of students. onCreateViewImpl reads the
 * PkHistoryItem from the arguments, paints a placeholder header from it with zeroed counts in
 * fillPkInfo, then starts a load; onProcess fetches a PkDetail for that pkId and classId, and
 * onGet replaces the counts and rebuilds every list. While pkResult is 0, a main-looper handler
 * ticks the countdown once a second until the end time, then reloads. Fight rows open
 * PlaySceneFragment or a grade dialog, and closing a play scene or this fragment notifies
 * BlockListFragment through notifyFriendsDataChange.
 */
package com.cyvorio.rc.modules.classpk;

import com.solsabex.framework.utils.ToastUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.PkDetail;
import com.cyvorio.rc.base.bean.PkHistory;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.classpk2.DetailAdapter;
import com.cyvorio.rc.modules.classpk2.UserListAdapter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.ClassPkDetailDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * Hosted under MainNavigationFragment and made slideable in onCreateImpl; its views are found once
 * in onCreateViewImpl and reused by every later load.
 */
public class ClassPkDetailFragment extends BaseFragment<MainNavigationFragment> {

    private SwipeRefreshLayout swipeRefresh;
    private TextView countdownText;
    private TextView resultText;
    private ImageView myAvatar;
    private ImageView otherAvatar;
    private ImageView myStatus;
    private ImageView otherStatus;
    private TextView pkText;
    private TextView pkCountText;
    private TextView myClassName;
    private TextView mySchoolName;
    private TextView winCount;
    private TextView failureCount;
    private TextView drawCount;
    private TextView otherClassName;
    private TextView otherSchoolName;
    private TextView otherWinCount;
    private TextView otherFailureCount;
    private TextView otherDrawCount;
    private LinearLayout listLayout;
    private LinearLayout undoLayout;

    /**
     * Read from the arguments in onCreateViewImpl; onProcess uses its pkId and classId without a
     * null check, so the argument must be present before any load runs.
     */
    private PkHistory.PkHistoryItem pkInfo;
    /**
     * Latest loaded detail; updateCountdown reads endTime from it, which is safe only because
     * countdown messages are posted from onGet after this is set.
     */
    private PkDetail detailData;
    /**
     * Rebuilt on every onGet; its row count decides whether a reload shows the pull-down spinner
     * or the base loading view, and whether a failure is silent or shows a toast.
     */
    private DetailAdapter fightAdapter;
    /**
     * Carries only messages with what == 1, each of which is one countdown tick; it stays null
     * until the end of onCreateViewImpl.
     */
    private Handler handler = null;

    /**
     * At most one grade dialog is kept; showGradeDialog dismisses the previous one before creating
     * the next.
     */
    private ClassPkDetailDialog gradeDialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The caller must put a serializable PkHistoryItem under "bundle_pkiteminfo"; a missing
        // one leaves pkInfo null.
        pkInfo = (PkHistory.PkHistoryItem)getArguments().getSerializable("bundle_pkiteminfo");
        getUIFragmentHelper().getTitleBar().setTitle("对战详情");
        getUIFragmentHelper().playAudio("music/home_music_part_3.mp3", true);

        View view = View.inflate(getActivity(), R.layout.layout_classpk_detail, null);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.classpk_swiperefresh);
        countdownText = (TextView) view.findViewById(R.id.classpk_detail_countdown);
        resultText = (TextView) view.findViewById(R.id.classpk_detail_result);
        // Hidden until onGet learns whether the PK was won or lost.
        resultText.setVisibility(View.GONE);
        pkText = (TextView) view.findViewById(R.id.classpk_detail_pk);
        pkCountText = (TextView) view.findViewById(R.id.pk_count_text);
        // Shows the same classPkTeamSize on both sides of the "V".
        pkCountText.setText(App.classPkTeamSize+" V "+App.classPkTeamSize);
        myAvatar = (ImageView) view.findViewById(R.id.classpk_detail_my);
        otherAvatar = (ImageView) view.findViewById(R.id.classpk_detail_other);
        myClassName = (TextView) view.findViewById(R.id.classpk_detail_my_classname);
        mySchoolName = (TextView) view.findViewById(R.id.classpk_detail_my_schoolname);
        winCount = (TextView) view.findViewById(R.id.classpk_detail_win_cnt);
        failureCount = (TextView) view.findViewById(R.id.classpk_detail_failure_cnt);
        drawCount = (TextView) view.findViewById(R.id.classpk_detail_draw_cnt);
        otherClassName = (TextView) view.findViewById(R.id.classpk_detail_other_classname);
        otherSchoolName = (TextView) view.findViewById(R.id.classpk_detail_other_schoolname);
        otherWinCount = (TextView) view.findViewById(R.id.classpk_detail_other_win_cnt);
        otherFailureCount = (TextView) view.findViewById(R.id.classpk_detail_other_failure_cnt);
        otherDrawCount = (TextView) view.findViewById(R.id.classpk_detail_other_draw_cnt);
        myStatus = (ImageView) view.findViewById(R.id.classpk_detail_my_status);
        otherStatus = (ImageView) view.findViewById(R.id.classpk_detail_other_status);
        listLayout = (LinearLayout) view.findViewById(R.id.classpk_detail_list);
        undoLayout = (LinearLayout) view.findViewById(R.id.classpk_detail_undogridview);

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.color_main));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads with type 2; onGet only runs the row layout animation
                // when type is 1, so these reloads appear without animation.
                loadDefaultData(2);
            }
        });

        // Margins are set before the load so the loading view first appears below the header
        // rather than over it.
        setupLoadingMargins();
        // Paints the header from the history row at once, so the screen is filled before the
        // network answers.
        fillPkInfo();
        loadDefaultData(UPDATE_TYPE_DEFAULT);
        initEmptyAction();

        // The handler is created only after loadDefaultData has been called. This relies on the
        // result arriving later, through onGet, which is what starts the countdown.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                updateCountdown(msg);
            }
        };
        return view;
    }

    /**
     * Works in whole seconds: endTime is taken as seconds and the clock is divided by 1000 before
     * both are cast to int, so 1,700,000,000,123 ms becomes 1,700,000,000 s. splitTime yields four
     * fields shown as days, hours, minutes and seconds.
     */
    private void updateCountdown(Message msg) {
        int endTime = (int)(detailData.endTime);
        int startTime = (int)(System.currentTimeMillis()/1000);
        int[] times = TimeFormatUtils.splitTime(endTime,startTime);
        countdownText.setText("距战斗结束时间还剩:" + times[0] + "天" + times[1] + "小时" + times[2] + "分钟" + times[3] + "秒");
        // Once the end time is reached, the data is reloaded instead of ticking again. The reload
        // reaches onGet, which restarts the countdown only if pkResult is still 0.
        if (endTime <= startTime) {
            loadDefaultData(2);
        } else {
            Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * The first tick comes one second later; onGet sets the initial text itself so the label
     * doesn't wait for it.
     */
    private void startCountdown() {
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * Removing pending what == 1 messages is harmless when none are queued, so it may be called
     * before any tick or more than once.
     */
    private void stopCountdown() {
        handler.removeMessages(1);
    }

    @Override
    public void onDestroyViewImpl(){
        super.onDestroyViewImpl();
        // Stops the tick chain so no queued message touches views or detailData after the view is
        // gone.
        stopCountdown();
    }

    @Override
    public void onPreAction(int action, int type) {
        // With rows on screen, a reload keeps the content and shows only the swipe spinner; with
        // none, the base class shows its own loading state.
        if (fightAdapter != null && fightAdapter.getCount() > 0) {
            swipeRefresh.setRefreshing(true);
        } else {
            super.onPreAction(action, type);
        }
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... objects) {
        String url = ApiUrls.getClassPkDetailUrl(pkInfo.pkId, pkInfo.classId);
        return new RequestBuilder<PkDetail>().get(url, new PkDetail(), -1);
    }

    @Override
    public void onGet(int action, int type, DataResponse result, Object... objects) {
        // Content is shown first, then the spinner is cleared whether this load came from a pull
        // or not.
        showContent();
        swipeRefresh.setRefreshing(false);

        PkDetail detail = (PkDetail)result;
        detailData = detail;
        // Counts are ints, so they are concatenated to "" to pass text and not a resource id to
        // setText.
        winCount.setText(""+detail.winCount);
        failureCount.setText(""+detail.loseCount);
        drawCount.setText(""+detail.drawCount);
        otherWinCount.setText(""+detail.pkWinCount);
        otherFailureCount.setText(""+detail.pkLoseCount);
        otherDrawCount.setText(""+detail.pkDrawCount);

        // Any earlier tick chain is cleared before a new one may start, so repeated loads never
        // run two countdowns at once.
        stopCountdown();
        // 0 is the only value that keeps the countdown running; 1 and 2 set opposite win and
        // failure icons, and every other value falls to the draw branch.
        if (detail.pkResult == 0) {
            // Same computation as updateCountdown, repeated here so the label is correct
            // immediately instead of one second later.
            int endTime = (int)(detail.endTime);
            int startTime = (int)(System.currentTimeMillis()/1000);
            int[] times = TimeFormatUtils.splitTime(endTime,startTime);
            countdownText.setText("距战斗结束时间还剩:" + times[0] + "天" + times[1] + "小时" + times[2] + "分钟" + times[3] + "秒");
            startCountdown();
            countdownText.setBackgroundColor(0xFFFF6357);

            resultText.setVisibility(View.GONE);

            int mainColor = getResources().getColor(R.color.color_main);
            pkText.setTextColor(mainColor);
            // Resource 0 clears any win, failure or draw icon left from an earlier load.
            myStatus.setImageResource(0);
            otherStatus.setImageResource(0);
        } else if (detail.pkResult == 1) {
            countdownText.setText("战斗已结束");
            countdownText.setBackgroundColor(0xFFC1C1C1);

            // A server award text, when present, replaces the default message.
            if (!TextUtils.isEmpty(detail.pkAward)) {
                resultText.setText(detail.pkAward);
            } else {
                resultText.setText("你的班群赢取了战斗");
            }
            resultText.setTextColor(0xFFFF6F55);
            resultText.setVisibility(View.VISIBLE);
            pkText.setTextColor(0xFFC1C1C1);
            myStatus.setImageResource(R.drawable.classpk_win);
            otherStatus.setImageResource(R.drawable.classpk_failure);
        } else if (detail.pkResult == 2) {
            pkText.setTextColor(0xFFC1C1C1);
            myStatus.setImageResource(R.drawable.classpk_failure);
            otherStatus.setImageResource(R.drawable.classpk_win);
            countdownText.setText("战斗已结束");
            countdownText.setBackgroundColor(0xFFC1C1C1);

            if (!TextUtils.isEmpty(detail.pkAward)) {
                resultText.setText(detail.pkAward);
            } else {
                resultText.setText("你的战斗失败了 下次努力吧");
            }
            resultText.setTextColor(0xFF999999);
            resultText.setVisibility(View.VISIBLE);
        } else {
            pkText.setTextColor(0xFFC1C1C1);
            myStatus.setImageResource(R.drawable.classpk_draw);
            otherStatus.setImageResource(R.drawable.classpk_draw);
            countdownText.setText("战斗已结束");
            countdownText.setBackgroundColor(0xFFC1C1C1);
            resultText.setVisibility(View.GONE);
        }

        // A new adapter is built each load and used only to create views, not attached to a list
        // view.
        fightAdapter = new DetailAdapter(getActivity());
        fightAdapter.setListener(itemListener);
        fightAdapter.setItems(detail.pkList);
        // Each fight row is 80dp high with 5dp above and below; LinearLayout does not merge
        // margins, so rows sit 90dp apart.
        int itemHeight = DensityUtils.dip2px(80f);
        int itemMargin = DensityUtils.dip2px(5f);
        // Cleared first so a reload replaces rows instead of appending a second copy.
        listLayout.removeAllViews();
        if (fightAdapter.getCount() > 0) {
            for (int i = 0; i < fightAdapter.getCount(); i++) {
                // Views are created with no convertView, so every row is inflated fresh on each
                // load.
                View view = fightAdapter.getView(i, null, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
                params.topMargin = itemMargin;
                params.bottomMargin = itemMargin;
                listLayout.addView(view, params);
            }
            if (type == 1) listLayout.startLayoutAnimation();
        }

        UserListAdapter userAdapter = new UserListAdapter(getActivity());
        userAdapter.setItems(detail.studentList);
        // An empty student list hides the whole panel, looked up through the fragment's root view.
        if (userAdapter.getCount() == 0) {
            getView().findViewById(R.id.classpk_detail_undopanel).setVisibility(View.GONE);
        } else {
            undoLayout.removeAllViews();
            // Two cells share the screen width less 30dp; if dip2px(30) gives 90 on a 1080-pixel
            // screen, each cell is (1080 - 90) / 2 = 495 px wide.
            int itemWidth = (DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(30)) / 2;
            LinearLayout layout = null;
            for (int i = 0; i < userAdapter.getCount(); i++) {
                View view = userAdapter.getView(i, null, null);
                // Each even index opens a new horizontal row; with 5 students the rows hold
                // indices 0-1, 2-3 and 4, and separators go in before the second and third rows
                // only.
                if (i%2 == 0) {
                    if (i != 0) {
                        View line = new View(getActivity());
                        // A 0.5dp grey line whose side margins are twice the 5dp item margin.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(0.5f));
                        params.leftMargin = itemMargin*2;
                        params.rightMargin = itemMargin*2;
                        line.setBackgroundColor(0xFFC1C1C1);
                        undoLayout.addView(line, params);
                    }

                    layout = new LinearLayout(getActivity());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    undoLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Index 0 is even, so layout is always set before the first cell is added, and
                // each odd index joins the row its predecessor opened.
                if (layout != null) layout.addView(view, params);
            }
        }
    }

    @Override
    public void onFail(int action, int type, DataResponse result, Object... params) {
        // When rows are already on screen, a failed reload only stops the spinner and keeps the
        // old data; otherwise the user gets a toast.
        super.onFail(action, type, result);
        if (fightAdapter != null && fightAdapter.getCount() > 0) {
            swipeRefresh.setRefreshing(false);
        } else {
            ToastUtil.showToast(getActivity(), "获取数据失败");
        }
    }

    private void initEmptyAction() {
    }

    /**
     * The empty view sits 50dp lower than the loading view, at 130dp against 80dp.
     */
    private void setupLoadingMargins() {
        getLoadingView().setTopMargin(DensityUtils.dip2px(80f));
        getEmptyView().setTopMargin(DensityUtils.dip2px(80f + 50f));
    }

    /**
     * Uses the history row's pkResult with the same colour and icon mapping as onGet, except that
     * 3 is matched explicitly and other values leave the icons unchanged. All six counts show "0"
     * until onGet fills them.
     */
    private void fillPkInfo() {
        if (pkInfo != null) {
            if (pkInfo.pkResult == 0) {
                pkText.setTextColor(getResources().getColor(R.color.color_main));
                myStatus.setImageResource(0);
                otherStatus.setImageResource(0);
            } else if (pkInfo.pkResult == 1) {
                pkText.setTextColor(0xFFC1C1C1);
                myStatus.setImageResource(R.drawable.classpk_win);
                otherStatus.setImageResource(R.drawable.classpk_failure);
            } else if (pkInfo.pkResult == 2) {
                pkText.setTextColor(0xFFC1C1C1);
                myStatus.setImageResource(R.drawable.classpk_failure);
                otherStatus.setImageResource(R.drawable.classpk_win);
            } else if (pkInfo.pkResult == 3) {
                pkText.setTextColor(0xFFC1C1C1);
                myStatus.setImageResource(R.drawable.classpk_draw);
                otherStatus.setImageResource(R.drawable.classpk_draw);
            }
            // Avatars fall back to default_class_headphoto while loading or when no image is
            // available.
            ImageLoader.getInstance().loadImage(pkInfo.headPhoto, new ImageViewTarget(myAvatar), R.drawable.default_class_headphoto, null);
            ImageLoader.getInstance().loadImage(pkInfo.pkHeadPhoto, new ImageViewTarget(otherAvatar), R.drawable.default_class_headphoto, null);
            myClassName.setText(pkInfo.className);
            mySchoolName.setText(pkInfo.schoolName);
            otherClassName.setText(pkInfo.pkClassName);
            otherSchoolName.setText(pkInfo.pkSchoolName);
            winCount.setText("0");
            failureCount.setText("0");
            drawCount.setText("0");
            otherWinCount.setText("0");
            otherFailureCount.setText("0");
            otherDrawCount.setText("0");
        }
    }

    /**
     * Fills the dialog with the tapped player before showing it in drop animation style, attached
     * to this fragment.
     */
    private void showGradeDialog(PkDetail.PkPlayer player) {
        if (gradeDialog != null) {
            gradeDialog.dismiss();
        }
        gradeDialog = (ClassPkDetailDialog) BaseDialog.createCenterDialog(getActivity(), ClassPkDetailDialog.class, 35);
        gradeDialog.fillData(player);
        gradeDialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_DROP);
        gradeDialog.show(ClassPkDetailFragment.this);
    }

    /**
     * Opens the play scene with scene 1 and the opponent's photo and name, after checking the
     * network; without a network only the error is shown.
     */
    private void enterPkSceneWithOther(PkDetail.PkPlayer player) {
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            getUIFragmentHelper().showNetworkError();
        } else {
            Bundle args = new Bundle();
            args.putInt("bundle_args_scene", 1);
            args.putString("bundle_args_from", "params_from_classPk");
            args.putString("bundle_args_homeworkId", ""+player.homeworkId);
            args.putString("bundle_args_pk_other_headPhoto", player.pkHeadPhoto);
            args.putString("bundle_args_pk_other_userName", player.pkStudentName);
            final PlaySceneFragment fragment = BaseFragment.newFragment(getActivity(), PlaySceneFragment.class);
            fragment.setArguments(args);
            fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                @Override
                public void onPanelClosed(View view) {
                    // When the play scene slides closed, this detail reloads and BlockListFragment
                    // is notified, so both reflect the fight just played.
                    loadDefaultData(2);
                    notifyFriendsDataChange(new Bundle());
                }

                @Override
                public void onPanelOpened(View view) {

                }

                @Override
                public void onPanelSlide(View view, float v) {

                }
            });
            showFragment(fragment);
        }
    }

    /**
     * Same flow as enterPkSceneWithOther but with scene 2 and only the homework id, no opponent
     * details.
     */
    private void enterPkScene(PkDetail.PkPlayer player) {
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            getUIFragmentHelper().showNetworkError();
        } else {
            Bundle args = new Bundle();
            args.putInt("bundle_args_scene", 2);
            args.putString("bundle_args_from", "params_from_classPk");
            args.putString("bundle_args_homeworkId", ""+player.homeworkId);
            final PlaySceneFragment fragment = BaseFragment.newFragment(getActivity(), PlaySceneFragment.class);
            fragment.setArguments(args);
            fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                @Override
                public void onPanelClosed(View view) {
                    loadDefaultData(2);
                    notifyFriendsDataChange(new Bundle());
                }

                @Override
                public void onPanelOpened(View view) {

                }

                @Override
                public void onPanelSlide(View view, float v) {

                }
            });
            showFragment(fragment);
        }
    }

    /**
     * Routes DetailAdapter row actions: a challenge opens scene 2, a replay opens scene 1 with the
     * opponent, and a tap shows the grade dialog and logs an analytics event.
     */
    private DetailAdapter.DetailListener itemListener = new DetailAdapter.DetailListener() {
        @Override
        public void onChallenge(PkDetail.PkPlayer player) {
            enterPkScene(player);
        }

        @Override
        public void onReplay(PkDetail.PkPlayer player) {
            enterPkSceneWithOther(player);
        }

        @Override
        public void onItemClick(PkDetail.PkPlayer player) {
            showGradeDialog(player);
            AnalyticsUtils.trackEventName("b_class_fight_list_grade");
        }
    };

    @Override
    public void finish() {
        super.finish();
        notifyFriendsDataChange(new Bundle());
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{BlockListFragment.class};
    }
}
