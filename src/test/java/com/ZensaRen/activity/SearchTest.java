/*
 * Tests the search screen's three tabs, for posts, themes and resources. searchFrom opens
 * MainActivity, taps a main tab and then its search bar, builds the SearchActivity that started,
 * and waits for the 5-row list that an empty query returns. search types a query and taps the
 * search button. The list helpers imported from ThemesTest read the text of one view id across all
 * rows, and pull returns the refresh layout so a test can ask for the next page directly.
 */
package com.ZensaRen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ZensaRen.R;
import com.ZensaRen.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static com.ZensaRen.activity.ThemesTest.assertShows;
import static com.ZensaRen.activity.ThemesTest.pull;
import static com.ZensaRen.activity.ThemesTest.row;
import static com.ZensaRen.activity.ThemesTest.shown;
import static com.ZensaRen.StandIn.text;
import static com.ZensaRen.activity.ThemesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The search screen's tabs (posts, themes, resources) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void freshServer() {
        StandIn.reset();
    }

    /** The search screen as the search bar of a main tab opens it, once its list for no query shows. */
    private static SearchActivity searchFrom(int tab, int bar, int list, int id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        // Idling commits the tab switch, so the tab's search bar exists before it is tapped.
        shadowOf(getMainLooper()).idle();
        main.findViewById(bar).performClick();
        SearchActivity screen = ScreensFromCallersTest.started(main, SearchActivity.class);
        // 5 rows is the first page for an empty query; later counts of 6 or 10 mean one or two
        // more pages.
        StandIn.waitFor(() -> shown(screen.findViewById(list), id).size() == 5);
        return screen;
    }

    private static SearchActivity postSearch() {
        return searchFrom(R.id.tv_home_main, R.id.ll_search_hot_tips, R.id.lv_fragment_search_tip, R.id.tiezi_title);
    }

    private static SearchActivity themeSearch() {
        return searchFrom(R.id.tv_theme_main, R.id.ll_search_my_concern_theme, R.id.lv_fragment_search_theme, R.id.theme_name);
    }

    private static void search(SearchActivity screen, String query) {
        ((EditText) screen.findViewById(R.id.et_search_activity_search)).setText(query);
        screen.findViewById(R.id.btn_search_activity_search).performClick();
    }

    /** The post detail the screen opened last, and that it was handed the post's id. */
    private static void assertOpenedPost(SearchActivity screen, int id) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TipDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("tiezi_id", 0));
    }

    @Test
    public void postsAreFoundAndOneOpens() {
        SearchActivity screen = postSearch();
        ListView list = screen.findViewById(R.id.lv_fragment_search_tip);
        search(screen, "Java");
        // Four posts match Java; the second row, in the theme Java, is post 4.
        assertShows(Arrays.asList("本周擂台: 先学 Java 还是 Kotlin?", "Java 泛型的类型擦除", "Java 入门资料", "Java 17 有哪些新特性"),
                list, R.id.tiezi_title);
        assertEquals("每周一擂", text(row(list, 0), R.id.tiezi_name));
        assertEquals("Java", text(row(list, 1), R.id.tiezi_name));
        row(list, 1).performClick();
        assertOpenedPost(screen, 4);
    }

    @Test
    public void themesComeInPagesAgainAfterEachSearchAndOpen() throws Exception {
        SearchActivity screen = themeSearch();
        ListView list = screen.findViewById(R.id.lv_fragment_search_theme);
        assertEquals(Arrays.asList("每周一擂", "Java 开发", "手机硬件", "家常菜", "露营装备"), shown(list, R.id.theme_name));
        // Run twice, to show that each search starts paging over: 5 rows, 6 after a load, back to
        // 5 after searching again, and on the next load the same sixth theme, 周末出游, rather than a
        // third page.
        for (int i = 0; i < 2; i++) {
            // The test calls the layout's load-more callback directly, as a pull at the bottom
            // would; the layout argument is passed as null.
            pull(screen, R.id.bgarl_fragment_search_theme).onBGARefreshLayoutBeginLoadingMore(null);
            StandIn.waitFor(() -> shown(list, R.id.theme_name).size() == 6);
            assertEquals("周末出游", shown(list, R.id.theme_name).get(5));
            // searching again starts over from the first page
            search(screen, "");
            StandIn.waitFor(() -> shown(list, R.id.theme_name).size() == 5);
        }
        // Tapping enter_theme on row 1 opens that theme's page, whose header then reads Java 开发.
        row(list, 1).findViewById(R.id.enter_theme).performClick();
        ClassicalOriginalActivity page = ScreensFromCallersTest.started(screen, ClassicalOriginalActivity.class);
        waitForText(page, R.id.tv_theme_head_lv, "Java 开发");
    }

    @Test
    public void aThemeNotFoundIsOfferedForCreation() {
        SearchActivity screen = themeSearch();
        ListView list = screen.findViewById(R.id.lv_fragment_search_theme);
        // With no match, both messages name the query and the no-theme panel is VISIBLE. A later
        // search that matches hides the panel again (GONE).
        search(screen, "围棋");
        waitForText(screen, R.id.tv_welcome_create_theme_fragment_search_theme, "欢迎创建 围棋 主题");
        assertEquals("未找到 围棋 主题", text(screen, R.id.tv_no_find_fragment_search_theme));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_theme_search_theme).getVisibility());
        assertEquals(Collections.emptyList(), shown(list, R.id.theme_name));

        search(screen, "Java");
        assertShows(Collections.singletonList("Java 开发"), list, R.id.theme_name);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_no_theme_search_theme).getVisibility());
    }

    @Test
    public void resourcesAreFoundByFileNameAndOpen() {
        SearchActivity screen = postSearch();
        // Idling commits the switch to the resource tab. Its empty-query list holds just one post,
        // the one carrying an attachment.
        screen.findViewById(R.id.rl_search_resource_activity_search).performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.lv_fragment_search_resource);
        assertShows(Collections.singletonList("Java 入门资料"), list, R.id.tiezi_title);
        search(screen, "Kotlin");
        waitForText(screen, R.id.tv_no_find_fragment_search_resource, "未找到 Kotlin 资料");
        assertEquals(Collections.emptyList(), shown(list, R.id.tiezi_title));
        // pdf matches the attachment's file name, not the post's title, and the matching row opens
        // post 6.
        search(screen, "pdf");
        assertShows(Collections.singletonList("Java 入门资料"), list, R.id.tiezi_title);
        row(list, 0).performClick();
        assertOpenedPost(screen, 6);
    }

    @Test
    public void aScreenOpenedOnNoTabOrTurnedShowsOneTabAtATime() {
        // opened with no tab given, a tapped tab shows its list
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        screen.findViewById(R.id.rl_search_tip_activity_search).performClick();
        shadowOf(getMainLooper()).idle();
        StandIn.waitFor(() -> shown(screen.findViewById(R.id.lv_fragment_search_tip), R.id.tiezi_title).size() == 5);

        // turned, it shows its tab once
        ActivityController<SearchActivity> turned = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("search_theme", 2)).setup();
        turned.recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aNewQueryReplacesTheResultsAndTheirPages() throws Exception {
        SearchActivity screen = postSearch();
        ListView list = screen.findViewById(R.id.lv_fragment_search_tip);
        pull(screen, R.id.bgarl_fragment_search_tip).onBGARefreshLayoutBeginLoadingMore(null);
        // Loading more takes the list to 10 rows, which is two pages.
        StandIn.waitFor(() -> shown(list, R.id.tiezi_title).size() == 10);
        search(screen, "还");
        // the rows still shown while the answer is awaited can be tapped
        shadowOf(getMainLooper()).idle();
        // Each row left on screen from the old query is tapped while the new answer is pending;
        // the test only requires that this does not throw.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
        }
        assertShows(Arrays.asList("本周擂台: 先学 Java 还是 Kotlin?", "上周擂台回顾", "Java 泛型的类型擦除",
                "往期辩题一: 单体还是微服务", "往期辩题二: 早起还是晚睡"), list, R.id.tiezi_title);
        pull(screen, R.id.bgarl_fragment_search_tip).onBGARefreshLayoutBeginLoadingMore(null);
        // After the new query, loading more gives 6 rows rather than 11: the old query's pages are
        // dropped together with its rows.
        StandIn.waitFor(() -> shown(list, R.id.tiezi_title).size() == 6);
        assertEquals("往期辩题三: 纸书还是电子书", shown(list, R.id.tiezi_title).get(5));
    }
}
