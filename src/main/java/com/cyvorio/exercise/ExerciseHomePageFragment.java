/*
 * Drives the exercise home page: it fetches a UserInfoResponse, shows the trial or paid status
 * with a colored label and subtitle, and routes taps to native pay pages, web pay scenes, the
 * parents' letter or the secondary page. Data flows from loadDefaultData through onProcess and
 * onGet into setData, which stores the response in mExerciseHomePageInfo and two static fields
 * that the click handlers and analytics read later. Card changes, study-card exchanges and some
 * broadcasts trigger the same reload. Looping Lottie, frame and fade animations run between
 * startAnimation and stopAnimation, which follow visibility, resume and pause and are timed by
 * HomeHandler messages.
 */
package com.cyvorio.exercise;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.imageloader.base.display.ImageViewDisplayer;
import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.common.BgAudioUtil;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.SceneJumper;
import com.cyvorio.exercise.dialog.AnimatedDialog;
import com.cyvorio.exercise.model.UserInfoResponse;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.dialog.FrameAnimator;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 做题练习主页
 *
 */
@Scene("exerciseHomePage")
public class ExerciseHomePageFragment extends AutoAttachFragment implements View.OnClickListener {

    /**
     * Message codes for HomeHandler; each is posted with a delay, and stopAnimation clears all of
     * them together through removeCallbacksAndMessages(null).
     */
    protected static final int MSG_MUSIC_PLAY_VO_XUEXI = 17;
    protected static final int MSG_PLAY_GUIDE_ANIMATION = 18;
    protected static final int MSG_PLAY_STUDY_ANIMATION = 19;

    /**
     * The string names match the R.id values that onClick compares against, such as user_vip_info,
     * to_renew and start_study.
     */
    @AttachViewStrId("back")
    public ImageView mBack;
    @AttachViewStrId("root_layout")
    public RelativeLayout mRootView;
    @AttachViewStrId("user_icon")
    public ImageView mUserIcon;
    @AttachViewStrId("iv_head_photo_frame")
    public ImageView mIvHeadPhotoFrame;
    @AttachViewStrId("user_vip_info")
    public RelativeLayout mVipInfoView;
    @AttachViewStrId("tv_parent_letter")
    public TextView mTvParentLetter;
    @AttachViewStrId("to_renew")
    public Button mBtnRenew;
    @AttachViewStrId("start_study")
    public ImageView mBtnStart;
    @AttachViewStrId("pay_status_subtext")
    public TextView mPaySubText;
    @AttachViewStrId("pay_status_text")
    public TextView mPayStatusText;
    @AttachViewStrId("tv_exercise_home_page_guide")
    public TextView mTvExerciseHomePageGuide;
    @AttachViewStrId("img_home_bg")
    public ImageView mHomeBgImg;
    @AttachViewStrId("lottie_bg_view")
    public LottieAnimationView mLottieBgView;
    /**
     * Its layout params are cast to FrameLayout.LayoutParams in setData, so this view must sit
     * directly in a FrameLayout; playGuideTipAnimation fades its alpha in and out.
     */
    @AttachViewStrId("rl_guide_cloud")
    public RelativeLayout mRlGuideCloud;


    /**
     * Looked up by string key; it supplies the card total sent as studyCard in buildQueryParams
     * and the listener registry used in onViewCreatedImpl and onDestroyImpl.
     */
    private StudyCardView mCardService;
    /**
     * Kept in a field so onDestroyImpl can unregister the exact instance that onViewCreatedImpl
     * registered.
     */
    private CardListener mCardInfoUpdateListener;

    /**
     * 24 frames, aniu_00 through aniu_23, that FrameAnimator turns into the start button's
     * repeating drawable.
     */
    protected int[] mDrawableIds = {R.drawable.aniu_00,
            R.drawable.aniu_01, R.drawable.aniu_02, R.drawable.aniu_03,
            R.drawable.aniu_04, R.drawable.aniu_05, R.drawable.aniu_06,
            R.drawable.aniu_07, R.drawable.aniu_08, R.drawable.aniu_09,
            R.drawable.aniu_10, R.drawable.aniu_11, R.drawable.aniu_12,
            R.drawable.aniu_13, R.drawable.aniu_14, R.drawable.aniu_15,
            R.drawable.aniu_16, R.drawable.aniu_17, R.drawable.aniu_18,
            R.drawable.aniu_19, R.drawable.aniu_20, R.drawable.aniu_21,
            R.drawable.aniu_22, R.drawable.aniu_23,};
    /**
     * Built lazily in startBtnAnimation and released in stopStartBtnAnimation; null means the next
     * start rebuilds it from mDrawableIds.
     */
    AnimationDrawable mRecycleAnimation;
    /**
     * Mirrors the last setVisibleToUser value; the Lottie code checks it so the voice clip is
     * queued only while the page is shown. It is separate from the base class's isVisible() used
     * in onResumeImpl and onPauseImpl.
     */
    protected boolean isVisible = false;
    /**
     * Guards startAnimation so repeated calls from onViewCreatedImpl, setVisibleToUser and
     * onResumeImpl don't stack extra message loops; stopAnimation resets it.
     */
    protected boolean isAnimationStarted;

