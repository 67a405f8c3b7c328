package com.ZensaRen;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZensaRen.activity.MainActivity;
import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONObject;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the forum server's stand-in (stubs/server), logging in, waiting for answers.
 * Surefire also runs it as a listener that starts the stand-in before the first test, so that every
 * client the app builds (OkHttp keeps the one it built first) trusts the stand-in's key.
 */
public final class StandIn extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        start();
    }

    /**
     * Starts the stand-in once per JVM and points the proxy and trust store settings at it.
     * Robolectric gives test classes class loaders of their own, so the server is loaded through the
     * system class loader: one server and one store for the whole run.
     */
    public static void start() {
        server("start", 0);
    }

    /** Puts the seed's data back (starting the stand-in if need be); earlier tokens are refused. */
    public static void reset() {
        start();
        server("reset");
    }

    private static void server(String method, Object... args) {
        try {
            Class<?>[] types = args.length == 0 ? new Class<?>[0] : new Class<?>[]{int.class};
            server().getMethod(method, types).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> server() throws ClassNotFoundException {
        return Class.forName("forumstub.ForumServer", true, ClassLoader.getSystemClassLoader());
    }

    /** Calls a method of the stand-in's store (its Store.java), as its handlers do. */
    private static Object store(String method, Class<?>[] types, Object... args) {
        try {
            synchronized (server()) {
                Field field = server().getDeclaredField("store");
                field.setAccessible(true);
                Object store = field.get(null);
                Method m = store.getClass().getDeclaredMethod(method, types);
                m.setAccessible(true);
                return m.invoke(store, args);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first row of the stand-in's table whose key holds value, or null: what the server keeps (e.g. an SMS code it sent). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> row(String table, String key, Object value) {
        List<Map<String, Object>> rows = (List<Map<String, Object>>) store("where",
                new Class<?>[]{String.class, String.class, Object.class}, table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Logs in a seed user who can't log in by phone: the store issues him a token, as login does. */
    public static String logInAs(int userId) {
        return loggedIn((String) store("issueToken", new Class<?>[]{Map.class}, row("users", "id", userId)));
    }

    /** Idles the main looper, in a bounded loop, until done holds (about 5 s at most). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /** A finger dragged down the view from fromY to toY (or up, to below fromY), then lifted. */
    public static void drag(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Opens a main screen's 我 tab and waits until the view id shows text. */
    public static MainActivity mineTab(int id, String text) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_mine_main).performClick();
        shadowOf(getMainLooper()).idle();
        TextView view = main.findViewById(id);
        waitFor(() -> text.equals(view.getText().toString()));
        assertEquals(text, view.getText().toString());
        return main;
    }

    /**
     * Drags the list's layout (down at its top: refresh; up at its end: load more) and answers
     * whether its header and footer are put away again.
     */
    public static boolean stops(Activity screen, int listId, float fromY, float toY) {
        ListView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ViewGroup layout = (ViewGroup) list.getParent();
        drag(layout, fromY, toY);
        View header = layout.getChildAt(0);
        View footer = layout.getChildAt(layout.getChildCount() - 1);
        waitFor(() -> header.getLayoutParams().height == 0 && footer.getVisibility() == View.GONE);
        return header.getLayoutParams().height == 0 && footer.getVisibility() == View.GONE;
    }

    /** Pushes the list up at its end; the footer goes once the page came, and the list holds that many rows. */
    public static void loadMore(ListView list, int count) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(getMainLooper()).idle();
        ViewGroup layout = (ViewGroup) list.getParent();
        drag(layout, 400, 300);
        View footer = layout.getChildAt(layout.getChildCount() - 1);
        waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals(count, list.getAdapter().getCount());
    }

    /** Logs in at the stand-in and keeps the token and "denglu" in store "text", as LoginPresenter does. */
    public static String logIn(String phone, String password) throws Exception {
        final String[] answer = new String[1];
        DataManageAPI.getInstance().loadDataByXUtilsPost(false, new PDataListener<String>() {
            @Override
            public void onComplete(String result) {
                answer[0] = result;
            }

            @Override
            public void onFailure() {
                answer[0] = "{}";
            }
        }, "https://service.board.example/login", "account", phone, "password", password, "api_origin", "origin_android");
        waitFor(() -> answer[0] != null);
        return loggedIn(new JSONObject(answer[0]).getJSONObject("data").getString("token"));
    }

    private static String loggedIn(String token) {
        PreferenceEngine.getInstance().putBoolean("text", "denglu", true);
        PreferenceEngine.getInstance().putString("text", "token", token);
        return token;
    }

    /** The row as the list binds it at that position. */
    public static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Waits for the toast with that text, then asserts it is the latest one. */
    public static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
