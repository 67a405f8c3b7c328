/*
 * Shows two featured forum boards and a grid of board categories, all taken from one
 * RecommendThemePresenter reply, and lets the user follow either featured board. The load runs in
 * onActivityCreated, on pull-down refresh, when the fragment is shown while
 * MyConcernThemeFragment.guanzhu_flag is true, and on resume after a login started from this
 * screen. A follow tap checks the stored login flag. Without it, login_from is set to 1 and the
 * login screen opens, so onResume reloads on return and resets the flag. With it, guanzhu_index
 * records which button asked, and the follow reply marks that button as followed.
 */
package com.ZensaRen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.activity.CategoryThemeActivity;
import com.ZensaRen.activity.ClassicalOriginalActivity;
import com.ZensaRen.activity.CompleteInfoActivity;
import com.ZensaRen.activity.LoginActivity;
import com.ZensaRen.adapter.ThemeCategoryGridViewAdapter;
import com.ZensaRen.bean.CategoryTheme;
import com.ZensaRen.presenter.fragment.RecommendThemePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.widgets.CircleImageView;
import com.ZensaRen.widgets.MyGridView;
import com.ZensaRen.widgets.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐板块的碎片接口
 *
 */
@SuppressLint("NewApi")
public class RecommendThemeFragment extends MVPBaseFragment<ViewInterface, RecommendThemePresenter> implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener, ViewInterface {

    private Context mCtx;
    /** controls */
    private LinearLayout llRecommend;
    private PullToRefreshLayout mPullToRefreshLayout;   //自定义下拉刷新layout
    private MyGridView mgvThemeCategory;    // 板块分类 gridview
    private ThemeCategoryGridViewAdapter mThemeCategoryGridViewAdapter;
    private TextView tvMoreCategory;    // 更多分类
    /** 推荐板块一 */
    private TextView tvThemName1,
            tvConcernCount1,
            tvTipCount1,
            tvIntro1;
    private CircleImageView civPortrait1;
    private Button btnConcern1;
    /** 推荐板块二 */
    private TextView tvThemeName,
            tvConcernCount2,
            tvTipCount2,
            tvIntro2;
    private CircleImageView civPortrait2;
    private Button btnConcern2;
    /** others */
    private RelativeLayout rlRecommend2;    // 第二个板块
    /**
     * Sent as zhuti_id when the first card is tapped. It stays 0 until a reply has filled it.
     */
    private int forum_id_one;//用 于存放对应的板块id


    /**
     * The same for the second card. It is set only when the reply holds two featured boards.
     */
    private int forum_id_two;

