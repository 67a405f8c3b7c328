// Stand-in for the forum server (which cannot be had here): the home tab's post feeds (all posts,
// by tag, of followed themes, those the user took part in), liking a post, and the app's latest
// version with its APK file.
package forumstub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Feeds {
    private Feeds() {
    }

    /** home: page 1 holds its posts in one group (data[][]), later pages are flat (data[]). */
    static Object home(Call c) {
        List<Map<String, Object>> posts = feed(c, c.store.table("posts"));
        return c.ok(c.intParam("page", 1) == 1 ? Collections.singletonList(posts) : posts);
    }

    /** index-tag: tagid, page. */
    static Object byTag(Call c) {
        return c.ok(feed(c, c.store.where("posts", "tag", c.param("tagid"))));
    }

    /** index-myfollow: the posts of the themes the user follows. */
    static Object followed(Call c) {
        return c.ok(feed(c, postsWhere(c, "forum_id", Store.list(c.user(), "follows"))));
    }

    /** forum/per-in-posts: the posts the user wrote, commented on or replied under. */
    static Object tookPartIn(Call c) {
        Object uid = c.user().get("id");
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> post : c.store.where("posts", "user_id", uid)) {
            ids.add(post.get("id"));
        }
        for (Map<String, Object> comment : c.store.table("comments")) {
            boolean tookPart = Store.same(comment.get("user_id"), uid);
            for (Map<String, Object> reply : c.store.where("replies", "comment_id", comment.get("id"))) {
                tookPart |= Store.same(reply.get("user_id"), uid);
            }
            if (tookPart) {
                ids.add(comment.get("post_id"));
            }
        }
        return c.ok(feed(c, postsWhere(c, "id", ids)));
    }

    /** version: api_origin, version (the app's versionCode). status 0: a newer one is out. */
    static Object version(Call c) {
        Map<String, Object> latest = latest(c);
        Map<String, Object> answer = c.intParam("version", 0) < Store.num(latest.get("version"))
                ? c.fail("有新版本") : c.ok("已是最新版本", null);
        answer.put("data", Store.row("version", latest.get("version"), "url", latest.get("url")));
        return answer;
    }

    /** The latest version's APK, at the URL that version names. */
    static Object apk(Call c) {
        return new Call.File("application/vnd.android.package-archive",
                String.valueOf(latest(c).get("content")).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> latest(Call c) {
        List<Map<String, Object>> versions = c.store.table("versions");
        return versions.get(versions.size() - 1);
    }

    /** The posts whose key holds one of the values. */
    private static List<Map<String, Object>> postsWhere(Call c, String key, List<Object> values) {
        List<Map<String, Object>> posts = new ArrayList<>();
        for (Map<String, Object> post : c.store.table("posts")) {
            if (Store.has(values, post.get(key))) {
                posts.add(post);
            }
        }
        return posts;
    }

    /** One page of the posts, newest first, as list rows. */
    private static List<Map<String, Object>> feed(Call c, List<Map<String, Object>> posts) {
        List<Map<String, Object>> sorted = new ArrayList<>(posts);
        sorted.sort(Comparator.comparing((Map<String, Object> p) -> String.valueOf(p.get("created_at"))).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> post : c.page(sorted)) {
            rows.add(item(c.store, post));
        }
        return rows;
    }

    /**
     * A post as the list rows show it: its theme's name ("" once the theme is deleted), author,
     * images, counts and its text without tags.
     */
    static Map<String, Object> item(Store store, Map<String, Object> post) {
        Map<String, Object> author = store.find("users", post.get("user_id"));
        Map<String, Object> theme = store.find("themes", post.get("forum_id"));
        List<Object> images = new ArrayList<>();
        for (Object path : Store.list(post, "images")) {
            images.add(Store.url(path));
        }
        return Store.row("id", post.get("id"), "title", post.get("title"),
                "details", String.valueOf(post.get("details")).replaceAll("<[^>]*>", ""),
                "img_arr", images, "count_view", post.get("count_view"),
                "name", theme == null ? "" : theme.get("name"), "forum_id", post.get("forum_id"),
                "created_at", post.get("created_at"), "current", Store.now(),
                "avatar", Store.url(author.get("avatar")), "authors", Store.row("nickname", author.get("nickname")),
                "praise_count", Store.list(post, "praised").size(),
                "count_posts", store.where("comments", "post_id", post.get("id")).size());
    }
}
