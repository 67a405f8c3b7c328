/*
 * Shows the posts the user follows in a pull-to-refresh list and pages through them through a
 * presenter. The refresh layout calls back into this fragment, which asks the presenter for page 1
 * or the next page. Replies arrive in fetchDataFinished or fetchDataFailure, which parse the JSON
 * into HotTip items in remeng_tiezi and post a message code to the handler. The handler makes
 * every view change: it rebinds or redraws the list and ends the refresh or load-more indicator.
 * remeng_tiezi is shared by the parser and the adapter, and page tracks the last page asked for.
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

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.adapter.AllTipsAdapter;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.fragment.AttentionTipsPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionTipsFragment extends MVPBaseFragment<ViewInterface, AttentionTipsPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, ViewInterface {
    private View view;
    /**
     * Backs the adapter, which gets this same list, so refresh clears and refills it in place and
     * load-more appends to it.
     */
    private ArrayList<HotTip> remeng_tiezi = new ArrayList<HotTip>();
    private AllTipsAdapter myAdapter;
    /**
     * Raised before each load-more request and lowered again when that page fails, so it names the
     * last page that loaded; for example at 2, a failed load-more of page 3 brings it back to 2.
     */
    private int page = 1;//刷新页数

    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    private ArrayList<String> tupian_array;
    /**
     * Set only between onAttach and onDetach, and used as the Toast context.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_concern, container, false);

        initView();
        initListener();
        processLogic();

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built before the first request is sent, so it exists by the time the
        // handler gets message 1 or 3. It is not bound to the list here; message 1 binds it.
        myAdapter = new AllTipsAdapter(getActivity(), remeng_tiezi);
        mPresenter.getAttentionTips("page", String.valueOf(1));
    }

    private void initView() {
        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bgarl_attention_tips);//刷新加载相关
        mListView = (ListView) view.findViewById(R.id.bgarl_listview);//列表相关
    }

    private void initListener() {
        mBGARefreshLayout.setDelegate(this);
    }

    private void processLogic() {
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        //页数更新
        page = 1;
        mPresenter.getAttentionTips("page", String.valueOf(1));
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        //页数累加
        page = page + 1;
        // Returning true keeps the load-more indicator up until the handler calls endLoadingMore.
        mPresenter.getMoreAttentionTips("page", String.valueOf(page));
        return true;
    }

    @Override
    protected AttentionTipsPresenter createPresenter() {
        return new AttentionTipsPresenter(this);
    }

    @Override
    public void fetchDataFinished(Object data, int flag) {
        switch (flag) {
            case 200://获取我关注的贴子进行刷新数据
                try {
                    // Refresh data is read from its string form, so any object whose toString
                    // gives JSON text works here; the load-more branch below needs an actual
                    // JSONObject.
                    JSONObject mJson = new JSONObject(data.toString());
                    // Any status other than 1 leaves the list as it is and posts message 3, which
                    // ends the indicators.
                    if (mJson.getInt("status") == 1) {//请求成功
                        // The list is cleared before parsing, so a JSONException part-way through
                        // leaves only the items read so far, and message 3 then redraws that
                        // shorter list.
                        remeng_tiezi.clear();
                        JSONArray mArray = mJson.getJSONArray("data");//贴子集合
                        for (int i = 0; i < mArray.length(); i++) {//遍历拿到data下的所有数据
                            JSONObject mQiantao = mArray.getJSONObject(i);//拿到贴子信息
                            HotTip theme = new HotTip();
                            //存储图片---------------------------
                            JSONArray tupian_jArray = mQiantao.getJSONArray("img_arr");
                            if (tupian_jArray.length() > 0) {
                                for (int k = 0; k < tupian_jArray.length(); k++) {
                                    Object url_object = tupian_jArray.get(k);
                                    tupian_array = new ArrayList<>();
                                    tupian_array.add("" + url_object);
                                }
                            }
                            // The raw JSON image array is stored on the item as is.
                            theme.setTupian(tupian_jArray);
                            //----------------------------
                            theme.setCount_view(mQiantao.getInt("count_view"));//贴子浏览数
                            theme.setTitle(mQiantao.getString("title"));//贴子标题
                            theme.setId(mQiantao.getInt("id"));//贴子id
                            theme.setName(mQiantao.getString("name"));//贴子所在主题名
                            theme.setCreated_at(mQiantao.getString("created_at"));//创建时间
                            theme.setDetails(mQiantao.getString("details"));//贴子简介
                            theme.setAvatar(mQiantao.getString("avatar"));//作者头像
                            JSONObject mObject = mQiantao.getJSONObject("authors");//拿到作者信息
                            theme.setNickname(mObject.getString("nickname"));//作者昵称

                            theme.setForum_id(mQiantao.getInt("forum_id"));//所属主题id
                            theme.setPraise_count(mQiantao.getInt("praise_count"));//贴子点赞数
                            theme.setCount_posts(mQiantao.getInt("count_posts"));//贴子评论数
                            theme.setCurrent(mQiantao.getString("current"));

                            remeng_tiezi.add(theme);
                        }
                        // Message 1 rebinds the adapter instead of only notifying it.
                        handle.sendEmptyMessage(1);
                    } else {
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;
            case 201://获取更多我关注的贴子
                // Needs data to be a JSONObject, or the cast fails.
                final JSONObject mJson = (JSONObject) data;
                try {
                    if (mJson.getInt("status") == 1) {//请求成功
                        JSONArray mArray = mJson.getJSONArray("data");//贴子集合

                        // An empty page only shows a toast. page stays raised and message 2 still
                        // ends the load-more indicator, so after page 3 comes back empty the next
                        // load-more asks for page 4.
                        if (mArray.length() == 0) {
                            Toast.makeText(mCtx, "没有更多数据哦", Toast.LENGTH_SHORT).show();
                        } else {

                            for (int i = 0; i < mArray.length(); i++) {//遍历拿到data下的所有数据
                                JSONObject mQiantao = mArray.getJSONObject(i);//拿到贴子信息
                                HotTip theme = new HotTip();
                                //存储图片---------------------------
                                JSONArray tupian_jArray = mQiantao.getJSONArray("img_arr");
                                if (tupian_jArray.length() > 0) {
                                    for (int k = 0; k < tupian_jArray.length(); k++) {
                                        Object url_object = tupian_jArray.get(k);
                                        tupian_array = new ArrayList<>();
                                        tupian_array.add("" + url_object);
                                    }
                                }
                                theme.setTupian(tupian_jArray);
                                //----------------------------
                                theme.setCount_view(mQiantao.getInt("count_view"));//贴子浏览数
                                theme.setTitle(mQiantao.getString("title"));//贴子标题
                                theme.setId(mQiantao.getInt("id"));//贴子id
                                theme.setName(mQiantao.getString("name"));//贴子所在主题名
                                theme.setCreated_at(mQiantao.getString("created_at"));//创建时间
                                theme.setDetails(mQiantao.getString("details"));//贴子简介
                                theme.setAvatar(mQiantao.getString("avatar"));//作者头像
                                JSONObject mObject = mQiantao.getJSONObject("authors");//拿到作者信息
                                theme.setNickname(mObject.getString("nickname"));//作者昵称

                                theme.setPraise_count(mQiantao.getInt("praise_count"));//贴子点赞数
                                theme.setCount_posts(mQiantao.getInt("count_posts"));//贴子评论数
                                theme.setCurrent(mQiantao.getString("current"));

                                theme.setForum_id(mQiantao.getInt("forum_id"));//所属主题id
                                // New items go after those already shown, in server order.
                                remeng_tiezi.add(theme);
                            }

                        }
                        handle.sendEmptyMessage(2);
                    } else {
                        // The failed page is given back, so the next load-more asks for it again:
                        // page 3 failing leaves page at 2, and the next request is page 3 again.
                        page--;
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    page--;
                    handle.sendEmptyMessage(3);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void fetchDataFailure(int requestCode) {
        // Only request code 101 is handled; any other code leaves the indicators as they are.
        switch (requestCode) {
            case 101:
                if (page > 1) {//加载更多失败的那一页下次再取 (刷新失败时 page 已是 1)
                    page--;
                }
                handle.sendEmptyMessage(3);
                break;
            default:
                break;
        }

    }

    /**
     * Message codes: 1 means refresh parsed, 2 means load-more parsed, and 3 means error, which
     * redraws the list and ends both indicators.
     */
    private Handler handle = new Handler() {
        // The no-argument Handler uses the Looper of the thread that built the fragment, so view
        // changes run there, whatever thread sends the message.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://刷新

                    // setAdapter makes the list redraw from the cleared and refilled remeng_tiezi.
                    mListView.setAdapter(myAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2://加载更多

                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 3:

                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                default:
                    break;
            }
        }
    };

}
