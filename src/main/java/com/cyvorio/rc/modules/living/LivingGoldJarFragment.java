/*
 * Shows the coins a student earned in a live lesson. onCreateImpl reads the class, lesson, teacher
 * and course ids and a renew flag from the arguments. View setup builds a header and a footer,
 * attaches them to a GoldJarAdapter, sets the counter to 0 and calls loadDefaultData(2). onProcess
 * requests a RewardInfo for the class and lesson, and onGet stores it and calls showGoldResult.
 * That method starts the frame animation, counts the total up from 0, and passes the reward items
 * to the adapter. onDestroyViewImpl stops the animators and drops the view references.
 */
package com.cyvorio.rc.modules.living;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.RewardInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for both the back button and the join-course row in the header.
 */
public class LivingGoldJarFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener{

    private static final String TAG = LivingGoldJarFragment.class.getName();


    @AttachViewId(R.id.recycler_gold_jar)
    private RecyclerView recyclerView;

    //返回键
    @AttachViewId(R.id.iv_back)
    private View backView;


    /**
     * classId and lessonId select which lesson's coins onProcess requests; classId is also passed
     * on to the course list.
     */
    private String classId;
    private String lessonId;

    //主页面 头部显示
    private TextView goldNumberView;
    private TextView goldDescView;
    private ImageView animationView;
    private View joinCourseLayout;
    private View goldTopIcon;
    /**
     * Controls both whether the join-course row is visible and whether tapping it opens the course
     * list.
     */
    private boolean isRenew;

    private String teacherId;
    private String courseId;

    /**
     * Built by initHeadView and initFootView, handed to the adapter, and set to null in
     * onDestroyViewImpl.
     */
    private View headView;
    private View footView;
    private GoldJarAdapter adapter;


    /**
     * Created during view setup and when data arrives, then stopped and released in
     * onDestroyViewImpl.
     */
    private AnimationDrawable frameAnimation;
    private ValueAnimator valueAnimator;
    private AnimatorSet iconAnimatorSet;

    @SystemService(Context.CLIPBOARD_SERVICE)
    
    private RewardInfo goldJarData;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(true);
        setEnableScroll(false);

        classId = getArguments().getString("living_task_class_id");
        lessonId = getArguments().getString("living_task_lesson_id");

        teacherId = getArguments().getString("living_task_teacher_id");
        courseId = getArguments().getString("living_task_course_id");
        // getBoolean returns false when the key is missing, which hides the join-course row.
        isRenew = getArguments().getBoolean("living_task_teacher_course_isrenew");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.layout_living_gold_jar, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        backView.setOnClickListener(this);

        // The order matters. The header and footer must exist before initRecyclerView hands them
        // to the adapter, and initHeadView assigns goldNumberView and animationView, which
        // initGoldNumber uses.
        initHeadView();
        initFootView();
        initRecyclerView();
        initGoldNumber();


