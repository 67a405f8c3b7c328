/*
 * Tests WXEntryActivity by delivering a WeChat response through the WeChat SDK's MMessageActV2
 * channel, the way WeChat sends one. It checks that a share response does not mark a WeChat login.
 * answerFromWeChat is public and static, and it returns the created activity after asserting that
 * it finished.
 */
package com.ZensaRen.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ZensaRen.activity.LoginActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * The login flag and the received code are static, so they would carry over between tests in
     * one JVM. Each test therefore starts with no login and no code.
     */
    @Before
    public void noLoginYet() {
        LoginActivity.weixin_login_success = false;
        WXEntryActivity.code = null;
    }

    /** Plays WeChat: sends the response the way WeChat does, through the SDK's own channel, to <package>.wxapi.WXEntryActivity. */
    public static WXEntryActivity answerFromWeChat(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle, which the SDK sends as extras of the
        // intent it starts.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The target package selects which app's wxapi.WXEntryActivity is started.
        args.targetPkgName = "com.ZensaRen";
        args.bundle = bundle;
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the started activity instead of launching it, and the next line
        // reads that record.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // Only create() is run, so the activity must handle the response and finish within
        // onCreate for isFinishing to hold.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void shareResponseIsNoLogin() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // ERR_OK marks a successful share, which must still leave weixin_login_success false
        // because the response is not a login.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        answerFromWeChat(resp);
        assertFalse(LoginActivity.weixin_login_success);
    }
}
