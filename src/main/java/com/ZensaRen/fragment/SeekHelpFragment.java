/*
 * Shows a paged list of posts for the tag held in HotTipsFragment.tagid. Page 1 is loaded when the
 * view is created and on pull-to-refresh, and the next page on load-more, all through
 * SeekHelpPresenter. In fetchDataFinished, request code 200 rebuilds remeng_tiezi from scratch and
 * 201 appends to it; each JSON item becomes a HotTip. Every outcome is then posted to the handler
 * as message 1, 2 or 3. The handler stops the loading animation, attaches or refreshes the
 * adapter, and ends whichever refresh indicator is running.
 */
package com.ZensaRen.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.adapter.AllTipsAdapter;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.fragment.SeekHelpPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeekHelpFragment extends MVPBaseFragment<ViewInterface, SeekHelpPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, ViewInterface {
    private View view;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    private ImageView mProgressImageview;
    /**
     * This list object is handed to AllTipsAdapter and is only cleared or appended to, never
     * replaced, so notifyDataSetChanged is enough for the adapter to show new contents.
     */
    private ArrayList<HotTip> remeng_tiezi = new ArrayList<>();
    private AllTipsAdapter myAdapter;
    private Context mActivity;
    private ArrayList<String> tupian_array;
    /**
     * Holds the last requested page number. It is reset to 1 on a full reload and raised before
     * each load-more, so the first load-more asks for page 2.
     */
    private int page = 1;
    private AnimationDrawable animdrawable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Host context kept from attach until onDetach clears it.
        mActivity = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_concern, container, false);
        // initView must run first, because initListener and processLogic both use the views it
        // looks up.
        initView();
        initListener();
        processLogic();
        // The adapter is created here but only attached to the list when message 1 arrives, so the
        // list stays empty until the first page has parsed.
        myAdapter = new AllTipsAdapter(getActivity(), remeng_tiezi);
        page = 1;
        // The tag id is read from HotTipsFragment's static field at call time, so whichever tag is
        // current then is the one requested.
        mPresenter.getSeekHelp("tagid", String.valueOf(HotTipsFragment.tagid), "page", String.valueOf(1));
        return view;
    }

    private void initView() {
        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bgarl_attention_tips);
        mListView = (ListView) view.findViewById(R.id.bgarl_listview);
        mProgressImageview = (ImageView) view.findViewById(R.id.progress_imageview);
    }

    private void initListener() {
        mBGARefreshLayout.setDelegate(this);
    }

    private void processLogic() {
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);

        // The holder is built with load-more enabled, which lets the layout call
        // onBGARefreshLayoutBeginLoadingMore.
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mProgressImageview.setVisibility(View.VISIBLE);
        // The cast requires the progress image's drawable to be an AnimationDrawable. The
        // animation keeps running until the handler receives its first message of any code.
        animdrawable = (AnimationDrawable) mProgressImageview.getDrawable();
        animdrawable.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Ends any pull-to-refresh indicator still shown when the fragment comes back to the
        // foreground.
        mBGARefreshLayout.endRefreshing();

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resetting page here means a load-more after this refresh requests page 2 again.
        page = 1;
        mPresenter.getSeekHelp("tagid", String.valueOf(HotTipsFragment.tagid), "page", String.valueOf(1));
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The counter is raised before the request; after the first page, page becomes 2 and "2"
        // is sent as the page parameter.
        page++;
        mPresenter.getMoreSeekHelp("tagid", String.valueOf(HotTipsFragment.tagid), "page", String.valueOf(page));
        // Returning true keeps the layout in its loading-more state until endLoadingMore is called
        // from message 2 or 3.
        return true;
    }

    /**
     * The handler is bound to the looper of the thread that creates the fragment. All view updates
     * for presenter results therefore run there, whichever thread fetchDataFinished is called on.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message code first stops the startup animation and hides its image.
            animdrawable.stop();
            mProgressImageview.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    // Code 1 follows a full reload: setting the adapter binds the list to the
                    // freshly rebuilt remeng_tiezi.
                    mListView.setAdapter(myAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2:
                    // Code 2 follows an appended page, so only a data change notice and the end of
                    // load-more are needed.
                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 3:
                    // Code 3 covers failures and non-success status; both indicators are ended
                    // because either kind of request may be in progress.
                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending messages so none reach views after the fragment is destroyed.
        handle.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    protected SeekHelpPresenter createPresenter() {
        // The presenter receives this fragment as its ViewInterface and reports back through
        // fetchDataFinished and fetchDataFailure.
        return new SeekHelpPresenter(this);
    }

    @Override
    public void fetchDataFinished(Object result, int requestCode) {
        // 200 is handled as a first-page result and 201 as a further page; other codes are ignored
        // here.
        switch (requestCode) {
            case 200:
                JSONObject jsonObject = (JSONObject) result;
                try {
                    // Only status 1 counts as success; any other value sends message 3 and leaves
                    // the list as it was.
                    if (jsonObject.getInt("status") == 1) {
                        // 成功
                        remeng_tiezi.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        // A missing key or wrong type in any item throws JSONException and ends
                        // the loop. Items added before it stay in the list, and message 3 is sent
                        // instead of 1.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            HotTip hotTip = new HotTip();
                            JSONArray img_arr = o.getJSONArray("img_arr");
                            if (img_arr.length() > 0) {
                                for (int j = 0; j < img_arr.length(); j++) {
                                    tupian_array = new ArrayList<>();
                                    tupian_array.add(img_arr.get(j) + "");
                                }
                            }
                            hotTip.setTupian(img_arr);
                            hotTip.setCount_view(o.getInt("count_view"));
                            hotTip.setTitle(o.getString("title"));
                            hotTip.setId(o.getInt("id"));
                            hotTip.setName(o.getString("name"));
                            hotTip.setCreated_at(o.getString("created_at"));
                            hotTip.setDetails(o.getString("details"));
                            hotTip.setAvatar(o.getString("avatar"));
                            // The nickname comes from the nested "authors" object rather than the
                            // item itself.
                            hotTip.setNickname(o.getJSONObject("authors").getString("nickname"));
                            hotTip.setId(o.getInt("id"));
                            hotTip.setPraise_count(o.getInt("praise_count"));
                            hotTip.setCount_posts(o.getInt("count_posts"));
                            hotTip.setCurrent(o.getString("current"));
                            hotTip.setForum_id(o.getInt("forum_id"));
                            remeng_tiezi.add(hotTip);
                        }
                        handle.sendEmptyMessage(1);
                    } else {
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;
            case 201:
                JSONObject jsonObject1 = (JSONObject) result;
                try {
                    if (jsonObject1.getInt("status") == 1) {
                        // 成功
                        JSONArray data = jsonObject1.getJSONArray("data");
                        // Unlike code 200, the list is not cleared, so this page's items are
                        // appended after those already shown.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            HotTip hotTip = new HotTip();
                            JSONArray img_arr = o.getJSONArray("img_arr");
                            if (img_arr.length() > 0) {
                                for (int j = 0; j < img_arr.length(); j++) {
                                    tupian_array = new ArrayList<>();
                                    tupian_array.add(img_arr.get(j) + "");
                                }
                            }
                            hotTip.setTupian(img_arr);
                            hotTip.setCount_view(o.getInt("count_view"));
                            hotTip.setTitle(o.getString("title"));
                            hotTip.setId(o.getInt("id"));
                            hotTip.setName(o.getString("name"));
                            hotTip.setCreated_at(o.getString("created_at"));
                            hotTip.setDetails(o.getString("details"));
                            hotTip.setAvatar(o.getString("avatar"));
                            hotTip.setNickname(o.getJSONObject("authors").getString("nickname"));
                            hotTip.setId(o.getInt("id"));
                            hotTip.setPraise_count(o.getInt("praise_count"));
                            hotTip.setCount_posts(o.getInt("count_posts"));
                            hotTip.setCurrent(o.getString("current"));
                            hotTip.setForum_id(o.getInt("forum_id"));
                            remeng_tiezi.add(hotTip);
                        }
                        handle.sendEmptyMessage(2);
                    } else {
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int requestCode) {
        // Only request code 101 sends message 3; for any other failure code no message is posted.
        if (requestCode == 101) {
            handle.sendEmptyMessage(3);
        }
    }
}
