/*
 * Runs the cartoon screens reached from the home banner. Setup puts one cell and one banner entry
 * into the home data. openCartoons loads a list of two cartoons, logs in, clicks the banner and
 * waits for CartoonFragment and its list request. One test exchanges cards for a cartoon,
 * downloads its package from a temporary folder the backend serves, and opens the reader. The
 * other test shows that too few cards lead to the not-enough dialog, with no exchange request
 * sent. The After method also clears animations so that none outlives its test.
 */
package com.cyvorio.rc.modules.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.cartoon.dialog.CartoonBuyDialog;
import com.cyvorio.rc.modules.cartoon.dialog.CartoonNotEnoughCardDialog;
import com.cyvorio.rc.student.pk.R;

import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Cartoons from the level map's banner: the list, exchanging one for cards, reading it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CartoonTest {

    private AppRun app;

    @Rule public TemporaryFolder files = new TemporaryFolder();

    @Before
    public void giveTheCartoons() throws Exception {
        app = new AppRun();
        // The single banner entry is what openCartoons clicks to reach the cartoons.
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 5).put("group", "a").put("name", "阅读")))
                .put("picList", new JSONArray().put(new JSONObject().put("pic", "").put("type", 1))));
    }

    @After
    public void stop() {
        app.stop();
        // the pages' endless animations would run on into the next tests
        ValueAnimator.clearAllAnimations();
    }

    /** The cartoon package: the header ('y', layout 1, type 1, 'z', version, a byte, 'c') and a zip of its pages. */
    private String cartoonPackage(int pages) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Each page is a 10 by 10 PNG named cartoon_1.png, cartoon_2.png, and so on.
            for (int i = 1; i <= pages; i++) {
                out.putNextEntry(new ZipEntry("cartoon_" + i + ".png"));
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(files.getRoot(), "space1.bin")))) {
            // Read as the header's fields, these bytes give layout 1 (bytes 0 and 1), type 1 and
            // version 1 (bytes 0 and 1). It is the same 9-byte layout that CartoonFileUtilsTest
            // writes with DataOutputStream.
            out.write(new byte[]{'y', 0, 1, 1, 'z', 0, 1, 0, 'c'});
            out.write(zip.toByteArray());
        }
        // The package is written before the folder is served, and its URL goes into the first
        // cartoon's filePath.
        app.backend.serveFiles(files.getRoot());
        return app.backend.fileUrl("space1.bin");
    }

    /** Opens the cartoons, of which a data file gives the list (and 9 cards, which are none of the pupil's) and the test the pupil's cards. */
    private CartoonFragment openCartoons(int cards) throws Exception {
        // Cartoon c1 costs 2 cards and has a two-page package. Cartoon c2 costs 5 cards and has no
        // filePath.
        app.backend.store().load(new JSONObject().put("cartoon", new JSONObject().put("cardCount", 9).put("cartoonList", new JSONArray()
                .put(new JSONObject().put("cartoonId", "c1").put("title", "Space").put("episodeName", "Episode 1").put("priceCard", 2)
                        .put("filePath", cartoonPackage(2)))
                .put(new JSONObject().put("cartoonId", "c2").put("title", "Space").put("episodeName", "Episode 2").put("priceCard", 5)))));
        // With 0 cards the data file's count is left in place.
        if (cards > 0) {
            app.backend.store().object("cartoon").put("cardCount", cards);
        }
        View home = app.logIn().getView();
        assertTrue(app.waitFor(() -> home.findViewById(R.id.focus_item_image) != null));
        home.findViewById(R.id.focus_item_image).performClick();
        // The fragment can appear before its list request is made, so the wait also requires that
        // the request was sent. The settle then lets the reply bind.
        assertTrue(app.waitFor(() -> app.top() instanceof CartoonFragment && app.backend.asked("/prop/cartoon/list") > 0));
        app.settle(300);
        return (CartoonFragment) app.top();
    }

    /** The item view of the list's cartoon at index (the list's first row is its poster). */
    private View item(CartoonFragment page, int index) {
        RecyclerView list = page.getView().findViewById(R.id.cartoon_list);
        // Exact 1080 by 4000 specs lay out all the rows, because holders exist only for positions
        // that have been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The index is shifted by one to step past the poster row.
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    private String cards(CartoonFragment page) {
        return ((TextView) page.getView().findViewById(R.id.cartoon_cardcnt)).getText().toString();
    }

    @Test
    public void aCartoonExchangedForCardsIsBought() throws Exception {
        CartoonFragment page = openCartoons(3);
        assertEquals("3", cards(page));
        assertEquals("漫画卡×2", ((TextView) item(page, 0).findViewById(R.id.cartoon_item_section_cost)).getText().toString());

        item(page, 0).findViewById(R.id.cartoon_item_normal_panel).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof CartoonBuyDialog));
        app.click(R.id.cartoon_bug_confirm);
        // Three cards minus the price of 2 leaves the "1" waited for.
        assertTrue(app.waitFor(() -> app.top() == page && "1".equals(cards(page))));
        View bought = item(page, 0);
        assertEquals(View.VISIBLE, bought.findViewById(R.id.cartoon_item_section_title).getVisibility());
        assertEquals("Episode 1", ((TextView) bought.findViewById(R.id.cartoon_item_section_title)).getText().toString());
        assertFalse(bought.findViewById(R.id.cartoon_item_section_cost).isShown());

        // downloaded, then read
        bought.findViewById(R.id.cartoon_item_download_panel).performClick();
        // on mobile data, with the pupil's consent
        assertTrue(app.waitFor(() -> app.top() instanceof CommonDialog));
        // This confirms the mobile-data prompt, after which the download starts.
        app.click(R.id.dialog_common_confirm);
        // The download panel hides once the package is unpacked.
        assertTrue(app.waitFor(() -> item(page, 0).findViewById(R.id.cartoon_item_download_panel).getVisibility() == View.GONE));
        assertFalse(item(page, 0).findViewById(R.id.cartoon_item_download_hint).isShown());
        item(page, 0).findViewById(R.id.cartoon_item_normal_panel).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof CartoonReaderFragment && app.top().getView() != null));
        // The reader is handed one file per page: the 2 written by cartoonPackage(2).
        assertEquals(2, app.top().getArguments().getStringArrayList("key_cartoon_files").size());
    }

    @Test
    public void tooFewCardsBuyNothing() throws Exception {
        CartoonFragment page = openCartoons(0);
        // Item 1 is c2 at 5 cards, more than the 0 shown.
        item(page, 1).findViewById(R.id.cartoon_item_normal_panel).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof CartoonBuyDialog));
        app.click(R.id.cartoon_bug_confirm);
        assertTrue(app.waitFor(() -> app.top() instanceof CartoonNotEnoughCardDialog));
        assertEquals("获取漫画卡", ((TextView) app.top().getView().findViewById(R.id.cartoon_notenough_card_confirm)).getText().toString());
        // The exchange route is never called, so the count stays at 0.
        assertEquals(0, app.backend.asked("/cartoon/exchange-cartoon"));
        assertEquals("0", cards(page));
    }
}
