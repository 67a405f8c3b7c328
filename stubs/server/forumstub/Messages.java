// Stand-in for the forum server (which cannot be had here): the member's inner and system messages
// (listed newest first, read one at a time with the ids of the ones before and after it, deleted)
// and the invitations to answer a post that he received or sent.
package forumstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Messages {
    private static final Comparator<Map<String, Object>> NEWEST =
            Comparator.comparing(row -> String.valueOf(row.get("created_at")), Comparator.reverseOrder());

    private Messages() {
    }

    /** The member's messages of that type ("inner" or "system"), newest first. */
    private static List<Map<String, Object>> messages(Call c, String type) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> message : c.store.where("messages", "user_id", c.user().get("id"))) {
            if (type.equals(message.get("type"))) {
                rows.add(message);
            }
        }
        rows.sort(NEWEST);
        return rows;
    }

    /** The position of the "nid" parameter's message among them, or -1. */
    private static int indexOf(Call c, List<Map<String, Object>> rows) {
        for (int i = 0; i < rows.size(); i++) {
            if (Store.same(rows.get(i).get("id"), c.param("nid"))) {
                return i;
            }
        }
        return -1;
    }

    /** page → data = that page of the messages: id, details, created_at, status (1 unread, 2 read). */
    private static Object list(Call c, String type) {
        return c.ok(c.page(messages(c, type)));
    }

    /** nid → data = [its details and created_at, the ids of the message before (prev) and after (next) it, 0 for none]; it is read now. */
    private static Object detail(Call c, String type) {
        List<Map<String, Object>> rows = messages(c, type);
        int i = indexOf(c, rows);
        if (i < 0) {
            return c.fail("消息不存在");
        }
        rows.get(i).put("status", 2);
        return c.ok(Arrays.asList(rows.get(i), Store.row("prev", i > 0 ? rows.get(i - 1).get("id") : 0,
                "next", i + 1 < rows.size() ? rows.get(i + 1).get("id") : 0)));
    }

    /** nid: the message is deleted. */
    private static Object delete(Call c, String type) {
        List<Map<String, Object>> rows = messages(c, type);
        int i = indexOf(c, rows);
        if (i < 0) {
            return c.fail("消息不存在");
        }
        c.store.table("messages").remove(rows.get(i));
        return c.ok("删除成功", null);
    }

    /** forum/per-notice: the inner messages. */
    static Object inner(Call c) {
        return list(c, "inner");
    }

    /** forum/per-notice-detail */
    static Object innerDetail(Call c) {
        return detail(c, "inner");
    }

    /** manager/forum/del-notice */
    static Object deleteInner(Call c) {
        return delete(c, "inner");
    }

    /** manager/forum/bar-system-msg: the system messages. */
    static Object system(Call c) {
        return list(c, "system");
    }

    /** manager/forum/bar-system-detail */
    static Object systemDetail(Call c) {
        return detail(c, "system");
    }

    /** manager/forum/bar-system-msg-del */
    static Object deleteSystem(Call c) {
        return delete(c, "system");
    }

    /**
     * page → the invitations whose field mine is the member, newest first: id, sid (the post),
     * status (1 unread), created_at, user.nickname (the member in field other), subjects (the post's
     * title as JSON text of its own, "" once the post is gone).
     */
    private static Object invitations(Call c, String mine, String other) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> invitation : c.store.where("invitations", mine, c.user().get("id"))) {
            Map<String, Object> post = c.store.find("posts", invitation.get("post_id"));
            rows.add(Store.row("id", invitation.get("id"), "sid", invitation.get("post_id"),
                    "status", invitation.get("status"), "created_at", invitation.get("created_at"),
                    "user", Store.row("nickname", c.store.find("users", invitation.get(other)).get("nickname")),
                    "subjects", post == null ? "" : Json.write(Store.row("title", post.get("title")))));
        }
        rows.sort(NEWEST);
        return c.ok(c.page(rows));
    }

    /** forum/per-receive-invite: those to the member, with who sent them. */
    static Object received(Call c) {
        return invitations(c, "to_id", "from_id");
    }

    /** forum/per-send-invite: those the member sent, with whom he invited. */
    static Object sent(Call c) {
        return invitations(c, "from_id", "to_id");
    }

    /** forum/delete-invite: inid, one the member received or sent. */
    static Object deleteInvitation(Call c) {
        Object id = c.user().get("id");
        Map<String, Object> invitation = c.store.find("invitations", c.param("inid"));
        if (invitation == null || !Store.same(invitation.get("to_id"), id) && !Store.same(invitation.get("from_id"), id)) {
            return c.fail("邀请不存在");
        }
        c.store.table("invitations").remove(invitation);
        return c.ok("删除成功", null);
    }

    /** forum/details' invateask: the invitation to the member that opened the post is read now. */
    static void opened(Call c) {
        Map<String, Object> user = c.userOrNull();
        Map<String, Object> invitation = c.store.find("invitations", c.param("invateask"));
        if (user != null && invitation != null && Store.same(invitation.get("to_id"), user.get("id"))) {
            invitation.put("status", 2);
        }
    }
}
