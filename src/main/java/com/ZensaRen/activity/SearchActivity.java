/*
 * Search screen with theme, tip and resource tabs sharing one fragment container. onCreate picks
 * the starting tab from the "search_theme" extra. Tapping a tab recolors the labels and swaps
 * fragments through show. The search button sends the typed text to the receiver of the current
 * tab: the theme tab goes through an OnButtonClickedListener, the tip tab through mHandler and the
 * resource tab through mHandler1. Each receiver is registered from outside with a setter, and a
 * search made while its receiver is null is dropped. The public static search_item holds the
 * current tab as 1, 2 or 3.
 */
package com.ZensaRen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.adapter.SearchThemeAdapter;
import com.ZensaRen.fragment.SearchResourceFragment;
import com.ZensaRen.fragment.SearchThemeFragment;
import com.ZensaRen.fragment.SearchTipFragment;

/**
 * 搜索界面
 */
@SuppressWarnings("ALL")
public class SearchActivity extends FragmentActivity implements View.OnClickListener {
    //控件
    //模块
    private RelativeLayout rlSearchTheme;
    private RelativeLayout rlSearchTip;
    private RelativeLayout rlSearchResource;
    //文字
    private TextView tvSearchTheme;
    private TextView tvSearchTip;
    private TextView tvSearchResource;
    //下划线
    private ImageView ivUnderlineSearchTheme;
    private ImageView ivUnderlineSearchTip;
    private ImageView ivUnderlineSearchResource;
    //删除
    private ImageView ivDelete;
    //输入框
    private EditText etSearch;
    //搜索
    private Button btnSearch;

    /**
     * Assigned in onCreate before the first hideKeyboard call, which calls methods on it.
     */
    private InputMethodManager manager;
    //定义模块Fragment
    private SearchThemeFragment mSearchThemeFragment;
    private SearchTipFragment mSearchTipFragment;
    private SearchResourceFragment mSearchResourceFragment;

    //定义一个正在显示的Fragment到全局变量Fragmentcontent中
    private Fragment Fragmentcontent;

    //定义项目编号
    public static int search_item;

    //本地变量
    private boolean search_flag = false;

    /**
     * Receiver for theme-tab searches, set through setButtonClickedListener and checked for null
     * before every call.
     */
    private OnButtonClickedListener buttonClickedListener;

    //子线程通信
    private Handler mHandler1;
    /**
     * mHandler takes tip-tab searches and mHandler1 takes resource-tab searches, each as a Message
     * whose what is search_item and whose obj is the typed text.
     */
    private Handler mHandler;

    //发送搜索跳转标志
    public interface OnButtonClickedListener {

        //传递信息
        void onclicked(String search, Boolean flagTheme);
    }

