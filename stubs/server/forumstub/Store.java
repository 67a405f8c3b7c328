// Stand-in for the forum server (which cannot be had here): its data, held in memory and seeded
// from seed.json beside this file. Each table is a list of rows (JSON objects as maps, ids as
// Integers); the handlers read and change the rows directly.
package forumstub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {
    /** Items per page in every paged list; the app counts pages from 1. */
    static final int PAGE = 5;
    /** Where the images and files the server hands out are served (see Media). */
    static final String DATA = "http://bbs.forum.example/data/";

    private final Map<String, Object> tables;
    private final Map<String, Object> tokens = new HashMap<>();

    @SuppressWarnings("unchecked")
    Store() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            tables = (Map<String, Object>) Json.parse(new String(ForumServer.readAll(in), StandardCharsets.UTF_8));
        }
    }

    /** The rows of a table (an empty table is made on first use). */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The row of that id, or null. */
    Map<String, Object> find(String table, Object id) {
        List<Map<String, Object>> rows = where(table, "id", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows whose key holds that value (numbers and their strings compare equal), in order. */
    List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (same(row.get(key), value)) {
                found.add(row);
            }
        }
        return found;
    }

    /** Adds the row with the next free id and returns it. */
    Map<String, Object> insert(String table, Map<String, Object> row) {
        int max = 0;
        for (Map<String, Object> r : table(table)) {
            max = Math.max(max, num(r.get("id")));
        }
        row.put("id", max + 1);
        table(table).add(row);
        return row;
    }

    /** A new token for the user, as login and register hand out. */
    String issueToken(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("id"));
        return token;
    }

    /** The user a token was issued to, or null. */
    Map<String, Object> userOf(String token) {
        return token == null || !tokens.containsKey(token) ? null : find("users", tokens.get(token));
    }

    /** A list held in a row under key (made empty on first use), e.g. a user's "follows". */
    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> row, String key) {
        return (List<Object>) row.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /** Whether a list holds the value (numbers and their strings compare equal). */
    static boolean has(List<?> list, Object value) {
        for (Object item : list) {
            if (same(item, value)) {
                return true;
            }
        }
        return false;
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    static int num(Object v) {
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim());
    }

    /** Page number page (from 1) of the list; empty past the end. */
    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())));
    }

    /** The number of pages a list fills (at least 1). */
    static int pages(List<?> all) {
        return Math.max(1, (all.size() + PAGE - 1) / PAGE);
    }

    /** The URL under which Media serves an image or a stored file, from its path in the seed; a full URL (an avatar from QQ, Weibo or WeChat) as it is. */
    static String url(Object path) {
        return String.valueOf(path).matches("https?://.*") ? String.valueOf(path) : DATA + path;
    }

    /** The time in the form the app reads ("yyyy-MM-dd HH:mm:ss"). */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A row or answer from key, value pairs, in order. */
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            row.put((String) kv[i], kv[i + 1]);
        }
        return row;
    }
}
