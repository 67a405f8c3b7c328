/*
 * Hands downloads to the system DownloadManager and opens the installer for the saved package.
 * downloadPDF and downloadApk each build a request into the public Download folder, and both pass
 * it to enqueue for title, description and notification; each returns the DownloadManager id.
 * installApk opens APP_FILE_NAME, the same file downloadApk targets, so calling it after that
 * download completes opens what it wrote.
 */
package com.ZensaRen.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 用系统的 DownloadManager 下载附件和更新包, 文件都放在公共的 Download 目录。
 */
public class DownloadManagerUtils {

    private static final String APK_NAME = "ZensaRen.apk";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /** 更新包的保存路径 */
    public String APP_FILE_NAME = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS), APK_NAME).getAbsolutePath();

    private Context mContext;

    public DownloadManagerUtils(Context context) {
        this.mContext = context;
    }

    //判断系统下载管理器是否可用
    public boolean canDownloadState() {
        try {
            // Reads the enabled state of the system downloads provider package. A user-disabled
            // provider reports a DISABLED state and returns false; a missing package makes the
            // call throw, which also returns false.
            int state = mContext.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 下载附件到 Download/fileName; 标题就是附件名, 调用者按标题找回下载状态。
     *
     * @return DownloadManager 的下载 id
     */
    public long downloadPDF(String url, String title, String description, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        return enqueue(request, title, description);
    }

    /** 下载更新包到 APP_FILE_NAME */
    public long downloadApk(String url, String title, String description) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        request.setMimeType(APK_MIME_TYPE);
        return enqueue(request, title, description);
    }

    private long enqueue(DownloadManager.Request request, String title, String description) {
        request.setTitle(title);
        request.setDescription(description);
        // VISIBLE_NOTIFY_COMPLETED shows the notification while downloading and keeps it after
        // completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }

    /** 打开安装界面安装 APP_FILE_NAME (context 可以是 Application) */
    public void installApk(Context context) {
        File file = new File(APP_FILE_NAME);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed to start an activity from a non-Activity context such as the
        // Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file), APK_MIME_TYPE);
        } else {
            intent.setDataAndType(Uri.fromFile(file), APK_MIME_TYPE);
        }
        context.startActivity(intent);
    }
}
