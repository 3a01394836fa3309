/*
 * Builds a ReadingProgressView inside a Robolectric activity and binds three articles with flags
 * 2, 1 and 0. Only the article with flag 1 may get a click listener, and its click must reach the
 * given listener with that article. The track in child 2 must hold five children, an ImageView
 * first, with different background colours at children 1 and 3. An empty list must hide the view.
 */
package com.cyvorio.rc.modules.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvorio.rc.base.bean.question.Question;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The reading progress: a card per article, only the current one opens, and a joined track. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class ReadingProgressViewTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own started activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sets only the title and flag the view reads in these tests.
     */
    private static Question article(String title, int flag) {
        Question article = new Question();
        article.readingTitle = title;
        article.readingFlag = flag;
        return article;
    }

    @Test public void onlyTheCurrentArticleOpensAndTheTrackJoinsThemAll() {
        ReadingProgressView view = new ReadingProgressView(activity);
        final Question[] opened = new Question[1];
        Question current = article("二", 1);
        view.bindArticles(Arrays.asList(article("一", 2), current, article("三", 0)),
                new ReadingProgressView.ArticleClickListener() {
                    @Override
                    public void onArticleClick(View v, Question article) {
                        opened[0] = article;
                    }
                });
        // Child 0 holds one cover per article, in bound order.
        ViewGroup covers = (ViewGroup) view.getChildAt(0);
        assertFalse(covers.getChildAt(0).hasOnClickListeners());
        assertFalse(covers.getChildAt(2).hasOnClickListeners());
        covers.getChildAt(1).performClick();
        assertSame(current, opened[0]);

        // For three articles the track has five children, with the image at position 0.
        ViewGroup track = (ViewGroup) view.getChildAt(2);
        assertEquals(5, track.getChildCount());
        assertTrue(track.getChildAt(0) instanceof ImageView);
        int reached = ((ColorDrawable) track.getChildAt(1).getBackground()).getColor();
        int unreached = ((ColorDrawable) track.getChildAt(3).getBackground()).getColor();
        assertTrue(reached != unreached);
    }

    @Test public void noArticlesHideTheView() {
        ReadingProgressView view = new ReadingProgressView(activity);
        // The listener may be null here, since with no articles there is nothing to click.
        view.bindArticles(new ArrayList<Question>(), null);
        assertEquals(View.GONE, view.getVisibility());
    }
}
