/*
 * Shows exactly three challenge levels of one exercise set. The sub-exercise list comes in through
 * the arguments, and three fixed row groups are found by resource name. Each row is drawn from its
 * status: 1 shows a lock icon, 2 an answer icon, and 3 the correct rate. Tapping a row with status
 * 2 opens the lesson player, status 3 opens HomeworkOverviewFragment, and status 1 does nothing.
 * An "action_play_result" broadcast triggers a reload. onGet then takes the sub-exercises at
 * listPosition and redraws the rows.
 */
package com.cyvorio.rc.modules.living;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.OnlineLivingExerciseLessonInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

/**
 * 描述: 冲关集合页面
 *
 */
public class LivingGradeFragment extends BaseFragment<MainNavigationFragment> {

    private int lessonId;
    private String classId;
    private String courseId;
    private String teacherId;

    private View backView;   //返回按钮
    private TextView titleView;
    private ArrayList<OnlineLivingExerciseLessonInfo.SubExercise> subExercises;

    /**
     * Each array holds three slots, one per level row, filled by index in onViewCreatedImpl.
     */
    private View[] itemViews = new View[3];
    private TextView[] titleTextViews = new TextView[3];
    private TextView[] countTextViews = new TextView[3];
    private TextView[] resultTextViews = new TextView[3];
    private ImageView[] answerImageViews = new ImageView[3];

    /**
     * Picks which dailyExercises entry supplies the sub-exercises after a reload; it defaults to
     * 0.
     */
    private int listPosition;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row index 0 to 2. It selects both the level title and the entry in
            // subExercises.
            int index = (int) v.getTag();
            String title;
            if (index == 0) {
                title = "计算花园闯关-初级";
            } else if (index == 1){
                title = "计算花园闯关-中级";
            } else {
                title = "计算花园闯关-高级";
            }

            OnlineLivingExerciseLessonInfo.SubExercise subExercise = subExercises.get(index);
            //已解锁
            if (subExercise.status == 2) {
                // Status 2 opens the lesson player with the ids converted to strings.
                getUIFragmentHelper().openLessonPlayByIds(72, title, classId, subExercise.courseSectionId + "", lessonId + "", null);
            } else if (subExercise.status == 3) {
                //已解析
                Bundle args = getArguments();
                args.putString("course_section_id", subExercise.courseSectionId + "");
                args.putString("class_id", classId + "");
                args.putString("lesson_id", lessonId + "");
                args.putString("title", title);
                BaseFragment homeworkOverviewFragment = newFragment(getActivity(), HomeworkOverviewFragment.class);
                homeworkOverviewFragment.setArguments(args);
                showFragment(homeworkOverviewFragment);
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_living_grade, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        setSlideable(false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when the key is missing.
            lessonId = arguments.getInt("living_task_lesson_id");
            classId = arguments.getString("living_task_class_id");
            courseId = arguments.getString("living_task_course_id");
            teacherId = arguments.getString("living_task_teacher_id");
            // The list must hold at least three entries, because bindGradeItems and the click
            // handler index 0 to 2.
            subExercises = arguments.getParcelableArrayList("living_grade_list");

            listPosition = arguments.getInt("living_grade_list_position", 0);
        }

        // Ids are looked up by name, such as "text_title0". getIdentifier returns 0 for an unknown
        // name, so the layout must define all fifteen names for the rows to be found.
        for (int i = 0; i < 3; i++) {
            itemViews[i] = view.findViewById(getResourceId("layout_grade_item" + i));
            titleTextViews[i] = (TextView) view.findViewById(getResourceId("text_title" + i));
            countTextViews[i] = (TextView) view.findViewById(getResourceId("text_num_question" + i));
            resultTextViews[i] = (TextView) view.findViewById(getResourceId("text_result" + i));
            answerImageViews[i] = (ImageView) view.findViewById(getResourceId("image_answer" + i));

            itemViews[i].setOnClickListener(itemClickListener);
            itemViews[i].setTag(i);
        }

        titleView = (TextView) view.findViewById(R.id.text_title);
        titleView.setText("计算花园闯关");

        backView = view.findViewById(R.id.title_back);
        backView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first binding uses the argument list without a network request; data is fetched only
        // after the result broadcast.
        bindGradeItems();
    }

    private void bindGradeItems() {
        for (int i = 0; i < 3; i++) {
            // A status outside 1 to 3 leaves the icon and result views as they were, but the
            // question count is still updated.
            OnlineLivingExerciseLessonInfo.SubExercise subExercise = subExercises.get(i);
            //1、未解锁的
            if (subExercise.status == 1) {
                answerImageViews[i].setVisibility(View.VISIBLE);
                resultTextViews[i].setVisibility(View.GONE);
                answerImageViews[i].setImageResource(R.drawable.icon_living_lock);
            } else if (subExercise.status == 2) {
                answerImageViews[i].setVisibility(View.VISIBLE);
                resultTextViews[i].setVisibility(View.GONE);
                answerImageViews[i].setImageResource(R.drawable.icon_living_answer);
            } else if (subExercise.status == 3) {
                answerImageViews[i].setVisibility(View.GONE);
                resultTextViews[i].setVisibility(View.VISIBLE);
                // For example, a rightRate of 80 shows "正确率：80%".
                resultTextViews[i].setText("正确率：" + subExercise.rightRate + "%");
            }

            countTextViews[i].setText("共" + subExercise.questionNum + "道题");
        }
    }

    public int getResourceId(String name){
        return getContext().getResources().getIdentifier(name, "id" , getContext().getPackageName());
    }

    @Override
    public void onPreAction(int actionType, int updateType) {

    }

    @Override
    public DataResponse onProcess(int actionType, int updateType, Object... params) {
        // Only actionType 1 builds a request; any other value returns null.
        super.onProcess(actionType, updateType, params);
        DataResponse dataResponse = null;
        if (actionType == 1) {
            //加载冲关集合页数据
            String url = ApiUrls.getLivingGradeUrl(lessonId, classId);
            dataResponse = new RequestBuilder<>().get(url, new OnlineLivingExerciseLessonInfo(), -1L);
        }
        return dataResponse;
    }

    @Override
    public void onGet(int actionType, int updateType, DataResponse dataResponse, Object... params) {
        super.onGet(actionType, updateType, dataResponse, params);
        if (actionType == 1) {
            OnlineLivingExerciseLessonInfo exerciseLessonInfo = (OnlineLivingExerciseLessonInfo) dataResponse;
            parseLessonInfo(exerciseLessonInfo);
        }
    }

    private void parseLessonInfo(OnlineLivingExerciseLessonInfo exerciseLessonInfo) {
        // A null or empty dailyExercises keeps the current rows. listPosition must be a valid
        // index into the list.
        if (exerciseLessonInfo.dailyExercises != null && exerciseLessonInfo.dailyExercises.size() > 0) {
            subExercises = exerciseLessonInfo.dailyExercises.get(listPosition).subExercises;
            bindGradeItems();
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Only this broadcast key triggers a reload. loadData(1, 2) leads to onProcess with
        // actionType 1.
        if (intent != null && TextUtils.equals(intent.getStringExtra(BroadcastActions.ACTION_KEY), "action_play_result")) {
            loadData(1, 2);
        }
    }

}
