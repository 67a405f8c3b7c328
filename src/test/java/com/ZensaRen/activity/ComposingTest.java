package com.ZensaRen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.ZensaRen.R;
import com.ZensaRen.StandIn;
import com.ZensaRen.adapter.MyTipsAdatper;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.widgets.X5WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.ZensaRen.StandIn.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writing and editing a post in the server's pages. Robolectric runs no page script, so the test
 * does what the script does: it keeps what the app pushes with forumIdAndName, asks for a file
 * through the page's file input, sends the form to the page's address and hands the answer to the
 * app's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposingTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private String token;

    @Before
    public void loggedIn() throws Exception {
        StandIn.reset();
        token = StandIn.logIn("13800000001", "123456");
    }

    /** FileProvider caches its roots statically, but each test has a storage directory of its own. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A composer or editor page, loaded (as far as Robolectric goes), and what its form holds. */
    private static final class Page {
        final WebView view;
        final String url;
        String forumId = "0";
        String token = "";

        Page(Activity screen, int id) {
            view = (WebView) ((X5WebView) screen.findViewById(id)).getView();
            url = shadowOf(view).getLastLoadedUrl();
            shadowOf(view).getWebViewClient().onPageFinished(view, url);
        }

        /** forumIdAndName, as the app last called it: the form keeps the theme and the token; the theme's name. */
        String pushed() {
            Matcher call = Pattern.compile("javascript:forumIdAndName\\('(\\d+)','(.*)','(.*)'\\)").matcher(shadowOf(view).getLastLoadedUrl());
            assertTrue(shadowOf(view).getLastLoadedUrl(), call.matches());
            forumId = call.group(1).equals("0") ? forumId : call.group(1);
            token = call.group(3);
            return call.group(2);
        }

        /** Calls the bridge "Android" as the page does, on a thread with a Looper as the WebView's bridge thread (the main one here). */
        void bridge(String method, String... args) throws Exception {
            Object android = shadowOf(view).getJavascriptInterface("Android");
            Method m = android.getClass().getMethod(method, args.length == 0 ? new Class<?>[0] : new Class<?>[]{String.class});
            m.setAccessible(true);
            m.invoke(android, (Object[]) args);
            shadowOf(getMainLooper()).idle();
        }

        /** The page's file input asks the app for a file; what the app answers lands in the array. */
        Uri[][] askForFile() {
            Uri[][] picked = new Uri[1][];
            shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> picked[0] = uris, null);
            return picked;
        }

        /** The form sent as the script sends it (multipart, to the page's own address), the answer to the bridge. */
        void submit(Object... fields) throws Exception {
            bridge("Loading");
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("forum_id", forumId).addFormDataPart("token", token);
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i + 1] instanceof File) {
                    File file = (File) fields[i + 1];
                    form.addFormDataPart((String) fields[i], file.getName(), RequestBody.create(null, file));
                } else {
                    form.addFormDataPart((String) fields[i], (String) fields[i + 1]);
                }
            }
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
                JSONObject answer = new JSONObject(response.body().string());
                if (answer.getInt("status") == 1) {
                    bridge("submitSuccess");
                } else {
                    bridge("submitError", answer.getString("msg"));
                }
            }
        }
    }

    /** The file chooser the screen started is answered with this file. */
    private static void pick(Activity screen, File file) {
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static File file(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** The title and the body of a post in a theme's list, once the list holds that row. */
    private static String post(ListView posts, int row) {
        StandIn.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > row + posts.getHeaderViewsCount());
        View shown = posts.getAdapter().getView(row + posts.getHeaderViewsCount(), null, posts);
        return text(shown, R.id.tv_title_item_theme_list) + " | " + text(shown, R.id.tv_detail_item_theme_list);
    }

    @Test
    public void aThemePickedForANewPostIsPushedIntoTheComposer() throws Exception {
        ActivityController<SendTipActivity> composer = Robolectric.buildActivity(SendTipActivity.class,
                new Intent().putExtra("forum_id", 0).putExtra("zhuti_name", "请选择主题")).setup();
        Page page = new Page(composer.get(), R.id.x5wv_send_tip);
        assertEquals("请选择主题", page.pushed());
        page.bridge("JsToAndroid");

        ThemeCategoryActivity picker = ScreensFromCallersTest.started(composer.get(), ThemeCategoryActivity.class);
        assertEquals("分类目录", text(picker.getWindow().getDecorView(), R.id.tv_title_header));
        ListView categories = picker.findViewById(R.id.lv_category_theme);
        StandIn.waitFor(() -> categories.getAdapter() != null);
        View category = categories.getAdapter().getView(0, null, categories);
        assertEquals("技术", text(category, R.id.listview_yiji_text));
        GridView subCategories = category.findViewById(R.id.listview_item_gridview);
        subCategories.getAdapter().getView(0, null, subCategories).findViewById(R.id.gridview_item_text).performClick();

        Catalog1Activity themes = ScreensFromCallersTest.started(picker, Catalog1Activity.class);
        ListView themeList = themes.findViewById(R.id.lv_catalog1);
        StandIn.waitFor(() -> themeList.getAdapter() != null);
        themeList.getAdapter().getView(0, null, themeList).performClick();
        assertTrue(themes.isFinishing());
        assertTrue(picker.isFinishing());
        composer.pause().resume();
        assertEquals("每周一擂", page.pushed());
        assertEquals("1503", page.forumId);
        assertEquals(token, page.token);

        // a page of another site, reached from the composer, is given nothing
        page.view.loadUrl("https://elsewhere.example/");
        shadowOf(page.view).getWebViewClient().onPageFinished(page.view, "https://elsewhere.example/");
        assertEquals("https://elsewhere.example/", shadowOf(page.view).getLastLoadedUrl());
    }

    @Test
    public void aPostSentFromAThemesPageIsInThatThemeWithItsAttachment() throws Exception {
        ActivityController<ClassicalOriginalActivity> themeScreen = Robolectric.buildActivity(ClassicalOriginalActivity.class,
                new Intent().putExtra("zhuti_id", 101)).setup();
        ClassicalOriginalActivity theme = themeScreen.get();
        StandIn.waitFor(() -> "Java 开发".equals(text(theme.getWindow().getDecorView(), R.id.tv_theme_head_lv)));
        theme.findViewById(R.id.btn_send_tip_head_lv).performClick();
        SendTipActivity composer = ScreensFromCallersTest.started(theme, SendTipActivity.class);
        Page page = new Page(composer, R.id.x5wv_send_tip);
        assertEquals("Java 开发", page.pushed());

        // the storage permission is asked for first; the file picked right after the grant reaches the page
        Uri[][] picked = page.askForFile();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(composer).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        composer.onRequestPermissionsResult(3, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        File notes = file("notes.txt", "第一章 变量");
        pick(composer, notes);
        assertArrayEquals(new Uri[]{Uri.fromFile(notes)}, picked[0]);

        page.submit("tag", "6", "title", "Java 笔记", "details", "<p>附笔记</p>", "file", notes);
        assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MyTipActivity.class.getName(), shadowOf(composer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(composer.isFinishing());
        // back on the theme's page, its list is loaded again, the new post first
        themeScreen.pause().resume();
        ListView posts = theme.findViewById(R.id.lv_classical_original);
        StandIn.waitFor(() -> post(posts, 0).startsWith("Java 笔记"));
        assertEquals("Java 笔记 | <p>附笔记</p>", post(posts, 0));
        // first among the theme's posts with attachments
        theme.findViewById(R.id.rl_resource_head_lv).performClick();
        StandIn.waitFor(() -> posts.getAdapter().getCount() == posts.getHeaderViewsCount() + 2);
        assertEquals("Java 笔记 | <p>附笔记</p>", post(posts, 0));
        assertEquals("Java 入门资料 | <p>入门讲义与练习题, 见附件.</p>", post(posts, 1));
    }

    @Test
    public void aFileAskedForBeforeThePermissionIsAnsweredAfterTheGrantOrTheDenial() throws Exception {
        SendTipActivity composer = Robolectric.buildActivity(SendTipActivity.class, new Intent().putExtra("forum_id", 101)).setup().get();
        Page page = new Page(composer, R.id.x5wv_send_tip);
        WebChromeClient chrome = shadowOf(page.view).getWebChromeClient();

        // the older file input of the page: the file picked after the grant reaches it
        Uri[] legacy = new Uri[1];
        WebChromeClient.class.getMethod("openFileChooser", ValueCallback.class, String.class, String.class)
                .invoke(chrome, (ValueCallback<Uri>) uri -> legacy[0] = uri, "*/*", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        composer.onRequestPermissionsResult(3, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        File notes = file("legacy.txt", "旧的文件框");
        pick(composer, notes);
        assertEquals(Uri.fromFile(notes), legacy[0]);

        // refused, the page's request is answered with nothing, so it waits no more
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        boolean[] answered = new boolean[1];
        chrome.onShowFileChooser(page.view, uris -> answered[0] = uris == null, null);
        composer.onRequestPermissionsResult(3, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(answered[0]);
    }

    @Test
    public void aRefusedPostShowsTheServersMessage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_center_top_home_page).performClick();
        shadowOf(getMainLooper()).idle();
        Page page = new Page(main, R.id.postfragment_webview);

        // storage refused: the page's file input is answered with no file, so it can ask again
        Uri[][] refused = {{}};
        shadowOf(page.view).getWebChromeClient().onShowFileChooser(page.view, uris -> refused[0] = uris, null);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(refused[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);

        // the home tab's composer asks its file through the home page; the file still reaches the page
        Uri[][] picked = page.askForFile();
        File notes = file("draft.txt", "草稿");
        pick(main, notes);
        assertEquals("content://com.ZensaRen.FileProvider/external/draft.txt", picked[0][0].toString());

        // no theme picked yet
        page.submit("tag", "1", "title", "没选主题", "details", "<p>正文</p>", "file", notes);
        assertEquals("请选择主题", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEditedPostShowsItsNewText() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HotTip tip = new HotTip();
        tip.setId(5);
        tip.setForum_id(101);
        tip.setName("Java 开发");
        MyTipActivity.go_tiezi = 1;
        new MyTipsAdatper(host, new ArrayList<>(Collections.singletonList(tip))).getView(0, null, new ListView(host))
                .findViewById(R.id.my_tiezi_bianji).performClick();
        Main_BianJiTieZiActivity editor = ScreensFromCallersTest.started(host, Main_BianJiTieZiActivity.class);
        assertEquals("编辑帖子", text(editor.getWindow().getDecorView(), R.id.tv_title_header));
        Page page = new Page(editor, R.id.x5wv_send_tip);
        assertEquals("https://app.bbs.example/forum/subject-edit/5?api_origin=origin_android", page.url);
        assertEquals("Java 开发", page.pushed());

        ActivityController<ClassicalOriginalActivity> themeScreen = Robolectric.buildActivity(ClassicalOriginalActivity.class,
                new Intent().putExtra("zhuti_id", 101)).setup();
        ClassicalOriginalActivity theme = themeScreen.get();
        post(theme.findViewById(R.id.lv_classical_original), 1);
        page.submit("tag", "2", "title", "分享一个 JSON 小工具 (修订)", "details", "<p>加了注释.</p>");
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        themeScreen.pause().resume();
        StandIn.waitFor(() -> post(theme.findViewById(R.id.lv_classical_original), 1).contains("(修订)"));
        assertEquals("分享一个 JSON 小工具 (修订) | <p>加了注释.</p>", post(theme.findViewById(R.id.lv_classical_original), 1));
    }
}
