/*
 * Runs the matchmaking screen for a PK round: it shows the current user's card and a searching
 * animation, fetches a matched opponent, then animates both cards into a face-off before handing
 * the result on. onCreateImpl reads the arguments. onViewCreatedImpl fills the user card, starts
 * the star frames, radar spin and sweep sound, and calls loadDefaultData(2) after one second.
 * onProcess builds the GET request for the grade's search URL, and onGet or onFail handles the
 * outcome. onGet fills the cards and runs playRevealAnimation, whose chained animator sets end by
 * passing pkMatchInfo to onItemAdded; dataLoaded, set in onGet, makes onKeyDown swallow the back
 * key.
 */
package com.cyvorio.rc.modules.arena;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.PkInfo;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.play.answer.PlayPageFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DiffuseView;

public class SearchPkOpponentFragment extends PlayPageFragment {

    /**
     * Grade used to build the search URL; it stays at least 1, because a missing or zero argument
     * is replaced by 1 in onCreateImpl.
     */
    private int grade = 1;
    private int cupCount = 0;
    private String levelName;
    private boolean vip;

    @AttachViewId(R.id.root_layout)
    private ViewGroup rootLayout;
    @AttachViewId(R.id.origin_user_img)
    private ImageView originUserImg;
    @AttachViewId(R.id.center_user_img_container)
    private ViewGroup centerUserImgContainer;
    @AttachViewId(R.id.origin_user_name)
    private TextView originUserName;
    @AttachViewId(R.id.origin_user_school)
    private TextView originUserSchool;
    @AttachViewId(R.id.origin_user_cups)
    private TextView originUserCups;
    @AttachViewId(R.id.user_vip_icon)
    private ImageView userVipIcon;
    @AttachViewId(com.cyvorio.exercise.R.id.user_name)
    private TextView userName;
    @AttachViewId(com.cyvorio.exercise.R.id.user_school)
    private TextView userSchool;
    @AttachViewId(R.id.user_cups)
    private TextView userCups;
    @AttachViewId(R.id.user_info_container)
    private LinearLayout userInfoContainer;
    @AttachViewId(R.id.user_info_background)
    private View userInfoBackground;
    @AttachViewId(R.id.center_user_info)
    private ViewGroup centerUserInfo;
    @AttachViewId(R.id.cancel_btn)
    private ViewGroup cancelBtn;
    @AttachViewId(R.id.anim_search_star_img)
    private ImageView animSearchStarImg;
    @AttachViewId(R.id.radar_view)
    private ImageView radarView;
    @AttachViewId(R.id.diffuseView)
    private DiffuseView diffuseView;
    @AttachViewId(R.id.block_name)
    private TextView blockName;
    @AttachViewId(R.id.search_txt)
    private TextView searchTxt;
    @AttachViewId(R.id.opponent_layout)
    private RelativeLayout opponentLayout;
    @AttachViewId(R.id.opponent_info_container)
    private LinearLayout opponentInfoContainer;
    @AttachViewId(R.id.opponent_info_background)
    private View opponentInfoBackground;
    @AttachViewId(R.id.opponent_img)
    private ImageView opponentImg;
    @AttachViewId(R.id.opponent_name)
    private TextView opponentName;
    @AttachViewId(R.id.opponent_school)
    private TextView opponentSchool;
    @AttachViewId(R.id.opponent_cups)
    private TextView opponentCups;
    @AttachViewId(R.id.opponent_vip_icon)
    private ImageView opponentVipIcon;
    @AttachViewId(R.id.search_success_vs_img)
    private ImageView searchSuccessVsImg;

