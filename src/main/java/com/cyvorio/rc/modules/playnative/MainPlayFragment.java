/*
 * Runs a play session inside one child container as a three-step cycle: a loading fragment, then a
 * play fragment, then a result fragment. The integer under BUNDLE_ARGS_SCENE picks the fragment
 * class at each step. The steps are joined by callbacks: the loading fragment's success leads to
 * showSence, the play fragment's onArgumentsLoaded leads to getResultScene, and the result
 * fragment's onResult calls showScene again, so the cycle can repeat with new arguments. The same
 * Bundle passes through all three steps and gains the loaded data along the way, while
 * mCurrentFragment, mResultObject and mDiedFragments hold the state the steps share.
 */
package com.cyvorio.rc.modules.playnative;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.rc.base.bean.ExamAnswerInfo;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.bean.SectionResultInfo;
import com.cyvorio.rc.base.bean.TestIdInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.correctnotebook.CorrectNoteChinesePayFragment;
import com.cyvorio.rc.modules.correctnotebook.CorrectNoteEnglishPayFragment;
import com.cyvorio.rc.modules.correctnotebook.CorrectNotebookChineseFragment;
import com.cyvorio.rc.modules.correctnotebook.CorrectNotebookDetailFragment;
import com.cyvorio.rc.modules.correctnotebook.CorrectNotebookEnglishFragment;
import com.cyvorio.rc.modules.correctnotebook.CorrectNotebookPlayFragment;
import com.cyvorio.rc.modules.correctnotebook.CorrectNotebookQuestionFragment;
import com.cyvorio.rc.modules.correctnotebook.CorrectNotebookResultFragment;
import com.cyvorio.rc.modules.exercise.ExerciseResultFragment;
import com.cyvorio.rc.modules.exercise.base.ExercisePointsFragment;
import com.cyvorio.rc.modules.exercise.base.ExerciseTextFragment;
import com.cyvorio.rc.modules.exercise.chinese.ExerciseChineseAnswerFragment;
import com.cyvorio.rc.modules.exercise.chinese.ExerciseChinesePkAnswerFragment;
import com.cyvorio.rc.modules.exercise.chinese.ExerciseChinesePkBaseFragment;
import com.cyvorio.rc.modules.exercise.chinese.ExerciseChinesePkResultFragment;
import com.cyvorio.rc.modules.exercise.chinese.ExerciseChineseResultFragment;
import com.cyvorio.rc.modules.exercise.chinese.ExerciseChineseTextFragment;
import com.cyvorio.rc.modules.exercise.english.ExerciseEnglishBasicAnswerFragment;
import com.cyvorio.rc.modules.exercise.english.ExerciseEnglishBasicResultFragment;
import com.cyvorio.rc.modules.exercise.english.ExerciseEnglishPkAnswerFragment;
import com.cyvorio.rc.modules.exercise.english.ExerciseEnglishPkPageFragment;
import com.cyvorio.rc.modules.exercise.english.ExerciseEnglishPkResultFragment;
import com.cyvorio.rc.modules.exercise.english.ExerciseEnglishPlayTextFragment;
import com.cyvorio.rc.modules.exercise.pk.ExercisePkResultFragment;
import com.cyvorio.rc.modules.exercise.pk.MatchOpponentFragment;
import com.cyvorio.rc.modules.graded.GradedTaskResultFragment;
import com.cyvorio.rc.modules.graded.GradedTestDoneFragment;
import com.cyvorio.rc.modules.graded.GradedTransitionFragment;
import com.cyvorio.rc.modules.homework.exam.ExamWaitingFragment;
import com.cyvorio.rc.modules.living.HomeworkOverviewFragment;
import com.cyvorio.rc.modules.living.LivingContestResultFragment;
import com.cyvorio.rc.modules.living.LivingResultFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.playnative.base.FragmentResultHost;
import com.cyvorio.rc.modules.playnative.base.NativeBaseFragment;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.modules.playnative.exam.HomeworkDataFragment;
import com.cyvorio.rc.modules.playnative.exam.HomeworkPlayFragment;
import com.cyvorio.rc.modules.playnative.homework.ExerciseLoadFragment;
import com.cyvorio.rc.modules.playnative.homework.PlayHomeworkFragment;
import com.cyvorio.rc.modules.playnative.homework.SubjectHomeworkPlayFragment;
import com.cyvorio.rc.modules.playnative.living.LivingEvaluateFragment;
import com.cyvorio.rc.modules.playnative.living.LivingHomeworkFragment;
import com.cyvorio.rc.modules.playnative.living.LivingPlayFragment;
import com.cyvorio.rc.modules.playnative.living.PlayLoadingFragment;
import com.cyvorio.rc.modules.playnative.play.CourseSectionFragment;
import com.cyvorio.rc.modules.playnative.play.LandscapeVideoExerciseFragment;
import com.cyvorio.rc.modules.playnative.play.LandscapeVideoFragment;
import com.cyvorio.rc.modules.playnative.play.PkExerciseFragment;
import com.cyvorio.rc.modules.playnative.play.PlayExerciseFragment;
import com.cyvorio.rc.modules.playnative.play.PlayExerciseFragment2;
import com.cyvorio.rc.modules.playnative.play.PlayExerciseLoadFragment;
import com.cyvorio.rc.modules.playnative.quiz.ReadingQuestionFragment;
import com.cyvorio.rc.modules.wrongresult.WrongResultFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Host fragment for the "mainPlay" scene; it has no UI of its own beyond an empty FrameLayout that
 * each step's fragment is swapped into.
 */
