/*
 * Robolectric tests for DragAndDropLayout using three small views. Word is a draggable that
 * creates a Proxy view when a drag starts. Proxy points back to its word. Blank is a drop target
 * that records what it receives. setUp puts the word at the top left and the blank at (400, 400)
 * in a 600 by 600 layout. The drag helper then sends one touch gesture from the word's centre to a
 * chosen point. The tests check the child count while the proxy is on screen, the word's release
 * after it flies back, the hand-over to the blank, and a gesture that ends just after it starts.
 */
package com.galletec.dragdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DragAndDropLayoutTest {

    private DragAndDropLayout layout;
    private Word word;
    private Blank blank;

    /** A word that leaves a copy of itself under the finger. */
    static class Word extends View implements Draggable {
        /**
         * Counts release calls. The tests expect 0 until the return animation has run, and then
         * exactly 1.
         */
        int released;

        Word(Context context) {
            super(context);
            // A clickable view makes View.onTouchEvent return true for its touches.
            setClickable(true);
        }

        @Override
        public DragProxy createProxy() {
            // A new proxy is made for each drag. While the proxy is shown it is the layout's third
            // child.
            return new Proxy(getContext(), this);
        }

        @Override
        public void release() {
            released++;
        }
    }

    static class Proxy extends View implements DragProxy {
        final Word word;

        Proxy(Context context, Word word) {
            super(context);
            this.word = word;
        }

        @Override
        public Draggable getNatureDraggable() {
            // Lets the layout go from the proxy under the finger back to the word it stands for.
            return word;
        }
    }

    static class Blank extends View implements DropTarget {
        Draggable dropped;

        Blank(Context context) {
            super(context);
        }

        @Override
        public void drop(Draggable draggable, DropListener dropListener) {
            // The word is recorded and onDropped is called at once, so the drop finishes before
            // the UP dispatch returns.
            dropped = draggable;
            dropListener.onDropped();
        }

        @Override
        public void setCapturing(boolean capturing) {
        }

        @Override
        public Draggable getCapturedDraggable() {
            // Reports the last word dropped until a test sets dropped to null again.
            return dropped;
        }
    }

    @Before
    public void setUp() {
        // endless animations that earlier pages left running would hold up this page's own
        ValueAnimator.clearAllAnimations();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new DragAndDropLayout(activity);
        word = new Word(activity);
        // The word covers x 0 to 100 and y 0 to 50, so the point (50, 25) used by drag is its
        // centre.
        RelativeLayout.LayoutParams wordParams = new RelativeLayout.LayoutParams(100, 50);
        layout.addView(word, wordParams);
        blank = new Blank(activity);
        RelativeLayout.LayoutParams blankParams = new RelativeLayout.LayoutParams(100, 50);
        // The blank covers x 400 to 500 and y 400 to 450.
        blankParams.leftMargin = 400;
        blankParams.topMargin = 400;
        layout.addView(blank, blankParams);
        activity.setContentView(layout);
        // The layout is measured and laid out by hand at 600 by 600, so both children have bounds
        // before any touch arrives.
        layout.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 600, 600);
    }

    private void drag(float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 25, 0));
        // Moving from (50, 25) to (80, 60) is the step that starts the drag away from the word.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 60, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        // The proxy added by the drag gets its size only after a new layout pass. The second move
        // to the same point is then sent against that layout, before the finger goes up.
        relayout();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private void relayout() {
        layout.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 600, 600);
    }

    /** A word let go away from any blank flies back, and is released once home. */
    @Test
    public void wordLetGoOutsideABlankReturns() {
        // The point (250, 250) is outside the blank's rectangle, so the word has no target.
        drag(250, 250);
        // The third child is the proxy, still on screen while it flies back.
        assertEquals(3, layout.getChildCount());
        assertEquals(0, word.released);
        // 500 ms of main looper time lets the return animation end. After that the word is
        // released once and the proxy is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, word.released);
        assertEquals(2, layout.getChildCount());
    }

    /** A word let go over a blank is handed to it. */
    @Test
    public void wordDroppedOnABlankGoesToIt() {
        // The point (450, 425) falls inside the blank's rectangle, 400 to 500 by 400 to 450.
        drag(450, 425);
        assertSame(word, blank.dropped);
        // After the drop the proxy is removed, leaving only the word and the blank.
        assertEquals(2, layout.getChildCount());
    }

    /** A word let go just as its next drag starts, after a drop on a blank, is not handed to that blank. */
    @Test
    public void wordLetGoAsItsNextDragStartsGoesToNoBlank() {
        drag(450, 425);
        // Cleared so that any new hand-over to the blank would show up in the assert below.
        blank.dropped = null;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 25, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 60, 0));
        // The finger goes up at (80, 60), right after the drag starts. That point is far from the
        // blank, so the blank must receive nothing.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 80, 60, 0));
        assertNull(blank.dropped);
    }
}
