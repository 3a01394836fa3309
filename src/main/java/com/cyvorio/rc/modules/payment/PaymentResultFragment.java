/*
 * Shows the outcome of a payment and tells the screens that started it. onCreateImpl reads the
 * arguments, onViewCreatedImpl binds the views, and showPaymentResult parses the JSON result. On
 * success it records the channel, sends one or more notifications chosen by comeFrom, shows the
 * product, opens a reward dialog when gifts are present, and for most sources loads a recommended
 * live course through onProcess and onGet. On failure it shows the fail icon and, for source 1, a
 * guide video. getFriendIds and getFriendsTags return, for the same comeFrom codes, the id lists
 * and fragment classes that go with those notifications.
 */
package com.cyvorio.rc.modules.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.text.HtmlUtils;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.LocalBroadcastUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExerciseMapFragment;
import com.cyvorio.exercise.ExercisePayPageFragment;
import com.cyvorio.exercise.ExerciseSecondaryHomePageFragment;
import com.cyvorio.exercise.ExerciseTaskFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseHomePageFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseMapFragment;
import com.cyvorio.exercise.chinese.ExerciseChinesePayPageFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseSecondaryHomePageFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseTaskFragment;
import com.cyvorio.exercise.english.ExerciseEnglishHomePageFragment;
import com.cyvorio.exercise.english.ExerciseEnglishMapFragment;
import com.cyvorio.exercise.english.ExerciseEnglishPayPageFragment;
import com.cyvorio.exercise.english.ExerciseEnglishSecondaryHomePageFragment;
import com.cyvorio.exercise.english.ExerciseEnglishTaskFragment;
import com.cyvorio.exercise.video.ExerciseVideoFragment;
import com.cyvorio.rc.base.bean.RecommendCourse;
import com.cyvorio.rc.base.config.OnlineConfigService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.ability.AbilityBuyFragment;
import com.cyvorio.rc.modules.ability.MainAbilityFragment;
import com.cyvorio.rc.modules.ability.live.LiveDetailFragment;
import com.cyvorio.rc.modules.ability.live.MainLiveCourseFragment;
import com.cyvorio.rc.modules.arena.ArenaPkModeFragment;
import com.cyvorio.rc.modules.arena.PkResultFragment;
import com.cyvorio.rc.modules.attendance.AttendanceFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade.treasure.TreasureBoxFragment;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.exercise.ExerciseResultFragment;
import com.cyvorio.rc.modules.exercise.chinese.ExerciseChineseResultFragment;
import com.cyvorio.rc.modules.exercise.english.ExerciseEnglishBasicResultFragment;
import com.cyvorio.rc.modules.gaincartoon.GameMapFragment;
import com.cyvorio.rc.modules.gmc.GmcMainFragment;
import com.cyvorio.rc.modules.gmc.GmcTaskFragment;
import com.cyvorio.rc.modules.gmc.MissionFragment;
import com.cyvorio.rc.modules.gmc.MissionGridFragment;
import com.cyvorio.rc.modules.gmc.TrainingResultFragment;
import com.cyvorio.rc.modules.graded.GradedCampFragment;
import com.cyvorio.rc.modules.graded.GradedCourseFragment;
import com.cyvorio.rc.modules.graded.GradedMainFragment;
import com.cyvorio.rc.modules.graded.GradedPayFragment2;
import com.cyvorio.rc.modules.graded.GradedRenewPayFragment;
import com.cyvorio.rc.modules.graded.GradedTaskResultFragment;
import com.cyvorio.rc.modules.graded.GradedWechatFragment;
import com.cyvorio.rc.modules.idiom.IdiomMapFragment;
import com.cyvorio.rc.modules.living.LivingContestResultFragment;
import com.cyvorio.rc.modules.living.LivingCourseDetailFragment;
import com.cyvorio.rc.modules.living.LivingCourseFragment;
import com.cyvorio.rc.modules.living.LivingLessonFragment;
import com.cyvorio.rc.modules.living.LivingLessonItemFragment;
import com.cyvorio.rc.modules.living.LivingMainFragment;
import com.cyvorio.rc.modules.living.LivingRenewCostFragment;
import com.cyvorio.rc.modules.living.LivingTaskMainFragment;
import com.cyvorio.rc.modules.living.LivingWebFragment;
import com.cyvorio.rc.modules.living.LiveOrderFragment;
import com.cyvorio.rc.modules.living.LivingOptOrderFragment;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.dialog.PaymentMapResultDialog;
import com.cyvorio.rc.modules.payment.dialog.VipResultDialog;
import com.cyvorio.rc.modules.play.GmcPlayFragment;
import com.cyvorio.rc.modules.profile.HeadFrameFragment;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.reading.BookDetailFragment;
import com.cyvorio.rc.modules.reading.BookRackFragment;
import com.cyvorio.rc.modules.reading.ReadingGroupInfoFragment;
import com.cyvorio.rc.modules.reading.ReadingPaymentFragment;
import com.cyvorio.rc.modules.reading.ReadingRoleInfoFragment;
import com.cyvorio.rc.modules.reading.dialog.PaymentDialog;
import com.cyvorio.rc.modules.sas.PuzzleFragment;
import com.cyvorio.rc.modules.sas.PuzzleNotifier;
import com.cyvorio.rc.modules.sas.SasVipCenterFragment;
import com.cyvorio.rc.modules.science.ScienceMainFragment;
import com.cyvorio.rc.modules.science.ScienceMapFragment;
import com.cyvorio.rc.modules.science.VideoExplainFragment;
import com.cyvorio.rc.modules.studycard.StudyCardPaymentFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.m.VideoPlayerFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果
 */
