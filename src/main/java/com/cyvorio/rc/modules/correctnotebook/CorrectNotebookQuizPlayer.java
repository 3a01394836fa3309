package com.cyvorio.rc.modules.correctnotebook;

import android.content.Context;

import com.cyvorio.rc.commons.BlockFactory.EditMode;
import com.cyvorio.rc.commons.player.question.QuestionSolveView;

/**
 * Walks a branching chain of steps: each answer selects which step comes next.
 */
public class CorrectNotebookQuizPlayer extends QuestionSolveView {
    public CorrectNotebookQuizPlayer(Context context, EditMode mode, int screenWidth, int orientation, AnswerHandler answerHandler) {
        super(context, mode, screenWidth, orientation, answerHandler);
    }

    @Override
    public boolean validate() {
        // It returns false at an end step, so the caller can treat the question as finished.
        boolean handled = false;
        // Move on to the step that the current answer leads to
        if (!currentStep.isLastStep && stepInfoMap.get(currentStep.useSingleAnswer ?
                currentStep.branchMap.get("singleAnswer") :
                currentStep.branchMap.get(userAnswer)) != null) {
            // A single-answer step has one fixed next step; otherwise the chosen answer picks the
            // branch. An answer with no next step in the map ends the chain above.
            currentQuestionId = currentStep.useSingleAnswer ?
                    currentStep.branchMap.get("singleAnswer") :
                    currentStep.branchMap.get(userAnswer);
            int indexInChain = getChainLength(currentQuestionId);
            questionNoView.setText("问题" + indexInChain + ":");
            currentStep = stepInfoMap.get(currentQuestionId);
            stepProgressValue = currentStep.progress;
            stepProgress.setStepProgress(stepProgressValue);
            clearAnswer();
            renderQuestion(contentView, null, currentStep);
            // Tab 1 is used when the step has no blanks.
            int tabId = 1;
            if (currentStep.singleAnswers != null && currentStep.singleAnswers.size() > 0) {
                tabId = currentStep.singleAnswers.get(0).itemId;
            }
            currentBlank = contentView.findEditableByTabId(tabId);
            if (currentBlank != null) {
                contentView.setFocus(tabId);
                // indexChangeListener is used here with the same null check that is applied below.
                if (indexChangeListener != null) {
                    indexChangeListener.onIndexChanged(currentBlank.getTabId() - 1, currentQuestionId, isAllBlanksFilledExcept(currentBlank.getTabId()));
                }
            }
            if (extraView != null) {
                choiceContainer.removeView(extraView);
                extraView = null;
            }
            // For choice and true/false steps the index is reported again as 0 with all filled,
            // which overrides the blank-based call above.
            if (indexChangeListener != null &&
                    (currentStep.type == typeSingleChoice || currentStep.type == typeTrueFalse)) {
                indexChangeListener.onIndexChanged(0, currentQuestionId, true);
            }
            handled = true;
            hasAdvanced = true;
        }
        return handled;
    }
}