        //请求数据
        loadDefaultData(2);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Each animator is stopped and dropped so that none keeps updating views from the
        // destroyed layout.
        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }

        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }

        if (iconAnimatorSet != null) {
            iconAnimatorSet.cancel();
            iconAnimatorSet = null;
        }

        if (footView != null) {
            footView = null;
        }

        if (headView != null) {
            headView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_join_course_list:
                //点击去加课
                AnalyticsUtils.trackEventName("b_liveclass_task_gold_classlist_click");
                // When isRenew is false a tap only records the analytics event; the row is hidden
                // in that case anyway.
                if (isRenew) {
                    Bundle arguments = new Bundle();
                    arguments.putString("living_task_class_id", classId);
                    arguments.putString("living_task_teacher_id", teacherId);
                    arguments.putString("living_task_course_id", courseId);
                    // The course list receives the class, teacher and course ids, but not the
                    // lesson id, and slides in from right to left.
                    TeacherCourseListFragment teacherCourseListFragment =newFragment(getActivity(), TeacherCourseListFragment.class);
                    teacherCourseListFragment.setArguments(arguments);
                    teacherCourseListFragment.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                    showFragment(teacherCourseListFragment);
                }
                break;

        }
    }

    @Override
    public DataResponse onProcess(int actionType, int updateType, Object... params) {
        // The URL is the same whatever actionType and updateType are.
        String url = ApiUrls.getCoinInfoUrl(classId, lessonId);

        return new RequestBuilder<>().get(url, new RewardInfo(), -1L);
    }

    @Override
    public void onGet(int actionType, int updateType, DataResponse dataResponse, Object... params) {
        super.onGet(actionType, updateType, dataResponse, params);
        // The cast relies on onProcess having built the request with a RewardInfo.
        goldJarData = (RewardInfo) dataResponse;

        //展示金币数据
        showGoldResult();
    }


    /**
     * 获取金币指主页面的头部视图
     */
    private void initHeadView() {
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_living_gold_jar_head, null);
        goldNumberView = (TextView) headView.findViewById(R.id.tv_gold_number);
        goldDescView = (TextView) headView.findViewById(R.id.tv_gold_desc);
        animationView = (ImageView) headView.findViewById(R.id.iv_animation);
        joinCourseLayout = headView.findViewById(R.id.ll_join_course_list);
        joinCourseLayout.setOnClickListener(this);
        goldTopIcon = headView.findViewById(R.id.iv_gold_top_icon);
        // isRenew is already set by onCreateImpl when this runs during view setup.
        if (isRenew) {
            joinCourseLayout.setVisibility(View.VISIBLE);
        } else {
            joinCourseLayout.setVisibility(View.GONE);
        }
        // The alpha keyframes split each 3000 ms cycle into seven steps of about 429 ms. The icon
        // is fully shown at about 857 ms, stays shown until about 2143 ms, and fades to 0 at 3000
        // ms, repeating without end.
        List<Animator> animators = new ArrayList<>();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(goldTopIcon, "alpha", 0, 0.5f, 1f, 1f, 1f , 1f, 0.5F ,0f);
        alphaAnimator.setDuration(3000L);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnimator.setRepeatMode(Animation.INFINITE);
        animators.add(alphaAnimator);
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(goldTopIcon,"rotationX", 0,90, 180, 270, 360);
        rotateAnimator.setDuration(3000L);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatMode(Animation.INFINITE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        // Starts at view setup, independent of whether the data has loaded.
        animatorSet.start();
        iconAnimatorSet = animatorSet;
    }

    /**
     * 获取金币指主页面的尾部视图
     */
    private void initFootView() {
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_living_gold_jar_foot, null);
    }

    /**
     * 金币数动画
     */
    private void initGoldNumber() {
        //设置金币数为0
        goldNumberView.setText("0");

        // Set as the background now, but only started in showGoldResult once data has arrived.
        frameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_living_gold_list);
        animationView.setBackgroundDrawable(frameAnimation);
    }


    /**
     * 初始化获取金币指的recycler view
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is attached before the header and footer are set, so each setter reports an
        // insertion to a live RecyclerView.
        adapter = new GoldJarAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setHeadView(headView);
        adapter.setFootView(footView);
    }


    private void showGoldResult() {
        //1、填充recyclerview
        if (goldJarData != null) {
            // With a null response nothing starts: the counter stays at 0 and the list stays
            // empty.
            frameAnimation.start();

            // Counts from 0 up to the total over 2000 ms; for example, a total of 120 passes
            // through the integers 0 to 120 in two seconds.
            valueAnimator = ValueAnimator.ofInt(0, goldJarData.total);
            valueAnimator.setDuration(2000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Several frames can give the same integer, so the text is set and logged only
                    // when the value differs from what is displayed.
                    if (!animation.getAnimatedValue().toString().equals(goldNumberView.getText().toString().trim())) {
                        goldNumberView.setText(animation.getAnimatedValue().toString());
                        Logger.d(TAG, "animationlistener update" + goldNumberView.getText());
                    }
                }
            });
            valueAnimator.start();
            // The description shows this lesson's coins, while the animated number shows the
            // total.
            goldDescView.setText("本节已获取金币+" + goldJarData.lesson);
            // setItems calls notifyDataSetChanged, so the list redraws right away.
            adapter.setItems(goldJarData.rewardItems);
        }
    }



}
