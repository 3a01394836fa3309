/*
 * Runs the whole app against the backend that AppRun holds: it logs in, opens my courses on the
 * live tab, then the course and a lesson that is already over. The first test follows the daily
 * exercise into LivingGradeFragment. The other two go through openHomework. One takes a photo
 * through a camera intent that MediaStoreProvider answers, submits it, and reopens it as waiting
 * for a mark. The other opens homework the teacher has already marked and checks the scores and
 * that there is no submit button. Each test creates its own AppRun, which tearDown stops.
 */
package com.cyvorio.rc.modules.living;

import static com.cyvorio.rc.modules.living.LiveCoursesTest.course;
import static com.cyvorio.rc.modules.living.LiveCoursesTest.one;
import static com.cyvorio.rc.modules.living.LiveSignUpTest.text;
import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/** A lesson over opens its daily exercises (the levels' grade report; a level's play: LivingPlayTest) and its photo homework. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LessonExerciseTest {

    /**
     * Assigned at the start of every test, before any step that can fail, so tearDown has a run to
     * stop.
     */
    private AppRun app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aLessonOverOpensTheGradeReportOfItsDailyExercise() throws Exception {
        app = new AppRun();
        app.pupil.grade = 3;
        // Times are in seconds. A start two hours ago and an end one hour ago put the lesson in
        // the over state that these pages open.
        long now = System.currentTimeMillis() / 1000;
        JSONArray levels = new JSONArray();
        // Three levels with questionNum 5, 6 and 7, each carrying one question whose rightAnswer
        // is itself a JSON string. The report below checks the count text 共6道题.
        for (int i = 0; i < 3; i++) {
            levels.put(new JSONObject().put("courseSectionId", 20 + i).put("questionNum", 5 + i).put("questions", new JSONArray()
                    .put(new JSONObject().put("questionID", "q" + i).put("questionType", 0).put("question", "1+1=")
                            .put("rightAnswer", "[{\"blank_id\":1,\"content\":\"2\"}]"))));
        }
        // The lesson carries two exercises, sections 10 and 11, which is why the list waits for
        // exactly two children.
        JSONObject lesson = new JSONObject().put("id", 1).put("name", "Lesson one").put("startTime", now - 7200)
                .put("endTime", now - 3600).put("exercises", new JSONArray()
                        .put(new JSONObject().put("courseSectionId", 10).put("subExercise", levels))
                        .put(new JSONObject().put("courseSectionId", 11)));
        app.backend.store().put("liveCourses", new JSONArray().put(course(11, "Math live", 3).put("couponType", 2)
                .put("pupils", new JSONArray().put(AppRun.PHONE)).put("lessons", new JSONArray().put(lesson))));
        // The store is filled before logIn so that the courses are there when the pages ask for
        // them.
        app.logIn();
        app.click(R.id.main_tab_read);
        one(app.activity, R.id.rl_tab_right).performClick();
        // Lists fill only after the backend answers, so each step waits for its view before
        // clicking it.
        assertTrue(app.waitFor(() -> one(app.activity, R.id.item_root) != null));
        one(app.activity, R.id.item_root).performClick();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.base_list) != null
                && ((ViewGroup) one(app.activity, R.id.base_list)).getChildCount() == 2));
        assertEquals("每天五分钟,学习更轻松", ((TextView) one(app.activity, R.id.tv_base_desc)).getText().toString());

        ((ViewGroup) one(app.activity, R.id.base_list)).getChildAt(0).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof LivingGradeFragment));
        assertEquals("共6道题", ((TextView) app.top().getView().findViewById(R.id.text_num_question1)).getText().toString());
    }

    @Test
    public void aPhotoOfTheLessonsHomeworkIsHandedInAndShownWaitingForItsMark() throws Exception {
        app = new AppRun();
        long now = System.currentTimeMillis() / 1000;
        openHomework(new JSONObject().put("id", 1).put("name", "Lesson one").put("startTime", now - 7200)
                .put("endTime", now - 3600).put("homework", true), "已开启，点击进入");
        // The edit bar starts hidden on a fresh homework page.
        assertFalse(app.top().getView().findViewById(R.id.ll_bottom_edit).isShown());

        // the plus tile, "拍照": the camera writes the photo where the page asked
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        GridView grid = (GridView) app.top().getView().findViewById(R.id.picture_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // settle(300) gives the chooser dialog time to show before its list is read.
        app.settle(300);
        ListView choices = (ListView) app.top().getView().findViewById(R.id.dialog_common_list);
        choices.performItemClick(null, 0, 0);
        // The page started the camera for a result. The test writes a 40×30 JPEG to the recorded
        // path and returns RESULT_OK with no data, the way a camera that writes to a given output
        // does.
        Intent camera = Shadows.shadowOf(app.activity).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(MediaStoreProvider.scanned)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(app.activity).receiveResult(camera, Activity.RESULT_OK, null);
        // the chooser goes out with its animation (300 ms), then the page is on top again
        assertTrue(app.waitFor(() -> app.top() instanceof LivingExerciseFragment));
        // the edit bar (删除, 完成) shows in edit mode only
        assertFalse(app.top().getView().findViewById(R.id.ll_bottom_edit).isShown());
        app.click(R.id.title_edit);
        assertTrue(app.top().getView().findViewById(R.id.ll_bottom_edit).isShown());
        app.click(R.id.tv_bottom_edit_finish);
        assertFalse(app.top().getView().findViewById(R.id.ll_bottom_edit).isShown());
        app.click(R.id.exercise_submit);
        assertTrue(app.waitFor(() -> app.top().getView().findViewById(R.id.exercise_submit_success).isShown()));
        assertFalse(app.top().getView().findViewById(R.id.ll_bottom_edit).isShown());
        // Exactly one submit request reached the backend.
        assertEquals(1, app.backend.asked("/zhibo/course/submit-day-practice-question"));

        // back on the lesson, then again on its homework: the photo handed in, waiting for the teacher's mark
        app.top().getView().findViewById(R.id.title_back).performClick();
        // After going back, the lesson row's description changes to 作业待批改 once the submission
        // shows in the reloaded data.
        assertTrue(app.waitFor(() -> generalDesc().equals("作业待批改")));
        one(app.activity, R.id.rl_general_exercises).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof LivingExerciseFragment && texts(app.top().getView()).contains("待批改")));
        assertTrue(texts(app.top().getView()).contains("老师正在批阅哦"));
        // the photo as it was taken, served back by the stand-in
        GridView shown = (GridView) app.top().getView().findViewById(R.id.picture_gridview);
        assertTrue(app.waitFor(() -> shown.getChildCount() > 0 && ((ImageView) shown.getChildAt(0).findViewById(R.id.exercise_image))
                .getDrawable() instanceof BitmapDrawable));
        // A width of 40 matches the bitmap written above, which shows that the image displayed is
        // the photo handed in.
        assertEquals(40, ((BitmapDrawable) ((ImageView) shown.getChildAt(0).findViewById(R.id.exercise_image)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aMarkedHomeworkShowsTheTeachersMarkOverItsPhotosAndTakesNoMore() throws Exception {
        app = new AppRun();
        long now = System.currentTimeMillis() / 1000;
        String photo = app.backend.fileUrl("page1.jpg");
        // The photo is recorded for the pupil under lesson id 1, so the homework opens with one
        // image already handed in.
        app.backend.store().record("livePhotos", app.pupil, "1", new JSONObject().put("imgList", new JSONArray().put(photo)));
        // The mark names AppRun.PHONE, the number the pupil is listed under in the course, and
        // carries a star count, a total score, three part scores and a remark.
        openHomework(new JSONObject().put("id", 1).put("name", "Lesson one").put("startTime", now - 7200)
                .put("endTime", now - 3600).put("homework", true).put("marks", new JSONArray().put(new JSONObject()
                        .put("loginName", AppRun.PHONE).put("star", 2).put("generalScore", 85).put("stepScore", "30")
                        .put("accuracyScore", "35").put("cleanScore", "20").put("remark", "书写工整"))), "作业已批改，点击查看");

        assertTrue(app.waitFor(() -> texts(app.top().getView()).contains("85分")));
        assertTrue(texts(app.top().getView()).containsAll(java.util.Arrays.asList("步骤 30分", "准确 35分", "书写 20分", "已批改")));
        GridView grid = (GridView) app.top().getView().findViewById(R.id.picture_gridview);
        // Exactly one image and no plus tile: marked homework takes no more photos.
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(!app.top().getView().findViewById(R.id.exercise_submit).isShown());
        assertFalse(app.top().getView().findViewById(R.id.ll_bottom_edit).isShown());
    }

    /** The pupil's course with lesson, from the live tab's my courses to the lesson's homework (its row reading desc). */
    private void openHomework(JSONObject lesson, String desc) throws Exception {
        app.backend.store().put("liveCourses", new JSONArray().put(course(11, "Math live", 1).put("couponType", 2)
                .put("pupils", new JSONArray().put(AppRun.PHONE)).put("lessons", new JSONArray().put(lesson))));
        app.logIn();
        app.click(R.id.main_tab_read);
        one(app.activity, R.id.rl_tab_right).performClick();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.item_root) != null));
        one(app.activity, R.id.item_root).performClick();
        // desc lets each caller wait for the row state it set up, either open or already marked.
        assertTrue(app.waitFor(() -> generalDesc().equals(desc)));
        one(app.activity, R.id.rl_general_exercises).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof LivingExerciseFragment));
    }

    /** The device's media store as far as the camera's intent uses it: a file to write to gets a content address. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so that the test can read the path after the framework has created the provider;
         * it holds the path from the latest call.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            scanned = path;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Query, insert, delete and update do nothing here and return null or zero.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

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

    /**
     * Returns an empty string while the lesson page is not showing, so the waitFor conditions need
     * no null check.
     */
    private String generalDesc() {
        TextView desc = (TextView) one(app.activity, R.id.tv_general_desc);
        return desc == null ? "" : desc.getText().toString();
    }
}