    /**
     * Set in onGet and read again by the delayed runnable in revealListener, so it must be
     * assigned before the reveal starts.
     */
    PkInfo pkMatchInfo;
    /**
     * Frame animation from the star image; kept so it can be stopped both at reveal time and when
     * the view is destroyed.
     */
    private AnimationDrawable searchStarAnimation;
    com.nineoldandroids.animation.ObjectAnimator rotateAnimator;
    /**
     * Becomes true as soon as a response arrives in onGet, even if it holds no opponent, and is
     * never reset.
     */
    private boolean dataLoaded = false;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so an absent or zero grade becomes 1; for
            // example, 0 gives 1 and 3 stays 3.
            grade = bundle.getInt("grade") == 0 ? 1 : bundle.getInt("grade");
            cupCount = bundle.getInt("cup_count");
            levelName = bundle.getString("level_name");
            vip = bundle.getBoolean("is_vip");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_search_pk_opponent, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        blockName.setText("- " + levelName + " -");
        UserItem userItem = AppUtils.getUserInfo();
        // Loads the user's head photo into a round target, with default_student as the drawable
        // passed for the fallback image.
        ImageLoader.getInstance().loadImage(userItem.headPhoto, new RoundDisplayTarget(originUserImg, getContext().getResources().getColor(com.rjsz.booksdk.R.color.white), DensityUtils.dip2px(4)), R.drawable.default_student, null);
        originUserName.setText(userItem.userName);
        originUserSchool.setText(userItem.school);
        originUserCups.setText(String.format(getString(R.string.cup_count), cupCount));
        // The VIP icon is only ever made visible here; otherwise it keeps the visibility set in
        // the layout.
        if (vip) {
            userVipIcon.setVisibility(View.VISIBLE);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sound is started before onExit so it plays as the screen closes.
                getUIFragmentHelper().playAudio("music/arena/sound_pk_click.wav", false);
                onExit();
            }
        });

        // The cast assumes the layout gives this image an AnimationDrawable; the null check covers
        // an image with no drawable.
        searchStarAnimation = (AnimationDrawable) animSearchStarImg.getDrawable();
        if (null != searchStarAnimation) {
            searchStarAnimation.start();
        }

        // The radar turns from 0 to -360 degrees every 800 ms, and INFINITE keeps it
        // repeating. It runs until the reveal listener stops it or the view is destroyed.
        rotateAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(radarView, "rotation", 0, -360);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatCount(com.nineoldandroids.animation.ValueAnimator.INFINITE);
        rotateAnimator.start();
        // Applies the small-screen margin changes to cancelBtn, centerUserInfo and the four info
        // text views.
        adjustMarginsForSmallScreen();

        // Waiting 1000 ms before requesting keeps the search animation on screen for at least one
        // second, however fast the server answers.
        new ThreadUtils().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDefaultData(2);
            }
        }, 1000);
        // Starts the sweep sound; onGet calls stopSound before playing the success sound.
        getUIFragmentHelper().playAudio("music/arena/sound_pk_sweep.mp3", true);
    }

    @Override
    public DataResponse onProcess(int type, int updateType, Object... objects) {
        // The search URL depends only on grade, so the cup count and level name read from the
        // arguments are used for display only.
        String url = ApiUrls.getArenaSearchUrl(grade);
        showContent();
        return new RequestBuilder<PkInfo>().get(url, new PkInfo(), -1);
    }

    @Override
    public void onGet(int type, int updateType, DataResponse result, Object... objects) {
        // dataLoaded is set first, so from here on the back key is consumed and the reveal cannot
        // be interrupted.
        super.onGet(type, updateType, result, objects);
        dataLoaded = true;
        pkMatchInfo = (PkInfo) result;
        // If either side is missing, the cards keep their layout text, yet the sound change and
        // reveal below still run.
        if (pkMatchInfo.opponent != null && pkMatchInfo.user != null) {
            opponentName.setText(pkMatchInfo.opponent.name);
            opponentSchool.setText(pkMatchInfo.opponent.school);
            opponentCups.setText(String.format(getString(R.string.cup_count), pkMatchInfo.opponent.cups));
            ImageLoader.getInstance().loadImage(pkMatchInfo.opponent.headPhoto, new RoundDisplayTarget(opponentImg, getContext().getResources().getColor(com.rjsz.booksdk.R.color.white), DensityUtils.dip2px(4)), R.drawable.default_student, null);
            if (pkMatchInfo.opponent.vip) {
                opponentVipIcon.setVisibility(View.VISIBLE);
            }
            userName.setText(pkMatchInfo.user.name);
            userSchool.setText(pkMatchInfo.user.school);
            // The user's cups are shown as a bare number here, while the opponent's use the
            // cup_count format string.
            userCups.setText("" + pkMatchInfo.user.cups);
        }
        getUIFragmentHelper().stopSound();
        getUIFragmentHelper().playAudio("music/arena/sound_pk_search_opponent_success.mp3", false);
        playRevealAnimation();
    }

    @Override
    public void onFail(int type, int updateType, DataResponse result, Object... objects) {
        // On failure dataLoaded stays false, the error is shown, and the screen closes without any
        // reveal.
        super.onFail(type, updateType, result, objects);
        showFailMessage(result);
        finish();
    }

    /**
     * Cancels the infinite radar spin and releases the star frames; setCallback(null) drops the
     * drawable's reference to the view.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (null != rotateAnimator) {
            rotateAnimator.cancel();
        }
        if (null != searchStarAnimation) {
            searchStarAnimation.stop();
            searchStarAnimation.setCallback(null);
        }
        animSearchStarImg.setImageDrawable(null);
        animSearchStarImg.setBackgroundDrawable(null);
    }

    /**
     * Before a result, back calls onExit and then still falls through to super.onKeyDown; after a
     * result, returning true blocks it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dataLoaded) {
                return true;
            } else {
                onExit();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the search widgets and runs a two-stage reveal. Stage one moves the user's image and
     * info and drops the opponent card in. Stage two slides both backgrounds in. revealListener
     * then shows the VS badge.
     */
    private void playRevealAnimation() {
        diffuseView.stop();
        diffuseView.setVisibility(View.INVISIBLE);
        radarView.setVisibility(View.INVISIBLE);
        blockName.setVisibility(View.INVISIBLE);
        cancelBtn.setVisibility(View.INVISIBLE);
        searchTxt.setVisibility(View.INVISIBLE);
        opponentLayout.setVisibility(View.VISIBLE);

        // The same release as in onDestroyViewImpl, so the star frames stop as soon as the match
        // is shown.
        if (null != searchStarAnimation) {
            searchStarAnimation.stop();
            searchStarAnimation.setCallback(null);
        }
        animSearchStarImg.setImageDrawable(null);
        animSearchStarImg.setBackgroundDrawable(null);
        animSearchStarImg.setVisibility(View.INVISIBLE);

        // Target line for the user image: half the root height, using integer division, plus the
        // info container's top; for example, root 1600 and top 200 give 800 and 1000.
        float distance1 = rootLayout.getHeight() / 2;
        int height = userInfoContainer.getTop();
        float distance2 = distance1 + height;

        // Current tops are subtracted so each translation ends at an absolute y; a container top
        // of 600 with distance2 1000 moves it down by 400.
        float centerInfoY = (float) centerUserImgContainer.getTop();
        float centerUserInfoY = (float) centerUserInfo.getTop();
        // The user info text lands 102 dp below the image's target line.
        float centerInfoNVY = distance1 + (float) height + DensityUtils.dip2px(102);

        com.nineoldandroids.animation.ObjectAnimator centerAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(centerUserImgContainer, "translationY", 0, distance2 - centerInfoY);
        // The user background starts half a screen height below its place and ends at 0; it is
        // only started in stage two.
        com.nineoldandroids.animation.ObjectAnimator userBackgroundAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(userInfoBackground, "translationY", DensityUtils.getScreenHeight(getActivity()) / 2, 0);
        com.nineoldandroids.animation.ObjectAnimator centerInfoAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(centerUserInfo, "translationY", 0, centerInfoNVY - centerUserInfoY);

        opponentInfoContainer.setVisibility(View.VISIBLE);
        // Starting at minus (top + height) places the whole opponent card above the top edge
        // before it slides down to its layout position.
        com.nineoldandroids.animation.ObjectAnimator opponentInfoAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(opponentInfoContainer, "translationY", -(opponentInfoContainer.getTop() + opponentInfoContainer.getHeight()), 0);
        com.nineoldandroids.animation.ObjectAnimator opponentBackgroundAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(opponentInfoBackground, "translationY", -DensityUtils.getScreenHeight(getActivity()) / 2, 0);

        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        // Stage one plays the three moves together for 200 ms; the backgrounds stay hidden until
        // it ends.
        animatorSet.playTogether(centerAnim, centerInfoAnim, opponentInfoAnim);
        animatorSet.setDuration(200);
        animatorSet.start();
        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // The backgrounds are made visible only now, so they first appear as they slide in
                // behind the already moved cards.
                userInfoBackground.setVisibility(View.VISIBLE);
                opponentInfoBackground.setVisibility(View.VISIBLE);
                com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
                animatorSet.playTogether(userBackgroundAnim, opponentBackgroundAnim);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.setDuration(200);
                // revealListener fires when both backgrounds have arrived, and that starts the VS
                // step.
                animatorSet.addListener(revealListener);
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }
        });
    }

    /**
     * Final reveal step: stops the radar, bounces the VS badge in, then forwards the match result.
     */
    private com.nineoldandroids.animation.Animator.AnimatorListener revealListener = new com.nineoldandroids.animation.Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            // This stops the looping radar spin started in onViewCreatedImpl.
            rotateAnimator.cancel();
            searchSuccessVsImg.setVisibility(View.VISIBLE);
            // The VS badge grows from nothing to full size on both axes over 1000 ms with a
            // bounce.
            com.nineoldandroids.animation.PropertyValuesHolder scaleXHolder = com.nineoldandroids.animation.PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
            com.nineoldandroids.animation.PropertyValuesHolder scaleYHolder = com.nineoldandroids.animation.PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);

            com.nineoldandroids.animation.ObjectAnimator vsScaleAnimator = com.nineoldandroids.animation.ObjectAnimator.ofPropertyValuesHolder(searchSuccessVsImg, scaleXHolder, scaleYHolder);
            vsScaleAnimator.setInterpolator(new BounceInterpolator());
            vsScaleAnimator.setDuration(1000);
            vsScaleAnimator.start();

            // 1500 ms after the backgrounds finish, which is 500 ms after the bounce ends,
            // pkMatchInfo is passed to onItemAdded.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onItemAdded(pkMatchInfo);
                }
            }, 1500);
        }

        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

        }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

        }
    };

    // Tighten the margins on screens no taller than 1920 px
    private void adjustMarginsForSmallScreen() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The limit is inclusive: a 1920 px tall screen gets the tighter margins, while a
                // 2000 px one keeps the layout values.
                if (DensityUtils.getScreenHeight(getActivity()) <= 1920) {
                    // The casts assume cancelBtn and centerUserInfo sit in a RelativeLayout;
                    // setMargins replaces all four margins, not just the changed one.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cancelBtn.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, DensityUtils.dip2px(10));
                    cancelBtn.setLayoutParams(layoutParams);

                    RelativeLayout.LayoutParams centerInfoLayoutParams = (RelativeLayout.LayoutParams) centerUserInfo.getLayoutParams();
                    centerInfoLayoutParams.setMargins(0, DensityUtils.dip2px(6), 0, 0);
                    centerUserInfo.setLayoutParams(centerInfoLayoutParams);

                    // One params object is shared by all four text
                    // views, so changing it affects every one of them.
                    LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The new wrap_content params replace each text view's layout width, height
                    // and any other settings with this 4 dp top margin.
                    infoLayoutParams.setMargins(0, DensityUtils.dip2px(4), 0, 0);
                    originUserSchool.setLayoutParams(infoLayoutParams);
                    originUserCups.setLayoutParams(infoLayoutParams);
                    opponentSchool.setLayoutParams(infoLayoutParams);
                    opponentCups.setLayoutParams(infoLayoutParams);
                }
            }
        }, 0);
    }
}
