/*
 * Runs the app from its homework tab through the photo check's guide and shoot pages into the
 * album, against a fake backend held by AppRun and a fake media store. start puts two real PNG
 * files in a temporary folder and lists them in Photos, which Robolectric registers under the
 * media authority, so the album's grid shows two cells. The test previews the second cell, picks
 * it there, applies, and expects the single-check page to receive that file's path.
 */
package cn.cyvorio.scanthing.album;

import static com.cyvorio.rc.modules.homework.HomeworkTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import cn.cyvorio.scanthing.R;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.homework.HomeworkTest;
import com.cyvorio.rc.modules.homeworkCheck.PhotoCheckGuideFragment;
import com.cyvorio.rc.modules.homeworkCheck.PhotoCheckShootFragment;
import com.cyvorio.rc.modules.homeworkCheck.SingleHomeworkCheckFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The album of the homework tab's photo check (拍照批改), from the start: the phone's pictures, one previewed and picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AlbumFromStartTest {

    /** The phone's media store: a row for each picture that the test put on the phone. */
    public static class Photos extends ContentProvider {
        /**
         * Static so that start() and the provider instance Robolectric creates see the same list;
         * start clears it so each test begins with only its own files.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row fills the caller's projection with the file path and 1000 + i, so page1
            // gets 1000 and page2 1001; a projection of any length other than two makes addRow
            // throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                cursor.addRow(new Object[]{files.get(i).getPath(), 1000L + i});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Only query matters to this test; the write methods change nothing and report no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private AppRun app;

    @Before
    public void start() throws Exception {
        app = new AppRun();
        // The fake backend's config gives ocrHomework a hidden of 0, the setting under which the
        // tab's 拍照批改 entry clicked below is expected to be present.
        app.backend.store().put("config", new JSONObject().put("ocrHomework", new JSONObject().put("hidden", 0)));
        File folder = Files.createTempDirectory("DCIM").toFile();
        Photos.files.clear();
        for (String name : new String[]{"page1.png", "page2.png"}) {
            File file = new File(folder, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file is a real 40 by 60 PNG, so decoding it for a thumbnail or preview
                // yields an image.
                Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Photos.files.add(file);
        }
        // media is the authority of MediaStore content URIs, so the album's queries reach
        // Photos.query.
        Robolectric.setupContentProvider(Photos.class, "media");
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aPictureOfTheAlbumIsPreviewedPickedAndChecked() {
        HomeworkTest.openTab(app);
        withText(app.activity.getWindow().getDecorView(), "拍照批改").performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof PhotoCheckGuideFragment));
        app.click(R.id.id_video_time);
        assertTrue(app.waitFor(() -> app.top() instanceof PhotoCheckShootFragment));
        app.click(com.cyvorio.rc.student.pk.R.id.tv_album);
        // Waits for the album to be on top with one grid child per file in Photos.
        assertTrue(app.waitFor(() -> app.top() instanceof AlbumFragment
                && ((RecyclerView) app.top().getView().findViewById(R.id.recyclerview)).getChildCount() == 2));
        AlbumFragment album = (AlbumFragment) app.top();
        assertEquals("检查单张", ((android.widget.TextView) album.getView().findViewById(R.id.tv_title)).getText().toString());
        // Nothing is picked yet, so the apply button starts disabled.
        assertFalse(album.getView().findViewById(R.id.button_apply).isEnabled());

        RecyclerView grid = album.getView().findViewById(R.id.recyclerview);
        // A tap on the thumbnail, not the check view, opens the preview; the pick is made there
        // with check_view and then applied.
        grid.getChildAt(1).findViewById(R.id.media_thumbnail).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof PreviewFragment));
        app.click(R.id.check_view);
        app.click(R.id.button_apply);
        assertTrue(app.waitFor(() -> app.top() instanceof SingleHomeworkCheckFragment));
        // newest first: the second cell is the older picture
        assertEquals(Photos.files.get(0).getPath(), app.top().getArguments().getString("image_path"));
    }
}
