/*
 * Presents an entry screen for a graded test with three actions: closing, starting practice, or
 * opening a payment plan screen, and each action ends by finishing this fragment.
 * onViewCreatedImpl attaches one shared debounced listener to the three views. It shows the
 * participant count from the arguments only when that count is positive, and it starts the pulsing
 * BreatheView.
 */
package com.cyvorio.rc.modules.graded.payment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.graded.GradedPayFragment2;
import com.cyvorio.rc.modules.graded.GradedPlayNavigator;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.BreatheView;
import com.cyvorio.rc.widgets.DebouncedClickListener;

public class GradedTestDialog extends BaseFragment<MainNavigationFragment> {


    @AttachViewId(R.id.tv_fangan)
    TextView planView;

    @AttachViewId(R.id.iv_close)
    ImageView closeView;

    @AttachViewId(R.id.tv_start)
    TextView startView;

    @AttachViewId(R.id.breathLightView)
    BreatheView breathView;

    @AttachViewId(R.id.ll_join_count)
    LinearLayout joinCountLayout;

    @AttachViewId(R.id.tv_count)
    TextView countView;


    /**
     * Read from the params_joiner_count argument; Bundle.getInt yields 0 when the key is absent,
     * which hides the count row.
     */
    private int joinCount;


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.dialog_graded_test, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // The AttachViewId fields are first used after this super call; this class never assigns
        // them itself.
        super.onViewCreatedImpl(view, savedInstanceState);
        planView.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        startView.setOnClickListener(clickListener);

        Bundle arguments = getArguments();
        joinCount = arguments.getInt("params_joiner_count");
        if (joinCount > 0) {
            joinCountLayout.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the int into text, so setText gets a
            // CharSequence instead of treating the number as a resource id.
            countView.setText("" + joinCount);
        } else {
            joinCountLayout.setVisibility(View.GONE);
        }

        // The radius delta is written as 40.0 minus the inner radius 14.0, giving 26.0, so
        // changing the inner radius means changing both literals; the outer colour is the inner
        // colour with alpha 0x80, about half opacity.
        breathView.setPulseInterval(1500L).setInnerRadius(14.0F).setRadiusDelta(40.0F - 14.0F)
                .setOuterColor(Color.parseColor("#80ff6d6f")).setInnerColor(Color.parseColor("#ff6d6f"))
                .start();

    }

    /**
     * Created by a field initializer, so it already exists when onViewCreatedImpl attaches it;
     * this one instance serves all three views and dispatches on the view id.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener(3) {
        @Override
        public void onDebouncedClick(View view) {
            super.onDebouncedClick(view);
            // Ids other than the three wired views fall through and do nothing.
            switch (view.getId()){
                case R.id.iv_close:
                    finish();
                    break;
                case R.id.tv_start:
                    AnalyticsUtils.trackEventName("b_book_test_start");
                    // The event is logged before navigating, and this fragment finishes only after
                    // the practice scene has been opened.
                    GradedPlayNavigator.openPracticeScene(GradedTestDialog.this);
                    finish();
                    break;
                case R.id.tv_fangan:
                    // The pay fragment is shown before this one finishes, the same order the start
                    // action uses.
                    GradedPayFragment2 dialog = newFragment(getActivity(), GradedPayFragment2.class);
                    showFragment(dialog);
                    finish();
                    break;
            }
        }
    };
}
