package com.cyvorio.rc.base.constants;

import com.cyvorio.rc.commons.service.QuestionTypeProvider;

public class ExamConstants implements QuestionTypeProvider {
    /**
     * Has nothing to clear, since the class declares no fields.
     */
    @Override
    public void reset() {

    }

    @Override
    public int getConstantM() {
        return 1;
    }

    @Override
    public int getConstantN() {
        return 2;
    }

    @Override
    public int getConstantA() {
        return 5;
    }

    @Override
    public int getConstantB() {
        return 27;
    }

    @Override
    public int getConstantC() {
        return 0;
    }

    @Override
    public int getConstantE() {
        return 8;
    }

    @Override
    public int getConstantD() {
        return 15;
    }

    @Override
    public int getConstantG() {
        return 1;
    }

    @Override
    public int getConstantH() {
        return 7;
    }

    @Override
    public int getConstantI() {
        return 2;
    }

    @Override
    public int getConstantJ() {
        return 3;
    }

    @Override
    public int getConstantK() {
        return 4;
    }

    @Override
    public int getConstantL() {
        return 6;
    }
}
