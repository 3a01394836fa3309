/*
 * Shows a PK (head-to-head quiz) home screen: it loads the player's PK data, shows the rank,
 * score, avatar and card count, and starts a match when the player taps the match button. The data
 * request runs in onProcess and is cached in mOnlinePkHomeInfo by onGet; setData fills the views
 * from it, and most click paths read it afterwards. Tapping match checks the grade and book, then
 * the card count and pay status, and finally plays a card-flight animation before jumping to play.
 * The ExercisePkHomeHandler drives three timed actions on the UI: closing the first-visit guide
 * cartoon, fading the pay bubble, and the repeating question-mark shake.
 */
package com.cyvorio.exercise.pk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.exercise.AutoAttachFragment;
import com.cyvorio.exercise.ExerciseBookListFragment;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExercisePayPageFragment;
import com.cyvorio.exercise.ExerciseSecondaryHomePageFragment;
import com.cyvorio.exercise.ExerciseTaskFragment;
import com.cyvorio.exercise.PkRecordFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.common.BgAudioUtil;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.SceneJumper;
import com.cyvorio.exercise.dialog.NotArriveDialog;
import com.cyvorio.exercise.dialog.PayGiftDialog;
import com.cyvorio.exercise.dialog.PkBaseDialog;
import com.cyvorio.exercise.model.HomeResponse;
import com.cyvorio.exercise.model.PkInfo;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;

import java.lang.ref.WeakReference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The annotated view fields below are used right after super.onViewCreatedImpl without null
 * checks, so the base class must have bound them by the time that call returns.
 */
@Scene("exercisePkHome")
public class ExercisePkHomeFragment extends AutoAttachFragment implements View.OnClickListener {

    public int subjectType = 1;
    /**
     * Inserted into the pay prompt in the no-card dialog and into the question-mark bubble text.
     * It is read each time those texts are built, so a new value shows up in later prompts.
     */
    public String subjectName = "同步练•数学";
    /**
     * Handler message codes; they must stay distinct from MSG_GUIDE_CARTOON_END (17) because
     * ExercisePkHomeHandler tells the three apart only by msg.what.
     */
    private static final int QUESTION_MARK_ANIMATION = 19;
    private static final int BUBBLE_FADE = 18;

    @AttachViewStrId("match_btn")
    public ImageView mMatchBtn;
    @AttachViewStrId("pk_count")
    public TextView mPkNum;
    @AttachViewStrId("tv_pk_record_entry")
    public com.cyvorio.rc.commons.widgets.HorizontalLineTextView mPkRecordEntry;
    @AttachViewStrId("user_rank")
    public TextView mUserRank;
    @AttachViewStrId("user_score")
    public TextView mUserScore;
    @AttachViewStrId("user_school")
    public TextView mUserSchool;
    @AttachViewStrId("user_name")
    public TextView mUserName;
    @AttachViewStrId("grade_layout")
    public RelativeLayout mGradeLayout;
    @AttachViewStrId("grade")
    public TextView mGrade;
    @AttachViewStrId("back")
    public ImageView mBack;
    @AttachViewStrId("question_mark")
    public ImageView mQuestionMark;
    @AttachViewStrId("question_mark_bg")
    public TextView mQuestionMarkBg;

    @AttachViewStrId("pk_img_anim")
    public ImageView mPkImgAnim;
    @AttachViewStrId("pk_img")
    public ImageView mPkImg;
    @AttachViewStrId("user_icon")
    public ImageView mUserIcon;
    @AttachViewStrId("user_icon_frame")
    public ImageView mUserHeadFrame;
    @AttachViewStrId("to_pay_layout")
    public LinearLayout mTopayLayout;
    @AttachViewStrId("to_pay")
    public com.cyvorio.rc.commons.widgets.HorizontalLineTextView mToPayText;
    @AttachViewStrId("to_pay_text")
    public TextView mToPayTips;
    @AttachViewStrId("to_pay_layout_bg")
    public RelativeLayout mTopayLayoutBg;
    @AttachViewStrId("guide_layout")
    public ScrollView mGuideLayout;
    @AttachViewStrId("guide_cartoon1")
    public ImageView mGuideCartoon1;
    @AttachViewStrId("guide_cartoon2")
    public ImageView mGuideCartoon2;
    @AttachViewStrId("guide_cartoon3")
    public ImageView mGuideCartoon3;
    @AttachViewStrId("guide_cartoon_skip_btn")
    public ImageView mGuideSkipBtn;

