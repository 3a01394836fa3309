/*
 * Actions that the graded-reading home's state pages request, such as joining, paying, opening a
 * book task, reports or practice.
 */
package com.cyvorio.rc.modules.graded;

/**
 * 分级阅读主页各状态子页面的操作，由 GradedMainFragment 实现
 */
public interface GradedActionListener {

    void showJoinDialog();

    void openPayPage();

    void openBookTask(int bookId);

    void openReview();

    void openCourse();

    void openRenewPay();

    void openPurchase();

    void openAbilityReport();

    void openPractice();

    void openClassGroup();
}
