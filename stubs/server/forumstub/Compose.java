// Stand-in for the forum server (which cannot be had here): writing and editing a post. The
// composer (forum/subject-create/<forum_id>) and the editor (forum/subject-edit/<post id>) are web
// pages in their plainest working form: a form with the theme, tag, title, body and an attachment,
// whose script takes the theme and the token from the app (forumIdAndName), asks the app for a
// theme (Android.JsToAndroid), sends the form (multipart) back to the page's own address, and hands
// the answer to the app (Android.Loading, then submitSuccess or submitError(msg)). A request that
// carries "title" is that form coming back.
package forumstub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

final class Compose {
    /** The tags a writer may choose (the home tab's feeds); 推荐 (4) is the editors' choice. */
    private static final Object[] TAGS = {1, "讨论", 2, "分享", 3, "原创", 6, "资料下载", 7, "求助"};

    private Compose() {
    }

    /** forum/subject-create/<forum_id>: the composer; its form → a new post of the token's user. */
    static Object create(Call c) {
        if (c.param("title") == null) {
            return page("发表帖子", Store.row("forum_id", c.path.substring(c.path.lastIndexOf('/') + 1),
                    "tag", 1, "title", "", "details", ""));
        }
        Map<String, Object> refused = refusal(c);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> post = c.store.insert("posts", Store.row("user_id", c.user().get("id"),
                "images", new ArrayList<>(), "count_view", 0, "top", "N", "hot", "N", "created_at", Store.now(),
                "video_html", "", "praised", new ArrayList<>()));
        write(c, post);
        return c.ok("发帖成功", Store.row("id", post.get("id")));
    }

    /** forum/subject-edit/<post id>: the editor, filled with the post; its form → the post changed. */
    static Object edit(Call c) {
        Map<String, Object> post = c.store.find("posts", c.path.substring(c.path.lastIndexOf('/') + 1));
        if (post == null) {
            return null;
        } else if (c.param("title") == null) {
            return page("编辑帖子", post);
        }
        Map<String, Object> refused = refusal(c);
        if (refused == null && !Store.same(post.get("user_id"), c.user().get("id"))) {
            refused = c.fail("只能编辑自己的帖子");
        }
        if (refused != null) {
            return refused;
        }
        write(c, post);
        return c.ok("编辑成功", null);
    }

    /** Why the form is refused (no approved theme chosen, no title, no body), or null. */
    private static Map<String, Object> refusal(Call c) {
        Map<String, Object> theme = c.store.find("themes", c.param("forum_id"));
        if (theme == null || !Store.same(theme.get("exam_status"), 1)) {
            return c.fail("请选择主题");
        } else if (c.param("title").trim().isEmpty()) {
            return c.fail("请填写标题");
        } else if (c.param("details") == null || c.param("details").trim().isEmpty()) {
            return c.fail("请填写内容");
        }
        return null;
    }

    /** The form into the post; a file sent with it becomes the post's attachment. */
    private static void write(Call c, Map<String, Object> post) {
        post.put("forum_id", c.intParam("forum_id", 0));
        post.put("tag", c.intParam("tag", 1));
        post.put("title", c.param("title").trim());
        post.put("details", c.param("details"));
        String file = c.param("file");
        if (file != null && !file.isEmpty()) {
            Map<String, Object> attachment = c.store.insert("attachments", Store.row("post_id", post.get("id"),
                    "oldname", file, "is_open", 1, "content", c.param("file_content")));
            attachment.put("name", "files/" + attachment.get("id") + file.substring(Math.max(0, file.lastIndexOf('.'))));
        }
    }

    private static Call.File page(String heading, Map<String, Object> post) {
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < TAGS.length; i += 2) {
            tags.append("<option value=\"").append(TAGS[i]).append(Store.same(TAGS[i], post.get("tag")) ? "\" selected>" : "\">")
                    .append(TAGS[i + 1]).append("</option>");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + heading + "</title></head><body>\n"
                + "<form id=\"f\"><input type=\"hidden\" name=\"forum_id\" value=\"" + post.get("forum_id") + "\">"
                + "<input type=\"hidden\" name=\"token\">\n"
                + "<p id=\"theme\" onclick=\"if (Android.JsToAndroid) Android.JsToAndroid()\">请选择主题</p>\n"
                + "<select name=\"tag\">" + tags + "</select>\n"
                + "<input name=\"title\" placeholder=\"标题\" value=\"" + escape(post.get("title")) + "\">\n"
                + "<textarea name=\"details\" placeholder=\"内容\">" + escape(post.get("details")) + "</textarea>\n"
                + "<input type=\"file\" name=\"file\"><button>提交</button></form>\n"
                + "<script>\n"
                + "var f = document.getElementById('f');\n"
                + "function forumIdAndName(id, name, token) {\n"
                + "    if (id != 0) { f.forum_id.value = id; document.getElementById('theme').textContent = name; }\n"
                + "    f.token.value = token;\n"
                + "}\n"
                + "f.onsubmit = function (e) {\n"
                + "    e.preventDefault();\n"
                + "    Android.Loading();\n"
                + "    var x = new XMLHttpRequest();\n"
                + "    x.open('POST', location.href);\n"
                + "    x.onload = function () {\n"
                + "        var a = JSON.parse(x.responseText);\n"
                + "        if (a.status == 1) Android.submitSuccess(); else Android.submitError(a.msg);\n"
                + "    };\n"
                + "    x.onerror = function () { Android.submitError('网络异常'); };\n"
                + "    x.send(new FormData(f));\n"
                + "};\n"
                + "</script></body></html>\n";
        return new Call.File("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