    /**
     * Holds 1 or 2 for the follow button that made the latest request. Reply 201 reads it to
     * choose which button to mark, and it keeps its value between taps.
     */
    private int guanzhu_index = 0;  //主要为了设置关注与未关注的状态
    private int id_one;
    /**
     * Copied from the first board's followed field. A tap on the first follow button sends a
     * request only while this is 0.
     */
    private int followed_one;
    private int id_two;
    private int followed_two;
    /**
     * Filled from the second element of the reply's data array. The same list is handed to the
     * grid adapter in initView.
     */
    private ArrayList<CategoryTheme> class_data = new ArrayList<CategoryTheme>();     //存放板块种类


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView later finds views through getView(), which returns this view once onCreateView
        // has returned.
        return inflater.inflate(R.layout.fragment_recommend_theme, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before the request, so that the views and the refresh layout the reply handlers
        // write into are already found.
        initView();
        mPresenter.getRecommendTheme();

        //自定义的下拉刷新控件
        mPullToRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * 初始化操作
     */
    private void initView() {
        // 板块分类 gridview
        tvMoreCategory = (TextView) getView().findViewById(R.id.tv_more_category_recommend_theme); // 跳转按钮
        tvMoreCategory.setOnClickListener(this);

        mgvThemeCategory = (MyGridView) getView().findViewById(R.id.mgv_theme_category_recommend_theme);
        // The adapter is built now, but it is set on the grid only when message 1 arrives after a
        // parsed reply.
        mThemeCategoryGridViewAdapter = new ThemeCategoryGridViewAdapter(getActivity(), class_data);

        //自定义的下拉刷新控件
        mPullToRefreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.ptrl_recommend_theme);

        // 推荐板块一
        tvThemName1 = (TextView) getView().findViewById(R.id.tv_theme_name1_recommend_theme);
        tvConcernCount1 = (TextView) getView().findViewById(R.id.tv_concern_count1_recommend_theme);
        tvTipCount1 = (TextView) getView().findViewById(R.id.tv_tip_count1_recommend_theme);
        tvIntro1 = (TextView) getView().findViewById(R.id.tv_intro1_recommend_theme);
        civPortrait1 = (CircleImageView) getView().findViewById(R.id.civ_portrait1_recommend_theme);
        // 推荐板块二
        tvThemeName = (TextView) getView().findViewById(R.id.tv_theme_name_recommend_theme);
        tvConcernCount2 = (TextView) getView().findViewById(R.id.tv_concern_count2_recommend_theme);
        tvTipCount2 = (TextView) getView().findViewById(R.id.tv_tip_count2_recommend_theme);
        tvIntro2 = (TextView) getView().findViewById(R.id.tv_intro2_recommend_theme);
        civPortrait2 = (CircleImageView) getView().findViewById(R.id.civ_portrait2_recommend_theme);
        btnConcern1 = (Button) getView().findViewById(R.id.btn_concern1_recommend_theme);
        btnConcern1.setOnClickListener(this);
        btnConcern2 = (Button) getView().findViewById(R.id.btn_concern2_recommend_theme);
        btnConcern2.setOnClickListener(this);
        (getView().findViewById(R.id.rl_recommend1_recmmend_theme)).setOnClickListener(this);

        rlRecommend2 = (RelativeLayout) getView().findViewById(R.id.rl_recommend2_recommend_theme);
        rlRecommend2.setOnClickListener(this);

        llRecommend = (LinearLayout) getView().findViewById(R.id.ll_recommend_theme);
        llRecommend.setFocusable(true);
        llRecommend.setFocusableInTouchMode(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads when the fragment is shown again while the shared guanzhu_flag is true. onClick
        // sets that flag whenever a follow request is sent.
        if (!hidden && MyConcernThemeFragment.guanzhu_flag) {
            mPresenter.getRecommendTheme();
        }
    }

    /**
     * 进行是否在登录之后进行跳转关注的判断
     */
    @Override
    public void onResume() {
        super.onResume();
        // login_from is 1 only after a follow tap sent the user to log in. Reloading picks up the
        // followed states for the new login, and resetting the flag to 0 stops repeat reloads on
        // later resumes.
        if (PreferenceEngine.getInstance().getInt("text", "login_from", 0) == 1) {

            mPresenter.getRecommendTheme();
            PreferenceEngine.getInstance().putInt("text", "login_from", 0);
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作

        mPresenter.getRecommendTheme();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作

        mPullToRefreshLayout.loadmoreFinish(0);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_concern1_recommend_theme:
                //如果已经登录，则关注，否则跳转登录界面
                if (!PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
                    // Marks the login as started from this screen, so onResume reloads once the
                    // user comes back.
                    PreferenceEngine.getInstance().putInt("text", "login_from", 1);
                    LoginActivity.entry(getActivity());
                } else {

                    //界面显示未关注，则进行关注操作，否则显示已关注，此时只是设置其中一个按钮的状态
                    if (followed_one == 0) {
                        // Set before the request, so even a failed follow leaves guanzhu_flag
                        // true, and onHiddenChanged reloads the next time the fragment is shown.
                        MyConcernThemeFragment.guanzhu_flag = true;
                        guanzhu_index = 1;
                        mPresenter.getConcernTheme("fid", String.valueOf(id_one));
                    }
                }

                break;

            case R.id.btn_concern2_recommend_theme:

                //如果已经登录，则关注，否则跳转登录界面
                if (!PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
                    PreferenceEngine.getInstance().putInt("text", "login_from", 1);
                    LoginActivity.entry(getActivity());
                } else {

                    //界面显示未关注，则进行关注操作，否则显示已关注，此时只是设置其中一个按钮的状态，关注操作第二个按钮
                    if (followed_two == 0) {
                        // The same path for the second board, recording guanzhu_index 2 so the
                        // reply marks btnConcern2.
                        MyConcernThemeFragment.guanzhu_flag = true;
                        guanzhu_index = 2;
                        mPresenter.getConcernTheme("fid", String.valueOf(id_two));
                    }
                }

                break;
            case R.id.rl_recommend1_recmmend_theme:
                Intent intent7 = new Intent();
                intent7.setClass(getActivity(), ClassicalOriginalActivity.class);
                // forum_id_one is still 0 if no reply has arrived yet.
                intent7.putExtra("zhuti_id", forum_id_one);
                getActivity().startActivity(intent7);
                break;
            case R.id.rl_recommend2_recommend_theme:
                Intent intent3 = new Intent();
                intent3.setClass(getActivity(), ClassicalOriginalActivity.class);
                intent3.putExtra("zhuti_id", forum_id_two);
                getActivity().startActivity(intent3);
                break;

            case R.id.tv_more_category_recommend_theme:
                getActivity().startActivity(new Intent(getActivity(), CategoryThemeActivity.class));
                break;

        }
    }

    @Override
    protected RecommendThemePresenter createPresenter() {
        return new RecommendThemePresenter(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void fetchDataFinished(Object data, int reqCode) {

        // 200 answers the board load and 201 a follow request.
        switch (reqCode){

            // 推荐板块的数据请求
            case 200:

                JSONObject dates = (JSONObject) data;

                try {
                    // data must be an array whose index 0 holds the featured boards and index 1
                    // the categories. The cards are written as they are parsed, so an error on a
                    // later key leaves the earlier cards updated, and the catch only ends the
                    // refresh.
                    JSONArray arr = dates.getJSONArray("data");
                    JSONArray arr1 = arr.getJSONArray(0);

                    JSONObject obj = arr1.getJSONObject(0);
                    tvThemName1.setText(obj.getString("name"));
                    tvConcernCount1.setText(obj.getInt("count_follow") + "");
                    tvTipCount1.setText(obj.getInt("count_subject") + "");
                    tvIntro1.setText(obj.getString("details"));
                    forum_id_one = obj.getInt("id");

                    // A followed value of 1 gives the dark background and the 已关注 label. Any other
                    // value gives the not-followed style.
                    if (obj.getInt("followed") == 1) {

                        btnConcern1.setBackground(getActivity().getResources().getDrawable(R.drawable.dark_shape_background));

                        btnConcern1.setText("已关注");

                    } else {

                        btnConcern1.setBackground(getActivity().getResources().getDrawable(R.drawable.radius_background));

                        btnConcern1.setText("关注");
                    }

                    // Stored so that a later tap knows whether to send a follow request.
                    followed_one = obj.getInt("followed");  // 是否关注
                    id_one = obj.getInt("id");

                    // 获取头像
                    String url1 = "http://bbs.forum.example/data/" + obj.getString("logo_path")+obj.getString("bar_logo");

                    ImageLoader.getInstance().displayImage(url1, civPortrait1);


                    // The second card is filled and shown only when exactly two featured boards
                    // arrive. With one board, its views keep whatever they held before.
                    if (arr1.length() == 2) {
                        rlRecommend2.setVisibility(View.VISIBLE);
                        JSONObject obj2 = arr1.getJSONObject(1);

                        tvThemeName.setText(obj2.getString("name"));
                        tvConcernCount2.setText(obj2.getInt("count_follow") + "");
                        tvTipCount2.setText(obj2.getInt("count_subject") + "");
                        tvIntro2.setText(obj2.getString("details"));
                        forum_id_two = obj2.getInt("id");
                        id_two = obj2.getInt("id");
                        if (obj2.getInt("followed") == 1) {

                            btnConcern2.setBackground(getActivity().getResources().getDrawable(R.drawable.dark_shape_background));

                            btnConcern2.setText("已关注");

                        } else {

                            btnConcern2.setBackground(getActivity().getResources().getDrawable(R.drawable.radius_background));

                            btnConcern2.setText("关注");
                        }

                        followed_two = obj2.getInt("followed");


                        String url2 = "http://bbs.forum.example/data/" + obj2.getString("logo_path")+obj2.getString("bar_logo");

                        ImageLoader.getInstance().displayImage(url2, civPortrait2);

                    }

                    JSONArray arr2 = arr.getJSONArray(1);
                    // Cleared only just before refilling, so an error earlier in the reply leaves
                    // the old categories in place.
                    class_data.clear();

                    for (int j = 0; j < arr2.length(); j++) {
                        JSONObject obj7 = arr2.getJSONObject(j);
                        CategoryTheme class_info = new CategoryTheme();
                        class_info.setId(obj7.getInt("id"));
                        class_info.setName(obj7.getString("name"));
                        class_data.add(class_info);
                    }

                    // Binding the grid and ending the refresh both happen in the handler, as
                    // message 1.
                    handle.sendEmptyMessage(1);


                } catch (JSONException e) {
                    e.printStackTrace();

                    // On a parse error, the refresh is ended here directly, because message 1 is
                    // never sent.
                    mPullToRefreshLayout.refreshFinish(0);
                }
                break;

            // 板块关注请求的数据刷新
            case 201:
                JSONObject dates2 = (JSONObject) data;

                try {
                    int status2 = dates2.getInt("status");
                    if (status2 == 1) {
                        // On success, only the button named by guanzhu_index changes its look.
                        if (guanzhu_index == 1) {

                            btnConcern1.setBackground(getActivity().getResources().getDrawable(R.drawable.dark_shape_background));

                            btnConcern1.setText("已关注");
                        } else if (guanzhu_index == 2) {

                            btnConcern2.setBackground(getActivity().getResources().getDrawable(R.drawable.dark_shape_background));
                            btnConcern2.setText("已关注");
                        }
                        // The server's msg text is shown whether or not the follow worked.
                        Toast.makeText(mCtx, dates2.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mCtx, dates2.getString("msg"), Toast.LENGTH_SHORT).show();
                        // When ismoble is 0, StaticVariable.go_wanshan_phone is set to 1 and
                        // CompleteInfoActivity opens. A missing ismoble key throws after the toast
                        // has already appeared.
                        if (dates2.getInt("ismoble") == 0) {
                            StaticVariable.go_wanshan_phone = 1;

                            CompleteInfoActivity.entry(getActivity());
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }


    }

    @Override
    public void fetchDataFailure(int reqCode) {
        switch (reqCode){

            // Only failure code 101 is handled. It ends the pull-down refresh and leaves the cards
            // showing their previous content.
            case 101:
                mPullToRefreshLayout.refreshFinish(0);
                break;
        }
    }

    /**
     * Bound to the thread that constructs the fragment. Message 1 sets the grid adapter, so the
     * grid draws the current class_data, and then ends the pull-down refresh.
     */
    @SuppressLint("HandlerLeak")
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mgvThemeCategory.setAdapter(mThemeCategoryGridViewAdapter);
                    mPullToRefreshLayout.refreshFinish(0);
                    break;
            }

        }
    };

}
