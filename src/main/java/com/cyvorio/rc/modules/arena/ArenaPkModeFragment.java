/*
 * Drives the arena battle home screen: it shows the player's cups, level, shields, avatar and
 * grade badge, and routes taps to ranking, payment, grade picking and starting a battle. Data
 * moves in a loop. onViewCreatedImpl restores the saved grade, loadDefaultData leads to onProcess,
 * which fetches the main info for currentGrade, and onGet binds it, shows the first-time guide or
 * the new-player dialogs, and restarts the trial countdown. Battle results arrive through
 * onFriendsDataChange. A win reloads at once. Any other result sets needRefresh, so the next time
 * the screen becomes visible the shield-loss animation plays and then reloads. A reported level-up
 * is kept in levelUp until the next bind plays the badge swap animation. currentGrade is a 1-based
 * grade shared by every step and is used as gradeInfoList index minus one.
 */
package com.cyvorio.rc.modules.arena;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.ArenaPkResultInfo;
import com.cyvorio.rc.base.bean.OnlinePkArenaMainInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.ability.dialog.NewPlayerTimeDialog;
import com.cyvorio.rc.modules.arena.guide.ArenaPkGuideFirst;
import com.cyvorio.rc.modules.arena.guide.ArenaPkGuideSecond;
import com.cyvorio.rc.modules.arena.guide.ArenaPkGuideThird;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PkPaymentFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CountdownTimer;

import java.util.ArrayList;

/**
 * Sub-fragment of MainNavigationFragment; most state below is refreshed from the server response
 * on each load and read by click handlers, dialogs and animation callbacks.
 */
public class ArenaPkModeFragment extends BaseSubFragment<MainNavigationFragment> {
    private static final String TAG = ArenaPkModeFragment.class.getSimpleName();
    /**
     * Player data from the last response; onDefendClick, startPkBattle and the shield animation
     * read shields, vip, cups and hasUnfinishedPk from it.
     */
    private OnlinePkArenaMainInfo.UserInfo userInfo;
    /**
     * Per-grade level names and icons from the last response, looked up with currentGrade - 1, so
     * grade 3 reads element 2.
     */
    private ArrayList<OnlinePkArenaMainInfo.GradeInfo> gradeInfoList;
    private GradeSelectFragment gradeSelectFragment;
    private GradeUpgradeDialog gradeUpgradeDialog;
    /**
     * Set when a battle result other than a win arrives; consumed by setVisibleToUser to play the
     * shield-loss animation once.
     */
    private boolean needRefresh;
    /**
     * Copied from the battle result; the value 1 makes the next bindMainInfo play the level-up
     * animation, which also resets it to 0.
     */
    private int levelUp;
    /**
     * Level reported with the battle result, passed to GradeUpgradeDialog together with the new
     * grade entry.
     */
    private int lastGrade;
    /**
     * Kept so onDestroyViewImpl can cancel the shield-loss animation if the view goes away while
     * it runs.
     */
    private AnimatorSet animatorSet;

    /**
     * Trial countdown; replaced on every load with remaining time and cleared by stopCountdown.
     */
    private CountdownTimer countdownHelper;
    /**
     * Last positive start value reported by the countdown; used to open the time dialog with a
     * current value.
     */
    private int remainTime;
    /**
     * Latest time dialog, kept so countdown callbacks can update or dismiss it.
     */
    private NewPlayerTimeDialog newPlayerDialog;

