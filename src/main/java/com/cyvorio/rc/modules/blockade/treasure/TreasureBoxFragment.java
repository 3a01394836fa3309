/*
 * Plays the treasure-box sequence for the BoxInfo2 passed in the arguments. Delayed handler
 * messages drop the box panel, play its landing frames and then make the box tappable. A tap
 * requests the prize through the framework's loadData, onProcess and onGet cycle with action 1,
 * while the cancel button sends action -1 to abandon the box. A received LotteryPrize drives a
 * chain of animators whose end callbacks reveal the prize, update the card, power and integral
 * services and offer follow-up navigation. The looping animators are paused and resumed with
 * visibility and cancelled with the view, and finish hands the stored reward to the
 * PrizeClosedListener.
 */
package com.cyvorio.rc.modules.blockade.treasure;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.BoxInfo2;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.base.bean.LotteryPrize;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade.cards.CardObservable;
import com.cyvorio.rc.modules.blockade2.SelectMapFragment;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentMapsFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.EventStats;
import com.cyvorio.rc.student.pk.R;

public class TreasureBoxFragment extends BaseFragment<MainNavigationFragment> {
    protected TextView cancelButton;
    protected View tipsView;
    /**
     * Box being opened, read from the prize_key argument; its boxType picks the images and title,
     * and its boxId goes into the prize URL.
     */
    protected BoxInfo2 boxInfo;
    /**
     * Services looked up by name in onCreateImpl; the prize reveal pushes card, coin, power and
     * integral changes into them.
     */
    protected StudyCardView cardService;
    protected ProgressView powerService;
    protected CardObservable integralService;

