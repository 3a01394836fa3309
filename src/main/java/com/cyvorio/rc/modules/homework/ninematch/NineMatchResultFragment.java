/*
 * Shows the outcome of a match attempt and lets the student try again. When the view is created,
 * it starts a falling-pieces animation and loads stats for the match and homework through the
 * branch that handles every action other than 1. That response fills the latest score, an optional
 * best-score history and the rank and retry buttons. It also stores the arena type, arena id and
 * match type in fields. The retry button runs action 1, which signs up again with those stored
 * values and opens homework play in one of two modes, each of which shows a fresh result screen
 * when play returns data.
 */
package com.cyvorio.rc.modules.homework.ninematch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.HomeworkMatchInfo;
import com.cyvorio.rc.base.bean.MatchRankInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.main.WebFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

/**
 * 九宫格比赛 结果页
 */
public class NineMatchResultFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.spill_flower_view)
    private SnowFall spillFlowerView;
   
    @AttachViewId(R.id.sign)
    private ImageView signImage;

    //老的答对比例
    @AttachViewId(R.id.tv_old_right_percent)
    private TextView oldRightPercentView;

    //老的答对用时比例
    @AttachViewId(R.id.tv_old_spent_time)
    private TextView oldSpentTimeView;

    //新的答对比例
    @AttachViewId(R.id.tv_new_right_percent)
    private TextView newRightPercentView;

    //新的答对用时比例
    @AttachViewId(R.id.tv_new_spent_time)
    private TextView newSpentTimeView;

    //再来一次
    @AttachViewId(R.id.tv_goto_homework)
    private TextView gotoHomeworkView;

    //查看排行榜
    @AttachViewId(R.id.tv_goto_rank)
    private TextView gotoRankView;

    @AttachViewId(R.id.im_left_line)
    private ImageView leftLineView;

    @AttachViewId(R.id.im_right_line)
    private ImageView rightLineView;

    @AttachViewId(R.id.history_layout)
    private View historyLayout;

    /**
     * These three ids come from the arguments and are reused both for the stats request and for
     * any result screen opened after a retry.
     */
    private String matchId;
    private String classId;
    private String homeworkId;
    /**
     * Copied from the stats response's matchType. 0 makes a retry open play in rank mode, and any
     * other value opens rematch mode and is passed along to it.
     */
    private int matchStatus;
    /**
     * The arena id from the stats response, sent as the round in the retry sign-up. It is 0 until
     * stats arrive.
     */
    private int roundNo;
    /**
     * The arena type from the stats response. It is sent with the retry sign-up, and when the
     * value is 1 it shows the rank button for a type 2 match that is not a rematch.
     */
    private int rankLevel;

    @AttachViewId(R.id.id_no_rank)
    private View noRankView;

    /**
     * getBoolean returns false when the argument is missing. Only a result opened through
     * openNextRound carries the value forward.
     */
    private boolean isArenaSingle = false;//是否是竞技场单试卷

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        matchId = getArguments().getString("nine_match_matchid");
        classId = getArguments().getString("nine_match_classid");
        homeworkId = getArguments().getString("nine_match_homeworkid");
        isArenaSingle = getArguments().getBoolean("is_arena_single");
        return View.inflate(getActivity(), R.layout.layout_homework_nine_match_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("比赛结果");
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(com.cyvorio.dotread.R.color.color_4F6171));
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.arrow_back_blue, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //竞技场单卷
                if (isArenaSingle && getParent() != null) {
                    // The parent is finished first so that leaving this screen also closes the
                    // screen that hosts a single arena paper.
                    getParent().finish();
                }
                finish();
            }
        });

        // The animation picks its pieces from these eight drawables and is stopped in
        // onDestroyViewImpl.
        spillFlowerView.setSnowRes(new int[]{R.drawable.piece_1,
                R.drawable.piece_2,
                R.drawable.piece_3,
                R.drawable.piece_4,
                R.drawable.piece_5,
                R.drawable.piece_6,
                R.drawable.piece_7,
                R.drawable.piece_8});
        spillFlowerView.start(4);//flowerfall
        gotoHomeworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry is action 1, which signs up again with the stored arena type and id.
                loadData(1, UPDATE_TYPE_DEFAULT);
            }
        });
        // This loads the stats that bindResult displays and that the retry depends on.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onPreAction(int action, int flag) {
        // Unlike the sign-up screen, the loading view is shown for every request here.
        getLoadingView().setBackgroundColor(0);
        getLoadingView().showDefaultLoading();
    }

    @Override
    public DataResponse onProcess(int action, int flag, Object... objects) {
        DataResponse result = null;
        if (action == 1) {
            //再来一次
            String signUpUrl = ApiUrls.getMatchSignUpUrl(matchId, classId, rankLevel, roundNo, "");
            result = new RequestBuilder<>().get(signUpUrl, new HomeworkMatchInfo(), -1);
        } else {
            String rankUrl = ApiUrls.getStudentMatchStatsUrl(matchId, homeworkId);
            result = new RequestBuilder<>().get(rankUrl, new MatchRankInfo(), -1);
        }
        return result;
    }

    @Override
    public void onGet(int action, int flag, DataResponse result, Object... objects) {
        if (getLoadingView().isShown()) {
            getLoadingView().setVisibility(View.GONE);
        }
        if (action == 1) {
            //报名成功,进入答题页
            HomeworkMatchInfo matchInfo = (HomeworkMatchInfo) result;
            // Match type 0 reopens play in rank mode with a last rank of 0, and other values use
            // rematch mode. Either way this screen finishes, and the new play flow opens its own
            // result screen.
            if(matchStatus == 0){
                openNextRoundWithRank(""+matchInfo.homeworkId, 0);
            }else {
                openNextRound(""+matchInfo.homeworkId);
            }
            finish();
        } else {
            //排行榜
            MatchRankInfo matchRankInfo = (MatchRankInfo) result;
            // These values are kept so the next retry signs up for the same arena and picks the
            // play mode.
            rankLevel = matchRankInfo.arenaType;
            roundNo = matchRankInfo.arenaId;
            matchStatus = matchRankInfo.matchType;
            bindResult(matchRankInfo);
        }
        super.onGet(action, flag, result, objects);
    }

    @Override
    public void onFail(int action, int flag, DataResponse dataResponse, Object... objects) {
        // On failure the loading view is hidden and the server's error description is shown as a
        // toast.
        if(getLoadingView().isShown()) {
            getLoadingView().setVisibility(View.GONE);
        }
        ToastUtil.showToast(getContext(), dataResponse.getErrorDescription());
    }

    /**
     * 绑定结果
     *
     * @param info
     */
    private void bindResult(final MatchRankInfo info) {
        // History appears only after more than one try with a best score present. For example,
        // tryTimes 2 shows the best rate and time, while tryTimes 1 hides the history and
        // lengthens both side lines to 180 dp instead.
        if (info != null && info.tryTimes > 1 && info.bestScore != null) {
            historyLayout.setVisibility(View.VISIBLE);
            //有两次答题记录
            oldRightPercentView.setText(info.bestScore.rightRate + "%");
            oldSpentTimeView.setText(TimeFormatUtils.formatDuration(info.bestScore.spendTime / 1000, 2));
        } else {
            historyLayout.setVisibility(View.GONE);
            //只有一次答题记录
            ViewGroup.LayoutParams leftLayoutParams = leftLineView.getLayoutParams();
            leftLayoutParams.height = DensityUtils.dip2px(180.0F);
            leftLineView.setLayoutParams(leftLayoutParams);
            ViewGroup.LayoutParams rightLayoutParams = rightLineView.getLayoutParams();
            rightLayoutParams.height = DensityUtils.dip2px(180.0F);
            rightLineView.setLayoutParams(rightLayoutParams);
        }

        if (info != null && info.latestScore != null) {
            newRightPercentView.setText(info.latestScore.rightRate + "%");
            newSpentTimeView.setText(TimeFormatUtils.formatDuration(info.latestScore.spendTime / 1000, 2));
            // The sign image shrinks to 70 percent over 300 ms, but only when a latest score
            // exists.
            signImage.animate().scaleX(0.7f).scaleY(0.7f).setDuration(300);
        }

        //查看排行榜
        if (info.matchType == 2) {
            // For a type 2 match that is not a rematch, retry shows and ranking shows only for
            // arena type 1. For a rematch both hide and the no-rank view appears. Any other
            // isReMatch value leaves the layout's own visibility untouched.
            if (info.isReMatch == 0) {
                if (rankLevel == 1) {
                    gotoRankView.setVisibility(View.VISIBLE);
                } else {
                    gotoRankView.setVisibility(View.GONE);
                }
                gotoHomeworkView.setVisibility(View.VISIBLE);
                noRankView.setVisibility(View.GONE);
            } else if (info.isReMatch == 1) {
                gotoRankView.setVisibility(View.GONE);
                gotoHomeworkView.setVisibility(View.GONE);
                noRankView.setVisibility(View.VISIBLE);
            }
        } else {
            // Any match type other than 2 always offers both ranking and retry.
            gotoRankView.setVisibility(View.VISIBLE);
            gotoHomeworkView.setVisibility(View.VISIBLE);
            noRankView.setVisibility(View.GONE);
        }
        if (info != null) {
            gotoRankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The rank list address is passed as "weburl" in the arguments given to
                    // instantiate.
                    bundle.putString("weburl", info.rankListUrl);
                    WebFragment webFragment = (WebFragment) Fragment.instantiate(getActivity(),
                            WebFragment.class.getName(), bundle);
                    showFragment(webFragment);
                }
            });
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The animation started in onViewCreatedImpl is stopped when the view goes away.
        spillFlowerView.stop();
    }

    /**
     * A non-null play result opens a new result screen through the parent. The single-arena flag
     * is not passed, so that screen treats itself as not a single paper.
     */
    private void openNextRoundWithRank(final String homeworkId, int lastRank){
        getUIFragmentHelper().openHomeworkPlayWithMode(homeworkId, 0,
                "params_from_homework", null,lastRank, new MainNavigationFragment.ResultCallback() {
                    @Override
                    public void onResult(DataResponse result) {
                        if(result != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("nine_match_matchid", matchId);
                            bundle.putString("nine_match_classid", classId);
                            bundle.putString("nine_match_homeworkid", homeworkId);
                            NineMatchResultFragment fragment = (NineMatchResultFragment) Fragment.instantiate(getActivity(),
                                    NineMatchResultFragment.class.getName(), bundle);
                            getParent().showFragment(fragment);
                        }
                    }
                });
    }

    private void openNextRound(final String homeworkId){
        // matchStatus is handed to the rematch call. A null result only closes the parent for a
        // single arena paper, and a non-null result opens a new result screen that keeps the
        // single-arena flag.
        getUIFragmentHelper().openHomeworkRematch(homeworkId, 0,
                "params_from_homework", null,matchStatus,0, new MainNavigationFragment.ResultCallback() {
                    @Override
                    public void onResult(DataResponse result) {
                        if(result == null) {
                            //竞技场单卷
                            if (isArenaSingle && getParent() != null) {
                                getParent().finish();
                            }
                        }else {
                            Bundle bundle = new Bundle();
                            bundle.putString("nine_match_matchid", matchId);
                            bundle.putString("nine_match_classid", classId);
                            bundle.putString("nine_match_homeworkid", homeworkId);
                            bundle.putBoolean("is_arena_single",isArenaSingle);
                            NineMatchResultFragment fragment = (NineMatchResultFragment) Fragment.instantiate(getActivity(),
                                    NineMatchResultFragment.class.getName(), bundle);
                            getParent().showFragment(fragment);
                        }
                           
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //竞技场单卷
            if (isArenaSingle && getParent() != null) {
                getParent().finish();
            }
            finish();
            // Returning true marks the back key as handled, after the same closing steps as the
            // title bar's back button.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
