/*
 * Shows the result screen after a PK match. It reads the player, match and score data from the
 * fragment arguments. In onViewCreatedImpl, pkResult picks the win, draw or lose header, sound,
 * crowns and particles. The same pass fills both scores, avatars and names, and payStatus chooses
 * between weekly rank text and an animated buy button. Button clicks log an analytics event and
 * then open a pay page, open the rank page or close the screen. Data-change bundles tagged with
 * BroadcastActions.extraAction go out on create, on view setup and on Back, and finish() reports
 * to the host's ResultListener and stops the running effects.
 */
package com.cyvorio.rc.modules.exercise.pk;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExercisePayPageFragment;
import com.cyvorio.exercise.ExerciseRankFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.model.PkInfo;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.rc.base.bean.CourseSectionData;
import com.cyvorio.rc.base.bean.PkScoreResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.exercise.AutoAttachFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.playnative.base.FragmentResultHost;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.widgets.ImageFrameAnimator;
import com.cyvorio.rc.widgets.SnowFall;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 对战结果
 */
@Scene("exercisePkResult")
public class ExercisePkResultFragment extends AutoAttachFragment<MainNavigationFragment> implements View.OnClickListener, FragmentResultHost {

    /**
     * Fields marked with AttachViewId are filled from the layout id in their annotation and are
     * read from onViewCreatedImpl onward, after its super call.
     */
    @AttachViewId(R.id.rl_top)
    public RelativeLayout mRlTop;
    @AttachViewId(R.id.iv_top_logo)
    public ImageView mIvTopLogo;
    @AttachViewId(R.id.iv_top_left_light)
    public ImageView mIvTopLeftLight;
    @AttachViewId(R.id.iv_top_right_light)
    public ImageView mIvTopRightLight;
    /**
     * Held as a plain View; only the win animation touches it, making it visible when the right
     * light's rotation starts.
     */
    @AttachViewId(R.id.ll_top_light)
    public View mLlTopLight;
    /**
     * Particle view: a win gives it five drawables and start(2), a loss three drawables and
     * start(1), and a draw never starts it; finish() stops it in every case.
     */
    @AttachViewId(R.id.snow_view)
    public SnowFall mSnowView;
    @AttachViewId(R.id.iv_my_portrait)
    public ImageView mIvMyPortrait;
    /**
     * Shown only on a win; the opponent crown is shown only on a loss, and a draw hides both.
     */
    @AttachViewId(R.id.iv_my_crown)
    public ImageView mIvMyCrown;
    @AttachViewId(R.id.rl_my_info)
    public RelativeLayout mRlMyInfo;
    @AttachViewId(R.id.tv_exercise_pk_my_name)
    public TextView mTvExercisePkMyName;
    /**
     * Set to the result's score plus the "分" suffix.
     */
    @AttachViewId(R.id.tv_my_intergral)
    public TextView mTvMyIntergral;

    @AttachViewId(R.id.iv_opponent_portrait)
    public ImageView mIvOpponentPortrait;
    @AttachViewId(R.id.iv_opponent_crown)
    public ImageView mIvOpponentCrown;
    @AttachViewId(R.id.rl_opponent_info)
    public RelativeLayout mRlOpponentInfo;
    @AttachViewId(R.id.tv_exercise_pk_opponent_name)
    public TextView mTvExercisePkOpponentName;
    /**
     * Filled from the result's extraValue, which serves as the opponent's score here.
     */
    @AttachViewId(R.id.tv_opponent_intergral)
    public TextView mTvOpponentIntergral;

    @AttachViewId(R.id.rl_rank_tip)
    public RelativeLayout mRlRankTip;
    /**
     * Visible only when payStatus is 3; in every other case it is INVISIBLE and mTvGoBuyTip shows
     * instead.
     */
    @AttachViewId(R.id.ll_rank)
    public LinearLayout mLlRank;
    @AttachViewId(R.id.tv_total_week_score)
    public TextView mTvTotalWeekScore;
    @AttachViewId(R.id.tv_country_rank)
    public TextView mTvCountryRank;
    @AttachViewId(R.id.tv_go_buy_tip)
    public TextView mTvGoBuyTip;

