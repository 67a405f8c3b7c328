// Stand-in for WeChat's sign-in server (which cannot be had here), inside the forum server's
// stand-in: it knows the WeChat accounts of the seed's "wechat" table, each with the code that
// the WeChat app would hand back after the user's consent (a run plays that app).
package forumstub;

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
}
