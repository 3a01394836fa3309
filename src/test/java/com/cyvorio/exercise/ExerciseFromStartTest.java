/*
 * Drives the whole app through AppRun, from log-in to the level-map grid, whose cells 7, 8 and 9
 * sit at positions 0, 1 and 2 and lead to the maths, Chinese and English practice modules. Each
 * test writes a subject's input into the fake backend's store, goes through the pages by clicks
 * and waitFor, and checks visible views, backend request counts and the pupil's coins. The helpers
 * chain: open reaches a subject's home, hub goes on to its hub page, and the hub's module tiles
 * lead to maps, videos or lists. mapPackage builds the zipped map the backend serves, and
 * playLevel answers a level's choice and hands it in. @Before gives each test a fresh app and
 * slows the animators, and @After stops the app and sets the frame delay back.
 */
package com.cyvorio.exercise;

import static com.cyvorio.rc.modules.homework.HomeworkTest.texts;
import static com.cyvorio.rc.modules.payment.PaymentListTest.find;
import static com.cyvorio.rc.modules.payment.PaymentListTest.page;
import static com.cyvorio.rc.modules.homework.HomeworkTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.gesture.GestureOverlayView;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyvorio.exercise.chinese.ExerciseChineseHomePageFragment;
import com.cyvorio.exercise.chinese.ExerciseChinesePayPageFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseSecondaryHomePageFragment;
import com.cyvorio.exercise.english.ExerciseEnglishHomePageFragment;
import com.cyvorio.exercise.english.ExerciseEnglishSecondaryHomePageFragment;
import com.cyvorio.exercise.pk.ExercisePkHomeFragment;
import com.cyvorio.exercise.studycard.StudyCardExchangeDialog;
import com.cyvorio.exercise.studycard.StudyCardDetailDialog2;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardUseConfirmDialog;
import com.cyvorio.exercise.studycard.StudyCardUseSuccessDialog;
import com.cyvorio.exercise.video.ExerciseVideoFragment;
import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.modules.payment.PaymentResultFragment;
import com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.modules.playnative.play.LandscapeVideoFragment;
import com.cyvorio.rc.modules.playnative.homework.QuestionKindsTest;
import com.cyvorio.rc.modules.homework.HandwriteGuideFragment;
import com.cyvorio.rc.modules.base.dialog.HandWriteGuideDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.blockade.Games;
import com.cyvorio.rc.modules.blockade.widgets.BlockadeGridView;
import com.cyvorio.rc.modules.main.WebFragment;
import com.cyvorio.rc.modules.payment.PaymentListTest;
import com.cyvorio.rc.modules.studycard.StudyCardTest;
import com.cyvorio.rc.student.pk.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.utils.PrefsUtils;

