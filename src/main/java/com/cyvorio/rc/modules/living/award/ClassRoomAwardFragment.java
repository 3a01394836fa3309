/*
 * Shows a dimmed dialog announcing a class-room star reward. Up to three star images light one
 * after another, confetti falls when the reward total is three or more, and a vertical list shows
 * the award's items. setAward supplies the data before the view is created; without it, an empty
 * StarRewardList is used. A main-looper Handler drives the star sequence and is cleared, along
 * with the confetti, when the view is destroyed. The dismiss listener is told when the dialog
 * itself is destroyed.
 */
package com.cyvorio.rc.modules.living.award;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.base.bean.StarRewardList;
import com.cyvorio.rc.modules.living.ClassroomAwardAdapter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

public class ClassRoomAwardFragment extends BaseDialog implements View.OnClickListener {
    public final static String TAG = ClassRoomAwardFragment.class.getName();

    @AttachViewId(R.id.spill_flower_view)
    private SnowFall snowView;
    @AttachViewId(R.id.btn_ensure)
    private TextView confirmButton;
    @AttachViewId(R.id.recycler_popovers_classroom_award)
    private RecyclerView recyclerView;
    private ClassroomAwardAdapter adapter;

    private Handler starHandler;
    /**
     * Index of the next star to light. It counts up to starCount and is never reset.
     */
    private int starIndex = 0;
    /**
     * How many stars to light. onViewCreatedImpl replaces this default with the reward total
     * capped at three.
     */
    private int starCount = 2;

    /**
     * Starts as an empty list, so the view can still be built if setAward is never called.
     */
    private StarRewardList award = new StarRewardList();
    private DismissListener dismissListener;

    public interface DismissListener {
        void onDismiss();
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_popover_class_room_award, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_60));
        confirmButton.setOnClickListener(this);
        // A clickable root consumes taps on the dimmed background.
        mRootView.setClickable(true);
        if(award.rewardTotal >= 3) {
            initSnow();
        }
        // Only three star views exist, hence the cap. For example, a total of 5 lights 3 stars,
        // while a total of 0 or less lights none.
        starCount = Math.min(award.rewardTotal, 3);
        animateStars(view);
        initRecycler();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (snowView != null) {
            snowView.stop();
            snowView = null;
        }
        if (starHandler != null) {
            // Removing pending messages ends the chain, so handleMessage never touches the views
            // after they are destroyed.
            starHandler.removeCallbacksAndMessages(null);
            starHandler = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ensure:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获星星的依次动画
     */
    private void animateStars(final View root) {
        Looper looper = Looper.getMainLooper( );
        final int[] starId = new int[]{com.cyvorio.exercise.R.id.left_star, com.cyvorio.exercise.R.id.middle_star, com.cyvorio.exercise.R.id.right_star};
        final int[] starGetResId = new int[]{R.drawable.graded_result_star_left, R.drawable.graded_result_star_middle, R.drawable.graded_result_star_right};
        starHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each message lights one star and schedules the next message 400 ms later. With
                // starCount 2, the left star lights at 400 ms and the middle one at 800 ms. The
                // message at 1200 ms finds the index at 2 and stops the chain.
                if (starIndex < starCount) {
                    ImageView ivStar = (ImageView) root.findViewById(starId[starIndex]);
                    ivStar.setImageResource(starGetResId[starIndex]);
                    ++starIndex;
                    starHandler.sendEmptyMessageDelayed(1, 400);
                }
            }
        };
        // The first star lights 400 ms after the view is created.
        starHandler.sendEmptyMessageDelayed(1, 400);
    }

    private void initSnow() {
        int[] res = new int[8];
        res[0] = R.drawable.piece_1;
        res[1] = R.drawable.piece_2;
        res[2] = R.drawable.piece_3;
        res[3] = R.drawable.piece_4;
        res[4] = R.drawable.piece_5;
        res[5] = R.drawable.piece_6;
        res[6] = R.drawable.piece_7;
        res[7] = R.drawable.piece_8;
        snowView.setSnowRes(res);
        snowView.start(2);
    }

    private void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivityIn());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list shows award.items exactly as supplied; nothing here filters or sorts it.
        adapter = new ClassroomAwardAdapter(getContext(), award.items);
        recyclerView.setAdapter(adapter);
    }

    public void setAward(StarRewardList award) {
        this.award = award;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if(dismissListener != null) {
            // Fires when the dialog is destroyed, whatever way it was closed.
            dismissListener.onDismiss();
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
