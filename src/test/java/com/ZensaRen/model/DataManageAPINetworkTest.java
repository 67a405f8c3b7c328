package com.ZensaRen.model;

import com.ZensaRen.StandIn;
import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static android.os.Looper.myLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManageAPINetworkTest {
    private final List<Object> answers = new ArrayList<>();
    private final DataManageAPI api = DataManageAPI.getInstance();

    private <T> PDataListener<T> listener() {
        return new PDataListener<T>() {
            @Override
            public void onComplete(T result) {
                assertTrue(myLooper() == getMainLooper());
                answers.add(result);
            }

            @Override
            public void onFailure() {
                answers.add("{\"failure\":true}");
            }
        };
    }

    private JSONObject answer() throws Exception {
        StandIn.waitFor(() -> !answers.isEmpty());
        return new JSONObject(answers.remove(0).toString());
    }

    @Before
    public void freshServer() {
        StandIn.reset();
    }

    @Test
    public void eachTransportReachesTheServerThroughTheProxyWithItsBodyAndToken() throws Exception {
        // xUtils: a form over http; the server reads its fields and checks the password.
        api.loadDataByXUtilsPost(false, listener(), "http://service.board.example/login",
                "account", "13800000001", "password", "wrong", "api_origin", "origin_android");
        assertEquals("密码错误", answer().getString("msg"));
        StandIn.logIn("13800000001", "123456");

        // Volley: JSON with the stored token, over https (CONNECT), then a refused token over http.
        api.loadDataByVolleyPOST(true, listener(), "https://api.forum.example/manager/forum/follow-forum", "fid", "102");
        assertEquals("关注成功", answer().getString("msg"));
        PreferenceEngine.getInstance().putString("text", "token", "expired");
        api.loadDataByVolleyPOST(true, listener(), "http://app.forum.example/manager/forum/follow-forum", "fid", "201");
        JSONObject refused = answer();
        assertEquals(0, refused.getInt("status"));
        assertEquals("请先登录", refused.getString("msg"));

        // OkHttp: a GET with its query, over https, at WeChat's sign-in server.
        api.loadDataByOKHttpGet(listener(), "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
                + "&secret=YOUR_WECHAT_APP_SECRET&code=wxcode-3&grant_type=authorization_code");
        assertEquals("o-wx-3", answer().getString("openid"));
    }

    @Test
    public void twoVolleyCallsInFlightAtOnceEachGetTheirOwnAnswer() throws Exception {
        StandIn.logIn("13800000001", "123456");
        api.loadDataByVolleyPOST(true, listener(), "http://app.forum.example/manager/forum/follow-forum", "fid", "102");
        api.loadDataByVolleyPOST(true, listener(), "http://app.forum.example/manager/forum/follow-forum", "fid", "9999");
        StandIn.waitFor(() -> answers.size() == 2);
        List<String> msgs = new ArrayList<>();
        for (Object a : answers) {
            msgs.add(new JSONObject(a.toString()).getString("msg"));
        }
        msgs.sort(null);
        assertEquals("[主题不存在, 关注成功]", msgs.toString());
    }
}
