/*
 * Question detail screen that keeps a horizontal strip of answer cells and a vertical question
 * list in step in both directions. The question list and start index come from the arguments.
 * Tapping a cell updates that question's reviewed flag, jumps the list to that position and
 * selects the cell. When the list stops scrolling, the strip scrolls to the first visible question
 * and selects it. onProcess builds no request. The drag handle returns both views to the first
 * question.
 */
package com.cyvorio.rc.modules.living;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.modules.homework.overview.AnswerGridAdapter;
import com.cyvorio.rc.modules.homework.overview.HomeworkOverviewAdapter;
import com.cyvorio.rc.modules.homework.overview.NewListView;
import com.cyvorio.rc.modules.playnative.base.NativeResultFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

/**
 * 描述: 题目详情页
 *
 */
public class QuestionDetailFragment extends NativeResultFragment {

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Reads the arguments before inflating, so questionIndex and questionList are set by the
        // time onViewCreatedImpl uses them.
        readArguments();
        return View.inflate(getActivity(), R.layout.layout_homework_new_detail, null);
    }

    @Override
    public DataResponse onProcess(int actionType, int updateType, Object... params) {
        return null;
    }

    private int scene;  //场景id
    private String sectionId;
    private String classId;
    private String lessonId;
    private String title;
    /**
     * The -1 default means no initial jump.
     */
    protected int questionIndex = -1;

    private void readArguments() {
        // Without arguments every field keeps its default and questionList stays null.
        if (getArguments() == null) {
            return;
        }
        scene = getArguments().getInt("bundle_args_scene");
        sectionId = getArguments().getString("course_section_id");
        classId = getArguments().getString("class_id");
        lessonId = getArguments().getString("lesson_id");
        title = getArguments().getString("title");
        questionIndex = getArguments().getInt("questionIndex", -1);
        // This is an unchecked cast from the Serializable stored under "questionItem".
        questionList = (List<Question>) this.getArguments().getSerializable("questionItem");
    }

    @AttachViewId(R.id.id_question_total_rv)
    private RecyclerView recyclerView;
    @AttachViewId(R.id.lv_homework)
    private NewListView listView;
    @AttachViewId(R.id.rl_bottom_view)
    private RelativeLayout bottomLayout;
    @AttachViewId(R.id.drag_handler)
    private ImageView dragHandler;

    private AnswerGridAdapter recyclerAdapter;
    private HomeworkOverviewAdapter listAdapter;

    protected List<Question> questionList;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("题目详情");

        // The scroller spends 1/density ms per pixel; at density 2 that is 0.5 ms per pixel, so
        // 1000 px takes about 500 ms.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return 1f / displayMetrics.density;
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerAdapter = new AnswerGridAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cell carries its position under tag_second and a boolean under tag_first.
                // True marks the question reviewed; false clears the reviewed flag only when
                // listIndex is 0.
                int position = (int) v.getTag(R.id.tag_second);
                boolean flag = (boolean) v.getTag(R.id.tag_first);
                Question question = listAdapter.getItem(position);

                if (flag) {
                    if (question != null && !question.reviewed) {
                        question.reviewed = true;
                        // The list refreshes only when the flag actually changes.
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (question != null && question.listIndex == 0) {
                        if (question.reviewed) {
                            question.reviewed = false;
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // The list and the strip both move to the tapped position.
                listView.setSelection(position);
                recyclerAdapter.setSelectedIndex(position);
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // The first cell gets 15 dp of left space and the rest get 10 dp, so neighbouring
                // cells sit 20 dp apart.
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = DensityUtils.dip2px(15);
                } else {
                    outRect.left = DensityUtils.dip2px(10);
                }
                outRect.right = DensityUtils.dip2px(10);
                outRect.top = DensityUtils.dip2px(20);
                outRect.bottom = DensityUtils.dip2px(16);
            }
        });
        recyclerView.setAdapter(recyclerAdapter);
        listAdapter = new HomeworkOverviewAdapter(this);

        listAdapter.setHomeworkMode("-4");
        listAdapter.setExamMode(true);
        listView.setAdapter(listAdapter);

        // The first visible row is stored on every scroll, but the strip is updated only when
        // scrolling becomes idle, once per gesture rather than on every frame.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int firstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    recyclerView.smoothScrollToPosition(firstVisibleItem);
                    recyclerAdapter.setSelectedIndex(firstVisibleItem);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
            }
        });

        bottomLayout.setVisibility(View.GONE);
        dragHandler.setOnClickListener(handleClickListener);

        // A start index of 0 or the -1 default needs no jump.
        if (questionIndex > 0) {
            listView.setSelection(questionIndex);
            recyclerView.scrollToPosition(questionIndex);
            recyclerAdapter.setSelectedIndex(questionIndex);
        }
        bindQuestions(questionList);
        adjustDragHandler();
    }

    /**
     * The list adapter always gets the argument, while the strip prefers the field when it is not
     * null. The only call here passes the field itself, so both get the same list.
     */
    private void bindQuestions(List<Question> questionList) {
        listAdapter.setItems(questionList);
        if (this.questionList != null) {
            recyclerAdapter.setItems(this.questionList);
        } else {
            recyclerAdapter.setItems(questionList);
        }
    }

    /**
     * The cast requires the handle's layout params to be RelativeLayout.LayoutParams; the bottom
     * margin is set to 20 dp.
     */
    private void adjustDragHandler() {
        ViewGroup.LayoutParams layoutParams = dragHandler.getLayoutParams();
        ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = DensityUtils.dip2px(20);
        dragHandler.setLayoutParams(layoutParams);
    }

    private View.OnClickListener handleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only drag_handler is registered with this listener.
            switch (v.getId()) {
                case R.id.drag_handler:
                    listView.smoothScrollToPosition(0);
                    recyclerView.smoothScrollToPosition(0);
                    recyclerAdapter.setSelectedIndex(0);
                    break;
            }
        }

    };
}
