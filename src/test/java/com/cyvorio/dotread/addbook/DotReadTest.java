/*
 * Drives the whole app, through AppRun and its fake backend, from the homework tab's reading panel
 * into the dot-read shelf, the add-book page and an opened textbook. giveTheBooks serves one page
 * image and one sound file from a temporary folder, stores one book of two pages with one hot area
 * each, and sets the preference that shows dot-read. stop tears the app down and clears what would
 * outlive the test. Helpers open the shelf, add the first book through the publisher popup and
 * open the book, each waiting on the app's state with app.waitFor. The tests then check the shelf,
 * adding, removal, books of the reader SDK, hot areas, reader settings and the catalogue.
 */
package com.cyvorio.dotread.addbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.dotread.setting.CategaryDialog;
import com.cyvorio.dotread.setting.ReadSettingDialog;
import com.cyvorio.rc.student.pk.R;

import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Dot-read from the homework tab's reading panel: the shelf, adding a textbook, reading its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DotReadTest {

    /**
     * A fresh folder per test, deleted by JUnit afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private AppRun app;

    @Before
    public void giveTheBooks() throws Exception {
        // A new app run per test; stop() ends it.
        app = new AppRun();
        // the page's sound lasts a minute: a tapped area's translation stays while it plays
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        File files = tmp.newFolder();
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", new File(files, "page.png"));
        // 64 zero bytes named as the sound; the sound's length comes from the media info set
        // above, not from this file.
        Files.write(new File(files, "page.mp3").toPath(), new byte[64]);
        app.backend.serveFiles(files);
        JSONArray pages = new JSONArray();
        // Two pages, Lesson 1 and Lesson 2 of Unit 1, each with one hot area bounded by 0.1 to 0.5
        // across and 0.1 to 0.3 down, with sound from 0 to 1 and the translation Hello.
        for (int page = 1; page <= 2; page++) {
            pages.put(new JSONObject().put("page", page).put("unit", "Unit 1").put("title", "Lesson " + page)
                    .put("page_url", app.backend.fileUrl("page.png")).put("mp3_url", app.backend.fileUrl("page.mp3")).put("pageDetail", new JSONArray().put(new JSONObject()
                            .put("track_index", 0).put("track_left", 0.1).put("track_top", 0.1).put("track_right", 0.5)
                            .put("track_bottom", 0.3).put("audio_start", 0).put("audio_end", 1)
                            .put("track_translate", "Hello"))));
        }
        // The only book in the store: id b1, of grade_id 1 and publisher_id 7, carrying the pages
        // above.
        app.backend.store().put("dotreadBooks", new JSONArray()
                .put(new JSONObject().put("book_id", "b1").put("book_name", "English 1A").put("subject", "English")
                        .put("grade_id", 1).put("grade", "一年级上").put("publisher_id", 7).put("publisher", "PEP")
                        .put("pages", pages)));
        // the main page's online config turns this on (showDotRead)
        PrefsUtils.putBoolean("isShowDotReading", true);
    }

    @After
    public void stop() {
        app.stop();
        // the pages' endless animations would run on into the next tests
        ValueAnimator.clearAllAnimations();
        // as a new process: the lists latch that they saw a book of the reader SDK
        com.cyvorio.dotread.model2.ShelfResponse.hasSdkBook = false;
        com.cyvorio.dotread.model2.BookListResponse.hasSdkBook = false;
    }

    private MyDotReadBookFragment openShelf() {
        // Signs the pupil in before the homework tab's panel is clicked.
        app.logIn();
        return shelf();
    }

    /** Opens the shelf from the signed-in pupil's homework tab. */
    private MyDotReadBookFragment shelf() {
        app.activity.findViewById(R.id.homework_header_reading_panel).performClick();
        // Waits until the shelf is on top and has asked for its books at least once; settle(300)
        // then lets that answer be shown.
        assertTrue(app.waitFor(() -> app.top() instanceof MyDotReadBookFragment && app.backend.asked("/dotread/shelf/get-books") > 0));
        app.settle(300);
        return (MyDotReadBookFragment) app.top();
    }

    /** Picks the first publisher of the grade list in the add page's popup and adds the first book. */
    private AddBookFragment addFirstBook() throws Exception {
        // The popup field is set once the add page has built it; until then popup() returns null.
        assertTrue(app.waitFor(() -> app.top() instanceof AddBookFragment && popup((AddBookFragment) app.top()) != null));
        AddBookFragment add = (AddBookFragment) app.top();
        ListView publishers = popup(add).getContentView().findViewById(R.id.lv_publisher);
        // Position 0 is the first publisher of the grade the popup opens on.
        publishers.performItemClick(null, 0, 0);
        GridView books = add.getView().findViewById(R.id.gv);
        assertTrue(app.waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 1));
        // getView with no recycled view builds a fresh item from the adapter, whose add button is
        // then pressed.
        View item = books.getAdapter().getView(0, null, books);
        item.findViewById(R.id.ll_add).performClick();
        assertTrue(app.waitFor(() -> app.backend.asked("/dotread/shelf/add-book") > 0));
        // settle(500) after the add request lets its answer and the toast come through.
        app.settle(500);
        return add;
    }

    private static PopupWindow popup(AddBookFragment page) {
        try {
            // Reads the private publisherPopup field by reflection, so renaming that field breaks
            // these tests; a reflection failure becomes an AssertionError.
            Field field = AddBookFragment.class.getDeclaredField("publisherPopup");
            field.setAccessible(true);
            return (PopupWindow) field.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTextbookAddedByGradeAndPublisherStandsOnTheShelf() throws Exception {
        MyDotReadBookFragment shelf = openShelf();
        // A new pupil's shelf shows the empty view before any book is added.
        assertEquals(View.VISIBLE, shelf.getView().findViewById(R.id.ll_empty).getVisibility());
        app.click(R.id.ll_empty_add);
        AddBookFragment add = addFirstBook();
        assertEquals("添加课本成功", ShadowToast.getTextOfLatestToast());
        // The add page's title joins the grade and publisher of the stored book with a middle dot.
        assertEquals("一年级上 · PEP", ((TextView) add.getView().findViewById(R.id.tv_add_book_title)).getText().toString());
        // a book on the shelf can't be added again
        GridView books = add.getView().findViewById(R.id.gv);
        assertEquals("已添加", ((TextView) books.getAdapter().getView(0, null, books).findViewById(R.id.tv_add)).getText().toString());
        // a book that is not free is not shown bought
        assertEquals(View.GONE, books.getAdapter().getView(0, null, books).findViewById(R.id.iv_has_purchased).getVisibility());

        add.finish();
        // finish() returns to the same shelf instance opened before.
        assertTrue(app.waitFor(() -> app.top() == shelf));
        GridView grid = shelf.getView().findViewById(R.id.gv);
        // the book and the add tile
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, shelf.getView().findViewById(R.id.ll_empty).getVisibility());
        assertFalse(shelf.getView().findViewById(R.id.ll_empty_add).isShown());
        // a book with no days left to show shows no count of days
        assertFalse(grid.getChildAt(0).findViewById(R.id.tv_version_last_time).isShown());
    }


    /** The add page lists each grade up to the textbooks' highest: one without textbooks, picked, shows none. */
    @Test
    public void aGradeWithNoTextbooksPickedShowsNone() throws Exception {
        // The book moves to grade_id 3, so the grade list runs to three entries. Position 2 below
        // is that grade; position 1 is grade 2, which has no book, so its publisher list is empty.
        app.backend.store().list("dotreadBooks").getJSONObject(0).put("grade_id", 3).put("grade", "二年级上");
        openShelf();
        app.click(R.id.ll_empty_add);
        assertTrue(app.waitFor(() -> app.top() instanceof AddBookFragment && popup((AddBookFragment) app.top()) != null));
        AddBookFragment add = (AddBookFragment) app.top();
        PopupWindow first = popup(add);
        ((ListView) first.getContentView().findViewById(R.id.lv_grade)).performItemClick(null, 2, 2);
        ((ListView) first.getContentView().findViewById(R.id.lv_publisher)).performItemClick(null, 0, 0);
        // Waits until the page title names the picked grade and its first publisher.
        assertTrue(app.waitFor(() -> "二年级上 · PEP".equals(((TextView) add.getView().findViewById(R.id.tv_add_book_title)).getText().toString())));
        // the popup opened again on the grade picked, another grade picked there
        app.click(R.id.ll_add_book_title);
        // Opening the title again builds a new popup instance, told apart from the first by
        // identity.
        assertTrue(app.waitFor(() -> popup(add) != first && popup(add).isShowing()));
        ((ListView) popup(add).getContentView().findViewById(R.id.lv_grade)).performItemClick(null, 1, 1);
        assertEquals(0, ((ListView) popup(add).getContentView().findViewById(R.id.lv_publisher)).getAdapter().getCount());
    }

    @Test
    public void aTextbookRemovedInTheShelfsEditModeLeavesTheShelf() throws Exception {
        MyDotReadBookFragment shelf = openShelf();
        app.click(R.id.ll_empty_add);
        addFirstBook().finish();
        // the shelf asks its books again once shown: edit mode marks the books of that answer
        assertTrue(app.waitFor(() -> app.top() == shelf && !shelf.isLoading()));
        // v_edit turns on edit mode, in which each book item offers a remove button.
        app.click(R.id.v_edit);
        GridView grid = shelf.getView().findViewById(R.id.gv);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_remove).performClick();
        // Removing asks for confirmation in a dialog first.
        assertTrue(app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // Expects exactly one remove request, and the shelf's empty view back.
        assertTrue(app.waitFor(() -> app.backend.asked("/dotread/shelf/remove-book") == 1
                && shelf.getView().findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(grid.isShown());
    }

    /** Gives the English textbook of the reader SDK, of grade, as the one book to add. */
    private void sdkBook(String grade) throws Exception {
        // An SDK book carries is_sdk_book 1 and product fields; the grade string is the caller's,
        // and the two tests using it differ only there.
        app.backend.store().put("dotreadBooks", new JSONArray().put(new JSONObject().put("book_id", "rj-en-11").put("book_name", "英语 一年级上册")
                .put("grade_id", 1).put("grade", grade).put("publisher_id", 8).put("publisher", "RJ").put("is_sdk_book", 1)
                .put("productId", "sdk1").put("title", "英语 一年级上册").put("subTitle", "全册").put("originPrice", "20").put("bookId", "rj-en-11")));
    }

    @Test
    public void aTextbookOfTheReaderSdkOpensInItsReaderNotBought() throws Exception {
        sdkBook("一年级上册");
        MyDotReadBookFragment shelf = openShelf();
        app.click(R.id.ll_empty_add);
        addFirstBook().finish();
        assertTrue(app.waitFor(() -> app.top() == shelf));
        GridView grid = shelf.getView().findViewById(R.id.gv);
        assertTrue(app.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        // Clicking the SDK book starts the reader SDK's activity instead of opening a page in this
        // app.
        grid.performItemClick(null, 0, 0);
        android.content.Intent reader = org.robolectric.Shadows.shadowOf(app.activity).getNextStartedActivity();
        assertEquals(com.rjsz.booksdk.BookReaderActivity.class.getName(), reader.getComponent().getClassName());
        // EXTRA_TRIAL true means the book opens as a trial, since it has not been bought.
        assertTrue(reader.getBooleanExtra(com.rjsz.booksdk.BookReaderActivity.EXTRA_TRIAL, false));
    }

    /** A textbook of the reader SDK whose grade has no section in the SDK's catalogue is added and shelved, and a tap opens nothing but says so. */
    @Test
    public void aTextbookOfTheReaderSdkOfAGradeItsCatalogueLacksIsShelvedButDoesNotOpen() throws Exception {
        sdkBook("一年级上");
        MyDotReadBookFragment shelf = openShelf();
        app.click(R.id.ll_empty_add);
        AddBookFragment add = addFirstBook();
        assertEquals("添加课本成功", ShadowToast.getTextOfLatestToast());
        add.finish();
        assertTrue(app.waitFor(() -> app.top() == shelf));
        GridView grid = shelf.getView().findViewById(R.id.gv);
        assertTrue(app.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        // The shelf's loading view is hidden again after the load.
        assertEquals(View.GONE, shelf.getLoadingView().getVisibility());
        grid.performItemClick(null, 0, 0);
        // No activity is started; a load-failure toast is shown instead.
        assertEquals(null, org.robolectric.Shadows.shadowOf(app.activity).getNextStartedActivity());
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    /** Adds the textbook, opens it from the shelf and waits for its first page's hot area. */
    private DotReadFragment openTheBook() throws Exception {
        MyDotReadBookFragment shelf = openShelf();
        app.click(R.id.ll_empty_add);
        addFirstBook().finish();
        assertTrue(app.waitFor(() -> app.top() == shelf));
        GridView grid = shelf.getView().findViewById(R.id.gv);
        grid.performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> app.top() instanceof DotReadFragment));
        DotReadFragment book = (DotReadFragment) app.top();
        // Waits for the pager's first page fragment and for its hot-area layer to hold exactly one
        // child, the hot area.
        assertTrue(app.waitFor(() -> book.getChildFragmentManager().getFragments().size() > 0
                && page(book).getChildCount() == 1));
        return book;
    }

    /** The hot areas' layer of the book's first page. */
    private static ViewGroup page(DotReadFragment book) {
        View first = book.getChildFragmentManager().getFragments().get(0).getView();
        // Returns null while the first page's view has not been created yet.
        return first == null ? null : (ViewGroup) first.findViewById(R.id.prl_dot_read);
    }

    @Test
    public void aTappedHotAreaOfTheOpenedTextbookShowsItsTranslation() throws Exception {
        ViewGroup page = page(openTheBook());
        page.getChildAt(0).findViewById(R.id.v_hot_area).performClick();
        // The translation is added as a second child of the layer, after the hot area.
        assertTrue(app.waitFor(() -> page.getChildCount() == 2));
        assertEquals("Hello", ((TextView) page.getChildAt(1)).getText().toString());
    }

    @Test
    public void withTheTranslationTurnedOffATappedAreaShowsNone() throws Exception {
        ViewGroup page = page(openTheBook());
        app.click(R.id.iv_dot_read_setting);
        assertTrue(app.waitFor(() -> app.top() instanceof ReadSettingDialog));
        // iv_show_translate turns translation off, and ll_close closes the settings dialog.
        app.click(R.id.iv_show_translate);
        app.click(R.id.ll_close);
        assertTrue(app.waitFor(() -> app.top() instanceof DotReadFragment));
        page.getChildAt(0).findViewById(R.id.v_hot_area).performClick();
        // settle(1500) gives any translation time to appear before the layer is checked to hold
        // only the hot area.
        app.settle(1500);
        assertEquals(1, page.getChildCount());
    }

    @Test
    public void withTheHotAreasTurnedOffThePagesAreasLoseTheirFrames() throws Exception {
        ViewGroup page = page(openTheBook());
        View area = page.getChildAt(0).findViewById(R.id.v_hot_area);
        // Hot areas are framed by a background while the setting is on.
        assertTrue(area.getBackground() != null);
        app.click(R.id.iv_dot_read_setting);
        assertTrue(app.waitFor(() -> app.top() instanceof ReadSettingDialog));
        // Turning hot areas off takes the background from the view already shown, without
        // reopening the page.
        app.click(R.id.iv_show_hot_area);
        app.click(R.id.ll_close);
        assertTrue(app.waitFor(() -> app.top() instanceof DotReadFragment));
        assertEquals(null, area.getBackground());
    }

    @Test
    public void theCatalogueTurnsToTheChosenLesson() throws Exception {
        DotReadFragment book = openTheBook();
        app.click(R.id.iv_dot_read_catagory);
        assertTrue(app.waitFor(() -> app.top() instanceof CategaryDialog));
        ExpandableListView lessons = app.top().getView().findViewById(R.id.elv);
        // Builds the view for group 0, child 1 of the catalogue: Lesson 2 of Unit 1.
        View second = lessons.getExpandableListAdapter().getChildView(0, 1, true, null, lessons);
        assertEquals("Lesson 2", ((TextView) second.findViewById(R.id.tv_chapter_title)).getText().toString());
        second.performClick();
        assertTrue(app.waitFor(() -> app.top() == book));
        // Item 1 of the pager is the second page.
        assertEquals(1, ((ViewPager) book.getView().findViewById(R.id.vp_dotread)).getCurrentItem());
        // no start position being chosen: its prompt and close are not shown
        assertFalse(book.getView().findViewById(R.id.v_select_close).isShown());
    }
}
