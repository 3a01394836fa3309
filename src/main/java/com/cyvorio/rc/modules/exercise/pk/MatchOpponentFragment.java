/*
 * Runs the opponent matching screen for a PK round. A looping sliding animation and sound play
 * while a match result is fetched, and the search screen stays up for at least 3 seconds from
 * startTime. Then both players' profiles are shown side by side, and 3 seconds later the result is
 * handed on through notifySuccess and the screen closes. startTime, isAnimating and isDataLoaded
 * are shared by the lifecycle callbacks, onGet and MatchHandler. onResumeImpl starts the animation
 * only before data arrives, and onGet uses the time elapsed since startTime to show the result at
 * once or post a delayed message. A failed or empty match opens a dialog offering exit or a new
 * request, and the back key is consumed until a response or failure arrives.
 */
package com.cyvorio.rc.modules.exercise.pk;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.model.PkInfo;
import com.cyvorio.rc.base.bean.PkMatchResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.exercise.answer.ExerciseDialog;
import com.cyvorio.rc.modules.playnative.base.NativeBaseFragment;

import java.lang.ref.WeakReference;

/**
 * 匹配对手界面
 */
public class MatchOpponentFragment extends NativeBaseFragment {

    @AttachViewId(com.cyvorio.exercise.R.id.user_info)
    public RelativeLayout userInfo;
    @AttachViewId(com.cyvorio.exercise.R.id.user_info1)
    public RelativeLayout userInfo1;
    @AttachViewId(com.cyvorio.exercise.R.id.user_icon)
    public ImageView userIcon;
    @AttachViewId(com.cyvorio.exercise.R.id.user_icon1)
    public ImageView userIcon1;
    @AttachViewId(com.cyvorio.exercise.R.id.user_head_frame)
    public ImageView userHeadFrame;
    @AttachViewId(com.cyvorio.exercise.R.id.user_head_frame1)
    public ImageView userHeadFrame1;
    @AttachViewId(com.cyvorio.exercise.R.id.user_name)
    public TextView userName;
    @AttachViewId(com.cyvorio.exercise.R.id.user_name1)
    public TextView userName1;
    @AttachViewId(com.cyvorio.exercise.R.id.user_rank)
    public TextView userRank;
    @AttachViewId(com.cyvorio.exercise.R.id.user_rank1)
    public TextView userRank1;
    @AttachViewId(com.cyvorio.exercise.R.id.user_school)
    public TextView userSchool;
    @AttachViewId(com.cyvorio.exercise.R.id.user_school1)
    public TextView userSchool1;
    @AttachViewId(com.cyvorio.exercise.R.id.user_score)
    public TextView userScore;
    @AttachViewId(com.cyvorio.exercise.R.id.user_score1)
    public TextView userScore1;
    @AttachViewId(com.cyvorio.exercise.R.id.vs_img)
    public ImageView vsImg;
    @AttachViewId(com.cyvorio.exercise.R.id.match_top)
    public ImageView matchTop;
    @AttachViewId(com.cyvorio.exercise.R.id.match_bottom)
    public ImageView matchBottom;
    @AttachViewId(com.cyvorio.exercise.R.id.match_top1)
    public ImageView matchTop1;
    @AttachViewId(com.cyvorio.exercise.R.id.match_bottom1)
    public ImageView matchBottom1;

    /**
     * Null until onGet; both showMatchedInfo and the handler read it, so neither runs before a
     * response.
     */
    private PkMatchResult matchResult;
    /**
     * Set when the fragment is constructed and reset by each startMatchAnimation, so the 3 second
     * minimum counts from the latest animation start.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Set by both onGet and onFail. Once true, the back key is passed on and onResumeImpl no
     * longer starts the search animation.
     */
    private boolean isDataLoaded = false;
    private boolean isAnimating = false;
    /**
     * Read from the "owner_info" argument and used by showMatchedInfo without a null check, so
     * that argument must be supplied.
     */
    private PkInfo.OwnerInfo ownerInfo;
    private static final int MSG_WHAT_MAIN_INFO = 2;
    private static final int MSG_WHAT_MATCH_FINISH = 3;

    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so messages
     * are handled on the thread that built the fragment.
     */
    private MatchHandler matchHandler = new MatchHandler(this);

