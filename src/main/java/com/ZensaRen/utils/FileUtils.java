/*
 * Keeps one Context from construction and uses it both for the content resolver and for the
 * external cache directory. The single method returns a path string rather than a File.
 */
package com.ZensaRen.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把文件选择器返回的 Uri 换成本地文件路径 (发帖上传附件用)。
 */
public class FileUtils {

    private Context mContext;

    public FileUtils(Context context) {
        this.mContext = context;
    }

    /**
     * file:// 直接取路径; content:// 先查 MediaStore 的 _data 列, 查不到或读不了时 (文档、下载等
     * 提供者) 把内容复制到应用的外部缓存目录, 返回副本路径。路径都在 FileProvider 的 external-path 下。
     */
    public String getPhotoPathFromContentUri(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Fallback name for when the Uri has no last segment; it is replaced by DISPLAY_NAME when
        // the provider offers one.
        String name = uri.getLastPathSegment() == null ? "upload" : uri.getLastPathSegment();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // canRead rejects DATA paths that appear in the column but cannot be opened by
                // this app; those cases fall through to copying.
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead()) {
                    return cursor.getString(data);
                }
                int displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayName >= 0 && cursor.getString(displayName) != null) {
                    name = cursor.getString(displayName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // new File(name).getName() keeps only the last path part, so a display name like "a/b.pdf"
        // becomes b.pdf and the copy stays inside the cache directory. A later copy with the same
        // name overwrites the earlier one.
        File copy = new File(mContext.getExternalCacheDir(), new File(name).getName());
        try (InputStream in = mContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy.getAbsolutePath();
    }
}