    /**
     * Set by setBgImag and read by startLottieAnimation, so setBgImag has to run first.
     */
    protected String mLottieJsonPath;
    protected String mLottieAssetPath;
    /**
     * Start and end alpha of the next guide fade; playGuideTipAnimation swaps both after each
     * call, so fades alternate between 0 to 1 and 1 to 0.
     */
    protected int mGuideBeginAlpha = 0;
    protected int mGuideEndAlpha = 1;
    /**
     * Static, so the last loaded status stays readable through the class after this instance is
     * gone; it is -1 until setData runs, and with -1 a pay click sends no analytics event.
     */
    public static int mPayStatus = -1;// 支付状态

    public static final String BUNDLE_ARGS_ACCOMPANY_INFO = "bundle_args_accompany_info";

    /**
     * Static copy of the response's accompanyInfo; onCreateImpl clears it so a new page does not
     * start with an earlier instance's value, and setData sets it again.
     */
    public static UserInfoResponse.AccompanyInfo gAccompanyInfo = null;

    /**
     * Last response passed to setData; null until the first load finishes, which the click
     * handlers treat the same as having no accompany info.
     */
    protected UserInfoResponse mExerciseHomePageInfo;

    protected Analytics mUmengService;

    protected SceneJumper mSceneManager;

    /**
     * Created with the fragment; it holds the fragment only weakly so pending delayed messages
     * cannot keep a destroyed page in memory.
     */
    protected HomeHandler myHandler = new HomeHandler(this);

    /**
     * Runs the timed steps of the page's loops on the thread whose Looper was current when it was
     * created; the fragment's start and stop methods post and clear its messages.
     */
    protected static class HomeHandler extends Handler {
        protected WeakReference<ExerciseHomePageFragment> fragmentRef;

