// Stand-in for the forum server (which cannot be had here): the member's own posts and the posts he
// collected (a page at a time), deleting one of his posts, the comments and replies he wrote, and
// those written to him (reading them clears the "我" tab's red dot).
package forumstub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Mine {
    private Mine() {
    }

    /** forum/per-posts: page → his posts. */
    static Object posts(Call c) {
        return c.ok(postRows(c, c.store.where("posts", "user_id", c.user().get("id"))));
    }

    /** forum/per-col-posts: page → the posts he collected. */
    static Object collected(Call c) {
        List<Map<String, Object>> posts = new ArrayList<>();
        for (Object id : Store.list(c.user(), "collects")) {
            Map<String, Object> post = c.store.find("posts", id);
            if (post != null) {
                posts.add(post);
            }
        }
        return c.ok(postRows(c, posts));
    }

    /** A page of the posts, newest first, as the home feeds' rows with their theme under "forums". */
    private static List<Map<String, Object>> postRows(Call c, List<Map<String, Object>> posts) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> post : c.page(newestFirst(posts))) {
            Map<String, Object> row = Feeds.item(c.store, post);
            row.put("forums", Store.row("name", row.get("name")));
            rows.add(row);
        }
        return rows;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get("created_at"))).reversed());
        return sorted;
    }

    /** forum/delete-subject: sid → his post gone, with its comments, their replies and its attachments. */
    static Object deletePost(Call c) {
        Object uid = c.user().get("id");
        Map<String, Object> post = c.store.find("posts", c.param("sid"));
        if (post == null || !Store.same(post.get("user_id"), uid)) {
            return c.fail("只能删除自己的帖子");
        }
        c.store.table("posts").remove(post);
        for (Map<String, Object> comment : c.store.where("comments", "post_id", post.get("id"))) {
            c.store.table("replies").removeAll(c.store.where("replies", "comment_id", comment.get("id")));
            c.store.table("comments").remove(comment);
        }
        c.store.table("attachments").removeAll(c.store.where("attachments", "post_id", post.get("id")));
        return c.ok("删除成功", null);
    }

    /** forum/per-reply: page → the comments and replies he wrote, newest first. */
    static Object written(Call c) {
        Object uid = c.user().get("id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> comment : c.store.where("comments", "user_id", uid)) {
            rows.add(commentRow(c.store, comment));
        }
        for (Map<String, Object> reply : c.store.where("replies", "user_id", uid)) {
            rows.add(replyRow(c.store, reply));
        }
        return c.ok(c.page(newestFirst(rows)));
    }

    /**
     * forum/per-receive-reply: page → the comments on his posts and the replies to him (reply_user,
     * or the comment's author when it is 0) by others, newest first; from now on none of them is new.
     */
    static Object received(Call c) {
        Map<String, Object> user = c.user();
        Object uid = user.get("id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> comment : c.store.table("comments")) {
            Map<String, Object> post = c.store.find("posts", comment.get("post_id"));
            if (Store.same(post.get("user_id"), uid) && !Store.same(comment.get("user_id"), uid)) {
                rows.add(commentRow(c.store, comment));
            }
        }
        for (Map<String, Object> reply : c.store.table("replies")) {
            Map<String, Object> comment = c.store.find("comments", reply.get("comment_id"));
            Object to = Store.same(reply.get("reply_user"), 0) ? comment.get("user_id") : reply.get("reply_user");
            if (Store.same(to, uid) && !Store.same(reply.get("user_id"), uid)) {
                rows.add(replyRow(c.store, reply));
            }
        }
        user.put("replies_seen", Store.now());
        return c.ok(c.page(newestFirst(rows)));
    }

    /** A comment as both lists show it: reply_id 0, and it answers the post (its author and title). */
    private static Map<String, Object> commentRow(Store store, Map<String, Object> comment) {
        Map<String, Object> post = store.find("posts", comment.get("post_id"));
        return row(store, comment, post, 0,
                Store.row("nickname", PostDetail.author(store, post.get("user_id")).get("nickname"), "details", post.get("title")));
    }

    /**
     * A reply: reply_id is its comment, and it answers the comment, or with a reply_user that user's
     * last reply before it in the same comment (the comment when he wrote none).
     */
    private static Map<String, Object> replyRow(Store store, Map<String, Object> reply) {
        Map<String, Object> comment = store.find("comments", reply.get("comment_id"));
        Map<String, Object> answered = comment;
        for (Map<String, Object> earlier : store.where("replies", "comment_id", comment.get("id"))) {
            boolean before = String.valueOf(earlier.get("created_at")).compareTo(String.valueOf(reply.get("created_at"))) < 0;
            if (before && !Store.same(reply.get("reply_user"), 0) && Store.same(earlier.get("user_id"), reply.get("reply_user"))) {
                answered = earlier;
            }
        }
        return row(store, reply, store.find("posts", comment.get("post_id")), comment.get("id"),
                Store.row("nickname", PostDetail.author(store, answered.get("user_id")).get("nickname"), "details", text(answered)));
    }

    private static Map<String, Object> row(Store store, Map<String, Object> written, Map<String, Object> post,
                                           Object replyId, Map<String, Object> answered) {
        Map<String, Object> author = PostDetail.author(store, written.get("user_id"));
        return Store.row("id", written.get("id"), "created_at", written.get("created_at"), "details", text(written),
                "appsubjects", Store.row("id", post.get("id"), "title", post.get("title")), "forum_id", post.get("forum_id"),
                "reply_id", replyId, "appreplytoone", answered,
                "authors", author, "avatar", author.get("avatar"));
    }

    /** The text of a comment or reply without its tags. */
    private static String text(Map<String, Object> written) {
        return String.valueOf(written.get("details")).replaceAll("<[^>]*>", "");
    }
}
