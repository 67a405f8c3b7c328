/*
 * Lets the user pick a parent category from a bottom popup list and submit a new category name
 * under it through the presenter. Tapping the category label builds a fresh PopupWindow, shows it,
 * and then fills its ListView from the shared SendComment category list. Picking an item stores
 * that item's name and id and sets flag. Submit needs both a picked category and a name of at
 * least three characters before it calls applyCategory. The presenter reports back through
 * fetchDataFinished, where code 200 shows the server's msg text.
 */
package com.ZensaRen.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.bean.Category1;
import com.ZensaRen.bean.SendComment;
import com.ZensaRen.presenter.activity.ReApplyCategoryPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReApplyCategoryActivity extends MVPBaseActivity<ViewInterface,ReApplyCategoryPresenter> implements View.OnClickListener,ViewInterface {

    private TextView tvCategory;
    private EditText etThemeName;
    private Button btnSubmit;

    private PopupWindow popupWindow;
    private LinearLayout mPopUpDialog;
    private ListView listView;

    /**
     * Id of the picked parent category. It means something only once flag is true, because it
     * keeps its default 0 until an item is chosen.
     */
    private int mCategory1ID;
    private boolean flag = false;//判断之前是否选择过分类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_apply_category);
        initView();
    }

    @Override
    protected ReApplyCategoryPresenter createPresenter() {
        return new ReApplyCategoryPresenter(this);
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.create_category);

        tvCategory = (TextView) findViewById(R.id.tv_category_re_apply_category);
        tvCategory.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.btn_submit_re_apply_category);
        btnSubmit.setOnClickListener(this);
        etThemeName = (EditText) findViewById(R.id.et_theme_name_re_apply_category);
    }

    /**
     * Builds a new popup and list on each call, so every tap on the category label replaces the
     * popupWindow and listView fields. getCategory1Data must run after this, since it uses
     * listView.
     */
    private void initListView() {
        mPopUpDialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popuwindow_dialog, null);
        listView = (ListView) mPopUpDialog.findViewById(R.id.lv_dialog);

        // 去掉ListView的滚动效果
        listView.setCacheColorHint(0);
        listView.setDivider(null);

        popupWindow = new PopupWindow(mPopUpDialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A fixed height of 900 pixels replaces the WRAP_CONTENT height passed to the constructor.
        popupWindow.setHeight(900);
        // 动画效果
        popupWindow.setAnimationStyle(R.style.MyPopWindowAnimStyle);
        popupWindow.update();
        // 设置完这个才能响应back按键
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(mPopUpDialog);
    }

    /**
     * Binds the shared category list to the popup's ListView. The click handler reads the same
     * SendComment list by position, so the tapped row and the stored category match only while
     * that list is unchanged between binding and click.
     */
    public void getCategory1Data() {
        final MyAdapter adapter = new MyAdapter(SendComment.getInstance().getCategory1());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Marks that a category was chosen; submit checks this before anything else.
                flag = true;
                tvCategory.setText(SendComment.getInstance().getCategory1().get(position).getName());
                mCategory1ID = SendComment.getInstance().getCategory1().get(position).getId();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.tv_category_re_apply_category:
                initListView();
                // The popup is shown before the adapter is set; the list fills in once
                // getCategory1Data attaches it.
                popupWindow.showAtLocation((View) findViewById(R.id.theme_fenlei), Gravity.BOTTOM, 0, 0);
                getCategory1Data();
                break;
            case R.id.btn_submit_re_apply_category:
                if (flag){
                    // Greater than 2 means at least three characters, counted without trimming:
                    // "ab" is refused and "abc" is sent.
                    if (etThemeName.getText().toString().length()>2){
                        // Arguments go as alternating key and value strings: cat_parent with the
                        // chosen id, then cat_name with the typed name.
                        mPresenter.applyCategory("cat_parent",String.valueOf(mCategory1ID),"cat_name",etThemeName.getText().toString());
                    }else{
                        Toast.makeText(this,"请输入大于2个字的主题名称",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this,"请选择所属分类",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void fetchDataFinished(Object t, int flag) {
        switch (flag){
            case 200:
                // Code 200 expects t to already be a JSONObject. If the msg key is missing, the
                // JSONException is only logged and no toast shows.
                JSONObject jsonObject = (JSONObject) t;
                try {
                    Toast.makeText(this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int flag) {

    }

    /**
     * Adapter over the category list where each row shows one Category1 name. getItem and
     * getItemId both return the row position rather than the object.
     */
    class MyAdapter extends BaseAdapter {
        public ArrayList<Category1> lsit;
        public MyAdapter(ArrayList<Category1> lsit){
            this.lsit=lsit;
        }
        @Override
        public int getCount() {

            // The row count is the list size read directly, so lsit must not be null.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows: a new row is inflated and its TextView cached in a Holder tag
            // only when convertView is null. Otherwise the tag gives back the cached TextView.
            Holder holder=null;
            if(convertView==null){
                holder=new Holder();
                convertView=View.inflate(ReApplyCategoryActivity.this,R.layout.text,null);
                holder.textview =(TextView) convertView.findViewById(R.id.tv_hot_head_lv);
                convertView.setTag(holder);
            }else{
                holder=(Holder) convertView.getTag();

            }
            holder.textview.setText(lsit.get(position).getName());

            return convertView;
        }
        class Holder{
            TextView textview;
        }
    }
}