        protected HomeHandler(ExerciseHomePageFragment field) {
            fragmentRef = new WeakReference<ExerciseHomePageFragment>(field);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the fragment has been collected every message is dropped, including the voice
            // clip, which does not touch the fragment.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_MUSIC_PLAY_VO_XUEXI:
                    // Queued 800 ms after each Lottie start or repeat while the page is visible.
                    BgAudioUtil
                            .playBgAudio("music/exercise/exercise_vo_xuexi.mp3", false);
                    break;
                case MSG_PLAY_STUDY_ANIMATION:
                    // startBtnAnimation posts this same code again, so the button animation
                    // repeats until stopAnimation clears the queue.
                    fragmentRef.get().startBtnAnimation();
                    break;
                case MSG_PLAY_GUIDE_ANIMATION:
                    // Rescheduled from the fade's end callback: 1500 ms of fade plus a 5000 ms
                    // wait gives one guide fade every 6500 ms.
                    fragmentRef.get().playGuideTipAnimation();
                    break;

                default:
                    break;
            }
        }
    }


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        // Reset here because the field is static and would otherwise carry accompany info from an
        // earlier page instance until this one loads.
        gAccompanyInfo = null;
        // Both services are looked up by string key; the card key must resolve, because
        // onViewCreatedImpl registers the card listener on it directly.
        mUmengService = (Analytics) getSystemService("service_umeng");
        mCardService = (StudyCardView) getSystemService("com.cyvorio.card");
        mSceneManager = new SceneJumper(getUIFragmentHelper());
        Logger.d("ExerciseHomePageFragment", "exercise exerciseHomePageFragment");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.exercise_home_page_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Counts the page load before any data arrives; EXERCISE_HOME_PAY_LOAD is counted
        // separately, once per finished load.
        uMengCount(EXERCISE_HOME_LOAD);

        // Must come before startAnimation, which reads the Lottie paths that this sets.
        setBgImag();

        // Starts the Lottie loop and the button loop at once, and queues the first guide fade for
        // 5000 ms later.
        startAnimation();

        mTvParentLetter.setOnClickListener(this);
        mBtnStart.setOnClickListener(this);
        mBtnRenew.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mVipInfoView.setOnClickListener(this);

        // First load of the user info; later loads reuse the same type after card changes,
        // study-card exchanges and broadcasts.
        loadDefaultData(EXERCISE_GET_INFO);

        BgAudioUtil.playBgAudio("music/exercise/exercise_music_jiemian.mp3", true);

        // Underlines the whole current text of the parent-letter link, from index 0 to its length.
        SpannableString spannableString = new SpannableString(mTvParentLetter.getText());
        spannableString.setSpan(new UnderlineSpan(), 0, mTvParentLetter.getText().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTvParentLetter.setText(spannableString);

        SpannableString guideText = new SpannableString(getString(R.string.exercise_home_page_guide));
        // Colors characters 6 to 8 and 24 to 28 of the guide string resource; the string must be
        // at least 28 characters long or setSpan throws IndexOutOfBoundsException.
        guideText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff9191)), 6, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        guideText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff9191)), 24, 28, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTvExerciseHomePageGuide.setText(guideText);


        // Reloads user info whenever the card set changes, so the pay status label refreshes;
        // onDestroyImpl removes this listener.
        mCardInfoUpdateListener = new CardListener() {
            @Override
            public void onCardsChanged() {
                loadDefaultData(EXERCISE_GET_INFO);
            }
        };
        mCardService.getCardListener().addListener(mCardInfoUpdateListener);
    }

    @Override
    public DataResponse onProcess(int type, int updateType, Object... params) {
        // type and params are ignored, so every load fetches the same getUrl address and parses it
        // into a fresh UserInfoResponse.
        super.onProcess(type, updateType, params);
        String requestUrl = getUrl();
        UserInfoResponse processResponse = new UserInfoResponse();
        RequestBuilder<UserInfoResponse> baseRequestBuilder = new RequestBuilder();
        return baseRequestBuilder.get(requestUrl, processResponse, -1L);
    }

    /**
     * Chooses the background image and the Lottie json and image folder; an override of this and
     * getUrl can swap the artwork and the data source together.
     */
    protected void setBgImag() {
        mHomeBgImg.setImageResource(R.drawable.exercise_home_bg_math);
        mLottieJsonPath = "exercise/bksx/bukeshuxue.json";
        mLottieAssetPath = "exercise/bksx/images/";
    }

    public String getUrl() {
        return ExerciseUrls.getExerciseHomeUrl();
    }

    @Override
    public void onGet(int type, int updateType, DataResponse entity, Object... params) {
        super.onGet(type, updateType, entity, params);
        // The cast relies on onProcess always building a UserInfoResponse.
        UserInfoResponse response = (UserInfoResponse) entity;
        setData(response);
    }

    public void setData(UserInfoResponse exerciseHomePageInfo) {
        // Stores the response for the click handlers, then copies pay status and accompany info
        // into the static fields.
        mExerciseHomePageInfo = exerciseHomePageInfo;
        mPayStatus = exerciseHomePageInfo.payStatus;
        gAccompanyInfo = exerciseHomePageInfo.accompanyInfo;

        ImageLoader.getInstance().loadImage(exerciseHomePageInfo.headPhoto, new ImageViewDisplayer(getContext(), mUserIcon), R.drawable.exercise_default_avatar, null);
        ImageLoader.getInstance().loadImage(exerciseHomePageInfo.headFrameUrl, mIvHeadPhotoFrame, 0);

        // Counted on every finished load, including reloads triggered by card changes and
        // broadcasts.
        uMengCount(EXERCISE_HOME_PAY_LOAD);

        // Accompany branch: accompanyInfo must be present with isAccompany nonzero, and either
        // accompanyPayStatus 2 or isAllowed nonzero. Example: isAccompany 1, isAllowed 0,
        // accompanyPayStatus 2 enters here, yet renewClick still opens the native pay page because
        // it also requires isAllowed.
        if (exerciseHomePageInfo.accompanyInfo != null && exerciseHomePageInfo.accompanyInfo.isAccompany != 0 && (exerciseHomePageInfo.accompanyInfo.accompanyPayStatus == 2 || exerciseHomePageInfo.accompanyInfo.isAllowed != 0)) {
            //伴学状态可支付
            switch (exerciseHomePageInfo.payStatus) {
                // Status 0, 4 and any unlisted value all show the red renew label with the renew
                // button image.
                case 0:// 可续费
                case 4:
                    mPayStatusText.setText("可续费");
                    mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_red);
                    mBtnRenew.setBackgroundResource(R.drawable.exercise_renew);
                    break;
                case 1: // 未开通做题(试用期内)
                    mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_green);
                    // Example: expiredDay 3 shows the trial text with 3 days left; 0 or below
                    // shows the expires-today text instead.
                    if (exerciseHomePageInfo.expiredDay > 0) {
                        mPayStatusText.setText("试用期还剩" + exerciseHomePageInfo.expiredDay + "天");
                    } else {
                        mPayStatusText.setText("试用今日到期");
                    }
                    mBtnRenew.setBackgroundResource(R.drawable.exercise_dredge);
                    break;
                case 2: // 未开通做题(试用期结束)
                    mPayStatusText.setText("试用期已结束");
                    mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_red);
                    mBtnRenew.setBackgroundResource(R.drawable.exercise_dredge);
                    break;
                case 3: // 开通做题
                    if (exerciseHomePageInfo.expiredDay > 0) {
                        mPayStatusText.setText("剩余" + exerciseHomePageInfo.expiredDay + "天");
                    } else {
                        mPayStatusText.setText("今日到期");
                    }
                    mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_green);
                    mBtnRenew.setBackgroundResource(R.drawable.exercise_renew);
                    break;
                default:
                    mPayStatusText.setText("可续费");
                    mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_red);
                    mBtnRenew.setBackgroundResource(R.drawable.exercise_renew);
                    break;
            }
            String payDes;
            // The subtitle depends only on accompanyPayStatus: 3 gives the renew text, 2 the days
            // left or the expires-today text, and 1 or any other value the open text.
            switch (exerciseHomePageInfo.accompanyInfo.accompanyPayStatus) {
                case 3:
                    payDes = "伴学模式可续费";
                    break;
                case 1:
                    payDes = "伴学模式可开通";
                    break;
                case 2:
                    if (exerciseHomePageInfo.accompanyInfo.accompanyExpiredDay > 0) {
                        payDes = "伴学模式剩余" + exerciseHomePageInfo.accompanyInfo.accompanyExpiredDay + "天";
                    } else {
                        payDes = "伴学模式今日到期";
                    }
                    break;
                default:
                    payDes = "伴学模式可开通";
                    break;
            }
            mPaySubText.setText(payDes);
        } else {
            String payDes;
            // Same label and button logic as the accompany branch, but each status also picks a
            // promotional subtitle.
            switch (exerciseHomePageInfo.payStatus) {
                case 0:// 可续费
                case 4:
                    payDes = "现在续费，领5倍奖学金";
                    mPayStatusText.setText("可续费");
                    mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_red);
                    mBtnRenew.setBackgroundResource(R.drawable.exercise_renew);
                    break;
                case 1: // 未开通做题(试用期内)
                    payDes = "现在开通，领5倍奖学金";
                    mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_green);
                    if (exerciseHomePageInfo.expiredDay > 0) {
                        mPayStatusText.setText("试用期还剩" + exerciseHomePageInfo.expiredDay + "天");
                    } else {
                        mPayStatusText.setText("试用今日到期");
                    }
                    mBtnRenew.setBackgroundResource(R.drawable.exercise_dredge);
                    break;
                case 2: // 未开通做题(试用期结束)
                    payDes = "现在开通，领5倍奖学金";
                    mPayStatusText.setText("试用期已结束");
                    mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_red);
                    mBtnRenew.setBackgroundResource(R.drawable.exercise_dredge);
                    break;
                case 3: // 开通做题
                    payDes = "现在续费，领5倍奖学金";
                    if (exerciseHomePageInfo.expiredDay > 0) {
                        mPayStatusText.setText("剩余" + exerciseHomePageInfo.expiredDay + "天");
                    } else {
                        mPayStatusText.setText("今日到期");
                    }
                    mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_green);
                    mBtnRenew.setBackgroundResource(R.drawable.exercise_renew);
                    break;
                default:
                    payDes = "现在续费，领5倍奖学金";
                    mPayStatusText.setText("可续费");
                    mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_red);
                    mBtnRenew.setBackgroundResource(R.drawable.exercise_renew);
                    break;
            }
            // The spans assume every payDes here is 11 characters: 0 to 6 gray-blue, 6 to 8
            // orange, 8 to the end gray-blue. In 现在续费，领5倍奖学金 the orange part is 5倍.
            SpannableString ss = new SpannableString(payDes);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#899fb3")), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6f21")), 6, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#899fb3")), 8, payDes.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mPaySubText.setText(ss);
        }
        // Runs on every load; the guide cloud's top margin is 22 percent of screen height, so a
        // 1920-pixel screen gives 1920 * 0.22 = 422.4, cast to 422.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRlGuideCloud.getLayoutParams();
        lp.topMargin = (int) (DensityUtils.getScreenHeight(getActivity()) * 0.22f);
        mRlGuideCloud.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every click, including ids that match no branch.
        BgAudioUtil.playBgAudio("music/exercise/exercise_sfx_click.mp3", false);
        int id = v.getId();
        if (id == R.id.user_vip_info) {
            vipInfoClick();

            uMengCount(EXERCISE_HOME_VIP_INFO_CLICK);
        } else if (id == R.id.to_renew) {
            // Counted before navigating; which event is sent depends on mPayStatus, see
            // uMengCount.
            uMengCount(EXERCISE_HOME_PAY_CLICK);
            renewClick();
        } else if (id == R.id.start_study) {
            uMengCount(EXERCISE_HOME_START_CLICK);
            jumpToSecondaryPage();
        } else if (id == R.id.back) {
            uMengCount(EXERCISE_HOME_BACK_CLICK);
            // Leaving goes through the confirmation dialog rather than closing directly.
            showExitDialog();
        } else if (id == R.id.tv_parent_letter) {
            uMengCount(EXERCISE_HOME_PARENT_LETTER_CLICK);
            parentLetterClick();
        }
    }

    /**
     * 续费点击
     */
    protected void renewClick() {
        // Web payment only when accompanyInfo exists with isAccompany and isAllowed both nonzero;
        // no data yet, or any other combination, opens the native pay page.
        if (mExerciseHomePageInfo == null || mExerciseHomePageInfo.accompanyInfo == null) {
            jumpToPayFragment();
        } else if (mExerciseHomePageInfo.accompanyInfo.isAccompany != 0 && mExerciseHomePageInfo.accompanyInfo.isAllowed != 0) {
            jumpToWebPayment();
        } else {
            jumpToPayFragment();
        }

    }

    /**
     * vip信息点击
     */
    protected void vipInfoClick() {
        if (mExerciseHomePageInfo == null || mExerciseHomePageInfo.accompanyInfo == null) {
            jumpToPayFragment();
        } else if (mExerciseHomePageInfo.accompanyInfo.isAccompany != 0 && mExerciseHomePageInfo.accompanyInfo.isAllowed != 0) {
            // Inside the accompany case, a payStatus of 3 with days left and an accompanyPayStatus
            // other than 2 gets the dialog-style web page; every other combination gets the full
            // web payment page.
            if (mExerciseHomePageInfo.payStatus == 3 && mExerciseHomePageInfo.expiredDay > 0 && mExerciseHomePageInfo.accompanyInfo.accompanyPayStatus != 2) {
                jumpToWebPayDialog();
            } else {
                jumpToWebPayment();
            }
        } else {
            jumpToPayFragment();
        }

    }

    /**
     * Flattens accompanyInfo, its productInfo and productInfo.awardList into query pairs; callers
     * reach it only with accompanyInfo set, and productInfo and awardList are read without checks.
     */
    private NameValuePair[] buildQueryParams() {

        // Numeric fields become strings by concatenation; price repeats discountPrice, isVip is 1
        // only for payStatus 3, and studyCard is the live total from mCardService at call time.
        final NameValuePair[] values = {
                new BasicNameValuePair("pkCnt", mExerciseHomePageInfo.accompanyInfo.pkCnt + ""),
                new BasicNameValuePair("coinCnt", mExerciseHomePageInfo.accompanyInfo.coinCnt + ""),
                new BasicNameValuePair("healthCnt", mExerciseHomePageInfo.accompanyInfo.healthCnt + ""),
                new BasicNameValuePair("productId", mExerciseHomePageInfo.accompanyInfo.productInfo.productId),
                new BasicNameValuePair("title", mExerciseHomePageInfo.accompanyInfo.productInfo.title),
                new BasicNameValuePair("subTitle", mExerciseHomePageInfo.accompanyInfo.productInfo.subTitle),
                new BasicNameValuePair("productDesc", mExerciseHomePageInfo.accompanyInfo.productInfo.productDesc),
                new BasicNameValuePair("withDiscount", mExerciseHomePageInfo.accompanyInfo.productInfo.withDiscount + ""),
                new BasicNameValuePair("vipPrice", mExerciseHomePageInfo.accompanyInfo.productInfo.vipPrice),
                new BasicNameValuePair("discountPrice", mExerciseHomePageInfo.accompanyInfo.productInfo.discountPrice),
                new BasicNameValuePair("applePrice", mExerciseHomePageInfo.accompanyInfo.productInfo.applePrice),
                new BasicNameValuePair("price", mExerciseHomePageInfo.accompanyInfo.productInfo.discountPrice),
                new BasicNameValuePair("isVip", mExerciseHomePageInfo.payStatus == 3 ? "1" : "0"),
                new BasicNameValuePair("integralCnt", mExerciseHomePageInfo.accompanyInfo.integralCnt + ""),
                new BasicNameValuePair("payStatus", mExerciseHomePageInfo.payStatus + ""),
                new BasicNameValuePair("hideTitleBar", "true"),
                new BasicNameValuePair("isJoinInGroup", mExerciseHomePageInfo.accompanyInfo.isJoinInGroup + ""),
                new BasicNameValuePair("studyCard", mCardService.getCardTotal() + ""),
                new BasicNameValuePair("headFrameCnt", mExerciseHomePageInfo.accompanyInfo.productInfo.awardList.headFrameCnt + ""),
                new BasicNameValuePair("couponPrice", mExerciseHomePageInfo.accompanyInfo.productInfo.couponPrice)
        };
        return values;
    }

    /**
     * Opens the generic web scene on the pay URL built from the query pairs; a missing scene is
     * only printed, so the tap has no visible effect.
     */
    private void jumpToWebPayment() {
        Bundle args = new Bundle();
        String url = ExerciseUrls.getPayUrl(buildQueryParams());
        args.putString("weburl", url);
        // Only this web entry sends payment_come_from; jumpToWebPayDialog leaves it out.
        args.putInt("payment_come_from", 18);
        try {
            getUIFragmentHelper().openScene("web", args);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as jumpToWebPayment but with the dialog pay URL and no payment_come_from argument.
     */
    private void jumpToWebPayDialog() {
        Bundle args = new Bundle();
        String url = ExerciseUrls.getDialogPayUrl(buildQueryParams());
        args.putString("weburl", url);
        try {
            getUIFragmentHelper().openScene("web", args);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overridable source of the plain parent-letter URL used by jumpToParentReadingFragment.
     */
    protected String getExerciseParentLetterUrl() {
        return ExerciseUrls.getParentsLetterUrl();
    }

    /**
     * Same accompany test as renewClick; the accompany letter needs buildQueryParams, so it is
     * only chosen when accompanyInfo is present.
     */
    protected void parentLetterClick() {
        if (mExerciseHomePageInfo == null || mExerciseHomePageInfo.accompanyInfo == null) {
            jumpToParentReadingFragment();
        } else if (mExerciseHomePageInfo.accompanyInfo.isAccompany != 0 && mExerciseHomePageInfo.accompanyInfo.isAllowed != 0) {
            jumpToAccompanyParentReadingFragment();
        } else {
            jumpToParentReadingFragment();
        }
    }

    /**
     * Opens the exerciseParentReading scene with a fixed title and the URL from
     * getExerciseParentLetterUrl.
     */
    protected void jumpToParentReadingFragment() {
        Bundle args = new Bundle();
        args.putString("title", "家长必读");
        args.putString("weburl",
                getExerciseParentLetterUrl());
        try {
            getUIFragmentHelper().openScene("exerciseParentReading", args);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the generic web scene instead, with a letter URL carrying the same query pairs as the
     * pay pages.
     */
    protected void jumpToAccompanyParentReadingFragment() {
        Bundle args = new Bundle();
        args.putString("title", "家长必读");
        args.putString("weburl", ExerciseUrls.getLetter4ParentsUrl(buildQueryParams()));
        try {
            getUIFragmentHelper().openScene("web", args);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the secondary page directly, with no scene name or arguments.
     */
    public void jumpToSecondaryPage() {
        ExerciseSecondaryHomePageFragment fragment = BaseFragment.newFragment(getActivity(),
                ExerciseSecondaryHomePageFragment.class);
        showFragment(fragment);
    }

    /*
     * 支付
     */
    protected void jumpToPayFragment() {
        // The stored isStudyCardUser flag, false when absent, picks the study-card pay page; only
        // that page reports back, reloading user info after a successful exchange.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            StudyCardExercisePayPageFragment newFragment = BaseFragment.newFragment(getActivity(),
                    StudyCardExercisePayPageFragment.class);
            newFragment.setExchangeListener(new StudyCardExercisePayPageFragment.ExchangeSuccessListener() {
                @Override
                public void onExchangeSuccess() {
                    loadDefaultData(EXERCISE_GET_INFO);
                }
            });
            showFragment(newFragment);
        } else {
            ExercisePayPageFragment fragment = BaseFragment.newFragment(getActivity(),
                    ExercisePayPageFragment.class);
            showFragment(fragment);
        }
    }

    /**
     * Load type passed to every loadDefaultData call, though onProcess ignores it; it shares the
     * value 2 with EXERCISE_HOME_VIP_INFO_CLICK, but the two feed different methods.
     */
    private static final int EXERCISE_GET_INFO = 2;

    /**
     * 友盟统计
     */
    private static final int EXERCISE_HOME_VIP_INFO_CLICK = 2;
    private static final int EXERCISE_HOME_PAY_CLICK = 3;
    private static final int EXERCISE_HOME_BACK_CLICK = 4;
    private static final int EXERCISE_HOME_LOAD = 9;
    private static final int EXERCISE_HOME_PAY_LOAD = 10;
    private static final int EXERCISE_HOME_EXIT_DIALOG_LOAD = 6;
    private static final int EXERCISE_HOME_EXIT_DIALOG_CONFIRM_CLICK = 7;
    private static final int EXERCISE_HOME_EXIT_DIALOG_CANCEL_CLICK = 8;
    private static final int EXERCISE_HOME_START_CLICK = 1;
    private static final int EXERCISE_HOME_PARENT_LETTER_CLICK = 5;

    /**
     * Maps each local event code to a fixed analytics event name; obj is unused, and unknown codes
     * send nothing.
     */
    protected void uMengCount(int what, Object... obj) {
        switch (what) {
            case EXERCISE_HOME_LOAD:// 参数:""	做题首页加载
                mUmengService.onEvent("b_sync_math_homepage_load");
                break;
            case EXERCISE_HOME_VIP_INFO_CLICK:// 参数:""	做题首页头部点击
                mUmengService.onEvent("b_sync_math_homepage_pay_second_click");
                break;
            case EXERCISE_HOME_PAY_CLICK:
                // A pay click is split by mPayStatus: 1 or 2 counts as a first pay click, 3 or 4
                // as a renew click, and 0 or -1 sends no event.
                if (mPayStatus == 1 || mPayStatus == 2) {
                    mUmengService.onEvent("b_sync_math_pay_first_click");
                }
                if (mPayStatus == 3 || mPayStatus == 4) {
                    mUmengService.onEvent("b_sync_math_renew_click");
                }
                break;
            case EXERCISE_HOME_BACK_CLICK:// 参数: "" 做题首页返回点击
                mUmengService.onEvent("b_sync_math_return_click");
                break;
            case EXERCISE_HOME_START_CLICK:// 参数: "" 做题首页开始做题点击
                mUmengService.onEvent("b_sync_math_start_click");
                break;
            case EXERCISE_HOME_PARENT_LETTER_CLICK:// 参数: "" 做题首页家长必读
                mUmengService.onEvent("b_sync_math_homepage_letter_click");
                break;
            case EXERCISE_HOME_EXIT_DIALOG_LOAD:// 参数: "" 做题首页退出提示框加载
                mUmengService.onEvent("b_sync_math_return_popup_load");
                break;
            case EXERCISE_HOME_EXIT_DIALOG_CONFIRM_CLICK:// 参数: "" 做题首页退出提示框确定点击
                mUmengService.onEvent("b_sync_math_return_popup_confirm_click");
                break;
            case EXERCISE_HOME_EXIT_DIALOG_CANCEL_CLICK:// 参数: "" 做题首页退出提示框取消点击
                mUmengService.onEvent("b_sync_math_return_popup_cancel_click");
                break;
            default:
                break;
        }
    }

    /**
     * Shows the exit confirmation, then counts its load event right after show.
     */
    protected void showExitDialog() {
        final AnimatedDialog dialog = (AnimatedDialog) BaseDialog.showDropDialog(getActivity(),
                AnimatedDialog.class, 0);
        dialog.setupDialog(R.drawable.exercise_dialog_exit, "",
                "小象布克还想在这里陪你学习一会,\n确定退出吗?",
                "狠心退出", "再想想", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // btn_cancel is the button that leaves: it counts the confirm event,
                        // finishes the page, then dismisses. btn_ok and close_btn only dismiss,
                        // keeping the user on the page.
                        if (id == R.id.btn_cancel) {
                            uMengCount(EXERCISE_HOME_EXIT_DIALOG_CONFIRM_CLICK);
                            finish();
                            dialog.dismiss();
                        } else if (id == R.id.btn_ok || id == R.id.close_btn) {
                            uMengCount(EXERCISE_HOME_EXIT_DIALOG_CANCEL_CLICK);
                            dialog.dismiss();
                        }
                    }
                });
        dialog.show(this);
        uMengCount(EXERCISE_HOME_EXIT_DIALOG_LOAD);
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Recorded before the isInited check, so the Lottie code sees the current visibility even
        // before setup ends.
        isVisible = visible;
        if (!isInited()) {
            return;
        }
        if (visible) {
            // Restarts the page music after 500 ms; it is posted through ThreadUtils rather than
            // myHandler, so stopAnimation does not remove it.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BgAudioUtil.playBgAudio("music/exercise/exercise_music_jiemian.mp3", true);
                }
            },500);
            startAnimation();
        } else {
            // Hiding cancels every pending HomeHandler message and the Lottie loop.
            stopAnimation();
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Uses the base class's isVisible(), not the isVisible field; the guard in startAnimation
        // makes a repeat call harmless.
        if (isVisible()) {
            startAnimation();
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (isVisible()) {
            stopAnimation();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Releases the button frames and stops the music; removing the card listener stops card
        // changes from reloading a destroyed page.
        stopStartBtnAnimation();
        BgAudioUtil.stopBgAudio();
        if (mCardService != null && mCardInfoUpdateListener != null) {
            mCardService.getCardListener().removeListener(mCardInfoUpdateListener);
        }
    }

    /**
     * Created once per start cycle and reused until stopLottieAnimation clears it.
     */
    protected Animator.AnimatorListener mLottieAnimationListener;

    protected void startLottieAnimation() {
        // Posted to the UI thread because the Lottie view is configured here.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLottieBgView.setAnimation(mLottieJsonPath);
                mLottieBgView.setImageAssetsFolder(mLottieAssetPath);
                mLottieBgView.loop(true);

                if (mLottieAnimationListener == null) {
                    mLottieAnimationListener = new Animator.AnimatorListener() {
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
                            if (isVisible) {
                                // Each Lottie loop queues the voice clip 800 ms later while
                                // visible.
                                myHandler.sendEmptyMessageDelayed(MSG_MUSIC_PLAY_VO_XUEXI, 800);
                            }
                        }
                    };
                }
                // Removing before adding keeps a single copy of the listener when
                // startLottieAnimation runs again with the same instance.
                mLottieBgView.removeAnimatorListener(mLottieAnimationListener);
                mLottieBgView.addAnimatorListener(mLottieAnimationListener);
                mLottieBgView.playAnimation();
                if (isVisible) {
                    // Covers the first play, since onAnimationRepeat fires only on later loops.
                    myHandler.sendEmptyMessageDelayed(MSG_MUSIC_PLAY_VO_XUEXI, 800);
                }
            }
        });
    }

    /**
     * Cancels playback and drops the listener; nulling it makes the next start build a fresh one.
     */
    protected void stopLottieAnimation() {
        mLottieBgView.cancelAnimation();
        mLottieBgView.clearAnimation();

        mLottieBgView.removeAnimatorListener(mLottieAnimationListener);
        mLottieAnimationListener = null;
    }

    protected void startBtnAnimation() {
        // Built once from the 24 frames and reused until stopStartBtnAnimation recycles it.
        if (mRecycleAnimation == null) {
            mRecycleAnimation = FrameAnimator.createAnimationDrawable(mDrawableIds,
                    63, true);
        }
        // start() does nothing on a running AnimationDrawable, so stopping first makes it replay
        // from the first frame.
        if (mRecycleAnimation.isRunning()) {
            mRecycleAnimation.stop();
        }
        mBtnStart.setImageDrawable(mRecycleAnimation);
        mRecycleAnimation.start();
        // Reschedules itself every 4200 ms until stopAnimation clears the queue.
        myHandler.sendEmptyMessageDelayed(MSG_PLAY_STUDY_ANIMATION, 4200);
    }

    protected void stopStartBtnAnimation() {
        // Frames are recycled and the reference dropped, so any later startBtnAnimation rebuilds
        // the drawable.
        FrameAnimator.recycleFrames(mRecycleAnimation);
        if (mRecycleAnimation != null) {
            mRecycleAnimation = null;
        }
    }

    /**
     * Only the first call after a stop starts the loops: Lottie, the button animation right away,
     * and the first guide fade 5000 ms later.
     */
    protected void startAnimation() {
        if (!isAnimationStarted) {
            isAnimationStarted = true;
            startLottieAnimation();
            myHandler.sendEmptyMessage(MSG_PLAY_STUDY_ANIMATION);
            myHandler.sendEmptyMessageDelayed(MSG_PLAY_GUIDE_ANIMATION, 5000);
        }
    }

    protected void stopAnimation() {
        isAnimationStarted = false;
        // A null token removes every pending message of every code, ending the button, guide and
        // voice loops at once.
        myHandler.removeCallbacksAndMessages(null);
        stopLottieAnimation();
    }

    protected void playGuideTipAnimation() {

        // Fades the guide cloud from mGuideBeginAlpha to mGuideEndAlpha over 1500 ms.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mRlGuideCloud, "alpha", new float[]{mGuideBeginAlpha, mGuideEndAlpha});
        animator2.setDuration(1500);
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationStart(animation);
                // Made visible at the start of every fade, the fade-out included.
                mRlGuideCloud.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                // Queues the next fade 5000 ms after this one ends, so a full cycle takes 6500 ms.
                myHandler.sendEmptyMessageDelayed(MSG_PLAY_GUIDE_ANIMATION, 5000);
            }
        });
        animator2.start();
        // Flips the direction for the next call: after a 0 to 1 fade both fields swap, so the next
        // call fades 1 to 0, and so on.
        mGuideBeginAlpha = mGuideBeginAlpha == 1 ? 0 : 1;
        mGuideEndAlpha = mGuideEndAlpha == 1 ? 0 : 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the same exit dialog as the back button and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        if (intent != null) {
            String result = intent
                    .getStringExtra(ActionConstants.friendAction);
            // Reloads user info after either pay-result action or
            // ActionConstants.exerciseJumpFromProfileMarket, so the status label reflects the
            // change.
            if ("com.cyvorio.rc.action_exercise_pay_success".equals(result) || ActionConstants.exerciseJumpFromProfileMarket.equals(result) || "com.cyvorio.rc.action_web_pay_result".equals(result)) {
                loadDefaultData(EXERCISE_GET_INFO);
            }
        }
    }
}
