/*
 * Shows the outcome of one level attempt from a WipedWrongResult in the arguments: pass or fail
 * image, right rate, time spent, medal and any integral gained, with sound and analytics events. A
 * pass, or any class PK attempt, also gets looping star and shine animations. When the result
 * carries a box, a TreasureBoxFragment goes into a container that onCreateViewImpl adds to the
 * root view. The "other" button starts a load, whose onProcess requests the section status and
 * whose onGet opens PkListFragment.
 */
package com.cyvorio.rc.modules.arena.freepractice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.common.ShakeAnimationUtil;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.bean.IntegralLevel;
import com.cyvorio.rc.base.bean.SectionStatusInfo;
import com.cyvorio.rc.base.bean.WipedWrongResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.blockade.LevelUpgradeFragment;
import com.cyvorio.rc.modules.blockade.treasure.TreasureBoxFragment;
import com.cyvorio.rc.modules.graded.GradedMainFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class ThroughResultFragment extends BaseFragment<MainNavigationFragment> {

    private TextView titleText;
    private ImageView monkeyView;
    private TextView rightRatePercentText;
    private TextView spendTimeText;
    private ImageView hintImage;

    private TextView continueButton;
    private View otherButton;
    private View resultPanel;
    private ImageView backButton;
    /**
     * Handed on unchanged to PkListFragment in onGet, under the same key it was read from.
     */
    private SectionStatusInfo.SectionRecord sectionInfo;
    private String sectionName;
    private String sectionId;
    private WipedWrongResult resultInfo;
    private String gameEra;
    private CloseListener closeListener;
    private TextView rewardText;
    private TextView integralText;
    private ImageView rewardStars;
    private ImageView rewardShining;

    /**
     * Kept in fields so stopAnimations can cancel them before startAnimations replaces them and
     * when the view is destroyed.
     */
    private ObjectAnimator starsAnimator;

    private ObjectAnimator rotationAnimator;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;

    private ObjectAnimator monkeyAnimator;

    /**
     * Null unless a box was shown; onKeyDown checks it so the back key closes the box first.
     */
    private TreasureBoxFragment prizeFragment;

    /**
     * One listener serves all four clickable views and branches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.through_continue:
                    AnalyticsUtils.trackEventName("b_pk_result_ok");
                    // Continue only notifies the listener; unlike the back button, it does not
                    // call finish.
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    break;
                case R.id.through_other:
                    // Starts a data load with load type 2; onProcess does not look at the type and
                    // always requests the section status.
                    loadDefaultData(2);
                    break;
                case R.id.iv_free_practice_through_back:
                    // finish also calls closeListener, so the back button both closes this
                    // fragment and notifies the host.
                    finish();
                    break;
                case R.id.iv_monkey:
                    GradedMainFragment gradedMainFragment = BaseFragment.newFragment(getActivity(), GradedMainFragment.class);
                    showFragment(gradedMainFragment);
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        // The field ends up holding the "gameEra" argument read two lines below, which onGet later
        // forwards.
        gameEra = getArguments().getString("bundle_args_pk_gameEra");
        sectionInfo = (SectionStatusInfo.SectionRecord) getArguments().getSerializable("secionInfo");
        gameEra = getArguments().getString("gameEra");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // resultInfo is dereferenced right away, so the arguments must carry a result object under
        // this key.
        sectionId = getArguments().getString("bundle_args_sectionId");
        sectionName = getArguments().getString("bundle_args_sectionName");
        resultInfo = (WipedWrongResult) getArguments().getSerializable("bundle_args_result_info");
        View view = View.inflate(getActivity(), R.layout.layout_through_free_practice_result, null);
        hintImage = (ImageView) view.findViewById(R.id.through_result_hint);
        rightRatePercentText = (TextView) view.findViewById(R.id.through_result_rightrate_percent);
        spendTimeText = (TextView) view.findViewById(R.id.through_result_spendtime);
        continueButton = (TextView) view.findViewById(R.id.through_continue);
        otherButton = view.findViewById(R.id.through_other);
        resultPanel = view.findViewById(R.id.through_result_panel);
        rewardText = (TextView) view.findViewById(R.id.tv_through_result_reward);
        integralText = (TextView) view.findViewById(R.id.tv_through_result_integral);
        rewardStars = (ImageView) view.findViewById(R.id.iv_through_result_reward_stars);
        rewardShining = (ImageView) view.findViewById(R.id.iv_through_result_reward_shining);
        backButton = (ImageView) view.findViewById(R.id.iv_free_practice_through_back);
        titleText = (TextView) view.findViewById(R.id.tv_free_practice_through_title);

        monkeyView = (ImageView) view.findViewById(R.id.iv_monkey);
        monkeyView.setOnClickListener(clickListener);
        // When showGraded is set, the monkey shakes forever until onDestroyViewImpl cancels it,
        // and tapping it opens GradedMainFragment.
        if (resultInfo.showGraded) {
            monkeyView.setVisibility(View.VISIBLE);
            monkeyAnimator = ShakeAnimationUtil.createShakeAnimator(monkeyView, 3);
            monkeyAnimator.setRepeatCount(ValueAnimator.INFINITE);
            monkeyAnimator.start();
        } else {
            monkeyView.setVisibility(View.GONE);
        }

        titleText.setText(sectionName);
        rightRatePercentText.setText(resultInfo.rightRate + "%");
        // spendTime is cast to int before formatting, which drops any fractional part.
        spendTimeText.setText(TimeFormatUtils.formatDuration((int)resultInfo.spendTime));
        backButton.setOnClickListener(clickListener);
        continueButton.setOnClickListener(clickListener);
        otherButton.setOnClickListener(clickListener);

        // A failure is a pass value other than "Y", compared without case, outside class PK. A
        // class PK attempt always takes the win branch, whatever pass holds.
        if (!"Y".equalsIgnoreCase(resultInfo.pass) && !isFromClassPk()) {
            AnalyticsUtils.trackEventName("b_pk_level_lose");
            getUIFragmentHelper().playAudio("music/battle_lost_02.mp3", false);
            hintImage.setImageResource(R.drawable.free_practice_through_result_fail);
            continueButton.setText("重新闯关");
            // On failure, the continue button is relabelled to retry and the second button is
            // hidden.
            otherButton.setVisibility(View.GONE);
        } else {
            AnalyticsUtils.trackEventName("b_pk_level_win");
            getUIFragmentHelper().playAudio("music/winwinwin.mp3", false);


            // medalType 0, 1 and 2 choose gold, silver and copper; any other value falls back to
            // the gold image.
            switch (resultInfo.medalType) {
                case 0:
                    hintImage.setImageResource(R.drawable.free_practice_through_result_gold);
                    break;
                case 1:
                    hintImage.setImageResource(R.drawable.free_practice_through_result_silver);
                    break;
                case 2:
                    hintImage.setImageResource(R.drawable.free_practice_through_result_copper);
                    break;
                default:
                    hintImage.setImageResource(R.drawable.free_practice_through_result_gold);
                    break;
            }

            otherButton.setVisibility(View.VISIBLE);
            continueButton.setText("继续闯关");
            // A zero integral leaves the reward and integral texts at whatever visibility the
            // layout gives them.
            if (resultInfo.addIntegral != 0) {
                integralText.setText("积分+" + resultInfo.addIntegral);
                rewardText.setVisibility(View.VISIBLE);
                integralText.setVisibility(View.VISIBLE);
            }
            // Runs before the class PK override below, so class PK results animate too.
            startAnimations();


            // Class PK replaces the medal image with gold and leaves a single confirm button.
            if (isFromClassPk()) {
                hintImage.setImageResource(R.drawable.free_practice_through_result_gold);
                otherButton.setVisibility(View.GONE);
                continueButton.setText("确认");
            }
        }

        // The container must be in the view tree before onViewCreatedImpl commits the box fragment
        // into it by the same id. It is added whether or not pure mode later suppresses the box.
        if (getRootView() != null) {
            if (resultInfo.box != null) {
                FrameLayout boxLayout = new FrameLayout(getActivity());
                boxLayout.setId(com.cyvorio.exercise.R.id.fl_id_empty);
                getRootView().addView(boxLayout);
            }
        }
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Pure mode is stored per user, with the user name appended to the preference key; when it
        // is true, no box fragment is shown.
        boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false);
        if (!isPure) {
            if (resultInfo.box != null) {
                final Bundle args = new Bundle();
                args.putSerializable("prize_key", resultInfo.box);
                prizeFragment = BaseFragment.newFragment(getActivity(), TreasureBoxFragment.class);
                prizeFragment.setArguments(args);
                prizeFragment.setAnimationType(AnimationType.ANIM_NONE);
                // When the box closes with an upgrade, the level-up screen follows; a null level
                // or no upgrade shows nothing more.
                prizeFragment.setListener(new TreasureBoxFragment.PrizeClosedListener() {
                    @Override
                    public void onClosed(IntegralLevel integralLevel) {
                        if (integralLevel != null && integralLevel.isUpgrade) {
                            LevelUpgradeFragment levelUpFragment = BaseFragment.newFragment(getActivity(), LevelUpgradeFragment.class);
                            levelUpFragment.setAnimationType(AnimationType.ANIM_NONE);
                            levelUpFragment.setUpgradeInfo(integralLevel);
                            showFragment(levelUpFragment);
                        }
                    }
                });
                // A child transaction ties the box to this fragment; replace swaps out any
                // fragment already in that container.
                FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
                ft.replace(com.cyvorio.exercise.R.id.fl_id_empty, prizeFragment);
                ft.commit();
            }
        }
    }

    @Override
    public DataResponse onProcess(int commandId, int loadType, Object... objects) {
        // The command id, load type and extra objects are ignored; the request always targets the
        // current sectionId.
        String url = ApiUrls.getSectionStatusUrl(sectionId);
        return new RequestBuilder<HomeworkRankInfo>().get(url, new HomeworkRankInfo(), -1L);
    }

    @Override
    public void onGet(int commandId, int loadType, DataResponse dataResponse, Object... objects) {
        super.onGet(commandId, loadType, dataResponse, objects);
        // A null response or any other response type leaves the screen unchanged.
        if (dataResponse != null && (dataResponse instanceof HomeworkRankInfo)) {
            HomeworkRankInfo homeworkRankInfo = (HomeworkRankInfo) dataResponse;
            List<HomeworkRankInfo.RankItem> rankItems = homeworkRankInfo.rankList;
            Bundle args = new Bundle();
            args.putSerializable("secionInfo", sectionInfo);
            args.putString("gameEra", gameEra);
            PkListFragment pkListFragment = (PkListFragment) Fragment.instantiate(getActivity(), PkListFragment.class.getName(), args);
            // When the PK scene finishes, this result screen finishes too, which also fires
            // closeListener.
            pkListFragment.setSceneFinishListener(new PlaySceneFragment.OnSceneFinishListener() {
                @Override
                public void onSceneFinished(int result) {
                    finish();
                }
            });
            showFragment(pkListFragment);
        }
    }

    /**
     * Back is handled in order: an open box is closed first, then the close listener is called,
     * and the base class decides only when no listener is set. True is returned whenever this
     * fragment consumed the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // isFinishing stops a box that is already closing from being finished a second time.
            if (prizeFragment != null && !prizeFragment.isFinishing()) {
                prizeFragment.finish();
            } else {
                if (closeListener != null) {
                    closeListener.onClose();
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onDestroyViewImpl() {
        // The result animations and the looping monkey shake are cancelled here, so no animator
        // keeps updating views that are being torn down.
        stopAnimations();
        if (monkeyAnimator != null) {
            monkeyAnimator.cancel();
            monkeyAnimator = null;
        }
        super.onDestroyViewImpl();
    }

    @Override
    public void finish() {
        // The base finish runs first, and the listener is notified after it.
        super.finish();
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * True only when the "bundle_args_from" argument equals the class PK marker; a missing
     * argument gives false.
     */
    private boolean isFromClassPk() {
        return "params_from_classPk".equals(getArguments().getString("bundle_args_from"));
    }

    /**
     * Cancels any previous run first, so repeated calls do not stack animators. Stars fade 0 to 1
     * to 0 every 2000 ms forever. The shine spins a full turn every 5000 ms forever and, once,
     * grows from scale 0 to 1 in 250 ms.
     */
    private void startAnimations() {
        stopAnimations();
        PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("alpha", 0.0f,1.0f,0.0f);

        PropertyValuesHolder translateRotation = PropertyValuesHolder.ofFloat("rotation", 0.0f, 360f);
        PropertyValuesHolder translateScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder translateScaleY = PropertyValuesHolder.ofFloat("ScaleY",0.0f, 1.0f);

        starsAnimator = ObjectAnimator.ofPropertyValuesHolder(rewardStars, translateY);
        starsAnimator.setDuration(2000L);
        starsAnimator.setRepeatCount(ValueAnimator.INFINITE);
        starsAnimator.setRepeatMode(ValueAnimator.RESTART);
        starsAnimator.setInterpolator(new LinearInterpolator());

        rotationAnimator = ObjectAnimator.ofPropertyValuesHolder(rewardShining, translateRotation);
        rotationAnimator.setDuration(5000L);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setInterpolator(new LinearInterpolator());

        scaleXAnimator = ObjectAnimator.ofPropertyValuesHolder(rewardShining, translateScaleX);
        scaleXAnimator.setDuration(250L);

        scaleXAnimator.setInterpolator(new AccelerateInterpolator());

        scaleYAnimator = ObjectAnimator.ofPropertyValuesHolder(rewardShining, translateScaleY);
        scaleYAnimator.setDuration(250L);

        scaleYAnimator.setInterpolator(new AccelerateInterpolator());

        starsAnimator.start();
        rotationAnimator.start();
        scaleXAnimator.start();
        scaleYAnimator.start();

        // The views are shown after the animators start, undoing what stopAnimations hid.
        rewardStars.setVisibility(View.VISIBLE);
        rewardShining.setVisibility(View.VISIBLE);
    }

    private void stopAnimations() {
        // INVISIBLE rather than GONE keeps the reward area's layout space while it is hidden.
        rewardStars.setVisibility(View.INVISIBLE);
        rewardShining.setVisibility(View.INVISIBLE);

        if (starsAnimator != null) {
            starsAnimator.cancel();
            starsAnimator = null;
        }
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        if (scaleXAnimator != null) {
            scaleXAnimator.cancel();
            scaleXAnimator = null;
        }
        if (scaleYAnimator != null) {
            scaleYAnimator.cancel();
            scaleYAnimator = null;
        }
    }

    /**
     * Called from the continue button, the back key and finish, so the host may hear from any of
     * these paths.
     */
    public interface CloseListener {
        void onClose();
    }
}