import org.json.JSONArray;
import com.cyvorio.exercise.dialog.ExerciseBaseDialog;
import com.cyvorio.exercise.dialog.GradeListDialog;
import com.cyvorio.exercise.dialog.KnowledgePointDialog;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The practice module from the app's start: the level-map grid's cells 7, 8, 9 and the pages they lead to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExerciseFromStartTest {
    /**
     * A fresh AppRun per test, made in pointAtTheBackend and stopped in stopTheBackend, so no
     * backend state carries from one test to the next.
     */
    private AppRun app;

    @Before
    public void pointAtTheBackend() throws Exception {
        app = new AppRun();
        // frames a second apart: the result pages' endless animations would otherwise run frame after frame
        ValueAnimator.setFrameDelay(1000);
        // The baseline of every coin check: a 5-coin level leaves 125, a 10-coin gift 130, and an
        // unpassed level keeps 120.
        app.pupil.coins = 120;
        // Three cells with indices 7, 8 and 9 in groups a, b and c; open waits for exactly three
        // grid children, so adding a cell here would make every test time out in open.
        app.backend.store().put("home", new JSONObject().put("cells", new JSONArray()
                .put(new JSONObject().put("index", 7).put("group", "a").put("name", "数学"))
                .put(new JSONObject().put("index", 8).put("group", "b").put("name", "语文"))
                .put(new JSONObject().put("index", 9).put("group", "c").put("name", "英语"))));
    }

    @After
    public void stopTheBackend() {
        app.stop();
        // The frame delay is set on the class, so it is set back to 10 here to keep the slow
        // setting from reaching later tests in the same run.
        ValueAnimator.setFrameDelay(10);
    }

    /** Logs in, clicks the grid's cell at position and waits for the page of kind. */
    private <T> T open(int position, Class<T> kind) {
        // logIn returns the main page's fragment; its view holds the level map's grid.
        View home = app.logIn().getView();
        app.click(R.id.main_tab_blockade); // the level map's tab, whose grid the pupil taps once it has loaded
        BlockadeGridView grid = home.findViewById(R.id.gl_blockade_grid);
        SwipeRefreshLayout loading = home.findViewById(R.id.srl_blockade_refresh);
        // Both conditions are required: the three cells from "home" are laid out and the
        // pull-to-refresh is no longer running, so the click lands on a loaded cell.
        assertTrue(app.waitFor(() -> grid.getChildCount() == 3 && !loading.isRefreshing()));
        grid.getChildAt(position).performClick();
        assertTrue(app.waitFor(() -> kind.isInstance(app.top())));
        // top() is read again after the wait, and kind.cast fails at once if the top page changed
        // in between.
        return kind.cast(app.top());
    }

    private String text(int id) {
        // Reads from whatever page is on top at the time of the call; the id must name a TextView
        // in that page's view.
        return ((TextView) app.top().getView().findViewById(id)).getText().toString();
    }

    /** Gives the maths module its input, opens its home from the grid and its hub with start_study. */
    private ExerciseSecondaryHomePageFragment hub(JSONObject maths) throws Exception {
        // Maths is stored under the subject key "exercise" and sits at grid position 0.
        return hub("exercise", 0, maths);
    }

    /** Gives subject's module (at grid position) its input, opens its home and its hub. */
    private ExerciseSecondaryHomePageFragment hub(String subject, int position, JSONObject input) throws Exception {
        // Replaces the whole "exercise" store entry, so only this subject's input is present
        // afterwards.
        app.backend.store().put("exercise", new JSONObject().put(subject, input));
        open(position, ExerciseHomePageFragment.class);
        // This wait is not asserted; the wait on section-page-new below is the one that fails the
        // test.
        app.waitFor(() -> app.backend.asked("/exercise/" + subject + "/home-page") > 0);
        app.click(R.id.start_study);
        // The hub counts as open only once its page is on top and it has asked the backend for its
        // section data.
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseSecondaryHomePageFragment
                && app.backend.asked("/exercise/" + subject + "/section-page-new") > 0));
        // Gives the hub time to lay out its modules and gift views before a test reaches into
        // them.
        app.settle(300);
        return (ExerciseSecondaryHomePageFragment) app.top();
    }

    private static JSONObject product(String id, String subTitle, String price) throws Exception {
        // A product in the server's form: discountPrice gets a ".00" suffix, so price "9" becomes
        // "9.00"; every product is non-VIP with productType "1".
        return new JSONObject().put("productId", id).put("subTitle", subTitle).put("discountPrice", price + ".00")
                .put("isVip", "0").put("productType", "1");
    }

    private static JSONArray products() throws Exception {
        // Four products; the pay pages show the second, "30天", in mMonth, as the tests check.
        return new JSONArray().put(product("w", "7天", "9")).put(product("m", "30天", "30"))
                .put(product("q", "90天", "80")).put(product("y", "365天", "298"));
    }

    @Test
    public void theRanksPlaceThePupilAmongTheRivalsByScore() throws Exception {
        // Three rivals with scores 30, 0 and 20; only the third has a region. The pupil's own
        // score is not given; the checks below fix the result: school rank 2名, province rank 3名
        // and three list rows.
        hub(new JSONObject().put("payStatus", 3).put("rivals", new JSONArray()
                .put(new JSONObject().put("studentId", 1).put("nickName", "Li Lei").put("score", 30))
                .put(new JSONObject().put("studentId", 2).put("nickName", "Han Meimei").put("score", 0))
                .put(new JSONObject().put("studentId", 3).put("nickName", "Wang Fang").put("score", 20).put("region", 2))));
        // The rank page loads its data on its own, so the wait also requires rankInfo to be set.
        app.click(R.id.rank_view);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseRankFragment
                && ((ExerciseRankFragment) app.top()).rankInfo != null));
        ExerciseRankFragment ranks = (ExerciseRankFragment) app.top();
        app.settle(200);
        assertEquals("2名", ((TextView) ranks.selfSchoolLayout.findViewById(R.id.tv_exercise_rank_self_number))
                .getText().toString());
        assertEquals("3名", ((TextView) ranks.selfProvinceLayout.findViewById(R.id.tv_exercise_rank_self_number))
                .getText().toString());
        // The list holds one row per rival, three in all.
        assertEquals(3, ranks.adapter.getCount());
    }

    @Test
    public void aMembersDailyGiftIsTakenOnceAndAddsItsCoins() throws Exception {
        // Maths at position 0 with offset 0, so the task types are 1 (gift) and 6 (level task).
        membersGift("exercise", 0, 0);
    }

    @Test
    public void aChineseMembersGiftIsTaken() throws Exception {
        // Chinese at position 1 with offset 100, so the task types become 101 and 106.
        membersGift("chinese", 1, 100);
    }

    /** Gives a paid subject a members' gift and a level task (types 1 and 6 plus offset); takes the gift once. */
    private void membersGift(String subject, int position, int offset) throws Exception {
        // The gift gives 10 coins, the level task 5; only the gift is taken here, so the pupil
        // ends at 120 + 10 = 130.
        hub(subject, position, new JSONObject().put("payStatus", 3).put("tasks", new JSONArray()
                .put(new JSONObject().put("type", offset + 1).put("title", "会员礼包").put("coinCnt", 10))
                .put(new JSONObject().put("type", offset + 6).put("title", "基础训练").put("coinCnt", 5))));
        // The task page's adapter is set after its data arrives, hence the wait on getAdapter.
        app.click(R.id.task_view);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseTaskFragment
                && ((ExerciseTaskFragment) app.top()).mLvTask.getAdapter() != null));
        ListView tasks = ((ExerciseTaskFragment) app.top()).mLvTask;
        // Row 1 is the level task, still to do; row 0 is the gift, ready to take.
        assertEquals("去做任务", button(tasks, 1).getText().toString());
        assertEquals("领取奖励", button(tasks, 0).getText().toString());
        View row = tasks.getAdapter().getView(0, null, tasks);
        // A paid pupil's gift row does not show the continue-pay text; shownIn checks the view and
        // each parent up to the row.
        assertFalse(shownIn(row, row.findViewById(R.id.tv_continue_pay)));

        button(tasks, 0).performClick();
        // button builds a fresh row each call, so it reads the adapter's state after the claim,
        // not a stale view.
        assertTrue(app.waitFor(() -> "已领取".equals(button(tasks, 0).getText().toString())));
        assertEquals(130, app.pupil.coins);
    }

    @Test
    public void anUnpaidPupilIsOfferedTheProductsAndStaysUnpaid() throws Exception {
        // An unpaid pupil (payStatus 1, 2 days left) with the products and the same gift task: the
        // gift button offers to open membership instead of claiming.
        hub(new JSONObject().put("payStatus", 1).put("expiredDay", 2).put("products", products())
                .put("tasks", new JSONArray().put(new JSONObject().put("type", 1).put("title", "会员礼包").put("coinCnt", 10))));
        app.click(R.id.task_view);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseTaskFragment
                && ((ExerciseTaskFragment) app.top()).mLvTask.getAdapter() != null));
        TextView gift = button(((ExerciseTaskFragment) app.top()).mLvTask, 0);
        assertEquals("开通并领取", gift.getText().toString());

        gift.performClick();
        // The pay page counts as ready once its product list has been parsed.
        assertTrue(app.waitFor(() -> app.top() instanceof ExercisePayPageFragment
                && ((ExercisePayPageFragment) app.top()).mExercisePayProductList != null));
        ExercisePayPageFragment pay = (ExercisePayPageFragment) app.top();
        assertEquals("开通学习", pay.mTitle.getText().toString());
        // The second product, "30天", is the one shown, so the label starts with its subtitle.
        assertTrue(pay.mMonth.getText().toString().startsWith("30天"));
        // Only the page is opened, no payment is made, so the parsed pay state stays 1.
        assertEquals(1, pay.mExercisePayProductList.payStatus);
    }

    @Test
    public void aHubWhoseInputGivesItsGiftShowsItAndItsTapOpensTheGiftDialog() throws Exception {
        // giftStatus 2 with a gift of 30 coins and 2 PKs makes the hub show its gift button.
        ExerciseSecondaryHomePageFragment hub = hub(new JSONObject().put("payStatus", 1).put("giftStatus", 2)
                .put("gift", new JSONObject().put("coinCnt", 30).put("pkCnt", 2)));
        assertTrue(hub.mGift.isShown());
        // In this setup the companion gift is not shown next to the hub's own gift.
        assertFalse(hub.getView().findViewById(R.id.accompany_gift).isShown());
        hub.mGift.performClick();
        // Tapping the gift opens PayGiftDialog; its texts are read after settling.
        assertTrue(app.waitFor(() -> app.top() instanceof com.cyvorio.exercise.dialog.PayGiftDialog));
        app.settle(300);
        assertEquals("去开通", text(R.id.pay_btn));
        assertEquals("x30", text(R.id.coin_num)); // the gift given, not the pupil's 120 coins and 5 PKs
        assertEquals("x2", text(R.id.pk_num));
    }

    @Test
    public void theCorrectionModulesAnimationStopsWhileTheHubIsCoveredAndPlaysAgainOnItsReturn() throws Exception {
        // Module index 5, titled 错题订正, is the one tile and carries the Lottie view lottie_1.
        ExerciseSecondaryHomePageFragment hub = hub(new JSONObject().put("payStatus", 3)
                .put("modules", new JSONArray().put(new JSONObject().put("index", 5).put("title", "错题订正"))));
        com.airbnb.lottie.LottieAnimationView lottie = hub.mModuleLayout.getChildAt(0).findViewById(R.id.lottie_1);
        // A one-element array so the anonymous listener can count the starts it sees.
        int[] starts = {0};
        lottie.addAnimatorListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                starts[0]++;
            }
        });
        app.click(R.id.rank_view);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseRankFragment));
        // While the rank page covers the hub, the animation neither runs nor has started since the
        // listener was added.
        assertFalse(lottie.isAnimating());
        assertEquals(0, starts[0]);

        ((ExerciseRankFragment) app.top()).finish();
        assertTrue(app.waitFor(() -> app.top() == hub));
        // Coming back to the hub starts the animation exactly once.
        assertEquals(1, starts[0]);
    }

    @Test
    public void theCompanionGiftOpensItsPayPage() throws Exception {
        // Unpaid hub; the companion gift is clicked directly through its view.
        ExerciseSecondaryHomePageFragment hub = hub(new JSONObject().put("payStatus", 1));
        hub.getView().findViewById(R.id.accompany_gift).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof WebFragment));
        String url = app.top().getArguments().getString("weburl");
        // The URL must point at the fake backend and carry the companion pay page's path; the
        // assertion message is the URL itself.
        assertTrue(url, url.startsWith(app.backend.url()) && url.contains("/companion/dist/preview/dialog-pay.html?"));
        // Fetches the URL over HTTP to confirm the backend really serves that page.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
    }

    /** Gives the Chinese module its products and opens its pay page from its home. */
    private void chinesePayPage() throws Exception {
        // Chinese with payStatus 2 and the four products; to_renew on its home leads to the
        // Chinese pay page.
        app.backend.store().put("exercise", new JSONObject().put("chinese", new JSONObject().put("payStatus", 2)
                .put("products", products())));
        open(1, ExerciseChineseHomePageFragment.class);
        assertTrue(app.waitFor(() -> app.backend.asked("/exercise/chinese/home-page") > 0));
        app.click(R.id.to_renew);
        // The Chinese pay page is checked as an ExercisePayPageFragment, whose product list field
        // it shares.
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseChinesePayPageFragment
                && ((ExercisePayPageFragment) app.top()).mExercisePayProductList != null));
    }

    @Test
    public void theChineseParentsLetterOpensItsPage() throws Exception {
        chinesePayPage();
        app.click(R.id.iv_exercise_payment_parent_letter);
        assertTrue(app.waitFor(() -> app.top() instanceof WebFragment));
        String url = app.top().getArguments().getString("weburl");
        // The parents' letter for Chinese opens a web page on the backend with this path.
        assertTrue(url, url.startsWith(app.backend.url()) && url.contains("/page/exerciseLetter4parentsChinese.html?"));
    }

    @Test
    public void theChineseMembershipIsOfferedAndItsPaymentEndsUnpaid() throws Exception {
        chinesePayPage();
        assertTrue(((ExercisePayPageFragment) app.top()).mMonth.getText().toString().startsWith("30天"));

        // month_item picks the 30-day product, and price_bg_img starts its purchase.
        app.click(R.id.month_item);
        app.click(R.id.price_bg_img);
        assertTrue(app.waitFor(() -> find(app, PaymentStyleSelectFragment.class, R.id.tv_confirm_buy) != null));
        app.settle(300);
        // The payment goes through PaymentListTest's helper; the result page is then expected to
        // hide its success panel, so the membership stays unpaid.
        PaymentListTest.pay(app, null);
        assertTrue(app.waitFor(() -> page(app, PaymentResultFragment.class) != null));
        assertEquals(View.GONE, find(app, PaymentResultFragment.class, R.id.ll_payment_success_pannel).getVisibility());
    }

    @Test
    public void aStudyCardMemberExchangesTheCardsForAProductAtTheMembersPriceShown() throws Exception {
        // The study-card flag and the pupil's phone in the members list make the pay page a
        // study-card page for a member.
        PrefsUtils.putBoolean("isStudyCardUser", true);
        app.backend.store().put("members", new JSONArray().put(AppRun.PHONE));
        JSONArray products = new JSONArray();
        // Every product carries vipPrice 25, which the member sees as the price in cards.
        for (String[] p : new String[][] {{"w", "7天", "7"}, {"m", "30天", "30"}, {"q", "90天", "80"}, {"y", "365天", "298"}}) {
            products.put(new JSONObject().put("productId", p[0]).put("subTitle", p[1]).put("discountPrice", p[2]).put("vipPrice", "25"));
        }
        // The pupil is given 50 cards; the exchange below takes 25 and leaves 25.
        app.backend.store().put("studyCards", new JSONArray().put(new JSONObject().put("loginName", AppRun.PHONE).put("given", 50)));
        app.backend.store().put("studyCardProducts", new JSONArray().put(new JSONObject().put("productId", "1").put("title", "10张学习卡")));
        app.backend.store().put("exercise", new JSONObject().put("exercise", new JSONObject().put("payStatus", 2)
                .put("products", products)));
        open(0, ExerciseHomePageFragment.class);
        assertTrue(app.waitFor(() -> app.backend.asked("/exercise/exercise/home-page") > 0));
        app.click(R.id.to_renew);
        assertTrue(app.waitFor(() -> app.top() instanceof StudyCardExercisePayPageFragment
                && ((StudyCardExercisePayPageFragment) app.top()).mExercisePayProductList != null));
        StudyCardExercisePayPageFragment page = (StudyCardExercisePayPageFragment) app.top();
        assertEquals("超级会员专享  x 25张", page.mPrice.getText().toString());
        assertEquals("50", page.mTvStudyCardNum.getText().toString());
        page.mTvStudyCardNum.performClick(); // the card details offer a member neither membership nor the non-members' top-up
        assertTrue(app.waitFor(() -> find(app, StudyCardDetailDialog2.class, R.id.tv_open_vip) != null));
        assertFalse(find(app, StudyCardDetailDialog2.class, R.id.tv_open_vip).isShown());
        assertTrue(find(app, StudyCardDetailDialog2.class, R.id.tv_vip_charge_study_card).isShown());
        find(app, StudyCardDetailDialog2.class, R.id.img_close).performClick();
        assertTrue(app.waitFor(() -> page(app, StudyCardDetailDialog2.class) == null));

        // Exchange path for a member: the exchange dialog's single button, the confirm dialog
        // showing 25张, then the success dialog.
        app.click(R.id.price_bg_img);
        assertTrue(app.waitFor(() -> find(app, StudyCardExchangeDialog.class, R.id.single_btn) != null));
        find(app, StudyCardExchangeDialog.class, R.id.single_btn).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardUseConfirmDialog.class, R.id.rl_confirm_use) != null));
        assertEquals("25张", ((TextView) find(app, StudyCardUseConfirmDialog.class, R.id.tv_study_card_num)).getText().toString());
        find(app, StudyCardUseConfirmDialog.class, R.id.rl_confirm_use).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardUseSuccessDialog.class, R.id.rl_confirm_use) != null));
        assertEquals("25", page.mTvStudyCardNum.getText().toString()); // the 25 confirmed were the 25 taken
        // the cards spent here are gone on the level map too
        app.activity.clearFragments(); // back to the main page
        app.settle(300);
        // A pull-to-refresh on the level map reloads its data, after which its card count reads
        // 25.
        StudyCardTest.pullToRefresh(app.top().getView().findViewById(R.id.srl_blockade_refresh));
        assertTrue(app.waitFor(() -> "25".equals(text(R.id.tv_study_card))));
    }

    @Test
    public void anEnglishSubjectExchangedForCardsOpens() throws Exception {
        PrefsUtils.putBoolean("isStudyCardUser", true);
        JSONArray products = new JSONArray();
        // English products e7 to e365: the subtitle is the id, and days drops the leading letter,
        // so "e30" gives "30".
        for (String[] p : new String[][] {{"e7", "7"}, {"e30", "30"}, {"e90", "80"}, {"e365", "298"}}) {
            products.put(new JSONObject().put("productId", p[0]).put("subTitle", p[0]).put("discountPrice", p[1]).put("days", p[0].substring(1)));
        }
        app.backend.store().put("studyCards", new JSONArray().put(new JSONObject().put("loginName", AppRun.PHONE).put("given", 50)));
        app.backend.store().put("studyCardProducts", new JSONArray().put(new JSONObject().put("productId", "1").put("title", "10张学习卡")));
        // No members entry this time, so the pupil is a study-card user but not a member.
        app.backend.store().put("exercise", new JSONObject().put("english", new JSONObject().put("payStatus", 2).put("products", products)));
        open(2, ExerciseEnglishHomePageFragment.class);
        // payStatus 2 shows as an ended trial on the English home.
        assertTrue(app.waitFor(() -> "试用期已结束".equals(text(R.id.pay_status_text))));
        app.click(R.id.to_renew);
        assertTrue(app.waitFor(() -> app.top() instanceof StudyCardExercisePayPageFragment
                && ((StudyCardExercisePayPageFragment) app.top()).mExercisePayProductList != null));
        // the level map opened above stored the members' flag (no member); the card details read it and offer membership
        ((StudyCardExercisePayPageFragment) app.top()).mTvStudyCardNum.performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardDetailDialog2.class, R.id.tv_open_vip) != null));
        assertTrue(find(app, StudyCardDetailDialog2.class, R.id.tv_open_vip).isShown());
        assertFalse(find(app, StudyCardDetailDialog2.class, R.id.tv_vip_charge_study_card).isShown());
        find(app, StudyCardDetailDialog2.class, R.id.img_close).performClick();
        assertTrue(app.waitFor(() -> page(app, StudyCardDetailDialog2.class) == null));
        app.click(R.id.price_bg_img);
        // A non-member's exchange dialog offers to_exchange rather than the members' single
        // button.
        assertTrue(app.waitFor(() -> find(app, StudyCardExchangeDialog.class, R.id.to_exchange) != null));
        find(app, StudyCardExchangeDialog.class, R.id.to_exchange).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardUseConfirmDialog.class, R.id.rl_confirm_use) != null));
        // The confirm dialog asks for 30 cards, the price of the 30-day product "e30".
        assertEquals("30张", ((TextView) find(app, StudyCardUseConfirmDialog.class, R.id.tv_study_card_num)).getText().toString());
        find(app, StudyCardUseConfirmDialog.class, R.id.rl_confirm_use).performClick();
        assertTrue(app.waitFor(() -> find(app, StudyCardUseSuccessDialog.class, R.id.rl_confirm_use) != null));
        find(app, StudyCardUseSuccessDialog.class, R.id.rl_confirm_use).performClick(); // the English home reloads
        // After the success dialog is closed, the home reloads and shows the 30 days bought.
        assertTrue(app.waitFor(() -> "剩余30天".equals(((TextView) find(app, ExerciseEnglishHomePageFragment.class, R.id.pay_status_text))
                .getText().toString())));
        // The backend's count for the pupil drops from 50 to 20.
        assertEquals(20, app.backend.store().studyCards(app.pupil));
    }

    @Test
    public void thePkHomeShowsThePupilsCardsAndRankAndTheEmptyRecord() throws Exception {
        // A paid pupil with 4 PKs, a textbook, a grade, a school and one rival with score 30.
        hub(new JSONObject().put("payStatus", 3).put("pkNum", 4).put("textbook", "人教版").put("gradeName", "一年级")
                .put("teachingAssistId", "11").put("schoolName", "实验小学")
                .put("rivals", new JSONArray().put(new JSONObject().put("nickName", "Li Lei").put("score", 30))));
        app.click(R.id.pk_view);
        assertTrue(app.waitFor(() -> app.top() instanceof ExercisePkHomeFragment
                && "4".equals(((ExercisePkHomeFragment) app.top()).mPkNum.getText().toString())));
        ExercisePkHomeFragment pk = (ExercisePkHomeFragment) app.top();
        assertEquals("人教版", pk.mGrade.getText().toString());
        // With one rival the pupil's national rank reads 2名.
        assertEquals("全国排名2名", pk.mUserRank.getText().toString());

        app.click(R.id.tv_pk_record_entry);
        // The record page is ready once it has asked for the owner's PK record.
        assertTrue(app.waitFor(() -> app.top() instanceof PkRecordFragment
                && app.backend.asked("/exercise/exercise/get-owner-pk-record") > 0));
        app.settle(300);
        // No records: the empty layout is visible and the failure count reads 0.
        assertEquals(View.VISIBLE, app.top().getView().findViewById(R.id.exercise_pk_record_ll_empty).getVisibility());
        assertEquals("0", text(R.id.tv_exercise_pk_num_fail));
    }

    @Test
    public void aLockedVideoIsUnlockedOnceADay() throws Exception {
        // Module index 2, titled 趣味视频, with three videos.
        ExerciseSecondaryHomePageFragment hub = hub(new JSONObject().put("payStatus", 3)
                .put("modules", new JSONArray().put(new JSONObject().put("index", 2).put("title", "趣味视频")))
                .put("videos", new JSONArray()
                        .put(new JSONObject().put("videoId", "v1").put("videoName", "认识数字").put("videoTime", "03:00"))
                        .put(new JSONObject().put("videoId", "v2").put("videoName", "比大小").put("videoTime", "04:00"))
                        .put(new JSONObject().put("videoId", "v3").put("videoName", "分一分").put("videoTime", "05:00"))));
        // the pupil is on Wi-Fi: the page plays without asking about mobile data
        shadowOf((ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Tapping the tile opens the video list, which counts as loaded when its adapter holds all
        // three videos.
        hub.mModuleLayout.getChildAt(0).findViewById(R.id.img_item).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseVideoFragment
                && ((ExerciseVideoFragment) app.top()).videoList.getAdapter().getCount() == 3));
        ExerciseVideoFragment videos = (ExerciseVideoFragment) app.top();
        // Position 1, the second video, starts locked.
        assertEquals(View.VISIBLE, row(videos, 1).findViewById(R.id.img_video_lock).getVisibility());

        // Tapping the locked title unlocks it, and the next freshly built row shows no lock.
        row(videos, 1).findViewById(R.id.tv_video_tittle).performClick();
        assertTrue(app.waitFor(() -> row(videos, 1).findViewById(R.id.img_video_lock).getVisibility() == View.GONE));
        // A second unlock the same day is refused: the third video stays locked after the tap.
        row(videos, 2).findViewById(R.id.tv_video_tittle).performClick();
        app.settle(500);
        assertEquals(View.VISIBLE, row(videos, 2).findViewById(R.id.img_video_lock).getVisibility());
    }

    @Test
    public void onMobileDataAVideoTappedThatIsNotKeptOnThePhoneAsksFirst() throws Exception {
        // The served folder stays empty; only a marker file for the first video is made in the
        // cache directory.
        File folder = Files.createTempDirectory("videos").toFile();
        app.backend.serveFiles(folder);
        ExerciseSecondaryHomePageFragment hub = hub(new JSONObject().put("payStatus", 3)
                .put("modules", new JSONArray().put(new JSONObject().put("index", 2).put("title", "趣味视频")))
                .put("videos", new JSONArray()
                        .put(new JSONObject().put("videoId", "v1").put("videoName", "认识数字").put("file", "v1.mp4"))
                        .put(new JSONObject().put("videoId", "v2").put("videoName", "比大小").put("file", "v2.mp4"))));
        // the first video was kept on the phone when it was last played; the second never was
        new File(com.cyvorio.rc.base.utils.StorageUtils.getVideoCacheDir(),
                com.solsabex.framework.codec.UrlUtils.encode(app.backend.fileUrl("v1.mp4"))).createNewFile();
        // Mobile data is switched on before the list opens, so the first play already meets it.
        shadowOf((ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED));
        hub.mModuleLayout.getChildAt(0).findViewById(R.id.img_item).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseVideoFragment
                && ((ExerciseVideoFragment) app.top()).videoList.getAdapter().getCount() == 2));
        ExerciseVideoFragment videos = (ExerciseVideoFragment) app.top();
        app.settle(300);
        // The kept video starts without a prompt, so the video page stays on top.
        assertTrue(app.top() == videos); // the kept first video plays without asking

        row(videos, 1).findViewById(R.id.tv_video_tittle).performClick();
        // The second video, with no cache file, brings up the mobile-data question.
        assertTrue(app.waitFor(() -> texts(app.top().getView()).contains("当前是移动网络，确定要继续播放?")));
    }

    @Test
    public void aModuleWithoutVideosOpensAnEmptyList() throws Exception {
        // The video module with an empty video list.
        ExerciseSecondaryHomePageFragment hub = hub(new JSONObject().put("payStatus", 3)
                .put("modules", new JSONArray().put(new JSONObject().put("index", 2).put("title", "趣味视频")))
                .put("videos", new JSONArray()));
        hub.mModuleLayout.getChildAt(0).findViewById(R.id.img_item).performClick();
        // The page is ready once it has asked for the video list, since there is no row count to
        // wait for.
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseVideoFragment
                && app.backend.asked("/exercise/exercise/get-video-list") > 0));
        app.settle(300);
        // Pressing play with no videos leaves the list empty and the count at 共0个视频.
        app.click(R.id.video_play);
        assertEquals(0, ((ExerciseVideoFragment) app.top()).videoList.getAdapter().getCount());
        assertEquals("共0个视频", text(R.id.tv_exercise_video_num));
    }

    private static View row(ExerciseVideoFragment videos, int position) {
        // Builds a fresh row with no view to reuse, so each call shows the adapter's current
        // state.
        return videos.videoList.getAdapter().getView(position, null, videos.videoList);
    }

    /**
     * A map package: map.json with a head and a body of two level nodes each, zipped into folder as map.zip; its md5.
     * With statusPictures the nodes show their state in pictures (mission_node_status) of their own widths: locked 1,
     * open 2, one to three stars 3-5 pixels.
     */
    private static String mapPackage(File folder, boolean statusPictures) throws Exception {
        // One map section, 750 by 400, with a single decoration and two level slots at x 100 and
        // 300; it serves as both head and body, so the map has four level slots.
        String node = "{\"width\":750,\"height\":400,\"src\":\"head.png\",\"pic_node\":[{\"x\":0,\"y\":0,\"w\":10,\"h\":10,\"src_count\":0}],\"mission_node\":["
                + "{\"x\":100,\"y\":50,\"w\":60,\"h\":30},{\"x\":300,\"y\":50,\"w\":60,\"h\":30}]}";
        // Without statusPictures the map ends after mission_tip; with them, mission_node_status
        // names s00 for locked, s1 for open and s2 to s4 for one to three stars, with a one-frame
        // node animation of prefix s.
        String map = "{\"head_map\":" + node + ",\"body_map\":" + node + ",\"tail_map\":{\"height\":300,\"src\":\"tail.png\"},"
                + "\"mission_tip\":{\"x\":30,\"y\":60,\"w\":90,\"h\":120}" + (!statusPictures ? "}" : ",\"mission_node_status\":{\"status_lock\":\"s00\","
                + "\"status_unlock\":\"s1\",\"status_1\":\"s2\",\"status_2\":\"s3\",\"status_3\":\"s4\",\"pic_node\":{\"x\":0,\"y\":0,\"w\":10,\"h\":10,\"src_count\":1,\"src_duration\":1000,\"src_prefix\":\"s\"}}}");
        File zip = new File(folder, "map.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("map.json"));
            out.write(map.getBytes(StandardCharsets.UTF_8));
            for (int i = 0; statusPictures && i < 5; i++) { // s00 also the nodes' button's one frame
                // Writes s00.png and then s1 to s4.png, each an image i+1 pixels wide and 1 high:
                // s00 is 1 wide, s1 2, s2 3, s3 4 and s4 5, so a node's picture width tells its
                // state.
                out.putNextEntry(new ZipEntry("s" + (i == 0 ? "00" : i) + ".png"));
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(i + 1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
            }
        }
        StringBuilder md5 = new StringBuilder();
        // Hex MD5 of the finished zip, two lower-case digits per byte, passed with the map so the
        // app can match its download.
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()))) {
            md5.append(String.format("%02x", b));
        }
        return md5.toString();
    }

    /**
     * A unit whose levels all name the knowledge point 10以内的加法 and carry no questions.
     */
    private static JSONObject unit(int id, String name, String... levels) throws Exception {
        JSONArray list = new JSONArray();
        for (String level : levels) {
            list.put(new JSONObject().put("levelId", level).put("knowledge", new JSONArray().put("10以内的加法")));
        }
        return new JSONObject().put("unitId", id).put("unitName", name).put("levels", list);
    }

    @Test
    public void aUnitsMapOpensAndALevelOfALockedUnitStaysLocked() throws Exception {
        File folder = Files.createTempDirectory("maps").toFile();
        app.backend.serveFiles(folder);
        // Two units of two levels each; the map package has no status pictures.
        ExerciseSecondaryHomePageFragment hub = hub(new JSONObject().put("payStatus", 3).put("textbook", "人教版一年级上")
                .put("modules", new JSONArray().put(new JSONObject().put("index", 1).put("title", "同步练习")))
                .put("maps", new JSONArray().put(new JSONObject().put("file", "map.zip").put("md5", mapPackage(folder, false))))
                .put("units", new JSONArray().put(unit(11, "第一单元", "s1", "s2")).put(unit(12, "第二单元", "s3", "s4"))));
        hub.mModuleLayout.getChildAt(0).findViewById(R.id.img_item).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseUnitListFragment
                && ((ExerciseUnitListFragment) app.top()).mBookList.getChildCount() == 2));
        ExerciseUnitListFragment units = (ExerciseUnitListFragment) app.top();
        assertEquals("人教版一年级上", units.mBook.getText().toString());
        View second = units.mBookList.getChildAt(1);
        assertEquals("第二单元", ((TextView) second.findViewById(R.id.tv_unit_name)).getText().toString());

        second.findViewById(R.id.item_root).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseMapFragment));
        ExerciseMapFragment map = (ExerciseMapFragment) app.top();
        app.settle(300);
        assertEquals("第二单元", map.mTitle.getText().toString());
        // s3 is the first level of the second unit; tapping it while the unit is locked opens the
        // notice dialog with the unlock title instead of the level.
        map.mMap.findViewWithTag("levelId_s3").performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseBaseDialog));
        assertEquals(app.activity.getString(R.string.exercise_unlock_title),
                ((TextView) app.top().getView().findViewById(R.id.title)).getText().toString());
    }

    /** Gives subject's module at grid position a paid unit whose level c1 asks a choice, and opens the unit's map. */
    private ExerciseMapFragment subjectMap(String subject, int position) throws Exception {
        File folder = Files.createTempDirectory("maps").toFile();
        app.backend.serveFiles(folder);
        // Level c1 pays 5 coins and asks one choice question whose right answer is B; c2 is a bare
        // second level.
        JSONObject level = new JSONObject().put("levelId", "c1").put("levelName", "第1关").put("coins", 5)
                .put("knowledge", new JSONArray().put("拼音"))
                .put("questions", new JSONArray().put(new JSONObject().put("questionID", "q1").put("questionType", 1)
                        .put("question", "“a”的读音是?").put("rightAnswer", "[{\"blank_id\":1,\"choice\":\"B\"}]")
                        .put("questionItem", "[{\"code\":\"A\",\"item\":\"o\"},{\"code\":\"B\",\"item\":\"a\"}]")));
        // Replaces the whole "exercise" entry with this subject alone, paid, with one unit of the
        // two levels.
        app.backend.store().put("exercise", new JSONObject().put(subject, new JSONObject().put("payStatus", 3)
                .put("modules", new JSONArray().put(new JSONObject().put("index", 1).put("title", "同步练习")))
                .put("maps", new JSONArray().put(new JSONObject().put("file", "map.zip").put("md5", mapPackage(folder, false))))
                .put("units", new JSONArray().put(new JSONObject().put("unitId", 21).put("unitName", "汉语拼音")
                        .put("levels", new JSONArray().put(level).put(new JSONObject().put("levelId", "c2")))))));
        open(position, ExerciseHomePageFragment.class);
        // Not asserted; the wait for the hub's modules below is the one that counts.
        app.waitFor(() -> app.backend.asked("/exercise/" + subject + "/home-page") > 0);
        app.click(R.id.start_study);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseSecondaryHomePageFragment
                && ((ExerciseSecondaryHomePageFragment) app.top()).mModuleLayout.getChildCount() > 0));
        ((ExerciseSecondaryHomePageFragment) app.top()).mModuleLayout.getChildAt(0).findViewById(R.id.img_item).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseUnitListFragment
                && ((ExerciseUnitListFragment) app.top()).mBookList.getChildCount() == 1));
        ((ExerciseUnitListFragment) app.top()).mBookList.getChildAt(0).findViewById(R.id.item_root).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseMapFragment));
        app.settle(300);
        return (ExerciseMapFragment) app.top();
    }

    /** Plays the map's level c1 with the right choice and hands it in: the result page. */
    private void playFirstLevel(ExerciseMapFragment map) {
        playLevel(map, "c1", "拼音");
    }

    /** Starts the map's level from its knowledge point's dialog (which names the point), answers B and hands it in. */
    private void playLevel(ExerciseMapFragment map, String levelId, String point) {
        // The knowledge dialog must name the level's point before the level starts.
        openKnowledge(map, levelId);
        assertTrue(texts(app.top().getView()).contains(point));
        startFromKnowledge();
        // The player counts as ready once the choice B is on screen.
        assertTrue(app.waitFor(() -> app.top() instanceof MainPlayFragment && withText(app.top().getView(), "B") != null));
        app.settle(1000);
        ((View) withText(app.top().getView(), "B").getParent()).performClick();
        app.settle(500);
        // Handing in moves to the result page, which the callers wait for.
        withText(app.top().getView(), "完成提交").performClick();
    }

    @Test
    public void aTextbookOfAnotherGradeIsChosenFromTheBookList() throws Exception {
        // Two textbooks for grades 1 and 2 and one unit; the pupil starts on the grade 1 book.
        ExerciseSecondaryHomePageFragment hub = hub(new JSONObject().put("payStatus", 3).put("textbook", "人教版一年级上")
                .put("modules", new JSONArray().put(new JSONObject().put("index", 1).put("title", "同步练习")))
                .put("textbooks", new JSONArray()
                        .put(new JSONObject().put("teachingAssistId", 1).put("textbookName", "人教版一年级上").put("grade", 1))
                        .put(new JSONObject().put("teachingAssistId", 2).put("textbookName", "人教版二年级上").put("grade", 2)))
                .put("units", new JSONArray().put(unit(11, "第一单元", "s1"))));
        hub.mModuleLayout.getChildAt(0).findViewById(R.id.img_item).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseUnitListFragment
                && ((ExerciseUnitListFragment) app.top()).mBookList.getChildCount() == 1));
        ExerciseUnitListFragment units = (ExerciseUnitListFragment) app.top();
        app.click(R.id.rl_exercise_select_book);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseBookListFragment
                && ((ExerciseBookListFragment) app.top()).adapter.getCount() == 1));
        ExerciseBookListFragment books = (ExerciseBookListFragment) app.top();
        assertEquals("一年级", books.gradeText.getText().toString());

        app.click(R.id.rl_exercise_select_grade);
        assertTrue(app.waitFor(() -> app.top() instanceof GradeListDialog));
        ListView grades = app.top().getView().findViewById(R.id.lv);
        View second = grades.getAdapter().getView(1, null, grades);
        assertEquals("二年级", ((TextView) second.findViewById(R.id.live_grade_name)).getText().toString());
        // Choosing grade 2 in the dialog reloads the book list, which then holds the grade 2 book.
        grades.performItemClick(second, 1, 1);
        assertEquals("人教版二年级上", books.adapter.getItem(0).textbookName);
        // Choosing that book returns to the unit list, which now shows the new book's name.
        books.bookListView.performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> app.top() == units && "人教版二年级上".equals(units.mBook.getText().toString())));
    }

    /** The hub of a paid maths module whose special practice is one tile leading to unit, its map package served. */
    private ExerciseSecondaryHomePageFragment specialPractice(JSONObject unit) throws Exception {
        File folder = Files.createTempDirectory("maps").toFile();
        app.backend.serveFiles(folder);
        ExerciseSecondaryHomePageFragment hub = hub(new JSONObject().put("payStatus", 3)
                .put("modules", new JSONArray().put(new JSONObject().put("index", 4).put("title", "专项练习"))));
        // The "vertical" input is added to the stored exercise object after the hub has loaded; it
        // is read only when the tile is tapped. Tile and unit are tied by the teachingAssistId t1.
        app.backend.store().object("exercise").put("vertical", new JSONObject().put("textbook", "口算一年级")
                .put("tiles", new JSONArray().put(new JSONObject().put("index", 1).put("teachingAssistId", "t1")))
                .put("maps", new JSONArray().put(new JSONObject().put("file", "map.zip").put("md5", mapPackage(folder, false))))
                .put("units", new JSONArray().put(unit.put("teachingAssistId", "t1"))));
        return hub;
    }

    @Test
    public void theSpecialPracticeLeadsFromItsTilesToALevelThatIsPlayedAndHandedIn() throws Exception {
        JSONObject unit = unit(31, "10以内加法", "v1", "v2");
        // The unit's first level pays 5 coins and asks 1+1 with B (2) as the right choice.
        unit.getJSONArray("levels").getJSONObject(0).put("coins", 5).put("questions", new JSONArray().put(new JSONObject()
                .put("questionID", "q1").put("questionType", 1).put("question", "1+1=?")
                .put("rightAnswer", "[{\"blank_id\":1,\"choice\":\"B\"}]")
                .put("questionItem", "[{\"code\":\"A\",\"item\":\"3\"},{\"code\":\"B\",\"item\":\"2\"}]")));
        ExerciseSecondaryHomePageFragment hub = specialPractice(unit);
        hub.mModuleLayout.getChildAt(0).findViewById(R.id.img_item).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseVerticalHomeFragment
                && ((ExerciseVerticalHomeFragment) app.top()).mUnitTypeView.getChildCount() == 1));
        assertEquals("口算一年级", text(R.id.tv_exercise_book_name));
        ((ExerciseVerticalHomeFragment) app.top()).mUnitTypeView.getChildAt(0).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseVerticalUnitListFragment
                && ((ExerciseVerticalUnitListFragment) app.top()).mUnitListView.getChildCount() == 1));
        // The unit row's progress reads 0/6 before any level is played.
        assertEquals("0/6", ((TextView) ((ExerciseVerticalUnitListFragment) app.top()).mUnitListView.getChildAt(0)
                .findViewById(R.id.tv_exercise_progress)).getText().toString());
        ((ExerciseVerticalUnitListFragment) app.top()).mUnitListView.getChildAt(0).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseVerticalMapFragment));
        app.settle(300);
        playLevel((ExerciseMapFragment) app.top(), "v1", "10以内的加法");
        assertTrue(app.waitFor(() -> withText(app.top().getView(), "下一关") != null));
        // The level's 5 coins are added to the starting 120.
        assertEquals(125, app.pupil.coins);
    }

    /** The handwriting guide that a special practice question opens pauses its clock: a pupil slower over the guide than the question allows answers it. */
    @Test
    public void aPupilWhoPassesTheHandwritingGuideFromASpecialPracticeQuestionAnswersIt() throws Exception {
        // The online config turns on both the city keyboard setting and the handwriting guide.
        app.backend.store().put("config", new JSONObject().put("setting", new JSONArray()
                .put(new JSONObject().put("key", "isKeyboardShowCity").put("value", "1"))
                .put(new JSONObject().put("key", "isShowHandwritingGuide").put("value", "1"))));
        JSONObject unit = unit(31, "10以内加法", "v1");
        // A fill-in question with blank 1, whose right content is 2, shown with a keyboard.
        unit.getJSONArray("levels").getJSONObject(0).put("coins", 5).put("questions", new JSONArray().put(new JSONObject()
                .put("questionID", "q1").put("questionType", 0).put("homeworkType", "0").put("isShowKeyboard", true)
                .put("rightAnswer", "[{\"blank_id\":1,\"content\":\"2\"}]")
                .put("question", "1+1=#{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\":26}#")));
        ExerciseSecondaryHomePageFragment hub = specialPractice(unit);
        PrefsUtils.putInt("guide_position" + AppUtils.getUserId(), 9); // the guide's last step
        hub.mModuleLayout.getChildAt(0).findViewById(R.id.img_item).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseVerticalHomeFragment
                && ((ExerciseVerticalHomeFragment) app.top()).mUnitTypeView.getChildCount() == 1));
        ((ExerciseVerticalHomeFragment) app.top()).mUnitTypeView.getChildAt(0).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseVerticalUnitListFragment
                && ((ExerciseVerticalUnitListFragment) app.top()).mUnitListView.getChildCount() == 1));
        ((ExerciseVerticalUnitListFragment) app.top()).mUnitListView.getChildAt(0).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseVerticalMapFragment));
        app.settle(300);
        openKnowledge((ExerciseMapFragment) app.top(), "v1");
        startFromKnowledge();
        assertTrue(app.waitFor(() -> app.top() instanceof MainPlayFragment && withText(app.top().getView(), "完成提交") != null));
        app.settle(1000);
        // The handwriting button on the question opens the guide, whose gesture pad must be shown
        // before it is written on.
        app.click(R.id.tv_play_common_hwr);
        assertTrue(app.waitFor(() -> app.top() instanceof HandwriteGuideFragment && app.top().getView().findViewById(R.id.gesture).isShown()));
        passHandwritingGuideAndAnswer2();
        assertTrue(app.waitFor(() -> withText(app.top().getView(), "下一关") != null));
        assertEquals(125, app.pupil.coins);
    }

    /** Stays over the open handwriting guide longer than the question's 90 s, passes it, and on the question, whose clock still runs, writes 2 and hands it in. */
    private void passHandwritingGuideAndAnswer2() {
        View guide = app.top().getView();
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS); // longer over the guide than the question's 90 s
        for (int i = 0; i < 2; i++) {
            // The same stroke is written on the guide twice, with time between, before the guide's
            // dialog appears.
            QuestionKindsTest.write(app, guide, 245, 95, 200, 35, 125, 35, 95, 95, 125, 155, 200, 155, 245, 95, 230, 200, 185, 320);
            app.settle(2500);
        }
        assertTrue(app.waitFor(() -> app.top() instanceof HandWriteGuideDialog));
        // id_start_study in the guide's dialog returns to the question.
        app.click(R.id.id_start_study);
        assertTrue(app.waitFor(() -> app.top() instanceof MainPlayFragment));
        app.settle(500);
        assertTrue(app.top().getView().findViewById(R.id.tv_play_homework_cost_time).isShown()); // the question's time still runs
        // Writes 2 on the question's pad before the hand-in.
        QuestionKindsTest.write(app, app.top().getView(), 180, 58, 203, 28, 248, 28, 270, 58, 263, 88, 180, 170, 270, 170);
        withText(app.top().getView(), "完成提交").performClick();
    }

    @Test
    public void aLevelIsPlayedHandedInAndShownPassed() throws Exception {
        ExerciseMapFragment map = subjectMap("chinese", 1);
        // Before c1 is passed, the next level c2 shows no level count.
        assertEquals(View.INVISIBLE, node(map, "c2", R.id.iv_mission_level_count).getVisibility());
        playFirstLevel(map);
        // The result page of a passed level offers 下一关 and shows the 5 coins won.
        assertTrue(app.waitFor(() -> withText(app.top().getView(), "下一关") != null));
        assertTrue(texts(app.top().getView()).contains("x5"));
        assertEquals(125, app.pupil.coins);

        withText(app.top().getView(), "返回").performClick();
        // Back on the map, c1 shows its status button and c2 its level count, as c2 is now open.
        assertTrue(app.waitFor(() -> app.top() == map
                && node(map, "c1", R.id.iv_mission_status_btn).getVisibility() == View.VISIBLE
                && node(map, "c2", R.id.iv_mission_level_count).getVisibility() == View.VISIBLE));
    }

    @Test
    public void anEnglishLevelIsHandedInAndItsResultShown() throws Exception {
        // English at position 2 goes through the same map and level as Chinese.
        playFirstLevel(subjectMap("english", 2));
        assertTrue(app.waitFor(() -> withText(app.top().getView(), "下一关") != null));
        assertTrue(texts(app.top().getView()).contains("x5"));
        assertEquals(125, app.pupil.coins);
    }

    /** Gives a paid maths unit whose first level holds question, and goes from the start to that level's player. */
    private void mathsLevel(JSONObject question) throws Exception {
        File folder = Files.createTempDirectory("maps").toFile();
        app.backend.serveFiles(folder);
        JSONObject level = new JSONObject().put("levelId", "m1").put("levelName", "第1关").put("coins", 5)
                .put("knowledge", new JSONArray().put("10以内的加法")).put("questions", new JSONArray().put(question));
        // A level task (type 6) of 5 coins lets the hub's task red point change once the level is
        // passed.
        ExerciseSecondaryHomePageFragment hub = hub(new JSONObject().put("payStatus", 3)
                .put("tasks", new JSONArray().put(new JSONObject().put("type", 6).put("title", "基础训练").put("coinCnt", 5)))
                .put("modules", new JSONArray().put(new JSONObject().put("index", 1).put("title", "同步练习")))
                .put("maps", new JSONArray().put(new JSONObject().put("file", "map.zip").put("md5", mapPackage(folder, false))))
                .put("units", new JSONArray().put(new JSONObject().put("unitId", 11).put("unitName", "第一单元")
                        .put("levels", new JSONArray().put(level).put(new JSONObject().put("levelId", "m2"))))));
        hub.mModuleLayout.getChildAt(0).findViewById(R.id.img_item).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseUnitListFragment
                && ((ExerciseUnitListFragment) app.top()).mBookList.getChildCount() == 1));
        ((ExerciseUnitListFragment) app.top()).mBookList.getChildAt(0).findViewById(R.id.item_root).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseMapFragment));
        app.settle(300);
        openKnowledge((ExerciseMapFragment) app.top(), "m1");
        startFromKnowledge();
        // Games.find looks for the player anywhere in the activity, since the handwriting guide
        // can lie on top of it.
        assertTrue(app.waitFor(() -> Games.find(app.activity, MainPlayFragment.class) != null
                && Games.find(app.activity, MainPlayFragment.class).getView().findViewById(R.id.tv_play_common_next) != null));
        app.settle(1000);
    }

    @Test
    public void aMathsLevelIsHandedInAndItsResultShown() throws Exception {
        mathsLevel(new JSONObject().put("questionID", "q1").put("questionType", 1).put("question", "1+1=?")
                .put("rightAnswer", "[{\"blank_id\":1,\"choice\":\"B\"}]")
                .put("questionItem", "[{\"code\":\"A\",\"item\":\"3\"},{\"code\":\"B\",\"item\":\"2\"}]"));
        // the answer is not offered before the question is answered
        assertFalse(app.top().getView().findViewById(R.id.tv_view_answer).isShown());
        ((View) withText(app.top().getView(), "B").getParent()).performClick();
        app.settle(500);
        // The hub is found in the fragment stack behind the player; its red point is hidden before
        // the hand-in.
        View redPoint = PaymentListTest.page(app, ExerciseSecondaryHomePageFragment.class).mTaskRedPoint;
        assertEquals(View.GONE, redPoint.getVisibility());
        withText(app.top().getView(), "完成提交").performClick();
        assertTrue(app.waitFor(() -> texts(app.top().getView()).contains("x5")));
        assertEquals(125, app.pupil.coins);
        // the level task done and its reward not taken: the hub, reloaded, shows the task red point
        assertTrue(app.waitFor(() -> redPoint.getVisibility() == View.VISIBLE));
    }

    /** With handwriting the default keyboard, a unit map's level opens the guide on its question and its clock waits: a pupil slower over the guide than the question allows answers it. */
    @Test
    public void aPupilWhoPassesTheHandwritingGuideOpenedByAUnitMapsLevelAnswersIt() throws Exception {
        // Makes handwriting the default keyboard, so the level opens the guide on its own.
        QuestionKindsTest.handwritingFirst(app);
        PrefsUtils.putInt("guide_position" + app.pupil.userId, 9); // the guide's last step
        mathsLevel(new JSONObject().put("questionID", "q1").put("questionType", 0).put("homeworkType", "0")
                .put("isShowKeyboard", true).put("rightAnswer", "[{\"blank_id\":1,\"content\":\"2\"}]")
                .put("question", "1+1=#{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\":26}#"));
        // No handwriting button is pressed here; the guide opens by itself on the question.
        assertTrue(app.waitFor(() -> app.top() instanceof HandwriteGuideFragment));
        passHandwritingGuideAndAnswer2();
        assertTrue(app.waitFor(() -> texts(app.top().getView()).contains("x5")));
        assertEquals(125, app.pupil.coins);
    }

    /**
     * Gives a maths hub (pay state payStatus) the short-video module of unit 41, whose level v1 is a lesson of two
     * packages: intro.mp4 and a choice (right: B) that leads either way to end.mp4, the lesson's end (the videos plain
     * placeholder files); opens the unit's map from the hub and the level's knowledge dialog from the map.
     */
    private ExerciseMapFragment shortVideoLevel(int payStatus) throws Exception {
        File folder = Files.createTempDirectory("videos").toFile();
        app.backend.serveFiles(folder);
        Files.write(new File(folder, "intro.mp4").toPath(), new byte[64]);
        Files.write(new File(folder, "end.mp4").toPath(), new byte[64]);
        // Both choices lead to package p2, so a wrong answer also ends the lesson with end.mp4.
        JSONObject question = new JSONObject().put("questionID", "q1").put("questionType", 1).put("question", "1+1=?")
                .put("rightAnswer", "[{\"blank_id\":1,\"choice\":\"B\"}]")
                .put("questionItem", "[{\"code\":\"A\",\"item\":\"3\",\"packageId\":\"p2\"},"
                        + "{\"code\":\"B\",\"item\":\"2\",\"packageId\":\"p2\"}]");
        // Package p1 plays intro.mp4 and then asks the question; package p2 plays end.mp4.
        JSONObject level = new JSONObject().put("levelId", "v1").put("levelName", "第1关").put("coins", 5)
                .put("knowledge", new JSONArray().put("认识加法")).put("packageList", new JSONArray()
                        .put(new JSONObject().put("packageId", "p1").put("videoList", new JSONArray().put("intro.mp4"))
                                .put("questionInfo", question))
                        .put(new JSONObject().put("packageId", "p2").put("videoList", new JSONArray().put("end.mp4"))));
        // Module index 3, titled 视频讲解, points at short-video unit 41.
        ExerciseSecondaryHomePageFragment hub = hub(new JSONObject().put("payStatus", payStatus).put("modules", new JSONArray()
                .put(new JSONObject().put("index", 3).put("title", "视频讲解").put("shortVideoUnitId", 41))));
        // The short-video input is added after the hub loads, with a map package that has status
        // pictures.
        app.backend.store().object("exercise").put("short-video", new JSONObject()
                .put("maps", new JSONArray().put(new JSONObject().put("file", "map.zip").put("md5", mapPackage(folder, true))))
                .put("units", new JSONArray().put(new JSONObject().put("unitId", 41).put("unitName", "加法")
                        .put("levels", new JSONArray().put(level).put(new JSONObject().put("levelId", "v2"))))));
        hub.mModuleLayout.getChildAt(0).findViewById(R.id.img_item).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseMapFragment));
        ExerciseMapFragment map = (ExerciseMapFragment) app.top();
        app.settle(300);
        // The map's title joins the unit name and the module title: 加法 and 视频讲解.
        assertEquals("加法视频讲解", map.mTitle.getText().toString());
        openKnowledge(map, "v1");
        assertTrue(texts(app.top().getView()).contains("认识加法"));
        return map;
    }

    /** Taps the map's level: its knowledge point's dialog opens. */
    private void openKnowledge(ExerciseMapFragment map, String levelId) {
        map.mMap.findViewWithTag("levelId_" + levelId).performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof KnowledgePointDialog));
    }

    /** Starts the level from its knowledge point's dialog. */
    private void startFromKnowledge() {
        // The knowledge dialog shows either a single button or a pair; btn_single is used when
        // present and shown, otherwise btn_ok.
        View ok = app.top().getView().findViewById(R.id.btn_single);
        (ok != null && ok.isShown() ? ok : app.top().getView().findViewById(R.id.btn_ok)).performClick();
    }

    /** Plays the lesson's video of the served file name to its end: the pupil lets it play on mobile data, the host ends it. */
    private void watch(String video) {
        // Each video first asks about mobile data; 确定 lets it play.
        assertTrue(app.waitFor(() -> app.top().getView() != null && withText(app.top().getView(), "确定") != null));
        withText(app.top().getView(), "确定").performClick();
        assertTrue(app.waitFor(() -> app.top() instanceof VideoPlayerFragment));
        VideoView player = app.top().getView().findViewById(R.id.bvv_video_player_view);
        // The player plays the backend's URL for the file, not a local copy.
        assertEquals(app.backend.fileUrl(video), shadowOf(player).getVideoPath());
        // The completion listener is called by hand, with a null player, to end the video.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void aShortVideoLessonIsWatchedAnsweredHandedInAndItsStarsShownOnTheMap() throws Exception {
        ExerciseMapFragment map = shortVideoLevel(3);
        View stars = node(map, "v1", R.id.iv_mission_status_star);
        // Width 2 is the s1 picture, so v1 shows as open.
        assertEquals(2, ((BitmapDrawable) ((ImageView) stars).getDrawable()).getBitmap().getWidth());
        for (String answer : new String[] {"A", "B"}) { // a wrong answer first, then the right one
            startFromKnowledge();
            watch("intro.mp4");
            assertTrue(app.waitFor(() -> app.top() instanceof MainPlayFragment && withText(app.top().getView(), "B") != null));
            ((View) withText(app.top().getView(), answer).getParent()).performClick();
            watch("end.mp4");
            if (answer.equals("A")) { // not passed: no coins, and the map's picture unchanged
                assertTrue(app.waitFor(() -> withText(app.top().getView(), "返回") != null));
                assertEquals(120, app.pupil.coins);
                withText(app.top().getView(), "返回").performClick();
                assertTrue(app.waitFor(() -> app.top() == map));
                app.settle(1000);
                // After the failed try the node keeps the s1 picture, 2 pixels wide.
                assertEquals(2, ((BitmapDrawable) ((ImageView) stars).getDrawable()).getBitmap().getWidth());
                openKnowledge(map, "v1");
            }
        }
        assertTrue(app.waitFor(() -> withText(app.top().getView(), "下一关") != null));
        assertTrue(texts(app.top().getView()).contains("x5"));
        assertEquals(125, app.pupil.coins);

        withText(app.top().getView(), "返回").performClick();
        assertTrue(app.waitFor(() -> app.top() == map
                && ((BitmapDrawable) ((ImageView) stars).getDrawable()).getBitmap().getWidth() == 5
                && node(map, "v2", R.id.iv_mission_level_count).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aShortVideoLessonLeftForTheMapIsLetGo() throws Exception {
        ExerciseMapFragment map = shortVideoLevel(3);
        startFromKnowledge();
        watch("intro.mp4");
        assertTrue(app.waitFor(() -> app.top() instanceof MainPlayFragment && withText(app.top().getView(), "B") != null));
        ((View) withText(app.top().getView(), "A").getParent()).performClick();
        watch("end.mp4");
        assertTrue(app.waitFor(() -> withText(app.top().getView(), "返回") != null));
        withText(app.top().getView(), "返回").performClick();
        assertTrue(app.waitFor(() -> app.top() == map));
        // the download manager holds no listener of the lesson's page once it is left
        Field listeners = DownloadManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        for (Object listener : (List<?>) listeners.get(DownloadManager.getInstance())) {
            assertNotEquals(LandscapeVideoFragment.class, listener.getClass().getEnclosingClass());
        }
    }

    @Test
    public void aShortVideoLessonOfASubjectNotHeldOrOfALevelTakenOutOfTheInputIsRefused() throws Exception {
        // payStatus 0: starting the lesson is refused with a toast, and the map stays on top.
        ExerciseMapFragment map = shortVideoLevel(0);
        startFromKnowledge();
        assertTrue(app.waitFor(() -> app.top() == map && "开通后才能观看".equals(ShadowToast.getTextOfLatestToast())));

        // The store is changed in place without reopening the map: the subject becomes paid, then
        // level v1 is removed, and the next start is refused with 没有这节课.
        app.backend.store().object("exercise").getJSONObject("exercise").put("payStatus", 3);
        openKnowledge(map, "v1");
        app.backend.store().object("exercise").getJSONObject("short-video").getJSONArray("units").getJSONObject(0)
                .getJSONArray("levels").remove(0);
        startFromKnowledge();
        assertTrue(app.waitFor(() -> app.top() == map && "没有这节课".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The city setting of the online config offers the handwriting pad; a stroke near none of its templates is not read. */
    @Test
    public void theCitySettingOffersHandwritingWhoseUnreadStrokeLeavesTheBlankEmpty() throws Exception {
        // Only the city setting is on, not the guide, so the pad opens with no guide in front of
        // it.
        app.backend.store().put("config", new JSONObject().put("setting", new JSONArray()
                .put(new JSONObject().put("key", "isKeyboardShowCity").put("value", "1"))));
        mathsLevel(new JSONObject().put("questionID", "q1").put("questionType", 0).put("homeworkType", "0")
                .put("isShowKeyboard", true).put("rightAnswer", "[{\"blank_id\":1,\"content\":\"2\"}]")
                .put("question", "1+1=#{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\":26}#"));
        View page = app.top().getView();
        View hwr = page.findViewById(R.id.tv_play_common_hwr);
        assertEquals(View.VISIBLE, hwr.getVisibility());
        // The gesture pad does not exist until handwriting is chosen.
        assertEquals(null, page.findViewById(R.id.gesture));

        hwr.performClick();
        app.settle(300);
        GestureOverlayView pad = page.findViewById(R.id.gesture);
        assertTrue(pad != null && pad.isShown());
        long t = SystemClock.uptimeMillis();
        // One stroke starting at (20, 40), moving x from 30 to 200 in steps of 10 with y 40 on
        // multiples of 20 and 220 otherwise, and ending at (200, 40).
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int x = 30; x <= 200; x += 10) { // a scribble, near no template
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, x % 20 == 0 ? 40 : 220, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, 200, 40, 0));
        app.settle(300);
        // nothing was read: the blank stays empty, so the hand-in waits for it
        withText(page, "完成提交").performClick();
        app.settle(500);
        // The blank stayed empty, so the hand-in sent no submit request.
        assertEquals(0, app.backend.asked("/playnative/homework-submit"));

        // A second tap switches back to the keyboard, and the pad is gone.
        hwr.performClick();
        app.settle(300);
        assertEquals(null, page.findViewById(R.id.gesture));
        View key = withText(page, "2");
        // Climbs from the text 2 to its nearest clickable ancestor, the key itself.
        while (!key.isClickable()) {
            key = (View) key.getParent();
        }
        key.performClick();
        app.settle(300);
        withText(page, "完成提交").performClick();
        // The filled blank lets the hand-in go through, with exactly one submit.
        assertTrue(app.waitFor(() -> app.backend.asked("/playnative/homework-submit") == 1));
    }

    private static View node(ExerciseMapFragment map, String level, int id) {
        // Level nodes carry the tag levelId_ followed by the level id.
        return map.mMap.findViewWithTag("levelId_" + level).findViewById(id);
    }

    /** Whether view and each of its parents up to row are visible. */
    private static boolean shownIn(View row, View view) {
        // The row itself is not checked, and view must lie inside row for the walk up the parents
        // to end.
        for (View v = view; v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private static TextView button(ListView list, int row) {
        // A fresh row view for each call, read from the adapter, so it reflects the latest task
        // state.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.tv_do_task);
    }

    @Test
    public void theChineseHomeShowsThePupilsTrialAndLeadsToItsHub() throws Exception {
        // Chinese on a trial (payStatus 1) with 3 days left, shown on its home as 试用期还剩3天.
        app.backend.store().put("exercise", new JSONObject()
                .put("chinese", new JSONObject().put("payStatus", 1).put("expiredDay", 3)
                        .put("modules", new JSONArray().put(new JSONObject().put("index", 1).put("title", "同步练习")))));
        open(1, ExerciseChineseHomePageFragment.class);
        assertTrue(app.waitFor(() -> "试用期还剩3天".equals(text(R.id.pay_status_text))));

        app.click(R.id.start_study);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseChineseSecondaryHomePageFragment));
        // The hub's coin count shows the pupil's 120 coins.
        assertTrue(app.waitFor(() -> "120".equals(text(R.id.coin_count))));
    }

    @Test
    public void theEnglishHomeShowsTheEndedTrialAndLeadsToItsHub() throws Exception {
        // English with payStatus 2 and one module; the hub opens after the ended-trial notice.
        app.backend.store().put("exercise", new JSONObject().put("english", new JSONObject().put("payStatus", 2)
                .put("modules", new JSONArray().put(new JSONObject().put("index", 1).put("title", "同步练习")))));
        open(2, ExerciseEnglishHomePageFragment.class);
        assertTrue(app.waitFor(() -> "试用期已结束".equals(text(R.id.pay_status_text))));

        app.click(R.id.start_study);
        assertTrue(app.waitFor(() -> app.top() instanceof ExerciseEnglishSecondaryHomePageFragment
                && app.backend.asked("/exercise/english/section-page-new") > 0));
        assertTrue(app.waitFor(() -> "120".equals(text(R.id.coin_count))));
    }
}
