/*
 * Runs one play session, chosen by the integer scene in its arguments. For scenes 10, 11 and 14 it
 * starts a loader child page, and that page's PlayListener hands the data back; every other scene
 * builds its request in onProcess and gets the reply in onGet or onFail. Each reply becomes a play
 * page inside a FrameLayout container, and that page's ResultCallback pushes integral, card and
 * progress totals to activity-level services before a result page is swapped in. mScene,
 * mCurrentFragment and mPendingFragments are shared by all these steps, and mScene can change
 * mid-session when a PK opponent is picked. Every finish() goes through checkEyeProtection, which
 * for scenes 1 and 2 can show a rest page and delay the real finish until its panel closes.
 */
package com.cyvorio.rc.modules.play;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.io.download.FileDownloader;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.AbilityResultInfo;
import com.cyvorio.rc.base.bean.ArenaPkResultInfo;
import com.cyvorio.rc.base.bean.ExamResultInfo;
import com.cyvorio.rc.base.bean.ExerciseResult;
import com.cyvorio.rc.base.bean.BookInfo;
import com.cyvorio.rc.base.bean.BookPassInfo;
import com.cyvorio.rc.base.bean.BookQuestionInfo;
import com.cyvorio.rc.base.bean.GameResult;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.HomeworkQuestionsInfo;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.base.bean.PassInfo;
import com.cyvorio.rc.base.bean.PhraseLevel;
import com.cyvorio.rc.base.bean.PhraseUserInfo;
import com.cyvorio.rc.base.bean.PkInfo;
import com.cyvorio.rc.base.bean.PkResult;
import com.cyvorio.rc.base.bean.QuestionAnalysisResult;
import com.cyvorio.rc.base.bean.SectionQuestions;
import com.cyvorio.rc.base.bean.SectionStatusInfo;
import com.cyvorio.rc.base.bean.UpgradeExamInfo;
import com.cyvorio.rc.base.bean.WipedWrongResult;
import com.cyvorio.rc.base.eye.EyeModeListener;
import com.cyvorio.rc.base.eye.EyeProtectionService;
import com.cyvorio.rc.base.eye.EyeTimerListener;
import com.cyvorio.rc.base.restore.RestoreService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.commons.core.update.UpdateService;
import com.cyvorio.rc.modules.EyeProtection.EyeProtectionFragment;
import com.cyvorio.rc.modules.EyeProtection.EyeProtectionManager;
import com.cyvorio.rc.modules.arena.ArenaPkFragment;
import com.cyvorio.rc.modules.arena.SearchPkOpponentFragment;
import com.cyvorio.rc.modules.arena.freepractice.FreePracticeFragment;
import com.cyvorio.rc.modules.arena.freepractice.FreePracticeGradeFragment;
import com.cyvorio.rc.modules.arena.freepractice.FreePracticeMissionFragment;
import com.cyvorio.rc.modules.arena.freepractice.PkPlayFragment;
import com.cyvorio.rc.modules.arena.freepractice.FreePracticeResultFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade.EraPageFragment;
import com.cyvorio.rc.modules.blockade.LevelUpgradeFragment;
import com.cyvorio.rc.modules.blockade.MissionListFragment;
import com.cyvorio.rc.modules.blockade.PkResultFragment;
import com.cyvorio.rc.modules.blockade.BlockadeCallbacks;
import com.cyvorio.rc.modules.blockade.ThroughResultFragment;
import com.cyvorio.rc.modules.blockade.cards.CardDataListener;
import com.cyvorio.rc.modules.blockade.cards.CardObservable;
import com.cyvorio.rc.modules.homework.HolidayHomeworkFragment;
import com.cyvorio.rc.modules.homework.HomeworkListFragment;
import com.cyvorio.rc.modules.homework.HomeworkRankFragment;
import com.cyvorio.rc.modules.homework.overview.HomeworkDetailFragment;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.idiom.IdiomGuessFragment;
import com.cyvorio.rc.modules.idiom.IdiomResultFragment;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.ability.AbilityLoadingFragment;
import com.cyvorio.rc.modules.play.ability.AbilityPlayFragment;
import com.cyvorio.rc.modules.play.ability.AbilityPlayResultFragment;
import com.cyvorio.rc.modules.play.answer.PlayPageFragment;
import com.cyvorio.rc.modules.play.science.ScienceDataFragment;
import com.cyvorio.rc.modules.play.science.ScienceQuestionFragment;
import com.cyvorio.rc.modules.reading.ReadingQuestionFragment;
import com.cyvorio.rc.modules.reading.ReadingResultFragment;
import com.cyvorio.rc.modules.sas.SasGradeListFragment;
import com.cyvorio.rc.modules.sas.SasInfoFragment;
import com.cyvorio.rc.modules.sas.SasHomeworkFragment;
import com.cyvorio.rc.modules.sas.SasResultFragment;
import com.cyvorio.rc.modules.sas.SasSelectGradeFragment;
import com.cyvorio.rc.modules.science.ScienceResultFragment;
import com.cyvorio.rc.modules.blockade2.BlockadeListFragment;
import com.cyvorio.rc.modules.blockade2.TrainingResultFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.wrongresult.WrongResultFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏场景加载及回调
 */
public class PlaySceneFragment extends BaseFragment<MainNavigationFragment> {
    private static final String TAG = PlaySceneFragment.class.getSimpleName();

    /**
     * Selects the session: createSceneFragment, onProcess, onGet, checkEyeProtection and
     * onDestroyImpl all branch on it. It comes from "bundle_args_scene" and is 0 when that key is
     * absent; 0 matches no case and falls to the base class's onProcess. The opponent pick in
     * showPkLevel rewrites it to 1 before reloading.
     */
    private int mScene = 0;
    /**
     * Static, so the flag outlives this page. handleLoadFailure sets it when the server's raw
     * result equals "20073", and nothing in this class sets it back to false.
     */
    public static boolean sTokenExpired = false;

    /**
     * Holds the loader page created for scenes 10, 11 and 14. A null value here is what makes
     * onViewCreatedImpl load data through onProcess instead.
     */
    private PlayPageFragment mContentFragment;
    /**
     * The child page on top of the container. onKeyDown forwards keys to it, and mEyeCallback
     * checks whether it is a rest page. switchChildFragment updates it on every commit, and
     * several show methods also assign it before the page is committed.
     */
    private BaseFragment<?> mCurrentFragment;
    /**
     * Pages left underneath when a page is added with hasLoadingView true. They stay attached
     * until restoreFragmentStack removes each one and empties the list.
     */
    private List<BaseFragment<?>> mPendingFragments = new ArrayList<>();

    /**
     * Activity-level services looked up by name in onCreateImpl. The play callbacks write result
     * totals into them: integral card data, coin bonus, study cards and manual progress.
     * mAudioService gets onBackPressed when a result arrives and onResume before a reload.
     */
    private CommonView mAudioService;
    private RestoreService mRestoreService;
    private CardObservable mIntegralService;
    private StudyCardView mCardService;
    private ProgressView mManualService;
    private EyeProtectionService mEyeService;

    /**
     * Read from the arguments only in scene 15. It supplies the book id for the question URL and
     * is passed on to the reading result page.
     */
    private BookInfo mBookInfo;
    /**
     * Read from the arguments only in scene 8. The levelPhrases entry at index level gives the seq
     * used in the phrase URL and the reserved value that picks the dialog text, so level must be a
     * valid index for both onProcess and showPowerDialog.
     */
    private PhraseLevel mIdiomInfo;
    private String mSectionId;
    private String mSectionName;
    private String mBookId;
    private String mHomeworkId;
    /**
     * True when hasRequiredPermission returned true. In that case no view is built, no listener is
     * registered, onViewCreatedImpl does nothing and finish() skips the eye-protection check.
     */
    private boolean mFinishImmediately = false;
    private boolean mHandled = false;
    /**
     * Index read from "bundle_args_gmc_index". showSonyMission copies it into the arguments of
     * both the play page and the result page.
     */
    private int mGmcIndex;
    /**
     * The PK fields come from the arguments and are sent in the scene 1 POST body and the scene 13
     * URL. The opponent pick in showPkLevel overwrites the student id, integral and rank (and
     * mSectionId) from a rank item, but mPkGameEra keeps its earlier value.
     */
    private String mPkStudentId;
    /**
     * An int, so scene 13 turns it into text by concatenating it with "". For example, 15 becomes
     * "15", and an absent argument becomes "0".
     */
    private int mPkAddIntegral;
    private String mPkRank;
    private String mPkGameEra;
    private String mHomeworkType;
    /**
     * Optional, and every call site checks it for null. It receives mScene when a play page is
     * cancelled, when a load fails, or when a reply carries no questions.
     */
    private OnSceneFinishListener mExitListener;
    /**
     * Unlike mExitListener, this is called without a null check, from the free practice result
     * page's onFailure in showArenaResult. A caller using scene 13 therefore has to set it first.
     */
    private OnBackListener mSwitchListener;

