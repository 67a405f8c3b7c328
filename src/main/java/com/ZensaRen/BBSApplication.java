/*
 * Application subclass that starts the app's shared services once, when the process starts, and
 * exposes several of them through static fields and getters. onCreate sets up the preferences,
 * cache and Volley singletons, a Volley request queue, two executors, crash reporting, the X5 web
 * engine, the WeChat API, JPush and the global ImageLoader. The static fields stay null until
 * onCreate runs, so other code can only rely on them after the Application exists.
 */
package com.ZensaRen;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import cn.jpush.android.api.JPushInterface;

import com.ZensaRen.cache.ACacheEngine;
import com.ZensaRen.net.VolleyMgr;
import com.ZensaRen.net.okhttp.OKHttpMgr;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BBSApplication extends Application {
    public static RequestQueue queues;
    public static ExecutorService cachThreadPool;
    public static ExecutorService singleThreadPool;
    public static IWXAPI api;
    public static BBSApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other startup step, so getInstance() returns this from here on.
        instance=this;
        PreferenceEngine.getInstance().init(this); //初始化SharedPreferences单例
        ACacheEngine.getInstance().init(this);  //初始化ACache
        VolleyMgr.getInstance().init(this); //初始化Volley
        queues = Volley.newRequestQueue(this);  //创建执行网络请求的请求队列
        // Shared pool of 15 threads; tasks submitted while all 15 are busy wait in the pool's
        // unbounded queue.
        cachThreadPool = Executors.newFixedThreadPool(15);
        // Runs submitted tasks one at a time, in the order they were submitted.
        singleThreadPool = Executors.newSingleThreadExecutor();

        if (Build.VERSION.SDK_INT >= 24) {
            // Replaces the process VM policy with one that has no checks enabled.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        CrashReport.initCrashReport(getApplicationContext(),"BUGLY_APP_ID",true);//bugly错误收集
        // preInit runs only when the X5 core is not yet initialized, but initX5Environment runs in
        // either case; its callbacks ignore both completion events.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(this,null);
        }
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean b) {

            }
        });
        // The same app id is passed to create the API and to register it.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        api.registerApp("WECHAT_APP_ID");
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Images are decoded for memory at most 480x800 and loaded by 3 threads at priority 3
        // (NORM_PRIORITY 5 minus 2). The cache limits are 5*1024*1024 = 5 MB in memory, and 50 MB
        // or 100 files on disc under MD5 file names; LIFO serves the newest request first.
        ImageLoaderConfiguration configuration=new ImageLoaderConfiguration.Builder(this).memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY-2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(5*1024*1024))
                .memoryCacheSize(5*1024*1024)
                .discCacheSize(50*1024*1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(configuration);    //开启ImageLoader
    }
    //将HTTP请求队列对外开放
    public static RequestQueue getHttpQueues() {
        return queues;
    }
    public static IWXAPI getApi(){
        return api;
    }
    /**
     * Returns null if onCreate has not run yet.
     */
    public static BBSApplication getInstance(){
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops the Volley queue and cancels every OkHttp call on termination.
        VolleyMgr.getInstance().stop(); //停止请求队列
        OKHttpMgr.getInstance().cancelAll();
    }
}
