// Stand-in for the forum server (which cannot be had here): one request as a handler sees it,
// and the answers in the shape the app's presenters parse: "status" 1 is success, "msg" a
// message, "data" the payload.
package forumstub;

import java.util.List;
import java.util.Map;

final class Call {
    /** What the token check answers when the app sends no token or one the server never issued. */
    static final String REFUSED = "请先登录";

    /** The host the app named: several hosts reach this server, and a path may repeat under them. */
    final String host;
    final String path;
    /** The query, the form fields or the JSON body's members, all as strings. */
    final Map<String, String> params;
    final Store store;

    Call(String host, String path, Map<String, String> params, Store store) {
        this.host = host;
        this.path = path;
        this.params = params;
        this.store = store;
    }

    /** Thrown by user() and answered as the server's refusal. */
    static final class Refused extends RuntimeException {
        Refused() {
            super(REFUSED, null, false, false);
        }
    }

    /** An answer that is a file rather than JSON. */
    static final class File {
        final String type;
        final byte[] bytes;

        File(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** The parameter, or null when the app did not send it. */
    String param(String key) {
        return params.get(key);
    }

    int intParam(String key, int missing) {
        String v = params.get(key);
        return v == null || v.trim().isEmpty() ? missing : Store.num(v);
    }

    /** The user of the "token" parameter, or null (a guest). */
    Map<String, Object> userOrNull() {
        return store.userOf(param("token"));
    }

    /** The user of the "token" parameter; a missing or unknown token is refused. */
    Map<String, Object> user() {
        Map<String, Object> user = userOrNull();
        if (user == null) {
            throw new Refused();
        }
        return user;
    }

    /** The page the "page" parameter asks for (1 when absent). */
    <T> List<T> page(List<T> all) {
        return Store.page(all, intParam("page", 1));
    }

    Map<String, Object> ok(String msg, Object data) {
        return Store.row("status", 1, "msg", msg, "data", data);
    }

    Map<String, Object> ok(Object data) {
        return ok("成功", data);
    }

    /** A refusal; handlers may put further fields the app reads (e.g. "ismoble"). */
    Map<String, Object> fail(String msg) {
        return Store.row("status", 0, "msg", msg);
    }
}
