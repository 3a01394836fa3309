/*
 * Shows the daily attendance (check-in) screen: it loads the week's check-in info, lets the user
 * sign in from a button or any grid cell, then opens a reward screen and updates study-card
 * counts. Action 0 loads the info and action 1 posts the sign-in; onProcess picks the URL and
 * request for each, and onGet sends the result to onCheckinInfoLoaded or onSignInResult.
 * isStudyCardUser and isVip together choose the URLs, drawables and guide texts. checkinInfo is
 * shared state: signIn does nothing until it is loaded, and markSignedIn edits it in place after a
 * sign-in succeeds.
 */
package com.cyvorio.rc.modules.attendance;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.view.ViewHelper;
import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseDialogFragment.AnimStyle;
import com.solsabex.framework.app.text.HtmlUtils;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.CheckRewardInfo;
import com.cyvorio.rc.base.bean.CheckinInfo;
import com.cyvorio.rc.base.service.redpoint.TreeManager;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.attendance2.AttendanceAdapter;
import com.cyvorio.rc.modules.attendance2.GridSpacingDecoration;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.profile.VipCenterFragment;

import org.json.JSONException;

public class AttendanceFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    /**
     * Starts from the "main_is_vip" argument and is set to true later if a VIP payment broadcast
     * arrives; it hides the VIP guide views and selects the drawables.
     */
    private boolean isVip;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_close)
    private View closeView;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_attendance_duration)
    private TextView durationText;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.lv_attendance_days)
    private RecyclerView daysList;

    private AttendanceAdapter adapter;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_attendance_sign_in)
    private ImageView signInView;
    @AttachViewId(com.cyvorio.exercise.R.id.fl_attendance_vip_guide)
    private View vipGuideView;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.fl_attendance_jump_vip)
    private View jumpVipView;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_attendance_vip_guide)
    private TextView vipGuideText;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_attendance_title_elephant_light_left_top)
    private ImageView lightLeftTop;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_attendance_title_elephant_light_right_top)
    private ImageView lightRightTop;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_attendance_title_elephant_light_left_bottom)
    private ImageView lightLeftBottom;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_attendance_title_elephant_light_right_bottom)
    private ImageView lightRightBottom;
    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_attendance_title_lighting_star)
    private ImageView starView;
    private AnimationDrawable starAnimation;
    @SystemService("com.cyvorio.card")
    private StudyCardView studyCardService;
    /**
     * Null until action 0 delivers a CheckinInfo; signIn and the guide checks rely on it being
     * set.
     */
    private CheckinInfo checkinInfo;
    @SystemService("com.cyvorio.redpoint")
    private TreeManager redPointManager;

    /**
     * Read from preferences in onCreateImpl, before the view exists, so that onViewCreatedImpl,
     * onProcess and the drawable choices can all use it.
     */
    private boolean isStudyCardUser = false;
    private AttendanceAdapter.OnItemClickListener itemClickListener;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        // A missing preference counts as a regular user.
        this.isStudyCardUser = PrefsUtils.getBoolean("isStudyCardUser", false);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), com.cyvorio.rc.student.pk.R.layout.layout_attendance_main, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // VIP users get neither the guide banner nor the jump button; everyone else sees both.
        this.isVip = getArguments().getBoolean("main_is_vip", false);
        this.closeView.setOnClickListener(this);
        this.signInView.setOnClickListener(this);
        this.jumpVipView.setOnClickListener(this);
        if (this.isStudyCardUser) {
            this.vipGuideText.setText(HtmlUtils.fromHtml(getResources().getString(com.cyvorio.rc.student.pk.R.string.attendance_jump_svip_text)));
        } else {
            this.vipGuideText.setText(HtmlUtils.fromHtml(getResources().getString(com.cyvorio.rc.student.pk.R.string.attendance_jump_vip_text)));
        }
        if (this.isVip) {
            this.vipGuideView.setVisibility(View.GONE);
            this.jumpVipView.setVisibility(View.GONE);
        } else {
            this.vipGuideView.setVisibility(View.VISIBLE);
            this.jumpVipView.setVisibility(View.VISIBLE);
        }
        // With three columns, positions 0–2 and 3–5 each fill a row, and position 6 (one column)
        // plus position 7 (two columns) fill the third row exactly, 1 + 2 = 3.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanCount(3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // The item at position 7 takes two columns.
            @Override
            public int getSpanSize(int position) {
                return position == 7 ? 2 : 1;
            }
        });
        this.daysList.setLayoutManager(gridLayoutManager);
        this.daysList.addItemDecoration(new GridSpacingDecoration());
        // Tapping any grid cell follows the same path as the sign-in button, so the same guards
        // apply.
        this.itemClickListener = new AttendanceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AttendanceFragment.this.signIn();
            }
        };
        this.adapter = new AttendanceAdapter(getActivity(), this.itemClickListener, this.isStudyCardUser);
        this.daysList.setAdapter(this.adapter);
        // Runs before the data arrives, so study-card users see the yellow sign-in button at once;
        // onCheckinInfoLoaded may replace it later.
        initSvipStyle();
        // Action 0 fetches the check-in info. signIn needs it, since it reads checkinInfo.checked;
        // taps before it has loaded are ignored.
        loadData(0, UPDATE_TYPE_DEFAULT);
    }

    @Override
    protected Animation getAnimationIn() {
        // Fades the screen in over 100 ms; getAnimationOut is the matching fade-out.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(100L);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        return alphaAnimation;
    }

    @Override
    protected Animation getAnimationOut() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(100L);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        return alphaAnimation;
    }

    @Override
    public void onPreAction(int action, int updateType) {
        // Colour 0 is fully transparent, so the screen underneath shows through behind the
        // spinner.
        getLoadingView().setBackgroundColor(0);
        getLoadingView().showDefaultLoading();
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... args) {
        DataResponse result;
        super.onProcess(action, updateType, args);
        switch (action) {
            case 0:
                // Study-card users use the SVIP info endpoint; the CheckinInfo instance is passed
                // as the type to parse the response into.
                String attendanceInfoUrl = this.isStudyCardUser ? ApiUrls.getSvipAttendanceInfoUrl() : ApiUrls.getAttendanceInfoUrl();
                return new RequestBuilder<>().get(attendanceInfoUrl, new CheckinInfo(), -1);
            case 1:
                // The sign-in is a POST whose body is the common parameters as JSON text; the
                // reply is parsed as CheckRewardInfo.
                String attendanceSignUrl = this.isStudyCardUser ? ApiUrls.getSvipAttendanceSignUrl() : ApiUrls.getAttendanceSignUrl();
                String params = buildRequestParams();
                return new RequestBuilder<>().post(attendanceSignUrl, null, params, new CheckRewardInfo());
            default:
                // Unknown actions produce no request and return null.
                result = null;
                break;
        }
        return result;
    }

    /**
     * Affects study-card users only: VIP users get the 310 drawable and non-VIP users the 220
     * drawable, and the jump button gets the SVIP background.
     */
    private void initSvipStyle() {
        if (this.isStudyCardUser) {
            if (this.isVip) {
                this.signInView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.attendance_sign_in_yellow_310);
            } else {
                this.signInView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.attendance_sign_in_yellow_220);
            }
            this.jumpVipView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.attendance_open_svip);
        }
    }

    /**
     * If building the common parameters throws JSONException, the trace is printed and an empty
     * body is sent, so the sign-in request still goes out.
     */
    private String buildRequestParams() {
        String body;
        try {
            body = ApiUrls.buildCommonParams().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            body = "";
        }
        return body;
    }

    @Override
    public void onGet(int action, int updateType, DataResponse dataResponse, Object... params) {
        switch (action) {
            case 0:
                onCheckinInfoLoaded(dataResponse);
                break;
            case 1:
                onSignInResult(dataResponse);
                break;
        }
        // Runs after both actions so the loading spinner is replaced by content.
        showContent();
    }

    @Override
    public void onFail(int action, int updateType, DataResponse dataResponse, Object... params) {
        super.onFail(action, updateType, dataResponse, params);
        // Only a failed sign-in brings the content back here; a failed load of action 0 is left to
        // the base class.
        switch (action) {
            case 1:
                showContent();
                return;
            default:
                return;
        }
    }

    private void onCheckinInfoLoaded(DataResponse dataResponse) {
        // Any response that is not a CheckinInfo is ignored, leaving checkinInfo as it was.
        if (dataResponse instanceof CheckinInfo) {
            CheckinInfo checkinInfo = (CheckinInfo) dataResponse;
            this.checkinInfo = checkinInfo;
            // The button drawable follows three flags. Example: a study-card user who is not VIP
            // and has not signed today gets sign_in_yellow_220; once signed, they get signed_220.
            if (checkinInfo.checked) {
                if (this.isStudyCardUser) {
                    if (this.isVip) {
                        this.signInView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.attendance_signed_310);
                    } else {
                        this.signInView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.attendance_signed_220);
                    }
                } else {
                    this.signInView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.ic_signed);
                }
            } else if (this.isStudyCardUser) {
                if (this.isVip) {
                    this.signInView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.attendance_sign_in_yellow_310);
                } else {
                    this.signInView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.attendance_sign_in_yellow_220);
                }
            } else {
                this.signInView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.icon_attendance_sign_in);
            }
            // Example: a beginDate and endDate that format to "3.1" and "3.7" display as
            // "3.1-3.7".
            StringBuffer stringBuffer = new StringBuffer();
            String beginDate = TimeFormatUtils.formatShortDate(checkinInfo.beginDate);
            String endDate = TimeFormatUtils.formatShortDate(checkinInfo.endDate);
            stringBuffer.append(beginDate);
            stringBuffer.append("-");
            stringBuffer.append(endDate);
            this.durationText.setText(stringBuffer.toString());
            // The animating flag comes from isVip and is set before setData, so the new rows are
            // bound with it.
            this.adapter.setAnimating(this.isVip);
            this.adapter.setData(checkinInfo);
            startStarAnimation();
            playLightAnimation();
        }
    }

    /**
     * Only reads the drawable from starView again when nothing is running, so a second load does
     * not restart a star animation already in progress. setOneShot(false) makes it loop until
     * stopStarAnimation.
     */
    private void startStarAnimation() {
        if (this.starAnimation == null || !this.starAnimation.isRunning()) {
            this.starAnimation = (AnimationDrawable) this.starView.getDrawable();
            if (this.starAnimation != null) {
                this.starAnimation.setOneShot(false);
                this.starAnimation.start();
            }
        }
    }

    /**
     * Clearing the field lets the next startStarAnimation fetch and start the drawable again.
     */
    private void stopStarAnimation() {
        if (this.starAnimation != null) {
            this.starAnimation.stop();
        }
        this.starAnimation = null;
    }

    private void playLightAnimation() {
        // Rotate each light around its outer bottom corner.
        ViewHelper.setPivotX(this.lightLeftTop, this.lightLeftTop.getWidth());
        ViewHelper.setPivotX(this.lightRightTop, 0.0f);
        ViewHelper.setPivotX(this.lightLeftBottom, this.lightLeftBottom.getWidth());
        ViewHelper.setPivotX(this.lightRightBottom, 0.0f);
        ViewHelper.setPivotY(this.lightLeftTop, this.lightLeftTop.getHeight());
        ViewHelper.setPivotY(this.lightRightTop, this.lightRightTop.getHeight());
        ViewHelper.setPivotY(this.lightLeftBottom, this.lightLeftBottom.getHeight());
        ViewHelper.setPivotY(this.lightRightBottom, this.lightRightBottom.getHeight());
        // Three values are spaced evenly across the 700 ms run. Example for the top-left light:
        // 45° to -10° in the first 350 ms, then -10° to 0° in the next 350 ms. The other lights
        // mirror this, and the bottom lights start at ±75°.
        PropertyValuesHolder leftTopRotation = PropertyValuesHolder.ofFloat("rotation", 45.0f, -10.0f, 0.0f);
        PropertyValuesHolder rightTopRotation = PropertyValuesHolder.ofFloat("rotation", -45.0f, 10.0f, 0.0f);
        PropertyValuesHolder leftBottomRotation = PropertyValuesHolder.ofFloat("rotation", 75.0f, -10.0f, 0.0f);
        PropertyValuesHolder rightBottomRotation = PropertyValuesHolder.ofFloat("rotation", -75.0f, 10.0f, 0.0f);
        ObjectAnimator leftTopAnimator = ObjectAnimator.ofPropertyValuesHolder(this.lightLeftTop, leftTopRotation);
        ObjectAnimator rightTopAnimator = ObjectAnimator.ofPropertyValuesHolder(this.lightRightTop, rightTopRotation);
        ObjectAnimator leftBottomAnimator = ObjectAnimator.ofPropertyValuesHolder(this.lightLeftBottom, leftBottomRotation);
        ObjectAnimator rightBottomAnimator = ObjectAnimator.ofPropertyValuesHolder(this.lightRightBottom, rightBottomRotation);
        leftTopAnimator.setDuration(700L);
        rightTopAnimator.setDuration(700L);
        leftBottomAnimator.setDuration(700L);
        rightBottomAnimator.setDuration(700L);
        leftTopAnimator.setInterpolator(new LinearInterpolator());
        rightTopAnimator.setInterpolator(new LinearInterpolator());
        leftBottomAnimator.setInterpolator(new LinearInterpolator());
        rightBottomAnimator.setInterpolator(new LinearInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        // All four animators start together, so the lights swing in at the same moment.
        animatorSet.play(leftTopAnimator).with(leftBottomAnimator).with(rightTopAnimator).with(rightBottomAnimator);
        animatorSet.start();
    }

    /**
     * Runs only for a CheckRewardInfo response, so checkRewardInfo is never null inside this
     * block.
     */
    private void onSignInResult(DataResponse dataResponse) {
        if (dataResponse instanceof CheckRewardInfo) {
            // Removes red-point node 101 from the red-point tree.
            this.redPointManager.removeNode(101);
            CheckRewardInfo checkRewardInfo = (CheckRewardInfo) dataResponse;
            // The double-reward screen is used only for study-card users whose reply has at least
            // one box reward. Everyone else gets the plain reward screen, which hides its own VIP
            // jump when the user is VIP.
            if (!this.isStudyCardUser || checkRewardInfo == null || checkRewardInfo.boxRewards == null || checkRewardInfo.boxRewards.isEmpty()) {
                AttendanceRewardFragment attendanceRewardFragment = newFragment(getActivity(), AttendanceRewardFragment.class);
                attendanceRewardFragment.setAnimationType(AnimationType.ANIM_NONE);
                attendanceRewardFragment.setHideJumpVip(this.isVip);
                attendanceRewardFragment.setRewardInfo(checkRewardInfo);
                showFragment(attendanceRewardFragment);
            } else {
                AttendanceDoubleRewardFragment attendanceDoubleRewardFragment = newFragment(getActivity(), AttendanceDoubleRewardFragment.class);
                attendanceDoubleRewardFragment.setAnimationType(AnimationType.ANIM_NONE);
                Bundle bundle = new Bundle();
                // Unlike the plain reward screen, which gets its data through setters, the
                // double-reward screen receives the reward info as a serializable argument.
                bundle.putSerializable("attendance_reward_info", checkRewardInfo);
                attendanceDoubleRewardFragment.setArguments(bundle);
                showFragment(attendanceDoubleRewardFragment);
            }
            // Runs after the reward screen is shown, whichever screen was chosen.
            markSignedIn();
            updateCardCount(checkRewardInfo);
        }
    }

    /**
     * checkinInfo is non-null here, because signIn only sends action 1 after it has loaded. The
     * local copy is updated instead of fetching again.
     */
    private void markSignedIn() {
        this.checkinInfo.checked = true;
        // Every day with active == 1 becomes active == 2, so the adapter redraws it as signed.
        for (CheckinInfo.CheckinDay checkinDay : this.checkinInfo.checkins) {
            if (checkinDay.active == 1) {
                checkinDay.active = 2;
            }
        }
        this.adapter.setAnimating(this.isVip);
        this.adapter.setData(this.checkinInfo);
        // Study-card users get the 310 signed drawable here, whatever isVip is.
        if (this.isStudyCardUser) {
            this.signInView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.attendance_signed_310);
        } else {
            this.signInView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.ic_signed);
        }
        // Tells the fragments named by getFriendsTags that attendance succeeded.
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, BroadcastActions.attendanceSuccessAction);
        notifyFriendsDataChange(bundle);
    }

    private void updateCardCount(CheckRewardInfo checkRewardInfo) {
        // Nothing changes if the study-card service was not injected.
        if (this.studyCardService != null) {
            if (checkRewardInfo.checkRewards != null && !checkRewardInfo.checkRewards.isEmpty()) {
                for (CheckRewardInfo.RewardItem rewardItem : checkRewardInfo.checkRewards) {
                    // Type 2 items add to the card bonus. Example: getRewardCount() returns 3 and
                    // the item count is 2, so setCardBonus(5). Each matching item reads
                    // getRewardCount() again.
                    if (2 == rewardItem.type) {
                        int rewardCount = this.studyCardService.getRewardCount();
                        this.studyCardService.setCardBonus(rewardItem.count + rewardCount);
                    }
                }
            }
            if (checkRewardInfo.boxRewards != null && !checkRewardInfo.boxRewards.isEmpty()) {
                for (CheckRewardInfo.RewardItem rewardItem : checkRewardInfo.boxRewards) {
                    if (2 == rewardItem.type) {
                        this.studyCardService.setCardBonus(this.studyCardService.getRewardCount() + rewardItem.count);
                    }
                    // Type 62 box items set the reward count to the item count plus
                    // getCardTotal(). Example: total 4 and count 1 give setRewardCount(5).
                    if (62 == rewardItem.type) {
                        int cardTotal = this.studyCardService.getCardTotal();
                        this.studyCardService.setRewardCount(rewardItem.count + cardTotal);
                    }
                }
            }
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // BlockadeFragment is the only class listed to exchange friend-data broadcasts with this
        // screen.
        return new Class[]{BlockadeFragment.class};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Only a VIP payment success is handled. It turns on the adapter's animating flag, redraws
        // the grid and hides both VIP views; the sign-in button background is left as it was.
        if (TextUtils.equals(intent.getStringExtra(BroadcastActions.extraAction), BroadcastActions.vipPaySuccessAction)) {
            this.isVip = true;
            this.adapter.setAnimating(this.isVip);
            this.adapter.notifyDataSetChanged();
            this.vipGuideView.setVisibility(View.GONE);
            this.jumpVipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.cyvorio.rc.student.pk.R.id.iv_close:
                finish();
                return;
            case com.cyvorio.rc.student.pk.R.id.iv_attendance_sign_in:
                signIn();
                return;
            case com.cyvorio.rc.student.pk.R.id.fl_attendance_jump_vip:
                // Records the analytics event before opening the VIP centre.
                AnalyticsUtils.trackEventName("b_dailyreward_vip");
                showFragment(newFragment(getActivity(), VipCenterFragment.class));
                return;
            default:
                return;
        }
    }

    /**
     * Every sign-in tap, from the button or the grid, comes here. It does nothing before the info
     * loads, shows a toast if today is already signed, and sends action 1 only when no VIP guide
     * was shown on this tap.
     */
    private void signIn() {
        if (this.checkinInfo == null) {
            return;
        }
        if (this.checkinInfo.checked) {
            ToastUtil.showToast(getActivity(), "今天已经领过啦，明天再来吧");
        } else if (!showVipGuideIfNeeded()) {
            // Update type 2 is passed for the sign-in request, not the default type used for the
            // first load.
            loadData(1, 2);
        }
    }

    /**
     * Stops the looping star drawable and the adapter's animations, then clears the root view's
     * animation. Called before super.onDestroyViewImpl so the views still exist.
     */
    private void releaseResources() {
        stopStarAnimation();
        if (this.adapter != null) {
            this.adapter.stopAnimations();
        }
        getView().setAnimation(null);
    }

    @Override
    public void onDestroyViewImpl() {
        releaseResources();
        super.onDestroyViewImpl();
    }

    /**
     * VIP users never see a guide. Because || stops early, at most one guide appears per tap, the
     * first-day check coming first. Example: the first day is open and its key is unset, so the
     * first-day guide shows and the request is skipped; a later tap that day finds the key set,
     * the last-day check fails, and sign-in proceeds.
     */
    private boolean showVipGuideIfNeeded() {
        boolean shown = false;
        if (!this.isVip) {
            if (showFirstDayVipGuide() || showLastDayVipGuide()) {
                shown = true;
            } else {
                shown = false;
            }
        }
        return shown;
    }

    // Shows the VIP guide at most once a day, when the first day is still open.
    private boolean showFirstDayVipGuide() {
        try {
            // The key joins a prefix, today's formatted date (from the current time in seconds)
            // and the user id, so each user gets one first-day guide per date.
            String guideKey = "first_attendance_vip_guide_key" + TimeFormatUtils.formatDate(System.currentTimeMillis() / 1000) + AppUtils.getUserId();
            if (!this.checkinInfo.checked && this.checkinInfo.checkins.get(0).active == 1 && !PrefsUtils.getBoolean(guideKey, false)) {
                // The flag is written before the dialog is created, so even if creation returns
                // null the method returns true, the guide counts as shown, and the tap sends no
                // request.
                PrefsUtils.putBoolean(guideKey, true);
                AttendanceVipGuideFragment attendanceVipGuideFragment = (AttendanceVipGuideFragment) BaseDialog.create(getActivity(), AttendanceVipGuideFragment.class, 0, 0, AnimStyle.STYLE_DROP);
                if (attendanceVipGuideFragment != null) {
                    attendanceVipGuideFragment.setAnimStyle(AnimStyle.STYLE_DROP);
                    // Same dialog setup as the last-day guide: drop animation, ALIGN_TOP, and no
                    // dismissal by touching outside.
                    attendanceVipGuideFragment.setAlign(RelativeLayout.ALIGN_TOP);
                    attendanceVipGuideFragment.setCanceledOnTouchOutside(false);
                    if (this.isStudyCardUser) {
                        attendanceVipGuideFragment.setDescResId(com.cyvorio.rc.student.pk.R.string.attendance_svip_guide_text);
                    } else {
                        attendanceVipGuideFragment.setDescResId(com.cyvorio.rc.student.pk.R.string.attendance_vip_guide_text);
                    }
                    attendanceVipGuideFragment.show(this);
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Shows the VIP guide at most once a day, when the seventh day is still open.
    private boolean showLastDayVipGuide() {
        try {
            String guideKey = "last_attendance_vip_guide_key" + TimeFormatUtils.formatDate(System.currentTimeMillis() / 1000) + AppUtils.getUserId();
            // checkins must hold at least seven entries to reach index 6. A shorter list throws,
            // and the catch below turns that into false.
            if (!this.checkinInfo.checked && this.checkinInfo.checkins.get(6).active == 1 && !PrefsUtils.getBoolean(guideKey, false)) {
                // As in the first-day guide, the daily key is stored before the dialog is shown,
                // so a failed dialog creation still uses up today's guide.
                PrefsUtils.putBoolean(guideKey, true);
                AttendanceVipGuideFragment attendanceVipGuideFragment = (AttendanceVipGuideFragment) BaseDialog.create(getActivity(), AttendanceVipGuideFragment.class, 0, 0, AnimStyle.STYLE_DROP);
                if (attendanceVipGuideFragment != null) {
                    attendanceVipGuideFragment.setAnimStyle(AnimStyle.STYLE_DROP);
                    attendanceVipGuideFragment.setAlign(RelativeLayout.ALIGN_TOP);
                    attendanceVipGuideFragment.setCanceledOnTouchOutside(false);
                    if (this.isStudyCardUser) {
                        attendanceVipGuideFragment.setDescResId(com.cyvorio.rc.student.pk.R.string.attendance_svip_guide_text_last_day);
                    } else {
                        attendanceVipGuideFragment.setDescResId(com.cyvorio.rc.student.pk.R.string.attendance_vip_guide_text_last_day);
                    }
                    attendanceVipGuideFragment.show(this);
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
