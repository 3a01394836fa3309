/*
 * Drives a subject's secondary exercise home page. It loads a home response, fills the counters,
 * gift icons and a column of module views from it, and may open one automatic dialog that the
 * response chooses. Network work runs through the loadData, onPreAction, onProcess, onGet and
 * onFail cycle, keyed by the ACTION_ constants. Any action without its own branch re-fetches the
 * home response and redraws the page through setData. Taps lead to other fragments, web pay pages
 * or reward requests, and a reward request reloads the page when it finishes. A weak-reference
 * Handler repeats a coin voice and hides count bubbles, and the visibility, resume and pause
 * callbacks start and stop it along with the Lottie animations.
 */
package com.cyvorio.exercise;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.common.BgAudioUtil;
import com.cyvorio.exercise.common.ExerciseMapFiles;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.ResourceHelper;
import com.cyvorio.exercise.common.SceneJumper;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.dialog.AccompanyGiftDialog;
import com.cyvorio.exercise.dialog.AccompanySingleDialog;
import com.cyvorio.exercise.dialog.PayGiftDialog;
import com.cyvorio.exercise.dialog.PayGiftDialog2;
import com.cyvorio.exercise.dialog.RankResultDialog;
import com.cyvorio.exercise.dialog.RankResultPkNotVipDialog;
import com.cyvorio.exercise.dialog.RankResultPkVipDialog;
import com.cyvorio.exercise.math.LottieModuleView;
import com.cyvorio.exercise.math.ModuleAdapter;
import com.cyvorio.exercise.model.HomeResponse;
import com.cyvorio.exercise.model.StatusResponse;
import com.cyvorio.exercise.model.UnitLevels;
import com.cyvorio.exercise.pk.ExercisePkHomeFragment;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.exercise.video.ExerciseVideoFragment;
import com.cyvorio.exercise.widgets.ExerciseLoadingProgressView;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.dialog.FrameAnimator;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.update.UpdateService;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the view click listener for the fixed header and footer views, and
 * ModuleAdapter.ModuleClickListener so that every module view bound in bindModuleItem reports its
 * taps to clickItem.
 */
