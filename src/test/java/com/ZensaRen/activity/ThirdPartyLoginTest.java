/*
 * Signs in through QQ, 微博 and WeChat under Robolectric by playing the other app's answer while
 * LoginActivity is paused, then checks the result through shared preferences and the 我 tab. signIn
 * drives the screen's lifecycle around the answer, and signsInAs adds the checks for a completed
 * sign-in and returns the stored Login_id. QQ and 微博 answer through onActivityResult with their
 * request codes, and WeChat answers through WXEntryActivityTest.answerFromWeChat.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.content.Intent;

import com.ZensaRen.R;
import com.ZensaRen.StandIn;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.wxapi.WXEntryActivityTest;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QQ, 微博, 微信登录: 测试扮演对方的应用, 把结果交回登录页 (微信: 交给 WXEntryActivity), 再经 stand-in 的 otherlogin. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * These are the request codes passed to LoginActivity.onActivityResult, under which the screen
     * takes each provider's answer.
     */
    private static final int QQ_LOGIN = 11101;
    private static final int WEIBO_SSO = 32973;

    @Before
    public void seed() {
        StandIn.reset();
        // The WeChat success flag is static, so it is cleared so that a success from one test
        // cannot carry into the next.
        LoginActivity.weixin_login_success = false;
    }

    /** Opens the login screen, taps the provider's icon and lets the other app answer while the screen is away. */
    private static LoginActivity signIn(int icon, Consumer<LoginActivity> otherApp) {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        login.findViewById(icon).performClick();
        // Pausing before the answer and resuming after it follows the real order, with the screen
        // in the background while the other app is in front. Idling then runs what the resume and
        // the answer posted.
        screen.pause();
        otherApp.accept(login);
        screen.resume();
        shadowOf(getMainLooper()).idle();
        return login;
    }

    private static boolean loggedIn() {
        // The "denglu" flag under "text" is the logged-in marker, and it reads false when never
        // written.
        return PreferenceEngine.getInstance().getBoolean("text", "denglu", false);
    }

    /** Signs in: the login screen closes and the 我 tab shows that user; returns the user's id. */
    private static int signsInAs(String nickname, int icon, Consumer<LoginActivity> otherApp) {
        LoginActivity login = signIn(icon, otherApp);
        StandIn.waitFor(login::isFinishing);
        assertTrue(login.isFinishing());
        assertTrue(loggedIn());
        StandIn.mineTab(R.id.tv_username, nickname);
        // Login_id reads 0 if no id was stored.
        return PreferenceEngine.getInstance().getInt("text", "Login_id", 0);
    }

    @Test
    public void qqSignsInAsItsUser() throws Exception {
        Intent answer = new Intent().putExtra("key_response", new JSONObject().put("openid", "qq-openid-7")
                .put("access_token", "qq-token-7").put("expires_in", "7776000").put("nickname", "QQ小七")
                .put("figureurl_qq_1", "http://qzapp.qlogo.cn/qzapp/7/40").toString());
        signsInAs("QQ小七", R.id.iv_login_by_qq, login -> login.onActivityResult(QQ_LOGIN, Activity.RESULT_OK, answer));
    }

    @Test
    public void weiboSignsInAsItsUser() {
        Intent answer = new Intent().putExtra("uid", "5012345678").putExtra("access_token", "wb-token-8")
                .putExtra("expires_in", "157679999").putExtra("refresh_token", "wb-refresh-8")
                .putExtra("screen_name", "微博小八").putExtra("profile_image_url", "http://tva1.sinaimg.cn/8.jpg");
        signsInAs("微博小八", R.id.iv_login_by_weibo, login -> login.onActivityResult(WEIBO_SSO, Activity.RESULT_OK, answer));
    }

    @Test
    public void weChatSignsInAsTheSeedsWeChatUser() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wxcode-3";
        resp.state = "xianji_luntan";
        // The WeChat user is expected to have id 3 on the server.
        assertEquals(3, signsInAs("王五", R.id.iv_login_by_weixin, login -> WXEntryActivityTest.answerFromWeChat(resp)));
    }

    @Test
    public void aCancelledSignInLeavesTheAppLoggedOut() {
        LoginActivity qq = signIn(R.id.iv_login_by_qq, login -> login.onActivityResult(QQ_LOGIN, Activity.RESULT_CANCELED, null));
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        // The latest dialog must not be left showing after the cancel.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        LoginActivity weibo = signIn(R.id.iv_login_by_weibo,
                login -> login.onActivityResult(WEIBO_SSO, Activity.RESULT_CANCELED, null));
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        LoginActivity weChat = signIn(R.id.iv_login_by_weixin, login -> WXEntryActivityTest.answerFromWeChat(resp));

        StandIn.waitFor(ThirdPartyLoginTest::loggedIn); // 若有哪一步仍去登录, 在这里等到它
        // The wait above is expected to run out, and only then does this check show that no step
        // logged in.
        assertFalse(loggedIn());
        // None of the three login screens closes after a cancel.
        assertFalse(qq.isFinishing() || weibo.isFinishing() || weChat.isFinishing());
    }
}
