/*
 * Covers features on a post's detail screen: opening its pictures full screen, downloading
 * attachments, inviting users to answer, sharing and voting. Each test starts from a fresh
 * StandIn. Posts are opened through TipDetailActivityTest.open, and screens started along the way
 * are built through ScreensFromCallersTest.started. Downloads are played out by hand: the test
 * reads each queued DownloadManager.Request from the shadow manager, writes the file to the
 * request's destination and sets the request's status. The main looper is then advanced so the
 * app's own check runs. Toasts are checked through ShadowToast, and what the app sent to the
 * server is checked through StandIn.row.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ZensaRen.R;
import com.ZensaRen.StandIn;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.utils.Javascript;
import com.ZensaRen.utils.SaveSdk;
import com.ZensaRen.widgets.X5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.ZensaRen.activity.ScreensFromCallersTest.assertShows;
import static com.ZensaRen.activity.ScreensFromCallersTest.started;
import static com.ZensaRen.activity.TipDetailActivityTest.clickAndWaitForToast;
import static com.ZensaRen.activity.TipDetailActivityTest.open;
import static com.ZensaRen.StandIn.row;
import static com.ZensaRen.activity.TipDetailActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a post, against the stand-in: its pictures full screen, attachments, invitations to answer, sharing, votes. */
@RunWith(RobolectricTestRunner.class)
public class PostExtrasTest {

    @Before
    public void reset() {
        StandIn.reset();
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response into memory. try-with-resources closes the stream even when the
        // read throws.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The viewer shows its current picture once it has loaded. */
    private static void assertLoaded(Activity viewer) {
        ViewPager pager = viewer.findViewById(R.id.vp_image_show);
        // Only the pager's first child is checked; a drawable there shows that a page's image has
        // been set.
        StandIn.waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
    }

    @Test
    public void aPostsPicturesOpenFullScreenFromItsThumbnailsAndFromItsBody() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = main.findViewById(R.id.lv_all_tips);
        StandIn.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 5);
        // Feed row 4 carries a thumbnail grid. Tapping its second thumbnail should open the viewer
        // on position 1 of 2 pictures.
        GridView thumbnails = row(feed, 4).findViewById(R.id.mgv_right_layer4_item_all_tips);
        row(thumbnails, 1).findViewById(R.id.grid_image).performClick();
        Main_ImageShowActivity viewer = started(main, Main_ImageShowActivity.class);
        assertShows(viewer, 2, 1);
        assertLoaded(viewer);

