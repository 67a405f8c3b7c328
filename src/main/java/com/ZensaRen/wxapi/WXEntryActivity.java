/*
 * Takes results that WeChat sends back to the app. onCreate hands the launching intent to the SDK,
 * which reports results through onResp, and the activity then finishes without showing anything. A
 * successful login leaves its code in a static field and sets LoginActivity's success flag, for
 * LoginActivity to act on.
 */
package com.ZensaRen.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ZensaRen.activity.LoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页: 微信登录(SendAuth)和微信分享的结果都由微信按这个类名送回来。
 * 登录成功时留下 code, LoginActivity 回到前台后用它换 access_token。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static, so it outlives this short-lived activity; it is written only on a successful login
     * and never cleared here.
     */
    public static String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 只有微信登录成功才算登录, 分享的结果(SendMessageToWX.Resp)不算
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Any errCode other than ERR_OK, such as a cancelled login, leaves code and the flag
            // as they were.
            code = ((SendAuth.Resp) baseResp).code;
            LoginActivity.weixin_login_success = true;
        }
    }
}
