/*
 * Exercises the customer-service centre reached from the profile tab, against a backend store
 * seeded before each test with one question under a single tag and in the hot list. openCentre
 * logs in and calls toCentre, which navigates and waits for the question-list request so the pages
 * have data. tap delivers real touch events at a view's centre. chat waits for the helpdesk
 * account registration, opens the chat and sends text. The tests cover the question pages,
 * scrolling past the banner, a suggestion, the chat, and a second pupil's separate chat.
 */
package com.cyvorio.rc.modules.cscenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.login.LoginJobsTest;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;
import com.hyphenate.chat.ChatClient;
import com.solsabex.framework.app.fragment.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import java.io.IOException;

/** The customer-service centre of the profile: questions and answers, a suggestion, the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CustomerServiceTest {

    private AppRun app;

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
        // The same question object serves as both the tag's question and the hot question.
        JSONObject question = new JSONObject().put("title", "How to join a class?")
                .put("content", "Ask your teacher for the class code.");
        // The faq entry has the shape the centre parses: q_tags as a list of tabs, each with
        // q_list, and q_hots as an object holding q_list.
        app.backend.store().put("faq", new JSONObject()
                .put("q_tags", new JSONArray().put(new JSONObject().put("q_tab", "Account")
                        .put("q_list", new JSONArray().put(question))))
                .put("q_hots", new JSONObject().put("q_list", new JSONArray().put(question))));
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    private void openCentre() {
        app.logIn();
        toCentre();
    }

    private void toCentre() {
        app.click(R.id.main_tab_profile);
        app.settle(500);
        app.click(R.id.profile_feedback);
        assertTrue(app.top() instanceof CsCenterFragment);
        // The page is filled only after the question-list request returns, so the test waits for
        // at least one such request and then settles.
        app.waitFor(() -> app.backend.asked("/customer/customer/get-question-list") > 0);
        app.settle(500);
    }

    @Test
    public void aHotQuestionShowsItsAnswer() throws Exception {
        // with the helpdesk closed, the centre offers no contact: neither the banner nor the floating bar
        app.backend.store().put("helpdesk", new JSONObject().put("open", false));
        openCentre();
        assertFalse(app.top().getView().findViewById(R.id.cs_contact).isShown());
        assertFalse(app.top().getView().findViewById(R.id.contact_cs_container).isShown());
        // A touch at the item's centre reaches whatever view the layout places there, so it also
        // checks that the row is hit-testable.
        tap(app.top().getView().findViewById(R.id.hot_issue_item_text));
        assertTrue(app.top() instanceof ProblemDetailFragment);
        TextView content = app.top().getView().findViewById(R.id.problem_detail_content);
        assertEquals("Ask your teacher for the class code.", content.getText().toString());
    }

    /** A finger's tap at the middle of the view. */
    private void tap(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre comes from the on-screen origin: a view at (40, 300) that is 200 by 60 gives
        // x 140 and y 330.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        android.view.View window = app.activity.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        // Both events share down time t, and the up comes 50 ms later at the same point, so the
        // window sees a short tap, not a drag.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        app.settle(300);
    }

    @Test
    public void aKindsPageShowsEachOfItsQuestionsAndATapOnOneOpensIt() throws Exception {
        JSONArray questions = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            questions.put(new JSONObject().put("title", "Question " + i).put("content", "Answer " + i));
        }
        // The first tag's list is replaced with three questions before the centre loads.
        app.backend.store().object("faq").getJSONArray("q_tags").getJSONObject(0).put("q_list", questions);
        openCentre();
        ((android.widget.GridView) app.top().getView().findViewById(R.id.problem_classification_grid)).performItemClick(null, 0, 0);
        // After the first kind in the grid is clicked, its question list page should be on top.
        app.settle(300);
        assertTrue(app.top() instanceof ProblemListFragment);
        android.view.ViewGroup rows = app.top().getView().findViewById(R.id.hot_problem_list_container);
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.hot_issue_item_text);
            assertEquals("Question " + (i + 1), title.getText().toString());
            // A nonzero size shows each row was laid out, not only added to the container.
            assertTrue(title.getWidth() > 0 && title.getHeight() > 0);
        }
        // Tapping the third row should open the third answer.
        tap(rows.getChildAt(2).findViewById(R.id.hot_issue_item_text));
        assertTrue(app.top() instanceof ProblemDetailFragment);
        assertEquals("Answer 3", ((TextView) app.top().getView().findViewById(R.id.problem_detail_content)).getText().toString());
    }

    @Test
    public void aLongListOfHotQuestionsScrollsAndTheFloatingBarShowsOnceTheBannerIsPassed() throws Exception {
        JSONArray hots = new JSONArray();
        // Thirty hot questions make the page taller than the screen, so it can scroll.
        for (int i = 0; i < 30; i++) {
            hots.put(new JSONObject().put("title", "Question " + i).put("content", "Answer " + i));
        }
        app.backend.store().object("faq").getJSONObject("q_hots").put("q_list", hots);
        openCentre();
        android.view.View page = app.top().getView();
        android.widget.ScrollView scroll = page.findViewById(R.id.scroll_content);
        assertTrue(page.findViewById(R.id.banner_container).isShown());
        assertFalse(page.findViewById(R.id.contact_cs_container).isShown());
        long t = android.os.SystemClock.uptimeMillis(); // a finger drawn up the page
        scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 30 px each, 20 ms apart, draw the finger from y 400 up to 100, a 300 px
            // drag.
            scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, 100, 400 - i * 30, 0));
        }
        scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        app.settle(300);
        // The scroll has gone at least the banner's height, which is when the floating contact bar
        // is expected to appear.
        assertTrue(scroll.getScrollY() >= page.findViewById(R.id.banner_container).getHeight());
        assertTrue(page.findViewById(R.id.contact_cs_container).isShown());
    }

    @Test
    public void aSuggestionIsSent() {
        openCentre();
        ((BaseFragment<?>) app.top()).getTitleBar().getTextView().performClick();
        // The title bar's text opens the suggestion page.
        app.settle(200);
        assertTrue(app.top() instanceof FeedbackFragment);
        ((EditText) app.top().getView().findViewById(R.id.feedback_content)).setText("More games please");
        app.click(R.id.feedback_submit);
        // Submitting returns to the centre asynchronously, so this polls for it before checking
        // the toast.
        assertTrue(app.waitFor(() -> app.top() instanceof CsCenterFragment));
        assertEquals("感谢你的建议", ShadowToast.getTextOfLatestToast());
        // The backend recorded the suggestion text against this pupil.
        assertEquals("More games please",
                app.backend.store().recorded("feedback", app.pupil).get(0).optString("content"));
    }

    @Test
    public void theChatOpensAndKeepsWhatIsSent() {
        openCentre();
        ListView messages = chat(1, "Hello");
        // One item, the message just sent; its text ends with the message.
        assertEquals(1, messages.getAdapter().getCount());
        assertTrue(messages.getAdapter().getItem(0).toString().endsWith(": Hello"));
    }

    /** Once the first pupil logs out, a second one's chat holds only their own messages, sent as their own visitor. */
    @Test
    public void aSecondPupilsChatHoldsOnlyTheirOwnMessages() {
        openCentre();
        chat(1, "Hello");
        // Two back presses leave the chat and then the centre, so logOut starts from the main
        // page.
        for (int i = 0; i < 2; i++) {
            app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            app.settle(300);
        }
        LoginJobsTest.logOut(app);
        // A second account with its own userId, which the visitor name is checked against below.
        Store.Account mate = app.backend.store().addAccount("13900000000", "x", "Mate");
        app.click(R.id.login_btn);
        ((CleanableEditText) app.top().getView().findViewById(R.id.login_phone_edit)).getEditText().setText("13900000000");
        ((CleanableEditText) app.top().getView().findViewById(R.id.login_password_edit)).getEditText().setText("x");
        app.click(R.id.login_submit_btn);
        assertTrue(app.waitFor(() -> app.top() instanceof MainFragment));
        // toCentre, not openCentre, since the second pupil is already logged in.
        toCentre();
        // times is 2 because the second login leads to a second registration request.
        ListView messages = chat(2, "Hi");
        assertEquals(1, messages.getAdapter().getCount());
        // The chat client's user is the visitor name built from the second account's userId, not
        // the first pupil's.
        assertEquals("visitor" + mate.userId, ChatClient.getInstance().currentUserName());
    }

    /** Opens the chat once the helpdesk account has been fetched the times-th time, and sends text. */
    private ListView chat(int times, String text) {
        // Waits until the registration request has been made at least times times, so the chat is
        // opened with that login's account.
        app.waitFor(() -> app.backend.asked("/customer/customer/easemob-regist") >= times);
        app.settle(500);
        app.click(R.id.cs_contact);
        assertTrue(app.top() instanceof KefuChatFragment);
        ((EditText) app.top().getView().findViewById(R.id.kefu_input)).setText(text);
        app.click(R.id.kefu_send);
        app.settle(300);
        // The message list of the chat page, for the caller to inspect.
        return app.top().getView().findViewById(R.id.kefu_message_list);
    }
}
