/*
 * Shows the result of one homework practice: ids from the fragment arguments build a request, and
 * the response is stored in homeworkResult and drawn by showResult. loadData(2, ...) leads to
 * onProcess, which fetches a KnowledgeResultInfo, and onGet, which stores it and renders it.
 * showResult animates the right-rate circle, fills the time and bonus-point texts, and hands the
 * adapter the questions split into runs of the same type. Tapping a question icon opens
 * QuestionDetailFragment with the full question list and the chosen index.
 */
package com.cyvorio.rc.modules.living;

import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.KnowledgeResultInfo;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.homework.overview.HomeworkOverviewAdapter2;
import com.cyvorio.rc.modules.playnative.base.NativeResultFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.modules.history.ProgressCircleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业结果概览界面
 */

public class HomeworkOverviewFragment extends NativeResultFragment {

    @AttachViewId(R.id.lv_homework)
    private ListView listView;
    @AttachViewId(R.id.rl_bottom_view)
    private View bottomView;

    private HomeworkOverviewAdapter2 adapter;
    private KnowledgeResultInfo homeworkResult;
    private String classId;
    private String sectionId;
    private String lessonId;
    private String title;
    private int scene;
    private ValueAnimator animator;
    private TextView integralText;
    private TextView timeText;
    private ProgressCircleView progressView;

    /**
     * Without arguments every field keeps its default, so title and the ids stay null and scene
     * stays 0.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            scene = getArguments().getInt("bundle_args_scene");
            sectionId = getArguments().getString("course_section_id");
            classId = getArguments().getString("class_id");
            lessonId = getArguments().getString("lesson_id");
            title = getArguments().getString("title");
        }
    }


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        LivingFragmentManager.add(this);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Arguments are read here so that title and the ids are set before onViewCreatedImpl uses
        // them for the title bar and the request URL.
        loadArguments();
        return View.inflate(getContext(), R.layout.layout_homework_new_overview, null);
    }

    @Override
    public void onViewCreatedImpl(View target, Bundle savedInstanceState) {
        super.onViewCreatedImpl(target, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle(title);
        getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.living_teacher_back_icon);
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(com.cyvorio.dotread.R.color.color_4f6171));
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(com.rjsz.booksdk.R.color.white));

        adapter = new HomeworkOverviewAdapter2(getActivity());
        adapter.setIconListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (homeworkResult != null) {
                    // The view tag must hold an Integer; it is shifted down by one, so a tag of 3
                    // becomes questionIndex 2.
                    int index = (Integer) v.getTag();
                    // Copying the current arguments passes the class, section and lesson ids on to
                    // the detail screen along with the new keys.
                    Bundle bundle = new Bundle(getArguments());
                    bundle.putInt("questionIndex", index - 1);
                    bundle.putSerializable("questionItem", (Serializable) homeworkResult.questions);
                    QuestionDetailFragment fragment = BaseFragment.newFragment(
                            getActivity(), QuestionDetailFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            }
        });

        // The header is added before setAdapter, which older ListView versions require; it also
        // moves the adapter rows down one position.
        View headerView = View.inflate(getActivity(), R.layout.living_homework_result_header, null);
        listView.addHeaderView(headerView);
        listView.setDivider(null);

        listView.setAdapter(adapter);

        bottomView.setVisibility(View.GONE);

        // The bonus-point text lives in the header, while the progress circle and time text are
        // found in the fragment's own layout.
        integralText = (TextView) headerView.findViewById(R.id.tv_hw_detail_integral);
        progressView = (ProgressCircleView) target.findViewById(R.id.pc_right_rate);
        timeText = (TextView) target.findViewById(R.id.tv_hw_detail_time);
        progressView.setVisibility(View.VISIBLE);
        // A result fetched earlier is reused, so recreating the view redraws it without a second
        // request.
        if (homeworkResult == null) {
            loadData(2, UPDATE_TYPE_DEFAULT);

        } else {
            showResult(homeworkResult);

        }


    }


    @Override
    public DataResponse onProcess(int type, int id, Object... objects) {
        DataResponse result = null;
        // Type 2 matches the loadData call above; any other type returns null.
        if (type == 2) {
            String url = ApiUrls.getDayPracticeAnswerUrl(classId, this.sectionId, lessonId);
            result = new RequestBuilder<KnowledgeResultInfo>().get(
                    url, new KnowledgeResultInfo(), -1);
        }
        return result;
    }

    @Override
    public void onGet(int type, int id, DataResponse result, Object... objects) {
        super.onGet(type, id, result, objects);
        if (type == 2) {
            // The response is kept so later view recreation can skip the request; showResult
            // ignores a null result.
            homeworkResult = (KnowledgeResultInfo) result;
            showResult(homeworkResult);

        }
    }

    private void showResult(final KnowledgeResultInfo info) {
        // A null result or a rightRate of -1 leaves the time, progress, list and bonus text
        // untouched.
        if (info != null && info.rightRate != -1) {
            timeText.setText(TimeFormatUtils.formatTime(info.spendTime));
            animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.setDuration(1500L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float percentage = (Float) animation.getAnimatedValue();
                    // The value climbs with the decelerating fraction, e.g. a rightRate of 80 at
                    // fraction 0.5 gives 40, ending at 80 after 1.5 seconds.
                    int value = (int) (percentage * info.rightRate);
                    progressView.setProgress(value);
                }
            });
            animator.start();
            adapter.setData(groupByType(info.questions));
            if (info.addIntegral > 0) {
                integralText.setVisibility(View.VISIBLE);
                // A positive bonus such as 5 is shown as "+5"; zero or less hides the text.
                integralText.setText("+" + info.addIntegral);
            } else {
                integralText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{
                LivingLessonFragment.class,
                LivingGradeFragment.class,
        };
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();

    }

    @Override
    public void finish() {
        // The cancel notice is sent only after the base finish has run.
        super.finish();
        notifyCancel();
    }


    // 将相邻且类型相同的题目分为一组
    private List<List<Question>> groupByType(List<Question> questions) {
        List<List<Question>> list = new ArrayList<List<Question>>();
        // j indexes the last group (-1 before any exists) and mark holds the previous question's
        // type; the j check makes the first question open a group even if its type string equals
        // the empty starting mark.
        int j = -1;
        String mark = "";
        for (int i = 0; i < questions.size(); i++) {
            // Concatenation turns any type into a string, so a null type becomes "null" and
            // compares like any other value.
            String questionType = "" + questions.get(i).questionType;
            // Types compare ignoring case, and only neighbours merge, so types A, A, B, A give
            // [[A, A], [B], [A]]; an empty list gives no groups.
            if (j > -1 && mark.equalsIgnoreCase(questionType)) {
                list.get(j).add(questions.get(i));
            } else {
                list.add(new ArrayList<Question>());
                j++;
                list.get(j).add(questions.get(i));
            }
            mark = questionType;
        }
        return list;
    }

}
