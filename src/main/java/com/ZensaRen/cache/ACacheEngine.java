/*
 * Stores strings on disk, one file per key, under an ACache folder in the app cache directory.
 * init must run before put or getAsString, because both build their paths from mCacheDir. The key
 * text itself never becomes part of a path; only its hash does.
 */
package com.ZensaRen.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 磁盘缓存: 每个 key 一个文件, 存放在应用缓存目录下的 ACache 中
 */
public class ACacheEngine {
    private static final ACacheEngine instance = new ACacheEngine();
    private File mCacheDir;

    private ACacheEngine() {
    }

    public static ACacheEngine getInstance() {
        return instance;
    }

    public void init(Context context) {
        mCacheDir = new File(context.getCacheDir(), "ACache");
        mCacheDir.mkdirs();
    }

    private File file(String key) {
        // The file name is the key's hashCode in decimal: a key whose hash is 123 maps to
        // ACache/123, and String.valueOf keeps the minus sign of a negative hash.
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) throws IOException {
        // Opening a FileOutputStream truncates any earlier file, so put replaces the old value;
        // the text is written as UTF-8.
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        }
    }

    //没有缓存时返回 null
    public synchronized String getAsString(String key) throws IOException {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int n = 0;
            while (n < data.length) {
                n += in.read(data, n, data.length - n);
            }
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