    /**
     * Null until the first onGet; the match, record and book-list paths check it before use.
     */
    protected PkInfo mOnlinePkHomeInfo;
    /**
     * Optional gift info from the arguments; it may stay null, in which case the pay dialog keeps
     * its own reward counts and play receives a null gift.
     */
    protected HomeResponse.ContentInfo mGift;
    /**
     * Set when the card-flight animation starts and cleared only in setVisibleToUser(true), so
     * repeated taps cannot start a second match while one is under way.
     */
    protected boolean isMatching = false;
    /**
     * True from the start of the guide animation until its end listener runs; while it is set, the
     * back key is swallowed and onPauseImpl stops the guide.
     */
    protected boolean mIsPlayingGuide = false;
    /**
     * Set by stopGuideCartoonAnimator; it keeps the cancelled set's end listener from posting the
     * auto-close message, and it lets onResumeImpl replay the guide.
     */
    protected boolean mIsStop = false;

    protected com.cyvorio.rc.commons.service.Analytics mUmengService;
    protected SceneJumper mSceneManager;

    protected static final int MSG_GUIDE_CARTOON_END = 17;

    /**
     * Starts as an empty set so stopGuideCartoonAnimator can cancel it even before any guide has
     * played; playGuideCartoonAnimation replaces it on each run.
     */
    AnimatorSet guideCartoonAnimatorSet = new AnimatorSet();

    /**
     * Created once per fragment; it holds the fragment only weakly, so delayed messages do not
     * keep a finished fragment reachable.
     */
    private ExercisePkHomeFragment.ExercisePkHomeHandler actionHandler=new ExercisePkHomeHandler(this);

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // The analytics service is looked up here and must be set before any uMengCount call,
        // including the one made in onGet.
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(true);
        mUmengService = (com.cyvorio.rc.commons.service.Analytics) getSystemService("service_umeng");
        mSceneManager = new SceneJumper(getUIFragmentHelper());

