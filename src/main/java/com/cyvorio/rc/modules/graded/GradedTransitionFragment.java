/*
 * Plays a full-screen transition while the questions for a test are fetched, and hands on the
 * result only after both the fetch and the animation sequence have finished. The enter animation
 * grows the panel and the logo and then starts a countdown; when the countdown ends, the exit
 * animation shrinks them again. The fetch starts in onViewCreatedImpl alongside the enter
 * animation. Whichever comes last, onGet or the end of the exit animation, calls notifySuccess.
 * Back presses are swallowed for the whole transition, and onDestroyImpl detaches and cancels the
 * animators and the countdown.
 */
package com.cyvorio.rc.modules.graded;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.ExperienceMissionInfo;
import com.cyvorio.rc.base.bean.UpgradeExamInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.playnative.base.loading.LoadDataFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.TimerCountDownView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class GradedTransitionFragment extends LoadDataFragment{

    private TimerCountDownView countDownView;

    private AnimatorSet enterAnimator;

    private AnimatorSet exitAnimator;

    /**
     * Chooses which question URL onProcess requests; only the values 1, 3 and 4 are handled.
     */
    private int type;

    /**
     * bookId and sectionId are used only when type is 3.
     */
    private String bookId;

    private String sectionId;

    private ExperienceMissionInfo.ReadBookItem bookInfo;

    /**
     * Fetched questions, kept here until the exit animation has ended.
     */
    private UpgradeExamInfo resultData;

    /**
     * Set when the exit animation ends; together with isLoading it decides which of the two
     * callbacks delivers resultData.
     */
    private boolean exitEnded;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(false);

        // Read in onCreateImpl so that type and the ids are set before onViewCreatedImpl starts
        // the load that onProcess builds from them.
        readArguments();
    }

    private void readArguments() {
        if (getArguments() != null) {
            type = getArguments().getInt("key_type");
            bookId = getArguments().getString("params_book_id");
            sectionId = getArguments().getString("params_section_id");
            bookInfo = (ExperienceMissionInfo.ReadBookItem)getArguments().getSerializable("params_book_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_transition, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // The load starts before the animations are built, so it runs during the whole enter,
        // countdown and exit sequence.
        loadDefaultData(UPDATE_TYPE_DEFAULT);

        final View mainPanel = view.findViewById(R.id.ll_main_panel);

        countDownView = (TimerCountDownView) view.findViewById(R.id.count_down);

        final View logoView = view.findViewById(R.id.iv_logo);

        enterAnimator = new AnimatorSet();
        // The panel scales from 0 to full size while the logo scales from 0 to 8 times its size,
        // all four together over 500 ms and slowing toward the end.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mainPanel, "scaleX", new float[] {0, 1});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mainPanel, "scaleY", new float[] {0, 1});
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(logoView, "scaleX", new float[] {0, 8});
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(logoView, "scaleY", new float[] {0, 8});
        enterAnimator.playTogether(animator1, animator2, animator3, animator4);
        enterAnimator.setDuration(500);
        enterAnimator.setInterpolator(new DecelerateInterpolator());
        enterAnimator.start();
        // The listener is attached just after start; the animation runs on later frames, so
        // onAnimationEnd still reaches it.
        enterAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The countdown starts only once the enter animation is over, and the root
                // background takes its color at the same moment.
                countDownView.start();
                getRootView().setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_3b6acc));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        exitAnimator = new AnimatorSet();
        // The exact reverse of the enter animation, from full size back to 0.
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(mainPanel, "scaleX", new float[] {1, 0});
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(mainPanel, "scaleY", new float[] {1, 0});
        ObjectAnimator animator7 = ObjectAnimator.ofFloat(logoView, "scaleX", new float[] {8, 0});
        ObjectAnimator animator8 = ObjectAnimator.ofFloat(logoView, "scaleY", new float[] {8, 0});
        exitAnimator.playTogether(animator5, animator6, animator7, animator8);
        exitAnimator.setDuration(500);
        exitAnimator.setInterpolator(new DecelerateInterpolator());
        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clears the background as the panel starts shrinking, undoing the color set when
                // the countdown began.
                getRootView().setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                exitEnded = true;
                // If the fetch is still running, onGet delivers the result instead once it sees
                // exitEnded.
                if (!isLoading()) {
                    notifySuccess(resultData);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        countDownView.setOnCountDownListener(new TimerCountDownView.CountDownListener() {
            @Override
            public void onCountDownEnd() {
                // The countdown's end is the only thing that starts the exit animation.
                exitAnimator.start();
            }
        });
    }

    @Override
    public DataResponse onProcess(int cmdId, int what, Object... params) {
        String url = null;
        DataResponse response = null;
        // Types 1 and 4 use fixed URLs, and type 3 builds its URL from the book and section ids;
        // any other type returns a null response.
        switch (type) {
            case 1:
                url = ApiUrls.getEvaluateQuestionUrl();
                response = new RequestBuilder<UpgradeExamInfo>()
                        .get(url, new UpgradeExamInfo(), -1L);
                break;
            case 3:
                url = ApiUrls.getStartFinalExamUrl(bookId, sectionId);
                response = new RequestBuilder<UpgradeExamInfo>()
                        .get(url, new UpgradeExamInfo(), -1L);
                break;
            case 4:
                url = ApiUrls.getUpgradeQuestionUrl();
                response = new RequestBuilder<UpgradeExamInfo>()
                        .get(url, new UpgradeExamInfo(), -1L);
                break;
        }

        return response;
    }

    @Override
    public void onGet(int cmdId, int what, DataResponse response, Object... params) {
        super.onGet(cmdId, what, response, params);

        if (response == null) {
            // On a failed fetch completeWithArgs runs and a failure toast is shown, and resultData
            // is left unset.
            completeWithArgs();

            ToastUtil.showToast(getContext(), "获取数据失败");
        } else {
            resultData = (UpgradeExamInfo) response;
            // Delivers immediately only if the exit animation has already ended. The countdown
            // counts as finished during its last second, before the exit animation starts.
            if (exitEnded) {
                notifySuccess(response);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave in the middle of the transition; other keys go
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Listeners are removed before cancel because Animator.cancel also calls onAnimationEnd;
        // otherwise destroying the fragment could start the countdown or deliver the result after
        // teardown.
        enterAnimator.removeAllListeners();
        enterAnimator.cancel();

        exitAnimator.removeAllListeners();
        exitAnimator.cancel();

        // Stops the countdown so it cannot start the exit animator after the fragment is
        // destroyed.
        countDownView.cancel();
    }

}
