/*
 * Renders the exercise subscription page: it fetches a product list, lays out up to four plan
 * options (week, month, quarter, year) and sends the chosen plan to the "doPay" scene. The product
 * list is built in onProcess, delivered to onGet and stored by setData. setData also records the
 * offer mode in isWeekItemVisible, and the click, text and background code all branch on that
 * flag. Item positions 0 to 3 are used directly as indexes into productList. A looping frame
 * animation on the pay button runs on a Handler, and a pay-success broadcast defers a reload until
 * the page is visible again.
 */
package com.cyvorio.exercise;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.common.BgAudioUtil;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.dialog.ExerciseBaseDialog;
import com.cyvorio.exercise.model.ProductListResponse;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.dialog.FrameAnimator;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Fragment for the "exercisePayPage" scene that handles its own clicks. In new-user mode four
 * options are shown with month preselected; in renewal mode the week option is hidden and quarter
 * is preselected.
 */
@Scene("exercisePayPage")
public class ExercisePayPageFragment extends AutoAttachFragment implements View.OnClickListener {

    /**
     * 该activity来源于家长必读
     */
    public static final String BUNDLE_ARGS_FROM_PARENT_READING = "bundle_args_from_parent_reading";

    /**
     * 包含支付页的activity/fragment的来源
     */
    public static final String BUNDLE_ARGS_FROM = "bundle_args_from";

    /**
     * Prefix of the preference key that records whether the renewal notice dialog was shown; the
     * user id and the first product's type are appended, so the flag is kept per user and product
     * type.
     */
    public static final String EXERCISE_PAY_FIRST_COME = "exercise_pay_first_come";

    /**
     * 成员变量
     */
    protected ProductListResponse mExercisePayProductList;
    /**
     * Product whose details fill the reward row and price button; it is set only by
     * changeSelectedItem, and jumpToPay does nothing while it is null.
     */
    protected ProductListResponse.ProductItem mSelectedProduct;
    /**
     * The option's TextView (mWeek, mMonth, mQuarter or mYear), not its container. onClick
     * compares it by identity to decide which previously selected container gets its unselected
     * background back.
     */
    protected TextView mSelectedView;
    protected Analytics mUmengService;
    protected String mFrom;

    /**
     * 顶部信息部分
     */
    @AttachViewStrId("pay_users_count")
    public TextView mPayUserCount;
    @AttachViewStrId("iv_exercise_payment_parent_letter")
    public ImageView mIvParentLetter;
    @AttachViewStrId("title")
    public TextView mTitle;

    /**
     * 列表
     */
    @AttachViewStrId("week_item")
    public LinearLayout mWeekItem;
    @AttachViewStrId("month_item")
    public LinearLayout mMonthItem;
    @AttachViewStrId("quarter_item")
    public LinearLayout mQuarterItem;
    @AttachViewStrId("year_item")
    public LinearLayout mYearItem;

    @AttachViewStrId("tv_week")
    public TextView mWeek;
    @AttachViewStrId("tv_month")
    public TextView mMonth;
    @AttachViewStrId("tv_quarter")
    public TextView mQuarter;
    @AttachViewStrId("tv_year")
    public TextView mYear;

    @AttachViewStrId("tv_week_discount")
    public HorizontalLineTextView mWeekDiscount;
    @AttachViewStrId("tv_month_discount")
    public HorizontalLineTextView mMonthDiscount;
    @AttachViewStrId("tv_quarter_discount")
    public HorizontalLineTextView mQuarterDiscount;
    @AttachViewStrId("tv_year_discount")
    public HorizontalLineTextView mYearDiscount;

    /**
     * 底部显示部分
     */
    @AttachViewStrId("price_bg_img")
    public ImageView mPriceBg;

    /**
     * 返回按钮
     */
    @AttachViewStrId("back")
    public ImageView mBack;

    /**
     * 基础信息
     */
    @AttachViewStrId("pk_cnt")
    public TextView mHealCnt;
    @AttachViewStrId("coin_cnt")
    public TextView mCoinCnt;
    @AttachViewStrId("energy_cnt")
    public TextView mEnergyCnt;
    @AttachViewStrId("head_portrait")
    public TextView mHeadPortrait;
    @AttachViewStrId("price")
    public TextView mPrice;
    @AttachViewStrId("week_gift_tag")
    public TextView mWeekGiftTag;

    @AttachViewStrId("no_gift_view")
    public TextView mNoGiftView;

    @AttachViewStrId("have_gift_view")
    public LinearLayout mHaveGiftView;

    @AttachViewStrId("gift_text")
    public TextView mGiftText;

    protected AnimationDrawable animationDrawable;
    /**
     * Drives the pay-button animation loop; every pending message is cleared by
     * stopPayBtnAnimation.
     */
    protected ActionHandler mActionHandler = new ActionHandler(this);
    private StudyCardView mCardService;

