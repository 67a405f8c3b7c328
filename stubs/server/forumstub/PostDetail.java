// Stand-in for the forum server (which cannot be had here): reading a post with its comments and
// their replies, commenting and replying (guests too), liking posts and comments, collecting posts,
// its attachments, inviting users to answer it, counting its shares, weekly-challenge votes.
package forumstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class PostDetail {
    /** The token the app sends for a guest's comment or reply: the server takes it as the guest's. */
    static final String GUEST_TOKEN = "youkedenglutoken";
    /** An attachment's address, as the post hands it out (the app appends "&down=1" or "&token=..."). */
    private static final String DOWN_FILE = "https://service.board.example/forum/down-file?id=";

    private PostDetail() {
    }

    /**
     * forum/details: subjectid, page. Page 1: rpage_count and data = [the post, its comments, two
     * users to invite, (theme 1503) the votes]; a later page: data = that page's comments.
     */
    static Object details(Call c) {
        Map<String, Object> post = c.store.find("posts", c.param("subjectid"));
        if (post == null) {
            return c.fail("帖子不存在");
        }
        Messages.opened(c); // invateask: the invitation that opened the post
        List<Map<String, Object>> comments = c.store.where("comments", "post_id", post.get("id"));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> comment : c.page(comments)) {
            rows.add(comment(c.store, comment));
        }
        if (c.intParam("page", 1) > 1) {
            return c.ok(rows);
        }
        Map<String, Object> user = c.userOrNull();
        Map<String, Object> theme = c.store.find("themes", post.get("forum_id"));
        List<Object> invite = new ArrayList<>();
        List<Map<String, Object>> others = others(c.store, user);
        for (Map<String, Object> other : others.subList(0, Math.min(2, others.size()))) {
            invite.add(Store.row("nickname", other.get("nickname"), "avatar", Store.url(other.get("avatar")),
                    "forums", Collections.singletonList(Store.row("user_id", other.get("id"), "name", theme.get("name")))));
        }
        List<Object> data = new ArrayList<>(Arrays.asList(post(c.store, post, theme, user), rows, invite));
        if (Store.same(theme.get("id"), 1503)) {
            data.add(votes(c.store, post));
        }
        Map<String, Object> answer = c.ok(data);
        answer.put("rpage_count", Store.pages(comments));
        return answer;
    }

    private static Map<String, Object> post(Store store, Map<String, Object> post, Map<String, Object> theme, Map<String, Object> user) {
        Map<String, Object> author = author(store, post.get("user_id"));
        int count = 0;
        for (Map<String, Object> comment : store.where("comments", "post_id", post.get("id"))) {
            count += 1 + store.where("replies", "comment_id", comment.get("id")).size();
        }
        List<Object> uploads = new ArrayList<>();
        List<Object> downs = new ArrayList<>();
        for (Map<String, Object> file : store.where("attachments", "post_id", post.get("id"))) {
            uploads.add(Store.row("oldname", file.get("oldname"), "name", file.get("name")));
            downs.add(Store.row("down_url", DOWN_FILE + file.get("id"), "is_open", file.get("is_open")));
        }
        return Store.row("id", post.get("id"), "title", post.get("title"), "details", post.get("details"),
                "tag", post.get("tag"), "video_html", post.get("video_html"), "avatar", author.get("avatar"),
                "authors", author, "forums", Store.row("id", theme.get("id"), "name", theme.get("name")),
                "praise_count", Store.list(post, "praised").size(), "count_posts", count,
                "isfollow", user != null && Store.has(Store.list(user, "follows"), theme.get("id")) ? 1 : 0,
                "isfavorite", user != null && Store.has(Store.list(user, "collects"), post.get("id")) ? 1 : 0,
                "isweekvs", post.getOrDefault("isweekvs", 3), "countupload", uploads.size(),
                "uploads", uploads, "file_downurl", downs);
    }

    /** The weekly challenge's opinions and users with their votes, and (voting over) the winner. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> votes(Store store, Map<String, Object> post) {
        List<Object> opinions = new ArrayList<>();
        int opinionVotes = 0;
        for (Object o : Store.list(post, "opinions")) {
            Map<String, Object> opinion = (Map<String, Object>) o;
            int n = Store.list(opinion, "voters").size();
            opinionVotes += n;
            opinions.add(Store.row("id", opinion.get("id"), "opinion_detail", opinion.get("opinion_detail"), "voted_count", n));
        }
        List<Object> users = new ArrayList<>();
        int userVotes = 0;
        Map<String, Object> winner = null;
        for (Object o : Store.list(post, "vote_users")) {
            Map<String, Object> candidate = (Map<String, Object>) o;
            Map<String, Object> user = author(store, candidate.get("user_id"));
            int n = Store.list(candidate, "voters").size();
            userVotes += n;
            user.put("voted_count", n);
            users.add(user);
            if (n > 0 && (winner == null || n > Store.num(winner.get("voted_count")))) {
                winner = user;
            }
        }
        String win = Store.same(post.get("isweekvs"), 2) && winner != null
                ? Json.write(Store.row("nickname", winner.get("nickname"), "avatar", winner.get("avatar"))) : "";
        return Store.row("forum_id", post.get("forum_id"), "all_opinions_voted_count", opinionVotes,
                "all_voted_count", userVotes, "voted_opinions", opinions, "voted_users", users, "voted_win_user", win);
    }

    /** A user as the answers name one; user 0 (or a removed one) is the guest. */
    static Map<String, Object> author(Store store, Object id) {
        Map<String, Object> user = store.find("users", id);
        return user == null ? Store.row("id", 0, "nickname", "游客", "avatar", Store.url("avatar/0.png"))
                : Store.row("id", user.get("id"), "nickname", user.get("nickname"), "avatar", Store.url(user.get("avatar")));
    }

    /** A comment with its first page of replies (the app links to the rest when there are more). */
    private static Map<String, Object> comment(Store store, Map<String, Object> comment) {
        List<Map<String, Object>> replies = store.where("replies", "comment_id", comment.get("id"));
        List<Object> shown = new ArrayList<>();
        for (Map<String, Object> reply : Store.page(replies, 1)) {
            shown.add(replyRow(store, reply));
        }
        return Store.row("id", comment.get("id"), "details", comment.get("details"), "created_at", comment.get("created_at"),
                "authors", author(store, comment.get("user_id")), "praise_count", Store.list(comment, "praised").size(),
                "replyscount", replies.size(), "appreplys", shown);
    }

    /** A reply; the app shows only its text, so the text names who replied (and to whom). */
    private static Map<String, Object> replyRow(Store store, Map<String, Object> reply) {
        Map<String, Object> author = author(store, reply.get("user_id"));
        String to = Store.num(reply.get("reply_user")) > 0 ? " 回复 " + author(store, reply.get("reply_user")).get("nickname") : "";
        return Store.row("id", reply.get("id"), "details", author.get("nickname") + to + ": " + reply.get("details"),
                "authors", author, "praise_count", Store.list(reply, "praised").size(), "created_at", reply.get("created_at"));
    }

    /** forum/reply-replys: reply_id (the comment), page → data = that page of its replies, with their post and theme. */
    static Object replyReplys(Call c) {
        Map<String, Object> comment = c.store.find("comments", c.param("reply_id"));
        if (comment == null) {
            return c.fail("评论不存在");
        }
        Map<String, Object> post = c.store.find("posts", comment.get("post_id"));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> reply : c.page(c.store.where("replies", "comment_id", comment.get("id")))) {
            Map<String, Object> row = replyRow(c.store, reply);
            row.put("forum_id", post.get("forum_id"));
            row.put("subject_id", post.get("id"));
            rows.add(row);
        }
        return c.ok(rows);
    }

    /**
     * manager/forum/reply: token (a user's, or the guest token), subject_id, details; with reply_id
     * a reply to that comment of the post, and with reply_user also to that user; else a comment.
     */
    static Object reply(Call c) {
        Map<String, Object> user = GUEST_TOKEN.equals(c.param("token")) ? null : c.user();
        Map<String, Object> post = c.store.find("posts", c.param("subject_id"));
        String details = c.param("details");
        if (post == null) {
            return c.fail("帖子不存在");
        }
        if (details == null || details.trim().isEmpty()) {
            return c.fail("内容不能为空");
        }
        Object userId = user == null ? 0 : user.get("id");
        if (c.param("reply_id") == null) {
            c.store.insert("comments", Store.row("post_id", post.get("id"), "user_id", userId, "details", details,
                    "created_at", Store.now(), "praised", new ArrayList<>()));
            return c.ok("评论成功", null);
        }
        Map<String, Object> comment = c.store.find("comments", c.param("reply_id"));
        if (comment == null || !Store.same(comment.get("post_id"), post.get("id"))) {
            return c.fail("评论不存在");
        }
        c.store.insert("replies", Store.row("comment_id", comment.get("id"), "user_id", userId,
                "reply_user", c.intParam("reply_user", 0), "details", details, "created_at", Store.now(), "praised", new ArrayList<>()));
        return c.ok("回复成功", null);
    }

    /** manager/forum/praise-subject: sid; each user likes a post once. */
    static Object praiseSubject(Call c) {
        return praise(c, c.store.find("posts", c.param("sid")));
    }

    /**
     * manager/forum/praise-reply: rid. TipComment1Adaper likes a comment through app.bbs.example,
     * replay_Adapter a reply through app.bbs.forum.example; their ids are apart, so the host tells them apart.
     */
    static Object praiseReply(Call c) {
        return praise(c, c.store.find("app.bbs.example".equals(c.host) ? "comments" : "replies", c.param("rid")));
    }

    private static Object praise(Call c, Map<String, Object> liked) {
        Map<String, Object> user = c.user();
        if (liked == null) {
            return c.fail("内容不存在");
        }
        List<Object> praised = Store.list(liked, "praised");
        if (Store.has(praised, user.get("id"))) {
            return c.fail("已经赞过了");
        }
        praised.add(user.get("id"));
        return c.ok("点赞成功", null);
    }

    /** manager/forum/collect-subject: sid. */
    static Object collect(Call c) {
        List<Object> collects = Store.list(c.user(), "collects");
        if (c.store.find("posts", c.param("sid")) == null) {
            return c.fail("帖子不存在");
        }
        if (Store.has(collects, c.param("sid"))) {
            return c.fail("已收藏");
        }
        collects.add(c.intParam("sid", 0));
        return c.ok("收藏成功", null);
    }

    /** manager/forum/del-col-subject: pid. */
    static Object uncollect(Call c) {
        List<Object> collects = Store.list(c.user(), "collects");
        if (!collects.removeIf(id -> Store.same(id, c.param("pid")))) {
            return c.fail("没有收藏这个帖子");
        }
        return c.ok("取消收藏成功", null);
    }

    /** The users other than the reader (every user for a guest), in order. */
    private static List<Map<String, Object>> others(Store store, Map<String, Object> user) {
        List<Map<String, Object>> others = new ArrayList<>();
        for (Map<String, Object> other : store.table("users")) {
            if (user == null || !Store.same(other.get("id"), user.get("id"))) {
                others.add(other);
            }
        }
        return others;
    }

    /**
     * forum/down-file: id. With down, the file; without, data.down_url, the address to fetch it
     * from. An attachment that is not open to all is the logged-in users' only.
     */
    static Object downFile(Call c) {
        Map<String, Object> file = c.store.find("attachments", c.param("id"));
        if (file == null) {
            return null;
        }
        if (!Store.same(file.get("is_open"), 1)) {
            c.user();
        }
        return c.param("down") != null ? Media.attachment(file) : c.ok(Store.row("down_url", DOWN_FILE + file.get("id") + "&down=1"));
    }

    /** forum/invite: sid, page → the users the reader may invite to answer the post, in pages. */
    static Object invitees(Call c) {
        Map<String, Object> user = c.user();
        Map<String, Object> post = c.store.find("posts", c.param("sid"));
        if (post == null) {
            return c.fail("帖子不存在");
        }
        Map<String, Object> theme = c.store.find("themes", post.get("forum_id"));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> other : c.page(others(c.store, user))) {
            rows.add(Store.row("id", other.get("id"), "nickname", other.get("nickname"), "avatar", Store.url(other.get("avatar")),
                    "title", theme.get("name"), "tag", post.get("tag")));
        }
        return c.ok(rows);
    }

    /** manager/forum/invite-ask: uid, sid → the reader invites that user to answer the post, once. */
    static Object inviteAsk(Call c) {
        Map<String, Object> user = c.user();
        Map<String, Object> post = c.store.find("posts", c.param("sid"));
        Map<String, Object> invited = c.store.find("users", c.param("uid"));
        if (post == null || invited == null) {
            return c.fail("帖子或用户不存在");
        }
        for (Map<String, Object> invitation : c.store.where("invitations", "post_id", post.get("id"))) {
            if (Store.same(invitation.get("from_id"), user.get("id")) && Store.same(invitation.get("to_id"), invited.get("id"))) {
                return c.fail("已经邀请过TA了");
            }
        }
        c.store.insert("invitations", Store.row("from_id", user.get("id"), "to_id", invited.get("id"),
                "post_id", post.get("id"), "status", 1, "created_at", Store.now()));
        return c.ok("邀请成功", null);
    }

    /** check/share-count: sid, fid, t (1 QQ, 2 Weibo) → one share of the post counted. */
    static Object shareCount(Call c) {
        Map<String, Object> post = c.store.find("posts", c.param("sid"));
        if (post == null) {
            return c.fail("帖子不存在");
        }
        c.store.insert("shares", Store.row("post_id", post.get("id"), "forum_id", c.intParam("fid", 0),
                "t", c.intParam("t", 0), "created_at", Store.now()));
        return c.ok(null);
    }

    /** manager/forum/vote-opinion: sid, oid. */
    static Object voteOpinion(Call c) {
        return vote(c, "opinions", "id", c.param("oid"));
    }

    /** manager/forum/vote-user: sid, uid. */
    static Object voteUser(Call c) {
        return vote(c, "vote_users", "user_id", c.param("uid"));
    }

    /** A vote for one of the weekly-challenge post's choices, while its voting is open: one a user. */
    @SuppressWarnings("unchecked")
    private static Object vote(Call c, String choices, String key, String choice) {
        Map<String, Object> user = c.user();
        Map<String, Object> post = c.store.find("posts", c.param("sid"));
        if (post == null || !Store.same(post.get("isweekvs"), 1)) {
            return c.fail("投票未开放");
        }
        Map<String, Object> chosen = null;
        for (Object o : Store.list(post, choices)) {
            Map<String, Object> option = (Map<String, Object>) o;
            if (Store.has(Store.list(option, "voters"), user.get("id"))) {
                return c.fail("你已经投过票了");
            }
            chosen = Store.same(option.get(key), choice) ? option : chosen;
        }
        if (chosen == null) {
            return c.fail("没有这个选项");
        }
        Store.list(chosen, "voters").add(user.get("id"));
        return c.ok("投票成功", null);
    }
}
