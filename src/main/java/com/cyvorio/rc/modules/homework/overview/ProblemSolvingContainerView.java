/*
 * Draws the step-by-step solution of one problem as a chain of ProblemSolvingView rows inside four
 * nested LinearLayouts. bindQuestions starts at the head step and follows each step's answerCounts
 * to the next step id, adding one row per step. A step that is not single-answer also reveals the
 * next nested container, so later steps sit one level deeper. Chosen options live in the answerMap
 * shared with the list adapter: the listener stores an answer, blanks later ones and asks the
 * adapter to refresh, and the rebind walks the chain again along the new branch.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cyvorio.rc.base.bean.question.ProblemSolvingInfo;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.student.pk.R;

public class ProblemSolvingContainerView extends LinearLayout {

    /**
     * container1 holds container2, which holds container3, which holds container4, which holds
     * container5; rebuildContainers restores that nesting on each bind.
     */
    private LinearLayout container1;
    private LinearLayout container2;
    private LinearLayout container3;
    private LinearLayout container4;
    private View container5;
    private BaseAdapter adapter;

    /**
     * Shown when a wrong step ends the walk before the step marked as the end.
     */
    private View noAnswerTip;

    /**
     * Same map as the adapter's answerSelections: list position, then step questionNo, to the
     * chosen option.
     */
    private SparseArray<SparseArray<String>> answerMap;

    /**
     * answerIndex is the outer position key and sectionIndex the inner key. The answer is stored
     * before later entries are blanked, and the adapter refresh comes last so the rebind sees both
     * changes.
     */
    private ProblemSolvingView.OnAnswerListener answerListener = new ProblemSolvingView.OnAnswerListener() {
        @Override
        public void onAnswer(String answer, int sectionIndex, int answerIndex) {
            answerMap.get(answerIndex).put(sectionIndex, answer);
            clearAnswersAfter(sectionIndex, answerIndex);
            adapter.notifyDataSetChanged();
        }
    };

    public ProblemSolvingContainerView(Context context) {
        this(context, null);
    }

    public ProblemSolvingContainerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; the layout is inflated with this view as its parent, so the
     * container ids are found among its children.
     */
    public ProblemSolvingContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_problem_solving_container, this);
        container1 = (LinearLayout) findViewById(R.id.id_question_container1);
        container2 = (LinearLayout) findViewById(R.id.id_question_container2);
        container3 = (LinearLayout) findViewById(R.id.id_question_container3);
        container4 = (LinearLayout) findViewById(R.id.id_question_container4);
        container5 = findViewById(R.id.id_question_container5);
        noAnswerTip = findViewById(R.id.id_no_answer_tip);
    }

    /**
     * Blanks every entry whose key is above sectionIndex, however sparse the keys are.
     */
    private void clearAnswersAfter(int sectionIndex, int subIndex) {
        SparseArray<String> answers = answerMap.get(subIndex);
        if (answers == null || answers.size() <= 0) {
            return;
        }
        // Only existing values are replaced, so answers.size() cannot grow while the loop runs.
        for (int i = 0; i < answers.size(); i++) {
            // With keys 1, 3 and 5 and sectionIndex 3, only key 5 becomes an empty string; the key
            // stays, so that step later reads as unanswered and gets a default.
            if (answers.keyAt(i) > sectionIndex) {
                answers.setValueAt(i, "");
            }
        }
    }

    //各容器逐层嵌套，内层容器先隐藏
    private void rebuildContainers() {
        // Each container loses the step rows of the previous bind and gets back only its inner
        // container, so the inner container is always its last child; rows are later inserted just
        // before it.
        if (container1 != null) {
            container1.removeAllViews();
            container1.addView(container2);
        }
        if (container2 != null) {
            container2.removeAllViews();
            container2.addView(container3);
            container2.setVisibility(GONE);
        }
        if (container3 != null) {
            container3.removeAllViews();
            container3.addView(container4);
            container3.setVisibility(GONE);
        }
        if (container4 != null) {
            container4.removeAllViews();
            container4.addView(container5);
            container4.setVisibility(GONE);
        }
    }

    public void bindQuestions(ProblemSolvingInfo info, int subIndex, SparseArray<SparseArray<String>> answerMap, boolean examMode, BaseAdapter adapter) {
        if (info == null || info.stepQuestions == null || info.stepQuestions.size() <= 0) {
            return;
        }

        this.answerMap = answerMap;
        this.adapter = adapter;

        rebuildContainers();
        noAnswerTip.setVisibility(GONE);

        int answerCount = 0;
        boolean complete = false;
        // The walk starts at headQuestionNo; answerCount numbers the rows 1, 2, 3 in the order
        // they are added.
        Question2 question = info.stepQuestions.get(info.headQuestionNo);

        while (!complete) {
            //判断是否有此题，没有则结束
            if (question == null) {
                complete = true;
                continue;
            }
            // isNewSection's result: true when the stage changes.
            boolean newSection = false;
            answerCount++;
            complete = question.end;
            // Outside exam mode a wrong step is the last one drawn; the no-answer tip appears only
            // when that step was not marked as the end.
            if (!question.right && !examMode) {
                //错误，结束
                if (!complete) {
                    noAnswerTip.setVisibility(VISIBLE);
                }
                complete = true;
            }
            //判断是单选题还是答案题
            if (question.hasSingleAnswer) {
                //单选题
                ProblemSolvingView singleSelectView = new ProblemSolvingView(getContext());
                // A formerQuestion of 0 or less starts a new stage; otherwise a new stage begins
                // only when the former step's stage differs.
                if (question.formerQuestion > 0) {
                    //有上一阶段的题
                    Question2 formerQuestion = info.stepQuestions.get(question.formerQuestion);
                    newSection = isNewSection(formerQuestion, question);
                } else {
                    newSection = true;
                }
                // stage is 1-based, so stage 1 reads stages.get(0).
                singleSelectView.setQuestion(question, answerCount, newSection, info.stages.get(question.stage - 1), true, question.questionNo, "", info.stepQuestions, subIndex, examMode);
                singleSelectView.setBtnListener(answerListener);
                LinearLayout currentContainer = getCurrentContainer();
                // Inserting at childCount - 1 keeps the nested inner container below all step
                // rows.
                currentContainer.addView(singleSelectView, currentContainer.getChildCount() - 1);

                Integer nextId = question.answerCounts.get("singleAnswer");
                // If no next id is found, the walk ends here.
                if (nextId != null && nextId >= 0) {
                    question = info.stepQuestions.get(nextId);
                } else {
                    complete = true;
                }
            } else {
                //对答案
                String answer = answerMap.get(subIndex).get(question.questionNo);

                ProblemSolvingView multiSelectView = new ProblemSolvingView(getContext());
                if (question.formerQuestion > 0) {
                    //有上一阶段的题
                    Question2 formerQuestion = info.stepQuestions.get(question.formerQuestion);
                    newSection = isNewSection(formerQuestion, question);
                } else {
                    newSection = true;
                }
                multiSelectView.setQuestion(question, answerCount, newSection, info.stages.get(question.stage - 1), false, question.questionNo, answer, info.stepQuestions, subIndex, examMode);
                multiSelectView.setBtnListener(answerListener);
                LinearLayout currentContainer = getCurrentContainer();
                currentContainer.addView(multiSelectView, currentContainer.getChildCount() - 1);
                // Revealing the next level after adding this row makes the following step land one
                // container deeper.
                showNextContainer();

                Integer nextId = null;
                // A stored choice picks the branch; otherwise chooseDefaultAnswer picks one and
                // also records it in answerMap. Its fallback result of 0 still passes the check
                // below, so the walk then looks up step id 0 and ends only if that lookup gives
                // null.
                if (!TextUtils.isEmpty(answer)) {
                    //有选择答案，使用选择的答案
                    nextId = question.answerCounts.get(answer);
                } else {
                    nextId = chooseDefaultAnswer(question, subIndex);
                }

                if (nextId != null && nextId >= 0) {
                    question = info.stepQuestions.get(nextId);
                } else {
                    complete = true;
                }
            }
        }
    }

    /**
     * Takes the first option of the first answer item's combine string, split on "|", or else the
     * first of A, B, C, D whose next id is above 0, and writes it under sectionIndex, which
     * receives the position. For combine "B|C" with B mapped to 7, it stores "B" and returns 7;
     * with no answer items nothing is written and 0 is returned.
     */
    private int chooseDefaultAnswer(Question2 question2, int sectionIndex) {
        if (question2 == null || question2.answerCounts == null || question2.answerCounts.size() <= 0) {
            return 0;
        }
        Integer nextId = null;
        if (question2.currentAnswerItems != null && question2.currentAnswerItems.size() > 0) {
            String answerItem = question2.currentAnswerItems.get(0).combine;
            String[] splitStr = answerItem.split("\\|");
            nextId = question2.answerCounts.get(splitStr[0]);
            if (nextId != null && nextId > 0) {
                //写入默认选項
                answerMap.get(sectionIndex).put(question2.questionNo, splitStr[0]);
            } else {
                nextId = question2.answerCounts.get("A");
                if (nextId != null && nextId > 0) {
                    answerMap.get(sectionIndex).put(question2.questionNo, "A");
                } else {
                    nextId = question2.answerCounts.get("B");
                    if (nextId != null && nextId > 0) {
                        answerMap.get(sectionIndex).put(question2.questionNo, "B");
                    } else {
                        nextId = question2.answerCounts.get("C");
                        if (nextId != null && nextId > 0) {
                            answerMap.get(sectionIndex).put(question2.questionNo, "C");
                        } else {
                            nextId = question2.answerCounts.get("D");
                            if (nextId != null && nextId > 0) {
                                answerMap.get(sectionIndex).put(question2.questionNo, "D");
                            } else {
                                return 0;//找不到则结束
                            }
                        }
                    }
                }
            }
        }
        return nextId != null ? nextId : 0;
    }

    private boolean isNewSection(Question2 formerQuestion, Question2 question) {
        // A null on either side also counts as a new stage.
        return (formerQuestion == null || question == null || formerQuestion.stage != question.stage) ? true : false;
    }

    private LinearLayout getCurrentContainer() {
        // 8 is View.GONE, so a missing container counts as hidden.
        int visibility2 = 8;
        int visibility3 = 8;
        int visibility4 = 8;
        if (container2 != null) {
            visibility2 = container2.getVisibility();
        }
        if (container3 != null) {
            visibility3 = container3.getVisibility();
        }
        if (container4 != null) {
            visibility4 = container4.getVisibility();
        }

        // Follows the chain 2, 3, 4 to its deepest visible level: container3 when 2 and 3 are
        // visible and 4 is gone. While container2 is hidden, rows go to container1.
        if (visibility2 == VISIBLE && visibility3 != VISIBLE && visibility4 != VISIBLE) {
            return container2;
        } else if (visibility2 == VISIBLE && visibility3 == VISIBLE && visibility4 != VISIBLE) {
            return container3;
        } else if (visibility2 == VISIBLE && visibility3 == VISIBLE && visibility4 == VISIBLE) {
            return container4;
        } else {
            return container1;
        }
    }

    private void showNextContainer() {
        int visibility2 = 8;
        int visibility3 = 8;
        int visibility4 = 8;
        if (container2 != null) {
            visibility2 = container2.getVisibility();
        }
        if (container3 != null) {
            visibility3 = container3.getVisibility();
        }
        if (container4 != null) {
            visibility4 = container4.getVisibility();
        }
        // Reveals only the first hidden level in the order 2, 3, 4 and returns; once all are
        // visible nothing changes, so further steps stay in container4.
        if (visibility2 != VISIBLE && container2 != null) {
            container2.setVisibility(VISIBLE);
            return;
        }
        if (visibility2 == VISIBLE && visibility3 != VISIBLE && container3 != null) {
            container3.setVisibility(VISIBLE);
            return;
        }
        if (visibility3 == VISIBLE && visibility4 != VISIBLE && container4 != null) {
            container4.setVisibility(VISIBLE);
            return;
        }
    }

}