    /**
     * Static, and holds the fragment through a WeakReference, so queued delayed messages do not
     * keep the fragment reachable.
     */
    private static class ActionHandler extends Handler {
        private WeakReference<ExercisePayPageFragment> fragmentRef;

        private ActionHandler(ExercisePayPageFragment fragment) {
            fragmentRef = new WeakReference<ExercisePayPageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Message 1 replays the pay-button animation, and that method queues message 1 again,
            // which forms a loop with a 4-second period.
            switch (message.what) {
                case 1:
                    fragmentRef.get().playPayBtnAnimation();
                    break;
            }
        }
    }

    /**
     * The 24 frame images used to build the pay-button AnimationDrawable.
     */
    protected int[] mDrawableIds = {R.drawable.exercise_pay_bg_00, R.drawable.exercise_pay_bg_01,
            R.drawable.exercise_pay_bg_02, R.drawable.exercise_pay_bg_03, R.drawable.exercise_pay_bg_04,
            R.drawable.exercise_pay_bg_05, R.drawable.exercise_pay_bg_06, R.drawable.exercise_pay_bg_07,
            R.drawable.exercise_pay_bg_08, R.drawable.exercise_pay_bg_09, R.drawable.exercise_pay_bg_10,
            R.drawable.exercise_pay_bg_11, R.drawable.exercise_pay_bg_12, R.drawable.exercise_pay_bg_13,
            R.drawable.exercise_pay_bg_14, R.drawable.exercise_pay_bg_15, R.drawable.exercise_pay_bg_16,
            R.drawable.exercise_pay_bg_17, R.drawable.exercise_pay_bg_18, R.drawable.exercise_pay_bg_19,
            R.drawable.exercise_pay_bg_20, R.drawable.exercise_pay_bg_21, R.drawable.exercise_pay_bg_22,
            R.drawable.exercise_pay_bg_23};

    /**
     * Looks up the card and analytics services by name and reads the caller tag that the
     * parent-letter click later checks.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        mCardService = (StudyCardView) getSystemService("com.cyvorio.card");
        mUmengService = (Analytics) getSystemService("service_umeng");

        Bundle bundle = getArguments();
        if (bundle != null) {
            mFrom = bundle.getString(BUNDLE_ARGS_FROM);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Logs the page-load event (case 1) before inflating the layout.
        uMengCount(1);
        return View.inflate(getContext(), R.layout.exercise_pay_page_layout, null);
    }

    /**
     * 周卡选项是否显示
     */
    protected boolean isWeekItemVisible = true;

    /**
     * Starts the looping page music, routes every option, pay, back and parent-letter click to
     * onClick, then requests the default data load.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BgAudioUtil.playBgAudio("music/exercise/exercise_music_jiemian.mp3", true);
        mWeekItem.setOnClickListener(this);
        mMonthItem.setOnClickListener(this);
        mQuarterItem.setOnClickListener(this);
        mYearItem.setOnClickListener(this);

        mPriceBg.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mIvParentLetter.setOnClickListener(this);

        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    protected String getPayProductListUrl() {
        return ExerciseUrls.getExerciseProductListUrl();
    }

    /**
     * Performs a GET on the product-list URL and parses it into a new ProductListResponse;
     * subclasses can point it elsewhere by overriding getPayProductListUrl.
     */
    @Override
    public DataResponse onProcess(int type, int page, Object... objects) {
        super.onProcess(type, page, objects);
        ProductListResponse response = new ProductListResponse();
        RequestBuilder<ProductListResponse> requestBuilder = new RequestBuilder<>();
        String url = getPayProductListUrl();
        return requestBuilder.get(url, response, -1L);
    }

    @Override
    public void onGet(int type, int page, DataResponse data, Object... params) {
        super.onGet(type, page, data, params);
        ProductListResponse result = (ProductListResponse) data;
        setData(result);
        playParentLetterAnimation();
    }

