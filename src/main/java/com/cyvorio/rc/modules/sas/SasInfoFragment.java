/*
 * Shows an intro card and then launches PlaySceneFragment. On view creation it picks a background
 * by section name, fills the name, time, question and coin texts from either a PuzzleInfo or, when
 * none was passed, an ExerciseResult, and runs a staggered reveal animation over them. When that
 * animation ends, launchRunnable is posted one second later to open the play scene, whose finish
 * callback closes this fragment. The round number and accumulated integral live in static fields
 * shared by all instances, advanced by advanceRound and cleared by resetRound.
 */
package com.cyvorio.rc.modules.sas;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.ExerciseResult;
import com.cyvorio.rc.base.bean.PuzzleInfo;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.modules.sas.anim.StaggeredAnimator;
import com.cyvorio.rc.student.pk.R;

public class SasInfoFragment extends BaseFragment<MainNavigationFragment> {
    @AttachViewId(R.id.rl_sas_info_root)
    private View infoRoot;
    @AttachViewId(R.id.tv_sas_info_name)
    private TextView nameText;
    @AttachViewId(R.id.tv_sas_info_time)
    private TextView timeText;
    @AttachViewId(R.id.tv_sas_info_question)
    private TextView questionText;
    @AttachViewId(R.id.tv_sas_info_1)
    private TextView section1Text;
    @AttachViewId(R.id.tv_sas_info_coin)
    private TextView coinText;

    //当前是第几关，从1开始
    private static int currentRound = 1;
    /**
     * Sum of the room values passed to advanceRound since the last resetRound; static like
     * currentRound, so it outlives any one instance of this fragment.
     */
    private static int totalIntegral = 0;

    private PuzzleInfo puzzleInfo;
    private PuzzleInfo.TypeItem sasItemInfo;
    private ExerciseResult resultInfo;

    private StaggeredAnimator animHelper;

    /**
     * Set once the play scene has been shown; onDestroyViewImpl uses it to tell a normal hand-off
     * from leaving early.
     */
    private boolean launchedPlay;
    
    /**
     * Closes this info screen when the play scene reports it finished; the score is not used here.
     */
    private PlaySceneFragment.OnSceneFinishListener playFinishListener = new PlaySceneFragment.OnSceneFinishListener() {

		@Override
		public void onSceneFinished(int positiveScore) {
			finish();
		}
	};
	
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setEnableScroll(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_sas_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (getArguments() != null) {
        	puzzleInfo = (PuzzleInfo) getArguments().getSerializable("params_puzzle_info");
        	resultInfo = (ExerciseResult) getArguments().getSerializable("");
        	sasItemInfo = (PuzzleInfo.TypeItem) getArguments().getSerializable("params_sas_item_info");
        }
        animHelper = new StaggeredAnimator();
        if (puzzleInfo != null){
            int srcRes = getSectionBackgroundRes(getActivity(), puzzleInfo.targetTypeName);
            infoRoot.setBackgroundResource(srcRes);
            nameText.setVisibility(View.INVISIBLE);
            section1Text.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.INVISIBLE);
            questionText.setVisibility(View.INVISIBLE);

            nameText.setText(puzzleInfo.targetTypeName + "");
            questionText.setText(puzzleInfo.questionCount + "道");
            timeText.setText(TimeFormatUtils.formatDuration(puzzleInfo.matchTime));
            
            if (sasItemInfo != null) {
                coinText.setText(String.format(getResources().getString(R.string.sas_info_coin_prize), sasItemInfo.addCoin));
            }

            // For these three through types section1Text is left out of the animation, so it stays
            // invisible.
            if ("RecSectionMix".equals(puzzleInfo.throughType)
                    || "RecKnowByChapterMix".equals(puzzleInfo.throughType)
                    || "SelfEval".equals(puzzleInfo.throughType)) {
                animHelper
                        .addItem(nameText, DensityUtils.dip2px(50.0F), 300)
                        .addItem(timeText, DensityUtils.dip2px(200.0F), 500)
                        .addItem(questionText, DensityUtils.dip2px(200.0F), 500);
            } else {
                animHelper
                        .addItem(nameText, DensityUtils.dip2px(50.0F), 300)
                        .addItem(section1Text, DensityUtils.dip2px(50.0F), 300)
                        .addItem(timeText, DensityUtils.dip2px(200.0F), 500)
                        .addItem(questionText, DensityUtils.dip2px(200.0F), 500);
            }
            animHelper.start(animListener);
        }else {
            // With no PuzzleInfo the screen is built from the result: the name shows the round
            // label, the time line is removed from layout with GONE, and the question text's
            // margins are zeroed.
            int srcRes = getSectionBackgroundRes(getActivity(), resultInfo.throughTypeName);
            infoRoot.setBackgroundResource(srcRes);
            nameText.setVisibility(View.INVISIBLE);
            section1Text.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.GONE);
            
            LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) questionText.getLayoutParams();
            params.setMargins(0,0,0,0);

            nameText.setText(getRoundName());
            questionText.setText(resultInfo.questionCount + "道");
            animHelper
                    .addItem(nameText, DensityUtils.dip2px(50.0F), 300)
                    .addItem(questionText, DensityUtils.dip2px(200.0F), 500);

            animHelper.start(animListener);

            if(resultInfo != null){
                coinText.setText(String.format(getResources().getString(R.string.sas_info_coin_prize), resultInfo.addCoin));
            }
        }
    }
    
    /**
     * Maps the static round to a label for rounds 1 to 3 and falls back to a generic next-round
     * label for any other value; after resetRound and two advanceRound calls currentRound is 3 and
     * the third-round label is used.
     */
    private String getRoundName() {
        String name = "下一轮";
        if (currentRound == 1) {
            name = "第一轮";
        } else if (currentRound == 2) {
            name = "第二轮";
        } else if (currentRound == 3) {
            name = "第三轮";
        }
        return name;
    }

    /**
     * Cancels the animation and any pending launch so the play scene cannot open after the view is
     * gone. If the play scene was never shown, it broadcasts a do-exit, which also resets the
     * round state.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (animHelper != null) {
            animHelper.cancel();
        }
        ThreadUtils.getUiHandler().removeCallbacks(launchRunnable);
        launchRunnable = null;
        if (!launchedPlay) {
        	PuzzleNotifier.notifyPuzzleDoExit(SasInfoFragment.this);
        }
    }

    public static int getCurrentRound() {
        return currentRound;
    }

    public static int getTotalIntegral() {
        return totalIntegral;
    }

    /**
     * Moves to the next round and adds the given room value to the running integral: from round 1
     * with 0 integral, advanceRound(120) gives round 2 and 120.
     */
    public static void advanceRound(int room) {
        currentRound++;
        totalIntegral += room;
    }

    public static void resetRound() {
        currentRound = 1;
        totalIntegral = 0;
    }
    
    com.nineoldandroids.animation.Animator.AnimatorListener animListener = new com.nineoldandroids.animation.Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

        }

        // The launch is delayed 1000 ms after the reveal finishes, and the coin line is made
        // visible only here.
        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
            //发出数据给下个fragment
            ThreadUtils.getUiHandler()
                    .postDelayed(launchRunnable, 1000);
            coinText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

        }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

        }
    };

    /**
     * Builds the play scene arguments with scene 6 and the sas origin; the section id and homework
     * type come from PuzzleInfo when present, otherwise from the result's knowId and extraText
     * plus its added integral. launchedPlay is set only after the scene is shown.
     */
    private Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putInt("bundle_args_scene", 6);
            bundle.putString("bundle_args_from", "params_from_sas");
            if(puzzleInfo != null){
                bundle.putString("bundle_args_sectionId",puzzleInfo.knowId);
                bundle.putString("bundle_args_homework_type",puzzleInfo.throughType);
            }else{
                bundle.putString("bundle_args_sectionId",resultInfo.knowId);
                bundle.putString("bundle_args_homework_type",resultInfo.extraText);
                bundle.putInt("bundle_args_sas_last_round_add_integral", resultInfo.addIntegral);
            }
            PlaySceneFragment playFragment = newFragment(getActivity(), PlaySceneFragment.class);
            playFragment.setArguments(bundle);
            playFragment.setOnSceneFinishListener(playFinishListener);
            showFragment(playFragment);
            launchedPlay = true;
        }
    };

    /**
     * Maps a section name to a drawable named sas_info_bg_ plus a suffix, e.g. "复习关卡" gives
     * sas_info_bg_reverse; unknown or null names use the default suffix. Returns 0 for a null
     * context, and getIdentifier also returns 0 when no such drawable exists.
     */
    public static int getSectionBackgroundRes(Context context, String sectionName){
        int srcRes = 0;
        if(context != null){
            String resFlag;
            if("预习关卡".equals(sectionName)){
                resFlag = "default";
            }else if("复习关卡".equals(sectionName)){
                resFlag = "reverse";
            }else if("提速关卡".equals(sectionName)){
                resFlag = "accelerate";
            }else if("大综合关卡".equals(sectionName)){
                resFlag = "comprehensive_big";
            }else if("小综合关卡".equals(sectionName)){
                resFlag = "comprehensive_small";
            }else if("强化关卡".equals(sectionName)){
                resFlag = "strengthen";
            }else if("评测关卡".equals(sectionName)){
                resFlag = "selfeval";
            }else{
                resFlag = "default";
            }
            srcRes = context.getResources().getIdentifier("sas_info_bg_" + resFlag, "drawable", context.getPackageName());
        }
        return srcRes;
    }
    
    /**
     * Lists PuzzleFragment and SasRecordFragment as this fragment's friends, the same pair
     * SasFakePlayFragment returns.
     */
    @Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
		return new Class[] {PuzzleFragment.class, SasRecordFragment.class};
	}
}
