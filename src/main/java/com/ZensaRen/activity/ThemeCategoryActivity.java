/*
 * Shows first-level categories for choosing a post's theme, loaded through the presenter when the
 * screen opens. Each Category1 keeps its second-level list as the raw sec_categroys JSON array,
 * and the adapter gets the whole list. The activity registers on the default EventBus in onCreate
 * and unregisters in onDestroy. While it is registered, any ThemeCategoryEventBus posted elsewhere
 * finishes it.
 */
package com.ZensaRen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ZensaRen.EventBus.ThemeCategoryEventBus;
import com.ZensaRen.R;
import com.ZensaRen.adapter.ThemeCategoryAdatper;
import com.ZensaRen.bean.Category1;
import com.ZensaRen.presenter.activity.ThemeCategorPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖时选择主题: 一级分类列表, 每行是它的二级分类格子; 点二级分类进入 Catalog1Activity (选择模式),
 * 在那里选定主题后两页一起关闭, 回到发帖页。
 */
public class ThemeCategoryActivity extends MVPBaseActivity<ViewInterface, ThemeCategorPresenter> implements View.OnClickListener, ViewInterface {

    private ListView mListView;
    /**
     * The same list instance is given to the adapter; it is cleared and refilled in place on each
     * successful load.
     */
    private ArrayList<Category1> mCategory1List = new ArrayList<>();
    private ThemeCategoryAdatper mThemeCategoryAdatper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_theme);
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.category_catalog);
        mListView = (ListView) findViewById(R.id.lv_category_theme);
        // The adapter is created here but attached only after data arrives, so the list view stays
        // empty until then.
        mThemeCategoryAdatper = new ThemeCategoryAdatper(this, mCategory1List);
        // Registered before the load starts; onDestroy unregisters it, so the bus stops holding
        // this activity.
        EventBus.getDefault().register(this);
        mPresenter.getThemeCategory();
    }

    @Override
    protected ThemeCategorPresenter createPresenter() {
        return new ThemeCategorPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 在 Catalog1Activity 中选定了主题
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeCategory(ThemeCategoryEventBus themeCategory) {
        // ThreadMode.MAIN delivers this on the main thread; only the event's arrival matters, and
        // its content is not read.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_header)
            finish();
    }

    @Override
    public void fetchDataFinished(Object result, int what) {
        // Only flag 200 carries data; any other flag is ignored.
        if (what != 200)
            return;
        try {
            JSONObject j = (JSONObject) result;
            if (j.getInt("status") == 1) {
                mCategory1List.clear();
                JSONArray array = j.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Category1 category1 = new Category1();
                    category1.setId(jsonObject.getInt("id"));
                    category1.setName(jsonObject.getString("name"));
                    // Stored unparsed; a missing key throws, so the adapter is not attached for
                    // that reply.
                    category1.setErji_fenlei(jsonObject.getJSONArray("sec_categroys"));
                    mCategory1List.add(category1);
                }
                // Setting the adapter again on each success binds the list view to the refilled
                // rows.
                mListView.setAdapter(mThemeCategoryAdatper);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataFailure(int what) {
    }
}