    /**
     * finish() hands this to checkEyeProtection. False means no rest page was shown, so the base
     * finish runs at once. True means a rest page is up, and finishing waits for
     * mPanelCloseListener.
     */
    EyeModeListener mFinishCallback = new EyeModeListener() {
        @Override
        public void onEnabledChanged(boolean enabled) {
            if (!enabled) {
                PlaySceneFragment.super.finish();
            }
        }
    };

    /**
     * Given to each rest page that checkEyeProtection creates. When that panel closes it calls the
     * base finish directly, so closing the rest page does not pass through the eye check a second
     * time.
     */
    private HSlidingPaneLayout.PanelSlideListener mPanelCloseListener = new HSlidingPaneLayout.SimplePanelSlideListener() {
        @Override
        public void onPanelClosed(View panel) {
            PlaySceneFragment.super.finish();
        }
    };

    /**
     * Listener for the loader pages. The response is cast by scene: 10 to HomeworkQuestionsInfo,
     * 11 to PkInfo and 14 to SectionQuestions. Any other scene leaves the data unused.
     */
    private PlayPageFragment.PlayListener mHomeworkCallback = new PlayPageFragment.PlayListener() {
        @Override
        public void onDataLoaded(DataResponse result) {
            if (mScene == 10) {
                showPlayHomework((HomeworkQuestionsInfo) result);
            } else if (mScene == 11) {
                showArenaChallenge((PkInfo) result);
            } else if (mScene == 14) {
                SectionQuestions questionInfo = (SectionQuestions) result;
                // A null reply, a null list or an empty list counts as a failure. For example, a
                // SectionQuestions with zero questions goes to onDataFailed, and handleLoadFailure
                // then chooses its message from connectivity and the raw result.
                if (questionInfo != null && questionInfo.questions != null && !questionInfo.questions.isEmpty()) {
                    showScienceQuestion(questionInfo);
                } else {
                    onDataFailed(questionInfo);
                }
            }
        }

        @Override
        public void onDataFailed(DataResponse result) {
            handleLoadFailure(result);
        }

        @Override
        public void onExit() {
            // Goes through this class's finish(), so the eye-protection check still applies when a
            // loader page exits.
            finish();
        }
    };