    /**
     * Order matters here: views are bound before anything uses them, manager is fetched before
     * hideKeyboard, and all three fragments exist before either branch adds one. The main
     * transaction is committed only for search_item 1 or 2. For any other value, including the
     * default 0, nothing is added, Fragmentcontent stays null and the container is empty until a
     * tab is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        //清除上次的数据
        SearchTipFragment.search_tiezi_text = "";
        //获取焦点管理
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //设置软键盘隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //隐藏键盘
        hideKeyboard();
        //获取Fragment实例
        mSearchTipFragment =  new SearchTipFragment();
        mSearchThemeFragment = new SearchThemeFragment();
        mSearchResourceFragment = new SearchResourceFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Fragments restored after a recreate (e.g. rotation) are removed, so only the new ones show.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(restored).commit();
        }
        //获取意图跳转的模块项目编号
        Intent intent = getIntent();
        // A missing extra gives 0. Only 1 and 2 are handled below, so the resource tab is never
        // the starting tab.
        search_item = intent.getIntExtra("search_theme",0);
        //点击专题效果
        if (search_item == 1){
            // Add, show and commit happen in one step. Fragmentcontent is set right after so that
            // later show calls know which fragment to hide.
            fragmentTransaction.add(R.id.fl_content_activity_search,mSearchThemeFragment).show(mSearchThemeFragment).commit();
            //改变状态为SearchFragment正在显示
            Fragmentcontent = mSearchThemeFragment;
            //改变字体以及对应下划线颜色
            tvSearchTheme.setTextColor(getResources().getColor(R.color.blue3));
            tvSearchTip.setTextColor(getResources().getColor(R.color.gray6));
            tvSearchResource.setTextColor(getResources().getColor(R.color.gray6));
            ivUnderlineSearchTheme.setVisibility(View.VISIBLE);
            ivUnderlineSearchTip.setVisibility(View.INVISIBLE);
            ivUnderlineSearchResource.setVisibility(View.INVISIBLE);

        }else if (search_item == 2){
            //点击帖子效果
            fragmentTransaction.add(R.id.fl_content_activity_search,mSearchTipFragment).show(mSearchTipFragment).commit();
            //改变状态为SearchFragment正在显示
            Fragmentcontent = mSearchTipFragment;
            //改变字体以及对应下划线颜色
            tvSearchTheme.setTextColor(getResources().getColor(R.color.gray6));
            tvSearchTip.setTextColor(getResources().getColor(R.color.blue3));
            tvSearchResource.setTextColor(getResources().getColor(R.color.gray6));
            ivUnderlineSearchTheme.setVisibility(View.INVISIBLE);
            ivUnderlineSearchTip.setVisibility(View.VISIBLE);
            ivUnderlineSearchResource.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Binds the views and routes every clickable one to this activity's onClick. The delete icon
     * stays hidden until text is typed.
     */
    private void initView() {
        //初始化三个模块
        rlSearchTheme = (RelativeLayout) findViewById(R.id.rl_search_theme_activity_search);
        //设置点击事件
        rlSearchTheme.setOnClickListener(this);

        rlSearchTip = (RelativeLayout) findViewById(R.id.rl_search_tip_activity_search);
        //设置点击事件
        rlSearchTip.setOnClickListener(this);

        rlSearchResource = (RelativeLayout) findViewById(R.id.rl_search_resource_activity_search);
        //设置点击事件
        rlSearchResource.setOnClickListener(this);

        tvSearchTheme = (TextView) findViewById(R.id.tv_search_theme_activity_search);
        ivUnderlineSearchTheme = (ImageView) findViewById(R.id.iv_underline_search_theme_activity_search);

        tvSearchTip = (TextView) findViewById(R.id.tv_search_tip_activity_search);
        ivUnderlineSearchTip = (ImageView) findViewById(R.id.iv_underline_search_tip_activity_search);

        tvSearchResource = (TextView) findViewById(R.id.tv_search_resource_activity_search);
        ivUnderlineSearchResource = (ImageView) findViewById(R.id.iv_underline_search_resource_activity_search);

        //返回按钮
        findViewById(R.id.iv_back_activity_search).setOnClickListener(this);
        //搜索文本删除
        ivDelete = (ImageView) findViewById(R.id.iv_delete_activity_search);
        ivDelete.setOnClickListener(this);
        // Starts hidden because the box is empty at start; the watcher below shows it on the first
        // character.
        ivDelete.setVisibility(View.GONE);

        etSearch = (EditText) findViewById(R.id.et_search_activity_search);
        btnSearch = (Button) findViewById(R.id.btn_search_activity_search);
        btnSearch.setOnClickListener(this);
        //设置搜索框监听事件
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit, including the setText("") done by the delete icon, so
                // clearing the box also hides the icon again.
                if (s.toString().length() > 0){
                    ivDelete.setVisibility(View.VISIBLE);
                }else {
                    ivDelete.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each tab case sets search_item, makes only its own label blue and underlined, then calls
     * show. A tab tap repeats the last search on the new tab only when
     * SearchTipFragment.search_tiezi_text is non-empty. This class only ever empties that text, in
     * onCreate and on delete.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回键监听
            case R.id.iv_back_activity_search:
                finish();
                break;
            //搜索文本删除
            case R.id.iv_delete_activity_search:
                // Clearing the shared text as well as the box stops later tab taps from replaying
                // the old search.
                SearchTipFragment.search_tiezi_text = "";
                etSearch.setText("");
                break;

            //搜索专题
            case R.id.rl_search_theme_activity_search:
                search_item = 1;
                tvSearchTheme.setTextColor(getResources().getColor(R.color.blue3));
                tvSearchTip.setTextColor(getResources().getColor(R.color.gray6));
                tvSearchResource.setTextColor(getResources().getColor(R.color.gray6));
                ivUnderlineSearchTheme.setVisibility(View.VISIBLE);
                ivUnderlineSearchTip.setVisibility(View.INVISIBLE);
                ivUnderlineSearchResource.setVisibility(View.INVISIBLE);
                show(mSearchThemeFragment);
                // The theme tab passes search_flag, which stays false until the search button has
                // been pressed while the theme tab was current.
                if (SearchTipFragment.search_tiezi_text.length()>0){
                    if (buttonClickedListener != null) {
                        buttonClickedListener.onclicked(etSearch.getText().toString(),search_flag);
                    }
                }
                break;

            //搜索帖子
            case R.id.rl_search_tip_activity_search:
                search_item = 2;
                tvSearchTheme.setTextColor(getResources().getColor(R.color.gray6));
                tvSearchTip.setTextColor(getResources().getColor(R.color.blue3));
                tvSearchResource.setTextColor(getResources().getColor(R.color.gray6));
                ivUnderlineSearchTheme.setVisibility(View.INVISIBLE);
                ivUnderlineSearchTip.setVisibility(View.VISIBLE);
                ivUnderlineSearchResource.setVisibility(View.INVISIBLE);
                show(mSearchTipFragment);
                if (SearchTipFragment.search_tiezi_text.length()>0){
                    // what carries the tab number, 2 here, so the receiver can tell which tab sent
                    // the text.
                    Message msg = new Message();
                    msg.obj = etSearch.getText().toString();
                    msg.what = search_item;
                    if (mHandler != null){
                        mHandler.sendMessage(msg);
                    }
                }

                break;

            //搜索资源
            case R.id.rl_search_resource_activity_search:
                search_item = 3;
                tvSearchTheme.setTextColor(getResources().getColor(R.color.gray6));
                tvSearchTip.setTextColor(getResources().getColor(R.color.gray6));
                tvSearchResource.setTextColor(getResources().getColor(R.color.blue3));
                ivUnderlineSearchTheme.setVisibility(View.INVISIBLE);
                ivUnderlineSearchTip.setVisibility(View.INVISIBLE);
                ivUnderlineSearchResource.setVisibility(View.VISIBLE);
                show(mSearchResourceFragment);
                // Same as the tip tab, except that what is 3 and the message goes to mHandler1.
                if (SearchTipFragment.search_tiezi_text.length()>0){
                    Message msg = new Message();
                    msg.obj = etSearch.getText().toString();
                    msg.what = search_item;
                    if (mHandler1 != null){
                        mHandler1.sendMessage(msg);
                    }
                }
                break;

            // Dispatches on search_item: 1 goes to the listener and 2 to mHandler. Any other
            // value, including 0 when no tab has been chosen, goes to mHandler1. The keyboard is
            // hidden in every case.
            case R.id.btn_search_activity_search:
                //搜索
                if (search_item == 1){
                    //保存全局
                    search_flag = true;
                    //设置监听
                    if (buttonClickedListener != null) {
                        // search_flag is set to true just before this call and never reset, so
                        // every later theme-tab call also passes true.
                        buttonClickedListener.onclicked(etSearch.getText().toString(),search_flag);
                    }
                }else if(search_item == 2){
                    //保存全局
                    Message msg = new Message();
                    msg.obj = etSearch.getText().toString();
                    msg.what = search_item;
                    //设置子线程通信
                    if (mHandler != null){
                        mHandler.sendMessage(msg);
                    }

                }else {
                    //保存全局
                    Message msg = new Message();
                    msg.obj = etSearch.getText().toString();
                    msg.what = search_item;
                    //设置子线程通信
                    if (mHandler1 != null){
                        mHandler1.sendMessage(msg);
                    }
                }
                //隐藏键盘
                hideKeyboard();
                break;

            default:
                break;
        }
    }

