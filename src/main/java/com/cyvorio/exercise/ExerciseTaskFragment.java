/*
 * Shows the exercise task center: it loads a task list with a treasure-box header, renders one row
 * per task, and lets the user start, claim or pay for each task. Network work goes through
 * loadData, which the framework routes to onProcess to build the request and to onGet or onFail
 * with the result. A successful claim reloads the list through the quiet action, and the latest
 * TaskCenter, kept in a field, drives the adapter, the dialogs and the click handlers. A claim
 * plays a fly-in animation or shows a reward dialog, depending on user status. Payment jumps
 * finish this fragment one second later through a Handler message.
 */
package com.cyvorio.exercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.SceneJumper;
import com.cyvorio.exercise.common.ShakeAnimationUtil;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.solsabex.framework.utils.AccountManager;
import com.cyvorio.exercise.dialog.GiftGettedDialog;
import com.cyvorio.exercise.dialog.TaskRewardDialog;
import com.cyvorio.exercise.model.SimpleResponse;
import com.cyvorio.exercise.model.StatusResponse;
import com.cyvorio.exercise.model.TaskCenter;
import com.cyvorio.exercise.pk.ExercisePkHomeFragment;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.service.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fragment bound to the scene key "exerciseTask"; its views are injected by string id through the
 * AttachViewStrId fields below, so those fields are null until the view is created.
 */
@Scene("exerciseTask")
public class ExerciseTaskFragment extends AutoAttachFragment {
    /** 页面从哪里过来 */
    public static final String BUNDLE_ARGS_FROM = "bundle_args_from";
    /** PK页面 */
    public static final int BUNDLE_ARGS_FROM_PK_PAGE = 1;

    /**
     * Action codes passed to loadData and matched in onPreAction, onProcess, onGet and onFail.
     */
    public static final int ACTION_LOAD_TASK_LIST = 1;
    /**
     * Claims one task's reward; the task type travels as the first extra argument.
     */
    public static final int ACTION_GAIN_GIFT = 2;
    /**
     * Claims the treasure-box reward.
     */
    public static final int ACTION_GET_BOX_REWARD = 3;
    /**
     * Sends the same request as ACTION_LOAD_TASK_LIST, but onPreAction skips the base pre-action
     * step for it; used for reloads after a claim.
     */
    public static final int ACTION_LOAD_TASK_LIST_LOADING_GONE = 4;

    /** 进入做pk链接 */
    private static final int DO_EXERCISE_PK = 4;
    /** pk胜利 */
    private static final int EXERCISE_PK_WIN = 5;
    /** 基础练习 */
    private static final int EXERCISE_BASE = 6;

    /**
     * Values of TaskItem.status, used both for the default button style and for each type's click
     * behaviour.
     */
    public static final int TASK_UN_DO = 0;
    public static final int TASK_DONE = 1;
    public static final int TASK_GIFT_GAINED = 2;
    // 会员type
    private static final int VIP = 1;

    /**
     * Message code that myHandler turns into finish(); sent with a delay after a payment jump.
     */
    protected static final int MSG_FINISH_FRAGMENT = 17;

    /**
     * Analytics service looked up by key in onCreateImpl; used by umengCount for the event-name
     * cases.
     */
    protected Analytics mUmengService;
    /**
     * Opens web pages for the web payment path in jumpPayment.
     */
    protected SceneJumper mSceneManager;

    @AttachViewStrId("back")
    public ImageView mIvBack;

    @AttachViewStrId("lv_task")
    public ListView mLvTask;

    @AttachViewStrId("img_box")
    public View mBoxView;

    @AttachViewStrId("img_pk")
    public View mImgPk;

    @AttachViewStrId("img_gold")
    public View mImgGold;

    @AttachViewStrId("img_score")
    public View mImgScore;

    @AttachViewStrId("top_normal_view")
    public View mTopNormalView;

    @AttachViewStrId("top_box_view")
    public View mTopBoxView;
    /**
     * Most recent task center from the server; null until the first list load succeeds, and read
     * by the adapter, both dialogs and every claim path.
     */
    private TaskCenter mOnlineExerciseTaskList;

    /**
     * Origin code from the arguments; stays 0 when no arguments were given, because Bundle.getInt
     * defaults to 0 there as well.
     */
    private int mFrom;

    /**
     * Treasure info shown as base counts in the box dialog; set on a box click or a task claim.
     */
    private TaskCenter.TreasureInfo mBoxRewardInfo;
    /**
     * Task whose reward is being claimed; kept so the response handler can show its counts after
     * the request returns.
     */
    private TaskCenter.TaskItem mTaskRewadInfo;
    /**
     * Row whose claim button was clicked; gives the start positions for the fly animation and has
     * its buttons disabled while the claim is pending.
     */
    private ExerciseTaskAdapter.ExerciseTaskViewHolder mClickedViewHolder;
    /**
     * Every running VIP icon shake animator, so they can be stopped together when the list is
     * rebuilt or the view is destroyed.
     */
    private final List<ObjectAnimator> mShakeAnimators = new ArrayList<>();

