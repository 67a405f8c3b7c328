/*
 * Opens screens the way their real callers do and checks that each one shows what it was handed;
 * started and assertShows are reused by other test classes. started takes the intent the caller
 * last started and builds that screen from it. The one test here taps a picture in
 * MyPicture_Adapter and checks that the viewer opens on that exact bitmap.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.ZensaRen.R;
import com.ZensaRen.adapter.MyPicture_Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each screen opens from its real caller with that caller's extras and shows what it was handed. */
@RunWith(RobolectricTestRunner.class)
public class ScreensFromCallersTest {

    static <T extends Activity> T started(Activity from, Class<T> screen) {
        // Each call consumes one started intent, so consecutive calls read consecutive screens.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup carries the screen through create, start and resume, so its views are ready when
        // it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void assertShows(Activity viewer, int count, int position) {
        ViewPager pager = viewer.findViewById(R.id.vp_image_show);
        assertEquals(count, pager.getAdapter().getCount());
        assertEquals(position, pager.getCurrentItem());
    }

    @Test
    public void theViewerShowsThePicturesPickedForAPost() {
        Activity host = host();
        ArrayList<Bitmap> picked = new ArrayList<>(Arrays.asList(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Two bitmaps with matching paths. getView for position 1 with no view to reuse builds the
        // second cell, whose image is then tapped.
        new MyPicture_Adapter(picked, new ArrayList<>(Arrays.asList("/a.png", "/b.png")), host)
                .getView(1, null, new GridView(host)).findViewById(R.id.imageView1).performClick();
        Main_ImageShowActivity pickedViewer = started(host, Main_ImageShowActivity.class);
        assertShows(pickedViewer, 2, 1);
        ViewPager pager = pickedViewer.findViewById(R.id.vp_image_show);
        boolean shown = false;
        // The pager may not have every page as a child, so the loop checks each child there is and
        // compares bitmaps by identity, not by content.
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown |= ((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap() == picked.get(1);
        }
        assertTrue(shown);
    }
}