public class PaymentResultFragment extends BaseFragment<MainNavigationFragment> {
    private String productId;
    /**
     * Raw JSON text from the payment step; its "status" field picks success or failure, and its
     * "gift" field carries the reward data.
     */
    private String paymentResult;
    /**
     * Saved per user on a successful payment under a key built from the user id.
     */
    private String paymentChannel;
    // 支付入口来源
    private int comeFrom;
    /**
     * Shown only on a failed payment from source 1 when a fail video URL was passed; hidden in
     * every other case that is handled.
     */
    private LinearLayout failPanel;
    private LinearLayout successPanel;
    /**
     * Starts the guide video when tapped; its listener is removed while the player is open and set
     * again afterwards.
     */
    private View failVideoLayout;
    private TextView statusTitle;
    private TextView statusDesc;
    private ImageView iconView;
    private TextView confirmButton;
    private TextView studentCountView;
    private TextView titleView;
    private TextView descView;
    private TextView priceView;

    /**
     * Refreshed with loadConfig after success for sources 3 and 34, and on every getFriendsTags
     * call for source 2.
     */
    private OnlineConfigService configService;
    //推荐直播课
    private View recommendGoButton;
    private ImageView recommendImage;
    private TextView recommendTitle;
    private TextView recommendDesc;
    private TextView recommendPrice;
    /**
     * Hidden until onGet receives a recommendation with hasRecommend equal to 1. It then replaces
     * the confirm button.
     */
    private View recommendLayout;


    /**
     * Reads every input from the arguments before any view exists, so showPaymentResult can rely
     * on these fields. Also makes the fragment slideable.
     */
    @Override
    public void onCreateImpl(Bundle savedInstance) {
        super.onCreateImpl(savedInstance);
        setSlideable(true);
        // getArguments must not be null here; each later getArguments().getX call makes the same
        // assumption.
        productId = getArguments().getString("productID");
        paymentResult = getArguments().getString("payment_result");
        // Bundle.getInt returns 0 when the key is missing, and 0 matches none of the source
        // branches below. In that case only the generic success or failure display runs, and both
        // friend methods return null.
        comeFrom = getArguments().getInt("payment_come_from");
        paymentChannel = getArguments().getString("payment_channel");
        // The config service is looked up by its string name and cast. Sources 2, 3 and 34 use it
        // later.
        configService = (OnlineConfigService) getSystemService("service_config");
    }