    /**
     * Makes the page non-slideable, title-less, bottom-to-top and touch-disabled, then resolves
     * the services by name. They must be resolved here because onCreateViewImpl registers
     * listeners on mIntegralService and mEyeService right afterwards.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        setAnimationType(AnimationType.BOTTOM_TO_TOP);
        setDisableTouch();
        mIntegralService = (CardObservable) getActivity().getSystemService("com.cyvorio.wb_integral");
        mAudioService = (CommonView) getActivity().getSystemService("srv_bg_audio");
        mRestoreService = (RestoreService) getActivity().getSystemService("com.cyvorio.rc.service_questionRestore");
        mCardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        mManualService = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
        mEyeService = (EyeProtectionService) getSystemService("com.cyvorio.eye");
    }

    /**
     * The arguments must be read first because hasRequiredPermission branches on mScene. When that
     * check says to finish now, no view is returned and no listener is registered. Otherwise both
     * listeners are added and an empty, transparent container is returned.
     */
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        initArguments();
        mFinishImmediately = hasRequiredPermission();
        if (mFinishImmediately) {
            finish();
            return null;
        } else {
            mIntegralService.getListenerManager().addListener(mIntegralCallback);
            mEyeService.getListeners().addTimerListener(mEyeCallback);
            FrameLayout contentView = new FrameLayout(getActivity());
            // switchChildFragment adds or replaces children in the view that has this id, so the
            // container must carry it. A background color of 0 makes it fully transparent.
            contentView.setId(com.cyvorio.exercise.R.id.fl_id_empty);
            contentView.setBackgroundColor(0);
            return contentView;
        }
    }

    private void initArguments() {
        // Every key is read whatever the scene. A missing string gives null and a missing int
        // gives 0, so mPkAddIntegral is 0 when no PK is involved.
        mScene = getArguments().getInt("bundle_args_scene");
        mHomeworkId = getArguments().getString("bundle_args_homeworkId");
        mSectionId = getArguments().getString("bundle_args_sectionId");
        mBookId = getArguments().getString("bundle_args_bookId");
        mSectionName = getArguments().getString("bundle_args_sectionName");
        mPkStudentId = getArguments().getString("bundle_args_pk_studentId");
        mPkAddIntegral = getArguments().getInt("bundle_args_pk_addIntegral");
        mPkRank = getArguments().getString("bundle_args_pk_rank");
        mPkGameEra = getArguments().getString("bundle_args_pk_gameEra");
        mGmcIndex = getArguments().getInt("bundle_args_gmc_index");
        mHomeworkType = getArguments().getString("bundle_args_homework_type");
        // The serializable payloads are read only for the scenes that use them: the book for scene
        // 15 and the phrase level for scene 8.
        if (mScene == 15) {
            mBookInfo = (BookInfo) getArguments().getSerializable("bundle_args_book_info");
        }
        if (mScene == 8) {
            mIdiomInfo = (PhraseLevel) getArguments().getSerializable("bundle_args_idiom_info");
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (!mFinishImmediately) {
            // Scenes 10, 11 and 14 get a loader child that reports through mHomeworkCallback.
            // Every other scene shows the default loading view and starts the base class load,
            // whose request onProcess builds for the current mScene.
            mContentFragment = createSceneFragment();
            if (mContentFragment != null) {
                mContentFragment.setListener(mHomeworkCallback);
                showChildFragment(mContentFragment);
            } else {
                getUIFragmentHelper().getLoadingViewWidget().showDefaultLoading();
                loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        }
    }

    @Override
    public void onDestroyViewImpl() {
        // Removes the two listeners added in onCreateViewImpl, so the integral and eye services
        // stop calling into this page once its view is gone.
        super.onDestroyViewImpl();
        mIntegralService.getListenerManager().removeListener(mIntegralCallback);
        mEyeService.getListeners().removeTimerListener(mEyeCallback);
    }

    /**
     * Each loader receives this page's own argument bundle and no animation. Scenes other than 10,
     * 11 and 14 get null.
     */
    private PlayPageFragment createSceneFragment() {
        PlayPageFragment fragment = null;
        if (mScene == 10) {
            AbilityLoadingFragment loadingFragment = BaseFragment.newFragment(getActivity(), AbilityLoadingFragment.class);
            loadingFragment.setAnimationType(AnimationType.ANIM_NONE);
            fragment = loadingFragment;
            loadingFragment.setArguments(getArguments());
        } else if (mScene == 11) {
            SearchPkOpponentFragment pkFragment = BaseFragment.newFragment(getActivity(), SearchPkOpponentFragment.class);
            fragment = pkFragment;
            pkFragment.setArguments(getArguments());
            pkFragment.setAnimationType(AnimationType.ANIM_NONE);
        } else if (mScene == 14) {
            ScienceDataFragment dataFragment = BaseFragment.newFragment(getActivity(), ScienceDataFragment.class);
            fragment = dataFragment;
            dataFragment.setArguments(getArguments());
            dataFragment.setAnimationType(AnimationType.ANIM_NONE);
        }
        return fragment;
    }

    @Override
    public void onPreAction(int type, int flags) {
        super.onPreAction(type, flags);
        // Makes the loading view transparent each time a load starts. Scene 6 also calls
        // showContent at this point.
        getLoadingView().setBackgroundColor(0);
        if (mScene == 6) {
            showContent();
        }
    }

    /**
     * Builds and runs the request for mScene and returns the parsed reply. Scenes 1, 2, 4, 5, 6,
     * 7, 12 and 13 parse into HomeworkDetail2, which onGet checks for questions. Scenes 8, 15 and
     * 16 to 18 use their own types, and unknown scenes go to the base class.
     */
    @Override
    public DataResponse onProcess(final int type, final int flag, Object... params) {
        String url;
        switch (mScene) {
            case 1:
                // Class PK sessions fetch the finished result with a GET on mHomeworkId. Other
                // scene 1 sessions POST the common parameters plus section, opponent student,
                // integral, rank and era.
                if (isFromClassPk()) {
                    url = ApiUrls.getClassPkResultUrl(mHomeworkId);
                    return new RequestBuilder<HomeworkDetail2>().get(url, new HomeworkDetail2(), -1);
                }
                url = ApiUrls.getPkUrl();
                try {
                    JSONObject body = ApiUrls.buildCommonParams();
                    body.put("sectionID", mSectionId);
                    body.put("studentID", mPkStudentId);
                    body.put("addIntegral", mPkAddIntegral);
                    body.put("pkRank", mPkRank);
                    body.put("gameEra", mPkGameEra);
                    return new RequestBuilder<HomeworkDetail2>().post(url, null, body.toString(), new HomeworkDetail2());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // The origin argument picks the source: class PK by homework id, wrong-question
                // review from a fixed URL, and otherwise the section's questions.
                if (isFromClassPk()) {
                    url = ApiUrls.getClassPkLevelUrl(mHomeworkId);
                } else if (isFromWrong()) {
                    url = ApiUrls.getWrongQuestionInfoUrl();
                } else {
                    url = ApiUrls.getQuestionsUrl(mSectionId);
                }
                return new RequestBuilder<HomeworkDetail2>().get(url, new HomeworkDetail2(), -1);
            case 4:
                url = ApiUrls.getGradeLevelUrl(mSectionId);
                return new RequestBuilder<HomeworkDetail2>().get(url, new HomeworkDetail2(), -1);
            case 5:
                url = ApiUrls.getSonyMissionUrl(mSectionId);
                return new RequestBuilder<HomeworkDetail2>().get(url, new HomeworkDetail2(), -1);
            case 6:
                // The round comes from SasInfoFragment's shared counter: round 1 sends reset 0,
                // and round 2 or later sends 1.
                boolean reset = (SasInfoFragment.getCurrentRound() > 1);
                url = ApiUrls.getAdaptCheckpointQuestionsUrl(mSectionId, mHomeworkType, reset ? 1 : 0);
                return new RequestBuilder<HomeworkDetail2>().get(url, new HomeworkDetail2(), -1);
            case 7:
                // Requires a HomeData under "bundle_args_online_grade". Its selected grade is the
                // only input to this URL.
                url = ApiUrls.getEvaluationQuestionsUrl(((HomeData) getArguments().getSerializable("bundle_args_online_grade")).selectedGrade.grade);
                return new RequestBuilder<HomeworkDetail2>().get(url, new HomeworkDetail2(), -1);
            case 8:
                // The current level's seq comes from levelPhrases at index level; for example,
                // level 2 reads the third entry.
                url = ApiUrls.getPhraseInfoUrl(mIdiomInfo.packageId, mIdiomInfo.levelPhrases.get(mIdiomInfo.level).seq);
                PhraseUserInfo phraseUserInfo = new RequestBuilder<PhraseUserInfo>().get(url, new PhraseUserInfo(), -1L);
                // The reply is returned whether or not the audio step runs. The audio file path is
                // the audio cache dir joined with the audio URL string, and a download is
                // requested only when that file does not exist yet.
                if (phraseUserInfo != null && phraseUserInfo.phraseInfo != null && phraseUserInfo.phraseInfo.phraseAudioUrl != null) {
                    File audioFile = new File(StorageUtils.getAudioCacheDir(), phraseUserInfo.phraseInfo.phraseAudioUrl);
                    if (!audioFile.exists()) {
                        FileDownloader.download(phraseUserInfo.phraseInfo.phraseAudioUrl, audioFile.getAbsolutePath(), null);
                    }
                }
                return phraseUserInfo;
            case 12:
                break;
            case 13:
                url = ApiUrls.getArenaPkQuestionsUrl(mSectionId, mPkStudentId, "" + mPkAddIntegral, mPkRank, mPkGameEra);
                return new RequestBuilder<HomeworkDetail2>().get(url, new HomeworkDetail2(), -1);
            case 15:
                url = ApiUrls.getBookQuestionUrl(mBookInfo.bookId, mSectionId);
                return new RequestBuilder<BookQuestionInfo>().get(url, new BookQuestionInfo(), -1);
            case 16:
                url = ApiUrls.getEnterExamUrl();
                return new RequestBuilder<UpgradeExamInfo>().get(url, new UpgradeExamInfo(), -1);
            case 17:
                url = ApiUrls.getExitExamUrl();
                return new RequestBuilder<UpgradeExamInfo>().get(url, new UpgradeExamInfo(), -1);
            case 18:
                url = ApiUrls.getTextbookExamUrl(mBookId, mSectionId);
                return new RequestBuilder<UpgradeExamInfo>().get(url, new UpgradeExamInfo(), -1);
            default:
                return super.onProcess(type, flag, params);
        }
        // 场景 12，以及场景 1 的请求参数组装失败时
        return new RequestBuilder<HomeworkDetail2>().get(ApiUrls.getArenaLevelUrl(mSectionId), new HomeworkDetail2(), -1);
    }

    /**
     * Returns true, which makes the page finish at once, only for scenes 1, 2, 4, 5, 6, 10, 11, 12
     * and 13, and only when checkQuestionBankUpdate(activity, 1) returns true. For example, scene
     * 2 with a true check gives true, scene 2 with a false check gives false, and scene 8 always
     * gives false.
     */
    private boolean hasRequiredPermission() {
        boolean finishNow = true;
        switch (mScene) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 10:
            case 11:
            case 12:
            case 13:
                if (AppUtils.checkQuestionBankUpdate(getActivity(), 1)) {
                    break;
                }
                // 检查未通过时落入 default
            default:
                finishNow = false;
                break;
        }
        return finishNow;
    }

    /**
     * Runs the base handler, then turns the reply into a play page by scene. Scenes 8 and 15 have
     * their own reply types, and the rest share the HomeworkDetail2 path below.
     */
    @Override
    public void onGet(int type, int flag, DataResponse result, Object... params) {
        super.onGet(type, flag, result, params);
        if (mScene == 8) {
            showIdiomLevel((PhraseUserInfo) result);
        } else if (mScene == 15) {
            showBookResult((BookQuestionInfo) result);
        } else if (mScene == 16
                || mScene == 17
                || mScene == 18) {
            UpgradeExamInfo upgradeExamInfo = (UpgradeExamInfo) result;
        } else {
            HomeworkDetail2 homeworkInfo = null;
            // Only HomeworkDetail2 replies are checked. One with no questions shows a toast,
            // informs the exit listener and finishes before any page is built, so each show method
            // below gets at least one question whenever the reply is a HomeworkDetail2.
            if (result instanceof HomeworkDetail2) {
                homeworkInfo = (HomeworkDetail2) result;
                if (homeworkInfo == null || homeworkInfo.questions == null || homeworkInfo.questions.isEmpty()) {
                    ToastUtil.showToast(getActivity(), "获取数据失败");
                    if (mExitListener != null) {
                        mExitListener.onSceneFinished(mScene);
                    }
                    finish();
                    return;
                }
            }
            // Scenes 10, 11 and 14 are not listed here because their data arrives through
            // mHomeworkCallback instead.
            switch (mScene) {
                case 1:
                    showPkResult(homeworkInfo);
                    break;
                case 2:
                    showPkLevel(homeworkInfo);
                    break;
                case 4:
                    showGradeLevel(homeworkInfo);
                    break;
                case 5:
                    showSonyMission(homeworkInfo);
                    break;
                case 6:
                    showSasExercise(homeworkInfo);
                    break;
                case 7:
                    showSasMission(homeworkInfo);
                    break;
                case 12:
                    showArenaPkLevel(homeworkInfo);
                    break;
                case 13:
                    showArenaResult(homeworkInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Base-class load failures share handleLoadFailure with the loader pages' onDataFailed.
     */
    @Override
    public void onFail(int type, int flag, DataResponse result, Object... params) {
        super.onFail(type, flag, result, params);
        handleLoadFailure(result);
    }

    /**
     * Informs the exit listener first, then takes one message path, and each path ends in
     * finish(). No network gives the offline toast. A non-empty raw result gives either the update
     * check (for "20073") or ErrorCodeMapper's hint built from the code and description. Anything
     * else, such as a null result while the network is up, gives the generic toast.
     */
    private void handleLoadFailure(DataResponse result) {
        if (mExitListener != null) {
            mExitListener.onSceneFinished(mScene);
        }
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            ToastUtil.showToast(getActivity(), "暂无网络请稍后再试!");
            finish();
        } else if (result != null && !TextUtils.isEmpty(result.getRawResult())) {
            // For this raw result no toast appears: the static flag is set, and the update service
            // is asked for a check with true and no callback.
            if (TextUtils.equals("20073", result.getRawResult())) {
                sTokenExpired = true;
                UpdateService updateService = (UpdateService) getSystemService("com.cyvorio.wb_update");
                updateService.checkUpdate(true, null);
            } else {
                String errorMsg = ErrorCodeMapper.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                ToastUtil.showToast(getActivity(), errorMsg);
            }
            finish();
        } else {
            ToastUtil.showToast(getActivity(), "获取数据失败!");
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While loading, every key is consumed and reaches neither the children nor the base.
        // Afterwards keys go to the current child, or to the base when no child is set.
        if (isLoading()) {
            return true;
        }
        if (mCurrentFragment == null) {
            return super.onKeyDown(keyCode, event);
        }
        return mCurrentFragment.onKeyDown(keyCode, event);
    }

    /**
     * Scene 14: the question page is added on top of the loader instead of replacing it. The
     * loader is kept in mPendingFragments until onCancel calls restoreFragmentStack. The commit is
     * scheduled rather than run at once, so the listener set after switchChildFragment is still in
     * place before the page attaches.
     */
    private void showScienceQuestion(final SectionQuestions questionInfo) {
        getUIFragmentHelper().stopSound();
        Bundle args = new Bundle(getArguments());
        args.putSerializable("bundle_args_homework_info", questionInfo);
        ScienceQuestionFragment fragment = BaseFragment.newFragment(getActivity(), ScienceQuestionFragment.class);
        fragment.setAnimationType(AnimationType.ANIM_NONE);
        fragment.setArguments(args);
        switchChildFragment(fragment, true);
        fragment.setPlayListener(new ResultCallback<QuestionAnalysisResult>() {
            @Override
            public void onCancel() {
                if (mExitListener != null) {
                    mExitListener.onSceneFinished(mScene);
                }
                restoreFragmentStack();
            }

            @Override
            public void onResult(QuestionAnalysisResult result) {
                // Notifies the audio service and stops sound, then replaces the container with the
                // result page. The replace also removes the loader that was kept underneath.
                mAudioService.onBackPressed();
                getUIFragmentHelper().stopSound();
                Bundle args = new Bundle(getArguments());
                args.putSerializable("bundle_args_result_info", result);
                args.putSerializable("bundle_args_science_question_info", questionInfo);
                ScienceResultFragment fragment = BaseFragment.newFragment(getActivity(), ScienceResultFragment.class);
                fragment.setArguments(args);
                fragment.setAnimationType(AnimationType.ANIM_NONE);
                fragment.setParent(getActivity(), PlaySceneFragment.this);
                fragment.setResultListener(new ScienceResultFragment.ResultCloseListener() {

                    @Override
                    public void onClose() {
                        finish();
                    }
                });
                showChildFragment(fragment);
            }

            @Override
            public void onFail() {
                finish();
            }
        });
    }

    /**
     * Scene 15: the reading page replaces the container, so nothing is kept below it. Cancel only
     * informs the exit listener and does not finish, while onFail finishes.
     */
    private void showBookResult(BookQuestionInfo bookQuestionInfo) {
        getUIFragmentHelper().stopSound();
        Bundle args = new Bundle(getArguments());
        args.putSerializable("bundle_args_result_info", bookQuestionInfo);
        ReadingQuestionFragment fragment = BaseFragment.newFragment(getActivity(), ReadingQuestionFragment.class);
        fragment.setAnimationType(AnimationType.ANIM_NONE);
        fragment.setArguments(args);
        switchChildFragment(fragment, false);
        fragment.setPlayListener(new ResultCallback<BookPassInfo>() {

            @Override
            public void onFail() {
                finish();
            }

            @Override
            public void onCancel() {
                if (mExitListener != null) {
                    mExitListener.onSceneFinished(mScene);
                }
            }

            @Override
            public void onResult(BookPassInfo result) {
                mAudioService.onBackPressed();
                getUIFragmentHelper().stopSound();
                Bundle args = new Bundle(getArguments());
                args.putSerializable("bundle_args_result_info", result);
                // The book from the arguments goes along with the pass result, so the reading
                // result page receives both.
                args.putSerializable("bundle_args_book_info", mBookInfo);
                ReadingResultFragment fragment = BaseFragment.newFragment(getActivity(), ReadingResultFragment.class);
                fragment.setAnimationType(AnimationType.ANIM_NONE);
                fragment.setArguments(args);
                fragment.setParent(getActivity(), PlaySceneFragment.this);
                fragment.setOnFinishListener(new ReadingResultFragment.OnFinishListener() {

                    @Override
                    public void onFinish() {
                        finish();
                    }
                });
                showChildFragment(fragment);
            }

        });

    }

    /**
     * Scene 10: the listener is set before the page is added on top of the loader. In the result
     * page's slide panel, opening removes the kept loader through restoreFragmentStack, and
     * closing finishes the scene.
     */
    private void showPlayHomework(HomeworkQuestionsInfo questionsInfo) {
        getUIFragmentHelper().stopSound();
        Bundle args = new Bundle(getArguments());
        args.putSerializable("bundle_args_homework_info", questionsInfo);
        AbilityPlayFragment tempFragment = BaseFragment.newFragment(getActivity(), AbilityPlayFragment.class);
        tempFragment.setArguments(args);
        tempFragment.setAnimationType(AnimationType.ANIM_NONE);
        tempFragment.setPlayListener(new ResultCallback<AbilityResultInfo>() {
            @Override
            public void onCancel() {
                if (mExitListener != null) {
                    mExitListener.onSceneFinished(mScene);
                }
                restoreFragmentStack();
            }

            @Override
            public void onResult(AbilityResultInfo result) {
                mAudioService.onBackPressed();
                Bundle args = new Bundle(getArguments());
                args.putSerializable("bundle_args_result_info", result);
                AbilityPlayResultFragment fragment = BaseFragment.newFragment(getActivity(), AbilityPlayResultFragment.class);
                fragment.setArguments(args);
                fragment.setAnimationType(AnimationType.ANIM_NONE);
                fragment.setParent(getActivity(), PlaySceneFragment.this);
                fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {

                    }

                    @Override
                    public void onPanelOpened(View panel) {
                        restoreFragmentStack();
                    }

                    @Override
                    public void onPanelClosed(View panel) {
                        finish();
                    }
                });
                showChildFragment(fragment);
            }

            @Override
            public void onFail() {
                finish();
            }
        });
        switchChildFragment(tempFragment, true);
    }

    /**
     * Scene 4: the single-question play page replaces the container. Cancel only informs the exit
     * listener.
     */
    private void showGradeLevel(final HomeworkDetail2 homeworkInfo) {
        AnalyticsUtils.trackEventName("b_aoshu_grade_level");
        Bundle args = new Bundle(getArguments());
        args.putSerializable("bundle_args_homework_info", homeworkInfo);
        PlaySingleQuestionFragment fragment = BaseFragment.newFragment(getActivity(), PlaySingleQuestionFragment.class);
        fragment.setArguments(args);
        fragment.setAnimationType(AnimationType.BOTTOM_TO_TOP);
        mCurrentFragment = fragment;
        fragment.setPlayListener(new ResultCallback<GameResult>() {
            @Override
            public void onCancel() {
                if (mExitListener != null) {
                    mExitListener.onSceneFinished(mScene);
                }
            }

            @Override
            public void onResult(GameResult result) {
                mAudioService.onBackPressed();
                // The result totals are pushed before the result page is built. Integral data goes
                // to the listener manager that mIntegralCallback is registered on, coins go to the
                // card service, and manual progress goes to the progress service.
                mIntegralService.getListenerManager().notifyCardDataChanged(result.totalIntegral, 0, result.level, result.levelName, result.integralLevel);
                mCardService.setCardBonus(result.totalCoins);
                mManualService.setProgress(result.totalManual);
                Bundle args = new Bundle(getArguments());
                args.putSerializable("bundle_args_result_info", result);
                args.putString("bundle_args_sectionId", mSectionId);
                args.putSerializable("bundle_args_homework_info", homeworkInfo);
                // Replay resumes background audio and reloads through onProcess, which for scene 4
                // fetches the same section again. Finishing goes through the eye check.
                mCurrentFragment = BaseFragment.newFragment(getActivity(), TrainingResultFragment.class);
                mCurrentFragment.setArguments(args);
                ((TrainingResultFragment) mCurrentFragment).setResultListener(new TrainingResultFragment.ResultListener() {
                    @Override
                    public void onReplay(HomeworkDetail2 homeworkInfo) {
                        mAudioService.onResume();
                        loadDefaultData(UPDATE_TYPE_DEFAULT);
                    }

                    @Override
                    public void onFinished() {
                        finish();
                    }
                });
                showChildFragment(mCurrentFragment);
            }

            @Override
            public void onFail() {
                getUIFragmentHelper().stopSound();
                finish();
            }
        });
        showChildFragment(fragment);
    }

    /**
     * Scene 2: after the mission-change broadcast and the integral update, the wrong-question
     * origin leads to WrongResultFragment and any other origin leads to ThroughResultFragment.
     */
    private void showPkLevel(HomeworkDetail2 homeworkInfo) {
        AnalyticsUtils.trackEventName("b_pk_level");
        Bundle args = new Bundle(getArguments());
        args.putSerializable("bundle_args_homework_info", homeworkInfo);
        PlayThroughFragment2 fragment = BaseFragment.newFragment(getActivity(), PlayThroughFragment2.class);
        fragment.setArguments(args);
        fragment.setAnimationType(AnimationType.BOTTOM_TO_TOP);
        mCurrentFragment = fragment;
        fragment.setPlayListener(new ResultCallback<WipedWrongResult>() {
            @Override
            public void onCancel() {
                if (mExitListener != null) {
                    mExitListener.onSceneFinished(mScene);
                }
            }

            @Override
            public void onResult(WipedWrongResult result) {
                mAudioService.onBackPressed();
                BroadcastActions.notifyMissionChange(PlaySceneFragment.this);
                getUIFragmentHelper().stopSound();
                mIntegralService.getListenerManager().notifyCardDataChanged(result.userIntegral, 0, result.gradeId, result.gradeName, result.integralLevel);
                if (isFromWrong()) {
                    // Friends are told the wrong count changed before the result page appears.
                    // Retry stores the new homework id and reloads scene 2.
                    getUIFragmentHelper().notifyFriends(BroadcastActions.wrongCountChangeAction, null);
                    Bundle args = new Bundle(getArguments());
                    args.putSerializable("bundle_args_result_info", result);
                    //错题复练
                    mCurrentFragment = BaseFragment.newFragment(getActivity(), WrongResultFragment.class);
                    mCurrentFragment.setArguments(args);
                    ((WrongResultFragment) mCurrentFragment).setCallback(new WrongResultFragment.Callback2() {
                        @Override
                        public void onRetry(String homeworkId) {
                            mHomeworkId = homeworkId;
                            loadDefaultData(UPDATE_TYPE_DEFAULT);
                        }

                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
                    showChildFragment(mCurrentFragment);
                } else {
                    //闯关
                    Bundle args = new Bundle(getArguments());
                    args.putSerializable("bundle_args_result_info", result);
                    mCurrentFragment = (ThroughResultFragment) Fragment.instantiate(getActivity(), ThroughResultFragment.class.getName(), args);
                    ((ThroughResultFragment) mCurrentFragment).setResultListener(new ThroughResultFragment.ResultListener() {

                        @Override
                        public void onPkSelected(HomeworkRankInfo.RankItem rankItem) {
                            // Without network the pick is refused before any field changes, so the
                            // current scene stays as it was.
                            if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
                                getUIFragmentHelper().showNetworkError();
                                return;
                            }
                            // Switches this same page to scene 1. The rank item replaces the PK
                            // fields, and the opponent's photo and name go into this page's
                            // arguments, which later pages copy. The reload then runs the scene 1
                            // request, and the eye check now applies as scene 1.
                            mSectionId = rankItem.sectionId;
                            mPkStudentId = rankItem.studentId;
                            mPkAddIntegral = rankItem.pkAddIntegral;
                            mPkRank = rankItem.rank;
                            getArguments().putString("bundle_args_pk_other_headPhoto", rankItem.headPhoto);
                            getArguments().putString("bundle_args_pk_other_userName", rankItem.userName);
                            mScene = 1;
                            loadDefaultData(UPDATE_TYPE_DEFAULT);
                        }

                        @Override
                        public void onContinue() {
                            finish();
                        }
                    });
                    showChildFragment(mCurrentFragment);
                }
            }

            @Override
            public void onFail() {
                getUIFragmentHelper().stopSound();
                finish();
            }
        });
        showChildFragment(fragment);
    }

    /**
     * Scene 12 uses the free practice play and result pages. It handles the same WipedWrongResult
     * shape as scene 2, with the differences below.
     */
    private void showArenaPkLevel(HomeworkDetail2 homeworkInfo) {
        AnalyticsUtils.trackEventName("b_pk_level");
        Bundle args = new Bundle(getArguments());
        args.putSerializable("bundle_args_homework_info", homeworkInfo);
        com.cyvorio.rc.modules.arena.freepractice.PlayThroughFragment fragment = BaseFragment.newFragment(getActivity(), com.cyvorio.rc.modules.arena.freepractice.PlayThroughFragment.class);
        fragment.setArguments(args);
        fragment.setAnimationType(AnimationType.BOTTOM_TO_TOP);
        mCurrentFragment = fragment;
        fragment.setPlayListener(new ResultCallback<WipedWrongResult>() {
            @Override
            public void onCancel() {
                if (mExitListener != null) {
                    mExitListener.onSceneFinished(mScene);
                }
            }

            @Override
            public void onResult(WipedWrongResult result) {
                mAudioService.onBackPressed();
                BroadcastActions.notifyMissionChange(PlaySceneFragment.this);
                getUIFragmentHelper().stopSound();
                // Reports the sum of user and added integral; for example, userIntegral 120 and
                // addIntegral 15 give 135. The other scenes report userIntegral alone.
                mIntegralService.getListenerManager().notifyCardDataChanged(result.userIntegral + result.addIntegral, 0, result.gradeId, result.gradeName, result.integralLevel);
                if (isFromWrong()) {
                    getUIFragmentHelper().notifyFriends(BroadcastActions.wrongCountChangeAction, null);
                    Bundle args = new Bundle(getArguments());
                    args.putSerializable("bundle_args_result_info", result);
                    mCurrentFragment = BaseFragment.newFragment(getActivity(), WrongResultFragment.class);
                    mCurrentFragment.setArguments(args);
                    ((WrongResultFragment) mCurrentFragment).setCallback(new WrongResultFragment.Callback2() {
                        @Override
                        public void onRetry(String homeworkId) {
                            mHomeworkId = homeworkId;
                            loadDefaultData(UPDATE_TYPE_DEFAULT);
                        }

                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
                    showChildFragment(mCurrentFragment);
                } else {
                    Bundle args = new Bundle(getArguments());
                    args.putSerializable("bundle_args_result_info", result);
                    // The free practice result page gets a section record built from mSectionId
                    // and mSectionName under the key "secionInfo", plus the era under "gameEra".
                    SectionStatusInfo.SectionRecord sectionItem = new SectionStatusInfo.SectionRecord();
                    sectionItem.courseSectionId = mSectionId;
                    sectionItem.sectionName = mSectionName;
                    args.putSerializable("secionInfo", sectionItem);
                    args.putString("gameEra", mPkGameEra);
                    mCurrentFragment = (com.cyvorio.rc.modules.arena.freepractice.ThroughResultFragment) Fragment.instantiate(getActivity(), com.cyvorio.rc.modules.arena.freepractice.ThroughResultFragment.class.getName(), args);
                    ((com.cyvorio.rc.modules.arena.freepractice.ThroughResultFragment) mCurrentFragment).setCloseListener(new com.cyvorio.rc.modules.arena.freepractice.ThroughResultFragment.CloseListener() {
                        @Override
                        public void onClose() {
                            finish();
                        }
                    });
                    showChildFragment(mCurrentFragment);
                }
            }

            @Override
            public void onFail() {
                getUIFragmentHelper().stopSound();
                finish();
            }
        });
        showChildFragment(fragment);
    }

    /**
     * Scene 1: the PK play page. Its result page finishes on onSuccess and does nothing on
     * onFailure.
     */
    private void showPkResult(HomeworkDetail2 homeworkInfo) {
        AnalyticsUtils.trackEventName("b_pk_result");
        Bundle args = new Bundle(getArguments());
        args.putSerializable("bundle_args_homework_info", homeworkInfo);
        PlayPkFragment fragment = PlayPkFragment.newFragment(getActivity(), PlayPkFragment.class);
        fragment.setArguments(args);
        fragment.setAnimationType(AnimationType.BOTTOM_TO_TOP);
        mCurrentFragment = fragment;
        fragment.setPlayListener(new ResultCallback<PkResult>() {
            @Override
            public void onFail() {
                getUIFragmentHelper().stopSound();
                finish();
            }

            @Override
            public void onCancel() {
                if (mExitListener != null) {
                    mExitListener.onSceneFinished(mScene);
                }
            }

            @Override
            public void onResult(PkResult result) {
                mAudioService.onBackPressed();
                getUIFragmentHelper().stopSound();
                BroadcastActions.notifyMissionChange(PlaySceneFragment.this);
                mIntegralService.getListenerManager().notifyCardDataChanged(result.userIntegral, 0, result.gradeId, result.gradeName, result.integralLevel);
                Bundle args = new Bundle(getArguments());
                args.putSerializable("bundle_args_result_info", result);
                PkResultFragment resultFragment = (PkResultFragment) Fragment.instantiate(getActivity(), PkResultFragment.class.getName(), args);
                mCurrentFragment = resultFragment;
                resultFragment.setResultListener(new BlockadeCallbacks.Callback2<PkResult>() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess() {
                        finish();
                    }
                });
                showChildFragment(resultFragment);
            }
        });
        showChildFragment(fragment);
    }

    /**
     * Scene 13: the arena play page. Its result page finishes on onSuccess and calls
     * mSwitchListener on onFailure.
     */
    private void showArenaResult(HomeworkDetail2 homeworkInfo) {
        Bundle args = new Bundle(getArguments());
        args.putSerializable("bundle_args_homework_info", homeworkInfo);
        PkPlayFragment fragment = PkPlayFragment.newFragment(getActivity(), PkPlayFragment.class);
        fragment.setArguments(args);
        fragment.setAnimationType(AnimationType.BOTTOM_TO_TOP);
        mCurrentFragment = fragment;
        fragment.setPlayListener(new ResultCallback<PkResult>() {
            @Override
            public void onFail() {
                getUIFragmentHelper().stopSound();
                finish();
            }

            @Override
            public void onCancel() {
                if (mExitListener != null) {
                    mExitListener.onSceneFinished(mScene);
                }
            }

            @Override
            public void onResult(PkResult result) {
                mAudioService.onBackPressed();
                getUIFragmentHelper().stopSound();
                BroadcastActions.notifyMissionChange(PlaySceneFragment.this);
                mIntegralService.getListenerManager().notifyCardDataChanged(result.userIntegral, 0, result.gradeId, result.gradeName, result.integralLevel);
                Bundle args = new Bundle(getArguments());
                args.putSerializable("bundle_args_result_info", result);
                FreePracticeResultFragment resultFragment = (FreePracticeResultFragment) Fragment.instantiate(getActivity(), FreePracticeResultFragment.class.getName(), args);
                mCurrentFragment = resultFragment;
                resultFragment.addPlayerListener(new BlockadeCallbacks.Callback2<PkResult>() {
                    @Override
                    public void onFailure() {
                        mSwitchListener.onBack();
                    }

                    @Override
                    public void onSuccess() {
                        finish();
                    }
                });
                showChildFragment(resultFragment);
            }
        });
        showChildFragment(fragment);
    }

    /**
     * Scene 11, reached from the opponent-search loader. The result goes to the arena result page
     * under "arena_pk_result" rather than the usual result key.
     */
    private void showArenaChallenge(PkInfo pkInfo) {
        AnalyticsUtils.trackEventName("b_pk_result");
        Bundle args = new Bundle(getArguments());
        args.putSerializable("bundle_args_challenge_info", pkInfo);
        ArenaPkFragment fragment = ArenaPkFragment.newFragment(getActivity(), ArenaPkFragment.class);
        fragment.setArguments(args);
        fragment.setAnimationType(AnimationType.BOTTOM_TO_TOP);
        mCurrentFragment = fragment;
        fragment.setPlayListener(new ResultCallback<ArenaPkResultInfo>() {
            @Override
            public void onCancel() {
                if (mExitListener != null) {
                    mExitListener.onSceneFinished(mScene);
                }
            }

            @Override
            public void onResult(ArenaPkResultInfo result) {
                mAudioService.onBackPressed();
                getUIFragmentHelper().stopSound();
                Bundle args = new Bundle(getArguments());
                args.putSerializable("arena_pk_result", result);
                com.cyvorio.rc.modules.arena.PkResultFragment resultFragment = (com.cyvorio.rc.modules.arena.PkResultFragment) Fragment.instantiate(getActivity(), com.cyvorio.rc.modules.arena.PkResultFragment.class.getName(), args);
                mCurrentFragment = resultFragment;
                resultFragment.setFinishCallback(new BlockadeCallbacks.Callback2<ArenaPkResultInfo>() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess() {
                        finish();
                    }
                });
                showChildFragment(resultFragment);
            }

            @Override
            public void onFail() {
                getUIFragmentHelper().stopSound();
                finish();
            }
        });
        showChildFragment(fragment);
    }

    /**
     * Every finish() in this class lands here. A page that never built its view finishes directly;
     * all others go through checkEyeProtection, which may show a rest page instead.
     */
    @Override
    public void finish() {
        if (mFinishImmediately) {
            super.finish();
        } else {
            checkEyeProtection(mFinishCallback);
        }
    }

    /**
     * Scene 5: the gmc play page. After it is committed, manual progress is set from the loaded
     * homework's manualValue when that service exists.
     */
    private void showSonyMission(HomeworkDetail2 homeworkInfo) {
        AnalyticsUtils.trackEventName("b_sony_grade_level_mission");
        Bundle args = new Bundle(getArguments());
        args.putSerializable("bundle_args_homework_info", homeworkInfo);
        args.putSerializable("bundle_args_gmc_index", mGmcIndex);
        GmcPlayFragment fragment = BaseFragment.newFragment(getActivity(), GmcPlayFragment.class);
        fragment.setArguments(args);
        fragment.setAnimationType(AnimationType.BOTTOM_TO_TOP);
        mCurrentFragment = fragment;
        fragment.setPlayListener(new ResultCallback<ExamResultInfo>() {
            @Override
            public void onCancel() {
                if (mExitListener != null) {
                    mExitListener.onSceneFinished(mScene);
                }
            }

            @Override
            public void onResult(ExamResultInfo result) {
                mAudioService.onBackPressed();
                getUIFragmentHelper().stopSound();
                BroadcastActions.notifyMissionChange(PlaySceneFragment.this);
                // 体力卡奖励会在升级回调里再加上，这里先扣除
                int powerCardBonus = result.integralLevel != null && result.integralLevel.isUpgrade
                        && "体力卡".equals(result.integralLevel.message) ? result.integralLevel.productNum : 0;
                // Example: with isUpgrade true, the matching message and productNum 2, a
                // totalCardNum of 10 is stored as 8, and the upgrade callback adds 2 to reach 10.
                // In any other case 0 is subtracted.
                mCardService.setStudyCards(result.totalCardNum - powerCardBonus);
                // Must come after setStudyCards. If this notification reaches mIntegralCallback,
                // its addition runs on the reduced count; with the two lines swapped,
                // setStudyCards would overwrite the added cards.
                mIntegralService.getListenerManager().notifyCardDataChanged(result.userIntegral, 0, result.gradeId, result.gradeName, result.integralLevel);
                Bundle args = new Bundle(getArguments());
                args.putSerializable("bundle_args_result_info", result);
                args.putSerializable("bundle_args_gmc_index", mGmcIndex);
                com.cyvorio.rc.modules.gmc.TrainingResultFragment resultFragment = BaseFragment.newFragment(getActivity(), com.cyvorio.rc.modules.gmc.TrainingResultFragment.class);
                resultFragment.setArguments(args);
                mCurrentFragment = resultFragment;
                resultFragment.setFinishListener(new com.cyvorio.rc.modules.gmc.TrainingResultFragment.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        finish();
                    }
                });
                showChildFragment(resultFragment);
            }

            @Override
            public void onFail() {
                getUIFragmentHelper().stopSound();
                finish();
            }
        });
        showChildFragment(fragment);
        if (mManualService != null) {
            mManualService.setProgress(homeworkInfo.manualValue);
        }
    }

    /**
     * Scene 7: the loaded homework id is copied into the arguments, so the play page reads the id
     * from the reply. On a result the coin total reaches the card service before the result page
     * opens.
     */
    private void showSasMission(HomeworkDetail2 homeworkInfo) {
        Bundle args = new Bundle(getArguments());
        args.putSerializable("bundle_args_homework_info", homeworkInfo);
        args.putSerializable("bundle_args_homeworkId", homeworkInfo.homeworkId);
        SasHomeworkFragment fragment = BaseFragment.newFragment(getActivity(), SasHomeworkFragment.class);
        fragment.setArguments(args);
        fragment.setAnimationType(AnimationType.BOTTOM_TO_TOP);
        mCurrentFragment = fragment;
        fragment.setPlayListener(new ResultCallback<ExerciseResult>() {
            @Override
            public void onCancel() {
                if (mExitListener != null) {
                    mExitListener.onSceneFinished(mScene);
                }
            }

            @Override
            public void onResult(ExerciseResult result) {
                mAudioService.onBackPressed();
                mCardService.setCardBonus(result.totalCoin);
                Bundle args = new Bundle(getArguments());
                args.putSerializable("bundle_args_result_info", result);
                mCurrentFragment = (SasResultFragment) Fragment.instantiate(getActivity(), SasResultFragment.class.getName(), args);
                ((SasResultFragment) mCurrentFragment).setFinishListener(new SasResultFragment.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        finish();
                    }
                });
                showChildFragment(mCurrentFragment);
            }

            @Override
            public void onFail() {
                getUIFragmentHelper().stopSound();
                finish();
            }
        });
        showChildFragment(fragment);
    }

    /**
     * Scene 6: a result with moreRound advances SasInfoFragment's round counter, which onProcess
     * reads for its reset flag. It then opens the info page through showFragment and finishes this
     * page. Any other result shows the practice result page.
     */
    private void showSasExercise(HomeworkDetail2 homeworkInfo) {
        Bundle args = new Bundle(getArguments());
        args.putSerializable("bundle_args_homework_info", homeworkInfo);
        PlayThroughFragment fragment = BaseFragment.newFragment(getActivity(), PlayThroughFragment.class);
        fragment.setArguments(args);
        fragment.setAnimationType(AnimationType.BOTTOM_TO_TOP);
        mCurrentFragment = fragment;
        fragment.setPlayListener(new ResultCallback<ExerciseResult>() {
            @Override
            public void onCancel() {
                if (mExitListener != null) {
                    mExitListener.onSceneFinished(mScene);
                }
            }

            @Override
            public void onResult(ExerciseResult result) {
                mAudioService.onBackPressed();
                if (result.moreRound) {
                    SasInfoFragment.advanceRound(result.addIntegral);
                    // The info page gets a fresh bundle, not a copy of these arguments. It holds
                    // only the result, under an empty key, with the homework type in extraText.
                    Bundle args = new Bundle();
                    result.extraText = mHomeworkType;
                    args.putSerializable("", result);
                    SasInfoFragment infoFragment = BaseFragment.newFragment(getActivity(), SasInfoFragment.class);
                    infoFragment.setArguments(args);
                    // The info page is shown only while the activity is alive. finish() is called
                    // either way, and any exception it throws is dropped.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        mAudioService.onResume();
                        showFragment(infoFragment);
                    }
                    try {
                        finish();
                    } catch (Exception e) {
                    }
                } else {
                    BroadcastActions.notifyMissionChange(PlaySceneFragment.this);
                    getUIFragmentHelper().stopSound();
                    mIntegralService.getListenerManager().notifyCardDataChanged(result.userIntegral, 0, result.gradeId, result.gradeName, result.integralLevel);
                    Bundle args = new Bundle(getArguments());
                    args.putSerializable("bundle_args_result_info", result);
                    // The practice's result page (its type, rounds' points and power); the grade
                    // test's page reads a grade that a practice does not carry.
                    SasResultFragment resultFragment = BaseFragment.newFragment(getActivity(), SasResultFragment.class);
                    resultFragment.setArguments(args);
                    mCurrentFragment = resultFragment;
                    // The new result page and the activity are both checked. If either is
                    // finishing, the page is not shown and this page finishes instead.
                    if (!mCurrentFragment.isFinishing() && getActivity() != null && !getActivity().isFinishing()) {
                        resultFragment.setFinishListener(new SasResultFragment.OnFinishListener() {
                            @Override
                            public void onFinish() {
                                finish();
                            }
                        });
                        showChildFragment(resultFragment);
                    } else {
                        try {
                            finish();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onFail() {
                getUIFragmentHelper().stopSound();
                finish();
            }
        });
        showChildFragment(fragment);
    }

    /**
     * Scene 8: the idiom page receives the phrase info and the sound is stopped. Cancel does
     * nothing here.
     */
    private void showIdiomLevel(final PhraseUserInfo phraseUserInfo) {
        AnalyticsUtils.trackEventName("b_phrase_level_misson");
        Bundle args = new Bundle(getArguments());
        args.putSerializable("bundle_args_homework_info", phraseUserInfo);
        IdiomGuessFragment fragment = BaseFragment.newFragment(getActivity(), IdiomGuessFragment.class);
        fragment.setArguments(args);
        getUIFragmentHelper().stopSound();
        fragment.setCallback(new ResultCallback<PassInfo>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onResult(PassInfo passInfo) {
                mAudioService.onBackPressed();
                if (passInfo != null) {
                    getUIFragmentHelper().stopSound();
                    // A null passInfo skips the card update but still opens the result page. A
                    // negative integral, for example -1, also skips only the update.
                    if (passInfo.integral >= 0) {
                        mIntegralService.getListenerManager().notifyCardDataChanged(passInfo.integral, 0, passInfo.level, passInfo.levelName, passInfo.integralLevel);
                    }
                }
                Bundle args = new Bundle(getArguments());
                args.putSerializable("data", phraseUserInfo);
                args.putSerializable("result", passInfo);
                IdiomResultFragment resultFragment = BaseFragment.newFragment(getActivity(), IdiomResultFragment.class);
                resultFragment.setArguments(args);
                resultFragment.setResultListener(new IdiomResultFragment.ResultListener() {
                    @Override
                    public void onExit() {
                        finish();
                    }

                    @Override
                    public void onReplay() {
                        // Replay opens the power dialog only when checkEnergy(5) returns true;
                        // otherwise nothing happens.
                        if (getUIFragmentHelper().checkEnergy(5)) {
                            showPowerDialog();
                        }
                    }
                });
                mCurrentFragment = resultFragment;
                showChildFragment(resultFragment);
            }

            @Override
            public void onFail() {
                getUIFragmentHelper().stopSound();
                finish();
            }
        });
        mCurrentFragment = fragment;
        showChildFragment(fragment);
    }

    private void showPowerDialog() {
        // Confirming the dialog repeats the scene 8 request for the same level, and cancelling
        // finishes the scene.
        final MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(),
                MessageDialog.class, 20);
        dialog.setIconResource(com.cyvorio.rc.student.pk.R.drawable.dialog_idiom_map_power);
        dialog.setCanceledOnTouchOutside(false);
        // A reserved value of 2 appends a second line after the <br/>, and any other value shows
        // the first line alone. Html.fromHtml turns the font tags into colored text.
        String message = mIdiomInfo.levelPhrases.get(mIdiomInfo.level).reserved == 2
                ? new StringBuilder()
                .append("\u9650\u65f6<font color=\"#44cdfc\">3\u5206\u949f</font>&nbsp;\u6d88\u8017\u4f53\u529b<font color=\"#44cdfc\">5\u70b9</font>")
                .append("<br/>\u91cd\u590d\u95ef\u5173\u4e0d\u518d\u83b7\u5f97\u79ef\u5206\u5956\u52b1").toString()
                : "\u9650\u65f6<font color=\"#44cdfc\">3\u5206\u949f</font>&nbsp;\u6d88\u8017\u4f53\u529b<font color=\"#44cdfc\">5\u70b9</font>";
        // The title wraps the "guess_level_seq" argument between two fixed strings; a missing
        // argument appears as "null".
        dialog.setTitle("\u7b2c" + getArguments().getString("guess_level_seq") + "\u5173");
        dialog.setSubTitle(Html.fromHtml(message));
        dialog.setOkButton("\u786e\u5b9a", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mAudioService.onResume();
                loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        });
        dialog.setCancelButton("\u53d6\u6d88", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show(this);
    }

    /**
     * Replaces whatever the container holds and keeps nothing underneath.
     */
    public void showChildFragment(BaseFragment fragment) {
        switchChildFragment(fragment, false);
    }

    /**
     * With hasLoadingView true the new page is added over the current one. Otherwise replace
     * removes every page in the container, including pages kept for later removal.
     * commitAllowingStateLoss lets the switch go through even after the activity has saved its
     * state.
     */
    public void switchChildFragment(BaseFragment fragment, boolean hasLoadingView) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (hasLoadingView) {
            // 旧页面保留在下层，稍后由 restoreFragmentStack 移除
            mPendingFragments.add(mCurrentFragment);
            transaction.add(com.cyvorio.exercise.R.id.fl_id_empty, fragment);
        } else {
            transaction.replace(com.cyvorio.exercise.R.id.fl_id_empty, fragment);
        }
        transaction.commitAllowingStateLoss();
        // mCurrentFragment changes right after the commit, so key events go to the new page from
        // then on.
        mCurrentFragment = fragment;
    }

    /**
     * 移除保留在下层的旧页面
     */
    public void restoreFragmentStack() {
        if (mPendingFragments != null) {
            if (mPendingFragments != null) {
                // Each pending page is removed in its own transaction, then the list is emptied,
                // so a second call does nothing.
                for (int i = 0; i < mPendingFragments.size(); i++) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.remove(mPendingFragments.get(i));
                    transaction.commitAllowingStateLoss();
                }
            }
            mPendingFragments.clear();
        }
    }

    /**
     * Compares a constant with "bundle_args_from", so a missing argument returns false rather than
     * throwing.
     */
    private boolean isFromClassPk() {
        return "params_from_classPk".equals(getArguments().getString("bundle_args_from"));
    }

    private boolean isFromWrong() {
        return "params_from_wrong".equals(getArguments().getString("bundle_args_from"));
    }

    private boolean isFromHomework() {
        return "params_from_homework".equals(getArguments().getString("bundle_args_from"));
    }

    /**
     * This override supplies no enter animation, whatever animation type onCreateImpl set.
     */
    @Override
    protected Animation getAnimationIn() {
        return null;
    }

    /**
     * mExitListener may stay null. It must be set before the session starts to hear about cancels
     * and failures.
     */
    public void setOnSceneFinishListener(OnSceneFinishListener listener) {
        mExitListener = listener;
    }

    public void setSwitchListener(OnBackListener listener) {
        mSwitchListener = listener;
    }

    /**
     * Only scenes 1 and 2 can get a rest page; other scenes report false at once. When eye mode is
     * on and rest is due, auto rest shows the rest page directly. Otherwise a confirm dialog is
     * offered, and accepting it turns on auto rest so later checks skip the dialog.
     */
    private void checkEyeProtection(final EyeModeListener listener) {
        if (mScene != 1 && mScene != 2) {
            listener.onEnabledChanged(false);
        } else if (mEyeService.isEyeModeEnabled() && mEyeService.isRestTime()) {
            if (mEyeService.isAutoRest()) {
                // Records the rest start before showing the rest page. Reporting true keeps this
                // page alive, and the real finish waits for the panel close listener.
                showContent();
                mEyeService.setRestStartTime(System.currentTimeMillis());
                mCurrentFragment = EyeProtectionManager.getInstance().createFragment(this, mPanelCloseListener);
                showChildFragment(mCurrentFragment);
                listener.onEnabledChanged(true);
            } else {
                long elapsed = System.currentTimeMillis() - mEyeService.getLastPromptTime();
                // A prompt time of 0 means no prompt was ever stored, so the dialog is shown. A
                // stored time whose daysBetween to now is 0 or less skips the dialog and finishes.
                if (mEyeService.getLastPromptTime() > 0L
                        && TimeFormatUtils.daysBetween(mEyeService.getLastPromptTime(), System.currentTimeMillis()) <= 0L) {
                    listener.onEnabledChanged(false);
                } else {
                    // The prompt time is stored before the dialog appears, so declining it still
                    // counts as a prompt.
                    mEyeService.setLastPromptTime(System.currentTimeMillis());
                    EyeProtectionManager.getInstance().showConfirmDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showContent();
                            mEyeService.setRestStartTime(System.currentTimeMillis());
                            mEyeService.setAutoRest(true);
                            mCurrentFragment = EyeProtectionManager.getInstance().createFragment(PlaySceneFragment.this, mPanelCloseListener);
                            showChildFragment(mCurrentFragment);
                            listener.onEnabledChanged(true);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onEnabledChanged(false);
                        }
                    });
                }
            }
        } else {
            listener.onEnabledChanged(false);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Plays "music/fem_talk.mp3" with flag true on destroy, except for scene 15 and for scene
        // 14 not opened from homework. Scene 14 from homework plays it, scene 14 from elsewhere
        // does not, and every other scene does.
        if (mScene != 15 && (mScene != 14 || isFromHomework())) {
            getUIFragmentHelper().playAudio("music/fem_talk.mp3", true);
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Returns fifteen page classes to the base class as this page's friends.
        return new Class[]{HomeworkFragment.class, HolidayHomeworkFragment.class,
                HomeworkListFragment.class, HomeworkRankFragment.class,
                HomeworkNewOverviewFragment.class, EraPageFragment.class,
                FreePracticeFragment.class, FreePracticeGradeFragment.class,
                FreePracticeMissionFragment.class, BlockadeFragment.class,
                MissionListFragment.class, SasSelectGradeFragment.class,
                SasGradeListFragment.class, BlockadeListFragment.class,
                HomeworkDetailFragment.class};
    }

    /**
     * The contract between play pages and this host. onResult usually swaps in a result page,
     * onCancel informs the exit listener (scenes 10 and 14 also drop the kept loader), and onFail
     * finishes.
     */
    public interface ResultCallback<T> {
        public void onCancel();

        public void onResult(T result);

        public void onFail();
    }

    public static interface OnSceneFinishListener {
        /**
         * Receives mScene as it is at the time of the event, which is 1 after a PK pick.
         */
        public void onSceneFinished(int scene);
    }

    public static interface OnBackListener {
        /**
         * Called from the free practice result page's failure path in scene 13.
         */
        public void onBack();
    }

    /**
     * 计时事件触发时关闭正在显示的护眼页面
     */
    private EyeTimerListener mEyeCallback = new EyeTimerListener() {
        @Override
        public void onTimerEvent() {
            // Only a visible rest page on top is closed, and its alarm is cancelled before it
            // finishes.
            if (mCurrentFragment instanceof EyeProtectionFragment && mCurrentFragment.isVisible()) {
                ((EyeProtectionFragment) mCurrentFragment).cancelAlarm();
                mCurrentFragment.finish();
            }
        }
    };
    /**
     * 积分模块升级时的动作
     */
    private CardDataListener mIntegralCallback = new CardDataListener() {
        @Override
        public void onCardDataChanged(int totalIntegral, int totalCoins, int level, String levelName, IntegralLevel upgradeInfo) {
            // Only an upgrade shows the level-up page, which opens through showFragment rather
            // than in the child container.
            if (upgradeInfo != null && upgradeInfo.isUpgrade) {
                LevelUpgradeFragment upgradeFragment =
                        BaseFragment.newFragment(getActivity(), LevelUpgradeFragment.class);
                upgradeFragment.setAnimationType(AnimationType.ANIM_NONE);
                upgradeFragment.setUpgradeInfo(upgradeInfo);
                showFragment(upgradeFragment);
                // The matching message adds productNum to the current study cards, for example 8 +
                // 2 = 10. This restores the amount showSonyMission subtracted.
                if ("体力卡".equals(upgradeInfo.message)) {
                    mCardService.setStudyCards(mCardService.getStudyCards() + upgradeInfo.productNum);
                }
            }
        }
    };
}
