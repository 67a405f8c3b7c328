/*
 * Robolectric tests drive MainActivity's home tab through its horizontal tab strip and check each
 * feed's list against the posts StandIn serves; StandIn is reset before every test. open taps a
 * strip tab, assertShown requires that tab to be the only one in the blue3 colour and exactly one
 * unhidden fragment to sit in fl_hot_tips, and shownList combines the two, then waits until the
 * list's HotTip ids equal the expected sequence. refresh and StandIn.loadMore push a list and
 * check the count it settles on, so each test reads as an ordered run of user gestures and the
 * list sizes they produce. Every helper idles the main looper first, so pending fragment
 * transactions and posted UI work land before anything is read.
 */
package com.ZensaRen.fragment;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.StandIn;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.activity.LoginActivity;
import com.ZensaRen.activity.MainActivity;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.widgets.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ZensaRen.StandIn.loadMore;
import static com.ZensaRen.StandIn.row;
import static com.ZensaRen.StandIn.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's feeds as MainActivity shows them: HomePageFragment → HotTipsFragment's strip. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedsTest {
    @Before
    public void setUp() {
        // StandIn.reset also drops a login, as the status 0 cases below rely on, so each test
        // starts logged out.
        StandIn.reset();
    }

    @Test
    public void theHotFeedShowsTheServersPostsRefreshesAndLoadsTheNextPage() {
        // setup() takes the activity through create, start and resume, so the strip and the home
        // page exist before the first lookup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = shownList(main, "全部", 1, 2, 3, 4, 5);
        View row = row(list, 0);
        assertEquals("本周擂台: 先学 Java 还是 Kotlin?", text(row, R.id.tv_right_layer2_item_all_tips));
        assertEquals("新手入门, 先学哪一门?", text(row, R.id.tv_right_layer3_item_all_tips));
        assertEquals("张三", text(row, R.id.tv_right_layer1_item_all_tips));
        assertEquals("每周一擂", text(row, R.id.btn_right_layer5_left1_item_all_tips));
        assertEquals("1", text(row, R.id.tv_right_layer5_left23_item_all_tips));
        assertEquals("6", text(row, R.id.tv_right_layer5_left3_item_all_tips));
        assertEquals(View.VISIBLE, row.findViewById(R.id.mgv_right_layer4_item_all_tips).getVisibility());

        // With pages of five, the count grows 10 and 15, then 17 on a short page; the repeated 17
        // gets nothing new and triggers the no-more-data toast.
        loadMore(list, 10);
        loadMore(list, 15);
        loadMore(list, 17);
        loadMore(list, 17);
        assertEquals("加载完毕，没有更多数据", ShadowToast.getTextOfLatestToast());
        // Refreshing back to five and loading once more yields ids 1 to 10, so a refresh restarts
        // paging at page 2 rather than continuing after 17.
        refresh(list, 5);
        loadMore(list, 10);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), ids(list));
        // 已是最新版本: 不弹更新对话框
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRotatedHomeKeepsOneHomeAndOnePageUnderTheStrip() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shownList(controller.get(), "全部", 1, 2, 3, 4, 5);
        // Requiring a count of exactly 1 for each container after recreate checks that restored
        // fragments are not joined by fresh copies from the new onCreate.
        controller.recreate();
        idle();
        List<Fragment> pages = controller.get().getSupportFragmentManager().getFragments();
        assertEquals(1, pages.stream().filter(f -> f.getId() == R.id.fl_content_main).count());
        assertEquals(1, pages.stream().filter(f -> f.getId() == R.id.fl_hot_tips).count());
    }

    @Test
    public void eachTagTabShowsOnlyItsTagsPosts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownList(main, "讨论", 1, 2, 4, 11, 12);
        shownList(main, "分享", 5);
        shownList(main, "原创", 3, 9);
        shownList(main, "推荐", 8);
        shownList(main, "资料下载", 6);
        shownList(main, "求助", 7);
        // Coming back to the first tag after the others must still show the same five posts.
        shownList(main, "讨论", 1, 2, 4, 11, 12);
    }

    @Test
    public void loggedInTheFollowedFeedAndThePostsITookPartInShowThatUsersPosts() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shownList(main, "讨论", 1, 2, 4, 11, 12);
        // 游客点"我的关注"去登录, 返回后回到"全部"
        open(main, "我的关注");
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(StaticVariable.guanzhu_to_login, login.getIntExtra("login_come_from", 0));
        controller.pause();
        // Backing out of LoginActivity while MainActivity is paused, then resuming it, moves the
        // home tab to 全部.
        Robolectric.buildActivity(LoginActivity.class, login).setup().get().findViewById(R.id.iv_back_header).performClick();
        controller.resume();
        assertShown(main, "全部", AllTipsFragment.class);
        shownList(main, "讨论", 1, 2, 4, 11, 12);
        // A plain pause and resume with no login detour keeps the current tab.
        controller.pause().resume();
        assertShown(main, "讨论", DiscussionFragment.class);

        // 在"我"的页面登录后回到首页: 标签换成登录用户的, 回到"全部"
        StandIn.logIn("13800000001", "123456");
        // Switching to the 我 tab and back is what makes the home page reload with the logged-in
        // user's tags; the strip then holds 12 tabs.
        main.findViewById(R.id.tv_mine_main).performClick();
        main.findViewById(R.id.tv_home_main).performClick();
        assertShown(main, "全部", AllTipsFragment.class);
        assertEquals(12, strip(main).getChildCount());

        loadMore(shownList(main, "我的关注", 1, 2, 3, 4, 5), 10);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 11, 13, 14, 15), ids(shownList(main, "我的关注")));
        loadMore(shownList(main, "我参与的帖子", 1, 4, 5, 6, 8), 7);
        assertEquals(Arrays.asList(1, 4, 5, 6, 8, 10, 11), ids(shownList(main, "我参与的帖子")));
        // 服务器不再认这个登录 (status 0): 刷新和加载更多都停下, 列表不变; 再登录后加载的仍是第 2 页
        ListView tookPart = shownList(main, "我参与的帖子");
        // The list is refreshed to five first, so the later loadMore to 7 shows that the refused
        // calls left the page counter where a fresh list has it.
        refresh(tookPart, 5);
        StandIn.reset();
        refresh(tookPart, 5);
        loadMore(tookPart, 5);
        StandIn.logIn("13800000001", "123456");
        loadMore(tookPart, 7);

        // 主界面重建 (如注册后), 标签不重复
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(12, strip(again).getChildCount());
    }

    @Test
    public void theFollowedPostsFeedIsNotReadFromTheFollowedThemesCache() throws Exception {
        StandIn.logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main, "我关注的主题");
        ListView themes = assertShown(main, "我关注的主题", ConcernThemeFragment.class).getView().findViewById(R.id.lv_concern_theme);
        // The themes list loads asynchronously; two followed themes come back for this user.
        StandIn.waitFor(() -> themes.getAdapter() != null && themes.getAdapter().getCount() == 2);
        // 服务器不再认这个登录 (status 0): 刷新和加载更多都停下, 列表不变
        StandIn.reset();
        refresh(themes, 2);
        loadMore(themes, 2);
        StandIn.logIn("13800000001", "123456");
        // 我关注的主题 已存入缓存; 我的关注 仍是关注主题下的帖子
        shownList(main, "我的关注", 1, 2, 3, 4, 5);
    }

    @Test
    public void likingAPostFromARowCountsOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = shownList(main, "全部", 1, 2, 3, 4, 5);
        View row = row(list, 1);
        View like = row.findViewById(R.id.rl_right_layer5_left2_item_all_tips);
        // Logged out, the like button starts LoginActivity instead of sending a like.
        like.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        StandIn.logIn("13800000001", "123456");
        like.performClick();
        // The like is sent asynchronously, so the count is polled until it turns from 0 into 1.
        StandIn.waitFor(() -> text(row, R.id.tv_right_layer5_left23_item_all_tips).equals("1"));
        assertEquals("1", text(row, R.id.tv_right_layer5_left23_item_all_tips));
        like.performClick();
        // The second tap is refused by the server; waiting on any toast lets that reply arrive
        // before its text and the unchanged count are checked.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row, R.id.tv_right_layer5_left23_item_all_tips));

        loadMore(list, 10);
        // row is looked up again after loadMore and refresh because the list rebuilds its rows;
        // the count of 1 must survive both.
        assertEquals("1", text(row(list, 1), R.id.tv_right_layer5_left23_item_all_tips));
        refresh(list, 5);
        assertEquals("1", text(row(list, 1), R.id.tv_right_layer5_left23_item_all_tips));
    }

    @Test
    public void anOlderAppIsOfferedTheUpdateAndItsDownloadStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A version code of 0 makes any version the server reports newer, so the update offer must
        // appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // The downloads package and permission_Load are put in place before the activity is built,
        // since the update dialog is awaited straight after setup.
        shadowOf(app.getPackageManager()).installPackage(downloads);
        shadowOf(app).grantPermissions(StaticVariable.permission_Load);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("示例社区app有更新啦\n\n", text(dialog.getWindow().getDecorView(), R.id.tv_content_dialog_update));
        dialog.findViewById(R.id.btn_confirm_dialog_update).performClick();

        DownloadManager manager = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("APK更新", shadowOf(request).getTitle());
        URL apk = new URL(shadowOf(request).getUri().toString());
        // Opening the request's URI checks that it really serves an APK, not just that a request
        // was queued.
        assertEquals("application/vnd.android.package-archive", apk.openConnection().getContentType());
        // 两秒内离开界面: 延后的下载查询不再用已离开的界面
        controller.pause().stop().destroy();
        // Idling three seconds runs the delayed work after the activity is destroyed; the test
        // passes only if that work does not throw.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Taps the strip's tab of that label; it is highlighted, and its feed shows those posts. */
    private static ListView shownList(MainActivity main, String label, Integer... posts) {
        // Tapping only when the tab is not already highlighted lets callers fetch the current list
        // without re-selecting it.
        if (!label.equals(highlighted(main))) {
            open(main, label);
        }
        Fragment shown = assertShown(main, label, null);
        // AllTipsFragment keeps its list under lv_all_tips; every other feed under the strip uses
        // bgarl_listview.
        ListView list = shown.getView().findViewById(shown instanceof AllTipsFragment ? R.id.lv_all_tips : R.id.bgarl_listview);
        // With no posts given, the list is returned as is; callers use this to read ids after
        // their own loadMore.
        if (posts.length > 0) {
            StandIn.waitFor(() -> list.getAdapter() != null && ids(list).equals(Arrays.asList(posts)));
            assertEquals(Arrays.asList(posts), ids(list));
        }
        return list;
    }

    private static void open(MainActivity main, String label) {
        HorizontalListView strip = strip(main);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (text(strip.getChildAt(i), R.id.textView).equals(label)) {
                // Position and id are both passed as the index i, and the idle lets the resulting
                // fragment transaction run before the caller looks.
                strip.performItemClick(strip.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    /** The one feed shown under the strip, whose tab is the only one highlighted. */
    private static Fragment assertShown(MainActivity main, String label, Class<? extends Fragment> type) {
        idle();
        assertEquals(label, highlighted(main));
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // More than one fragment can live in fl_hot_tips; only unhidden ones count, and
            // exactly one must remain.
            if (f.getId() == R.id.fl_hot_tips && !f.isHidden()) {
                shown.add(f);
            }
        }
        assertEquals(1, shown.size());
        // A null type skips the class check.
        assertTrue(type == null || type.isInstance(shown.get(0)));
        return shown.get(0);
    }

    private static String highlighted(MainActivity main) {
        HorizontalListView strip = strip(main);
        String label = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = strip.getChildAt(i).findViewById(R.id.textView);
            // The highlighted tab is recognised only by its text colour; assertNull fails if a
            // second tab shares it, and null is returned when none has it.
            if (tab.getCurrentTextColor() == main.getResources().getColor(R.color.blue3)) {
                assertNull(label);
                label = tab.getText().toString();
            }
        }
        return label;
    }

    private static HorizontalListView strip(MainActivity main) {
        idle();
        return main.findViewById(R.id.hlv_hot_tips);
    }

    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // A missing adapter yields an empty list rather than an exception; items are assumed to be
        // HotTip.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.add(((HotTip) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /** Pulls the list down at its top; once the header is gone again it holds that many posts. */
    private static void refresh(ListView list, int count) {
        // Scrolling to the top first matters because the pull-down only starts at the top; the
        // drag then goes across the list's parent, the refresh layout.
        list.setSelection(0);
        idle();
        ViewGroup layout = (ViewGroup) list.getParent();
        StandIn.drag(layout, 50, 400);
        // The header, child 0 of that layout, drops back to height 0 only once the refresh has
        // finished, so its height marks completion.
        StandIn.waitFor(() -> layout.getChildAt(0).getLayoutParams().height == 0);
        assertEquals(0, layout.getChildAt(0).getLayoutParams().height);
        assertEquals(count, list.getAdapter().getCount());
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now; delayed tasks wait for
        // idleFor.
        shadowOf(getMainLooper()).idle();
    }
}