    /**
     * Filled in onViewCreatedImpl before the first handler message is posted, and used for the
     * drop distance.
     */
    private int screenWidth;
    private View rootView;
    private ImageView boxImage;
    private ImageView arrowImage;
    private TextView titleText;
    /**
     * The three looping animators are kept as fields so that visibility changes and view teardown
     * can cancel or restart them.
     */
    private ObjectAnimator arrowAnimator;
    private ObjectAnimator starScaleAnimator;
    private ObjectAnimator starSpinAnimator;
    private RelativeLayout panelLayout;
    private ImageView star1Image;
    private ImageView star2Image;
    private TextView goButton;
    private View closeButton;
    /**
     * Integral level of the received prize, handed to the listener in finish; it stays null if the
     * fragment closes before a prize arrives.
     */
    private IntegralLevel reward;
    private PrizeClosedListener listener;
    /**
     * Shared by the backdrop and the close button once the prize is on screen.
     */
    private View.OnClickListener finishListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            finish();
        }
    };
    /**
     * Limit notice shown when opening is refused with code 20102; it is kept so that a VIP payment
     * broadcast can dismiss it.
     */
    private SecretTreasureLimitDialog noticeDialog;
    private SecretTreasureDialog secretDialog = null;
    /**
     * Runs the opening sequence as chained messages: 2 drops the panel, 3 plays the landing frames
     * and 1 enables opening. Each step posts the next one with a delay, so the order is fixed by
     * timing rather than by animation callbacks.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // box has opened up: show the title and the bouncing arrow hint
                case 1:
                    titleText.setVisibility(View.VISIBLE);
                    // Box types 1 and 2 get their own title text and colour; any other type hides
                    // the title.
                    if (boxInfo.boxType == 1) {
                        titleText.setText("获得免费宝箱");
                        titleText.setTextColor(Color.rgb(255, 255, 255));
                    } else if (boxInfo.boxType == 2) {
                        titleText.setText("获得黄金宝箱");
                        titleText.setTextColor(Color.rgb(254, 205, 0));
                    } else {
                        titleText.setVisibility(View.GONE);
                    }
                    arrowImage.setVisibility(View.VISIBLE);
                    // With a single value, each holder animates from the arrow's current offset to
                    // -20 and +20. RESTART with INFINITE repeats jumps back every 300 ms, which
                    // gives the repeated diagonal nudge.
                    PropertyValuesHolder arrowXHolder = PropertyValuesHolder.ofFloat("translationX",
                            new float[]{-20});
                    PropertyValuesHolder arrowYHolder = PropertyValuesHolder.ofFloat("translationY",
                            new float[]{+20});
                    arrowAnimator = ObjectAnimator.ofPropertyValuesHolder(arrowImage, arrowXHolder, arrowYHolder);
                    arrowAnimator.setDuration(300L);
                    arrowAnimator.setRepeatMode(ValueAnimator.RESTART);
                    arrowAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    arrowAnimator.start();
                    // The box becomes tappable only after the landing frames have played; the tap
                    // records the open event and requests the prize.
                    boxImage.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            EventStats.trackEventName("b_vip_treasure_open");
                            loadPrize();
                        }
                    });
                    break;
                // drop the box panel in
                case 2:
                    // Unknown box types fall back to the common box images, here and in step 3.
                    if (boxInfo.boxType == 1) {
                        boxImage.setImageResource(R.drawable.common_box_1);
                    } else if (boxInfo.boxType == 2) {
                        boxImage.setImageResource(R.drawable.vip_box_1);
                    } else {
                        boxImage.setImageResource(R.drawable.common_box_1);
                    }
                    boxImage.setVisibility(View.VISIBLE);
                    // The panel drops by a third of the screen width plus 20 dp; on a 1080 px wide
                    // screen that is 360 px plus dip2px(20).
                    ObjectAnimator dropAnimator = ObjectAnimator.ofFloat(panelLayout, "translationY",
                            0,
                            screenWidth * 1.0f / 3 + DensityUtils.dip2px(20));
                    dropAnimator.setDuration(250L);
                    dropAnimator.start();
                    // Step 3 is posted after 200 ms, before the 250 ms drop has finished, so the
                    // landing frames start while the panel is still moving.
                    handler.sendEmptyMessageDelayed(3, 200);
                    break;
                // play the landing frame animation, then continue once all frames are done
                case 3:
                    if (boxInfo.boxType == 1) {
                        boxImage.setImageResource(R.drawable.box_common_compress_animation);
                    } else if (boxInfo.boxType == 2) {
                        boxImage.setImageResource(R.drawable.box_vip_compress_animation);
                    } else {
                        boxImage.setImageResource(R.drawable.box_common_compress_animation);
                    }
                    // The cast holds because each of the landing drawables set above is a frame
                    // animation.
                    AnimationDrawable d = (AnimationDrawable) boxImage.getDrawable();
                    d.start();
                    // Step 1 waits for the sum of all frame durations; four frames of 100 ms each
                    // post it after 400 ms.
                    int total = 0;
                    for (int i = 0; i < d.getNumberOfFrames(); i++) {
                        total += d.getDuration(i);
                    }
                    handler.sendEmptyMessageDelayed(1, total);
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        // Each service is fetched from the activity's getSystemService under a custom name and
        // cast to the module's service type.
        integralService = (CardObservable) getActivity().getSystemService("com.cyvorio.wb_integral");
        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        powerService = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
        // boxInfo stays null when the prize_key argument is absent; loadPrize checks for that
        // before requesting.
        if (getArguments() != null && getArguments().containsKey("prize_key")) {
            boxInfo = (BoxInfo2) getArguments().getSerializable("prize_key");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.layout_box_drop, null);
        boxImage = (ImageView) rootView.findViewById(R.id.iv_box);
        arrowImage = (ImageView) rootView.findViewById(R.id.iv_arrow);
        star1Image = (ImageView) rootView.findViewById(R.id.iv_star1);
        star2Image = (ImageView) rootView.findViewById(R.id.iv_star2);
        goButton = (TextView) rootView.findViewById(R.id.tv_box_go);
        closeButton = rootView.findViewById(R.id.tv_box_close);
        titleText = (TextView) rootView.findViewById(R.id.tv_box_title);
        panelLayout = (RelativeLayout) rootView.findViewById(R.id.rl_box_panel);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_box_cancel);
        // Abandoning sends action -1 through the same request path as opening; success and failure
        // of that request both end in finish.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventStats.trackEventName("b_vip_treasure_abandon");
                loadData(-1, 2);
            }
        });

        tipsView = rootView.findViewById(R.id.box_tips_text);
        // Every reveal element starts hidden; the handler steps and the prize animation make them
        // visible in turn.
        boxImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        star1Image.setVisibility(View.GONE);
        star2Image.setVisibility(View.GONE);
        goButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // The width must be known before message 2 runs, so it is read before that message is
        // posted with its 300 ms delay.
        screenWidth = DensityUtils.getScreenWidth(getActivity());
        handler.sendEmptyMessageDelayed(2, 300);
    }

    @Override
    public void setVisibleToUser(boolean visibleDatum) {
        super.setVisibleToUser(visibleDatum);
        if (!visibleDatum) {
            if (arrowAnimator != null) {
                arrowAnimator.cancel();
            }
            if (starSpinAnimator != null) {
                starSpinAnimator.cancel();
            }
            if (starScaleAnimator != null) {
                starScaleAnimator.cancel();
            }
        } else {
            if (isInited()) {
                if (arrowAnimator != null) {
                    arrowAnimator.start();
                }
            }
            if (isInited()) {
                if (starSpinAnimator != null) {
                    starSpinAnimator.start();
                }
            }
            if (isInited()) {
                if (starScaleAnimator != null) {
                    starScaleAnimator.start();
                }
            }
        }
    }

    /**
     * Opening uses action 1, which onGet and onFail treat as the prize request.
     */
    private void loadPrize() {
        if (boxInfo != null) {
            loadData(1, 2);
        }
    }

    @Override
    public DataResponse onProcess(int actionType, int resultType, Object... values) {
        // The action type is part of the URL, so one endpoint serves both opening (1) and
        // abandoning (-1); the GET response is parsed into a LotteryPrize.
        String level = ApiUrls.getBoxPrizeUrl(boxInfo.boxId, actionType);
        return new RequestBuilder<>().get(level, new LotteryPrize(), -1);
    }

    @Override
    public void onGet(int actionType, int resultType, DataResponse result,
                      Object... values) {
        super.onGet(actionType, resultType, result, values);
        // showPrize only starts the animation chain, so this powerService reset runs before the
        // chain's later callbacks apply any power prize.
        if (actionType == 1) {
            cancelButton.setVisibility(View.GONE);
            showPrize((LotteryPrize) result);
            powerService.reset();
        }

        if (actionType == -1) {
            finish();
        }

    }

    @Override
    public void onFail(int actionType, int resultType, DataResponse result,
                       Object... values) {
        // Only a failed open with raw result 20102 shows the limit notice, and its unlock button
        // closes the fragment; other failures of an open go to the superclass.
        if (actionType == 1 && TextUtils.equals("20102", result.getRawResult())) {
            noticeDialog = (SecretTreasureLimitDialog) BaseDialog.createCenterDialog(getActivity(), SecretTreasureLimitDialog.class, 30);
            noticeDialog.setDeblockListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            noticeDialog.show(this);

            showContent();
        } else if (actionType == -1) {
            finish();
        } else {
            super.onFail(actionType, resultType, result, values);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String extraAction = intent.getStringExtra(BroadcastActions.extraAction);
        // After a VIP payment success broadcast, the limit notice is dismissed if it was created.
        if (TextUtils.equals(BroadcastActions.vipPaySuccessAction, extraAction)) {
            if (noticeDialog != null) {
                noticeDialog.dismiss();
            }
        }
    }

    /**
     * Each stage starts from the end callback of the previous one: a 50 ms shine, a 100 ms shrink
     * to 70 %, a 400 ms grow and lift of the panel with the prize image, and then the star loops
     * and buttons. That puts the stars about 550 ms after the call.
     */
    protected void showPrize(LotteryPrize result) {
        reward = result.integralLevel;
        final LotteryPrize prize = result;
        cancelButton.setVisibility(View.GONE);
        // Removing the box listener and hiding the cancel button stops a second open or an abandon
        // while the prize is shown.
        boxImage.setOnClickListener(null);
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        boxImage.setImageResource(R.drawable.box_shine);
        ObjectAnimator shineAnimator = ObjectAnimator.ofFloat(boxImage, "alpha",
                0.5f, 1f);
        shineAnimator.setDuration(50L);
        shineAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                boxImage.setImageResource(R.drawable.box_circle);
                PropertyValuesHolder shrinkXHolder = PropertyValuesHolder.ofFloat("scaleX",
                        new float[]{1, 0.7f});
                PropertyValuesHolder shrinkYHolder = PropertyValuesHolder.ofFloat("scaleY",
                        new float[]{1, 0.7f});
                ObjectAnimator shrinkAnimator = ObjectAnimator.ofPropertyValuesHolder(boxImage,
                        shrinkYHolder, shrinkXHolder);

                shrinkAnimator.setDuration(100L);
                shrinkAnimator.setInterpolator(new LinearInterpolator());
                shrinkAnimator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        titleText.setVisibility(View.VISIBLE);
                        titleText.setText(prize.prizeName);
                        // The count is appended only when it is positive: a prize named Coins with
                        // count 5 reads Coins +5, and with count 0 just Coins.
                        if (prize.prizeCount > 0) {
                            titleText.append(" +" + prize.prizeCount);
                        }
                        // A single-value holder animates translationY from where the drop left the
                        // panel to 45 dp.
                        PropertyValuesHolder liftHolder = PropertyValuesHolder.ofFloat(
                                "translationY", new float[]{DensityUtils.dip2px(45)});

                        PropertyValuesHolder growYHolder = PropertyValuesHolder.ofFloat("scaleY",
                                new float[]{0.5f, 1});
                        PropertyValuesHolder growXHolder = PropertyValuesHolder.ofFloat("scaleX",
                                new float[]{0.5f, 1});


                        // Types 1, 2, 6 and 7 also push their values into the card, coin, power
                        // and integral services. Types 5 and 9 share one image, and unlisted types
                        // keep the circle image.
                        switch (prize.prizeType) {
                            case 3:
                                boxImage.setImageResource(R.drawable.treasure_type_map_keys);
                                break;
                            case 5:
                            case 9:
                                boxImage.setImageResource(R.drawable.treasure_type_vip_express);
                                break;
                            case 1:
                                boxImage.setImageResource(R.drawable.treasure_type_power_card);
                                cardService.setStudyCards(prize.powerCount);
                                break;
                            case 10:
                                boxImage.setImageResource(R.drawable.treasure_type_vip_discount_7);
                                break;
                            case 11:
                                LotteryPrize.PrizeLink prizeLink = prize.prizeImage;
                                if (prizeLink != null) {
                                    // For type 11 the local drawable is passed along with the
                                    // remote image, a server title replaces the prize name, and
                                    // the tips are set INVISIBLE, which keeps their layout space.
                                    ImageLoader.getInstance().loadImage(prizeLink.image, boxImage, R.drawable.treasure_type_vip_kid);
                                    if (prizeLink.title != null) {
                                        titleText.setText(prizeLink.title);
                                    }
                                } else {
                                    boxImage.setImageResource(R.drawable.treasure_type_vip_kid);
                                }
                                tipsView.setVisibility(View.INVISIBLE);
                                break;
                            case 4:
                                boxImage.setImageResource(R.drawable.treasure_type_tips_card);
                                break;
                            case 6:
                                boxImage.setImageResource(R.drawable.treasure_type_power);
                                powerService.setProgress(prize.manualValue);
                                break;
                            case 2:
                                boxImage.setImageResource(R.drawable.treasure_type_coins);
                                cardService.setCardBonus(prize.coin);
                                break;
                            case 8:
                                boxImage.setImageResource(R.drawable.treasure_type_answer_card);
                                break;
                            case 7:
                                boxImage.setImageResource(R.drawable.treasure_type_integral);
                                integralService.getListenerManager().notifyCardDataChanged(prize.integral, 0, prize.level, prize.levelName, null);
                                break;
                            case 12:
                                boxImage.setImageResource(R.drawable.treasure_type_star_notebook);
                                break;
                        }

                        ObjectAnimator growAnimator = ObjectAnimator.ofPropertyValuesHolder(panelLayout,
                                growXHolder, growYHolder, liftHolder);

                        growAnimator.setDuration(400L);
                        growAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                star1Image.setVisibility(View.VISIBLE);
                                star2Image.setVisibility(View.VISIBLE);
                                PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofFloat("rotation", new float[]{0, 360});
                                PropertyValuesHolder twinkleXHolder = PropertyValuesHolder.ofFloat("scaleX", new float[]{1f, 0f, 1f});
                                PropertyValuesHolder twinkleYHolder = PropertyValuesHolder.ofFloat("scaleY", new float[]{1f, 0f, 1f});
                                // Earlier star animators are cancelled first so that a repeated
                                // reveal does not leave loops running on the same views.
                                if (starSpinAnimator != null) {
                                    starSpinAnimator.cancel();
                                    starSpinAnimator = null;
                                }
                                starSpinAnimator = ObjectAnimator.ofPropertyValuesHolder(star1Image, rotationHolder, twinkleYHolder, twinkleXHolder);
                                starSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                starSpinAnimator.setRepeatMode(ValueAnimator.RESTART);
                                starSpinAnimator.setDuration(1000L);
                                starSpinAnimator.setInterpolator(new LinearInterpolator());
                                starSpinAnimator.start();

                                if (starScaleAnimator != null) {
                                    starScaleAnimator.cancel();
                                    starScaleAnimator = null;
                                }
                                // Both stars use the same holders, and the 500 ms start delay on
                                // the second offsets it by half of the 1000 ms cycle.
                                starScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(star2Image, rotationHolder, twinkleYHolder, twinkleXHolder);
                                starScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                starScaleAnimator.setRepeatMode(ValueAnimator.RESTART);
                                starScaleAnimator.setDuration(1000L);
                                starScaleAnimator.setStartDelay(500L);
                                starScaleAnimator.setInterpolator(new LinearInterpolator());
                                starScaleAnimator.start();


                                // From here a tap on the backdrop or the close button finishes the
                                // fragment and reports the reward.
                                rootView.setOnClickListener(finishListener);
                                closeButton.setOnClickListener(finishListener);
                                // Prize types 3, 10 and 11 add a go button. For those types the
                                // backdrop is set non-clickable after its listener was attached,
                                // so only the close or go button ends the screen.
                                switch (prize.prizeType) {

                                    case 3:

                                        goButton.setVisibility(View.VISIBLE);
                                        goButton.setText("进入学霸计划 去看看");
                                        goButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                // Navigation happens before finish, so the next
                                                // fragment is shown before this one closes and
                                                // reports its reward.
                                                SelectMapFragment fragment = (SelectMapFragment) Fragment.instantiate(getActivity(), SelectMapFragment.class.getName(), null);
                                                showFragment(fragment);
                                                finish();
                                            }
                                        });

                                        closeButton.setVisibility(View.VISIBLE);
                                        rootView.setClickable(false);
                                        break;
                                    case 10:
                                        goButton.setVisibility(View.VISIBLE);
                                        goButton.setText("优惠购买地图 去看看");
                                        goButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                PaymentMapsFragment fragment = (PaymentMapsFragment) Fragment.instantiate(getActivity(),
                                                        PaymentMapsFragment.class.getName(), null);
                                                showFragment(fragment);
                                                finish();
                                            }
                                        });

                                        closeButton.setVisibility(View.VISIBLE);
                                        rootView.setClickable(false);
                                        break;
                                    case 11:
                                        goButton.setVisibility(View.VISIBLE);
                                        goButton.setText("查看详情");
                                        goButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                // Without a link the page stays open and only a
                                                // toast is shown.
                                                if (prize.prizeImage != null && prize.prizeImage.url != null) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("title", "VipKids课程");
                                                    bundle.putString("weburl", prize.prizeImage.url);
                                                    getUIFragmentHelper().openWebPage(bundle);
                                                    finish();
                                                } else {
                                                    ToastUtil.showToast(getActivity(), "URL未找到");
                                                }
                                            }
                                        });

                                        closeButton.setVisibility(View.VISIBLE);
                                        rootView.setClickable(false);
                                        break;
                                }
                            }
                        });
                        growAnimator.start();
                    }
                });
                shrinkAnimator.start();
            }
        });
        shineAnimator.start();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The infinite animators are cancelled with the view so they do not keep running on views
        // that are gone.
        if (arrowAnimator != null) {
            arrowAnimator.cancel();
        }
        if (starSpinAnimator != null) {
            starSpinAnimator.cancel();
        }
        if (starScaleAnimator != null) {
            starScaleAnimator.cancel();
        }
        arrowImage.clearAnimation();
        star2Image.clearAnimation();
        star1Image.clearAnimation();
        boxImage.clearAnimation();
    }

    @Override
    public void finish() {
        // The listener gets the reward from the last shown prize, or null when no prize was
        // received, for example after abandoning.
        super.finish();
        if (listener != null) {
            listener.onClosed(reward);
        }
    }

    public void setListener(PrizeClosedListener listener) {
        this.listener = listener;
    }

    /**
     * Callback that tells the host which integral level, if any, was won when the box screen
     * closes.
     */
    public interface PrizeClosedListener {
        public void onClosed(IntegralLevel reward);
    }

}
