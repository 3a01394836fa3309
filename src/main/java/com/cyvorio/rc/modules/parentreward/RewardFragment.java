/*
 * Shows a parent reward page: a GET request fills a horizontal list of unclaimed subject cards (or
 * an empty-state prompt picked by the result's redirect value) and a grid of collected cards, and
 * a guide overlay appears until it is skipped once. Tapping an unclaimed card posts a claim; on a
 * positive count, card images fly from that item to the grid's centre, and the last one's end
 * either opens a special-card dialog or reloads the page. isAnimationRunning blocks new claims
 * while a request or flight is in progress. A static instance count tells startRewardFragment
 * whether the page is already open, and pending new cards arrive through arguments or a broadcast
 * and appear as a dialog.
 */
package com.cyvorio.rc.modules.parentreward;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.LocalBroadcastUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.exercise.ExerciseSecondaryHomePageFragment;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.homework.HomeworkDetailUndoneFragment;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.parentreward.adapter.RewardCardAdapter;
import com.cyvorio.rc.modules.parentreward.adapter.UnrewardListAdapter;
import com.cyvorio.rc.modules.parentreward.beans.ReceiveRewardResult;
import com.cyvorio.rc.modules.parentreward.beans.RewardCardModel;
import com.cyvorio.rc.modules.parentreward.beans.RewardPageResult;
import com.cyvorio.rc.modules.parentreward.beans.SubjectReward;
import com.cyvorio.rc.modules.parentreward.dialog.CardDetailDialog;
import com.cyvorio.rc.modules.parentreward.dialog.LockedCardDialog;
import com.cyvorio.rc.modules.parentreward.dialog.NewCardDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 家长奖励页面
 */
