/*
 * Runs the graded reading course end to end through AppRun. giveTheCourse fills the store before
 * each test with a home whose banner opens the graded main page and a graded record with two
 * products; tests add fields to that record (givenTo, deadline, levels, trialCamp, test questions)
 * before logging in. From the banner the pupil reaches the level test, the task page, book
 * reading, section hand-ins, the book list and the upgrade exam, while the tests check texts and
 * how often each backend path was asked. stop also clears animators left running.
 */
package com.cyvorio.rc.modules.graded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.homework.HomeworkTest;
import com.cyvorio.rc.modules.graded.payment.GradedTestDialog;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.modules.playnative.quiz.ReadingQuestionFragment;
import com.cyvorio.rc.student.pk.R;

import com.nineoldandroids.animation.ValueAnimator;

import com.solsabex.framework.codec.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Graded reading from the level map's banner: the course home of a pupil who has not taken its test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GradedHomeTest {

    /**
     * A new AppRun for each test, created in giveTheCourse and stopped in stop.
     */
    private AppRun app;

    @Before
    public void giveTheCourse() throws Exception {
        app = new AppRun();
        // The banner's url carries a percent-encoded hybird link to openGradedMainPage; tapping
        // focus_item_image follows it.
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 5).put("group", "a").put("name", "阅读")))
                .put("picList", new JSONArray().put(new JSONObject().put("pic", "").put("type", 0)
                        .put("url", "https://example.org/page?url=hybird%3A%2F%2FopenGradedMainPage"))));
        // Two products for the plans page, with g2 marked recommended. Tests reach this record
        // through object("graded") and add fields to it before logIn.
        app.backend.store().put("graded", new JSONObject().put("name", "Graded reading").put("missionName", "Level 1 course")
                .put("participant", 120).put("productList", new JSONArray()
                        .put(new JSONObject().put("productId", "g1").put("title", "One term").put("discountPrice", 99).put("days", 120))
                        .put(new JSONObject().put("productId", "g2").put("title", "One year").put("discountPrice", 299).put("days", 365).put("isRecommend", 1))));
    }

    @After
    public void stop() {
        app.stop();
        // the pages' endless animations would run on into the next tests
        ValueAnimator.clearAllAnimations();
    }

    /** Opens the course home from the level map's banner. */
    private GradedMainFragment openCourse() {
        // logIn returns the home page; the banner image binds only after the home data arrives, so
        // the test waits for it.
        View home = app.logIn().getView();
        assertTrue(app.waitFor(() -> home.findViewById(R.id.focus_item_image) != null));
        home.findViewById(R.id.focus_item_image).performClick();
        // The wait needs both the page and its index request, so the texts read next come from the
        // backend's answer.
        assertTrue(app.waitFor(() -> app.top() instanceof GradedMainFragment && app.backend.asked("/reading/booker/index") > 0));
        GradedMainFragment page = (GradedMainFragment) app.top();
        assertTrue(app.waitFor(() -> page.getView().findViewById(R.id.tv_mission_name) != null));
        return page;
    }

    @Test
    public void theCourseHomeOffersTheLevelTestAndTheCourseOnSale() {
        GradedMainFragment page = openCourse();
        assertEquals("Level 1 course", ((TextView) page.getView().findViewById(R.id.tv_mission_name)).getText().toString());
        // The participant count of 120 is shown with a suffix.
        assertEquals("120人已参加", ((TextView) page.getView().findViewById(R.id.tv_joiner_count)).getText().toString());
        // the "more" menu is closed
        assertFalse(page.getView().findViewById(R.id.tv_ability).isShown());
        // A pupil with no level gets the level test dialog from the start button.
        page.getView().findViewById(R.id.tv_start).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof GradedTestDialog));
        // the course's plans
        app.click(R.id.tv_fangan);
        // A count of exactly 1 shows the plans page loads its list once.
        assertTrue(app.waitFor(() -> app.top() instanceof GradedPayFragment2 && app.backend.asked("/reading/booker/get-product-list") == 1));
        RecyclerView plans = app.top().getView().findViewById(R.id.rv_products);
        assertTrue(app.waitFor(() -> plans.getAdapter() != null));
        assertEquals(2, plans.getAdapter().getItemCount());
    }

    @Test
    public void aHeldCourseWhoseLevelNeedsNoStarsOffersItsUpgradeAndItsRenewal() throws Exception {
        // givenTo with the pupil's login name makes the course held. The deadline is larger than
        // the 1500000000000 that the expired tests use. Level 1 has one book whose only section
        // needs no stars, and level 2 has no books.
        app.backend.store().object("graded").put("givenTo", new JSONArray().put(app.pupil.loginName)).put("deadline", 1900000000000L)
                .put("levels", new JSONArray()
                        .put(new JSONObject().put("missionName", "Stories").put("books", new JSONArray().put(new JSONObject()
                                .put("bookId", "101").put("name", "The Fox").put("sections", new JSONArray()
                                        .put(new JSONObject().put("sectionId", "s0").put("name", "Read"))))))
                        .put(new JSONObject().put("missionName", "Tales").put("books", new JSONArray())));
        View home = app.logIn().getView();
        assertTrue(app.waitFor(() -> home.findViewById(R.id.focus_item_image) != null));
        home.findViewById(R.id.focus_item_image).performClick();
        // the level's upgrade is open: the page that offers it, and the course's renewal
        assertTrue(app.waitFor(() -> app.top() instanceof GradedMainFragment && app.top().getView().findViewById(R.id.tv_yanchang) != null));
        assertEquals("Lv1", ((TextView) app.top().getView().findViewById(R.id.tv_level_1)).getText().toString());
        // The renewal has its own product path; 638 checks that the regular list was never asked
        // for.
        app.click(R.id.tv_yanchang);
        assertTrue(app.waitFor(() -> app.top() instanceof GradedRenewPayFragment
                && app.backend.asked("/reading/booker/renew-product-list") == 1));
        RecyclerView plans = app.top().getView().findViewById(R.id.rv_products);
        assertTrue(app.waitFor(() -> plans.getAdapter() != null));
        assertEquals(2, plans.getAdapter().getItemCount());
        assertEquals(0, app.backend.asked("/reading/booker/get-product-list"));
    }

    @Test
    public void aGivenCoursePastItsDeadlineShowsExpired() throws Exception {
        app.backend.store().object("graded").put("givenTo", new JSONArray().put(app.pupil.loginName)).put("deadline", 1500000000000L);
        GradedMainFragment page = openCourse();
        // The expired page is a child of the main page, so it is looked up in the child fragment
        // manager.
        assertTrue(app.waitFor(() -> page.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GradedExpiredFragment)));
    }

    @Test
    public void theMoreMenuClosedByATapBesideItOpensAgainAtTheNextTap() throws Exception {
        // The same expired deadline as above; the main page then shows the more button.
        app.backend.store().object("graded").put("givenTo", new JSONArray().put(app.pupil.loginName)).put("deadline", 1500000000000L);
        View page = openCourse().getView();
        assertTrue(app.waitFor(() -> page.findViewById(R.id.iv_more).isShown()));
        page.findViewById(R.id.iv_more).performClick();
        assertTrue(page.findViewById(R.id.tv_ability).isShown());
        // the menu's taps are debounced
        app.settle(600);
        // A tap on the window area beside the menu closes it.
        page.findViewById(R.id.rl_window).performClick();
        assertFalse(page.findViewById(R.id.tv_ability).isShown());
        // Another 600 ms so the reopening tap is not swallowed by the debounce.
        app.settle(600);
        page.findViewById(R.id.iv_more).performClick();
        assertTrue(page.findViewById(R.id.tv_ability).isShown());
    }

    @Test
    public void aPupilOnTheTrialCampSeesTheCampPage() throws Exception {
        // A trial camp entry carrying the pupil's login name sends the course to the camp page.
        app.backend.store().object("graded").put("trialCamp", new JSONArray().put(new JSONObject().put("loginName", app.pupil.loginName)));
        View home = app.logIn().getView();
        assertTrue(app.waitFor(() -> home.findViewById(R.id.focus_item_image) != null));
        home.findViewById(R.id.focus_item_image).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof GradedMainFragment
                && app.top().getView().findViewById(R.id.tv_graded_camp_level) != null));
        assertEquals("当前等级：1", ((TextView) app.top().getView().findViewById(R.id.tv_graded_camp_level)).getText().toString());
    }

    private static JSONObject question(String id, int level) throws Exception {
        // Options A and B with A right, so index 0 answers right and index 1 wrong in answer.
        return new JSONObject().put("questionId", id).put("questionTitle", "Which?").put("rightAnswer", "A").put("level", level)
                .put("options", new JSONArray().put(new JSONObject().put("id", "A").put("content", "Yes"))
                        .put(new JSONObject().put("id", "B").put("content", "No")));
    }

    /** The question page inside the play page, once it shows. */
    private ReadingQuestionFragment questions() {
        // A one-element array lets the lambda store its result. The loop overwrites only on a
        // match, so the last ReadingQuestionFragment that has a view wins.
        Fragment[] found = new Fragment[1];
        assertTrue(app.waitFor(() -> {
            for (Fragment child : app.top().getChildFragmentManager().getFragments()) {
                found[0] = child instanceof ReadingQuestionFragment && child.getView() != null ? child : found[0];
            }
            return found[0] != null;
        }));
        return (ReadingQuestionFragment) found[0];
    }

    /** Answers the shown question with its option at index. */
    private void answer(ReadingQuestionFragment play, int index) {
        // The options are the children of choice_content, in order; the 100 ms settle lets the
        // page move to the next question.
        ViewGroup choices = play.getView().findViewById(R.id.choice_content);
        choices.getChildAt(index).performClick();
        app.settle(100);
    }

    @Test
    public void theLevelTestPlacesThePupilAtTheLevelAnsweredRight() throws Exception {
        // Questions of levels 1, 2 and 3 with one retest. Right, right, wrong places the pupil at
        // Lv2, the highest level answered right.
        app.backend.store().object("graded").put("limitTime", 120).put("retests", 1).put("testQuestions", new JSONArray()
                .put(question("t1", 1)).put(question("t2", 2)).put(question("t3", 3)));
        openCourse().getView().findViewById(R.id.tv_start).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof GradedTestDialog));
        app.click(R.id.tv_start);
        assertTrue(app.waitFor(() -> app.top() instanceof MainPlayFragment));
        ReadingQuestionFragment play = questions();
        assertEquals("1/3题", ((TextView) play.getView().findViewById(R.id.reading_progress)).getText().toString());
        answer(play, 0);
        answer(play, 0);
        // the third level's question answered wrong
        answer(play, 1);
        // Submitted once, after the third answer.
        assertTrue(app.waitFor(() -> app.backend.asked("/zhibo/course/post-test-submit") == 1));
        assertTrue(app.waitFor(() -> {
            for (Fragment child : app.top().getChildFragmentManager().getFragments()) {
                if (child instanceof GradedTestDoneFragment && child.getView() != null) {
                    return true;
                }
            }
            return false;
        }));
        app.click(R.id.tv_close);
        // the course home shows the level the test placed the pupil at
        assertTrue(app.waitFor(() -> app.top() instanceof GradedMainFragment && app.top().getView().findViewById(R.id.tv_user_level) != null
                && "Lv2".equals(((TextView) app.top().getView().findViewById(R.id.tv_user_level)).getText().toString())));
        // The retest text shows the one retest that was given.
        assertEquals("重新测试 (本周还有1次机会)", ((TextView) app.top().getView().findViewById(R.id.tv_retest)).getText().toString());
    }

    /** A book package (its sound and two pages) that the stand-in serves, named as the app names a download by its digest. */
    public static File servedBook(AppRun app) throws Exception {
        // A fresh temporary directory per call. Each entry holds its own name as bytes, which is
        // enough for the files to exist with those names.
        File folder = Files.createTempDirectory("books").toFile();
        File zip = new File(folder, "book.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : new String[]{"fox.mp3", "fox-1.png", "fox-2.png"}) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The digest is taken from the zip's own content before the rename, so the name is fox_
        // plus that digest.
        File packed = new File(folder, "fox_" + UrlUtils.getFileDigest(zip.getPath()) + ".zip");
        // renameTo reports failure as false rather than throwing, hence the assert.
        assertTrue(zip.renameTo(packed));
        app.backend.serveFiles(folder);
        return packed;
    }

    /**
     * The course given to the pupil: level 1 with a book whose package the stand-in serves, of two sections: reading it
     * (no stars needed) and three questions needing 3 stars; and level 2.
     */
    private void giveTheHeldCourse() throws Exception {
        // servedBook runs first because its file name becomes the book's bagUrl.
        String packed = servedBook(app).getName();
        // Level 1 has upgrade question u1 and must-read book 101. Its section s0 needs no stars;
        // section s1 needs 3 stars and has three level-1 questions. Level 2 has no books.
        app.backend.store().object("graded").put("givenTo", new JSONArray().put(app.pupil.loginName)).put("deadline", 1900000000000L)
                .put("levels", new JSONArray()
                        .put(new JSONObject().put("missionName", "Stories").put("upgradeQuestions", new JSONArray().put(question("u1", 1)))
                                .put("books", new JSONArray().put(new JSONObject().put("bookId", "101").put("name", "The Fox")
                                        .put("description", "A fox in the wood").put("isMust", 1).put("bagUrl", app.backend.fileUrl(packed))
                                        .put("sections", new JSONArray().put(new JSONObject().put("sectionId", "s0").put("name", "Read"))
                                                .put(new JSONObject().put("sectionId", "s1")
                                                .put("name", "Questions").put("needStar", 3).put("limitTime", 120)
                                                .put("questions", new JSONArray().put(question("q1", 1)).put(question("q2", 1))
                                                        .put(question("q3", 1))))))))
                        .put(new JSONObject().put("missionName", "Tales").put("books", new JSONArray())));
    }

    /** From the held course's home to its task page. */
    private void openTask() {
        GradedMainFragment home = openCourse();
        // On the home, the level and the mission name are joined with a space.
        assertEquals("Lv1 Stories", ((TextView) home.getView().findViewById(R.id.tv_mission_name)).getText().toString());
        home.getView().findViewById(R.id.tv_start).performClick();
        // Section rows read name, two spaces, then the star count; the texts searched here must
        // match that exactly.
        assertTrue(app.waitFor(() -> app.top() instanceof GradedTaskFragment
                && HomeworkTest.withText(app.top().getView(), "Questions  0颗星") != null));
    }

    /** The book's question section answered with the options at indexes. */
    private void handInTheSection(int... options) {
        HomeworkTest.withText(app.top().getView(), "Questions  0颗星").performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof MainPlayFragment));
        ReadingQuestionFragment play = questions();
        for (int option : options) {
            answer(play, option);
        }
        // One submission per hand-in, after the last answer.
        assertTrue(app.waitFor(() -> app.backend.asked("/reading/booker/submit-book-question") == 1));
    }

    /** The course's book list, from the task page, once its books and exam button are bound. */
    private void openBookList() {
        app.click(R.id.class_menu);
        // Waits for the list to bind its level text before the exam button is used.
        assertTrue(app.waitFor(() -> app.top() instanceof GradedCourseFragment && HomeworkTest.withText(app.top().getView(), "Lv1") != null));
    }

    /** The result page inside the play page, once it shows. */
    private GradedTaskResultFragment result() {
        // Same search as questions, for the result page inside the play page.
        Fragment[] found = new Fragment[1];
        assertTrue(app.waitFor(() -> {
            for (Fragment child : app.top().getChildFragmentManager().getFragments()) {
                found[0] = child instanceof GradedTaskResultFragment && child.getView() != null ? child : found[0];
            }
            return found[0] != null;
        }));
        return (GradedTaskResultFragment) found[0];
    }

    @Test
    public void theBookIsReadAndItsSectionHandedInForStarsWhichTheTaskKeepsButTooFewLeaveTheUpgradeLocked() throws Exception {
        giveTheHeldCourse();
        openTask();
        // the book read: its package downloaded and unpacked, read out to its end
        HomeworkTest.withText(app.top().getView(), "Read  0颗星").performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof GradedTaskResultFragment));
        assertEquals("阅读完成", ((TextView) app.top().getView().findViewById(R.id.tv_title)).getText().toString());
        // Reading the book through gives 3 stars.
        assertEquals("3颗星星", ((TextView) app.top().getView().findViewById(R.id.tv_star_count)).getText().toString());
        app.click(R.id.tv_close);
        assertTrue(app.waitFor(() -> app.top() instanceof GradedTaskFragment
                && HomeworkTest.withText(app.top().getView(), "Read  3颗星") != null));
        // Options 0, 1, 0 make two of three right, which gives 2 stars, one short of needStar 3.
        handInTheSection(0, 1, 0);
        assertEquals("2颗星星", ((TextView) result().getView().findViewById(R.id.tv_star_count)).getText().toString());
        result().getView().findViewById(R.id.tv_close).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof GradedTaskFragment
                && HomeworkTest.withText(app.top().getView(), "Questions  2颗星") != null));
        // the book list's upgrade conditions: 2 of the 3 stars needed
        openBookList();
        app.click(R.id.tv_start_exam);
        assertTrue(app.waitFor(() -> app.top() instanceof GradedUpgradeConditionFragment && app.backend.asked("/reading/booker/get-upgrade-condition") == 1));
        app.settle(300);
        assertEquals("Lv1", ((TextView) app.top().getView().findViewById(R.id.tv_level)).getText().toString());
        // With too few stars the exam button stays disabled.
        assertFalse(app.top().getView().findViewById(R.id.tv_start_exam).isEnabled());
    }

    @Test
    public void aLevelWithoutBooksOpensItsEmptyTaskPage() throws Exception {
        // A held course whose only level has no books.
        app.backend.store().object("graded").put("givenTo", new JSONArray().put(app.pupil.loginName)).put("deadline", 1900000000000L)
                .put("levels", new JSONArray().put(new JSONObject().put("missionName", "Stories").put("books", new JSONArray())));
        openCourse().getView().findViewById(R.id.tv_start).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof GradedTaskFragment && app.backend.asked("/reading/booker/get-book-info") == 1));
        app.settle(300);
        // The title id comes from the lottie library's R. Here level and name are joined with no
        // space, unlike the home's "Lv1 Stories".
        assertEquals("Lv1Stories", ((TextView) app.top().getView().findViewById(com.airbnb.lottie.R.id.title)).getText().toString());
    }

    @Test
    public void aCourseThatRunsOutWhileItsBookListIsOpenShowsWhyItsUpgradeConditionsDoNotCome() throws Exception {
        giveTheHeldCourse();
        openTask();
        openBookList();
        // The deadline moves into the past only after the book list is open, so the
        // upgrade-condition request is the first one to meet the expired course.
        app.backend.store().object("graded").put("deadline", System.currentTimeMillis() - 1000);
        app.click(R.id.tv_start_exam);
        assertTrue(app.waitFor(() -> app.top() instanceof GradedUpgradeConditionFragment && app.backend.asked("/reading/booker/get-upgrade-condition") == 1));
        assertTrue(app.waitFor(() -> HomeworkTest.withText(app.top().getView(), "course not held") != null));
    }

    @Test
    public void theUpgradeExamOpensOnceTheSectionsHoldTheirStarsAndPassedRaisesTheLevel() throws Exception {
        giveTheHeldCourse();
        openTask();
        // All three right gives 3 stars, meeting needStar 3, so the exam button becomes enabled.
        handInTheSection(0, 0, 0);
        assertEquals("3颗星星", ((TextView) result().getView().findViewById(R.id.tv_star_count)).getText().toString());
        result().getView().findViewById(R.id.tv_close).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof GradedTaskFragment
                && HomeworkTest.withText(app.top().getView(), "Questions  3颗星") != null));
        openBookList();
        app.click(R.id.tv_start_exam);
        assertTrue(app.waitFor(() -> app.top() instanceof GradedUpgradeConditionFragment
                && app.top().getView().findViewById(R.id.tv_start_exam).isEnabled()));
        app.click(R.id.tv_start_exam);
        assertTrue(app.waitFor(() -> app.top() instanceof MainPlayFragment));
        // u1's right option is A, at index 0.
        answer(questions(), 0);
        assertTrue(app.waitFor(() -> app.backend.asked("/reading/booker/submit-upgrade-question") == 1));
        assertEquals("升级考试通过", ((TextView) result().getView().findViewById(R.id.tv_title)).getText().toString());
        result().getView().findViewById(R.id.tv_close).performClick();
        // back on the course home: the pupil's new level
        assertTrue(app.waitFor(() -> app.top() instanceof GradedTaskFragment));
        // The back button's id comes from another module's R.
        app.click(com.cyvorio.dotread.R.id.back);
        // Passing the exam raises the home's level to Lv2.
        assertTrue(app.waitFor(() -> app.top() instanceof GradedMainFragment
                && "Lv2".equals(((TextView) app.top().getView().findViewById(R.id.tv_level_1)).getText().toString())));
    }
}
