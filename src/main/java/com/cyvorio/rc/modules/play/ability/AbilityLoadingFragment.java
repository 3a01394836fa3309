/*
 * Shows a waiting screen with a frame animation, looping music and a cycling dot label, then
 * fetches the questions for the ability card passed in the arguments. After the frame animation
 * has played twice, loadDefaultData(2) starts the request built in onProcess, and its outcome
 * arrives in onGet or onFail. loadFinished is shared by those callbacks and onDestroyViewImpl, so
 * a view torn down before any result still sends the "loadQuestionFail" notice to the
 * MainAbilityFragment friend. Back key presses are swallowed while this screen is up.
 */
package com.cyvorio.rc.modules.play.ability;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.AnimatorCallbacks;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.AbilityCardInfo;
import com.cyvorio.rc.base.bean.HomeworkQuestionsInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.ability.MainAbilityFragment;
import com.cyvorio.rc.modules.play.answer.PlayPageFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

public class AbilityLoadingFragment extends PlayPageFragment {
    @AttachViewId(R.id.iv_ability_play_anim)
    private ImageView animView;
    @AttachViewId(R.id.tv_ability_play_loading_dot)
    private TextView loadingDot;
    private AnimationDrawable animDrawable;
    private ValueAnimator loadingAnimator;
    private boolean loadFinished;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_ability_play_loading, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().playMusic(
                "music/ability/ability_loading.mp3", true);
        // The drawable must already be an AnimationDrawable set on the view in the layout; the
        // question request is posted only inside this non-null branch.
        animDrawable = (AnimationDrawable) animView.getDrawable();
        if (animDrawable != null) {
            animDrawable.start();
            // Summing each frame's duration gives one full pass, for example 10 frames of 100 ms
            // give 1000 ms, so loading starts after 2000 ms.
            int totalLength = 0;
            for (int i = 0; i < animDrawable.getNumberOfFrames(); ++i) {
                totalLength += animDrawable.getDuration(i);
            }
            // start loading once the frame animation has played twice
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadDefaultData(2);
                }
            }, totalLength * 2);
        }
        // Animating 0 to 3 linearly over 3000 ms means the int part of the value is 0, 1 or 2 for
        // about a second each, giving one, two or three dots per second.
        loadingAnimator = ValueAnimator.ofFloat(0, 3);
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setDuration(3000);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        // The same callback object is registered both as lifecycle listener and as update
        // listener; only its update method does work.
        loadingAnimator.addListener((Animator.AnimatorListener) loadingAnimatorListener);
        loadingAnimator.addUpdateListener((ValueAnimator.AnimatorUpdateListener)
                loadingAnimatorListener);
        loadingAnimator.start();

    }

    private AnimatorCallbacks.Callback loadingAnimatorListener = new AnimatorCallbacks
            .Callback() {
        // Remembers the last dot count so the label text is set only when the integer part
        // changes, not on every animation frame.
        private int lastFrame = -1;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int frame = (int) (float) animation.getAnimatedValue();
            if (frame != lastFrame) {
                if (frame == 0) {
                    loadingDot.setText(".");
                } else if (frame == 1) {
                    loadingDot.setText("..");
                } else {
                    loadingDot.setText("...");
                }
                this.lastFrame = frame;
            }
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    @Override
    public void onPreAction(int commitId, int reqType) {

    }

    @Override
    public DataResponse onProcess(int commitId, int reqType, Object... params) {
        // The ability card is expected under the "abilityInfo" key; without it no request URL can
        // be built and null is returned.
        Bundle args = getArguments();
        AbilityCardInfo info = (AbilityCardInfo) args.getSerializable
                ("abilityInfo");
        if (info != null) {
            // The numeric id is turned into a string by concatenation with an empty string before
            // the URL is built.
            String url = ApiUrls.getAbilityQuestionsUrl("" + info.abilityId);
            return new RequestBuilder().get(url, new HomeworkQuestionsInfo(), -1);
        }
        return null;
    }

    @Override
    public void onGet(int commitId, int reqType, DataResponse data, Object... params) {
        // Setting the flag before handing the data on stops onDestroyViewImpl from also reporting
        // a failure.
        loadFinished = true;
        onItemAdded(data);
    }

    @Override
    public void onFail(int commitId, int reqType, DataResponse error, Object... params) {
        loadFinished = true;
        onItemRemoved(error);
        // The mainAbility friend is told of a failure only when the network status is unavailable;
        // other failures are left to onItemRemoved.
        if (!com.solsabex.framework.network.NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            notifyLoadFailure();
        }
    }

    /**
     * Sends a bundle whose extra action is "loadQuestionFail" to the friends listed in
     * getFriendsTags and getFriendIds.
     */
    private void notifyLoadFailure() {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.extraAction, "loadQuestionFail");
        notifyFriendsDataChange(args);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Entries here pair by position with getFriendIds, so MainAbilityFragment is matched with
        // the id "mainAbility".
        return new Class[]{
                MainAbilityFragment.class
        };
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"mainAbility"};
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true here means back is consumed in this method; the loading screen is
            // not closed by it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Both animations are stopped here because the dot animator repeats forever and would keep
        // updating the label otherwise.
        if (animDrawable != null) {
            animDrawable.stop();
        }

        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }

        // Covers leaving the screen before onGet or onFail ran, for example when the view is
        // destroyed mid-request.
        if (!loadFinished) {
            notifyLoadFailure();
        }
    }

}