    /**
     * Clears the title, starts the payment sound and inflates the result layout. Views are looked
     * up in onViewCreatedImpl, not here.
     */
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("");
        getUIFragmentHelper().playAudio("music/pay.mp3", true);
        return View.inflate(getActivity(), R.layout.layout_payment_result, null);
    }

    /**
     * Binds every view field before calling showPaymentResult, which writes to them. Moving that
     * call earlier would leave the fields null.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        ImageView failVideoImage = (ImageView) view.findViewById(R.id.lv_payment_result_fail_video1);
        // Sizes the fail video banner to the screen width less a 30dp margin, keeping a 720:350
        // aspect. For example, a 1080px-wide screen where dip2px(30) gives 90px yields 990px wide
        // and 990*350/720 = 481.25, cast to 481px high.
        int layoutWidth = getResources().getDisplayMetrics().widthPixels
                - DensityUtils.dip2px(30.f);
        int layoutHeight = (int) (layoutWidth * 350.0f / 720.0f);
        failVideoImage.getLayoutParams().height = layoutHeight;

        failVideoLayout = view.findViewById(R.id.ll_payment_result_fail_video);
        statusTitle = (TextView) view.findViewById(R.id.tv_payment_result_status_title);
        statusDesc = (TextView) view.findViewById(R.id.tv_payment_result_status_desc);
        iconView = (ImageView) view.findViewById(R.id.iv_payment_result_icon);
        failPanel = (LinearLayout) view.findViewById(R.id.ll_payment_fail_pannel);
        successPanel = (LinearLayout) view.findViewById(R.id.ll_payment_success_pannel);
        confirmButton = (TextView) view.findViewById(R.id.tv_payment_result_confirm);
        studentCountView = (TextView) view.findViewById(R.id.tv_payment_result_student_count);
        titleView = (TextView) view.findViewById(R.id.tv_payment_result_title);
        descView = (TextView) view.findViewById(R.id.tv_payment_result_desc);
        priceView = (TextView) view.findViewById(R.id.tv_payment_result_price);
        recommendGoButton = view.findViewById(R.id.payment_result_recommend_living_class_go);
        recommendDesc = (TextView) view.findViewById(R.id.payment_result_recommend_living_class_des);
        recommendImage = (ImageView) view.findViewById(R.id.payment_result_recommend_living_class_img);
        recommendLayout = view.findViewById(R.id.payment_result_recommend_living_class_layout);
        recommendPrice = (TextView) view.findViewById(R.id.payment_result_recommend_living_class_price);
        recommendTitle = (TextView) view.findViewById(R.id.payment_result_recommend_living_class_title);

        // Runs once per view creation. If the view is recreated, the notifications and analytics
        // events are sent again.
        showPaymentResult();
    }

    /**
     * 显示支付结果
     */
    private void showPaymentResult() {
        // Decides success or failure from the parsed JSON, then fills the panels and sets the
        // confirm listener for that case. When paymentResult is not valid JSON, the catch below
        // prints the trace, no panel is switched and the confirm button keeps no listener.
        try {
            JSONObject object = new JSONObject(paymentResult);
            // The stored debug mode falls back to the current API environment. Only modes 1 and 2
            // log the raw result.
            int debueResultMode = PrefsUtils.getInt("debug_env_mode", ApiUrls.getEnvironment());
            switch (debueResultMode) {
                case 1:
                case 2:
                    Logger.d("", object.toString());
                    break;
                default:
                    break;
            }

            // Success is only an exact string match on "status". Any other value, or no status at
            // all, takes the failure branch.
            if ("99999".equals(object.optString("status"))) {
                // Records the channel that worked so a later payment screen can read it for this
                // user.
                PrefsUtils.putString("last_success_payment_channel" + AppUtils.getUserId(), paymentChannel);
                // Sources 1 and 2 are the only ones with success analytics here. Source 2 also
                // sends the VIP success action.
                if (comeFrom == 1) {
                    AnalyticsUtils.trackEventName("b_aoshu_purchase_success");
                } else if (comeFrom == 2) {
                    AnalyticsUtils.trackEventName("b_vip_purchase_success");
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, BroadcastActions.ACTION_VIP_PAY_SUCCESS);
                    // Each success branch builds a bundle with an action string under
                    // BroadcastActions.extraAction and sends it through notifyFriendsDataChange.
                    // getFriendIds and getFriendsTags, keyed on the same comeFrom, are the
                    // framework overrides that go with these notifications.
                    notifyFriendsDataChange(bundle);
                }
                // These checks are independent ifs, not else-ifs, so each source value can trigger
                // only its own block. No two blocks test the same value.
                if (comeFrom == 5) {
                    PuzzleNotifier.notifyPuzzleBuyAdaptVip(this);
                }
                if (comeFrom == 6) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, BroadcastActions.ACTION_IDIOM_PAY_SUCCESS);
                    notifyFriendsDataChange(bundle);
                }
                if (comeFrom == 16) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, BroadcastActions.ACTION_SCIENCE_PAY_SUCCESS);
                    notifyFriendsDataChange(bundle);
                }
                if (comeFrom == 8) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_ability_vip_pay_success");
                    notifyFriendsDataChange(bundle);
                    // After an ability VIP purchase, clears this user's flag for the over-deadline
                    // dialog. successClickListener clears it again when the confirm button is
                    // tapped.
                    PrefsUtils.putBoolean("key_ability_is_shown_over_deadline_dialog" + AppUtils.getUserId(), false);
                }
                if (comeFrom == 7) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "");
                    notifyFriendsDataChange(bundle);
                }
                if (comeFrom == 4) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, BroadcastActions.ACTION_GMC_PAY_SUCCESS);
                    // Reads "gift" as an object to pass its sectionID with the GMC action. If
                    // "gift" is an array, optJSONObject returns null and no section id is added.
                    JSONObject giftObject = object.optJSONObject("gift");
                    if (giftObject != null) {
                        String sectionId = giftObject.optString("sectionID");
                        bundle.putString(BroadcastActions.EXTRA_SECTION_ID, sectionId);
                    }
                    notifyFriendsDataChange(bundle);
                }
                // Source 21 sends a refresh flag with a reason instead of an action string.
                if (comeFrom == 21) {
                    Bundle args = new Bundle();
                    args.putBoolean("refresh_payment_list", true);
                    args.putString("reason", "unlock_map");
                    notifyFriendsDataChange(args);
                }
                if (comeFrom == 9) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_ability_live_pay_success");
                    notifyFriendsDataChange(bundle);
                }
                if (comeFrom == 17) {
                    AnalyticsUtils.trackEventName("new_books_buycard_done1");
                    // Reading-card purchases log two events; the second carries the current role
                    // id stored for this user, or an empty role when none is stored.
                    HashMap<String, String> b_new_books_buycard_done2 = new HashMap<>();
                    b_new_books_buycard_done2.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
                    AnalyticsUtils.trackEvent("new_books_buycard_done2", b_new_books_buycard_done2);
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_reading_pay_success");
                    notifyFriendsDataChange(bundle);
                }

                if (comeFrom == 18) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_exercise_pay_success");
                    notifyFriendsDataChange(bundle);
                }
                // Sources 18, 24 and 32 send the same exercise action. The friend methods give
                // each one a different subject's set of fragments.
                if (comeFrom == 24) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_exercise_pay_success");
                    notifyFriendsDataChange(bundle);
                }

                if (comeFrom == 32) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_exercise_pay_success");
                    notifyFriendsDataChange(bundle);
                }

                if (comeFrom == 19) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_super_vip_pay_success");
                    notifyFriendsDataChange(bundle);
                }
                if (comeFrom == 22) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_graded_pay_success");
                    notifyFriendsDataChange(bundle);
                }
                if (comeFrom == 23) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_click_reading_pay_success");
                    notifyFriendsDataChange(bundle);
                }
                if (comeFrom == 25) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_living_pay_success");
                    notifyFriendsDataChange(bundle);
                    // The Handler is created on the UI thread, so finish runs there 200ms after
                    // the living-course notification is sent. Sources 25 and 35 also skip the
                    // recommendation load below.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200);
                }
                if (comeFrom == 35) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_living_pay_success");
                    notifyFriendsDataChange(bundle);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200);
                }
                if (comeFrom == 33) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, BroadcastActions.ACTION_STUDY_CARD_PAY_SUCCESS);
                    notifyFriendsDataChange(bundle);
                }

                if (comeFrom == 34) {
                    // Reloads the online config before telling the blockade screen about the
                    // purchase.
                    configService.loadConfig();
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, BroadcastActions.ACTION_BLOCKADE_PAY_SUCCESS);
                    notifyFriendsDataChange(bundle);
                }

                // Source 3 is the only source notified on both outcomes. The "result" flag is true
                // here and false in the failure branch.
                if(comeFrom == 3){
                    configService.loadConfig();
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_web_pay_result");
                    bundle.putBoolean("result",true);
                    notifyFriendsDataChange(bundle);
                }

                // The success display is set up after the notifications, so it runs for every
                // source, including unknown ones.
                successPanel.setVisibility(View.VISIBLE);
                failPanel.setVisibility(View.GONE);
                statusTitle.setText("");
                statusDesc.setText("支付成功,加减乘除乐不停!");
                iconView.setImageResource(R.drawable.payment_success_icon);
                titleView.setText(getArguments().getString("product_name"));
                // The price argument is passed through PaymentHelper.formatPrice, and the result
                // is concatenated to a String before display.
                priceView.setText("" + PaymentHelper.formatPrice(getArguments().getString("product_price")));
                String productDesc = getArguments().getString("product_desc");
                // A missing, empty or literal "null" description (in any case, e.g. "NULL") clears
                // the text. Anything else is rendered as HTML.
                if (TextUtils.isEmpty(productDesc) || "null".equalsIgnoreCase(productDesc)) {
                    descView.setText("");
                } else {
                    descView.setText(HtmlUtils.fromHtml(productDesc));
                }
                confirmButton.setText("");

                // Reads "gift" as an array for the reward dialogs. A gift object used by source 4
                // gives null here, so no dialog is shown.
                JSONArray subjectsArrays = object.optJSONArray("gift");
                if (subjectsArrays != null && subjectsArrays.length() > 0) {
                    if (comeFrom == 1) {
                        // Only sources 1 and 2 show a reward dialog, and only when the gift array
                        // has at least one item. create may return null, and then nothing is
                        // shown.
                        PaymentMapResultDialog dialog = (PaymentMapResultDialog) BaseDialog.create(getActivity(), PaymentMapResultDialog.class, 35);
                        if (dialog != null) {
                            dialog.setAlign(13);
                            dialog.addRewardItems(subjectsArrays);
                            dialog.show(this);
                        }
                    } else if (comeFrom == 2) {
                        VipResultDialog dialog = (VipResultDialog) BaseDialog.create(getActivity(), VipResultDialog.class, 35);
                        if (dialog != null) {
                            dialog.setAlign(13);
                            dialog.addRewardItems(subjectsArrays);
                            dialog.show(this);
                        }
                    }
                }
                // Tapping confirm closes this screen and may open a follow-up screen. See
                // successClickListener.
                confirmButton.setOnClickListener(successClickListener);
                // Requests task 1, which onProcess handles as the recommendation fetch; onGet then
                // shows the course. Sources 25 and 35 are excluded because this screen closes
                // itself after 200ms.
                if (comeFrom != 25 && comeFrom != 35) {
                    loadData(1, 2);
                }
            } else {
                // Failure analytics exist only for sources 1 and 2.
                if (comeFrom == 1) {
                    AnalyticsUtils.trackEventName("b_aoshu_purchase_fail");
                } else if (comeFrom == 2) {
                    AnalyticsUtils.trackEventName("b_vip_purchase_fail");
                }
                successPanel.setVisibility(View.GONE);
                // Only source 1 can show the fail guide, and only when a non-empty video URL
                // argument was passed. Without it, the listener is removed so the hidden layout
                // cannot open anything.
                if (comeFrom == 1) {
                    //有支付失败的引导视频  增加支付失败引导
                    if(!TextUtils.isEmpty(getArguments().getString("payment_fail_video_url"))){
                        failPanel.setVisibility(View.VISIBLE);
                        failVideoLayout.setOnClickListener(failVideoClickListener);
                        // The student count defaults to 0 when the argument is missing.
                        int studentCount = getArguments().getInt("payment_student_count");
                        studentCountView.setText(studentCount + "个同学正在学");
                    }else {//没有视频取消支付失败引导
                        failVideoLayout.setOnClickListener(null);
                        failPanel.setVisibility(View.GONE);
                    }

                } else {
                    failPanel.setVisibility(View.GONE);
                }
                // Tells the web-based payment caller that the payment failed.
                if(comeFrom == 3){
                    Bundle bundle = new Bundle();
                    bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_web_pay_result");
                    bundle.putBoolean("result",false);
                    notifyFriendsDataChange(bundle);
                }
                studentCountView.setVisibility(View.GONE);
                statusTitle.setText("");
                statusDesc.setText("");
                iconView.setImageResource(R.drawable.payment_fail_icon);
                confirmButton.setText("");
                // On failure, confirm only closes the screen; no follow-up screen is opened.
                confirmButton.setOnClickListener(finishClickListener);
            }
        } catch (JSONException e) {
            // Parse errors are only printed; the screen stays open with whatever the layout shows
            // by default.
            e.printStackTrace();
        }
    }

    /**
     * Opens the fail guide video in a player fragment. The listener removes itself first so
     * repeated taps cannot stack players.
     */
    private View.OnClickListener failVideoClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            AnalyticsUtils.trackEventName("b_aoshu_video_purchase_fail");
            // Detaching before showFragment guards against a second tap while the player is being
            // shown.
            failVideoLayout.setOnClickListener(null);
            Bundle bundle = new Bundle();
            String videoUrl = getArguments().getString("payment_fail_video_url");
            bundle.putString(VideoPlayerFragment.pathUriKey, videoUrl);
            VideoPlayerFragment fragment = BaseFragment.newFragment(getActivity(), VideoPlayerFragment.class);
            fragment.setArguments(bundle);
            // Only onPanelOpened does anything. It puts this same listener back so the video can
            // be opened again after the player reports that event.
            fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }

                @Override
                public void onPanelOpened(View panel) {
                    failVideoLayout.setOnClickListener(failVideoClickListener);
                }

                @Override
                public void onPanelClosed(View panel) {

                }
            });
            // The player gets the URL under VideoPlayerFragment.pathUriKey, the key it is created
            // with here.
            showFragment(fragment);
        }
    };

	/**
	 * Returns id strings for the current comeFrom, or null for any source not listed, such as 7,
	 * 16, 17, 21, 22, 25, 34 and 35.
	 */
	@Override
	public String[] getFriendIds(Bundle bundle) {
        String[] friendIds = null;
        // Sources 1, 2, 4, 5 and 6 share the same single id. Sources 19 and 23 also return it, in
        // their own branches below.
        if (comeFrom == 1 || comeFrom == 2 || comeFrom == 4 || comeFrom == 5 || comeFrom == 6) {
            friendIds = new String[] {"doPay"};
        } else if (comeFrom == 8) {
            friendIds = new String[] {"doPay", "mainAbility"};
        } else if (comeFrom == 9) {
            friendIds = new String[] {"mainLiveCourse"};
        } else if (comeFrom == 23) {
            friendIds = new String[] {"doPay"};
        } else if (comeFrom == 18) {
            // The three subject sources list parallel ids (home, secondary home, map, task, pay
            // page) for their own subject.
            friendIds = new String[]{"exerciseHomePage", "exerciseSecondaryHomePage", "exerciseMap", "exerciseTask", "exercisePayPage"};
        } else if (comeFrom == 24) {
            friendIds = new String[]{"exerciseChineseHomePage", "exerciseChineseSecondaryHomePage", "exerciseChineseMap", "exerciseChineseTask", "exerciseChinesePayPage"};
        } else if (comeFrom == 32) {
            friendIds = new String[]{"exerciseEnglishHomePage", "exerciseEnglishSecondaryHomePage", "exerciseEnglishMap", "exerciseEnglishTask", "exerciseEnglishPayPage"};
        } else if (comeFrom == 19) {
            friendIds = new String[]{"doPay"};
        } else if (comeFrom == 3) {
            friendIds = new String[]{"doPay", "exerciseHomePage", "exerciseSecondaryHomePage", "exerciseTask", "web", "mainAbility"};
        } else if (comeFrom == 33){
            friendIds = new String[]{"web", "studyCardPaymentFragment"};
		}
        return friendIds;
	}

	/**
	 * Returns the fragment classes that go with the current comeFrom, or null for unlisted sources
	 * such as 0. The raw array creation needs the unchecked suppression.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        Class<? extends BaseFragment<?>>[] classes = null;
        // Source 21 shares source 1's map-payment classes even though getFriendIds returns null
        // for it.
        if (comeFrom == 1 || comeFrom == 21) {
            classes = new Class[] {PaymentStyleSelectFragment.class, PaymentMapsFragment.class, SingleMapPaymentFragment.class,
                    GameMapFragment.class, MapDetailFragment.class};
        } else if (comeFrom == 2) {
            // Besides choosing classes, this branch reloads the online config every time it is
            // called. The subject branches below log an analytics event each time.
            configService.loadConfig();
            classes = new Class[] {PaymentGmcFragment.class, PaymentListFragment.class, SciencePackageFragment.class,
                    MapDetailFragment.class, PaymentMapsFragment.class, SingleMapPaymentFragment.class, SasVipCenterFragment.class, PaymentStyleSelectFragment.class,
                    VipCenterFragment.class, MissionFragment.class, MissionGridFragment.class,
                    IdiomMapFragment.class, TreasureBoxFragment.class,
                    ScienceMapFragment.class, AbilityBuyFragment.class, PkPaymentFragment.class,
                    AttendanceFragment.class, BookDetailFragment.class,
                    ReadingPaymentFragment.class, GradedPayFragment2.class};
        } else if (comeFrom == 4) {
            classes = new Class[] {PaymentStyleSelectFragment.class, PaymentGmcFragment.class,
                    GmcPlayFragment.class, MissionFragment.class,
                    GmcTaskFragment.class, MissionGridFragment.class, GmcMainFragment.class, TrainingResultFragment.class};
        } else if (comeFrom == 5) {
            classes = new Class[] {PaymentStyleSelectFragment.class, PuzzleFragment.class, SasVipCenterFragment.class};
        } else if (comeFrom == 6) {
            classes = new Class[] {PaymentListFragment.class, IdiomMapFragment.class};
        } else if (comeFrom == 8) {
            classes = new Class[] {PaymentStyleSelectFragment.class, AbilityBuyFragment.class, MainAbilityFragment.class};
        } else if (comeFrom == 7) {
            classes = new Class[] {PkResultFragment.class, PkPaymentFragment.class, ArenaPkModeFragment.class};
        } else if (comeFrom == 16) {
            classes = new Class[] {ScienceMainFragment.class, ScienceMapFragment.class,
                    SciencePackageFragment.class, VideoExplainFragment.class};
        } else if (comeFrom == 9) {
            classes = new Class[] {MainLiveCourseFragment.class, LiveDetailFragment.class};
        } else if (comeFrom == 23) {
            classes = new Class[]{PaymentStyleSelectFragment.class};
        } else if (comeFrom == 17) {
            classes = new Class[]{BookRackFragment.class, BookDetailFragment.class
                    , ReadingPaymentFragment.class, ReadingRoleInfoFragment.class, PaymentDialog.class};
        } else if (comeFrom == 18) {
            // This event fires whenever the framework asks for the classes for source 18, not when
            // the payment succeeds.
            AnalyticsUtils.trackEventName("b_sync_math_pay_success_returned");
            classes = new Class[]{ExerciseHomePageFragment.class, ExerciseSecondaryHomePageFragment.class
                    , ExerciseMapFragment.class, ExerciseTaskFragment.class
                    , ExerciseResultFragment.class, ExercisePayPageFragment.class
                    , ExerciseVideoFragment.class, HeadFrameFragment.class};
        } else if (comeFrom == 24) {
            AnalyticsUtils.trackEventName("b_sync_chinese_pay_success_returned");
            classes = new Class[]{ExerciseChineseHomePageFragment.class, ExerciseChineseSecondaryHomePageFragment.class
                    , ExerciseChineseMapFragment.class, ExerciseChineseTaskFragment.class
                    , ExerciseChineseResultFragment.class, ExerciseChinesePayPageFragment.class
                    , HeadFrameFragment.class};
        } else if (comeFrom == 32) {
            AnalyticsUtils.trackEventName("b_sync_english_pay_success_returned");
            classes = new Class[]{ExerciseEnglishHomePageFragment.class, ExerciseEnglishSecondaryHomePageFragment.class
                    , ExerciseEnglishMapFragment.class, ExerciseEnglishTaskFragment.class
                    , ExerciseEnglishBasicResultFragment.class, ExerciseEnglishPayPageFragment.class
                    , HeadFrameFragment.class};
        } else if (comeFrom == 22) {//分级阅读
            classes = new Class[] {GradedMainFragment.class, GradedCourseFragment.class, GradedTaskResultFragment.class};
        } else if (comeFrom == 19) {
            classes = new Class[] {PaymentStyleSelectFragment.class};
        } else if (comeFrom == 3){
            classes = new Class[] {PaymentStyleSelectFragment.class,ReadingPaymentFragment.class
                    , ExerciseHomePageFragment.class, ExerciseSecondaryHomePageFragment.class
                    , ExerciseTaskFragment.class, GradedPayFragment2.class, GradedRenewPayFragment.class
                    , GradedCampFragment.class ,PkPaymentFragment.class,AbilityBuyFragment.class
                    ,MainAbilityFragment.class};
        }else if (comeFrom == 25){
            classes = new Class[] {LiveOrderFragment.class, LivingCourseDetailFragment.class
                    , LivingRenewCostFragment.class, LivingTaskMainFragment.class
                    , LivingLessonItemFragment.class, LivingMainFragment.class
                    , LivingCourseFragment.class, LivingLessonFragment.class,LivingContestResultFragment.class,LivingWebFragment.class};
        } else if (comeFrom == 35){
            classes = new Class[] {LivingOptOrderFragment.class, LivingCourseDetailFragment.class
                    , LivingRenewCostFragment.class, LivingTaskMainFragment.class
                    , LivingLessonItemFragment.class, LivingMainFragment.class
                    , LivingCourseFragment.class, LivingLessonFragment.class,LivingContestResultFragment.class,LivingWebFragment.class};
        } else if (comeFrom == 33){
            classes = new Class[] {BlockadeFragment.class,StudyCardPaymentFragment.class};
        } else if (comeFrom == 34){
            classes = new Class[] {BlockadeFragment.class};
        }
        // The array is built fresh on every call, and no branch caches it.
        return classes;
	}

    /**
     * Used as the confirm action on failure; it only closes this screen.
     */
    private SafeClickListener finishClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            finish();
        }
    };

    private SafeClickListener vipConfirmClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.tv_payment_result_confirm:
                    finish();
                    Bundle bundle = getArguments().getBundle("from_for_vip");
                    if (bundle != null) {
                        PaymentStyleSelectFragment paymentStyleSelectFragment = (PaymentStyleSelectFragment) Fragment
                                .instantiate(getActivity(), PaymentStyleSelectFragment.class.getName(),
                                        getArguments().getBundle("from_for_vip"));
                        showFragment(paymentStyleSelectFragment);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Confirm action on success. Closes this screen first, then may open follow-up screens for
     * VIP, graded reading or reading-group purchases.
     */
    private SafeClickListener successClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View view) {
            // finish is called before the follow-up fragments are shown, so they are opened from a
            // fragment that is already closing.
            finish();
            // Repeats the ability VIP notification and the flag reset from showPaymentResult, so
            // they run again when confirm is tapped.
            if (comeFrom == 8) {
                //vip支付完成
                Bundle bundle = new Bundle();
                bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_ability_vip_pay_success");
                notifyFriendsDataChange(bundle);
                PrefsUtils.putBoolean("key_ability_is_shown_over_deadline_dialog" + AppUtils.getUserId(), false);
            }
            // When the caller passed a "from_for_vip" bundle, that same bundle gets is_vip set to
            // true and reopens the payment style screen.
            Bundle bundle = getArguments().getBundle("from_for_vip");
            if (bundle != null) {
                bundle.putBoolean("is_vip", true);
                PaymentStyleSelectFragment paymentStyleSelectFragment = (PaymentStyleSelectFragment) Fragment
                        .instantiate(getActivity(), PaymentStyleSelectFragment.class.getName(), bundle);
                showFragment(paymentStyleSelectFragment);
            }
            // A graded-reading purchase is followed by the GradedWechatFragment screen.
            if(comeFrom == 22){
                GradedWechatFragment wechatFragment = newFragment(getActivity() ,GradedWechatFragment.class);
                showFragment(wechatFragment);
            }
            // For a reading purchase, only product_type 3 opens the group info screen. A missing
            // value reads as 0 and opens nothing.
            if(comeFrom == 17 && getArguments() != null && getArguments().getInt("product_type")==3){
                ReadingGroupInfoFragment ReadingGroup = newFragment(getActivity() , ReadingGroupInfoFragment.class);
                showFragment(ReadingGroup);
            }
        }
    };

    /**
     * Whenever this fragment's panel reports opened, it sends a local broadcast whose action is
     * PaymentStyleSelectFragment's simple class name.
     */
    @Override
    public void onPanelOpened(View panel) {
        super.onPanelOpened(panel);
        Intent intent = new Intent(PaymentStyleSelectFragment.class.getSimpleName());
        LocalBroadcastUtils.sendBroadcast(intent);
    }

    //推荐直播课
    @Override
    public DataResponse onProcess(int taskId, int updateType, Object... objects) {
        // Runs the work for the task ids passed to loadData. Task 1 fetches the recommended
        // course; every other id goes to the base class.
        DataResponse dataResponse = null;
        if (taskId == 1) {
            String url = ApiUrls.getRecommendCourseUrl();
            RequestBuilder<RecommendCourse> rb = new RequestBuilder<>();
            RecommendCourse recommendCourse = new RecommendCourse();
            // The request fills a new RecommendCourse, and that object is returned as the response
            // that onGet later casts back.
            dataResponse = rb.get(url, recommendCourse, -1L);
        } else {
            dataResponse = super.onProcess(taskId, updateType, objects);
        }
        return dataResponse;
    }

    /**
     * Handles task 1 by showing the recommended course, but only when hasRecommend equals 1.
     * Otherwise the confirm button and hidden layout stay as they are.
     */
    @Override
    public void onGet(int taskId, int updateType, DataResponse dataResponse, Object... objects) {
        super.onGet(taskId, updateType, dataResponse, objects);
        if (taskId == 1) {
            final RecommendCourse recommendCourse = (RecommendCourse) dataResponse;
            if (recommendCourse.hasRecommend == 1) {
                // Hides confirm so the recommendation's own button becomes the way forward from
                // this screen.
                confirmButton.setVisibility(View.GONE);
                recommendLayout.setVisibility(View.VISIBLE);
                recommendTitle.setText(recommendCourse.courseName);
                recommendDesc.setText(recommendCourse.desc);
                recommendPrice.setText(String.format("", recommendCourse.price));
                ImageLoader.getInstance().loadImage(recommendCourse.img, new RoundedImageDisplayer(recommendImage, DensityUtils
                        .dip2px(10.f)), R.drawable.bg_living_course_item_default, null);
                recommendGoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("params_course_id", recommendCourse.courseId);
                        // The order screen gets the course id and this screen's source code as a
                        // decimal string, e.g. source 2 becomes "2".
                        bundle.putString("params_from", comeFrom + "");
                        LivingOptOrderFragment orderFragment = (LivingOptOrderFragment) Fragment.instantiate(getActivity(), LivingOptOrderFragment.class.getName(), bundle);
                        showFragment(orderFragment);
                    }
                });
            }
        }
    }
}
