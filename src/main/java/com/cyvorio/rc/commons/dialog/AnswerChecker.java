package com.cyvorio.rc.commons.dialog;

import android.text.TextUtils;

import com.cyvorio.rc.commons.player.question.EquationQuestionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the steps of an equation against the right ones.
 */
public class AnswerChecker {

    private static String clean(String s) {
        return s == null ? "" : s.replace(" ", "").trim();
    }

    /**
     * One step for each step the pupil wrote, marked right when it equals the right step at the
     * same place (spaces aside).
     *
     * @param format the equation's layout; the steps are compared without it
     */
    public static List<EquationQuestionView.EquationStep> buildAnswerItems(List<String> steps, List<String> rightSteps,
                                                                           String format) {
        List<EquationQuestionView.EquationStep> items = new ArrayList<EquationQuestionView.EquationStep>();
        if (steps == null) {
            return items;
        }
        for (int i = 0; i < steps.size(); i++) {
            EquationQuestionView.EquationStep step = new EquationQuestionView.EquationStep();
            step.text = steps.get(i);
            step.correct = rightSteps != null && i < rightSteps.size()
                    && !TextUtils.isEmpty(clean(step.text)) && clean(step.text).equals(clean(rightSteps.get(i)));
            items.add(step);
        }
        return items;
    }

    /** 100 when there are steps and all are right, else 0. */
    public static int computeScore(List<EquationQuestionView.EquationStep> steps) {
        if (steps == null || steps.isEmpty()) {
            return 0;
        }
        for (EquationQuestionView.EquationStep step : steps) {
            if (!step.correct) {
                return 0;
            }
        }
        return 100;
    }
}
