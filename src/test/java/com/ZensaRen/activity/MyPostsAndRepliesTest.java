/*
 * Covers the logged-in user's own lists on the 我 tab: their posts, their collected posts, the
 * replies they wrote and the replies they received. setUp resets StandIn, logs in and opens the
 * tab, then waits for the profile to load, so every test starts from the same signed-in state.
 * open taps one of the tab's rows and builds the screen that tap started; shown waits until a list
 * holds an exact row count. Each action is then checked twice: once on the screen, and once in
 * StandIn's tables through StandIn.row. Some tests call StandIn.reset partway through, so the
 * server no longer knows the session, and then check that the lists stop loading.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.StandIn;
import com.ZensaRen.fragment.MyCollectTipsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.ZensaRen.StandIn.loadMore;
import static com.ZensaRen.StandIn.row;
import static com.ZensaRen.StandIn.text;
import static com.ZensaRen.StandIn.toast;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 我的帖子, 我的收藏, 我的回复, 收到的回复: from the 我 tab's rows, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsAndRepliesTest {

    /**
     * Kept as a controller rather than a bare activity so a test can pause and resume MainActivity
     * and still read its views afterwards.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // The reset must come before logIn, or the login would be wiped along with the rest of the
        // server's state.
        StandIn.reset();
        StandIn.logIn("13800000001", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tv_mine_main).performClick();
        // Idling the main looper runs the pending tab switch, so the views of the 我 tab exist
        // before the wait below reads them.
        shadowOf(getMainLooper()).idle();
        StandIn.waitFor(() -> "张三".contentEquals(((TextView) main.get().findViewById(R.id.tv_username)).getText()));
    }

    /** Taps the 我 tab's row and opens the screen it starts. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        // The tap must start exactly one screen of the requested class, because started takes the
        // next started intent and asserts its target.
        main.get().findViewById(row).performClick();
        return ScreensFromCallersTest.started(main.get(), screen);
    }

    /** The list, once it shows that many rows. */
    private static ListView shown(Activity screen, int id, int count) {
        ListView list = screen.findViewById(id);
        // waitFor can return without its condition holding, so the line after it asserts the count
        // again; a null adapter is counted as 0, which makes a failure a count mismatch rather
        // than a NullPointerException.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        assertEquals(count, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
        return list;
    }

    @Test
    public void myPostsComeInPagesAndADeletedOneIsGone() {
        MyTipActivity tips = open(R.id.rl_my_tips, MyTipActivity.class);
        // The first page holds 5 posts, and loadMore below expects a sixth. Repeating loadMore
        // with the same count checks that a further pull adds nothing.
        ListView list = shown(tips, R.id.lv_my_collect_tips, 5);
        View first = row(list, 0);
        assertEquals("本周擂台: 先学 Java 还是 Kotlin?", text(first, R.id.tiezi_title));
        assertEquals("每周一擂", text(first, R.id.tiezi_name));
        assertEquals("6", text(first, R.id.my_tiezi_text_number));
        assertEquals(View.VISIBLE, first.findViewById(R.id.my_tiezi_delete).getVisibility());
        loadMore(list, 6);
        assertEquals("Java 17 有哪些新特性", text(row(list, 5), R.id.tiezi_title));
        loadMore(list, 6); // no more

        // Deleting row 1 takes the list from 6 rows to 5, so the post that was at index 3 moves to
        // index 2. The StandIn lookup shows that the deleted row was the post stored with id 5.
        row(list, 1).findViewById(R.id.my_tiezi_delete).performClick();
        toast("删除成功");
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("推荐一款降噪耳机", text(row(list, 2), R.id.tiezi_title));
        assertNull(StandIn.row("posts", "id", 5));
        // 服务器不再认这个登录 (status 0): 加载更多停下, 列表不变
        StandIn.reset();
        // After the reset the count must stay at 5: a refused page adds no rows and removes none.
        loadMore(list, 5);
    }

    @Test
    public void myCollectedPostsShowAndAnUncollectedOneIsGone() {
        // The collection row opens the same MyTipActivity. In this mode the delete icon is
        // INVISIBLE rather than GONE, so it still takes up its space in the row.
        MyTipActivity tips = open(R.id.ll_my_collection, MyTipActivity.class);
        ListView list = shown(tips, R.id.lv_my_collect_tips, 1);
        View row = row(list, 0);
        assertEquals("Java 泛型的类型擦除", text(row, R.id.tiezi_title));
        assertEquals("李四", text(row, R.id.tiezi_nickname));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.my_tiezi_delete).getVisibility());
        row.findViewById(R.id.my_tiezi_quxiao_shoucang).performClick();
        toast("取消收藏成功");
        assertEquals(0, list.getAdapter().getCount());
        // The logged-in user is user 1, so uncollecting the only post leaves that user's collects
        // as an empty list.
        assertEquals(Collections.emptyList(), StandIn.row("users", "id", 1).get("collects"));
    }

    @Test
    public void myPostsTurnedShowOneListAtATime() {
        // The tap's intent is never consumed. Instead the screen is built with no extras and then
        // recreated, which replays a configuration change on the fragments it already added.
        main.get().findViewById(R.id.rl_my_tips).performClick();
        ActivityController<MyTipActivity> tips = Robolectric.buildActivity(MyTipActivity.class).setup();
        tips.recreate();
        tips.get().findViewById(R.id.tv_my_collect_tip_my_tip).performClick();
        shadowOf(getMainLooper()).idle();
        // turned, the screen shows its posts once; switched to the collection, that list alone
        List<Fragment> shown = tips.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> !fragment.isHidden()).collect(Collectors.toList());
        assertEquals(Collections.singletonList(MyCollectTipsFragment.class), shown.stream().map(Object::getClass).collect(Collectors.toList()));
        ListView list = shown.get(0).getView().findViewById(R.id.lv_my_collect_tips);
        // No assert follows this wait; if the list never fills, the row lookup on the next line
        // fails instead.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Java 泛型的类型擦除", text(row(list, 0), R.id.tiezi_title));
    }

    @Test
    public void myRepliesShowWhatTheyAnswerAndOpenTheirPost() {
        MyReplyActivity replies = open(R.id.rl_my_reply, MyReplyActivity.class);
        // The screen opens on received replies. This tap switches it to the user's own replies,
        // and the idle commits that fragment switch.
        replies.findViewById(R.id.tv_my_reply_my_reply).performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = shown(replies, R.id.lv_fragment_my_reply, 3);
        View reply = row(list, 0);
        assertEquals("同意.", text(reply, R.id.title));
        // The row shows the comment the reply answered, as the comment's author, a colon and its
        // text. Row 1 answers no comment, so that view is GONE.
        assertEquals("李四 :先学 Java, 资料多.", text(reply, R.id.my_answer_pinglunren));
        assertEquals("本周擂台: 先学 Java 还是 Kotlin?", text(reply, R.id.text_my_answer_tiezi));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.my_answer_pinglunren).getVisibility());
        row(list, 2).findViewById(R.id.text_my_answer_tiezi).performClick();
        // Tapping the post title in row 2 starts TipDetailActivity for post 4.
        assertEquals(4, ScreensFromCallersTest.started(replies, TipDetailActivity.class).getIntent().getIntExtra("tiezi_id", 0));
    }

    @Test
    public void repliesToMeAreAnsweredUnderTheirPostAndTheRedDotClears() {
        // The red dot is visible before the replies are opened. The end of this test checks that
        // viewing them clears it.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.iv_redpoint_my_reply).getVisibility());
        MyReplyActivity replies = open(R.id.rl_my_reply, MyReplyActivity.class);
        ListView list = shown(replies, R.id.lv_my_receive_reply, 5);
        View reply = row(list, 0);
        assertEquals("王五", text(reply, R.id.nick_name));
        assertEquals("资料确实多.", text(reply, R.id.title));
        assertEquals("我 : 同意.", text(reply, R.id.my_answer_pinglunren));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.my_answer_pinglunren).getVisibility());

        reply.findViewById(R.id.relative_layout_replay).performClick();
        shadowOf(getMainLooper()).idle();
        EditText input = replies.findViewById(R.id.et_reply_my_receive_reply);
        // Tapping a received reply puts the reply's author into the input's hint, which shows whom
        // the answer will go to.
        assertEquals("回复:王五", input.getHint().toString());
        input.setText("一起加油");
        replies.findViewById(R.id.btn_reply_my_receive_reply).performClick();
        toast("回复成功");
        // The input is emptied after a successful reply, ready for the next one.
        assertEquals("", input.getText().toString());
        Map<String, Object> answer = StandIn.row("replies", "details", "一起加油");
        assertEquals(1, answer.get("comment_id")); // 李四's comment on post 1, where 王五 replied
        // reply_user is the author being answered, and user_id is the logged-in user 1.
        assertEquals(3, answer.get("reply_user"));
        assertEquals(1, answer.get("user_id"));

        // Pausing and resuming makes MainActivity look again. After the replies have been viewed,
        // the dot goes from VISIBLE to GONE.
        main.pause().resume();
        StandIn.waitFor(() -> main.get().findViewById(R.id.iv_redpoint_my_reply).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, main.get().findViewById(R.id.iv_redpoint_my_reply).getVisibility());
    }

    @Test
    public void refreshingAndLoadingMoreRepliesStopWhenTheServerRefuses() {
        MyReplyActivity replies = open(R.id.rl_my_reply, MyReplyActivity.class);
        shown(replies, R.id.lv_my_receive_reply, 5);
        replies.findViewById(R.id.tv_my_reply_my_reply).performClick();
        shadowOf(getMainLooper()).idle();
        shown(replies, R.id.lv_fragment_my_reply, 3);
        StandIn.reset(); // the server forgot the session
        // Both the refresh call and the load-more call for the user's own replies must report that
        // they stopped. The received list is then checked the same way after its tab is tapped.
        assertEquals(Arrays.asList(true, true), Arrays.asList(
                StandIn.stops(replies, R.id.lv_fragment_my_reply, 50, 400),
                StandIn.stops(replies, R.id.lv_fragment_my_reply, 400, 300)));
        replies.findViewById(R.id.tv_receive_reply_my_reply).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(true, true), Arrays.asList(
                StandIn.stops(replies, R.id.lv_my_receive_reply, 50, 400),
                StandIn.stops(replies, R.id.lv_my_receive_reply, 400, 300)));
    }
}