        // The gift is read once at creation; later argument changes do not update it.
        if (getArguments() != null) {
            mGift = (HomeResponse.ContentInfo) getArguments().getSerializable("bundle_args_gift");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent; the base class receives the returned root view.
        return View.inflate(getActivity(), R.layout.exercise_pk_home_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The record link gets a white underline 1 dp thick, drawn 1 dp below the text; the pay
        // link below gets a pink underline with no gap.
        mPkRecordEntry.setLineColor(getResources().getColor(R.color.white));
        mPkRecordEntry.setLineWidth(DensityUtils.dip2px(1.0F));
        mPkRecordEntry.setLinePositionAndPadding(DensityUtils.dip2px(1.0F), com.cyvorio.rc.commons.widgets.HorizontalLineTextView.LinePosition.UNDER);

        mToPayText.setLineColor(Color.parseColor("#ff9191"));
        mToPayText.setLineWidth(DensityUtils.dip2px(1.0F));
        mToPayText.setLinePositionAndPadding(0.0F, com.cyvorio.rc.commons.widgets.HorizontalLineTextView.LinePosition.UNDER);

        // One listener serves every clickable view; onClick sorts the views by id.
        mMatchBtn.setOnClickListener(this);
        mGradeLayout.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mGuideSkipBtn.setOnClickListener(this);
        mPkRecordEntry.setOnClickListener(this);
        mQuestionMark.setOnClickListener(this);
        mTopayLayout.setOnClickListener(this);
        mTopayLayoutBg.setOnClickListener(this);
        // Starts the looping PK background music; onPauseImpl stops it and setVisibleToUser
        // restarts it.
        BgAudioUtil.playBgAudio("music/exercise/exercise_music_pk.mp3", true);
        // Requests the home data; the response comes back through onGet, or through onFail on
        // error.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
        // Records that the player has opened the PK home, under the public HAD_COME_PK key.
        PrefsUtils.putInt(HAD_COME_PK, 1);
    }

    @Override
    public DataResponse onProcess(int type, int updateType, Object... objects) {
        // Builds a GET request for the PK page URL and parses the body into a fresh PkInfo; the
        // cast returns that same object type to onGet.
        super.onProcess(type, updateType, objects);
        String url = getUrl();
        PkInfo result = new PkInfo();
        RequestBuilder builder = new RequestBuilder();
        return (PkInfo) builder.get(url, result, -1L);
    }

    /**
     * Public so the request URL can be changed by overriding this method; onProcess reads it on
     * each load.
     */
    public String getUrl() {
        return ExerciseUrls.getExercisePkPageUrl();
    }

    @Override
    public void onGet(int type, int updateType, DataResponse response, Object... objects) {
        // Caches the response before logging and rendering, because setData and every later click
        // path read mOnlinePkHomeInfo.
        super.onGet(type, updateType, response, objects);
        mOnlinePkHomeInfo = (PkInfo) response;
        uMengCount(14);
        setData();
    }

    @Override
    public void onFail(int type, int updateType, DataResponse response, Object... objects) {
        // If NotArriveDialog recognizes the raw result and shows its dialog, the screen closes;
        // otherwise the base class's failure handling runs.
        String responseStr=response.getRawResult();
        if(NotArriveDialog.showForCode(getActivity(),responseStr)){
            finish();
        }else{
            super.onFail(type,updateType,response,objects);
        }
    }

    private void setData() {
        // Runs after each successful load, including the reloads with update type 2, so it resets
        // every field it may have changed before.
        if (mOnlinePkHomeInfo != null) {
            // A non-empty grade name selects the book name for display; without a grade a fixed
            // placeholder is shown.
            if (TextUtils.isEmpty(mOnlinePkHomeInfo.gradeName)) {
                mGrade.setText("未知年级和教材");
            } else {
                mGrade.setText(mOnlinePkHomeInfo.bookName);
            }
            mPkNum.setText(mOnlinePkHomeInfo.pkCount + "");
            mUserName.setText(mOnlinePkHomeInfo.ownerInfo.nickName);
            mUserScore.setText(mOnlinePkHomeInfo.ownerInfo.score + "分");
            // The question mark is hidden first, so a reload that returns a real rank clears a
            // question mark shown by an earlier load.
            mQuestionMarkBg.setVisibility(View.GONE);
            mQuestionMark.setVisibility(View.GONE);
            // The rank arrives as a string and is parsed here. A value of -1 means unranked: the
            // question mark appears and its shake loop starts. Above 30000 a fixed text is shown;
            // otherwise the number is shown with the number itself colored.
            if (Integer.parseInt(mOnlinePkHomeInfo.ownerInfo.rank) == -1) {
                mUserRank.setText("未参与排名");
                mQuestionMarkBg.setVisibility(View.VISIBLE);
                mQuestionMark.setVisibility(View.VISIBLE);
                // Sent with no delay; playQuestionMarkAnimation reposts the same message every 2
                // seconds, so the shake repeats until the handler's messages are cleared.
                actionHandler.sendEmptyMessage(QUESTION_MARK_ANIMATION);
            } else if (Integer.parseInt(mOnlinePkHomeInfo.ownerInfo.rank) > 30000) {
                mUserRank.setText(getRankSpanText("全国排名3万名以外", 2));
            } else {
                mUserRank.setText(getRankSpanText("全国排名" + mOnlinePkHomeInfo.ownerInfo.rank + "名", 1));
            }
            mUserSchool.setText(mOnlinePkHomeInfo.ownerInfo.school);

            // The avatar is drawn round with a white 2 dp border, with the default avatar as
            // placeholder; the frame overlay loads with no placeholder.
            ImageLoader.getInstance().loadImage(mOnlinePkHomeInfo.ownerInfo.headPhoto,
                    new RoundDisplayTarget(mUserIcon, Integer.valueOf(getResources().getColor(R.color.white)), DensityUtils.dip2px(2.0F)), R.drawable.exercise_default_avatar, null);
            ImageLoader.getInstance().loadImage(mOnlinePkHomeInfo.ownerInfo.headFrameUrl, mUserHeadFrame, 0);
            // firstCome == 1 marks a first visit and triggers the guide cartoon.
            if (mOnlinePkHomeInfo.firstCome == 1) {
                playGuideCartoonAnimation();
            }
        }
    }

    /**
     * 设置排名文字
     */
    private SpannableString getRankSpanText(String rank, int endLength) {
        // Colors from index 4, just after the four-character prefix, up to rank.length() -
        // endLength. For rank 125 the text is "全国排名125名" of length 8; with endLength 1 the span
        // covers 4..7, which is "125". For "全国排名3万名以外" (length 9) with endLength 2 the span covers
        // 4..7, which is "3万名". The text must be longer than 4 + endLength for the span bounds to
        // be valid.
        SpannableString colorText = new SpannableString(rank);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#fff36f"));
        colorText.setSpan(colorSpan, 4, rank.length() - endLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return colorText;
    }

    /**
     * 播放引导漫画动画
     */
    private void playGuideCartoonAnimation() {
        // The guide container becomes visible at once; the cartoons inside stay hidden until each
        // one's animator starts.
        mGuideLayout.setVisibility(View.VISIBLE);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check on getActivity comes first because getResources needs the fragment to
                // be attached to an activity.
                if (getActivity() != null) {
                    mIsStop = false;
                    mIsPlayingGuide = true;
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Each cartoon slides to horizontal center. Cartoons 1 and 3 enter from the
                    // left, starting one width off-screen; cartoon 2 enters from the right edge.
                    // For example, with a screen 1080 px wide and a cartoon 600 px wide, cartoon 1
                    // moves from -600 to 240.
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(mGuideCartoon1, "x", -mGuideCartoon1.getWidth(), (screenWidth - mGuideCartoon1.getWidth()) / 2);
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(mGuideCartoon2, "x", screenWidth, (screenWidth - mGuideCartoon2.getWidth()) / 2);
                    ObjectAnimator animator3 = ObjectAnimator.ofFloat(mGuideCartoon3, "x", -mGuideCartoon3.getWidth(), (screenWidth - mGuideCartoon3.getWidth()) / 2);

                    // Played in sequence, the durations give 3 + 6 + 3 = 12 seconds in all.
                    animator1.setDuration(3000L);
                    animator2.setDuration(6000L);
                    animator3.setDuration(3000L);

                    // On start, each cartoon is made visible and a whoosh effect plays, followed
                    // 200 ms later by that panel's voice line.
                    animator1.addListener(new EmptyAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mGuideCartoon1.setVisibility(View.VISIBLE);
                            BgAudioUtil.playBgAudio("music/exercise/exercise_sfx_xiu2.mp3", false);
                            ThreadUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BgAudioUtil.playBgAudio("music/exercise/exercise_vo_guide_01.mp3", false);
                                }
                            }, 200L);
                        }
                    });

                    animator2.addListener(new EmptyAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mGuideCartoon2.setVisibility(View.VISIBLE);
                            BgAudioUtil.playBgAudio("music/exercise/exercise_sfx_xiu2.mp3", false);
                            ThreadUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BgAudioUtil.playBgAudio("music/exercise/exercise_vo_guide_02.mp3", false);
                                }
                            }, 200L);
                        }
                    });

                    animator3.addListener(new EmptyAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mGuideCartoon3.setVisibility(View.VISIBLE);
                            BgAudioUtil.playBgAudio("music/exercise/exercise_sfx_xiu2.mp3", false);
                            ThreadUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BgAudioUtil.playBgAudio("music/exercise/exercise_vo_guide_03.mp3", false);
                                }
                            }, 200L);
                        }
                    });

                    // Listeners are removed before the cancel. Cancelling an Animator also calls
                    // onAnimationEnd, and the old end listener would otherwise reset the flags and
                    // could post the auto-close message.
                    guideCartoonAnimatorSet.removeAllListeners();
                    guideCartoonAnimatorSet.cancel();
                    guideCartoonAnimatorSet = new AnimatorSet();
                    // playSequentially starts each cartoon only after the previous one ends, so
                    // their start listeners fire in order 1, 2, 3.
                    guideCartoonAnimatorSet.playSequentially(animator1, animator2, animator3);
                    guideCartoonAnimatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // This runs both after a natural finish and after the cancel in
                            // stopGuideCartoonAnimator; in the second case mIsStop is already
                            // true, so no auto-close message is posted.
                            mIsPlayingGuide = false;
                            mGuideSkipBtn.setVisibility(View.VISIBLE);
                            if (!mIsStop) {
                                // Three seconds after the last cartoon settles,
                                // MSG_GUIDE_CARTOON_END closes the guide and shows the first-visit
                                // dialog.
                                actionHandler.sendEmptyMessageDelayed(MSG_GUIDE_CARTOON_END, 3000L);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    guideCartoonAnimatorSet.start();
                }
            }
        });
    }

    /**
     * 结束引导漫画动画
     */
    private void stopGuideCartoonAnimator() {
        // mIsStop must be set before the cancel, because the cancel fires the end listener, which
        // reads it. The skip button is hidden after the cancel because that listener has just made
        // it visible.
        mIsStop = true;
        guideCartoonAnimatorSet.cancel();
        mGuideLayout.setVisibility(View.GONE);
        mGuideCartoon1.setVisibility(View.GONE);
        mGuideCartoon2.setVisibility(View.GONE);
        mGuideCartoon3.setVisibility(View.GONE);
        mGuideSkipBtn.setVisibility(View.GONE);
    }

    /**
     * 首次进入时，弹出得到新手卡dialog
     */
    private void showFirstComeDialog() {
        // The attached check guards the dialog creation, which needs an activity.
        if (getActivity() != null) {
            // Code 12 logs that the dialog was shown, and code 13 logs the confirm tap.
            uMengCount(12);
            final PkBaseDialog dialog = (PkBaseDialog) BaseDialog.showDropDialog(getActivity(), PkBaseDialog.class, 0);
            dialog.setContent(R.drawable.exercise_pk_dialog_new_award, "首次进入PK赛", "获得新手奖励！", "确定");
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uMengCount(13);
                    dialog.dismiss();
                    Bundle args = new Bundle();
                    // Related fragments are told the PK card count changed, under the
                    // exercisePkCardNumChange action.
                    args.putString(ActionConstants.friendAction, ActionConstants.exercisePkCardNumChange);
                    notifyFriendsDataChange(args);
                }
            });
            dialog.show(ExercisePkHomeFragment.this);
        }
    }

    /**
     * 跳转到金币市场
     */
    private void jumpGoldMarket() {
        // Opens the coin mall web page, tagged with the PK home as its source.
        Bundle bundle = new Bundle();
        bundle.putString("title", "金币商城");
        bundle.putString("weburl", ExerciseUrls.getCoinsMallUrl());
        bundle.putString("from", ActionConstants.exerciseJumpFromPkHome);
        mSceneManager.openWeb(bundle);
    }

    /**
     * 跳转任务页面
     */
    protected void jumpTask() {
        // This fragment's own arguments bundle is reused when it exists, so the bundle_args_from
        // key is also added to those arguments.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("bundle_args_from", 1);
        ExerciseTaskFragment fragment = newFragment(getActivity(), ExerciseTaskFragment.class);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every tap, including taps the guards below then ignore.
        BgAudioUtil.playBgAudio("music/exercise/exercise_sfx_click.mp3", false);
        int id = v.getId();
        //匹配
        if (id == R.id.match_btn) {
            // Logged before the guards, so taps during matching or before data loads still count.
            uMengCount(1);
            if (isMatching) {
                return;
            }
            if (mOnlinePkHomeInfo == null) {
                return;
            }
            // Matching needs a grade, a book and a teaching-assist id; if any of them is empty, a
            // dialog asks the player to set them, and its OK button opens the book list.
            if (TextUtils.isEmpty(mOnlinePkHomeInfo.gradeName) || TextUtils.isEmpty(mOnlinePkHomeInfo.bookName)
                    || TextUtils.isEmpty(mOnlinePkHomeInfo.teachingAssistId)) {
                //未设置过年级和教材
                uMengCount(2);
                final PkBaseDialog dialog = (PkBaseDialog) BaseDialog.showDropDialog(getActivity(), PkBaseDialog.class, 0);
                dialog.setPkCardVisible(false);
                dialog.setContent(R.drawable.exercise_dialog_exit, "请先设置年级和教材信息", "", "确定");
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpBookList();
                        dialog.dismiss();
                    }
                });
                dialog.show(this);
                return;
            }
            //pk卡不足
            if (mOnlinePkHomeInfo.pkCount < 1) {
                //已付费，提示去买金币
                if (mOnlinePkHomeInfo.payStatus == 3) {
                    // Reached when pkCount is below 1 and payStatus equals 3; any other payStatus
                    // goes to the pay-gift dialog in the else branch.
                    uMengCount(3);
                    final com.cyvorio.exercise.dialog.ExerciseBaseDialog dialog = (com.cyvorio.exercise.dialog.ExerciseBaseDialog) BaseDialog.showDropDialog(getActivity(), com.cyvorio.exercise.dialog.ExerciseBaseDialog.class, 0);
                    // The btn_cancel button, labelled 去购买, opens the coin mall, and btn_ok,
                    // labelled 去做任务, opens the task page and closes this screen; the close icon is
                    // hidden.
                    dialog.setupColoredButtons(R.drawable.exercise_pk_dialog_not_enough, R.drawable.bg_corner_25_ff7854, R.drawable.bg_corner_25_ffd218,
                            getResources().getColor(R.color.white), getResources().getColor(R.color.white),
                            "PK点不足", "完成任务领取奖励，或在金币商城中购买PK点吧", "去购买", "去做任务",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int buttonId = v.getId();
                                    if (buttonId == R.id.btn_cancel) {
                                        dialog.dismiss();
                                        jumpGoldMarket();
                                    } else if (buttonId == R.id.btn_ok) {
                                        uMengCount(15);
                                        dialog.dismiss();
                                        jumpTask();
                                        // The screen closes only after the task fragment has been
                                        // shown, so the task page takes its place.
                                        finish();
                                    }
                                }
                            });
                    dialog.setCloseVisibility(View.GONE);
                    dialog.show(this);
                } else {

                    //未付费，提示付费
                    uMengCount(4);
                    // The reward counts are filled from mGift only when a gift came in the
                    // arguments.
                    final PayGiftDialog dialog = (PayGiftDialog) BaseDialog.showDropDialog(getActivity(), PayGiftDialog.class, 0);
                    dialog.setHeader(R.drawable.icon_exercise_gift_title_no_pk_card, "PK点不足", "现在开通星课" + subjectName + "，就有以下\n惊喜礼包拿", "去开通");
                    dialog.setPayClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uMengCount(5);
                            dialog.dismiss();
                            jumpToPayFragment();
                        }
                    });
                    dialog.setCloseClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uMengCount(6);
                            dialog.dismiss();
                        }
                    });
                    if (mGift != null) {
                        dialog.setRewardCounts(mGift.pkCount, mGift.coinCount, mGift.cartoonCount);
                    }
                    dialog.show(this);
                }
            } else {
                // Set before the animation starts, so a second tap during the 1.5 s flight returns
                // early.
                isMatching = true;
                //播放pk卡飞动画，然后跳转
                startPkCardAnimation();
                BgAudioUtil.playBgAudio("music/exercise/exercise_sfx_xiu1.mp3", false);
            }

        }
        //修改年级
        else if (id == R.id.grade_layout) {
            uMengCount(7);
            jumpBookList();
        }
        //停止引导动画
        else if (id == R.id.guide_cartoon_skip_btn) {
            // Closes the guide and shows the first-visit dialog, the same path as the 3-second
            // auto close.
            stopGuideCartoon();
        } else if (id == R.id.back) {
            uMengCount(8);
            finish();
        } else if (id == R.id.tv_pk_record_entry) {
            uMengCount(9);
            jumpPkRecord();
        } else if (id == R.id.question_mark) {
            uMengCount(10);
            // Shows the pay bubble, which hides after 10 seconds; tapping its background hides it
            // sooner and removes the pending fade.
            mTopayLayoutBg.setVisibility(View.VISIBLE);
            mToPayTips.setText("开通星课" + subjectName + "，就能\n与全国同学一起PK啦");
            actionHandler.sendEmptyMessageDelayed(BUBBLE_FADE, 10000L);
            playToPaySound();
        } else if (id == R.id.to_pay_layout) {
            jumpToPayFragment();
        } else if (id == R.id.to_pay_layout_bg) {
            mTopayLayoutBg.setVisibility(View.GONE);
            // The pending fade is removed so a stale message does not act on a later bubble.
            actionHandler.removeMessages(BUBBLE_FADE);
        }
    }

    /**
     * 跳转付费界面
     */
    protected void jumpToPayFragment() {
        // The accompany info is a static field shared with the home page. When it is null, or its
        // open or valid status is 0, the product list opens; otherwise the pay web page opens with
        // its title bar hidden.
        if (ExerciseHomePageFragment.gAccompanyInfo != null) {
            if (ExerciseHomePageFragment.gAccompanyInfo.openStatus == 0 || ExerciseHomePageFragment.gAccompanyInfo.validStatus == 0) {
                jumpToExerciseProductList();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("weburl", ExerciseUrls.getPayUrl(new NameValuePair[]{new BasicNameValuePair("hideTitleBar", "true")}));
                mSceneManager.openWeb(bundle);
            }
        } else {
            jumpToExerciseProductList();
        }
    }

    /**
     * 跳转到练习产品列表页
     */
    private void jumpToExerciseProductList() {
        // A stored study-card flag selects the study-card version of the pay page.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            showFragment(newFragment(getActivity(), StudyCardExercisePayPageFragment.class));
        } else {
            showFragment(newFragment(getActivity(), ExercisePayPageFragment.class));
        }
    }

    /**
     * 播放开通气泡音频
     */
    protected void playToPaySound() {
        BgAudioUtil.playBgAudio("music/exercise/exercise_pk_bubble_audio.mp3", false);
    }

    /**
     * Maps numeric codes 1 to 14 onto fixed analytics event names; codes without a case send
     * nothing.
     */
    protected void uMengCount(int pos, Object... obj) {
        switch (pos) {
            case 1: {
                mUmengService.onEvent("b_sync_math_pk_match_click");
                break;
            }
            case 2: {
                mUmengService.onEvent("b_sync_math_pk_change_grade_popup_load");
                break;
            }
            case 3: {
                mUmengService.onEvent("b_sync_math_pk_vip_short_of_card_load");
                break;
            }
            case 4: {
                mUmengService.onEvent("b_sync_math_pk_unpaid_short_of_card_load");
                break;
            }
            case 5: {
                mUmengService.onEvent("b_sync_math_pk_unpaid_pay_click");
                break;
            }
            case 6: {
                mUmengService.onEvent("b_sync_math_pk_unpaid_close_click");
                break;
            }
            case 7: {
                mUmengService.onEvent("b_sync_math_pk_change_book_click");
                break;
            }
            case 8: {
                mUmengService.onEvent("b_sync_math_pk_return_click");
                break;
            }
            case 9: {
                mUmengService.onEvent("b_sync_math_pk_history_click");
                break;
            }
            case 10: {
                mUmengService.onEvent("b_sync_math_pk_rule_click");
                break;
            }
            case 11: {
                mUmengService.onEvent("b_sync_math_pk_change_success_load");
                break;
            }
            case 12: {
                mUmengService.onEvent("b_sync_math_pk_give_card_load");
                break;
            }
            case 13: {
                mUmengService.onEvent("b_sync_math_pk_give_card_confirm_click");
                break;
            }
            case 14: {
                mUmengService.onEvent("b_sync_math_pk_load");
                break;
            }
        }
    }


    /**
     * 跳转到pk记录页面
     */
    protected void jumpPkRecord() {
        // The page receives the pay status only after home data has loaded; the arguments bundle
        // is reused in the same way as in jumpTask.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        // The pay status is passed only once home data has loaded.
        if (mOnlinePkHomeInfo != null) {
            bundle.putInt("bundle_args_pay_status", mOnlinePkHomeInfo.payStatus);
        }
        PkRecordFragment pkRecordFragment = newFragment(getActivity(), PkRecordFragment.class);
        pkRecordFragment.setArguments(bundle);
        showFragment(pkRecordFragment);
    }
    /**
     * 跳转到组册选择页面
     */
    protected void jumpBookList(){
        // When the player picks a grade, the callback shows its name at once, logs code 11 and
        // reloads the home data with update type 2, which refreshes the rank and card count.
        Bundle bundle=new Bundle();
        // The current book is passed only once home data has loaded.
        bundle.putString("params_exercise_current_book",mOnlinePkHomeInfo != null ? mOnlinePkHomeInfo.bookName : null);
        ExerciseBookListFragment bookListFragment= newFragment(getActivity(),ExerciseBookListFragment.class);
        bookListFragment.setArguments(bundle);
        bookListFragment.setPkCallback(new ExercisePkHomeFragment.GradeSelectListener() {
            @Override
            public void onGradeSelected(String gradeName) {
                mGrade.setText(gradeName);
                uMengCount(11);
                loadDefaultData(2);
            }
        });
        showFragment(bookListFragment);
    }

    /**
     * Implemented inline in jumpBookList and passed to the book list fragment so it can report the
     * chosen grade back.
     */
    public interface GradeSelectListener {
        public void onGradeSelected(String gradeName);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (!isInited()) {
            return;
        }
        if (actionHandler != null) {
            actionHandler.removeCallbacksAndMessages(null);
        }
        if (isVisibleToUser) {
            BgAudioUtil.playBgAudio("music/exercise/exercise_music_pk.mp3", true);
            isMatching = false;
            if(mTopayLayoutBg.getVisibility()==View.VISIBLE){
                actionHandler.sendEmptyMessageDelayed(BUBBLE_FADE, 4000L);
            }
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Replays the guide only when it was stopped before; mIsStop starts false, so the first
        // resume leaves the first play to setData.
        if (mOnlinePkHomeInfo != null && mOnlinePkHomeInfo.firstCome == 1 && mIsStop) {
            playGuideCartoonAnimation();
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Clearing messages here keeps a pending auto-close, fade or shake from running while the
        // screen is in the background.
        if (actionHandler != null) {
            actionHandler.removeCallbacksAndMessages(null);
        }
        BgAudioUtil.stopBgAudio();
        // A guide still playing is cancelled, which sets mIsStop so that onResumeImpl replays it
        // from the start.
        if (mOnlinePkHomeInfo != null && mOnlinePkHomeInfo.firstCome == 1 && mIsPlayingGuide) {
            stopGuideCartoonAnimator();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        // Submit and pay-success actions reload the data. A result jump or a jump from the profile
        // market closes this screen. A quit action adds back the card that the flight animation
        // took off the count.
        if (data != null) {
            String action = data.getStringExtra(ActionConstants.friendAction);
            if (action.equals(ActionConstants.exercisePkSubmit)) {
                loadDefaultData(2);
            }
            if (action.equals("com.cyvorio.rc.action_exercise_pay_success")) {
                loadDefaultData(2);
            }
            if (action.equals(ActionConstants.exercisePkResultJump)) {
                finish();
            }
            if(action.equals(ActionConstants.exercisePkQuit)){
                mPkNum.setText((++mOnlinePkHomeInfo.pkCount)+"");
            }
            if(action.equals(ActionConstants.exerciseJumpFromProfileMarket)){
                finish();
            }
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle arguments) {
        return new Class[]{ExerciseSecondaryHomePageFragment.class};
    }

    @Override
    public String[] getFriendIds(Bundle arguments) {
        return new String[]{"exerciseSecondaryHomePage"};
    }

    protected void jumpPlay(Bundle bundle) {
        // Opens the play scene through the scene jumper with the gift and owner info bundle.
        mSceneManager.openPlayFromPk(3, bundle);
    }

    /**
     * pk卡飞的动画
     */
    private void startPkCardAnimation() {
        // The flying card starts at the screen position of the static card image.
        int[] xy = new int[2];
        mPkImg.getLocationOnScreen(xy);
        // The target x is half the screen width in integer pixels, for example 540 on a 1080 px
        // screen, applied to the view's left edge; the target y is the match button's top.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(mPkImgAnim, "x", xy[0], getResources().getDisplayMetrics().widthPixels / 2);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(mPkImgAnim, "y", xy[1], mMatchBtn.getTop());
        moveX.setInterpolator(new OvershootInterpolator(4.0F));
        ObjectAnimator zoomY = ObjectAnimator.ofFloat(mPkImgAnim, "scaleY", 1.0F, 2.0F, 1.0F);
        ObjectAnimator zoomX = ObjectAnimator.ofFloat(mPkImgAnim, "scaleX", 1.0F, 2.0F, 1.0F);
        AnimatorSet moveset = new AnimatorSet();
        moveset.playTogether(moveX, moveY);
        moveset.setDuration(1000L);
        AnimatorSet zoomset = new AnimatorSet();
        zoomset.playTogether(zoomY, zoomX);
        zoomset.setDuration(500L);
        AnimatorSet set = new AnimatorSet();
        // The move runs for 1 s with overshoot on x, then the card pulses to double size and back
        // for 0.5 s, giving 1.5 s in all.
        set.playSequentially(moveset, zoomset);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPkImgAnim.setVisibility(View.VISIBLE);
                // The displayed count drops by one as soon as the flight starts, and the record
                // link stays disabled until the jump.
                mPkNum.setText((--mOnlinePkHomeInfo.pkCount) + "");
                mPkRecordEntry.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mPkImgAnim.setVisibility(View.GONE);

                Bundle bundle = new Bundle();
                // The gift and the player's own info go to the play scene once the flight ends.
                bundle.putSerializable("bundle_args_gift", mGift);
                bundle.putSerializable("owner_info", mOnlinePkHomeInfo.ownerInfo);
                jumpPlay(bundle);
                mPkRecordEntry.setEnabled(true);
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
     * Created lazily on the first shake and reused for every later shake.
     */
    protected ObjectAnimator mQuestionMarkAnimation;

    /**
     * 播放问号图标的左右摇摆动画
     */
    private void playQuestionMarkAnimation() {
        // Each shake rotates 0 to -30 to 30 to 0 degrees over 500 ms, and the next one is queued 2
        // s later. The loop ends only when the handler's messages are cleared.
        if (mQuestionMarkAnimation == null) {
            mQuestionMarkAnimation = ObjectAnimator.ofFloat(mQuestionMark, "rotation", 0.0F, -30.0F, 30.0F, 0.0F);
            mQuestionMarkAnimation.setDuration(500L);
        }
        mQuestionMarkAnimation.start();
        actionHandler.sendEmptyMessageDelayed(QUESTION_MARK_ANIMATION, 2000L);
    }

    /**
     * 停止引导漫画播放
     */
    private void stopGuideCartoon() {
        // Reached from the skip button and from MSG_GUIDE_CARTOON_END; in both cases the
        // first-visit dialog follows.
        mGuideLayout.setVisibility(View.GONE);
        mGuideSkipBtn.setVisibility(View.GONE);
        showFirstComeDialog();
    }

    /**
     * Provides empty callbacks so the per-cartoon listeners can override only onAnimationStart.
     */
    private class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while the guide plays, so it cannot be left mid-animation; once the set
        // ends, the key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsPlayingGuide) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set to 1 in onViewCreatedImpl; public so other code can read the same key.
     */
    public static final String HAD_COME_PK = "had_come_pk";

    /**
     * A static class holding a WeakReference, so queued messages keep no strong link to the
     * fragment.
     */
    private static class ExercisePkHomeHandler extends Handler{
        private WeakReference<ExercisePkHomeFragment> fragmentRef;
        private ExercisePkHomeHandler(ExercisePkHomeFragment fragment){
            fragmentRef=new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the fragment has been collected are dropped.
            if(fragmentRef==null || fragmentRef.get()==null){
                return;
            }
            // Each message code calls back into the fragment: guide end closes the guide, bubble
            // fade hides the pay bubble, and question mark runs one shake and queues the next.
            switch (msg.what){
                case MSG_GUIDE_CARTOON_END:
                    fragmentRef.get().stopGuideCartoon();
                    break;
                case BUBBLE_FADE:
                    fragmentRef.get().mTopayLayoutBg.setVisibility(View.GONE);
                    break;
                case QUESTION_MARK_ANIMATION:
                    fragmentRef.get().playQuestionMarkAnimation();
                    break;
            }
        }
    }
}
