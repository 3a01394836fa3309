/*
 * Wraps one BaseFragment as its FragmentHost and gives that page shared helpers. The constructor
 * looks up four services by name, and the audio, energy and player helpers work through them.
 * Page-opening methods each build an argument Bundle, create the fragment with
 * BaseFragment.newFragment and show it through the base fragment. Play pages report back through
 * ResultCallback with the fragment's result object when their sliding panel closes. The remembered
 * music path and autoplay flag are set by playAudio or setBgMusic, and are replayed each time the
 * page becomes visible and on playBgMusic.
 */
package com.cyvorio.rc.modules.main.data;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FragmentHost;
import com.solsabex.framework.app.fragment.FragmentParent;
import com.solsabex.framework.app.fragment.ViewProvider;
import com.cyvorio.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.commons.dialog.ContentFragment;
import com.cyvorio.rc.commons.dialog.ViewFactory;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.commons.widgets.LoadingPageView;
import com.cyvorio.rc.commons.widgets.RcTitleBar;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.blockade.PowerInfoDialog;
import com.cyvorio.rc.modules.login.SelectLoginFragment;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.main.WebFragment;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.widgets.EmptyStateView;

/**
 * 继承FragmentHost 用于独立界面提供公共方法
 */
@SuppressWarnings("rawtypes")
public class MainNavigationFragment extends FragmentHost {
    /**
     * Remembered music for this page. Both start as null and false, so a show before any music was
     * set forwards playAudio(null, false) to the audio service.
     */
    private boolean pendingAutoPlay;
    private String pendingAudioPath;
    /**
     * Holds the latest energy alert so a repeated showEnergyAlert can dismiss one that is still
     * shown before making a new one.
     */
    private CommonDialog energyDialog = null;

    /**
     * Each service is fetched by its string name and cast at once, so a service of another type
     * registered under that name fails here with a ClassCastException.
     */
    public MainNavigationFragment(BaseFragment<?> fragment) {
        super(fragment);
        cardService = (StudyCardView) fragment.getSystemService("com.cyvorio.card");
        audioService = (CommonView) fragment.getSystemService("srv_bg_audio");
        whiteboardService = (ProgressView) fragment.getSystemService("com.cyvorio.wb_manual");

        playerBus = (PlayerService)fragment.getSystemService("player_bus");
    }

    private CommonView audioService;
    private StudyCardView cardService;
    private ProgressView whiteboardService;
    private PlayerService playerBus;

    /**
     * Supplies the empty-state view for the page: each request builds an EmptyStateView bound to
     * the fragment that asks for it.
     */
    @Override
    public ViewProvider detachVideo() {
        return new ViewFactory() {
            @Override
            public EmptyView createEmptyView(BaseFragment<?> baseFragment) {
                EmptyStateView emptyView = new EmptyStateView(baseFragment.getActivity());
                emptyView.setBaseUIFragment(baseFragment);
                return emptyView;
            }
        };
    }

