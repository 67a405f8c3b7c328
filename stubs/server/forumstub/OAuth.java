// Stand-in for WeChat's sign-in server (which cannot be had here), inside the forum server's
// stand-in: it knows the WeChat accounts of the seed's "wechat" table, each with the code that
// the WeChat app would hand back after the user's consent (a run plays that app). Also the forum
// server's own side of those sign-ins (otherlogin), for QQ, Weibo and WeChat alike.
package forumstub;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class OAuth {
    private OAuth() {
    }

    /** sns/oauth2/access_token?appid&secret&code&grant_type → access_token, openid, unionid. */
    static Object accessToken(Call c) {
        List<Map<String, Object>> accounts = c.store.where("wechat", "code", c.param("code"));
        if (accounts.isEmpty()) {
            return Store.row("errcode", 40029, "errmsg", "invalid code");
        }
        Map<String, Object> account = accounts.get(0);
        account.put("access_token", UUID.randomUUID().toString());
        return Store.row("access_token", account.get("access_token"), "expires_in", 7200,
                "refresh_token", UUID.randomUUID().toString(), "openid", account.get("openid"),
                "scope", "snsapi_userinfo", "unionid", account.get("unionid"));
    }

    /** sns/userinfo?access_token&openid → the account's openid, nickname, headimgurl, unionid. */
    static Object userInfo(Call c) {
        for (Map<String, Object> account : c.store.where("wechat", "access_token", c.param("access_token"))) {
            if (Store.same(account.get("openid"), c.param("openid"))) {
                return Store.row("openid", account.get("openid"), "nickname", account.get("nickname"),
                        "headimgurl", Store.url(account.get("headimgurl")), "unionid", account.get("unionid"));
            }
        }
        return Store.row("errcode", 40001, "errmsg", "invalid credential");
    }

    /**
     * otherlogin: type (qq, sina or weixin), type_uid (the user's id there), nickname, avatar →
     * data.token of the user who signed in that way before (kept under the type's name, e.g.
     * "weixin"), or of a new user made from the nickname and avatar.
     */
    static Object otherLogin(Call c) {
        String type = c.param("type");
        String uid = c.param("type_uid");
        if (!Arrays.asList("qq", "sina", "weixin").contains(type) || uid == null || uid.isEmpty()) {
            return c.fail("登录失败");
        }
        List<Map<String, Object>> users = c.store.where("users", type, uid);
        Map<String, Object> user = !users.isEmpty() ? users.get(0) : c.store.insert("users", Store.row("mobile", "",
                "password", "", "nickname", c.param("nickname"), "avatar", c.param("avatar"), "bonuses", 0, type, uid));
        return c.ok("登录成功", Store.row("token", c.store.issueToken(user)));
    }
}
