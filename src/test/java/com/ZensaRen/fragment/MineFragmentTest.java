/*
 * Robolectric tests of the 我 tab: each builds MainActivity, taps into the tab, then walks rows
 * into sub-screens, starting every next screen by hand from the intent the previous one fired.
 * Results flow back through returns, and checks read both the views and the records StandIn.row
 * exposes. The controller field lets a test pause and resume the main screen so the tab reloads,
 * and setUp clears StaticVariable.resume, a static flag that would otherwise carry over between
 * tests.
 */
package com.ZensaRen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.StandIn;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.activity.AboutBBSActivity;
import com.ZensaRen.activity.AccountManageActivity;
import com.ZensaRen.activity.AlterNicknameActivity;
import com.ZensaRen.activity.AlterPwdActivity;
import com.ZensaRen.activity.BindPhoneActivity;
import com.ZensaRen.activity.CompleteInfoActivity;
import com.ZensaRen.activity.LoginActivity;
import com.ZensaRen.activity.MainActivity;
import com.ZensaRen.activity.SendTipProcessActivity;
import com.ZensaRen.activity.SetActivity;
import com.ZensaRen.activity.SetPortraitActivity;
import com.ZensaRen.activity.SuggestionFeedbackActivity;
import com.ZensaRen.utils.sp.PreferenceEngine;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.ZensaRen.StandIn.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The 我 tab and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Set by mineTab; tests pause().resume() it to make the tab reload what changed.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        StandIn.reset();
        // resume is static, so a value set by one test would otherwise reach the next.
        StaticVariable.resume = 0;
    }

    /** The main screen with its 我 tab shown; logged in, once the tab shows the member's name. */
    private MainActivity mineTab(Intent intent, String name) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main.get().findViewById(R.id.tv_mine_main).performClick();
        shadowOf(getMainLooper()).idle();
        // Logged out, the expected name is "" and the hidden username view's empty text matches it
        // at once.
        StandIn.waitFor(() -> name.contentEquals(text(main.get(), R.id.tv_username)));
        return main.get();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps the row and starts the screen it starts, with its intent. */
    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        // Robolectric only records a started activity, so the recorded intent is popped and that
        // screen is built from it, which hands it the extras.
        from.findViewById(row).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen, once finished, hands its result to the one that started it for a result. */
    private static void returns(Activity screen, Activity to) {
        StandIn.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        // The result is delivered against the intent the finished screen was started with, with
        // its result code and no data.
        shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
    }

    /** The width of the picture the tab's portrait shows (0 before one came from the server). */
    private static int portrait(Activity screen) {
        ImageView view = screen.findViewById(R.id.civ_portrait);
        // Anything other than a BitmapDrawable, including no picture yet, counts as width 0.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    @Test
    public void theTabShowsTheMembersProfileAndCountsAndOffersLoginWhenLoggedOut() throws Exception {
        MainActivity screen = mineTab(null, "");
        assertEquals(View.GONE, screen.findViewById(R.id.tv_username).getVisibility());
        // Logged out, the username is hidden and the login row leads to LoginActivity.
        open(screen, R.id.btn_login, LoginActivity.class);

        StandIn.logIn("13800000001", "123456");
        StaticVariable.resume = 1; // 登录成功后 LoginActivity 置的标记
        // A pause and resume with the flag set makes the tab fetch the newly logged-in member.
        main.pause().resume();
        StandIn.waitFor(() -> "张三".contentEquals(text(screen, R.id.tv_username)) && portrait(screen) > 0);
        assertEquals("张三", text(screen, R.id.tv_username));
        assertEquals(48, portrait(screen)); // the server's picture
        assertEquals("3", text(screen, R.id.tv_count_theme));
        assertEquals("2", text(screen, R.id.tv_concern_theme));
        assertEquals("150", text(screen, R.id.tv_count_cash));
        // Each message and invitation indicator must be visible for this member.
        for (int dot : new int[]{R.id.iv_redpoint_system_message, R.id.iv_redpoint_inner_message,
                R.id.iv_redpoint_my_reply, R.id.iv_redpoint_invitation, R.id.rl_my_receive_invitation}) {
            assertEquals(View.VISIBLE, screen.findViewById(dot).getVisibility());
        }
        assertEquals(View.GONE, screen.findViewById(R.id.ll_login_register).getVisibility());
        // 推送别名 (登录 id) 与注册 id 也交给了服务器
        String registration = JPushInterface.getRegistrationID(screen);
        // Registration is sent asynchronously, so the users row is polled for the device's
        // registration id.
        StandIn.waitFor(() -> registration.equals(StandIn.row("users", "id", 1).get("registration_id")));
        assertEquals("1", StandIn.row("users", "id", 1).get("alias"));
    }

    @Test
    public void aNewNicknameShowsOnTheTab() throws Exception {
        StandIn.logIn("13800000002", "abc123");
        MainActivity screen = mineTab(null, "李四");
        AccountManageActivity manage = open(screen, R.id.rl_account_manage, AccountManageActivity.class);
        AlterNicknameActivity alter = open(manage, R.id.rl_alter_nickname_account_manage, AlterNicknameActivity.class);
        assertEquals("李四", text(alter, R.id.tv_current_name_alter_nickname));
        type(alter, R.id.et_new_nickname_alter_nickname, "李四光");
        alter.findViewById(R.id.tv_right_header).performClick();
        // Saving the nickname finishes both the edit screen and the account screen that started
        // it.
        returns(alter, manage);
        assertTrue(manage.isFinishing());
        // The tab shows the new name only after a resume, and the server row holds it too.
        main.pause().resume();
        assertEquals("李四光", text(screen, R.id.tv_username));
        assertEquals("李四光", StandIn.row("users", "id", 2).get("nickname"));
    }

    @Test
    public void aChangedPasswordRetiresTheOldOne() throws Exception {
        StandIn.logIn("13800000001", "123456");
        MainActivity screen = mineTab(null, "张三");
        AccountManageActivity manage = open(screen, R.id.rl_account_manage, AccountManageActivity.class);
        AlterPwdActivity alter = open(manage, R.id.rl_alter_pwd_account_manage, AlterPwdActivity.class);
        type(alter, R.id.et_old_pwd_alter_pwd, "654321");
        type(alter, R.id.et_w_new_pwd_alter_pwd, "new789");
        type(alter, R.id.et_rw_new_pwd_alter_pwd, "new789");
        alter.findViewById(R.id.tv_right_header).performClick();
        // A wrong current password gives this toast and keeps the screen open.
        StandIn.waitFor(() -> "当前密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(alter.isFinishing());

        type(alter, R.id.et_old_pwd_alter_pwd, "123456");
        alter.findViewById(R.id.tv_right_header).performClick();
        returns(alter, manage);
        assertTrue(manage.isFinishing());
        assertTrue(shadowOf(alter).getNextStartedActivity().getBooleanExtra("modify_flag", false));
        // The stored flag's default is true, so only an explicit false written by the app passes.
        assertFalse(PreferenceEngine.getInstance().getBoolean("text", "denglu", true));
        // StandIn.logIn throws JSONException when refused; the old password must now be refused
        // and the new one accepted.
        try {
            StandIn.logIn("13800000001", "123456");
            fail("the old password still logs in");
        } catch (JSONException refused) {
            StandIn.logIn("13800000001", "new789");
        }
    }

    @Test
    public void aNewPortraitShowsOnTheTab() throws Exception {
        StandIn.logIn("13800000001", "123456");
        MainActivity screen = mineTab(null, "张三");
        // The server's 48-pixel picture must have loaded before the change, so the later 120 can
        // only come from the new one.
        StandIn.waitFor(() -> portrait(screen) == 48);
        AccountManageActivity manage = open(screen, R.id.rl_account_manage, AccountManageActivity.class);
        SetPortraitActivity set = open(manage, R.id.rl_set_portrait_account_manage, SetPortraitActivity.class);
        set.findViewById(R.id.tv_pick_set_portrait).performClick();
        File picked = File.createTempFile("picked", ".png");
        // A 120 by 90 PNG is written to a temp file and handed back as the picked image, as the
        // picker's result to the intent it started.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", picked);
        // 相册把选中的图交回来
        shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        set.findViewById(R.id.tv_right_header).performClick();
        returns(set, manage);
        assertTrue(manage.isFinishing());
        main.pause().resume();
        StandIn.waitFor(() -> portrait(screen) == 120);
        assertEquals(120, portrait(screen));
    }

    @Test
    public void aPhoneIsBoundWithItsPictureAndSmsCodes() throws Exception {
        StandIn.logInAs(3); // 王五 has no phone to log in with
        MainActivity screen = mineTab(null, "王五");
        AccountManageActivity manage = open(screen, R.id.rl_account_manage, AccountManageActivity.class);
        BindPhoneActivity bind = open(manage, R.id.rl_bind_phone_account_manage, BindPhoneActivity.class);
        assertEquals("您还没有绑定手机号", text(bind, R.id.tv_bind_phone));
        CompleteInfoActivity info = open(bind, R.id.tv_right_header, CompleteInfoActivity.class);
        type(info, R.id.et_phone_complete_info, "13800000003");
        ImageView picture = info.findViewById(R.id.iv_auth_code_complete_info);
        StandIn.waitFor(() -> picture.getDrawable() != null);
        // The picture code must load before the code it shows is read from the codes row for this
        // number.
        assertEquals(64, picture.getDrawable().getIntrinsicWidth()); // the picture code shows
        Map<String, Object> codes = StandIn.row("codes", "mobile", "13800000003");
        type(info, R.id.et_auth_code_complete_info, (String) codes.get("picverify"));
        info.findViewById(R.id.btn_auth_phone_complete_info).performClick();
        shadowOf(getMainLooper()).idle();
        // Right after the SMS code is requested, the button starts its countdown at 60 seconds.
        assertEquals("60秒", text(info, R.id.btn_auth_phone_complete_info));
        StandIn.waitFor(() -> codes.get("mverify") != null);
        // Prefixing "x" makes the SMS code wrong, which must be refused with a toast before the
        // real code is entered.
        type(info, R.id.et_auth_code_phone_complete_info, "x" + codes.get("mverify"));
        info.findViewById(R.id.btn_submit_complete_info).performClick();
        StandIn.waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(info, R.id.et_auth_code_phone_complete_info, (String) codes.get("mverify"));
        info.findViewById(R.id.btn_submit_complete_info).performClick();
        StandIn.waitFor(info::isFinishing);

        // 绑定后回到主界面, "我"的页面从服务器取回手机号, 绑定页随之显示已绑定
        MainActivity again = mineTab(shadowOf(info).getNextStartedActivity(), "王五");
        assertEquals("13800000003", PreferenceEngine.getInstance().getString("text", "mobile", ""));
        manage = open(again, R.id.rl_account_manage, AccountManageActivity.class);
        bind = open(manage, R.id.rl_bind_phone_account_manage, BindPhoneActivity.class);
        // A fresh bind screen now reports the number as bound.
        assertEquals("您已经绑定了手机号", text(bind, R.id.tv_bind_phone));
    }

    @Test
    public void feedbackIsSentAndAnEmptyMessageRefused() throws Exception {
        SuggestionFeedbackActivity feedback = open(mineTab(null, ""), R.id.rl_suggestion_feedback,
                SuggestionFeedbackActivity.class);
        type(feedback, R.id.et_phone_suggestion_feedback, "13900000009");
        feedback.findViewById(R.id.btn_submit_suggestion_feedback).performClick();
        // A contact number alone is refused because the message is empty.
        assertEquals("请输入小于500字的意见内容", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.tv_msg_suggestion_feedback, "希望增加夜间模式");
        feedback.findViewById(R.id.btn_submit_suggestion_feedback).performClick();
        StandIn.waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The sent message is stored under the contact number given.
        assertEquals("希望增加夜间模式", StandIn.row("feedback", "contact", "13900000009").get("details"));
    }

    @Test
    public void settingsHelpAndAboutOpenFromTheirRows() throws Exception {
        MainActivity loggedOut = mineTab(null, "");
        // Logged out, help and about open straight from the tab.
        assertEquals("发帖流程", text(open(loggedOut, R.id.rl_help_center, SendTipProcessActivity.class), R.id.tv_title_header));
        assertEquals("关于论坛", text(open(loggedOut, R.id.rl_about_forum, AboutBBSActivity.class), R.id.tv_title_header));

        StandIn.logIn("13800000002", "abc123");
        // Logged in, the tv_help row opens the settings screen, whose own rows lead to feedback,
        // help and about.
        SetActivity set = open(mineTab(null, "李四"), R.id.tv_help, SetActivity.class);
        assertEquals("意见反馈", text(open(set, R.id.rl_suggestion_feedback_set, SuggestionFeedbackActivity.class), R.id.tv_title_header));
        assertEquals("发帖流程", text(open(set, R.id.rl_help_center_set, SendTipProcessActivity.class), R.id.tv_title_header));
        assertEquals("关于论坛", text(open(set, R.id.rl_about_forum_set, AboutBBSActivity.class), R.id.tv_title_header));
    }
}
