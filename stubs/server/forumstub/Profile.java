// Stand-in for the forum server (which cannot be had here): the member's own profile (the "我"
// tab): his data, counters and red dots, push alias, nickname, password, portrait, phone, and
// the feedback anyone may send.
package forumstub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Profile {
    private Profile() {
    }

    /** manager: the member's data, counters (his themes, followed themes) and red-dot counts. */
    static Object manager(Call c) {
        Map<String, Object> user = c.user();
        Object id = user.get("id");
        int system = 0, inner = 0, pending = 0;
        for (Map<String, Object> message : c.store.where("messages", "user_id", id)) {
            boolean unread = Store.same(message.get("status"), 1);
            system += unread && "system".equals(message.get("type")) ? 1 : 0;
            inner += unread && "inner".equals(message.get("type")) ? 1 : 0;
        }
        List<Map<String, Object>> invited = c.store.where("invitations", "to_id", id);
        for (Map<String, Object> invitation : invited) {
            pending += Store.same(invitation.get("status"), 1) ? 1 : 0;
        }
        return c.ok(Store.row("id", id, "mobile", user.get("mobile"), "nickname", user.get("nickname"),
                "avatar", Store.url(user.get("avatar")), "bonuses", user.get("bonuses"),
                "subjects", c.store.where("themes", "user_id", id).size(),
                "follows", Store.list(user, "follows").size(), "msgcount", system, "noticount", inner,
                "replycount", newReplies(c, user), "invatecount", pending, "isinvate", invited.size()));
    }

    /**
     * Comments on the member's posts and replies to him (reply_user, or the comment's author when
     * it is 0), by others, newer than "replies_seen" (the time he last read them, if ever).
     */
    private static int newReplies(Call c, Map<String, Object> user) {
        Object id = user.get("id");
        String seen = String.valueOf(user.getOrDefault("replies_seen", ""));
        int count = 0;
        for (Map<String, Object> comment : c.store.table("comments")) {
            Map<String, Object> post = c.store.find("posts", comment.get("post_id"));
            count += post != null && Store.same(post.get("user_id"), id) && !Store.same(comment.get("user_id"), id)
                    && String.valueOf(comment.get("created_at")).compareTo(seen) > 0 ? 1 : 0;
        }
        for (Map<String, Object> reply : c.store.table("replies")) {
            Object to = reply.get("reply_user");
            Map<String, Object> comment = c.store.find("comments", reply.get("comment_id"));
            to = Store.same(to, 0) && comment != null ? comment.get("user_id") : to;
            count += Store.same(to, id) && !Store.same(reply.get("user_id"), id)
                    && String.valueOf(reply.get("created_at")).compareTo(seen) > 0 ? 1 : 0;
        }
        return count;
    }

    /** manager/basic/jpush: alias, registration_id: where the push service reaches the member. */
    static Object jpush(Call c) {
        Map<String, Object> user = c.user();
        user.put("alias", c.param("alias"));
        user.put("registration_id", c.param("registration_id"));
        return c.ok(null);
    }

    /** manager/basic/info: nickname. */
    static Object nickname(Call c) {
        Map<String, Object> user = c.user();
        String nickname = c.param("nickname") == null ? "" : c.param("nickname").trim();
        if (nickname.isEmpty()) {
            return c.fail("昵称不能为空");
        }
        user.put("nickname", nickname);
        return c.ok("昵称修改成功", null);
    }

    /** manager/basic/reset: oldpass, password, password_confirmation → data.token (a new one). */
    static Object password(Call c) {
        Map<String, Object> user = c.user();
        String password = c.param("password");
        if (!Store.same(user.get("password"), c.param("oldpass"))) {
            return c.fail("当前密码错误");
        }
        if (password == null || password.isEmpty() || !password.equals(c.param("password_confirmation"))) {
            return c.fail("两次输入的密码不一致");
        }
        user.put("password", password);
        return c.ok("密码修改成功", Store.row("token", c.store.issueToken(user)));
    }

    /** manager/basic/upload: avatar (an image, Base64): the member's portrait from now on. */
    static Object portrait(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (!isImage(c.param("avatar"))) {
            return c.fail("图片格式不正确");
        }
        // A new name each time, so that no client shows the old picture from its cache.
        String path = "portrait/" + user.get("id") + "-" + System.nanoTime() + ".jpg";
        user.put("avatar", path);
        user.put("portrait", c.param("avatar"));
        return c.ok("头像设置成功", Store.url(path));
    }

    /** data/portrait/<name>: a portrait that a member uploaded. */
    static Object uploaded(Call c) {
        List<Map<String, Object>> users = c.store.where("users", "avatar", c.path.substring("/data/".length()));
        return users.isEmpty() ? null : new Call.File("image/jpeg", Base64.getDecoder().decode((String) users.get(0).get("portrait")));
    }

    /** Whether the Base64 text is a picture. */
    private static boolean isImage(String base64) throws IOException {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(String.valueOf(base64)))) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * manager/basic/info-mobile: mobile, picverify, mverify: the codes check/verify and
     * check/mobile-code (code_from infor: for a phone no one has) gave for it.
     */
    static Object bindMobile(Call c) {
        Map<String, Object> user = c.user();
        Map<String, Object> refused = Accounts.wrongCode(c);
        if (refused != null) {
            return refused;
        }
        user.put("mobile", c.param("mobile"));
        return c.ok("手机号绑定成功", null);
    }

    /** recommend: contact, details: feedback, kept for the forum's staff. */
    static Object feedback(Call c) {
        String details = c.param("details");
        if (details == null || details.trim().isEmpty()) {
            return c.fail("请输入意见内容");
        }
        c.store.insert("feedback", Store.row("contact", c.param("contact"), "details", details, "created_at", Store.now()));
        return c.ok("感谢您的反馈", null);
    }
}