@Scene(value = "mainPlay")
public class MainPlayFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Key for the scene integer read by all three selector methods; Bundle.getInt returns 0 when
     * it is absent, and 0 matches no case, so nothing is shown and no later step starts.
     */
    public static final String BUNDLE_ARGS_SCENE = "bundle_args_scene";

    /**
     * getResultScene stores the play step's DataResponse under this key before it picks the result
     * fragment.
     */
    public static final String BUNDLE_ARGS_RESULT = "bundle_args_exam_result";

    /**
     * Read only in the SCENE_HOMEWORK result branch and compared there with PARAMS_FROM_WRONG.
     */
    public static final String BUNDLE_ARGS_FROM = "bundle_args_from";

    /**
     * Read only in the SCENE_HOMEWORK play branch, where the value 2 selects
     * SubjectHomeworkPlayFragment and any other value selects PlayHomeworkFragment.
     */
    public static final String BUNDLE_ARGS_SUBJECT = "bundle_args_subject_type";

    /**
     * getPlayFragment stores the loaded DataResponse under this key for every non-PK scene before
     * it creates the play fragment.
     */
    public static final String BUNDLE_ARGS_QUESTION_INFO = "bundle_args_question_info";

    /**
     * Used instead of BUNDLE_ARGS_QUESTION_INFO for the three PK scenes (SCENE_EXERCISE_PK,
     * SCENE_EXERCISE_CHINESE_PK, SCENE_EXERCISE_ENGLISH_PK).
     */
    public static final String BUNDLE_ARGS_EXERCISE_PK_INFO = "bundle_args_exercise_pk_info";

    public static final String PARAMS_FROM_EXAM = "params_from_exam";

    public static final String PARAMS_FROM_HOMEWORK = "params_from_homework";

    public static final String PARAMS_FROM_REVISE = "params_from_revise"; //复习

    public static final String PARAMS_FROM_MATCH = "params_from_match";

    public static final String PARAMS_FROM_EXERCISE_NORMAL = "params_from_exercise_normal";

    public static final String PARAMS_FROM_EXERCISE_VEDIO = "params_from_exercise_video";

    public static final String PARAMS_FROM_EXERCISE_PK = "params_from_exercise_pk";

    public static final String PARAMS_EXERCISE_LEVEL_TYPE = "params_exercise_level_type";

    public static final String PARAMS_FROM_HOLIDAY = "params_from_holiday";

    /**
     * getResultScene compares BUNDLE_ARGS_FROM with this value to route a homework result to
     * WrongResultFragment.
     */
    public static final String PARAMS_FROM_WRONG = "params_from_wrong";

    /**
     * The selectors switch on these exact values, so a changed value changes routing for every
     * caller that puts the old number in the Bundle; the numbers are not consecutive, and the
     * values 30 to 33 are matched as literals with no constant here.
     */
    public static final int SCENE_HOMEWORK = 1;

    public static final int SCENE_EXERCISE = 2;

    public static final int SCENE_EXERCISE_PK = 3;

    public static final int SCENE_EXERCISE_MIDTERM = 4;

    public static final int SCENE_EXERCISE_CHINESE = 5;

    public static final int SCENE_EXERCISE_CHINESE_PK = 6;

    public static final int SCENE_EXERCISE_SHORT_VIDEO = 9;

    public static final int SCENE_EXERCISE_ENGLISH = 10;

    public static final int SCENE_EXERCISE_ENGLISH_PK = 11;

    public static final int SCENE_EXERCISE_VERTICAL_CALCULATION = 12;

    public static final int SCENE_GRADED_TEST = 16;

    public static final int SCENE_GRADED_EXAM = 17;

    public static final int SCENE_GRADED_PLAY = 18;

    public static final int SCENE_EXAM = 20;

    public static final int SCENE_LIVING = 70;//直播

    public static final int SCENE_LIVING_EVALUATE = 71;//直播评测

    public static final int SCENE_LIVING_HOMEWORK = 72;//直播作业
    /**
     * Child fragment that currently fills the container; it is null until showScene finds a
     * loading fragment, and onKeyDown forwards keys to it.
     */
    private BaseFragment<?> mCurrentFragment;
    /**
     * Last result passed to onArgumentsLoaded; it stays null until the first play step finishes,
     * and each later play step overwrites it.
     */
    private DataResponse mResultObject = null;

    /**
     * Fragments that replaceFragment kept on screen when keepPrevious was true; removeDiedFragment
     * removes them later.
     */
    private List<BaseFragment<?>> mDiedFragments = new ArrayList<BaseFragment<?>>();

    /**
     * Callback given to each loading fragment: success moves on to the play step with the loaded
     * data, and both failure and finish close this host.
     */
    private NativeBaseFragment.FragmentResultCallback mLoadingListener = new NativeBaseFragment.FragmentResultCallback() {
        @Override
        public void onSuccess(Bundle args, DataResponse result) {
            // Passes the loading step's Bundle and result on, so getPlayFragment sees the same
            // scene integer that picked the loader.
            showSence(args, result);
        }

        @Override
        public void onFailure(Bundle args, DataResponse result) {
            finish();
        }

        @Override
        public void onFinish(Bundle args) {
            finish();
        }
    };

    /**
     * Callback given to each result fragment; onResult starts a new cycle from the loading step,
     * and onBack closes this host.
     */
    private FragmentResultHost.ResultListener mResultListener = new FragmentResultHost.ResultListener() {

        @Override
        public void onResult(Bundle args) {
            // Restarts with the Bundle the result fragment supplies, so that Bundle must carry a
            // BUNDLE_ARGS_SCENE value or the container keeps the result fragment and nothing new
            // loads.
            MainPlayFragment.this.showScene(args);
        }

        @Override
        public void onBack() {
            finish();
        }
    };

    /**
     * Callback given to each play fragment; it clears kept fragments when the play fragment's
     * arguments are ready, and it switches to the result step once loading ends.
     */
    private PlayFragment.PlayHost mPlayListener = new PlayFragment.PlayHost() {
        @Override
        public void onArgumentsReady(Bundle args) {
            // Clears any fragment kept by an earlier replaceFragment(…, true) now that the play
            // fragment is in place.
            removeDiedFragment();
        }

        @Override
        public void onArgumentsLoaded(Bundle args, DataResponse result) {
            // Saved before the result scene is chosen, so getResultObject returns this result even
            // when no result fragment matches and the host finishes.
            mResultObject = result;
            FragmentResultHost resultScene = getResultScene(args, result);
            // getResultScene returns null for scenes with no result fragment (for example 33, and
            // homework whose result is neither ExamAnswerInfo nor from the wrong-note path), and
            // the host then closes.
            if (resultScene != null) {
                mCurrentFragment = resultScene.getFragment();
                // Parent and listener are set before the transaction so the result fragment can
                // report back as soon as it is attached.
                mCurrentFragment.setParent(getActivity(), MainPlayFragment.this);
                resultScene.setResultListener(mResultListener);
                replaceFragment(mCurrentFragment, false);
            } else {
                finish();
            }
        }

        @Override
        public void onReset() {
            finish();
        }
    };

    /**
     * Sets up the host frame: no slide gesture, no title bar and a bottom-to-top entry animation,
     * plus setDisableTouch.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        setAnimationType(AnimationType.BOTTOM_TO_TOP);
        setDisableTouch();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // replaceFragment and removeDiedFragment both target the id fl_id_empty, so this container
        // must keep that id.
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setId(R.id.fl_id_empty);
        // A colour value of 0 is fully transparent ARGB, so only the child fragments draw
        // anything.
        frameLayout.setBackgroundColor(0);
        return frameLayout;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // getArguments() must be non-null here because getLoadingFragment calls getInt on it
        // directly.
        this.showScene(getArguments());
    }

    /**
     * Entry point of each cycle; it is public and also called from mResultListener, which restarts
     * the cycle with a new Bundle.
     */
    public void showScene(Bundle arguments) {
        NativeBaseFragment loadFragment = getLoadingFragment(arguments);
        // An unknown scene gives null, and the container then keeps whatever it already shows.
        if (loadFragment != null) {
            mCurrentFragment = loadFragment;
            loadFragment.setParent(getActivity(), this);
            // Wires the loading step's outcome to showSence or finish.
            loadFragment.setCallback((mLoadingListener));
            replaceFragment(loadFragment, false);
        }
    }

    /**
     * Second step of the cycle: it builds the play fragment for the same scene and hands it
     * mPlayListener so the play fragment can report its result.
     */
    private void showSence(Bundle bundle, DataResponse response) {
        PlayFragment fragment = getPlayFragment(bundle, response);
        if (fragment != null) {
            mCurrentFragment = fragment;
            fragment.setParent(getActivity(), this);
            fragment.setHostCallback(mPlayListener);
            replaceFragment(fragment, false);
        }
    }

    /**
     * Maps the scene integer to the fragment that loads data first; the caller's Bundle goes to
     * the new fragment unchanged, and any value without a case returns null.
     */
    private NativeBaseFragment getLoadingFragment(Bundle args) {
        NativeBaseFragment fragment = null;
        int sceneType = args.getInt(BUNDLE_ARGS_SCENE);
        switch (sceneType) {
            case SCENE_HOMEWORK: {
                fragment = newFragment(getActivity(), ExerciseLoadFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE: {
                fragment = newFragment(getActivity(), PlayExerciseLoadFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_CHINESE: {
                fragment = newFragment(getActivity(), ExerciseChineseTextFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_CHINESE_PK: {
                fragment = newFragment(getActivity(), ExerciseChinesePkBaseFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_ENGLISH: {
                fragment = newFragment(getActivity(), ExerciseEnglishPlayTextFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_ENGLISH_PK: {
                fragment = newFragment(getActivity(), ExerciseEnglishPkPageFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_PK: {
                fragment = newFragment(getActivity(), MatchOpponentFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_MIDTERM: {
                fragment = newFragment(getActivity(), PlayExerciseLoadFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_SHORT_VIDEO: {
                fragment = newFragment(getActivity(), CourseSectionFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_VERTICAL_CALCULATION: {
                fragment = newFragment(getActivity(), ExerciseTextFragment.class);
                fragment.setArguments(args);
                break;
            }
            // The three graded scenes share one transition loader and split apart only at the play
            // and result steps.
            case SCENE_GRADED_TEST:
            case SCENE_GRADED_EXAM:
            case SCENE_GRADED_PLAY:
                fragment = newFragment(getActivity(), GradedTransitionFragment.class);
                fragment.setArguments(args);
                break;
            case SCENE_EXAM: {
                fragment = newFragment(getActivity(), HomeworkDataFragment.class);
                fragment.setArguments(args);
                break;
            }
            // These four literal scene values share one loader and each gets its own play fragment
            // later.
            case 30:
            case 31:
            case 32:
            case 33: {
                fragment = newFragment(getActivity(), CorrectNotebookQuestionFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_LIVING: {//直播开始页面
                fragment = newFragment(getActivity(), PlayLoadingFragment.class);
                fragment.setArguments(args);
                break;
            }
            // SCENE_LIVING_EVALUATE and SCENE_LIVING_HOMEWORK use the same loader class as
            // SCENE_LIVING.
            case SCENE_LIVING_EVALUATE://直播评测
            case SCENE_LIVING_HOMEWORK: {
                fragment = newFragment(getActivity(), PlayLoadingFragment.class);
                fragment.setArguments(args);
                break;
            }
            default:
                break;
        }
        return fragment;
    }

    /**
     * Picks the play fragment from the scene and puts the loaded result into args first; args is
     * the same Bundle object that later reaches getResultScene, so these entries stay in it. The
     * cast to Serializable throws ClassCastException for a result that is not Serializable, while
     * null passes.
     */
    private PlayFragment getPlayFragment(Bundle args, DataResponse resultObject) {
        PlayFragment fragment = null;
        HashMap<String, String> params = new HashMap<>();
        // The stats map gets "status" "0" when mPayStatus is 1 and "1" when it is 3; for any other
        // value it has no status key.
        if (ExerciseHomePageFragment.mPayStatus == 1) {
            params.put("status", "0");
        } else if (ExerciseHomePageFragment.mPayStatus == 3) {
            params.put("status", "1");
        }
        // Reads the section id from this host's own arguments, not from args, so after a restart
        // through onResult it still holds the first Bundle's value.
        params.put("barrier", getArguments().getString("bundle_args_course_section_id"));
        // The map above is sent only in the SCENE_EXERCISE_MIDTERM branch with levelType 23; every
        // other branch builds it without using it.
        int sceneType = args.getInt(BUNDLE_ARGS_SCENE);
        switch (sceneType) {
            case SCENE_HOMEWORK: {
                int subjectType = args.getInt(BUNDLE_ARGS_SUBJECT);
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                // Example: a homework Bundle with BUNDLE_ARGS_SUBJECT 2 gets
                // SubjectHomeworkPlayFragment; a missing subject reads as 0 and gets
                // PlayHomeworkFragment.
                if (subjectType == 2) {
                    fragment = newFragment(getActivity(), SubjectHomeworkPlayFragment.class);
                    fragment.setArguments(args);
                } else {
                    fragment = newFragment(getActivity(), PlayHomeworkFragment.class);
                    fragment.setArguments(args);
                }
                break;
            }
            case SCENE_EXERCISE_CHINESE: {
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), ExerciseChineseAnswerFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_CHINESE_PK: {
                args.putSerializable(BUNDLE_ARGS_EXERCISE_PK_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), ExerciseChinesePkAnswerFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_ENGLISH: {
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), ExerciseEnglishBasicAnswerFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_ENGLISH_PK: {
                args.putSerializable(BUNDLE_ARGS_EXERCISE_PK_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), ExerciseEnglishPkAnswerFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_MIDTERM: {
                // The midterm result must be a HomeworkDetail2 here, since the cast and the
                // levelType read both run before any check.
                HomeworkDetail2 detail2 = (HomeworkDetail2) resultObject;
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                // levelType 23 sends the "sm6s" stats event and shows the landscape video
                // exercise; any other level shows the plain PlayExerciseFragment, which
                // SCENE_EXERCISE also uses.
                if (detail2.levelType == 23) {
                    StatsReporter.sendStats("sm6s", params, false);
                    fragment = newFragment(getActivity(), LandscapeVideoExerciseFragment.class);
                    fragment.setArguments(args);
                } else {
                    fragment = newFragment(getActivity(), PlayExerciseFragment.class);
                    fragment.setArguments(args);
                }
                break;
            }
            case SCENE_EXERCISE_SHORT_VIDEO: {
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), LandscapeVideoFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_PK: {
                args.putSerializable(BUNDLE_ARGS_EXERCISE_PK_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), PkExerciseFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE: {
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), PlayExerciseFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_VERTICAL_CALCULATION: {
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), PlayExerciseFragment2.class);
                fragment.setArguments(args);
                break;
            }
            // All three graded scenes use the same reading-question play fragment; the graded
            // result fragments differ later.
            case SCENE_GRADED_TEST:
            case SCENE_GRADED_EXAM:
            case SCENE_GRADED_PLAY:
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), ReadingQuestionFragment.class);
                fragment.setArguments(args);
                break;
            case SCENE_EXAM:
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), HomeworkPlayFragment.class);
                fragment.setArguments(args);
                break;
            // Each of the literal scenes 30 to 33 gets its own play fragment, while they all share
            // one loader.
            case 30: {
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), CorrectNotebookPlayFragment.class);
                fragment.setArguments(args);
                break;
            }
            case 31: {
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), CorrectNotebookChineseFragment.class);
                fragment.setArguments(args);
                break;
            }
            case 32: {
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), CorrectNotebookEnglishFragment.class);
                fragment.setArguments(args);
                break;
            }
            case 33: {
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), CorrectNotebookDetailFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_LIVING: {//直播
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), LivingPlayFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_LIVING_EVALUATE: {//直播评测
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), LivingEvaluateFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_LIVING_HOMEWORK: {//直播作业
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) resultObject);
                fragment = newFragment(getActivity(), LivingHomeworkFragment.class);
                fragment.setArguments(args);
                break;
            }
        }
        return fragment;
    }

    /**
     * Third step of the cycle: it chooses the result fragment and returns null for scenes with no
     * result view, which makes onArgumentsLoaded close the host.
     */
    private FragmentResultHost getResultScene(Bundle args, DataResponse resultObject) {
        FragmentResultHost fragment = null;
        int sceneType = args.getInt(BUNDLE_ARGS_SCENE);
        // Stored before the switch, so args holds the result even when no case matches and null is
        // returned.
        args.putSerializable(BUNDLE_ARGS_RESULT, (Serializable) resultObject);
        switch (sceneType) {
            case SCENE_HOMEWORK: {
                String from = args.getString(BUNDLE_ARGS_FROM);
                // A missing BUNDLE_ARGS_FROM gives null, and equals on the constant then returns
                // false instead of throwing.
                boolean isWrongNote = PARAMS_FROM_WRONG.equals(from);
                // The result type is checked first, so an ExamAnswerInfo result goes to
                // ExamWaitingFragment even when the homework came from the wrong-note path.
                if ((resultObject instanceof ExamAnswerInfo)) {
                    fragment = newFragment(getActivity(), ExamWaitingFragment.class);
                    fragment.setArguments(args);
                } else if (isWrongNote) {
                    fragment = newFragment(getActivity(), WrongResultFragment.class);
                    fragment.setArguments(args);
                }
                // Example: homework from PARAMS_FROM_EXAM with a result that is not ExamAnswerInfo
                // matches neither branch, so fragment stays null and the host finishes.
                break;
            }
            // SCENE_EXERCISE_MIDTERM, SCENE_EXERCISE and SCENE_EXERCISE_SHORT_VIDEO all share
            // ExerciseResultFragment.
            case SCENE_EXERCISE_MIDTERM:
            case SCENE_EXERCISE: {
                fragment = newFragment(getActivity(), ExerciseResultFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_CHINESE: {
                fragment = newFragment(getActivity(), ExerciseChineseResultFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_CHINESE_PK: {
                fragment = newFragment(getActivity(), ExerciseChinesePkResultFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_ENGLISH: {
                fragment = newFragment(getActivity(), ExerciseEnglishBasicResultFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_ENGLISH_PK: {
                fragment = newFragment(getActivity(), ExerciseEnglishPkResultFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_PK: {
                fragment = newFragment(getActivity(), ExercisePkResultFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXERCISE_SHORT_VIDEO:
                fragment = newFragment(getActivity(), ExerciseResultFragment.class);
                fragment.setArguments(args);
                break;
            case SCENE_EXERCISE_VERTICAL_CALCULATION: {
                fragment = newFragment(getActivity(), ExercisePointsFragment.class);
                fragment.setArguments(args);
                break;
            }
            // The URL is added only when the result is a SectionResultInfo; otherwise
            // GradedTestDoneFragment starts without "params_h5_url".
            case SCENE_GRADED_TEST: {
                if (resultObject instanceof SectionResultInfo) {
                    SectionResultInfo sectionResultInfo = (SectionResultInfo) resultObject;
                    args.putString("params_h5_url", sectionResultInfo.evaluateResultUrl);
                }
                fragment = newFragment(getActivity(), GradedTestDoneFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_GRADED_PLAY: {
                if (resultObject instanceof SectionResultInfo) {
                    SectionResultInfo sectionResultInfo = (SectionResultInfo) resultObject;
                    args.putSerializable("params_result_info", sectionResultInfo);
                }
                // SKIP_FROM_TYPE tells the shared GradedTaskResultFragment which scene it came
                // from: 2 for SCENE_GRADED_PLAY and 3 for SCENE_GRADED_EXAM.
                args.putInt("SKIP_FROM_TYPE", 2);
                fragment = newFragment(getActivity(), GradedTaskResultFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_GRADED_EXAM: {
                if (resultObject instanceof SectionResultInfo) {
                    SectionResultInfo sectionResultInfo = (SectionResultInfo) resultObject;
                    args.putSerializable("params_result_info", sectionResultInfo);
                }
                args.putInt("SKIP_FROM_TYPE", 3);
                fragment = newFragment(getActivity(), GradedTaskResultFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_EXAM: {
                fragment = newFragment(getActivity(), ExamWaitingFragment.class);
                fragment.setArguments(args);
                break;
            }
            // Scene 33 has no case here, so it ends the session after its play step.
            case 30: {
                fragment = newFragment(getActivity(), CorrectNotebookResultFragment.class);
                fragment.setArguments(args);
                break;
            }
            case 31: {
                fragment = newFragment(getActivity(), CorrectNoteChinesePayFragment.class);
                fragment.setArguments(args);
                break;
            }
            case 32: {
                fragment = newFragment(getActivity(), CorrectNoteEnglishPayFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_LIVING: {//直播结果
                fragment = newFragment(getActivity(), LivingResultFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_LIVING_EVALUATE: {//直播评测结果
                // Unlike the graded cases, this cast has no instanceof check, so the living
                // evaluation result must be a TestIdInfo.
                TestIdInfo sectionResultInfo = (TestIdInfo) resultObject;
                args.putString("weburl", ApiUrls.getLivingContestResultUrl(sectionResultInfo.testId));
                args.putString("title", "竞赛结果");
                fragment = newFragment(getActivity(), LivingContestResultFragment.class);
                fragment.setArguments(args);
                break;
            }
            case SCENE_LIVING_HOMEWORK: {//直播作业结果
                fragment = newFragment(getActivity(), HomeworkOverviewFragment.class);
                fragment.setArguments(args);
                break;
            }
        }
        return fragment;
    }

    /**
     * Swaps a child into the container and makes it current; with keepPrevious false the old child
     * is replaced, and with true the new one is added on top and the old one is kept in
     * mDiedFragments. Calls in this class all pass false.
     */
    public void replaceFragment(BaseFragment fragment, boolean keepPrevious) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The outgoing current fragment is recorded before being covered, so removeDiedFragment
        // can remove it once the new one is ready.
        if (keepPrevious) {
            mDiedFragments.add(mCurrentFragment);
            ft.add(R.id.fl_id_empty, fragment);
        } else {
            ft.replace(R.id.fl_id_empty, fragment);
        }
        // commitAllowingStateLoss lets the swap go through even after the host's state has been
        // saved, where commit would throw.
        ft.commitAllowingStateLoss();
        // Callers also set mCurrentFragment before calling, but this assignment is what
        // keepPrevious relies on for the next call.
        mCurrentFragment = fragment;
    }

    /**
     * Removes every kept fragment except the current one, each in its own transaction, and then
     * empties the list.
     */
    public void removeDiedFragment() {
        if (mDiedFragments != null) {
            for (int i = 0; i < mDiedFragments.size(); i++) {
                // Compares by reference, so the fragment now on screen is never removed even if it
                // was also recorded.
                if (mDiedFragments.get(i) != mCurrentFragment) {
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(mDiedFragments.get(i));
                    ft.commitAllowingStateLoss();
                }
            }
            // The list is cleared after the loop, so removal and clearing run only once for each
            // set of recorded fragments.
            mDiedFragments.clear();
        }
    }

    /**
     * Returns the result from the most recent play step, or null before any play step has
     * finished.
     */
    public DataResponse getResultObject() {
        return mResultObject;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before any child exists the framework default handles the key; after that the current
        // child's answer is returned as is, so that child decides whether back and other keys are
        // consumed.
        if (mCurrentFragment == null) {
            return super.onKeyDown(keyCode, event);
        }
        return mCurrentFragment.onKeyDown(keyCode, event);
    }
}
