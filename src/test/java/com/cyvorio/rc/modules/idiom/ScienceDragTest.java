package com.cyvorio.rc.modules.idiom;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.play.science.ScienceQuestionFragment;
import com.cyvorio.rc.modules.play.science.widgets.DraggableText;
import com.cyvorio.rc.modules.science.LevelMapView;
import com.cyvorio.rc.modules.science.ScienceMainFragment;
import com.cyvorio.rc.modules.science.ScienceMapFragment;
import com.cyvorio.rc.modules.science.VideoExplainFragment;
import com.cyvorio.rc.student.pk.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.animation.sprite.BaseSprite;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The science questions' drag and drop (com.galletec.dragdrop), from the training planet's science map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ScienceDragTest {
    private AppRun app;

    @Rule public TemporaryFolder files = new TemporaryFolder();

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
        Games.home(app, 0);
        // the pages animate without end: frames a second apart keep the looper from running frame after frame
        ValueAnimator.setFrameDelay(1000);
    }

    @After
    public void stopTheBackend() {
        app.stop();
        ValueAnimator.setFrameDelay(10);
    }

    @Test
    public void theRightOptionDraggedIntoTheSlotPassesTheSection() throws Exception {
        app.pupil.power = 20;
        int coins = app.pupil.coins;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(files.getRoot(), "science9.zip")))) {
            out.putNextEntry(new ZipEntry("map9.xml"));
            out.write(IdiomMapViewTest.MAP.getBytes("UTF-8"));
            for (String picture : new String[]{"bg.png", "n.png"}) {
                out.putNextEntry(new ZipEntry(picture));
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        app.backend.serveFiles(files.getRoot());
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "4").put("name", "科学")));
        app.backend.store().put("maps", new JSONArray().put(new JSONObject().put("mapId", "9").put("packageId", "9").put("name", "昆虫世界")
                .put("kind", "science").put("package", "science9.zip").put("levels", new JSONArray().put(new JSONObject()
                        .put("levelId", 1).put("sectionName", "昆虫").put("sections", new JSONArray().put(new JSONObject()
                                .put("sectionId", "s1").put("sectionName", "蝴蝶").put("rewardCount", 4).put("questions", new JSONArray()
                                        .put(new JSONObject().put("questionId", "sq1").put("text", "蝴蝶有几对翅膀").put("rightAnswer", "B")
                                                .put("options", new JSONArray().put(new JSONObject().put("code", "A").put("item", "一对"))
                                                        .put(new JSONObject().put("code", "B").put("item", "两对"))
                                                        .put(new JSONObject().put("code", "C").put("item", "三对")))))))))));
        Games.openCell(app, 1);
        assertTrue(app.waitFor(() -> find(app.activity, TrainingPlanFragment.class) != null
                && ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).getAdapter().getCount() >= 1));
        ((GridView) find(app.activity, TrainingPlanFragment.class).getView().findViewById(R.id.gv_training_plan)).performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> find(app.activity, ScienceMainFragment.class) != null
                && ((ListView) find(app.activity, ScienceMainFragment.class).getView().findViewById(R.id.lv_idiom_main)).getAdapter().getCount() == 1));
        ((ListView) find(app.activity, ScienceMainFragment.class).getView().findViewById(R.id.lv_idiom_main)).performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> find(app.activity, ScienceMapFragment.class) != null && scienceMap() != null
                && scienceMap().findByTag("level_1") != null));
        BaseSprite level = scienceMap().findByTag("level_1");
        IdiomMapViewTest.tap(scienceMap(), level.getPosition().x + level.getWidth() / 2, level.getPosition().y + level.getHeight() / 2);
        assertTrue(app.waitFor(() -> find(app.activity, VideoExplainFragment.class) != null && sections().getAdapter() != null
                && sections().getAdapter().getCount() == sections().getHeaderViewsCount() + 1));
        sections().performItemClick(null, sections().getHeaderViewsCount(), 0);
        assertTrue(app.waitFor(() -> find(app.activity, MessageDialog.class) != null));
        assertTrue(Games.clickText(find(app.activity, MessageDialog.class).getView(), "确定"));
        assertTrue(app.waitFor(() -> find(app.activity, ScienceQuestionFragment.class) != null
                && all(find(app.activity, ScienceQuestionFragment.class).getView(), DraggableText.class).size() == 3));
        // the first time, guides lie over the page: each tap takes one away
        app.waitFor(() -> guide() != null);
        for (int i = 0; i < 5 && guide() != null; i++) {
            View guide = guide();
            guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            app.settle(1500);
        }

        View page = find(app.activity, ScienceQuestionFragment.class).getView();
        View panel = page.findViewById(R.id.dragPanel);
        View option = null;
        for (DraggableText text : all(page, DraggableText.class)) {
            option = "B".equals(text.getChoice()) ? text : option;
        }
        float[] from = centre(panel, option);
        float[] to = centre(panel, page.findViewById(R.id.di_play_science_fill_in));
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, from[0] + 30, from[1] - 30, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        app.settle(100);
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to[0], to[1], 0));

        assertTrue(app.waitFor(() -> app.backend.asked("/play/submit-science-answers") == 1));
        assertTrue(app.waitFor(() -> app.pupil.coins == coins + 4));
    }

    /** The centre of view in panel's coordinates. */
    private static float[] centre(View panel, View view) {
        int[] p = new int[2];
        int[] v = new int[2];
        panel.getLocationInWindow(p);
        view.getLocationInWindow(v);
        return new float[]{v[0] - p[0] + view.getWidth() / 2f, v[1] - p[1] + view.getHeight() / 2f};
    }

    /** The guide that lies over the page, or null. */
    private View guide() {
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last.getClass().getName().contains("GuideBuilder") ? last : null;
    }

    private ListView sections() {
        return find(app.activity, VideoExplainFragment.class).getView().findViewById(R.id.blockade_list);
    }

    private LevelMapView scienceMap() {
        try {
            java.lang.reflect.Field field = ScienceMapFragment.class.getDeclaredField("levelMapView");
            field.setAccessible(true);
            return (LevelMapView) field.get(find(app.activity, ScienceMapFragment.class));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