@Scene("reward")
public class RewardFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    /**
     * Action codes passed to loadData and matched again in onProcess, onGet and onFail.
     */
    private static final int ACTION_GET_REWARD_PAGE_DATA = 1;
    private static final int ACTION_RECEIVE_PARENT_REWARD = 2;
    private static final String DOWNLOAD_URL = "https://app.rewardapp.example/ss/ssmob.html";
    private static final String INSTRUCTION_URL = ApiUrls.getInstructionUrl();
    /**
     * Empty-state codes compared with getRedirect() in setEmptyStatus and onHaveALookBtnClick; any
     * other value leaves the empty text unchanged and makes the button do nothing.
     */
    private static final int EMPTY_STATUS_HOMEWORK = 1; //没有完成作业的状态
    private static final int EMPTY_STATUS_BLOCKADE = 2; //没有完成闯关大通关的状态
    private static final int EMPTY_STATUS_EXERCISE = 3; //没有完成同步练的状态
    /**
     * Key used both in this fragment's arguments and in the extras of the new-card broadcast.
     */
    public static final String BUNDLE_KEY_NEW_CARD = "bundle.key.new.card";
    /**
     * Format pattern for the toast after a claim, filled with the result's integral.
     */
    private static final String REWARD_POINT = "获得%s积分";
    /**
     * Static counter shared by every instance: raised in onCreateImpl and lowered in
     * onDestroyImpl, so isInTask is true while any instance lives between those calls.
     */
    private static int instanceCount;

    @AttachViewId(R.id.id_reward_instruction)
    private View instructionBtn;

    @AttachViewId(R.id.id_unreward_have_a_look_btn)
    private Button haveALookBtn;

    @AttachViewId(R.id.id_reward_download_btn)
    private Button downloadBtn;

    @AttachViewId(R.id.id_reward_bonus)
    private TextView rewardBonusTv;

    @AttachViewId(R.id.id_unreward_list)
    private RecyclerView unrewardList;

    @AttachViewId(R.id.id_unreward_empty_layout)
    private View unrewardEmptyLayout;

    @AttachViewId(R.id.id_rewarded_grid)
    private GridView rewardedGrid;

    @AttachViewId(R.id.reward_page_guider_top)
    private View guiderTop;

    @AttachViewId(R.id.reward_page_guider_bottom)
    private View guiderBottom;

    @AttachViewId(R.id.reward_page_guider_center_light)
    private View guiderCenterLight;

    @AttachViewId(R.id.reward_page_guider_next_btn)
    private View guiderNextBtn;

    @AttachViewId(R.id.reward_page_guider_next_layout)
    private View guiderNextLayout;

    @AttachViewId(R.id.reward_page_guider_center)
    private View guiderCenter;

    @AttachViewId(R.id.reward_page_guider_skip_btn)
    private View guiderSkipBtn;

    @AttachViewId(R.id.id_reward_animation_layout)
    private AbsoluteLayout animationLayout;

    @AttachViewId(R.id.id_unreward_empty_text)
    private TextView emptyTv;

    @AttachViewId(R.id.reward_page_scrollview)
    private ScrollView scrollView;

    @AttachViewId(R.id.reward_page_center)
    private View pageCenter;

    @AttachViewId(R.id.reward_page_top)
    private View pageTop;

    @AttachViewId(R.id.reward_page_total)
    private View total;

    @AttachViewId(R.id.reward_back_btn)
    private View backBtn;

    private boolean isFirstEnter;
    /**
     * Latest page data; null until the first successful load, and the item click handlers index
     * into its lists.
     */
    private RewardPageResult rewardPageResult;
    private UnrewardListAdapter unrewardCardAdapter;
    private RewardCardAdapter rewardedCardAdapter;
    private AnimationSet animationSet;
    /**
     * Holds the redirect value copied in setEmptyStatus and is read when the empty-state button is
     * tapped.
     */
    private int emptyStatus;
    /**
     * Y of the last ACTION_DOWN on the grid, the baseline for telling the direction of a move.
     */
    private float touchY;
    /**
     * Claim guard: set just before a claim request and cleared on failure, on a zero count, on any
     * page load and when the last flying card lands.
     */
    private boolean isAnimationRunning;
    /**
     * Card waiting to be shown in a dialog; showNewCardDialog clears it once shown.
     */
    private RewardCardModel newCard;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        instanceCount++;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        super.onCreateViewImpl(savedInstanceState);
        // Inflated without a parent, so the layout's root uses default layout params.
        return View.inflate(getContext(), R.layout.fragment_reward, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        AnalyticsUtils.trackEventName("b_student_parental_rewards_page_load");
        instructionBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        haveALookBtn.setOnClickListener(this);
        guiderNextBtn.setOnClickListener(this);
        guiderSkipBtn.setOnClickListener(this);
        total.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // Defaults to true, so the guide overlay shows on every entry until the skip button stores
        // false.
        isFirstEnter = PrefsUtils.getBoolean("parent_reward_first_enter", true);
        if (isFirstEnter) {
            guiderTop.setVisibility(View.VISIBLE);
            guiderBottom.setVisibility(View.VISIBLE);
            guiderCenterLight.setVisibility(View.VISIBLE);
        }
        Bundle bundle = getArguments();
        // startRewardFragment always sets a bundle, but the card is only in it when the page was
        // already open; showNewCardDialog does nothing when the card is null.
        if (bundle != null) {
            newCard = (RewardCardModel) bundle.getSerializable(BUNDLE_KEY_NEW_CARD);
            showNewCardDialog();
        }
        unrewardList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The grid sits inside a ScrollView; this listener decides who gets a vertical drag and
        // returns false so the grid still handles the event itself.
        rewardedGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getY();
                        // A finger moving up (moveY below touchY, e.g. 250 after 300 gives -50)
                        // while the grid shows its last row lets the parent scroll; any other move
                        // keeps the touches in the grid.
                        if (moveY - touchY < 0 && isReachRewardedGrideBottom()) {
                            rewardedGrid.requestDisallowInterceptTouchEvent(false);
                        } else {
                            rewardedGrid.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                return false;
            }
        });
        rewardedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the same rewarded list that initData handed to the grid
                // adapter.
                RewardCardModel model = rewardPageResult.getRewardedCards().get(i);
                // A type 1 card with status 0 opens no dialog and sends no event.
                if (model.getType() == 1 && model.getStatus() == 0) {
                    return;
                }
                if (model.getType() == 1) {
                    AnalyticsUtils.trackEventName("b_student_parental_rewards_page_ordinary_card_click");
                } else {
                    AnalyticsUtils.trackEventName("b_student_parental_rewards_page_special_card_click");
                }
                BaseDialog dialog = BaseDialog.createCenterDialog(getActivity(), CardDetailDialog.class, 0);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle.key.card.model", model);
                dialog.setArguments(bundle);
                dialog.show(RewardFragment.this);
            }
        });
        // Every page load in this class passes cacheMode 2, the value initData checks before
        // scrolling the grid.
        loadData(ACTION_GET_REWARD_PAGE_DATA, 2);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Runs on each resume so the top area height is recomputed after the next layout pass.
        initPageTopHeight();
    }

    @Override
    public DataResponse onProcess(int action, int cacheMode, Object... params) {
        switch (action) {
            case ACTION_GET_REWARD_PAGE_DATA:
                String rewardPageUrl = ApiUrls.getParentAwardMainPageUrl();
                RequestBuilder<RewardPageResult> rewardPageResultRequestBuilder = new RequestBuilder<RewardPageResult>();
                return rewardPageResultRequestBuilder.get(rewardPageUrl, new RewardPageResult(), -1);
            case ACTION_RECEIVE_PARENT_REWARD:
                String receiveRewardUrl = ApiUrls.getParentAwardGetAwardUrl();
                try {
                    // The claim body is the common parameters plus the subject of the tapped
                    // SubjectReward, which arrives as params[0].
                    JSONObject jsonObject = ApiUrls.buildCommonParams();
                    jsonObject.put("subject", ((SubjectReward) params[0]).getSubject());
                    RequestBuilder<ReceiveRewardResult> requestBuilder = new RequestBuilder<ReceiveRewardResult>();
                    return requestBuilder.post(receiveRewardUrl, null, jsonObject.toString(), new ReceiveRewardResult());
                } catch (Exception e) {
                }
        }
        // Reached for unknown actions and also when building the claim body throws, since the
        // catch block swallows the exception.
        return super.onProcess(action, cacheMode, params);
    }

    @Override
    public void onGet(int action, int cacheMode, DataResponse result, Object... params) {
        super.onGet(action, cacheMode, result, params);
        switch (action) {
            case ACTION_GET_REWARD_PAGE_DATA:
                rewardPageResult = (RewardPageResult) result;
                initData(cacheMode);
                // A fresh page load also releases the claim guard.
                isAnimationRunning = false;
                // Sent after each successful page load, including reloads after claims.
                LocalBroadcastUtils.sendBroadcast(new Intent(BroadcastActions.ACTION_REWARD_DATA_LOADED));
                break;
            case ACTION_RECEIVE_PARENT_REWARD:
                SubjectReward subjectReward = (SubjectReward) params[0];
                ReceiveRewardResult rewardResult = (ReceiveRewardResult) result;
                // A count of zero means no cards were granted, so nothing flies and the guard is
                // released at once.
                if (rewardResult.getCount() > 0) {
                    // params[1] is the list item view passed to loadData by the item click, used
                    // as the flight's start point.
                    ViewGroup viewGroup = (ViewGroup) params[1];
                    View cardView = viewGroup.findViewById(R.id.unreward_item_img);
                    //动画效果开始位置
                    int[] animFromLoc = new int[2];
                    cardView.getLocationInWindow(animFromLoc);
                    //动画效果结束位置
                    int[] animToLoc = new int[2];
                    rewardedGrid.getLocationInWindow(animToLoc);
                    //动画容器的位置
                    int[] animAddLoc = new int[2];
                    animationLayout.getLocationInWindow(animAddLoc);
                    // Window coordinates are shifted into the animation layout by subtracting its
                    // window y; x is left unchanged. E.g. card at y 900 and layout at y 200 give a
                    // start y of 700.
                    animFromLoc[1] = animFromLoc[1] - animAddLoc[1];
                    animToLoc[1] = animToLoc[1] - animAddLoc[1];
                    // Centres the card on the grid: grid x 40, grid width 600 and card width 100
                    // give 40 + 300 - 50 = 290; y is centred the same way.
                    animToLoc[0] = animToLoc[0] + rewardedGrid.getWidth() / 2 - cardView.getWidth() / 2;
                    animToLoc[1] = animToLoc[1] + rewardedGrid.getHeight() / 2 - cardView.getHeight() / 2;

                    // Takes the first count cards of the subject; subList throws if count is
                    // larger than that list.
                    List<RewardCardModel> cards = subjectReward.getCards().subList(0, rewardResult.getCount());
                    flyRewardCards(animFromLoc, animToLoc, cards, rewardResult);
                } else {
                    isAnimationRunning = false;
                }
                break;

        }

    }

    @Override
    public void onFail(int action, int cacheMode, DataResponse result, Object... params) {
        super.onFail(action, cacheMode, result, params);
        switch (action) {
            case ACTION_GET_REWARD_PAGE_DATA:
                // Both failures release the claim guard so the user can tap again.
                isAnimationRunning = false;
                break;
            case ACTION_RECEIVE_PARENT_REWARD:
                isAnimationRunning = false;
                break;
        }
    }

    /**
     * Builds the page from rewardPageResult: bonus text, the unclaimed list or the empty state,
     * and a new grid adapter on each call. Does nothing when the result is null.
     */
    private void initData(int cacheMode) {
        if (rewardPageResult != null) {
            rewardBonusTv.setText(rewardPageResult.getIntegral() + "");
            // A null or empty unclaimed list shows the empty layout instead of the list.
            if (rewardPageResult.getUnrewardCards() != null && !rewardPageResult.getUnrewardCards().isEmpty()) {
                unrewardList.setVisibility(View.VISIBLE);
                unrewardEmptyLayout.setVisibility(View.GONE);
                unrewardCardAdapter = new UnrewardListAdapter(getActivity());
                unrewardCardAdapter.setSubjectRewards(rewardPageResult.getUnrewardCards());
                unrewardCardAdapter.setItemClickListener(new UnrewardListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        final SubjectReward subjectReward = rewardPageResult.getUnrewardCards().get(position);
                        // Subject -1 marks a locked card: a dialog appears and no claim is sent.
                        if (subjectReward.getSubject() == -1) {
                            AnalyticsUtils.trackEventName("b_student_parental_rewards_waiting_card_unable_click");
                            BaseDialog.createCenterDialog(getActivity(), LockedCardDialog.class, 0).show(RewardFragment.this);
                            return;
                        }
                        // The flag is set before the request, so further taps are ignored until a
                        // callback or the last animation clears it.
                        if (!isAnimationRunning) {
                            isAnimationRunning = true;
                            // subjectReward and the tapped view travel as params and come back in
                            // onGet as params[0] and params[1].
                            loadData(ACTION_RECEIVE_PARENT_REWARD, 2, subjectReward, v);
                            // Only subjects 0, 1 and 2 send a tracking event; the claim is sent
                            // for any subject other than -1.
                            switch (subjectReward.getSubject()) {
                                case 0:
                                    AnalyticsUtils.trackEventName("b_student_parental_rewards_waiting_card_math_click");
                                    break;
                                case 1:
                                    AnalyticsUtils.trackEventName("b_student_parental_rewards_waiting_card_chinese_click");
                                    break;
                                case 2:
                                    AnalyticsUtils.trackEventName("b_student_parental_rewards_waiting_card_english_click");
                                    break;
                            }
                        }

                    }
                });
                unrewardList.setAdapter(unrewardCardAdapter);
            } else {
                unrewardList.setVisibility(View.GONE);
                unrewardEmptyLayout.setVisibility(View.VISIBLE);
                setEmptyStatus();
            }
            rewardedCardAdapter = new RewardCardAdapter(getActivity());
            rewardedCardAdapter.setCards(rewardPageResult.getRewardedCards());
            rewardedGrid.setAdapter(rewardedCardAdapter);
            // Only with cacheMode 2 does the grid jump to the index the adapter reports for the
            // last rewarded card.
            if (cacheMode == 2) {
                int locationIndex = rewardedCardAdapter.findLastRewardedIndex();
                rewardedGrid.setSelection(locationIndex);
            }
        }
    }

    /**
     * Opens the rules page in the app's web page helper with a fixed title and INSTRUCTION_URL.
     */
    private void onInstructionBtnClick() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "家长奖励规则");
        bundle.putString("weburl", INSTRUCTION_URL);
        getUIFragmentHelper().openWebPage(bundle);
    }

    /**
     * Hands DOWNLOAD_URL to whatever app handles a VIEW intent; startActivity throws
     * ActivityNotFoundException if none can.
     */
    private void onDownloadBtnClick() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(DOWNLOAD_URL);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Acts on the redirect value stored when the empty state was shown, which happens only after a
     * load, so rewardPageResult is set here; value 0 or any unknown value does nothing.
     */
    private void onHaveALookBtnClick() {
        switch (emptyStatus) {
            case EMPTY_STATUS_HOMEWORK:
                AnalyticsUtils.trackEventName("parentsRewardPage_doHomework_click");
                gotoHomework(rewardPageResult.getHomeworkId());
                break;
            case EMPTY_STATUS_BLOCKADE:
                gotoBlockAde();
                break;
            case EMPTY_STATUS_EXERCISE:
                AnalyticsUtils.trackEventName("parentsRewardPage_doSyncMath_click");
                gotoExerciseMath();
                break;
        }
    }

    /**
     * Opens the prize record page with no transition animation.
     */
    private void onTotalBtnClick() {
        BaseFragment fragment = newFragment(getActivity(), PrizeRecordFragment.class);
        fragment.setAnimationType(AnimationType.ANIM_NONE);
        showFragment(fragment);
    }

    /**
     * Second guide step: hides the first step's views, shows the centre guide and skip button, and
     * scrolls to a y offset equal to the scroll view's own height to bring the lower part into
     * view.
     */
    private void onGuiderNextBtnClick() {
        guiderNextLayout.setVisibility(View.INVISIBLE);
        guiderCenter.setVisibility(View.VISIBLE);
        guiderCenterLight.setVisibility(View.INVISIBLE);
        guiderNextBtn.setVisibility(View.INVISIBLE);
        guiderBottom.setVisibility(View.INVISIBLE);
        guiderSkipBtn.setVisibility(View.VISIBLE);
        scrollView.smoothScrollTo(0, scrollView.getHeight());
    }

    /**
     * Hides every guide view and stores false, so later entries skip the guide; the next button
     * alone never stores it.
     */
    private void onGuiderSkipBtnClick() {
        guiderTop.setVisibility(View.INVISIBLE);
        guiderCenter.setVisibility(View.INVISIBLE);
        guiderCenterLight.setVisibility(View.INVISIBLE);
        guiderBottom.setVisibility(View.INVISIBLE);
        guiderSkipBtn.setVisibility(View.INVISIBLE);
        PrefsUtils.putBoolean("parent_reward_first_enter", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reward_back_btn:
                finish();
                break;
            case R.id.id_reward_instruction:
                AnalyticsUtils.trackEventName("b_student_rewards_rules_click");
                onInstructionBtnClick();
                break;
            case R.id.id_reward_download_btn:
                onDownloadBtnClick();
                AnalyticsUtils.trackEventName("b_student_parental_rewards_page_download_click");
                break;
            case R.id.id_unreward_have_a_look_btn:
                onHaveALookBtnClick();
                break;
            case R.id.reward_page_guider_next_btn:
                onGuiderNextBtnClick();
                break;
            case R.id.reward_page_guider_skip_btn:
                onGuiderSkipBtnClick();
                break;
            case R.id.reward_page_total:
                onTotalBtnClick();
                break;
        }
    }

    /**
     * Adds one ImageView per granted card at the start point and gives each a translation to the
     * target, started together through an AnimationSet. Each card's listener removes its view, and
     * the last one finishes the claim.
     */
    private void flyRewardCards(int[] fromLoc, int[] toLoc, List<RewardCardModel> cardModels, final ReceiveRewardResult rewardResult) {
        animationLayout.setVisibility(View.VISIBLE);
        // Clears images left by an earlier flight before adding new ones.
        animationLayout.removeAllViews();
        animationSet = new AnimationSet(false);
        for (int i = 0; i < cardModels.size(); i++) {
            final RewardCardModel cardModel = cardModels.get(i);
            final ImageView iconView = new ImageView(getActivity());
            // Card types other than 1 to 4 keep this default image.
            int iconId = R.mipmap.unreward_card_single_1;
            switch (cardModel.getCardType()) {
                case 1:
                    iconId = R.mipmap.unreward_card_single_1;
                    break;
                case 2:
                    iconId = R.mipmap.unreward_card_single_3;
                    break;
                case 3:
                    iconId = R.mipmap.unreward_card_single_5;
                    break;
                case 4:
                    iconId = R.mipmap.unrewarded_card_single_exercise;
                    break;
            }
            iconView.setImageResource(iconId);
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, fromLoc[0], fromLoc[1]);
            animationLayout.addView(iconView, lp);
            // Translation deltas are relative to the view's placed position: from (60,700) to
            // (290,150) gives dx 230 and dy -550.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, toLoc[0] - fromLoc[0], 0, toLoc[1] - fromLoc[1]);
            iconView.setAnimation(translateAnimation);
            // Starts are staggered by 200 ms, so with three cards the last starts at 400 ms and
            // ends at 1200 ms, given the 800 ms duration.
            translateAnimation.setStartOffset(i * 200);
            translateAnimation.setDuration(800);
            // Only the final card's listener is flagged; with equal durations and rising offsets,
            // it ends after all the others.
            translateAnimation.setAnimationListener(new CardFlyAnimationListener(iconView, cardModel, rewardResult, i == cardModels.size() - 1));
            animationSet.addAnimation(translateAnimation);
        }
        animationSet.start();
    }

    /**
     * Removes each flown image when its animation ends; the last card's listener also hides the
     * layer, shows the special card or reloads, shows the points toast and releases the claim
     * guard.
     */
    class CardFlyAnimationListener implements Animation.AnimationListener {

        private ImageView animView;
        private RewardCardModel rewardCard;
        private boolean isLastCard;
        private ReceiveRewardResult rewardResult;

        public CardFlyAnimationListener(ImageView animView, RewardCardModel rewardCard, ReceiveRewardResult result, boolean isLast) {
            this.animView = animView;
            this.rewardCard = rewardCard;
            this.rewardResult = result;
            this.isLastCard = isLast;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animationLayout.removeView(animView);
            if (isLastCard) {
                animationLayout.setVisibility(View.INVISIBLE);
                // With a special value above zero, the reload waits until the special-card dialog
                // is cancelled; otherwise the page reloads at once.
                if (rewardResult.getSpecial() > 0) {
                    showSpecialCard();
                } else {
                    loadData(ACTION_GET_REWARD_PAGE_DATA, 2);
                }
                ToastUtil.showToast(getActivity(), String.format(REWARD_POINT, rewardResult.getIntegral()));
                isAnimationRunning = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * True when there are no rewarded cards, or when the last adapter item is visible and its
     * bottom is within the grid, e.g. bottom 790 in a grid 800 high.
     */
    private boolean isReachRewardedGrideBottom() {
        if (rewardPageResult == null || rewardPageResult.getRewardedCards() == null || rewardPageResult.getRewardedCards().isEmpty()) {
            return true;
        }
        if (rewardedGrid.getLastVisiblePosition() == rewardPageResult.getRewardedCards().size() - 1) {
            View lastVisibleChild = rewardedGrid.getChildAt(rewardedGrid.getChildCount() - 1);
            if (lastVisibleChild.getBottom() <= rewardedGrid.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A finish action closes the page; a new-card action only stores the card, which
     * showNewCardDialog shows the next time the page becomes visible.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.ACTION_KEY);
        if (TextUtils.equals(action, BroadcastActions.ACTION_FINISH_REWARD_PAGE)) {
            finish();
        }
        if (TextUtils.equals(action, BroadcastActions.ACTION_NEW_REWARD_CARD) && intent.getExtras() != null) {
            newCard = (RewardCardModel) intent.getExtras().getSerializable(BUNDLE_KEY_NEW_CARD);
        }
    }

    /**
     * Opens the card dialog marked as a new special card and reloads the page data when the dialog
     * is cancelled.
     */
    private void showSpecialCard() {
        BaseDialog dialog = BaseDialog.createCenterDialog(getActivity(), CardDetailDialog.class, 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle.key.is.new.special.card", true);
        dialog.setArguments(bundle);
        dialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
            @Override
            public void onCancel(BaseDialogFragment<?> dialog) {
                loadData(ACTION_GET_REWARD_PAGE_DATA, 2);
            }
        });
        dialog.show(this);
    }

    /**
     * After layout, if the centre area ends below the scroll viewport, the top area is sized so
     * the two fill it: viewport 1000 and centre 700 give a top height of 300.
     */
    private void initPageTopHeight() {
        pageCenter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (pageCenter.getBottom() > scrollView.getHeight()) {
                    pageTop.getLayoutParams().height = scrollView.getHeight() - pageCenter.getHeight();
                }
            }
        });
    }

    /**
     * Opens the unfinished homework page for the given id, with matchStatus 1 in its arguments.
     */
    private void gotoHomework(String homeworkId) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle.key.homework.id", homeworkId);
        bundle.putInt("matchStatus", 1);
        HomeworkDetailUndoneFragment homeworkDetailUndoneFragment = (HomeworkDetailUndoneFragment) Fragment.instantiate(getActivity(), HomeworkDetailUndoneFragment.class.getName(), bundle);
        showFragment(homeworkDetailUndoneFragment);

    }

    private void gotoExerciseMath() {
        showFragment(newFragment(getActivity(), ExerciseSecondaryHomePageFragment.class));
    }

    /**
     * Tells the friend fragments to switch to tab 0, then removes all fragments from the stack,
     * this page included.
     */
    private void gotoBlockAde() {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.ACTION_KEY, BroadcastActions.ACTION_SWITCH_TAB);
        bundle.putSerializable("tabId", 0);
        notifyFriendsDataChange(bundle);
        removeAllFragment();
    }

    /**
     * Copies the redirect value and sets the matching prompt and button text; unknown values leave
     * both unchanged.
     */
    private void setEmptyStatus() {
        emptyStatus = rewardPageResult.getRedirect();
        switch (emptyStatus) {
            case EMPTY_STATUS_HOMEWORK:
                emptyTv.setText("你有未完成的作业哦，正确率超过 60% 可得家长奖励！");
                haveALookBtn.setText("去完成");
                break;
            case EMPTY_STATUS_BLOCKADE:
                emptyTv.setText("作业都做完啦，去看看“闯关”任务吧~");
                haveALookBtn.setText("去闯关");
                break;
            case EMPTY_STATUS_EXERCISE:
                String blue = "布克同步练·数学";
                SpannableString spannableString = new SpannableString(blue);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffda4714);
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                // Colour and bold span the whole inserted phrase, which sits between the plain
                // text before and after it.
                spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(styleSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                emptyTv.setText("完成");
                emptyTv.append(spannableString);
                emptyTv.append("基础练习任意一关并获得三星，可得家长奖励！");
                haveALookBtn.setText("前往同步练");
                break;
        }
    }

    @Override
    public void onDestroyImpl() {
        // Lowered before the parent teardown, which keeps isInTask in step with live instances.
        instanceCount--;
        super.onDestroyImpl();
    }

    public static boolean isInTask() {
        return instanceCount > 0;
    }

    /**
     * 打开奖励页面，奖励页面已打开时带上新卡片
     */
    public static void startRewardFragment(BaseFragment fragment, RewardCardModel newCard) {
        // Replaces the fragment stack with a fresh reward page. The card goes into the arguments
        // only when a page is already open; otherwise the new page gets an empty bundle and shows
        // no card dialog.
        RewardFragment rewardFragment = newFragment(fragment.getActivity(), RewardFragment.class);
        rewardFragment.setAnimationType(AnimationType.ANIM_NONE);
        Bundle bundle = new Bundle();
        if (RewardFragment.isInTask()) {//如果RewardFragment已打开
            bundle.putSerializable(RewardFragment.BUNDLE_KEY_NEW_CARD, newCard);
        }
        fragment.removeAllFragment();
        rewardFragment.setArguments(bundle);
        fragment.showFragment(rewardFragment);
    }

    /**
     * Sends the card to friend fragments; a reward page receiving it stores the card in
     * onFriendsDataChange.
     */
    public static void sendNewCardBroadcast(BaseFragment fragment, RewardCardModel newCard) {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.ACTION_KEY, BroadcastActions.ACTION_NEW_REWARD_CARD);
        bundle.putSerializable(RewardFragment.BUNDLE_KEY_NEW_CARD, newCard);
        fragment.notifyFriendsDataChange(bundle);
    }

    /**
     * Shows the pending card once, clears it so later visibility changes do not show it again, and
     * reloads the page data.
     */
    private void showNewCardDialog() {
        if (newCard != null) {
            BaseDialog dialog = BaseDialog.createCenterDialog(getActivity(), NewCardDialog.class, 0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle.key.card.model", newCard);
            dialog.setArguments(bundle);
            dialog.show(this);
            newCard = null;
            loadData(ACTION_GET_REWARD_PAGE_DATA, 2);
        }
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Showing the page again is where a card stored from a broadcast gets displayed.
        if (visible) {
            showNewCardDialog();
        }
    }

    /**
     * Declares MainFragment as the friend whose broadcasts this page receives and to which it
     * sends data changes.
     */
    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{MainFragment.class};
    }
}
