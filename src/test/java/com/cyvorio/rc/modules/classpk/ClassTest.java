/*
 * Exercises the class tab against the backend AppRun starts. Setup adds class c1 with the code
 * 246810 and two stored class PKs for it. classTab logs in, opens the tab and closes the
 * description dialog shown on the first visit; lookUp goes on to the join page and searches for a
 * code. Later tests add classmates, a second class and a question, then start a class PK as the
 * class leader, or play out one that a classmate started. Other pupils' requests are posted
 * straight over HTTP through as and send, which log a pupil in first so that each request carries
 * that pupil's token.
 */
package com.cyvorio.rc.modules.classpk;

import static com.cyvorio.rc.modules.blockade.Games.find;
import static com.cyvorio.rc.modules.blockade.Games.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.base.bean.PkHistory;
import com.cyvorio.rc.modules.base.dialog.BlockDescriptionDialog;
import com.cyvorio.rc.modules.base.dialog.LaunchBlockDialog;
import com.cyvorio.rc.modules.base.dialog.SearchOpponentDialog;
import com.cyvorio.rc.modules.blockade.ThroughResultFragment;
import com.cyvorio.rc.modules.blockade.PkResultFragment;
import com.cyvorio.rc.modules.play.PlayPkFragment;
import com.cyvorio.rc.modules.play.PlayThroughFragment2;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.main.ClassGroupFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;
import com.solsabex.framework.app.widget.CommonTitleBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The class tab's class: joining one by its code, its detail, leaving it, and its class PKs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ClassTest {
    private AppRun app;

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
        app.backend.store().addClass(new JSONObject().put("classId", "c1").put("className", "一班").put("classCode", "246810")
                .put("schoolName", "一小").put("teacherName", "王").put("blockOpen", "1").put("openState", "1"));
        // Battle 7 against 三班 has pkResult 1 and battle 8 against 四班 has pkResult 2. The history
        // test expects one win out of these two battles.
        app.backend.store().put("classPk", new JSONArray().put(new JSONObject().put("classId", "c1").put("pkList", new JSONArray()
                .put(new JSONObject().put("pkId", 7).put("pkResult", 1).put("className", "一班").put("pkClassName", "三班").put("type", 1))
                .put(new JSONObject().put("pkId", 8).put("pkResult", 2).put("className", "一班").put("pkClassName", "四班").put("type", 1)))));
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    private ClassGroupFragment classTab() {
        app.logIn().getView().findViewById(R.id.main_tab_classgroup).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, ClassGroupFragment.class) != null));
        // The dialog must be closed before anything on the tab can be clicked.
        assertTrue(app.waitFor(() -> app.top() instanceof BlockDescriptionDialog));
        app.click(R.id.close_block_des_dialog_btn); // the class PK's description, on the first visit
        app.settle(500);
        return find(app.activity, ClassGroupFragment.class);
    }

    /** Opens the join page from the class tab's "+" and looks the code up. */
    private View lookUp(String code) {
        ClassGroupFragment tab = classTab();
        ((CommonTitleBar) tab.getUIFragmentHelper().getTitleBar()).getIconView().performClick();
        assertTrue(app.waitFor(() -> find(app.activity, JoinClassFragment.class) != null));
        View join = find(app.activity, JoinClassFragment.class).getView();
        for (char digit : code.toCharArray()) { // typed in one at a time, as the code box's filter takes them
            ((CleanableEditText) join.findViewById(R.id.addclass_invitecode_edt)).getEditText().append(String.valueOf(digit));
        }
        join.findViewById(R.id.id_search_class_tv).performClick();
        return join;
    }

    @Test
    public void aPupilJoinsAClassByItsCodeSeesItAndLeavesIt() {
        View join = lookUp("246810");
        // The class name appears only after the search reply, so the test waits for it before the
        // join button is used.
        assertTrue(app.waitFor(() -> "一班".equals(text(join, R.id.joinclass_class_namne_tv))));
        join.findViewById(R.id.joinclass_classinfo_joinbtn).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, JoinClassFragment.class) == null));
        // Joining writes the class onto the pupil's stored account.
        assertEquals("c1", app.pupil.classId);

        assertTrue(app.waitFor(() -> app.activity.findViewById(R.id.class_code_text) != null // the class's header comes with its list
                && "班群号：246810".equals(text(find(app.activity, ClassGroupFragment.class).getView(), R.id.class_code_text))));
        find(app.activity, ClassGroupFragment.class).getView().findViewById(R.id.class_head_image).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, ClassDetailFragment.class) != null));
        View detail = find(app.activity, ClassDetailFragment.class).getView();
        assertEquals("246810", text(detail, R.id.class_code_text));
        assertEquals("一小", text(detail, R.id.school_name_text));
        detail.findViewById(R.id.classdetail_item_exit).performClick();
        app.settle(300);
        // The exit asks for confirmation in a dialog, whose button is found by its text.
        assertTrue(Games.clickText(app.top().getView(), "确定"));
        assertTrue(app.waitFor(() -> find(app.activity, ClassDetailFragment.class) == null));
        // Leaving clears the stored class to an empty string, not null.
        assertEquals("", app.pupil.classId);
    }

    @Test
    public void aWrongClassCodeFindsNoClass() {
        View join = lookUp("999999");
        // A code with no class shows the no-class view and hides the class panel along with its
        // join button.
        assertTrue(app.waitFor(() -> join.findViewById(R.id.id_no_class_info).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, join.findViewById(R.id.joinclass_classinfo_panel).getVisibility());
        assertFalse(join.findViewById(R.id.joinclass_classinfo_joinbtn).isShown());
        assertEquals("", app.pupil.classId);
    }

    @Test
    public void theClassPkHistoryShowsTheClassBattles() {
        app.pupil.classId = "c1";
        classTab().getView().findViewById(R.id.start_block_btn).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, BlockHistoryFragment.class) != null
                && "1".equals(text(find(app.activity, BlockHistoryFragment.class).getView(), R.id.win_count_text))));
        assertEquals("已战斗2次", text(find(app.activity, BlockHistoryFragment.class).getView(), R.id.all_pk_count_text));
        android.widget.ListView battles = find(app.activity, BlockListFragment.class).getView().findViewById(R.id.block_history_list);
        int shown = 0;
        // The adapter can hold rows that are not PkHistoryItem, so each row's type is checked
        // before its opposing class is read.
        for (int i = 0; i < battles.getAdapter().getCount(); i++) {
            Object row = battles.getAdapter().getItem(i);
            shown += row instanceof PkHistory.PkHistoryItem && "三班".equals(((PkHistory.PkHistoryItem) row).pkClassName) ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void theLeaderStartsAClassPkWhoseSlotThePupilPlaysAndItsResultIsKept() throws Exception {
        app.pupil.classId = "c1";
        // The four classmates get the phones 13900000001 to 13900000004; with the pupil, c1 has
        // the 5 members the partner list waits for.
        for (int i = 1; i <= 4; i++) {
            app.backend.store().addAccount("1390000000" + i, "x", "同学" + i).classId = "c1";
        }
        app.backend.store().addClass(new JSONObject().put("classId", "c2").put("className", "二班").put("schoolName", "二小").put("openState", "1"));
        // The c1 entries are marked with the leader and captain flags, which the wait below relies
        // on for the start button to show.
        for (JSONObject info : app.backend.store().classes()) {
            if (info.getString("classId").equals("c1")) {
                info.put("leaderFlag", "1").put("captainStatus", "1");
            }
        }
        // The question goes on the first class PK entry, the one for c1.
        app.backend.store().list("classPk").getJSONObject(0).put("questions", new JSONArray().put(Games.question("cq1", 1, 2)));

        classTab().getView().findViewById(R.id.start_block_btn).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, BlockHistoryFragment.class) != null
                && find(app.activity, BlockHistoryFragment.class).getView().findViewById(R.id.start_block_btn).getVisibility() == View.VISIBLE));
        find(app.activity, BlockHistoryFragment.class).getView().findViewById(R.id.start_block_btn).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, LaunchBlockDialog.class) != null
                && find(app.activity, LaunchBlockDialog.class).getView().findViewById(R.id.select_partiner_layout).getVisibility() == View.VISIBLE));
        find(app.activity, LaunchBlockDialog.class).getView().findViewById(R.id.select_partiner_layout).performClick();

        assertTrue(app.waitFor(() -> find(app.activity, SelectPartnerFragment.class) != null && partners().getAdapter() != null
                && partners().getAdapter().getCount() == 5));
        // Every member except the pupil is clicked. The PK then has 5 slots, one for each member.
        for (int i = 0; i < 5; i++) {
            if (!app.pupil.userId.equals(((com.cyvorio.rc.base.bean.PkRankInfo.MemberRank) partners().getAdapter().getItem(i)).studentId)) {
                partners().performItemClick(null, i, 0);
            }
        }
        View select = find(app.activity, SelectPartnerFragment.class).getView();
        assertEquals("搜索对手", text(select, R.id.bottom_btn));
        select.findViewById(R.id.bottom_btn).performClick();
        // c2 is the only other class in the store, so the search finds 二班.
        assertTrue(app.waitFor(() -> find(app.activity, SearchOpponentDialog.class) != null
                && "二班".equals(text(find(app.activity, SearchOpponentDialog.class).getView(), R.id.opposite_class_name_text))));
        find(app.activity, SearchOpponentDialog.class).getView().findViewById(R.id.block_opposite_or_search_again).performClick();

        assertTrue(app.waitFor(() -> find(app.activity, ClassPkDetailFragment.class) != null && slots().getChildCount() == 5));
        assertEquals("二班", text(find(app.activity, ClassPkDetailFragment.class).getView(), R.id.classpk_detail_other_classname));
        // The pupil plays slot 0 from its own icon and answers the one question.
        slots().getChildAt(0).findViewById(R.id.classpk_detail_item_my_txticon).performClick();
        Games.answer(app, PlayThroughFragment2.class, "3");
        assertTrue(app.waitFor(() -> find(app.activity, ThroughResultFragment.class) != null));
        assertEquals("确认", text(find(app.activity, ThroughResultFragment.class).getView(), R.id.through_continue));
        find(app.activity, ThroughResultFragment.class).getView().findViewById(R.id.through_continue).performClick();
        // Once the result is closed, slot 0 shows the pupil's name on the detail page.
        assertTrue(app.waitFor(() -> find(app.activity, ThroughResultFragment.class) == null && slots().getChildCount() == 5
                && "Pupil".equals(text(slots().getChildAt(0), R.id.classpk_detail_item_my_name))));
    }

    @Test
    public void aClassPkIsDecidedFromThePlaysOfBothClasses() throws Exception {
        app.pupil.classId = "c1";
        Store.Account mate = app.backend.store().addAccount("13900000001", "x", "同学1");
        mate.classId = "c1";
        // The two opponents go into c2, which is added right after.
        Store.Account[] others = {app.backend.store().addAccount("13900000002", "x", "对手1"), app.backend.store().addAccount("13900000003", "x", "对手2")};
        others[0].classId = others[1].classId = "c2";
        app.backend.store().addClass(new JSONObject().put("classId", "c2").put("className", "二班").put("schoolName", "二小").put("openState", "1"));
        app.backend.store().list("classPk").getJSONObject(0).put("questions", new JSONArray().put(Games.question("cq1", 1, 2)));
        // the classmate starts a PK of the two of them against 二班; slot 1 goes to the classmate, slot 2 to the other class
        int pkId = as(mate, "/classpk/class-pk/initiate-challenge", new JSONObject().put("classId", "c1").put("pkClassId", "c2")
                .put("students", mate.userId + "," + app.pupil.userId)).getJSONObject("data").getInt("pkId");
        // A slot's homework id is the PK id times ten plus the slot number; pkId 5, for example,
        // gives 51 and 52. The classmate and 对手1 both play slot 1, and 对手2 plays slot 2 alone,
        // taking 90000 ms.
        play(mate, pkId * 10 + 1, "3", 5000);
        play(others[0], pkId * 10 + 1, "4", 5000);
        play(others[1], pkId * 10 + 2, "3", 90000);

        classTab().getView().findViewById(R.id.start_block_btn).performClick();
        // More than two rows means the new PK has joined the two seeded ones.
        assertTrue(app.waitFor(() -> find(app.activity, BlockListFragment.class) != null && history().getAdapter() != null
                && history().getAdapter().getCount() > 2));
        for (int i = 0; i < history().getAdapter().getCount(); i++) {
            Object row = history().getAdapter().getItem(i);
            if (row instanceof PkHistory.PkHistoryItem && ((PkHistory.PkHistoryItem) row).pkId == pkId) {
                history().performItemClick(null, i, 0);
            }
        }
        // Two students were named, so the detail shows two slots.
        assertTrue(app.waitFor(() -> find(app.activity, ClassPkDetailFragment.class) != null && slots().getChildCount() == 2));
        assertEquals("对手2", text(slots().getChildAt(1), R.id.classpk_detail_item_other_name));
        // Before the pupil plays, c1 has won 1 slot, slot 1.
        assertEquals("1", text(find(app.activity, ClassPkDetailFragment.class).getView(), R.id.classpk_detail_win_cnt));
        slots().getChildAt(1).findViewById(R.id.classpk_detail_item_my_txticon).performClick();
        Games.answer(app, PlayPkFragment.class, "3"); // a reply: the other side has played the slot
        assertTrue(app.waitFor(() -> find(app.activity, PkResultFragment.class) != null));
        assertEquals("对手2", text(find(app.activity, PkResultFragment.class).getView(), R.id.pk_result_othername));
        find(app.activity, PkResultFragment.class).getView().findViewById(R.id.pk_result_exit).performClick();
        assertTrue(app.waitFor(() -> find(app.activity, PkResultFragment.class) == null
                && "你的班群赢取了战斗".equals(text(find(app.activity, ClassPkDetailFragment.class).getView(), R.id.classpk_detail_result))));
        // After the pupil's play of slot 2, c1 has 2 wins and c2 has 0.
        assertEquals("2", text(find(app.activity, ClassPkDetailFragment.class).getView(), R.id.classpk_detail_win_cnt));
        assertEquals("0", text(find(app.activity, ClassPkDetailFragment.class).getView(), R.id.classpk_detail_other_win_cnt));
    }

    /** A pupil's play of a class PK's slot, sent to the stand-in as that pupil's app would. */
    private void play(Store.Account who, int homeworkId, String answer, long time) throws Exception {
        // The level route must answer "success" before the answers for that homework id are
        // posted.
        assertEquals("success", as(who, "/play/class-pk-level", new JSONObject().put("mHomeworkId", homeworkId)).getString("code"));
        as(who, "/arena/class-through-result", new JSONObject().put("homeworkID", homeworkId).put("list", new JSONArray()
                .put(new JSONObject().put("questionID", "cq1").put("answer", answer).put("spendTime", time))));
    }

    /** A request of another pupil, signed in through the login route. */
    private JSONObject as(Store.Account who, String path, JSONObject body) throws Exception {
        // The next line reads who.token straight after this call and send's reply is not read, so
        // the login route is what sets the token on this account.
        if (who.token.isEmpty()) {
            send("/user/auth/login", new JSONObject().put("loginName", who.loginName).put("password", who.password));
        }
        return send(path + "?token=" + who.token, body);
    }

    private JSONObject send(String path, JSONObject body) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST, with the JSON body as UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.backend.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an error status, which fails the test. The "\A" delimiter makes
        // Scanner return the whole reply as one token.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        }
    }

    /**
     * These lookups run again on every call because the fragments are replaced as the flow moves
     * on; callers wait until they resolve.
     */
    private ListView history() {
        return find(app.activity, BlockListFragment.class).getView().findViewById(R.id.block_history_list);
    }

    private ListView partners() {
        return find(app.activity, SelectPartnerFragment.class).getView().findViewById(R.id.partner_list);
    }

    private LinearLayout slots() {
        return find(app.activity, ClassPkDetailFragment.class).getView().findViewById(R.id.classpk_detail_list);
    }
}
