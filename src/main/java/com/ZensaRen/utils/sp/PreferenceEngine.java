/*
 * Reads and writes String, boolean and int values in named SharedPreferences files, where name
 * picks the file and key picks the entry. init must run once before any get or put, because every
 * call goes through sp(name) and mContext.
 */
package com.ZensaRen.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 单例, 以文件名(如 "text")区分存储
 */
public class PreferenceEngine {
    private static final PreferenceEngine instance = new PreferenceEngine();
    private Context mContext;

    private PreferenceEngine() {
    }

    public static PreferenceEngine getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so an Activity passed in is not held after it is
        // destroyed.
        mContext = context.getApplicationContext();
    }

    private SharedPreferences sp(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String name, String key, String defValue) {
        return sp(name).getString(key, defValue);
    }

    public void putString(String name, String key, String value) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // get right after a put already sees the new value.
        sp(name).edit().putString(key, value).apply();
    }

    public boolean getBoolean(String name, String key, boolean defValue) {
        return sp(name).getBoolean(key, defValue);
    }

    public void putBoolean(String name, String key, boolean value) {
        sp(name).edit().putBoolean(key, value).apply();
    }

    public int getInt(String name, String key, int defValue) {
        return sp(name).getInt(key, defValue);
    }

    public void putInt(String name, String key, int value) {
        sp(name).edit().putInt(key, value).apply();
    }
}
