/*
 * Parses a publisher list of two grades into PublisherListResponse, then shows it in
 * SelectPublisherView starting on grade 0. The grade list drives the publisher list: picking a
 * grade refills the publishers, and picking a publisher calls onPublisherSelected with the very
 * GradePublisher object held in the response.
 */
package com.cyvorio.dotread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.ListView;

import com.cyvorio.dotread.model2.PublisherListResponse;
import com.cyvorio.dotread.widgets.SelectPublisherView;
import com.solsabex.framework.app.activity.model.UserInfo;
import com.solsabex.framework.utils.BaseApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Adding a textbook: the grades list its terms, and picking a grade and then a publisher hands that choice on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class SelectPublisherViewTest {
    /**
     * Grade 1 has one publisher, id 5; grade 2 has two, ids 5 and 7, so switching grades changes
     * the publisher count from 1 to 2.
     */
    private static final String PUBLISHERS = "{\"data\":{\"publishers\":["
            + "{\"grade_id\":1,\"data\":[{\"grade_id\":1,\"grade\":\"一年级上册\",\"publisher_id\":5,"
            + "  \"publisher\":{\"id\":\"5\",\"title\":\"人教版\",\"icon\":\"pep.png\"}}]},"
            + "{\"grade_id\":2,\"data\":[{\"grade_id\":2,\"grade\":\"一年级下册\",\"publisher_id\":5,"
            + "  \"publisher\":{\"id\":\"5\",\"title\":\"人教版\",\"icon\":\"pep.png\"}},"
            + " {\"grade_id\":2,\"grade\":\"一年级下册\",\"publisher_id\":7,"
            + "  \"publisher\":{\"id\":\"7\",\"title\":\"外研版\",\"icon\":\"fltrp.png\"}}]}]}}";

    private PublisherListResponse.GradePublisher chosen;

    @Test
    public void pickingAGradeShowsItsPublishersAndAPublisherIsHandedOn() throws Exception {
        BaseApp.setAccountInfo(new UserInfo("1001", "pupil", "token"));
        PublisherListResponse response = new PublisherListResponse();
        response.parse(new JSONObject(PUBLISHERS));
        // odd grade ids are the first term, even ids the second
        assertEquals("年级·上", response.publishers.get(0).gradeName);
        assertEquals("年级·下", response.publishers.get(1).gradeName);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectPublisherView view = new SelectPublisherView(activity);
        // The arguments are the parsed response, grade index 0 to start on, the listener, false,
        // the activity and a title.
        view.setup(response, 0, new SelectPublisherView.OnSelectListener() {
            @Override
            public void onBack() {
            }

            @Override
            public void onPublisherSelected(PublisherListResponse.GradePublisher publisher) {
                chosen = publisher;
            }

            @Override
            public void onAddBook() {
            }
        }, false, activity, "选择教材");

        ListView grades = (ListView) view.findViewById(R.id.lv_grade);
        ListView publishers = (ListView) view.findViewById(R.id.lv_publisher);
        assertEquals(2, grades.getAdapter().getCount());
        // Two grades are listed, and the publisher list starts with grade 0's one entry.
        assertEquals(1, publishers.getAdapter().getCount());

        // A null view with position and id 1 clicks the second grade, whose two publishers then
        // fill the list.
        grades.performItemClick(null, 1, 1);
        assertEquals(2, publishers.getAdapter().getCount());
        publishers.performItemClick(null, 1, 1);
        // assertSame shows the listener gets the object held in the response, not a copy; its name
        // and logoUrl come from the JSON's title and icon.
        assertSame(response.publishers.get(1).grades.get(1), chosen);
        assertEquals("外研版", chosen.publisher.name);
        assertEquals("fltrp.png", chosen.publisher.logoUrl);
    }
}