    /**
     * 设置数据
     */
    public void setData(ProductListResponse dataResult) {
        // Assigned before anything else because shownewVersionDialog and changeSelectedItem both
        // read mExercisePayProductList.
        mExercisePayProductList = dataResult;
        if (dataResult != null) {

            // Runs before the option texts are built: it sets isWeekItemVisible, which decides
            // which option below receives the selected text style.
            shownewVersionDialog();

            // The prefix is 2 characters and the suffix 6, so the span from 2 to length-6 colors
            // exactly the count. For example, onlineCnt 1234 gives a length of 12 and a span over
            // characters 2 to 5.
            SpannableString spannableString = new SpannableString("已有" + dataResult.onlineCnt + "位小伙伴开通");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ffdb32"));
            spannableString.setSpan(colorSpan, 2, spannableString.length() - 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mPayUserCount.setText(spannableString);
            // 赋值
            if (dataResult.productList != null && dataResult.productList.size() > 0) {
                // The preselected option (month when the week option is shown, quarter otherwise)
                // gets the grey-and-orange selected style; the others get the all-white style. The
                // second argument is the split point where the text size grows from 32 to 42 px.
                if (isWeekItemVisible) {
                    mMonth.setText(getTextStyleSpanWithIndex(getItemText(1, mMonth, mMonthDiscount), 3));
                    mQuarter.setText(getTextStyleSpanSizeWithIndex(getItemText(2, mQuarter, mQuarterDiscount), 3));
                } else {
                    mMonth.setText(getTextStyleSpanSizeWithIndex(getItemText(1, mMonth, mMonthDiscount), 3));
                    mQuarter.setText(getTextStyleSpanWithIndex(getItemText(2, mQuarter, mQuarterDiscount), 3));
                }
                // Year splits at 4 and week at 2, while month and quarter split at 3. Each
                // option's text is its subtitle, a newline, and its price.
                mYear.setText(getTextStyleSpanSizeWithIndex(getItemText(3, mYear, mYearDiscount), 4));
                mWeek.setText(getTextStyleSpanSizeWithIndex(getItemText(0, mWeek, mWeekDiscount), 2));
            }
            // The gift line is 24 characters long, so the span from 11 to 23 colors the reward
            // amounts through the trailing space and leaves the closing dash uncolored.
            SpannableString spannableString1 = new SpannableString("- 每天完成学习可获得100金币、130积分 -");
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#ffa902"));
            spannableString1.setSpan(colorSpan1, 11, spannableString1.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mGiftText.setText(spannableString1);
        }

    }

    /**
     * 显示新用户弹窗
     */
    private void shownewVersionDialog() {
        //用户状态的切换
        if (mExercisePayProductList.payStatus == 1 || mExercisePayProductList.payStatus == 2) {
            // Pay status 1 or 2 means new-user mode: all four options are shown and month
            // (position 1) is preselected.
            isWeekItemVisible = true;
            mTitle.setText("开通学习");
            changeSelectedItem(mMonth, 1);
            uMengCount(10);
        } else { //续费
            // Every other status means renewal mode. The week option is hidden and the remaining
            // three use the 30/90/365 background drawables, with month drawn as selected until
            // changeSelectedItem below moves the selection to quarter.
            isWeekItemVisible = false;
            //按钮变化匹配
            mWeekItem.setVisibility(View.GONE);
            mMonthItem.setBackgroundResource(R.drawable.exericse_pay_30_select);
            mQuarterItem.setBackgroundResource(R.drawable.exericse_pay_90_unselect);
            mYearItem.setBackgroundResource(R.drawable.exericse_pay_365_unselect);
            //首次弹窗
            if (PrefsUtils.getBoolean(EXERCISE_PAY_FIRST_COME + BaseApp.getUserInfo().userId + mExercisePayProductList.productList.get(0).productType, true)) {
                // Shown only when the per-user, per-product-type flag is unset (the default is
                // true). The flag is cleared right after, so the notice appears once.
                final ExerciseBaseDialog dialog = (ExerciseBaseDialog) BaseDialog.showDropDialog(getActivity(), ExerciseBaseDialog.class, 0);
                dialog.setupSingleButtonStyled(R.drawable.exercise_dialog_pay_new_version, "",
                        "从本版本开始，7天变为新用户尝\n鲜专属档位，老用户无法再次续\n费7天哦！", "知道了", null, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.setCloseVisibility(View.GONE);
                dialog.show(this);
                uMengCount(12);
                PrefsUtils.putBoolean(EXERCISE_PAY_FIRST_COME + BaseApp.getUserInfo().userId + mExercisePayProductList.productList.get(0).productType, false);

            }
            mTitle.setText("续费学习");
            // Preselects quarter (position 2) in renewal mode and logs the renewal status event.
            changeSelectedItem(mQuarter, 2);
            uMengCount(11);
        }
    }

    /**
     * 播放支付按钮的动画
     */
    private void playPayBtnAnimation() {
        // The drawable is built lazily from mDrawableIds and reused; onDestroyImpl recycles it and
        // sets it to null, so a later call rebuilds it.
        if (animationDrawable == null) {
            animationDrawable = FrameAnimator.createAnimationDrawable(mDrawableIds, 54, true);
        }
        mPriceBg.setImageDrawable(animationDrawable);
        // AnimationDrawable.start() does nothing while the animation is running, so stopping first
        // makes each replay begin at frame 0.
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        animationDrawable.start();
        // Schedules the next replay in 4000 ms through ActionHandler message 1.
        mActionHandler.sendEmptyMessageDelayed(1, 4000L);
    }

    /**
     * 停止播放支付按钮的动画
     */
    private void stopPayBtnAnimation() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        // A null token removes every pending message and callback, which breaks the replay loop.
        mActionHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing until the fragment is initialised, since the views it touches may not be
     * attached yet.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isInited()) {
            if (!isVisibleToUser) {
                stopPayBtnAnimation();
                mIvParentLetter.setVisibility(View.GONE);
            } else {
                // The music restarts 500 ms after the page becomes visible again, then the
                // parent-letter icon slides back in.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BgAudioUtil.playBgAudio("music/exercise/exercise_music_jiemian.mp3", true);
                    }
                }, 500L);
                playParentLetterAnimation();
                // A reload flagged by onFriendsDataChange runs here, so the list is refreshed only
                // once the page is visible; the flag is cleared so it reloads once.
                if (paySuccessToRefresh) {
                    loadDefaultData(2);
                    paySuccessToRefresh = false;
                }
            }
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();

    }

    /**
     * Stops the pay-button loop so the handler stops posting while paused.
     */
    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        stopPayBtnAnimation();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Releases the animation frames and stops the page music when the fragment is destroyed.
        FrameAnimator.recycleFrames(animationDrawable);
        animationDrawable = null;
        BgAudioUtil.stopBgAudio();
    }

    /**
     * Every click plays the click sound first. Until a non-empty product list has loaded, every
     * click is ignored after that, including back and pay.
     */
    @Override
    public void onClick(View view) {
        BgAudioUtil.playBgAudio("music/exercise/exercise_sfx_click.mp3", false);
        // The option branches index productList at positions 0 to 3, so they expect at least four
        // products ordered week, month, quarter, year.
        if (mSelectedView == view || mExercisePayProductList == null || mExercisePayProductList.productList == null
                || mExercisePayProductList.productList.size() < 1) {
            return;
        }
        int id = view.getId();
        // Week option: only reachable in new-user mode. It applies the selected style to week and
        // re-renders the other three as unselected, with green discount text and lines.
        if (id == R.id.week_item) {
            uMengCount(2);
            mWeekItem.setBackgroundResource(R.drawable.exercise_pay_skip2);
            mWeek.setText(getTextStyleSpanWithIndex(mWeek.getText(), 2));
            mWeekDiscount.setTextColor(getResources().getColor(R.color.color_899fb3));
            mWeekDiscount.setLineColor(getResources().getColor(R.color.color_899fb3));
            mMonth.setText(getTextStyleSpanSizeWithIndex(getItemText(1), 3));
            mQuarter.setText(getTextStyleSpanSizeWithIndex(getItemText(2), 3));
            mYear.setText(getTextStyleSpanSizeWithIndex(getItemText(3), 4));
            mMonth.setTextColor(getResources().getColor(R.color.white));
            mQuarter.setTextColor(getResources().getColor(R.color.white));
            mYear.setTextColor(getResources().getColor(R.color.white));
            mMonthDiscount.setTextColor(getResources().getColor(R.color.color_94c136));
            mQuarterDiscount.setTextColor(getResources().getColor(R.color.color_94c136));
            mYearDiscount.setTextColor(getResources().getColor(R.color.color_94c136));
            mMonthDiscount.setLineColor(getResources().getColor(R.color.color_94c136));
            mQuarterDiscount.setLineColor(getResources().getColor(R.color.color_94c136));
            mYearDiscount.setLineColor(getResources().getColor(R.color.color_94c136));
            // Restores the unselected background of whichever option was selected before; anything
            // other than month or quarter is treated as year.
            if (mSelectedView == mMonth) {
                mMonthItem.setBackgroundResource(R.drawable.exercise_pay_skip5);
            } else if (mSelectedView == mQuarter) {
                mQuarterItem.setBackgroundResource(R.drawable.exercise_pay_skip5);
            } else {
                mYearItem.setBackgroundResource(R.drawable.exercise_pay_skip3);
            }
            changeSelectedItem(mWeek, 0);
        } else if (id == R.id.month_item) {
            uMengCount(3);
            // With four options the skip drawables are used. Otherwise only month, quarter and
            // year exist, and the previously selected one reverts to its 30/90/365 unselected
            // drawable.
            if (isWeekItemVisible) {
                mMonthItem.setBackgroundResource(R.drawable.exercise_pay_skip6);
                if (mSelectedView == mWeek) {
                    mWeekItem.setBackgroundResource(R.drawable.exercise_pay_skip4);
                } else if (mSelectedView == mQuarter) {
                    mQuarterItem.setBackgroundResource(R.drawable.exercise_pay_skip5);
                } else {
                    mYearItem.setBackgroundResource(R.drawable.exercise_pay_skip3);
                }

            } else {
                // In renewal mode, if the previous selection was not quarter it is taken to be
                // year, since week is hidden.
                mMonthItem.setBackgroundResource(R.drawable.exericse_pay_30_select);
                if (mSelectedView == mQuarter) {
                    mQuarterItem.setBackgroundResource(R.drawable.exericse_pay_90_unselect);
                } else {
                    mYearItem.setBackgroundResource(R.drawable.exericse_pay_365_unselect);
                }
            }
            // Restyles the option's current text instead of rebuilding it from the product list.
            mMonth.setText(getTextStyleSpanWithIndex(mMonth.getText(), 3));
            mMonthDiscount.setTextColor(getResources().getColor(R.color.color_899fb3));
            mMonthDiscount.setLineColor(getResources().getColor(R.color.color_899fb3));
            mWeek.setText(getTextStyleSpanSizeWithIndex(getItemText(0), 2));
            mQuarter.setText(getTextStyleSpanSizeWithIndex(getItemText(2), 3));
            mYear.setText(getTextStyleSpanSizeWithIndex(getItemText(3), 4));
            mWeek.setTextColor(getResources().getColor(R.color.white));
            mQuarter.setTextColor(getResources().getColor(R.color.white));
            mYear.setTextColor(getResources().getColor(R.color.white));
            mWeekDiscount.setTextColor(getResources().getColor(R.color.color_94c136));
            mQuarterDiscount.setTextColor(getResources().getColor(R.color.color_94c136));
            mYearDiscount.setTextColor(getResources().getColor(R.color.color_94c136));
            mWeekDiscount.setLineColor(getResources().getColor(R.color.color_94c136));
            mQuarterDiscount.setLineColor(getResources().getColor(R.color.color_94c136));
            mYearDiscount.setLineColor(getResources().getColor(R.color.color_94c136));
            // Makes month (position 1) the selection and fills the reward row and price from
            // product 1.
            changeSelectedItem(mMonth, 1);
        } else if (id == R.id.quarter_item) {
            uMengCount(4);
            if (isWeekItemVisible) {
                mQuarterItem.setBackgroundResource(R.drawable.exercise_pay_skip6);
                if (mSelectedView == mWeek) {
                    mWeekItem.setBackgroundResource(R.drawable.exercise_pay_skip4);
                } else if (mSelectedView == mMonth) {
                    mMonthItem.setBackgroundResource(R.drawable.exercise_pay_skip5);
                } else {
                    mYearItem.setBackgroundResource(R.drawable.exercise_pay_skip3);
                }


            } else {
                // In renewal mode the previously selected option is either month or, failing that,
                // year.
                mQuarterItem.setBackgroundResource(R.drawable.exericse_pay_90_select);
                if (mSelectedView == mMonth) {
                    mMonthItem.setBackgroundResource(R.drawable.exericse_pay_30_unselect);
                } else {
                    mYearItem.setBackgroundResource(R.drawable.exericse_pay_365_unselect);
                }
            }
            mQuarter.setText(getTextStyleSpanWithIndex(mQuarter.getText(), 3));
            mQuarterDiscount.setTextColor(getResources().getColor(R.color.color_899fb3));
            mQuarterDiscount.setLineColor(getResources().getColor(R.color.color_899fb3));
            mMonth.setText(getTextStyleSpanSizeWithIndex(getItemText(1), 3));
            mWeek.setText(getTextStyleSpanSizeWithIndex(getItemText(0), 2));
            mYear.setText(getTextStyleSpanSizeWithIndex(getItemText(3), 4));
            mMonth.setTextColor(getResources().getColor(R.color.white));
            mWeek.setTextColor(getResources().getColor(R.color.white));
            mYear.setTextColor(getResources().getColor(R.color.white));
            mMonthDiscount.setTextColor(getResources().getColor(R.color.color_94c136));
            mWeekDiscount.setTextColor(getResources().getColor(R.color.color_94c136));
            mYearDiscount.setTextColor(getResources().getColor(R.color.color_94c136));
            mMonthDiscount.setLineColor(getResources().getColor(R.color.color_94c136));
            mWeekDiscount.setLineColor(getResources().getColor(R.color.color_94c136));
            mYearDiscount.setLineColor(getResources().getColor(R.color.color_94c136));
            changeSelectedItem(mQuarter, 2);
        } else if (id == R.id.year_item) {
            uMengCount(5);
            if (isWeekItemVisible) {
                // Year uses its own selected drawable in the four-option layout; a previously
                // selected week, month or quarter reverts to its unselected drawable.
                mYearItem.setBackgroundResource(R.drawable.exercise_pay_skip1);
                if (mSelectedView == mWeek) {
                    mWeekItem.setBackgroundResource(R.drawable.exercise_pay_skip4);
                } else if (mSelectedView == mMonth) {
                    mMonthItem.setBackgroundResource(R.drawable.exercise_pay_skip5);
                } else {
                    mQuarterItem.setBackgroundResource(R.drawable.exercise_pay_skip5);
                }

            } else {
                // In renewal mode a previous selection other than month is taken to be quarter.
                mYearItem.setBackgroundResource(R.drawable.exericse_pay_365_select);
                if (mSelectedView == mMonth) {
                    mMonthItem.setBackgroundResource(R.drawable.exericse_pay_30_unselect);
                } else {
                    mQuarterItem.setBackgroundResource(R.drawable.exericse_pay_90_unselect);
                }
            }
            // The year option splits its text style at index 4, matching the split used in
            // setData.
            mYear.setText(getTextStyleSpanWithIndex(mYear.getText(), 4));
            mYearDiscount.setTextColor(getResources().getColor(R.color.color_899fb3));
            mYearDiscount.setLineColor(getResources().getColor(R.color.color_899fb3));
            mMonth.setText(getTextStyleSpanSizeWithIndex(getItemText(1), 3));
            mQuarter.setText(getTextStyleSpanSizeWithIndex(getItemText(2), 3));
            mWeek.setText(getTextStyleSpanSizeWithIndex(getItemText(0), 2));
            mMonth.setTextColor(getResources().getColor(R.color.white));
            mQuarter.setTextColor(getResources().getColor(R.color.white));
            mWeek.setTextColor(getResources().getColor(R.color.white));
            mMonthDiscount.setTextColor(getResources().getColor(R.color.color_94c136));
            mQuarterDiscount.setTextColor(getResources().getColor(R.color.color_94c136));
            mWeekDiscount.setTextColor(getResources().getColor(R.color.color_94c136));
            mMonthDiscount.setLineColor(getResources().getColor(R.color.color_94c136));
            mQuarterDiscount.setLineColor(getResources().getColor(R.color.color_94c136));
            mWeekDiscount.setLineColor(getResources().getColor(R.color.color_94c136));
            changeSelectedItem(mYear, 3);

        } else if (id == R.id.price_bg_img) {
            jumpToPay();
        } else if (id == R.id.back) {
            uMengCount(8);
            finish();
        } else if (id == R.id.iv_exercise_payment_parent_letter) {
            // When this page was opened from the parent-reading page, closing it returns there
            // instead of stacking a second reading page.
            if (BUNDLE_ARGS_FROM_PARENT_READING.equals(mFrom)) {
                finish();
            } else {
                uMengCount(9);
                Bundle bundle = new Bundle();
                bundle.putString("args_from", "args_from_pay_page");
                bundle.putString("title", "家长必读");
                bundle.putString("weburl", getExerciseParentLetterUrl());
                jumpToParentReadingFragment(bundle);
            }
        }
    }

    /**
     * 跳转至支付
     */
    protected void jumpToPay() {
        // Only proceeds once an option has been selected. It logs the confirm click, passes the
        // product through the bundle and logs event 7 after attempting to open the scene.
        if (mSelectedProduct != null) {
            uMengCount(6);
            Bundle bundle = new Bundle();
            bundle.putString("productID", mSelectedProduct.productId);
            bundle.putString("product_name", mSelectedProduct.title);
            bundle.putString("product_desc", mSelectedProduct.productDesc);
            // Prices are sent as strings by concatenating with an empty string.
            bundle.putString("product_price", mSelectedProduct.originPrice + "");
            bundle.putString("coupon_price", mSelectedProduct.couponPrice + "");
            bundle.putString("vip_price", "");
            // Any nonzero withDiscount counts as discounted here, while the price helpers test
            // only for 0.
            bundle.putBoolean("is_with_discount", mSelectedProduct.withDiscount != 0);
            bundle.putBoolean("is_vip", false);
            bundle.putBoolean("ad_is_show", false);
            setComeFromType(bundle);
            // If the "doPay" scene cannot be found, the exception is printed and the page stays
            // open.
            try {
                getUIFragmentHelper().openScene("doPay", bundle);
            } catch (FragmentNotFoundException e) {
                e.printStackTrace();
            }
            uMengCount(7);
        }
    }

    /**
     * 获取家长必读的链接.
     *
     * @return 家长必读的链接.
     */
    protected String getExerciseParentLetterUrl() {
        return ExerciseUrls.getParentsLetterUrl();
    }

    /**
     * 跳转至家长必读.
     *
     * @param args fragment所需要的参数.
     */
    protected void jumpToParentReadingFragment(Bundle args) {
        try {
            getUIFragmentHelper().openScene("exerciseParentReading", args);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 联网统计点击事件
     */
    protected void uMengCount(int position, Object... args) {
        // The map is filled only for cases 10 to 12, which go to StatisticsLogger; cases 1 to 9
        // send a plain event name to the analytics service.
        HashMap<String, String> map = new HashMap<String, String>();
        switch (position) {
            case 1:
                mUmengService.onEvent("b_sync_math_pay_load");
                break;
            case 2:
                mUmengService.onEvent("b_sync_math_pay_01_click");
                break;
            case 3:
                mUmengService.onEvent("b_sync_math_pay_02_click");
                break;
            case 4:
                mUmengService.onEvent("b_sync_math_pay_03_click");
                break;
            case 5:
                mUmengService.onEvent("b_sync_math_pay_04_click");
                break;
            case 6:
                mUmengService.onEvent("b_sync_math_pay_confirm_click");
                break;
            case 7:
                mUmengService.onEvent("b_sync_math_pay_second_load");
                break;
            case 8:
                mUmengService.onEvent("b_sync_math_pay_return_click");
                break;
            case 9:
                mUmengService.onEvent("b_sync_math_pay_letter_click");
                break;
            case 10:
                // The status is shifted down so new-user statuses report from 0: payStatus 1 gives
                // "0" and 2 gives "1". Cases 11 and 12 subtract 3 instead.
                map.put("status", String.valueOf(mExercisePayProductList.payStatus - 1));
                StatisticsLogger.logEvent("smaa", map, false);
                break;
            case 11:
                map.put("status", String.valueOf(mExercisePayProductList.payStatus - 3));
                StatisticsLogger.logEvent("smab", map, false);
                break;
            case 12:
                map.put("status", String.valueOf(mExercisePayProductList.payStatus - 3));
                StatisticsLogger.logEvent("smac", map, false);
                break;
        }
    }

    /**
     * Hook that tags the payment origin in the pay bundle; subclasses can override it to supply
     * their own origin.
     */
    protected void setComeFromType(Bundle bundle) {
        bundle.putInt("payment_come_from", 18);
    }

    /**
     * 改变选中item
     */
    private void changeSelectedItem(TextView view, int position) {
        // Position 0 (week) shows the no-gift view and the week tag; any other position shows the
        // gift view instead.
        mSelectedView = view;
        // 含义信息变化
        if (position == 0) {
            mNoGiftView.setVisibility(View.VISIBLE);
            mHaveGiftView.setVisibility(View.GONE);
            mWeekGiftTag.setVisibility(View.VISIBLE);
        } else {
            mNoGiftView.setVisibility(View.GONE);
            mHaveGiftView.setVisibility(View.VISIBLE);
            mWeekGiftTag.setVisibility(View.GONE);
        }
        // 设置基本的信息
        if (mExercisePayProductList != null && mExercisePayProductList.productList != null
                && mExercisePayProductList.productList.size() > 0) {
            // Position indexes productList directly, so the four reward labels and the price
            // button always describe the same product as the selected option.
            mSelectedProduct = mExercisePayProductList.productList.get(position);
            mHealCnt.setText("×" + mSelectedProduct.awardList.healthCnt);
            mCoinCnt.setText("×" + mSelectedProduct.awardList.coinCnt);
            mEnergyCnt.setText("×" + mSelectedProduct.awardList.pkCnt);
            mHeadPortrait.setText(mSelectedProduct.awardList.headFrameCnt + "天");
            setPriceText(mSelectedProduct);
        }
        // Renewal mode selecting quarter also forces month back to unselected and quarter to
        // selected. This undoes the month-selected background that shownewVersionDialog sets just
        // before choosing quarter.
        if (position == 2 && !isWeekItemVisible) {
            mMonthItem.setBackgroundResource(R.drawable.exericse_pay_30_unselect);
            mQuarterItem.setBackgroundResource(R.drawable.exericse_pay_90_select);
        }
    }

    /**
     * Fills the pay button with the product's price followed by the pay-now label.
     */
    public void setPriceText(final ProductListResponse.ProductItem dataResult) {
        String text = getPrice(dataResult);
        mPrice.setText(getPriceTextWithSpan(text));

    }

    /**
     * Cuts at the first dot, so "19.90" becomes "19"; a null or empty price gives an empty string.
     */
    private String getPriceStr(String getDiscountPrice) {
        String priceCut = "";
        if (!TextUtils.isEmpty(getDiscountPrice)) {
            priceCut = getDiscountPrice;
            if (getDiscountPrice.indexOf(".") != -1) {
                priceCut = getDiscountPrice.substring(0, getDiscountPrice.indexOf("."));
            }
        }
        return priceCut;
    }

    public String getPrice(ProductListResponse.ProductItem dataResult) {
        return "\uffe5 " + (dataResult.withDiscount == 0 ? getPriceStr(dataResult.discountPrice) : getPriceStr(dataResult.couponPrice));
    }

    /**
     * Text of an option: subtitle, newline, price. Used when re-rendering options that are not
     * selected.
     */
    public String getItemText(int pos) {
        return mExercisePayProductList.productList.get(pos).subTitle + "\n" + getItemPrice(pos);
    }

    /**
     * Like the one-argument form, but it also sets up the option's discount line view. That view
     * is shown when the product is discounted, the product is flagged VIP, or the list itself is
     * VIP; line spacing is 20 dp either way.
     */
    public String getItemText(int pos, TextView titleText, HorizontalLineTextView contentText) {
        if (mExercisePayProductList.productList.get(pos).withDiscount == 1 ||
                mExercisePayProductList.productList.get(pos).isVip.equals("1") || mExercisePayProductList.isVip == 1) {
            contentText.setVisibility(View.VISIBLE);
            titleText.setLineSpacing(DensityUtils.dip2px(20.0F), 0F);
        } else {
            contentText.setVisibility(View.GONE);
            titleText.setLineSpacing(DensityUtils.dip2px(20.0F), 0F);
        }
        // The discount line of the option that setData preselects (month, or quarter in renewal
        // mode) is grey, and the rest are green, matching the text styles applied in setData.
        if (isWeekItemVisible) {
            if (contentText == mMonthDiscount) {
                contentText.setLineColor(Color.parseColor("#899fb3"));
                contentText.setTextColor(getResources().getColor(R.color.color_899fb3));
            } else {
                contentText.setLineColor(Color.parseColor("#94c136"));
                contentText.setTextColor(getResources().getColor(R.color.color_94c136));
            }
        } else {
            if (contentText == mQuarterDiscount) {
                contentText.setLineColor(Color.parseColor("#899fb3"));
                contentText.setTextColor(getResources().getColor(R.color.color_899fb3));
            } else {
                contentText.setLineColor(Color.parseColor("#94c136"));
                contentText.setTextColor(getResources().getColor(R.color.color_94c136));
            }
        }
        setItemOriginPriceText(pos, contentText);
        return mExercisePayProductList.productList.get(pos).subTitle + "\n" + getItemPrice(pos);
    }

    /**
     * The discount line shows discountPrice, while getItemPrice shows couponPrice for discounted
     * products.
     */
    public void setItemOriginPriceText(int pos, HorizontalLineTextView contentText) {
        contentText.setText(getSubString(mExercisePayProductList.productList.get(pos).discountPrice));
    }

    /**
     * Uses discountPrice when withDiscount is 0, otherwise couponPrice, and formats it with
     * getSubString.
     */
    public String getItemPrice(int pos) {
        return getSubString(mExercisePayProductList.productList.get(pos).withDiscount == 0 ?
                mExercisePayProductList.productList.get(pos).discountPrice : mExercisePayProductList.productList.get(pos).couponPrice);
    }

    /**
     * Selected style: the first index characters are grey at 32 px and the rest orange at 42 px.
     * Empty or null text returns null, which clears the TextView.
     */
    public SpannableString getTextStyleSpanWithIndex(CharSequence text, int index) {
        SpannableString spannableString = null;
        if (TextUtils.isEmpty(text)) {
            return spannableString;
        }
        spannableString = new SpannableString(text);
        // 前景色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#899fb3"));
        spannableString.setSpan(colorSpan, 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(32), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // 前景色
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#ffa800"));
        spannableString.setSpan(colorSpan1, index, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(42), index, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    public SpannableString getPriceTextWithSpan(CharSequence text) {
        String txt = text + " 立即支付";
        SpannableString spannableString = new SpannableString(txt);
        // 价格部分字号
        int size = DensityUtils.dip2px(16.0F);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(size);
        spannableString.setSpan(absoluteSizeSpan, 0, txt.length() - 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Unselected style: the whole text is white, with the first index characters at 32 px and the
     * rest at 42 px; empty text returns null.
     */
    public SpannableString getTextStyleSpanSizeWithIndex(String text, int index) {
        SpannableString spannableString = null;
        if (TextUtils.isEmpty(text)) {
            return spannableString;
        }
        spannableString = new SpannableString(text);
        // 字号
        spannableString.setSpan(new AbsoluteSizeSpan(32), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // 前景色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ffffff"));
        spannableString.setSpan(colorSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(42), index, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public String getSubString(String text) {
        return "\uffe5 " + text.substring(0, text.length() - 3);
    }

    /**
     * Posted to the UI thread because onGet and setVisibleToUser both call it.
     */
    private void playParentLetterAnimation() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The icon starts 100 px beyond its own width to the right (a width of 120 starts
                // at 220) and accelerates to 0 over 300 ms; it becomes visible when the animation
                // starts.
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(mIvParentLetter, "translationX",
                        new float[]{mIvParentLetter.getWidth() + 100, 0F});
                animator2.setDuration(300L);
                animator2.setInterpolator(new AccelerateInterpolator());
                animator2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mIvParentLetter.setVisibility(View.VISIBLE);
                    }
                });
                animator2.start();
            }
        });
    }

    /**
     * Set by a pay-success broadcast and consumed the next time the page becomes visible.
     */
    private boolean paySuccessToRefresh = false;

    /**
     * On a pay-success broadcast this adds the selected product's card reward to the card count,
     * then marks the page for reload.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (intent != null && TextUtils.equals(intent.getStringExtra(ActionConstants.friendAction),
                "com.cyvorio.rc.action_exercise_pay_success")) {
            mCardService.setStudyCards(mCardService.getStudyCards() + mSelectedProduct.awardList.pkCnt);
            paySuccessToRefresh = true;
        }
    }
}