    //实现显示新的Fragment
    public void show(Fragment fragment) {
        // When fragment is already current, nothing is committed. Example: with theme showing, the
        // first tap on tip adds tip, hides theme and shows tip in one commit, and a second tap on
        // tip does nothing. A fragment is added at most once and is only hidden and shown
        // afterwards, so it keeps its views between switches.
        if (Fragmentcontent != fragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!fragment.isAdded()) {    // 先判断是否被add过
                transaction.add(R.id.fl_content_activity_search, fragment);    // add下一个到Activity中
            }
            // Fragmentcontent is null when the screen opened on no tab (no search_theme extra)
            if (Fragmentcontent != null) {
                transaction.hide(Fragmentcontent);
            }
            //一定要commit之后才确定Fragment正在显示
            transaction.show(fragment).commit();
        }
        // 把当前显示的fragment记录下来
        Fragmentcontent = fragment;
    }

    //设置通信接口
    public void setHandler(Handler handler){
        // Replaces any earlier handler; passing null stops tip-tab searches from being delivered.
        mHandler = handler;
    }

    public void setHandler1(Handler handler){
        mHandler1 = handler;
    }

    //给button设置监听接口
    public void setButtonClickedListener(OnButtonClickedListener buttonClickedListener) {
        this.buttonClickedListener = buttonClickedListener;
    }

    private void hideKeyboard() {
        // Skips when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN. onCreate sets
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN, a different constant, so that call still reaches the
        // manager. A focused view is needed for its window token; with no focus nothing happens.
        if ((getWindow().getAttributes().softInputMode) != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null){
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the static displayedImages collection held by the adapter's listener when this
        // screen is destroyed.
        SearchThemeAdapter.AnimateFirstDisplayListener.displayedImages.clear();
    }
}
