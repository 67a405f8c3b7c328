/*
 * Downloads a url to a file on BBSApplication.cachThreadPool and reports progress through post.
 * post maps a code to one of the four listener methods on the main thread: 0 connect, 1 update, 2
 * complete, 3 error. sLoadingUrls is static, so the in-progress check spans every instance, and
 * the url is removed in finally once the task ends either way. mListener is read only when each
 * posted runnable runs, so a listener set after download starts still gets the later callbacks.
 */
package com.ZensaRen.utils;

import android.os.Handler;
import android.os.Looper;

import com.ZensaRen.BBSApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 在后台线程把 url 的内容下载到文件 (评论里的图片), 回调都在主线程。
 * 先写临时文件, 下载完整后再改名, 所以文件一出现就是完整的。
 */
public class DownLoadUtils {

    // 正在下载的地址, 同一地址不重复下载
    private static final Set<String> sLoadingUrls = Collections.synchronizedSet(new HashSet<String>());
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnDownloadListener mListener;

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.mListener = listener;
    }

    public void download(final String url, final String filePath) {
        // Set.add returns false for a url that is already present, so a duplicate call returns at
        // once with no callback at all.
        if (!sLoadingUrls.add(url)) {
            return;
        }
        BBSApplication.cachThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                File temp = new File(filePath + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(15000);
                    // This is -1 when the response carries no length; then no update is posted,
                    // only connect and the final result.
                    int total = conn.getContentLength();
                    post(0, 0, null);
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int len, done = 0, percent = 0;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            // Posts only when the whole percent rises. With total 200000 and full
                            // 8192-byte reads, the first chunk gives 819200 / 200000 = 4 and the
                            // second gives 8. Multiplying as long keeps done * 100 from
                            // overflowing int on files over about 21 MB.
                            if (total > 0 && done * 100L / total > percent) {
                                percent = (int) (done * 100L / total);
                                post(1, percent, null);
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }
                    // The file at filePath is written only by this rename, which happens after the
                    // streams close; a failed rename takes the error path.
                    if (!temp.renameTo(file)) {
                        throw new java.io.IOException("rename failed: " + file);
                    }
                    post(2, 100, null);
                } catch (Exception e) {
                    // Drops any partial temp file before the error is reported.
                    temp.delete();
                    post(3, 0, e);
                } finally {
                    sLoadingUrls.remove(url);
                }
            }

            private void post(final int what, final int percent, final Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener == null) {
                            return;
                        }
                        if (what == 0) {
                            mListener.onDownloadConnect(DownLoadUtils.this);
                        } else if (what == 1) {
                            mListener.onDownloadUpdate(DownLoadUtils.this, percent);
                        } else if (what == 2) {
                            mListener.onDownloadComplete(DownLoadUtils.this, filePath);
                        } else {
                            mListener.onDownloadError(DownLoadUtils.this, e);
                        }
                    }
                });
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadConnect(DownLoadUtils downLoadUtils);

        void onDownloadUpdate(DownLoadUtils downLoadUtils, int percent);

        void onDownloadComplete(DownLoadUtils downLoadUtils, Object result);

        void onDownloadError(DownLoadUtils downLoadUtils, Exception e);
    }
}
