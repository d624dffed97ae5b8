/*
 * Robolectric tests that drive the account screens against the running backend replacement. Each
 * test builds activities, types into fields and clicks. It then waits with Backend.idleUntil for
 * the resulting toast, started screen or SMS code. Finally it checks Session, or asks the backend
 * directly whether a login succeeds. Tests that need their own account register a fresh mobile, so
 * they do not share accounts.
 */
package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The account jobs: register, log in, reset and change the password, change the phone, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Waits out the requests this test's screens still have in flight before JUnit runs the next
     * test.
     */
    @After
    public void settle() {
        Backend.settle();
    }

    /**
     * Session from getInstance, read after each flow to check what the screens stored about the
     * login.
     */
    private final Session session = Session.getInstance();

    /**
     * Backend.start returns at once when the server is already reachable, so only the first test
     * starts it; Session is reloaded from the app's shared preferences before every test.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        // as WelcomeActivity does when the app starts
        session.initialize(RuntimeEnvironment.getApplication().getSharedPreferences(Common.SHARED_PREF, Context.MODE_PRIVATE));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks and answers the text of the toast the screen then shows. */
    private static String toastOnClick(Activity a, int id) {
        // The count is taken before the click, so the wait ends on a new toast, not on one an
        // earlier click left with the same text.
        int shown = ShadowToast.shownToastCount();
        click(a, id);
        Backend.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks and starts the screen the click opens (once the reply it waits for is handled). */
    private static <T extends Activity> T opens(Activity from, int id, Class<T> screen) {
        click(from, id);
        // peek leaves the intent queued, so the following getNextStartedActivity takes that same
        // one; the new screen is built from that intent so its extras reach it.
        Backend.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String lastCode(String mobile) {
        // Any failure to read the code counts as an empty string, so the polling in codeOnClick
        // keeps waiting instead of throwing.
        try {
            return Backend.smsCode(mobile);
        } catch (Exception e) {
            return "";
        }
    }

    /** Clicks a get-code control and answers the SMS code the backend then sends to the mobile. */
    private static String codeOnClick(Activity a, int id, String mobile) {
        String before = lastCode(mobile);
        click(a, id);
        // Waiting for a code other than the one read before the click makes sure the answer is the
        // code this click asked for.
        Backend.idleUntil(() -> !lastCode(mobile).equals(before));
        return lastCode(mobile);
    }

    private static String wrong(String code) {
        // Always answers a six-digit code other than the given one: 000000, or 111111 when the
        // real code is 000000.
        return "000000".equals(code) ? "111111" : "000000";
    }

    private static String loginStatus(String mobile, String password) throws Exception {
        // Logs in directly through the backend, bypassing screens and Session, and answers
        // resStatus, which the tests compare with SUCCESS and FAIL.
        return Backend.call("POST", "/user/app/login", new JSONObject().put("loginAccount", mobile)
                .put("loginPasswd", password).toString(), null).getString("resStatus");
    }

    private static String startedAfterWelcome() {
        // The main looper is advanced 3 seconds so the welcome screen's posted work runs before
        // the started screen is read; the answer shows whether the stored login leads to Home or
        // to Login.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = opens(login, R.id.tx_register, RegisterActivity.class);
        String mobile = Backend.newMobile();
        type(register, R.id.register_phone, mobile);
        TextView getCode = register.findViewById(R.id.register_auth_code);
        CharSequence label = getCode.getText();
        click(register, R.id.register_auth_code);
        // Once the code request's reply is handled, the loading dialog is hidden, and by then the
        // button must show a countdown in seconds and be disabled.
        Backend.idleUntil(() -> !register.loading.isShowing());
        assertTrue(getCode.getText().toString().matches("\\d+s"));
        assertFalse(getCode.isEnabled());
        // 91 seconds of looper time carry the countdown to its end, after which the button shows
        // its first label again and accepts clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals(label, getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(register, R.id.register_password, Backend.PASSWORD);
        type(register, R.id.register_et_auth_code, Backend.smsCode(mobile));
        opens(register, R.id.btn_register, HomeActivity.class);
        assertTrue(session.isLogin());
        assertEquals(mobile, session.getUserMobile());
        // A newly registered user is expected to have userType 2, userMember 0 and the nickname 用户
        // plus the mobile's last four digits; for a mobile ending in 12345, substring(7) gives
        // 2345.
        assertEquals("2", session.getUserType());
        assertEquals("用户" + mobile.substring(7), session.getNickName());
        assertEquals("0", session.getUserMember());
    }

    @Test
    public void registerRefusesMissingFieldsAndWrongCode() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each click is refused with a toast naming the first empty field, in the order phone,
        // password, code; only when all three are filled is 000000 checked as a code and refused.
        assertEquals("请输入手机号码", toastOnClick(register, R.id.btn_register));
        type(register, R.id.register_phone, Backend.newMobile());
        assertEquals("请输入密码", toastOnClick(register, R.id.btn_register));
        type(register, R.id.register_password, Backend.PASSWORD);
        assertEquals("请输入验证码", toastOnClick(register, R.id.btn_register));
        type(register, R.id.register_et_auth_code, "000000");
        assertEquals("验证码错误", toastOnClick(register, R.id.btn_register));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void refusedCodeRequestSaysWhyAndFreesTheButton() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A five-digit number is refused with a format message, and the get-code button must be
        // clickable again afterwards, on both the register and the login screen.
        type(register, R.id.register_phone, "12345");
        assertEquals("手机号码格式不正确", toastOnClick(register, R.id.register_auth_code));
        assertTrue(register.findViewById(R.id.register_auth_code).isEnabled());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, "12345");
        assertEquals("手机号码格式不正确", toastOnClick(login, R.id.login_auth_code));
        assertTrue(login.findViewById(R.id.login_auth_code).isEnabled());
    }

    @Test
    public void loginWithPasswordIsKeptAcrossRestart() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The seeded VIP account logs in with its password, Session then holds member flag 1 and
        // the seeded nickname, and a fresh welcome screen goes straight to Home.
        type(login, R.id.login_phone, Backend.VIP_MOBILE);
        type(login, R.id.login_password, Backend.PASSWORD);
        opens(login, R.id.btn_login, HomeActivity.class);
        assertTrue(session.isLogin());
        assertEquals("2", session.getUserType());
        assertEquals("会员学员", session.getNickName());
        assertEquals(Backend.VIP_MOBILE, session.getUserMobile());
        assertEquals("1", session.getUserMember());
        assertEquals(HomeActivity.class.getName(), startedAfterWelcome());
    }

    @Test
    public void loginRefusesMissingFieldsAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("请输入手机号码", toastOnClick(login, R.id.btn_login));
        type(login, R.id.login_phone, Backend.VIP_MOBILE);
        assertEquals("请输入密码", toastOnClick(login, R.id.btn_login));
        // With both fields filled, the wrong password is refused, no screen opens and no login is
        // stored.
        type(login, R.id.login_password, "wrong-password");
        assertEquals("账号或密码错误", toastOnClick(login, R.id.btn_login));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(session.isLogin());
    }

    @Test
    public void loginWithTheSmsCodeRefusesAWrongOne() throws Exception {
        String mobile = Backend.register();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, mobile);
        type(login, R.id.login_password, Backend.PASSWORD);
        String code = codeOnClick(login, R.id.login_auth_code, mobile);
        // After a fresh code is requested, a wrong code is refused and leaves Session logged out;
        // the real code then opens Home.
        type(login, R.id.login_et_auth_code, wrong(code));
        assertEquals("验证码错误", toastOnClick(login, R.id.btn_login));
        assertFalse(session.isLogin());
        type(login, R.id.login_et_auth_code, code);
        opens(login, R.id.btn_login, HomeActivity.class);
        assertEquals(mobile, session.getUserMobile());
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        String mobile = Backend.register();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ResetActivity reset = opens(login, R.id.tx_reset, ResetActivity.class);
        type(reset, R.id.et_reset_phone, mobile);
        String code = codeOnClick(reset, R.id.reset_auth_code, mobile);
        type(reset, R.id.et_reset_auth_code, code);
        type(reset, R.id.et_reset_password, "new-secret");
        // A successful reset finishes the reset screen and opens Login, where the old password is
        // refused and the new one opens Home.
        LoginActivity again = opens(reset, R.id.btn_reset, LoginActivity.class);
        assertTrue(reset.isFinishing());

        type(again, R.id.login_phone, mobile);
        type(again, R.id.login_password, Backend.PASSWORD);
        assertEquals("账号或密码错误", toastOnClick(again, R.id.btn_login));
        type(again, R.id.login_password, "new-secret");
        opens(again, R.id.btn_login, HomeActivity.class);
    }

    @Test
    public void resetRefusesMissingFieldsAndWrongCode() throws Exception {
        String mobile = Backend.register();
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        // The reset screen checks phone, then code, then password; the wrong code is refused only
        // once all three are filled, and the old password still logs in afterwards.
        assertEquals("请输入手机号码", toastOnClick(reset, R.id.btn_reset));
        type(reset, R.id.et_reset_phone, mobile);
        assertEquals("请输入验证码", toastOnClick(reset, R.id.btn_reset));
        String code = codeOnClick(reset, R.id.reset_auth_code, mobile);
        type(reset, R.id.et_reset_auth_code, wrong(code));
        assertEquals("请输入密码", toastOnClick(reset, R.id.btn_reset));
        type(reset, R.id.et_reset_password, "new-secret");
        assertEquals("验证码错误", toastOnClick(reset, R.id.btn_reset));
        assertEquals("SUCCESS", loginStatus(mobile, Backend.PASSWORD));
    }

    @Test
    public void changePassword() throws Exception {
        String mobile = Backend.register();
        Backend.login(mobile);
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        ModifyPasswordActivity modify = opens(set, R.id.set_modify_psw, ModifyPasswordActivity.class);
        type(modify, R.id.modify_new_psw, "new-secret");
        type(modify, R.id.modify_sure_psw, "new-secret");
        // The code is requested from the change-password screen for the logged-in mobile; on
        // success the screen closes and only the new password logs in.
        type(modify, R.id.modify_verfity_code, codeOnClick(modify, R.id.modify_send_code, mobile));
        assertEquals("密码修改成功", toastOnClick(modify, R.id.btn_modify_psw));
        assertTrue(modify.isFinishing());
        assertEquals("SUCCESS", loginStatus(mobile, "new-secret"));
        assertEquals("FAIL", loginStatus(mobile, Backend.PASSWORD));
    }

    @Test
    public void changePasswordChecksItsFields() throws Exception {
        Backend.login(Backend.register());
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        // Fields are checked in the order new password, repeat, match, code, and the screen stays
        // open while any check fails.
        assertEquals("请输入新密码", toastOnClick(modify, R.id.btn_modify_psw));
        type(modify, R.id.modify_new_psw, "new-secret");
        assertEquals("请再次输入新密码", toastOnClick(modify, R.id.btn_modify_psw));
        type(modify, R.id.modify_sure_psw, "other-secret");
        assertEquals("请确保两次密码输入相同", toastOnClick(modify, R.id.btn_modify_psw));
        type(modify, R.id.modify_sure_psw, "new-secret");
        assertEquals("请输入验证码", toastOnClick(modify, R.id.btn_modify_psw));
        assertFalse(modify.isFinishing());
    }

    @Test
    public void changePhoneForcesNewLogin() throws Exception {
        String mobile = Backend.register();
        Backend.login(mobile);
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        ModifyPhoneActivity modify = opens(set, R.id.set_modify_phone, ModifyPhoneActivity.class);
        type(modify, R.id.verify_phone_number, mobile);
        String code = codeOnClick(modify, R.id.verify_send_code, mobile);
        type(modify, R.id.verify_auth_code, wrong(code));
        // The phone change takes two steps in one screen. content first holds verifyPhone, where a
        // wrong code is refused with 验证码已过期 and the step stays. After the right code, the reply
        // swaps in bindPhone.
        assertEquals("验证码已过期", toastOnClick(modify, R.id.btn_modify_verify_phone));
        assertSame(modify.verifyPhone, modify.content.getChildAt(0));
        type(modify, R.id.verify_auth_code, code);
        click(modify, R.id.btn_modify_verify_phone);
        Backend.idleUntil(() -> modify.content.getChildAt(0) == modify.bindPhone);

        String newMobile = Backend.newMobile();
        type(modify, R.id.modify_phone_number, newMobile);
        type(modify, R.id.modify_auth_code, codeOnClick(modify, R.id.modify_send_auth_code, newMobile));
        // Binding the new mobile clears the login, closes the screen and opens Login, where the
        // new mobile with the unchanged password opens Home.
        LoginActivity login = opens(modify, R.id.btn_modify_bind_phone, LoginActivity.class);
        assertFalse(session.isLogin());
        assertTrue(modify.isFinishing());
        type(login, R.id.login_phone, newMobile);
        type(login, R.id.login_password, Backend.PASSWORD);
        opens(login, R.id.btn_login, HomeActivity.class);
        assertEquals(newMobile, session.getUserMobile());
    }

    @Test
    public void logoutClosesEveryScreen() throws Exception {
        Backend.login(Backend.register());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Logging out from settings finishes Home as well as the settings screen and clears the
        // login, and the next start goes to Login.
        opens(set, R.id.set_logout, LoginActivity.class);
        assertFalse(session.isLogin());
        assertTrue(home.isFinishing());
        assertTrue(set.isFinishing());
        assertEquals(LoginActivity.class.getName(), startedAfterWelcome());
    }
}
