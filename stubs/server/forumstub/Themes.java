// Stand-in for the forum server (which cannot be had here): themes (the boards) and following them.
package forumstub;

import java.util.List;
import java.util.Map;

final class Themes {
    private Themes() {
    }

    /** manager/forum/follow-forum: fid. A user with no phone bound is sent to bind one (ismoble 0). */
    static Object follow(Call c) {
        Map<String, Object> user = c.user();
        int bound = String.valueOf(user.get("mobile")).isEmpty() ? 0 : 1;
        Map<String, Object> answer;
        List<Object> follows = Store.list(user, "follows");
        if (c.store.find("themes", c.param("fid")) == null) {
            answer = c.fail("主题不存在");
        } else if (bound == 0) {
            answer = c.fail("请先绑定手机");
        } else if (Store.has(follows, c.param("fid"))) {
            answer = c.fail("已关注");
        } else {
            follows.add(c.intParam("fid", 0));
            answer = c.ok("关注成功", null);
        }
        answer.put("ismoble", bound);
        return answer;
    }

    /** manager/forum/no-follow-forum: fid. */
    static Object unfollow(Call c) {
        if (!Store.list(c.user(), "follows").removeIf(id -> Store.same(id, c.param("fid")))) {
            return c.fail("没有关注这个主题");
        }
        return c.ok("取消关注成功", null);
    }
}