    @AttachViewId(R.id.ll_bottom)
    public RelativeLayout mLlBottom;
    @AttachViewId(R.id.ll_bottom_btn)
    public LinearLayout mLlBottomBtn;
    @AttachViewId(R.id.tv_back)
    public TextView mTvBack;
    @AttachViewId(R.id.tv_go_on_pk)
    public TextView mTvGoOnPk;
    /**
     * Visible with a looping frame animation when payStatus is not 3 and GONE when it is 3;
     * mTvGoRank takes the opposite state.
     */
    @AttachViewId(R.id.iv_exercise_pk_result_buy)
    public ImageView mIvBuy;
    @AttachViewId(R.id.tv_go_rank)
    public TextView mTvGoRank;

    /** 页面关闭时的回调 */
    private ResultListener mResultListener;
    /**
     * Own player's info from the "owner_info" argument; it is read only inside the
     * mOnlineExercisePkInfo null check when the avatars are filled.
     */
    private PkInfo.OwnerInfo mMyInfo;
    /**
     * Match data from the arguments; its playerInfo supplies the opponent's avatar, head frame and
     * nickname.
     */
    private CourseSectionData mOnlineExercisePkInfo;
    /**
     * Score result from the arguments: pkResult, score, extraValue, payStatus, weekScore and
     * nationalWideRanking all come from here. If it is null, all result-driven setup is skipped.
     */
    private PkScoreResult mOnlineExercisePkSubmitResult;
    /**
     * Created only in the unpaid branch, so it stays null for paid users and finish() checks it
     * before stopping.
     */
    private ImageFrameAnimator mBuyAnimator;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments all three data fields stay null and the do-task notification is not
        // sent.
        Bundle bundle = getArguments();
        if(bundle != null) {
            // A missing key yields null; a stored value of a different type would throw
            // ClassCastException at these casts.
            mMyInfo = (PkInfo.OwnerInfo) bundle.getSerializable("owner_info");
            mOnlineExercisePkInfo = (CourseSectionData) bundle.getSerializable("bundle_args_exercise_pk_info");
            mOnlineExercisePkSubmitResult = (PkScoreResult) bundle.getSerializable("bundle_args_exam_result");

            // The action key is written into the arguments bundle itself, not a copy. The
            // notification bundle therefore holds every argument entry, and the key remains in
            // getArguments() afterwards.
            bundle.putString(BroadcastActions.extraAction, BroadcastActions.exerciseDoTaskAction);
            notifyFriendsDataChange(bundle);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.exercise_pk_result_layout,null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Avatar ring colors, left for self and right for the opponent. A win keeps both defaults
        // (it re-sets the right one to the same value), a draw gives both the same color, and a
        // loss swaps the two defaults. The avatars load with these colors further down.
        int leftIconRoundColor = com.cyvorio.dotread.R.color.color_ffd71e;
        int rightIconRoundColor = com.cyvorio.dotread.R.color.color_7f9fc4;
        // With no result, the header, crowns, scores and rank/buy area keep their layout state,
        // and no sound, particles or animation run.
        if(mOnlineExercisePkSubmitResult != null) {
            // pkResult 1, 2 and 3 select win, draw and lose. Any other value matches no case, so
            // the header stays at its layout defaults while the scores and pay area below are
            // still filled.
            switch (mOnlineExercisePkSubmitResult.pkResult) {
                case 1:
                    //赢
                    umengCount(1);
                    getUIFragmentHelper().playAudio("music/exercise/exercise_music_logo_win.mp3", false);
                    mIvTopLogo.setImageResource(R.drawable.exercise_pk_result_win);
                    mIvMyCrown.setVisibility(View.VISIBLE);
                    mIvOpponentCrown.setVisibility(View.INVISIBLE);
                    mRlTop.setBackgroundResource(R.drawable.exercise_pk_result_top_bg);
                    mSnowView.setSnowRes(new int[]{
                            R.drawable.exercise_pk_result_particle_0,
                            R.drawable.exercise_pk_result_particle_1,
                            R.drawable.exercise_pk_result_particle_2,
                            R.drawable.exercise_pk_result_particle_3,
                            R.drawable.exercise_pk_result_particle_4
                    });
                    mSnowView.start(2);
                    // Only a win adds the light rotation; draw and loss run just the logo rise.
                    playWinAnimation();
                    rightIconRoundColor = com.cyvorio.dotread.R.color.color_7f9fc4;
                    break;
                case 2:
                    //平
                    umengCount(2);
                    getUIFragmentHelper().playAudio("music/exercise/exercise_music_logo_draw.mp3", false);
                    mIvTopLogo.setImageResource(R.drawable.exercise_pk_result_tie);
                    mIvMyCrown.setVisibility(View.INVISIBLE);
                    mIvOpponentCrown.setVisibility(View.INVISIBLE);
                    mRlTop.setBackgroundResource(R.drawable.exercise_pk_result_top_bg_tie);
                    playTopLogoAnimation();
                    leftIconRoundColor = com.cyvorio.dotread.R.color.color_e8f5fe;
                    rightIconRoundColor = com.cyvorio.dotread.R.color.color_e8f5fe;
                    break;
                case 3:
                    //输
                    umengCount(3);
                    getUIFragmentHelper().playAudio("music/exercise/exercise_music_logo_lose.mp3", false);
                    mIvTopLogo.setImageResource(R.drawable.exercise_pk_result_lose);
                    mIvMyCrown.setVisibility(View.INVISIBLE);
                    mIvOpponentCrown.setVisibility(View.VISIBLE);
                    mRlTop.setBackgroundResource(R.drawable.exercise_pk_result_top_bg_lose);
                    mSnowView.setSnowRes(new int[]{
                            R.drawable.exercise_pk_result_particle_lose_0,
                            R.drawable.exercise_pk_result_particle_lose_1,
                            R.drawable.exercise_pk_result_particle_lose_2,
                    });
                    mSnowView.start(1);
                    playTopLogoAnimation();
                    leftIconRoundColor = com.cyvorio.dotread.R.color.color_7f9fc4;
                    rightIconRoundColor = com.cyvorio.dotread.R.color.color_ffd71e;
                    break;
            }
            // Example: score 90 and extraValue 80 show "90分" for self and "80分" for the opponent.
            mTvMyIntergral.setText(mOnlineExercisePkSubmitResult.score + "分");
            mTvOpponentIntergral.setText(mOnlineExercisePkSubmitResult.extraValue + "分");

            // Only payStatus 3 counts as purchased; every other value, including 0, takes the buy
            // branch.
            if(mOnlineExercisePkSubmitResult.payStatus == 3) {
                //已购买
                mLlRank.setVisibility(View.VISIBLE);
                mTvGoBuyTip.setVisibility(View.INVISIBLE);
                String weekScoreText;
                // Both texts are resource format strings filled with weekScore and then
                // nationalWideRanking, and Html.fromHtml parses them so markup in the resource is
                // rendered. The same local variable is reused for the second string.
                weekScoreText = String.format(getString(R.string.exercise_pk_result_week_score),
                        mOnlineExercisePkSubmitResult.weekScore);
                mTvTotalWeekScore.setText(Html.fromHtml(weekScoreText));
                weekScoreText = String.format(getString(R.string.exercise_pk_result_country_rank),
                        mOnlineExercisePkSubmitResult.nationalWideRanking);
                mTvCountryRank.setText(Html.fromHtml(weekScoreText));
                mIvBuy.setVisibility(View.GONE);
                mTvGoRank.setVisibility(View.VISIBLE);
            } else {
                mLlRank.setVisibility(View.INVISIBLE);
                mTvGoBuyTip.setVisibility(View.VISIBLE);
                mIvBuy.setVisibility(View.VISIBLE);
                mTvGoRank.setVisibility(View.GONE);
                // Cycles the 24 frames in mDrawableIds on the buy button; this is the only place
                // the animator is created.
                mBuyAnimator = new ImageFrameAnimator(mIvBuy, mDrawableIds, 50, false);
                mBuyAnimator.start();
            }
        }


        // Avatars and names are filled only when the match data exists. Each avatar loads into a
        // RoundDisplayTarget with the ring color chosen above and a ring width of dip2px(3.0f),
        // and default_student is passed as the extra drawable argument. Head frame URLs load
        // straight into the frame views declared at the end of the class.
        if(mOnlineExercisePkInfo != null) {
            ImageLoader.getInstance().loadImage(mMyInfo.headPhoto, new RoundDisplayTarget(
                            mIvMyPortrait, getResources().getColor(leftIconRoundColor), DensityUtils.dip2px(3.0f)),
                    com.cyvorio.rc.student.pk.R.drawable.default_student, null);
            ImageLoader.getInstance().loadImage(mMyInfo.headFrameUrl, mIvMyHeadPhotoFrame, 0);
            mTvExercisePkMyName.setText(mMyInfo.nickName);
            ImageLoader.getInstance().loadImage(mOnlineExercisePkInfo.playerInfo.headPhoto, new RoundDisplayTarget(
                    mIvOpponentPortrait, getResources().getColor(rightIconRoundColor), DensityUtils.dip2px(3.0f)),
            com.cyvorio.rc.student.pk.R.drawable.default_student, null);
            ImageLoader.getInstance().loadImage(mOnlineExercisePkInfo.playerInfo.headFrameUrl, mIvOpponentHeadPhotoFrame, 0);
            mTvExercisePkOpponentName.setText(mOnlineExercisePkInfo.playerInfo.nickName);
        }

        mTvBack.setOnClickListener(this);
        mTvGoOnPk.setOnClickListener(this);
        mIvBuy.setOnClickListener(this);
        mTvGoRank.setOnClickListener(this);
        // adjustScreen is queued through ThreadUtils.postDelayed with zero delay instead of being
        // called inline.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustScreen();
            }
        }, 0);

        // Unlike onCreateImpl, this uses a fresh bundle, so it carries only the card-count action.
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, BroadcastActions.exercisePkCardNumChangeAction);
        notifyFriendsDataChange(bundle);
    }

    /**
     * Keeps a single listener, and a later call replaces it; finish() calls its onBack.
     */
    @Override
    public void setResultListener(ResultListener listener) {
        mResultListener = listener;
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    /**
     * super.finish() runs first, then the listener is told, then the effects stop. The particle
     * view is stopped even on a draw, where it was never started.
     */
    @Override
    public void finish() {
        super.finish();
        if (mResultListener != null) {
            mResultListener.onBack();
        }
        if(mBuyAnimator != null) {
            mBuyAnimator.stop();
        }
        mSnowView.stop();
    }

    /**
     * Every button first logs its analytics code, 4 to 7. Back and Continue both close the screen;
     * only Back sends exercisePkResultJumpAction beforehand.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exercise_pk_result_buy:
                umengCount(4);
                jumpToPayFragment();
                break;
            case R.id.tv_go_rank:
                umengCount(5);
                jumpToRank();
                break;
            case R.id.tv_back:
                umengCount(6);
                Bundle exercisePkCardInfoBundle = new Bundle();
                exercisePkCardInfoBundle.putString(BroadcastActions.extraAction, BroadcastActions.exercisePkResultJumpAction);
                notifyFriendsDataChange(exercisePkCardInfoBundle);
                finish();
                break;
            case R.id.tv_go_on_pk:
                umengCount(7);
                finish();
                break;
        }
    }

    /**
     * The accompany web page opens only when gAccompanyInfo exists and both accompanyType and
     * accompanyStatus are non-zero; for example, type 1 with status 0 goes to the product list.
     * The page URL comes from ApiUrls.getAccompanyUrl with a hideTitleBar=true pair and is passed
     * under the "weburl" key.
     */
    protected void jumpToPayFragment(){
        if (ExerciseHomePageFragment.gAccompanyInfo != null) {
            if (ExerciseHomePageFragment.gAccompanyInfo.accompanyType != 0
                    && ExerciseHomePageFragment.gAccompanyInfo.accompanyStatus != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("weburl", ApiUrls.getAccompanyUrl(
                        new NameValuePair[]{
                                new BasicNameValuePair("hideTitleBar", "true")
                        }
                ));
                getUIFragmentHelper().openWebPage(bundle);
            }else{
                jumpToExerciseProductList();
            }
        }else{
            jumpToExerciseProductList();
        }
    }

    /**
     * The isStudyCardUser preference, false when unset, chooses between the study-card pay page
     * and the regular pay page; both are opened with showFragment.
     */
    private void jumpToExerciseProductList() {
        //是否是校园卡用户
        boolean isStudyCardUser = PrefsUtils.getBoolean("isStudyCardUser", false);
        if(isStudyCardUser) {
            StudyCardExercisePayPageFragment fragment = BaseFragment.newFragment(getActivity(), StudyCardExercisePayPageFragment.class);
            showFragment(fragment);
        } else {
            ExercisePayPageFragment fragment = BaseFragment.newFragment(getActivity(), ExercisePayPageFragment.class);
            showFragment(fragment);
        }
    }

    /**
     * Both branches send params_page_from as 2. Only when arguments exist is bundle_args_gift
     * copied, and it is null if that key was never stored.
     */
    protected void jumpToRank(){
        ExerciseRankFragment exerciseRankFragment;
        if(getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_args_gift", getArguments().getSerializable("bundle_args_gift"));
            bundle.putInt("params_page_from", 2);
            exerciseRankFragment = newFragment(getActivity(), ExerciseRankFragment.class);
            exerciseRankFragment.setArguments(bundle);
            showFragment(exerciseRankFragment);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("params_page_from", 2);
            exerciseRankFragment = newFragment(getActivity(), ExerciseRankFragment.class);
            exerciseRankFragment.setArguments(bundle);
            showFragment(exerciseRankFragment);
        }
    }

    /**
     * Returns the same three scene ids for any bundle; the argument is not read.
     */
    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"exercisePkHome", "exerciseTask", "exerciseSecondaryHomePage"};
    }

    /**
     * Closes only for the action string action_go_pk_home_page; every other action only reaches
     * the super handler.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if("action_go_pk_home_page".equals(intent.getStringExtra(BroadcastActions.extraAction))) {
            finish();
        }
    }

    /**
     * Scales sizes from a design width of 1334 to the real screen width. On a 1920 px screen the
     * ratio is about 1.439, giving a logo height of 313, a top margin of 71 and portrait heights
     * of 253; the int casts truncate toward zero. The casts assume each view's parent is a
     * RelativeLayout and would throw ClassCastException otherwise.
     */
    private void adjustScreen() {
        int windowWidth = DensityUtils.getScreenWidth(getActivity());
        float ratio = windowWidth * 1.0f / 1334;
        RelativeLayout.LayoutParams topLogoParams = (RelativeLayout.LayoutParams) mIvTopLogo.getLayoutParams();
        topLogoParams.height = (int) (218 * ratio);
        topLogoParams.topMargin = (int) (50 * ratio);
        mIvTopLogo.setLayoutParams(topLogoParams);

        RelativeLayout.LayoutParams myPortraitParams = (RelativeLayout.LayoutParams) mIvMyPortrait.getLayoutParams();
        myPortraitParams.height = (int) (176 * ratio);
        mIvMyPortrait.setLayoutParams(myPortraitParams);

        RelativeLayout.LayoutParams opponentPortraitParams = (RelativeLayout.LayoutParams) mIvOpponentPortrait.getLayoutParams();
        opponentPortraitParams.height = (int) (176 * ratio);
        mIvOpponentPortrait.setLayoutParams(opponentPortraitParams);
    }

    /**
     * The sequence is queued with zero delay. The logo first moves up from 120dp below its resting
     * place in 300 ms; then both lights rotate from ±30° back to 0 together in 200 ms, about 500
     * ms in total.
     */
    private void playWinAnimation() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.nineoldandroids.animation.ObjectAnimator objectAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(mIvTopLogo,
                        "translationY", DensityUtils.dip2px(120.0f), 0.0f);
                objectAnimator.setDuration(300);

                // The pivots come from the views' current size, so the left light turns about its
                // bottom-right corner and the right light about its bottom-left.
                com.nineoldandroids.view.ViewHelper.setPivotX(mIvTopLeftLight, mIvTopLeftLight.getWidth());
                com.nineoldandroids.view.ViewHelper.setPivotY(mIvTopLeftLight, mIvTopLeftLight.getHeight());
                com.nineoldandroids.view.ViewHelper.setPivotX(mIvTopRightLight, 0);
                com.nineoldandroids.view.ViewHelper.setPivotY(mIvTopRightLight, mIvTopRightLight.getHeight());

                final com.nineoldandroids.animation.ObjectAnimator leftAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(mIvTopLeftLight, "rotation", 30f, 0f);
                com.nineoldandroids.animation.ObjectAnimator rightAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(mIvTopRightLight, "rotation", -30f, 0f);
                leftAnimator.setDuration(200);
                rightAnimator.setDuration(200);
                // The light container appears only when the rotation begins, which is after the
                // logo move has finished.
                rightAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                        super.onAnimationStart(animator);
                        mLlTopLight.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                        super.onAnimationEnd(animator);
                    }
                });
                com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
                // Setting the interpolator on the set applies the accelerating curve to all three
                // child animators.
                animatorSet.setInterpolator(new AccelerateInterpolator());
                // with() makes the two rotations start together, and after() holds both until the
                // logo move ends.
                animatorSet.play(leftAnimator).with(rightAnimator).after(objectAnimator);
                animatorSet.start();
            }
        }, 0);
    }

    /**
     * Used for draw and loss: the same 300 ms accelerating rise of the logo as on a win, but
     * started at once rather than queued, and with no lights.
     */
    private void playTopLogoAnimation() {
        com.nineoldandroids.animation.ObjectAnimator objectAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(mIvTopLogo,
                "translationY", DensityUtils.dip2px(120.0f), 0.0f);
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.start();
    }

    /**
     * Maps codes 1 to 7 to fixed analytics event names: 1 to 3 for the win, draw and lose result
     * load, 4 to 7 for the button clicks. Any other code logs nothing.
     */
    protected void umengCount(int type, Object... args) {
        switch (type) {
            case 1:
                AnalyticsUtils.trackEventName("b_sync_math_pk_result_success_load");//赢
                break;
            case 2:
                AnalyticsUtils.trackEventName("b_sync_math_pk_result_fair_load");//平局
                break;
            case 3:
                AnalyticsUtils.trackEventName("b_sync_math_pk_result_fail_load");//输
                break;
            case 4:
                AnalyticsUtils.trackEventName("b_sync_math_pk_result_pay_click");//立即开通
                break;
            case 5:
                AnalyticsUtils.trackEventName("b_sync_math_pk_result_rank_click");//排行榜
                break;
            case 6:
                AnalyticsUtils.trackEventName("b_sync_math_pk_result_home_click");//返回
                break;
            case 7:
                AnalyticsUtils.trackEventName("b_sync_math_pk_result_continue_click");//继续对战
                break;
        }
    }

    /**
     * Head-frame overlays for both players, bound like the fields above and filled from
     * headFrameUrl in onViewCreatedImpl.
     */
    @AttachViewId(R.id.iv_my_head_photo_frame)
    public ImageView mIvMyHeadPhotoFrame;
    @AttachViewId(R.id.iv_opponent_head_photo_frame)
    public ImageView mIvOpponentHeadPhotoFrame;
    /**
     * 数组表示得到的图片数组（这是总共24张图片）
     * 名字从00到23
     */
    private int[] mDrawableIds = {R.drawable.pkanniu_00, R.drawable.pkanniu_01,
            R.drawable.pkanniu_02, R.drawable.pkanniu_03, R.drawable.pkanniu_04, R.drawable.pkanniu_05,
            R.drawable.pkanniu_06, R.drawable.pkanniu_07, R.drawable.pkanniu_08, R.drawable.pkanniu_09,
            R.drawable.pkanniu_10, R.drawable.pkanniu_11, R.drawable.pkanniu_12, R.drawable.pkanniu_13,
            R.drawable.pkanniu_14, R.drawable.pkanniu_15, R.drawable.pkanniu_16, R.drawable.pkanniu_17,
            R.drawable.pkanniu_18, R.drawable.pkanniu_19, R.drawable.pkanniu_20, R.drawable.pkanniu_21,
            R.drawable.pkanniu_22, R.drawable.pkanniu_23};

}
