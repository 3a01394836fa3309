package com.cyvorio.rc.commons.service;

/**
 * The numbers of the question, step and voice types, registered as "com.cyvorio.questionType".
 * An implementation gives the numbers as constants A to N; the named types read them.
 */
public interface QuestionTypeProvider {

    void reset();

    int getConstantA();

    int getConstantB();

    int getConstantC();

    int getConstantD();

    int getConstantE();

    int getConstantG();

    int getConstantH();

    int getConstantI();

    int getConstantJ();

    int getConstantK();

    int getConstantL();

    int getConstantM();

    int getConstantN();

    default int getSingleChoiceType() {
        return getConstantM();
    }

    default int getChoiceType() {
        return getConstantG();
    }

    default int getFillBlankType() {
        return getConstantN();
    }

    default int getSortType() {
        return getConstantJ();
    }

    default int getCalcType() {
        return getConstantK();
    }

    default int getMatchType() {
        return getConstantA();
    }

    default int getInputType() {
        return getConstantL();
    }

    default int getLinkType() {
        return getConstantH();
    }

    default int getTrueFalseType() {
        return getConstantE();
    }

    default int getJudgeType() {
        return getConstantA();
    }

    default int getFillMultiType() {
        return getConstantD();
    }

    default int getFillSpecialType() {
        return getConstantB();
    }

    /** Voice questions of this type lock the question while recording. */
    default int getRecordLockType() {
        return getConstantK();
    }

    /** Voice questions of this type submit once they are answered. */
    default int getAutoSubmitType() {
        return getConstantL();
    }

    default int getAutoSubmitMode() {
        return getConstantC();
    }

    default int getEnglishMode() {
        return getConstantM();
    }
}