    /**
     *  防止handler内存泄漏
     */
    private static class MatchHandler extends Handler {
        /**
         * The weak reference keeps queued delayed messages from holding the fragment; once it is
         * cleared, handleMessage returns without acting.
         */
        private WeakReference<MatchOpponentFragment> activityRef;

        private MatchHandler(MatchOpponentFragment fragment) {
            this.activityRef = new WeakReference<MatchOpponentFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(activityRef == null || activityRef.get() == null) {
                return;
            }
            // MSG_WHAT_MAIN_INFO fires when the 3 second minimum match display has elapsed;
            // MSG_WHAT_MATCH_FINISH fires 3 seconds after the opponent is shown, hands the result on
            // and closes the screen.
            switch (msg.what) {
                case MSG_WHAT_MAIN_INFO:
                    MatchOpponentFragment fragment = activityRef.get();
                    // Same rule as in onGet: the match counts only with a non-empty matchId and at
                    // least one question, and questionInfo must be non-null.
                    if (!TextUtils.isEmpty(fragment.matchResult.matchId) && fragment.matchResult.questionInfo.questions.size() > 0) {
                        fragment.showMatchedInfo();
                    } else {
                        fragment.showMatchFailDialog();
                    }
                    break;
                case MSG_WHAT_MATCH_FINISH:
                    activityRef.get().finishMatch();
                    break;
            }
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            ownerInfo = (PkInfo.OwnerInfo) arguments.getSerializable("owner_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), com.cyvorio.exercise.R.layout.exercise_pk_match_opponent, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The animators must be built here, before onResumeImpl can call startMatchAnimation on
        // animatorSet.
        initAnimators();
        showContent();
        // the match is asked for once the screen is up, as its retry asks again
        loadDefaultData(2);
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        if (!isInited()) {
            return;
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Stops any music still playing before the looping search sound starts.
        getUIFragmentHelper().stopMusic();
        // Resuming after the result has arrived, or while the search is already animating, does
        // not restart the search animation.
        if (isVisible() && !isDataLoaded && !isAnimating) {
            startMatchAnimation();
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Pausing ends the animation and its music. A later resume before data arrives restarts
        // them and resets startTime, which restarts the 3 second window.
        if (isAnimating) {
            stopMatchAnimation();
        }
    }

    @Override
    public DataResponse onProcess(int id, int updateType, Object... objects) {
        super.onProcess(id, updateType, objects);
        // Every id is handled the same way: a GET to getMatchUrl parsed into a fresh
        // PkMatchResult, with -1 passed as the builder's last argument.
        PkMatchResult getUserDetail = new PkMatchResult();
        RequestBuilder<PkMatchResult> dataLoader = new RequestBuilder<PkMatchResult>();
        return dataLoader.get(getMatchUrl(), getUserDetail, -1);
    }

    @Override
    public void onGet(int id, int updateType, DataResponse result, Object... objects) {
        super.onGet(id, updateType, result, objects);
        isDataLoaded = true;
        matchResult = (PkMatchResult) result;
        // Example: a response after 1200 ms is posted with a 1800 ms delay, while a response after
        // 3500 ms is shown at once.
        if (System.currentTimeMillis() - startTime >= 3000) {
            if (!TextUtils.isEmpty(matchResult.matchId) && matchResult.questionInfo.questions.size() > 0) {
                showMatchedInfo();
            } else {
                showMatchFailDialog();
            }
        } else {
            // This delayed path applies the same matchId and question checks when the message is
            // handled.
            matchHandler.sendEmptyMessageDelayed(MSG_WHAT_MAIN_INFO, 3000 - (System.currentTimeMillis() - startTime));
        }
    }

    @Override
    public void onFail(int id, int updateType, DataResponse result, Object... params) {
        // A failure also counts as loaded, so the back key works again while the fail dialog is
        // up.
        isDataLoaded = true;
        showMatchFailDialog();
    }

    /**
     * Protected, so a subclass can send the match request to another URL.
     */
    protected String getMatchUrl() {
        return ApiUrls.getPkMatchUrl();
    }

    private void showMatchedInfo() {
        // The search animation and its looping sound are ended before the hit sound plays and the
        // profile cards appear.
        if (isAnimating) {
            stopMatchAnimation();
        }
        getUIFragmentHelper().playMusic("music/exercise/exercise_sfx_vshit.mp3", false);
        userInfo.setVisibility(View.VISIBLE);
        userInfo1.setVisibility(View.VISIBLE);
        vsImg.setVisibility(View.VISIBLE);
        userName.setText(ownerInfo.nickName);
        userScore.setText(ownerInfo.score + "分");
        // The owner's rank is a string, so parseInt throws NumberFormatException on non-numeric
        // text. Values above 29999 show the "outside 30,000" text, -1 shows "not ranked", and any
        // other value shows the number.
        if (Integer.parseInt(ownerInfo.rank) > 29999) {
            userRank.setText(highlightRank("全国排名3万名以外", 2));
        } else if (Integer.parseInt(ownerInfo.rank) == -1) {
            userRank.setText("未参与排名");
        } else {
            userRank.setText(highlightRank("全国排名" + ownerInfo.rank + "名", 1));
        }
        userSchool.setText(ownerInfo.school);
        // Both avatars load as rounded images with a white 4dp border, using the default avatar
        // drawable as the fallback.
        ImageLoader.getInstance().loadImage(ownerInfo.headPhoto, new RoundDisplayTarget(userIcon, Integer.valueOf(getResources().getColor(com.rjsz.booksdk.R.color.white)), DensityUtils.dip2px(4f)), com.cyvorio.rc.student.pk.R.drawable.exercise_default_avatar, null);
        ImageLoader.getInstance().loadImage(matchResult.opponentInfo.headPhoto, new RoundDisplayTarget(userIcon1, Integer.valueOf(getResources().getColor(com.rjsz.booksdk.R.color.white)), DensityUtils.dip2px(4f)), com.cyvorio.rc.student.pk.R.drawable.exercise_default_avatar, null);
        ImageLoader.getInstance().loadImage(ownerInfo.headFrameUrl, userHeadFrame,0);
        ImageLoader.getInstance().loadImage(matchResult.opponentInfo.headFrame, userHeadFrame1,0);
        userName1.setText(matchResult.opponentInfo.userName);
        userScore1.setText(matchResult.opponentInfo.score + "分");
        // The opponent's rank is already numeric. Values above 30000 show the "outside" text, and
        // -1 shows "not ranked".
        if (matchResult.opponentInfo.rank > 30000) {
            userRank1.setText(highlightRank("全国排名3万名以外", 2));
        } else if (matchResult.opponentInfo.rank == -1) {
            userRank1.setText("未参与排名");
        } else {
            userRank1.setText(highlightRank("全国排名" + matchResult.opponentInfo.rank + "名", 1));
        }
        userSchool1.setText(matchResult.opponentInfo.school);
        // finishMatch runs 3 seconds after the cards appear; onDestroyImpl removes this message if
        // the screen goes first.
        matchHandler.sendEmptyMessageDelayed(MSG_WHAT_MATCH_FINISH, 3000);
    }

    /**
     * 对全国排名字体进行颜色处理
     */
    private SpannableString highlightRank(String value, int end) {
        SpannableString hint = new SpannableString(value);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#fff36f"));
        // Colours from index 4, just after the four-character prefix, up to length minus end. For
        // "全国排名123名" (length 8, end 1) that covers indices 4 to 6, "123"; for the 9-character
        // "outside" text with end 2 it covers indices 4 to 6, "3万名".
        hint.setSpan(span, 4, value.length() - end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return hint;
    }

    /**
     * 左右拉和放镜有关资源和属性的初始化
     */
    private void initAnimators() {
        // Each animator moves its image one screen width along X. matchBottom slides out left
        // while matchBottom1 enters from the right, and matchTop slides out right while matchTop1
        // enters from the left. The repeat count is infinite, so the set runs until
        // stopMatchAnimation ends it.
        bottomOutAnimator = ObjectAnimator.ofFloat(matchBottom, "X", new float[]{0, -getResources().getDisplayMetrics().widthPixels});
        bottomOutAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bottomOutAnimator.setRepeatMode(-1);
        bottomInAnimator = ObjectAnimator.ofFloat(matchBottom1, "X", new float[]{getResources().getDisplayMetrics().widthPixels, 0});
        bottomInAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bottomInAnimator.setRepeatMode(-1);
        topOutAnimator = ObjectAnimator.ofFloat(matchTop, "X", new float[]{0, getResources().getDisplayMetrics().widthPixels});
        topOutAnimator.setRepeatCount(ValueAnimator.INFINITE);
        topOutAnimator.setRepeatMode(-1);
        topInAnimator = ObjectAnimator.ofFloat(matchTop1, "X", new float[]{-getResources().getDisplayMetrics().widthPixels, 0});
        topInAnimator.setRepeatCount(ValueAnimator.INFINITE);
        topInAnimator.setRepeatMode(-1);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(topOutAnimator, bottomOutAnimator, topInAnimator, bottomInAnimator);
        animatorSet.setInterpolator(new LinearInterpolator());
        // The 500 ms duration set on the AnimatorSet applies to each of the four child animators.
        animatorSet.setDuration(500);
    }

    /**
     * 启动放镜动画
     */
    private void startMatchAnimation() {
        // Resetting here means the 3 second minimum display in onGet is measured from the moment
        // the animation actually started.
        startTime = System.currentTimeMillis();
        isAnimating = true;
        animatorSet.start();
        getUIFragmentHelper().playMusic("music/exercise/exercise_sfx_fly.mp3", true);
    }

    /**
     * 停止放镜动画
     */
    private void stopMatchAnimation() {
        isAnimating = false;
        animatorSet.end();
        getUIFragmentHelper().stopMusic();
    }

    /**
     * 匹配动画
     */
    ObjectAnimator topOutAnimator, bottomOutAnimator, topInAnimator, bottomInAnimator;
    com.nineoldandroids.animation.AnimatorSet animatorSet;

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Removes any pending MSG_WHAT_MAIN_INFO or MSG_WHAT_MATCH_FINISH, so neither
        // showMatchedInfo nor finishMatch runs after destroy.
        matchHandler.removeCallbacksAndMessages(null);
        getUIFragmentHelper().stopMusic();
        topOutAnimator = null;
        bottomOutAnimator = null;
        topInAnimator = null;
        bottomInAnimator = null;
        animatorSet = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed while the match request is still outstanding, so the user cannot
            // leave mid-search.
            if (!isDataLoaded) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /***
     * 匹配成功后，交出对手信息并关闭界面
     */
    private void finishMatch() {
        notifySuccess(matchResult);
        finish();
    }

    /***
     * 弹出匹配失败Dailog
     */
    private void showMatchFailDialog() {
        // Ends the animation and also stops its looping music before the dialog appears.
        stopMatchAnimation();
        final ExerciseDialog dialog = (ExerciseDialog) BaseDialog.createCenterDialog(
                getActivity(), ExerciseDialog.class, 0);
        dialog.setContent(com.cyvorio.rc.student.pk.R.drawable.exercise_dialog_exit, "匹配失败", "再来一次也许就能找到对手了哦",
                "退出", "重新匹配", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case com.cyvorio.dotread.R.id.btn_cancel:// 退出
                                dialog.dismiss();
                                // Exit closes the screen through completeWithArgs and finish,
                                // without passing on any match result.
                                completeWithArgs();
                                finish();
                                break;
                            case com.cyvorio.rc.student.pk.R.id.btn_ok:// 重新匹配
                                dialog.dismiss();
                                // The retry asks for a new match but does not restart the
                                // animation or reset startTime. After the first attempt, at least
                                // 3 seconds have usually passed, so the new result is normally
                                // shown at once.
                                loadDefaultData(2);
                                break;
                        }
                    }
                });
        dialog.show(MatchOpponentFragment.this);
    }
}