    //返回
    @AttachViewId(R.id.pk_arena_back)
    private View backView;
    //年级选择
    @AttachViewId(R.id.pk_arena_grade_text)
    private TextView gradeTextView;
    //级别名称
    @AttachViewId(R.id.grade_text)
    private TextView gradeText;
    //级别名称
    @AttachViewId(R.id.grade_new_text)
    private TextView gradeNewText;
    //年级布局
    @AttachViewId(R.id.pk_arena_grade_rl)
    private View gradeLayout;
    //奖杯数
    @AttachViewId(R.id.pk_arena_cup_text)
    private TextView cupText;
    //当前年级
    @AttachViewId(R.id.pk_arena_grade_number)
    private TextView gradeNumberText;
    //学生头像
    @AttachViewId(R.id.pk_arena_avatar)
    private ImageView avatarImage;
    //皇冠
    @AttachViewId(R.id.pk_arena_crown)
    private ImageView crownImage;
    //增加钻石
    @AttachViewId(R.id.pk_arena_diamond_plus)
    private View diamondPlusView;
    //增加钻石布局
    @AttachViewId(R.id.pk_arena_diamond_plus_layout)
    private View diamondPlusLayout;
    //钻石数目
    @AttachViewId(R.id.pk_arena_diamond_number)
    private TextView diamondNumberText;
    //级别图标
    @AttachViewId(R.id.pk_arena_grade_img)
    private ImageView gradeImage;
    //级别图标
    @AttachViewId(R.id.pk_arena_grade_new_img)
    private ImageView gradeNewImage;
    //守卫按钮
    @AttachViewId(R.id.pk_arena_defend_btn)
    private View defendButton;
    //钻石布局
    @AttachViewId(R.id.pk_arena_diamond)
    private View diamondView;
    //钻石减小动画
    @AttachViewId(R.id.arena_diamond_reduce_layout)
    private View diamondReduceLayout;
    /**
     * First guide target; tapping it also opens the ranking pages.
     */
    @AttachViewId(R.id.guide_1)
    private View guideView1;
    @AttachViewId(R.id.guide_2)
    private View guideView2;
    /**
     * Current badge panel that slides out to the left on level-up and is restored afterwards.
     */
    @AttachViewId(R.id.pk_arena_view)
    private View arenaView;
    /**
     * Incoming badge panel, visible only during the level-up animation.
     */
    @AttachViewId(R.id.pk_arena_new_view)
    private View arenaNewView;
    /**
     * Shows the trial time left; tapping it opens the time dialog.
     */
    @AttachViewId(R.id.experience_time_tip)
    private TextView experienceTimeTip;

