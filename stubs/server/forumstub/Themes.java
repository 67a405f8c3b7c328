// Stand-in for the forum server (which cannot be had here): themes (the boards) under two levels of
// categories, their posts, following them, creating and editing them, and applying for a category.
package forumstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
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
        List<Object> follows = Store.list(c.user(), "follows");
        if (!follows.removeIf(id -> Store.same(id, c.param("fid")))) {
            return c.fail("还没有关注");
        }
        return c.ok("取消关注成功", null);
    }

    /** A theme as the lists read it, with its counts and whether the caller follows it. */
    private static Map<String, Object> theme(Call c, Map<String, Object> t) {
        Object id = t.get("id");
        int followers = 0;
        for (Map<String, Object> user : c.store.table("users")) {
            followers += Store.has(Store.list(user, "follows"), id) ? 1 : 0;
        }
        Map<String, Object> user = c.userOrNull();
        return Store.row("id", id, "forum_id", id, "name", t.get("name"), "details", t.get("details"),
                "logo_path", t.get("logo_path"), "bar_logo", t.get("bar_logo"), "exam_status", t.get("exam_status"),
                "count_follow", followers, "count_subject", c.store.where("posts", "forum_id", id).size(),
                "followed", user != null && Store.has(Store.list(user, "follows"), id) ? 1 : 0);
    }

    static List<Map<String, Object>> themes(Call c, List<Map<String, Object>> rows) {
        List<Map<String, Object>> themes = new ArrayList<>();
        for (Map<String, Object> t : rows) {
            themes.add(theme(c, t));
        }
        return themes;
    }

    /** The approved themes (exam_status 1) among these rows. */
    private static List<Map<String, Object>> approved(Call c, List<Map<String, Object>> rows) {
        List<Map<String, Object>> themes = new ArrayList<>();
        for (Map<String, Object> t : themes(c, rows)) {
            if (Store.same(t.get("exam_status"), 1)) {
                themes.add(t);
            }
        }
        return themes;
    }

    /** category_lists: the first-level categories, each with its second level (the server's spelling). */
    static Object categoryLists(Call c) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> category : c.store.where("categories", "pid", 0)) {
            data.add(Store.row("id", category.get("id"), "name", category.get("name"),
                    "sec_categroys", c.store.where("categories", "pid", category.get("id"))));
        }
        return c.ok(data);
    }

    /** category and forum/sec-category: pid → the categories under it. */
    static Object subCategories(Call c) {
        return c.ok(c.store.where("categories", "pid", c.intParam("pid", 0)));
    }

    /** forum/rostrum: cid, page → the approved themes of a second-level category. */
    static Object rostrum(Call c) {
        return c.ok(c.page(approved(c, c.store.where("themes", "cid", c.intParam("cid", 0)))));
    }

    /**
     * forum/list: forum_id, page, type (1 all, 2 hot, 3 with attachments) → on page 1 the theme
     * followed by its posts, top ones first, then newest first; later pages are the posts alone.
     */
    static Object posts(Call c) {
        Map<String, Object> theme = c.store.find("themes", c.param("forum_id"));
        if (theme == null) {
            return c.fail("主题不存在");
        }
        int type = c.intParam("type", 1);
        List<Map<String, Object>> posts = new ArrayList<>();
        for (Map<String, Object> p : c.store.where("posts", "forum_id", theme.get("id"))) {
            if (type == 1 || type == 2 && "Y".equals(p.get("hot"))
                    || type == 3 && !c.store.where("attachments", "post_id", p.get("id")).isEmpty()) {
                Map<String, Object> author = c.store.find("users", p.get("user_id"));
                posts.add(Store.row("id", p.get("id"), "title", p.get("title"), "top", p.get("top"), "hot", p.get("hot"),
                        "details", p.get("details"), "created_at", p.get("created_at"), "current", Store.now(),
                        "avatar", Store.url(author.get("avatar")), "authors", Store.row("nickname", author.get("nickname")),
                        "count_posts", c.store.where("comments", "post_id", p.get("id")).size()));
            }
        }
        posts.sort(Comparator.comparing((Map<String, Object> p) -> !"Y".equals(p.get("top")))
                .thenComparing(p -> String.valueOf(p.get("created_at")), Comparator.reverseOrder()));
        List<Map<String, Object>> page = c.page(posts);
        return c.ok(c.intParam("page", 1) > 1 ? page : Arrays.asList(theme(c, theme), page));
    }

    /** The themes the user follows, in the order followed. */
    private static List<Map<String, Object>> followed(Call c, Map<String, Object> user) {
        List<Map<String, Object>> themes = new ArrayList<>();
        for (Object id : Store.list(user, "follows")) {
            Map<String, Object> t = c.store.find("themes", id);
            if (t != null) {
                themes.add(theme(c, t));
            }
        }
        return themes;
    }

    /** The hot themes (most followed first), a page of them; "换一批" past the last page starts over. */
    private static List<Map<String, Object>> hotPage(Call c) {
        List<Map<String, Object>> hot = approved(c, c.store.table("themes"));
        hot.sort(Comparator.comparing(t -> -Store.num(t.get("count_follow"))));
        return Store.page(hot, (c.intParam("page", 1) - 1) % Store.pages(hot) + 1);
    }

    /** forum_myfollow: page → the caller's followed themes (none for a guest), then the hot themes. */
    static Object myFollow(Call c) {
        Map<String, Object> user = c.userOrNull();
        return c.ok(Arrays.asList(user == null ? new ArrayList<>() : followed(c, user), hotPage(c)));
    }

    /** index_hot_forum: page → the hot themes. */
    static Object hot(Call c) {
        return c.ok(hotPage(c));
    }

    /** forum/per-follow-sub: page → the caller's followed themes. */
    static Object followedThemes(Call c) {
        return c.ok(c.page(followed(c, c.user())));
    }

    /** forum_recommend: the recommended themes, then the first-level categories. */
    static Object recommend(Call c) {
        return c.ok(Arrays.asList(themes(c, c.store.where("themes", "recommend", 1)), c.store.where("categories", "pid", 0)));
    }

    /** forum/personal: page → the caller's own themes, under review or not. */
    static Object mine(Call c) {
        return c.ok(c.page(themes(c, c.store.where("themes", "user_id", c.user().get("id")))));
    }

    /** forum/forum-iscreate: one theme under review at a time; allowed → the first-level categories. */
    static Object mayCreate(Call c) {
        for (Map<String, Object> t : c.store.where("themes", "user_id", c.user().get("id"))) {
            if (Store.same(t.get("exam_status"), 2)) {
                return c.fail("你已有主题在审核中, 审核通过后再创建");
            }
        }
        return c.ok("请填写主题信息", c.store.where("categories", "pid", 0));
    }

    /** forum/forum-create: cpid, cid (its second level), fname, fdetails → a theme under review. */
    @SuppressWarnings("unchecked")
    static Object create(Call c) {
        Map<String, Object> allowed = (Map<String, Object>) mayCreate(c);
        Map<String, Object> category = c.store.find("categories", c.param("cid"));
        if (Store.same(allowed.get("status"), 0)) {
            return allowed;
        } else if (category == null || !Store.same(category.get("pid"), c.param("cpid")) || Store.same(category.get("pid"), 0)) {
            return c.fail("选择主题类别");
        } else if (!c.store.where("themes", "name", c.param("fname")).isEmpty()) {
            return c.fail("主题名称已存在");
        }
        Map<String, Object> t = c.store.insert("themes", Store.row("name", c.param("fname"), "details", c.param("fdetails"),
                "cid", category.get("id"), "user_id", c.user().get("id"), "logo_path", "forum/", "exam_status", 2));
        t.put("bar_logo", t.get("id") + ".png");
        return c.ok("创建成功, 请等待审核", null);
    }

    /** The caller's own theme of the forum_id parameter, or null. */
    private static Map<String, Object> own(Call c) {
        Map<String, Object> t = c.store.find("themes", c.param("forum_id"));
        return t != null && Store.same(t.get("user_id"), c.user().get("id")) ? t : null;
    }

    /** manager/forum/bar-desc-edit: forum_id, details. */
    static Object editDetails(Call c) {
        Map<String, Object> t = own(c);
        if (t == null) {
            return c.fail("不是你的主题");
        }
        t.put("details", c.param("details"));
        return c.ok("修改成功", null);
    }

    /** manager/forum/delete-forum: forum_id. */
    static Object delete(Call c) {
        Map<String, Object> t = own(c);
        if (t == null) {
            return c.fail("不是你的主题");
        }
        c.store.table("themes").remove(t);
        return c.ok("删除成功", null);
    }

    /** manager/forum/category: cat_parent (a first-level category), cat_name → an application. */
    static Object applyCategory(Call c) {
        Map<String, Object> user = c.user();
        Map<String, Object> parent = c.store.find("categories", c.param("cat_parent"));
        if (parent == null || !Store.same(parent.get("pid"), 0)) {
            return c.fail("请选择所属分类");
        }
        List<Map<String, Object>> taken = c.store.where("categories", "pid", parent.get("id"));
        taken.addAll(c.store.where("category_applies", "pid", parent.get("id")));
        for (Map<String, Object> category : taken) {
            if (Store.same(category.get("name"), c.param("cat_name"))) {
                return c.fail("该分类已存在或已在申请中");
            }
        }
        c.store.insert("category_applies", Store.row("pid", parent.get("id"), "name", c.param("cat_name"),
                "user_id", user.get("id"), "created_at", Store.now()));
        return c.ok("申请已提交, 请等待审核", null);
    }
}
