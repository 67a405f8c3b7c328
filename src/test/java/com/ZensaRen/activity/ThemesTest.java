/*
 * Drives the theme screens under Robolectric against the StandIn server: MainActivity's theme and
 * home tabs, the category chain down to a theme's page, a theme's posts by tab and page, following
 * and unfollowing, creating a theme or applying for a category, and MyThemeActivity. The static
 * helpers read list rows through the adapter, wait for asynchronous answers with StandIn.waitFor
 * before asserting, and call the refresh layout's callbacks directly. Several helpers are left
 * package-visible.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.StandIn;
import com.ZensaRen.fragment.MineFragment;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.ZensaRen.StandIn.text;
import static com.ZensaRen.StandIn.toast;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theme screens against the stand-in server: categories, theme pages, following, creating, my themes. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    @Before
    public void freshServer() {
        // Tests here follow, create, edit and delete themes and then assert exact lists and
        // counts, so the server is reset before each one.
        StandIn.reset();
    }

    /** The text of view id in each row of the list (headers left out), once it has an adapter. */
    static List<String> shown(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // ListView.getAdapter() counts header rows too, so i starts after them and row() is given
        // the data index. For example, with one header and two themes the count is 3, i runs 1 and
        // 2, and getView is asked for positions 1 and 2. With no adapter yet the loop never runs
        // and the list comes back empty, so waitFor can poll before loading ends.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) row(list, i - list.getHeaderViewsCount()).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static void assertShows(List<String> expected, ListView list, int id) {
        // Polls until the rows match. The assertEquals after it makes a wait that ended without a
        // match fail with both lists shown.
        StandIn.waitFor(() -> expected.equals(shown(list, id)));
        assertEquals(expected, shown(list, id));
    }

    static View row(ListView list, int i) {
        // Each call inflates a fresh row from the adapter rather than finding the one on screen,
        // so clicks land on whatever listeners the adapter sets up for that row.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static void click(ListView list, int i) {
        // performItemClick takes the raw position, headers included, so the header count is added
        // back to the data index.
        list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), i);
    }

    static void waitForText(View view, int id, String expected) {
        // text() looks the id up under view, and a view that itself carries the id is found as
        // itself; the follow tests rely on this.
        StandIn.waitFor(() -> expected.equals(text(view, id)));
        assertEquals(expected, text(view, id));
    }

    /** What the refresh layout calls when it is pulled down or up at its end. */
    static BGARefreshLayout.BGARefreshLayoutDelegate pull(Activity screen, int id) throws Exception {
        // The layout keeps its delegate in the private mDelegate field. Reading it by reflection
        // lets a test call the refresh and load-more callbacks directly instead of dragging the
        // view, and getDeclaredField throws NoSuchFieldException if the field is absent.
        Field delegate = BGARefreshLayout.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        return (BGARefreshLayout.BGARefreshLayoutDelegate) delegate.get(screen.findViewById(id));
    }

    /** The list in the popup the screen showed last. */
    private static ListView popupList() {
        // Robolectric's application shadow remembers the last PopupWindow shown, and lv_dialog is
        // looked up in its content view, so the popup must have been opened just before.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dialog);
    }

    private static MainActivity themeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_theme_main).performClick();
        // Idling the main looper runs the work the tab click posted before the tab's views are
        // read.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** The theme tab's "创建圈", as a user with a phone bound, and the server allowing it. */
    private static CreateThemeActivity create(MainActivity main) {
        main.findViewById(R.id.tv_create_theme_enter_theme).performClick();
        // The start does not happen during the click itself, so the test waits for it. peek leaves
        // the pending start in place for started() to take.
        StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return ScreensFromCallersTest.started(main, CreateThemeActivity.class);
    }

    private static MainActivity themeTabOf(String phone, String password) throws Exception {
        StandIn.logIn(phone, password);
        // Stores the phone as the bound phone that create() needs, before the tab opens.
        PreferenceEngine.getInstance().putString("text", "mobile", phone);
        return themeTab();
    }

    @Test
    public void categoriesLeadDownToAThemesPage() {
        MainActivity main = themeTab();
        main.findViewById(R.id.tv_theme_category_enter_theme).performClick();
        CategoryThemeActivity categories = ScreensFromCallersTest.started(main, CategoryThemeActivity.class);
        ListView first = categories.findViewById(R.id.lv_category_theme);
        assertShows(Arrays.asList("技术", "生活"), first, R.id.class_name);
        // First-level rows react to a click on the row view itself, unlike the second level below,
        // which is clicked as a list item.
        row(first, 0).performClick();

        Catalog2Activity second = ScreensFromCallersTest.started(categories, Catalog2Activity.class);
        ListView seconds = second.findViewById(R.id.lv_catalog_2);
        assertShows(Arrays.asList("编程", "硬件"), seconds, R.id.class_two_name);
        click(seconds, 0);

        Catalog1Activity catalog = ScreensFromCallersTest.started(second, Catalog1Activity.class);
        ListView themes = catalog.findViewById(R.id.lv_catalog1);
        assertShows(Arrays.asList("每周一擂", "Java 开发"), themes, R.id.remeng_zhuti_name);
        assertEquals("关注", text(row(themes, 1), R.id.theme_guanzhu));
        row(themes, 1).performClick();

        ClassicalOriginalActivity page = ScreensFromCallersTest.started(catalog, ClassicalOriginalActivity.class);
        waitForText(page, R.id.tv_theme_head_lv, "Java 开发");
        // Follow and post counts are shown padded with leading spaces, and the expected strings
        // keep them.
        assertEquals("     1", text(page, R.id.tv_concern_count_head_lv));
        assertEquals("     6", text(page, R.id.tv_tip_count_head_lv));
        assertEquals("Java 泛型的类型擦除", shown(page.findViewById(R.id.lv_classical_original), R.id.tv_title_item_theme_list).get(0));
    }

    static void waitForText(Activity screen, int id, String expected) {
        waitForText(screen.getWindow().getDecorView(), id, expected);
    }

    @Test
    public void aThemesPostsComeInPagesByTab() throws Exception {
        ClassicalOriginalActivity page = Robolectric.buildActivity(ClassicalOriginalActivity.class,
                new Intent().putExtra("zhuti_id", 101)).setup().get();
        ListView posts = page.findViewById(R.id.lv_classical_original);
        // The first page holds five posts and loading more adds the sixth, so five and then six
        // mark one page and the next.
        StandIn.waitFor(() -> shown(posts, R.id.tv_title_item_theme_list).size() == 5);
        pull(page, R.id.bgarl_classical_original).onBGARefreshLayoutBeginLoadingMore(null);
        StandIn.waitFor(() -> shown(posts, R.id.tv_title_item_theme_list).size() == 6);
        assertEquals("字节码笔记 下", shown(posts, R.id.tv_title_item_theme_list).get(5));

        page.findViewById(R.id.rl_resource_head_lv).performClick();
        assertShows(Arrays.asList("Java 入门资料"), posts, R.id.tv_title_item_theme_list);
        // back on the first tab, its second page follows its first
        page.findViewById(R.id.rl_read_tip_head_lv).performClick();
        StandIn.waitFor(() -> shown(posts, R.id.tv_title_item_theme_list).size() == 5);
        pull(page, R.id.bgarl_classical_original).onBGARefreshLayoutBeginLoadingMore(null);
        StandIn.waitFor(() -> shown(posts, R.id.tv_title_item_theme_list).size() == 6);
        assertEquals("字节码笔记 下", shown(posts, R.id.tv_title_item_theme_list).get(5));

        // a further page refused (the theme gone for a moment) is asked for again next time
        page.findViewById(R.id.rl_read_tip_head_lv).performClick();
        // Tapping the same tab again also reloads page one, giving five posts before the refused
        // request.
        StandIn.waitFor(() -> shown(posts, R.id.tv_title_item_theme_list).size() == 5);
        // The test relies on StandIn.row returning the server's own row map, so changing its id
        // makes theme 101 unknown to the next request.
        Map<String, Object> theme = StandIn.row("themes", "id", 101);
        // put returns the previous id, which is kept so the row can be restored below.
        Object id = theme.put("id", 9101);
        pull(page, R.id.bgarl_classical_original).onBGARefreshLayoutBeginLoadingMore(null);
        StandIn.toast("主题不存在");
        // Restores the row's id so theme 101 resolves again.
        theme.put("id", id);
        pull(page, R.id.bgarl_classical_original).onBGARefreshLayoutBeginLoadingMore(null);
        StandIn.waitFor(() -> shown(posts, R.id.tv_title_item_theme_list).size() == 6);
        assertEquals("字节码笔记 下", shown(posts, R.id.tv_title_item_theme_list).get(5));

        // the header's hot row shows the hot post, not a pinned one that is not hot
        ClassicalOriginalActivity weekly = Robolectric.buildActivity(ClassicalOriginalActivity.class,
                new Intent().putExtra("zhuti_id", 1503)).setup().get();
        waitForText(weekly.getWindow().getDecorView(), R.id.tv_hot_head_lv, "本周擂台: 先学 Java 还是 Kotlin?");
    }

    @Test
    public void followingFromTheCatalogTheRecommendationsAndAThemesPageChangesTheFollowedList() throws Exception {
        StandIn.logIn("13800000001", "123456");
        MainActivity main = themeTab();
        ListView followed = main.findViewById(R.id.mlv_concern_theme_my_concern_theme);
        ListView catalog = main.findViewById(R.id.mlv_hot_theme_my_concern_theme);
        assertShows(Arrays.asList("每周一擂", "Java 开发"), followed, R.id.guanzhu_theme_name);
        assertShows(Arrays.asList("每周一擂", "Java 开发", "手机硬件", "家常菜"), catalog, R.id.remeng_zhuti_name);
        // row() inflates a detached view, so the follow button is kept in a variable and watched
        // directly. The third catalog theme is not followed yet; the second is.
        View follow = row(catalog, 2).findViewById(R.id.theme_guanzhu);
        follow.performClick();
        // Waiting on the button itself works because findViewById on a view with that id returns
        // the view, so the click handler must update this very button.
        waitForText(follow, R.id.theme_guanzhu, "取消关注");
        View unfollow = row(catalog, 1).findViewById(R.id.theme_guanzhu);
        unfollow.performClick();
        waitForText(unfollow, R.id.theme_guanzhu, "关注");
        // The followed list is checked only after a pull-to-refresh called straight on the
        // delegate, so the new state comes from the server.
        pull(main, R.id.ptrl_my_concern_theme).onBGARefreshLayoutBeginRefreshing(null);
        assertShows(Arrays.asList("每周一擂", "手机硬件"), followed, R.id.guanzhu_theme_name);

        // The recommend entry shows its page inside MainActivity, and idling runs the posted
        // switch before its theme names are read.
        main.findViewById(R.id.tv_recommend_theme_enter_theme).performClick();
        shadowOf(getMainLooper()).idle();
        waitForText(main, R.id.tv_theme_name_recommend_theme, "家常菜");
        assertEquals("手机硬件", text(main, R.id.tv_theme_name1_recommend_theme));
        // The first recommended theme was followed from the catalog above, so its button already
        // reads 已关注.
        assertEquals("已关注", text(main, R.id.btn_concern1_recommend_theme));
        main.findViewById(R.id.btn_concern2_recommend_theme).performClick();
        waitForText(main, R.id.btn_concern2_recommend_theme, "已关注");

        main.findViewById(R.id.rl_recommend2_recommend_theme).performClick();
        ClassicalOriginalActivity page = ScreensFromCallersTest.started(main, ClassicalOriginalActivity.class);
        // The page of the theme just followed from the recommendations opens showing 取消关注, and two
        // taps toggle it off and back on.
        waitForText(page, R.id.btn_concern_head_lv, "取消关注");
        page.findViewById(R.id.btn_concern_head_lv).performClick();
        waitForText(page, R.id.btn_concern_head_lv, "加关注");
        page.findViewById(R.id.btn_concern_head_lv).performClick();
        waitForText(page, R.id.btn_concern_head_lv, "取消关注");

        // the home tab's "我关注的主题" lists them from the server
        main.findViewById(R.id.tv_home_main).performClick();
        AdapterView<?> tabs = main.findViewById(R.id.hlv_hot_tips);
        // The home tab's horizontal list is clicked at position 3 with no view, since only the
        // item listener is needed; idling then runs the load.
        tabs.performItemClick(null, 3, 3);
        shadowOf(getMainLooper()).idle();
        assertShows(Arrays.asList("每周一擂", "手机硬件", "家常菜"), main.findViewById(R.id.lv_concern_theme), R.id.theme_name);
    }

    @Test
    public void theWeeklyChallengePageShowsTheme1503AndKeepsItsPagesWhenShownAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_right_top_home_page).performClick();
        ListView posts = main.findViewById(R.id.lv_weekly_challenge);
        StandIn.waitFor(() -> shown(posts, R.id.tv_title_item_theme_list).size() == 5);
        assertEquals("每周一擂", text(main, R.id.tv_theme_head_lv));
        assertEquals("开擂台", text(main, R.id.btn_send_tip_head_lv));
        assertEquals("本周擂台: 先学 Java 还是 Kotlin?", text(main, R.id.tv_stick_head_lv));
        assertEquals("本周擂台: 先学 Java 还是 Kotlin?", text(main, R.id.tv_hot_head_lv)); // the hot one
        pull(main, R.id.bgarl_weekly_challenge).onBGARefreshLayoutBeginLoadingMore(null);
        StandIn.waitFor(() -> shown(posts, R.id.tv_title_item_theme_list).size() == 6);

        // Leaving for the left page and coming back must keep the loaded pages. The next load-more
        // then asks past the sixth post and gets 没有更多数据, while the sixth post stays.
        main.findViewById(R.id.tv_left_top_home_page).performClick();
        main.findViewById(R.id.tv_right_top_home_page).performClick();
        pull(main, R.id.bgarl_weekly_challenge).onBGARefreshLayoutBeginLoadingMore(null);
        toast("没有更多数据");
        assertEquals("往期辩题三: 纸书还是电子书", shown(posts, R.id.tv_title_item_theme_list).get(5));
    }

    @Test
    public void aUserCreatesAThemeInATwoLevelCategoryThenWaitsForItsReview() throws Exception {
        MainActivity main = themeTabOf("13800000002", "abc123");
        // The create screen is opened and closed once first, so the second tap has to start it
        // again from the same tab.
        create(main).finish();
        CreateThemeActivity create = create(main);
        assertEquals("创建主题", text(create, R.id.tv_title_header));

        create.findViewById(R.id.btn_category1_create_theme).performClick();
        ListView firsts = popupList();
        // The first-level popup already holds both categories when opened, so it is read at once.
        // Its rows reuse the tv_hot_head_lv id for their text.
        assertEquals(Arrays.asList("技术", "生活"), shown(firsts, R.id.tv_hot_head_lv));
        click(firsts, 1);
        create.findViewById(R.id.btn_category2_create_theme).performClick();
        ListView seconds = popupList();
        // The second level is fetched for 生活 after the pick, so the test waits for it.
        assertShows(Arrays.asList("美食", "旅行"), seconds, R.id.tv_hot_head_lv);
        click(seconds, 1);
        assertEquals("旅行", text(create, R.id.btn_category2_create_theme));
        ((EditText) create.findViewById(R.id.et_theme_name_create_theme)).setText("周末骑行");
        ((EditText) create.findViewById(R.id.et_theme_detail_create_theme)).setText("近郊骑行路线");
        // The header's right text submits the form, and a success toast plus a finishing screen
        // show it was accepted.
        create.findViewById(R.id.tv_right_header).performClick();
        toast("创建成功, 请等待审核");
        assertTrue(create.isFinishing());

        // one theme under review at a time
        main.findViewById(R.id.tv_create_theme_enter_theme).performClick();
        toast("你已有主题在审核中, 审核通过后再创建");
        // getNextStartedActivity takes from the start queue, so null means the refused tap started
        // no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aNewCategoryIsAppliedForOnce() throws Exception {
        MainActivity main = themeTabOf("13800000002", "abc123");
        CreateThemeActivity create = create(main);
        create.findViewById(R.id.tv_apply_catalog_create_theme).performClick();
        ReApplyCategoryActivity apply = ScreensFromCallersTest.started(create, ReApplyCategoryActivity.class);
        // The category picker opens a popup, read through popupList(), and its first row is
        // picked.
        apply.findViewById(R.id.tv_category_re_apply_category).performClick();
        click(popupList(), 0);
        assertEquals("技术", text(apply, R.id.tv_category_re_apply_category));
        ((EditText) apply.findViewById(R.id.et_theme_name_re_apply_category)).setText("数据库");
        apply.findViewById(R.id.btn_submit_re_apply_category).performClick();
        toast("申请已提交, 请等待审核");
        apply.findViewById(R.id.btn_submit_re_apply_category).performClick();
        toast("该分类已存在或已在申请中");
    }

    @Test
    public void myThemesAreEditedAndDeletedAndMyFollowedThemesUnfollowed() throws Exception {
        StandIn.logIn("13800000001", "123456");
        // The static is set before the screen is built, so it is already in place while setup
        // runs.
        MineFragment.fragment_going_mytheme = 2;
        MyThemeActivity mine = Robolectric.buildActivity(MyThemeActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.lv_my_theme);
        assertShows(Arrays.asList("每周一擂", "Java 开发", "周末出游"), list, R.id.theme_name);
        // The button text differs per row: the first two read 修改 and open the edit screen, and the
        // third reads 删除 and removes the theme.
        assertEquals(Arrays.asList("修改", "修改", "删除"), shown(list, R.id.my_theme_shenghe_button));
        row(list, 2).findViewById(R.id.my_theme_shenghe_button).performClick();
        assertShows(Arrays.asList("每周一擂", "Java 开发"), list, R.id.theme_name);

        row(list, 1).findViewById(R.id.my_theme_shenghe_button).performClick();
        CreateThemeActivity edit = ScreensFromCallersTest.started(mine, CreateThemeActivity.class);
        assertEquals("Java 开发", text(edit, R.id.et_theme_name_create_theme));
        assertEquals("Java 与 Android 开发交流", text(edit, R.id.et_theme_detail_create_theme));
        ((EditText) edit.findViewById(R.id.et_theme_detail_create_theme)).setText("Java 交流");
        edit.findViewById(R.id.tv_right_header).performClick();
        toast("修改成功");
        assertTrue(edit.isFinishing());
        // The list is refreshed through the delegate, and the wait keys on the detail column
        // because the names do not change.
        pull(mine, R.id.bgarl_my_theme).onBGARefreshLayoutBeginRefreshing(null);
        StandIn.waitFor(() -> shown(list, R.id.text_theme_details).contains("Java 交流"));
        assertEquals(Arrays.asList("每周一擂", "Java 开发"), shown(list, R.id.theme_name));

        mine.findViewById(R.id.tv_my_concern_theme_my_theme).performClick();
        assertShows(Arrays.asList("每周一擂", "Java 开发"), list, R.id.theme_name);
        // Unfollowing from the followed tab drops the row from the list at once.
        row(list, 0).findViewById(R.id.guanzhu_theme_button).performClick();
        assertShows(Arrays.asList("Java 开发"), list, R.id.theme_name);
        // the server's list agrees
        mine.findViewById(R.id.tv_my_theme_my_theme).performClick();
        StandIn.waitFor(() -> shown(list, R.id.theme_name).size() == 2);
        mine.findViewById(R.id.tv_my_concern_theme_my_theme).performClick();
        assertShows(Arrays.asList("Java 开发"), list, R.id.theme_name);

        StandIn.reset(); // the server forgot the session: 请先登录; refreshing and loading more still stop
        // Both results are checked as one list, so a failure shows which of the two gestures did
        // not stop.
        assertEquals(Arrays.asList(true, true), Arrays.asList(StandIn.stops(mine, R.id.lv_my_theme, 50, 400),
                StandIn.stops(mine, R.id.lv_my_theme, 400, 300)));
    }
}
