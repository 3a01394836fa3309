/*
 * Drives the homework player from start to finish for each question type under Robolectric. A test
 * gives the app's backend a homework of class c1 with its questions through give, then logs the
 * pupil in and opens that homework with open, which sets the player field. The helpers that press
 * keys, write strokes or tap items then act on that player's view and wait with app.settle; answer
 * moves on with "下一题" or hands in with "完成提交". handIn reads back the record the backend kept,
 * judged reads each question's isRight from it, and overview reads the texts of the overview page.
 * Each test gets a new AppRun in start and stops it in stop.
 */
package com.cyvorio.rc.modules.playnative.homework;

import static com.cyvorio.rc.modules.homework.HomeworkTest.rows;
import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static com.cyvorio.rc.modules.homework.HomeworkTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.gesture.GestureOverlayView;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.commons.core.scoring.MicrophoneChecker;
import com.cyvorio.rc.modules.base.dialog.HandWriteGuideDialog;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.graded.GradedHomeTest;
import com.cyvorio.rc.modules.homework.HandwriteGuideFragment;
import com.cyvorio.rc.modules.homework.HomeworkDetailUndoneFragment;
import com.cyvorio.rc.modules.homework.dialog.ProblemSolveTipDialog;
import com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.service.bus.ServiceBusImpl;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.utils.PrefsUtils;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each kind of question that the homework player shows, from the start: the homework list, its
 * detail, "开始答题", the question answered on its own view and keyboard, judged, handed in, and the
 * overview that shows what the stand-in computed from the hand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class QuestionKindsTest {

    /**
     * The running app and its backend, made new in start, so no homework, config or preference
     * carries over from one test to the next.
     */
    private AppRun app;
    /**
     * Set only by open; press, pressKey, answer, tapChoice, tapItem, tapMatch and the one-argument
     * write all read it, so a homework must be opened before any of them is used.
     */
    private PlayHomeworkFragment player;

    @Before
    public void start() throws IOException, JSONException {
        // give tags each homework with classId c1, so the class is stored here and the pupil is
        // put in it before any homework is given.
        app = new AppRun();
        app.backend.store().addClass(new JSONObject().put("classId", "c1").put("className", "Class 1").put("teacherName", "Ms Li"));
        app.pupil.classId = "c1";
    }

    @After
    public void stop() {
        // the overview's animations run on a static handler that outlives the test
        ValueAnimator.clearAllAnimations();
        app.stop();
    }

    static JSONObject question(String id, int type, String text, String rightAnswer) throws JSONException {
        // Sets subject 1 and homework type "Unit 1" together with the text and the right answer;
        // tests put other fields on the result afterwards, and put replaces any key that is
        // already set.
        return new JSONObject().put("questionID", id).put("questionType", type).put("subject", 1)
                .put("question", text).put("homeworkType", "Unit 1").put("rightAnswer", rightAnswer);
    }

    /** The question text engine's blank n. */
    public static String blank(int n) {
        // For n = 1 this gives #{"type":"blank","id":1,"class":"fillin","size":26}#, the marker
        // that the question text carries where blank 1 stands.
        return "#{\"type\":\"blank\",\"id\":" + n + ",\"class\":\"fillin\",\"size\":26}#";
    }

    public static String blanks(String... contents) {
        JSONArray list = new JSONArray();
        // Numbers the blanks from 1 in the order given: blanks("5") gives
        // [{"blank_id":1,"content":"5"}], the form that right answers and handed-in answers share.
        for (int i = 0; i < contents.length; i++) {
            try {
                list.put(new JSONObject().put("blank_id", i + 1).put("content", contents[i]));
            } catch (JSONException e) {
                // put declares JSONException, so it is wrapped unchecked, which lets blanks be
                // called inside expressions without a throws clause.
                throw new IllegalStateException(e);
            }
        }
        return list.toString();
    }

    /** Gives the homework with the questions, and goes from the start to its player. */
    private void play(JSONObject... questions) throws JSONException {
        // Gives the homework no fields of its own beyond those that give sets.
        playHomework(new JSONObject(), questions);
    }

    /** Gives the homework (its fields given and the questions), and goes from the start to its player. */
    private void playHomework(JSONObject homework, JSONObject... questions) throws JSONException {
        // The homework has to be stored before logIn, because open starts from the main page that
        // logIn returns.
        give(homework, questions);
        open(app.logIn());
    }

    /** Gives the stand-in the homework h1 of the class: its fields given and the questions. */
    private void give(JSONObject homework, JSONObject... questions) throws JSONException {
        // The fixed fields are put on the object passed in, so they replace any field the caller
        // set under the same key, and homeworkId is always h1, which handIn looks up. The subject
        // comes from the first question, so at least one question is needed, and pubTime is the
        // current time in seconds.
        app.backend.store().put("homework", new JSONArray().put(homework.put("homeworkId", "h1")
                .put("classId", "c1").put("homeworkType", 0).put("subject", questions[0].getInt("subject"))
                .put("sectionName", "Kinds").put("pubTime", System.currentTimeMillis() / 1000).put("endTime", -1)
                .put("coins", 0).put("questions", new JSONArray(questions))));
    }

    /** From the main page to the homework's player. */
    private void open(Fragment main) {
        // From the homework tab: wait for a homework row, click it, wait for the undone detail,
        // press tv_goto_homework and wait for the player's view.
        app.click(R.id.main_tab_homework);
        // getCount includes header views, so a homework row exists only once the count is larger
        // than the header count.
        app.waitFor(() -> list(main.getView()) != null && list(main.getView()).getCount() > list(main.getView()).getHeaderViewsCount());
        ListView rows = list(main.getView());
        int position = rows.getHeaderViewsCount();
        // The row view is built from the adapter, and its position is passed as both position and
        // id, as a tap on the first homework would do.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        app.waitFor(() -> app.top() instanceof HomeworkDetailUndoneFragment);
        // The settle lets the pending tasks of the new page run before its button is clicked.
        app.settle(300);
        app.click(R.id.tv_goto_homework);
        app.waitFor(() -> player() != null && player().getView() != null);
        app.settle(500);
        // Kept in the field for the helpers; if the wait above ran out, player() returns null here
        // and later helpers fail on it.
        player = player();
    }

    private PlayHomeworkFragment player() {
        // Looks exactly one level down: the player sits among the children of a top-level
        // fragment, and deeper levels are not searched; the first match wins.
        for (Fragment page : app.activity.getSupportFragmentManager().getFragments()) {
            for (Fragment inner : page.getChildFragmentManager().getFragments()) {
                if (inner instanceof PlayHomeworkFragment) {
                    return (PlayHomeworkFragment) inner;
                }
            }
        }
        return null;
    }

    private static ListView list(View view) {
        // Depth-first search in child order that counts the view itself; it returns the first
        // ListView found, or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the key (or item) of the player that shows the text: it or the nearest clickable parent. */
    private void press(String text) {
        // The failure message lists every text on the player, so a missing key shows what the page
        // held.
        View view = withText(player.getView(), text);
        assertNotNull(text + " in " + texts(player.getView()), view);
        // A key's text often sits in a view with no click handling, so the search climbs to the
        // nearest clickable ancestor; if none is clickable it stops at the root view and clicks
        // that.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // 200 ms lets the player handle the click before the next press.
        app.settle(200);
    }

    /** Waits for the stand-in to have the hand-in; the answers it judged. */
    private JSONObject handIn() {
        // The backend records the hand-in by call name, pupil and homework id, and the record is
        // null until the player has sent it.
        app.waitFor(() -> app.backend.store().recorded("handIn", app.pupil, "h1") != null);
        JSONObject handIn = app.backend.store().recorded("handIn", app.pupil, "h1");
        assertNotNull("no hand-in", handIn);
        return handIn;
    }

    private List<String> overview() {
        app.waitFor(() -> overviewPage() != null);
        app.settle(500);
        return texts(overviewPage().getView());
    }

    private Fragment overviewPage() {
        for (Fragment page : app.activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeworkNewOverviewFragment && page.getView() != null) {
                return page;
            }
        }
        return null;
    }

    private static boolean judged(JSONObject handIn, String questionId) throws JSONException {
        // getJSONObject throws if the question has no entry under answers, so a question missing
        // from the hand-in fails the test here.
        return handIn.getJSONObject("answers").getJSONObject(questionId).getBoolean("isRight");
    }

    /** Presses the key at index of the keyboard that the page shows (keys drawn as icons have no text). */
    private void pressKey(int index) {
        // The keys are the children of the first child of rl_play_common_keyboard, and index
        // counts them in order, keys drawn as icons included.
        ViewGroup keyboard = (ViewGroup) ((ViewGroup) player.getView().findViewById(R.id.rl_play_common_keyboard)).getChildAt(0);
        keyboard.getChildAt(index).performClick();
        app.settle(200);
    }

    /** Presses each key of the answer, then the next button that the page shows. */
    private void answer(String... keys) {
        for (String key : keys) {
            press(key);
        }
        // On the last question the page shows "完成提交", and pressing it hands in; otherwise "下一题"
        // moves on. Called with no keys, answer only presses that button, after keys typed with
        // pressKey or taps.
        press(texts(player.getView()).contains("完成提交") ? "完成提交" : "下一题");
    }

    @Test
    public void blanksTakeTheKeysThatTheirRightAnswerSelects() throws JSONException {
        // Seven blanks of different types, each with one blank whose right answer decides the keys
        // shown: a number, a compare sign, an operator, a letter x, a letter a, an expression and
        // 2x.
        play(question("q1", 0, "1+4=" + blank(1), blanks("5")),
                question("q2", 8, "3" + blank(1) + "2", blanks(">")),
                question("q3", 23, "3" + blank(1) + "2 = 5", blanks("+")),
                question("q4", 2, "2" + blank(1) + " = 2x", blanks("x")),
                question("q5", 28, "c" + blank(1) + "t", blanks("a")),
                question("q6", 0, "6÷2=" + blank(1), blanks("6÷2")),
                question("q7", 0, "x+x=" + blank(1), blanks("2x")));
        // The number blank shows the digit keys and the decimal point.
        assertTrue(texts(player.getView()).containsAll(List.of("1", "0", ".")));
        answer("5");
        // The compare blank (type 8) shows the compare signs; "<" is pressed though ">" is right,
        // so q2 is judged wrong.
        assertTrue(texts(player.getView()).containsAll(List.of("+1", ">", "<", "=")));
        answer("<");
        assertTrue(texts(player.getView()).containsAll(List.of("×", "÷")));
        answer("+");
        assertTrue(texts(player.getView()).containsAll(List.of("x", "y", "z")));
        answer("x");
        assertTrue(texts(player.getView()).containsAll(List.of("q", "m", "-")));
        answer("a");
        // q6 takes three keys, 6, ÷ and 2, which spell its right answer.
        answer("6", "÷", "2");
        // q7's answer 2x brings the extended keyboard: 2 is pressed by its text, and key index 4,
        // which has no text, finishes the answer that is judged right below.
        assertNotNull("the extended keys", keyboard(player.getView(), com.cyvorio.rc.commons.player.keyboard.ExtendedKeyBoard.class));
        press("2");
        pressKey(4);
        answer();
        JSONObject handIn = handIn();

        assertTrue(judged(handIn, "q1") && judged(handIn, "q3") && judged(handIn, "q4") && judged(handIn, "q5") && judged(handIn, "q6") && judged(handIn, "q7"));
        assertEquals(false, judged(handIn, "q2"));
        // The wrong answer is handed in as typed, in the blanks form.
        assertEquals("[{\"blank_id\":1,\"content\":\"<\"}]", handIn.getJSONObject("answers").getJSONObject("q2").getString("answer"));
        // Six of the seven are right: 6 / 7 = 0.857, handed in as 85.7, checked to within 0.01.
        assertEquals(85.7, handIn.getDouble("rightRate"), 0.01);
        // The overview shows "+6" for this hand-in and "7道" for its seven questions.
        assertTrue(overview().containsAll(List.of("+6", "7道")));
    }

    @Test
    public void choiceAndJudgeAreMarkedOnTheirKeys() throws JSONException {
        // q1's right choice is B but A is pressed, so it is judged wrong; q2 and q3 are judge
        // questions whose right answers are "1" and "0".
        play(question("q1", 24, "Which is 2?", "[{\"blank_id\":1,\"choice\":\"B\"}]")
                        .put("questionItem", "[{\"code\":\"A\",\"item\":\"1\"},{\"code\":\"B\",\"item\":\"2\"}]"),
                question("q2", 5, "2>1 " + blank(1), "1"),
                question("q3", 27, "1>2 " + blank(1), "0"));
        answer("A");
        // Key 0 answers q2 with "1" and key 1 answers q3 with "0", as the hand-in below shows, so
        // both are right.
        pressKey(0);
        answer();
        pressKey(1);
        answer();
        JSONObject handIn = handIn();

        assertEquals(false, judged(handIn, "q1"));
        assertEquals("1", handIn.getJSONObject("answers").getJSONObject("q2").getString("answer"));
        assertEquals("0", handIn.getJSONObject("answers").getJSONObject("q3").getString("answer"));
        assertTrue(judged(handIn, "q2") && judged(handIn, "q3"));
        // Two of the three are right: "+2" and "3道".
        assertTrue(overview().containsAll(List.of("+2", "3道")));
    }

    /**
     * Voice questions (4) are scored from what the microphone heard and handed in, and the answers page shows each one's
     * level; the speech engine is made when the app starts with the pupil logged in (SplashFragment), so the pupil opens
     * the app again after logging in.
     */
    @Test
    public void voiceQuestionsAreScoredFromTheRecordingHandedInAndShownWithTheirLevels() throws JSONException {
        // Robolectric's recorder takes the minimum buffer that it gives for one channel only
        MicrophoneChecker.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        // one sample of every quiet[0] is silent, the others hold sound
        int[] quiet = {4};
        // quiet is a one-element array because the anonymous source can only capture effectively
        // final locals; changing quiet[0] after the first question changes what every later read
        // fills in.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // With quiet[0] at 4, samples 0, 4, 8 and so on of each read are 0 and the
                    // rest are 3000, and the read always fills the whole size asked for.
                    samples[offset + i] = (short) (i % quiet[0] == 0 ? 0 : 3000);
                }
                return size;
            }
        });
        // The questions are given before logIn, and start then launches the app a second time with
        // the pupil logged in; open goes from the page on top after that launch.
        give(new JSONObject(), question("q1", 4, "Read it", "").put("shortQuestion", "床前明月光"),
                question("q2", 4, "Read it", "").put("shortQuestion", "疑是地上霜"));
        app.logIn();
        app.start();
        open(app.top());
        // One round per question: start recording, 500 ms of sound, stop, then 1000 ms for the
        // score; the badge's drawable must match the expected one before the player moves on.
        for (int drawn : new int[]{R.drawable.bg_vox_score_good, R.drawable.bg_vox_score_excellent}) {
            player.getView().findViewById(R.id.iv_keyboard_vox_start).performClick();
            app.settle(500);
            player.getView().findViewById(R.id.iv_keyboard_vox_recording_stop).performClick();
            app.settle(1000);
            // 75: the badge of 70 to 84; then nearly 100
            ImageView badge = player.getView().findViewById(R.id.iv_homework_score_tips);
            assertEquals(drawn, Shadows.shadowOf(badge.getDrawable()).getCreatedFromResId());
            press(texts(player.getView()).contains("完成提交") ? "完成提交" : "下一题");
            // In any read shorter than 100000 samples only sample 0 is now silent, so the second
            // recording holds nearly all sound.
            quiet[0] = 100000;
        }

        assertTrue(handIn().getJSONObject("answers").getJSONObject("q1").getBoolean("isRight"));
        // Both questions are right: "+2" and "2道".
        assertTrue(overview().containsAll(List.of("+2", "2道")));
        // tv_hw_detail_ignore leads from the overview to the homework detail, whose list rows show
        // each answer's level.
        overviewPage().getView().findViewById(R.id.tv_hw_detail_ignore).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof com.cyvorio.rc.modules.homework.overview.HomeworkDetailFragment));
        app.settle(500);
        List<String> rows = rows(list(app.top().getView()));
        // The failure message lists the rows, so a missing level shows what the list held.
        assertTrue(rows.toString(), rows.containsAll(List.of("及格", "优秀")));
    }

    /** Adapted voice questions (6) of a section: the pupil picks those to read first; on the launch that logged in, no engine is made to record them. */
    @Test
    public void adaptedVoiceQuestionsArePickedBeforeTheyAreRead() throws JSONException {
        MicrophoneChecker.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        // Both questions are adapted (isAdapt 1) in the section "Poems", and q1 alone carries
        // sectionFlag 1; the player is expected to open on the personalized page first.
        play(question("q1", 6, "Read it", "").put("shortQuestion", "床前明月光").put("isAdapt", 1).put("sectionFlag", 1).put("sectionName", "Poems"),
                question("q2", 6, "Read it", "").put("shortQuestion", "疑是地上霜").put("isAdapt", 1).put("sectionName", "Poems"));
        app.waitFor(() -> app.top() instanceof com.cyvorio.rc.modules.homework.PersonalizedHomeworkFragment);
        app.settle(300);
        assertTrue(texts(app.top().getView()).containsAll(List.of("Poems", "继续答题")));
        app.top().getView().findViewById(R.id.continue_answer_btn).performClick();
        app.waitFor(() -> app.top() instanceof com.cyvorio.rc.modules.homework.QuestionSelectFragment);
        app.settle(300);
        ListView rows = list(app.top().getView());
        // Row 1 is picked, and the confirm button's text then counts one picked question.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertTrue(texts(app.top().getView()).contains("已选1题，确定"));
        app.top().getView().findViewById(R.id.continue_answer_btn).performClick();
        app.settle(500);
        // the one picked is the last question left
        assertTrue(texts(player.getView()).contains("完成提交"));
        // Recording is started on the launch that logged in.
        player.getView().findViewById(R.id.iv_keyboard_vox_start).performClick();
        app.settle(1000);

        // The test expects the failure toast and no hand-in record for h1.
        assertEquals("出了点小问题，退出后再试一次吧", ShadowToast.getTextOfLatestToast());
        assertEquals(null, app.backend.store().recorded("handIn", app.pupil, "h1"));
    }

    /** A new word (22) shows the word, its details, then its recorder on the third page, which has no engine on the launch that logged in. */
    @Test
    public void aNewWordLeadsToItsRecorderWhichHasNoEngineYet() throws JSONException {
        MicrophoneChecker.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        // The question text is itself JSON: the spelled word, an empty audio URL and one detail
        // with a title and a text, under the keys that the player reads as they stand.
        play(question("q1", 22, new JSONObject().put("word_spell", "猫(māo)").put("word_audioUrl", "")
                .put("word_destail", new JSONArray().put(new JSONObject().put("title", "组词").put("text", "小猫"))).toString(), ""));
        // "猫(māo)" is shown split into the word and its pinyin, and the detail's title carries a
        // full-width colon.
        assertTrue(texts(player.getView()).containsAll(List.of("猫", "māo", "组词：", "小猫")));
        // next is looked up before the pager moves, so its state can be read after the failed
        // recording.
        View next = player.getView().findViewById(R.id.tv_play_common_next);
        ((android.support.v4.view.ViewPager) player.getView().findViewById(R.id.vp_new_word)).setCurrentItem(2);
        // Setting vp_new_word to item 2 moves straight to the third page, the recorder, with no
        // swipe.
        app.settle(300);
        assertTrue(texts(player.getView()).contains("完成提交"));
        player.getView().findViewById(R.id.iv_keyboard_vox_start).performClick();
        app.settle(1000);

        assertEquals("出了点小问题，退出后再试一次吧", ShadowToast.getTextOfLatestToast());
        // The next button stays disabled because nothing was recorded.
        assertEquals(false, next.isEnabled());
        assertEquals(null, app.backend.store().recorded("handIn", app.pupil, "h1"));
    }

    @Test
    public void wordSoundAndSentenceBlanksAreFilledFromTheirOwnKeys() throws JSONException {
        // q1 (15) is a letter blank, q2 (31) has keys 1, 2 and 3 from keyboardContent and
        // shortQuestion, and q3 (3) is a sentence of three word items whose right order is
        // I|am|ok.
        play(question("q1", 15, "c" + blank(1) + "t explain[blank1]", blanks("a")),
                question("q2", 31, "1+1=" + blank(1), blanks("2")).put("keyboardContent", new JSONArray("[\"1\",\"2\",\"3\"]"))
                        .put("shortQuestion", "{\"keyboard_content\":[\"1\",\"2\",\"3\"]}"),
                question("q3", 3, "Make a sentence", "[{\"blank_id\":1,\"combine\":\"I|am|ok\"}]")
                        .put("questionItem", "[{\"code\":\"A\",\"item\":\"am\"},{\"code\":\"B\",\"item\":\"ok\"},{\"code\":\"C\",\"item\":\"I\"}]"));
        assertTrue(texts(player.getView()).containsAll(List.of("q", "m", "-")));
        answer("a");
        // q2 shows the keys listed in keyboard_content; 3 is pressed though 2 is right.
        assertTrue(texts(player.getView()).containsAll(List.of("1", "2", "3")));
        answer("3");
        // The words are pressed by their item texts in the right order, and the hand-in returns
        // them as the combine string.
        answer("I", "am", "ok");
        JSONObject handIn = handIn();

        assertTrue(judged(handIn, "q1"));
        assertEquals(false, judged(handIn, "q2"));
        assertEquals("[{\"blank_id\":1,\"content\":\"3\"}]", handIn.getJSONObject("answers").getJSONObject("q2").getString("answer"));
        assertEquals("[{\"blank_id\":1,\"combine\":\"I|am|ok\"}]", handIn.getJSONObject("answers").getJSONObject("q3").getString("answer"));
        // The overview counts the three questions.
        assertTrue(overview().contains("3道"));
    }

    /** A sentence (3) shows its words on the screen under its answer box, which is empty at first. */
    @Test
    public void aSentenceShowsItsWordsUnderItsEmptyAnswerBox() throws JSONException {
        play(question("q1", 3, "Make a sentence", "[{\"blank_id\":1,\"combine\":\"I|am\"}]")
                .put("questionItem", "[{\"code\":\"A\",\"item\":\"am\"},{\"code\":\"B\",\"item\":\"I\"}]"));

        // getGlobalVisibleRect returns true only when part of the view is visible on screen, so
        // the word "am" has to lie inside the window.
        assertTrue(withText(player.getView(), "am").getGlobalVisibleRect(new Rect()));
    }

    /** A word-sound blank (31) that accepts "2|3" shows the player's right mark for "3", one of its alternatives. */
    @Test
    public void aWordSoundBlankTakesAnyOfItsAlternatives() throws JSONException {
        // "2|3" lists the accepted answers and 3 is typed; q2 follows, so q1 is not the last
        // question and answer presses "下一题".
        play(question("q1", 31, "1+1=" + blank(1), blanks("2|3")).put("keyboardContent", new JSONArray("[\"1\",\"2\",\"3\"]"))
                .put("shortQuestion", "{\"keyboard_content\":[\"1\",\"2\",\"3\"]}"), question("q2", 0, "1+4=" + blank(1), blanks("5")));
        answer("3");

        // The right mark shows and the wrong mark stays gone.
        assertEquals(View.VISIBLE, player.getView().findViewById(R.id.rl_play_homework_right).getVisibility());
        assertEquals(View.GONE, player.getView().findViewById(R.id.iv_play_homework_wrong).getVisibility());
    }

    /** Taps the choice of the list at position, as a pupil taps its row. */
    private void tapChoice(int id, int position) {
        // The adapter builds a new row for the position, and the list itself is passed as its
        // parent.
        android.widget.AdapterView<?> choices = player.getView().findViewById(id);
        View row = choices.getAdapter().getView(position, null, (ViewGroup) choices);
        // Goes down through first children until a view has a click listener, since the row's
        // listener may sit on an inner view; if none has one, the deepest first child is clicked.
        while (!row.hasOnClickListeners() && row instanceof ViewGroup) {
            row = ((ViewGroup) row).getChildAt(0);
        }
        row.performClick();
        app.settle(200);
    }

    @Test
    public void aReadingLeadsToItsQuestionsAndAListeningSortFillsItsSlots() throws JSONException {
        // The reading's one sub-question: a choice between Tom and Ann with B right.
        JSONObject sub = question("s1", 1, "Who?", "[{\"blank_id\":1,\"choice\":\"B\"}]")
                .put("questionItem", "[{\"code\":\"A\",\"item\":\"Tom\"},{\"code\":\"B\",\"item\":\"Ann\"}]");
        // q2 (17) and q3 (30) are listening sorts with the same right answer: slot 1 takes B
        // ("one") and slot 2 takes A ("two").
        play(question("q1", 13, "Ann has a cat.", "").put("readingTitle", "Cats").put("subQuestions", new JSONArray().put(sub)),
                question("q2", 17, "Put in order", "[{\"blank_id\":1,\"choice\":\"B\",\"content\":\"B\"},{\"blank_id\":2,\"choice\":\"A\",\"content\":\"A\"}]")
                        .put("questionItem", "[{\"code\":\"A\",\"item\":\"two\"},{\"code\":\"B\",\"item\":\"one\"}]"),
                question("q3", 30, "Put in order", "[{\"blank_id\":1,\"choice\":\"B\",\"content\":\"B\"},{\"blank_id\":2,\"choice\":\"A\",\"content\":\"A\"}]")
                        .put("questionItem", "[{\"code\":\"A\",\"item\":\"two\"},{\"code\":\"B\",\"item\":\"one\"}]"));
        assertTrue(texts(player.getView()).contains("作答题目") && texts(player.getView()).toString().contains("Cats"));
        // "作答题目" leads from the reading's text to its questions.
        press("作答题目");
        answer("B");
        // The reading's choice earned "+1"; the sort shows its slot numbers and "下一空".
        assertTrue(texts(player.getView()).containsAll(List.of("+1", "1", "2", "下一空")));
        // Choice 1 (B) and then choice 0 (A) fill the slots in order, which is right for q2.
        tapChoice(R.id.gv_choice_content, 1);
        tapChoice(R.id.gv_choice_content, 0);
        answer();
        assertTrue(texts(player.getView()).contains("下一空"));
        // q3 gets A and then B, the wrong order.
        tapChoice(R.id.gv_choice_content, 0);
        tapChoice(R.id.gv_choice_content, 1);
        answer();
        JSONObject handIn = handIn();
        assertTrue(judged(handIn, "q2"));
        assertEquals(false, judged(handIn, "q3"));
        // The hand-in keeps the chosen code of each slot and leaves out the content field that the
        // right answer has.
        assertEquals("[{\"blank_id\":1,\"choice\":\"B\"},{\"blank_id\":2,\"choice\":\"A\"}]", handIn.getJSONObject("answers").getJSONObject("q2").getString("answer"));
    }

    /**
     * A selected reading (13, readingTag 3) opens in the player: on mobile data its notice shows its texts and two buttons, its
     * book downloads once confirmed and its two pages take the download card's place; "作答题目" then leads to its two
     * questions, laid out once the pages' pictures are set, which are answered and handed in.
     */
    @Test
    public void aSelectedReadingOpensInThePlayerShowsItsBookAndIsAnswered() throws Exception {
        // servedBook serves a packed book and returns its file, whose length is both the bookSize
        // given and the size the notice shows.
        File packed = GradedHomeTest.servedBook(app);
        JSONObject sub = question("s1", 1, "Who?", "[{\"blank_id\":1,\"choice\":\"B\"}]")
                .put("questionItem", "[{\"code\":\"A\",\"item\":\"Tom\"},{\"code\":\"B\",\"item\":\"Fox\"}]");
        play(question("q1", 13, new JSONObject().put("downloadUrl", app.backend.fileUrl(packed.getName())).put("bookSize", (int) packed.length())
                .toString(), "").put("readingTag", 3).put("readingTitle", "The Fox").put("subQuestions", new JSONArray().put(sub)
                .put(question("s2", 5, "A fox is red. " + blank(1), "1"))));
        assertTrue(texts(player.getView()).toString(), texts(player.getView()).containsAll(List.of("精选内容下载后才可以查看哦", "开始下载", "作答题目")));
        // The mobile-data notice is the latest dialog, and its texts are read from its window's
        // decor view.
        android.app.Dialog mobileData = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View notice = mobileData.getWindow().getDecorView();
        // The size is the byte count followed by "B": a book of n bytes gives "资源大小（nB）".
        String size = "资源大小（" + packed.length() + "B）";
        assertEquals(List.of("当前非Wi-Fi环境，\n是否下载精选阅读资源？", size, "取消", "确认"), texts(notice));
        withText(notice, "确认").performClick();
        android.support.v4.view.ViewPager pages = player.getView().findViewById(R.id.view_pager);
        // The download is done once the pager has two pages and the download card is no longer
        // shown.
        assertTrue(app.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2
                && !player.getView().findViewById(R.id.download_card).isShown()));
        app.settle(1000);
        press("作答题目");
        // the window is still laid out once the page pictures are set
        assertTrue(withText(player.getView(), "B").getWidth() > 0);
        answer("B");
        // Key 0 answers the judge sub-question s2.
        pressKey(0);
        answer();
        handIn();
        // The reading counts as one question: "1道".
        assertTrue(overview().contains("1道"));
    }

    /** A selected reading's icon pauses its book's sound and plays it on; leaving the player pauses it. */
    @Test
    public void aSelectedReadingsIconPausesItsSoundAndLeavingThePlayerPausesIt() throws Exception {
        // the book's sound lasts a minute, and plays on past the view's progress ticks
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        File packed = GradedHomeTest.servedBook(app);
        play(question("q1", 13, new JSONObject().put("downloadUrl", app.backend.fileUrl(packed.getName())).toString(), "")
                .put("readingTag", 3).put("readingTitle", "The Fox").put("subQuestions", new JSONArray()
                        .put(question("s1", 5, "A fox is red. " + blank(1), "1"))));
        withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        android.support.v4.view.ViewPager pages = player.getView().findViewById(R.id.view_pager);
        assertTrue(app.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2));
        app.settle(2000);
        // Only states reported after the listener is added are recorded, so the expected lists
        // hold exactly the changes made by the two taps and the finish.
        List<Integer> states = new ArrayList<>();
        ((PlayerService) app.activity.getSystemService("player_bus")).getListeners().addStateListener((request, state) -> states.add(state));
        View icon = player.getView().findViewById(R.id.read_play_icon);
        icon.performClick();
        // The first tap must report a single pause.
        assertTrue(app.waitFor(() -> states.equals(List.of(ServiceBusImpl.STATE_PAUSED))));
        icon.performClick();
        // The second tap plays it again.
        assertTrue(app.waitFor(() -> states.equals(List.of(ServiceBusImpl.STATE_PAUSED, ServiceBusImpl.STATE_PLAYING))));
        ((com.solsabex.framework.app.fragment.BaseFragment) player.getParentFragment()).finish();
        // Finishing the player's parent fragment leaves the player, and the test expects a third
        // state, paused.
        assertTrue(app.waitFor(() -> states.equals(List.of(ServiceBusImpl.STATE_PAUSED, ServiceBusImpl.STATE_PLAYING, ServiceBusImpl.STATE_PAUSED))));
    }

    /** A selected reading's page turned is kept with the seconds read since the reading opened. */
    @Test
    public void aSelectedReadingsPageTurnedIsKeptWithTheSecondsRead() throws Exception {
        String book = app.backend.fileUrl(GradedHomeTest.servedBook(app).getName());
        play(question("q1", 13, new JSONObject().put("downloadUrl", book).toString(), "")
                .put("readingTag", 3).put("readingTitle", "The Fox").put("subQuestions", new JSONArray()
                        .put(question("s1", 5, "A fox is red. " + blank(1), "1"))));
        withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        android.support.v4.view.ViewPager pages = player.getView().findViewById(R.id.view_pager);
        assertTrue(app.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2));
        app.settle(1000);
        pages.setCurrentItem(1);
        // The key joins a prefix, the book URL and the user key suffix, so the value is kept per
        // book and per user; the test expects fewer than 60 seconds read.
        long read = PrefsUtils.getLong("read_spend_time" + book + AppUtils.getUserKeySuffix(), 0L);
        assertTrue("read " + read, read >= 0 && read < 60);
        // The page turned to, 1, is kept as the last index read.
        assertEquals(1, PrefsUtils.getInt("read_last_index" + book + AppUtils.getUserKeySuffix(), 0));
    }

    /** The first keyboard of the class under the view, or null. */
    private static View keyboard(View view, Class<?> kind) {
        // Depth-first search in child order that counts the view itself; it returns the first
        // instance of the class, or null.
        if (kind.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = keyboard(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static JSONObject reading(String id, int type, String choice, String judge) throws JSONException {
        // Builds a reading of the given type with two sub-questions: a choice, id plus "a", where
        // B is Ann, and a judge, id plus "b", each with the right answer given.
        return question(id, type, "Ann has a cat.", "").put("subQuestions", new JSONArray()
                .put(question(id + "a", 1, "Who has a cat?", "[{\"blank_id\":1,\"choice\":\"" + choice + "\"}]")
                        .put("questionItem", "[{\"code\":\"A\",\"item\":\"Tom\"},{\"code\":\"B\",\"item\":\"Ann\"}]"))
                .put(question(id + "b", 5, "Ann has a dog. " + blank(1), judge)));
    }

    /** A reading whose questions stand on pages (16, 25): each page is answered on its own keys; it is right when all are. */
    @Test
    public void aReadingsPagedQuestionsAreAnsweredOnTheirKeysAndJudgedTogether() throws JSONException {
        // q1 wants B and "0", q2 wants B and "1"; each page is answered with B and judge key 1, so
        // q1 is right and q2 is not.
        play(reading("q1", 16, "B", "0"), reading("q2", 25, "B", "1"));
        for (int i = 0; i < 2; i++) {
            // "/2" is the page count shown for the reading's two sub-questions.
            assertTrue(texts(player.getView()).toString(), texts(player.getView()).containsAll(List.of("/2", "A", "B")));
            press("B");
            ViewGroup judge = (ViewGroup) keyboard(player.getView(), com.cyvorio.rc.commons.player.keyboard.JudgeKeyBoard.class);
            // Child 1 of the judge keyboard is its second key, and the hand-in below shows that it
            // answers "0".
            judge.getChildAt(1).performClick();
            app.settle(200);
            answer();
        }
        JSONObject handIn = handIn();

        assertTrue(judged(handIn, "q1"));
        assertEquals(false, judged(handIn, "q2"));
        // The answer is a JSON object whose stepQuestionList holds one entry per sub-question;
        // entry 1 is q2b with "0".
        JSONArray pages = new JSONObject(handIn.getJSONObject("answers").getJSONObject("q2").getString("answer")).getJSONArray("stepQuestionList");
        assertEquals("q2b", pages.getJSONObject(1).getString("questionId"));
        assertEquals("0", pages.getJSONObject(1).getString("answer"));
        // One of the two readings is right: "+1" and "2道".
        assertTrue(overview().containsAll(List.of("+1", "2道")));
    }

    static JSONObject line(String id, int type, String english, String chinese) throws JSONException {
        // Builds an English voice line: the text is JSON with role Tom, the English, an empty
        // audio URL and the Chinese; subject is 0 and shortQuestion repeats the English.
        return question(id, type, new JSONObject().put("type", "text").put("role", "Tom").put("english_read", english)
                .put("audio_url", "").put("chinese_text", chinese).toString(), "").put("subject", 0).put("shortQuestion", english);
    }

    /** The guide that lies over the page, or null. */
    private View guide() {
        // The guide is taken to be the last child of the content frame whose class name contains
        // "GuideBuilder"; any other last child gives null.
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last.getClass().getName().contains("GuideBuilder") ? last : null;
    }

    private void tapGuide() {
        View guide = guide();
        // A down and an up at (1, 1) with time 0 make a tap anywhere on the guide; the guide must
        // be shown, or guide() returns null and the dispatch throws.
        guide.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        guide.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        app.settle(300);
    }

    /** Kinds 18-20 (read after, read, recite) share one list; the silent recording is scored 0, the failing badge. */
    @Test
    public void anEnglishVoiceGroupGuidesToItsRecorderWhichScoresSilenceAsFailed() throws JSONException {
        MicrophoneChecker.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        play(line("q1", 18, "Hello", "你好"), line("q2", 18, "Good morning", "早上好"));
        // "1/2" counts the two lines of the list.
        assertTrue(texts(player.getView()).containsAll(List.of("跟读题", "1/2", "Hello", "你好")));
        app.waitFor(() -> guide() != null);
        // Two guides show in turn, and the second tap leaves none.
        tapGuide();
        assertNotNull("the second guide", guide());
        tapGuide();
        assertEquals(null, guide());
        ((android.media.AudioManager) app.activity.getSystemService(android.content.Context.AUDIO_SERVICE))
                .setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0);
        // The music stream is set to volume 5 before the record button is pressed.
        player.getView().findViewById(R.id.btn_record).performClick();
        app.settle(500);
        assertTrue(player.getView().findViewById(R.id.layout_recording).isShown());
        player.getView().findViewById(R.id.btn_stop_record).performClick();
        app.settle(1000);

        ImageView badge = player.getView().findViewById(R.id.iv_score);
        // The failing badge shows and the voice controls come back, with no hand-in record for h1.
        assertEquals(R.drawable.icon_voice_score_unpass, Shadows.shadowOf(badge.getDrawable()).getCreatedFromResId());
        assertTrue(player.getView().findViewById(R.id.layout_voice_control).isShown());
        assertEquals(null, app.backend.store().recorded("handIn", app.pupil, "h1"));
    }

    @Test
    public void aStepByStepQuestionShowsItsTipThenItsStepsAndHandsInEachStepsAnswer() throws JSONException {
        // The one step: question 1 of stage 1, a blank whose right answer is 5, marked isEnd 1.
        JSONObject step = new JSONObject().put("questionId", "s1").put("questionNo", 1).put("stage", 1).put("questionType", 2)
                .put("question", "2+3=" + blank(1)).put("rightAnswer", blanks("5")).put("shortQuestion", "Add")
                .put("isEnd", 1).put("answerMap", new JSONObject().put("singleAnswer", 0));
        // One route, head question 1 and one stage, "Add", listing the step above.
        play(question("q1", 10, "Tom has 2 apples and gets 3. How many?", "").put("routeCnt", 1).put("headQuestionNo", 1)
                .put("stageInfo", new JSONArray().put("Add")).put("stepQuestionList", new JSONArray().put(step)));
        ProblemSolveTipDialog tip = null;
        // The tip is looked for among the top-level fragments, and the last one found is kept.
        for (Fragment page : app.activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof ProblemSolveTipDialog) {
                tip = (ProblemSolveTipDialog) page;
            }
        }
        assertNotNull("the tip first", tip);
        tip.getView().findViewById(R.id.close_btn).performClick();
        // The lambda below can only read effectively final locals, and tip is assigned in the
        // loop, so closed holds the same dialog.
        ProblemSolveTipDialog closed = tip;
        assertTrue("the tip closes", app.waitFor(() -> !closed.isAdded()));
        // With the tip closed the page shows the first step, its key 5 and "完成提交".
        assertTrue(texts(player.getView()).containsAll(List.of("问题1:", "5", "完成提交")));
        answer("5");
        JSONObject steps = new JSONObject(handIn().getJSONObject("answers").getJSONObject("q1").getString("answer"));
        // handIn is called a second time and reads the same recorded hand-in.
        assertTrue("judged from its steps", handIn().getJSONObject("answers").getJSONObject("q1").getBoolean("isRight"));

        JSONObject first = steps.getJSONArray("stepQuestionList").getJSONObject(0);
        assertEquals("s1", first.getString("questionId"));
        // The step's answer is in the blanks form, blanks("5").
        assertEquals(blanks("5"), first.getString("answer"));
        assertTrue(overview().contains("1道"));
    }

    /** The equation is written by hand; with nothing written in it, it is never complete. */
    @Test
    public void anEquationThatNothingWasWrittenInStaysOnItsPage() throws JSONException {
        // A type 29 question whose shortQuestion holds "x=" and a blank.
        play(question("q1", 29, "x+1=3", blanks("x=2")).put("shortQuestion", "x=" + blank(1)));
        press("完成提交");
        app.settle(500);

        // The page still shows "完成提交", and no hand-in was recorded.
        assertTrue(texts(player.getView()).contains("完成提交"));
        assertEquals(null, app.backend.store().recorded("handIn", app.pupil, "h1"));
    }

    /**
     * With the city setting on, a blank is written on the handwriting pad: a 2 and a 5 as the pad's shipped templates draw
     * them, with a dot between them, are read into the blank as a decimal and handed in; so are a 7 and a 4 with the dot
     * on the line under the end of the 7's bar (a short flat flick) and of the 4's crossbar, and 27.5 with its dot a little
     * below the line under the 7. A 5 written in two strokes, its top bar short and rising a little beside a taller 1, is
     * read with its bar: 15; so is a 5 smaller than the 1 beside it, its top bar short and flat (under a tenth of the 1's
     * height).
     */
    @Test
    public void aDecimalWrittenOnTheHandwritingPadIsReadIntoTheBlank() throws JSONException {
        // isKeyboardShowCity set to "1" is the only setting given.
        app.backend.store().put("config", new JSONObject().put("setting", new JSONArray()
                .put(new JSONObject().put("key", "isKeyboardShowCity").put("value", "1"))));
        // Each question has homeworkType "0" and isShowKeyboard set; their answers come from
        // strokes alone.
        play(question("q1", 0, "5÷2=" + blank(1), blanks("2.5")).put("homeworkType", "0").put("isShowKeyboard", true),
                question("q2", 0, "15÷2=" + blank(1), blanks("7.5")).put("homeworkType", "0").put("isShowKeyboard", true),
                question("q3", 0, "8.4÷2=" + blank(1), blanks("4.2")).put("homeworkType", "0").put("isShowKeyboard", true),
                question("q4", 0, "3×5=" + blank(1), blanks("15")).put("homeworkType", "0").put("isShowKeyboard", true),
                question("q5", 0, "55÷2=" + blank(1), blanks("27.5")).put("homeworkType", "0").put("isShowKeyboard", true),
                question("q6", 0, "5×3=" + blank(1), blanks("15")).put("homeworkType", "0").put("isShowKeyboard", true));
        // tv_play_common_hwr switches the keyboard to the handwriting pad.
        player.getView().findViewById(R.id.tv_play_common_hwr).performClick();
        app.settle(300);
        // Strokes for q1, handed in as 2.5, one write per stroke.
        write(30, 58, 53, 28, 98, 28, 120, 58, 113, 88, 30, 170, 120, 170);
        // The dot is a stroke of hypot(3, 3) ≈ 4.2 px, under 10, so write sends a single move.
        write(140, 166, 143, 169);
        write(272, 20, 197, 20, 190, 88, 243, 77, 277, 103, 272, 148, 235, 170, 190, 155);
        press("下一题");
        // Strokes for q2, handed in as 7.5.
        write(23, 20, 128, 20, 60, 170);
        write(125, 168, 131, 169);
        write(272, 20, 197, 20, 190, 88, 243, 77, 277, 103, 272, 148, 235, 170, 190, 155);
        press("下一题");
        // Strokes for q3, handed in as 4.2, the 4 in two strokes.
        write(68, 20, 23, 118, 128, 118);
        write(98, 20, 98, 170);
        write(125, 166, 128, 169);
        write(180, 58, 203, 28, 248, 28, 270, 58, 263, 88, 180, 170, 270, 170);
        press("下一题");
        // Strokes for q4, handed in as 15, with the 5's bar as its own stroke.
        write(40, 20, 40, 170);
        write(125, 70, 120, 115, 155, 108, 178, 125, 175, 155, 150, 170, 120, 160);
        write(125, 70, 146, 58);
        press("下一题");
        // Strokes for q5, handed in as 27.5.
        write(30, 58, 53, 28, 98, 28, 120, 58, 113, 88, 30, 170, 120, 170);
        write(140, 20, 245, 20, 177, 170);
        write(235, 176, 238, 179);
        write(372, 20, 297, 20, 290, 88, 343, 77, 377, 103, 372, 148, 335, 170, 290, 155);
        press("下一题");
        // Strokes for q6, handed in as 15, with the 5's bar as its own stroke.
        write(40, 20, 40, 170);
        write(123, 78, 120, 119, 143, 113, 157, 129, 155, 156, 139, 170, 120, 161);
        write(123, 78, 137, 78);
        press("完成提交");
        JSONObject handIn = handIn();
        assertEquals(blanks("2.5"), handIn.getJSONObject("answers").getJSONObject("q1").getString("answer"));
        assertEquals(blanks("7.5"), handIn.getJSONObject("answers").getJSONObject("q2").getString("answer"));
        assertEquals(blanks("4.2"), handIn.getJSONObject("answers").getJSONObject("q3").getString("answer"));
        assertEquals(blanks("15"), handIn.getJSONObject("answers").getJSONObject("q4").getString("answer"));
        assertEquals(blanks("27.5"), handIn.getJSONObject("answers").getJSONObject("q5").getString("answer"));
        assertEquals(blanks("15"), handIn.getJSONObject("answers").getJSONObject("q6").getString("answer"));
        // Every written answer matches its right answer, so all six are judged right.
        assertTrue(judged(handIn, "q1") && judged(handIn, "q2") && judged(handIn, "q3") && judged(handIn, "q4") && judged(handIn, "q5")
                && judged(handIn, "q6"));
    }

    /**
     * The handwriting guide left at its last digit: its right and wrong buttons hidden until a digit is read, that digit
     * written twice as its template draws it passes the guide, for good. The pad then reads an answer written a digit at a
     * time, left to right (the 4 in the two strokes that schools teach), and the next blank, a compare on its own keyboard,
     * opens no guide and reads the sign written.
     */
    @Test
    public void theHandwritingGuidePassedStaysPassedAndThePadReadsTwoDigitsAndASign() throws JSONException {
        handwritingFirst(app);
        give(new JSONObject(), question("q1", 0, "40+2=" + blank(1), blanks("42")).put("homeworkType", "0").put("isShowKeyboard", true),
                question("q2", 0, "5" + blank(1) + "3", blanks(">")).put("homeworkType", "0").put("isShowKeyboard", true));
        Fragment main = app.logIn();
        // Stored under the user id before open, so the guide starts at position 9.
        PrefsUtils.putInt("guide_position" + AppUtils.getUserId(), 9);
        open(main);
        assertTrue(app.waitFor(() -> Games.find(app.activity, HandwriteGuideFragment.class) != null
                && Games.find(app.activity, HandwriteGuideFragment.class).getView().findViewById(R.id.gesture).isShown()));
        // The right button stays hidden until a digit is read.
        assertFalse(Games.find(app.activity, HandwriteGuideFragment.class).getView().findViewById(R.id.id_btn_right).isShown());
        for (int i = 0; i < 2; i++) {
            // These strokes go to the guide's own pad, through the static write with the guide's
            // view; the 2500 ms after each gives the guide time to read the digit.
            write(app, Games.find(app.activity, HandwriteGuideFragment.class).getView(), 245, 95, 200, 35, 125, 35, 95, 95, 125, 155,
                    200, 155, 245, 95, 230, 200, 185, 320);
            app.settle(2500);
        }
        assertTrue(app.waitFor(() -> Games.find(app.activity, HandWriteGuideDialog.class) != null));
        // After the two passes the backend was asked the handwriting check exactly once.
        assertEquals(1, app.backend.asked("/homework/handwrite-check"));
        // id_start_study closes the dialog and goes on to the homework.
        Games.find(app.activity, HandWriteGuideDialog.class).getView().findViewById(R.id.id_start_study).performClick();
        app.settle(500);
        // Strokes for q1, handed in as 42: the 4 in two strokes, then the 2.
        write(68, 20, 23, 118, 128, 118);
        write(98, 20, 98, 170);
        write(180, 58, 203, 28, 248, 28, 270, 58, 263, 88, 180, 170, 270, 170);
        press("下一题");
        // No guide opens for the compare blank.
        assertEquals(null, Games.find(app.activity, HandwriteGuideFragment.class));
        // One stroke for q2's sign, handed in as ">".
        write(63, 20, 168, 95, 63, 170);
        press("完成提交");
        JSONObject handIn = handIn();
        assertEquals(blanks("42"), handIn.getJSONObject("answers").getJSONObject("q1").getString("answer"));
        assertEquals(blanks(">"), handIn.getJSONObject("answers").getJSONObject("q2").getString("answer"));
        assertTrue(judged(handIn, "q1") && judged(handIn, "q2"));
    }

    private void write(float... xy) {
        // Writes on the pad of the current player.
        write(app, player.getView(), xy);
    }

    /** The online config makes handwriting the default keyboard, with its guide shown. */
    public static void handwritingFirst(AppRun app) throws JSONException {
        // Three settings, each "1": the city keys, handwriting as the default keyboard, and its
        // guide shown.
        app.backend.store().put("config", new JSONObject().put("setting", new JSONArray()
                .put(new JSONObject().put("key", "isKeyboardShowCity").put("value", "1"))
                .put(new JSONObject().put("key", "defaultKeyboard").put("value", "1"))
                .put(new JSONObject().put("key", "isShowHandwritingGuide").put("value", "1"))));
    }

    /** One stroke on the handwriting pad under the view through the points (x, y pairs), a move every 10 px. */
    public static void write(AppRun app, View root, float... xy) {
        // The points come as x, y pairs, and at least one pair is needed; an odd count of values
        // throws at the last index.
        GestureOverlayView pad = root.findViewById(R.id.gesture);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Each segment gets max(1, length / 10) moves, rounded down: from (30, 58) to (53, 28) is
        // about 37.8 px, so 3 moves at a third, two thirds and the end.
        for (int i = 2; i < xy.length; i += 2) {
            int steps = (int) Math.max(1, Math.hypot(xy[i] - xy[i - 2], xy[i + 1] - xy[i - 1]) / 10);
            for (int k = 1; k <= steps; k++) {
                // Every event after the down adds 1 ms to its time, so the pad sees the moves in
                // order.
                pad.dispatchTouchEvent(MotionEvent.obtain(t, ++t, MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * k / steps,
                        xy[i - 1] + (xy[i + 1] - xy[i - 1]) * k / steps, 0));
            }
        }
        // The up goes at the last point, and the 300 ms settle lets the pad take the stroke before
        // the next write.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, ++t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        app.settle(300);
    }

    /** Taps the item at position of the recycler list under the view id (items are drawn by the text engine). */
    private void tapItem(int id, int position) {
        View list = player.getView().findViewById(id);
        // Goes down through the last child at each level until it reaches a RecyclerView; position
        // then counts that list's attached children, not adapter positions.
        while (!(list instanceof android.support.v7.widget.RecyclerView)) {
            list = ((ViewGroup) list).getChildAt(((ViewGroup) list).getChildCount() - 1);
        }
        ((ViewGroup) list).getChildAt(position).performClick();
        app.settle(200);
    }

    static JSONObject arrange(String id, String rightAnswer) throws JSONException {
        // A type 12 question: the text has two drop groups, Fruit (id 1) and Pets (id 2), and
        // three items, A apple, B cat and C pear.
        return question(id, 12, "#{\"type\":\"para_begin\"}#Sort them#{\"drag\":[{\"id\":1,\"content\":\"Fruit\"},{\"id\":2,\"content\":\"Pets\"}]}#", rightAnswer)
                .put("questionItem", "[{\"code\":\"A\",\"item\":\"apple\"},{\"code\":\"B\",\"item\":\"cat\"},{\"code\":\"C\",\"item\":\"pear\"}]");
    }

    /** Each group takes the items tapped while it is chosen; "下一空" chooses the next group, and a group's order is free. */
    @Test
    public void anArrangeQuestionFillsEachGroupFromTheItemsTapped() throws JSONException {
        // Apple and pear go in Fruit and cat in Pets.
        String right = "[{\"drop_id\":1,\"result\":\"A|C\"},{\"drop_id\":2,\"result\":\"B\"}]";
        play(arrange("q1", right), arrange("q2", right));
        assertTrue(texts(player.getView()).containsAll(List.of("Sort them", "Fruit", "Pets", "下一空")));
        // q1: pear, then apple into Fruit, then cat into Pets; it is judged right though C was
        // tapped before A.
        tapItem(R.id.sl_keyboard, 2);
        tapItem(R.id.sl_keyboard, 0);
        press("下一空");
        tapItem(R.id.sl_keyboard, 1);
        answer();
        // q2: apple alone into Fruit, then cat and pear into Pets, which is wrong.
        tapItem(R.id.sl_keyboard, 0);
        press("下一空");
        tapItem(R.id.sl_keyboard, 1);
        tapItem(R.id.sl_keyboard, 2);
        answer();
        JSONObject handIn = handIn();

        assertTrue(judged(handIn, "q1"));
        assertEquals(false, judged(handIn, "q2"));
        JSONArray groups = new JSONArray(handIn.getJSONObject("answers").getJSONObject("q2").getString("answer"));
        assertEquals("A", groups.getJSONObject(0).getString("result"));
        // Pets holds B|C in the order tapped.
        assertEquals("B|C", groups.getJSONObject(1).getString("result"));
        assertTrue(overview().containsAll(List.of("+1", "2道")));
    }

    static String item(int id, int column, String content) {
        // item(1, 0, "1+1") gives #{"type":"match","id":1,"column":0,"content":"1+1"}#, one
        // connect-lines item in column 0.
        return "#{\"type\":\"match\",\"id\":" + id + ",\"column\":" + column + ",\"content\":\"" + content + "\"}#";
    }

    /** Taps the connect-lines item with the id on the page that shows it. */
    private void tapMatch(View view, int id) {
        if (view instanceof com.solsabex.coretext.CYPageView && ((com.solsabex.coretext.CYPageView) view).getPageBlock() != null) {
            com.solsabex.coretext.CYPageView page = (com.solsabex.coretext.CYPageView) view;
            for (com.solsabex.coretext.blocks.Block block : page.getPageBlock().getBlocks()) {
                // The trailing ,"column" keeps id 1 from matching a marker with id 11, whose next
                // character is a digit, not a comma.
                if (block.getContent().contains("\"id\":" + id + ",\"column\"")) {
                    // Block rects are measured inside the page's padding, so the padding is added
                    // to get a touch point in view coordinates.
                    float x = block.getBlockRect().exactCenterX() + page.getPaddingLeft();
                    float y = block.getBlockRect().exactCenterY() + page.getPaddingTop();
                    page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                    page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
                    app.settle(100);
                }
            }
        }
        // The search also goes into the children, so every page view under the player that holds
        // the item gets the tap.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tapMatch(((ViewGroup) view).getChildAt(i), id);
        }
    }

    /** A left item is chosen, then joined to the right item tapped; all must be joined before it is handed in. */
    @Test
    public void connectLinesJoinTheItemsTappedAndAreJudgedByTheirLines() throws JSONException {
        // Two rows: the left items 1+1 (id 1) and 2+1 (id 2), the right items 3 (id 3) and 2 (id
        // 4).
        String question = "Match them" + "\n" + item(1, 0, "1+1") + item(3, 1, "3") + "\n" + item(2, 0, "2+1") + item(4, 1, "2");
        // The right lines join 1 to 4 and 2 to 3.
        JSONObject lines = new JSONObject().put("1", new JSONArray().put(4)).put("2", new JSONArray().put(3));
        String right = new JSONArray().put(new JSONObject().put("blank_id", 1).put("combine", lines.toString()).put("content", lines)).toString();
        play(question("q1", 11, question, right), question("q2", 26, question, right));
        tapMatch(player.getView(), 1);
        tapMatch(player.getView(), 4);
        press("下一题");
        // With one line drawn, moving on is refused with this toast.
        assertEquals("当前还有未连线的选项,请检查~", ShadowToast.getTextOfLatestToast());
        tapMatch(player.getView(), 2);
        tapMatch(player.getView(), 3);
        press("下一题");
        // q2 joins 1 to 3 and 2 to 4, both wrong.
        tapMatch(player.getView(), 1);
        tapMatch(player.getView(), 3);
        tapMatch(player.getView(), 2);
        tapMatch(player.getView(), 4);
        press("完成提交");
        JSONObject handIn = handIn();

        assertTrue(judged(handIn, "q1"));
        assertEquals(false, judged(handIn, "q2"));
        // The hand-in gives the lines as an object that maps each left id to a list of right ids.
        assertEquals("[{\"blank_id\":1,\"content\":{\"1\":[3],\"2\":[4]}}]", handIn.getJSONObject("answers").getJSONObject("q2").getString("answer"));
        assertTrue(overview().containsAll(List.of("+1", "2道")));
    }

    /**
     * JUnit makes a new folder for each test and deletes it afterwards; the tests put the files
     * they serve there.
     */
    @org.junit.Rule public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();

    static JSONObject page(String picture, String sound, String translation) throws JSONException {
        // One dot-read page: the picture, the sound, and one area with fractional bounds, an audio
        // span and its translation.
        return new JSONObject().put("page_url", picture).put("mp3_url", sound).put("pageDetail", new JSONArray().put(new JSONObject()
                .put("track_index", 1).put("track_left", 0.1).put("track_top", 0.1).put("track_right", 0.5).put("track_bottom", 0.3)
                .put("audio_start", 0).put("audio_end", 0.1).put("audio_offset", 0).put("mp3_url", sound).put("track_translate", translation)));
    }

    /**
     * The listening counts down, then reads each page's areas in turn with their translations; at
     * the end it is handed in, each page heard counting as answered.
     */
    @Test
    public void aDotReadListeningReadsItsPagesInTurnAndIsHandedIn() throws Exception {
        java.io.File files = tmp.newFolder();
        // A blank 60×80 PNG and 64 zero bytes for the sound are the page files that the backend
        // serves.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 80, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new java.io.File(files, "page.png"));
        java.nio.file.Files.write(new java.io.File(files, "page.mp3").toPath(), new byte[64]);
        // The folder is served by the backend, and fileUrl gives the URLs of its files.
        app.backend.serveFiles(files);
        String picture = app.backend.fileUrl("page.png");
        String sound = app.backend.fileUrl("page.mp3");
        // needListenCountDown 1 is set on the homework; no keys are pressed, and the test only
        // waits for the texts to change.
        playHomework(new JSONObject().put("needListenCountDown", 1), question("q1", 21, page(picture, sound, "Hello").toString(), ""),
                question("q2", 21, page(picture, sound, "Goodbye").toString(), ""));
        assertTrue(texts(player.getView()).contains("1/2"));

        assertTrue(app.waitFor(() -> texts(player.getView()).contains("Hello")));
        assertTrue(app.waitFor(() -> texts(player.getView()).containsAll(List.of("2/2", "Goodbye"))));
        assertTrue(app.waitFor(() -> texts(player.getView()).contains("完成提交")));
        press("完成提交");
        JSONObject handIn = handIn();

        // Both pages heard count as right.
        assertTrue(judged(handIn, "q1") && judged(handIn, "q2"));
        assertTrue(overview().contains("2道"));
    }

    /** A selected reading whose book is given without its size still downloads it, and its pages take the card's place. */
    @Test
    public void aSelectedReadingsBookGivenWithoutItsSizeIsDownloaded() throws Exception {
        File packed = GradedHomeTest.servedBook(app);
        // No bookSize is put on the question text.
        play(question("q1", 13, new JSONObject().put("downloadUrl", app.backend.fileUrl(packed.getName())).toString(), "")
                .put("readingTag", 3).put("readingTitle", "The Fox").put("subQuestions", new JSONArray()
                        .put(question("s1", 5, "A fox is red. " + blank(1), "1"))));
        withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        android.support.v4.view.ViewPager pages = player.getView().findViewById(R.id.view_pager);
        // The download counts as done once the pager has two pages and the card is hidden.
        assertTrue(app.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2
                && !player.getView().findViewById(R.id.download_card).isShown()));
    }

    /** A selected reading's page turned stays turned while its book's sound plays on, and is the one kept. */
    @Test
    public void aSelectedReadingsPageTurnedStaysWhileItsSoundPlays() throws Exception {
        // the book's sound lasts a minute, and plays on past the view's progress ticks
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        String book = app.backend.fileUrl(GradedHomeTest.servedBook(app).getName());
        play(question("q1", 13, new JSONObject().put("downloadUrl", book).toString(), "")
                .put("readingTag", 3).put("readingTitle", "The Fox").put("subQuestions", new JSONArray()
                        .put(question("s1", 5, "A fox is red. " + blank(1), "1"))));
        withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        android.support.v4.view.ViewPager pages = player.getView().findViewById(R.id.view_pager);
        assertTrue(app.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2));
        app.settle(1000);
        pages.setCurrentItem(1);
        // 3000 ms with the sound playing must not move the pager off page 1.
        app.settle(3000);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(1, PrefsUtils.getInt("read_last_index" + book + AppUtils.getUserKeySuffix(), 0));
    }

    /** A selected reading whose book holds no pages leaves its download card for an empty book, and its question opens. */
    @Test
    public void aSelectedReadingsBookWithoutPagesStillLeadsToItsQuestions() throws Exception {
        File folder = tmp.newFolder();
        File zip = new File(folder, "book.zip");
        // a zip of no entries: its end record alone
        java.nio.file.Files.write(zip.toPath(), new byte[]{0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // The served name joins "empty_" to the digest that getFileDigest gives for the zip, and
        // renameTo must succeed for the test to go on.
        File packed = new File(folder, "empty_" + com.solsabex.framework.codec.UrlUtils.getFileDigest(zip.getPath()) + ".zip");
        assertTrue(zip.renameTo(packed));
        app.backend.serveFiles(folder);
        play(question("q1", 13, new JSONObject().put("downloadUrl", app.backend.fileUrl(packed.getName())).toString(), "")
                .put("readingTag", 3).put("readingTitle", "The Fox").put("subQuestions", new JSONArray()
                        .put(question("s1", 5, "A fox is red. " + blank(1), "1"))));
        withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        android.support.v4.view.ViewPager pages = player.getView().findViewById(R.id.view_pager);
        // The card hides even though the book holds no pages.
        assertTrue(app.waitFor(() -> !player.getView().findViewById(R.id.download_card).isShown()));
        app.settle(2000);
        // The pager has no pages.
        assertEquals(0, pages.getAdapter().getCount());
        press("作答题目");
        // The single sub-question's page shows "上一题" and "完成提交".
        assertTrue(texts(player.getView()).toString(), texts(player.getView()).containsAll(List.of("上一题", "完成提交")));
    }
}
