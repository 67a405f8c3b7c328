/*
 * Runs one screen in two modes, chosen by the int extra change_theme: 1 creates a theme, and 2
 * edits the detail text of an existing one. In create mode, the user picks a first-level category
 * from the list held by SendComment. A second-level category is then requested from the presenter
 * with that first-level id. fetchDataFinished turns model 201 into mCategory1List and posts
 * message 1 to handle, which fills the popup list. The right header button checks the form and
 * calls createTheme or alterTheme, and model 200 reports the result and closes the screen on
 * status 1.
 */
package com.ZensaRen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.bean.Category1;
import com.ZensaRen.bean.SendComment;
import com.ZensaRen.presenter.activity.CreateThemePresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateThemeActivity extends MVPBaseActivity<ViewInterface, CreateThemePresenter>
        implements View.OnClickListener, ViewInterface {

    private TextView tvTitleHeader;
    private TextView tvRightHeader;
    private Button btnCategory1;
    private Button btnCategory2;
    private LinearLayout layout;
    private ListView listView;
    /**
     * Despite its name, it holds the second-level items from the latest model 201 response and is
     * read again at click time.
     */
    private ArrayList<Category1> mCategory1List = new ArrayList<>();
    private PopupWindow popupWindow;
    /**
     * Set only from a list click; it is sent as the pid for the second-level request and as cpid
     * on create.
     */
    private int category1ID;
    private int category2ID;
    /**
     * These flags gate the second-level request and the create call; choosing a new first-level
     * category resets category2IsSelect.
     */
    private boolean category1IsSelect = false;
    private boolean category2IsSelect = false;
    private EditText etThemeName;
    private EditText etThemeDetail;
    private TextView tvApplyCatalog;
    private RelativeLayout rlThemeCatalog;
    private LinearLayout llExplain;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_theme);
        initView();
    }

    @Override
    protected CreateThemePresenter createPresenter() {
        return new CreateThemePresenter(this);
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        tvTitleHeader = (TextView) findViewById(R.id.tv_title_header);
        tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
        tvRightHeader.setVisibility(View.VISIBLE);
        tvRightHeader.setOnClickListener(this);
        rlThemeCatalog = (RelativeLayout) findViewById(R.id.rl_theme_catalog_create_theme);
        llExplain = (LinearLayout) findViewById(R.id.ll_explain_create_theme);
        btnCategory1 = (Button) findViewById(R.id.btn_category1_create_theme);
        btnCategory2 = (Button) findViewById(R.id.btn_category2_create_theme);
        etThemeName = (EditText) findViewById(R.id.et_theme_name_create_theme);
        etThemeDetail = (EditText) findViewById(R.id.et_theme_detail_create_theme);
        tvApplyCatalog = (TextView) findViewById(R.id.tv_apply_catalog_create_theme);

        // Any other value, including a missing extra (0), matches neither branch, so the layout
        // defaults stay and the right header gets no text.
        if (getIntent().getIntExtra("change_theme",0) == 1){
            tvTitleHeader.setText(R.string.create_theme);
            etThemeName.setEnabled(true);
            btnCategory1.setVisibility(View.VISIBLE);
            btnCategory2.setVisibility(View.VISIBLE);
            llExplain.setVisibility(View.VISIBLE);
            rlThemeCatalog.setVisibility(View.VISIBLE);
            tvRightHeader.setText(R.string.create);
        }
        else if (getIntent().getIntExtra("change_theme",0) == 2){
            tvTitleHeader.setText(R.string.alter_theme);
            etThemeName.setText(getIntent().getStringExtra("theme_name"));
            etThemeName.setEnabled(false);
            // The extra keys are read exactly as spelled here, so the sender must use the same
            // strings.
            etThemeDetail.setText(getIntent().getStringExtra("theme_detais"));
            btnCategory1.setVisibility(View.GONE);
            btnCategory2.setVisibility(View.GONE);
            llExplain.setVisibility(View.GONE);
            rlThemeCatalog.setVisibility(View.GONE);
            tvRightHeader.setText(R.string.sure);
        }

        tvApplyCatalog.setOnClickListener(this);
        btnCategory2.setOnClickListener(this);
        btnCategory1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.tv_apply_catalog_create_theme:
                startActivity(new Intent(this,ReApplyCategoryActivity.class));
                break;
            case R.id.btn_category1_create_theme:
                // A new popup and ListView are built on each click, so the adapter is attached
                // after showing, to the list that is now visible.
                initListView();
                popupWindow.showAtLocation((View) findViewById(R.id.theme), Gravity.BOTTOM, 0, 0);
                initCategory1Data();
                break;
            case R.id.btn_category2_create_theme:
                // Requires a first-level pick because its id is the pid sent; the list fills only
                // when the model 201 response arrives.
                if (category1IsSelect) {
                    initListView();
                    popupWindow.showAtLocation((View) findViewById(R.id.theme), Gravity.BOTTOM, 0, 0);
                    mPresenter.initCategory2Data("pid", String.valueOf(category1ID));
                }
                else {
                    Toast.makeText(this,"请先选中一级分类",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_right_header:
                // Checks run in order (name, detail, first category, second category), and the
                // first one that fails shows its toast; both category failures show the same
                // message.
                if (getIntent().getIntExtra("change_theme",0) == 1){
                    if (etThemeName.getText().toString().length()>0){
                        if (etThemeDetail.getText().toString().length()>0){
                            if (category1IsSelect){
                                if (category2IsSelect){
                                    mPresenter.createTheme("cpid", String.valueOf(category1ID), "cid", 
                                            String.valueOf(category2ID), "fname", etThemeName.getText().toString().trim(), 
                                            "fdetails", etThemeDetail.getText().toString().trim());
                                }
                                else {
                                    Toast.makeText(CreateThemeActivity.this,"选择主题类别",Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                Toast.makeText(CreateThemeActivity.this,"选择主题类别",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Toast.makeText(CreateThemeActivity.this,"主题详情不能为空",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(CreateThemeActivity.this,"主题名称不能为空",Toast.LENGTH_SHORT).show();
                    }
                }
                else if (getIntent().getIntExtra("change_theme",0) == 2){
                    // Edit mode sends the detail with no empty check; a missing theme_forum_id
                    // extra sends "0".
                    mPresenter.alterTheme("forum_id",String.valueOf(getIntent().getIntExtra("theme_forum_id", 0)),
                            "details",etThemeDetail.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * Builds the bottom popup that holds a single ListView and is shared by both category pickers.
     */
    private void initListView() {
        layout = (LinearLayout) LayoutInflater.from(CreateThemeActivity.this).inflate(R.layout.popuwindow_dialog, null);
        listView = (ListView) layout.findViewById(R.id.lv_dialog);
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup gets a background and is made outside-touchable and focusable, so it can be
        // dismissed by tapping outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup height is half the default display height; for example, a 1920-pixel-tall
        // display gives 960.
        int height = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        popupWindow.setHeight(height / 2);
        popupWindow.setAnimationStyle(R.style.MyPopWindowAnimStyle);
        popupWindow.update();
        popupWindow.setOutsideTouchable(true);// 可以点击
        popupWindow.setFocusable(true);// 获取焦点
        popupWindow.setContentView(layout);
    }

    /**
     * getItem and getItemId both return the position, so click handlers look up names and ids in
     * their own lists.
     */
    class MyAdapter extends BaseAdapter {
        public ArrayList<Category1> lsit;
        public MyAdapter(ArrayList<Category1> t) {
            this.lsit = t;
        }
        @Override
        public int getCount() {
            return lsit.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder = null;
            if (view == null) {
                holder = new Holder();
                view = View.inflate(CreateThemeActivity.this, R.layout.text, null);
                holder.textview = (TextView) view.findViewById(R.id.tv_hot_head_lv);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            holder.textview.setText(lsit.get(position).getName());
            return view;
        }

    }

    class Holder {
        TextView textview;
    }

    /**
     * Binds the first-level list from the SendComment singleton; a click stores the id and resets
     * the second-level label and flag, so that choice must be made again.
     */
    public void initCategory1Data() {
        MyAdapter myAdapter = new MyAdapter(SendComment.getInstance().getCategory1());
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                category1IsSelect = true;
                btnCategory1.setText(SendComment.getInstance().getCategory1().get(position).getName());
                category1ID = SendComment.getInstance().getCategory1().get(position).getId();
                btnCategory2.setText("请选择");
                category2IsSelect = false;
            }
        });
    }

    /**
     * Message 1 rebinds the current popup list to mCategory1List; a click stores the second-level
     * id and name and sets category2IsSelect.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                MyAdapter myAdapter = new MyAdapter(mCategory1List);
                listView.setAdapter(myAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        btnCategory2.setText(mCategory1List.get(position).getName());
                        category2ID = mCategory1List.get(position).getId();
                        popupWindow.dismiss();
                        category2IsSelect = true;
                    }
                });
            }
        }
    };

    @Override
    public void fetchDataFinished(Object result, int model) {
        switch (model) {
            case 201:
                // This branch casts result to JSONObject, unlike the toString parsing used for
                // model 200.
                JSONObject jsonObject1 = (JSONObject) result;
                try {
                    if (jsonObject1.getInt("status")==1){
                        // Clearing first keeps repeated requests from appending to the old
                        // entries; a status other than 1 leaves the list and popup as they were.
                        mCategory1List.clear();
                        JSONArray jsonArray = jsonObject1.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            Category1 category = new Category1();
                            category.setId(jsonObject2.getInt("id"));
                            category.setName(jsonObject2.getString("name"));
                            mCategory1List.add(category);
                        }
                        handle.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 200:
                JSONObject jsonObject2 = (JSONObject) result;
                try {
                    // msg is shown for every status, and only status 1 closes the screen.
                    Toast.makeText(CreateThemeActivity.this,jsonObject2.getString("msg"),Toast.LENGTH_SHORT).show();
                    if (jsonObject2.getInt("status") == 1){
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Failures for any model are ignored, so the screen stays as it was.
     */
    @Override
    public void fetchDataFailure(int model) {

    }
}
