// Stand-in for the forum server (which cannot be had here): the member's own page (the mine tab).
package forumstub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Profile {
    private Profile() {
    }

    /** manager: the logged-in member's profile, counters, red dots (unread or unanswered) and balance. */
    static Object member(Call c) {
        Map<String, Object> user = c.user();
        Object id = user.get("id");
        List<Map<String, Object>> unread = new ArrayList<>(c.store.where("messages", "user_id", id));
        unread.removeIf(m -> !Store.same(m.get("status"), 1));
        List<Map<String, Object>> invited = c.store.where("invitations", "to_id", id);
        return c.ok(Store.row("id", id, "mobile", user.get("mobile"), "nickname", user.get("nickname"),
                "avatar", Store.url(user.get("avatar")), "bonuses", user.get("bonuses"),
                "subjects", c.store.where("themes", "user_id", id).size(), "follows", Store.list(user, "follows").size(),
                "msgcount", count(unread, "type", "system"), "noticount", count(unread, "type", "inner"),
                "replycount", 0, "isinvate", invited.size(), "invatecount", count(invited, "status", 1)));
    }

    private static int count(List<Map<String, Object>> rows, String key, Object value) {
        int n = 0;
        for (Map<String, Object> row : rows) {
            n += Store.same(row.get(key), value) ? 1 : 0;
        }
        return n;
    }
}
