/*
 * Shows two tab fragments, mConcernThemeFragment and mRecommendThemeFragment, in the
 * fl_content_enter_theme container, switching between them by show and hide. Two more buttons
 * create a theme or open CategoryThemeActivity. Views and tab fragments are set up in
 * onActivityCreated, so onClick and showFragment work only after it has run. A create click checks
 * the stored login flag and mobile number, then asks EnterThemePresenter whether a theme may be
 * created. A reply with code 200 and status 1 stores the category list in SendComment and opens
 * CreateThemeActivity as step one.
 */
package com.ZensaRen.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.activity.CategoryThemeActivity;
import com.ZensaRen.activity.CompleteInfoActivity;
import com.ZensaRen.activity.CreateThemeActivity;
import com.ZensaRen.bean.Category1;
import com.ZensaRen.bean.SendComment;
import com.ZensaRen.presenter.fragment.EnterThemePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterThemeFragment extends MVPBaseFragment<ViewInterface, EnterThemePresenter> implements View.OnClickListener, ViewInterface {

    private TextView tvConcernTheme;//关注的主题
    private TextView tvRecommendTheme;//推荐圈
    private ImageView ivUnderlineConcernTheme;//关注的主题下面的下划线
    private ImageView ivUnderlineRecommendTheme;//推荐圈下面的下划线
    private TextView tvCreateTheme;//创建圈
    private TextView tvThemeCategory;//圈分类
    private String mobile;
    /**
     * Cleared and refilled on each successful reply, then handed to SendComment before
     * CreateThemeActivity starts.
     */
    private ArrayList<Category1> number_list = new ArrayList<>();

    private MyConcernThemeFragment mConcernThemeFragment;//在“关注的主题”上面放的fragment
    private RecommendThemeFragment mRecommendThemeFragment;//在“推荐圈”上面放的fragment

    /**
     * The tab now shown; showFragment hides it when another tab is chosen. It stays null until
     * onActivityCreated sets it, so showFragment must not run before then.
     */
    private Fragment contentFragment = null;

    /**
     * Used for Toasts; non-null only between onAttach and onDetach.
     */
    private Context mCtx;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mCtx = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enter_theme, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvConcernTheme = (TextView) getView().findViewById(R.id.tv_concern_theme_enter_theme);
        tvRecommendTheme = (TextView) getView().findViewById(R.id.tv_recommend_theme_enter_theme);
        ivUnderlineConcernTheme = (ImageView) getView().findViewById(R.id.iv_underline_concern_theme_enter_theme);
        ivUnderlineRecommendTheme = (ImageView) getView().findViewById(R.id.iv_underline_recommend_theme_enter_theme);
        tvCreateTheme = (TextView) getView().findViewById(R.id.tv_create_theme_enter_theme);
        tvThemeCategory = (TextView) getView().findViewById(R.id.tv_theme_category_enter_theme);

        // The mobile number and the login flag are read again on every create click.
        StaticVariable.is_login_flag = PreferenceEngine.getInstance().getBoolean("text", "denglu", false);

        tvCreateTheme.setOnClickListener(this);
        tvConcernTheme.setOnClickListener(this);
        tvRecommendTheme.setOnClickListener(this);
        tvThemeCategory.setOnClickListener(this);

        mConcernThemeFragment = new MyConcernThemeFragment();
        mRecommendThemeFragment = new RecommendThemeFragment();

        // The tab fragments are added to the activity's fragment manager. showFragment must
        // therefore use the same manager to show and hide them. Tabs left in
        // fl_content_enter_theme by an earlier view (restored after a rotation) are removed in the
        // same transaction, so only the new ones are shown.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        for (Fragment tab : getActivity().getSupportFragmentManager().getFragments()) {
            if (tab.getId() == R.id.fl_content_enter_theme) {
                transaction.remove(tab);
            }
        }
        transaction//初始化的时候第一个界面为“关注的主题”
                .add(R.id.fl_content_enter_theme, mConcernThemeFragment)
                .commit();
        contentFragment = mConcernThemeFragment;//默认为“关注的主题”的界面
    }

    @Override
    public void onClick(View view) {
        // Each tab branch recolors both labels and swaps both underlines before switching
        // fragments, so the highlighted label follows the shown fragment.
        if (view.getId() == R.id.tv_concern_theme_enter_theme) {//关注的主题
            tvRecommendTheme.setTextColor(getResources().getColor(R.color.gray6));//推荐圈字体灰色
            tvConcernTheme.setTextColor(getResources().getColor(R.color.blue3));//变为蓝色
            ivUnderlineConcernTheme.setVisibility(View.VISIBLE);//关注的主题下面的下划线出现
            ivUnderlineRecommendTheme.setVisibility(View.INVISIBLE);//推荐圈下面的下划线消失
            showFragment(mConcernThemeFragment);//展示这个fragment的内容
        } else if (view.getId() == R.id.tv_recommend_theme_enter_theme) {//推荐圈
            tvRecommendTheme.setTextColor(getResources().getColor(R.color.blue3));//推荐圈变为蓝色
            tvConcernTheme.setTextColor(getResources().getColor(R.color.gray6));//关注的主题字体灰色
            ivUnderlineConcernTheme.setVisibility(View.INVISIBLE);//关注的主题下面的下划线消失
            ivUnderlineRecommendTheme.setVisibility(View.VISIBLE);//推荐圈下面的下划线出现
            showFragment(mRecommendThemeFragment);//展示这个fragment的内容
        } else if (view.getId() == R.id.tv_create_theme_enter_theme) {//创建属于你自己的圈
            // Creating needs both a stored login (denglu true) and a non-empty mobile. Without a
            // login only a toast is shown. Without a mobile the user is sent to
            // CompleteInfoActivity with go_wanshan_phone set to 1.
            if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
                mobile = PreferenceEngine.getInstance().getString("text", "mobile", "");
                if (mobile.length() > 0) {//判断是否有手机号码
                    // The reply is handled in fetchDataFinished.
                    mPresenter.isCreateTheme();

                } else {
                    Toast.makeText(mCtx, "先去完善个人信息哦", Toast.LENGTH_SHORT).show();
                    StaticVariable.go_wanshan_phone = 1;
                    CompleteInfoActivity.entry(getActivity());
                }

            } else {
                Toast.makeText(mCtx, "请到'我'的后台先登录", Toast.LENGTH_SHORT).show();
            }

        } else if (view.getId() == R.id.tv_theme_category_enter_theme) {//主题分类
            startActivity(new Intent(getActivity(), CategoryThemeActivity.class));
        }

    }

    /*
    切换显示“关注的主题”或“推荐圈”对应的fragment
     */
    public void showFragment(Fragment fragment) {
        // Switches tabs in one transaction. The first time a tab is chosen it is added to the
        // container, and after that it is only shown; the previous tab is hidden in both cases.
        // Choosing the tab already shown commits nothing. For example, from the default concern
        // tab, choosing recommend adds it and hides concern; choosing concern again just shows it
        // and hides recommend.
        FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        if (contentFragment != fragment) {//不相同才会执行切换
            if (!fragment.isAdded()) {//没添加过的话就添加进来，并隐藏当前的
                mFragmentTransaction
                        .add(R.id.fl_content_enter_theme, fragment)
                        .hide(contentFragment)
                        .commit();
            } else {//添加过的话就直接显示
                mFragmentTransaction
                        .show(fragment)
                        .hide(contentFragment)
                        .commit();
            }
        }
        contentFragment = fragment;//记录当前显示的fragment
    }

    @Override
    protected EnterThemePresenter createPresenter() {
        return new EnterThemePresenter(this);
    }

    @Override
    public void fetchDataFinished(Object data, int requestCode) {
        switch (requestCode) {
            case 200:
                JSONObject json = (JSONObject) data;
                try {
                    int suucess = json.getInt("status");
                    if (suucess == 1) {
                        JSONArray lists = json.getJSONArray("data");
                        number_list.clear();
                        for (int i = 0; i < lists.length(); i++) {
                            JSONObject list = lists.getJSONObject(i);
                            Category1 model = new Category1();
                            model.setId(list.getInt("id"));
                            model.setName(list.getString("name"));
                            number_list.add(model);
                        }
                        SendComment.getInstance().setCategory1(number_list);
                        Intent intent2 = new Intent(getActivity(), CreateThemeActivity.class);
                        //标记为创建主题的第一步
                        intent2.putExtra("change_theme", 1);
                        getActivity().startActivity(intent2);
                    }
                    Toast.makeText(mCtx, json.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int requestCode) {

    }


}
