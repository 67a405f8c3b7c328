// Stand-in for the forum server (which cannot be had here): its route table. Each call is one
// line, in its area's block below, with its handler in that area's own file. Routing is on the
// path alone: the app names the same path under several hosts (Call.host tells them apart where
// it matters). A path ending in "/" takes every path under it.
package forumstub;

import java.util.HashMap;
import java.util.Map;

final class Routes {
    interface Handler {
        /** A JSON answer (maps, lists, strings, numbers), a Call.File, or null for "not found". */
        Object handle(Call call) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();

    private static void on(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    static {
        // images and files the server hands out
        on("/data/", Media::data);

        // accounts
        on("/login", Accounts::login);

        // feeds
        on("/home", Feeds::home);
        on("/index-tag", Feeds::byTag);
        on("/index-myfollow", Feeds::followed);
        on("/forum/per-in-posts", Feeds::tookPartIn);
        on("/manager/forum/praise-subject", Feeds::praisePost);
        on("/version", Feeds::version);
        on("/Android/", Feeds::apk);

        // post detail

        // themes
        on("/manager/forum/follow-forum", Themes::follow);

        // messages and invitations

        // search

        // money

        // profile

        // oauth (WeChat's sign-in server)
        on("/sns/oauth2/access_token", OAuth::accessToken);
    }

    /** The handler of a path: its own, else that of the longest "/"-ended path above it. */
    static Handler find(String path) {
        for (String p = path; ; p = p.substring(0, p.lastIndexOf('/', p.length() - 2) + 1)) {
            Handler handler = ROUTES.get(p);
            if (handler != null || p.length() <= 1) {
                return handler;
            }
        }
    }
}
