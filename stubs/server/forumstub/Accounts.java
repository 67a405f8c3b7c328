// Stand-in for the forum server (which cannot be had here): accounts.
package forumstub;

import java.util.List;
import java.util.Map;

final class Accounts {
    private Accounts() {
    }

    /** login: account (the phone), password → data.token. */
    static Object login(Call c) {
        String account = c.param("account");
        List<Map<String, Object>> users = c.store.where("users", "mobile", account);
        if (account == null || account.isEmpty() || users.isEmpty()) {
            return c.fail("账号不存在");
        }
        Map<String, Object> user = users.get(0);
        if (!Store.same(user.get("password"), c.param("password"))) {
            return c.fail("密码错误");
        }
        return c.ok("登录成功", Store.row("token", c.store.issueToken(user)));
    }
}
