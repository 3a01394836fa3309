/*
 * Shows the test result screen. It reads the exercise result and the grade data from the
 * arguments, saves the selected grade string in preferences under a per-user key, and spins a
 * shine image without end. The finish button opens SasMainFragment with a copy of the arguments,
 * and this screen finishes once that new panel reports it has opened. Finishing also calls a
 * registered FinishListener and, only then, sends the result through PuzzleNotifier.
 */
package com.cyvorio.rc.modules.sas;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.ExerciseResult;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class SasTestResultFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.tv_sas_result_finish)
    private View finishButton;

    @AttachViewId(R.id.iv_sas_result_status)
    private View statusView;

    @AttachViewId(R.id.iv_sas_result_status_shine)
    private ImageView statusShineView;

    private ExerciseResult resultInfo;

    private HomeData gradeInfo;

    private FinishListener finishListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Sliding is turned off, so this screen closes only through finish, not by a swipe.
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        resultInfo = (ExerciseResult) getArguments().getSerializable("bundle_args_result_info");
        gradeInfo = (HomeData)getArguments().getSerializable("bundle_args_online_grade");
        return View.inflate(getActivity(), R.layout.layout_sas_test_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The key joins "sp_args_grade_id" with the user name, so each user stores their own
        // grade. gradeInfo and its selectedGrade must be non-null here.
        PrefsUtils.putString("sp_args_grade_id" + AppUtils.getUserName() ,gradeInfo.selectedGrade.grade);
        finishButton.setOnClickListener(clickListener);
        statusView.setBackgroundResource(R.drawable.bg_sas_test_result);
        // Pivots at half width and half height, so the image turns around its own centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // One full turn takes 5000 ms and repeats from 0 degrees without end; the linear
        // interpolator keeps the speed constant.
        rotateAnimation.setDuration(5 * 1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        statusShineView.startAnimation(rotateAnimation);
    }

    @Override
    public void finish() {
        super.finish();
        // PuzzleNotifier is reached only when a listener has been registered. Without one,
        // finishing just closes the screen.
        if(finishListener!=null){
            finishListener.onFinish();
            PuzzleNotifier.notifyPuzzleResult(this, resultInfo);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_sas_result_finish:
                    SasMainFragment fragment = newFragment(getActivity(), SasMainFragment.class);
                    fragment.setArguments(new Bundle(getArguments()));
                    showFragment(fragment);
                    fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {

                        @Override
                        public void onPanelSlide(View view, float slideOffset) {
                        }

                        @Override
                        public void onPanelOpened(View view) {
                            // This screen is removed only once the main screen's panel is fully
                            // open, so it stays underneath during the slide.
                            finish();
                        }

                        @Override
                        public void onPanelClosed(View view) {
                        }
                    });
                    break;
            }
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Returns the same five fragment classes for any bundle; the argument is not read. The
        // unchecked cast is needed because Java cannot create a generic array directly.
        return new Class[]{SasSinglePuzzleFragment.class, SasGradeListFragment.class,SasSelectGradeFragment.class , SasTestGuideFragment.class , SasRecordFragment.class};
    }

    public void setFinishListener(FinishListener finishListener){
        this.finishListener = finishListener;
    }

    public interface  FinishListener{
        public void onFinish();
    }
}