        // The page's script hands the body's pictures to the bridge to cache, and a tapped one to open.
        TipDetailActivity detail = open(5);
        WebView body = (WebView) ((X5WebView) detail.findViewById(R.id.xwv_detail_tip_detail)).getView();
        // X5WebView hands out the WebView it wraps through getView. The shadow returns the object
        // the app registered under that name, so the test can call the bridge the way the page's
        // script would.
        Javascript bridge = (Javascript) shadowOf(body).getJavascriptInterface("XianjiLunTanmyObj");
        String[] pictures = {"http://bbs.forum.example/data/post/5-1.png", "http://bbs.forum.example/data/post/5-2.png"};
        bridge.DownLoadImage(pictures);
        // The cached file's path comes from SaveSdk.getImagePath for the picture's URL and folder.
        // The wait below compares lengths first, and only then the bytes.
        File cached = new File(new SaveSdk(detail).getImagePath(pictures[1], "/ZensaRenDetails/"));
        byte[] picture = fetch(pictures[1]);
        StandIn.waitFor(() -> cached.length() == picture.length);
        assertArrayEquals(picture, Files.readAllBytes(cached.toPath()));
        bridge.openImage("分享一个 JSON 小工具", pictures, 1);
        MainShowJSImageActivity shown = started(detail, MainShowJSImageActivity.class);
        // The viewer is handed the cached local path for each picture rather than its URL, so it
        // can show the picture without fetching it again.
        assertEquals(cached.getPath(), shown.getIntent().getStringArrayExtra("picture")[1]);
        assertShows(shown, 2, 1);
        assertLoaded(shown);
    }

    private static String status(ListView files, int position) {
        return text(row(files, position), R.id.pdfStatus);
    }

    private static void tap(ListView files, int position) {
        // The position is passed as both the position and the item id.
        files.performItemClick(row(files, position), position, position);
    }

    /** Plays the system's download service: the request's file, fetched from the stand-in, lands at its destination. */
    private static void download(DownloadManager.Request request) throws Exception {
        // Reads the destination and the URI from the request's shadow, so whatever the app asked
        // for is what gets fetched and written.
        Files.write(Paths.get(shadowOf(request).getDestination().getPath()), fetch(shadowOf(request).getUri().toString()));
        finish(request, DownloadManager.STATUS_SUCCESSFUL);
    }

    /** The download ends so; the app looks again within a second. */
    private static void finish(DownloadManager.Request request, int status) {
        shadowOf(request).setStatus(status);
        // Setting the status alone changes nothing the app can see. Idling the main looper for a
        // second runs the check the app has queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void attachmentsDownloadAFailedOneAgainAndOpenWithTheirTypeThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installing the downloads provider package makes the system download service appear
        // present, and the granted permission lets the app queue requests.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        shadowOf(app).grantPermissions(StaticVariable.permission_Load);
        // As on a device, the public Download folder lies in the external storage the FileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The returned token is expected inside the members-only download URL.
        String token = StandIn.logIn("13800000001", "123456");
        ListView files = open(6).findViewById(R.id.mlv_tip_detail);
        assertEquals("练习题.txt", text(row(files, 1), R.id.pdfOldname));
        DownloadManager manager = app.getSystemService(DownloadManager.class);

        // 练习题.txt is for users only: the app asks for its address, then downloads it with the token.
        tap(files, 1);
        StandIn.waitFor(() -> shadowOf(manager).getRequestCount() == 1);
        DownloadManager.Request failed = shadowOf(manager).getRequest(0);
        assertEquals("https://service.board.example/forum/down-file?id=2&down=1&token=" + token, shadowOf(failed).getUri().toString());
        assertEquals("练习题.txt", shadowOf(failed).getTitle());
        assertEquals("下载中", status(files, 1));
        // Failing the request turns the row's status from 下载中 to 下载失败. A second tap queues a new
        // request, which then succeeds and turns the status to 查看.
        finish(failed, DownloadManager.STATUS_FAILED);
        assertEquals("下载失败", status(files, 1));
        tap(files, 1);
        StandIn.waitFor(() -> shadowOf(manager).getRequestCount() == 2);
        download(shadowOf(manager).getRequest(1));
        assertEquals("查看", status(files, 1));

        // For the public PDF the request is read right after the tap, with no wait, and its URL
        // carries no token.
        tap(files, 0);
        DownloadManager.Request pdf = shadowOf(manager).getRequest(2);
        assertEquals("https://service.board.example/forum/down-file?id=1&down=1", shadowOf(pdf).getUri().toString());
        download(pdf);
        assertEquals("查看", status(files, 0));

        // Opened again, the post finds its downloaded files and opens them by their type.
        TipDetailActivity again = open(6);
        // A fresh screen for the same post finds the file already on disk, so the tap starts an
        // ACTION_VIEW intent with the PDF's type and a FileProvider URI instead of downloading it
        // again.
        tap(again.findViewById(R.id.mlv_tip_detail), 0);
        Intent view = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.ZensaRen.FileProvider", view.getData().getAuthority());
        assertEquals("/external/Download/Java入门讲义.pdf", view.getData().getPath());
        File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Java入门讲义.pdf");
        assertEquals("%PDF-1.1 Java 入门讲义", new String(Files.readAllBytes(pdfFile.toPath()), StandardCharsets.UTF_8));

        // A downloaded file whose name has no extension is found too, and opens as any type.
        StandIn.row("attachments", "id", 2).put("oldname", "练习题");
        Files.write(new File(pdfFile.getParentFile(), "练习题").toPath(), "第一题".getBytes(StandardCharsets.UTF_8));
        TipDetailActivity third = open(6);
        tap(third.findViewById(R.id.mlv_tip_detail), 1);
        assertEquals("*/*", shadowOf(third).getNextStartedActivity().getType());
    }

    @Test
    public void theReaderInvitesTheTwoSuggestedUsersOrOthersFromTheFullListToAnswer() throws Exception {
        StandIn.logIn("13800000001", "123456");
        // Post 7 suggests two users. Inviting the second records an invitation to user 3 for that
        // post.
        TipDetailActivity detail = open(7);
        View screen = detail.getWindow().getDecorView();
        assertEquals("李四", text(screen, R.id.tv_invited_name_tip_detail));
        assertEquals("王五", text(screen, R.id.tv_invited2_name_tip_detail));
        assertEquals("邀请TA解答", text(screen, R.id.btn_invited2_tip_detail));
        clickAndWaitForToast(detail.findViewById(R.id.btn_invited2_tip_detail));
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        assertEquals(7, StandIn.row("invitations", "to_id", 3).get("post_id"));

        detail.findViewById(R.id.tv_change_tip_detail).performClick();
        InviteShareActivity invite = started(detail, InviteShareActivity.class);
        ListView users = invite.findViewById(R.id.lv_invite_share);
        // The full list holds three users. Inviting the third, row 2, records from_id 1 (the
        // logged-in user) and post 7.
        StandIn.waitFor(() -> users.getAdapter().getCount() == 3);
        View user = row(users, 2);
        assertEquals("赵六", text(user, R.id.yaoqing_and_share_name));
        assertEquals("邀请TA解答", text(user, R.id.yaoqing_button));
        clickAndWaitForToast(user.findViewById(R.id.yaoqing_button));
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> invitation = StandIn.row("invitations", "to_id", 4);
        assertEquals(Arrays.asList(1, 7), Arrays.asList(invitation.get("from_id"), invitation.get("post_id")));
        // each row's button shows its own user: 赵六's stays grey, another user's row in that view is plain
        assertTrue(users.getAdapter().getView(2, null, users).findViewById(R.id.yaoqing_button).getBackground() instanceof ColorDrawable);
        assertFalse(users.getAdapter().getView(0, user, users).findViewById(R.id.yaoqing_button).getBackground() instanceof ColorDrawable);
        // The header's right-hand button asks for more users, and the toast shows that none
        // remain.
        clickAndWaitForToast(invite.findViewById(R.id.tv_right_header));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
    }

    private static void share(GridView targets, int position) {
        targets.performItemClick(row(targets, position), position, position);
        // Idling runs whatever the share target's tap posted, so its toast, if any, can be read.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aPostOpenedFromALinkIsSharedToQQAndCountedWhileWeChatAndWeiboAreAbsent() throws Exception {
        // Opening the post from a link with id=4 must still give sharing the right post.
        TipDetailActivity detail = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.bbs.forum.example/forum/details?id=4")));
        detail.findViewById(R.id.iv_share_tip_detail).performClick();
        GridView targets = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.province_gridview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            names.add(text(row(targets, i), R.id.textview_share_name));
        }
        // Six targets are always listed, whether or not their apps are installed.
        assertEquals(Arrays.asList("微信好友", "微信朋友圈", "微信收藏", "新浪微博", "QQ", "QQ空间"), names);

        share(targets, 0);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        share(targets, 4);
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // The toast count is taken before the tap, so an unchanged count shows that no toast at
        // all appeared for Weibo.
        share(targets, 3); // no Weibo app: nothing is sent
        assertEquals(toasts, ShadowToast.shownToastCount());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // With the QQ package installed, the tap goes on to share. The result the test then feeds
        // back with a zero ret gives the 成功 toast.
        shadowOf(detail.getPackageManager()).installPackage(qq);
        share(targets, 4);
        detail.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // The app records the share asynchronously, so the test waits for the row. It must hold
        // forum_id 101 and t 1, and no row with t 2 may exist.
        StandIn.waitFor(() -> StandIn.row("shares", "post_id", 4) != null);
        Map<String, Object> shared = StandIn.row("shares", "post_id", 4);
        assertEquals(Arrays.asList(101, 1), Arrays.asList(shared.get("forum_id"), shared.get("t")));
        assertNull(StandIn.row("shares", "t", 2));
    }

    /**
     * clickAndWaitForToast returns once a toast has appeared, so the latest toast is the one this
     * vote produced.
     */
    private static void vote(View row, int button, String toast) {
        clickAndWaitForToast(row.findViewById(button));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWeeklyChallengeTakesOneVoteAUserForAnOpinionAndForAUser() throws Exception {
        StandIn.logIn("13800000001", "123456");
        TipDetailActivity detail = open(1);
        ListView opinions = detail.findViewById(R.id.mlv_viewpoint_tip_detail);
        GridView users = detail.findViewById(R.id.mgv_tip_detail);
        View java = row(opinions, 0);
        View kotlin = row(opinions, 1);
        assertEquals("先学 Kotlin", text(kotlin, R.id.toupiao_details));
        // The first vote on an opinion sets its count to 1 and the button to 已投票. A vote on a
        // second opinion is refused, and that opinion's count stays at 1.
        vote(kotlin, R.id.toupiao_button, "投票成功");
        assertEquals("1", text(kotlin, R.id.text_voted_point_count));
        assertEquals("已投票", text(kotlin, R.id.toupiao_button));
        vote(java, R.id.toupiao_button, "你已经投过票了");
        assertEquals("1", text(java, R.id.text_voted_point_count));

        View zhangsan = row(users, 0);
        View lisi = row(users, 1);
        assertEquals("李四", text(lisi, R.id.voted_name));
        // Voting for a user follows the same rule: 李四 reads 2 after the vote, and a second vote,
        // for 张三, is refused and leaves his count at 0.
        vote(lisi, R.id.voted_toupiao_button, "投票成功");
        assertEquals("2", text(lisi, R.id.text_voted_count));
        vote(zhangsan, R.id.voted_toupiao_button, "你已经投过票了");
        assertEquals("0", text(zhangsan, R.id.text_voted_count));

        // A freshly opened screen shows the same counts, so the votes were stored on the server
        // and not just drawn on screen.
        TipDetailActivity again = open(1);
        assertEquals("1", text(row(again.findViewById(R.id.mlv_viewpoint_tip_detail), 1), R.id.text_voted_point_count));
        assertEquals("2", text(row(again.findViewById(R.id.mgv_tip_detail), 1), R.id.text_voted_count));
    }
}
