/*
 * Follows a first launch from the package's launcher intent: the welcome pages, then the main
 * activity and its three tabs, then a second launch that goes straight to the main activity. start
 * builds whichever activity an intent names and takes it through setup. startedBy checks that an
 * activity has finished and then starts the activity it launched, so screens follow one another as
 * a launch would run them. assertShown idles the main looper and then checks which of the tab
 * fragments are hidden.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ZensaRen.R;
import com.ZensaRen.fragment.EnterThemeFragment;
import com.ZensaRen.fragment.HomePageFragment;
import com.ZensaRen.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void aNewUserSeesTheWelcomePagesOnceThenTheThreeTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        WelcomeActivity welcome = (WelcomeActivity) startedBy(start(launcher));
        ViewPager pager = welcome.findViewById(R.id.pager_welcome);
        // Paging through every page in turn makes the pager create the last page; paging starts at
        // 1 because page 0 is already current.
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
        }
        View lastPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Keeps the last child that has a click listener; the test takes that view to be the
            // page that leaves the welcome screen.
            lastPage = pager.getChildAt(i).hasOnClickListeners() ? pager.getChildAt(i) : lastPage;
        }
        // If no child had a listener, lastPage is still null and this click throws.
        lastPage.performClick();
        MainActivity main = (MainActivity) startedBy(welcome);

        assertShown(main, HomePageFragment.class);
        main.findViewById(R.id.tv_theme_main).performClick();
        assertShown(main, EnterThemeFragment.class);
        main.findViewById(R.id.tv_mine_main).performClick();
        assertShown(main, MineFragment.class);
        // 新用户没有登录, "我"的页面显示登录按钮
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        main.findViewById(R.id.tv_home_main).performClick();
        assertShown(main, HomePageFragment.class);

        // 第二次启动 (QiDong_flag 已置) 直接进入主界面
        assertTrue(startedBy(start(launcher)) instanceof MainActivity);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity has finished and handed over to the one it started, which starts now. */
    private static Activity startedBy(Activity activity) throws ClassNotFoundException {
        assertTrue(activity.isFinishing());
        return start(shadowOf(activity).getNextStartedActivity());
    }

    /** Of the three tabs that were added, only the one of that type shows. */
    private static void assertShown(MainActivity main, Class<? extends Fragment> tab) {
        // Fragment changes from a tab click are committed later on the main looper, so it is idled
        // before the fragments are read.
        shadowOf(getMainLooper()).idle();
        int shown = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment || f instanceof EnterThemeFragment || f instanceof MineFragment) {
                // A fragment must be visible exactly when it is of the expected type; the failure
                // message names the fragment's class.
                assertEquals(f.getClass().getSimpleName(), tab.isInstance(f), !f.isHidden());
                shown += tab.isInstance(f) ? 1 : 0;
            }
        }
        // Exactly one fragment must match, so the check also fails when a fragment of the expected
        // type was never added.
        assertEquals(1, shown);
    }
}
