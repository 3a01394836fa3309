/*
 * Drives the whole app under Robolectric against a scripted backend to cover the reading club:
 * choosing a role from the level-map cell, the role's page, unlocking, downloading, reading and
 * answering a book, levelling up, achievements, reading group cards, rank and rest time. Each test
 * seeds the backend store before logging in. Shared helpers chain into one path, openBookRack then
 * openBook, unlockTheFirstBook, tapAwayTheGuide and readAndAnswer, each waiting for the expected
 * fragment on top before it acts. Preferences keyed by the pupil carry state between screens, and
 * several tests set them directly to start in a given state.
 */
package com.cyvorio.rc.modules.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.service.bus.ServiceBusImpl;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.BookLevelList;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.widgets.BlockadeGridView;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.reading.dialog.CoinRewardDialog;
import com.cyvorio.rc.modules.reading.dialog.PaymentDialog;
import com.cyvorio.rc.modules.reading.dialog.ReadingDialog;
import com.cyvorio.rc.modules.reading.dialog.ReadingNoticeDialog;
import com.cyvorio.rc.modules.reading.dialog.ReadingRewardDialog;
import com.cyvorio.rc.modules.reading.dialog.UpgradeSuccessDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import com.nineoldandroids.animation.ValueAnimator;

import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.solsabex.framework.codec.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The reading club from the start: choosing a role on the level map, then the role's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ReadingRoleTest {

    private AppRun app;
    /** The first book's package. */
    private String dragonBag;

    /**
     * Seeds two roles: r1, with isVip "0" and one level "Squire" of 2 books, and r2, with isVip
     * "1" and one level "Apprentice" of 3 books. Tests edit this catalogue afterwards, before the
     * app asks for it.
     */
    @Before
    public void giveTheRoles() throws Exception {
        app = new AppRun();
        app.backend.store().put("readingRoles", new JSONArray()
                .put(new JSONObject().put("roleId", "r1").put("name", "Knight").put("isVip", "0")
                        .put("levels", new JSONArray().put(new JSONObject().put("levelName", "Squire").put("bookCnt", 2))))
                .put(new JSONObject().put("roleId", "r2").put("name", "Wizard").put("isVip", "1")
                        .put("levels", new JSONArray().put(new JSONObject().put("levelName", "Apprentice").put("bookCnt", 3)))));
    }

    @After
    public void stop() {
        // The app is stopped first; the shared animation list is then cleared, since it is static
        // and would outlive this test.
        app.stop();
        // the pages' endless animations would run on into the next tests
        ValueAnimator.clearAllAnimations();
    }

    /** Opens the level map's reading cell. */
    private void openReadingCell() {
        // Relies on the test having seeded a home of one cell, so the grid's first child is the
        // reading cell.
        BlockadeGridView grid = app.top().getView().findViewById(R.id.gl_blockade_grid);
        // The grid fills only after the home data arrives, so the test waits for children before
        // clicking.
        assertTrue(app.waitFor(() -> grid.getChildCount() > 0));
        grid.getChildAt(0).performClick();
    }

    @Test
    public void aChosenRoleOpensItsPageAndIsKeptForThePupil() throws Exception {
        // A single home cell at index 5 in group "a"; openReadingCell clicks it as the grid's
        // first child.
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 5).put("group", "a").put("name", "阅读"))));
        MainFragment main = (MainFragment) app.logIn();
        openReadingCell();
        // no role chosen yet: the choice, and the first time the pupil's sex
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingDialog));
        // The ReadingDialog sits on top, so the role choice is the fragment just below it, second
        // from the end of the manager's list.
        SelectRoleFragment choice = (SelectRoleFragment) app.activity.getSupportFragmentManager().getFragments()
                .get(app.activity.getSupportFragmentManager().getFragments().size() - 2);
        // Confirming the first-time dialog sends the pupil's details once, and the choice then
        // becomes the top fragment.
        app.click(R.id.btn_ok);
        assertTrue(app.waitFor(() -> app.backend.asked("/reading/update-user-info") == 1 && app.top() == choice));
        GridView roles = choice.getView().findViewById(R.id.role_gridView);
        // Both seeded roles appear in the picker.
        assertEquals(2, roles.getAdapter().getCount());
        // Position 1 is r2, "Wizard", whose level is "Apprentice".
        roles.performItemClick(null, 1, 1);
        // The role page has loaded only once it has asked for the reading media as well.
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment
                && app.backend.asked("/reading/reading-media") > 0));
        app.settle(500);
        // The chosen role is stored under a key suffixed with the user id; the position key used
        // elsewhere is suffixed with the user name instead.
        assertEquals("r2", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
        assertEquals("Apprentice", ((TextView) app.top().getView().findViewById(R.id.tv_level)).getText().toString());
        // the role picker closed, and no props to collect: neither the roles' pager nor a prop count shows
        assertFalse(app.top().getView().findViewById(R.id.viewPager).isShown());
        assertFalse(app.top().getView().findViewById(R.id.tv_daoju).isShown());

        // once chosen, the cell opens the chosen role's page
        ((ReadingRoleInfoFragment) app.top()).finish();
        assertTrue(app.waitFor(() -> app.top() == main));
        openReadingCell();
        // With a role stored, the cell skips the dialog and the picker and opens r2's page
        // directly, showing "Apprentice".
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment
                && "Apprentice".equals(((TextView) app.top().getView().findViewById(R.id.tv_level)).getText().toString())));
    }

    @Test
    public void aRoleStoredBeyondAShorterRoleListOpensTheLastRole() throws Exception {
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 5).put("group", "a").put("name", "阅读"))));
        // the pupil chose the second role before; the catalogue now holds the first only
        app.backend.store().list("readingRoles").remove(1);
        app.logIn();
        // Stores position 1, which lies past the end of the one-role list; the role page is
        // expected to fall back to r1 and show "Squire".
        PrefsUtils.putInt("sp_current_role_position" + AppUtils.getUserName(), 1);
        openReadingCell();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment
                && "Squire".equals(((TextView) app.top().getView().findViewById(R.id.tv_level)).getText().toString())));
    }

    /** Chooses the first role from the level map and opens its book rack. */
    private BookRackFragment openBookRack() throws Exception {
        // Seeds two r1 books at level 1. The Dragon needs 2 cards, awards 5 coins and 10 points,
        // and has two questions. The Castle needs 5 cards and has no package or questions.
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 5).put("group", "a").put("name", "阅读"))));
        app.backend.store().put("readingBooks", new JSONArray()
                .put(new JSONObject().put("bookId", 11).put("bookName", "The Dragon").put("roleId", "r1").put("level", 1)
                        .put("category", "L1").put("needCouponCnt", 2).put("awardType", 3).put("awardCnt", 5).put("integral", 10)
                        .put("bookBag", dragonBag == null ? app.backend.fileUrl("b11.zip") : dragonBag)
                        .put("questions", new JSONArray().put(question("q1", "a1", "a2")).put(question("q2", "b2", "b1"))))
                .put(new JSONObject().put("bookId", 12).put("bookName", "The Castle").put("roleId", "r1").put("level", 1)
                        .put("category", "L1").put("needCouponCnt", 5)));
        app.logIn();
        openReadingCell();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingDialog));
        app.click(R.id.btn_ok);
        assertTrue(app.waitFor(() -> app.top() instanceof SelectRoleFragment));
        ((GridView) app.top().getView().findViewById(R.id.role_gridView)).performItemClick(null, 0, 0);
        // the day's reward of reading cards, when the test gives any
        if (app.backend.store().object("readingMedia").optInt("readingCard") > 0) {
            assertTrue(app.waitFor(() -> app.top() instanceof MessageDialog));
            app.click(R.id.btn_ok);
        }
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment
                && "Squire".equals(((TextView) app.top().getView().findViewById(R.id.tv_level)).getText().toString())));
        // On the role page, the OK button opens the book rack.
        app.click(R.id.btn_ok);
        // Waiting for more than one item ensures both books have loaded before their order is
        // checked.
        assertTrue(app.waitFor(() -> app.top() instanceof BookRackFragment
                && ((GridView) app.top().getView().findViewById(R.id.book_track_gridView)).getCount() > 1));
        GridView books = app.top().getView().findViewById(R.id.book_track_gridView);
        // The rack keeps the order served: The Dragon at 0, The Castle at 1.
        assertEquals("The Castle", ((BookLevelList.BookItem) books.getItemAtPosition(1)).bookName);
        return (BookRackFragment) app.top();
    }

    /** A question of two options, the first right. */
    private static JSONObject question(String id, String right, String wrong) throws Exception {
        // The right answer's id is always the first option, so option 0 answers correctly and
        // option 1 answers wrongly.
        return new JSONObject().put("questionId", id).put("questionTitle", "Who?").put("rightAnswer", right)
                .put("options", new JSONArray().put(new JSONObject().put("id", right).put("content", "Yes").put("type", 1))
                        .put(new JSONObject().put("id", wrong).put("content", "No").put("type", 1)));
    }

    /** Serves the book's package (its audio and two pages) named, as the app wants, with its digest. */
    private String bookPackage(String name) throws Exception {
        File folder = Files.createTempDirectory("books").toFile();
        File zip = new File(folder, "book.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Three entries named after the book: its sound and two pages. Each entry's content is
            // just its own name.
            for (String entry : new String[]{name + ".mp3", name + "-1.png", name + "-2.png"}) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The zip is renamed to name_digest.zip, with the digest computed from its bytes, so the
        // download task's check passes and it unpacks the package.
        String packed = name + "_" + UrlUtils.getFileDigest(zip.getPath()) + ".zip";
        assertTrue(zip.renameTo(new File(folder, packed)));
        // Serves every file in the folder; the returned URL is what the book's bookBag points to.
        app.backend.serveFiles(folder);
        return app.backend.fileUrl(packed);
    }

    @Test
    public void aBookIsReadAndItsQuestionsAnsweredUntilAllAreRightWhichPassesItForItsAward() throws Exception {
        // 3 cards cover the Dragon's cost of 2.
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        unlockTheFirstBook();
        tapAwayTheGuide();
        // the package unpacked, read out to its end by the reader, then the book's questions: one answered wrong
        View result = readAndAnswer(1, 1);
        // The second page exists in the unpack folder derived from the package URL, which shows
        // the download was checked and unpacked.
        assertTrue(new File(FileUtils2.getUnzipPath(dragonBag), "dragon-2.png").exists());
        assertEquals("很遗憾 没有通过", ((TextView) result.findViewById(R.id.read_result_title)).getText().toString());
        // A failed attempt hides the award area and pays no coins.
        assertEquals(View.INVISIBLE, result.findViewById(R.id.award_layout).getVisibility());
        assertEquals(0, app.pupil.coins);
        // read again, from the package already there: both right pass the book for its award, and name the next
        result.findViewById(R.id.btn_next).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof BookDetailFragment && "The Dragon".equals(
                ((TextView) app.top().getView().findViewById(R.id.book_name)).getText().toString())));
        // Reopening the reader reuses the package already unpacked. The guide is not tapped away
        // this time because it shows only the first time the reader opens.
        app.click(R.id.book_img);
        // Attempt 2 answers both questions right; this is the second request for the questions,
        // which readAndAnswer waits on.
        result = readAndAnswer(2, 0);
        // Each attempt submits its answers once, so two attempts make two submissions.
        assertEquals(2, app.backend.asked("/reading/reading/submit-answers"));
        // After a pass, the result page names the next book, The Castle.
        assertEquals("The Castle", ((TextView) result.findViewById(R.id.next_name)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.award_layout).getVisibility());
        // 5 coins and 10 points are the Dragon's awardCnt and integral, paid once for the pass;
        // the failed attempt added nothing.
        assertEquals(5, app.pupil.coins);
        assertEquals(10, app.pupil.points);
        // the answers, looked at again
        result.findViewById(R.id.question_answer).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingAnalyseFragment2));
        // The review opens at question 1 of 2.
        assertEquals("1/2题", ((TextView) app.top().getView().findViewById(R.id.reading_progress)).getText().toString());
    }

    @Test
    public void aBookOfElevenQuestionsIsAnsweredAndReviewedToItsLast() throws Exception {
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        unlockTheFirstBook();
        // Questions added after unlocking are still served, since the backend reads the store when
        // the reader asks for them.
        JSONArray questions = app.backend.store().list("readingBooks").getJSONObject(0).getJSONArray("questions");
        // Adds q3 to q11, giving 11 questions in total; option 0 is right for each.
        for (int i = 3; i <= 11; i++) {
            questions.put(question("q" + i, "c" + i, "d" + i));
        }
        tapAwayTheGuide();
        // Answers all 11 with option 0, all right.
        View result = readAndAnswer(1, 0, 11);
        result.findViewById(R.id.question_answer).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingAnalyseFragment2));
        View review = app.top().getView();
        // Ten clicks move the review from question 1 to question 11. Each is settled for 600 ms so
        // the page change finishes before the next click.
        for (int i = 1; i < 11; i++) {
            review.findViewById(R.id.btn_next).performClick();
            app.settle(600);
        }
        assertEquals("11/11题", ((TextView) review.findViewById(R.id.reading_progress)).getText().toString());
        assertEquals("第11题", ((TextView) review.findViewById(R.id.reading_title)).getText().toString());
    }

    /**
     * Waits for the book's questions (asked for the time-th time), answers the first right and the
     * second with its option at second, and returns the result page.
     */
    private View readAndAnswer(int time, int second) {
        // Defaults to the two questions that openBookRack seeds for the Dragon.
        return readAndAnswer(time, second, 2);
    }

    /** As above, for a book of count questions, the later ones all answered with their option at second. */
    private View readAndAnswer(int time, int second, int count) {
        // Matching the exact request count tells a first reading from a later one; the scene alone
        // would already be on top.
        assertTrue(app.waitFor(() -> app.top() instanceof PlaySceneFragment
                && app.backend.asked("/reading/booker/get-book-question") == time));
        PlaySceneFragment scene = (PlaySceneFragment) app.top();
        for (int question = 0; question < count; question++) {
            // Each question shows as a child fragment of the play scene, replaced as the pupil
            // answers.
            assertTrue(app.waitFor(() -> child(scene) instanceof ReadingQuestionFragment));
            ViewGroup choices = child(scene).getView().findViewById(R.id.choice_content);
            // Every question seeded here has two options; the wait covers them being added after
            // the fragment appears.
            assertTrue(app.waitFor(() -> choices.getChildCount() == 2));
            // The first question always takes option 0, the right one; later questions take the
            // option at index second.
            choices.getChildAt(question == 0 ? 0 : second).performClick();
            // 800 ms lets the scene move on to the next question, or to the result, before the
            // loop looks again.
            app.settle(800);
        }
        assertTrue(app.waitFor(() -> child(scene) instanceof ReadingResultFragment));
        return child(scene).getView();
    }

    /** The page shown inside the play scene. */
    private static android.support.v4.app.Fragment child(PlaySceneFragment scene) {
        // The last fragment added is the one on show. An empty list gives null, so instanceof
        // checks in waits are simply false until a page appears.
        java.util.List<android.support.v4.app.Fragment> shown = scene.getChildFragmentManager().getFragments();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    private BookDetailFragment openBook(BookRackFragment rack, int position) {
        ((GridView) rack.getView().findViewById(R.id.book_track_gridView)).performItemClick(null, position, position);
        // The detail fragment is on top before its data arrives, so the wait also requires a
        // non-empty book name.
        assertTrue(app.waitFor(() -> app.top() instanceof BookDetailFragment
                && app.top().getView().findViewById(R.id.book_name) != null
                && !((TextView) app.top().getView().findViewById(R.id.book_name)).getText().toString().isEmpty()));
        return (BookDetailFragment) app.top();
    }

    @Test
    public void aLockedBookIsUnlockedWithReadingCards() throws Exception {
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        // Sets the pupil's power value before the rack is opened.
        app.pupil.power = 20;
        BookDetailFragment book = openBook(openBookRack(), 0);
        assertEquals("The Dragon", ((TextView) book.getView().findViewById(R.id.book_name)).getText().toString());
        // The card count shows the 3 cards seeded in the reading media.
        assertEquals("3", ((TextView) book.getView().findViewById(R.id.ticket_text)).getText().toString());
        // the book's level explained: that notice has its own button only
        app.click(R.id.book_level);
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingNoticeDialog));
        assertTrue(app.top().getView().findViewById(R.id.btn_i_know).isShown());
        assertFalse(app.top().getView().findViewById(R.id.btn_ok).isShown());
        assertFalse(app.top().getView().findViewById(R.id.btn_cancel).isShown());
        app.click(R.id.btn_i_know);
        assertTrue(app.waitFor(() -> app.top() == book));
        // Tapping the locked book's image asks to confirm the card cost before anything is sent.
        app.click(R.id.book_img);
        // the cost, confirmed
        assertTrue(app.waitFor(() -> app.top() instanceof MessageDialog));
        app.click(R.id.btn_ok);
        // unlocked: the cards spent, and the book's package asked for (on mobile data, with the pupil's consent)
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingNoticeDialog));
        assertFalse(app.top().getView().findViewById(R.id.btn_i_know).isShown());
        assertEquals(1, app.backend.asked("/reading/reading/unlock-book"));
        // 3 cards held minus the Dragon's needCouponCnt of 2 leaves 1, shown on the detail page
        // without a reload.
        assertEquals("1", ((TextView) book.getView().findViewById(R.id.ticket_text)).getText().toString());
        assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookDearerThanTheCardsHeldLeadsToBuyingCards() throws Exception {
        // load seeds data-file values rather than the pupil's own, so the card count it holds is
        // not the pupil's; the Castle's cost of 5 is then more than the pupil has.
        app.backend.store().load(new JSONObject().put("readingMedia", new JSONObject().put("readingCard", 50))); // a data file's cards are none of the pupil's
        // One card product and one monthly plan; the payment pager shows both, so its count is 2.
        app.backend.store().put("readingProducts", new JSONObject()
                .put("productList", new JSONArray().put(new JSONObject().put("productId", "p1").put("title", "10 cards").put("cardNum", 10)))
                .put("monthCardsList", new JSONArray().put(new JSONObject().put("productId", "m1").put("title", "Monthly"))));
        // Position 1 is The Castle, which costs 5 cards.
        openBook(openBookRack(), 1);
        app.click(R.id.book_img);
        // Short of cards, the tap asks for the plans instead of unlocking.
        assertTrue(app.waitFor(() -> app.backend.asked("/reading/vip-plan") == 1));
        // the cards on sale open by themselves once the plans are in
        assertTrue(app.waitFor(() -> app.top() instanceof PaymentDialog));
        ViewPager plans = app.top().getView().findViewById(R.id.product_viewpager);
        assertEquals(2, plans.getAdapter().getCount());
        // No unlock request is sent while the pupil has too few cards.
        assertEquals(0, app.backend.asked("/reading/reading/unlock-book"));
    }

    @Test
    public void theReadingCentreShowsThePupilsAchievements() throws Exception {
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        app.backend.store().put("readingAchieves", new JSONArray()
                .put(new JSONObject().put("achieveId", 1).put("groupId", 1).put("groupName", "Knight's road").put("name", "First book")
                        .put("roleId", "r1").put("bookNum", 1)));
        // Closing the rack returns to r1's role page, where the achievement icon is.
        openBookRack().finish();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment));
        app.click(R.id.iv_reading_achievement);
        assertTrue(app.waitFor(() -> app.top() instanceof BookCenterFragment && app.backend.asked("/reading/reading/get-achieve-list") == 1));
        app.settle(300);
        // nothing passed yet
        assertEquals("0", ((TextView) app.top().getView().findViewById(R.id.book_center_book_text)).getText().toString());
        ListView groups = app.top().getView().findViewById(R.id.book_read_record_list);
        // One seeded achievement gives one group row, titled with its groupName.
        assertEquals(1, groups.getAdapter().getCount());
        assertEquals("Knight's road", ((TextView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aRestBegunMoreThanFiveMinutesAgoIsOverAndTheBookOpens() throws Exception {
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        BookRackFragment rack = openBookRack();
        // thirty minutes read just now, and a rest begun ten minutes ago whose dialog was closed early
        long now = System.currentTimeMillis() / 1000;
        PrefsUtils.putLong("sp_reading_book_end_time" + AppUtils.getUserName(), now);
        // Thirty minutes of reading recorded, which the test treats as due for a rest.
        PrefsUtils.putLong("sp_reading_book_total_time" + AppUtils.getUserName(), 30 * 60);
        // The rest began 600 seconds ago, past the five minutes it lasts.
        PrefsUtils.putLong("sp_reading_book_eye_time" + AppUtils.getUserName(), now - 10 * 60);
        ((GridView) rack.getView().findViewById(R.id.book_track_gridView)).performItemClick(null, 0, 0);
        // the rest dialog ends the rest at once, and the book then opens
        assertTrue(app.waitFor(() -> PrefsUtils.getLong("sp_reading_book_eye_time" + AppUtils.getUserName(), 0L) == -1
                && app.top() == rack));
        // The total reading time is reset to 0, so the next tap opens the book.
        assertEquals(0, PrefsUtils.getLong("sp_reading_book_total_time" + AppUtils.getUserName(), -1L));
        openBook(rack, 0);
    }

    /** Unlocks the role's first book (the dragon) and opens its reader. */
    private void unlockTheFirstBook() throws Exception {
        app.pupil.power = 20;
        // Must run before openBookRack, so that the Dragon's bookBag is the served package with
        // its digest.
        dragonBag = bookPackage("dragon");
        openBook(openBookRack(), 0);
        // the role page's endless animations, under the book, would keep the main thread's clock running
        ValueAnimator.clearAllAnimations();
        app.click(R.id.book_img);
        assertTrue(app.waitFor(() -> app.top() instanceof MessageDialog));
        app.click(R.id.btn_ok);
        // unlocked; the package downloaded (on mobile data, with the pupil's consent), the reader opens
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingNoticeDialog));
        // Accepting the mobile data notice starts the download. The reader then opens once the
        // package is in and unpacked.
        app.click(R.id.btn_ok);
    }

    /** Taps away the reader's guide, shown over its paused sound the first time the reader opens. */
    private void tapAwayTheGuide() {
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        // The guide is added to the activity's content view above the fragments, so it appears as
        // an extra child.
        assertTrue(app.waitFor(() -> app.top() instanceof BookReaderFragment && content.getChildCount() > 1));
        // The guide is the content view's last child.
        View guide = content.getChildAt(content.getChildCount() - 1);
        // A full down-then-up tap at (1, 1) dismisses it; the wait then checks that it was removed
        // from its parent.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(app.waitFor(() -> guide.getParent() == null));
    }

    /** The reader's icon pauses the book's sound and plays it on; leaving the reader pauses it. */
    @Test
    public void theReadersIconPausesItsSoundAndLeavingTheReaderPausesIt() throws Exception {
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        // the book's sound lasts a minute, and plays on past the reader's refreshes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        unlockTheFirstBook();
        tapAwayTheGuide();
        // Two seconds let the reader start its sound before the listener is attached.
        app.settle(2000);
        List<Integer> states = new ArrayList<>();
        ((PlayerService) app.activity.getSystemService("player_bus")).getListeners().addStateListener((request, state) -> states.add(state));
        app.click(R.id.read_play_icon);
        // Each wait compares the whole list, which proves that exactly one state change followed
        // each action.
        assertTrue(app.waitFor(() -> states.equals(List.of(ServiceBusImpl.STATE_PAUSED))));
        app.click(R.id.read_play_icon);
        assertTrue(app.waitFor(() -> states.equals(List.of(ServiceBusImpl.STATE_PAUSED, ServiceBusImpl.STATE_PLAYING))));
        ((BookReaderFragment) app.top()).finish();
        assertTrue(app.waitFor(() -> states.equals(List.of(ServiceBusImpl.STATE_PAUSED, ServiceBusImpl.STATE_PLAYING, ServiceBusImpl.STATE_PAUSED))));
    }

    /** Unlocks the role's first book, reads it, answers its questions right and goes back to the role's page. */
    private void passTheFirstBook() throws Exception {
        unlockTheFirstBook();
        tapAwayTheGuide();
        // Both questions are answered right on the first reading, so the book is passed and its
        // award paid.
        readAndAnswer(1, 0);
        // Closes fragments one at a time, settling 300 ms after each, until r1's role page is back
        // on top.
        while (!(app.top() instanceof ReadingRoleInfoFragment)) {
            ((com.solsabex.framework.app.fragment.BaseFragment) app.top()).finish();
            app.settle(300);
        }
    }

    @Test
    public void aRoleWhoseLevelsBooksArePassedLevelsUpForItsCoins() throws Exception {
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        JSONArray levels = app.backend.store().list("readingRoles").getJSONObject(0).getJSONArray("levels");
        // With bookCnt 1 the Dragon alone completes Squire, so the role is due to level up once it
        // is passed.
        levels.getJSONObject(0).put("bookCnt", 1);
        // The next level, "Knight", pays 10 coins on upgrade.
        levels.put(new JSONObject().put("levelName", "Knight").put("coin", 10));
        passTheFirstBook();
        // the day's reading cards were offered once: back on the role page, they are not offered again
        assertEquals(TimeFormatUtils.formatDay(System.currentTimeMillis()),
                TimeFormatUtils.formatDay(PrefsUtils.getLong("reading_reward_dialog_time" + AppUtils.getUserName(), 0L)));
        // The role page's OK button switches to the upgrade label once the level's books are
        // passed.
        assertTrue(app.waitFor(() -> "角色进阶".equals(((TextView) app.top().getView().findViewById(R.id.btn_ok)).getText().toString())));
        // the level list shows its rows while the upgrade is due (the book's pages were set on the main thread, which
        // still lays the window out), and leaves it due
        app.click(R.id.rl_middle);
        // Counting laid-out children, not adapter items, proves that the rows were actually drawn.
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingUpgradeFragment
                && ((ListView) app.top().getView().findViewById(R.id.lv_item)).getChildCount() == 2));
        ((com.solsabex.framework.app.fragment.BaseFragment) app.top()).finish();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment));
        // The OK button now performs the upgrade and shows the success dialog with the new level.
        app.click(R.id.btn_ok);
        assertTrue(app.waitFor(() -> app.top() instanceof UpgradeSuccessDialog));
        assertEquals("Knight", ((TextView) app.top().getView().findViewById(R.id.tv_level)).getText().toString());
        // Back dismisses the success dialog, and the coin reward dialog follows.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.waitFor(() -> app.top() instanceof CoinRewardDialog));
        assertEquals("金币+10", ((TextView) app.top().getView().findViewById(R.id.tv_coin_reward)).getText().toString());
        // 15 coins: 5 from the Dragon's award plus the Knight level's 10.
        assertEquals(15, app.pupil.coins);
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The role page now shows "Knight", and its button is back to entering the rack.
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment
                && "Knight".equals(((TextView) app.top().getView().findViewById(R.id.tv_level)).getText().toString())
                && "进入书架".equals(((TextView) app.top().getView().findViewById(R.id.btn_ok)).getText().toString())));
    }

    @Test
    public void theReadingRecordListsTheBookPassed() throws Exception {
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        passTheFirstBook();
        app.click(R.id.iv_reading_achievement);
        assertTrue(app.waitFor(() -> app.top() instanceof BookCenterFragment && app.backend.asked("/reading/reading/get-achieve-list") == 1));
        app.settle(300);
        // One passed book, the Dragon, counts as 1.
        assertEquals("1", ((TextView) app.top().getView().findViewById(R.id.book_center_book_text)).getText().toString());
        app.click(R.id.book_center_record);
        // Opening the record asks for the reading centre once, and the list shows the Dragon's
        // entry.
        assertTrue(app.waitFor(() -> app.top() instanceof BookCenterRecordFragment && app.backend.asked("/reading/reading/get-reading-center") == 1));
        app.settle(300);
        ListView records = app.top().getView().findViewById(R.id.book_read_record_list);
        assertEquals(1, records.getAdapter().getCount());
        assertEquals("The Dragon", ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.book_center_title)).getText().toString());
    }

    @Test
    public void anAchievementReachedByPassingTheRolesBookGivesItsPrize() throws Exception {
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        app.backend.store().put("readingAchieves", new JSONArray()
                .put(new JSONObject().put("achieveId", 1).put("groupId", 1).put("groupName", "Knight's road").put("name", "First book")
                        .put("roleId", "r1").put("bookNum", 1).put("prizeType", "coin").put("prizeNum", 8)));
        passTheFirstBook();
        // Only the book's award of 5 has been paid; the achievement prize is not paid until
        // claimed.
        assertEquals(5, app.pupil.coins);
        app.click(R.id.iv_reading_achievement);
        assertTrue(app.waitFor(() -> app.top() instanceof BookCenterFragment && app.backend.asked("/reading/reading/get-achieve-list") == 1));
        app.settle(300);
        ListView groups = app.top().getView().findViewById(R.id.book_read_record_list);
        // Each group row holds a grid of its achievements; the first card is "First book".
        GridView cards = groups.getAdapter().getView(0, null, groups).findViewById(R.id.grid_layout);
        cards.performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> app.top() instanceof AchievementDetailFragment
                && app.backend.asked("/reading/reading/get-achieve-info") == 1));
        app.settle(300);
        View detail = app.top().getView();
        // The achievement is reached by the one passed r1 book, so its prize button is enabled.
        assertTrue(detail.findViewById(R.id.achieve_get_prize_btn).isEnabled());
        assertEquals("First book", ((TextView) detail.findViewById(R.id.achieve_name)).getText().toString());
        app.click(R.id.achieve_get_prize_btn);
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRewardDialog));
        assertEquals("金币 +8", ((TextView) app.top().getView().findViewById(R.id.tv_prize_type)).getText().toString());
        // Claiming adds the prize of 8 to the book's 5 coins, making 13.
        assertEquals(13, app.pupil.coins);
        // taken: the button says so
        assertEquals("已领取", ((TextView) detail.findViewById(R.id.achieve_get_prize_btn)).getText().toString());
    }

    @Test
    public void aPupilInTheReadingGroupReceivesItsReadingCardsOnce() throws Exception {
        // load puts the pupil in the group as data-file values, which make them no member; the
        // first visit therefore shows no card button.
        app.backend.store().load(new JSONObject().put("readingGroup", new JSONObject() // a data file's members receive no cards
                .put("members", new JSONArray().put(app.pupil.loginName)).put("cards", 5)));
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        openBookRack().finish();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment));
        app.click(R.id.iv_reading_teacher);
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingGroupInfoFragment && app.backend.asked("/reading/reading/get-award-info") == 1));
        app.settle(300);
        assertEquals(View.GONE, app.top().getView().findViewById(R.id.tv_reading_group_receive_cards).getVisibility());
        ((ReadingGroupInfoFragment) app.top()).finish();
        // Adding the pupil to the live store makes them a real member from the next request on.
        app.backend.store().object("readingGroup").put("members", new JSONArray().put(app.pupil.loginName));
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment));
        app.click(R.id.iv_reading_teacher);
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingGroupInfoFragment && app.backend.asked("/reading/reading/get-award-info") == 2));
        app.settle(300);
        View group = app.top().getView();
        // the super members' award: not this pupil's
        assertTrue(!group.findViewById(R.id.tv_reading_group_reward_receive).isEnabled());
        assertEquals(View.VISIBLE, group.findViewById(R.id.tv_reading_group_receive_cards).getVisibility());
        // Claiming the group's 5 cards changes the button's text in place, without a reload.
        app.click(R.id.tv_reading_group_receive_cards);
        assertTrue(app.waitFor(() -> "已领取阅读卡".equals(((TextView) group.findViewById(R.id.tv_reading_group_receive_cards)).getText().toString())));
        ((ReadingGroupInfoFragment) app.top()).finish();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment));
        app.click(R.id.iv_reading_teacher);
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingGroupInfoFragment && app.backend.asked("/reading/reading/get-award-info") == 3));
        app.settle(300);
        // On the third visit the cards have already been taken, so the claim button is hidden
        // again.
        assertEquals(View.GONE, app.top().getView().findViewById(R.id.tv_reading_group_receive_cards).getVisibility());
        ((ReadingGroupInfoFragment) app.top()).finish();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment));
        app.click(R.id.btn_ok);
        assertTrue(app.waitFor(() -> app.top() instanceof BookRackFragment
                && ((GridView) app.top().getView().findViewById(R.id.book_track_gridView)).getCount() > 1));
        // The Dragon's detail shows 8 cards: the 3 from the reading media plus the group's 5.
        assertEquals("8", ((TextView) openBook((BookRackFragment) app.top(), 0).getView().findViewById(R.id.ticket_text)).getText().toString());
    }

    @Test
    public void theRankListsThePupilAmongTheClass() throws Exception {
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        openBookRack().finish();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment));
        app.click(R.id.iv_reading_rank);
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRankFragment && app.backend.asked("/reading/reading/get-rank-page") > 0));
        app.settle(500);
        // The rank holds its pages as child fragments; the first is the class list.
        View page = app.top().getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("1", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The pupil is the only one listed, at rank "1".
        assertEquals(1, ((ListView) page.findViewById(R.id.rank_list)).getAdapter().getCount());
    }

    @Test
    public void aRankThatFailsToLoadSaysSoAndItsRetryLoadsIt() throws Exception {
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        // Keeps the real handler so it can be put back before the retry.
        backend.BackendServer.Route rank = app.backend.route("/reading/reading/get-rank-page");
        // Every rank request fails with a server message until the handler is restored.
        app.backend.on("/reading/reading/get-rank-page", r -> backend.BackendServer.failure("服务器繁忙"));
        openBookRack().finish();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment));
        app.click(R.id.iv_reading_rank);
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRankFragment && app.backend.asked("/reading/reading/get-rank-page") > 0));
        app.settle(500);
        ReadingRankFragment2 page = (ReadingRankFragment2) app.top().getChildFragmentManager().getFragments().get(0);
        // The failed page shows its empty view instead of the list.
        assertTrue(page.getEmptyView().isShown());
        app.backend.on("/reading/reading/get-rank-page", rank);
        // The retry control is found by its text inside the empty view; with the handler restored,
        // the retry loads the one-row list.
        com.cyvorio.rc.modules.homework.HomeworkTest.withText(page.getEmptyView(), "重试").performClick();
        assertTrue(app.waitFor(() -> ((ListView) page.getView().findViewById(R.id.rank_list)).getAdapter().getCount() == 1));
        assertFalse(page.getEmptyView().isShown());
    }

    @Test
    public void aPupilTappedInTheRankShowsTheirReadingCard() throws Exception {
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        openBookRack().finish();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment));
        app.click(R.id.iv_reading_rank);
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRankFragment && app.backend.asked("/reading/reading/get-rank-page") > 0));
        app.settle(500);
        ListView rank = app.top().getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.rank_list);
        // Tapping the pupil's own row asks once for that pupil's achievements and opens their
        // card.
        rank.performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingUserDetailFragment
                && app.backend.asked("/reading/reading/get-student-achieve-info") == 1));
        app.settle(300);
        View card = app.top().getView();
        assertEquals("Pupil", ((TextView) card.findViewById(R.id.user_name)).getText().toString());
        assertEquals("0", ((TextView) card.findViewById(R.id.read_book_count)).getText().toString());
        // The card pages through both seeded roles.
        assertEquals(2, ((ViewPager) card.findViewById(R.id.role_view_pager)).getAdapter().getCount());
    }

    @Test
    public void theRolesLevelsArePreviewedWithTheirAwards() throws Exception {
        app.backend.store().put("readingMedia", new JSONObject().put("readingCard", 3));
        // put returns the levels array, so getJSONObject(0) then sets awardCnt 5 on "Squire", the
        // first level, while "Knight" is appended second with 10.
        app.backend.store().list("readingRoles").getJSONObject(0).getJSONArray("levels")
                .put(new JSONObject().put("levelName", "Knight").put("bookCnt", 4).put("awardCnt", 10))
                .getJSONObject(0).put("awardCnt", 5);
        openBookRack().finish();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment));
        app.click(R.id.rl_middle);
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingUpgradeFragment && app.backend.asked("/reading/reading/get-upgrade-introduce") == 1));
        app.settle(300);
        ListView levels = app.top().getView().findViewById(R.id.lv_item);
        assertEquals(2, levels.getAdapter().getCount());
        View first = levels.getAdapter().getView(0, null, levels);
        assertEquals("Squire", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // The row's level field shows the Squire level's awardCnt of 5.
        assertEquals("5", ((TextView) first.findViewById(R.id.tv_level)).getText().toString());
        assertEquals("Knight", ((TextView) levels.getAdapter().getView(1, null, levels).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theReadingNotificationOpensTheRoleChoice() throws Exception {
        app.logIn();
        app.settle(1500); // the main page replays its launch intent a second after it is made; the push comes later
        com.cyvorio.rc.base.database.model.BaseBean push = new com.cyvorio.rc.base.database.model.BaseBean();
        // The push's type alone selects the screen that opens; here it is the reading role choice.
        push.type = 41;
        // what a notification does: the activity (single task) gets a new intent with the push
        java.lang.reflect.Method onNewIntent = android.app.Activity.class.getDeclaredMethod("onNewIntent", android.content.Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(app.activity, new android.content.Intent(app.activity, com.cyvorio.rc.MainActivity.class).putExtra("pushInfo", push));
        // The notification opens the same first-time dialog as the reading cell, then the picker
        // with both roles.
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingDialog));
        app.click(R.id.btn_ok);
        assertTrue(app.waitFor(() -> app.top() instanceof SelectRoleFragment
                && ((GridView) app.top().getView().findViewById(R.id.role_gridView)).getCount() == 2));
    }

    /** A swipe across the open role picker turns its pages and chooses no role: the picker stays open. */
    @Test
    public void aSwipeAcrossTheRolePickerChoosesNoRole() throws Exception {
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 5).put("group", "a").put("name", "阅读"))));
        app.logIn();
        // Position 0 is r1, so the cell opens the Squire page.
        PrefsUtils.putInt("sp_current_role_position" + AppUtils.getUserName(), 0);
        openReadingCell();
        assertTrue(app.waitFor(() -> app.top() instanceof ReadingRoleInfoFragment
                && "Squire".equals(((TextView) app.top().getView().findViewById(R.id.tv_level)).getText().toString())));
        app.settle(500);
        // Opens the role picker on the role page; the extra settles let its pages lay out before
        // they are touched.
        app.click(R.id.ll_select_role);
        app.settle(500);
        View picker = app.top().getView().findViewById(R.id.viewPager);
        // The picker's first child holds one RoleIconView per role, so the loop finds r1's icon by
        // its role id.
        ViewGroup pages = (ViewGroup) ((ViewGroup) picker).getChildAt(0);
        View role = pages.getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if ("r1".equals(((RoleIconView) pages.getChildAt(i)).role.roleId)) {
                role = pages.getChildAt(i);
            }
        }
        int[] at = new int[2];
        role.getLocationOnScreen(at);
        // The swipe starts at the centre of r1's icon.
        float x = at[0] + role.getWidth() / 2f;
        float y = at[1] + role.getHeight() / 2f;
        // Each step is a tenth of the icon's width; five steps move the finger half a width to the
        // left.
        float step = role.getWidth() / 10f;
        // Events share one down time, with move times 20 ms apart, so they read as a single
        // gesture.
        long t = android.os.SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        // Lifting away from the start point makes it a swipe, not a tap, so no role is chosen.
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x - 5 * step, y, 0));
        app.settle(500);
        android.widget.ImageView selector = app.top().getView().findViewById(R.id.iv_select_role_icon);
        // The selector icon still shows the drawable it has while the picker is open, so the
        // picker stayed open.
        assertEquals(R.drawable.picture_book_select_roles2, org.robolectric.Shadows.shadowOf(selector.getDrawable()).getCreatedFromResId());
    }
}
