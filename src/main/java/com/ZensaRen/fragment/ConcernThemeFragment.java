/*
 * Shows the themes the user follows in a pull-to-refresh list. It first asks the presenter for
 * cached data in onCreate; after that, pull-to-refresh and load-more ask the presenter for network
 * pages, and replies arrive in fetchDataFinished or fetchDataFailure. Refresh replies go through
 * parse, which replaces theme_list, and load-more replies append to it. Both then post a message
 * code to the handler, which binds or redraws the list and ends the indicators. theme_list is
 * shared with the adapter, and page holds the last page asked for.
 */
package com.ZensaRen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ZensaRen.BBSApplication;
import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.adapter.MyConcernThemeAdapter;
import com.ZensaRen.bean.HotTheme;
import com.ZensaRen.presenter.fragment.ConcernThemePresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcernThemeFragment extends MVPBaseFragment<ViewInterface, ConcernThemePresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, ViewInterface {

    private View view;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    /**
     * Handed to the adapter, so parse and load-more change it in place and the handler redraws it.
     */
    private LinkedList<HotTheme> theme_list = new LinkedList<>();
    private MyConcernThemeAdapter mMy_ConcernTheme_Adapter;
    private BBSApplication mBBSApplication;

    private int page = 1;
    /**
     * Valid only between onAttach and onDetach; used for toasts and, in onCreateView, to reach the
     * application object.
     */
    private Context mCtx;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_concern_theme, container, false);

        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bgarl_concern_theme);
        mListView = (ListView) view.findViewById(R.id.lv_concern_theme);

        mBGARefreshLayout.setDelegate(this);
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));

        // The adapter is built here, but only message 1 binds it to the list.
        mMy_ConcernTheme_Adapter = new MyConcernThemeAdapter(getActivity(), theme_list);

        // Uses mCtx, which onAttach has already set by the time onCreateView runs.
        mBBSApplication = (BBSApplication) mCtx.getApplicationContext();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for cached data before the view exists. Any handler messages that result are
        // queued, so they are handled after this call returns, not inside it.
        mPresenter.getConcernThemeDataFromCache();    // 从本地缓存中获取数据（我关注的主题）
    }

    @Override
    protected ConcernThemePresenter createPresenter() {
        return new ConcernThemePresenter(this);    // 创建presenter实例
    }

    // 解析数据
    public void parse(JSONObject json_ob) {
        // Replaces the whole list on status 1. Any other status changes nothing and posts message
        // 4, which ends the indicators.
        try {
            if (json_ob.getInt("status") == 1) {
                theme_list.clear();
                JSONArray array = json_ob.getJSONArray("data");    // 关注主题集合
                // An empty list still sends message 1 after the toast, so the list is rebound with
                // no items and refreshing ends.
                if (array.length() == 0) {
                    Toast.makeText(mCtx, "您还没有关注主题哦", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(1);
                } else {
                    for (int i = 0; i < array.length(); i++) {                                    // 遍历拿到data下的所有数据
                        JSONObject my_object = array.getJSONObject(i);            // 拿到主题信息

                        HotTheme theme = new HotTheme();

                        theme.setBar_logo(my_object.getString("bar_logo"));           // 主题图片
                        theme.setLogo_path(my_object.getString("logo_path"));         // 主题图标路径
                        theme.setDetails(my_object.getString("details"));             // 主题描述

                        // The id comes from the forum_id key. Any missing key throws
                        // JSONException, leaving only the items read so far in the cleared list.
                        theme.setId(my_object.getInt("forum_id"));                   // 主题id
                        theme.setCount_subject(my_object.getInt("count_subject"));   // 主题量
                        theme.setName(my_object.getString("name"));                   // 主题名
                        theme.setCount_follow(my_object.getInt("count_follow"));      // 关注数
                        theme.setExam_status(4);

                        theme_list.add(theme);
                    }

                    handler.sendEmptyMessage(1);
                }
            } else {
                handler.sendEmptyMessage(4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;//页数更新
        mPresenter.getConcernThemeDataFromNet("page", String.valueOf(page));        // 从网络中获取数据（最新的关注主题信息）
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        //页数累加
        page = page + 1;
        // page is raised before the request and not lowered on an empty page; a failed page
        // lowers it again, so the next load-more asks for that page again.
        mPresenter.getMoreConcernThemeDataFromNet("page", String.valueOf(page));    // 从网络中获取数据（更多的关注主题信息）
        return true;
    }

    /**
     * MVP View接口中的方法实现，数据交互接口
     * 200   刷新数据
     * 201   加载更多数据
     */
    @Override
    public void fetchDataFinished(Object data, int flag) {
        switch (flag) {
            case 200:
                // 获取数据成功（最新关注主题数据）
                // 转换json中的数据为数据集合
                parse((JSONObject) data);
                break;
            case 201:
                // 获取数据成功（更多关注主题数据）
                JSONObject json_object = (JSONObject) data;
                try {
                    if (json_object.getInt("status") == 1) {
                        JSONArray array = json_object.getJSONArray("data");    // 关注主题集合
                        // An empty page keeps page raised and ends only load-more, through message
                        // 3, so after page 3 comes back empty the next load-more asks for page 4.
                        if (array.length() == 0) {
                            Toast.makeText(mCtx, "没有更多数据哦", Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(3);
                        } else {
                            for (int i = 0; i < array.length(); i++) {                                    // 遍历拿到data下的所有数据
                                JSONObject my_object = array.getJSONObject(i);            // 拿到主题信息

                                HotTheme theme = new HotTheme();

                                theme.setBar_logo(my_object.getString("bar_logo"));
                                theme.setLogo_path(my_object.getString("logo_path"));
                                theme.setDetails(my_object.getString("details"));

                                theme.setId(my_object.getInt("forum_id"));
                                theme.setCount_subject(my_object.getInt("count_subject"));
                                theme.setName(my_object.getString("name"));
                                theme.setCount_follow(my_object.getInt("count_follow"));
                                theme.setExam_status(4);

                                // New items go after those already shown, in server order.
                                theme_list.add(theme);

                            }
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        // The failed page is given back: page 3 failing leaves page at 2, and the
                        // next load-more asks for page 3 again.
                        page--;
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    page--;
                    handler.sendEmptyMessage(4);
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int requestCode) {
        switch (requestCode) {
            case 101:
                // 重新从网络获取第一页数据
                mPresenter.getConcernThemeDataFromNet("page", String.valueOf(1));
                break;
            case 102:
                // 结束刷新和加载; 加载更多失败的那一页下次再取 (刷新失败时 page 已是 1)
                if (page > 1) {
                    page--;
                }
                handler.sendEmptyMessage(4);
                break;
            default:
                break;
        }
    }

    /**
     * Message codes: 1 means refresh done, 2 means load-more done, 3 means no more data, and 4
     * means error, which redraws the list and ends both indicators.
     */
    private Handler handler = new Handler() {
        // The no-argument Handler uses the Looper of the thread that built the fragment, so every
        // view change runs there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1://刷新
                    // Ends refreshing and rebinds the adapter, which redraws the list from the
                    // replaced theme_list.
                    mBGARefreshLayout.endRefreshing();
                    mListView.setAdapter(mMy_ConcernTheme_Adapter);
                    break;
                case 2://加载更多
                    mMy_ConcernTheme_Adapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 3:
                    // No new items, so nothing is redrawn; only the load-more indicator ends.
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 4:
                    mMy_ConcernTheme_Adapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    mBGARefreshLayout.endRefreshing();
                    break;
                default:
                    break;
            }
        }
    };

}
