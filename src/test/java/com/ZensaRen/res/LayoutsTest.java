/*
 * Opens every activity that the app's manifest declares and collects each View field that is still
 * null after setup, failing if any remain. Fields are read by reflection from the activity class
 * and from each superclass in the app's package. FOUND_LATER exempts fields that are set only
 * after setup, and NEED_EXTRAS skips activities that need launch extras. The result is compared
 * with an empty list, so one failure prints every missing field at once.
 */
package com.ZensaRen.res;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.ZensaRen.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /** Views found only when their popup opens or their row is bound, not in onCreate. */
    private static final List<String> FOUND_LATER = Arrays.asList("CreateThemeActivity.layout",
            "CreateThemeActivity.listView", "ReApplyCategoryActivity.mPopUpDialog", "ReApplyCategoryActivity.listView",
            "TipDetailActivity.province_gridview", "TipDetailActivity.layout2", "TipDetailActivity.pdfstatusTextView");
    /** Opened only with the pictures their callers hand them (tested with those callers). */
    private static final List<String> NEED_EXTRAS = Arrays.asList("MainShowJSImageActivity", "Main_ImageShowActivity");

    /** Every activity of the manifest opens, and each view field it fills from its layout is found. */
    @Test
    public void eachActivityOpensAndFindsTheViewsItLooksUp() throws Exception {
        // StandIn is reset once for the whole loop, not once per activity.
        StandIn.reset();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> missing = new ArrayList<>();
        // GET_ACTIVITIES is what fills the activities array of the returned package info.
        for (ActivityInfo info : pm.getPackageInfo("com.ZensaRen", PackageManager.GET_ACTIVITIES).activities) {
            // asSubclass throws if a declared name is not an Activity, which fails the test.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            if (NEED_EXTRAS.contains(type.getSimpleName())) {
                continue;
            }
            // setup() runs create, start, postCreate, resume and visible, so views looked up in
            // any of these steps are set by now.
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // Walks up the hierarchy while the class is in the app's package, so fields of the
            // app's own base classes are checked too. Names use the concrete activity's simple
            // name, for example CreateThemeActivity.layout.
            for (Class<?> c = type; c.getName().startsWith("com.ZensaRen"); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Required to read private fields.
                    field.setAccessible(true);
                    String name = type.getSimpleName() + "." + field.getName();
                    // Only fields declared as View or a subclass count; a null String field, for
                    // example, is ignored.
                    if (View.class.isAssignableFrom(field.getType()) && field.get(activity) == null
                            && !FOUND_LATER.contains(name)) {
                        missing.add(name);
                    }
                }
            }
        }
        assertEquals(new ArrayList<String>(), missing);
    }
}
