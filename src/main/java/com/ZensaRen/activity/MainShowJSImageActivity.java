/*
 * Turns the picture array from its intent into a list and shows it with
 * Main_ImageShowActivity.show, starting at the index extra.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ZensaRen.R;

import java.util.ArrayList;

/**
 * 帖子正文中点开的图片 (Javascript.openImage 交来的 picture, 从第 index 张开始)。
 * 已缓存的图片是本地文件路径, 其余是网络地址。
 */
public class MainShowJSImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_image_show);
        ArrayList<String> pictures = new ArrayList<>();
        for (String picture : getIntent().getStringArrayExtra("picture")) {
            pictures.add(picture.startsWith("/") ? "file://" + picture : picture);
        }
        Main_ImageShowActivity.show(this, pictures, getIntent().getIntExtra("index", 0));
    }
}
