/*
 * Runs the ability live course pages through AppRun against one course kept in the backend store
 * under "abilityCourses". setUp builds it with 20 seats, 12 taken, an origin price of 88 and a
 * discount price of 58, and each test adds to or changes it before a page opens. A course page is
 * reached either by handing MainFragment a push of type 38 with target 7, or by walking from the
 * game home through the level map and training plan to the ability home's course tabs. Helpers
 * find the LiveDetailFragment again on every call and give empty text or null while it is absent.
 */
package com.cyvorio.rc.modules.ability;

import static com.cyvorio.rc.modules.living.LiveCoursesTest.one;
import static com.cyvorio.rc.modules.payment.PaymentListTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.base.database.model.BaseBean;
import com.cyvorio.rc.modules.ability.live.CourseListFragment;
import com.cyvorio.rc.modules.ability.live.LiveDetailFragment;
import com.cyvorio.rc.modules.ability.live.MainLiveCourseFragment;
import com.cyvorio.rc.modules.ability.live.PrizeFragment;
import com.cyvorio.rc.modules.ability.live.StudyReportFragment;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.idiom.TrainingPlanFragment;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.play.ability.AbilityPlayFragment;
import com.cyvorio.rc.modules.play.ability.AbilityPlayResultFragment;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Notification 38 opens an ability live course: its price and seats, and a course with none left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AbilityLiveCourseTest {

    private AppRun app;
    /**
     * The course every test shares; tests change its fields before opening a page.
     */
    private JSONObject course;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        // Seats left are seats less those taken, 20 - 12 = 8, the count the first test expects.
        course = new JSONObject().put("courseId", 7).put("courseName", "Logic live").put("grade", "3")
                .put("seats", 20).put("taken", 12).put("payment", new JSONObject().put("productId", "a7")
                        .put("originPrice", 88).put("discountPrice", 58));
        app.backend.store().put("abilityCourses", new JSONArray().put(course));
    }

    @After
    public void tearDown() {
        // clearAllAnimations is static, so no looping animator is left running into the next test.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations(); // the prize page's looping animations
        app.stop();
    }

    /** The course page (the image loader keeps a page of its own above it). */
    private LiveDetailFragment page() {
        // Returns the first match in the manager's list, or null when none is attached; the
        // back-button test waits for that null.
        for (Object page : app.activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof LiveDetailFragment) {
                return (LiveDetailFragment) page;
            }
        }
        return null;
    }

    private String shown(int id) {
        // The page is looked up afresh on each call, so a page without a view yet, or one already
        // gone, gives "" instead of throwing; the waitFor conditions depend on this.
        View view = page() == null || page().getView() == null ? null : page().getView().findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private void openByNotification() {
        // logIn's result is cast because only MainFragment takes the push intent here.
        MainFragment main = (MainFragment) app.logIn();
        BaseBean push = new BaseBean();
        // Type 38 with target "7" points at the stored course, whose courseId is 7.
        push.type = 38;
        push.targetId = "7";
        main.onNewIntent(new Intent().putExtra("pushInfo", push));
        // The title appears once the course has loaded, so every later read sees the course's
        // data.
        assertTrue(app.waitFor(() -> "Logic live".equals(shown(R.id.tv_live_title))));
    }

    /** The texts of view id in the slots of group, one a slot shown. */
    private String slots(int group, int id) {
        android.view.ViewGroup slots = page().getView().findViewById(group);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < slots.getChildCount(); i++) {
            // A hidden slot adds nothing. A shown slot adds its text and ";" even when that text
            // is empty, which is where the leading ";;" of the prize names comes from.
            texts.append(slots.getChildAt(i).isShown() ? ((TextView) slots.getChildAt(i).findViewById(id)).getText() + ";" : "");
        }
        return texts.toString();
    }

    @Test
    public void theCourseShowsItsSeatsLeftPrizesAndTeachersAndATeacherTappedOpensTheirPage() throws Exception {
        // There are three prize kinds and three teachers, the third with tags. Only the ability
        // prize has a name, so the first two name slots read empty.
        course.put("prize", new JSONArray().put(new JSONObject().put("type", "coin").put("prizeValue", 5))
                        .put(new JSONObject().put("type", "abilityChance").put("prizeValue", 2))
                        .put(new JSONObject().put("type", "ability").put("prizeName", "观察力").put("prizeValue", 3)))
                .put("teacher", new JSONArray().put(new JSONObject().put("teacherId", 3).put("teacherName", "Ms Li"))
                        .put(new JSONObject().put("teacherId", 4).put("teacherName", "Mr Wang"))
                        .put(new JSONObject().put("teacherId", 5).put("teacherName", "Ms Zhao").put("teacherTag", "耐心,幽默")));
        openByNotification();
        // 8 is the 20 seats less the 12 taken.
        assertEquals("名额只剩: 8人", shown(R.id.tv_live_left_count));
        assertEquals("立即报名", shown(R.id.tv_live_buy));
        assertTrue(page().getView().findViewById(R.id.tv_live_buy).isShown());
        // Coin and chance prizes show "X" and their value, while the ability prize shows "+" and
        // its value.
        assertEquals("X5;X2;+3;", slots(R.id.ll_live_prize_group, R.id.tv_live_prize_ability_score));
        assertEquals(";;观察力;", slots(R.id.ll_live_prize_group, R.id.tv_live_prize_ability_name));
        assertEquals("Ms Li;Mr Wang;Ms Zhao;", slots(R.id.ll_live_teacher_info_group, R.id.tv_live_teacher_name));
        // Both teacher groups list all three names, in the order the data gives them.
        assertEquals("Ms Li;Mr Wang;Ms Zhao;", slots(R.id.ll_live_teacher_info_group_new, R.id.tv_live_teacher_name));

        android.view.ViewGroup teachers = page().getView().findViewById(R.id.ll_live_teacher_info_group);
        // The third teacher's photo is tapped, so the teacher page must show the third name from
        // the data.
        teachers.getChildAt(2).findViewById(R.id.iv_live_teacher_head_photo).performClick();
        assertTrue(app.waitFor(() -> find(app, com.cyvorio.rc.modules.ability.live.LiveTeacherFragment.class, R.id.teacher_name_txt) != null
                && "Ms Zhao".equals(((TextView) find(app, com.cyvorio.rc.modules.ability.live.LiveTeacherFragment.class, R.id.teacher_name_txt)).getText().toString())));
    }

    @Test
    public void aCourseWithNoSeatsLeftIsSoldOut() throws Exception {
        // With all 20 seats taken none are left, and the buy button shows the sold-out text
        // instead of the sign-up text.
        course.put("taken", 20);
        openByNotification();
        assertEquals("已售罄", shown(R.id.tv_live_buy));
    }

    /** The list of the ability home's live courses on tab type (1 to come, 2 under way). */
    private ListView list(int type) {
        MainLiveCourseFragment main = com.cyvorio.rc.modules.payment.PaymentListTest.page(app, MainLiveCourseFragment.class);
        // Uses an empty list when the course home is absent, so the caller gets null rather than
        // an exception.
        for (Fragment list : main == null ? new java.util.ArrayList<Fragment>() : main.getChildFragmentManager().getFragments()) {
            // A tab is picked by its "type" argument, and only once its view exists, since the
            // list is searched inside that view.
            if (list instanceof CourseListFragment && list.getArguments().getInt("type") == type && list.getView() != null) {
                return listIn(list.getView());
            }
        }
        return null;
    }

    private static ListView listIn(View view) {
        // Searches depth first and stops descending at a ListView. A leaf that is not a list gives
        // null, so the first list found in child order wins.
        for (int i = 0; view instanceof android.view.ViewGroup && !(view instanceof ListView) && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** The pupil opens the ability home's live courses from the level map and waits for tab type's first row. */
    private ListView openTheAbilityHomesCourses(int type) throws Exception {
        // These fields are set before any page loads, so the course list the home requests already
        // carries them.
        course.put("type", 0).put("classId", 70).put("status", 1);
        Games.home(app, 0);
        Games.levels(app);
        // The level map's cell data and the ability home's course must both be in the store before
        // cell 1 is opened.
        app.backend.store().put("servants", new JSONArray().put(new JSONObject().put("index", "8").put("name", "魔法学院")));
        app.backend.store().put("ability", new JSONObject().put("chance", 3).put("groups", new JSONArray())
                .put("course", new JSONObject().put("courseId", "7").put("courseName", "Logic live").put("status", 1)));
        Games.openCell(app, 1);
        // Waits until the plan grid has at least one item. The first item is then opened by
        // position only, since performItemClick is given a null view.
        assertTrue(app.waitFor(() -> find(app, TrainingPlanFragment.class, R.id.gv_training_plan) != null
                && ((GridView) find(app, TrainingPlanFragment.class, R.id.gv_training_plan)).getCount() >= 1));
        ((GridView) find(app, TrainingPlanFragment.class, R.id.gv_training_plan)).performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> find(app, MainAbilityFragment.class, R.id.live_course_name_txt) != null
                && find(app, MainAbilityFragment.class, R.id.live_course_name_txt).getVisibility() == View.VISIBLE));
        find(app, MainAbilityFragment.class, R.id.live_course_name_txt).performClick();
        // Waits for the tab's first item to be a LiveCourseInfo, not just for the list to exist,
        // so the callers can build a row straight away.
        assertTrue(app.waitFor(() -> list(type) != null && list(type).getAdapter() != null && list(type).getAdapter().getCount() > 0
                && list(type).getAdapter().getItem(0) instanceof com.cyvorio.rc.base.bean.LiveCourseList.LiveCourseInfo));
        return list(type);
    }

    @Test
    public void aCourseOnSaleShowsItsRowsPricesOnItsPageAndThePayPageAsksTheReducedOne() throws Exception {
        // Times are in seconds. A start one hour ahead puts the course in tab 1, the courses to
        // come.
        long now = System.currentTimeMillis() / 1000;
        course.put("beginTime", now + 3600).put("endTime", now + 7200);
        ListView list = openTheAbilityHomesCourses(1);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the prices as whole numbers. The detail page below shows one decimal place
        // and the pay page two.
        assertEquals("￥58", ((TextView) row.findViewById(R.id.live_price_current)).getText().toString());
        assertEquals("￥88", ((TextView) row.findViewById(R.id.live_price_origin)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertTrue(app.waitFor(() -> "￥58.0".equals(shown(R.id.tv_live_current_price))));
        assertEquals("￥88.0", shown(R.id.tv_live_raw_price));
        page().getView().findViewById(R.id.tv_live_buy).performClick();
        Class<com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment> pay = com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment.class;
        assertTrue(app.waitFor(() -> find(app, pay, R.id.tv_confirm_buy) != null));
        // Gives the pay page time to finish filling its texts before they are read.
        app.settle(300);
        assertEquals("确认支付 ￥58.00", ((TextView) find(app, pay, R.id.tv_confirm_buy)).getText().toString());
        assertTrue(find(app, pay, R.id.ll_payment_origin_discount_price).isShown()); // 88 less 30
        // The discount is the origin price less the discount price, 88 - 58 = 30, shown with two
        // decimals.
        assertEquals("-¥30.00", ((TextView) find(app, pay, R.id.tv_payment_discount_price)).getText().toString());
    }

    @Test
    public void leavingAHeldCourseToComeReturnsToTheList() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Having AppRun.PHONE among the buyers makes the course one this pupil holds, so its page
        // shows no buy button.
        course.put("beginTime", now + 3600).put("endTime", now + 7200).put("buyers", new JSONArray().put(AppRun.PHONE));
        ListView list = openTheAbilityHomesCourses(1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(app.waitFor(() -> "距离开课：".equals(shown(R.id.tv_live_class_time_remain_left))));
        assertFalse(page().getView().findViewById(R.id.tv_live_buy).isShown()); // held: no buy button
        page().getView().findViewById(R.id.iv_live_back_btn).performClick(); // the page's countdown is cancelled as it goes
        // page() turning null shows the detail fragment was removed, not just hidden, and the list
        // must then be on screen again.
        assertTrue(app.waitFor(() -> page() == null));
        assertTrue(list(1).isShown());
    }

    @Test
    public void theAbilityHomesCourseListOpensAHeldCourseItsPrizeAndReport() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The course began ten minutes ago and ends in an hour. The pupil bought and attended it,
        // it has two prizes, and it has a three-star report for this pupil.
        course.put("subTitle", "Find the shapes").put("beginTime", now - 600).put("endTime", now + 3600).put("buyers", new JSONArray().put(AppRun.PHONE))
                .put("attended", new JSONArray().put(AppRun.PHONE))
                .put("prize", new JSONArray().put(new JSONObject().put("prizeType", "coin").put("type", "coin").put("prizeName", "金币").put("prizeValue", 5))
                        .put(new JSONObject().put("prizeType", "abilityChance").put("type", "abilityChance").put("prizeName", "水晶").put("prizeValue", 2)))
                .put("reports", new JSONArray().put(new JSONObject().put("loginName", AppRun.PHONE).put("score", "A").put("stars", 3)
                        .put("rank", "2").put("recommend", "Well done").put("studyImg", new JSONArray())));
        app.pupil.power = 5; // a round takes power
        // nothing to come: the list moves on to the courses under way, where the one held and studied has its prize to take
        ListView goingList = openTheAbilityHomesCourses(2);
        // chance is set to 0 after the list has loaded, so the count of 2 read later can only come
        // from the two crystals won. The single group holds the one question answered at the end.
        app.backend.store().object("ability").put("chance", 0).put("groups", new JSONArray().put(new JSONObject().put("sectionList",
                new JSONArray().put(new JSONObject().put("abilityId", 1).put("name", "找不同").put("total", 2).put("levelTotal", 5)
                        .put("type", "1").put("questions", new JSONArray().put(Games.question("a1", 1, 1)))))));
        View row = goingList.getAdapter().getView(0, null, goingList);
        // The row shows the course's subTitle as its summary.
        assertEquals("Find the shapes", ((TextView) row.findViewById(R.id.live_magic_book_summary)).getText().toString());
        assertEquals("待领奖:", ((TextView) row.findViewById(R.id.live_complete_title)).getText().toString());
        goingList.performItemClick(row, 0, 0);
        // A course that is held, attended and begun offers its prize on the after-buy button, and
        // its time line reports the class as done.
        assertTrue(app.waitFor(() -> "领取奖励".equals(shown(R.id.tv_live_after_buy))));
        assertEquals("已完课", shown(R.id.tv_live_class_time_remain));

        page().getView().findViewById(R.id.tv_live_after_buy).performClick();
        assertTrue(app.waitFor(() -> find(app, PrizeFragment.class, R.id.rl_sas_prize_gift_anim) != null));
        // The first tap opens the gift. Each tap on the content after that moves to the next
        // prize, in the order the data lists them.
        find(app, PrizeFragment.class, R.id.rl_sas_prize_gift_anim).performClick();
        assertEquals("金币X5", ((TextView) find(app, PrizeFragment.class, R.id.prize_name_text)).getText().toString());
        find(app, PrizeFragment.class, R.id.prize_content_root_layout).performClick();
        assertEquals("水晶X2", ((TextView) find(app, PrizeFragment.class, R.id.prize_name_text)).getText().toString());
        find(app, PrizeFragment.class, R.id.prize_content_root_layout).performClick(); // the last prize closes the page
        // After the last prize the button's text changes to the taken state.
        assertTrue(app.waitFor(() -> "已领奖".equals(shown(R.id.tv_live_after_buy))));

        page().getView().findViewById(R.id.fl_live_study_report).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyReportFragment.class, R.id.recommand_desc) != null
                && "Well done".equals(((TextView) find(app, StudyReportFragment.class, R.id.recommand_desc)).getText().toString())));
        android.view.ViewGroup stars = find(app, StudyReportFragment.class, R.id.performance_layout).findViewById(R.id.star_layout);
        // Counts the star images that have a drawable; the report gave 3 stars, so exactly 3 must
        // be lit.
        int lit = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            lit += ((android.widget.ImageView) stars.getChildAt(i)).getDrawable() == null ? 0 : 1;
        }
        assertEquals(3, lit);

        // the crystals won are the pupil's: the ability home opened again shows them, and a round spends one
        app.activity.clearFragments();
        assertTrue(app.waitFor(() -> one(app.activity, R.id.gl_blockade_grid) != null));
        ((android.view.ViewGroup) one(app.activity, R.id.gl_blockade_grid)).getChildAt(1).performClick();
        assertTrue(app.waitFor(() -> find(app, TrainingPlanFragment.class, R.id.gv_training_plan) != null
                && ((GridView) find(app, TrainingPlanFragment.class, R.id.gv_training_plan)).getCount() >= 1));
        ((GridView) find(app, TrainingPlanFragment.class, R.id.gv_training_plan)).performItemClick(null, 0, 0);
        // 2 is the 0 chances set above plus the 2 crystals of the second prize.
        assertTrue(app.waitFor(() -> find(app, MainAbilityFragment.class, R.id.tv_count) != null
                && "2".equals(((TextView) find(app, MainAbilityFragment.class, R.id.tv_count)).getText().toString())));
        find(app, MainAbilityFragment.class, R.id.rl_strong_ability).performClick();
        // Answers question a1 from the single group. Reaching the result page shows a round could
        // be played with the chances won.
        com.cyvorio.rc.modules.play.WebPlayersTest.answer(app, AbilityPlayFragment.class, "a1=2=true");
        assertTrue(app.waitFor(() -> Games.find(app.activity, AbilityPlayResultFragment.class) != null));
    }

    /** A course of classes with none current opens no report: the pupil stays on its page. */
    @Test
    public void theStudyReportOfACourseWithNoCurrentClassLeavesThePupilOnTheCourse() throws Exception {
        // The listed class carries only an id and a name.
        course.put("type", 1).put("classList", new JSONArray().put(new JSONObject().put("classId", 71).put("className", "Lesson 1")));
        openByNotification();
        page().getView().findViewById(R.id.fl_live_study_report).performClick();
        // Gives a report page time to appear if one were opened, so the checks below mean no
        // report was opened.
        app.settle(500);
        assertTrue(page() != null && page().getView().isShown());
        assertTrue(find(app, StudyReportFragment.class, R.id.recommand_desc) == null);
    }
}
