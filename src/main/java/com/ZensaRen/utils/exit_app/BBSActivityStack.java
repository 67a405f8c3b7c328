/*
 * Keeps a process-wide list of Activity objects in insertion order; getInstance creates the holder
 * lazily under the class lock.
 */
package com.ZensaRen.utils.exit_app;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开着的 Activity (BaseFrameActivity 在 onCreate 时加入, onDestroy 时移除)。
 */
public class BBSActivityStack {

    private static BBSActivityStack instance;
    /**
     * Duplicates are allowed; LinkedList.remove drops only the first matching entry.
     */
    private final List<Activity> activityList = new LinkedList<>();

    public static synchronized BBSActivityStack getInstance() {
        if (instance == null) {
            instance = new BBSActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }
}