@Scene("exerciseSecondaryHomePage")
public class ExerciseSecondaryHomePageFragment extends AutoAttachFragment implements View.OnClickListener,
        ModuleAdapter.ModuleClickListener {
    /**
     * Assigned in onCreateImpl from the activity's system service lookup. buildQueryParams reads
     * its card total into the studyCard parameter, so it must be set before any pay or record URL
     * is built.
     */
    @SystemService("com.cyvorio.card")
    private StudyCardView mCardService;

    public static String BUNDLE_AGRS_SUBJECT_TYPE = "bundle_args_subject_type";
    public static final String SP_NEED_SHOW_RANK_RED_POINT = "sp_need_show_rank_red_point";

    @AttachViewStrId("back")
    public ImageView mBack;
    @AttachViewStrId("scroll_view")
    public ScrollView mScrollView;
    @AttachViewStrId("root_layout")
    public RelativeLayout mRootView;
    @AttachViewStrId("module_layout")
    public LinearLayout mModuleLayout;
    @AttachViewStrId("rank_view")
    public RelativeLayout mRankView;
    @AttachViewStrId("rank_red_point")
    public View mRankRedPoint;
    @AttachViewStrId("pk_view")
    public RelativeLayout mPkView;
    @AttachViewStrId("task_view")
    public RelativeLayout mTaskView;
    @AttachViewStrId("gift")
    public LottieAnimationView mGift;
    @AttachViewStrId("bottom_layout")
    public LinearLayout mBottomLayout;
    @AttachViewStrId("recycler_view")
    public RecyclerView mRecyclerView;
    @AttachViewStrId("task_red_point")
    public View mTaskRedPoint;
    @AttachViewStrId("punch_view")
    public RelativeLayout mPunchView;
    @AttachViewStrId("iv_punch_award")
    public TextView mPunchAward;
    @AttachViewStrId("integral_count_bubble")
    public TextView mIntegralCountBubble;
    @AttachViewStrId("pk_count_bubble")
    public TextView mPkCountBubble;
    @AttachViewStrId("coin_count_bubble")
    public TextView mCoinCountBubble;

    @AttachViewStrId("pk_count")
    public TextView mPkNum;
    @AttachViewStrId("coin_count")
    public TextView mCoins;
    @AttachViewStrId("integral_count")
    public TextView mIntegralCount;
    @AttachViewStrId("integral_icon")
    public ImageView mIntegralIcon;
    @AttachViewStrId("accompany_gift")
    public LottieAnimationView mAccompanyGift;
    @AttachViewStrId("exercise_elp_loading")
    public ExerciseLoadingProgressView mLoadingProgressView;

    ObjectAnimator objectAnimator1;
    ObjectAnimator objectAnimator2;
    /**
     * Both frame animations have their frames recycled through FrameAnimator in onDestroyImpl.
     */
    AnimationDrawable mHandGuidePkAnimation, mParentInteractionAnimation;

    /**
     * When set, setVisibleToUser turns its autoplay on or off and refreshes item 0, so the
     * adapter's first item picks up the change.
     */
    public ModuleAdapter mRecyclerAdapter;

    /**
     * The last home response stored by onGet. It is null until the first load finishes, which is
     * why onClick ignores taps before then. Every render, dialog opener, URL builder and
     * navigation method reads from it.
     */
    public HomeResponse exerciseSecondaryHomePageInfo;

    public static final String BUNDLE_PARAM_EXERCISE_SECONDARY_HOMEPAGE_INFO = "bundle_param_exercise_secondary_homepage_info";
    /**
     * Key under which the pk, rank, task, map and vertical pages receive the response's content
     * object.
     */
    public static final String BUNDLE_ARGS_GIFT = "bundle_args_gift";

    /**
     * Used as the subject key. It is appended to the correct-guide preference key, passed to every
     * module view, and sent as subjectType - 1 to the correct notebook, so 1 becomes 0.
     * subjectName is spliced into the dialog text and the locked message.
     */
    public int subjectType = 1;
    public String subjectName = "同步练•数学";

    protected SceneJumper mSceneManager;
    protected Analytics mUmengService;
    @SystemService("com.cyvorio.wb_update")
    public UpdateService mUpdateService;

    /**
     * Action codes for loadData. onProcess and onGet compare them by value, so each must differ
     * from the others, including ACTION_GET_GIFT = 5, which is declared further down. Codes 2, 3,
     * 4 and 6 have no branch of their own and fall through to the home-page reload.
     */
    protected static final int ACTION_GET_RANK_REWARD = 1;
    protected static final int ACTION_EXERCISE_PAY_SUCCESS = 2;
    protected static final int ACTION_TASK_STATUS_CHANGE = 3;
    protected static final int ACTION_EXERCISE_PK_CARD_AND_COIN_NUM_CHANGE = 4;
    protected static final int ACTION_BOOK_SELECT_CHANGE = 6;
    protected static final int ACTION_GET_PARTNER_AWARD = 7;
    protected static final int ACTION_GET_MAP_INFO = 8;

    /**
     * Handler message codes. The two coin-voice codes are handled inside WeakFragmentHandler, and
     * every other code goes to the fragment's handleMessage. The TIME_ values are delays in
     * milliseconds: 3000 for the first voice, also reused to hide a count bubble, and 15000
     * between later voices.
     */
    protected final static int MSG_MUSIC_PLAY_VO_JINBI_3 = 17;
    protected final static int TIME_MSG_MUSIC_PLAY_VO_JINBI_3 = 3000;
    protected final static int MSG_MUSIC_PLAY_VO_JINBI_10 = 18;
    protected final static int TIME_MSG_MUSIC_PLAY_VO_JINBI_10 = 15000;
    protected final static int MAG_INTEGRAL_BUBBLE_DISMISS = 19;
    protected final static int MAG_PK_BUBBLE_DISMISS = 24;
    protected final static int MAG_COIN_BUBBLE_DISMISS = 25;

    protected final static int MAG_PLAY_ACCOMPANY_ANIMATION = 23;
    protected static final int MSG_VERTICL_MODULE_TAG_NEW_LOOP = 32;//垂域模块循环播放新标

    /**
     * Shared by the coin-voice loop, the count bubbles and every ModuleItemView, which receives it
     * through setHandler. removeCallbacksAndMessages(null) in onPauseImpl and on hide clears all
     * of these at once.
     */
    protected Handler doActionHandler = new WeakFragmentHandler(this);

    /**
     * 静态内部类+弱应用，防止handle造成的内存泄露
     *
     * */
    private static class WeakFragmentHandler extends Handler {

        private WeakReference<ExerciseSecondaryHomePageFragment> fragmentRef;

        private WeakFragmentHandler(ExerciseSecondaryHomePageFragment fragment){
            fragmentRef = new WeakReference<ExerciseSecondaryHomePageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Once the fragment has been collected the message is dropped, so a late delayed
            // message never reaches a dead fragment.
            if(null != fragmentRef && null != fragmentRef.get()){
                switch (msg.what){
                    case MSG_MUSIC_PLAY_VO_JINBI_3:
                    case MSG_MUSIC_PLAY_VO_JINBI_10:
                        BgAudioUtil.playBgAudio("music/exercise/exercise_vo_jinbi.mp3", false);
                        // Both codes are cleared before MSG_MUSIC_PLAY_VO_JINBI_10 is posted
                        // again, so only one voice chain is ever pending. Timeline: the view is
                        // created at 0 s, the voice plays at 3 s, then at 18 s, 33 s and every 15
                        // s after that, until the handler is cleared.
                        fragmentRef.get().doActionHandler.removeMessages(MSG_MUSIC_PLAY_VO_JINBI_3);
                        fragmentRef.get().doActionHandler.removeMessages(MSG_MUSIC_PLAY_VO_JINBI_10);
                        fragmentRef.get().doActionHandler.sendEmptyMessageDelayed(MSG_MUSIC_PLAY_VO_JINBI_10, TIME_MSG_MUSIC_PLAY_VO_JINBI_10);
                        break;
                    default:
                        // Bubble dismissals, MAG_PLAY_ACCOMPANY_ANIMATION and any other code are
                        // passed to the fragment's own handleMessage, which ignores codes it has
                        // no case for.
                        fragmentRef.get().handleMessage(msg);
                        break;

                }
            }
        }
    }

    /**
     * Holds the last value given to setVisibleToUser. The dialog openers and the delayed guide
     * check it so that nothing pops over a hidden page, and onResumeImpl restarts the coin voice
     * only when it is true.
     */
    protected boolean isVisible = false;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        // The services are looked up here, before onViewCreatedImpl runs, because the
        // uMengCount(1) call there already uses mUmengService.
        mUmengService = (Analytics) getSystemService("service_umeng");
        // mSceneManager wraps the UI fragment helper. Later it opens web pages and the correct
        // notebook home.
        mSceneManager = new SceneJumper(getUIFragmentHelper());
        mCardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.exercise_secondary_homepage_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        uMengCount(1);
        setBackgroundImg();
        // Every header, footer and count view routes to onClick here. Module views get their
        // listener later, in bindModuleItem, once the response has arrived.
        mBack.setOnClickListener(this);
        mPkView.setOnClickListener(this);
        mTaskView.setOnClickListener(this);
        mRankView.setOnClickListener(this);
        mGift.setOnClickListener(this);
        mPunchView.setOnClickListener(this);
        mIntegralCount.setOnClickListener(this);
        mPkNum.setOnClickListener(this);
        mCoins.setOnClickListener(this);
        mAccompanyGift.setOnClickListener(this);
        // Starts the coin-voice chain. The first play comes 3000 ms from now, and
        // WeakFragmentHandler then re-posts it every 15000 ms.
        doActionHandler.sendEmptyMessageDelayed(MSG_MUSIC_PLAY_VO_JINBI_3, TIME_MSG_MUSIC_PLAY_VO_JINBI_3);
        BgAudioUtil.playBgAudio("music/exercise/exercise_music_jiemian.mp3", true);
        // Fetches the home response. Since onProcess has no branch of its own for this call, it
        // reaches the final else there, and onGet then stores the result and calls setData.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    protected void setBackgroundImg() {
        mRootView.setBackgroundResource(R.drawable.exercise_secondary_bg);
        mBottomLayout.setBackgroundResource(R.drawable.exercise_secondary_bg_bottom);
    }

    @Override
    public void onPreAction(int action, int type) {
        // Only the map load replaces the base pre-action, showing the progress view reset to 0 of
        // 100. Every other action keeps the base behaviour.
        if (action == ACTION_GET_MAP_INFO) {
            showExerciseLoadingView();
        } else {
            super.onPreAction(action, type);
        }
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... objects) {
        super.onProcess(action, type, objects);
        // Stays null for the map action when the map update reports a result other than 1 or 3.
        // Every other branch returns the parsed response.
        DataResponse dataResponse = null;
        if (action == ACTION_GET_RANK_REWARD) {
            // The award type is taken from the rank popup info when present, and an empty string
            // otherwise. Only rankListWindow is null-checked here; autoWindowInfo itself is not.
            String rankRewardUrl = getGiftUrl(exerciseSecondaryHomePageInfo != null
                    && exerciseSecondaryHomePageInfo.autoWindowInfo.rankListWindow != null
                    ? exerciseSecondaryHomePageInfo.autoWindowInfo.rankListWindow.awardType : "");
            // The rank and partner award requests parse into a plain DataResponse, because onGet
            // only checks availability and error text for them.
            dataResponse = new RequestBuilder().get(rankRewardUrl, new DataResponse(), -1);
        } else if (action == ACTION_GET_PARTNER_AWARD) {
            String awardUrl = ExerciseUrls.getExercisePartnerAwardUrl();
            dataResponse = new RequestBuilder().get(awardUrl, new DataResponse(), -1);
        } else if (action == ACTION_GET_GIFT) {
            // The response's numeric type becomes the award type string; for example, type 2
            // builds the payout URL for award type "2". This branch needs the home response to be
            // loaded already.
            String url = getGiftUrl(exerciseSecondaryHomePageInfo.type + "");
            dataResponse = new RequestBuilder().get(url, new StatusResponse(), -1);
        } else if (action == ACTION_GET_MAP_INFO) {
            // objects[0] is the unit id that jumpToMapFragment passed through loadData.
            int unitId = (int) objects[0];
            String url = ExerciseUrls.getShortVideoLevelListUrl(unitId);
            UnitLevels unitLevels = (UnitLevels) new RequestBuilder().get(url, new UnitLevels(), -1);
            dataResponse = unitLevels;
            if (unitLevels.isAvailable()) {
                // One map per unit is chosen by remainder. For example, unitId 7 with three map
                // URLs picks index 7 % 3 = 1, so consecutive units cycle through the available
                // maps.
                int mapIndex = unitId % unitLevels.mapUrls.size();
                UnitLevels.MapUrl map = unitLevels.mapUrls.get(mapIndex);
                // The target directory and zip path both end in "map" plus the map's MD5, so each
                // distinct map is stored on its own. The key joins the map URL with the user id,
                // and the loading view's listener receives the download progress.
                int handleResult = mUpdateService.submitUpdateWithCallback(ExerciseMapFiles.getExerciseMapFile() + "/map" + map.mapMd5, ExerciseMapFiles.getExerciseMapFile() + "/map" + map.mapMd5 + ".zip", map.mapUrl,
                        map.mapMd5, ("exercise_map" + map.mapUrl + "Version_") + BaseApp.getUserInfo().userId, null, map.mapVersion, 1, mLoadingProgressView.getProgressListener());
                if (handleResult == 1 || handleResult == 3) {//如果无需更新
                    updateDownloadProgress(100, 100);
                }
                // Any other result drops the UnitLevels, so this call delivers nothing and opens
                // no map.
                if (handleResult != 1 && handleResult != 3) {
                    dataResponse = null;
                }
            }
        } else {
            // Every remaining action re-fetches the whole home response: the default load,
            // PAY_SUCCESS, TASK_STATUS_CHANGE, PK_CARD_AND_COIN_NUM_CHANGE and BOOK_SELECT_CHANGE.
            String url = getUrl();
            dataResponse = new RequestBuilder<HomeResponse>().get(url, new HomeResponse(), -1);
        }
        return dataResponse;
    }

    /**
     * Supplies the home-page URL for onProcess's final branch. getGiftUrl maps an award type to
     * its payout URL and serves both the rank reward and the gift claim.
     */
    public String getUrl() {
        return ExerciseUrls.getExerciseSectionUrl();
    }
    public String getGiftUrl(String awardType) {
        return ExerciseUrls.getExercisePayoutAwardUrl(awardType);
    }


    @Override
    public void onGet(int action, int type, DataResponse result, Object... objects) {
        // Dispatches each finished action. objects carries the same extra arguments that were
        // given to loadData, and the map branch reads them back as the unit id.
        super.onGet(action, type, result);
        if (action == ACTION_GET_RANK_REWARD || action == ACTION_GET_PARTNER_AWARD) {
            if (result.isAvailable()) {
                ToastUtil.showToast(getActivity(), "领取成功");
            } else {
                String msg = ErrorCodeMapper.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                ToastUtil.showToast(getActivity(), msg);
            }
            // Reloads the home response whether or not the claim succeeded, so the counts shown
            // after the toast come from the server.
            updateDataAferGetRankReward();
        } else if (action == ACTION_GET_GIFT) {
            if (result.isAvailable()) {
                // A claimed gift hides its chest icon at once. The next home reload decides its
                // visibility again from giftStatus.
                mGift.setVisibility(View.GONE);
                ToastUtil.showToast(getActivity(), "领取成功");
            } else {
                String msg = ErrorCodeMapper.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                ToastUtil.showToast(getActivity(), msg);
            }
        } else if (action == ACTION_GET_MAP_INFO) {
            // The loading view is hidden before the level check, so it disappears even when
            // levelList is empty and no map opens.
            dissExerciseLoadingView();
            onGetMapInfo(result, (int) objects[0]);
        } else {
            // This cast relies on the final onProcess branch having produced the result. After
            // storing it, setData redraws the whole page.
            exerciseSecondaryHomePageInfo = (HomeResponse) result;
            setData();
        }
    }

    @Override
    public void onFail(int action, int type, DataResponse result, Object... objects) {
        // A failed map load also hides the progress view, as onGet does. Other failures go
        // straight to the base handling.
        if (action == ACTION_GET_MAP_INFO) {
            dissExerciseLoadingView();
        }
        super.onFail(action, type, result, objects);
    }

    protected void onGetMapInfo(DataResponse result, int unitId) {
        // A null result fails the instanceof check and is ignored. A null or empty levelList also
        // opens nothing.
        if (result instanceof UnitLevels) {
            UnitLevels unitLevels = (UnitLevels) result;
            if (unitLevels.levelList == null || unitLevels.levelList.size() == 0) {
                return;
            } else {
                jump2Map(unitId, unitLevels);
            }
        }
    }

    /**
     * Passes the gift content and the level list in the bundle. It also sets public fields on the
     * map fragment directly: starting unit index 0, exerciseType 1, and isNormalExercise false.
     */
    protected void jump2Map(int unitId, UnitLevels unitLevels) {
        Bundle arg = new Bundle();
        arg.putSerializable(BUNDLE_ARGS_GIFT, exerciseSecondaryHomePageInfo.content);
        arg.putSerializable("params_exercise_map_info", unitLevels);
        ExerciseMapFragment mapFragment = newFragment(getActivity(), ExerciseMapFragment.class);
        mapFragment.setArguments(arg);
        mapFragment.mUnitId = unitId;
        mapFragment.mCurrentUnitIndex = 0;
        mapFragment.isNormalExercise = false;
        mapFragment.exerciseType = 1;
        showFragment(mapFragment);
        uMengCount(27);
    }

    protected void showExerciseLoadingView() {
        // Resets the view to 0 of 100 before showing it, so a previous download's progress does
        // not flash.
        mLoadingProgressView.setProgress(0, 100);
        mLoadingProgressView.setVisibility(View.VISIBLE);
    }

    protected void updateDownloadProgress(final int progress, final int total) {
        // Posted with ThreadUtils.runOnUiThread, so onProcess can call it while the view is still
        // updated on the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingProgressView.setProgress(progress, total);
            }
        });
    }

    protected void dissExerciseLoadingView() {
        // Also posted to the UI thread, since both onGet and onFail call it for the map action.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingProgressView.setVisibility(View.GONE);
            }
        });
    }

    protected void showPayGuideDialog() {
        // payStatus 1 or 2 opens showDredgeDialog. Any other value, including 0, opens
        // showRenewDialog. The pay buttons of both dialogs lead to jumpToPayFragment.
        if (exerciseSecondaryHomePageInfo.payStatus == 1 || exerciseSecondaryHomePageInfo.payStatus == 2) {
            showDredgeDialog();
        } else {
            showRenewDialog();
        }
    }


    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // isVisible is recorded before the isInited() check, so onResumeImpl and the dialog guards
        // see the latest value even while the rest is skipped.
        isVisible = visibleToUser;
        if(isInited()) {
            if (visibleToUser) {
                // Background music restarts 500 ms after the page becomes visible. The coin-voice
                // chain is restarted at 15000 ms, without the 3000 ms first play.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BgAudioUtil.playBgAudio("music/exercise/exercise_music_jiemian.mp3", true);
                    }
                }, 500);
                doActionHandler.removeMessages(MSG_MUSIC_PLAY_VO_JINBI_3);
                doActionHandler.removeMessages(MSG_MUSIC_PLAY_VO_JINBI_10);//显示界面在停止播放金币前，10秒前的回调不会再响应
                doActionHandler.sendEmptyMessageDelayed(MSG_MUSIC_PLAY_VO_JINBI_10, TIME_MSG_MUSIC_PLAY_VO_JINBI_10);
                // Both gift animations are requested, but each one loads only if its view is not
                // GONE, so only the entry that setData made visible plays.
                playAccompanyGiftAnimation();
                playGiftAnimation();
                if (mRecyclerAdapter != null) {
                    mRecyclerAdapter.setAutoPlay(true);
                    // Item 0 is refreshed so the adapter's first item picks up the new autoplay
                    // flag.
                    mRecyclerAdapter.notifyItemChanged(0);
                }
                // The lottie module plays while the page is shown and stops when it is hidden,
                // as the gift animations above do.
                if (mHasAnimation != null) {
                    mHasAnimation.playAnimation();
                }
                // A PK card or coin change seen while the page was hidden is applied now with a
                // single reload. The flag is then cleared so the next show does not repeat it.
                if (isPkCardNumChanged) {
                    loadData(ACTION_EXERCISE_PK_CARD_AND_COIN_NUM_CHANGE, 2);
                    isPkCardNumChanged = false;
                }
            } else {
                // Clears every pending message and runnable on the shared handler, not only the
                // coin voice. Pending bubble hides and accompany-animation messages are dropped as
                // well.
                doActionHandler.removeCallbacksAndMessages(null);
                stopAccompanyGiftAnimation();
                stopGiftAnimation();
                if (mRecyclerAdapter != null) {
                    mRecyclerAdapter.setAutoPlay(false);
                    mRecyclerAdapter.notifyItemChanged(0);
                }
                if (mHasAnimation != null) {
                    mHasAnimation.stopAnimation();
                }
                // Marked true whenever the page is hidden; the dialog openers set it back to
                // false.
                isQuite = true;
            }
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Only the accompany gift animation and the coin voice restart on resume, and only while
        // this page is the visible one. The chest animation and the music are left to
        // setVisibleToUser.
        if (isVisible) {
            playAccompanyGiftAnimation();
            doActionHandler.removeMessages(MSG_MUSIC_PLAY_VO_JINBI_10);
            doActionHandler.sendEmptyMessageDelayed(MSG_MUSIC_PLAY_VO_JINBI_10, TIME_MSG_MUSIC_PLAY_VO_JINBI_10);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Empties the handler so that no coin voice or bubble hide fires while paused.
        // onResumeImpl schedules the voice again.
        doActionHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Frees the frame-animation frames and stops the page's background audio. The object
        // animators are only dropped.
        FrameAnimator.recycleFrames(mHandGuidePkAnimation);
        FrameAnimator.recycleFrames(mParentInteractionAnimation);
        objectAnimator1 = null;
        objectAnimator2 = null;
        BgAudioUtil.stopBgAudio();
    }

    private void showRankResultDialog() {
        // Nothing is shown when the activity is gone or the page is hidden, and the dialog is not
        // queued for later.
        if (getActivity() == null || !isVisible) {
            return;
        }
        if (exerciseSecondaryHomePageInfo != null
                && exerciseSecondaryHomePageInfo.autoWindowInfo.rankListWindow != null) {
            final HomeResponse.RankWindowInfo info = exerciseSecondaryHomePageInfo.autoWindowInfo.rankListWindow;
            // The server flag isShowWin must be exactly 1. showType then picks one of three
            // dialogs; a value outside 1 to 3 shows none but has still logged event 16.
            if (info.isShowWin != 1) {
                return;
            }
            uMengCount(16);
            if (info.showType == 1) {
                RankResultPkNotVipDialog dialogPkNotVip = (RankResultPkNotVipDialog)
                        BaseDialog.showAlignedDialog(getActivity(), RankResultPkNotVipDialog.class,
                                0, 0, BaseDialogFragment.AnimStyle.STYLE_DROP);
                // showAlignedDialog may return null. In that case the listeners and show are
                // skipped, but isQuite and the sound below are still set.
                if (dialogPkNotVip != null) {
                    dialogPkNotVip.setRewards(info.pkCnt, info.coinCnt, info.healthCnt, null);
                    dialogPkNotVip.setLockedMessage(subjectName);
                    dialogPkNotVip.setOnClickListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            // The close button only logs. The pay button goes through
                            // clickRankResultPkNotVipPay, which picks the web pay page or a
                            // product list.
                            if (id == R.id.close_btn) {
                                dialogPkNotVip.dismiss();
                                uMengCount(18);
                            } else if (id == R.id.pay_btn) {
                                dialogPkNotVip.dismiss();
                                uMengCount(19);
                                clickRankResultPkNotVipPay();
                                isQuite = true;
                            }
                        }
                    });
                    dialogPkNotVip.show(this);
                }
                isQuite = false;
                BgAudioUtil.playBgAudio("music/exercise/exercise_music_logo_feihuiyuan.mp3", false);
            }

            if (info.showType == 2) {
                final RankResultPkVipDialog dialogPkVip = (RankResultPkVipDialog)
                        BaseDialog.showAlignedDialog(getActivity(), RankResultPkVipDialog.class,
                                0, 0, BaseDialogFragment.AnimStyle.STYLE_DROP);
                if (dialogPkVip != null) {
                    // Claiming the reward starts ACTION_GET_RANK_REWARD, whose onGet branch toasts
                    // the outcome and reloads the page data.
                    dialogPkVip.setRewards(info.pkCnt, info.coinCnt, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            uMengCount(17);
                            loadData(ACTION_GET_RANK_REWARD, 2);
                            dialogPkVip.dismiss();
                        }
                    });
                    StringBuilder sbContent = new StringBuilder();
                    // Example: with isShowSchool 1 and schoolRank 12, isProvince 0 with
                    // isShowProvince 1 and provinceRank 30, and isShowCountry 0, the text ends
                    // with the school line for 12名 followed by the 全市 line for 30名.
                    sbContent.append("恭喜亲！在上周PK赛的排行中，\n你的排名：\n");
                    sbContent.append(info.isShowSchool == 1 ? "· 全校：" + info.schoolRank + "名\n" : "");
                    // isProvince only switches the label between 全省 and 全市; both labels show
                    // provinceRank.
                    if (info.isProvince == 1) {
                        sbContent.append(info.isShowProvince == 1 ? " · 全省：" + info.provinceRank + "名\n" : "");
                    } else {
                        sbContent.append(info.isShowProvince == 1 ? " · 全市：" + info.provinceRank + "名\n" : "");
                    }
                    sbContent.append(info.isShowCountry == 1 ? " · 全国：" + info.countryRank + "名" : "");
                    dialogPkVip.setContent(sbContent.toString());
                    dialogPkVip.show(this);
                }
                isQuite = false;
                BgAudioUtil.playBgAudio("music/exercise/exercise_music_logo_huiyuan.mp3", false);
            }

            // This variant only logs the pay click. It starts no request or navigation from here.
            if (info.showType == 3) {
                final RankResultDialog dialog = (RankResultDialog)
                        BaseDialog.showAlignedDialog(getActivity(), RankResultDialog.class,
                                0, 0, BaseDialogFragment.AnimStyle.STYLE_DROP);
                if (dialog != null) {
                    dialog.setResultListener(new RankResultDialog.ResultListener() {
                        @Override
                        public void onPayClick(View view) {
                            uMengCount(25);
                        }
                    });
                    dialog.show(this);
                }
                isQuite = false;
                BgAudioUtil.playBgAudio("music/exercise/exercise_music_logo_feihuiyuan.mp3", false);

            }

        }

    }

    /**
     * Reads static state from ExerciseHomePageFragment.gAccompanyInfo. With no info, or a
     * giftCount of 0, it opens the product list. A non-zero giftCount with accompanyType 1 and a
     * payStatus other than 2 opens the web pay page with this page's query. Any other case also
     * falls back to the product list.
     */
    protected void clickRankResultPkNotVipPay() {
        if (ExerciseHomePageFragment.gAccompanyInfo != null) {
            if (ExerciseHomePageFragment.gAccompanyInfo.giftCount == 0) {
                jumpToExerciseProductList();
            } else if (ExerciseHomePageFragment.gAccompanyInfo.accompanyType == 1 &&
                    ExerciseHomePageFragment.gAccompanyInfo.payStatus != 2) {
                Bundle arg = new Bundle();
                // buildQueryParams dereferences giftInfo, giftDetail and productInfo without
                // checks, so the loaded response must carry them for this path.
                String query = ExerciseUrls.getPayUrl(buildQueryParams());

                arg.putString("weburl", query);
                mSceneManager.openWeb(arg);
            } else {
                jumpToExerciseProductList();
            }
        } else {
            jumpToExerciseProductList();
        }
    }

    private void jumpToExerciseProductList() {
        // The stored isStudyCardUser preference, false when absent, chooses the study-card pay
        // page over the regular pay page.
        boolean isStudyCardUser = PrefsUtils.getBoolean("isStudyCardUser", false);
        if (isStudyCardUser) {
            StudyCardExercisePayPageFragment pageFragment = BaseFragment.newFragment(getActivity(), StudyCardExercisePayPageFragment.class);
            showFragment(pageFragment);
        } else {
            ExercisePayPageFragment pageFragment = BaseFragment.newFragment(getActivity(), ExercisePayPageFragment.class);
            showFragment(pageFragment);
        }
    }

    public void updateDataAferGetRankReward() {
        // ACTION_EXERCISE_PAY_SUCCESS has no branch of its own in onProcess, so this is a plain
        // home-page reload.
        loadDefaultData(ACTION_EXERCISE_PAY_SUCCESS);
    }

    public void setData() {
        // Does nothing until a response has arrived. Each call redraws the counts, level badge,
        // gift entries, punch entry, task red point and module column, and may open one automatic
        // dialog.
        if (exerciseSecondaryHomePageInfo != null) {
            mPkNum.setText(exerciseSecondaryHomePageInfo.pkNum);
            mCoins.setText(exerciseSecondaryHomePageInfo.coins);
            mIntegralCount.setText(exerciseSecondaryHomePageInfo.integral + "");

            // gradeId is turned into a string to look up the level badge drawable.
            mIntegralIcon.setImageResource(ResourceHelper.getLevelDrawableId(exerciseSecondaryHomePageInfo.gradeId + ""));

            if (exerciseSecondaryHomePageInfo.giftInfo != null) {
                // giftStatus 1 hides both gift entries, and 2 shows only the chest. Any other
                // value shows only the accompany gift; for example, giftStatus 0 plays the
                // accompany animation.
                if (exerciseSecondaryHomePageInfo.giftInfo.giftStatus == 1) {
                    mGift.setVisibility(View.GONE);
                    mAccompanyGift.setVisibility(View.GONE);
                } else if (exerciseSecondaryHomePageInfo.giftInfo.giftStatus == 2) {
                    mGift.setVisibility(View.VISIBLE);
                    mAccompanyGift.setVisibility(View.GONE);
                    playGiftAnimation();
                } else {
                    mGift.setVisibility(View.GONE);
                    mAccompanyGift.setVisibility(View.VISIBLE);
                    playAccompanyGiftAnimation();
                }

                if (exerciseSecondaryHomePageInfo.giftInfo.giftDetail != null) {
                    // punchEnabled is compared as the string "1". On that value the punch entry
                    // shows the daily integral from punchIntegral, so 5 reads 每日5积分.
                    if ("1".equals(exerciseSecondaryHomePageInfo.giftInfo.giftDetail.punchEnabled)) {
                        mPunchView.setVisibility(View.VISIBLE);
                        mPunchAward.setText("每日" + exerciseSecondaryHomePageInfo.giftInfo.giftDetail.punchIntegral + "积分");
                    } else {
                        mPunchView.setVisibility(View.GONE);
                    }


                }
            }

            if (exerciseSecondaryHomePageInfo.showTaskRedPoint) {
                mTaskRedPoint.setVisibility(View.VISIBLE);
            } else {
                mTaskRedPoint.setVisibility(View.GONE);
            }


            // windowType 2, 3 and 4 open the rank result, pay guide and gift claim dialogs; other
            // values open nothing. Each opener checks isVisible itself, so a reload while the page
            // is hidden opens no dialog.
            if (exerciseSecondaryHomePageInfo.autoWindowInfo != null) {
                if (exerciseSecondaryHomePageInfo.autoWindowInfo.windowType == 2) {
                    showRankResultDialog();
                } else if (exerciseSecondaryHomePageInfo.autoWindowInfo.windowType == 3) {
                    showPayGuideDialog();
                } else if (exerciseSecondaryHomePageInfo.autoWindowInfo.windowType == 4) {
                    showGetGiftAwardDialog();
                }
            }

            // Modules are bound last, so the column is rebuilt from the same response that was
            // just applied.
            bindModuleItem(exerciseSecondaryHomePageInfo.modules);
        }
    }

    private void bindModuleItem(ArrayList<HomeResponse.ModuleItem> moduleItems) {
        // Clears the column first, so reloads replace the module views instead of stacking them.
        mModuleLayout.removeAllViews();
        if (moduleItems != null && moduleItems.size() > 0) {
            // With one or two modules, a placeholder with index -1 and a coming-soon subtitle is
            // appended to the response's own list. For example, two modules become three views.
            // clickItem has no branch for -1, so tapping the placeholder does nothing.
            if (moduleItems.size() <= 2) {
                HomeResponse homeResponse = new HomeResponse();
                HomeResponse.ModuleItem tmpModule = homeResponse.new ModuleItem();
                tmpModule.index = -1;
                tmpModule.subtitle = "更多精彩内容，敬请期待哦!";
                moduleItems.add(tmpModule);
            }
            for (int i = 0; i < moduleItems.size(); i++) {
                // Index 5 gets the Lottie module view, kept in mHasAnimation so visibility changes
                // can play and stop it, and triggers the correct-guide check. Every other index,
                // including the -1 placeholder, uses ModuleItemView.
                if (moduleItems.get(i).index == 5) {
                    LottieModuleView itemView = (LottieModuleView) LayoutInflater.from(getContext()).inflate(R.layout.exercise_secondary_lottie_module_view, null);
                    itemView.initViews();
                    itemView.setSubjectType(subjectType);
                    itemView.bindItem(moduleItems.get(i));
                    mHasAnimation = itemView;
                    itemView.setClickItemListener(this);
                    mModuleLayout.addView(itemView);
                    showCorrectGuide(itemView);
                } else {
                    ModuleItemView itemView = (ModuleItemView) LayoutInflater.from(getContext()).inflate(R.layout.exercise_secondary_module_item, null);
                    itemView.setSubjectType(subjectType);
                    // The item view receives the shared handler, so anything it posts is routed
                    // through WeakFragmentHandler and cleared with the rest on pause or hide.
                    itemView.setHandler(doActionHandler);
                    itemView.bindViews();
                    itemView.bindItem(moduleItems.get(i));
                    mModuleLayout.addView(itemView);
                    itemView.setClickItemListener(this);
                }
            }
        }
    }

    /**
     * The last index-5 module view that was bound, or null if none has been. A reload containing a
     * new index-5 item replaces it.
     */
    private LottieModuleView mHasAnimation;

    private void showCorrectGuide(LottieModuleView moduleView) {
        // Logs event 31 on every call, then shows the guide once per user and subject. The
        // preference key is EXERCISE_SECONDARY_CORRECT_GUIDE_PARAM followed by the userId and then
        // the subjectType.
        uMengCount(31);
        boolean isCorrectGuideShowed = PrefsUtils.getBoolean(EXERCISE_SECONDARY_CORRECT_GUIDE_PARAM + BaseApp.getUserInfo().userId + subjectType, false);
        if (!isCorrectGuideShowed) {
            // The location is read 200 ms later rather than straight after addView, when the
            // module view has not yet been laid out. Its window top becomes the guide's top
            // margin.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible) {
                        int[] location = new int[2];
                        moduleView.getLocationInWindow(location);
                        SecondaryVerticalGuide guide = new SecondaryVerticalGuide();
                        guide.setMarginTop(location[1]);
                        guide.setSubjectType(subjectType);
                        GuideBuilder builder = new GuideBuilder(getActivity())
                                .setAutoDismiss(true).setAlpha(180).addComponent(guide).setGuideListener(new GuideBuilder.GuideListener() {
                                    @Override
                                    public void onShown(String s) {
                                        isGuideShow = true;
                                    }

                                    @Override
                                    public void onDismiss(String s) {
                                        isGuideShow = false;
                                    }
                                }, "");
                        builder.show(getActivity());
                    }
                }
            }, 200);
            // The flag is saved right away, not when the guide appears. If the page is hidden when
            // the delayed runnable runs, the guide is skipped for good for this user and subject.
            PrefsUtils.putBoolean(EXERCISE_SECONDARY_CORRECT_GUIDE_PARAM + BaseApp.getUserInfo().userId + subjectType, true);
        }
    }

    private void playGiftAnimation() {
        // Loads the chest composition from assets asynchronously on every call and starts a
        // looping play in the callback. A GONE chest loads nothing.
        if (mGift.getVisibility() != View.GONE) {
            LottieComposition.Factory.fromAssetFileName(getContext(), "exercise/baoxiang/baoxiang.json", new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    // The images folder is set before the composition, so the composition's image
                    // layers are read from that assets folder.
                    mGift.setImageAssetsFolder("exercise/baoxiang/images");
                    mGift.setComposition(composition);
                    mGift.loop(true);
                    mGift.playAnimation();
                }
            });
        }
    }

    private void stopGiftAnimation() {
        if (mGift.getVisibility() == View.VISIBLE) {
            mGift.cancelAnimation();
        }
    }

    private void stopAccompanyGiftAnimation() {
        if (mAccompanyGift.getVisibility() == View.VISIBLE) {
            mAccompanyGift.cancelAnimation();
        }
    }

    /**
     * Opens only while the page is visible. Confirming logs event 7, closes the dialog and claims
     * the gift through ACTION_GET_GIFT; onGet hides the chest on success.
     */
    private void showGetGiftAwardDialog() {
        if (!isVisible) {
            return;
        }
        final PayGiftDialog2 dialog = (PayGiftDialog2) BaseDialog.showDropDialog(getActivity(), PayGiftDialog2.class,
                0);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uMengCount(7);
                dialog.dismiss();
                toGetGift();
            }
        });
        dialog.show(this);
        isQuite = false;

    }

    private void playAccompanyGiftAnimation() {
        // Same pattern as playGiftAnimation, using the accompany gift's composition and image
        // folder.
        if (mAccompanyGift.getVisibility() != View.GONE) {
            LottieComposition.Factory.fromAssetFileName(getContext(), "exercise/banxue/libao.json", new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    mAccompanyGift.setImageAssetsFolder("exercise/banxue/images");
                    mAccompanyGift.setComposition(composition);
                    mAccompanyGift.loop(true);
                    mAccompanyGift.playAnimation();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Every tap is ignored until the first home response arrives, because the handlers below
        // read it. The click sound plays only after this check.
        if (exerciseSecondaryHomePageInfo == null) {
            return;
        }
        BgAudioUtil.playBgAudio("music/exercise/exercise_sfx_click.mp3", false);
        int id = v.getId();
        if (id == R.id.back) {
            uMengCount(2);
            finish();
        } else if (id == R.id.pk_view) {
            uMengCount(3);
            jumpPkFragment();
        } else if (id == R.id.task_view) {
            uMengCount(4);
            jumpTaskFragment();
        } else if (id == R.id.rank_view) {
            uMengCount(5);
            jumpRankFragment();
        } else if (id == R.id.gift) {
            uMengCount(6);
            showPayGuideDialog();
        } else if (id == R.id.punch_view) {
            uMengCount(20);
            clickPunchView();
        } else if (id == R.id.accompany_gift) {
            uMengCount(21);
            clickAcoompany();
        } else if (id == R.id.integral_count) {
            // A count counts as truncated when the last line of its layout reports ellipsized
            // characters, and a null layout counts as not truncated. Only a truncated count shows
            // the bubble with the full value, hidden again 3000 ms later through
            // MAG_INTEGRAL_BUBBLE_DISMISS.
            boolean isEllipsis = false;
            Layout layout = mIntegralCount.getLayout();
            if (layout != null) {
                int lineCount =layout.getLineCount();
                if (lineCount > 0) {
                    if (layout.getEllipsisCount(lineCount-1) > 0) {
                        isEllipsis = true;
                    }
                }
            }

            if (isEllipsis && exerciseSecondaryHomePageInfo != null) {
                mIntegralCountBubble.setVisibility(View.VISIBLE);
                mIntegralCountBubble.setText(exerciseSecondaryHomePageInfo.integral + "");
                doActionHandler.sendEmptyMessageDelayed(MAG_INTEGRAL_BUBBLE_DISMISS, TIME_MSG_MUSIC_PLAY_VO_JINBI_3);
            }
        } else if (id == R.id.pk_count) {
            // Same truncation check for the PK count, hidden later through MAG_PK_BUBBLE_DISMISS.
            boolean isEllipsis = false;
            Layout layout = mPkNum.getLayout();
            if (layout != null){
                int lineCount = layout.getLineCount();
                if (lineCount > 0) {
                    if (layout.getEllipsisCount(lineCount-1) > 0) {
                        isEllipsis = true;
                    }
                }
            }
            if (isEllipsis && exerciseSecondaryHomePageInfo != null) {
                mPkCountBubble.setVisibility(View.VISIBLE);
                mPkCountBubble.setText(exerciseSecondaryHomePageInfo.pkNum + "");
                doActionHandler.sendEmptyMessageDelayed(MAG_PK_BUBBLE_DISMISS, TIME_MSG_MUSIC_PLAY_VO_JINBI_3);
            }
        } else if (id == R.id.coin_count) {
            // Same truncation check for the coin count, hidden later through
            // MAG_COIN_BUBBLE_DISMISS.
            boolean isEllipsis = false;
            Layout layout = mCoins.getLayout();
            if (layout != null){
                int lineCount = layout.getLineCount();
                if (lineCount > 0) {
                    if (layout.getEllipsisCount(lineCount-1) > 0) {
                        isEllipsis = true;
                    }
                }
            }

            if (isEllipsis && exerciseSecondaryHomePageInfo != null) {
                mCoinCountBubble.setVisibility(View.VISIBLE);
                mCoinCountBubble.setText(exerciseSecondaryHomePageInfo.coins + "");
                doActionHandler.sendEmptyMessageDelayed(MAG_COIN_BUBBLE_DISMISS, TIME_MSG_MUSIC_PLAY_VO_JINBI_3);
            }
        }
    }

    private NameValuePair[] buildQueryParams() {
        // Flattens the gift detail, product info, pay status and card total into the query for the
        // web pay and record pages. Each giftInfo, giftDetail, pkCounts, productInfo and awardList
        // in the chain is dereferenced, so all of them must be present. isVip is "1" only for
        // payStatus 3, price carries the discountPrice value, and hideTitleBar is always "true".
        NameValuePair[] queryParams = new NameValuePair[]{
                new BasicNameValuePair("pkCnt", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.pkCounts.pkCnt),
                new BasicNameValuePair("coinCnt", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.pkCounts.coinCnt),
                new BasicNameValuePair("healthCnt", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.pkCounts.healthCnt),
                new BasicNameValuePair("productId", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.productInfo.productId),
                new BasicNameValuePair("title", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.productInfo.title),
                new BasicNameValuePair("subTitle", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.productInfo.subTitle),
                new BasicNameValuePair("productDesc", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.productInfo.productDesc),
                new BasicNameValuePair("withDiscount", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.productInfo.withDiscount),
                new BasicNameValuePair("vipPrice", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.productInfo.vipPrice),
                new BasicNameValuePair("discountPrice", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.productInfo.discountPrice),
                new BasicNameValuePair("applePrice", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.productInfo.applePrice),
                new BasicNameValuePair("price", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.productInfo.discountPrice),
                new BasicNameValuePair("isVip", exerciseSecondaryHomePageInfo.payStatus == 3 ? "1" : "0"),
                new BasicNameValuePair("integralCnt", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.punchIntegral),
                new BasicNameValuePair("payStatus", exerciseSecondaryHomePageInfo.payStatus + ""),
                new BasicNameValuePair("hideTitleBar", "true"),
                new BasicNameValuePair("isJoinInGroup", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.joinGroup),
                new BasicNameValuePair("studyCard",mCardService.getCardTotal()+""),
                new BasicNameValuePair("headFrameCnt",exerciseSecondaryHomePageInfo.giftInfo.giftDetail.productInfo.awardList.headFrameCnt+""),
                new BasicNameValuePair("couponPrice",exerciseSecondaryHomePageInfo.giftInfo.giftDetail.productInfo.couponPrice)
        };
        return queryParams;
    }

    private void clickPunchView() {
        // Branches three ways on payType. For "1", and for any value other than "2", allowFull "0"
        // shows the single dialog; otherwise "1" opens the about-daily page and other values open
        // the pay page, both with the full query. For "2", joinGroup "1" opens the record page
        // with no parameters, and any other joinGroup opens the join-record page. The equals calls
        // need payType, allowFull and joinGroup to be non-null.
        if (exerciseSecondaryHomePageInfo.giftInfo.giftDetail.payType.equals("1")) {
            if (exerciseSecondaryHomePageInfo.giftInfo.giftDetail.allowFull.equals("0")) {
                showAllowFullDialog();
            } else {
                Bundle arg = new Bundle();
                String query = ExerciseUrls.getAboutDailyUrl(buildQueryParams());
                arg.putString("weburl", query);
                jumpToWebFragment(arg);
            }
        } else {
            if(exerciseSecondaryHomePageInfo.giftInfo.giftDetail.payType.equals("2")){
                if (exerciseSecondaryHomePageInfo.giftInfo.giftDetail.joinGroup.equals("1")) {
                    Bundle arg = new Bundle();
                    String query = ExerciseUrls.getRecordUrl(new NameValuePair[0]);
                    arg.putString("weburl", query);
                    jumpToWebFragment(arg);
                } else {
                    Bundle arg = new Bundle();
                    String query = ExerciseUrls.getJoinRecordUrl(buildQueryParams());
                    arg.putString("weburl", query);
                    jumpToWebFragment(arg);
                }
            }else {
                if (exerciseSecondaryHomePageInfo.giftInfo.giftDetail.allowFull.equals("0")) {
                    showAllowFullDialog();
                } else {
                    Bundle arg = new Bundle();
                    String query = ExerciseUrls.getPayUrl(buildQueryParams());

                    arg.putString("weburl", query);
                    jumpToWebFragment(arg);
                }
            }
        }
    }


    private void clickAcoompany() {
        // Same shape as clickPunchView. payType "1" opens the dialog pay page, and payType "2"
        // with joinGroup "1" shows the reward dialog, otherwise the join-guidance page. Any other
        // payType opens the pay page. For payType "1" and the others, allowFull "0" shows the
        // single dialog instead, and event 22 is logged only on those two pay-page paths.
        if (exerciseSecondaryHomePageInfo.giftInfo.giftDetail.payType.equals("1")) {
            if (exerciseSecondaryHomePageInfo.giftInfo.giftDetail.allowFull.equals("0")) {
                showAllowFullDialog();
            } else {
                uMengCount(22);
                Bundle arg = new Bundle();
                String query = ExerciseUrls.getDialogPayUrl(buildQueryParams());

                arg.putString("weburl", query);
                jumpToWebFragment(arg);
            }
        } else {
            if (exerciseSecondaryHomePageInfo.giftInfo.giftDetail.payType.equals("2")) {
                if (exerciseSecondaryHomePageInfo.giftInfo.giftDetail.joinGroup.equals("1")) {
                    uMengCount(23);
                    showAccompanyRewardDialog();
                } else {
                    Bundle arg = new Bundle();
                    String query = ExerciseUrls.getJoinGuidanceUrl(buildQueryParams());
                    arg.putString("weburl", query);
                    jumpToWebFragment(arg);
                }
            }else {
                if (exerciseSecondaryHomePageInfo.giftInfo.giftDetail.allowFull.equals("0")) {
                    showAllowFullDialog();
                } else {
                    uMengCount(22);
                    Bundle arg = new Bundle();
                    String query = ExerciseUrls.getPayUrl(buildQueryParams());

                    arg.putString("weburl", query);
                    jumpToWebFragment(arg);
                }
            }
        }
    }

    private void jumpToWebFragment(Bundle args) {
        // Adds payment_come_from = 18 to every web page opened through here. The openWeb calls in
        // clickRankResultPkNotVipPay and jumpToPayFragment are made directly and do not carry it.
        args.putInt("payment_come_from", 18);
        mSceneManager.openWeb(args);
    }

    private void showDredgeDialog() {
        // Opens only while the activity exists and the page is visible. Pay logs event 11 and
        // close logs event 12.
        if (getActivity() == null || !isVisible) {
            return;
        }
        final PayGiftDialog dialog = (PayGiftDialog) BaseDialog.showDropDialog(getActivity(), PayGiftDialog.class,
                0);
        uMengCount(10);
        dialog.setHeader(R.drawable.icon_exercise_gift_title_buy_vip, "迎新大礼包", "开通布克" + subjectName + "，领取你的\n迎新大礼包", "去开通");
        dialog.setPayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uMengCount(11);
                dialog.dismiss();
                jumpToPayFragment();
                isQuite = true;
            }
        });
        dialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uMengCount(12);
                dialog.dismiss();
            }
        });
        // The reward counts come from content, not giftInfo, so this dialog does not depend on the
        // gift detail being present.
        dialog.setRewardCounts(exerciseSecondaryHomePageInfo.content.pkCount, exerciseSecondaryHomePageInfo.content.coinCount, exerciseSecondaryHomePageInfo.content.cartoonCount);
        dialog.show(this);
        isQuite = false;
    }


    private void showRenewDialog() {
        if (getActivity() == null || !isVisible) {
            return;
        }
        final PayGiftDialog dialog = (PayGiftDialog) BaseDialog.showDropDialog(getActivity(), PayGiftDialog.class,
                0);
        // Same flow as showDredgeDialog, except for the header text and the counter indexes 13 to
        // 15.
        dialog.setRewardCounts(exerciseSecondaryHomePageInfo.content.pkCount, exerciseSecondaryHomePageInfo.content.coinCount, exerciseSecondaryHomePageInfo.content.cartoonCount);
        uMengCount(13);
        dialog.setHeader(R.drawable.icon_exercise_gift_title_buy_vip, "续费大礼包", "续费布克" + subjectName + "，领取你的\n续费大礼包", "去续费");
        dialog.setPayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uMengCount(14);
                dialog.dismiss();
                jumpToPayFragment();
                isQuite = true;
            }
        });
        dialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uMengCount(15);
                dialog.dismiss();
            }
        });
        dialog.show(this);
        isQuite = false;
    }

    private void showAccompanyRewardDialog() {
        // Counts are shown with an x prefix and the head frame count with a 天 suffix, for example
        // x3 and 7天. Claiming closes the dialog and requests ACTION_GET_PARTNER_AWARD, whose onGet
        // branch toasts the outcome and reloads.
        final AccompanyGiftDialog dialog = (AccompanyGiftDialog) BaseDialog.showDropDialog(getActivity(), AccompanyGiftDialog.class,
                0);
        dialog.setTitle(getString(R.string.exercise_task_reward_title));
        dialog.setSubTitle(getString(R.string.exercise_gift_has_gain));
        dialog.setRewards("x" + exerciseSecondaryHomePageInfo.giftInfo.giftDetail.pkCounts.pkCnt, "x" + exerciseSecondaryHomePageInfo.giftInfo.giftDetail.pkCounts.coinCnt, "x" + exerciseSecondaryHomePageInfo.giftInfo.giftDetail.pkCounts.healthCnt, exerciseSecondaryHomePageInfo.giftInfo.giftDetail.productInfo.awardList.headFrameCnt+"天");
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.finish();
                loadData(ACTION_GET_PARTNER_AWARD, 2);
            }
        });
        dialog.show(this);
        isQuite = false;
    }

    private void showAllowFullDialog() {
        // Only logs event 24 and closes. The event's status is "0" for payType "1" and "1" for any
        // other payType.
        final AccompanySingleDialog dialog = (AccompanySingleDialog) BaseDialog.showDropDialog(getActivity(), AccompanySingleDialog.class,
                0);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uMengCount(24);
                dialog.finish();
            }
        });
        dialog.show(this);
        isQuite = false;
    }

    protected void jumpToPayFragment() {
        // Opens the web pay page only when giftDetail exists with punchEnabled "1", payType "2"
        // and allowFull "1". The string-first equals calls tolerate null fields. In every other
        // case the product list is chosen by jumpToExerciseProductList.
        if (exerciseSecondaryHomePageInfo.giftInfo != null && exerciseSecondaryHomePageInfo.giftInfo.giftDetail != null) {
            if ("1".equals(exerciseSecondaryHomePageInfo.giftInfo.giftDetail.punchEnabled)
                    && "2".equals(exerciseSecondaryHomePageInfo.giftInfo.giftDetail.payType)
                    && "1".equals(exerciseSecondaryHomePageInfo.giftInfo.giftDetail.allowFull)) {
                Bundle arg = new Bundle();
                String query = ExerciseUrls.getPayUrl(buildQueryParams());
                arg.putString("weburl", query);
                mSceneManager.openWeb(arg);
            } else {
                jumpToExerciseProductList();
            }

        } else {
            jumpToExerciseProductList();
        }


    }

    /**
     * Maps a small index to one analytics event. Only indexes 1 to 32 have a case, so any other
     * value logs nothing. Case 7 picks its event name from exerciseSecondaryHomePageInfo.type, and
     * type 2 chooses the first of the two names.
     */
    protected void uMengCount(int index, Object... objs) {
        HashMap<String, String> paramsMap;
        switch (index) {
            case 1:
                mUmengService.onEvent("b_sync_math_secondary_load");
                break;
            case 2:
                mUmengService.onEvent("b_sync_math_secondary_return_click");
                break;
            case 3:
                mUmengService.onEvent("b_sync_math_secondary_pk_click");
                break;
            case 4:
                mUmengService.onEvent("b_sync_math_secondary_task_click");
                break;
            case 5:
                mUmengService.onEvent("b_sync_math_secondary_rank_click");
                break;
            case 6:
                mUmengService.onEvent("b_sync_math_secondary_gift_click");
                break;
            case 7:
                if (exerciseSecondaryHomePageInfo.type == 2) {
                    mUmengService.onEvent("b_sync_math_secondary_gift_first_get_click");
                } else {
                    mUmengService.onEvent("b_sync_math_secondary_gift_renew_get_click");
                }
                break;
            case 8:
                mUmengService.onEvent("b_sync_math_secondary_basic_click");
                break;
            case 9:
                mUmengService.onEvent("b_sync_math_secondary_midreview_click");
                break;
            case 10:
                mUmengService.onEvent("b_sync_math_secondary_gift_first_load");
                break;
            case 11:
                mUmengService.onEvent("b_sync_math_secondary_gift_first_pay_click");
                break;
            case 12:
                mUmengService.onEvent("b_sync_math_secondary_gift_first_close_click");
                break;
            case 13:
                mUmengService.onEvent("b_sync_math_secondary_gift_renew_load");
                break;
            case 14:
                mUmengService.onEvent("b_sync_math_secondary_gift_renew_pay_click");
                break;
            case 15:
                mUmengService.onEvent("b_sync_math_secondary_gift_renew_close_click");
                break;
            case 16:
                mUmengService.onEvent("b_sync_math_secondary_rank_award_load");
                break;
            case 17:
                mUmengService.onEvent("b_sync_math_secondary_gift_renew_close_click");
                break;
            case 18:
                mUmengService.onEvent("b_sync_math_secondary_rank_award_close_click");
                break;
            case 19:
                mUmengService.onEvent("b_sync_math_secondary_rank_award_pay_click");
                break;
            case 20:
                paramsMap = new HashMap<>();
                // Cases 20 and 25 to 30 send status as ExerciseHomePageFragment.mPayStatus minus
                // one; for example, 3 becomes "2".
                paramsMap.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
                StatisticsLogger.logEvent("sm5w", paramsMap, false);
                break;
            case 21:
                paramsMap = new HashMap<>();
                // payType is parsed as an int and lowered by one, so "1" sends "0" and "2" sends
                // "1". A non-numeric payType throws NumberFormatException here.
                paramsMap.put("status", (Integer.parseInt(exerciseSecondaryHomePageInfo.giftInfo.giftDetail.payType) - 1) + "");
                StatisticsLogger.logEvent("sm5x", paramsMap, false);
                break;

            case 22:
                paramsMap = new HashMap<>();
                // Only payType "1" sends "0"; every other value sends "1".
                paramsMap.put("status", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.payType.equals("1") ? "0" : "1");
                StatisticsLogger.logEvent("sm5y", paramsMap, false);
                break;

            case 23:
                paramsMap = new HashMap<>();
                StatisticsLogger.logEvent("sm63", paramsMap, false);
                break;

            case 24:
                paramsMap = new HashMap<>();
                paramsMap.put("status", exerciseSecondaryHomePageInfo.giftInfo.giftDetail.payType.equals("1") ? "0" : "1");
                StatisticsLogger.logEvent("sm64", paramsMap, false);
                break;
        case 25:
            paramsMap = new HashMap<>();
            paramsMap.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
            StatisticsLogger.logEvent("sm7k", paramsMap, false);
            break;
        case 26:
            paramsMap = new HashMap<>();
            paramsMap.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
            StatisticsLogger.logEvent("sm7m", paramsMap, false);
            break;
        case 27:
            paramsMap = new HashMap<>();
            paramsMap.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
            StatisticsLogger.logEvent("sm7n", paramsMap, false);
            break;
        case 28:
            paramsMap = new HashMap<>();
            paramsMap.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
            StatisticsLogger.logEvent("sm90", paramsMap, false);
            break;
        case 29:
            paramsMap = new HashMap<>();
            paramsMap.put("status",(ExerciseHomePageFragment.mPayStatus - 1)+"");
            StatisticsLogger.logEvent("sm91",paramsMap,false);
            break;
        case 30:
            paramsMap = new HashMap<>();
            paramsMap.put("status",(ExerciseHomePageFragment.mPayStatus - 1)+"");
            StatisticsLogger.logEvent("sma7",paramsMap,false);
            break;
            case 31:
                paramsMap = new HashMap<>();
                // Cases 31 and 32 go through StatsReporter instead of StatisticsLogger, each with
                // an empty map.
                StatsReporter.sendStats("smam",paramsMap,false);
                break;
            // This label reuses MSG_VERTICL_MODULE_TAG_NEW_LOOP's value 32, and clickItem passes
            // that same constant when an index-5 module is tapped.
            case MSG_VERTICL_MODULE_TAG_NEW_LOOP:
                paramsMap = new HashMap<>();
                StatsReporter.sendStats("sman",paramsMap,false);
                break;
        }
    }

    protected void jumpPkFragment() {
        Bundle args = new Bundle();
        // The pk, rank and task pages all receive the gift content under BUNDLE_ARGS_GIFT and are
        // opened through showFragment.
        args.putSerializable(BUNDLE_ARGS_GIFT, exerciseSecondaryHomePageInfo.content);
        ExercisePkHomeFragment pkFragment = BaseFragment.newFragment(getActivity(), ExercisePkHomeFragment.class);
        pkFragment.setArguments(args);
        showFragment(pkFragment);
    }

    protected void jumpRankFragment() {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_ARGS_GIFT, exerciseSecondaryHomePageInfo.content);
        // Only the rank page also receives params_page_from = 1.
        args.putInt("params_page_from", 1);
        ExerciseRankFragment rankFragment = newFragment(getActivity(), ExerciseRankFragment.class);
        rankFragment.setArguments(args);
        showFragment(rankFragment);
    }

    protected void jumpTaskFragment() {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_ARGS_GIFT, exerciseSecondaryHomePageInfo.content);
        ExerciseTaskFragment taskFragment = newFragment(getActivity(), ExerciseTaskFragment.class);
        taskFragment.setArguments(args);
        showFragment(taskFragment);
    }

    @Override
    public void clickItem(HomeResponse.ModuleItem item) {
        // The module index picks the destination: 1 the unit list, 2 the video page, 3 the map
        // download, 4 the vertical home and 5 the correct notebook. Any other index, such as the
        // -1 placeholder, does nothing.
        if (item.index == 1) {
            jump2UnitListFragment();
        } else if (item.index == 2) {
            jumpToInterestingVideo();
        } else if (item.index == 3) {
            jumpToMapFragment(item);
        } else if (item.index == 4) {
            jumpToVerticalFragment();
            uMengCount(29);
        } else if (item.index == 5) {
            uMengCount(MSG_VERTICL_MODULE_TAG_NEW_LOOP);
            jumpToCorrectNoteListFragment();
        }
    }

    protected void jump2UnitListFragment() {
        showFragment(newFragment(getActivity(), ExerciseUnitListFragment.class));
    }

    protected void jumpToCorrectNoteListFragment() {
        Bundle bundle = new Bundle();
        // The notebook takes a zero-based subject, so subjectType 1 is sent as 0.
        bundle.putInt(BUNDLE_AGRS_SUBJECT_TYPE,subjectType-1);
        mSceneManager.openCorrectNotebookHome(bundle);
    }

    protected void jumpToMapFragment(HomeResponse.ModuleItem item) {
        // Unlike the other destinations, the map needs a request first. The unit id is passed to
        // loadData and comes back as objects[0] in onProcess and onGet.
        loadData(ACTION_GET_MAP_INFO, 2, item.shortVideoUnitId);
    }

    protected void jumpToVerticalFragment() {
        ExerciseVerticalHomeFragment verticalHomeFragment =
                newFragment(getActivity(), ExerciseVerticalHomeFragment.class);
        Bundle bundle = new Bundle();
        // Without a loaded response the vertical home still opens, with an empty bundle.
        if (exerciseSecondaryHomePageInfo != null) {
            bundle.putInt(" bundle_args_pay_status", exerciseSecondaryHomePageInfo.payStatus);
            bundle.putSerializable(BUNDLE_ARGS_GIFT, exerciseSecondaryHomePageInfo.content);
        }
        verticalHomeFragment.setArguments(bundle);
        showFragment(verticalHomeFragment);
    }


    protected void jumpToInterestingVideo() {
        Bundle arg = new Bundle();
        // The video page receives the whole home response, not only its content object.
        arg.putSerializable(BUNDLE_PARAM_EXERCISE_SECONDARY_HOMEPAGE_INFO, exerciseSecondaryHomePageInfo);
        ExerciseVideoFragment videoFragment = newFragment(getActivity(), ExerciseVideoFragment.class);
        videoFragment.setArguments(arg);
        showFragment(videoFragment);
    }

    /**
     * Takes the value 5 that the other action codes skip, so the values stay distinct.
     */
    protected static final int ACTION_GET_GIFT = 5;

    private void toGetGift() {
        loadData(ACTION_GET_GIFT, 2);
    }


    @Override
    public void onFriendsDataChange(Intent data) {
        // Reacts to intents by their friendAction extra, with each check a separate if. Pay
        // results reload through loadData and submits reload through loadDefaultData. A
        // profile-market jump closes the page, and PK card or coin changes only set a flag that
        // setVisibleToUser consumes when the page next becomes visible.
        if (data != null) {
            String action = data.getStringExtra(ActionConstants.friendAction);
            if ("com.cyvorio.rc.action_exercise_pay_success".equals(action) || "com.cyvorio.rc.action_web_pay_result".equals(action)) {
                loadData(ACTION_EXERCISE_PAY_SUCCESS, 2);
            }
            if (ActionConstants.exerciseJumpFromProfileMarket.equals(action)) {
                finish();
            }

            if (ActionConstants.exerciseRankRuleClickRedPoint.equals(action)) {
                mRankRedPoint.setVisibility(View.GONE);
            }

            if (ActionConstants.exerciseTaskStatusChange.equals(action)) {
                loadData(ACTION_TASK_STATUS_CHANGE, 2);
            }

            if (ActionConstants.exercisePkCardNumChange.equals(action) || ActionConstants.exerciseCoinNumChange.equals(action)) {
                isPkCardNumChanged = true;
            }

            if (ActionConstants.exerciseBookSelectChange.equals(action)) {
                loadData(ACTION_BOOK_SELECT_CHANGE,2);
            }

            if (ActionConstants.exerciseSubmit.equals(action) || ActionConstants.correctNotebookSubmit.equals(action)
                    || ActionConstants.exercisePkSubmit.equals(action)) {
                loadDefaultData(ACTION_EXERCISE_PAY_SUCCESS);
            }
        }
    }

    /**
     * Set by onFriendsDataChange and cleared by setVisibleToUser after it triggers one reload.
     */
    private boolean isPkCardNumChanged = false;

    private void handleMessage(Message msg) {
        // Receives the codes that WeakFragmentHandler does not handle itself; any code without a
        // case here is ignored.
        switch (msg.what) {
            case MAG_INTEGRAL_BUBBLE_DISMISS:
                mIntegralCountBubble.setVisibility(View.GONE);
                break;
            case MAG_PK_BUBBLE_DISMISS:
                mPkCountBubble.setVisibility(View.GONE);
                break;
            case MAG_PLAY_ACCOMPANY_ANIMATION:
                playAccompanyGiftAnimation();
                break;
            case MAG_COIN_BUBBLE_DISMISS:
                mCoinCountBubble.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Set to false whenever a dialog is shown here, and back to true when the page is hidden or a
     * pay button leaves the page.
     */
    private boolean isQuite = true;
    public static final String EXERCISE_SECONDARY_CORRECT_GUIDE_PARAM = "exercise_secondary_correct_guide_param";
    /**
     * True between the guide listener's onShown and onDismiss callbacks.
     */
    private boolean isGuideShow = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the correct guide is up, back is consumed and true is returned, so the page does
        // not close under the guide. Otherwise the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && isGuideShow) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
