package com.cyvorio.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;

import com.cyvorio.rc.modules.login.LoginFragment;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The screens on a phone of 360 by 740 dp, drawn natively: from the start, each page on the way in is
 * reached by a touch, and on each, every control that the code listens to has a size, lies on the
 * screen and takes a touch at its middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    private AppRun app;

    @Before
    public void pointAtTheBackend() throws IOException {
        app = new AppRun();
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    @Test
    public void fromTheStartEachPageOnTheWayInTakesATouch() {
        app.start();
        look("the choice of sign-in");
        touch(R.id.login_btn);
        assertTrue(app.top() instanceof LoginFragment);
        View login = look("the sign-in");
        ((CleanableEditText) login.findViewById(R.id.login_phone_edit)).getEditText().setText(AppRun.PHONE);
        ((CleanableEditText) login.findViewById(R.id.login_password_edit)).getEditText().setText(AppRun.PASSWORD);
        touch(R.id.login_submit_btn);
        assertTrue(app.waitFor(() -> app.top() instanceof MainFragment));
        View main = look("the main page");
        // Each main tab is touched in turn; its selected state proves the touch reached it before
        // the page is checked.
        for (int tab : new int[]{R.id.main_tab_blockade, R.id.main_tab_read, R.id.main_tab_profile, R.id.main_tab_classgroup, R.id.main_tab_homework}) {
            touch(main.findViewById(tab));
            app.settle(500);
            assertTrue(main.findViewById(tab).isSelected());
            String name = "the tab " + app.activity.getResources().getResourceEntryName(tab);
            look(name);
            if (tab == R.id.main_tab_classgroup) {
                // the class group's first visit opens its description over the tab
                touch(R.id.close_block_des_dialog_btn);
                // The dialog counts as closed once the fragment on top again holds the main page's
                // view.
                assertTrue(app.waitFor(() -> app.top().getView() == main));
                look(name);
            }
        }
    }

    /** Draws the screen as a device does and asserts that the page on top has no fault; returns its view. */
    private View look(String what) {
        View decor = app.activity.getWindow().getDecorView();
        // The bitmap has the decor view's size, so each draw renders the whole window.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            // a pager's smooth scroll moves on as it is drawn
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(frame));
        }
        View page = app.top().getView();
        // An empty list prints as [], so the message what names the page whenever a fault is
        // found.
        assertEquals(what, "[]", faults(page).toString());
        return page;
    }

    private void touch(int id) {
        View view = app.top().getView().findViewById(id);
        touch(view);
    }

    /** What keeps a finger from the controls of the page on top: one line each. */
    static List<String> faults(View page) {
        List<String> faults = new ArrayList<>();
        // The root view bounds the screen for the off-screen check and is where touches are traced
        // from.
        View decor = page.getRootView();
        collect(page, decor, faults);
        return faults;
    }

    private static void collect(View view, View decor, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Besides clickable views, text with words and list or pager containers are checked, since
        // they show content that must be on screen.
        boolean shown = view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof AdapterView || view instanceof RecyclerView || view instanceof ViewPager;
        if (view.hasOnClickListeners() || shown) {
            Rect box = new Rect();
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            box.set(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            String name = name(view);
            // A zero width or height gives an empty box, reported with its size.
            if (box.isEmpty()) {
                faults.add(name + " is " + view.getWidth() + "x" + view.getHeight() + " px");
            } else if (!box.intersect(0, 0, decor.getWidth(), decor.getHeight())) {
                if (!scrolled(view)) {
                    faults.add(name + " lies off the screen at " + at[0] + "," + at[1]);
                }
            } else if (view instanceof TextView && view.hasOnClickListeners() && ((TextView) view).getText().length() == 0
                    && view.getBackground() == null && Arrays.asList(((TextView) view).getCompoundDrawables()).stream().allMatch(d -> d == null)) {
                faults.add(name + " has no word");
            } else if (view.hasOnClickListeners()) {
                // The touch point is the middle of the visible part, since intersect has already
                // clipped box to the window.
                View taker = taker(decor, box.centerX(), box.centerY());
                // The touch reaches the view when the taker is the view itself or lies inside it,
                // so a clickable child over the middle still passes.
                if (!within(taker, view)) {
                    faults.add(name + " is covered by " + (taker == null ? "nothing that takes a touch" : name(taker)));
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // a pager's other pages lie beside the one shown
                if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
                    collect(child, decor, faults);
                }
            }
        }
    }

    /** Whether view lies in something that scrolls it into sight. */
    private static boolean scrolled(View view) {
        // The walk up stops at the first parent that is not a View, the top of the view tree.
        for (Object v = view.getParent(); v instanceof View; v = ((View) v).getParent()) {
            if (v instanceof ScrollView || v instanceof HorizontalScrollView || v instanceof NestedScrollView
                    || v instanceof AdapterView || v instanceof RecyclerView) {
                return true;
            }
        }
        return false;
    }

    /** The view that a touch at x, y on the screen goes to: the topmost clickable one under it. */
    private static View taker(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Right and bottom edges are exclusive, so a point on x = left + width lies outside the
        // view.
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried last to first, as later children draw over earlier ones; the
            // first that yields a clickable view under the point wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View taker = taker(group.getChildAt(i), x, y);
                if (taker != null) {
                    return taker;
                }
            }
        }
        // A view with no clickable child under the point takes the touch itself only when
        // clickable or long-clickable; null lets the caller try the siblings beneath.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean within(View view, View ancestor) {
        // Walks up the parents from view; reaching a parent that is not a View ends the walk
        // without a match.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        try {
            // Views without a positive id are named by their class; an id missing from the
            // resources throws, which also falls back to the class name.
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }

    /** Touches the middle of view as a finger would, and lets the main thread run. */
    static void touch(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The middle comes from the full on-screen box, not from the part clipped to the window.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View decor = view.getRootView();
        // Down and up at the same point 50 ms apart, dispatched from the root, go through the same
        // hit testing a finger's touch would.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        decor.dispatchTouchEvent(down);
        decor.dispatchTouchEvent(up);
        // The events are recycled after dispatch, returning them to MotionEvent's pool.
        down.recycle();
        up.recycle();
        // Idling the main looper runs the click and whatever it posts.
        ShadowLooper.idleMainLooper();
    }
}
