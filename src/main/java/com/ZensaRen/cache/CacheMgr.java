/*
 * Loads and saves JSONObject values by key through ACacheEngine off the main thread, and reports
 * back on the main thread. Both public methods queue a task on one single-thread executor, so
 * tasks run one at a time in submit order: a save followed by a load of the same key sees the
 * saved value. Each task ends with one deliver call, which posts to the main looper and calls
 * either onComplete or onFailure.
 */
package com.ZensaRen.cache;

import android.os.Handler;
import android.os.Looper;

import com.ZensaRen.listener.DataListener;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按 key 缓存 JSON; 读写在后台线程, 结果回到主线程
 */
public class CacheMgr {
    private static final CacheMgr instance = new CacheMgr();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    private CacheMgr() {
    }

    public static CacheMgr getInstance() {
        return instance;
    }

    //从缓存中加载数据, 没有缓存则 onFailure
    public void loadDataFromCache(final String key, final DataListener<JSONObject> listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null when no file exists, when the read throws, or when the text is not
                // valid JSON; deliver turns null into onFailure.
                JSONObject result = null;
                try {
                    String text = ACacheEngine.getInstance().getAsString(key);
                    if (text != null) {
                        result = new JSONObject(text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deliver(listener, result);
            }
        });
    }

    //将数据存入缓存
    public void saveDataToCache(final String key, final JSONObject value, final DataListener<JSONObject> listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                try {
                    ACacheEngine.getInstance().put(key, value.toString());
                    // Set only after put returns, so a failed write ends in onFailure instead of
                    // echoing value back.
                    result = value;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deliver(listener, result);
            }
        });
    }

    private void deliver(final DataListener<JSONObject> listener, final JSONObject result) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    listener.onComplete(result);
                } else {
                    listener.onFailure();
                }
            }
        });
    }
}
