/*
 * Drives the register, login, logout and password-reset screens under Robolectric against the
 * forum server that StandIn runs. Helpers type into fields, tap buttons and read issued codes
 * straight from the server class. Each next activity is built from the intent that the previous
 * one started. Results are checked through toasts, finishing state, the 我 tab's login panel, and
 * the "denglu" and "token" values in the "text" preferences.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.ZensaRen.R;
import com.ZensaRen.StandIn;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.ZensaRen.StandIn.text;
import static com.ZensaRen.StandIn.toast;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, log out and reset a forgotten password through the account screens and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Not a seeded phone: the register test creates an account for it.
     */
    private static final String NEW_PHONE = "13900000009";
    private static final String SEED_PHONE = "13800000001";

    @Before
    public void seed() {
        // Puts the seed data back before every test, so that a registration or a new password from
        // one test never reaches another and earlier tokens are refused.
        StandIn.reset();
    }

    /** A code the stand-in keeps for the phone, read as a person reads the picture or the SMS. */
    private static String code(String phone, String kind) throws Exception {
        // Loaded through the system class loader, as StandIn does, so that the call reaches the
        // one running server. kind is "picverify" for the picture code or "mverify" for the SMS
        // code.
        Class<?> server = Class.forName("forumstub.ForumServer", true, ClassLoader.getSystemClassLoader());
        return (String) server.getMethod("code", String.class, String.class).invoke(null, phone, kind);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The screen the app starts next, built as the system would. */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        // Idles for up to about 5 seconds until an activity is started. getNextStartedActivity
        // then removes that intent, so the next call sees the next start.
        StandIn.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the picture code the screen loads for its phone. */
    private static void pictureShown(Activity screen, int id) {
        ImageView picture = screen.findViewById(id);
        // The picture doesn't appear at once, so the looper is idled until a drawable is set, and
        // the assert reports a timeout.
        StandIn.waitFor(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
    }

    /** RegisterStep2Activity as RegisterActivity opens it for the phone, its picture code shown. */
    private static RegisterStep2Activity registerStep2(String phone) {
        RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Step one needs only the phone; its next-step button must open RegisterStep2Activity,
        // which then loads the picture code.
        type(step1, R.id.et_phone_register, phone);
        step1.findViewById(R.id.btn_next_step).performClick();
        RegisterStep2Activity step2 = started(step1, RegisterStep2Activity.class);
        pictureShown(step2, R.id.iv_auth_code_register2);
        return step2;
    }

    /** The main screen on its 我 tab. */
    private static ActivityController<MainActivity> mineTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup leaves MainActivity resumed; the 我 tab is tapped and pending looper work is run so
        // that its views show the login state.
        main.get().findViewById(R.id.tv_mine_main).performClick();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private static int loginOffered(Activity main) {
        // The tests expect VISIBLE while nobody is logged in and GONE after a login.
        return main.findViewById(R.id.ll_login_register).getVisibility();
    }

    /** LoginActivity with the phone and password typed, remember-me ticked or not, 登录 tapped. */
    private static LoginActivity logIn(LoginActivity login, String phone, String password, boolean remember) {
        type(login, R.id.et_username, phone);
        type(login, R.id.et_write_password, password);
        if (remember) {
            // performClick toggles the box, so remember works only when the box starts unticked.
            login.findViewById(R.id.cb_remember_pwd).performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void registerRefusesAWrongCodeThenLogsInOnMainScreen() throws Exception {
        RegisterStep2Activity step2 = registerStep2(NEW_PHONE);
        // The right picture code must be typed before the server sends the SMS code.
        type(step2, R.id.et_auth_code_register2, code(NEW_PHONE, "picverify"));
        step2.findViewById(R.id.btn_auth_code_phone_register2).performClick();
        toast("验证码已发送");
        // "0" is a wrong SMS code, so registration fails, the screen stays open and nothing is
        // stored as logged in.
        type(step2, R.id.et_auth_code_phone_register2, "0");
        type(step2, R.id.et_write_password, "secret9");
        type(step2, R.id.et_rewriet_password_register2, "secret9");
        step2.findViewById(R.id.btn_register_register2).performClick();
        toast("注册失败");
        assertFalse(step2.isFinishing());
        assertFalse(PreferenceEngine.getInstance().getBoolean("text", "denglu", false));

        // The SMS code that the server really sent succeeds on the same screen, which then opens
        // MainActivity.
        type(step2, R.id.et_auth_code_phone_register2, code(NEW_PHONE, "mverify"));
        step2.findViewById(R.id.btn_register_register2).performClick();
        MainActivity main = started(step2, MainActivity.class);
        main.findViewById(R.id.tv_mine_main).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, loginOffered(main));
        assertTrue(PreferenceEngine.getInstance().getBoolean("text", "denglu", false));
        // A successful registration stores the login flag and a token, here 32 characters long.
        assertEquals(32, PreferenceEngine.getInstance().getString("text", "token", "").length());
    }

    @Test
    public void logInFromMineTabRemembersPhoneAndPassword() {
        ActivityController<MainActivity> main = mineTab();
        main.get().findViewById(R.id.btn_login).performClick();
        // Remember is ticked here, so a later fresh LoginActivity is expected to show the phone
        // and password.
        LoginActivity login = logIn(started(main.get(), LoginActivity.class), SEED_PHONE, "123456", true);
        toast("登录成功");
        assertTrue(login.isFinishing());
        // Pausing and resuming the main screen, as when LoginActivity closes over it, is what the
        // following login-panel check depends on.
        main.pause().resume();
        assertEquals(View.GONE, loginOffered(main.get()));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_remember_pwd)).isChecked());
        assertEquals(SEED_PHONE, text(again, R.id.et_username));
        assertEquals("123456", text(again, R.id.et_write_password));
    }

    @Test
    public void theBoxTickedBeforeTypingStillRemembersWhatLoggedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The box is ticked before any typing and logIn leaves it as it is, so the values typed
        // afterwards must still be saved.
        login.findViewById(R.id.cb_remember_pwd).performClick();
        logIn(login, SEED_PHONE, "123456", false);
        toast("登录成功");

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(SEED_PHONE, text(again, R.id.et_username));
        assertEquals("123456", text(again, R.id.et_write_password));
    }

    @Test
    public void logOutFromAccountManageOffersLogin() throws Exception {
        // Logs in at the server directly and stores the token and flag, without using the login
        // screen.
        StandIn.logIn(SEED_PHONE, "123456");
        ActivityController<MainActivity> main = mineTab();
        assertEquals(View.GONE, loginOffered(main.get()));
        main.get().findViewById(R.id.rl_account_manage).performClick();
        AccountManageActivity manage = started(main.get(), AccountManageActivity.class);
        // Logging out must finish the manage screen; after resume the panel returns and its login
        // button starts LoginActivity.
        manage.findViewById(R.id.btn_exit_acount_manage).performClick();
        assertTrue(manage.isFinishing());
        main.pause().resume();
        assertEquals(View.VISIBLE, loginOffered(main.get()));
        main.get().findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsReplacedAndTheOldOneRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        // Follows the same code steps as registration: the picture code must be typed before the
        // SMS code is sent.
        ForgetPasswordActivity forget = started(login, ForgetPasswordActivity.class);
        type(forget, R.id.et_phone_forget_pwd, SEED_PHONE);
        pictureShown(forget, R.id.iv_auth_code_forget_pwd);
        type(forget, R.id.et_auth_code_forget_pwd, code(SEED_PHONE, "picverify"));
        forget.findViewById(R.id.btn_get_auth_code_phone).performClick();
        toast("验证码已发送");
        type(forget, R.id.et_write_pwd, "newpass1");
        type(forget, R.id.et_rewrite_pwd, "newpass1");
        // "0" is refused as the SMS code, so the password stays 123456 until the real code is
        // typed.
        type(forget, R.id.et_auth_code_phone_forget_pwd, "0");
        forget.findViewById(R.id.btn_reset_pwd).performClick();
        toast("密码修改失败");
        type(forget, R.id.et_auth_code_phone_forget_pwd, code(SEED_PHONE, "mverify"));
        forget.findViewById(R.id.btn_reset_pwd).performClick();
        toast("修改密码成功");
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The login screen behind the reset is still open: the old password is refused and leaves
        // it open, and the new one logs in and finishes it.
        logIn(login, SEED_PHONE, "123456", false);
        toast("密码错误");
        assertFalse(login.isFinishing());
        logIn(login, SEED_PHONE, "newpass1", false);
        toast("登录成功");
        assertTrue(login.isFinishing());
    }
}
