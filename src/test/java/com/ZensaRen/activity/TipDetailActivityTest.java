/*
 * Opens TipDetailActivity under Robolectric on posts held by the StandIn server. It checks the
 * header, body, comment pages, replies, likes, collects and theme follows, as a guest or a
 * logged-in user. open waits for the title to appear because the post arrives asynchronously, and
 * clickAndWaitForToast waits for a new toast after each tap the server answers. Comment and reply
 * rows are read with StandIn.row.
 */
package com.ZensaRen.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.StandIn;
import com.ZensaRen.widgets.X5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ZensaRen.StandIn.row;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Reading a post against the stand-in server: its comments and replies, likes, collects, follows. */
@RunWith(RobolectricTestRunner.class)
public class TipDetailActivityTest {

    @Before
    public void reset() {
        // Tests change likes, collects, follows and comment counts on the server, so it is reset
        // first.
        StandIn.reset();
    }

    static TipDetailActivity open(Intent intent) {
        TipDetailActivity detail = Robolectric.buildActivity(TipDetailActivity.class, intent).setup().get();
        // An empty title means the post has not loaded yet, so waiting for text keeps the rest
        // from being read too early.
        StandIn.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_tip_title_tip_detail).length() > 0);
        return detail;
    }

    static TipDetailActivity open(int post) {
        return open(new Intent().putExtra("tiezi_id", post));
    }

    static String text(View root, int id) {
        // Trims the text, so padded counts compare as plain numbers.
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    private static String count(TipDetailActivity detail) {
        return text(detail.getWindow().getDecorView(), R.id.tv_reply_count_tip_detail);
    }

    private static View comment(TipDetailActivity detail, int position) {
        return row(detail.findViewById(R.id.mlv_discuss_tip_detail), position);
    }

    private static void send(TipDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.et_reply_tip_detail)).setText(text);
        detail.findViewById(R.id.btn_submit_comment_tip_detail).performClick();
    }

    static void clickAndWaitForToast(View view) {
        // Counting toasts before the click lets the wait tell this answer's toast from earlier
        // ones, even one with the same text.
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        StandIn.waitFor(() -> ShadowToast.shownToastCount() > shown);
    }

    @Test
    public void openingAPostShowsItWithItsCommentsPageByPage() {
        TipDetailActivity detail = open(1);
        View screen = detail.getWindow().getDecorView();
        assertEquals("本周擂台: 先学 Java 还是 Kotlin?", text(screen, R.id.tv_tip_title_tip_detail));
        assertEquals("张三", text(screen, R.id.tv_tip_name_tip_detail));
        WebView body = (WebView) ((X5WebView) detail.findViewById(R.id.xwv_detail_tip_detail)).getView();
        // The body is handed to the X5WebView's inner WebView with loadDataWithBaseURL, so the
        // shadow shows the raw HTML.
        assertEquals("<p>新手入门, 先学哪一门?</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
        assertEquals("14", count(detail)); // 6 comments and their 8 replies
        assertEquals("1", text(screen, R.id.tv_support_count_tip_detail));
        assertEquals("每周一擂", text(screen, R.id.btn_weekly_challenge_tip_detail));
        ListView comments = detail.findViewById(R.id.mlv_discuss_tip_detail);
        // The first comment page holds five, so with six comments the next page holds the
        // remaining one.
        assertEquals(5, comments.getAdapter().getCount());
        assertEquals("李四", text(row(comments, 0), R.id.huifu_name));

        detail.findViewById(R.id.rl_next_page_tip_detail).performClick();
        StandIn.waitFor(() -> comments.getAdapter().getCount() == 1);
        assertEquals("第二页的评论.", text(row(comments, 0), R.id.huifu_detail));
    }

    @Test
    public void commentsAndRepliesShowAndCountAndFurtherRepliesReadInTheirOwnScreen() throws Exception {
        StandIn.logIn("13800000001", "123456");
        TipDetailActivity detail = open(1);
        comment(detail, 0).findViewById(R.id.huifu_louzhu).performClick();
        // Tapping reply on a comment turns the input into a reply to that comment's author, shown
        // in the hint.
        assertEquals("回复:李四", ((EditText) detail.findViewById(R.id.et_reply_tip_detail)).getHint().toString());
        send(detail, "我也先学 Java");
        // One reply raises the total from 14 to 15, since replies count together with comments.
        StandIn.waitFor(() -> count(detail).equals("15"));
        ListView replies = comment(detail, 0).findViewById(R.id.replay_listview);
        // The new reply is the third under the first comment.
        assertEquals(3, replies.getAdapter().getCount());
        assertEquals("张三: 我也先学 Java", text(row(replies, 2), R.id.replay_text));

        // 王五's comment has six replies: the sixth, and a reply written there, are read further on
        comment(detail, 1).findViewById(R.id.more_shuju).performClick();
        // The tap only queues the start, and the screen is built from that intent.
        MoreCommentActivity more = Robolectric.buildActivity(MoreCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = more.findViewById(R.id.lv_more_comment);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 5);
        dragUp(more);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 6);
        ((EditText) more.findViewById(R.id.et_reply_more_comment)).setText("第七条");
        more.findViewById(R.id.btn_submit_comment_more_comment).performClick();
        // Sending a reply reloads the list from its first page of five rows, so a further drag is
        // needed to reach the sixth and the new seventh.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 5);
        dragUp(more);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("张三: 第七条", text(row(list, 6), R.id.replay_text));

        // the next post opens with no reply target left over: a comment goes to that post
        TipDetailActivity next = open(4);
        // The bar stays hidden until the author row is tapped, which opens it aimed at the post
        // itself.
        assertEquals(View.GONE, next.findViewById(R.id.ll_comment_tip_detail).getVisibility());
        next.findViewById(R.id.rl_landlord_tip_detail).performClick();
        send(next, "靠方法签名");
        StandIn.waitFor(() -> count(next).equals("2"));
        // The new comment follows the post's one existing comment, at index 1.
        assertEquals("靠方法签名", text(comment(next, 1), R.id.huifu_detail));
    }

    private static void dragUp(MoreCommentActivity more) {
        ListView list = more.findViewById(R.id.lv_more_comment);
        // The list is scrolled to its last row and the looper idled first, so the drag on the
        // refresh layout comes with the list at its end and loads more.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(getMainLooper()).idle();
        StandIn.drag(more.findViewById(R.id.bgarl_more_comment), 400, 300);
    }

    @Test
    public void aLinkOpensThePostAndLikesCountOncePerUser() throws Exception {
        StandIn.logIn("13800000002", "abc123");
        // The post opens from a VIEW intent whose query carries id 4, without the tiezi_id extra.
        TipDetailActivity detail = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.bbs.forum.example/forum/details?id=4")));
        assertFalse(detail.isFinishing());
        WebView body = (WebView) ((X5WebView) detail.findViewById(R.id.xwv_detail_tip_detail)).getView();
        assertEquals("<p>运行时还能拿到泛型参数吗?</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
        View screen = detail.getWindow().getDecorView();
        View comment = comment(detail, 0);
        // In the first round the post and its first comment are liked, and in the second both
        // likes are refused. The counts therefore stay at 2 and 1 after both rounds, and the last
        // toast is the refusal.
        for (int i = 0; i < 2; i++) {
            clickAndWaitForToast(detail.findViewById(R.id.rl_support_tip_detail));
            clickAndWaitForToast(comment.findViewById(R.id.liearlayout_zan));
            assertEquals("2", text(screen, R.id.tv_support_count_tip_detail));
            assertEquals("1", text(comment, R.id.content_text_zan));
        }
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectingThePostAndFollowingItsThemeTurnOffAndOn() throws Exception {
        StandIn.logIn("13800000001", "123456");
        TipDetailActivity detail = open(1);
        View screen = detail.getWindow().getDecorView();
        // The logged-in user has not collected post 1 but follows its theme, so the two buttons
        // start as shown.
        assertEquals("收藏帖子", text(screen, R.id.tv_collect_tip_tip_detail));
        assertEquals("取消关注", text(screen, R.id.btn_concern_theme_tip_detail));
        clickAndWaitForToast(detail.findViewById(R.id.tv_collect_tip_tip_detail));
        clickAndWaitForToast(detail.findViewById(R.id.btn_concern_theme_tip_detail));

        // Reopening reads the state back from the server, so the flipped labels prove the taps
        // were stored.
        TipDetailActivity again = open(1);
        View reopened = again.getWindow().getDecorView();
        assertEquals("取消收藏", text(reopened, R.id.tv_collect_tip_tip_detail));
        assertEquals("关注主题", text(reopened, R.id.btn_concern_theme_tip_detail));
        clickAndWaitForToast(again.findViewById(R.id.tv_collect_tip_tip_detail));
        clickAndWaitForToast(again.findViewById(R.id.btn_concern_theme_tip_detail));
        // After the taps on the reopened screen, both labels return to their first values.
        assertEquals("收藏帖子", text(reopened, R.id.tv_collect_tip_tip_detail));
        assertEquals("取消关注", text(reopened, R.id.btn_concern_theme_tip_detail));
    }

    @Test
    public void aGuestLogsInToLikeCollectFollowOrPostAndCommentsAsTheGuest() {
        TipDetailActivity detail = open(4);
        for (int id : new int[]{R.id.rl_support_tip_detail, R.id.tv_collect_tip_tip_detail,
                R.id.btn_concern_theme_tip_detail, R.id.btn_send_tip_tip_detail}) {
            detail.findViewById(id).performClick();
            Intent login = shadowOf(detail).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(1, login.getIntExtra("login_from", 0));
        }
        // the comment row's like asks the server, which refuses a guest
        clickAndWaitForToast(comment(detail, 0).findViewById(R.id.liearlayout_zan));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.rl_landlord_tip_detail).performClick();
        send(detail, "路过");
        StandIn.waitFor(() -> count(detail).equals("2"));
        // A guest comment is accepted and shown under the guest name.
        assertEquals("游客", text(comment(detail, 1), R.id.huifu_name));
    }
}