    /**
     * Plays a one-shot sound over the background audio. The background audio is paused first with
     * the same call pauseAudio uses. Any exception from the player is printed and swallowed, so a
     * failed sound still leaves the background paused until resumeAudio or releaseAudio.
     */
    public void playSound(String uri) {

        if (audioService != null) {
            audioService.onBackPressed();
        }

        AudioRequest audioRequest = new AudioRequest(true, uri, "");
        try {
            playerBus.play(audioRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null listener is ignored in both directions; a listener added here stays on the player's
     * list until removePlayerListener is called with the same object.
     */
    public void addPlayerListener(StateListener listener) {
        if (listener != null) {
            playerBus.getListeners().addStateListener(listener);
        }
    }

    public void removePlayerListener(StateListener listener) {
        if (listener != null) {
            playerBus.getListeners().removeStateListener(listener);
        }
    }

    /**
     * Undoes playSound: it pauses the player bus, swallowing any error, and then resumes the
     * background audio.
     */
    public void releaseAudio() {
        if (playerBus != null) {
            try {
                playerBus.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (audioService != null) {
            audioService.onResume();
        }
    }

    /**
     * The pair is remembered only when autoPlay is true, so a later non-autoplay call does not
     * clear an earlier autoplay track that onVisibilityChanged will replay.
     */
    public void playAudio(String uri, boolean autoPlay) {
        if (autoPlay) {
            pendingAudioPath = uri;
            pendingAutoPlay = autoPlay;
        }
        if (audioService != null) {
            audioService.showToast(uri, autoPlay);
        }
    }

    /**
     * Pause, resume and stop map onto the audio service's onBackPressed, onResume and onPause
     * calls, and each does nothing when the service was not found.
     */
    public void pauseAudio() {
        if (audioService != null) {
            audioService.onBackPressed();
        }
    }

    public void resumeAudio() {
        if (audioService != null) {
            audioService.onResume();
        }
    }

    public void stopAudio() {
        if (audioService != null) {
            audioService.onPause();
        }
    }

    /** 配置滑动手势设置，当前界面为WebFragment时返回-1 **/
    @Override
    public int getSlideableWidth() {
        // A WebFragment reports -1 instead of the host's default width; every other page keeps the
        // parent's value.
        if (getBaseFragment() != null && getBaseFragment() instanceof WebFragment) {
            return -1;
        }
        return super.getSlideableWidth();
    }

    /**
     * Adds child centred in the page's root view and animates it for 1000 ms in total. It fades in
     * over 200 ms, then fades out while rising 200 px over 800 ms, and is removed from the root
     * view when the second stage ends. The child must not already have a parent, or addView
     * throws.
     */
    public void fadeOutAndRemove(final View child) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        getBaseFragment().getRootView().addView(child, params);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaTempAnimator = ObjectAnimator.ofFloat(child, "alpha", new float[]{0f, 1f});
        alphaTempAnimator.setDuration(200);

        AnimatorSet animatorSet2 = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(child, "alpha", new float[]{1f, 0f});
        alphaAnimator.setDuration(800);

        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(child, "translationY", new float[]{0f, -200f});
        transAnimator.setDuration(800);
        // The removal listener sits on the second stage, so the view is removed only after the
        // fade-out and rise finish, not after the fade-in.
        animatorSet2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getBaseFragment().getRootView().removeView(child);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet2.playTogether(alphaAnimator, transAnimator);

        // The fade-in runs first, and the combined fade-out and rise follows it as one step.
        animatorSet.playSequentially(alphaTempAnimator, animatorSet2);
        animatorSet.start();
    }

    /**
     * 检查体力值是否足够，不够是会弹出提示
     */
    public boolean checkEnergy(final int limit) {
        // Only a value strictly below limit counts as too low. With limit 5, a progress of 5
        // passes and 4 fails. When the whiteboard service is missing, the check always passes.
        if (whiteboardService != null && (whiteboardService.getProgress() < limit)) {
            // 体力不足，弹出提示框
            AnalyticsUtils.trackEventName("alert_tiredness");

            PowerInfoDialog asset = (PowerInfoDialog) BaseDialog.create(getBaseFragment().getActivity(), PowerInfoDialog.class, 35);
            // If the dialog cannot be created, no prompt appears, but the method still returns
            // false.
            if (asset != null) {
                asset.setAlign(RelativeLayout.CENTER_IN_PARENT);
                asset.setLowPowerMode(true);
                asset.show(null);
            }
            return false;
        }
        return true;
    }

    /**
     * Same check with a fixed limit of 5.
     */
    public boolean hasEnoughEnergy() {
        return checkEnergy(5);
    }

    public void resetWhiteboard() {
        if (whiteboardService != null) {
            whiteboardService.reset();
        }
    }

    @Override
    public void onVisibilityChanged(boolean show) {
        super.onVisibilityChanged(show);
        // Only showing replays the remembered music; hiding does nothing here.
        if (show) {
            playAudio(pendingAudioPath, pendingAutoPlay);
        }
    }

    /**
     * 获取自定义的TitleBar
     */
    public RcTitleBar getTitleBarWidget() {
        // This cast, and the two below, throw if the base fragment supplies a widget of another
        // class.
        return (RcTitleBar) getBaseFragment().getTitleBar();
    }

    /**
     * 获取自定义的EmptyView
     */
    public EmptyStateView getEmptyViewWidget() {
        return (EmptyStateView) getBaseFragment().getEmptyView();
    }

    /**
     * 获取自定义LoadingView
     */
    public LoadingPageView getLoadingViewWidget() {
        return (LoadingPageView) getBaseFragment().getLoadingView();
    }

    /**
     * 检查网络连接
     *
     * @return true 有网络连接，否则非true
     */
    public boolean isNetworkAvailable() {
        // Going offline has a side effect: the error toast is already shown here, so callers need
        // not show their own.
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            showNetworkError();
            return false;
        }
        return true;
    }

    /**
     * 展示检查网络的错误提示
     */
    public void showNetworkError() {
        ToastUtil.showToast(getBaseFragment().getActivity(), "没有网络连接，请连接后重试");
    }

    /**
     * 展示体力弹窗
     */
    public void showEnergyAlert() {
        // A still-visible earlier alert is closed first, so only one energy alert is ever on
        // screen from this host.
        if (energyDialog != null && energyDialog.isShown()) {
            energyDialog.dismiss();
        }
        energyDialog = DialogHelper.showMessageDialog(
                getBaseFragment().getActivity(),
                "警告!体力值不足",
                "去看看",
                "取消",
                "开通会员,补充体力值,每天还可以额外获得30点体力!",
                new DialogHelper.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseDialog dialog, int index) {
                        // Index 0 opens the VIP page; any choice then dismisses the dialog.
                        if (index == 0) {
                            openVipCenter();
                        }
                        dialog.dismiss();
                    }
                });
        energyDialog.show(null);
    }

    /**
     * 打开开通会员界面
     */
    public void openVipCenter() {
        VipCenterFragment fragment = BaseFragment.newFragment(
                getBaseFragment().getActivity(),
                VipCenterFragment.class);
        getBaseFragment().showFragment(fragment);
    }

    /**
     * 打开Web窗口
     *
     * @param bundle 传递的参数
     */
    public void openWebPage(Bundle bundle) {
        // All three web-page overloads funnel into openWebPageWithCallback, passing null for
        // whatever they omit.
        openWebPageWithCallback(bundle, null, null, null);
    }

    public void openWebPageWithParent(Bundle bundle, FragmentParent parent, AnimationType anim) {
        openWebPageWithCallback(bundle, parent, anim, null);
    }

    /**
     * A web page gives back no data, so the callback always receives null when the page's panel
     * closes. The callback is not called at all if none was given.
     */
    public void openWebPageWithCallback(Bundle bundle, FragmentParent parent, AnimationType anim, ResultCallback callback) {
        WebFragment fragment = BaseFragment.newFragment(
                getBaseFragment().getActivity(),
                WebFragment.class);
        fragment.setArguments(bundle);
        if (callback != null) {
            fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float v) {
                }

                @Override
                public void onPanelOpened(View view) {

                }

                @Override
                public void onPanelClosed(View view) {
                    callback.onResult(null);
                }
            });
        }
        // A null parent or animation leaves the fragment's own default in place.
        if (parent != null) {
            fragment.setParent(getBaseFragment().getActivity(), parent);
        }
        if (anim != null) {
            fragment.setAnimationType(anim);
        }
        getBaseFragment().showFragment(fragment);
    }

    /**
     * Returns the screen height minus the top of the window's visible frame, which is taken as the
     * status bar height. For example, 1920 px minus 60 px gives 1860. The result is 0 when there
     * is no fragment or activity, or when the activity is finishing.
     */
    public float getContentHeight() {
        float height = 0;
        if (getBaseFragment() == null || getBaseFragment().getActivity() == null || getBaseFragment().getActivity().isFinishing()) {
            return height;
        }
        View rootView = getBaseFragment().getActivity().getWindow().getDecorView();
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int screenHeight = getBaseFragment().getResources().getDisplayMetrics().heightPixels;
        int contentHeight = screenHeight - statusBarHeight;
        return contentHeight;
    }

    /**
     * Play pages hand back their result object here when their panel closes; null means the page
     * produced no usable data.
     */
    public interface ResultCallback {
        /**
         * 回调返回对象，如果返回为null,则子界面没有有效的数据返回
         */
        public void onResult(DataResponse result);
    }


    /**
     * 打开作业界面
     */
    public void openHomeworkPlay(String homeworkId, int subjectType, String from, String reportAction, ResultCallback callback) {
        // Scene 1 is the homework play page. The question type key is added only when reportAction
        // is non-empty, so the page sees it as absent rather than as an empty string.
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 1);
        args.putString("bundle_args_from", from);
        args.putInt("bundle_args_subject_type", subjectType);
        args.putString("bundle_args_homeworkId", homeworkId);
        if (!TextUtils.isEmpty(reportAction)) {
            args.putString("bundle_args_question_type", reportAction);
        }

        // Declared final so the panel listener can read the fragment's result object after the
        // user slides the page closed.
        final MainPlayFragment playFragment = BaseFragment.newFragment(
                getBaseFragment().getActivity(), MainPlayFragment.class);
        playFragment.setArguments(args);
        playFragment.setAnimationType(AnimationType.ANIM_NONE);
        playFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelOpened(View view) {

            }

            @Override
            public void onPanelClosed(View view) {
                if (callback != null) {
                    callback.onResult(playFragment.getResultObject());
                }
            }
        });
        getBaseFragment().showFragment(playFragment);
    }

    /**
     * Same as openHomeworkPlay, with the given play mode added under the question mode key.
     */
    public void openHomeworkPlayWithMode(String homeworkId, int subjectType, String from, String reportAction, int play_mode, ResultCallback callback) {
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 1);
        args.putString("bundle_args_from", from);
        args.putInt("bundle_args_subject_type", subjectType);
        args.putString("bundle_args_homeworkId", homeworkId);
        args.putInt("bundle_args_question_mode", play_mode);
        if (!TextUtils.isEmpty(reportAction)) {
            args.putString("bundle_args_question_type", reportAction);
        }

        final MainPlayFragment playFragment = BaseFragment.newFragment(
                getBaseFragment().getActivity(), MainPlayFragment.class);
        playFragment.setArguments(args);
        playFragment.setAnimationType(AnimationType.ANIM_NONE);
        playFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelOpened(View view) {

            }

            @Override
            public void onPanelClosed(View view) {
                if (callback != null) {
                    callback.onResult(playFragment.getResultObject());
                }
            }
        });
        getBaseFragment().showFragment(playFragment);
    }

    /**
     * Opens the play page as a rematch: question mode and the rematch flag are both fixed at 1,
     * and ssmatch_type is passed through.
     */
    public void openHomeworkRematch(String homeworkId,
                                    int subjectType,
                                    String from,
                                    String reportAction,
                                    int ssmatch_type, int ssmatch_rank,
                                    ResultCallback callback) {
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 1);
        args.putString("bundle_args_from", from);
        args.putInt("bundle_args_subject_type", subjectType);
        args.putString("bundle_args_homeworkId", homeworkId);
        args.putInt("bundle_args_question_mode", 1);
        args.putInt("bundle_args_homework_ssmatch_type", ssmatch_type);
        args.putInt("bundle_args_homework_rematch", 1);
        if (!TextUtils.isEmpty(reportAction)) {
            args.putString("bundle_args_question_type", reportAction);
        }
        final MainPlayFragment playFragment = BaseFragment.newFragment(
                getBaseFragment().getActivity(), MainPlayFragment.class);
        playFragment.setArguments(args);
        playFragment.setAnimationType(AnimationType.ANIM_NONE);
        playFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelOpened(View view) {

            }

            @Override
            public void onPanelClosed(View view) {
                if (callback != null) {
                    callback.onResult(playFragment.getResultObject());
                }
            }
        });
        getBaseFragment().showFragment(playFragment);
    }

    public void openHomeworkBySubject(String homeworkId,
                                      int subjectType,
                                      String from, final ResultCallback callback) {
        // Subjects 1 and 2 go through dispatchHomeworkPlay with no report action. Subject 0 opens
        // the play page with scene 20. Any other value opens nothing, and the callback never
        // fires.
        switch (subjectType) {
            case 1:
            case 2:
                dispatchHomeworkPlay(homeworkId, subjectType, from, callback);
                break;
            case 0:
                Bundle args = new Bundle();
                args.putInt("bundle_args_scene", 20);
                args.putString("bundle_args_from", from);
                args.putInt("bundle_args_subject_type", subjectType);
                args.putString("bundle_args_homeworkId", homeworkId);

                final MainPlayFragment playFragment = BaseFragment.newFragment(
                        getBaseFragment().getActivity(), MainPlayFragment.class);
                playFragment.setArguments(args);
                playFragment.setAnimationType(AnimationType.ANIM_NONE);
                playFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View view, float v) {

                    }

                    @Override
                    public void onPanelOpened(View view) {

                    }

                    @Override
                    public void onPanelClosed(View view) {
                        if (callback != null) {
                            callback.onResult(playFragment.getResultObject());
                        }
                    }
                });
                getBaseFragment().showFragment(playFragment);
                break;
        }
    }

    /**
     * Forwards to openHomeworkPlay with reportAction null, so no question type key is sent.
     */
    public void dispatchHomeworkPlay(String homeworkId, int subjectType, String from, ResultCallback callback) {
        openHomeworkPlay(homeworkId, subjectType, from, null, callback);
    }

    /**
     * Uses scene 70 and reorders the arguments, so lessonId moves to the last place in
     * openLessonPlayByIds.
     */
    public void openLessonPlay(String lessonId, String lessonName, String classId, String sectionId, ResultCallback callback) {
        openLessonPlayByIds(70, lessonName, classId, sectionId, lessonId, callback);
    }

    public void openLessonPlayByIds(int scene, String title, String classId, String courseSectionId, String lessonId, ResultCallback callback) {
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", scene);
        args.putString("title", title);
        args.putString("class_id", classId);
        // The section id is written under two keys, know_id and course_section_id, so the page can
        // read either one.
        args.putString("know_id", courseSectionId);
        args.putString("course_section_id", courseSectionId);
        args.putString("lesson_id", lessonId);

        final MainPlayFragment playFragment = BaseFragment.newFragment(
                getBaseFragment().getActivity(), MainPlayFragment.class);
        playFragment.setAnimationType(AnimationType.ANIM_NONE);
        playFragment.setArguments(args);
        playFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelOpened(View view) {

            }

            @Override
            public void onPanelClosed(View view) {
                if (callback != null) {
                    callback.onResult(playFragment.getResultObject());
                }
            }
        });
        getBaseFragment().showFragment(playFragment);
    }

    /**
     * Scene 71 opens the play page for a whole grade, passing only the grade string.
     */
    public void openGradePlay(String grade, ResultCallback callback) {
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 71);
        args.putString("grade", grade);

        final MainPlayFragment playFragment = BaseFragment.newFragment(
                getBaseFragment().getActivity(), MainPlayFragment.class);
        playFragment.setAnimationType(AnimationType.ANIM_NONE);
        playFragment.setArguments(args);
        playFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelOpened(View view) {

            }

            @Override
            public void onPanelClosed(View view) {
                if (callback != null) {
                    callback.onResult(playFragment.getResultObject());
                }
            }
        });
        getBaseFragment().showFragment(playFragment);
    }

    /**
     * Unlike the other play openers, this one opens the page by its registered scene name through
     * openScene. If that name is not registered, the exception is printed and nothing opens.
     */
    public void openQuestionPlay(int scene, int subject, String source, HomeworkDetail2 question, ContentFragment.Callback2 callback) {
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", scene);
        args.putString("bundle_args_from", source);
        args.putSerializable("bundle_args_question_info", question);
        args.putInt("bundle_args_subject_type", subject);
        try {
            openScene("mainPlay", args);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the action under the broadcast action key, overwriting any value already there. It
     * writes into the caller's Bundle when one is given, and creates one when data is null.
     */
    public void notifyFriends(String action, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        data.putString(BroadcastActions.ACTION_KEY, action);
        getBaseFragment().notifyFriendsDataChange(data);
    }

    /** Keeps the page's music, which playBgMusic() then plays. */
    public void setBgMusic(String uri, boolean autoPlay) {
        // Unlike playAudio, this stores the pair even when autoPlay is false, so it can turn off a
        // remembered autoplay.
        pendingAudioPath = uri;
        pendingAutoPlay = autoPlay;
    }

    public void playBgMusic() {
        playAudio(pendingAudioPath, pendingAutoPlay);
    }

    /** The login choice, for a page that needs a logged-in pupil. */
    public void openLogin() {
        SelectLoginFragment login = BaseFragment.newFragment(
                getBaseFragment().getActivity(), SelectLoginFragment.class);
        login.setArguments(new Bundle());
        getBaseFragment().showFragment(login);
    }

    /** Shows fragment in the page's view containerId, in place of the one shown there. */
    public void replaceFragment(int containerId, Fragment fragment) {
        // Committing while allowing state loss avoids an IllegalStateException after the state is
        // saved, but the replacement can then be lost if the activity is later restored.
        getBaseFragment().getChildFragmentManager().beginTransaction()
                .replace(containerId, fragment).commitAllowingStateLoss();
    }

    /** A tab page asks the main page to update the tabs' red points. */
    public void refreshTabBadge() {
        // Only a page whose parent fragment is MainFragment can refresh the badges; for any other
        // page this does nothing.
        if (getBaseFragment().getParentFragment() instanceof MainFragment) {
            ((MainFragment) getBaseFragment().getParentFragment()).refreshRedPoints();
        }
    }
}
