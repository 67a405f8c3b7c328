/*
 * Puts a 40-row ListView in a BGARefreshLayout, drags it with synthetic touches and counts the
 * delegate calls. A pull down must start exactly one refresh, and a push up must start one
 * load-more, but only at the list's end. Neither may start again while running, and endRefreshing
 * or endLoadingMore must allow the next one.
 */
package com.ZensaRen.BGARefresh;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ZensaRen.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BGARefreshLayoutTest {
    private BGARefreshLayout layout;
    /**
     * Delegate call counts, checked by the assertions after the drags.
     */
    private int refreshes;
    private int loads;

    @Test
    public void pullDownRefreshesAndTheEndOfTheListLoadsMoreUntilEnded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 与布局文件相同: 列表是 BGARefreshLayout 里的子控件, 屏幕随后设置代理和头部
        layout = new BGARefreshLayout(activity, null);
        ListView listView = new ListView(activity);
        String[] rows = new String[40];
        Arrays.fill(rows, "帖子");
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        layout.addView(listView);
        layout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                refreshes++;
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                loads++;
                return true;
            }
        });
        layout.setRefreshViewHolder(new BGANormalRefreshViewHolder(activity, true));
        activity.setContentView(layout);
        // Runs pending main-looper work so that the views are laid out before the first drag.
        shadowOf(getMainLooper()).idle();

        // drag(50, 400) moves the finger 350 px down while the list still shows its first row,
        // which pulls the header out and starts a refresh.
        drag(50, 400);
        drag(50, 400); // still refreshing: no second start
        assertEquals(1, refreshes);
        layout.endRefreshing();
        drag(50, 400);
        assertEquals(2, refreshes);
        layout.endRefreshing();

        // drag(400, 300) pushes up 100 px; at row 0 of 40 the list just scrolls and no load
        // begins.
        drag(400, 300); // the list is not at its end yet
        assertEquals(0, loads);
        // Selecting row 39 puts the list at its end, and idling lays out the new position before
        // the next push.
        listView.setSelection(rows.length - 1);
        shadowOf(getMainLooper()).idle();
        drag(400, 300);
        drag(400, 300); // still loading: no second start
        assertEquals(1, loads);
        layout.endLoadingMore();
        shadowOf(getMainLooper()).idle();
        drag(400, 300);
        assertEquals(2, loads);
        // None of the push-ups started a refresh.
        assertEquals(2, refreshes);
    }

    private void drag(float fromY, float toY) {
        StandIn.drag(layout, fromY, toY);
    }
}
