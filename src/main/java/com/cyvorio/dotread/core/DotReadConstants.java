package com.cyvorio.dotread.core;

/**
 * Statistic ids and module names, depending on whether the student app is running.
 */
public class DotReadConstants {

    /**
     * Read once when the class loads; every id below is fixed by it for the life of the process.
     */
    public static final boolean isStudentApp = AppUtils.isStudentApp();

    /**
     * Each constant pairs a student-app value with another-app value; both branches must be kept
     * in sync when adding one.
     */
    public static final String statIdB = isStudentApp ? "749" : "738";

    public static final String statIdC = isStudentApp ? "748" : "737";

    public static final String statIdD = isStudentApp ? "746" : "735";

    public static final String statIdE = isStudentApp ? "747" : "736";

    public static final String statIdF = isStudentApp ? "750" : "739";

    public static final String statIdG = isStudentApp ? "751" : "740";

    public static final String statIdH = isStudentApp ? "752" : "741";

    public static final String statIdI = isStudentApp ? "753" : "742";

    public static final String statIdJ = isStudentApp ? "754" : "743";

    public static final String readingStatId = isStudentApp ? "745" : "734";

    public static final String statIdL = isStudentApp ? "760" : "759";

    public static final String statIdM = isStudentApp ? "757" : "755";

    public static final String statIdN = isStudentApp ? "758" : "756";

    public static final String dianduModule = isStudentApp ? "student_diandu" : "parent_diandu";

    public static final String sourceId = isStudentApp ? "1238" : "1239";
}
