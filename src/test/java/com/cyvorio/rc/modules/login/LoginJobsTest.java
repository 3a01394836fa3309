/*
 * Drives the pupil app under Robolectric through its start and login flows, against a backend that
 * a fresh AppRun brings up before each test and stops after it. The tests click and type through
 * fragments, then check the top fragment, the latest toast, and the backend's store and request
 * counts. The type helper fills CleanableEditText boxes. The restart helper stops the login
 * service before starting again, so the next start works only from what was saved. askForCode and
 * fillRegistration bring a test to the SMS code page or a filled registration form, and logOut is
 * public so other test classes reuse it.
 */
package com.cyvorio.rc.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.MainActivity;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.login.account.LoginService;
import com.cyvorio.rc.modules.login.forgetpwd.ResetPasswordFragment;
import com.cyvorio.rc.modules.login.forgetpwd.SmsCodeFragment;
import com.cyvorio.rc.modules.login.forgetpwd2.ForgetPwdSmsFragment;
import com.cyvorio.rc.modules.login.forgetpwd2.GradeSelectFragment;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.main.WebFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.Store;

/** The start and the login page's ways in: a remembered account, the splash's ad, a forgotten password, a new registration. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LoginJobsTest {

    /**
     * Built anew before each test and stopped after it, so every test starts from its own app and
     * backend.
     */
    private AppRun app;

    @Before
    public void pointAtTheBackend() throws IOException {
        // The constructor can throw IOException, which fails the test before any step runs.
        app = new AppRun();
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    /**
     * Finds the box in the top fragment's view and sets the text of its inner EditText. The id
     * must belong to a CleanableEditText on the top fragment, or the cast fails.
     */
    private void type(int id, String text) {
        ((CleanableEditText) app.top().getView().findViewById(id)).getEditText().setText(text);
    }

    /** The app is started anew: the login service forgets what it held in memory. */
    private void restart() {
        ((LoginService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_login_service")).stop();
        // Because the login service was stopped first, this start has only saved data to go on,
        // which is what the remembered-account checks rely on.
        app.start();
    }

    @Test
    public void theRememberedAccountOpensTheMainPageOnTheNextStart() {
        app.logIn();
        // After the log-in, the restart must restore the account on its own. The second of
        // settling lets that log-in finish before the top fragment is checked.
        restart();
        app.settle(1000);
        assertTrue(app.top() instanceof MainFragment);
        // Matching user ids prove it is the pupil's own account that was restored, not just any
        // main page.
        assertEquals(app.pupil.userId, BaseApp.getUserInfo().userId);
    }

    @Test
    public void aTicketGivenToTheStartLogsIn() {
        // The store issues a ticket for the pupil without the app logging in, so the TICKET extra
        // is the only way in.
        String ticket = app.backend.store().signIn(app.pupil);
        Intent start = new Intent(BaseApp.getAppContext(), MainActivity.class).putExtra("TICKET", ticket);
        // A new MainActivity built with that intent replaces the test's activity.
        app.activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertTrue(app.waitFor(() -> app.top() instanceof MainFragment));
        // Exactly one ticket-login request: the app exchanged the ticket once.
        assertEquals(1, app.backend.asked("/user/auth/ticket-login"));
        assertEquals(app.pupil.userId, BaseApp.getUserInfo().userId);
    }

    @Test
    public void theSplashAdsPageStaysOpenUntilThePupilLeavesIt() throws Exception {
        // The store's ad entry is what the backend hands out as the day's ad. Its picture and page
        // both point back at the backend.
        app.backend.store().put("ad", new JSONObject().put("openWindowID", "ad1").put("openWindowName", "Reading week")
                .put("pic", app.backend.url() + "/ad.png").put("url", app.backend.url() + "/ad.html"));
        app.logIn();
        // the next start fetches today's ad while its splash shows, for the start after it
        ((LoginService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_login_service")).stop();
        app.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(app.waitFor(() -> app.top() instanceof MainFragment));
        // The restart after that start is the one whose splash shows the saved ad.
        restart();
        app.click(R.id.advertise_img);
        assertTrue(app.top() instanceof WebFragment);
        // Six seconds of main-looper time pass, and the ad page must still be on top after them.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(app.top() instanceof WebFragment);
        ((WebFragment) app.top()).finish();
        // Only finishing the web page by hand brings the main page back.
        app.settle(300);
        assertTrue(app.top() instanceof MainFragment);
    }

    @Test
    public void aNewDaysAdShowsThoughTheDayBeforesWasShown() throws Exception {
        // The id ad2 differs from the ad1 that the saved record below marks as shown.
        app.backend.store().put("ad", new JSONObject().put("openWindowID", "ad2").put("openWindowName", "Reading week")
                .put("pic", app.backend.url() + "/ad.png").put("url", app.backend.url() + "/ad.html"));
        app.logIn();
        // the day before's ad was shown; the next start fetches today's, for the start after it
        String yesterday = TimeFormatUtils.formatDate(System.currentTimeMillis() / 1000 - 24 * 3600);
        // The record is keyed per user name. It joins a date, a true flag and the ad's JSON with
        // the #-!# separator, here saying that ad1 went out yesterday.
        PrefsUtils.putString("splash_info" + AppUtils.getUserName(), yesterday + "#-!#true#-!#"
                + new JSONObject().put("openWindowID", "ad1").put("pic", app.backend.url() + "/ad.png"));
        ((LoginService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_login_service")).stop();
        app.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(app.waitFor(() -> app.top() instanceof MainFragment));
        restart();
        app.click(R.id.advertise_img);
        // ad2 still opens, because the shown mark belongs to another day.
        assertTrue(app.top() instanceof WebFragment);
    }

    /**
     * Goes from a fresh start through login to the forgot-password form, submits the phone and
     * waits for the code page. It asserts nothing, so each caller checks the outcome.
     */
    private void askForCode(String phone) {
        app.start();
        app.click(R.id.login_btn);
        app.click(R.id.login_forget_password_txt);
        type(R.id.forgetpwd_phone_edit, phone);
        app.click(R.id.forgetpwd_next_btn);
        // The wait's result is ignored: for an unknown phone the code page never comes, and the
        // caller checks the toast instead.
        app.waitFor(() -> app.top() instanceof SmsCodeFragment);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        askForCode(AppRun.PHONE);
        // The store's smsSent object maps a phone to the code sent to it, so the test types the
        // real code.
        type(R.id.forgetpwd_sms_code_edit, app.backend.store().object("smsSent").getString(AppRun.PHONE));
        app.click(R.id.forgetpwd_next_btn);
        assertTrue(app.waitFor(() -> app.top() instanceof ResetPasswordFragment));
        type(R.id.forgetpwd_pass_edit, "newsecret");
        type(R.id.forgetpwd_pass_again_edit, "newsecret");
        app.click(R.id.forgetpwd_next_btn);
        // A successful reset goes back to the page where the pupil chooses how to log in, with a
        // success toast.
        assertTrue(app.waitFor(() -> app.top() instanceof SelectLoginFragment));
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // The old password now yields a dialog instead of the main page, while the new one logs
        // in.
        assertTrue(app.logIn(AppRun.PASSWORD) instanceof CommonDialog);
        assertTrue(app.logIn("newsecret") instanceof MainFragment);
    }

    /** The system's SMS broadcast of text from a phone: one GSM deliver PDU, the text in UCS-2. */
    private static Intent sms(String text) {
        // The text's UTF-16BE bytes form the message body.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The fixed header's last byte carries the body's length in bytes, so the text must stay
        // within what one byte can count.
        byte[] head = {0, 4, 4, (byte) 0x81, 0x01, 0x06, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length};
        // copyOf pads the header with zeros up to the full length, and arraycopy then writes the
        // body over that tail.
        byte[] pdu = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        // The pdus extra holds the one PDU, and the format extra says how the platform should
        // parse it.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu})
                .putExtra("format", "3gpp");
    }

    @Test
    public void theSmsWithTheCodeFillsTheCodeBox() throws Exception {
        askForCode(AppRun.PHONE);
        String code = app.backend.store().object("smsSent").getString(AppRun.PHONE);
        // The code is embedded in a longer message, so the app must pick it out of the text rather
        // than take the whole body.
        BaseApp.getAppContext().sendOrderedBroadcast(sms("【晨光学堂】您的验证码是" + code + "，5分钟内有效"), null);
        app.settle(300);
        assertEquals(code, ((CleanableEditText) app.top().getView().findViewById(R.id.forgetpwd_sms_code_edit)).getText());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        askForCode(AppRun.PHONE);
        String code = app.backend.store().object("smsSent").getString(AppRun.PHONE);
        // Chooses a code certain to differ from the one sent: 0000, or 1111 when 0000 was the real
        // code.
        type(R.id.forgetpwd_sms_code_edit, code.equals("0000") ? "1111" : "0000");
        app.click(R.id.forgetpwd_next_btn);
        // The wait lets the backend's refusal arrive before the toast is read.
        app.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof SmsCodeFragment);
    }

    @Test
    public void anUnknownPhoneGetsNoCode() {
        // No account holds this number, so no code is sent and the toast explains why.
        askForCode("13900000000");
        assertEquals("该手机号码未注册", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens registration from a fresh start and fills in name, phone and password without
     * submitting. The half-second settle lets the form react to the phone, which for a used number
     * raises a dialog.
     */
    private void fillRegistration(String phone) {
        app.start();
        app.click(R.id.regist_btn);
        type(R.id.register_username_edt, "Newbie");
        type(R.id.register_phoneNum_edt, phone);
        type(R.id.register_pwd_edt, "abc123");
        app.settle(500);
    }

    @Test
    public void aNewPupilRegistersAndStaysLoggedIn() throws Exception {
        fillRegistration("13911112222");
        app.click(R.id.regist_next_btn);
        // Confirms the dialog that appears after the next button, before the code page opens.
        app.click(R.id.dialog_common_confirm);
        // Registration reuses a forgot-password style SMS page for its code.
        assertTrue(app.waitFor(() -> app.top() instanceof ForgetPwdSmsFragment));
        type(R.id.forgetpwd_sms_code_edit, app.backend.store().object("smsSent").getString("13911112222"));
        app.click(R.id.forgetpwd_next_btn);
        assertTrue(app.waitFor(() -> app.top() instanceof GradeSelectFragment));
        // Grade 3 chosen here is the value the store's account must then record.
        app.click(R.id.tv_grade_3);
        app.click(R.id.btn_ok);
        assertTrue(app.waitFor(() -> app.top() instanceof MainFragment));
        // A further one and a half seconds confirm that nothing moves the new pupil off the main
        // page.
        app.settle(1500);
        assertTrue(app.top() instanceof MainFragment);
        // The store looks the new account up by its phone.
        Store.Account pupil = app.backend.store().account("13911112222");
        assertEquals(3, pupil.grade);
        assertEquals("Newbie", pupil.userName);

        // The new account must survive a restart the same way a remembered log-in does.
        restart();
        app.settle(1000);
        assertTrue(app.top() instanceof MainFragment);
        assertEquals(pupil.userId, BaseApp.getUserInfo().userId);
    }

    @Test
    public void aUsedPhoneIsRefusedAtRegistration() {
        fillRegistration(AppRun.PHONE);
        // The dialog is read from the top fragment's view with no submit, so a used phone is
        // caught while the form is being filled.
        TextView message = app.top().getView().findViewById(R.id.dialog_message_txt);
        assertEquals("该手机号码已注册，请您直接登录", message.getText().toString());
        app.click(R.id.dialog_common_confirm);
        assertTrue(app.top() instanceof LoginFragment);
    }

    /** Logs out from the profile's settings page. */
    public static void logOut(AppRun app) {
        // The settle after the profile tab gives its page time to lay out before the settings row
        // is clicked.
        app.click(R.id.main_tab_profile);
        app.settle(500);
        app.click(R.id.profile_setting);
        app.click(R.id.modify_info_logout);
        app.click(R.id.dialog_common_confirm);
        assertTrue(app.waitFor(() -> app.top() instanceof SelectLoginFragment));
    }

    @Test
    public void thePupilLogsOut() {
        app.logIn();
        logOut(app);
        assertTrue(app.top() instanceof SelectLoginFragment);
        // Logging out clears the saved current account, so the default comes back.
        assertEquals("", PrefsUtils.getString("current_account", ""));
    }

    @Test
    public void aLogOutInTheMainPagesFirstSecondEndsOnTheLoginPage() throws InterruptedException {
        app.logIn();
        // Unlike logOut, no settle follows the tab click, so the log-out happens within the main
        // page's first second.
        app.click(R.id.main_tab_profile);
        app.click(R.id.profile_setting);
        app.click(R.id.modify_info_logout);
        app.click(R.id.dialog_common_confirm);
        // the log-out's own thread is let finish while the main page's clock stands still
        for (int i = 0; i < 100 && !(app.top() instanceof SelectLoginFragment); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // the main page's launch intent is replayed a second after it opened, when it is gone
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(app.top() instanceof SelectLoginFragment);
    }

    @Test
    public void anAccountNotRememberedComesBackWithTheBoxUnchecked() {
        app.logIn();
        logOut(app);
        app.click(R.id.login_btn);
        // The phone box is filled back in from the earlier log-in, yet the remember box stays
        // unchecked because it was never ticked.
        app.waitFor(() -> AppRun.PHONE.equals(((CleanableEditText) app.top().getView().findViewById(R.id.login_phone_edit)).getText()));
        assertFalse(((CheckBox) app.top().getView().findViewById(R.id.preview_checkbox)).isChecked());
    }

    @Test
    public void aRememberedAccountLogsInAgainWithItsTicket() {
        app.start();
        app.click(R.id.login_btn);
        type(R.id.login_phone_edit, AppRun.PHONE);
        type(R.id.login_password_edit, AppRun.PASSWORD);
        ((CheckBox) app.top().getView().findViewById(R.id.preview_checkbox)).setChecked(true);
        app.click(R.id.login_submit_btn);
        assertTrue(app.waitFor(() -> app.top() instanceof MainFragment));
        logOut(app);

        app.click(R.id.login_btn);
        // Waits until the saved account has filled the password box.
        app.waitFor(() -> ((CleanableEditText) app.top().getView().findViewById(R.id.login_password_edit))
                .getText().length() > 0);
        app.click(R.id.login_submit_btn);
        assertTrue(app.waitFor(() -> app.top() instanceof MainFragment));
        // One call to get-login-info: the second log-in went through the saved account's ticket.
        assertEquals(1, app.backend.asked("/user/auth/get-login-info"));
    }
}
