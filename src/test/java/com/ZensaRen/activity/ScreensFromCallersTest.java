package com.ZensaRen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.adapter.GridViewAdapter;
import com.ZensaRen.adapter.MyPicture_Adapter;
import com.ZensaRen.net.VolleyMgr;
import com.ZensaRen.utils.Javascript;
import com.ZensaRen.utils.SaveSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each screen opens from its real caller with that caller's extras and shows what it was handed.
 * Where the stand-in server does not serve a screen's list yet, the presenter's answer is handed to
 * the screen as the presenter hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensFromCallersTest {

    static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_title_header)).getText().toString();
    }

    /** The request the app last built through VolleyMgr: mUrl, and mJSONObject its body. */
    private static JSONObject lastVolleyRequest() throws Exception {
        JSONObject request = new JSONObject();
        for (String name : new String[]{"mUrl", "mJSONObject"}) {
            Field field = VolleyMgr.class.getDeclaredField(name);
            field.setAccessible(true);
            request.put(name, field.get(VolleyMgr.getInstance()));
        }
        return request;
    }

    private static void assertShows(Activity viewer, int count, int position) {
        ViewPager pager = viewer.findViewById(R.id.vp_image_show);
        assertEquals(count, pager.getAdapter().getCount());
        assertEquals(position, pager.getCurrentItem());
    }

    @Test
    public void viewersShowThePicturesTheirCallersHandOver() throws Exception {
        Activity host = host();
        GridView parent = new GridView(host);
        ArrayList<String> thumbnails = new ArrayList<>(Arrays.asList("http://bbs.forum.example/1.png",
                "http://bbs.forum.example/2.png", "http://bbs.forum.example/3.png"));
        new GridViewAdapter(host, thumbnails).getView(2, null, parent).findViewById(R.id.grid_image).performClick();
        assertShows(started(host, Main_ImageShowActivity.class), 3, 2);

        ArrayList<Bitmap> picked = new ArrayList<>(Arrays.asList(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        new MyPicture_Adapter(picked, new ArrayList<>(Arrays.asList("/a.png", "/b.png")), host)
                .getView(1, null, parent).findViewById(R.id.imageView1).performClick();
        Main_ImageShowActivity pickedViewer = started(host, Main_ImageShowActivity.class);
        assertShows(pickedViewer, 2, 1);
        ViewPager pager = pickedViewer.findViewById(R.id.vp_image_show);
        boolean shown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown |= ((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap() == picked.get(1);
        }
        assertTrue(shown);

        // The body's pictures, already cached by the bridge, open where the reader tapped.
        String[] body = {"http://bbs.forum.example/body1.png", "http://bbs.forum.example/body2.png"};
        for (String url : body) {
            new File(new SaveSdk(host).getImagePath(url, "/ZensaRenDetails/")).createNewFile();
        }
        Javascript bridge = new Javascript(host);
        bridge.DownLoadImage(body);
        bridge.openImage("标题", body, 1);
        assertShows(started(host, MainShowJSImageActivity.class), 2, 1);
    }

    @Test
    public void inviteListAsksForThePostsInviteesAndShowsThem() throws Exception {
        TipDetailActivity detail = Robolectric.buildActivity(TipDetailActivity.class, new Intent().putExtra("tiezi_id", 42)).setup().get();
        detail.fetchDataFinished("{\"status\":1,\"rpage_count\":1,\"data\":[{\"id\":42,\"video_html\":\"\",\"praise_count\":0,"
                + "\"forums\":{\"id\":7,\"name\":\"唐诗\"},\"isfollow\":0,\"avatar\":\"\",\"details\":\"\",\"authors\":{\"nickname\":\"李白\"}},"
                + "[],[{\"forums\":[{\"user_id\":5}]},{\"forums\":[{\"user_id\":6}]}]]}", 200);
        detail.findViewById(R.id.tv_change_tip_detail).performClick();

        InviteShareActivity invite = started(detail, InviteShareActivity.class);
        assertEquals("邀请和分享", title(invite));
        JSONObject asked = lastVolleyRequest();
        assertEquals("http://app.forum.example/forum/invite", asked.getString("mUrl"));
        assertEquals("42", asked.getJSONObject("mJSONObject").getString("sid"));
        invite.fetchDataFinished(new JSONObject("{\"status\":1,\"data\":[{\"id\":5,\"nickname\":\"杜甫\",\"avatar\":\"\",\"title\":\"唐诗\",\"tag\":7}]}"), 201);
        ListView users = invite.findViewById(R.id.lv_invite_share);
        View user = users.getAdapter().getView(0, null, users);
        assertEquals("杜甫", ((TextView) user.findViewById(R.id.yaoqing_and_share_name)).getText().toString());
        assertEquals("邀请TA解答", ((TextView) user.findViewById(R.id.yaoqing_button)).getText().toString());
    }
}
