/*
 * Checks the message, system message and invitation lists, their detail screens, and the app's
 * handling of push broadcasts, with StandIn reset before each test. List tests log in, build the
 * screen, and go through ThemesTest's assertShows, row and waitForText, which wait for rows and
 * texts to load. Server state is read and changed through StandIn.row, which is how the tests
 * confirm deletions and read status and can move rows away from a user. Push tests send the push
 * service's broadcast to the app and inspect the activity it starts or the notification it posts.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ZensaRen.R;
import com.ZensaRen.StandIn;
import com.ZensaRen.StaticVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static android.os.Looper.getMainLooper;
import static com.ZensaRen.activity.ThemesTest.assertShows;
import static com.ZensaRen.activity.ThemesTest.row;
import static com.ZensaRen.StandIn.stops;
import static com.ZensaRen.StandIn.text;
import static com.ZensaRen.activity.ThemesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Inner and system messages, invitations and push notifications, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void freshServer() {
        // Resets StandIn before every test, so the message rows seeded there are whole again and
        // no login carries over from an earlier test.
        StandIn.reset();
    }

    /** 张三's messages show newest first; the first opens and steps to the next and back; the second is deleted. */
    private static void readStepAndDelete(Activity screen, int listId, String title, String... details) {
        ListView list = screen.findViewById(listId);
        // details must be given newest first, since each one is matched to its list row in that
        // order; row 0 is unread and shows its red dot.
        assertShows(Arrays.asList(details), list, R.id.zhannei_details);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.zhannei_hongdian_image).getVisibility());
        row(list, 0).performClick();
        InnerMsgDetailActivity detail = ScreensFromCallersTest.started(screen, InnerMsgDetailActivity.class);
        assertEquals(title, text(detail, R.id.tv_title_header));
        waitForText(detail, R.id.tv_detail_inner_msg_detail, details[0]);
        // Starting from the newest message there is no previous one, so the pre button only shows
        // a toast; next then goes to details[1] and pre comes back to details[0].
        detail.findViewById(R.id.btn_pre_inner_msg_detail).performClick();
        assertEquals("没有上一条", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_next_inner_msg_detail).performClick();
        waitForText(detail, R.id.tv_detail_inner_msg_detail, details[1]);
        detail.findViewById(R.id.btn_pre_inner_msg_detail).performClick();
        waitForText(detail, R.id.tv_detail_inner_msg_detail, details[0]);

        // The right header shows the delete buttons; deleting row 1 leaves details[0] and
        // details[2] in order, with a 删除成功 toast.
        screen.findViewById(R.id.tv_right_header).performClick();
        row(list, 1).findViewById(R.id.my_zhanneixin_delete).performClick();
        assertShows(Arrays.asList(details[0], details[2]), list, R.id.zhannei_details);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // the rest gone at the server (now another user's), a refresh empties the list
        for (Map<String, Object> mine; (mine = StandIn.row("messages", "user_id", 1)) != null; ) {
            mine.put("user_id", 2);
        }
        // After the refresh the list must be empty, since the server now has none of this user's
        // messages.
        stops(screen, listId, 50, 400);
        assertShows(Collections.emptyList(), list, R.id.zhannei_details);
    }

    @Test
    public void innerMessagesAreListedReadInTurnAndDeleted() throws Exception {
        StandIn.logIn("13800000001", "123456");
        InnerMsgActivity screen = Robolectric.buildActivity(InnerMsgActivity.class).setup().get();
        readStepAndDelete(screen, R.id.lv_inner_msg, "站内消息详情", "李四关注了你的主题.", "你的帖子被推荐了.", "欢迎来到论坛.");
        // Message 3 was the row opened, so its status is now 2; message 2 was row 1, the one
        // deleted.
        assertEquals(2, StandIn.row("messages", "id", 3).get("status")); // read now
        assertNull(StandIn.row("messages", "id", 2));
    }

    @Test
    public void systemMessagesAreListedReadInTurnAndDeleted() throws Exception {
        StandIn.logIn("13800000001", "123456");
        SystemMsgActivity screen = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
        readStepAndDelete(screen, R.id.lv_system_msg, "系统消息详情", "本周擂台已开始.", "系统将于周日维护.", "你申请的主题 周末出游 正在审核.");
        // Here the top row is message 6, which is now read, and message 5 was the row deleted.
        assertEquals(2, StandIn.row("messages", "id", 6).get("status"));
        assertNull(StandIn.row("messages", "id", 5));
    }

    @Test
    public void receivedInvitationsAreListedOpenTheirPostAndAreDeleted() throws Exception {
        StandIn.logIn("13800000001", "123456");
        ReceivedInvitationActivity screen = Robolectric.buildActivity(ReceivedInvitationActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.mlv_received_invitation);
        // Each row joins the sender and the post title with a fixed run of spaces.
        assertShows(Arrays.asList("李四 邀请您解答     Java 泛型的类型擦除", "王五 邀请您解答     手机充电很慢怎么办"),
                list, R.id.yaoqing_details);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.image_red_status).getVisibility());

        row(list, 0).performClick();
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        // The intent must carry invateask 1; it is only peeked, so started can still take it.
        assertEquals(1, intent.getIntExtra("invateask", 0));
        TipDetailActivity post = ScreensFromCallersTest.started(screen, TipDetailActivity.class);
        waitForText(post, R.id.tv_tip_title_tip_detail, "Java 泛型的类型擦除");
        // Opening the invitation sets its status to 2 on the server.
        assertEquals(2, StandIn.row("invitations", "id", 1).get("status")); // read now

        screen.findViewById(R.id.tv_right_header).performClick();
        row(list, 1).findViewById(R.id.yaoqing_delete).performClick();
        assertShows(Arrays.asList("李四 邀请您解答     Java 泛型的类型擦除"), list, R.id.yaoqing_details);
        assertNull(StandIn.row("invitations", "id", 2));
    }

    @Test
    public void twoInvitationsDeletedBeforeTheFirstAnswerAreBothGone() throws Exception {
        StandIn.logIn("13800000001", "123456");
        ReceivedInvitationActivity screen = Robolectric.buildActivity(ReceivedInvitationActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.mlv_received_invitation);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Set to false before the header click, because the flag can keep a value set by an
        // earlier screen.
        StaticVariable.is_yaoqing_bianji = false; // the edit mode outlives a screen
        screen.findViewById(R.id.tv_right_header).performClick();
        row(list, 0).findViewById(R.id.yaoqing_delete).performClick();
        // Polls for up to 500 × 10 ms until the server has removed invitation 1; the main looper
        // is never idled, so the answer waits and the list still holds both rows.
        for (int i = 0; i < 500 && StandIn.row("invitations", "id", 1) != null; i++) {
            Thread.sleep(10); // the first answer waits on the main looper, the list still has both rows
        }
        Thread.sleep(200);
        // The list has not yet taken the first answer, so row 1 is still invitation 2; both
        // deletions must end with an empty list and no row 2 on the server.
        row(list, 1).findViewById(R.id.yaoqing_delete).performClick();
        assertShows(Arrays.asList(), list, R.id.yaoqing_details);
        assertNull(StandIn.row("invitations", "id", 2));
        screen.findViewById(R.id.tv_right_header).performClick();
    }

    @Test
    public void sentInvitationsAreListed() throws Exception {
        StandIn.logIn("13800000001", "123456");
        SendedInvitationActivity screen = Robolectric.buildActivity(SendedInvitationActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.mlv_sended_invitation);
        assertShows(Arrays.asList("我 邀请   李四 解答   本周擂台: 先学 Java 还是 Kotlin?"), list, R.id.yaoqing_details);
        // The row shows the send time as the server stores it, down to the second.
        assertEquals("2024-05-12 09:30:00", text(row(list, 0), R.id.yaoqing_time_text));
    }

    @Test
    public void refreshingAndLoadingMoreStopWhenTheServerRefuses() throws Exception {
        StandIn.logIn("13800000001", "123456");
        Activity inner = Robolectric.buildActivity(InnerMsgActivity.class).setup().get();
        Activity system = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
        Activity received = Robolectric.buildActivity(ReceivedInvitationActivity.class).setup().get();
        StandIn.reset(); // the server forgot the session: 请先登录
        // Each screen is built while logged in, and the session is dropped afterwards, so every
        // stops call below meets 请先登录 and must return true.
        assertEquals(Arrays.asList(true, true, true, true, true), Arrays.asList(
                stops(inner, R.id.lv_inner_msg, 50, 400), stops(inner, R.id.lv_inner_msg, 400, 300),
                stops(system, R.id.lv_system_msg, 50, 400), stops(system, R.id.lv_system_msg, 400, 300),
                stops(received, R.id.mlv_received_invitation, 400, 300)));
    }

    /** Sends the app the push service's broadcast: the action, the app's category, these extras. */
    private static Application push(String action, Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        // The intent carries the action, the app's package as its category, and the app's package
        // as its target; the looper is then idled so the receiver runs before the caller looks at
        // what it started.
        app.sendBroadcast(extras.setAction(action).addCategory(app.getPackageName()).setPackage(app.getPackageName()));
        shadowOf(getMainLooper()).idle();
        return app;
    }

    /** What the app starts when the push service reports the notification of that type and tid opened. */
    private static Intent opened(int type, int tid) {
        // The extra JSON is built from type and tid, and the notification id is fixed at 7.
        Application app = push(JPushInterface.ACTION_NOTIFICATION_OPENED, new Intent().putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + type + ",\"tid\":" + tid + "}"));
        Intent started = shadowOf(app).getNextStartedActivity();
        // The activity is started from the application, not from an activity, so it must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return started;
    }

    private static String screen(Intent intent) {
        // getShortClassName is relative to the package, which is why the expected names begin with
        // a dot.
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void eachOpenedNotificationOpensItsScreen() throws Exception {
        // Type 1 opens LoginActivity while no one is logged in, and MyReplyActivity after the
        // login.
        assertEquals(".activity.LoginActivity", screen(opened(1, 0)));
        StandIn.logIn("13800000001", "123456");
        assertEquals(".activity.MyReplyActivity", screen(opened(1, 0)));
        // Type 2 opens the post named by tid as tiezi_id; type 3 opens the theme named by tid as
        // zhuti_id.
        Intent post = opened(2, 4);
        assertEquals(".activity.TipDetailActivity", screen(post));
        assertEquals(4, post.getIntExtra("tiezi_id", 0));
        Intent theme = opened(3, 101);
        assertEquals(".activity.ClassicalOriginalActivity", screen(theme));
        assertEquals(101, theme.getIntExtra("zhuti_id", 0));
    }

    @Test
    public void aCustomMessageShowsAsANotification() {
        Context app = push(JPushInterface.ACTION_MESSAGE_RECEIVED, new Intent().putExtra(JPushInterface.EXTRA_TITLE, "论坛")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "你有一条新回复").putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1}"));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One custom message must post exactly one notification, with the message's title and
        // text.
        assertEquals(1, shown.size());
        assertEquals("论坛", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("你有一条新回复", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
