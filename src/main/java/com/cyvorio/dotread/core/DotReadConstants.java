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

    /*
     * Names under which the pages log their events. The first commit does not say which id each
     * one had; they are given the ids above in the order the pages reach them.
     */
    public static final String clickBookStatId = statIdB;

    public static final String bookListItemStatId = statIdC;

    public static final String bookReadPayStatId = statIdD;

    public static final String bookReadPaySucceedStatId = statIdE;

    public static final String LOG_ADD_BOOK = statIdF;

    public static final String LOG_CLICK_SELECT_PUBLISHER = statIdG;

    public static final String LOG_SELECT_PUBLISHER = statIdH;

    public static final String LOG_SHOW_TRANSLATE = statIdI;

    public static final String EVENT_CATEGORY = statIdJ;

    public static final String EVENT_CONTINUE = statIdL;

    public static final String EVENT_AGAIN = statIdM;

    public static final String EVENT_SETTING = statIdN;

    public static final String EVENT_ADD_BOOK = readingStatId;
}
