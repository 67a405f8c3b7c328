/*
 * Lists the second-level categories under the pid passed in the intent, titled with class_name,
 * and opens Catalog1Activity for the tapped row. A single request is made in initView. Its code
 * 200, status 1 reply is parsed into CategoryTheme rows, and message 1 on the handler then
 * attaches the inner adapter and dismisses the dialog. The inner adapter reads the same list, so
 * row positions match list indices.
 */
package com.ZensaRen.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.bean.CategoryTheme;
import com.ZensaRen.presenter.activity.Catalog2Presenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级话题分类
 */

public class Catalog2Activity extends MVPBaseActivity<ViewInterface, Catalog2Presenter> implements View.OnClickListener, ViewInterface {

    /**
     * Only ever appended to. Only initView requests data, so the list is never cleared.
     */
    private ArrayList<CategoryTheme> mCategoryThemeList = new ArrayList<>();
    private LvCategoryThemeAdapter mAdapter;
    private ProgressDialog mCustomProgressDialog;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_2);
        initView();
    }

    @Override
    protected Catalog2Presenter createPresenter() {
        return new Catalog2Presenter(this);
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(getIntent().getStringExtra("class_name"));
        mListView = (ListView) findViewById(R.id.lv_catalog_2);

        mCustomProgressDialog = new ProgressDialog(this);
        mCustomProgressDialog.setCanceledOnTouchOutside(false);
        mCustomProgressDialog.show();
        mAdapter = new LvCategoryThemeAdapter();
        // The only request this page makes; if the pid extra is absent, 0 is sent.
        mPresenter.getCategoryCatalog("pid", String.valueOf(getIntent().getIntExtra("pid", 0)));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tapped position indexes mCategoryThemeList directly, which works because the
                // adapter is built over the same list. Catalog1Activity closes on a picked theme
                // only when fenlei_come_from is 1, so pages opened from here stay open.
                Intent i = new Intent();
                i.putExtra("cid", mCategoryThemeList.get(position).getId());
                i.putExtra("class_name", mCategoryThemeList.get(position).getName());
                i.putExtra("fenlei_come_from", 2);//从二级分类进来
                i.setClass(Catalog2Activity.this, Catalog1Activity.class);
                startActivity(i);
            }
        });
    }

    private Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Attaching the adapter here rather than in initView keeps the list empty
                    // until the reply is parsed. Setting the dialog to null stops a later message
                    // from dismissing it again.
                    mListView.setAdapter(mAdapter);
                    if (mCustomProgressDialog != null) {
                        mCustomProgressDialog.dismiss();
                        mCustomProgressDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_header)
            finish();
    }

    @Override
    public void fetchDataFinished(Object result, int code) {
        if (code == 200) {
            JSONObject j = (JSONObject) result;
            try {
                // The dialog is dismissed only for status 1 here, or when a JSON error partway
                // leaves the rows read so far.
                if (j.getInt("status") == 1) {
                    JSONArray array = j.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        CategoryTheme categoryTheme = new CategoryTheme();
                        categoryTheme.setId(jsonObject.getInt("id"));
                        categoryTheme.setName(jsonObject.getString("name"));
                        mCategoryThemeList.add(categoryTheme);
                    }
                    handle.sendEmptyMessage(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handle.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void fetchDataFailure(int code) {
        if (code == 101) {
            // The null check covers a failure that arrives after message 1 has already dropped the
            // dialog.
            if (mCustomProgressDialog != null) {
                mCustomProgressDialog.dismiss();
                mCustomProgressDialog = null;
            }
        }
    }

    class LvCategoryThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCategoryThemeList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the CategoryTheme; getView reads the list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder reuse: a row is inflated and tagged only when no recycled view is given;
            // otherwise its holder is read back from the tag.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(Catalog2Activity.this, R.layout.theme_classfication_two_listview_item, null);
                holder.class_two_name = (TextView) convertView.findViewById(R.id.class_two_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Set on every call, since a recycled row still shows its previous name.
            holder.class_two_name.setText(mCategoryThemeList.get(position).getName());
            return convertView;
        }

        class Holder {
            TextView class_two_name;
        }
    }
}
