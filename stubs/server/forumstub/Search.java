// Stand-in for the forum server (which cannot be had here): search. Each call matches the "s"
// parameter (everything when it is absent) and answers the matches a page at a time.
package forumstub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Search {
    private Search() {
    }

    /** Whether any of these texts holds the query. */
    private static boolean matches(Call c, Object... texts) {
        String s = c.param("s") == null ? "" : c.param("s");
        for (Object text : texts) {
            if (String.valueOf(text).contains(s)) {
                return true;
            }
        }
        return false;
    }

    /** A page of these posts, newest first, as the search lists read them: with their theme's name. */
    private static Object answer(Call c, List<Map<String, Object>> found) {
        List<Map<String, Object>> posts = new ArrayList<>();
        for (Map<String, Object> p : found) {
            Map<String, Object> theme = c.store.find("themes", p.get("forum_id"));
            posts.add(Store.row("id", p.get("id"), "created_at", p.get("created_at"), "title", p.get("title"),
                    "details", p.get("details"), "forum_id", p.get("forum_id"), "forums", Store.row("name", theme.get("name"))));
        }
        posts.sort(Comparator.comparing(p -> String.valueOf(p.get("created_at")), Comparator.reverseOrder()));
        return c.ok(c.page(posts));
    }

    /** forum/search-subject: s, page → the posts whose title or details hold s. */
    static Object posts(Call c) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : c.store.table("posts")) {
            if (matches(c, p.get("title"), p.get("details"))) {
                found.add(p);
            }
        }
        return answer(c, found);
    }

    /** forum/search-forum: s, page → the themes whose name or details hold s (names are taken, reviewed or not). */
    static Object themes(Call c) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> t : c.store.table("themes")) {
            if (matches(c, t.get("name"), t.get("details"))) {
                found.add(t);
            }
        }
        return c.ok(c.page(Themes.themes(c, found)));
    }

    /** forum/search-file: s, page → the posts with an attachment whose file name holds s. */
    static Object files(Call c) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : c.store.table("posts")) {
            for (Map<String, Object> a : c.store.where("attachments", "post_id", p.get("id"))) {
                if (matches(c, a.get("oldname"))) {
                    found.add(p);
                    break;
                }
            }
        }
        return answer(c, found);
    }
}