    /**
     * Sets the fragment up before the view exists: swipe-to-close, no title bar, scene jumper and
     * analytics service, then logs the entry event and reads the origin code.
     */
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        mSceneManager = new SceneJumper(getUIFragmentHelper());
        mUmengService = (Analytics) getSystemService("service_umeng");
        umengCount(1);
        Bundle args = getArguments();
        if (args != null) {
            mFrom = args.getInt(BUNDLE_ARGS_FROM);
        }
    }

    /**
     * Inflates without a parent, so the layout's root layout params are left for the framework to
     * apply.
     */
    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.exercise_task_layout, null);
    }

    /** view 创建完成 */
    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        loadData(ACTION_LOAD_TASK_LIST, UPDATE_TYPE_DEFAULT);

        startFloatAnimator();

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Overridable URL hooks; a subclass can point the same flow at other endpoints without
     * touching the request logic.
     */
    protected String getExerciseTaskListUrl() {
        return ExerciseUrls.getExerciseTaskListUrl();
    }

    protected String getGiftUrl(int type) {
        return ExerciseUrls.getExercisePayoutAwardUrl(type);
    }

    protected String getBoxRewardGetUrl() {
        return ExerciseUrls.getExerciseTreasureAwardUrl();
    }

    /**
     * Maps a server task type to the adapter's view type, which is the identity here;
     * getItemViewType and showRewardDialog both go through it, so a subclass remap changes row
     * layout and reward-dialog visibility together.
     */
    protected int translateViewType(int viewType) {
        return viewType;
    }

    /**
     * The quiet reload skips the base pre-action, so refreshing after a claim does not repeat
     * whatever the base class does before a normal load.
     */
    @Override
    public void onPreAction(int action, int step) {
        if (action != ACTION_LOAD_TASK_LIST_LOADING_GONE) {
            super.onPreAction(action, step);
        }
    }

    /**
     * Builds the request for each action; it runs before onGet and its return value becomes the
     * result there.
     */
    @Override
    public DataResponse onProcess(int action, int step, Object... objects) {
        super.onProcess(action, step, objects);
        if (action == ACTION_LOAD_TASK_LIST || action == ACTION_LOAD_TASK_LIST_LOADING_GONE) {
            // Both list actions share the same request and response type.
            return new RequestBuilder<TaskCenter>().get(getExerciseTaskListUrl(), new TaskCenter(), -1L);
        } else if (action == ACTION_GET_BOX_REWARD) {
            return new RequestBuilder<SimpleResponse>().get(getBoxRewardGetUrl(), new SimpleResponse(), -1L);
        } else {
            // Any other action is treated as a gift claim; the task type comes from the first
            // extra argument that getReward passes to loadData.
            int awardType;
            if (objects != null && objects.length > 0 && objects[0] != null) {
                // Unboxes the Integer passed through varargs; a non-Integer extra would throw a
                // ClassCastException here.
                awardType = (int) objects[0];
                return new RequestBuilder<StatusResponse>().get(getGiftUrl(awardType), new StatusResponse(), -1L);
            }
            // With no usable extra argument no request is built.
            return null;
        }
    }

    /**
     * Applies a finished request: list loads rebuild the screen, and claims show feedback before
     * starting a quiet reload.
     */
    @Override
    public void onGet(final int action, int step, DataResponse result, Object... objects) {
        super.onGet(action, step, result, objects);
        if (action == ACTION_LOAD_TASK_LIST || action == ACTION_LOAD_TASK_LIST_LOADING_GONE) {
            mOnlineExerciseTaskList = (TaskCenter) result;
            // Stops the shake animators from the previous adapter's rows before a new adapter
            // replaces them, so old VIP icons do not keep animating.
            cancelShakeAnimators();
            // A new adapter is built on every load; rows bind through mOnlineExerciseTaskList,
            // which was just replaced.
            ExerciseTaskAdapter adapter = new ExerciseTaskAdapter(getActivity());
            adapter.setItems(mOnlineExerciseTaskList.taskList);
            mLvTask.setAdapter(adapter);
            // The header shows either the box view, which is clickable, or the normal view;
            // INVISIBLE keeps both in the layout, so the header height does not change between
            // states.
            if (mOnlineExerciseTaskList.treasureInfo.hasTreasure) {
                mTopBoxView.setVisibility(View.VISIBLE);
                mTopNormalView.setVisibility(View.INVISIBLE);
                mBoxView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        umengCount(16);
                        // Copies the treasure info at click time, so the dialog shows the box as
                        // of the latest load.
                        mBoxRewardInfo = mOnlineExerciseTaskList.treasureInfo;
                        // A header tap shows the box dialog without animation, so no added counts
                        // are shown.
                        showExerciseTaskRewardBoxDialog(false);
                    }
                });
            } else {
                mTopBoxView.setVisibility(View.INVISIBLE);
                mTopNormalView.setVisibility(View.VISIBLE);
            }

            // Tells peer fragments that task status changed, using the same friend-action key that
            // onFriendsDataChange reads.
            Bundle bundle = new Bundle();
            bundle.putString(ActionConstants.friendAction, ActionConstants.exerciseTaskStatusChange);
            notifyFriendsDataChange(bundle);
        }else if (action == ACTION_GAIN_GIFT){
            // When user status is not 3, the reward icons fly into the box and the box dialog
            // follows when the animation ends; when it is 3, the plain reward dialog is shown at
            // once.
            if (mOnlineExerciseTaskList.user.status != 3){
                startFlyAnimator(mClickedViewHolder);
            }else {
                showRewardDialog(mTaskRewadInfo);
            }
            // Reloads quietly so the claimed row shows its new state; rebinding also re-enables
            // the buttons that getReward disabled.
            loadData(ACTION_LOAD_TASK_LIST_LOADING_GONE, 2);
        } else if (action == ACTION_GET_BOX_REWARD){
            // The dialog reads the treasure counts before the reload replaces
            // mOnlineExerciseTaskList, so it shows what was just claimed.
            showGetBoxRewardDialog();
            loadData(ACTION_LOAD_TASK_LIST_LOADING_GONE, 2);
        }
    }


    /**
     * An account error on either list load is handed to AccountManager and closes the screen; in
     * that case the base failure handling is skipped. Other failures go to the base handler.
     */
    @Override
    public void onFail(int action, int step, DataResponse result, Object... objects) {
        if (action == ACTION_LOAD_TASK_LIST || action == ACTION_LOAD_TASK_LIST_LOADING_GONE) {
            String res = result.getRawResult();
            boolean isAccountException = AccountManager.handleAccountError(getActivity(), res);
            if (isAccountException) {
                finish();
                return;
            }
        }
        super.onFail(action, step, result, objects);
    }

    /**
     * Reloads the list when a peer reports a completed task or when the pay-success action
     * arrives, so row states match the server.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(ActionConstants.friendAction);
        if (ActionConstants.exerciseDoTask.equals(action) ||
                "com.cyvorio.rc.action_exercise_pay_success".equals(action)) {
            loadData(ACTION_LOAD_TASK_LIST, 2);
        }
    }

    /**
     * Declares the peer fragment class and id used for friend data exchange with this fragment.
     */
    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{ExerciseSecondaryHomePageFragment.class};
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"exerciseSecondaryHomePage"};
    }

    /**
     * Sends the user to payment and then closes this fragment. The web pay page is used only when
     * gAccompanyInfo exists and both webPaySwitch and webPayEnabled are non-zero; otherwise the
     * native product list opens. Example: webPaySwitch 1 and webPayEnabled 0 go to the product
     * list.
     */
    protected void jumpPayment() {
        // Returns early when the activity is gone or finishing, so neither a jump nor the delayed
        // finish happens.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (ExerciseHomePageFragment.gAccompanyInfo != null) {
            if (ExerciseHomePageFragment.gAccompanyInfo.webPaySwitch == 0 || ExerciseHomePageFragment.gAccompanyInfo.webPayEnabled == 0) {
                jumpToExerciseProductList();
            } else {
                Bundle args = new Bundle();
                // The pay URL carries hideTitleBar=true as a query pair.
                args.putString("weburl", ExerciseUrls.getPayUrl(new NameValuePair[]{new BasicNameValuePair("hideTitleBar", "true")}));
                mSceneManager.openWeb(args);
            }
        } else {
            jumpToExerciseProductList();
        }

        // Closes this fragment one second after the jump; the message is removed in
        // onDestroyViewImpl if the view is destroyed first.
        myHandler.sendEmptyMessageDelayed(MSG_FINISH_FRAGMENT, 1000);
    }

    /**
     * Chooses the study-card pay page when the stored isStudyCardUser flag is true, and the
     * regular pay page otherwise; a missing flag counts as false.
     */
    private void jumpToExerciseProductList() {
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            showFragment(BaseFragment.newFragment(getActivity(),
                    StudyCardExercisePayPageFragment.class));
        } else {
            showFragment(BaseFragment.newFragment(getActivity(),
                    ExercisePayPageFragment.class));
        }
    }

    // 开启浮动动画
    protected void startFloatAnimator() {
        // 浮动动画
        ObjectAnimator pkImageAnimator = ObjectAnimator.ofFloat(mImgPk, "translationY", new float[]{10, 0, -10, 0, 10});
        pkImageAnimator.setDuration(2000);
        pkImageAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pkImageAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pkImageAnimator.setInterpolator(new LinearInterpolator());

        ObjectAnimator goldImageAnimator = ObjectAnimator.ofFloat(mImgGold, "translationY", new float[]{0, -10, 0, 10, 0});
        goldImageAnimator.setDuration(2000);
        goldImageAnimator.setRepeatCount(ValueAnimator.INFINITE);
        goldImageAnimator.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator scoreImageAnimator = ObjectAnimator.ofFloat(mImgScore, "translationY", new float[]{-10, 0, 10, 0, -10});
        scoreImageAnimator.setDuration(2000);
        scoreImageAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scoreImageAnimator.setRepeatMode(ValueAnimator.REVERSE);

        AnimatorSet set = new AnimatorSet();
        // Plays all three in one set; the set is not kept, so it runs until the views are
        // detached.
        set.playTogether(scoreImageAnimator, goldImageAnimator, pkImageAnimator);
        set.start();
    }

    /**
     * Starts a claim for one task. It records the task, the row and the current treasure info for
     * use after the response, disables the row's buttons against double taps, and sends the task
     * type as the request extra.
     */
    private void getReward(TaskCenter.TaskItem rewardInfo, ExerciseTaskAdapter.ExerciseTaskViewHolder holder) {
        // Reads mOnlineExerciseTaskList, so a claim can only start after a list load; rows exist
        // only then.
        mBoxRewardInfo = mOnlineExerciseTaskList.treasureInfo;
        mTaskRewadInfo = rewardInfo;
        mClickedViewHolder = holder;
        // 请求期间禁止重复点击
        if (mClickedViewHolder != null) {
            mClickedViewHolder.doTaskButton.setEnabled(false);
            mClickedViewHolder.gainRewardButton.setEnabled(false);
        }
        loadData(ACTION_GAIN_GIFT, 2, rewardInfo.type);
    }

    // 开启飞入动画
    protected void startFlyAnimator(final ExerciseTaskAdapter.ExerciseTaskViewHolder holder) {
        final ImageView flyStarIV = new ImageView(getActivity());
        final ImageView flyPkIV = new ImageView(getActivity());
        // Fixed 18dp size for both flying copies; the scale animators below enlarge and shrink
        // them from this base.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                DensityUtils.dip2px(18), DensityUtils.dip2px(18));
        flyStarIV.setImageDrawable(holder.rewardCoinIcon.getDrawable());
        flyPkIV.setImageDrawable(holder.rewardPkIcon.getDrawable());
        flyStarIV.setLayoutParams(params);
        flyPkIV.setLayoutParams(params);
        // 将图片添加到最外层布局
        getRootView().addView(flyStarIV);
        getRootView().addView(flyPkIV);

        // Start and end points come from getLocationOnScreen. Screen coordinates work as x/y
        // targets only if the root view starts at the screen origin.
        int[] flyPkPoint = new int[2];
        int[] flyStarPoint = new int[2];
        int[] boxXY = new int[2];
        holder.rewardPkIcon.getLocationOnScreen(flyPkPoint);
        holder.rewardCoinIcon.getLocationOnScreen(flyStarPoint);
        mBoxView.getLocationOnScreen(boxXY);
        // Target x is 2/5 across the box in integer maths; for example, a box at x 500 that is 100
        // wide gives 500 + 40 = 540.
        ObjectAnimator flyPkXAnimator = ObjectAnimator.ofFloat(flyPkIV, "x", new float[]{flyPkPoint[0], boxXY[0] + mBoxView.getWidth() * 2 / 5});
        // Starts the pk icon one and a half icon heights above the row icon; for example, an icon
        // at y 800 that is 20 high starts at 800 - 30 = 770. It ends 10 pixels above the box top.
        float topY = (float) flyPkPoint[1] - (float) (holder.rewardPkIcon.getHeight() * 1.5);
        ObjectAnimator flyPkYAnimator = ObjectAnimator.ofFloat(flyPkIV, "y", new float[]{topY, boxXY[1] - 10});
        // With tension 0 this interpolator is t cubed, so x starts slowly and speeds up while y
        // keeps the default easing; the difference bends the path into a curve.
        flyPkXAnimator.setInterpolator(new AnticipateInterpolator(0.0f));

        ObjectAnimator flyStarXAnimator = ObjectAnimator.ofFloat(flyStarIV, "x", new float[]{flyStarPoint[0], boxXY[0] + mBoxView.getWidth() * 2 / 5});
        // Uses the pk icon's height for the star's lift too, so both copies rise by the same
        // amount.
        float starTopY = (float) flyStarPoint[1] - (float) (holder.rewardPkIcon.getHeight() * 1.5);
        ObjectAnimator flyStarYAnimator = ObjectAnimator.ofFloat(flyStarIV, "y", new float[]{starTopY, boxXY[1] - 10});
        flyStarXAnimator.setInterpolator(new AnticipateInterpolator(0.0f));

        // Each copy starts at double size and shrinks to half through evenly spaced keyframes
        // (2.0, 1.5, 1.0, 0.5, 0.5), holding half size for the last quarter.
        ObjectAnimator flePkScaleYAnimator = ObjectAnimator.ofFloat(flyPkIV, "scaleY", new float[]{2.0f, 1.5f, 1.0f, 0.5f, 0.5f});
        ObjectAnimator flePkScaleXAnimator = ObjectAnimator.ofFloat(flyPkIV, "scaleX", new float[]{2.0f, 1.5f, 1.0f, 0.5f, 0.5f});
        ObjectAnimator flyStarScaleYAnimator = ObjectAnimator.ofFloat(flyStarIV, "scaleY", new float[]{2.0f, 1.5f, 1.0f, 0.5f, 0.5f});
        ObjectAnimator flyStarScaleXAnimator = ObjectAnimator.ofFloat(flyStarIV, "scaleX", new float[]{2.0f, 1.5f, 1.0f, 0.5f, 0.5f});

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(flyPkXAnimator, flyStarXAnimator, flyStarYAnimator, flyPkYAnimator, flyStarScaleYAnimator,
                flePkScaleYAnimator, flyStarScaleXAnimator, flePkScaleXAnimator);
        // Setting the duration on the set overrides every child, so all eight animators run for 1
        // second together.
        set.setDuration(1000);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                flyPkIV.setVisibility(View.VISIBLE);
                flyStarIV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the temporary views when the animation ends; only after that does the
                // box dialog open, now with added counts.
                flyPkIV.setVisibility(View.GONE);
                flyStarIV.setVisibility(View.GONE);
                // 删除动画的view
                getRootView().removeView(flyPkIV);
                getRootView().removeView(flyStarIV);
                showExerciseTaskRewardBoxDialog(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Shows the box dialog with base counts from mBoxRewardInfo and the user status. When animated
     * after a claim, it also adds the claimed task's counts. mBoxRewardInfo and
     * mOnlineExerciseTaskList must be set before this is called.
     */
    private void showExerciseTaskRewardBoxDialog(boolean isAnimate) {
        if (getActivity() != null) {
            final TaskRewardDialog taskRewardDialog = (TaskRewardDialog) BaseDialog.showDropDialog(getActivity(), TaskRewardDialog.class, 0);
            taskRewardDialog.setBaseCounts(mBoxRewardInfo.scoreCount, mBoxRewardInfo.coinCount, mBoxRewardInfo.pkCount);
            taskRewardDialog.setStatus(mOnlineExerciseTaskList.user.status);
            taskRewardDialog.setAnimate(isAnimate);
            if (isAnimate && mTaskRewadInfo != null) {
                taskRewardDialog.setAddedCounts(mTaskRewadInfo.scoreCount, mTaskRewadInfo.coinCount, mTaskRewadInfo.pkCount);
            }
            taskRewardDialog.setNextListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    umengCount(18);
                    taskRewardDialog.dismiss();

                    // The next button claims the box when user status is 3 and opens payment for
                    // any other status.
                    if (mOnlineExerciseTaskList.user.status == 3) {
                        loadData(ACTION_GET_BOX_REWARD, 2);
                    } else {
                        jumpPayment();
                    }
                }
            });
            taskRewardDialog.show(this);
        }
    }

    /**
     * Confirms a box claim using the treasure counts from the current list; gift order is pk,
     * coin, score, matching the names and backgrounds set here.
     */
    private void showGetBoxRewardDialog() {
        umengCount(17);
        final GiftGettedDialog dialog = (GiftGettedDialog) BaseDialog.showDropDialog(getActivity(),
                GiftGettedDialog.class, 0);
        dialog.setTitle(getString(R.string.exercise_task_reward_title));
        dialog.setSubTitle("奖励已经发到你的账户中了哦");
        dialog.setGiftNumbers("x" + mOnlineExerciseTaskList.treasureInfo.pkCount, "x" + mOnlineExerciseTaskList.treasureInfo.coinCount,
                "x" + mOnlineExerciseTaskList.treasureInfo.scoreCount);
        dialog.setGiftBackgrounds(R.drawable.exercise_dialog_pk_card_new,
                R.drawable.exercise_dialog_glod_card, R.drawable.exercise_dialog_health_card);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.finish();
            }
        });
        dialog.setGiftNames("PK点", "金币", "积分");
        dialog.show(this);
    }

    /**
     * Confirms a task claim with the task's own counts. For the VIP view type the third gift
     * (score) is hidden; for other types the second gift (coin) is hidden.
     */
    private void showRewardDialog(TaskCenter.TaskItem rewardInfo) {
        umengCount(2);
        final GiftGettedDialog dialog = (GiftGettedDialog) BaseDialog.showDropDialog(getActivity(),
                GiftGettedDialog.class, 0);
        dialog.setTitle(getString(R.string.exercise_task_reward_title));
        dialog.setSubTitle(getString(R.string.exercise_task_reward_sub_title));
        dialog.setGiftNumbers("x" + rewardInfo.pkCount, "x" + rewardInfo.coinCount, "x" + rewardInfo.scoreCount);
        dialog.setGiftBackgrounds(R.drawable.exercise_dialog_pk_card_new,
                R.drawable.exercise_dialog_glod_card, R.drawable.exercise_icon_score_card);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.finish();
            }
        });
        dialog.setGiftNames("PK点", "金币", "积分");
        if (translateViewType(rewardInfo.type) == VIP) {
            dialog.setGiftVisibilities(View.VISIBLE, View.VISIBLE, View.GONE);
        } else {
            dialog.setGiftVisibilities(View.VISIBLE, View.GONE, View.VISIBLE);
        }
        dialog.show(this);
    }

    /**
     * Opens the PK home with this fragment's arguments, so the origin code goes with it, then
     * closes the task screen.
     */
    protected void jumpExercisePk() {
        ExercisePkHomeFragment fragment = BaseFragment.newFragment(getActivity(), ExercisePkHomeFragment.class);
        Bundle args = getArguments();
        fragment.setArguments(args);
        showFragment(fragment);
        finish();
    }

    /**
     * Opens the unit list without passing arguments, then closes the task screen.
     */
    protected void jumpExerciseBase() {
        ExerciseUnitListFragment fragment = newFragment(getActivity(),
                ExerciseUnitListFragment.class);
        showFragment(fragment);
        finish();
    }

    /**
     * Logs an analytics event chosen by type. Most cases send a status attribute equal to
     * mPayStatus minus 1 as text; for example, mPayStatus 4 gives "3". Cases 4, 16 and 18
     * overwrite it with their own mapping. The DO_EXERCISE_PK, EXERCISE_PK_WIN and EXERCISE_BASE
     * constants, passed as types, select cases 4, 5 and 6.
     */
    protected void umengCount(int type, Object... objects) {
        HashMap map = new HashMap<>();
        map.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
        switch (type) {
            case 1:
                StatisticsLogger.logEvent("sm3y", map, false);
                break;
            case 2:
                StatisticsLogger.logEvent("sm49", map, false);
                break;
            case 3:
                mUmengService.onEvent("b_sync_math_task_gift_renew_click");
                break;
            case 4:
                // Here mPayStatus 1 maps to "0" and 4 maps to "1"; any other value keeps the
                // minus-1 default.
                if (ExerciseHomePageFragment.mPayStatus == 1) {
                    map.put("status", 0 + "");
                } else if (ExerciseHomePageFragment.mPayStatus == 4) {
                    map.put("status", 1 + "");
                }
                StatisticsLogger.logEvent("sm3z", map, false);
                break;
            case 5:
                mUmengService.onEvent("b_sync_math_task_gift_get_click");
                break;
            case 6:
                mUmengService.onEvent("b_sync_math_task_gift_get_click");
                break;
            case 7:
                mUmengService.onEvent("b_sync_math_task_gift_renewnget_click");
                break;
            case 8:
                mUmengService.onEvent("b_sync_math_task_gift_get_click");
                break;
            case 9:
                mUmengService.onEvent("b_sync_math_task_gift_get_click");
                break;
            case 10:
                StatisticsLogger.logEvent("sm43", map, false);
                break;
            case 11:
                StatisticsLogger.logEvent("sm44", map, false);
                break;
            case 12:
                StatisticsLogger.logEvent("sm45", map, false);
                break;
            case 13:
                StatisticsLogger.logEvent("sm46", map, false);
                break;
            case 14:
                StatisticsLogger.logEvent("sm47", map, false);
                break;
            case 15:
                StatisticsLogger.logEvent("sm48", map, false);
                break;
            case 16:
                // Three-way mapping: 1 gives "0", 2 gives "1" and 4 gives "2"; any other value
                // keeps the minus-1 default.
                if (ExerciseHomePageFragment.mPayStatus == 1) {
                    map.put("status", 0 + "");
                } else if (ExerciseHomePageFragment.mPayStatus == 2) {
                    map.put("status", 1 + "");
                } else if (ExerciseHomePageFragment.mPayStatus == 4) {
                    map.put("status", 2 + "");
                }
                StatisticsLogger.logEvent("sm84", map, false);
                break;
            case 17:
                mUmengService.onEvent("b_sync_math_box_detail_paid_popup_load");
                break;
            case 18:
                // Uses the same mapping as case 16, but mPayStatus 3 fires a service event instead
                // of a logged one, and any other value logs nothing.
                if (ExerciseHomePageFragment.mPayStatus == 1) {
                    map.put("status", 0 + "");
                    StatisticsLogger.logEvent("sm86", map, false);
                } else if (ExerciseHomePageFragment.mPayStatus == 2) {
                    map.put("status", 1 + "");
                    StatisticsLogger.logEvent("sm86", map, false);
                } else if (ExerciseHomePageFragment.mPayStatus == 4) {
                    map.put("status", 2 + "");
                    StatisticsLogger.logEvent("sm86", map, false);
                } else if (ExerciseHomePageFragment.mPayStatus == 3) {
                    mUmengService.onEvent("b_sync_math_box_detail_paid_get_click");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds task items to rows. Every row reads from mOnlineExerciseTaskList by position rather
     * than from its own item list, so the two must stay the same list, which onGet ensures by
     * passing taskList to setItems.
     */
    protected class ExerciseTaskAdapter extends BaseListAdapter<TaskCenter.TaskItem> {

        public ExerciseTaskAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the translated task type; types 1, 4, 5 and 6 have branches in
            // getView, and any other type gets only the status styling.
            return translateViewType(mOnlineExerciseTaskList.taskList.get(position).type);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExerciseTaskViewHolder holder = null;
            // Standard holder reuse: a new row caches its child views in the tag, and a recycled
            // row gets them back from it.
            if (convertView == null) {
                holder = new ExerciseTaskViewHolder();
                convertView = View.inflate(this.mContext, R.layout.exercise_task_item_layout, null);
                holder.taskIcon = (ImageView) convertView.findViewById(R.id.iv_exercise_task_icon);
                holder.titleText = (TextView) convertView.findViewById(R.id.exercise_task_title);
                holder.subTitleText = (TextView) convertView.findViewById(R.id.tv_exercise_task_sub_title);
                holder.rewardPkCountText = (TextView) convertView.findViewById(R.id.tv_exercise_reward_pk_cark);
                holder.rewardCoinIcon = (ImageView) convertView.findViewById(R.id.iv_exercise_reward_coin);
                holder.rewardPkIcon = (ImageView) convertView.findViewById(R.id.iv_exercise_reward_pk);
                holder.rewardCoinCountText = (TextView) convertView.findViewById(R.id.tv_exercise_reward_coin);
                holder.vipGainLayout = (LinearLayout) convertView.findViewById(R.id.ll_exercise_gain_vip);
                holder.doTaskButton = (TextView) convertView.findViewById(R.id.tv_do_task);
                holder.gainRewardButton = (TextView) convertView.findViewById(R.id.tv_gain_reward);
                holder.continuePayButton = (TextView) convertView.findViewById(R.id.tv_continue_pay);

                convertView.setTag(holder);
            } else {
                holder = (ExerciseTaskViewHolder) convertView.getTag();
            }

            final TaskCenter.TaskItem taskItem = mOnlineExerciseTaskList.taskList.get(position);
            // A recycled row keeps whatever the last binding left, so visibility, title colour,
            // listeners and any running shake are reset before this item's branches apply.
            holder.vipGainLayout.setVisibility(View.GONE);
            holder.doTaskButton.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(getResources().getColor(R.color.color_728ca3));
            holder.doTaskButton.setOnClickListener(null);
            holder.gainRewardButton.setOnClickListener(null);
            // Ends this row's previous shake and drops it from the shared list, so a recycled VIP
            // row does not keep its old animator running or leave it tracked.
            if (holder.shakeAnim != null) {
                holder.shakeAnim.end();
                mShakeAnimators.remove(holder.shakeAnim);
                holder.shakeAnim = null;
            }
            // The continue-pay button always opens payment; it is only visible inside
            // vipGainLayout, which just the VIP branches show.
            holder.continuePayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    umengCount(3);
                    jumpPayment();
                }
            });
            // Sets the default colour and text for the button from the task status; the type
            // branches below may change them.
            switch (taskItem.status) {
                case TASK_UN_DO:
                    holder.doTaskButton.setBackgroundResource(R.drawable.bg_corner_18_8cd442);
                    holder.doTaskButton.setText("去做任务");
                    break;
                case TASK_DONE:
                    holder.doTaskButton.setBackgroundResource(R.drawable.bg_corner_18_fe6f49);
                    holder.doTaskButton.setText("领取奖励");
                    break;
                case TASK_GIFT_GAINED:
                    holder.doTaskButton.setBackgroundResource(R.drawable.bg_corner_18_b6c6d4);
                    holder.doTaskButton.setText("已领取");
                    break;
                default:
                    break;
            }

            // Sets the icon, reward slot and click action for each task type.
            switch (getItemViewType(position)) {
                // VIP TASK
                case VIP:
                    // 样式处理
                    holder.taskIcon.setImageResource(R.drawable.exericise_task_vip_icon);
                    // VIP icons shake without end; the animator is tracked in both the holder and
                    // the shared list so that a rebind or a list reload can stop it.
                    ObjectAnimator anim = ShakeAnimationUtil.createShakeAnimator(holder.taskIcon, 3);
                    anim.setRepeatCount(ValueAnimator.INFINITE);
                    anim.start();
                    holder.shakeAnim = anim;
                    mShakeAnimators.add(anim);
                    holder.rewardCoinIcon.setImageResource(R.drawable.exercise_secondary_homepage_coin);
                    // VIP rows show the coin count in the coin slot; the other types put the score
                    // count there with a score icon.
                    holder.rewardCoinCountText.setText("x" + taskItem.coinCount);
                    // 显示状态处理
                    holder.vipGainLayout.setVisibility(View.GONE);
                    holder.titleText.setTextColor(getResources().getColor(R.color.color_fe6f49));
                    if (taskItem.status == TASK_UN_DO) {
                        holder.doTaskButton.setVisibility(View.VISIBLE);
                        holder.doTaskButton.setBackgroundResource(R.drawable.bg_corner_18_fe6f49);
                        // For an undone VIP task the action depends on user status: 1 and 2 open
                        // payment, 3 claims the reward, 4 offers renewal. Any other status leaves
                        // the button as the default status set it, with no listener.
                        switch (mOnlineExerciseTaskList.user.status) {
                            case 1:
                            case 2:
                                holder.doTaskButton.setText("开通并领取");
                                holder.doTaskButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        umengCount(DO_EXERCISE_PK);
                                        jumpPayment();
                                    }
                                });
                                break;
                            case 3:
                                // When showContinuePay is set, the claim moves to the gain button
                                // inside vipGainLayout, next to the continue-pay button; otherwise
                                // the main button claims.
                                if (mOnlineExerciseTaskList.user.showContinuePay) {
                                    holder.doTaskButton.setVisibility(View.GONE);
                                    holder.vipGainLayout.setVisibility(View.VISIBLE);
                                    holder.gainRewardButton.setText("领取奖励");
                                    final ExerciseTaskViewHolder finalHolder = holder;
                                    holder.gainRewardButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            umengCount(EXERCISE_PK_WIN);
                                            getReward(taskItem, finalHolder);
                                        }
                                    });
                                } else {
                                    holder.doTaskButton.setText("领取奖励");
                                    final ExerciseTaskViewHolder finalHolder = holder;
                                    holder.doTaskButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            umengCount(EXERCISE_BASE);
                                            getReward(taskItem, finalHolder);
                                        }
                                    });
                                }
                                break;
                            case 4:
                                holder.doTaskButton.setText("续费并领取");
                                holder.doTaskButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        umengCount(7);
                                        jumpPayment();
                                    }
                                });
                                break;
                        }
                    } else if (taskItem.status == TASK_DONE) {
                        // A done VIP task claims through the same two button layouts as status 3
                        // above, chosen by showContinuePay.
                        if (mOnlineExerciseTaskList.user.showContinuePay) {
                            holder.doTaskButton.setVisibility(View.GONE);
                            holder.vipGainLayout.setVisibility(View.VISIBLE);
                            holder.gainRewardButton.setText("领取奖励");
                            final ExerciseTaskViewHolder finalHolder = holder;
                            holder.gainRewardButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    umengCount(8);
                                    getReward(taskItem, finalHolder);
                                }
                            });
                        } else {
                            holder.doTaskButton.setText("领取奖励");
                            final ExerciseTaskViewHolder finalHolder = holder;
                            holder.doTaskButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    umengCount(9);
                                    getReward(taskItem, finalHolder);
                                }
                            });
                        }
                    } else {
                        // A gained VIP task gets no listener; only its text and, in the
                        // continue-pay layout, the grey background show that it is claimed.
                        if (mOnlineExerciseTaskList.user.showContinuePay) {
                            holder.doTaskButton.setVisibility(View.GONE);
                            holder.vipGainLayout.setVisibility(View.VISIBLE);
                            holder.gainRewardButton.setBackgroundResource(R.drawable.bg_corner_18_b6c6d4);
                            holder.gainRewardButton.setText("已领取");
                        } else {
                            holder.doTaskButton.setText("已领取");
                        }
                    }
                    break;
                // PK性任务
                case 4: // PK闯关
                    // PK-type rows: an undone task jumps to the PK home, and a done task claims
                    // its reward.
                    holder.taskIcon.setImageResource(R.drawable.exercise_task_pk_icon);
                    holder.rewardCoinIcon.setImageResource(R.drawable.exercise_result_score_icon);
                    holder.rewardCoinCountText.setText("x" + taskItem.scoreCount);
                    // Only undone and done tasks get a listener; a gained task's button has none,
                    // and its text shows it is already claimed.
                    if (taskItem.status == TASK_UN_DO) {
                        holder.doTaskButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                umengCount(10);
                                jumpExercisePk();
                            }
                        });
                    } else if (taskItem.status == TASK_DONE) {
                        final ExerciseTaskViewHolder finalHolder = holder;
                        holder.doTaskButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                umengCount(11);
                                getReward(taskItem, finalHolder);
                            }
                        });
                    }
                    break;
                case 5: // PK获胜一次
                    holder.taskIcon.setImageResource(R.drawable.exercise_task_pk_win_icon);
                    holder.rewardCoinIcon.setImageResource(R.drawable.exercise_result_score_icon);
                    holder.rewardCoinCountText.setText("x" + taskItem.scoreCount);
                    if (taskItem.status == TASK_UN_DO) {
                        holder.doTaskButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                umengCount(12);
                                jumpExercisePk();
                            }
                        });
                    } else if (taskItem.status == TASK_DONE) {
                        final ExerciseTaskViewHolder finalHolder = holder;
                        holder.doTaskButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                umengCount(13);
                                getReward(taskItem, finalHolder);
                            }
                        });
                    }
                    break;
                // Base-training rows jump to the unit list instead of the PK home; a done task
                // still claims through getReward.
                case 6: // 基础训练
                    holder.taskIcon.setImageResource(R.drawable.exercise_task_base_icon);
                    holder.rewardCoinIcon.setImageResource(R.drawable.exercise_result_score_icon);
                    holder.rewardCoinCountText.setText("x" + taskItem.scoreCount);
                    if (taskItem.status == TASK_UN_DO) {
                        holder.doTaskButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                umengCount(14);
                                jumpExerciseBase();
                            }
                        });
                    } else if (taskItem.status == TASK_DONE) {
                        final ExerciseTaskViewHolder finalHolder = holder;
                        holder.doTaskButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                umengCount(15);
                                getReward(taskItem, finalHolder);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }

            holder.titleText.setText(taskItem.title);
            // An empty or null subtitle hides the subtitle view instead of showing blank space.
            if (!TextUtils.isEmpty(taskItem.subTitle)) {
                holder.subTitleText.setVisibility(View.VISIBLE);
                holder.subTitleText.setText(taskItem.subTitle);
            } else {
                holder.subTitleText.setVisibility(View.GONE);
            }
            holder.rewardPkCountText.setText("x" + taskItem.pkCount);
            // Re-enables both buttons on every bind; this is how a row disabled by getReward
            // becomes clickable again after the reload.
            holder.gainRewardButton.setEnabled(true);
            holder.doTaskButton.setEnabled(true);

            return convertView;
        }

        /**
         * Cached child views of one row, plus the row's current shake animator, if any.
         */
        class ExerciseTaskViewHolder {
            ImageView taskIcon;
            TextView titleText;
            ImageView rewardPkIcon;
            TextView subTitleText;
            TextView rewardPkCountText;
            ImageView rewardCoinIcon;
            TextView rewardCoinCountText;
            LinearLayout vipGainLayout;
            TextView gainRewardButton;
            TextView doTaskButton;
            TextView continuePayButton;
            ObjectAnimator shakeAnim;
        }
    }

    /**
     * Handler on the looper of the thread that builds the fragment; it handles only
     * MSG_FINISH_FRAGMENT and ignores other codes. onDestroyViewImpl sets it to null, so
     * jumpPayment depends on the view still being alive.
     */
    protected Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FINISH_FRAGMENT:
                    finish();
                    break;
            }
        }
    };


    /**
     * Cancels every tracked shake and empties the list; the holders still keep their references,
     * which getView checks before reuse.
     */
    private void cancelShakeAnimators() {
        for (ObjectAnimator shake : mShakeAnimators) {
            shake.cancel();
        }
        mShakeAnimators.clear();
    }

    /**
     * Stops the shakes and drops any pending finish message before the base teardown, so no
     * callback runs against a destroyed view.
     */
    @Override
    public void onDestroyViewImpl() {
        cancelShakeAnimators();
        if(myHandler!=null){
            myHandler.removeCallbacksAndMessages(null);
            myHandler=null;
        }
        super.onDestroyViewImpl();
    }
}