    /**
     * Defaults to 1 when nothing is saved; getGradeName handles 1 to 6, and each list lookup
     * subtracts one.
     */
    private int currentGrade;
    /**
     * Last response, read later by showNewPlayerDialog and startCountdown.
     */
    private OnlinePkArenaMainInfo mainInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(false);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view.
        return View.inflate(getActivity(), R.layout.layout_arena_pkmode, null);
    }

    /**
     * Lazy loading requests the same default load for currentGrade that onViewCreatedImpl
     * requests.
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Every listed view shares one listener that switches on the view id and ignores taps
        // until grade data has loaded.
        backView.setOnClickListener(clickListener);
        gradeLayout.setOnClickListener(clickListener);
        diamondPlusView.setOnClickListener(clickListener);
        gradeImage.setOnClickListener(clickListener);
        defendButton.setOnClickListener(clickListener);
        diamondPlusLayout.setOnClickListener(clickListener);
        diamondView.setOnClickListener(clickListener);
        guideView1.setOnClickListener(clickListener);
        avatarImage.setOnClickListener(clickListener);
        experienceTimeTip.setOnClickListener(clickListener);

        // Tapping the empty view retries the default load.
        getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        });

        //读取sp中保存的年级
        currentGrade = PrefsUtils.getInt("pk_arena_grade_name" + AppUtils.getUserName(), 1);
        // The preference key ends with the user name, so each account keeps its own grade;
        // currentGrade must be set before this load because onProcess builds the URL from it.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    /**
     * Runs the request for the main info of the current grade and parses it into a new
     * OnlinePkArenaMainInfo; the framework passes the result to onGet.
     */
    @Override
    public DataResponse onProcess(int loadType, int loadStrategy, Object... params) {
        //主界面
        Logger.d(TAG, "mCurrentGrade: " + currentGrade);
        RequestBuilder<OnlinePkArenaMainInfo> builder = new RequestBuilder<>();
        return builder.get(ApiUrls.getArenaMainInfoUrl(currentGrade), new OnlinePkArenaMainInfo(), -1);

    }

    /**
     * Binds the response first, because both dialog paths read mainInfo. The guide is shown while
     * its per-user flag is unset, and its dismissal then calls showNewPlayerDialog itself, so the
     * new-player dialogs follow in either case. The countdown is restarted on every load.
     */
    @Override
    public void onGet(int loadType, int loadStrategy, DataResponse dataResponse, Object... params) {
        super.onGet(loadType, loadStrategy, dataResponse, params);

        mainInfo = (OnlinePkArenaMainInfo) dataResponse;
        bindMainInfo(mainInfo);
        if (PrefsUtils.getBoolean("sp_first_show_guide" + AppUtils.getUserName(), true)) {
            showGuide();
        } else {
            showNewPlayerDialog();
        }

        startCountdown();
    }

    /**
     * A null response or a null userInfo leaves all labels unchanged, although gradeInfoList and
     * userInfo are still replaced first. The grade label comes from the local currentGrade, not
     * from the response.
     */
    private void bindMainInfo(OnlinePkArenaMainInfo result) {
        if (result != null) {
            gradeInfoList = result.gradeInfoList;
            userInfo = result.userInfo;
            if (userInfo != null) {
                Logger.d(TAG, "mUserInfo.toString():" + userInfo.toString());
                //年级
                gradeTextView.setText(getGradeName(currentGrade));
                //奖杯数
                cupText.setText("" + userInfo.cups);
                //等级数
                gradeNumberText.setText(getString(R.string.pk_arena_grade_number, userInfo.grade));
                //钻石数
                diamondNumberText.setText("" + userInfo.shields);
                //皇冠
                crownImage.setVisibility(!userInfo.vip ? View.GONE : View.VISIBLE);
                //头像
                ImageLoader.getInstance().loadImage(AppUtils.getUserInfo().headPhoto, new ImageViewTarget(avatarImage), R.drawable.default_student, null);

                Logger.d(TAG, "update mIsLevelUp: " + levelUp);
                //年级图标
                if (levelUp == 1) {
                    // Reset before animating, so a later reload binds the badge directly instead
                    // of replaying the swap.
                    levelUp = 0;
                    playLevelUpAnimation();
                } else {
                    // With no level-up, the badge text and icon are set at once from the entry for
                    // currentGrade.
                    gradeText.setText(gradeInfoList.get(currentGrade - 1).levelName);
                    ImageLoader.getInstance().loadImage(gradeInfoList.get(currentGrade - 1).iconUrl, gradeImage, R.drawable.pk_arena_grade_icon);
                }
            }
        }
    }

    /**
     * Moves arenaView left by its right edge, getLeft() plus getWidth(); for example, left 40 and
     * width 600 give -640, so it ends fully outside the parent. When the 500 ms slide ends, the
     * hidden panel's badge is updated to the new grade, the panels swap visibility, and the enter
     * animation starts.
     */
    private void playLevelUpAnimation() {
        int maxwidth = arenaView.getLeft() + arenaView.getWidth();
        ObjectAnimator oldLevelAnim = ObjectAnimator.ofFloat(arenaView, "translationX", -maxwidth);
        oldLevelAnim.setFloatValues();
        oldLevelAnim.setDuration(500);
        oldLevelAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                arenaView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Updated here while the old panel is off-screen, so it already shows the new
                // level when it is restored after the enter animation.
                gradeText.setText(gradeInfoList.get(currentGrade - 1).levelName);
                ImageLoader.getInstance().loadImage(gradeInfoList.get(currentGrade - 1).iconUrl, gradeImage, R.drawable.pk_arena_grade_icon);
                arenaView.setVisibility(View.GONE);
                arenaNewView.setVisibility(View.VISIBLE);
                playGradeEnterAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        oldLevelAnim.start();
    }

    private void playGradeEnterAnimation() {
        // Slides arenaNewView from one screen width to the right to a translation of minus its
        // left offset, so its left edge ends at the parent's left edge. The new level name and
        // icon are set as it starts moving.
        PropertyValuesHolder leftValuesHolder = PropertyValuesHolder.ofFloat("translationX", DensityUtils.getScreenWidth(getActivity()), -arenaNewView.getLeft());
        ObjectAnimator newLevelAnim = ObjectAnimator.ofPropertyValuesHolder(arenaNewView, leftValuesHolder);
        newLevelAnim.setDuration(500);
        newLevelAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                gradeNewText.setText(gradeInfoList.get(currentGrade - 1).levelName);
                ImageLoader.getInstance().loadImage(gradeInfoList.get(currentGrade - 1).iconUrl, gradeNewImage, R.drawable.pk_arena_grade_icon);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Opens the upgrade dialog, then puts arenaView back at translation 0 and hides
                // the incoming panel, returning the layout to its state before the animation.
                showGradeFragment(gradeInfoList.get(currentGrade - 1));
                arenaView.setVisibility(View.VISIBLE);
                arenaNewView.setVisibility(View.GONE);
                com.nineoldandroids.view.ViewHelper.setTranslationX(arenaView, 0.0F);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        newLevelAnim.start();
    }

    /**
     * Called from an animation callback; skipped when the fragment has no activity at that point.
     */
    private void showGradeFragment(OnlinePkArenaMainInfo.GradeInfo gradeInfo) {
        if (getActivity() != null) {
            gradeUpgradeDialog = newFragment(
                    getActivity(), GradeUpgradeDialog.class);
            gradeUpgradeDialog.setGradeData(gradeInfo, lastGrade);
            showFragment(gradeUpgradeDialog);
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: a pending question-bank update, the
     * allowed time window, shields left, checkCountdown energy check, first play of the day, then
     * an unfinished battle. The battle starts only when no check stops it.
     */
    private void onDefendClick() {
        if (AppUtils.checkQuestionBankUpdate(getActivity(), 1)) {
            return;
        }
        //时间范围
        if (!TimeFormatUtils.isWithinTimeRange(6, 0, 22, 0)) {
            // Outside the window given as 6,0 to 22,0, only an acknowledgement dialog is shown.
            final ArenaBaseDialog dialog = (ArenaBaseDialog) BaseDialog.createCenterDialog(getActivity(), ArenaBaseDialog.class, 30);
            dialog.setShowClose(false);
            dialog.setIconResource(R.drawable.arena_dialog_icon_pk_cup);
            dialog.setTitle(getResources().getString(R.string.pk_arena_dialog_title_toolate));
            dialog.setDesc(getResources().getString(R.string.pk_arena_dialog_desc_toolate));
            dialog.setOkButton("我知道了", new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                    dialog.dismiss();
                }
            });
            dialog.show(ArenaPkModeFragment.this);
        } else if (userInfo.shields <= 0) {
            // With zero or fewer shields, VIP users only get a notice, while other users are
            // offered the payment screen and the offer is tracked as an analytics event.
            final ArenaBaseDialog dialog = (ArenaBaseDialog)
                    BaseDialog.createCenterDialog(getActivity(), ArenaBaseDialog.class, 30);
            dialog.setShowClose(false);
            //Vip用户
            if (userInfo.vip) {
                dialog.setIconResource(R.drawable.arena_dialog_icon_pk_cup);
                dialog.setTitle("护盾不足");
                dialog.setDesc("您的护盾已用完，\n明天再来吧");
                dialog.setOkButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                        dialog.dismiss();
                    }
                });
            } else {
                AnalyticsUtils.trackEventName("alert_arena_shield_purchase");
                dialog.setIconResource(R.drawable.arena_dialog_icon_pk_vip);
                dialog.setTitle("护盾不足，高级武器库每天可提供3个护盾哦！是否去升级？");
                dialog.setOkButton("去升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                        // The payment screen is opened before the dialog is dismissed.
                        PkPaymentFragment paymentFragment = newFragment(getActivity(), PkPaymentFragment.class);
                        showFragment(paymentFragment);
                        dialog.dismiss();
                    }
                });
                dialog.setCancelButton("返回", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                        dialog.dismiss();
                    }
                });
            }
            dialog.show(this);
        }//判断有多少钻石
        else if (getUIFragmentHelper().checkEnergy(5)) {
            // isFirstPlayToday also stores today's time stamp, so this warning dialog appears at
            // most once per day per user, and its only button starts the battle.
            if (isFirstPlayToday()) {
                final ArenaBaseDialog dialog = (ArenaBaseDialog) BaseDialog.createCenterDialog(getActivity(), ArenaBaseDialog.class, 30);
                dialog.setShowClose(false);
                dialog.setIconResource(R.drawable.arena_dialog_icon_pk_shield);
                dialog.setTitle("战斗失败会消耗一个护盾，没有护盾就不能继续战斗啦!");
                dialog.setOkButton("开始对战", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                        startPkBattle();
                        dialog.dismiss();
                    }
                });
                dialog.show(this);
            } else {
                // An unfinished battle needs confirmation, with a cancel option; otherwise the
                // battle starts directly.
                if (userInfo != null && userInfo.hasUnfinishedPk) { //有未完成的对战
                    final ArenaBaseDialog dialog = (ArenaBaseDialog) BaseDialog.createCenterDialog(getActivity(), ArenaBaseDialog.class, 30);
                    dialog.setIconResource(R.drawable.arena_dialog_icon_pk_cup);
                    dialog.setTitle("提示");
                    dialog.setDesc("还有未结束的对战记录，是否结束\n本次对战并开始新的对战");
                    dialog.setOkButton("开始对战", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                            startPkBattle();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                            dialog.dismiss();
                        }
                    });
                    dialog.setShowClose(true);
                    dialog.show(this);
                } else {
                    startPkBattle();
                }
            }
        }
    }

    /**
     * Compares the stored per-user time stamp with now. An empty value stores now and returns
     * true. The same day returns false. A different day overwrites the stamp and returns true, for
     * example a stamp from yesterday evening checked this morning. A parse error returns false, so
     * the daily dialog is not shown.
     */
    private boolean isFirstPlayToday() {
        String KEY_ARENA_TODAY_IS_FIRST_PLAY = "key_arena_today_is_first_play";
        boolean isFisrtPlay = true;
        try {
            String lastPlayTime = PrefsUtils.getString(KEY_ARENA_TODAY_IS_FIRST_PLAY + AppUtils.getUserName(), "");
            long currentTime = System.currentTimeMillis();
            if (TextUtils.isEmpty(lastPlayTime)) {
                PrefsUtils.putString(KEY_ARENA_TODAY_IS_FIRST_PLAY + AppUtils.getUserName(), String.valueOf(currentTime));
            } else {
                long time = Long.parseLong(lastPlayTime);
                if (TimeFormatUtils.isSameDay(time, currentTime)) {
                    isFisrtPlay = false;
                } else {
                    //自动替换掉
                    PrefsUtils.putString(KEY_ARENA_TODAY_IS_FIRST_PLAY + AppUtils.getUserName(), String.valueOf(currentTime));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isFisrtPlay = false;
        }
        return isFisrtPlay;
    }

    /**
     * Handles broadcasts. A shield-change action carries the battle result, and a VIP payment
     * success action reloads the data.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        Logger.d(TAG, "action: " + action);

        // Calling equals on the constant also handles an intent with no action extra.
        if (BroadcastActions.friendActionShieldChange.equals(action)) {
            ArenaPkResultInfo arenaPkResultInfo = (ArenaPkResultInfo) intent.getSerializableExtra("pk_arena_result_info");
            if (arenaPkResultInfo != null) {
                // Stored for the next bind; a win reloads at once, so a level-up animates right
                // away, while other outcomes wait for the shield animation's reload.
                levelUp = arenaPkResultInfo.isLevelUp;
                lastGrade = arenaPkResultInfo.userLevel;
                Logger.d(TAG, "info.mPkResult: " + arenaPkResultInfo.pkResult + ",mIsLevelUp:" + levelUp);
                if (TextUtils.equals(arenaPkResultInfo.pkResult, "win")) {
                    needRefresh = false;
                    loadDefaultData(2);
                } else {
                    needRefresh = true;
                }
            } else {
                // No result object is treated like a loss, so the shield animation plays when the
                // screen is next shown.
                Logger.d(TAG, "-------退出情况-----");
                needRefresh = true;
            }
        }
        if ("com.cyvorio.rc.action_pk_vip_pay_success".equals(action)) {
            loadDefaultData(2);
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        // The flag is cleared right after starting the animation, so returning to the screen again
        // does not replay it; background music restarts on every visible call.
        if (isVisibleToUser && needRefresh) {
            playDiamondReduceAnimation();
            needRefresh = false;
        }
        if (isVisibleToUser) {
            getUIFragmentHelper().playAudio("music/arena/bg_pkmode.mp3", true);
        }
    }

    /**
     * 对战钻石减小动画
     */
    private void playDiamondReduceAnimation() {
        // Fades in over 1000 ms, then fades out while moving up 200 px over 1500 ms, for 2500 ms
        // in total. At the end it shows the old shield count minus one, clamped at 0, because
        // userInfo still holds the count from before the battle; for example, 0 shields show 0,
        // not -1. The layout is then hidden and the data reloads if the fragment is initialised.
        diamondReduceLayout.setVisibility(View.VISIBLE);
        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(diamondReduceLayout, "alpha", 0, 1.0f);
        fadeInAnim.setDuration(1000);

        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(diamondReduceLayout, "alpha", 1.0f, 0);
        fadeOutAnim.setDuration(1500);

        final ObjectAnimator moveUpAnim = ObjectAnimator.ofFloat(diamondReduceLayout, "translationY", -200);
        moveUpAnim.setFloatValues();
        moveUpAnim.setDuration(1500);

        animatorSet = new AnimatorSet();
        animatorSet.play(fadeOutAnim).with(moveUpAnim).after(fadeInAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                int diamond = 0;

                if (userInfo != null) {
                    diamond = userInfo.shields - 1;
                }

                diamondNumberText.setText((diamond < 0 ? 0 : diamond) + "");
                diamondReduceLayout.setVisibility(View.INVISIBLE);
                moveUpAnim.end();

                // The reload is skipped if the fragment is not initialised when the animation
                // ends.
                if (isInited()) {
                    loadDefaultData(2);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * Maps 1 to 6 to grade labels; any other value, such as 0 or 7, falls back to the first-grade
     * label.
     */
    private String getGradeName(int currentGrade) {
        String gradeName = "一年级";
        switch (currentGrade) {
            case 1:
                gradeName = "一年级";
                break;
            case 2:
                gradeName = "二年级";
                break;
            case 3:
                gradeName = "三年级";
                break;
            case 4:
                gradeName = "四年级";
                break;
            case 5:
                gradeName = "五年级";
                break;
            case 6:
                gradeName = "六年级";
                break;
        }
        return gradeName;
    }


    /**
     * Passes the scene id, grade, cup count, VIP flag and level name to the play scene; it needs
     * userInfo and gradeInfoList loaded, which the click listener's guard ensures for taps.
     */
    private void startPkBattle() {
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 11);
        args.putInt("grade", currentGrade);
        args.putInt("cup_count", Integer.valueOf(userInfo.cups));
        args.putBoolean("is_vip", userInfo.vip);
        args.putString("level_name", gradeInfoList.get(currentGrade - 1).levelName);
        PlaySceneFragment playSceneFragment = newFragment(getActivity(), PlaySceneFragment.class);
        playSceneFragment.setArguments(args);
        playSceneFragment.setAnimationType(AnimationType.ANIM_NONE);
        showFragment(playSceneFragment);
    }

    /**
     * onStart records positive times and pushes them to an open time dialog, and ignores zero.
     * onTick updates only the label. onFinish hides the label, dismisses a visible time dialog and
     * releases the timer.
     */
    CountdownTimer.CountdownListener countdownListener = new CountdownTimer.CountdownListener() {
        @Override
        public void onTick(int time) {
            String timeTip = "限时畅玩：" + TimeFormatUtils.formatCountdown(time);

            // setText is skipped when the formatted text is unchanged.
            if (!TextUtils.equals(timeTip, experienceTimeTip.getText())) {
                experienceTimeTip.setText(timeTip);
            }
        }

        @Override
        public void onStart(int time) {
            if (time == 0) {
                return;
            }

            remainTime = time;
            String timeTip = "限时畅玩：" + TimeFormatUtils.formatCountdown(time);

            if (!TextUtils.equals(timeTip, experienceTimeTip.getText())) {
                experienceTimeTip.setText(timeTip);
            }

            if (newPlayerDialog != null) {
                newPlayerDialog.showTime(time);
            }
        }

        @Override
        public void onFinish(int time) {
            experienceTimeTip.setVisibility(View.INVISIBLE);

            if (newPlayerDialog != null && newPlayerDialog.isVisible()) {
                newPlayerDialog.dismiss();
            }

            stopCountdown();
        }
    };

    /**
     * Positions are 0-based, so position 2 selects grade 3. The label is set and the picker closed
     * on every tap, but the reload and the saved preference happen only when the grade actually
     * changes.
     */
    private AdapterView.OnItemClickListener gradeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.d(TAG, "position: " + position);

            getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);

            gradeTextView.setText(getGradeName(position + 1));

            gradeSelectFragment.finish();

            if (currentGrade != position + 1) {
                currentGrade = position + 1;
                loadDefaultData(2);
                //存入sp中当前年级
                PrefsUtils.putInt("pk_arena_grade_name" + AppUtils.getUserName(), currentGrade);
            }
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Taps are ignored until a response has filled gradeInfoList.
            if (gradeInfoList == null || gradeInfoList.isEmpty()) {
                return;
            }

            int id = view.getId();
            // Looked up before the switch for every tap, so currentGrade must stay within 1 and
            // the list size.
            final OnlinePkArenaMainInfo.GradeInfo gradeInfo = gradeInfoList.get(currentGrade - 1);
            Logger.d(TAG, "info.gradeName: " + gradeInfo.gradeName);

            switch (id) {
                case R.id.pk_arena_back:
                    //返回
                    getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                    // Back closes the hosting navigation fragment, not just this page.
                    getParent().finish();
                    break;
                case R.id.pk_arena_grade_rl:
                    // The picker receives the full list, the current selection and
                    // gradeItemClickListener, which handles the choice.
                    if (gradeInfoList != null) {
                        getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                        Logger.d(TAG, "--------onclick--------");
                        gradeSelectFragment = newFragment(getActivity(), GradeSelectFragment.class);
                        gradeSelectFragment.setGrades(gradeInfoList);
                        gradeSelectFragment.setSelectedGrade(currentGrade);
                        gradeSelectFragment.setItemClickListener(gradeItemClickListener);
                        showFragment(gradeSelectFragment);
                    }
                    break;
                case R.id.guide_1:
                // The first guide target and the avatar both open the ranking pages for the
                // current grade number and label.
                case R.id.pk_arena_avatar:
                    getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                    AnalyticsUtils.trackEventName("b_arena_rank");
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_grade_num", currentGrade);
                    bundle.putString("KEY_GRADE_NAME", getGradeName(currentGrade));
                    ArenaRankPagerFragment arenaRankPagerFragment = ArenaPkModeFragment.this.newFragment(getActivity(), ArenaRankPagerFragment.class);
                    arenaRankPagerFragment.setArguments(bundle);
                    showFragment(arenaRankPagerFragment);
                    break;
                case R.id.pk_arena_diamond_plus_layout:
                // All three shield views open the payment screen.
                case R.id.pk_arena_diamond_plus:
                case R.id.pk_arena_diamond:
                    getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                    AnalyticsUtils.trackEventName("b_arena_shield_intro");
                    PkPaymentFragment paymentFragment = newFragment(getActivity(), PkPaymentFragment.class);
                    showFragment(paymentFragment);
                    break;
                case R.id.pk_arena_grade_img:
                    getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                    Bundle introArgs = new Bundle();
                    introArgs.putString("key_level_name", gradeInfo.levelName);
                    introArgs.putInt("key_grade_num", currentGrade);
                    ArenaIntroFragment introFragment = newFragment(getActivity(), ArenaIntroFragment.class);
                    introFragment.setArguments(introArgs);
                    showFragment(introFragment);
                    break;
                case R.id.pk_arena_defend_btn:
                    getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                    AnalyticsUtils.trackEventName("b_arena_level_start");
                    onDefendClick();
                    break;
                case R.id.experience_time_tip:
                    showNewPlayerTimeDialog();
                    break;
            }
        }
    };

    //show引导页
    private GuideBuilder.GuideListener guideListener = new GuideBuilder.GuideListener() {
        @Override
        public void onShown(String guideKey) {

        }

        // The only key handled is the one registered in showGuide. On dismissal it switches the
        // music, clears the per-user first-guide flag so later loads skip the guide, and continues
        // with the new-player dialogs as onGet would.
        @Override
        public void onDismiss(String guideKey) {
            switch (guideKey) {
                case "guide_dismiss":
                    getUIFragmentHelper().playAudio("music/arena/bg_pk_payment.mp3", true);
                    PrefsUtils.putBoolean("sp_first_show_guide" + AppUtils.getUserName(), false);
                    showNewPlayerDialog();
                    break;
            }
        }
    };

    //延迟展示新手引导
    private void showGuide() {
        // Built 500 ms later on the posted runnable; the three targets are highlighted in order,
        // each with its own component anchored to it.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity()).addTargetView(guideView1).addTargetView(guideView2).addTargetView(defendButton)
                        .setAlpha(204).setGravity(Gravity.CENTER).addComponent(new ArenaPkGuideFirst().setAnchorView(guideView1))
                        .addComponent(new ArenaPkGuideSecond().setAnchorView(guideView2))
                        .addComponent(new ArenaPkGuideThird().setAnchorView(defendButton)).setGuideListener(guideListener, "guide_dismiss")
                        .show(ArenaPkModeFragment.this);
            }
        }, 500L);
    }

    /**
     * VIP users only reset the shown flag. For others, a new player who has not seen the rights
     * dialog gets it once, and cancelling it opens the time dialog. A player who is no longer new,
     * and who saw it before, gets it once more under a separate expiry flag. A non-new player who
     * never saw the first dialog gets nothing.
     */
    private void showNewPlayerDialog() {
        if (mainInfo.userInfo.vip) {
            //购买vip后清除
            PrefsUtils.putBoolean("arena_has_shown_new_player_right_dialog" + AppUtils.getUserName(), false);
        } else {
            NewPlayerRightDialog rightDialog = (NewPlayerRightDialog) BaseDialog.createCenterDialog(
                    getActivity(), NewPlayerRightDialog.class, 25);
            rightDialog.setUserInfo(mainInfo.userInfo);

            if (mainInfo.userInfo.isNewPlayer
                    && !PrefsUtils.getBoolean("arena_has_shown_new_player_right_dialog" + AppUtils.getUserName(), false)) {

                PrefsUtils.putBoolean("arena_has_shown_new_player_right_dialog" + AppUtils.getUserName(), true);
                rightDialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
                    @Override
                    public void onCancel(BaseDialogFragment<?> baseDialogFragment) {
                        showNewPlayerTimeDialog();
                    }
                });

                rightDialog.show(ArenaPkModeFragment.this);
                //再判断是否是新手，是否显示过过期提示框
            }
            if (!mainInfo.userInfo.isNewPlayer) {
                if (PrefsUtils.getBoolean("arena_has_shown_new_player_right_dialog" + AppUtils.getUserName(), false)
                        && !PrefsUtils.getBoolean("arena_has_shown_new_player_right_dialog_overdue" + AppUtils.getUserName(), false)) {

                    PrefsUtils.putBoolean("arena_has_shown_new_player_right_dialog_overdue" + AppUtils.getUserName(), true);
                    rightDialog.show(this);
                }
            }
        }
    }

    /**
     * Stored in newPlayerDialog so the countdown callbacks can refresh or close it later.
     */
    private void showNewPlayerTimeDialog() {
        newPlayerDialog = (NewPlayerTimeDialog) BaseDialog.createCenterDialog(getActivity(), NewPlayerTimeDialog.class, 25);
        newPlayerDialog.applyTheme(
                R.drawable.bg_arena_new_player_dialog,
                R.drawable.arena_new_player_time_icon,
                R.drawable.bg_corner_15_2271cc,
                R.drawable.ability_new_player_time_bg,
                R.drawable.arena_dialog_confirm_btn_selector
        );
        // The dialog starts with the last positive remaining time. After that, onStart
        // keeps it updated while the dialog is stored in newPlayerDialog.
        newPlayerDialog.showTime(remainTime);
        // The dialog is shown right after being seeded with the last recorded time.
        newPlayerDialog.show(this);
    }

    /**
     * Runs only for a positive remainingTime. Any previous timer is stopped first, so only one
     * timer drives the label. The long value is narrowed to int seconds, and the label slides in.
     * Otherwise the label is hidden.
     */
    private void startCountdown() {
        if (mainInfo != null && mainInfo.userInfo.remainingTime > 0) {
            long remainingTime = mainInfo.userInfo.remainingTime;

            if (countdownHelper != null) {
                countdownHelper.stop();
            }

            countdownHelper = new CountdownTimer();
            countdownHelper.setListener(countdownListener);
            countdownHelper.setRemainingSeconds((int) remainingTime);
            countdownHelper.start();

            showTimeTipAnimation();
        } else {
            experienceTimeTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Nulling the field makes later calls no-ops; this runs both when the countdown finishes and
     * when the view is destroyed.
     */
    private void stopCountdown() {
        if (countdownHelper != null) {
            countdownHelper.stop();
            countdownHelper = null;
        }
    }

    /**
     * Stops the countdown and cancels the shield animation only if it is still running, then drops
     * the reference.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();

        stopCountdown();

        if (animatorSet != null && animatorSet.isRunning()) {
            Logger.d(TAG, "------------动画取消--------------");
            animatorSet.cancel();
            animatorSet.end();
            animatorSet = null;
        }
    }

    /**
     * Slides the label from its own width to 0 over 500 ms and makes it visible when the animation
     * starts; getWidth() is read at call time, so before layout it is 0 and the label appears
     * without sliding.
     */
    public void showTimeTipAnimation() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(experienceTimeTip, "translationX", experienceTimeTip.getWidth(), 0);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                experienceTimeTip.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.start();
    }
}
