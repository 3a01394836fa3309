/*
 * Shows a per-subject screen for correcting wrong answers. It loads a summary record for the
 * subject chosen by a bundle argument, then renders counts, reward amounts and an activity
 * progress bar from it, and plays looping Lottie miner and treasure-box animations picked by the
 * activity value. The load runs through onProcess and onGet, which store the record in mInfo;
 * almost every later method reads mInfo, so a load must have completed before clicks or delayed
 * animation runnables use it. Tapping the box either requests a reward and shows a reward dialog,
 * or opens a subject-specific pay page. The screen reloads when cards change, when the reward
 * dialog closes, or when a friend broadcast reports a submission, and it sends click statistics
 * with a subject prefix.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.ExercisePayPageFragment;
import com.cyvorio.exercise.ExerciseUnitListFragment;
import com.cyvorio.exercise.chinese.ExerciseChinesePayPageFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseUnitListFragment;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.english.ExerciseEnglishPayPageFragment;
import com.cyvorio.exercise.english.ExerciseEnglishUnitListFragment;
import com.cyvorio.exercise.studycard.StudyCardExerciseChinesePayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExerciseEnglishPayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.cyvorio.rc.modules.correctnotebook.model.NotebookPermission;
import com.cyvorio.rc.modules.correctnotebook.model.NotebookSummary;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.main.WebFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.StrokeTextView;

import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Scene("correctNotebookHomeFragment")
public class CorrectNotebookHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Action code that onProcess and onGet use to tell the reward request apart from the default
     * home-info load.
     */
    private static int ACCTION_GET_REWARD = 1001;
    /**
     * Bundle key holding the subject index 0, 1 or 2, which onCreateImpl copies into mSubjectType.
     */
    public static String BUNDLE_AGRS_SUBJECT_TYPE = "bundle_args_subject_type";

    @AttachViewStrId("iv_back")
    private View mBackView;

    @AttachViewStrId("tv_rule")
    private View mRuleView;

    /**
     * Card service obtained in onCreateImpl; registListener adds a change listener to it and
     * onDestroyImpl removes that same listener.
     */
    protected StudyCardView mCardService;

    private CardListener mCardInfoUpdateListener;
    @AttachViewStrId("rl_treasure_tag")
    private View mTreasureTagView;

    @AttachViewStrId("img_box")
    private View mImgBox;

    @AttachViewStrId("tv_problem_precent")
    private TextView mProblemPercentTv;

    @AttachViewStrId("tv_problem_detatil")
    private TextView mProblemDetailTv;

    @AttachViewStrId("tv_next_reward_tip")
    private TextView mNextRewardTipTv;

    @AttachViewStrId("box_animation_view")
    private LottieAnimationView boxAnimationView;
    @AttachViewStrId("miner_animation_view")
    private LottieAnimationView minerAnimationView;


    @AttachViewStrId("tv_non_problem_detail")
    private TextView mNonProblemDetailTv;

    @AttachViewStrId("tv_treasure_gold")
    private TextView mRewardGoldTv;

    @AttachViewStrId("tv_treasure_score")
    private TextView mRewardScoreTv;

    @AttachViewStrId("tv_active_low")
    private StrokeTextView mActiveLowPercentTv;

    @AttachViewStrId("tv_active")
    private StrokeTextView mActivePercentTv;

    @AttachViewStrId("rl_active_bg")
    private View mActivePercentBg;

    @AttachViewStrId("tv_next_reward_score")
    private TextView mNextRewardScoreTv;

    @AttachViewStrId("tv_next_reward_gold")
    private TextView mNextRewardGoldTv;

    @AttachViewStrId("tv_toast")
    private TextView mToastTv;

    @AttachViewStrId("tv_next")
    private TextView mNextBtn;

    @AttachViewStrId("rl_next_reward_tip")
    private RelativeLayout mNextRewardTipLv;

    @AttachViewStrId("rl_problem_detail")
    private View mProblemDetailView;

    /**
     * Asset paths rebuilt by getLottieData before every animation start and read by the delayed
     * runnable in startLottieAnimation.
     */
    private String minerJsonPath;
    private String minerAssetPath;
    private String boxJsonPath;
    private String boxAssetPath;

    //0-数学，1-语文,2-英语
    private int mSubjectType = 0;
    /**
     * Last home-info record from the server; set only in onGet and read by the view, click and
     * statistics code.
     */
    private NotebookPermission mInfo;

    /**
     * Copy of the record's payStatus, made in onGet.
     */
    private int mPayStatus = -1;

    /**
     * Subject name inserted into the corrected-count sentence; onCreateViewImpl replaces it for
     * subjects 0 to 2 and leaves the math default for any other index.
     */
    private String mSubjectName = "数学";

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setTitleStyle(TITLE_STYLE_NONE);
        // The cast assumes the activity returns a StudyCardView for this service name;
        // registListener dereferences it without a null check.
        mCardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        if (getArguments() != null) {
            // Without arguments the subject stays 0, so the math layout, names and asset paths are
            // used.
            mSubjectType = getArguments().getInt(BUNDLE_AGRS_SUBJECT_TYPE);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View view = null;
        // The subject picks the layout; an out-of-range index falls back to the math layout but
        // keeps the default name set in the field.
        switch (mSubjectType) {
            case 0:
                mSubjectName = "数学";
                view = View.inflate(getContext(), R.layout.correct_notebook_home_fragment, null);
                break;
            case 1:
                mSubjectName = "语文";
                view = View.inflate(getContext(), R.layout.correct_notebook_chinesehome_fragment, null);
                break;
            case 2:
                mSubjectName = "英语";
                view = View.inflate(getContext(), R.layout.correct_notebook_englishhome_fragment, null);
                break;
            default:
                view = View.inflate(getContext(), R.layout.correct_notebook_home_fragment, null);
                break;
        }
        return view;
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Click and card listeners are attached once the views exist, then the first home-info
        // load runs with the default update type, which is the only load that also sends the
        // type-1 statistic.
        registListener();
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        // Any action other than the reward code is treated as the home-info load; both requests
        // use a subject-specific URL and pass -1 as the last argument.
        return action == ACCTION_GET_REWARD ? new RequestBuilder<NotebookSummary>().get(ApiUrls.getRewardUrl(mSubjectType),
                new NotebookSummary(), -1L) : new RequestBuilder<NotebookPermission>().get(
                ApiUrls.getHomeInfoUrl(mSubjectType),
                new NotebookPermission(), -1L);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse dataResponse, Object... objects) {
        super.onGet(action, updateType, dataResponse, objects);
        // A reward result only opens the dialog and leaves mInfo unchanged; a home-info result
        // replaces mInfo and redraws the whole screen.
        if (action == ACCTION_GET_REWARD) {
            showRewardDialog((NotebookSummary)dataResponse);
        } else {
            mInfo = (NotebookPermission) dataResponse;
            mPayStatus = mInfo.payStatus;
            refreshView();
            // Only a load with the default update type sends the activity-range statistic; the
            // reloads elsewhere in this class pass 2 instead.
            if (updateType == UPDATE_TYPE_DEFAULT) {
                uMengCount(1);
            }
        }
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // The isInited check keeps visibility changes that arrive before initialisation from
        // touching the animation views; showing restarts the animations and hiding stops them.
        if (isInited()) {
            if (isVisible()) {
                startLottieAnimation();
            } else {
                stopLottieAnimation();
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Animations stop before the card listener is removed; the null checks cover a destroy
        // that happens before registListener ran.
        stopLottieAnimation();
        if (this.mCardService != null && mCardInfoUpdateListener != null) {
            mCardService.getCardListener().removeListener(mCardInfoUpdateListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the four views registered in registListener; other ids are
        // ignored.
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_rule) {
            jumpToRule();
        } else if (v.getId() == R.id.box_animation_view) {
            boxClick();
        } else if (v.getId() == R.id.tv_next) {
            nextClick();
        }
    }

    private void registListener() {
        mBackView.setOnClickListener(this);
        mRuleView.setOnClickListener(this);
        boxAnimationView.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        mCardInfoUpdateListener = new CardListener() {
            @Override
            public void onCardsChanged() {
                // Any card change reloads the home info with update type 2, which redraws the view
                // through onGet.
                loadDefaultData(2);
            }
        };
        // The listener is kept in a field so onDestroyImpl can remove the same instance.
        mCardService.getCardListener().addListener(mCardInfoUpdateListener);
    }

    private void refreshView() {
        // Reward info is computed before branching because reLayoutActivePercent needs it even
        // when there are no wrong answers.
        RewardInfo rewardInfo = getRewardInfo(mInfo.activeValue);
        // With no wrong answers recorded, the empty state shows zero rewards, hides both
        // percentage labels and the detail block, and the next button leads to more exercises.
        if (mInfo.totalCount <= 0) {
            mToastTv.setText("开始订正错题，小象就会开始挖宝啦");
            setTreasureTagView(mInfo.showType);
            mRewardGoldTv.setText("x0");
            mRewardScoreTv.setText("x0");
            mActivePercentTv.setVisibility(View.GONE);
            mActiveLowPercentTv.setVisibility(View.GONE);
            mNonProblemDetailTv.setVisibility(View.VISIBLE);
            mProblemDetailView.setVisibility(View.GONE);
            mNextBtn.setText("查看更多好题");
        } else {
            mToastTv.setText(rewardInfo.tip);
            setTreasureTagView(mInfo.showType);
            // VIP users see the base amount plus the VIP coin and score added together; others see
            // only the base amounts.
            mRewardGoldTv.setText("x" + (mInfo.isExerciseVip ? mInfo.coin + mInfo.vipCoin : mInfo.coin));
            mRewardScoreTv.setText("x" + (mInfo.isExerciseVip ? mInfo.score + mInfo.vipScore : mInfo.score));
            mActivePercentTv.setVisibility(View.VISIBLE);
            mNonProblemDetailTv.setVisibility(View.GONE);
            mProblemDetailView.setVisibility(View.VISIBLE);

            // The percentage is truncated, so an activeValue of 0.675 shows 67%.
            mProblemPercentTv.setText(Html.fromHtml("已改正" + mInfo.correctCount + "/" + mInfo.totalCount + "道" + mSubjectName +
                    "错题,改错率 <font color ='#ffffff'>" + (int) (mInfo.activeValue * 100) + "%</font>"));
            mProblemDetailTv.setText("包含" + mInfo.notebookTotalCount + "道作业错题," + mInfo.exerciseTotalCount + "道同步练错题");
            // Only exactly 1.0 counts as complete; nextClick uses the same test to choose the
            // statistic and the come-from value.
            if (mInfo.activeValue == 1.0) {
                mNextBtn.setText("复习已改正错题");
            } else {
                mNextBtn.setText("前去订正，提高活力值");
            }
        }
        reLayoutActivePercent(rewardInfo);
        // Animations restart after each refresh so the miner and box match the new activity value.
        startLottieAnimation();
    }

    /**
     * SHOW_TYPE_THREE selects the extra-treasure tag and any other show type selects the daily
     * tag; subjects outside 0 to 2 leave the background unchanged.
     */
    private void setTreasureTagView(int showType) {
        if (showType == NotebookPermission.SHOW_TYPE_THREE) {
            switch (mSubjectType) {
                case 0:
                    mTreasureTagView.setBackgroundResource(R.drawable.treasure_math_add);
                    break;
                case 1:
                    mTreasureTagView.setBackgroundResource(R.drawable.treasure_chinese_add);
                    break;
                case 2:
                    mTreasureTagView.setBackgroundResource(R.drawable.treasure_english_add);
                    break;
            }
        } else {
            switch (mSubjectType) {
                case 0:
                    mTreasureTagView.setBackgroundResource(R.drawable.treasure_math_today);
                    break;
                case 1:
                    mTreasureTagView.setBackgroundResource(R.drawable.treasure_chinese_today);
                    break;
                case 2:
                    mTreasureTagView.setBackgroundResource(R.drawable.treasure_english_today);
                    break;
            }
        }
    }

    /**
     * Fills the next-reward bubble and sizes the activity bar. The bar width and bubble offset are
     * set in a posted runnable, which reads the bubble's width at run time.
     */
    private void reLayoutActivePercent(final CorrectNotebookHomeFragment.RewardInfo info) {
        mNextRewardTipLv.setVisibility(View.VISIBLE);
        // maxWidth is the screen width minus 80 dp and 20 dp; on a 1080 px screen where these
        // convert to 240 and 60 px, it is 780 px.
        final int maxWidth = DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(80.0F) - DensityUtils.dip2px(20.0F);
        // The next reward is doubled for VIP users, so a bracket reward of 12 shows x24.
        mNextRewardGoldTv.setText(
                "x" + (mInfo.isExerciseVip ? info.goldReward * 2 : info.goldReward));
        mNextRewardScoreTv.setText(
                "x" + (mInfo.isExerciseVip ? info.scoreReward * 2 : info.scoreReward));
        // At 10 percent or less the text goes on the low label and the bar label is emptied; above
        // that it is the reverse.
        if (mInfo.activeValue <= .1) {
            mActiveLowPercentTv.setText((int) (mInfo.activeValue * 100) + "%");
            mActivePercentTv.setText("");
        } else {
            mActiveLowPercentTv.setText("");
            mActivePercentTv.setText((int) (mInfo.activeValue * 100) + "%");
        }
        // Worked example: totalCount 12 and activeValue 0.5 give rateStep 0.6, so ceil(7.2) = 8
        // minus 6 corrected leaves 2. A result of zero or less is shown as 1.
        if (mInfo.activeValue < 1 && mInfo.totalCount > 0) {
            mNextRewardTipTv.setVisibility(View.VISIBLE);
            int remainingCount = (int) (Math.ceil(mInfo.totalCount * info.rateStep) - mInfo.correctCount);
            mNextRewardTipTv.setText("再订正" + (remainingCount <= 0 ? 1 : remainingCount) + "题，每天即可领取更多的奖励哦");

        } else {
            mNextRewardTipTv.setVisibility(View.GONE);
        }
        // From 0.8 upward the bubble uses the right-side background and is pinned near the right
        // edge in the runnable below.
        if (mInfo.activeValue >= .8) {
            mNextRewardTipLv.setBackgroundResource(R.drawable.treasure_bubble_right);
        } else {
            mNextRewardTipLv.setBackgroundResource(R.drawable.treasuer_bubble_middle);
        }
        // Three bar backgrounds mark three bands: below 0.2, from 0.2 to below 0.6, and 0.6 and
        // up.
        if (mInfo.activeValue < .2) {
            mActivePercentTv.setBackgroundResource(R.drawable.bg_corner_9_e25256);
        } else if (.2 <= mInfo.activeValue && mInfo.activeValue < .6) {
            mActivePercentTv.setBackgroundResource(R.drawable.bg_corner_9_ffc046);
        } else {
            mActivePercentTv.setBackgroundResource(R.drawable.bg_corner_9_a4d437);
        }

        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Bar width is maxWidth scaled by activeValue, e.g. 780 * 0.5 = 390 px.
                mActivePercentTv.setWidth((int) (maxWidth * mInfo.activeValue));
                int width = mNextRewardTipLv.getWidth();

                // Below 0.8, the bubble is centred on the boundary after the current 20-percent
                // step. With activeValue 0.5, maxWidth 780, offset 240 and bubble width 200, the
                // step is 50 / 20 + 1 = 3, which gives 240 + 156 * 3 - 100 = 608. At 0.8 or more
                // the bubble sits 5 dp from the right edge, e.g. 1080 - 15 - 200 = 865.
                int i = mInfo.activeValue >= .8 ? DensityUtils.getScreenWidth(getActivity()) - DensityUtils
                    .dip2px(5.0F) -
                    width : DensityUtils.dip2px(80.0F) + maxWidth / 5 * ((int) (mInfo.activeValue *
                        100) / 20 + 1) - width / 2;
                mNextRewardTipLv.setTranslationX(i);
            }
        }, 0L);
    }

    private void jumpToRule() {
        ((CorrectNotebookRuleDialog) BaseDialog.showDropDialog(getActivity(), CorrectNotebookRuleDialog.class, 0)).show(this);
    }


    /**
     * Requires mInfo from a completed load. When the reward is allowed, the reward is requested
     * and statistic 4 or 2 is sent. When it is not allowed and a non-VIP user has coin or score
     * pending, the pay page opens and statistic 5 or 3 is sent. All other cases do nothing.
     */
    private void boxClick() {
        if (mInfo.allowed) {
            // The reward response comes back through onGet into showRewardDialog.
            loadData(ACCTION_GET_REWARD, 2);
            if(mInfo.showType==NotebookPermission.SHOW_TYPE_THREE){
                uMengCount(4);
            }else{
                uMengCount(2);
            }

        } else if (!mInfo.allowed && !mInfo.isExerciseVip && (mInfo.coin > 0 || mInfo.score >
                0)) {
            jumpToPayFragment();

            if(mInfo.showType==NotebookPermission.SHOW_TYPE_THREE){
                uMengCount(5);
            }else{
                uMengCount(3);
            }
        }

    }

    /**
     * Users flagged by the isStudyCardUser preference get the study-card pay pages and others get
     * the exercise pay pages. In both cases, math with BUY_TYPE_TWO opens the pay URL in a web
     * fragment with hideTitleBar set, while Chinese and English ignore buyType. Subjects outside 0
     * to 2 open nothing.
     */
    protected void jumpToPayFragment() {
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            switch (mSubjectType) {
                case 0:
                    if (mInfo.buyType == NotebookPermission.BUY_TYPE_TWO) {
                        Bundle bundle = new Bundle();
                        bundle.putString("weburl", ApiUrls.getPayUrl(new NameValuePair[]{new
                                BasicNameValuePair("hideTitleBar", "true")}));
                        showFragment((WebFragment) Fragment.instantiate(getActivity(), WebFragment
                                .class.getName(), bundle));
                    } else {
                        showFragment(BaseFragment.newFragment(getActivity(),
                                StudyCardExercisePayPageFragment.class));
                    }
                    break;
                case 1:
                    showFragment(BaseFragment.newFragment(getActivity(),
                            StudyCardExerciseChinesePayPageFragment.class));
                    break;
                case 2:
                    showFragment(BaseFragment.newFragment(getActivity(),
                            StudyCardExerciseEnglishPayPageFragment.class));
                    break;
            }
        } else {
            switch (mSubjectType) {
                case 0:
                    if (mInfo.buyType == NotebookPermission.BUY_TYPE_TWO) {
                        Bundle bundle = new Bundle();
                        bundle.putString("weburl", ApiUrls.getPayUrl(new NameValuePair[]{new
                                BasicNameValuePair("hideTitleBar", "true")}));
                        showFragment((WebFragment) Fragment.instantiate(getActivity(), WebFragment
                                .class.getName(), bundle));
                    } else {
                        showFragment(BaseFragment.newFragment(getActivity(),
                                ExercisePayPageFragment.class));
                    }
                    break;
                case 1:
                    showFragment(BaseFragment.newFragment(getActivity(),
                            ExerciseChinesePayPageFragment.class));
                    break;
                case 2:
                    showFragment(BaseFragment.newFragment(getActivity(),
                            ExerciseEnglishPayPageFragment.class));
                    break;
            }
        }
    }

    /**
     * Shows the reward dialog with the VIP and extra-treasure flags, then broadcasts the
     * reward-success action to friend fragments.
     */
    private void showRewardDialog(NotebookSummary object) {
        CorrectNotebookRewardDialog dialog = (CorrectNotebookRewardDialog) BaseDialog.showDropDialog
                (getActivity(), CorrectNotebookRewardDialog.class, 0);
        // Opening the box from the dialog goes to the pay page; dismissing the dialog reloads the
        // home info so counts and animations reflect the claimed reward.
        dialog.setData(mInfo.isExerciseVip,mInfo.showType==NotebookPermission.SHOW_TYPE_THREE,mSubjectType,
                object, new CorrectNotebookRewardDialog
                .RewardActionListener() {
            @Override
            public void onOpenRewardBox() {
                jumpToPayFragment();
            }

            @Override
            public void onDismissed() {
                loadDefaultData(2);
            }
        });

        dialog.show(this);
        // The broadcast is sent right after show is called, without waiting for any dialog
        // interaction.
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, BroadcastActions
                .correctNotebookRewardSuccessAction);
        notifyFriendsDataChange(bundle);

    }

    /**
     * With no wrong answers, this opens the subject's exercise unit list; otherwise it opens the
     * subject's date list with the counts in a bundle.
     */
    private void nextClick() {
        if (mInfo.totalCount <= 0) {
            doMoreExercise();
            uMengCount(8);
        } else {
            if (mInfo.activeValue == 1.0) {
                uMengCount(6);
            } else {
                uMengCount(7);
            }
            Bundle bundle = new Bundle();
            // Remaining wrong answers are totalCount minus correctCount, e.g. 12 - 6 = 6.
            bundle.putInt(CorrectNoteBookDateListFragment.BUNDLE_AGRS_ERROR_NUM, mInfo.totalCount
                    - mInfo.correctCount);
            bundle.putInt(CorrectNoteBookDateListFragment.BUNDLE_AGRS_CORRECT_NUM, mInfo
                    .correctCount);
            bundle.putInt(CorrectNoteBookDateListFragment.BUNDLE_AGRS_SUMNUM_NUM, mInfo
                    .totalCount);
            if (mInfo!=null&&mInfo.activeValue == 1.0) {
                bundle.putString(CorrectNoteBookDateListFragment.BUNDLE_COME_FROM, "correct_record");
            } else {
                bundle.putString(CorrectNoteBookDateListFragment.BUNDLE_COME_FROM, "correct_home");
            }
            // Each subject gets its own list fragment class but the same bundle; other subject
            // indexes open nothing.
            switch (mSubjectType) {
                case 0:
                    CorrectNoteBookDateListFragment fragment = BaseFragment.newFragment
                            (getContext(), CorrectNoteBookDateListFragment.class);

                    fragment.setArguments(bundle);
                    showFragment(fragment);
                    break;
                case 1:
                    CorrectNoteBookChineseDateListFragment chineseFragment = BaseFragment.newFragment
                            (getContext(), CorrectNoteBookChineseDateListFragment.class);

                    chineseFragment.setArguments(bundle);
                    showFragment(chineseFragment);
                    break;
                case 2:
                    CorrectNoteBookEnglishDateListFragment englishFragment = BaseFragment.newFragment
                            (getContext(), CorrectNoteBookEnglishDateListFragment.class);

                    englishFragment.setArguments(bundle);
                    showFragment(englishFragment);
                    break;
            }
        }
    }

    /**
     * Opens the exercise unit list of the current subject; nothing opens for other indexes.
     */
    private void doMoreExercise() {
        switch (mSubjectType) {
            case 0:
                showFragment(BaseFragment.newFragment(getContext(), ExerciseUnitListFragment.class));
                break;
            case 1:
                showFragment(BaseFragment.newFragment(getContext(),
                        ExerciseChineseUnitListFragment.class));
                break;
            case 2:
                showFragment(BaseFragment.newFragment(getContext(),
                        ExerciseEnglishUnitListFragment.class));
                break;
        }
    }

    /**
     * Builds asset paths from the subject and the activity value. For example, subject 1 with
     * activeValue 0.7 gives miner type 4 and correctnotebook/chinese/shamo4/animation.json, and a
     * SHOW_TYPE_TWO record selects the box_opened folder.
     */
    protected void getLottieData() {
        int minerType = getMinerShowType();
        int boxType = getBoxShowType();

        String subjectFold = "math";
        String pathFold = "math/yulin";
        switch (mSubjectType) {
            case 0:
                pathFold = "math/yulin";
                subjectFold = "math";
                break;
            case 1:
                pathFold = "chinese/shamo";
                subjectFold = "chinese";
                break;
            case 2:
                pathFold = "english/haidi";
                subjectFold = "english";
                break;
        }

        minerJsonPath = "correctnotebook/" + pathFold + minerType + "/animation.json";
        minerAssetPath = "correctnotebook/" + pathFold + minerType + "/images/";
        // getBoxShowType returns only 1 or 2, so both box paths are always set here.
        switch (boxType) {
            case 1:
                boxJsonPath = "correctnotebook/" + subjectFold + "/box_closed/animation.json";
                boxAssetPath = "correctnotebook/" + subjectFold + "/box_closed/images/";
                break;
            case 2:
                boxJsonPath = "correctnotebook/" + subjectFold + "/box_opened/animation.json";
                boxAssetPath = "correctnotebook/" + subjectFold + "/box_opened/images/";
                break;
        }
    }

    /**
     * Paths are built immediately, but the views change only after 500 ms; the runnable reads
     * mInfo at that moment, so it relies on a loaded record.
     */
    protected void startLottieAnimation() {
        Logger.d("leo.li", "startLottieAnimation");
        getLottieData();
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stopping first means each start from refreshView or setVisibleToUser begins from
                // a cleared state.
                stopLottieAnimation();
                // With no wrong answers, the static box image is shown and the box animation is
                // neither loaded nor played.
                if (mInfo.totalCount <= 0) {
                    mImgBox.setVisibility(View.VISIBLE);
                } else {
                    mImgBox.setVisibility(View.GONE);
                    boxAnimationView.setAnimation(boxJsonPath);
                    boxAnimationView.setImageAssetsFolder(boxAssetPath);
                    boxAnimationView.loop(true);
                    boxAnimationView.playAnimation();
                }
                minerAnimationView.setAnimation(minerJsonPath);
                minerAnimationView.setImageAssetsFolder(minerAssetPath);
                minerAnimationView.loop(true);
                minerAnimationView.playAnimation();
            }
        }, 500L);//延时显示动画

    }

    /**
     * Cancels playback and clears view animations on both Lottie views; called on destroy, on
     * hide, and before each restart.
     */
    protected void stopLottieAnimation() {
        minerAnimationView.cancelAnimation();
        minerAnimationView.clearAnimation();
        boxAnimationView.cancelAnimation();
        boxAnimationView.clearAnimation();
    }

    /**
     * Maps activity to miner folder 1 to 5. A value of 0 with wrong answers gives 2, a value in
     * (0, 0.6) gives 3, [0.6, 1) gives 4, and exactly 1 gives 5. No record, 0 with no wrong
     * answers, or a value above 1 all stay at 1.
     */
    private int getMinerShowType() {
        int result = 1;
        if (mInfo != null) {
            if (mInfo.activeValue == 0 && mInfo.totalCount > 0) {
                result = 2;
            } else if (0 < mInfo.activeValue && mInfo.activeValue < .6) {
                result = 3;
            } else if (.6 <= mInfo.activeValue && mInfo.activeValue < 1) {
                result = 4;
            } else if (mInfo.activeValue == 1) {
                result = 5;
            }
        }
        return result;
    }

    /**
     * SHOW_TYPE_TWO selects the opened box; everything else, including a missing record, selects
     * the closed box.
     */
    private int getBoxShowType() {
        if (mInfo != null) {
            if (mInfo.showType == NotebookPermission.SHOW_TYPE_TWO) {
                return 2;
            } else {
                return 1;
            }
        }
        return 1;
    }

    /**
     * Picks a tip, a coin and score reward, and the next target rate by activity bracket. rateStep
     * is the upper edge of the current bracket, and reLayoutActivePercent multiplies it by
     * totalCount to get the corrected count to reach. Value 0 and the range (0, 0.2) share reward
     * 5 and target 0.2, while the top two brackets both reward 20 with target 1. A value below 0
     * or above 1 matches no branch and returns a null tip and zero rewards.
     */
    public RewardInfo getRewardInfo(double avtiveScore) {
        CorrectNotebookHomeFragment.RewardInfo item = new CorrectNotebookHomeFragment.RewardInfo();
        if (avtiveScore == 0) {
            item.tip = "活力值空了，没力气挖金矿啦";
            item.goldReward = 5;
            item.scoreReward = 5;
            item.rateStep = .2;
        } else if (avtiveScore < .2 & 0 < avtiveScore) {
            item.tip = "错题总来捣乱，没法专心挖金矿啦";
            item.goldReward = 5;
            item.scoreReward = 5;
            item.rateStep = .2;
        } else if (.2 <= avtiveScore && avtiveScore < .4) {
            item.tip = "错题有点多，挖出的金矿变少啦";
            item.goldReward = 8;
            item.scoreReward = 8;
            item.rateStep = .4;
        } else if (.4 <= avtiveScore && avtiveScore < .6) {
            item.tip = "赶走错题，我就能挖出更多宝藏";
            item.goldReward = 12;
            item.scoreReward = 12;
            item.rateStep = .6;
        } else if (.6 <= avtiveScore && avtiveScore < .8) {
            item.tip = "待改错题很少哦，充满干劲挖宝哟";
            item.goldReward = 16;
            item.scoreReward = 16;
            item.rateStep = .8;
        } else if (.8 <= avtiveScore && avtiveScore < 1) {
            item.tip = "只差一点点，每日宝藏就升到最高级啦";
            item.goldReward = 20;
            item.scoreReward = 20;
            item.rateStep = 1;
        } else if (avtiveScore == 1) {
            item.tip = "每日宝藏达到顶级啦，继续保持哦";
            item.goldReward = 20;
            item.scoreReward = 20;
            item.rateStep = 1;
        }
        return item;
    }

    /**
     * Plain holder, filled only by getRewardInfo and read by refreshView and
     * reLayoutActivePercent.
     */
    public class RewardInfo {

        public String tip;
        public int goldReward;
        public int scoreReward;
        public double rateStep;
    }

    /**
     * A submitted exercise or notebook correction reported through a friend broadcast reloads the
     * home info; empty or other actions are ignored.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String type = intent.getStringExtra(BroadcastActions.extraAction);
        if (!TextUtils.isEmpty(type)) {
            if (BroadcastActions.exerciseSubmitAction.equals(type) ||
                    ActionConstants.correctNotebookSubmit.equals
                            (type)) {
                loadDefaultData(2);
            }
        }
    }


    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{BlockadeFragment.class};
    }

    /**
     * type: 1-活力值柱状图，status:活力值范围
     * 2-点击领取宝箱
     * 3-宝箱不可领取，跳转购买页
     * 4-点击领取追加宝箱
     * 5-追加宝箱不可领取，跳转购买页
     * 6-点击复习已改正错题（有错题）
     * 7-点击前去订正（有错题）
     * 8-点击查看更多好题（无题目）
     */
    private void uMengCount(int type, Object... obj) {
        // The status entry is payStatus - 1 when payStatus is positive, so 2 sends "1"; type 1
        // clears the map and uses the activity bucket instead.
        HashMap<String, String> map = new HashMap<>();
        if (mInfo.payStatus > 0) {
            map.put("status", "" + (mInfo.payStatus - 1));
        }
        // The prefix is sm, sc or se by subject, and other indexes keep sm; each event name is the
        // prefix plus a two-letter code per type.
        String prifix = "sm";
        switch (mSubjectType) {
            case 0:
                prifix = "sm";
                break;
            case 1:
                prifix = "sc";
                break;
            case 2:
                prifix = "se";
                break;
        }
        // Types outside 1 to 8 send nothing.
        switch (type) {
            case 1:
                map.clear();
                // The bucket is not truncated: activeValue 0.5 gives 50 / 20 + 1 = 3.5, sent as
                // "3.5".
                map.put("status", "" + (mInfo.activeValue * 100 / 20 + 1));
                StatsReporter.sendStats(prifix +
                        "ao", map, false);
                break;
            case 2:
                StatsReporter.sendStats(prifix +
                        "ap", map, false);
                break;
            case 3:
                StatsReporter.sendStats(prifix +
                        "aq", map, false);
                break;
            case 4:
                StatsReporter.sendStats(prifix +
                        "ar", map, false);
                break;
            case 5:
                StatsReporter.sendStats(prifix +
                        "as", map, false);
                break;
            case 6:
                StatsReporter.sendStats(prifix +
                        "at", map, false);
                break;
            case 7:
                StatsReporter.sendStats(prifix +
                        "au", map, false);
                break;
            case 8:
                StatsReporter.sendStats(prifix +
                        "av", map, false);
                break;

        }
    }
}
